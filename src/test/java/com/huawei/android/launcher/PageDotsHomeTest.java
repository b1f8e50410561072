package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * D9: an icon held over the third page dot switches to that page and, lifted there, lands on it;
 * the home leaves the drag's edit mode with its four pages (no plus page is left behind) and the page
 * shown in its place. D1 across pages: the icon held at the left edge until the page before comes,
 * then put down on a cell there, lands on it, that page in its place. An app dragged out of an open folder and held
 * over a dot goes to that page too; one whose drag the system ends over the dots goes back into the folder once.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDotsHomeTest {
    @Test
    public void anIconHeldOverADotGoesToItsPage() {
        HwLauncher home = HomeUser.start();
        Workspace pages = home.getWorkspace();
        CellLayout third = (CellLayout) pages.getPageAt(2);
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, from);
        HomeUser.frames(home, 400);

        QuickNavigationView dots = home.getQuickNaviView();
        int dotX = home.getDeviceProfile().getEquidistantPointPosMap().get(pages.indexOfChild(third));
        int[] dot = HomeUser.inDragLayer(home, dots, new int[] {dotX, dots.getHeight() / 2});
        HomeUser.moveAndHold(home, from, dot, 800);
        assertSame(third, pages.getPageAt(pages.getNextPage()));

        HomeUser.touch(home, MotionEvent.ACTION_UP, dot[0], dot[1]);
        HomeUser.frames(home, 1500);
        View music = HomeUser.icon(home, "Music");
        assertSame(third, music.getParent().getParent());
        assertEquals(pages.getScreenIdByCellLayout(third), ((ItemInfo) music.getTag()).getScreenId());
        assertEquals(4, pages.getPageCount());
        assertEquals(GridPagedWorkspace.State.NORMAL_MODE, pages.getState());
        // The page shown fills the screen (no page is left moved aside by the edit mode's scale).
        assertEquals(0, HomeUser.inDragLayer(home, third, new int[2])[0]);

        // D1 across pages: Music held at the left edge until page 2 comes, then put down there.
        CellLayout second = (CellLayout) pages.getPageAt(1);
        from = HomeUser.centre(home, music);
        HomeUser.longPress(home, from);
        int[] edge = {2, from[1]};
        HomeUser.moveAndHold(home, from, edge, 0);
        for (long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
                pages.getPageAt(pages.getNextPage()) != second
                && System.currentTimeMillis() < end; ) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, edge[0], edge[1]);
            HomeUser.frames(home, 50);
        }
        int[] away = {dot[0], from[1]};
        HomeUser.moveAndHold(home, edge, away, 500);
        int[] to = HomeUser.cellShown(home, second, 2, 1);
        HomeUser.moveAndHold(home, away, to, 800);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1500);
        ItemInfo moved = (ItemInfo) HomeUser.icon(home, "Music").getTag();
        assertEquals(pages.getScreenIdByCellLayout(second) + " (2,1)",
                moved.getScreenId() + " (" + moved.getCellX() + "," + moved.getCellY() + ")");
        assertEquals(0, HomeUser.inDragLayer(home, second, new int[2])[0]);

        // From an open folder: back on the first page, Files dragged out of Tools (below its rows it closes) and over
        // the dots, where the system takes the touch, goes back into Tools once, in its place, and its drag view goes;
        // Calculator dragged out and held over the third dot goes to page 3; Tools keeps Files and Recorder.
        HomeUser.swipe(home, dot[0] - 300, dot[0] + 300, from[1]);
        View tools = HomeUser.icon(home, "Tools");
        CardPickerHomeTest.tap(home, tools);
        HomeUser.idle(1000);
        from = HomeUser.centre(home, ((CellLayout) pages.getOpenFolder().getFolderWorkspace().getChildAt(0)).getChildAt(1, 0));
        HomeUser.longPress(home, from);
        int[] below = {from[0], dot[1] - 200};
        HomeUser.moveAndHold(home, from, below, 1500);
        HomeUser.moveAndHold(home, below, dot, 0);
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, dot[0], dot[1]);
        HomeUser.frames(home, 1500);
        assertEquals("folder \"Tools\": Calculator, Files, Recorder", StartRunner.label((ItemInfo) tools.getTag()));
        assertEquals("no drag view left over the dots", 0, UninstallHomeTest.dragViews(home));
        CardPickerHomeTest.tap(home, tools);
        HomeUser.idle(1000);
        from = HomeUser.centre(home, ((CellLayout) pages.getOpenFolder().getFolderWorkspace().getChildAt(0)).getChildAt(0, 0));
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, below, 1500);
        HomeUser.moveAndHold(home, below, dot, 800);
        assertSame(third, pages.getPageAt(pages.getNextPage()));
        HomeUser.touch(home, MotionEvent.ACTION_UP, dot[0], dot[1]);
        HomeUser.frames(home, 1500);
        assertSame(third, HomeUser.icon(home, "Calculator").getParent().getParent());
        assertEquals("folder \"Tools\": Files, Recorder", StartRunner.label((ItemInfo) tools.getTag()));
    }
}
