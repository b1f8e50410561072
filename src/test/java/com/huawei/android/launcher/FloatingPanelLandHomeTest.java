package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.quickstep.util.LauncherState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * D8 on a phone in landscape: icons picked in edit mode and dropped on a full page wait in the floating panel, a
 * column one dock wide at the right, laid out one under another.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w780dp-h360dp-land-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingPanelLandHomeTest {
    @Test
    public void leftOverIconsWaitInAColumn() {
        // Sixteen more apps: the second page is full.
        String[][] more = tools(16);
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(more));
        HomeSettles.settle(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        CellLayout full = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage() + 1);
        HomeUser.editModeByLongPress(home);
        assertTrue(home.isInEditMode());
        for (String title : new String[] {"Camera", "Gallery", "Settings"}) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, title));
        }
        HomeUser.idle(500);

        // Camera held and moved over the page indicator, along it until the full page comes, then lifted there
        // below the gap between its last row's icons (too far from either to make a folder): none fits.
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, from);
        int[] over = {home.getDragLayer().getWidth() / 2, HomeUser.cellShown(home, page, 3, 3)[1]};
        HomeUser.moveAndHold(home, from, over, 0);
        for (long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS; home.getWorkspace().getNextPage()
                != home.getWorkspace().indexOfChild(full) && System.currentTimeMillis() < end; ) {
            over[0] += home.getWorkspace().getNextPage() < home.getWorkspace().indexOfChild(full) ? 8 : -8;
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, over[0], over[1]);
            HomeUser.frames(home, 50);
        }
        // Off the edge at once, so that the page stops at the full one.
        over[0] = home.getDragLayer().getWidth() / 2;
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, over[0], over[1] - full.getHeight() / 4);
        HomeUser.frames(home, 500);
        assertEquals(home.getWorkspace().indexOfChild(full), home.getWorkspace().getNextPage());
        int[] left = HomeUser.centre(home, full.getChildAt(1, 3));
        int[] right = HomeUser.centre(home, full.getChildAt(2, 3));
        int[] to = {(left[0] + right[0]) / 2, left[1] + full.getChildAt(1, 3).getHeight() / 2};
        HomeUser.moveAndHold(home, new int[] {over[0], over[1] - full.getHeight() / 4}, to, 300);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);

        // The three wait in the panel at the right, one under another, each drawn whole.
        assertEquals(3, home.getFloatingIconsPanel().getIconsCnt());
        ViewGroup column = (ViewGroup) home.getFloatingIconsPanel().getChildAt(0);
        Rect panel = new Rect();
        home.getFloatingPanelHostView().getGlobalVisibleRect(panel);
        Rect above = null;
        for (int i = 0; i < column.getChildCount(); i++) {
            View icon = column.getChildAt(i);
            Rect shown = new Rect();
            assertTrue(icon.getGlobalVisibleRect(shown) && panel.contains(shown) && shown.width() == icon.getWidth()
                    && shown.height() == icon.getHeight());
            assertTrue(above == null || above.left == shown.left && above.bottom <= shown.top);
            above = shown;
        }
    }

    /**
     * D1 and D10 first on a fresh home, then E1's edit bar: Gallery dragged to a free cell lands there; the side dock
     * draws its icons, and Gallery dragged into it stands between Messaging and Contacts, each row written as a cell of
     * the column, so a restart shows the same dock; in edit mode the panel's
     * buttons stand one under another, each drawn whole in the panel.
     */
    @Test
    public void firstDragSideDockAndEditBar() {
        HwLauncher started = HomeUser.start();
        HomeSettles.settle(started);
        CellLayout page = (CellLayout) started.getWorkspace().getPageAt(started.getWorkspace().getCurrentPage());
        // The page's labels, Camera's and the Tools folder's, are drawn whole in their cells.
        for (View item : new View[] {HomeUser.icon(started, "Camera"), page.getChildAt(3, 0)}) {
            BubbleTextView label = item instanceof FolderIcon ? ((FolderIcon) item).getFolderName() : (BubbleTextView) item;
            Rect cell = new Rect();
            assertTrue(item.getGlobalVisibleRect(cell) && cell.height() == page.getCellHeight());
            int[] at = new int[2];
            label.getLocationInWindow(at);
            int bottom = at[1] + label.getTotalPaddingTop() + label.getLayout().getLineBottom(0);
            assertTrue(label.getText() + " " + bottom + " " + cell, label.getLayout().getLineCount() == 1
                    && bottom <= cell.bottom);
        }
        int[] gallery = HomeUser.centre(started, HomeUser.icon(started, "Gallery"));
        HomeUser.longPress(started, gallery);
        HomeUser.dragTo(started, gallery, () -> HomeUser.cellShown(started, page, 2, 2));
        HwLauncher home = started;
        HomeSettles.settle(home);
        assertTrue(page.getChildAt(2, 2) == HomeUser.icon(home, "Gallery"));

        // D1, D3 and D2 on the top row: Music held on the free (1,0), under the drop bar's Uninstall, lands there;
        // Settings held over Tools goes into it; Camera held over Music makes a folder with it; Gallery held on the
        // free (2,0) lands there. The pages in
        // edit mode stand below the bar.
        int[] music = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, music);
        HomeUser.dragTo(home, music, () -> HomeUser.cellShown(started, page, 1, 0));
        HomeSettles.settle(home);
        // (the finger waits in Settings' own cell while the pages shrink, then goes straight to Tools' centre as a
        // user's quick move: resting on Tools' cell outside the folder's radius past the reorder wait, Tools made way)
        View settingsIcon = HomeUser.icon(home, "Settings");
        int[] settings = HomeUser.centre(home, settingsIcon);
        HomeUser.longPress(home, settings);
        for (int i = 0; i < 30 && (i < 10 || home.getWorkspace().isSwitchingState()); i++) {
            settings = HomeUser.centre(home, settingsIcon);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, settings[0] + 40, settings[1]);
            HomeUser.frames(home, 50);
        }
        int[] tools = HomeUser.cellShown(started, page, 3, 0);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, tools[0], tools[1]);
        HomeUser.moveAndHold(home, tools, tools, 1000);
        DragHomeTest.lift(home, tools);
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, camera);
        HomeUser.dragTo(home, camera, () -> HomeUser.cellShown(started, page, 1, 0));
        HomeSettles.settle(home);
        gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, gallery);
        HomeUser.moveAndHold(home, gallery, HomeUser.cellShown(started, page, 2, 0), 1000);
        Rect bar = new Rect();
        Rect pageShown = new Rect();
        home.getHatDropTargetBar().getGlobalVisibleRect(bar);
        page.getGlobalVisibleRect(pageShown);
        assertTrue(bar + " " + pageShown, bar.bottom <= pageShown.top);
        HomeUser.dragTo(home, HomeUser.cellShown(started, page, 2, 0), () -> HomeUser.cellShown(started, page, 2, 0));
        HomeSettles.settle(home);
        String items = StartRunner.describe(home);
        assertTrue(items, items.contains("(3,0) folder \"Tools\": Calculator, Files, Recorder, Settings")
                && items.contains("(1,0) folder \"Folder 1\": Music, Camera") && items.contains("(2,0) Gallery"));
        // The bar's Uninstall still takes a drag held on its icon: the system's uninstall starts for Gallery.
        gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, gallery);
        HomeUser.dragTo(home, gallery, () -> HomeUser.centre(started,
                started.getHatDropTargetBar().getDeleteDropTarget().findViewById(R.id.delete_image)));
        HomeSettles.settle(home);
        android.content.Intent uninstall = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DELETE, uninstall.getAction());
        assertTrue(String.valueOf(uninstall.getData()).startsWith("package:"
                + ((ItemInfo) HomeUser.icon(home, "Gallery").getTag()).getTargetComponent().getPackageName() + "#"));

        CellLayout dock = home.getHotseat().getLayout();
        View contacts = DockHomeTest.dockIcon(dock, "Contacts");
        int[] between = HomeUser.centre(home, contacts);
        between[1] -= contacts.getHeight() / 2;
        gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, gallery);
        HomeUser.moveAndHold(home, gallery, between, 1000);
        // While held the column draws the others where they land
        List<String> stay = List.of("Messaging", "Contacts", "Phone");
        Rect[] held = new Rect[stay.size()];
        for (int i = 0; i < held.length; i++) {
            held[i] = new Rect();
            assertTrue(DockHomeTest.dockIcon(dock, stay.get(i)).getGlobalVisibleRect(held[i]));
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, between[0], between[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        List<String> column = List.of("Messaging", "Gallery", "Contacts", "Phone");
        assertEquals(column, shownColumn(home));
        for (int i = 0; i < held.length; i++) {
            Rect shown = new Rect();
            DockHomeTest.dockIcon(dock, stay.get(i)).getGlobalVisibleRect(shown);
            assertEquals(stay.get(i), held[i], shown);
        }
        Rect landed = new Rect();
        DockHomeTest.dockIcon(dock, "Gallery").getGlobalVisibleRect(landed);
        assertTrue(landed.toString(), held[0].bottom <= landed.top && landed.bottom <= held[1].top);
        home = DockHomeTest.restart(home);
        assertEquals(column, shownColumn(home));

        HomeUser.editModeByLongPress(home);
        assertTrue(home.isInEditMode());
        Rect panel = new Rect();
        assertTrue(home.getOverviewPanel().getGlobalVisibleRect(panel));
        Rect above = null;
        for (int id : new int[] {R.id.wallpaper_button, R.id.widget_button, R.id.transition_button,
                R.id.more_settings_button}) {
            View button = home.getOverviewPanel().findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown) && panel.contains(shown)
                    && shown.width() == button.getWidth() && shown.height() == button.getHeight());
            assertTrue(above == null || above.bottom <= shown.top);
            above = shown;
        }
    }

    /**
     * D6 and D4: eight apps added to Tools by its picker (the list swiped up to them); its page of eleven apps and the
     * "+" shows each row down to its labels and each column whole in the window.
     */
    @Test
    public void folderRowsShowWhole() {
        String[][] more = tools(8);
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(more));
        HomeSettles.settle(home);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.frames(home, 1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        CardPickerHomeTest.tap(home, FolderAddAppsHomeTest.find(folder, FolderAddButton.class));
        HomeUser.idle(1000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.folder_contentall);
        for (int i = 0; i < 3; i++) {
            FolderManyAppsHomeTest.swipeUp(dialog, list);
        }
        for (int i = 1; i <= more.length; i++) {
            HomeUser.tapInWindow(FolderManyAppsHomeTest.row(list, String.format("Tool %02d", i)));
            HomeUser.idle(200);
        }
        HomeUser.tapInWindow(((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        assertEquals(11, folder.getItemCount());
        ViewGroup items = ((CellLayout) folder.getFolderWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        assertEquals(12, items.getChildCount());
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            Rect shown = new Rect();
            int[] at = new int[2];
            item.getLocationInWindow(at);
            // Drawn down to its bottom, under its label.
            assertTrue(item.getGlobalVisibleRect(shown) && shown.bottom == at[1] + item.getHeight());
            // Drawn across its whole width inside the window.
            assertTrue(shown.left == at[0] && shown.right == at[0] + item.getWidth());
        }
    }

    /**
     * D2 and D10 in the side dock: Phone dropped on Messaging makes a folder there, and Tools dragged between it and
     * Contacts stands there; after a restart the column's three cells share its height, each item drawn whole in the
     * window in its stored order: a tap on Contacts
     * starts it, a tap on the folder opens it.
     */
    @Test
    public void dockFolderStaysInTheColumnAfterARestart() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        CellLayout dock = home.getHotseat().getLayout();
        int[] phone = HomeUser.centre(home, DockHomeTest.dockIcon(dock, "Phone"));
        HomeUser.longPress(home, phone);
        HomeUser.dragTo(home, phone, () -> HomeUser.centre(home, DockHomeTest.dockIcon(dock, "Messaging")));
        HomeSettles.settle(home);
        View contacts = DockHomeTest.dockIcon(dock, "Contacts");
        int[] between = HomeUser.centre(home, contacts);
        between[1] -= contacts.getHeight() / 2;
        int[] tools = HomeUser.centre(home, HomeUser.icon(home, "Tools"));
        HomeUser.longPress(home, tools);
        HomeUser.dragTo(home, tools, () -> between);
        HomeSettles.settle(home);
        List<String> column = List.of("Folder 1", "Tools", "Contacts");
        assertEquals(column, shownColumn(home));

        HwLauncher again = DockHomeTest.restart(home);
        HomeUser.frames(again, 500);
        assertEquals(column, shownColumn(again));
        CellLayout dockAgain = again.getHotseat().getLayout();
        CardPickerHomeTest.tap(again, DockHomeTest.dockIcon(dockAgain, "Contacts"));
        HomeUser.idle(1000);
        assertEquals("com.android.contacts",
                org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
        CardPickerHomeTest.tap(again, DockHomeTest.dockIcon(dockAgain, "Folder 1"));
        HomeUser.frames(again, 1000);
        assertTrue(again.getWorkspace().getOpenFolder() != null && again.getWorkspace().getOpenFolder().isShown());
    }

    /**
     * D10 and D9 beside the side dock: the page dots' bar runs along the window's bottom from its left edge to the dock
     * column, so the dots stand where they were; Music held at the foot of Phone's cell, below its icon, at the dots'
     * height, goes into the dock under Phone, drawn as large as the others; Camera held over the second page's dot
     * turns to that page and, lifted, lands
     * there.
     */
    @Test
    public void aDropAtTheDockFootGoesToTheDockAndOneOnADotToItsPage() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        Workspace pages = home.getWorkspace();
        int count = pages.getPageCount();
        QuickNavigationView dots = home.getQuickNaviView();
        Rect bar = new Rect();
        Rect column = new Rect();
        dots.getGlobalVisibleRect(bar);
        home.getHotseat().getGlobalVisibleRect(column);
        assertEquals(new Rect(0, column.bottom - dots.getHeight(), column.left, column.bottom), bar);
        CellLayout dock = home.getHotseat().getLayout();
        View phone = DockHomeTest.dockIcon(dock, "Phone");
        int[] foot = HomeUser.inDragLayer(home, phone, new int[] {phone.getWidth() / 2, phone.getHeight() - 4});
        assertTrue(foot[1] + " " + bar, foot[1] > bar.top);
        int[] music = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, music);
        HomeUser.dragTo(home, music, () -> foot);
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        assertEquals(List.of("Messaging", "Contacts", "Phone", "Music"), shownColumn(home));
        drawnAlikeInTheColumn(home);
        assertEquals(count, pages.getPageCount());

        // The second page's dot, where it is drawn once the drag's edit mode has added its pages.
        CellLayout second = (CellLayout) pages.getPageAt(pages.getCurrentPage() + 1);
        java.util.function.Supplier<int[]> dot = () -> HomeUser.inDragLayer(home, dots, new int[] {
            home.getDeviceProfile().getEquidistantPointPosMap().get(pages.indexOfChild(second)), dots.getHeight() / 2});
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, camera);
        int[] over = dot.get();
        HomeUser.moveAndHold(home, camera, over, 0);
        for (long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS; pages.isSwitchingState()
                && System.currentTimeMillis() < end; ) {
            HomeUser.frames(home, 50);
        }
        int[] to = dot.get();
        HomeUser.moveAndHold(home, over, to, 800);
        assertTrue(second == pages.getPageAt(pages.getNextPage()));
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1500);
        HomeSettles.settle(home);
        assertTrue(second == HomeUser.icon(home, "Camera").getParent().getParent());
        assertEquals(count, pages.getPageCount());
    }

    /** The dock's apps from the top down as drawn whole in the window, each at the cell its row in the database names. */
    private static List<String> shownColumn(HwLauncher home) {
        CellLayout dock = home.getHotseat().getLayout();
        String[] titles = new String[dock.getCountY()];
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            ItemInfo item = (ItemInfo) icon.getTag();
            Rect shown = new Rect();
            boolean whole = icon.getGlobalVisibleRect(shown) && shown.width() == icon.getWidth()
                    && shown.height() == icon.getHeight();
            assertTrue(item.getTitle() + " drawn " + shown, whole);
            try (android.database.Cursor row = home.getContentResolver().query(
                    LauncherSettings.Favorites.getFavoriteContentUri(""), new String[] {"cellX", "cellY", "screen"},
                    "_id=?", new String[] {String.valueOf(item.mId)}, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(0, row.getInt(0));
                assertEquals(dock.getCountY() - 1 - row.getInt(1), row.getInt(2));
                assertTrue(dock.getChildAt(0, row.getInt(1)) == icon);
                titles[row.getInt(1)] = String.valueOf(item.getTitle());
            }
        }
        return List.of(titles);
    }

    /**
     * The dock's items as drawn in the window (their pixels that stand out from the column's background beside them):
     * each as large as the first and centred across the column, within a pixel.
     */
    static void drawnAlikeInTheColumn(HwLauncher home) {
        CellLayout dock = home.getHotseat().getLayout();
        Bitmap window = CardGroupsHomeTest.draw(home);
        int[] at = new int[2];
        dock.getLocationInWindow(at);
        int middle = at[0] + (dock.getWidth() + dock.getPaddingLeft() - dock.getPaddingRight()) / 2;
        Rect first = null;
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View item = dock.getShortcutsAndWidgets().getChildAt(i);
            Rect shown = new Rect();
            assertTrue(item.getGlobalVisibleRect(shown));
            int background = window.getPixel(shown.left, shown.centerY());
            Rect drawn = new Rect();
            for (int y = shown.top; y < shown.bottom; y++) {
                for (int x = shown.left; x < shown.right; x++) {
                    int pixel = window.getPixel(x, y);
                    if (Math.abs(Color.red(pixel) - Color.red(background)) + Math.abs(Color.green(pixel)
                            - Color.green(background)) + Math.abs(Color.blue(pixel) - Color.blue(background)) > 48) {
                        drawn.union(x, y, x + 1, y + 1);
                    }
                }
            }
            first = first == null ? drawn : first;
            assertTrue(((ItemInfo) item.getTag()).getTitle() + " drawn " + drawn + " (first " + first + "), middle "
                    + middle, !drawn.isEmpty() && Math.abs(drawn.width() - first.width()) <= 1
                    && Math.abs(drawn.height() - first.height()) <= 1 && Math.abs(drawn.centerX() - middle) <= 1);
        }
    }

    /**
     * E5 and D8 in landscape: a swipe right to left across the pages turns to the next, in edit mode too; icons
     * waiting in the panel, one of them dragged onto a page with room, land there together.
     */
    @Test
    public void swipesTurnPagesAndWaitingIconsLeaveTogether() throws Exception {
        String[][] more = tools(16);
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(more));
        HomeSettles.settle(home);
        Workspace pages = home.getWorkspace();
        int first = pages.getCurrentPage();
        CellLayout page = (CellLayout) pages.getPageAt(first);
        CellLayout full = (CellLayout) pages.getPageAt(first + 1);
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 3 / 4});
        int[] across = {HomeUser.inDragLayer(home, page, new int[] {page.getWidth() * 3 / 4, 0})[0],
                HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 4, 0})[0]};
        HomeUser.swipe(home, across[0], across[1], empty[1]);
        assertEquals(first + 1, pages.getCurrentPage());
        assertTrue(home.isInState(LauncherState.NORMAL));
        HomeUser.swipe(home, across[1], across[0], empty[1]);
        assertEquals(first, pages.getCurrentPage());

        // In edit mode Camera, Gallery and Settings picked, a swipe to the full page, and its icon at (1,1) dragged
        // a little and lifted at its cell: it stays, the three wait in the panel.
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.frames(home, 1000);
        for (String title : new String[] {"Camera", "Gallery", "Settings"}) {
            CardPickerHomeTest.tap(home, HomeUser.icon(home, title));
        }
        HomeUser.idle(500);
        HomeUser.swipe(home, across[0], across[1], HomeUser.cellShown(home, page, 0, 3)[1]);
        assertEquals(pages.indexOfChild(full), pages.getCurrentPage());
        int[] from = HomeUser.centre(home, full.getChildAt(1, 1));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, new int[] {from[0] - 40, from[1] - 40}, 300);
        HomeUser.moveAndHold(home, new int[] {from[0] - 40, from[1] - 40}, from, 300);
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0], from[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        assertEquals(3, home.getFloatingIconsPanel().getIconsCnt());

        // Back to the first page by a swipe; the first waiting icon dragged onto its free cell (2,2): the three land
        // from there and leave the panel.
        HomeUser.swipe(home, across[1], across[0], HomeUser.cellShown(home, page, 0, 3)[1]);
        assertEquals(pages.indexOfChild(page), pages.getCurrentPage());
        from = HomeUser.centre(home, ((ViewGroup) home.getFloatingIconsPanel().getChildAt(0)).getChildAt(0));
        HomeUser.longPress(home, from);
        int[] to = HomeUser.cellShown(home, page, 2, 2);
        HomeUser.moveAndHold(home, from, to, 500);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i99-d8-land.png");
        assertEquals(0, home.getFloatingIconsPanel().getIconsCnt());
        String landed = "  (0,1) Music\n  (2,2) Camera\n  (3,2) Gallery\n  (0,3) Settings\nPage ";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains(landed));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains(landed) && shown.split("Camera", -1).length == 2);
    }

    /**
     * E3 in landscape: edit mode by a long press on empty space, then the column's Transitions: the panel, the same
     * column, shows its first four effects whole, one under another; a tap on Box, the last, chooses it.
     */
    @Test
    public void transitionsStandInTheColumn() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        HomeUser.editModeByLongPress(home);
        CardPickerHomeTest.tap(home, home.getOverviewPanel().findViewById(R.id.transition_button));
        HomeUser.frames(home, 1000);
        View effects = home.getEffectCustomizePanel();
        Rect panel = new Rect();
        assertTrue(effects.getGlobalVisibleRect(panel));
        Rect above = null;
        for (String type : new String[] {"TRANS_TYPE_NORMAL", "TRANS_TYPE_DEPTH", "TRANS_TYPE_PUSH", "TRANS_TYPE_BOX"}) {
            View effect = EditPanelsHomeTest.effect(effects, type);
            Rect shown = new Rect();
            assertTrue(type, effect.getGlobalVisibleRect(shown) && panel.contains(shown)
                    && shown.width() == effect.getWidth() && shown.height() == effect.getHeight());
            assertTrue(above == null || above.bottom <= shown.top);
            above = shown;
        }
        CardPickerHomeTest.tap(home, EditPanelsHomeTest.effect(effects, "TRANS_TYPE_BOX"));
        HomeUser.idle(1000);
        assertTrue(EditPanelsHomeTest.effect(effects, "TRANS_TYPE_BOX").isSelected());
    }

    /**
     * E1 and E2 in landscape: a pinch enters edit mode, the hint stands above the pages' home mark and first row; the
     * plus page at the left, reached by a swipe, made a page by a tap and taken away by its remove button (drawn whole,
     * clear of the hint and of the home mark), leaves the home page Camera's, and Home, pressed on the next page after
     * Back, shows it.
     */
    @Test
    public void leftPageAddedAndRemovedKeepsTheHomePage() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        Workspace pages = home.getWorkspace();
        CellLayout first = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int[] middle = HomeUser.inDragLayer(home, first, new int[] {first.getWidth() / 2, pages.getHeight() / 2});
        EditModeHomeTest.pinch(home, middle[0], middle[1]);
        HomeUser.frames(home, 500);
        assertTrue(home.isInEditMode());
        Rect hint = shown(home.findViewById(R.id.hat_text));
        View camera = HomeUser.icon(home, "Camera");
        int iconTop = shown(camera).top + Math.round(camera.getPaddingTop() * first.getScaleY());
        assertTrue(hint + " " + iconTop, hint.bottom <= shown(first.getHomeImageViewBg()).top && hint.bottom <= iconTop);

        HomeUser.swipe(home, middle[0] - first.getWidth() / 3, middle[0] + first.getWidth() / 3, middle[1]);
        CellLayout plus = (CellLayout) pages.getChildAt(0);
        assertTrue(plus.isPlusScreen() && pages.getCurrentPage() == 0);
        CardPickerHomeTest.tap(home, plus);
        HomeUser.frames(home, 500);
        Rect remove = shown(plus.getCellMinus());
        assertTrue(!Rect.intersects(remove, hint) && !Rect.intersects(remove, shown(plus.getHomeImageViewBg())));
        CardPickerHomeTest.tap(home, plus.getCellMinus());
        HomeUser.frames(home, 500);
        assertEquals(-1, pages.indexOfChild(plus));
        assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());

        home.onBackPressed();
        HomeUser.frames(home, 1000);
        HomeUser.swipe(home, middle[0] + first.getWidth() / 3, middle[0] - first.getWidth() / 3, middle[1]);
        assertEquals(pages.indexOfChild(first) + 1, pages.getCurrentPage());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent());
        HomeUser.frames(home, 1500);
        assertEquals(pages.indexOfChild(first), pages.getCurrentPage());
    }

    /** Where the view is drawn in the window (at the scale of its page), asserted shown whole. */
    private static Rect shown(View view) {
        float scale = 1;
        for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
            scale *= up.getScaleY();
        }
        Rect shown = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown) && Math.abs(shown.width() - view.getWidth()
                * scale) <= 2 && Math.abs(shown.height() - view.getHeight() * scale) <= 2);
        return shown;
    }

    /** The given count of apps "Tool 01", "Tool 02" ... to install beside the device's. */
    public static String[][] tools(int count) {
        String[][] more = new String[count][];
        for (int i = 0; i < count; i++) {
            String app = String.format("com.example.tool%02d", i + 1);
            more[i] = new String[] {app, app + ".Main", String.format("Tool %02d", i + 1)};
        }
        return more;
    }
}
