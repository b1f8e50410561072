package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * U2: two apps picked in edit mode (a tap on each) and one of them dragged to Uninstall: one dialog asks for
 * both; declined, both come back; confirmed, both are uninstalled; no drag view is left either way.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchUninstallHomeTest {
    @Test
    public void twoPickedAppsAreUninstalledTogether() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        // The home came with the phone: the system lets it delete packages.
        shadowOf(home.getApplication()).grantPermissions("android.permission.DELETE_PACKAGES");
        UninstallHomeTest.installer(home);

        View page = home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 9 / 10});
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        assertTrue(home.isInEditMode());
        // Asked once for both; the user first says no: both come back, the drag leaves nothing behind.
        AlertDialog dialog = pickAndDrag(home, null);
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("Gallery") && shown.contains("Settings"));
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
        assertEquals(List.of(), UninstallHomeTest.REMOVED);

        press(pickAndDrag(home, dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        HomeUser.idle(1000);
        PopupHomeTest.shot(home, "/tmp/i47-u2.png");
        // one request for both, the dragged icon first
        assertEquals(List.of("com.android.settings", "com.android.gallery3d"), UninstallHomeTest.REMOVED);
        shown = StartRunner.describe(home);
        assertFalse(shown, shown.contains("Gallery") || shown.contains("Settings"));
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
    }

    /** Gallery and Settings picked by taps, Settings dragged to Uninstall: the dialog that asks. */
    private static AlertDialog pickAndDrag(HwLauncher home, android.app.Dialog before) throws Exception {
        tap(home, HomeUser.icon(home, "Gallery"));
        tap(home, HomeUser.icon(home, "Settings"));
        assertEquals(2, home.getMutilSelectedIcons().size());
        UninstallHomeTest.dragToDelete(home, "Settings");
        AlertDialog dialog = UninstallHomeTest.asked(before);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A tap on a dialog's button, in the dialog's window. */
    static void press(View button) {
        int[] at = new int[2];
        button.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + button.getWidth() / 2f,
                    at[1] + button.getHeight() / 2f, 0);
            button.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void tap(HwLauncher home, View view) {
        int[] at = HomeUser.centre(home, view);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(500);
    }
}
