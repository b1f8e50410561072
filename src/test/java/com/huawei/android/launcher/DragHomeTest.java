package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D1: an icon long-pressed and dragged to an empty cell moves there (a touch drag on the drag layer). D1, D4: in the
 * open "Tools" an app long-pressed and dragged to another cell of the folder takes that place; one dragged out of the
 * folder closes it and lands on an empty cell of the page, or in the dock; one lifted back over its own folder stays
 * in it. After each drop from the folder the home is back in its normal state; after one within it the folder stays
 * open until back closes it. TalkBack hears the cell a drag moves to as the user counts it, from one. D2: an app held
 * beside an icon, within the folder's radius, makes a folder.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragHomeTest {
    @Test
    public void dragIconToAnEmptyCell() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        // on a phone's screen the pages shrink to edit mode as the drag starts: the lift is where the cell shows then
        int[] gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        org.robolectric.shadows.ShadowAccessibilityManager talkBack = shadowOf(
                home.getSystemService(AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        HomeUser.longPress(home, gallery);
        HomeUser.dragTo(home, gallery, () -> HomeUser.cellShown(home, page, 2, 2));
        talkBack.setEnabled(false);
        List<String> said = FolderManyAppsHomeTest.announcements(talkBack);
        assertTrue(said.toString(), said.contains("Moving to column 3, row 3"));
        ItemInfo moved = (ItemInfo) HomeUser.icon(home, "Gallery").getTag();
        assertEquals("(2,2)", "(" + moved.getCellX() + "," + moved.getCellY() + ")");
        assertEquals(moved, page.getChildAt(2, 2).getTag());

        CellLayout dock = home.getHotseat().getLayout();
        View tools = HomeUser.icon(home, "Tools");
        // Recorder held over Calculator's cell of the open folder takes it; Calculator and Files move on a cell.
        CellLayout inFolder = (CellLayout) open(home, tools).getFolderWorkspace().getChildAt(0);
        int[] from = HomeUser.centre(home, inFolder.getChildAt(2, 0));
        int[] to = HomeUser.centre(home, inFolder.getChildAt(0, 0));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, to, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        assertEquals("folder \"Tools\": Recorder, Calculator, Files", StartRunner.label((ItemInfo) tools.getTag()));
        // The folder stays open over the 4 pages (no edit mode's plus pages); back closes it, and the home is as before.
        HomeUser.frames(home, 1000);
        assertNotNull("the folder closed", home.getWorkspace().getOpenFolder());
        assertEquals(4, home.getWorkspace().getChildCount());
        FolderManyAppsHomeTest.back(home);
        assertNull("the folder stays open", home.getWorkspace().getOpenFolder());
        assertEquals(4, home.getWorkspace().getChildCount());
        assertEquals(1f, page.getScaleX(), 0.001f);

        // Calculator dragged below the folder's rows: the folder closes, the pages shrink to the drag's edit mode, and
        // Calculator lands on the empty cell (1,2).
        inFolder = (CellLayout) open(home, tools).getFolderWorkspace().getChildAt(0);
        from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        int[] below = HomeUser.cellShown(home, page, 2, 3);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, below, 1500);
        assertNull("the folder stays open", home.getWorkspace().getOpenFolder());
        HomeUser.dragTo(home, below, () -> HomeUser.cellShown(home, page, 1, 2));
        HomeSettles.settle(home);
        assertEquals("Calculator", StartRunner.label((ItemInfo) page.getChildAt(1, 2).getTag()));
        assertEquals("folder \"Tools\": Recorder, Files", StartRunner.label((ItemInfo) tools.getTag()));

        // A mistake: Files dragged out and lifted over its own folder goes back into it.
        inFolder = (CellLayout) open(home, tools).getFolderWorkspace().getChildAt(0);
        from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, below, 1500);
        assertNull("the folder stays open", home.getWorkspace().getOpenFolder());
        HomeUser.dragTo(home, below, () -> HomeUser.centre(home, tools));
        HomeSettles.settle(home);
        assertEquals("folder \"Tools\": Recorder, Files", StartRunner.label((ItemInfo) tools.getTag()));

        // Files dragged out, the system takes the touch below the rows: Files is back in Tools.
        inFolder = (CellLayout) open(home, tools).getFolderWorkspace().getChildAt(0);
        from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, below, 1500);
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, below[0], below[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        assertEquals("folder \"Tools\": Recorder, Files", StartRunner.label((ItemInfo) tools.getTag()));

        // Files then dragged out to the dock, held between Contacts and Messaging, takes the slot made there; Tools, left
        // with Recorder, gives way to it.
        inFolder = (CellLayout) open(home, tools).getFolderWorkspace().getChildAt(0);
        from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        View messaging = DockHomeTest.dockIcon(dock, "Messaging");
        int[] between = HomeUser.centre(home, messaging);
        between[0] -= messaging.getWidth() / 2;
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, between, 1500);
        DockHomeTest.liftedInThirdCell(home, dock, between, 500);
        List<String> docked = List.of("Phone", "Contacts", "Files", "Messaging");
        assertEquals(docked, HomeSettles.until(home, () -> DockHomeTest.dockTitles(dock), docked));
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        PopupHomeTest.shot(home, "/tmp/i65-d4-dock.png");
        assertEquals("Recorder", StartRunner.label((ItemInfo) page.getChildAt(3, 0).getTag()));
        // back in the normal state: the page at full size, and a tap on Camera starts it (in edit mode it picks it)
        assertEquals(1f, page.getScaleX(), 0.001f);
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Camera"));
        HomeUser.idle(1000);
        FolderHomeTest.assertStarted(home, "com.android.camera2", "com.android.camera.CameraLauncher");
    }

    /**
     * D1, D2, D3: apps pressed near their picture's top-left corner, their image drawn centred on the
     * finger, land where the image is held: Music held a quarter cell below (1,1)'s centre goes to (1,1), Gallery held
     * on Tools' picture joins Tools, Settings held on Phone's picture in the dock makes Folder 1 there.
     */
    @Test
    public void pressedOffCentreLandsWhereHeld() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] music = nearCorner(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, music);
        int[] cell = HomeUser.cellShown(home, page, 1, 1);
        HomeUser.moveAndHold(home, music, cell, 1500);
        int[] held = HomeUser.cellShown(home, page, 1, 1);
        held[1] += Math.round(page.getCellHeight() * page.getScaleY() / 4);
        HomeUser.moveAndHold(home, cell, held, 1000);
        View image = home.getDragController().getDragView();
        assertEquals(held[0], (image.getLeft() + image.getRight()) / 2, 1);
        assertEquals(held[1], (image.getTop() + image.getBottom()) / 2, 1);
        HomeUser.touch(home, MotionEvent.ACTION_UP, held[0], held[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        int[] gallery = nearCorner(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, gallery);
        HomeUser.dragTo(home, gallery, () -> DockHomeTest.onPicture(home, HomeUser.icon(home, "Tools"), new int[2]));
        HomeSettles.settle(home);
        DockHomeTest.heldOnDockIcon(home, nearCorner(home, HomeUser.icon(home, "Settings")), "Phone", new int[2]);
        HomeSettles.settle(home);
        assertEquals("Page 1\n  (0,0) Camera\n  (3,0) folder \"Tools\": Calculator, Files, Recorder, Gallery\n"
                + "  (1,1) Music\nPage 2\n  (0,0) Email\n  (1,0) Browser\nPage 3\nPage 4\nDock\n"
                + "  (0) folder \"Folder 1\": Phone, Settings\n  (1) Contacts\n  (2) Messaging\n",
                StartRunner.describe(home));
    }

    /**
     * D1, D2, D4: apps of the open Tools, pressed on their label (the image centred on the finger, the
     * picture drawn above it), land where the picture is held: Recorder held back on Tools' picture stays in Tools,
     * Calculator held a quarter cell below (2,1)'s centre goes to (2,1), its outline drawn there while held with its
     * picture as high as Music's, a page app's in that row, Files held on the dock's Contacts
     * picture makes a folder with it.
     */
    @Test
    public void folderAppLandsUnderItsPicture() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        lift(home, pictureHeld(home, "Recorder",
                () -> DockHomeTest.onPicture(home, HomeUser.icon(home, "Tools"), new int[2])));
        int[] held = pictureHeld(home, "Calculator", () -> {
            int[] at = HomeUser.cellShown(home, page, 2, 1);
            return new int[] {at[0], at[1] + Math.round(page.getCellHeight() * page.getScaleY() / 4)};
        });
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(drawn));
        int outline = firstDrawnRow(drawn, page, 2, 1);
        assertTrue("no outline in (2,1)", outline < page.getCellHeight() / 2);
        assertEquals("outline's picture top", firstDrawnRow(drawn, page, 0, 1), outline, 2);
        lift(home, held);
        lift(home, pictureHeld(home, "Files", () -> DockHomeTest.onPicture(home, "Contacts", new int[2])));
        assertEquals("Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n  (3,0) Recorder\n  (0,1) Music\n"
                + "  (2,1) Calculator\nPage 2\n  (0,0) Email\n  (1,0) Browser\nPage 3\nPage 4\nDock\n  (0) Phone\n"
                + "  (1) folder \"Folder 1\": Contacts, Files\n  (2) Messaging\n", StartRunner.describe(home));
    }

    /**
     * D1, D4: Calculator of the open Tools, its picture held on Settings' cell (2,0) off Settings' picture, takes that
     * cell: Settings is drawn in a free cell while held and stays there after the lift and a restart. The picture, held
     * 1.3 s in the free (2,1) below, comes up into (2,0), rests there, moves 4 px and is lifted at once.
     */
    @Test
    public void folderAppHeldOnAnOccupiedCellTakesIt() throws Exception {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        View settings = HomeUser.icon(home, "Settings");
        int[] below = pictureHeld(home, "Calculator", () -> {
            int[] at = offCentre(home, page, 2, 0);
            return new int[] {at[0], at[1] + Math.round(page.getCellHeight() * page.getScaleY() * 0.4f)};
        });
        int[] held = restedMoved(home,
                new int[] {below[0], below[1] - Math.round(page.getCellHeight() * page.getScaleY() * 0.4f)});
        assertTrue("Settings not moved while held", HomeUser.centre(home, settings)[1] > offCentre(home, page, 2, 0)[1]);
        lift(home, held);
        String moved = "Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Calculator\n  (3,0) folder \"Tools\": Files, "
                + "Recorder\n  (0,1) Music\n  (2,1) Settings\n";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).startsWith(moved));
        HwLauncher again = DockHomeTest.restart(home);
        assertTrue(StartRunner.describe(again), StartRunner.describe(again).startsWith(moved));
    }

    /** 0.4 cell right of and 0.2 cell below the centre of the page's cell as it shows, in the drag layer. */
    public static int[] offCentre(HwLauncher home, CellLayout page, int cellX, int cellY) {
        int[] at = HomeUser.cellShown(home, page, cellX, cellY);
        return new int[] {Math.round(at[0] + page.getCellWidth() * page.getScaleX() * 0.4f),
                Math.round(at[1] + page.getCellHeight() * page.getScaleY() * 0.2f)};
    }

    /**
     * The app of the open Tools pressed on its label and moved out of the folder; then the finger holds the picture, as
     * the drag image draws it, on the target (drag-layer point), again where the target shows then: where it is.
     */
    static int[] pictureHeld(HwLauncher home, String title, java.util.function.Supplier<int[]> target) {
        View app = FolderHomeTest.item(open(home, HomeUser.icon(home, "Tools")), title);
        android.graphics.Rect picture = new android.graphics.Rect();
        ((BubbleTextView) app).getIconBounds(picture);
        int[] from = longPressed(home, app);
        int[] below = HomeUser.cellShown(home,
                (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()), 2, 3);
        HomeUser.moveAndHold(home, from, below, 1500);
        float scale = home.getDragController().getDragView().getScaleY();
        int[] to = below;
        for (int hold = 300; hold <= 1000; hold += 700) {
            int[] on = target.get();
            int[] at = {Math.round(on[0] - (picture.centerX() - app.getWidth() / 2f) * scale),
                    Math.round(on[1] - (picture.centerY() - app.getHeight() / 2f) * scale)};
            // straight there, as a user's quick move (a way of 50 ms steps across a tablet's cell rested in it, outside
            // the folder's radius, past the reorder's 350 ms wait, and its item made way)
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1]);
            HomeUser.moveAndHold(home, at, at, hold);
            to = at;
        }
        return to;
    }

    /** Down the centre column of the page's cell: the first row drawn unlike the empty row 3's, from the centre. */
    private static int firstDrawnRow(android.graphics.Bitmap drawn, CellLayout page, int cellX, int cellY) {
        int[] cell = new int[2];
        int[] empty = new int[2];
        page.cellToCenterPoint(cellX, cellY, cell);
        page.cellToCenterPoint(cellX, 3, empty);
        int y = -page.getCellHeight() / 2;
        while (y < page.getCellHeight() / 2
                && drawn.getPixel(cell[0], cell[1] + y) == drawn.getPixel(empty[0], empty[1] + y)) {
            y++;
        }
        return y;
    }

    static void lift(HwLauncher home, int[] at) {
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
    }

    /** A point near the top-left corner of the icon's picture as drawn, in the drag layer. */
    private static int[] nearCorner(HwLauncher home, View icon) {
        android.graphics.Rect drawn = new android.graphics.Rect();
        ((BubbleTextView) icon).getIconBounds(drawn);
        int[] at = {drawn.left + drawn.width() / 8, drawn.top + drawn.height() / 8};
        home.getDragLayer().getDescendantCoordRelativeToSelf(icon, at);
        return at;
    }

    /**
     * D1: Music, passed over Settings' picture (300 ms) and held 1.2 s 0.4 cell right of and 0.2 cell below
     * the centre of Settings' cell (2,0), outside the folder's radius, takes (2,0); Settings makes way to the nearest
     * free cell (2,1), drawn there while held, and keeps it: stored, and so after a restart. Music comes to
     * that point back across the cell's right edge, rests there, moves 4 px and is lifted at once. On page 1 filled
     * through the provider, Music so held (moving) on Camera's (0,0) trades places with it; Gallery held on (0,0), Music
     * drawn in Gallery's cell, and the drag cancelled, both stay.
     */
    @Test
    public void heldOnAnOccupiedCellMakesWay() throws Exception {
        String[][] fill = new String[30][];
        for (int i = 0; i < fill.length; i++) {
            fill[i] = new String[] {"com.example.fill" + i, "com.example.fill" + i + ".Main", "Fill " + i};
        }
        StartRunner.installApps(fill);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        View settings = HomeUser.icon(home, "Settings");
        View music = HomeUser.icon(home, "Music");
        int left = settings.getLeft();
        int top = settings.getTop();
        int[] held = heldOnCell(home, longPressed(home, music), settings, page, 2, 0, true);
        assertEquals("Settings drawn in (2,1)", left + "," + music.getTop(),
                settings.getLeft() + "," + settings.getTop());
        lift(home, held);
        assertEquals("Music, Settings", labels(page, 2, 0, 2, 1));
        assertEquals("Music drawn in (2,0)", left + "," + top, music.getLeft() + "," + music.getTop());
        long screen = ((ItemInfo) HomeUser.icon(home, "Camera").getTag()).getScreenId();
        String rows = BatchUninstallHomeTest.rows(home);
        assertTrue(rows, rows.contains("Music -100 " + screen + " (2,0)\n")
                && rows.contains("Settings -100 " + screen + " (2,1)\n"));

        // The free cells of page 1 filled through the provider, the home restarted.
        int next = 0;
        for (int y = 0; y < page.getCountY(); y++) {
            for (int x = 0; x < page.getCountX(); x++) {
                if (page.getChildAt(x, y) == null) {
                    android.content.ContentValues cell = new android.content.ContentValues();
                    cell.put("screen", screen);
                    cell.put("cellX", x);
                    cell.put("cellY", y);
                    assertEquals(1, home.getContentResolver().update(
                            LauncherSettings.Favorites.getFavoriteContentUri(""), cell, "title = ?",
                            new String[] {"Fill " + next++}));
                }
            }
        }
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        assertEquals("Music, Settings", labels(page, 2, 0, 2, 1));
        View camera = HomeUser.icon(home, "Camera");
        lift(home, heldOnCell(home, longPressed(home, HomeUser.icon(home, "Music")), camera, page, 0, 0, false));
        assertEquals("Music, Camera", labels(page, 0, 0, 2, 0));
        rows = BatchUninstallHomeTest.rows(home);
        assertTrue(rows, rows.contains("Camera -100 " + screen + " (2,0)\n")
                && rows.contains("Music -100 " + screen + " (0,0)\n"));
        String full = StartRunner.describe(home);
        View gallery = HomeUser.icon(home, "Gallery");
        music = HomeUser.icon(home, "Music");
        left = music.getLeft();
        held = heldOnCell(home, longPressed(home, gallery), music, page, 0, 0, false);
        assertEquals("Music drawn in (1,0)", gallery.getLeft(), music.getLeft());
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, held[0], held[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        assertEquals(left, music.getLeft());
        assertEquals(full, StartRunner.describe(home));
        assertEquals(rows, BatchUninstallHomeTest.rows(home));
    }

    /** The labels of the page's items in the cells (x, y pairs). */
    private static String labels(CellLayout page, int... cells) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < cells.length; i += 2) {
            View item = page.getChildAt(cells[i], cells[i + 1]);
            labels.append(i > 0 ? ", " : "").append(item == null ? null : StartRunner.label((ItemInfo) item.getTag()));
        }
        return labels.toString();
    }

    /**
     * The app at from, long-pressed, moved over the item's picture (300 ms), then held 1.2 s 0.4 cell right of and 0.2
     * cell below the centre of the page's cell as it shows (outside the folder's radius); the point held. Rested: the
     * last move there comes back across the cell's right edge, the finger then rests (no move) and moves 4 px right.
     */
    private static int[] heldOnCell(HwLauncher home, int[] from, View item, CellLayout page, int cellX, int cellY,
            boolean rested) {
        int[] over = DockHomeTest.onPicture(home, item, new int[2]);
        HomeUser.moveAndHold(home, from, over, 300);
        int[] at = offCentre(home, page, cellX, cellY);
        if (!rested) {
            HomeUser.moveAndHold(home, over, at, 1200);
            return at;
        }
        HomeUser.moveAndHold(home, over, new int[] {at[0] + Math.round(page.getCellWidth() * page.getScaleX() * 0.2f),
                at[1]}, 0);
        return restedMoved(home, at);
    }

    /** The finger moved to the point (drag layer) at once, rested 1.2 s, moved 4 px right; where it is. */
    static int[] restedMoved(Launcher home, int[] at) {
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1]);
        HomeUser.frames(home, 1200);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0] + 4, at[1]);
        return new int[] {at[0] + 4, at[1]};
    }

    /**
     * D2 on the phone: apps held a third of the icon off an icon's centre make a folder or go into it,
     * and one held outside the folder's radius goes to a cell of its own (pageOneOfHoldsBeside).
     */
    @Test
    public void heldBesideAnIconMakesAFolder() throws Exception {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        assertEquals(HELD_BESIDE, pageOneOfHoldsBeside(home));
    }

    /** Page 1 after pageOneOfHoldsBeside. */
    static final String HELD_BESIDE = "Page 1\n  (0,0) folder \"Folder 1\": Camera, Gallery\n"
            + "  (1,0) folder \"Folder 3\": Phone, Contacts, Calculator\n"
            + "  (3,0) folder \"Tools\": Files, Recorder, Messaging\n  (0,1) folder \"Folder 2\": Music, Settings\n";

    /**
     * Page 1 of the preset home (Camera, Gallery, Settings, Tools, Music; the dock's Phone, Contacts, Messaging) as
     * describe() prints it after apps from the page, the dock and a folder are held beside its icons, a fraction of
     * Camera's icon off the icon's centre as it shows: Gallery right of Camera, Settings below Music; Phone three
     * quarters of a cell right of Folder 1, outside its radius, in the free cell there; Contacts right of and below
     * Phone, Calculator (out of Tools, its picture held) left of Folder 3's picture and Messaging above Tools.
     */
    static String pageOneOfHoldsBeside(HwLauncher home) {
        float icon = ((BubbleTextView) HomeUser.icon(home, "Camera")).getIcon().getBounds().width();
        CellLayout dock = home.getHotseat().getLayout();
        heldBeside(home, HomeUser.icon(home, "Gallery"), "Camera", icon / 3, 0);
        heldBeside(home, HomeUser.icon(home, "Settings"), "Music", 0, icon / 3);
        float cell = ((CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage())).getCellWidth();
        heldBeside(home, DockHomeTest.dockIcon(dock, "Phone"), "Folder 1", cell * 3 / 4, 0);
        heldBeside(home, DockHomeTest.dockIcon(dock, "Contacts"), "Phone", icon / 3, icon / 3);
        lift(home, pictureHeld(home, "Calculator", () -> DockHomeTest.onPicture(home, HomeUser.icon(home, "Folder 3"),
                new int[] {Math.round(-icon / 3), 0})));
        heldBeside(home, DockHomeTest.dockIcon(dock, "Messaging"), "Tools", 0, -icon / 3);
        String all = StartRunner.describe(home);
        return all.substring(0, all.indexOf("Page 2"));
    }

    private static int[] longPressed(HwLauncher home, View app) {
        int[] from = HomeUser.centre(home, app);
        HomeUser.longPress(home, from);
        return from;
    }

    /** The app long pressed, the finger held (page px) right of and below the centre of the page's item, lifted. */
    static void heldBeside(HwLauncher home, View app, String item, float right, float down) {
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) HomeUser.icon(home, item).getLayoutParams();
        java.util.function.Supplier<int[]> point = () -> {
            int[] at = HomeUser.cellShown(home, page, lp.cellX, lp.cellY);
            return new int[] {Math.round(at[0] + right * page.getScaleX()), Math.round(at[1] + down * page.getScaleY())};
        };
        // the drag starts 40 px towards the point and the finger stays in the app's own cell as the pages shrink to edit
        // mode; then it goes to the point as it shows (held on the way on another item, that item would make way)
        int[] at = longPressed(home, app);
        for (int i = 0; i < 30 && (i < 10 || home.getWorkspace().isSwitchingState()); i++) {
            int[] own = HomeUser.centre(home, app);
            int[] to = point.get();
            at = new int[] {own[0] + 40 * Integer.signum(to[0] - own[0]), own[1] + 40 * Integer.signum(to[1] - own[1])};
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1]);
            HomeUser.frames(home, 50);
        }
        int[] to = point.get();
        HomeUser.moveAndHold(home, at, to, 1000);
        lift(home, to);
    }

    public static Folder open(HwLauncher home, View folderIcon) {
        CardPickerHomeTest.tap(home, folderIcon);
        HomeUser.idle(1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        assertNotNull("no open folder", folder);
        return folder;
    }
}
