/*
 * Starts the home, drags Music's icon onto the Tools folder's icon and checks that the folder then
 * holds Music after its three preset apps.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D3: an icon dropped on a folder goes into it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntoFolderDragHomeTest {
    @Test
    public void dropIconOnFolderAddsIt() {
        HwLauncher home = HomeUser.start();
        FolderIcon tools = (FolderIcon) HomeUser.icon(home, "Tools");
        // dragOnto and titles come from FolderDragHomeTest; the expected order shows the dropped
        // item appended last.
        FolderDragHomeTest.dragOnto(home, HomeUser.icon(home, "Music"), tools);
        assertEquals(List.of("Calculator", "Files", "Recorder", "Music"), FolderDragHomeTest.titles(tools));
    }
}
