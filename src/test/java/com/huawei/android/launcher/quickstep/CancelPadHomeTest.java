package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/** G1 after the system cancels a recents animation, on the tablet (as a tablet) upright and in landscape. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w800dp-h1280dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelPadHomeTest {
    @After
    public void answerAgain() {
        SystemUiSide.answerAfterLift = false;
        SystemUiSide.cancelAnswered = false;
    }

    /**
     * Upright, the system busy (its answer comes after the lift) cancels a swipe up after the lift: the home
     * clear, with and without the Home key; a short swipe back then returns to Gallery, and the quick switch starts
     * Music, each ending the system's animation, the home clear; a held swipe cancelled after the answer ends nothing.
     * Browser in a magic window
     * (mode 103), a quick swipe up cancelled at the DOWN, then right after the answer: the home clear with and
     * without the Home key, Contacts started.
     */
    @Test
    public void backAndQuickSwitchAfterACancel() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        HwLauncher home = LateAnswerPadHomeTest.tablet();
        IBinder service = SystemUiSide.overGallery(home);
        // A quick switch cancelled at the DOWN.
        CancelHomeTest.cancelled(service, 300, 2550, 1200, 2500);
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        SystemUiSide.answerAfterLift = true;
        CancelHomeTest.cancelled(service, 800, 2550, 800, 1400);
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        SystemUiSide.swipe(service, 300, 2550, 360, 2500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=false"));
        assertEquals(java.util.List.of("finish toHome=false"), LateAnswerHomeTest.finishesAndStarts());
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 300, 2550, 1200, 2500, 5, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("start task 1"));
        assertEquals(java.util.List.of("finish toHome=true", "start task 1"), LateAnswerHomeTest.finishesAndStarts());
        HomeUser.frames(home, 500);
        CancelHomeTest.assertHomeClear(home);
        SystemUiSide.answerAfterLift = false;
        CancelHomeTest.heldSwipeCancelled(home, service, 800, 2550, 1600);
        // Browser in a magic window, a quick swipe up to 45% of the height, as the phone's (recents shown).
        CancelSwitchHomeTest.windows(new int[] {103}, StartRunner.DEVICE_APPS[8]);
        CancelSwitchHomeTest.cancelledAtDownAndOnAnswer(home, service, new int[] {800, 2550, 1150}, 800, 2550, 800,
                1150, 6);
    }

    /**
     * In landscape, the system cancels a swipe up once it has answered: the home clear, with and without the Home
     * key, a held swipe cancelled so ends nothing; a swipe up held still shows recents.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void heldSwipeAfterACancelInLandscape() throws Exception {
        HwLauncher home = LateAnswerPadHomeTest.tablet();
        IBinder service = SystemUiSide.overGallery(home);
        SystemUiSide.cancelAnswered = true;
        SystemUiSide.swipe(service, 1280, 1590, 1280, 900, 6, 0);
        HostTasks.settleUntil(() -> true);
        SystemUiSide.cancelAnswered = false;
        CancelHomeTest.clearWithAndWithoutTheHomeKey(home, StartRunner.DEVICE_APPS[10]);
        CancelHomeTest.heldSwipeCancelled(home, service, 1280, 1590, 1000);
        LateAnswerHomeTest.heldSwipeOpensRecents(home, service, 1280, 1590, 1000, "Gallery");
    }
}
