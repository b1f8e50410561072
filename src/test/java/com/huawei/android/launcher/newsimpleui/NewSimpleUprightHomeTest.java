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
 * X3 on the tablet held upright: NewSimpleHomeTest's home (a class of its own, as the grid's sizes are the
 * process's, kept from the first home a JVM starts). Music lifted back on its own cell stays; Gallery held on Camera's
 * picture as the shrunk page draws it makes Folder 1; Settings held on an empty cell moves there; in the dock (D2),
 * Contacts lifted back stays, page 2's apps held on Contacts' and Messaging's pictures (centre, a third above) and on
 * Phone's cell make folders; after a restart the
 * same, Folder 1 and the dock drawn whole, and Music held on Settings' cell makes a folder.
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
        held(home, "Music", () -> picture(home, "Music", 0));
        held(home, "Gallery", () -> picture(home, "Camera", 0));
        held(home, "Settings", () -> HomeUser.cellShown(home, page(home), 2, 1));
        // The dock (D2): Contacts lifted back on its own cell; page 2's apps held on Contacts' and Messaging's pictures
        // (centre; a third of the icon above) and on Phone's cell
        // centre.
        int width = home.getDragLayer().getWidth();
        HomeUser.swipe(home, width * 7 / 8, width / 8, home.getDragLayer().getHeight() / 2);
        held(home, "Contacts", () -> picture(home, "Contacts", 0));
        held(home, "Email", () -> picture(home, "Contacts", 0));
        held(home, "Browser", () -> picture(home, "Messaging", -1));
        held(home, "Calculator", () -> HomeUser.centre(home, item(home, "Phone")));
        String moved = "(?s)Page 1\n  \\(0,0\\) folder \"Folder 1\": Camera, Gallery\n  \\(0,1\\) Music\n  \\(2,1\\) Settings\n"
                + "Page 2\n  \\(0,1\\) Files\n  \\(1,1\\) Recorder\nDock\n  \\(0\\) folder .*: Phone, Calculator\n"
                + "  \\(1\\) folder .*: Contacts, Email\n  \\(2\\) folder .*: Messaging, Browser\n";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).matches(moved));
        HwLauncher again = DockHomeTest.restart(home);
        HomeSettles.settle(again);
        assertTrue(StartRunner.describe(again), StartRunner.describe(again).matches(moved));
        android.view.ViewGroup docked = again.getHotseat().getLayout().getShortcutsAndWidgets();
        for (int i = -1; i < docked.getChildCount(); i++) { // Folder 1 and the dock's folders drawn whole
            View folder = i < 0 ? HomeUser.icon(again, "Folder 1") : docked.getChildAt(i);
            Rect shown = new Rect();
            assertTrue(folder.getTag() + " " + shown, folder instanceof FolderIcon && folder.getGlobalVisibleRect(shown)
                    && shown.width() == folder.getWidth() && shown.height() == folder.getHeight());
        }
        held(again, "Music", () -> HomeUser.cellShown(again, page(again), 2, 1));
        assertTrue(StartRunner.describe(again), StartRunner.describe(again).startsWith("Page 1\n"
                + "  (0,0) folder \"Folder 1\": Camera, Gallery\n  (2,1) folder \"Folder 5\": Settings, Music\nPage 2"));
        com.huawei.android.launcher.WorkProfileHomeTest.shot(again, "/tmp/newsimple-upright.png");
    }

    private static CellLayout page(HwLauncher home) {
        return (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
    }

    /** The app on the page, else in the dock. */
    private static View item(HwLauncher home, String app) {
        try {
            return HomeUser.icon(home, app);
        } catch (AssertionError inTheDock) {
            return DockHomeTest.dockIcon(home.getHotseat().getLayout(), app);
        }
    }

    /**
     * The centre of the app's picture where the page or dock draws it (edit mode shrinks the page), moved the given
     * thirds of the picture down, in the drag layer.
     */
    private static int[] picture(HwLauncher home, String app, int thirds) {
        BubbleTextView icon = (BubbleTextView) item(home, app);
        Rect drawn = new Rect();
        icon.getIconBounds(drawn);
        int[] at = {drawn.centerX(), drawn.centerY() + thirds * drawn.height() / 3};
        home.getDragLayer().getDescendantCoordRelativeToSelf(icon, at);
        return at;
    }

    /**
     * The app long-pressed and moved 200 px towards the window's middle (the drag starts), then held on the point the
     * target gives once the page has shrunk, and lifted.
     */
    private static void held(HwLauncher home, String app, Supplier<int[]> target) {
        int[] from = HomeUser.centre(home, item(home, app));
        HomeUser.longPress(home, from);
        int[] down = {from[0], from[1] + (from[1] > home.getDragLayer().getHeight() / 2 ? -200 : 200)};
        HomeUser.moveAndHold(home, from, down, 0);
        HomeUser.dragTo(home, down, target);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
    }
}
