package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.os.IBinder;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** CancelHomeTest's phone with the quick switch (a class of its own: the process reads the switch once). */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelSwitchHomeTest {
    /**
     * The quick switch on: the system cancels a quick swipe up at the DOWN, a quick switch right after
     * its answer, then a short swipe back and a quick switch once answered, the finger down after the moves: each
     * time the home clear, with and without the Home key, the dock's Contacts started and the recent apps kept; the
     * next quick swipe up goes home. So over a split screen (Browser and Music), a quick swipe up cancelled at the DOWN
     * or right after the answer.
     */
    @Test
    public void cancelsWithTheQuickSwitchLeaveTheHomeClear() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        cancelledAtDownAndOnAnswer(home, service, new int[] {360, 1550, 700}, 150, 1550, 600, 1500, 5);
        SystemUiSide.cancelAnswered = true;
        for (int x : new int[] {210, 600}) {
            SystemUiSide.swipe(service, 150, 1550, x, 1500, 5, 0);
            CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        }
        SystemUiSide.cancelAnswered = false;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 360, 1550, 360, 700, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true"));
        assertEquals(List.of("finish toHome=true"), LateAnswerHomeTest.finishesAndStarts());
        // Browser and Music side by side, a quick swipe up cancelled at the DOWN, then after the answer.
        windows(new int[] {100, 101}, StartRunner.DEVICE_APPS[8], StartRunner.DEVICE_APPS[6]);
        cancelledAtDownAndOnAnswer(home, service, new int[] {360, 1550, 700}, 360, 1550, 360, 700, 6);
        assertEquals(3, home.getSystemService(ActivityManager.class).getRecentTasks(9, 0).size());
    }

    /**
     * A quick swipe up (x, y0 to y1) cancelled at the DOWN, then the swipe given (x0, y0, x1, y1, steps) cancelled
     * right after the answer, before it moves: each time the home clear with and without the Home key, the dock's
     * Contacts started.
     */
    static void cancelledAtDownAndOnAnswer(HwLauncher home, IBinder service, int[] up, int... swipe)
            throws Exception {
        CancelHomeTest.cancelled(service, up[0], up[1], up[0], up[2]);
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        SystemUiSide.cancelOnAnswer = true;
        SystemUiSide.swipe(service, swipe[0], swipe[1], swipe[2], swipe[3], swipe[4], 0);
        SystemUiSide.cancelOnAnswer = false;
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
    }

    /**
     * The system shows the apps in front, each visible in its windowing mode (100 and 101 a split screen's primary
     * and secondary), the first on top, the app before them hidden; an app not in recents starts in a new task.
     */
    static void windows(int[] modes, String[]... apps) {
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        for (int i = apps.length - 1; i >= 0; i--) {
            String[] app = apps[i];
            List<ActivityManager.RecentTaskInfo> recent = manager.getRecentTasks(99, 0);
            recent.stream().filter(t -> t.baseActivity.getPackageName().equals(app[0])).findFirst().ifPresentOrElse(
                    t -> HostTasks.toFront(t.taskId), () -> HostTasks.open(app, recent.size() + 1));
        }
        List<ActivityManager.RunningTaskInfo> running = new java.util.ArrayList<>(manager.getRunningTasks(99));
        for (int i = 0; i < running.size(); i++) {
            running.get(i).isVisible = i < apps.length;
            running.get(i).configuration.windowConfiguration.setWindowingMode(i < apps.length ? modes[i]
                    : WindowConfiguration.WINDOWING_MODE_FULLSCREEN);
        }
        shadowOf(manager).setTasks(running);
    }
}
