package com.huawei.android.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D2 (issue 144) on the tablet held upright, the productivity dock on: PadHomeTest's dock folders (a class of its own:
 * the switch and the grid's sizes are the process's, kept from the first home a JVM starts). Folders made on Contacts
 * and Phone, Gallery into Folder 1, Music out of the radius put in after Messaging, the dock kept over a restart
 * (before: no folder; Settings put in beside Contacts, the dock grown to four, the folders' centre 254 px down a 192 px
 * dock).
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
     * Issue 153: the smaller tablet held upright (sw600dp, its dock 96dp, the cells 16 px down): the same folders (before:
     * no folder, both apps put in beside, the folders' centre 78 px below the icons).
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-port-xhdpi")
    public void foldersInTheSmallerUprightTabletsDock() throws Exception {
        PadHomeTest.tabletsDock(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-upright600.png");
    }
}
