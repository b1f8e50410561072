/*
 * Checks that, once the negative screen's package is installed and its overlay service can be
 * bound, a rightward swipe on the first home page is reported to that service instead of turning
 * the page. The test registers an Overlay stub as the bind result for the service intent, then
 * starts the home and gives its window focus. It then drives touches through swipe() and reads the
 * calls the stub recorded. A leftward swipe afterwards must leave the stub untouched and move the
 * workspace toward page 2.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.huawei.intelligent.remoteservice.ILauncherOverlayCallback;
import com.huawei.intelligent.remoteservice.ILauncherOverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * N1: with the negative screen on, a swipe right on the first page goes to the negative screen's
 * overlay service: the drag layer hands it the scroll from its start to the lift.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NegativeScreenHomeTest {
    /**
     * Serves both as the installed package name and as the prefix of the overlay service's
     * component.
     */
    private static final String HIBOARD = "com.huawei.intelligent";

    /** The negative screen app's overlay service: what the home sends it. */
    private static final class Overlay extends ILauncherOverlayService.Stub {
        /**
         * Entries in arrival order, so the first should be "start" and the last two the final
         * scroll and "end".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callbacks, int slop) {
        }

        @Override
        public void windowDetached() {
        }

        @Override
        public void startScroll(MotionEvent event) {
            calls.add("start");
        }

        @Override
        public void onScroll(MotionEvent event, float progress) {
            // Progress is kept as a rounded percentage: a progress of 0.376 is stored as "scroll
            // 38".
            calls.add("scroll " + Math.round(progress * 100));
        }

        @Override
        public void endScroll(MotionEvent event) {
            calls.add("end");
        }

        @Override
        public void openOverlay(int animate, Bundle args) {
        }

        @Override
        public void closeOverlay(int duration) {
        }

        @Override
        public void invoke(int what, Bundle args) {
        }
    }

    @Test
    public void swipeRightOnFirstPageScrollsTheNegativeScreen() {
        PackageInfo hiboard = new PackageInfo();
        hiboard.packageName = HIBOARD;
        hiboard.applicationInfo = new android.content.pm.ApplicationInfo();
        hiboard.applicationInfo.packageName = HIBOARD;
        hiboard.applicationInfo.enabled = true;
        // The package goes into the system context's package manager, where the home's check for
        // the negative screen app looks it up.
        android.content.Context system = android.app.ActivityThread.currentActivityThread().getSystemContext();
        shadowOf(system.getPackageManager()).installPackage(hiboard);
        Overlay overlay = new Overlay();
        android.os.Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        ComponentName service = new ComponentName(HIBOARD, HIBOARD + ".remoteservice.LauncherOverlayService");
        // Robolectric hands back overlay only to a bind whose intent matches this one, so
        // component, package and the foregroundCapability extra must all equal what the home
        // sends.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service).setPackage(HIBOARD).putExtra("foregroundCapability", 1), service,
                overlay);
        HwLauncher home = StartRunner.startHome();
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // Gives the home time to bind the overlay before the swipe.
        HomeUser.idle(1000);
        assertTrue(com.huawei.android.launcher.hiboard.HiBoardClientManager.getInstance().isEnableHiboard());
        swipe(home, 30);
        assertEquals("start", overlay.calls.get(0));
        assertEquals("scroll 38", overlay.calls.get(overlay.calls.size() - 2));
        assertEquals("end", overlay.calls.get(overlay.calls.size() - 1));
        // The scroll went to the overlay, so the workspace stays on page 0.
        assertEquals(0, home.getWorkspace().getCurrentPage());

        // A swipe left on the first page goes to page 2, not to the negative screen.
        int calls = overlay.calls.size();
        swipe(home, -30);
        // No call was added, so a leftward swipe never reached the overlay.
        assertEquals(calls, overlay.calls.size());
        assertEquals(1, home.getWorkspace().getNextPage());
    }

    /** A finger down on the first page, ten moves of the step sideways, a lift. */
    private static void swipe(HwLauncher home, int step) {
        // The qualifiers give a 720 by 1560 pixel screen at 2x density, so x = 360 is the middle
        // of the width.
        int x = 360;
        int y = 900;
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // With step 30 the moves reach 390, 420, up to 660, which is 300 pixels right of the
            // down point; step -30 goes left by the same amount.
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, x + i * step, y);
            // One frame of about 16 ms between moves gives the drag a steady speed.
            HomeUser.idle(16);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, x + 10 * step, y);
        // Lets the release animation and any page settle finish before the asserts.
        HomeUser.idle(500);
    }
}
