package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

/**
 * P1: a long press on an icon leaves its menu up; a drag past the menu's threshold then moves the icon.
 * P2: the menu's Uninstall asks in its dialog and uninstalls.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupHomeTest {
    @Test
    public void longPressMenuThenDrag() throws Exception {
        // A product for China: the menu offers Share and the home asks in its own dialogs.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        UninstallHomeTest.installer(home);
        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        shot(home, "/tmp/i30-p1.png");
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("the menu stays up", popup);
        assertFalse(home.isInEditMode());
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Gallery").getVisibility());

        // Back closes the menu.
        home.onBackPressed();
        HomeUser.idle(1000);
        assertEquals(null, PopupContainerWithArrow.getOpen(home));

        // P2: the menu's Uninstall asks and uninstalls.
        HomeUser.idle(1000);
        tapMenu(home, "Music", "Uninstall");
        shot(home, "/tmp/i30-p2.png");
        UninstallHomeTest.asked(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeSettles.settle(home);
        assertEquals(java.util.List.of("com.android.music"), UninstallHomeTest.REMOVED);
        assertFalse(StartRunner.describe(home).contains("Music"));

        // A long press and a drag past the menu's threshold move the icon.
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, from);
        HomeUser.idle(1000);
        assertNotNull("the menu is up while the finger stays", PopupContainerWithArrow.getOpen(home));
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 3, 2)); // row 3's centre lies on the page dots, a drop target
        shot(home, "/tmp/i30-p1b.png");
        assertEquals(null, PopupContainerWithArrow.getOpen(home));
        assertEquals("(3,2)", cellOf(page, "Gallery"));
    }

    /** The cell of the page that holds the title (the edit mode's plus page may be the current one a moment). */
    private static String cellOf(CellLayout page, String title) {
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            Object tag = page.getShortcutsAndWidgets().getChildAt(i).getTag();
            if (tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).getTitle()))) {
                return "(" + ((ItemInfo) tag).getCellX() + "," + ((ItemInfo) tag).getCellY() + ")";
            }
        }
        return "none";
    }

    /** A long press on the icon, a lift, and a tap on the menu's row of that label. */
    static void tapMenu(HwLauncher home, String title, String label) {
        int[] at = HomeUser.centre(home, HomeUser.icon(home, title));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("a menu for " + title, popup);
        View row = find(popup, label);
        assertNotNull(label + " in the menu", row);
        int[] tap = HomeUser.centre(home, row);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeUser.idle(1000);
    }

    private static View find(View view, String label) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void shot(Launcher home, String path) throws Exception {
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(20, 30, 50));
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
