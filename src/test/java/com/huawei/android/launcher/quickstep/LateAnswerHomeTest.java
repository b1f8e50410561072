package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * G1 with a busy system: its answer to the home's start of the recents animation comes after the lift. A
 * class of its own, as GestureHomeTest's gestures rest on a process where no gesture ran before.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LateAnswerHomeTest {
    /**
     * G1: the system busy, its answer to the home's start of the recents animation comes after
     * the finger's lift. Over Gallery, a short swipe back returns to it, the quick switch starts Music, and
     * a swipe held still shows recents; each ends the system's animation once.
     */
    @Test
    public void gesturesAnsweredAfterTheLiftEndTheSystemsAnimation() throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.quick_switch_force", "true");
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        SystemUiSide.answerAfterLift = true;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, 150, 1550, 210, 1500, 5, 0);
        backEnded(home);
        GestureHomeTest.quickSwitch(service, "start task 1");
        assertEquals(java.util.List.of("finish toHome=true", "start task 1"), finishesAndStarts());
        HostTasks.toFront(1);
        // A quick switch lifted unanswered, a short swipe back at once (starting nothing).
        beforeTheAnswer(home, service, new int[] {150, 1550, 600, 1500}, new int[] {150, 1550, 210, 1500});
        // A quick swipe up lifted unanswered, a tap where it lifted.
        beforeTheAnswer(home, service, new int[] {360, 1550, 360, 700}, new int[] {360, 700, 360, 700});
        heldSwipeOpensRecents(home, service, 360, 1550, 1000, "Music");
    }

    /**
     * A gesture from first's start to its end lifted unanswered, the second one as well, then the system's one
     * answer: back in the app, and no picture of its window left on the home.
     */
    static void beforeTheAnswer(HwLauncher home, IBinder service, int[] first, int[] second) throws Exception {
        SystemUiSide.unanswered = true;
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, first[0], first[1], first[2], first[3], 5, 0);
        SystemUiSide.swipe(service, second[0], second[1], second[2], second[3], 5, 0);
        SystemUiSide.unanswered = false;
        SystemUiSide.answerRecentsAnimation();
        backEnded(home);
        HomeUser.frames(home, 1000);
        assertEquals(0, pictures(home));
    }

    /**
     * A swipe up from (x, y0) to y1 held still: recents with the two tasks, the given one's card centred, the
     * system's animation ended once.
     */
    static void heldSwipeOpensRecents(HwLauncher home, IBinder service, int x, int y0, int y1, String centred)
            throws Exception {
        SystemUiSide.CALLS.clear();
        SystemUiSide.swipe(service, x, y0, x, y1, 20, 600);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW) && recents.getChildCount() == 2);
        HomeUser.frames(home, 1000);
        assertEquals(java.util.List.of("finish toHome=true"), finishesAndStarts());
        assertTrue(home.isInState(LauncherState.OVERVIEW) && recents.isShown());
        assertEquals(centred, OverviewHomeTest.centred(home, recents));
    }

    /** A swipe back: the system's animation ends once, back in the app, and recents are not shown. */
    private static void backEnded(HwLauncher home) {
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=false"));
        // The gesture's end is posted to the main thread once the system's finish returns on the helper thread.
        shadowOf(com.huawei.android.launcher.utils.thread.ExecutorsEx.UI_HELPER_EXECUTOR.getLooper()).idle();
        HostTasks.settleUntil(() -> true);
        assertEquals(java.util.List.of("finish toHome=false"), finishesAndStarts());
        assertFalse("recents shown", home.getRecentOverviewPanel().isShown());
    }

    /** The pictures of an app's window that the home shows in its drag layer. */
    static long pictures(HwLauncher home) {
        android.view.ViewGroup layer = home.getDragLayer();
        return java.util.stream.IntStream.range(0, layer.getChildCount())
                .filter(i -> layer.getChildAt(i) instanceof RoundImageView && layer.getChildAt(i).isShown()).count();
    }

    /** The system's calls that end its recents animation or start a task, in order. */
    static java.util.List<String> finishesAndStarts() {
        return SystemUiSide.CALLS.stream().filter(call -> call.startsWith("finish") || call.startsWith("start task")).toList();
    }
}
