package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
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
 * in landscape (a phone's goes to the right), holds the preset's dock apps and takes an app dropped beside them;
 * the mouse over an icon lifts an enlarged copy of it, which goes when the mouse leaves; a right click
 * on the empty desktop opens its menu, whose settings row opens the home's settings.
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
        View last = dockIcon(layout, "Messaging");
        assertEquals(com.huawei.android.launcher.productivity.data.ProductivityDockData.getDockCellWidth(), last.getWidth());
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

        // The mouse over Camera lifts an enlarged copy of it; moved on to the empty desktop, the copy goes.
        com.huawei.android.launcher.productivity.LauncherGenericMotionListener hover =
                com.huawei.android.launcher.productivity.LauncherGenericMotionListener.getInstance();
        View camera = HomeUser.icon(home, "Camera");
        mouse(home, MotionEvent.ACTION_HOVER_MOVE, 0, HomeUser.centre(home, camera));
        assertTrue(hover.isEnterBitmap());
        assertEquals(camera, hover.getCurrentHoverView());
        mouse(home, MotionEvent.ACTION_HOVER_MOVE, 0, new int[] {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() / 2});
        assertFalse(hover.isEnterBitmap());
        assertEquals(1f, camera.getAlpha(), 0f);

        // A right click on the empty desktop opens its menu (edit, wallpaper, settings); a tap on
        // "Home screen settings" opens the home's settings and closes the menu.
        int[] empty = {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() / 2};
        // The mouse moved between press and release: no menu.
        mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, empty);
        mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, new int[] {empty[0] + 40, empty[1]});
        assertNull(home.getDragLayer().findViewById(R.id.desktop_settings));
        mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, empty);
        mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, empty);
        View settings = home.getDragLayer().findViewById(R.id.desktop_settings);
        assertTrue(settings.isShown());
        assertTrue(home.getDragLayer().findViewById(R.id.edit_desktop).isShown());
        assertTrue(home.getDragLayer().findViewById(R.id.choose_wallpaper).isShown());
        int[] row = HomeUser.centre(home, settings);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, row[0], row[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, row[0], row[1]);
        HomeUser.idle(500);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeMoreSettings.class.getName(), opened.getComponent().getClassName());
        assertNull(home.getDragLayer().findViewById(R.id.desktop_settings));
    }

    private static View dockIcon(CellLayout dock, String title) {
        for (int i = 0; i < dock.getShortcutsAndWidgets().getChildCount(); i++) {
            View icon = dock.getShortcutsAndWidgets().getChildAt(i);
            if (icon.getTag() instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) icon.getTag()).getTitle()))) {
                return icon;
            }
        }
        throw new AssertionError("no dock icon " + title);
    }

    /** A press or release of a mouse button at the point of the drag layer. */
    private static void mouse(Launcher home, int action, int buttons, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0];
        coords[0].y = at[1];
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, properties, coords, 0, buttons, 1f, 1f, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
        event.setActionButton(MotionEvent.BUTTON_SECONDARY);
        home.getDragLayer().dispatchGenericMotionEvent(event);
        event.recycle();
        HomeUser.idle(300);
    }
}
