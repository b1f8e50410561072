package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * D6: the open folder's add button lists the apps with the folder's checked; one is unchecked,
 * three others checked (one from the dock), OK: the folder holds the new set and the dock closes up;
 * Back closes the folder over its page, shown whole. After an earlier drop on page 2, the folder opened on page 1
 * pushes back, and OK hides, page 1.
 * With none checked, the folder's apps go to the page and the folder gives way to its last app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderAddAppsHomeTest {
    @Test
    public void pickTheFolderApps() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        // First a drop on page 2 (Browser to (2,2)), then back to page 1, whose folder opens below.
        int y = HomeUser.centre(home, home.getWorkspace())[1];
        HomeUser.swipe(home, 600, 100, y);
        CellLayout second = (CellLayout) home.getWorkspace().getPageAt(1);
        int[] browser = HomeUser.centre(home, HomeUser.icon(home, "Browser"));
        HomeUser.longPress(home, browser);
        HomeUser.dragTo(home, browser, () -> HomeUser.cellShown(home, second, 2, 2));
        HomeSettles.settle(home);
        HomeUser.swipe(home, 100, 600, y);
        // The home locked by another app: a tap on the add button only tells the user so.
        Bundle lock = new Bundle();
        lock.putBoolean("isLocked", true);
        home.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.layout"), "lockHomeLayout", null, lock);
        openAddDialog(home);
        assertEquals("The home screen layout is locked. Unlock it in Home screen settings.", ShadowToast.getTextOfLatestToast());
        lock.putBoolean("isLocked", false);
        home.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.layout"), "lockHomeLayout", null, lock);

        FolderAdd dialog = openAddDialog(home);
        android.widget.TextView title = ShadowDialog.getLatestDialog().findViewById(
                android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
        assertEquals("Apps in Tools (3 selected)", String.valueOf(title.getText()));
        assertEquals(List.of("Calculator+", "Files+", "Recorder+", "Browser-", "Camera-", "Contacts-", "Email-",
                "Gallery-", "Messaging-", "Music-", "Phone-", "Settings-"), rows(dialog));
        // Each check box is drawn on its icon's top-start corner.
        ViewGroup list = dialog.findViewById(R.id.folder_contentall);
        for (int i = 0; i < list.getChildCount(); i++) {
            BubbleTextView app = find(list.getChildAt(i), BubbleTextView.class);
            View box = list.getChildAt(i).findViewById(R.id.folder_add_app_checkbox);
            int iconStart = app.getLeft() + (app.getWidth() - app.getIconSize()) / 2;
            int iconTop = app.getTop() + app.getCompoundPaddingTop() - app.getIconSize();
            assertTrue(box.getLeft() < iconStart && iconStart < box.getRight() && box.getTop() < iconTop && iconTop < box.getBottom()
                    && box.getTop() >= 0);
        }
        tap(dialog, "Calculator");
        tap(dialog, "Music");
        tap(dialog, "Email");
        tap(dialog, "Contacts");
        confirm(home);
        // The page shown (not page 2, the drop's) is pushed back since the folder opened, and hidden since OK.
        View page = home.getWorkspace().getPageAt(0);
        assertEquals(List.of(0f, true), List.of(page.getAlpha(), page.getScaleX() < 1f));
        String picked = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Files, Recorder, Music, Email, Contacts\n"
                + "  (0,1) Calculator\n";
        assertEquals(picked, StartRunner.describe(home).substring(0, picked.length()));
        // Contacts left the dock: Messaging moves up to its slot, and the dock has a cell for each.
        assertTrue(StartRunner.describe(home).endsWith("Dock\n  (0) Phone\n  (1) Messaging\n"));
        CellLayout dock = home.getHotseat().getLayout();
        HomeUser.frames(home, 500);
        assertEquals(2, dock.getCountX());
        assertSame(dock.getShortcutsAndWidgets().getChildAt(1), dock.getChildAt(1, 0));
        assertTrue(dock.getChildAt(1, 0).getLeft() > dock.getChildAt(0, 0).getRight());
        // Back closes the folder: its page (hidden behind it since OK, shrunk since it opened) shows whole.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
        assertNull(home.getWorkspace().getOpenFolder());
        assertEquals(List.of(1f, 1f, 1f, 1f), List.of(page.getAlpha(), page.getScaleX(), page.getScaleY(),
                ((FolderIcon) HomeUser.icon(home, "Tools")).getFolderName().getAlpha()));

        // Nothing checked: the apps leave the folder for the page; the folder gives way to the last.
        dialog = openAddDialog(home);
        for (String app : List.of("Files", "Recorder", "Music", "Email", "Contacts")) {
            tap(dialog, app);
        }
        confirm(home);
        String emptied = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) Contacts\n"
                + "  (0,1) Calculator\n"
                + "  (1,1) Files\n"
                + "  (2,1) Recorder\n"
                + "  (3,1) Music\n"
                + "  (0,2) Email\n";
        assertEquals(emptied, StartRunner.describe(home).substring(0, emptied.length()));
    }

    /** Taps on the "Tools" folder (unless open) and on its add button; the dialog, when it opens. */
    public static FolderAdd openAddDialog(HwLauncher home) {
        if (home.getWorkspace().getOpenFolder() == null) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
            HomeUser.idle(1000);
        }
        CardPickerHomeTest.tap(home, find(home.getWorkspace().getOpenFolder(), FolderAddButton.class));
        HomeUser.idle(1000);
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FolderAdd.class);
    }

    /** A tap on the dialog's OK button. */
    public static void confirm(HwLauncher home) {
        HomeUser.tapInWindow(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        HomeUser.idle(2000);
        HomeSettles.settle(home);
    }

    /** The rows of the dialog's list of apps: title and + when checked. */
    private static List<String> rows(FolderAdd dialog) {
        ViewGroup list = dialog.findViewById(R.id.folder_contentall);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean checked = ((CheckBox) list.getChildAt(i).findViewById(R.id.folder_add_app_checkbox)).isChecked();
            out.add(find(list.getChildAt(i), BubbleTextView.class).getText() + (checked ? "+" : "-"));
        }
        return out;
    }

    /** A tap on the app's row. */
    public static void tap(FolderAdd dialog, String title) {
        ViewGroup list = dialog.findViewById(R.id.folder_contentall);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(find(row, BubbleTextView.class).getText())) {
                HomeUser.tapInWindow(row);
                HomeUser.idle(200);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
