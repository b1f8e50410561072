package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.ArraySet;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.View;

import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.OverviewHomeTest;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * O2 and G10: a home that holds the permission to animate other apps' windows opens an app from its
 * icon with its own window animation, and plays the window back to the icon when the user goes home, or
 * (on a spring-animation device) into the capsule of its ongoing activity that the system UI hands in.
 * G3: a tap on a middle-window card in recents moves all its windows on screen.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class, SystemUiSide.Compositor.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppAnimationHomeTest {
    private static final int TRANSIT_OLD_WALLPAPER_OPEN = 13;

    @Test
    public void iconOpensItsAppAndTheAppGoesBackToIt() throws Exception {
        opensAndReturns(false);
    }

    /**
     * The steps of this test; on a device with the spring animations (a return into a capsule needs them,
     * a launch from a card takes a path of its own there: CapsuleHomeTest) the capsule's steps in place of G3.
     */
    static void opensAndReturns(boolean springs) throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("hw_mc.spring_interrupt_animation.enable",
                String.valueOf(springs));
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // The system grants the permission to the system's home; gestures navigate.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS");
        Settings.Secure.putInt(app.getContentResolver(), "secure_gesture_navigation", 1);
        HwLauncher home = StartRunner.startHome();
        // An activity's context is tied to its display on a device (Robolectric makes a plain one).
        org.robolectric.util.ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1);
        HomeUser.idle(1000);

        HomeUser.tapInWindow(HomeUser.icon(home, "Gallery"));
        android.os.Bundle options = shadowOf(home).getNextStartedActivityForResult().options;
        RemoteAnimationAdapter open = ActivityOptions.fromBundle(options).getRemoteAnimationAdapter();
        assertNotNull("no open animation", open);
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
        assertTrue("open animation not over", SystemUiSide.runRemoteAnimation(open.getRunner(), 0,
                SystemUiSide.window(7, RemoteAnimationTarget.MODE_OPENING, WindowConfiguration.ACTIVITY_TYPE_STANDARD,
                        gallery)));

        ArraySet<Integer> homeType = new ArraySet<>();
        homeType.add(WindowConfiguration.ACTIVITY_TYPE_HOME);
        RemoteAnimationAdapter back = SystemUiSide.remoteAnimations.getAdapter(TRANSIT_OLD_WALLPAPER_OPEN, homeType);
        assertNotNull("no return animation", back);
        // Back from Gallery: to its icon; from Calculator: to the folder holding it; from an app with
        // no icon: to the middle of the screen.
        assertEquals(HomeUser.icon(home, "Gallery"), returnTarget(home, back, gallery));
        assertEquals(HomeUser.icon(home, "Tools"), returnTarget(home, back,
                new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator")));
        assertNull(returnTarget(home, back, new ComponentName("com.example.noicon", "com.example.noicon.Main")));

        android.os.IBinder service = SystemUiSide.connect().onBind(new android.content.Intent());
        if (springs) {
            // The system UI binds the overview service and shows Gallery's capsule (a text, blue) at the top;
            // the return from Gallery goes into it and leaves it drawn there, at the system's place and size.
            assertTrue(SystemUiSide.bind(service, SystemUiSide.PROXY));
            float[] bound = {280f, 64f, 220f, 24f};
            assertFalse("a capsule without a package is taken", SystemUiSide.capsule(service, null, 1, 0, "?", null, 0, bound));
            assertTrue(SystemUiSide.capsule(service, gallery.getPackageName(), 1, 0xff1e88e5, "Navigation", "2 km", 0, bound));
            returnIntoCapsule(home, back, gallery, capsule -> {
                assertNotNull("no capsule after the return", capsule);
                assertEquals("220,24 280x64", (int) capsule.getX() + "," + (int) capsule.getY() + " "
                        + capsule.getWidth() + "x" + capsule.getHeight());
                assertEquals(0xff1e88e5, CardGroupsHomeTest.draw(home).getPixel(220 + 60, 24 + 8));
                assertDrawn(home, capsule.findViewById(R.id.capsule_text_title), "Navigation");
                // Its activity ends while the capsule shows: the capsule goes at once.
                assertTrue(SystemUiSide.capsule(service, gallery.getPackageName(), -1, 0, null, null, 0));
                assertNull(capsuleShown(home));
            });
            // A download at 40 of 100: the progress takes the capsule, the text section is hidden; then a
            // capsule of a kind that no section takes (0) shows none of them.
            assertTrue(SystemUiSide.capsule(service, gallery.getPackageName(), 3, 0xff43a047, null, null, 40, bound));
            View[] shown = new View[1];
            returnIntoCapsule(home, back, gallery, capsule -> {
                assertNotNull("no progress capsule", capsule);
                assertDrawn(home, capsule.findViewById(R.id.capsule_progress), "40/100");
                assertFalse(capsule.findViewById(R.id.capsule_text_title).isShown());
                shown[0] = capsule;
            });
            com.huawei.android.launcher.quickstep.HostTasks.settleUntil(() -> capsuleShown(home) == null);
            // A download counted in bytes and shown as a percentage: 30 MB of 60 MB reads 50%.
            assertTrue(SystemUiSide.capsule(service, gallery.getPackageName(), 3, 0xff43a047, null, null, 30_000_000,
                    60_000_000, true, bound));
            returnIntoCapsule(home, back, gallery, capsule ->
                    assertDrawn(home, capsule.findViewById(R.id.capsule_progress), "50%"));
            com.huawei.android.launcher.quickstep.HostTasks.settleUntil(() -> capsuleShown(home) == null);
            assertTrue(SystemUiSide.capsule(service, gallery.getPackageName(), 0, 0xff43a047, "?", null, 0, bound));
            returnIntoCapsule(home, back, gallery, capsule -> {
                assertFalse(shown[0].findViewById(R.id.capsule_progress).isShown());
                assertFalse(shown[0].findViewById(R.id.capsule_text_title).isShown());
            });
            return;
        }
        // G3: Gallery (task 1) and Music (task 2) run in the middle windows; the recents key shows their
        // cards, and a tap on Music's card (centred) opens it: the system opens both middle windows, and
        // the home's window animation moves both from the card to their places.
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6]);
        HomeUser.idle(1000);
        OverviewHomeTest.recentsKey(service);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        HostTasks.settleUntil(() -> recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        HomeUser.tapInWindow(recents.getTaskView(2));
        HostTasks.settleUntil(() -> SystemUiSide.startOptions != null);
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("start task 2"));
        RemoteAnimationAdapter fromCard = ActivityOptions.fromBundle(SystemUiSide.startOptions).getRemoteAnimationAdapter();
        RemoteAnimationTarget music = middleWindow(2, StartRunner.DEVICE_APPS[6]);
        RemoteAnimationTarget galleryWindow = middleWindow(1, StartRunner.DEVICE_APPS[1]);
        // A third middle window (Email, task 3) lies off the screen's right edge: it stays where it is.
        RemoteAnimationTarget offScreen = middleWindow(3, StartRunner.DEVICE_APPS[7]);
        offScreen.sourceContainerBounds.offsetTo(800, 0);
        SystemUiSide.Compositor.MOVED.clear();
        assertTrue("open animation not over", SystemUiSide.runRemoteAnimation(fromCard.getRunner(), 0,
                music, galleryWindow, offScreen));
        assertEquals(java.util.Set.of("name=window 1", "name=window 2"), SystemUiSide.Compositor.MOVED);
    }

    /** A window of an app's task that the system opens in the middle-window mode (110). */
    private static RemoteAnimationTarget middleWindow(int task, String[] app) {
        RemoteAnimationTarget window = SystemUiSide.window(task, RemoteAnimationTarget.MODE_OPENING,
                WindowConfiguration.ACTIVITY_TYPE_STANDARD, new ComponentName(app[0], app[1]));
        window.taskInfo.configuration.windowConfiguration.setWindowingMode(110);
        return window;
    }

    /**
     * The return from the app into its capsule; the check gets the capsule once it shows (or none
     * within 2 s), before the system's own capsule takes its place (frames pass while the animation's
     * other threads run, as HostTasks.settleUntil lets them).
     */
    private static void returnIntoCapsule(HwLauncher home, RemoteAnimationAdapter back, ComponentName app,
            Check check) throws Exception {
        assertTrue("return animation not over", SystemUiSide.runRemoteAnimation(back.getRunner(),
                TRANSIT_OLD_WALLPAPER_OPEN, () -> {
                    for (int i = 0; i < 125 && capsuleShown(home) == null; i++) {
                        HomeUser.frames(home, 16);
                        java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
                    }
                    try {
                        check.capsule(capsuleShown(home));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, SystemUiSide.window(7, RemoteAnimationTarget.MODE_CLOSING,
                        WindowConfiguration.ACTIVITY_TYPE_STANDARD, app),
                SystemUiSide.window(home.getTaskId(), RemoteAnimationTarget.MODE_OPENING,
                        WindowConfiguration.ACTIVITY_TYPE_HOME, home.getComponentName())));
    }

    private interface Check {
        void capsule(View capsule) throws Exception;
    }

    /** The text view shows the text, drawn in the window (pixels of the capsule's white font in its place). */
    private static void assertDrawn(HwLauncher home, android.widget.TextView text, String expected) {
        assertTrue(text.isShown());
        assertEquals(expected, text.getText().toString());
        android.graphics.Bitmap drawn = CardGroupsHomeTest.draw(home);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int white = 0;
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
                white += drawn.getPixel(x, y) == 0xffffffff ? 1 : 0;
            }
        }
        assertTrue(expected + " not drawn", white > 20);
    }

    /** The capsule shown over the home, if any. */
    private static View capsuleShown(HwLauncher home) {
        for (int i = 0; i < home.getRootView().getChildCount(); i++) {
            View child = home.getRootView().getChildAt(i);
            if (child instanceof com.huawei.android.launcher.capsule.view.CapsuleRootView && child.isShown()) {
                return child;
            }
        }
        return null;
    }
    /** The system plays the return from the app's window to the home; where it lands, once begun. */
    private static View returnTarget(HwLauncher home, RemoteAnimationAdapter back, ComponentName app) throws Exception {
        View[] target = new View[1];
        assertTrue("return animation not over", SystemUiSide.runRemoteAnimation(back.getRunner(),
                TRANSIT_OLD_WALLPAPER_OPEN, () -> {
                    ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
                    target[0] = info == null ? null : info.getView();
                }, SystemUiSide.window(7, RemoteAnimationTarget.MODE_CLOSING,
                        WindowConfiguration.ACTIVITY_TYPE_STANDARD, app),
                SystemUiSide.window(home.getTaskId(), RemoteAnimationTarget.MODE_OPENING,
                        WindowConfiguration.ACTIVITY_TYPE_HOME, home.getComponentName())));
        return target[0];
    }
}
