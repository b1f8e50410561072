package com.huawei.android.launcher.newsimpleui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.Supplier;

/**
 * X3 (issue 157) on the tablet held upright: NewSimpleHomeTest's home (a class of its own, as the grid's sizes are the
 * process's, kept from the first home a JVM starts). Music lifted back on its own cell stays; Gallery held on Camera's
 * picture as the shrunk page draws it makes Folder 1; Settings held on an empty cell moves there; after a restart the
 * same page, Folder 1 drawn whole, and Music held on Settings' cell makes Folder 2.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w800dp-h1280dp-port-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSimpleUprightHomeTest {
    @Test
    public void holdsOnTheUprightTabletsPage() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start(NewSimpleHomeTest::switchToNewSimple);
        HomeSettles.settle(home);
        held(home, "Music", () -> picture(home, "Music"));
        held(home, "Gallery", () -> picture(home, "Camera"));
        held(home, "Settings", () -> HomeUser.cellShown(home, page(home), 2, 1));
        String moved = "Page 1\n  (0,0) folder \"Folder 1\": Camera, Gallery\n  (0,1) Music\n  (2,1) Settings\nPage 2";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).startsWith(moved));
        HwLauncher again = DockHomeTest.restart(home);
        HomeSettles.settle(again);
        assertTrue(StartRunner.describe(again), StartRunner.describe(again).startsWith(moved));
        View folder = HomeUser.icon(again, "Folder 1");
        Rect shown = new Rect();
        assertTrue(folder instanceof FolderIcon && folder.getGlobalVisibleRect(shown)
                && shown.width() == folder.getWidth() && shown.height() == folder.getHeight());
        held(again, "Music", () -> HomeUser.cellShown(again, page(again), 2, 1));
        assertTrue(StartRunner.describe(again), StartRunner.describe(again).startsWith("Page 1\n"
                + "  (0,0) folder \"Folder 1\": Camera, Gallery\n  (2,1) folder \"Folder 2\": Settings, Music\nPage 2"));
        com.huawei.android.launcher.WorkProfileHomeTest.shot(again, "/tmp/newsimple-upright.png");
    }

    private static CellLayout page(HwLauncher home) {
        return (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
    }

    /** The centre of the app's picture where the page draws it (edit mode shrinks the page), in the drag layer. */
    private static int[] picture(HwLauncher home, String app) {
        BubbleTextView icon = (BubbleTextView) HomeUser.icon(home, app);
        Rect drawn = new Rect();
        icon.getIconBounds(drawn);
        int[] at = {drawn.centerX(), drawn.centerY()};
        home.getDragLayer().getDescendantCoordRelativeToSelf(icon, at);
        return at;
    }

    /**
     * The app long-pressed on the page and moved 200 px down (the drag starts), then held on the point the target gives
     * once the page has shrunk, and lifted.
     */
    private static void held(HwLauncher home, String app, Supplier<int[]> target) {
        int[] from = HomeUser.centre(home, HomeUser.icon(home, app));
        HomeUser.longPress(home, from);
        int[] down = {from[0], from[1] + 200};
        HomeUser.moveAndHold(home, from, down, 0);
        HomeUser.dragTo(home, down, target);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
    }
}
