package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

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
     * Over Gallery, the system cancels a quick swipe up before its answer, the finger down; the next quick
     * swipe up starts its own animation and goes home, drawn, where the dock's Contacts starts (before: it
     * joined the cancelled one, ended nothing, and its window's picture hid the home).
     */
    @Test
    public void swipeUpAfterACancelGoesHome() throws Exception {
        HwLauncher home = HomeUser.start();
        IBinder service = SystemUiSide.overGallery(home);
        cancelled(service, 360, 1550, 360, 700);
        SystemUiSide.swipe(service, 360, 1550, 360, 700, 6, 0);
        HostTasks.settleUntil(() -> SystemUiSide.CALLS.contains("finish toHome=true"));
        HomeUser.frames(home, 1000);
        assertTrue(SystemUiSide.CALLS.toString(), SystemUiSide.CALLS.contains("finish toHome=true"));
        assertTrue(home.isInState(LauncherState.NORMAL));
        assertHomeClear(home);
        HomeUser.tapInWindow(DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Contacts"));
        HostTasks.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent contacts = shadowOf(home).getNextStartedActivity();
        assertEquals(StartRunner.DEVICE_APPS[10][1], contacts == null ? null : contacts.getComponent().getClassName());
    }

    /** A swipe up over the app that the system cancels (SystemUiSide.cancelInstead); then the system answers again. */
    static void cancelled(IBinder service, float x, float y0, float x1, float y1) throws Exception {
        SystemUiSide.cancelInstead = true;
        SystemUiSide.swipe(service, x, y0, x1, y1, 6, 0);
        HostTasks.settleUntil(() -> true);
        SystemUiSide.cancelInstead = false;
        SystemUiSide.CALLS.clear();
    }

    /** No window picture left in the drag layer, recents and its clear box hidden. */
    static void assertHomeClear(HwLauncher home) {
        android.view.ViewGroup layer = home.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            assertFalse("window picture left", layer.getChildAt(i) instanceof RoundImageView);
        }
        assertFalse("recents shown", home.getRecentOverviewPanel().isShown());
        assertFalse("clear box shown", home.getRecentClearView().isShown());
    }
}
