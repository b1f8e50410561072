package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * T1: the home on a tablet (a large landscape screen) with the productivity dock on
 * (hw_mc.launcher.pad_productivity_dock_enable): the application starts (the dock's size is set
 * before the providers exist, and a tablet is no two-panel fold to ask the display mode of), and
 * the home shows the preset's pages. A tablet keeps its navigation bar, and so the dock, at the bottom
 * in landscape (a phone's goes to the right), holds the preset's dock apps and takes an app dropped beside them.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi", application = LauncherApplication.class,
        shadows = HomeUser.Shortcuts.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadHomeTest {
    @Test
    public void tabletStartsWithTheProductivityDock() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);

        assertTrue(Utilities.isPad());
        assertTrue(Settings.isProductivityDockEnable());
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,0) Camera\n"));
        assertTrue(shown, shown.contains("Page 2\n  (0,0) Email\n  (1,0) Browser\n"));
        Hotseat dock = home.getHotseat();
        assertEquals(home.getDragLayer().getWidth(), dock.getWidth());
        assertEquals(home.getDragLayer().getHeight(), dock.getBottom());
        // The dock holds the preset's three apps (its maximum is one more than the widest grid,
        // 4 + 1), as wide as they are and centred.
        assertTrue(shown, shown.endsWith("Dock\n  (0) Phone\n  (1) Contacts\n  (2) Messaging\n"));
        CellLayout layout = dock.getLayout();
        assertEquals(dock.getWidth() / 2, (layout.getLeft() + layout.getRight()) / 2);

        // Music dragged from the page to the right of Messaging joins the dock (the window drawn first).
        View last = layout.getShortcutsAndWidgets().getChildAt(2);
        int[] to = HomeUser.centre(home, last);
        to[0] += last.getWidth();
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.frames(home, 100);
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, to, 300);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.frames(home, 1500);
        HomeSettles.settle(home);
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.endsWith("Dock\n  (0) Phone\n  (1) Contacts\n  (2) Messaging\n  (3) Music\n"));
        assertTrue(shown, shown.startsWith("Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\nPage 2"));
    }
}
