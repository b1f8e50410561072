package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * D8: Settings and Music picked in edit mode and Music dragged to an empty cell: both move there together,
 * Settings to the next free cell.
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
        int[] cell = new int[2];
        page.cellToCenterPoint(1, 3, cell);
        int[] to = HomeUser.inDragLayer(home, page, cell);
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 9 / 10});
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        assertTrue(home.isInEditMode());
        // (The edit-mode panels cover the top row: Settings is picked by its click.)
        HomeUser.icon(home, "Settings").performClick();
        View music = HomeUser.icon(home, "Music");
        int[] at = HomeUser.centre(home, music);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(500);
        assertEquals(2, home.getMutilSelectedIcons().size());

        HomeUser.drag(home, music, to);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i30-d8.png");
        String shown = StartRunner.describe(home);
        // Music where it was lifted (the point of (1,3) before the pages shrank to edit mode), Settings beside it.
        assertTrue(shown, shown.contains("(1,1) Music\n  (2,1) Settings\n"));
        assertEquals(0, UninstallHomeTest.dragViews(home));
    }
}
