package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * in landscape (a phone's goes to the right).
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

        assertTrue(Utilities.isPad());
        assertTrue(Settings.isProductivityDockEnable());
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,0) Camera\n"));
        assertTrue(shown, shown.contains("Page 2\n  (0,0) Email\n  (1,0) Browser\n"));
        Hotseat dock = home.getHotseat();
        assertEquals(home.getDragLayer().getWidth(), dock.getWidth());
        assertEquals(home.getDragLayer().getHeight(), dock.getBottom());
    }
}
