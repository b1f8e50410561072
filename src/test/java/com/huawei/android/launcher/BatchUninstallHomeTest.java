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
 * both, and both are uninstalled.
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
        // (The edit-mode panels cover the top row: Gallery is picked by its click.)
        HomeUser.icon(home, "Gallery").performClick();
        tap(home, HomeUser.icon(home, "Music"));
        assertEquals(2, home.getMutilSelectedIcons().size());

        UninstallHomeTest.dragToDelete(home, "Music");
        AlertDialog dialog = UninstallHomeTest.asked(null);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeSettles.settle(home);
        HomeUser.idle(1000);
        // one request for both, the dragged icon first
        assertEquals(List.of("com.android.music", "com.android.gallery3d"), UninstallHomeTest.REMOVED);
        String shown = StartRunner.describe(home);
        assertFalse(shown, shown.contains("Gallery") || shown.contains("Music"));
    }

    private static void tap(HwLauncher home, View view) {
        int[] at = HomeUser.centre(home, view);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(500);
    }
}
