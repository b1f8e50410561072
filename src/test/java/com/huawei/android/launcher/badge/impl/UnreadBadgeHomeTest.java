package com.huawei.android.launcher.badge.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragHomeTest;
import com.huawei.android.launcher.FolderDragHomeTest;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * M1: another app sets unread counts through LauncherProvider.call; the started home shows them on
 * the app's icon, and a folder shows the sum of its apps' counts; a count set again replaces it. An
 * app dragged out of the folder takes its count with it, one without a count dropped in adds none.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnreadBadgeHomeTest {
    private static final Uri BADGE = Uri.parse("content://com.huawei.android.launcher.settings/badge");

    private HwLauncher mHome;

    @Test
    public void countsThatAppsSetShowOnTheirIconsAndFolders() {
        mHome = HomeUser.start();

        setCount("com.android.camera2", "com.android.camera.CameraLauncher", 5);
        setCount("com.android.calculator2", "com.android.calculator2.Calculator", 2);
        setCount("com.android.documentsui", "com.android.documentsui.LauncherActivity", 3);

        ShortcutInfo camera = (ShortcutInfo) icon("Camera").getTag();
        assertEquals(5, camera.getUnreadCount());
        assertNotNull(camera.getUnReadNumBitmap());
        assertEquals(5, ((FolderIcon) icon("Tools")).getFolderInfo().getUnreadCount());

        setCount("com.android.camera2", "com.android.camera.CameraLauncher", 1);
        assertEquals(1, camera.getUnreadCount());

        // Calculator dragged out of the open Tools to the empty cell (1,2): Tools shows Files' 3, Calculator its 2.
        FolderIcon tools = (FolderIcon) icon("Tools");
        CellLayout page = (CellLayout) mHome.getWorkspace().getPageAt(0);
        CellLayout inFolder = (CellLayout) DragHomeTest.open(mHome, tools).getFolderWorkspace().getChildAt(0);
        int[] from = HomeUser.centre(mHome, inFolder.getChildAt(0, 0));
        int[] below = HomeUser.cellShown(mHome, page, 2, 3);
        HomeUser.longPress(mHome, from);
        HomeUser.moveAndHold(mHome, from, below, 1500);
        HomeUser.dragTo(mHome, below, () -> HomeUser.cellShown(mHome, page, 1, 2));
        HomeUser.frames(mHome, 1000);
        assertEquals("folder \"Tools\": Files, Recorder", StartRunner.label(tools.getFolderInfo()));
        assertEquals(3, tools.getFolderInfo().getUnreadCount());
        assertEquals(2, ((ShortcutInfo) icon("Calculator").getTag()).getUnreadCount());

        // Music, with no count, dropped on Tools: still 3.
        FolderDragHomeTest.dragOnto(mHome, icon("Music"), tools);
        HomeUser.frames(mHome, 1000);
        assertEquals("folder \"Tools\": Files, Recorder, Music", StartRunner.label(tools.getFolderInfo()));
        assertEquals(3, tools.getFolderInfo().getUnreadCount());
    }

    private void setCount(String pkg, String cls, int count) {
        Bundle extras = new Bundle();
        extras.putString("package", pkg);
        extras.putString("class", cls);
        extras.putInt("badgenumber", count);
        mHome.getContentResolver().call(BADGE, "change_badge", null, extras);
        // a change to a followed count is read after the observer's short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View icon(String title) {
        View[] found = new View[1];
        mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof com.huawei.android.launcher.ItemInfo
                        && title.equals(String.valueOf(((com.huawei.android.launcher.ItemInfo) child.getTag()).getTitle()))) {
                    found[0] = child;
                }
            }
        });
        assertNotNull(title, found[0]);
        return found[0];
    }
}
