package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * D8: icons picked by taps in edit mode show the picked mark; one of them dragged takes the others along (they
 * leave their cells) and they land together from the cell where it is lifted; the count tip goes. Where too few
 * cells are free from there, those left over wait in the floating panel. An app picked in an open folder leaves it
 * with the drag; a folder whose apps are all picked goes, once, with its row. A long press on an app in the open folder
 * gathers the picked ones as one on the pages does.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiDragHomeTest {
    @Test
    public void pickedIconsMoveTogether() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] empty = editMode(home, page);
        assertTrue(home.isInEditMode());
        assertEquals(0, markPixels(HomeUser.icon(home, "Settings")));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Settings"));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Music"));
        HomeUser.idle(500);
        assertTrue("the picked mark is drawn", markPixels(HomeUser.icon(home, "Settings")) > 100);
        assertTrue(markPixels(HomeUser.icon(home, "Music")) > 100);
        TextView count = home.findViewById(R.id.selected_num_tip);
        assertEquals(View.VISIBLE, count.getVisibility());

        drag(home, "Music", HomeUser.cellShown(home, page, 1, 1), () ->
                assertFalse("Settings left its cell", StartRunner.describe(home).contains("Settings")));
        PopupHomeTest.shot(home, "/tmp/i47-d8.png");
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(1,1) Music\n  (2,1) Settings\n"));
        assertEquals("the count tip is gone", View.GONE, count.getVisibility());
        assertEquals(0, markPixels(HomeUser.icon(home, "Settings")));

        // Three picked (Music picked and picked again, so not) and dropped on the last cell: one lands there, two
        // wait in the floating panel.
        for (String title : new String[] {"Music", "Camera", "Gallery", "Settings", "Music"}) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, title));
        }
        HomeUser.idle(500);
        drag(home, "Gallery", HomeUser.cellShown(home, page, 3, 3), () -> { });
        PopupHomeTest.shot(home, "/tmp/i47-d8-panel.png");
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(3,3) Gallery\n") && !shown.contains("Camera") && !shown.contains("Settings"));
        assertTrue(shown, shown.contains("(1,1) Music\n"));
        assertEquals(View.VISIBLE, home.getFloatingPanelHostView().getVisibility());
        assertEquals(2, home.getFloatingIconsPanel().getIconsCnt());
        assertEquals(0, UninstallHomeTest.dragViews(home));

        // Back ends edit mode: the icons left in the panel go back to the pages and are stored where they stand.
        back(home);
        HomeSettles.settle(home);
        assertFalse(home.isInEditMode());
        PopupHomeTest.shot(home, "/tmp/i52-d8.png");
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains(") Camera\n") && shown.contains(") Settings\n"));
        assertEquals(0, home.getFloatingIconsPanel().getIconsCnt());
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));

        // In edit mode again, a tap opens Tools and a tap on Calculator there picks it (a tap on Files, taken back
        // by a second tap, leaves Files); back closes the folder, and Music dragged from the page takes Calculator
        // along out of the folder.
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        CellLayout inFolder = (CellLayout) folder.getFolderWorkspace().getChildAt(0);
        View calculator = inFolder.getChildAt(0, 0);
        for (View app : new View[] {calculator, inFolder.getChildAt(1, 0), inFolder.getChildAt(1, 0)}) {
            CardPickerHomeTest.tap(home, app);
            HomeUser.idle(500);
        }
        PopupHomeTest.shot(home, "/tmp/i59-d8-folder.png");
        assertTrue("the picked mark is drawn in the folder", markPixels(calculator) > 100);
        assertEquals(0, markPixels(inFolder.getChildAt(1, 0)));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", String.valueOf(count.getText()).trim());
        back(home);
        drag(home, "Music", HomeUser.cellShown(home, page, 0, 3), () -> { });
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(0,3) Music\n  (1,3) Calculator\n"));
        assertTrue(shown, shown.contains("folder \"Tools\": Files, Recorder\n"));

        // Gallery dropped on Camera makes "Folder 1" there; in edit mode both are picked in the open folder, which
        // back closes; Music dragged to (1,2) takes them along: they land after it with their rows, and the folder
        // goes, its row and its icon, with nothing drawn at its cell.
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Gallery"), HomeUser.icon(home, "Camera"));
        HomeSettles.settle(home);
        assertTrue(home.isInEditMode());
        long folderId = ((ItemInfo) HomeUser.icon(home, "Folder 1").getTag()).getId();
        assertEquals("Camera " + folderId + " (0,0)\nGallery " + folderId + " (1,0)\nfolder -100 (0,0)\n",
                rows(home, folderId));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Folder 1"));
        HomeUser.idle(1000);
        inFolder = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        for (View app : new View[] {inFolder.getChildAt(0, 0), inFolder.getChildAt(1, 0)}) {
            CardPickerHomeTest.tap(home, app);
            HomeUser.idle(500);
        }
        assertEquals("2", String.valueOf(count.getText()).trim());
        back(home);
        // the drop reads a point about half a cell below the picked icons' image: held half a cell above (1,2)'s centre
        int[] heldAt = HomeUser.cellShown(home, page, 1, 2);
        heldAt[1] -= Math.round(page.getCellHeight() * page.getScaleY() / 2);
        drag(home, "Music", heldAt, () -> { });
        HomeUser.frames(home, 1000);
        PopupHomeTest.shot(home, "/tmp/i65-d8.png");
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(1,2) Music\n  (2,2) Camera\n  (3,2) Gallery\n"));
        assertEquals(shown, 1, shown.split("Gallery", -1).length - 1);
        assertEquals("Camera -100 (2,2)\nGallery -100 (3,2)\n", rows(home, folderId));

        // Settings picked on the page and Files in the open Tools; a long press on Recorder there gathers the three
        // (Recorder first) and its drag to (2,0) takes them out of the folder, which goes with its row: Settings
        // takes its cell.
        long toolsId = ((ItemInfo) HomeUser.icon(home, "Tools").getTag()).getId();
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Settings"));
        HomeUser.idle(500);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        inFolder = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        CardPickerHomeTest.tap(home, inFolder.getChildAt(0, 0));
        HomeUser.idle(500);
        assertEquals("2", String.valueOf(count.getText()).trim());
        int[] from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        HomeUser.longPress(home, from);
        int[] to = HomeUser.cellShown(home, page, 2, 0);
        HomeUser.moveAndHold(home, from, to, 1000);
        assertTrue(home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        PopupHomeTest.shot(home, "/tmp/i65-d4-picks.png");
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(2,0) Recorder\n  (3,0) Settings\n  (0,1) Files\n") && !shown.contains("Tools"));
        assertEquals("Camera -100 (2,2)\nGallery -100 (3,2)\n", rows(home, toolsId));

        // Files dropped on Recorder makes "Folder 1" there, Settings joins it; Files and Settings picked in it (Recorder
        // alone left) and Music on the page, Music dropped onto the folder: the three join it, which keeps its row.
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Files"), HomeUser.icon(home, "Recorder"));
        HomeSettles.settle(home);
        FolderIcon made = (FolderIcon) HomeUser.icon(home, "Folder 1");
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Settings"), made);
        HomeSettles.settle(home);
        long madeId = made.getFolderInfo().getId();
        pickInFolder(home, made, 1, 2);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Music"));
        HomeUser.idle(500);
        assertEquals("3", String.valueOf(count.getText()).trim());
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Music"), made);
        HomeSettles.settle(home);
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(2,0) folder \"Folder 1\": Recorder, Music, Files, Settings\n"));
        assertEquals("Files " + madeId + " (2,0)\nMusic " + madeId + " (1,0)\nSettings " + madeId + " (0,1)\n"
                + "folder -100 (2,0)\n", rows(home, madeId, "Files", "Settings", "Music"));

        // Music and Files picked in the open folder, Recorder dragged out of it onto the page, where the system takes
        // the touch: the three land on the page's free cells, their rows with them, and the folder gives way to
        // Settings, also after edit mode and a reload.
        pickInFolder(home, made, 1, 2);
        CardPickerHomeTest.tap(home, made);
        HomeUser.idle(1000);
        from = HomeUser.centre(home, ((CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0))
                .getChildAt(0, 0));
        HomeUser.longPress(home, from);
        int[] below = {from[0], HomeUser.centre(home, home.getQuickNaviView())[1] - 200};
        HomeUser.moveAndHold(home, from, below, 1500);
        to = HomeUser.cellShown(home, (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()), 1, 3);
        HomeUser.moveAndHold(home, below, to, 500);
        assertTrue(home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i87-d8-cancel.png");
        shown = StartRunner.describe(home);
        String landed = "  (0,0) Recorder\n  (1,0) Music\n  (2,0) Settings\n  (3,0) Files\n  (2,2) Camera\n";
        assertTrue(shown, shown.contains(landed) && !shown.contains("Folder 1"));
        String stored = "Files -100 (3,0)\nMusic -100 (1,0)\nRecorder -100 (0,0)\nSettings -100 (2,0)\n";
        assertEquals(stored, rows(home, madeId, "Files", "Settings", "Recorder", "Music"));
        assertEquals(0, UninstallHomeTest.dragViews(home));
        back(home);
        HomeSettles.settle(home);
        assertFalse(home.isInEditMode());
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains(landed) && !shown.contains("Folder 1"));
        assertEquals(stored, rows(home, madeId, "Files", "Settings", "Recorder", "Music"));

        // From the page: Music dropped on Recorder makes "Folder 1"; in edit mode Music picked in it and Camera dragged
        // to (1,2), where the system takes the touch: Music lands on the page, and the folder gives way to Recorder.
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Music"), HomeUser.icon(home, "Recorder"));
        HomeSettles.settle(home);
        made = (FolderIcon) HomeUser.icon(home, "Folder 1");
        madeId = made.getFolderInfo().getId();
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        pickInFolder(home, made, 1);
        from = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, from);
        to = HomeUser.cellShown(home, (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()), 1, 2);
        HomeUser.moveAndHold(home, from, to, 500);
        assertTrue(home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,0) Recorder\n") && shown.contains("  (1,2) Camera\n  (2,2) Music\n")
                && !shown.contains("Folder 1"));
        assertEquals("Camera -100 (1,2)\nMusic -100 (2,2)\nRecorder -100 (0,0)\n", rows(home, madeId, "Recorder", "Music", "Camera"));
    }

    /**
     * D8/F1/U1: Tools expanded to a card folder; in edit mode Music and Gallery picked, Files long-pressed on the card
     * takes them along: dragged to the free cell (1,3) it lands there and they after it, with their rows. Music
     * picked again and Recorder dragged from the card to Uninstall:
     * the bar comes down and the dialog asks for both; cancelled, Recorder stays on the card.
     */
    @Test
    public void cardAppDraggedWithPicks() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        org.robolectric.Shadows.shadowOf(home.getApplication()).grantPermissions("android.permission.DELETE_PACKAGES");
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        View tools = HomeUser.icon(home, "Tools");
        long toolsId = ((ItemInfo) tools.getTag()).getId();
        CardMenusHomeTest.tapMenu(home, tools, new int[] {tools.getWidth() / 2, tools.getHeight() / 2}, "Expand to card");
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        View card = HomeUser.icon(home, "Tools");
        editMode(home, page);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Music"));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Gallery"));
        HomeUser.idle(500);
        int[] from = HomeUser.centre(home, CardMenusHomeTest.find(card, "Files"));
        HomeUser.longPress(home, from);
        int[] to = HomeUser.cellShown(home, page, 1, 3);
        HomeUser.moveAndHold(home, from, to, 500);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i96-d8.png");
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("folder \"Tools\": Calculator, Recorder\n  (1,3) Files\n  (2,3) Music\n"
                + "  (3,3) Gallery\n"));
        assertEquals("Files -100 (1,3)\nGallery -100 (3,3)\nMusic -100 (2,3)\nRecorder " + toolsId + " (1,0)\n",
                rows(home, -1, "Files", "Recorder", "Music", "Gallery"));

        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Music"));
        HomeUser.idle(500);
        UninstallHomeTest.dragToDelete(home, CardMenusHomeTest.find(card, "Recorder"), "Recorder");
        android.app.AlertDialog asked = UninstallHomeTest.asked(before);
        View list = asked.getWindow().getDecorView();
        assertTrue(CardMenusHomeTest.find(list, "Uninstall (2)") != null && CardMenusHomeTest.find(list, "Recorder") != null
                && CardMenusHomeTest.find(list, "Music") != null);
        HomeUser.tapInWindow(asked.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));
        List<String> onCard = new ArrayList<>();
        CloudFolderHomeTest.titles(card, onCard);
        assertEquals(List.of("Calculator", "Recorder"), onCard);
    }

    /**
     * D8: icons waiting in the floating panel, one of them dragged onto a free cell, land there together and leave the
     * panel.
     */
    @Test
    public void waitingIconsLeaveThePanelTogether() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        editMode(home, page);
        for (String title : new String[] {"Camera", "Gallery", "Settings"}) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, title));
        }
        HomeUser.idle(500);
        drag(home, "Music", HomeUser.cellShown(home, page, 3, 3), () -> { });
        assertEquals(3, home.getFloatingIconsPanel().getIconsCnt());

        int[] from = HomeUser.centre(home, ((ViewGroup) home.getFloatingIconsPanel().getChildAt(0)).getChildAt(0));
        HomeUser.longPress(home, from);
        int[] to = HomeUser.cellShown(home, page, 1, 1);
        HomeUser.moveAndHold(home, from, to, 500);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i99-d8.png");
        assertEquals(0, home.getFloatingIconsPanel().getIconsCnt());
        String landed = "  (1,1) Camera\n  (2,1) Gallery\n  (3,1) Settings\n  (3,3) Music\nPage ";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains(landed));
        back(home);
        HomeSettles.settle(home);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains(landed) && shown.split("Camera", -1).length == 2);
    }

    /**
     * D8: a folder or a widget, which no tap picks, long-pressed while apps are picked is dragged alone:
     * Tools to (1,2) and the widget to (0,3) land there, drawn, with their rows and no drag view left, and the picked
     * apps stay in their cells, still picked.
     */
    @Test
    public void pressedFolderOrWidgetDragsAlone() throws Exception {
        HwLauncher home = HomeUser.start();
        RemoveHomeTest.pinWidget(home);
        UninstallHomeTest.back(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        editMode(home, page);
        for (String title : new String[] {"Camera", "Settings", "Gallery", "Settings"}) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, title));
        }
        HomeUser.idle(500);
        drag(home, "Tools", HomeUser.cellShown(home, page, 1, 2), () -> { });
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Tools").getVisibility());
        View widget = RemoveHomeTest.widget(home);
        drag(home, widget, HomeUser.cellShown(home, page, 0, 3), () -> { });
        PopupHomeTest.shot(home, "/tmp/i158-d8.png");
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals(0, UninstallHomeTest.dragViews(home));
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n")
                && shown.contains("(1,2) folder \"Tools\"") && shown.contains("(0,3) widget"));
        assertTrue(markPixels(HomeUser.icon(home, "Gallery")) > 100);
        assertEquals("Camera -100 (0,0)\nGallery -100 (1,0)\nfolder -100 (1,2)\n",
                rows(home, ((ItemInfo) HomeUser.icon(home, "Tools").getTag()).getId()));
    }

    /** A long press on the page's empty lowest row, lifted: edit mode; the point pressed. */
    private static int[] editMode(HwLauncher home, CellLayout page) {
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 9 / 10});
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        return empty;
    }

    /** Taps that open the folder (in edit mode), pick its apps of the first row's columns given, and back closing it. */
    private static void pickInFolder(HwLauncher home, FolderIcon folder, int... columns) {
        CardPickerHomeTest.tap(home, folder);
        HomeUser.idle(1000);
        CellLayout inFolder = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        for (int column : columns) {
            CardPickerHomeTest.tap(home, inFolder.getChildAt(column, 0));
            HomeUser.idle(500);
        }
        back(home);
    }

    /** The back key, pressed and released in the home's window, and a second for what it closes. */
    private static void back(HwLauncher home) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.idle(1000);
    }

    /** The rows of Camera, Gallery and the folder as stored: title, container, cell. */
    private static String rows(HwLauncher home, long folderId, String... titles) {
        titles = titles.length > 0 ? titles : new String[] {"Camera", "Gallery"};
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList(titles));
        args.add(String.valueOf(folderId));
        StringBuilder rows = new StringBuilder();
        try (android.database.Cursor row = home.getContentResolver().query(
                LauncherSettings.Favorites.getFavoriteContentUri(""), new String[] {"title", "container", "cellX", "cellY", "_id"},
                "title IN (" + "?, ".repeat(titles.length - 1) + "?) OR _id = ?", args.toArray(new String[0]), "title")) {
            while (row.moveToNext()) {
                rows.append(row.getLong(4) == folderId ? "folder" : row.getString(0)).append(' ').append(row.getLong(1))
                        .append(" (").append(row.getInt(2)).append(',').append(row.getInt(3)).append(")\n");
            }
        }
        return rows.toString();
    }

    /** The drag below, of the icon of the title. */
    private static void drag(HwLauncher home, String title, int[] to, Runnable whileDragging) {
        drag(home, HomeUser.icon(home, title), to, whileDragging);
    }

    /** A long press on the item's view, a move to the point held there (checked while the drag runs) and a lift. */
    private static void drag(HwLauncher home, View item, int[] to, Runnable whileDragging) {
        int[] from = HomeUser.centre(home, item);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, to, 500);
        assertTrue(home.getDragController().isDragging());
        whileDragging.run();
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
    }

    /** How many pixels of the picked mark's green the icon draws. */
    static int markPixels(View icon) {
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.translate(-icon.getScrollX(), -icon.getScrollY()); // as its parent draws it
        icon.draw(canvas);
        int count = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                count += Color.green(c) > 150 && Color.red(c) < 100 && Color.blue(c) < 100 ? 1 : 0;
            }
        }
        return count;
    }
}
