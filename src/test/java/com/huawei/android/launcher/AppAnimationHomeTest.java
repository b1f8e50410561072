package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.util.ArraySet;
import android.view.RemoteAnimationAdapter;
import android.view.View;

import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * O2 and G10: a home that holds the permission to animate other apps' windows opens an app from its
 * icon with its own window animation, and plays the window back to the icon when the user goes home.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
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
