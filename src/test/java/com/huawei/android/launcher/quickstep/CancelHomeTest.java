package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.views.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * G1 after the system cancels a recents animation (something else took the screen), on the phone; the
 * tablets in CancelPadHomeTest (a process of their own, as the process keeps the home's sizes).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelHomeTest {
    /**
     * Over Gallery, the system cancels a quick swipe up before its answer, the finger down: the home, at once and
     * after the Home key, shows no recents and its dock's Contacts starts. A held swipe the system cancels once it has
     * answered ends nothing itself and leaves the home normal; the next quick swipe up goes home. Cancelled after
     * the lift, while its end to recents runs, a held swipe ends nothing and leaves the home clear.
     */
    @Test
    public void cancelsLeaveTheHomeClear() throws Exception {
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        cancelled(service, 360, 1550, 360, 700);
        clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        heldSwipeCancelled(home, service, 360, 1550, 1000);
        // Cancelled after the lift, as its end to recents runs: no finish, the home clear.
        SystemUiSide.cancelAfterLift = true;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 360, 1550, 360, 1000, 20, 600);
        SystemUiSide.cancelAfterLift = false;
        assertEquals(List.of(), LateAnswerHomeTest.finishesAndStarts());
        clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
    }

    /** The home clear right after a cancel and after the Home key; a tap on the dock's app starts it. */
    static void clearWithAndWithoutTheHomeKey(HwLauncher home, String[] dockApp) {
        HomeUser.frames(home, 1000);
        assertHomeClear(home);
        android.app.Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnNewIntent(home, StartRunner.homeIntent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        system.callActivityOnResume(home);
        HomeUser.frames(home, 1000);
        assertHomeClear(home);
        int tasks = home.getSystemService(android.app.ActivityManager.class).getRecentTasks(9, 0).size();
        HomeUser.tapInWindow(DockHomeTest.dockIcon(home.getHotseat().getLayout(), dockApp[2]));
        HostTasks.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(dockApp[1], started == null ? null : started.getComponent().getClassName());
        assertEquals(tasks, home.getSystemService(android.app.ActivityManager.class).getRecentTasks(9, 0).size());
    }

    /**
     * A swipe up from (x, y0) to y1 held still, which the system cancels after its answer, the finger down: no
     * finish sent, the home clear; then a quick swipe up ends on the home.
     */
    static void heldSwipeCancelled(HwLauncher home, IBinder service, int x, int y0, int y1) throws Exception {
        SystemUiSide.cancelAnswered = true;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, x, y0, x, y1, 20, 600);
        SystemUiSide.cancelAnswered = false;
        HomeUser.frames(home, 1000);
        assertEquals(List.of(), LateAnswerHomeTest.finishesAndStarts());
        assertHomeClear(home);
        SystemUiSide.swipe(service, x, y0, x, y1, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true"));
        HomeUser.frames(home, 1000);
        assertEquals(List.of("finish toHome=true"), LateAnswerHomeTest.finishesAndStarts());
        assertHomeClear(home);
    }

    /** A swipe up over the app that the system cancels (SystemUiSide.cancelInstead); then the system answers again. */
    static void cancelled(IBinder service, float x, float y0, float x1, float y1) throws Exception {
        SystemUiSide.cancelInstead = true;
        SystemUiSide.swipe(service, x, y0, x1, y1, 6, 0);
        HostTasks.settleUntil(() -> true);
        SystemUiSide.cancelInstead = false;
        SystemUiSide.CALLS.clear();
    }

    /** The home in its normal state: no window picture left in the drag layer, recents and its clear box hidden. */
    static void assertHomeClear(HwLauncher home) {
        assertTrue(home.isInState(LauncherState.NORMAL));
        android.view.ViewGroup layer = home.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            assertFalse("window picture left", layer.getChildAt(i) instanceof RoundImageView);
        }
        assertFalse("recents shown", home.getRecentOverviewPanel().isShown());
        assertFalse("clear box shown", home.getRecentClearView().isShown());
    }
}
