package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * D2 on the tablet held upright, the productivity dock on: PadHomeTest's dock folders (a class of its own:
 * the switch and the grid's sizes are the process's, kept from the first home a JVM starts). Folders made on Contacts
 * and Phone, Gallery into Folder 1, Music out of the radius put in after Messaging, the dock kept over a restart.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w800dp-h1280dp-port-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadUprightHomeTest {
    @Test
    public void foldersInTheUprightTabletsDock() throws Exception {
        PadHomeTest.tabletsDock(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-upright.png");
    }

    /** Upright, in Arabic, right to left. */
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w800dp-h1280dp-port-xhdpi")
    public void foldersInTheUprightTabletsDockRightToLeft() throws Exception {
        PadHomeTest.tabletsDock(List.of("Folder \u0662", "Folder \u0661", "Messaging", "Music"),
                "/tmp/dockfolder-upright-rtl.png");
    }

    /**
     * D2: after Recorder held back on Tools and Calculator dropped a quarter cell below (1,1)'s centre, Files
     * of Tools, its picture held on Calculator's on the way, then on Camera's, makes Folder 1.
     */
    @Test
    public void folderAppHeldOnCameraAfterTwoDrops() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        DragHomeTest.lift(home, DragHomeTest.pictureHeld(home, "Recorder",
                () -> DockHomeTest.onPicture(home, HomeUser.icon(home, "Tools"), new int[2])));
        DragHomeTest.lift(home, DragHomeTest.pictureHeld(home, "Calculator", () -> {
            int[] at = HomeUser.cellShown(home, page, 1, 1);
            return new int[] {at[0], at[1] + Math.round(page.getCellHeight() * page.getScaleY() / 4)};
        }));
        int[] calls = {0};
        DragHomeTest.lift(home, DragHomeTest.pictureHeld(home, "Files", () -> DockHomeTest.onPicture(home,
                HomeUser.icon(home, calls[0]++ == 0 ? "Calculator" : "Camera"), new int[2])));
        String shown = StartRunner.describe(home);
        assertEquals("Page 1\n  (0,0) folder \"Folder 1\": Camera, Files\n  (1,0) Gallery\n  (2,0) Settings\n"
                + "  (3,0) Recorder\n  (0,1) Music\n  (1,1) Calculator\n", shown.substring(0, shown.indexOf("Page 2")));
    }

    /**
     * D1 on the tablet held upright: Music held 1.2 s 0.4 cell right of and 0.2 cell below the centre of
     * Settings' (2,0), outside the folder's radius, takes Settings' cell, and Settings makes way to the free cell below,
     * drawn there while held and stored at the lift.
     */
    @Test
    public void pageAppHeldOnAnOccupiedCell() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        java.util.function.Supplier<int[]> offSettings = () -> {
            int[] at = HomeUser.cellShown(home, page, 2, 0);
            return new int[] {at[0] + Math.round(page.getCellWidth() * page.getScaleX() * 0.4f),
                    at[1] + Math.round(page.getCellHeight() * page.getScaleY() * 0.2f)};
        };
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, from);
        int[] over = offSettings.get();
        HomeUser.moveAndHold(home, from, over, 300);
        while (home.getWorkspace().isSwitchingState()) {
            HomeUser.frames(home, 50);
        }
        int[] held = offSettings.get();
        HomeUser.moveAndHold(home, over, held, 1200);
        assertEquals("Settings (2,1)", WidgetPickerHomeTest.drawnIn(home, page, "Settings"));
        DragHomeTest.lift(home, held);
        assertEquals("Camera (0,0)\nGallery (1,0)\nMusic (2,0)\nSettings (2,1)\nTools (3,0)\n",
                WidgetPickerHomeTest.rows(home));
        assertEquals("Settings (2,1)", WidgetPickerHomeTest.drawnIn(home, page, "Settings"));
    }

    /**
     * The smaller tablet held upright (sw600dp, its dock 96dp, the cells 16 px down): the same folders.
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-port-xhdpi")
    public void foldersInTheSmallerUprightTabletsDock() throws Exception {
        PadHomeTest.tabletsDock(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-upright600.png");
    }
}
