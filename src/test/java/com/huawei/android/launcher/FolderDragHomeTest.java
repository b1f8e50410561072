package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * D2: an icon dropped on another makes a folder of the two, named "Folder 1"; D3: an icon dropped on it joins it,
 * and the folder keeps its apps' order when the home loads again.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderDragHomeTest {
    @Test
    public void dropIconOnIconMakesFolder() {
        HwLauncher home = HomeUser.start();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        // TalkBack hears where the folder is made, counted from one.
        org.robolectric.shadows.ShadowAccessibilityManager talkBack = org.robolectric.Shadows.shadowOf(
                home.getSystemService(android.view.accessibility.AccessibilityManager.class));
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        dragOnto(home, HomeUser.icon(home, "Camera"), HomeUser.icon(home, "Settings"));
        talkBack.setEnabled(false);
        List<String> said = FolderManyAppsHomeTest.announcements(talkBack);
        assertTrue(said.toString(), said.contains("Camera and Settings grouped in folder Folder 1, column 3, row 1"));
        View made = page.getChildAt(2, 0);
        assertTrue("no folder at (2,0): " + made, made instanceof FolderIcon);
        assertEquals(List.of("Settings", "Camera"), titles((FolderIcon) made));
        assertEquals("Folder 1", String.valueOf(((FolderIcon) made).mFolderName.getText()));

        // Music dropped on the new folder joins it last; the folder keeps that order when the home loads again
        // from its rows (a theme change reloads it, as a restart does).
        dragOnto(home, HomeUser.icon(home, "Music"), made);
        assertEquals(List.of("Settings", "Camera", "Music"), titles((FolderIcon) made));
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertEquals(List.of("Settings", "Camera", "Music"), titles((FolderIcon) HomeUser.icon(home, "Folder 1")));
    }

    /**
     * A drag of the view onto the target, lifted where the target shows while the drag lasts: the pages shrink
     * to edit mode under the drop-target bar.
     */
    public static void dragOnto(HwLauncher home, View view, View target) {
        int[] from = HomeUser.centre(home, view);
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.centre(home, target));
    }

    static List<String> titles(FolderIcon folder) {
        List<String> titles = new ArrayList<>();
        for (ShortcutInfo item : folder.getFolderInfo().getFolderShortcutList()) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }
}
