package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.huawei.android.launcher.globalsearch.HiSearchTouchService;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.util.LauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The home's own swipes, through the drag layer's touch controllers. G11: with the search app
 * installed, a pull down on the page starts the search, a pull from the status bar does not. A swipe
 * up on the home shows recents, a swipe down there goes back home.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, HostTasks.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullDownHomeTest {
    @Test
    public void pullDownStartsTheSearchAndSwipeUpShowsRecents() {
        StartRunner.installApps(new String[][] {{"com.huawei.search", "com.huawei.search.MainActivity", "Search"}});
        HwLauncher home = HomeUser.start();

        // From the status bar: the system's, not the search's.
        swipe(home, 360, 20, 360, 700);
        HomeUser.idle(1000);
        assertNull(shadowOf(home).getNextStartedActivity());

        swipe(home, 360, 500, 360, 1200);
        HostTasks.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("com.huawei.search.MainActivity", search.getComponent().getClassName());
        // The search app then binds the home's touch service.
        assertNotNull(home.getPackageManager().resolveService(new Intent().setComponent(
                new ComponentName(home, HiSearchTouchService.class)), 0));
        assertTrue(home.isInState(LauncherState.NORMAL));

        swipe(home, 360, 1300, 360, 500);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.OVERVIEW));
        assertTrue(home.isInState(LauncherState.OVERVIEW));
        swipe(home, 360, 500, 360, 1300);
        HostTasks.settleUntil(() -> home.isInState(LauncherState.NORMAL));
        assertTrue(home.isInState(LauncherState.NORMAL));
    }

    /** A finger across the drag layer in ten steps of 16 ms. */
    private static void swipe(Launcher home, int x0, int y0, int x1, int y1) {
        long down = SystemClock.uptimeMillis();
        dispatch(home, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            HomeUser.idle(16);
            dispatch(home, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        HomeUser.idle(16);
        dispatch(home, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1);
    }

    private static void dispatch(Launcher home, long down, long time, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        home.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }
}
