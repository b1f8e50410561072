package com.huawei.android.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D2, D3, D10 (issue 164) on the smaller tablet held upright (w600dp), the productivity dock off as a fresh start has
 * it: PadHomeTest's dock steps (a class of its own: the grid's sizes are the process's, kept from the first home a JVM
 * starts). Before: the dock's pictures drawn 73 px down their 136 px cells, cut; holds a third right of or below a
 * picture refused, a third left put in beside, taps on a picture's centre opened nothing.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w600dp-h960dp-port-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadSmallUprightHomeTest {
    @Test
    public void foldersInTheDockWithoutTheProductivityDock() throws Exception {
        PadHomeTest.tabletsDockAsSet(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-pad600-off.png");
    }
}
