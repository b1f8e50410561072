package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.quickstep.util.LauncherState;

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
        String[][] more = new String[16][];
        for (int i = 0; i < more.length; i++) {
            String app = String.format("com.example.tool%02d", i + 1);
            more[i] = new String[] {app, app + ".Main", String.format("Tool %02d", i + 1)};
        }
        HwLauncher home = HomeUser.start(() -> StartRunner.installApps(more));
        HomeSettles.settle(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        CellLayout full = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage() + 1);
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 3 / 4});
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.frames(home, 1000);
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
        for (long end = System.currentTimeMillis() + 20000; home.getWorkspace().getNextPage()
                != home.getWorkspace().indexOfChild(full) && System.currentTimeMillis() < end; ) {
            over[0] += home.getWorkspace().getNextPage() < home.getWorkspace().indexOfChild(full) ? 8 : -8;
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, over[0], over[1]);
            HomeUser.frames(home, 50);
        }
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, over[0], over[1] - full.getHeight() / 4);
        HomeUser.frames(home, 500);
        int[] left = HomeUser.centre(home, full.getChildAt(1, 3));
        int[] right = HomeUser.centre(home, full.getChildAt(2, 3));
        int[] to = {(left[0] + right[0]) / 2, left[1] + full.getChildAt(1, 3).getHeight() / 2};
        HomeUser.moveAndHold(home, new int[] {over[0], over[1] - full.getHeight() / 4}, to, 300);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);

        // The three wait in the panel at the right, one under another, each drawn whole (before: side by side in a
        // row, cut by the column's width).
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
     * E5 and D8 in landscape: a swipe right to left across the pages turns to the next, in edit mode too (before: it
     * opened recents); icons waiting in the panel, one of them dragged onto a page with room, land there together.
     */
    @Test
    public void swipesTurnPagesAndWaitingIconsLeaveTogether() throws Exception {
        String[][] more = new String[16][];
        for (int i = 0; i < more.length; i++) {
            String app = String.format("com.example.tool%02d", i + 1);
            more[i] = new String[] {app, app + ".Main", String.format("Tool %02d", i + 1)};
        }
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
        // from there and leave the panel (before: it alone landed, it stayed in the panel, and Back put it back).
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
}
