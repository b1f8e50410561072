package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * D10: the phone's dock, whose cells are as many as its icons. Music held between Phone and Contacts
 * makes the dock give it a cell there and, lifted there, shows in the dock as its icons do; Phone
 * dragged out of the dock onto empty cells of the page lands there as the page's icons do, and the
 * dock keeps the other three; the "Tools" folder held between two dock icons goes there. Each drag
 * ends the drag's edit mode with the four pages, and nothing of edit mode (the page's home mark)
 * stays drawn. Started again after a drop, the home shows the dock (and pages) as they were left.
 * A dock icon put back on its own slot changes nothing; Settings dropped on a dock icon makes a
 * folder that stands in that icon's slot, then and after a restart, with no name shown, as the dock's apps.
 * An app held on a dock icon's picture as drawn, at its centre or a third of it off (above, left, right), makes or
 * joins the folder there, also on a full dock of five; held three quarters of it off, it goes in beside.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockHomeTest {
    @Test
    public void iconsGoIntoTheDockAndOutOfIt() {
        HwLauncher home = HomeUser.start();
        CellLayout dock = home.getHotseat().getLayout();
        assertEquals(3, dock.getCountX());
        View contacts = dockIcon(dock, "Contacts");
        int[] between = HomeUser.centre(home, contacts);
        between[0] -= contacts.getWidth() / 2;
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, between, 300);
        assertEquals(Integer.valueOf(4), HomeSettles.until(home, dock::getCountX, 4));
        int[] slot = new int[2];
        dock.cellToCenterPoint(1, 0, slot);
        slot = HomeUser.inDragLayer(home, dock, slot);
        HomeUser.moveAndHold(home, between, slot, 300);
        // While held, Contacts is drawn where it stays after the lift.
        android.graphics.Rect held = new android.graphics.Rect();
        contacts.getGlobalVisibleRect(held);
        HomeUser.touch(home, MotionEvent.ACTION_UP, slot[0], slot[1]);
        HomeSettles.until(home, () -> dockTitles(dock), List.of("Phone", "Music", "Contacts", "Messaging"));

        View music = dockIcon(dock, "Music");
        assertEquals(List.of("Phone", "Music", "Contacts", "Messaging"), dockTitles(dock));
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, ((ItemInfo) music.getTag()).getContainer());
        assertEquals(contacts.getPaddingTop(), music.getPaddingTop());
        View messaging = dockIcon(dock, "Messaging");
        assertTrue(shows(home, () -> music.getTop() == messaging.getTop()
                && messaging.getRight() <= dock.getShortcutsAndWidgets().getWidth()));
        android.graphics.Rect landed = new android.graphics.Rect();
        contacts.getGlobalVisibleRect(landed);
        assertEquals(held, landed);
        assertEquals(4, home.getWorkspace().getPageCount());

        // Started again, the home shows the dock as it was left.
        home = restart(home);
        CellLayout dockAgain = home.getHotseat().getLayout();
        assertEquals(List.of("Phone", "Music", "Contacts", "Messaging"), dockTitles(dockAgain));

        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        int[] phoneAt = HomeUser.centre(home, dockIcon(dockAgain, "Phone"));
        HomeUser.longPress(home, phoneAt);
        HwLauncher shown = home;
        HomeUser.dragTo(home, phoneAt, () -> HomeUser.cellShown(shown, page, 2, 2));
        HomeSettles.until(home, () -> dockTitles(dockAgain), List.of("Music", "Contacts", "Messaging"));

        View phone = HomeUser.icon(home, "Phone");
        assertSame(page, phone.getParent().getParent());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, ((ItemInfo) phone.getTag()).getContainer());
        assertEquals(HomeUser.icon(home, "Camera").getPaddingTop(), phone.getPaddingTop());
        assertEquals(List.of("Music", "Contacts", "Messaging"), dockTitles(dockAgain));
        assertEquals(GridPagedWorkspace.State.NORMAL_MODE,
                HomeSettles.until(home, home.getWorkspace()::getState, GridPagedWorkspace.State.NORMAL_MODE));
        assertEquals(4, home.getWorkspace().getPageCount());
        assertNotEquals(View.VISIBLE, page.getDefaultScreenLayout().getVisibility());

        // The "Tools" folder held between Contacts and Messaging goes there, and stays there with its apps.
        int[] tools = HomeUser.centre(home, HomeUser.icon(home, "Tools"));
        int[] end = HomeUser.centre(home, dockIcon(dockAgain, "Messaging"));
        end[0] -= dockIcon(dockAgain, "Messaging").getWidth() / 2;
        HomeUser.longPress(home, tools);
        HomeUser.moveAndHold(home, tools, end, 300);
        liftedInThirdCell(home, dockAgain, end, 300);
        List<String> withTools = List.of("Music", "Contacts", "Tools", "Messaging");
        assertEquals(withTools, HomeSettles.until(home, () -> dockTitles(dockAgain), withTools));
        String shownBefore = StartRunner.describe(home);
        home = restart(home);
        assertEquals(shownBefore, StartRunner.describe(home));

        // Music picked up and put back on its own slot makes no folder with itself: the dock stays.
        CellLayout dockNow = home.getHotseat().getLayout();
        int[] own = HomeUser.centre(home, dockIcon(dockNow, "Music"));
        int[] aside = {own[0] + 30, own[1] - 30};
        HomeUser.longPress(home, own);
        HomeUser.moveAndHold(home, own, aside, 300);
        HomeUser.moveAndHold(home, aside, own, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, own[0], own[1]);
        HomeUser.frames(home, 1000);
        assertEquals(withTools, dockTitles(dockNow));

        // Settings held on Contacts (slot 1) makes a folder of the two there, drawn and kept in that slot.
        heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Settings")), "Contacts", new int[2]);
        List<String> withFolder = List.of("Music", "Folder 1", "Tools", "Messaging");
        assertEquals(withFolder, dockTitles(dockNow));
        View folder = dockIcon(dockNow, "Folder 1");
        assertTrue(shows(home, () -> dockIcon(dockNow, "Music").getRight() <= folder.getLeft()
                && folder.getRight() <= dockIcon(dockNow, "Tools").getLeft()));
        // As the dock's apps, its folders show no name (the dock has no room for one).
        assertEquals("", String.valueOf(((BubbleTextView) dockIcon(dockNow, "Music")).getText()));
        assertFalse(((FolderIcon) folder).getFolderName().isShown());

        // Camera held three quarters of the picture left of Messaging goes in beside it; on the full dock of five,
        // Gallery held a third above Messaging makes a folder there, Phone a third left of Folder 1 and Email (page 2)
        // a third right of Tools join them.
        Rect picture = new Rect();
        ((BubbleTextView) dockIcon(dockNow, "Music")).getIconBounds(picture);
        int third = picture.width() / 3;
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        heldOnDockIcon(home, camera, "Messaging", new int[] {-picture.width() * 3 / 4, 0});
        assertEquals(List.of("Music", "Folder 1", "Tools", "Camera", "Messaging"), dockTitles(dockNow));
        heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Gallery")), "Messaging", new int[] {0, -third});
        heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Phone")), "Folder 1", new int[] {-third, 0});
        HomeUser.swipe(home, 600, 100, HomeUser.centre(home, home.getWorkspace())[1]);
        heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Email")), "Tools", new int[] {third, 0});
        String full = "Dock\n  (0) Music\n  (1) folder \"Folder 1\": Contacts, Settings, Phone\n"
                + "  (2) folder \"Tools\": Calculator, Files, Recorder, Email\n  (3) Camera\n"
                + "  (4) folder \"Folder 2\": Messaging, Gallery\n";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).endsWith(full));
        HwLauncher last = restart(home);
        assertTrue(StartRunner.describe(last), StartRunner.describe(last).endsWith(full));
        assertFalse(((FolderIcon) dockIcon(last.getHotseat().getLayout(), "Folder 1")).getFolderName().isShown());
    }

    /** Contacts dragged out of the dock of three onto the page: Phone and Messaging are drawn in their new cells. */
    @Test
    public void twoLeftAreDrawnInTheirCells() {
        HwLauncher home = HomeUser.start();
        CellLayout dock = home.getHotseat().getLayout();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        int[] contacts = HomeUser.centre(home, dockIcon(dock, "Contacts"));
        HomeUser.longPress(home, contacts);
        HomeUser.dragTo(home, contacts, () -> HomeUser.cellShown(home, page, 2, 2));
        HomeSettles.until(home, () -> dockTitles(dock), List.of("Phone", "Messaging"));
        HomeUser.frames(home, 1000);
        drawnInTheirCells(home);
        assertSame(page, HomeUser.icon(home, "Contacts").getParent().getParent());
    }

    /**
     * Restarts with a work app (user 10, as WorkProfileHomeTest plays it; this host has no FEATURE_TELEPHONY) and a
     * folder in the dock: Chat dragged out of Work between Contacts and Messaging, later Phone held on Messaging.
     * Read as soon as each restarted home shows, every dock icon and the folder lie whole in the window, centred in
     * their cells, and a tap on the last one (Messaging, then the folder) reaches it.
     */
    @Test
    @Config(shadows = WorkProfileHomeTest.WorkLauncherApps.class)
    public void workAppAndFolderStayWholeOverRestarts() {
        HwLauncher home = HomeUser.start(WorkProfileHomeTest::addWorkProfile);
        CellLayout dock = home.getHotseat().getLayout();
        Folder work = DragHomeTest.open(home, HomeUser.icon(home, "Work"));
        View chat = work.getItemsInReadingOrder().stream()
                .filter(app -> "com.example.chat".equals(((ItemInfo) app.getTag()).getInfoPackageName()))
                .findFirst().get();
        int[] from = HomeUser.centre(home, chat);
        View messaging = dockIcon(dock, "Messaging");
        int[] between = HomeUser.centre(home, messaging);
        between[0] -= messaging.getWidth() / 2;
        int[] out = {between[0], between[1] - 300}; // above the gap: the dock opens its cell where the app enters it
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, out, 1500);
        HomeUser.moveAndHold(home, out, between, 300);
        liftedInThirdCell(home, dock, between, 300);
        List<String> withChat = List.of("Phone", "Contacts", "Chat", "Messaging");
        assertEquals(withChat, HomeSettles.until(home, () -> dockTitles(dock), withChat));
        home = restartsWhole(home, 4, withChat);
        shadowOf(home).clearNextStartedActivities();
        CardPickerHomeTest.tap(home, dockIcon(home.getHotseat().getLayout(), "Messaging"));
        HomeUser.idle(1000);
        assertEquals("com.android.messaging", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        CellLayout again = home.getHotseat().getLayout();
        heldOnDockIcon(home, HomeUser.centre(home, dockIcon(again, "Phone")), "Messaging", new int[2]);
        List<String> withFolder = List.of("Contacts", "Chat", "Folder 1");
        assertEquals(withFolder, dockTitles(again));
        home = restartsWhole(home, 4, withFolder);
        DragHomeTest.open(home, dockIcon(home.getHotseat().getLayout(), "Folder 1"));
    }

    /**
     * The app at {@code from} long-pressed and held over the dock icon's picture as drawn (the dock opens a cell for it
     * there), then on the picture where it has moved, off its centre by the offset, and lifted.
     */
    public static void heldOnDockIcon(HwLauncher home, int[] from, String onDock, int[] offset) {
        int[] over = onPicture(home, onDock, offset);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, over, 300);
        int[] on = onPicture(home, onDock, offset);
        HomeUser.moveAndHold(home, over, on, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, on[0], on[1]);
        HomeUser.frames(home, 1000);
    }

    /** The centre of the dock icon's picture as drawn (getIconBounds), off it by the offset, in the drag layer. */
    public static int[] onPicture(HwLauncher home, String onDock, int[] offset) {
        return onPicture(home, dockIcon(home.getHotseat().getLayout(), onDock), offset);
    }

    /** The centre of the icon's picture as drawn (getIconBounds), off it by the offset, in the drag layer. */
    public static int[] onPicture(HwLauncher home, View icon, int[] offset) {
        Rect drawn = new Rect();
        if (icon instanceof FolderIcon) {
            ((FolderIcon) icon).getIconBounds(drawn);
        } else {
            ((BubbleTextView) icon).getIconBounds(drawn);
        }
        int[] at = {drawn.centerX() + offset[0], drawn.centerY() + offset[1]};
        home.getDragLayer().getDescendantCoordRelativeToSelf(icon, at);
        return at;
    }

    /** The home restarted so many times, its dock read as soon as it shows: each icon whole in its cell. */
    private static HwLauncher restartsWhole(HwLauncher home, int times, List<String> titles) {
        for (int i = 0; i < times; i++) {
            home = restart(home);
            assertEquals("restart " + i, titles, drawnInTheirCells(home));
        }
        return home;
    }

    /** The system starts the home again (its activity ends, a new one starts) and gives it the focus. */
    public static HwLauncher restart(HwLauncher home) {
        home.finish();
        HomeUser.idle(1000);
        HwLauncher again = StartRunner.startHome();
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                again.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        HomeUser.idle(1000);
        return again;
    }

    /** The window drawn every 16 ms (as the dock lays out its icons then) until the state shows; 30 s at most. */
    private static boolean shows(HwLauncher home, java.util.function.BooleanSupplier state) {
        View window = home.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (!state.getAsBoolean() && System.currentTimeMillis() < end) {
            HomeUser.idle(16);
            window.draw(frame);
        }
        return state.getAsBoolean();
    }

    public static View dockIcon(CellLayout dock, String title) {
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            if (title.equals(String.valueOf(((ItemInfo) icon.getTag()).getTitle()))) {
                return icon;
            }
        }
        throw new AssertionError("no dock icon " + title);
    }

    /** The dock's icons in the order of their cells, each drawn whole in the window, centred on its cell along it. */
    static List<String> drawnInTheirCells(HwLauncher home) {
        CellLayout dock = home.getHotseat().getLayout();
        int axis = dock.getCountX() == 1 && dock.getCountY() > 1 ? 1 : 0;
        String[] titles = new String[dock.getShortcutsAndWidgets().getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            String title = String.valueOf(((ItemInfo) icon.getTag()).getTitle());
            Rect shown = new Rect();
            boolean whole = icon.getGlobalVisibleRect(shown) && shown.width() == icon.getWidth()
                    && shown.height() == icon.getHeight();
            assertTrue(title + " drawn " + shown + " of " + icon.getWidth() + "x" + icon.getHeight(), whole);
            CellLayout.LayoutParams cell = (CellLayout.LayoutParams) icon.getLayoutParams();
            int[] centre = new int[2];
            dock.cellToCenterPoint(cell.cellX, cell.cellY, centre); // along the dock, in the dock's frame
            centre = HomeUser.inDragLayer(home, home.getHotseat(), centre);
            assertEquals(title + " drawn centre", centre[axis], HomeUser.centre(home, icon)[axis]);
            titles[axis == 1 ? cell.cellY : cell.cellX] = title;
        }
        return List.of(titles);
    }

    /** The held app, once the dock has opened a fourth cell for it, moved onto the third and lifted there. */
    static void liftedInThirdCell(HwLauncher home, CellLayout dock, int[] at, long holdMillis) {
        assertEquals(Integer.valueOf(4), HomeSettles.until(home, dock::getCountX, 4));
        int[] slot = new int[2];
        dock.cellToCenterPoint(2, 0, slot);
        slot = HomeUser.inDragLayer(home, dock, slot);
        HomeUser.moveAndHold(home, at, slot, holdMillis);
        HomeUser.touch(home, MotionEvent.ACTION_UP, slot[0], slot[1]);
    }

    static List<String> dockTitles(CellLayout dock) {
        List<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            items.add((ItemInfo) dock.getShortcutsAndWidgets().getChildAt(i).getTag());
        }
        items.sort((a, b) -> Integer.compare(a.getCellX(), b.getCellX()));
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : items) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }
}
