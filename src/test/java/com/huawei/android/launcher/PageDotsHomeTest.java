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
 * the home leaves the drag's edit mode with its four pages (no plus page is left behind).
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
    }
}
