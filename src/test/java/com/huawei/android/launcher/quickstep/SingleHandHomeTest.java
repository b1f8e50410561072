package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.IBinder;
import android.provider.Settings;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * G7: over an app, a swipe from the bottom edge that pauses near a bottom corner asks the system
 * for one-handed mode on that side; one that keeps moving does not. With the home in front the held
 * swipe does the same, and a quick swipe along the bottom strip switches to a task; one that starts
 * above the strip does not.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleHandHomeTest {
    @Test
    public void aBottomSwipeThatPausesInTheCornerGoesOneHanded() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        IBinder service = SystemUiSide.overGallery(home);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);

        // Up from the bottom edge and on to the right corner, held still there: one-handed mode on
        // the right.
        SystemUiSide.swipe(service, 300, 1550, 650, 1440, 8, 500);
        HostTasks.settleUntil(() -> "right".equals(
                Settings.Global.getString(home.getContentResolver(), "single_hand_mode")));
        assertEquals("right", Settings.Global.getString(home.getContentResolver(), "single_hand_mode"));
        // The same swipe without stopping: no one-handed mode.
        Settings.Global.putString(home.getContentResolver(), "single_hand_mode", "");
        SystemUiSide.swipe(service, 300, 1550, 650, 1440, 8, 0);
        assertEquals("", Settings.Global.getString(home.getContentResolver(), "single_hand_mode"));

        // The home in front: the same held swipe from the bottom strip goes one-handed there too.
        running.topActivity = home.getComponentName();
        shadowOf(activityManager).setTasks(List.of(running));
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 300, 1550, 650, 1440, 8, 500);
        HostTasks.settleUntil(() -> "right".equals(
                Settings.Global.getString(home.getContentResolver(), "single_hand_mode")));
        assertEquals("right", Settings.Global.getString(home.getContentResolver(), "single_hand_mode"));
        // A quick swipe along the bottom that starts above the strip (48 px) is the page's own:
        // no switch.
        SystemUiSide.swipe(service, 150, 1480, 600, 1440, 5, 0);
        HostTasks.settleUntil(() -> !LauncherAnimUtils.isGestureMoving());
        assertFalse(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("start task 2"));
        // From the strip: the quick switch starts the recents' last task (Gallery, task 2, used last).
        SystemUiSide.swipe(service, 150, 1550, 600, 1500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 2"));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("start task 2"));
    }
}
