package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.RtFloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * G7: on a device that opens apps with the fast launch (the launch animation starts before the app's
 * window exists), a swipe up right after the tap turns the launch back to the icon and the home
 * stays; at the springs' end the home's task is brought to the front and the float view is cleared.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastLaunchHomeTest {
    @Test
    public void aSwipeRightAfterAFastLaunchTurnsItBack() throws Exception {
        ShadowSystemProperties.override("hw_mc.spring_interrupt_animation.enable", "true");
        ShadowSystemProperties.override("hw_mc.spring_fast_launch.enable", "true");
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS");
        Settings.Secure.putInt(app.getContentResolver(), "secure_gesture_navigation", 1);
        HwLauncher home = StartRunner.startHome();
        ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1);
        HostTasks.settleUntil(() -> true);
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        assertTrue(SystemUiSide.bind(service, SystemUiSide.PROXY));

        // A tap on Gallery opens it with the fast launch (its window is not there yet) ...
        HomeUser.tapInWindow(icon(home, "Gallery"));
        HwSpringAnimationManager springs = HwSpringAnimationManager.getInstance();
        assertTrue("not a fast launch", springs.isStartWithFastLaunch());
        String[] gallery = StartRunner.DEVICE_APPS[1];
        HostTasks.give(new ComponentName(gallery[0], gallery[1]), StartRunner.DEVICE_APPS[6], gallery);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);
        running.taskId = 2;
        shadowOf(activityManager).setTasks(List.of(running));
        // ... and a swipe up at once turns the launch back: the float view and the app's surface
        // spring back to the icon (the back event) with no picture of the window over the home, the
        // home stays, no recents animation is ended.
        SystemUiSide.swipe(service, 360, 1550, 360, 900, 6, 0);
        assertEquals(0, LateAnswerHomeTest.pictures(home));
        // At the springs' end the home's task comes to the front and the float view is cleared; the
        // home is clear (no window picture left, recents hidden).
        String front = "front task " + home.getTaskId();
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains(front));
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains(front));
        assertFalse(RtFloatViewManager.getInstance().isFloatViewExist());
        CancelHomeTest.assertHomeClear(home);
        assertFalse(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
    }

    private static android.view.View icon(HwLauncher home, String title) {
        android.view.ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()))
                .getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).getTitle()))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no icon " + title);
    }
}
