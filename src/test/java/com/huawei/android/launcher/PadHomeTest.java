package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.quickstep.HostTasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
        shadows = {HomeUser.Shortcuts.class, HostTasks.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadHomeTest {
    @Test
    public void tabletStartsWithTheProductivityDock() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        // The tablet's customisation: the home turns with the screen.
        ShadowSystemProperties.override("launcher.cust.cfg_dirs", new File(URI.create(String.valueOf(
                PadHomeTest.class.getResource("/tablet/xml/hw_launcher_default_config.xml")))).getParentFile().getParent());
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

        // D10: the user unlocks and opens Email from elsewhere: the first tasks the home reads on its
        // way out are those it has seen, and its dock's recent area stays away. Gallery, then Camera,
        // opened from the page and left for the home: the recent area shows them, newest last;
        // Music, opened too, is in the dock already and is not added. A tap on Gallery there opens it.
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        leaveAndReturn(home, tasks, StartRunner.DEVICE_APPS[7]);
        CellLayout recent = dock.getRecentLayout();
        assertNull(recent.getParent());
        openAndReturn(home, HomeUser.icon(home, "Gallery"), tasks, StartRunner.DEVICE_APPS[1]);
        openAndReturn(home, HomeUser.icon(home, "Camera"), tasks, StartRunner.DEVICE_APPS[0]);
        openAndReturn(home, dockIcon(layout, "Music"), tasks, StartRunner.DEVICE_APPS[6]);
        assertEquals(dock, recent.getParent());
        assertEquals("Gallery Camera ", titles(recent));
        View gallery = dockIcon(recent, "Gallery");
        assertTrue(gallery.isShown());
        assertTrue(gallery.getWidth() > 0 && dockIcon(recent, "Camera").getLeft() >= gallery.getRight());
        int[] at = HomeUser.centre(home, gallery);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(300);
        assertEquals("com.android.gallery3d", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    private static String titles(CellLayout layout) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
            titles.append(((ItemInfo) layout.getShortcutsAndWidgets().getChildAt(i).getTag()).getTitle()).append(' ');
        }
        return titles.toString();
    }

    /** A tap on the icon opens its app (package, activity, label), and the user comes back home. */
    private static void openAndReturn(HwLauncher home, View icon, List<ActivityManager.RecentTaskInfo> recent,
            String[] app) {
        int[] at = HomeUser.centre(home, icon);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(300);
        assertEquals(app[0], shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        leaveAndReturn(home, recent, app);
    }

    /**
     * The system's side: the home is paused and stopped while the app is the visible task, at the
     * head of recents (newest first; each app's task id is its place in the device's apps); then
     * the home comes back.
     */
    private static void leaveAndReturn(HwLauncher home, List<ActivityManager.RecentTaskInfo> recent, String[] top) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = java.util.Arrays.asList(StartRunner.DEVICE_APPS).indexOf(top) + 1;
        task.persistentId = task.taskId;
        task.baseActivity = new ComponentName(top[0], top[1]);
        task.topActivity = task.baseActivity;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(task.baseActivity);
        task.userId = Process.myUserHandle().getIdentifier();
        task.lastActiveTime = SystemClock.uptimeMillis();
        task.taskDescription = new ActivityManager.TaskDescription(top[2]);
        recent.removeIf(old -> old.taskId == task.taskId);
        recent.add(0, task);
        ActivityManager.RunningTaskInfo visible = new ActivityManager.RunningTaskInfo();
        visible.taskId = task.taskId;
        visible.id = task.taskId;
        visible.baseActivity = task.baseActivity;
        visible.topActivity = task.topActivity;
        visible.isVisible = true;
        ActivityManager tasks = home.getSystemService(ActivityManager.class);
        shadowOf(tasks).setRecentTasks(new ArrayList<>(recent));
        shadowOf(tasks).setTasks(java.util.Collections.singletonList(visible));
        system.callActivityOnStop(home);
        HomeSettles.settle(home);
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        HomeSettles.settle(home);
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
