package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * D1: an icon long-pressed and dragged to an empty cell moves there (a touch drag on the drag layer); TalkBack
 * hears the cell it moves to as the user counts it, from one.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragHomeTest {
    @Test
    public void dragIconToAnEmptyCell() {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] cell = new int[2];
        page.cellToCenterPoint(2, 2, cell);
        org.robolectric.shadows.ShadowAccessibilityManager talkBack = shadowOf(
                home.getSystemService(AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        HomeUser.drag(home, HomeUser.icon(home, "Gallery"), HomeUser.inDragLayer(home, page, cell));
        talkBack.setEnabled(false);
        List<String> said = FolderManyAppsHomeTest.announcements(talkBack);
        assertTrue(said.toString(), said.contains("Moving to column 3, row 3"));
        ItemInfo moved = (ItemInfo) HomeUser.icon(home, "Gallery").getTag();
        assertEquals("(2,2)", "(" + moved.getCellX() + "," + moved.getCellY() + ")");
        assertEquals(moved, page.getChildAt(2, 2).getTag());
    }
}
