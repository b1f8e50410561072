package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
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
     * Issue 183, the quick switch on: the system cancels a quick swipe up at the DOWN, a quick switch right after
     * its answer, then a short swipe back and a quick switch once answered, the finger down after the moves: each
     * time the home clear, with and without the Home key, the dock's Contacts started and the recent apps kept
     * (before: recents, its clear box over the dock, a tap there clearing all); the next quick swipe up goes home.
     */
    @Test
    public void cancelsWithTheQuickSwitchLeaveTheHomeClear() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        CancelHomeTest.cancelled(service, 360, 1550, 360, 700);
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        SystemUiSide.cancelOnAnswer = true;
        SystemUiSide.swipe(service, 150, 1550, 600, 1500, 5, 0);
        SystemUiSide.cancelOnAnswer = false;
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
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
    }
}
