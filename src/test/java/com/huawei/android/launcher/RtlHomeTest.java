package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.OverviewHomeTest;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * H1, E5, D1, D4, P1, E2 in Arabic, a right-to-left language: the home is mirrored (Camera at the right, the
 * first page at the right, a swipe from left to right turns to the second page); an icon lifted over a cell lands
 * in the cell it was lifted over; a menu opens over its icon; an app's menu in the open folder leaves its apps'
 * order; the home page set by its home mark stays the one shown after a restart. G3: recents run from the right,
 * the older cards right of the latest; dismiss, a drag and "clear all" follow them. E2: the plus pages made pages.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class, SystemUiSide.class},
        qualifiers = "ar-rEG-ldrtl-w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtlHomeTest {
    @Test
    public void mirroredDropAndHomePageOverRestart() throws Exception {
        // a second passes first: Robolectric's clock starts near 0, where the move to the home page counts as a repeat
        HwLauncher home = HomeUser.start(() -> HomeUser.idle(1000));
        HomeSettles.settle(home);
        Workspace pages = home.getWorkspace();
        CellLayout first = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int width = home.getDragLayer().getWidth();
        // H1: the first page, shown, holds Camera at its right, Tools at its left; the dock Phone at the right
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        assertTrue("Camera at x " + camera[0], camera[0] > width * 3 / 4);
        assertTrue(HomeUser.centre(home, HomeUser.icon(home, "Tools"))[0] < width / 4);
        CellLayout dock = home.getHotseat().getLayout();
        assertTrue(HomeUser.centre(home, DockHomeTest.dockIcon(dock, "Phone"))[0]
                > HomeUser.centre(home, DockHomeTest.dockIcon(dock, "Messaging"))[0]);
        assertEquals(pages.getChildCount() - 1, pages.indexOfChild(first));
        PopupHomeTest.shot(home, "/tmp/i116-rtl-home.png");

        // P1: Camera's menu opens over it, inside the window
        HomeUser.longPress(home, camera);
        HomeUser.touch(home, MotionEvent.ACTION_UP, camera[0], camera[1]);
        HomeUser.idle(1000);
        View menu = PopupContainerWithArrow.getOpen(home);
        assertNotNull("no menu", menu);
        int[] menuAt = HomeUser.inDragLayer(home, menu, new int[2]);
        assertTrue("menu at x " + menuAt[0], menuAt[0] >= 0 && menuAt[0] + menu.getWidth() <= width);
        home.onBackPressed();
        HomeUser.idle(1000);

        // D1: Gallery lifted over the second column from the left of row 3, cell (2,2) right to left, lands there,
        // drawn where it was lifted
        int[] gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        int[] lift = HomeUser.cellShown(home, first, 2, 2);
        assertTrue(lift[0] > width / 4 && lift[0] < width / 2);
        HomeUser.longPress(home, gallery);
        HwLauncher started = home;
        HomeUser.dragTo(home, gallery, () -> HomeUser.cellShown(started, first, 2, 2));
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        View moved = HomeUser.icon(home, "Gallery");
        assertEquals("(2,2)", "(" + ((ItemInfo) moved.getTag()).getCellX() + "," + ((ItemInfo) moved.getTag()).getCellY() + ")");
        int[] drawn = HomeUser.centre(home, moved);
        assertTrue("Gallery drawn at x " + drawn[0], drawn[0] > width / 4 && drawn[0] < width / 2);

        // D4: Calculator's menu in the open Tools, then Back: the apps keep their order, Calculator at the right
        Folder tools = DragHomeTest.open(home, HomeUser.icon(home, "Tools"));
        CellLayout inFolder = (CellLayout) tools.getFolderWorkspace().getChildAt(0);
        int[] calculator = HomeUser.centre(home, inFolder.getChildAt(0, 0));
        HomeUser.longPress(home, calculator);
        HomeUser.touch(home, MotionEvent.ACTION_UP, calculator[0], calculator[1]);
        HomeUser.idle(1000);
        home.onBackPressed();
        HomeUser.idle(1000);
        assertEquals("folder \"Tools\": Calculator, Files, Recorder",
                StartRunner.label((ItemInfo) HomeUser.icon(home, "Tools").getTag()));
        assertEquals("Calculator", String.valueOf(((ItemInfo) inFolder.getChildAt(0, 0).getTag()).getTitle()));
        assertTrue(HomeUser.centre(home, inFolder.getChildAt(0, 0))[0]
                > HomeUser.centre(home, inFolder.getChildAt(1, 0))[0]);
        FolderManyAppsHomeTest.back(home);

        // E5: a swipe right to left on the first page (none at its right) stays there; left to right shows Email's
        int y = pages.getHeight() / 2;
        HomeUser.swipe(home, width * 2 / 3, width / 3, y);
        assertEquals(pages.indexOfChild(first), pages.getCurrentPage());
        HomeUser.swipe(home, width / 3, width * 2 / 3, y);
        CellLayout second = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        assertEquals(List.of("Email", "Browser"), titles(second));

        // E2: Email's page made the home page by its home mark in edit mode; after a restart Home shows it
        HomeUser.editModeByLongPress(home);
        CardPickerHomeTest.tap(home, second.getHomeImageViewBg());
        HomeUser.idle(1000);
        home.onBackPressed();
        HomeUser.idle(1000);
        assertEquals(1, Settings.getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey()));
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        Workspace again = home.getWorkspace();
        assertEquals(again.getDefaultPageIndex(), again.getCurrentPage());
        assertEquals(List.of("Email", "Browser"), titles((CellLayout) again.getPageAt(again.getCurrentPage())));
        PopupHomeTest.shot(home, "/tmp/i116-rtl-restart.png");
    }

    /** G3: the recents cards' padlocks, as OverviewHomeTest's, in Arabic. */
    @Test
    public void padlockKeepsItsTaskThroughClearAll() throws Exception {
        OverviewHomeTest.padlocks();
    }

    @Test
    public void recentsRunRightToLeft() throws Exception {
        HwLauncher home = HomeUser.start();
        android.provider.Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        // Gallery, Music, Email, Browser, then Camera used last (tasks 1 to 5)
        HostTasks.give(home.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7], StartRunner.DEVICE_APPS[8], StartRunner.DEVICE_APPS[0]);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        // a device has been up longer than a double tap when its recents key is first pressed
        HomeUser.idle(1000);
        android.os.IBinder service = SystemUiSide.connect().onBind(new android.content.Intent());
        OverviewHomeTest.recentsKey(service);
        HostTasks.settleUntil(() -> OverviewHomeTest.titles(recents).size() == 5);
        HomeUser.frames(home, 1000);
        // the last used (Camera, the last card) centred, the older ones at its right
        assertEquals(List.of("Gallery", "Music", "Email", "Browser", "Camera"), OverviewHomeTest.titles(recents));
        assertEquals("Camera", OverviewHomeTest.centred(home, recents));
        assertTrue("Browser at x " + x(recents, 3) + ", Camera at x " + x(recents, 4), x(recents, 3) > x(recents, 4));
        assertTrue(x(recents, 0) > x(recents, 1));
        PopupHomeTest.shot(home, "/tmp/rtl2-recents.png");
        // Camera's card and Browser's beside it are drawn
        assertTrue("Camera drawn in " + drawnDown(home, recents.getChildAt(4)), drawnDown(home, recents.getChildAt(4)) > 100);
        assertTrue("Browser drawn in " + drawnDown(home, recents.getChildAt(3)), drawnDown(home, recents.getChildAt(3)) > 100);
        // a long swipe up dismisses Camera: Browser, the next older, comes to the centre
        OverviewHomeTest.swipeUp(home, recents.getChildAt(4), 700);
        HostTasks.settleUntil(() -> recents.getChildCount() == 4);
        HomeUser.frames(home, 1000);
        assertEquals("Browser", OverviewHomeTest.centred(home, recents));
        // a finger drags the cards left by a card: Email, at Browser's right, comes to the centre
        int step = x(recents, 2) - x(recents, 3);
        int y = HomeUser.centre(home, recents.getChildAt(3))[1];
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, width(home) * 3 / 4, y);
        for (int i = 1; i <= 10; i++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, width(home) * 3 / 4 - step * i / 10, y);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, width(home) * 3 / 4 - step, y);
        HomeUser.frames(home, 1000);
        assertEquals("Email", OverviewHomeTest.centred(home, recents));
        // "clear all" removes the rest
        shadowOf(home.getApplication()).grantPermissions("com.android.systemui.permission.removeTask");
        HomeUser.tapInWindow(home.getRecentClearView().findViewById(R.id.clear_all_recents_image_button));
        HostTasks.settleUntil(() -> !recents.isShown());
        assertEquals(0, recents.getChildCount());
    }

    /**
     * D2, D10 in the dock: Music dropped on Messaging makes a folder in its slot, Phone still at the right, kept over a
     * restart; Gallery held between Phone and Contacts goes there; held on a dock app's drawn picture, Settings three
     * quarters off goes in beside, Camera a third off on the full dock makes a folder; Contacts dragged out to (2,2)
     * repacks the dock, kept over a restart. Every dock app is drawn in its cell, inside the window.
     */
    @Test
    public void dockKeepsItsOrderRightToLeft() throws Exception {
        HwLauncher home = HomeUser.start(() -> HomeUser.idle(1000));
        HomeSettles.settle(home);
        CellLayout dock = home.getHotseat().getLayout();
        int[] music = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        View messaging = DockHomeTest.dockIcon(dock, "Messaging");
        int[] over = HomeUser.centre(home, messaging);
        HomeUser.longPress(home, music);
        HomeUser.moveAndHold(home, music, over, 300);
        int[] slot = new int[2];
        dock.cellToCenterPoint(((CellLayout.LayoutParams) messaging.getLayoutParams()).cellX, 0, slot);
        slot = HomeUser.inDragLayer(home, dock, slot);
        HomeUser.moveAndHold(home, over, slot, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, slot[0], slot[1]);
        HomeUser.frames(home, 1000);
        List<String> withFolder = List.of("Phone", "Contacts", "Folder \u0661");
        assertEquals(withFolder, shownInDock(home, dock));
        home = DockHomeTest.restart(home);
        CellLayout again = home.getHotseat().getLayout();
        assertEquals(withFolder, DockHomeTest.dockTitles(again));
        assertEquals(withFolder, shownInDock(home, again));
        PopupHomeTest.shot(home, "/tmp/rtl3-dock-folder.png");

        View contactsIcon = DockHomeTest.dockIcon(again, "Contacts");
        int[] between = HomeUser.centre(home, contactsIcon);
        between[0] += contactsIcon.getWidth() / 2;
        int[] gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, gallery);
        HomeUser.moveAndHold(home, gallery, between, 300);
        HomeSettles.until(home, again::getCountX, 4);
        again.cellToCenterPoint(1, 0, slot);
        slot = HomeUser.inDragLayer(home, again, slot);
        HomeUser.moveAndHold(home, between, slot, 300);
        HomeUser.touch(home, MotionEvent.ACTION_UP, slot[0], slot[1]);
        List<String> four = List.of("Phone", "Gallery", "Contacts", "Folder \u0661");
        HomeSettles.until(home, () -> DockHomeTest.dockTitles(again), four);
        // Settings held three quarters of the picture left of Contacts' goes in beside; Camera held a third above
        // Gallery's picture on the full dock makes a folder there
        android.graphics.Rect picture = new android.graphics.Rect();
        ((BubbleTextView) contactsIcon).getIconBounds(picture);
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Settings")), "Contacts",
                new int[] {-picture.width() * 3 / 4, 0});
        List<String> five = List.of("Phone", "Gallery", "Contacts", "Settings", "Folder \u0661");
        assertEquals(five, HomeSettles.until(home, () -> DockHomeTest.dockTitles(again), five));
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Camera")), "Gallery",
                new int[] {0, -picture.width() / 3});
        List<String> withTwo = List.of("Phone", "Folder \u0662", "Contacts", "Settings", "Folder \u0661");
        assertEquals(withTwo, HomeSettles.until(home, () -> DockHomeTest.dockTitles(again), withTwo));
        int[] contacts = HomeUser.centre(home, contactsIcon);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        HwLauncher shown = home;
        HomeUser.longPress(home, contacts);
        HomeUser.dragTo(home, contacts, () -> HomeUser.cellShown(shown, page, 2, 2));
        List<String> left = List.of("Phone", "Folder \u0662", "Settings", "Folder \u0661");
        HomeSettles.until(home, () -> DockHomeTest.dockTitles(again), left);
        HomeUser.frames(home, 1000);
        assertEquals(left, shownInDock(home, again));
        PopupHomeTest.shot(home, "/tmp/rtl3-dock-out.png");
        home = DockHomeTest.restart(home);
        assertEquals(left, shownInDock(home, home.getHotseat().getLayout()));
    }

    /** The dock's apps as drawn from the right, each inside the window, in its cell. */
    private static List<String> shownInDock(HwLauncher home, CellLayout dock) {
        List<View> icons = new java.util.ArrayList<>();
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            assertTrue(((ItemInfo) icon.getTag()).getTitle() + " at x " + at[0],
                    at[0] >= 0 && at[0] + icon.getWidth() <= width(home));
            icons.add(icon);
        }
        DockHomeTest.drawnInTheirCells(home);
        return titles(icons);
    }

    /**
     * E2 in edit mode: the plus page right of the first page (a swipe right to left past it stays on it) and the one
     * at the far left, each made a page by a tap, leave the window on the new page, its remove button shown, and the
     * home page where it was; after a restart the new pages keep their places and the home shows the first page.
     */
    @Test
    public void plusPagesMadePagesKeepHomeAndOrder() throws Exception {
        HwLauncher home = HomeUser.start(() -> HomeUser.idle(1000));
        HomeSettles.settle(home);
        Workspace pages = home.getWorkspace();
        CellLayout first = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        HomeUser.editModeByLongPress(home);
        int width = home.getDragLayer().getWidth();
        int y = pages.getHeight() / 2;
        for (int swipe = 0; swipe < 2; swipe++) {
            HomeUser.swipe(home, width * 2 / 3, width / 3, y);
        }
        CellLayout right = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        assertTrue(right.isPlusScreen() && pages.indexOfChild(right) == pages.indexOfChild(first) + 1);
        for (int side = 0; side < 2; side++) {
            CellLayout plus = (CellLayout) pages.getPageAt(pages.getCurrentPage());
            CardPickerHomeTest.tap(home, plus);
            HomeUser.idle(1000);
            assertEquals(pages.indexOfChild(plus), pages.getCurrentPage());
            assertTrue(!plus.isPlusScreen() && plus.getCellMinus().getVisibility() == View.VISIBLE);
            assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());
            PopupHomeTest.shot(home, "/tmp/rtl2-plus" + side + ".png");
            for (int i = 0; i < 8 && pages.getCurrentPage() > 0; i++) {
                HomeUser.swipe(home, width / 3, width * 2 / 3, y);
            }
        }
        home.onBackPressed();
        HomeUser.idle(1000);
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        Workspace again = home.getWorkspace();
        assertEquals(6, again.getChildCount());
        assertEquals(List.of(), titles((CellLayout) again.getChildAt(5)));
        assertEquals("Camera", titles((CellLayout) again.getChildAt(4)).get(0));
        assertEquals(List.of(), titles((CellLayout) again.getChildAt(0)));
        assertEquals(4, again.getDefaultPageIndex());
        assertEquals(4, again.getCurrentPage());
    }

    private static int x(RecentsView<?> recents, int card) {
        int[] at = new int[2];
        recents.getChildAt(card).getLocationOnScreen(at);
        return at[0];
    }

    /** How many pixels down the middle of the card's place in the window, drawn over a dark fill, are not the fill. */
    private static int drawnDown(HwLauncher home, View card) {
        android.graphics.Bitmap drawn = CardGroupsHomeTest.draw(home);
        android.graphics.Rect place = new android.graphics.Rect();
        card.getGlobalVisibleRect(place);
        int points = 0;
        for (int y = place.top; y < place.bottom; y++) {
            points += drawn.getPixel(place.centerX(), y) != 0xff202830 ? 1 : 0;
        }
        return points;
    }

    private static int width(HwLauncher home) {
        return home.getWindow().getDecorView().getWidth();
    }

    /** The titles of the page's items, from the right, as a right-to-left reader reads them. */
    private static List<String> titles(CellLayout page) {
        List<View> items = new java.util.ArrayList<>();
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            items.add(page.getShortcutsAndWidgets().getChildAt(i));
        }
        return titles(items);
    }

    private static List<String> titles(List<View> items) {
        items.sort((a, b) -> Integer.compare(b.getLeft(), a.getLeft()));
        List<String> titles = new java.util.ArrayList<>();
        for (View item : items) {
            titles.add(String.valueOf(((ItemInfo) item.getTag()).getTitle()));
        }
        return titles;
    }
}
