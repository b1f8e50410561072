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

import java.util.ArrayList;
import java.util.List;

/**
 * D10: the phone's dock. Music dragged from the page into the dock's free place shows there as
 * its fourth icon; Phone dragged out of the dock onto empty cells of the page lands there, and
 * the dock keeps the other three. Each drag ends the drag's edit mode with the four pages.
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
        View messaging = dockIcon(dock, "Messaging");
        int[] free = HomeUser.centre(home, messaging);
        free[0] += messaging.getWidth();
        drag(home, HomeUser.icon(home, "Music"), free);

        View music = dockIcon(dock, "Music");
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, ((ItemInfo) music.getTag()).getContainer());
        assertEquals(4, home.getWorkspace().getPageCount());

        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        int[] cell = new int[2];
        page.cellToCenterPoint(2, 2, cell);
        drag(home, dockIcon(dock, "Phone"), HomeUser.inDragLayer(home, page, cell));

        View phone = HomeUser.icon(home, "Phone");
        assertSame(page, phone.getParent().getParent());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, ((ItemInfo) phone.getTag()).getContainer());
        assertEquals(List.of("Contacts", "Messaging", "Music"), dockTitles(dock));
        assertSame(GridPagedWorkspace.State.NORMAL_MODE, home.getWorkspace().getState());
        assertEquals(4, home.getWorkspace().getPageCount());
    }

    /** A drag while the window draws its frames, as the pages move only then. */
    private static void drag(HwLauncher home, View icon, int[] to) {
        int[] from = HomeUser.centre(home, icon);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, to, 300);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1500);
    }

    private static View dockIcon(CellLayout dock, String title) {
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            if (title.equals(String.valueOf(((ItemInfo) icon.getTag()).getTitle()))) {
                return icon;
            }
        }
        throw new AssertionError("no dock icon " + title);
    }

    private static List<String> dockTitles(CellLayout dock) {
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
