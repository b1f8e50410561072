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
 * U2: apps picked in edit mode (a tap on each, in the open Tools too) and one of them dragged to Uninstall: one
 * dialog asks for all it can uninstall; cancelled, each (a system app too) is where it was, on the page or in its
 * folder, which stays while asked;
 * confirmed, all are uninstalled with their rows, a folder left with one app gives way to it; no drag view is left;
 * then other apps are picked and asked for again; the box for the apps' data says that a tick deletes it, as the
 * installer is then asked.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchUninstallHomeTest {
    @Test
    public void pickedAppsAreUninstalledTogether() throws Exception {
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
        // Gallery, Settings and Calculator (in Tools) picked, Settings dragged to Uninstall: one dialog asks for the
        // three; Cancel leaves each where it was (Tools holds Calculator again), and the drag leaves nothing behind.
        String before = StartRunner.describe(home);
        String rows = rows(home);
        UninstallHomeTest.appData(home, 3_000_000L, "com.android.gallery3d", "com.android.settings",
                "com.android.calculator2", "com.android.documentsui", "com.android.soundrecorder", "com.android.camera2");
        pick(home, "Gallery", "Settings");
        pickInTools(home, 0);
        UninstallHomeTest.dragToDelete(home, "Settings");
        AlertDialog dialog = UninstallHomeTest.asked(null);
        assertEquals("Uninstall (3)", String.valueOf(shadowOf(dialog).getTitle()));
        // Each holds 3 MB of data it marks fragile: the box says what its tick does; ticked, Cancel asks nothing.
        android.widget.CheckBox box = dialog.findViewById(R.id.batchKeepData);
        assertEquals("Also delete app data (9.00 MB)", box.getText().toString());
        HomeUser.tapInWindow(box);
        assertTrue(box.isChecked());
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i82-u2-cancel.png");
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
        assertEquals(List.of(), UninstallHomeTest.REMOVED);

        // Gallery picked and Calculator dragged from the open Tools: Cancel leaves Calculator in its place there, once.
        pick(home, "Gallery");
        UninstallHomeTest.dragToDelete(home, inTools(home, 0), "Calculator");
        dialog = UninstallHomeTest.asked(dialog);
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i82-u2-cancel-tools.png");
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));

        // Files picked and Recorder dragged from the open Tools, which would keep Calculator alone: Cancel leaves
        // Tools with the three in its cell, its row kept.
        tap(home, inTools(home, 1));
        UninstallHomeTest.dragToDelete(home, inTools(home, 2), "Recorder");
        press(UninstallHomeTest.asked(dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i82-u2-cancel-folder.png");
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));

        // The same two picked in Tools (back closes it) and Settings dragged from the page: Cancel leaves Tools too.
        pickInTools(home, 1);
        pickInTools(home, 2);
        UninstallHomeTest.dragToDelete(home, "Settings");
        press(UninstallHomeTest.asked(dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));

        // Music and Calculator came with the phone (system apps). Gallery, Settings and Music picked, Music dragged to
        // Uninstall: the dialog asks for two; Cancel leaves the three in their cells. Gallery and Calculator (in Tools)
        // picked, cancelled: Calculator is in its place in Tools again, its row too.
        for (String system : new String[] {"com.android.music", "com.android.calculator2"}) {
            shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(system).applicationInfo.flags
                    |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        }
        pick(home, "Gallery", "Settings");
        UninstallHomeTest.dragToDelete(home, "Music");
        dialog = UninstallHomeTest.asked(dialog);
        assertEquals("Uninstall (2)", String.valueOf(shadowOf(dialog).getTitle()));
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));
        pick(home, "Gallery");
        pickInTools(home, 0);
        UninstallHomeTest.dragToDelete(home, "Gallery");
        press(UninstallHomeTest.asked(dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertEquals(rows, rows(home));
        assertEquals(List.of(), UninstallHomeTest.REMOVED);

        // Gallery and Settings picked, Files too in the open Tools, Recorder dragged from there and confirmed: the four
        // uninstalled, one request, their rows gone; Tools gives way to Calculator in its cell, its row gone.
        pick(home, "Gallery", "Settings");
        tap(home, inTools(home, 1));
        UninstallHomeTest.dragToDelete(home, inTools(home, 2), "Recorder");
        dialog = UninstallHomeTest.asked(dialog);
        assertFalse(((android.widget.CheckBox) dialog.findViewById(R.id.batchKeepData)).isChecked());
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        HomeUser.idle(1000);
        PopupHomeTest.shot(home, "/tmp/i82-u2.png");
        assertEquals(List.of("com.android.soundrecorder", "com.android.gallery3d", "com.android.settings",
                "com.android.documentsui"), UninstallHomeTest.REMOVED);
        // The box left unticked, the installer is asked to keep each one's data.
        assertEquals(List.of(true, true, true, true), List.copyOf(UninstallHomeTest.KEEP_DATA.values()));
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,0) Camera\n  (3,0) Calculator\n"));
        assertFalse(shown, shown.matches("(?s).*(Gallery|Settings|Files|Recorder|Tools).*"));
        String left = rows(home);
        assertTrue(left, left.matches("(?s).*Calculator -100 \\d+ \\(3,0\\).*"));
        assertFalse(left, left.matches("(?s).*(Gallery|Settings|Files|Recorder|Tools).*"));
        assertEquals(left, rows.split("\n").length - 5, left.split("\n").length);
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));

        // Still in edit mode, a tap on Camera picks it, drawn so; Music picked too and Camera dragged to Uninstall:
        // the dialog
        // asks for the batch, Camera alone (Music came with the phone); cancelled, both stay.
        assertTrue(home.isInEditMode());
        pick(home, "Camera");
        assertTrue("the picked mark is drawn", MultiDragHomeTest.markPixels(HomeUser.icon(home, "Camera")) > 100);
        pick(home, "Music");
        PopupHomeTest.shot(home, "/tmp/i110-u2-picked.png");
        UninstallHomeTest.dragToDelete(home, "Camera");
        dialog = UninstallHomeTest.asked(dialog);
        assertEquals("Uninstall (1)", String.valueOf(shadowOf(dialog).getTitle()));
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));
        assertEquals(left, rows(home));
        // Picked and dragged again, the box ticked: Camera is uninstalled and the installer asked to delete its data.
        pick(home, "Music");
        UninstallHomeTest.dragToDelete(home, "Camera");
        dialog = UninstallHomeTest.asked(dialog);
        box = dialog.findViewById(R.id.batchKeepData);
        assertEquals("Also delete app data (3.00 MB)", box.getText().toString());
        HomeUser.tapInWindow(box);
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals("com.android.camera2", UninstallHomeTest.REMOVED.get(4));
        assertEquals(false, UninstallHomeTest.KEEP_DATA.get("com.android.camera2"));
    }

    /** Taps on the page's icons of these titles. */
    private static void pick(HwLauncher home, String... titles) {
        for (String title : titles) {
            tap(home, HomeUser.icon(home, title));
        }
    }

    /** A tap on Tools' app at this cell of its first row (the folder opened by a tap); back closes the folder. */
    private static void pickInTools(HwLauncher home, int cellX) {
        tap(home, inTools(home, cellX));
        FolderManyAppsHomeTest.back(home);
    }

    static View inTools(HwLauncher home, int cellX) {
        if (home.getWorkspace().getOpenFolder() == null) {
            tap(home, HomeUser.icon(home, "Tools"));
            HomeUser.idle(1000);
        }
        return ((CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0)).getChildAt(cellX, 0);
    }

    /** The apps' and folders' rows as stored: title, container, cell. */
    static String rows(HwLauncher home) {
        StringBuilder rows = new StringBuilder();
        try (android.database.Cursor row = home.getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"title", "container", "screen", "cellX", "cellY"}, "itemType IN (0, 2)", null, "title")) {
            while (row.moveToNext()) {
                rows.append(row.getString(0)).append(' ').append(row.getLong(1)).append(' ').append(row.getLong(2))
                        .append(" (").append(row.getInt(3)).append(',').append(row.getInt(4)).append(")\n");
            }
        }
        return rows.toString();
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

    static void tap(HwLauncher home, View view) {
        int[] at = HomeUser.centre(home, view);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(500);
    }
}
