package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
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
 * icon with its own window animation, and plays the window back to the icon when the user goes home.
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

        HomeUser.icon(home, "Gallery").performClick();
        android.os.Bundle options = shadowOf(home).getNextStartedActivityForResult().options;
        RemoteAnimationAdapter open = ActivityOptions.fromBundle(options).getRemoteAnimationAdapter();
        assertNotNull("no open animation", open);
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
        assertTrue("open animation not over", SystemUiSide.runRemoteAnimation(open.getRunner(), 0,
                SystemUiSide.window(7, 0, 1, gallery)));

        ArraySet<Integer> home_ = new ArraySet<>();
        home_.add(2);
        RemoteAnimationAdapter back = SystemUiSide.remoteAnimations.getAdapter(TRANSIT_OLD_WALLPAPER_OPEN, home_);
        assertNotNull("no return animation", back);
        // Back from Gallery: to its icon; from Calculator: to the folder holding it; from an app with
        // no icon: to the middle of the screen.
        assertEquals(HomeUser.icon(home, "Gallery"), returnTarget(home, back, gallery));
        assertEquals(HomeUser.icon(home, "Tools"), returnTarget(home, back,
                new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator")));
        assertNull(returnTarget(home, back, new ComponentName("com.example.noicon", "com.example.noicon.Main")));

        // G3: Gallery (task 1) and Music (task 2) run in the middle windows; the recents key shows their
        // cards, and a tap on Music's card (centred) opens it: the system opens both middle windows, and
        // the home's window animation moves both from the card to their places.
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6]);
        HomeUser.idle(1000);
        IBinder service = SystemUiSide.connect().onBind(new Intent());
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
        RemoteAnimationTarget window = SystemUiSide.window(task, 0, 1, new ComponentName(app[0], app[1]));
        window.taskInfo.configuration.windowConfiguration.setWindowingMode(110);
        return window;
    }

    /** The system plays the return from the app's window to the home; where it lands, once begun. */
    private static View returnTarget(HwLauncher home, RemoteAnimationAdapter back, ComponentName app) throws Exception {
        View[] target = new View[1];
        assertTrue("return animation not over", SystemUiSide.runRemoteAnimation(back.getRunner(),
                TRANSIT_OLD_WALLPAPER_OPEN, () -> {
                    ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
                    target[0] = info == null ? null : info.getView();
                }, SystemUiSide.window(7, 1, 1, app), SystemUiSide.window(home.getTaskId(), 0, 2, home.getComponentName())));
        return target[0];
    }
}
