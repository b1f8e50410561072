package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D2 in the dock: an app from the page held on a dock icon, where the dock has opened a cell for it, and lifted
 * there makes a folder in that icon's cell. The folder's row and the dock's other rows are written at the cells the
 * dock shows once it has given the opened cell back. After a restart the dock
 * shows the same order, each item drawn whole in its cell.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockFolderHomeTest {
    /**
     * Portrait, English: each app held a little left of the dock icon's centre; then the dock's Phone held a third
     * above Folder 2's picture joins it.
     */
    @Test
    public void foldersHeldBeforeTheIconsCentre() throws Exception {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        folderOn(home, "Settings", "Contacts", new int[] {-30, 0});
        assertEquals(List.of("Phone", "Folder 1", "Messaging"), rows(home));
        folderOn(home, "Camera", "Messaging", new int[] {-30, 0});
        assertEquals(List.of("Phone", "Folder 1", "Folder 2"), rows(home));
        heldAbovePreview(home, "Phone", "Folder 2");
        keptOverARestart(home, List.of("Folder 1", "Folder 2"), "/tmp/dockfolder-portrait.png");
    }

    /** Arabic, right to left: folders made on the dock's first two icons (Phone at the right, then Contacts). */
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w360dp-h780dp-xhdpi")
    public void foldersRightToLeft() throws Exception {
        HwLauncher home = HomeUser.start(() -> HomeUser.idle(1000));
        HomeSettles.settle(home);
        folderOn(home, "Camera", "Phone", new int[2]);
        assertEquals(List.of("Folder \u0661", "Contacts", "Messaging"), rows(home));
        folderOn(home, "Settings", "Contacts", new int[2]);
        keptOverARestart(home, List.of("Folder \u0661", "Folder \u0662", "Messaging"), "/tmp/dockfolder-rtl.png");
    }

    /**
     * Landscape, the side dock: Contacts lifted back on its own cell makes no folder; apps held a little above the
     * centres of Contacts and Phone make folders there. Right after the first the column's items are drawn centred
     * across it.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xhdpi")
    public void foldersInTheSideDock() throws Exception {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        CellLayout dock = home.getHotseat().getLayout();
        int[] own = HomeUser.centre(home, DockHomeTest.dockIcon(dock, "Contacts"));
        int[] aside = {own[0] - 30, own[1] - 30};
        HomeUser.longPress(home, own);
        HomeUser.moveAndHold(home, own, aside, 300);
        HomeUser.moveAndHold(home, aside, own, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, own[0], own[1]);
        HomeUser.frames(home, 1000);
        assertEquals(List.of("Messaging", "Contacts", "Phone"), rows(home));

        folderOn(home, "Music", "Contacts", new int[] {0, -40});
        assertEquals(List.of("Messaging", "Folder 1", "Phone"), rows(home));
        FloatingPanelLandHomeTest.drawnAlikeInTheColumn(home);
        folderOn(home, "Camera", "Phone", new int[] {0, -40});
        keptOverARestart(home, List.of("Messaging", "Folder 1", "Folder 2"), "/tmp/dockfolder-land.png");
    }

    /**
     * Landscape, the side dock with a folder made on Contacts, turned to portrait and back as the system turns the
     * home (which handles the change itself): the row starts at the column's foot, as a portrait start's does, and
     * the column ends with it; the rows saved where the items are drawn, each whole in its cell. Turned upright again
     * at the
     * end, as the class's other tests start.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xhdpi")
    public void sideDockTurned() {
        ActivityController<? extends HwLauncher> turning = HomeUser.started(() -> { });
        HwLauncher home = turning.get();
        HomeSettles.settle(home);
        folderOn(home, "Music", "Contacts", new int[] {0, -40});
        for (String qualifiers : new String[] {"w360dp-h780dp-port-xhdpi", "w780dp-h360dp-land-xhdpi",
                "w360dp-h780dp-port-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            turning.configurationChange(new Configuration(Resources.getSystem().getConfiguration()));
            HomeUser.frames(home, 1000);
            List<String> dock = home.isLand() ? List.of("Messaging", "Folder 1", "Phone")
                    : List.of("Phone", "Folder 1", "Messaging");
            assertEquals(qualifiers, dock, rows(home));
            assertEquals(qualifiers, dock, DockHomeTest.drawnInTheirCells(home));
        }
    }

    /**
     * Landscape, the side dock grown to its five by drops at its foot, then Gallery lifted 40 px below Settings on the
     * page (off its folder ring: no folder, the page makes room): Settings held on the dock's bottom icon and Gallery
     * on its top one make folders there, the others keep their cells, then and after a restart.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xhdpi")
    public void foldersInAFullSideDock() throws Exception {
        foldersInAFullSideDock("Folder 1", "Folder 2", "/tmp/dockfolder-full-land.png");
    }

    /** The same in Arabic. */
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w780dp-h360dp-land-xhdpi")
    public void foldersInAFullSideDockRightToLeft() throws Exception {
        foldersInAFullSideDock("Folder \u0661", "Folder \u0662", "/tmp/dockfolder-full-land-rtl.png");
    }

    private static void foldersInAFullSideDock(String first, String second, String shot) throws Exception {
        HwLauncher home = HomeUser.start(() -> HomeUser.idle(1000));
        HomeSettles.settle(home);
        CellLayout dock = home.getHotseat().getLayout();
        for (String app : new String[] {"Music", "Camera"}) {
            View bottom = dock.getChildAt(0, dock.getCountY() - 1);
            int[] foot = HomeUser.inDragLayer(home, bottom, new int[] {bottom.getWidth() / 2, bottom.getHeight() + 10});
            int[] from = HomeUser.centre(home, HomeUser.icon(home, app));
            HomeUser.longPress(home, from);
            HomeUser.dragTo(home, from, () -> foot);
        }
        List<String> column = new java.util.ArrayList<>(rows(home));
        assertEquals(5, column.size());
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> {
            int[] below = HomeUser.centre(home, HomeUser.icon(home, "Settings"));
            return new int[] {below[0], below[1] + 40};
        });
        HomeUser.frames(home, 1000);
        assertTrue(HomeUser.icon(home, "Gallery") instanceof BubbleTextView
                && HomeUser.icon(home, "Settings") instanceof BubbleTextView);

        folderOn(home, "Settings", column.set(4, first), new int[2]);
        assertEquals(column, rows(home));
        FloatingPanelLandHomeTest.drawnAlikeInTheColumn(home);
        folderOn(home, "Gallery", column.set(0, second), new int[2]);
        keptOverARestart(home, column, shot);
    }

    /** The page's app held on the dock icon, off its centre by the offset, and lifted (DockHomeTest's hold). */
    private static void folderOn(HwLauncher home, String app, String onDock, int[] offset) {
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, app)), onDock, offset);
    }

    /**
     * The dock's app long-pressed, held 1 s a third of the folder's picture above the centre of the dock folder's
     * drawn preview and lifted: it joins the folder (before the 136dp dock: it went back to its cell).
     */
    private static void heldAbovePreview(HwLauncher home, String app, String folder) {
        CellLayout dock = home.getHotseat().getLayout();
        int[] from = HomeUser.centre(home, DockHomeTest.dockIcon(dock, app));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> {
            Rect preview = new Rect();
            home.getDragLayer().getDescendantRectRelativeToSelf(
                    ((FolderIcon) DockHomeTest.dockIcon(dock, folder)).getPreviewBackground(), preview);
            return new int[] {preview.centerX(), preview.centerY() - preview.height() / 3};
        });
    }

    /** The dock's rows and drawing before and after a restart as DockHomeTest plays it. */
    static void keptOverARestart(HwLauncher home, List<String> dock, String shot) throws Exception {
        assertEquals(dock, rows(home));
        HwLauncher again = DockHomeTest.restart(home);
        HomeUser.frames(again, 1000);
        assertEquals(dock, rows(again));
        assertEquals(dock, DockHomeTest.drawnInTheirCells(again));
        PopupHomeTest.shot(again, shot);
    }

    /**
     * The dock's items in the order of their rows' cells, each row in the dock at the cell where its icon stands,
     * no two at one cell.
     */
    static List<String> rows(HwLauncher home) {
        HomeSettles.settle(home); // the rows are written on the model's worker
        CellLayout dock = home.getHotseat().getLayout();
        boolean column = dock.getCountX() == 1 && dock.getCountY() > 1;
        String[] titles = new String[dock.getShortcutsAndWidgets().getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            ItemInfo item = (ItemInfo) icon.getTag();
            CellLayout.LayoutParams cell = (CellLayout.LayoutParams) icon.getLayoutParams();
            try (Cursor row = home.getContentResolver().query(LauncherApplication.getLauncherPolicy().getContentUri(),
                    new String[] {"container", "cellX", "cellY"}, "_id=?", new String[] {String.valueOf(item.mId)},
                    null)) {
                assertTrue(row.moveToFirst());
                String where = item.getTitle() + " row (" + row.getInt(1) + "," + row.getInt(2) + ")";
                assertEquals(where, LauncherSettings.Favorites.CONTAINER_HOTSEAT, row.getInt(0));
                assertEquals(where, "(" + cell.cellX + "," + cell.cellY + ")",
                        "(" + row.getInt(1) + "," + row.getInt(2) + ")");
                int at = column ? row.getInt(2) : row.getInt(1);
                assertTrue(where, at < titles.length);
                assertNull(where + " shared with " + titles[at], titles[at]);
                titles[at] = String.valueOf(item.getTitle());
            }
        }
        return List.of(titles);
    }
}
