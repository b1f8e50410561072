package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;

import java.time.Duration;

/**
 * PC5: the PC desktop's pages are laid out on the PC grid (the PC cell calculator's cells, on a 4K
 * monitor of 160 dpi: 6 x 5 cells of 390 x 355 px), so that a touch reaches an icon: a tap, as
 * touches on the desktop's window, on the icon's image, opens the app; a tap on an empty cell opens
 * nothing and puts the desktop's window away.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcDesktopHomeTest {
    /**
     * The PC display, which Robolectric gives no configuration of its own: the activity on it takes
     * the app's (a host gap), so the app's is the monitor's.
     */
    static final String PC_MONITOR = "w3840dp-h2160dp-land-mdpi";

    @Test
    public void desktopIconsAreLaidOutAndTakeTouches() throws Exception {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        PcHost.bindPcHomeService(ShadowDisplayManager.addDisplay("w3840dp-h2160dp-mdpi"));
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The start of the PC home itself (the host took it from the list of starts for results).
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View gallery = PcHost.findIcon(pcHome, "Gallery");
        assertEquals(390, gallery.getWidth());
        assertEquals(355, gallery.getHeight());
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        int[] at = new int[2];
        gallery.getLocationInWindow(at);
        // On the icon's image, which stands at the top of its cell.
        int iconY = at[1] + gallery.getPaddingTop() + (int) PcCellNumCalculator.getInstance(pcHome).getIconSize(false) / 2;
        tap(window, at[0] + gallery.getWidth() / 2, iconY);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"),
                opened.getComponent());

        // The cell below Gallery is empty: a tap there opens nothing, and puts the desktop away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(window, at[0] + gallery.getWidth() / 2, iconY + gallery.getHeight());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pcHome.getPcHomeDialog().isShowing());
    }

    private static void tap(View window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
