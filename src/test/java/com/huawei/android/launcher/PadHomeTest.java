package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.UserManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * T1: the home on a tablet (a large landscape screen) with the productivity dock on
 * (hw_mc.launcher.pad_productivity_dock_enable): the application starts (the dock's size is set
 * before the providers exist, and a tablet is no two-panel fold to ask the display mode of), and
 * the home shows the preset's pages. A tablet keeps its navigation bar, and so the dock, at the bottom
 * in landscape (a phone's goes to the right), holds the preset's dock apps and takes an app dropped beside them;
 * the mouse over an icon lifts an enlarged copy of it, which goes when the mouse leaves; a right click
 * on the empty desktop opens its menu, whose settings row opens the home's settings. D10: the apps the
 * user opens show in the dock's recent area, newest first. T1: the keys move the focus along the icons,
 * and the arrows along the rows of the desktop menu; in recents opened by Alt+Tab, the opening marks the card
 * Alt released starts, and each Tab marks the card it moves the focus to; a task the system removes takes its
 * marked card along.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadHomeTest {
    @Test
    public void tabletStartsWithTheProductivityDock() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        // The tablet's customisation: the home turns with the screen.
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/tablet/xml/hw_launcher_default_config.xml"));
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);

        assertTrue(Utilities.isPad());
        assertTrue(Settings.isProductivityDockEnable());
        // Tools' cell, around its icon and title, shows the page as beside it.
        View tools = HomeUser.icon(home, "Tools");
        int[] corner = new int[2];
        tools.getLocationInWindow(corner);
        android.graphics.Bitmap drawn = CardGroupsHomeTest.draw(home);
        assertEquals(Integer.toHexString(drawn.getPixel(corner[0] - 4, corner[1] + 4)),
                Integer.toHexString(drawn.getPixel(corner[0] + 4, corner[1] + 4)));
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
        // opened from the page and left for the home: the recent area shows them, newest first from
        // the dock; Music, opened too, is in the dock already and is not added. Settings, then Browser
        // (opened from elsewhere): the area shows its three newest, Gallery stands past its end. A tap
        // on Camera there opens it.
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
        assertTrue(recent.getLeft() > layout.getRight());
        assertEquals("Camera Gallery ", shown(recent));
        openAndReturn(home, HomeUser.icon(home, "Settings"), tasks, StartRunner.DEVICE_APPS[2]);
        leaveAndReturn(home, tasks, StartRunner.DEVICE_APPS[8]);
        assertEquals(4, recent.getShortcutsAndWidgets().getChildCount());
        assertEquals("Browser Settings Camera ", shown(recent));
        int[] at = HomeUser.centre(home, dockIcon(recent, "Camera"));
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(300);
        assertEquals("com.android.camera2", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // T1, keyboard focus: TAB leaves touch mode, the window's focus goes to the page. With the
        // focus there, a right click on the empty desktop opens its menu: TAB stays (the open menu
        // takes the keys); the arrows walk its rows (Down to the last row, on round to the first;
        // Up back), each row lit as it takes the focus; TAB on a row stays there; Enter on Settings
        // opens the home's settings, and the focus is on the page again.
        key(home, KeyEvent.KEYCODE_TAB);
        assertEquals("page", focused(home));
        mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, empty);
        mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, empty);
        StringBuilder rows = new StringBuilder();
        for (int keyCode : new int[] {KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_TAB}) {
            key(home, keyCode);
            rows.append(focusedRow(home)).append(", ");
        }
        assertEquals("page, Settings lit, Edit home screen lit, Wallpapers lit, Edit home screen lit, "
                + "Settings lit, Settings lit, ", rows.toString());
        key(home, KeyEvent.KEYCODE_ENTER);
        assertEquals(HomeMoreSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(home.getDragLayer().findViewById(R.id.desktop_settings));
        assertEquals("page", focused(home));

        // Page Down (the page takes no key: the home's own) turns to page 2 and its first icon, Page
        // Up back, and again on the first page it stays there. Then TAB moves the focus along the
        // icons with the home's frame: the page's (the folder too), the dock's, the recent area's
        // shown apps; the arrows move it by rows and columns.
        StringBuilder focus = new StringBuilder();
        StringBuilder pages = new StringBuilder();
        int[] keys = {KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB,
            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_TAB,
            KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN};
        for (int keyCode : keys) {
            key(home, keyCode);
            focus.append(focused(home)).append(", ");
            pages.append(home.getWorkspace().getCurrentPage() + 1);
        }
        assertEquals("2 Email, Camera, Camera, [Camera], [Gallery], [Settings], [Tools], [dock Phone], "
                + "[dock Contacts], [dock Messaging], [dock Music], [recent Browser], [recent Settings], [recent Camera], "
                + "[Tools], [Settings], [dock Phone], ", focus.toString());
        assertEquals("21111111111111111", pages.toString());

        // T1, Alt+Tab over Browser in front (the home paused and stopped, without the window focus):
        // the system opens recents on the six tasks (its command for Alt+Tab, through the gesture service),
        // Settings' card, the one used before, in the middle;
        // each Tab, Alt held, moves the focus on, round to the oldest: Browser's, Email's, then Gallery's
        // card is drawn on the keyboard's plate behind its header, the other cards in the window not.
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        RecentsView<?> recents = home.getRecentOverviewPanel();
        altTabOverApp(home, service, 9, StartRunner.DEVICE_APPS[8]);
        HostTasks.settleUntil(() -> recents.isShown() && recents.getChildCount() == 6);
        HomeUser.frames(home, 1000);
        // The opening marks the card Alt released would start, Settings'; so too with the cards bound after the
        // opening.
        assertEquals("Settings", marked(home, recents));
        StringBuilder marked = new StringBuilder();
        for (int tab = 0; tab < 3; tab++) {
            key(home, KeyEvent.KEYCODE_TAB, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, 400);
            marked.append(marked(home, recents)).append(", ");
        }
        assertEquals("Browser, Email, Gallery, ", marked.toString());

        // Two more Tabs 100 ms apart (the view still turning to the first one's card) mark Camera's, then
        // Music's card; Alt released, the system's next-task command (binder +3)
        // starts Music's task, the focused card.
        marked.setLength(0);
        for (int tab = 0; tab < 2; tab++) {
            key(home, KeyEvent.KEYCODE_TAB, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, 100);
            marked.append(marked(home, recents)).append(", ");
        }
        assertEquals("Camera, Music, ", marked.toString());
        SystemUiSide.CALLS.clear();
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 3, Parcel.obtain(), Parcel.obtain(), 0);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 7"), SystemUiSide.CALLS);

        // A second round: Back closes recents and the user is in Music; Alt+Tab over it opens recents with Browser's
        // card, the one used before Music, marked in the middle; a Tab marks Music's card and Alt released starts its
        // task 7.
        key(home, KeyEvent.KEYCODE_BACK);
        leaveAndReturn(home, tasks, StartRunner.DEVICE_APPS[6]);
        altTabOverApp(home, service, 7, StartRunner.DEVICE_APPS[6]);
        HostTasks.settleUntil(() -> recents.isShown() && recents.getChildCount() == 6);
        HomeUser.frames(home, 1000);
        assertEquals("Browser", marked(home, recents));
        com.huawei.android.launcher.quickstep.views.TaskView middle = recents.getTaskViewAt(4);
        int[] left = new int[2];
        middle.getLocationInWindow(left);
        assertEquals("Browser's card at x " + left[0], home.getWindow().getDecorView().getWidth() / 2, left[0] + middle.getWidth() / 2, 1);
        key(home, KeyEvent.KEYCODE_TAB, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, 400);
        assertEquals("Music", marked(home, recents));
        SystemUiSide.CALLS.clear();
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 3, Parcel.obtain(), Parcel.obtain(), 0);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 7"), SystemUiSide.CALLS);

        // G3: the system removes Music's task while recents show: the marked card goes with it.
        android.app.ActivityTaskManager.getInstance().removeTask(7);
        HostTasks.settleUntil(() -> recents.getChildCount() == 5);
        assertEquals(5, recents.getChildCount());
        assertEquals("", marked(home, recents));
    }

    /**
     * T1: with five tasks, Alt+Tab over Files opens recents at Calculator's card; two Tabs 100 ms apart
     * turn the view, round past Files', to Camera's card, which the opening did not load: it is drawn marked with
     * its app's title while the view turns to it.
     */
    @Test
    public void cardsTabbedIntoViewShowTheirApps() throws Exception {
        HwLauncher home = tabletHome();
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            leaveAndReturn(home, tasks, StartRunner.DEVICE_APPS[i]);
        }
        IBinder service = SystemUiSide.connect().onBind(new Intent());
        RecentsView<?> recents = home.getRecentOverviewPanel();
        altTabOverApp(home, service, 5, StartRunner.DEVICE_APPS[4]);
        HostTasks.settleUntil(() -> recents.isShown() && recents.getChildCount() == 5);
        HomeUser.frames(home, 1000);
        assertEquals("Calculator", marked(home, recents));
        key(home, KeyEvent.KEYCODE_TAB, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, 100);
        key(home, KeyEvent.KEYCODE_TAB, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, 100);
        assertEquals("Camera", marked(home, recents));
        assertEquals("Camera", ((android.widget.TextView) recents.getTaskViewAt(0).findViewById(R.id.app_label)).getText().toString());

        // T1: Back; Alt+Tab over Files again and Back before the system lists the tasks: the recents
        // key then opens recents with no card marked.
        key(home, KeyEvent.KEYCODE_BACK);
        leaveAndReturn(home, tasks, StartRunner.DEVICE_APPS[4]);
        altTabOverApp(home, service, 5, StartRunner.DEVICE_APPS[4], true);
        service.transact(IBinder.FIRST_CALL_TRANSACTION, Parcel.obtain(), Parcel.obtain(), 0);
        HostTasks.settleUntil(() -> recents.isShown() && recents.getChildCount() == 5);
        HomeUser.frames(home, 1000);
        assertEquals("", marked(home, recents));
    }

    /**
     * Alt+Tab over the app in front (the home paused, stopped and without the window focus, the task stack's
     * listeners told): the system sends its command (binder +1), then brings the home to the front for the
     * start the home asked: restarted, resumed and focused, the start's window animation run (the app's window
     * closing). The system lists the tasks to the background only then, and the cards are bound.
     */
    private static void altTabOverApp(HwLauncher home, IBinder service, int appTask, String[] app) throws Exception {
        altTabOverApp(home, service, appTask, app, false);
    }

    /** The same, with Back pressed, if asked, before the system lists the tasks. */
    private static void altTabOverApp(HwLauncher home, IBinder service, int appTask, String[] app, boolean back) throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        HostTasks.toFront(appTask);
        RecentsView<?> recents = home.getRecentOverviewPanel();
        View before = recents.getChildAt(0);
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);
        HomeSettles.settle(home);
        shadowOf(home.getApplication()).clearNextStartedActivities();
        HostTasks.listingHeld = new java.util.concurrent.CountDownLatch(1);
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 1, Parcel.obtain(), Parcel.obtain(), 0);
        HostTasks.settleUntil(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        android.os.Bundle options = shadowOf(home.getApplication()).getNextStartedActivityForResult().options;
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        SystemUiSide.runRemoteAnimation(android.app.ActivityOptions.fromBundle(options).getRemoteAnimationAdapter()
                .getRunner(), 0, SystemUiSide.window(appTask, RemoteAnimationTarget.MODE_CLOSING,
                        WindowConfiguration.ACTIVITY_TYPE_STANDARD, new ComponentName(app[0], app[1])),
                SystemUiSide.window(home.getTaskId(), RemoteAnimationTarget.MODE_OPENING,
                        WindowConfiguration.ACTIVITY_TYPE_HOME, home.getComponentName()));
        if (back) {
            key(home, KeyEvent.KEYCODE_BACK);
        }
        HostTasks.listingHeld.countDown();
        HostTasks.settleUntil(() -> recents.getChildCount() > 0 && recents.getChildAt(0) != before);
    }

    /**
     * C8/F1/T1 with the productivity dock: a long press and lift on Tools show the folder's menu, whose "Expand to card"
     * makes it a card folder, drawn. Tools stands in the last column, and its menu ends on it, in the window.
     */
    @Test
    public void folderMenuWithTheProductivityDock() throws Exception {
        HwLauncher home = tabletHome();
        View tools = HomeUser.icon(home, "Tools");
        int[] at = HomeUser.centre(home, tools);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        View menu = com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        int menuEnd = HomeUser.inDragLayer(home, menu, new int[] {menu.getWidth(), 0})[0];
        assertTrue(menuEnd + " in Tools' " + at[0], Math.abs(menuEnd - at[0]) < tools.getWidth() / 2);
        PopupHomeTest.tapRow(home, "Expand to card");
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i96-t1-card.png");
        View card = HomeUser.icon(home, "Tools");
        assertTrue(String.valueOf(card), card instanceof com.huawei.android.launcher.cardfolder.CardFolder);
        List<String> apps = new ArrayList<>();
        CloudFolderHomeTest.titles(card, apps);
        assertEquals(List.of("Calculator", "Files", "Recorder"), apps);
    }

    /**
     * T1: Tools expanded to a card; a right click (a mouse's down and button press, its button release
     * and up) on the card's empty lower part shows the card's menu, Rename and Shrink to folder, and one on Recorder
     * in it Recorder's, Uninstall.
     */
    @Test
    public void rightClickOnACardFolder() throws Exception {
        HwLauncher home = tabletHome();
        View tools = HomeUser.icon(home, "Tools");
        CardMenusHomeTest.tapMenu(home, tools, new int[] {tools.getWidth() / 2, tools.getHeight() / 2}, "Expand to card");
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        View card = HomeUser.icon(home, "Tools");
        StringBuilder menus = new StringBuilder();
        for (int[] at : new int[][] {HomeUser.inDragLayer(home, card, new int[] {card.getWidth() / 2, card.getHeight() * 3 / 4}),
                HomeUser.centre(home, CardMenusHomeTest.find(card, "Recorder"))}) {
            rightClick(home, at);
            HomeUser.frames(home, 800);
            PopupHomeTest.shot(home, "/tmp/i128-t1-" + menus.length() + ".png");
            View popup = com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
            for (String row : new String[] {"Rename", "Shrink to folder", "Uninstall"}) {
                View shown = popup == null ? null : CardMenusHomeTest.find(popup, row);
                menus.append(shown != null && shown.isShown() ? row + ", " : "");
            }
            menus.append(home.getDragLayer().findViewById(R.id.desktop_settings) != null ? "desktop's; " : "; ");
            key(home, KeyEvent.KEYCODE_BACK);
        }
        assertEquals("Rename, Shrink to folder, ; Uninstall, ; ", menus.toString());
    }

    /**
     * T1: a right click (press and release in place) on a page icon (Gallery) and on the dock's Phone opens that icon's
     * menu, not the desktop's; a release 40 px from the press opens none; then, after the desktop's menu closed by a
     * tap beside it,
     * a long press on Gallery shows its menu.
     */
    @Test
    public void rightClickOnAnIconOpensItsMenu() throws Exception {
        HwLauncher home = tabletHome();
        StringBuilder menus = new StringBuilder();
        for (View icon : new View[] {HomeUser.icon(home, "Gallery"), dockIcon(home.getHotseat().getLayout(), "Phone")}) {
            int[] at = HomeUser.centre(home, icon);
            mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, at);
            mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, at);
            com.huawei.android.launcher.popup.PopupContainerWithArrow popup =
                    com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
            menus.append(((ItemInfo) icon.getTag()).getTitle()).append(popup != null && popup.isShown() ? " menu" : " none")
                    .append(home.getDragLayer().findViewById(R.id.desktop_settings) != null ? " desktop's" : "").append(", ");
            key(home, KeyEvent.KEYCODE_BACK);
        }
        assertEquals("Gallery menu, Phone menu, ", menus.toString());
        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, at);
        mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, new int[] {at[0] + 40, at[1]});
        assertNull(com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home));
        // The desktop's menu, opened by a right click on the empty desktop and closed by a tap beside it,
        // leaves the next long press its menu.
        int[] empty = {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() / 2};
        mouse(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, empty);
        mouse(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, empty);
        assertTrue(home.getDragLayer().findViewById(R.id.desktop_settings).isShown());
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, empty[0] - 300, empty[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, empty[0] - 300, empty[1]);
        HomeUser.frames(home, 800);
        assertNull(home.getDragLayer().findViewById(R.id.desktop_settings));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        assertTrue(com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home).isShown());
    }

    /**
     * D10: Camera and Gallery dropped right of the dock's last app fill it to its maximum of 5; then
     * Settings and Music dropped there stay on the page, at their cells, and no drag view stays drawn.
     */
    @Test
    public void fullDockTakesNoMoreApps() throws Exception {
        HwLauncher home = tabletHome();
        fillTheDock(home, 0, 0);
        PopupHomeTest.shot(home, "/tmp/i114-d10.png");
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.endsWith("Dock\n  (0) Phone\n  (1) Contacts\n  (2) Messaging\n  (3) Camera\n  (4) Gallery\n"));
        assertTrue(shown, shown.startsWith("Page 1\n  (2,0) Settings\n  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\nPage 2"));
        LauncherApplication app = (LauncherApplication) home.getApplication();
        try (android.database.Cursor rows = app.getContentResolver().query(LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build(),
                new String[] {"container", "cellX", "cellY"}, "title=?", new String[] {"Settings"}, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("-100 2 0", rows.getLong(0) + " " + rows.getInt(1) + " " + rows.getInt(2));
        }
    }

    /**
     * D10: as above, Settings held at the page's right edge until the page turned once, Music until it
     * turned twice, each then dropped right of the dock's last app: refused, back on page 1, and no drag view left.
     */
    @Test
    public void fullDockRefusesAfterAPageTurn() throws Exception {
        HwLauncher home = tabletHome();
        fillTheDock(home, 1, 2);
        PopupHomeTest.shot(home, "/tmp/i128-d10-on.png");
        assertTrue(StartRunner.describe(home).startsWith("Page 1\n  (2,0) Settings\n  (3,0) folder \"Tools\": Calculator,"
                + " Files, Recorder\n  (0,1) Music\nPage 2"));
    }

    /**
     * D2 in the tablet's dock, the productivity dock on: Contacts lifted back on its own cell makes no
     * folder; Settings held on Contacts and Camera on Phone make folders there, the dock's count unchanged; Gallery
     * held on Folder 1 goes into it; Music held over the
     * dock's top edge, above Messaging's far side and out of the folder radius, is put in a cell after it. A tap on
     * Folder 1 opens it with its three apps; the dock is the same after a restart.
     */
    @Test
    public void foldersInTheTabletsDock() throws Exception {
        tabletsDock(List.of("Folder 2", "Folder 1", "Messaging", "Music"), "/tmp/dockfolder-tablet.png");
    }

    /** The same in Arabic, right to left (Phone at the right). */
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl-w1280dp-h800dp-land-xhdpi")
    public void foldersInTheTabletsDockRightToLeft() throws Exception {
        tabletsDock(List.of("Folder \u0662", "Folder \u0661", "Messaging", "Music"), "/tmp/dockfolder-tablet-rtl.png");
    }

    static void tabletsDock(List<String> dock, String shot) throws Exception {
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        tabletsDockAsSet(dock, shot);
    }

    /**
     * The dock's steps on the tablet, the productivity dock's switch as set: Contacts lifted back on its own cell, then
     * Settings held on Contacts' centre, Camera a third of the picture below Phone's, Gallery a third left of Folder
     * 1's, Music over the dock's top edge (out of the radius), page 2's Email a third right of Folder 2's picture and
     * Browser a third above Folder 1's, Folder 2 pressed on its picture and dragged to page 2, taps on Messaging's and
     * the folder's pictures, and a restart.
     */
    static void tabletsDockAsSet(List<String> dock, String shot) throws Exception {
        // A second's wait before the home starts, as DockFolderHomeTest's Arabic start: without it the Arabic tablet
        // home first shows an empty page.
        tabletsDockAsSet(dock, shot, () -> HomeUser.start(() -> HomeUser.idle(1000)));
    }

    /** The same on the home that the supplier starts (the drawer home). */
    public static void tabletsDockAsSet(List<String> dock, String shot, java.util.function.Supplier<HwLauncher> start)
            throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = start.get();
        HomeSettles.settle(home);
        int[] own = HomeUser.centre(home, DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Contacts"));
        int[] aside = {own[0] - 30, own[1] - 30};
        HomeUser.longPress(home, own);
        HomeUser.moveAndHold(home, own, aside, 300);
        heldOnTheIcon(home, aside, "Contacts", 0);
        assertEquals(List.of("Phone", "Contacts", "Messaging"), DockFolderHomeTest.rows(home));
        heldOnTheIcon(home, longPressed(home, "Settings"), "Contacts", 0);
        assertEquals(List.of("Phone", dock.get(1), "Messaging"), DockFolderHomeTest.rows(home));
        int third = ((BubbleTextView) DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Phone")).getIconSize() / 3;
        heldOnTheIcon(home, longPressed(home, "Camera"), "Phone", third);
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Gallery")), dock.get(1),
                new int[] {-third, 0});
        assertEquals(dock.subList(0, 3), DockFolderHomeTest.rows(home));
        int[] from = longPressed(home, "Music");
        int after = home.getHotseat().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -40 : 40;
        int[] edge = {HomeUser.centre(home, DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Messaging"))[0] + after,
                HomeUser.inDragLayer(home, home.getHotseat(), new int[2])[1] + 16};
        HomeUser.moveAndHold(home, from, edge, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, edge[0], edge[1]);
        HomeUser.frames(home, 1000);
        assertEquals(dock, DockFolderHomeTest.rows(home));
        // Page 2's Email held a third right of Folder 2's picture and Browser a third above Folder 1's join them.
        int width = home.getDragLayer().getWidth();
        boolean rtl = home.getHotseat().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        HomeUser.swipe(home, rtl ? width / 4 : width * 3 / 4, rtl ? width * 3 / 4 : width / 4,
                HomeUser.centre(home, home.getWorkspace())[1]);
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Email")), dock.get(0),
                new int[] {third, 0});
        DockHomeTest.heldOnDockIcon(home, HomeUser.centre(home, HomeUser.icon(home, "Browser")), dock.get(1),
                new int[] {0, -third});
        assertEquals(dock, DockFolderHomeTest.rows(home));
        // Folder 2 pressed on its picture and dragged onto the page shown leaves the dock and lands there.
        int[] folder = DockHomeTest.onPicture(home, dock.get(0), new int[2]);
        HomeUser.longPress(home, folder);
        CellLayout shownPage = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        HomeUser.dragTo(home, folder, () -> HomeUser.cellShown(home, shownPage, 1, 1));
        HomeUser.frames(home, 1000);
        List<String> left = dock.subList(1, dock.size());
        assertEquals(left, DockFolderHomeTest.rows(home));
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (1,1) folder \"" + dock.get(0) + "\": Phone, Camera, Email\n"));
        assertEquals(shownPage, HomeUser.icon(home, dock.get(0)).getParent().getParent());
        String id = String.valueOf(((ItemInfo) HomeUser.icon(home, dock.get(0)).getTag()).mId);
        try (android.database.Cursor row = home.getContentResolver().query(
                LauncherApplication.getLauncherPolicy().getContentUri(), new String[] {"container", "cellX", "cellY"},
                "_id=?", new String[] {id}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("-100 1 1", row.getLong(0) + " " + row.getInt(1) + " " + row.getInt(2));
        }
        shadowOf(home).clearNextStartedActivities();
        for (String tapped : new String[] {"Messaging", dock.get(1)}) {
            int[] picture = DockHomeTest.onPicture(home, tapped, new int[2]);
            HomeUser.touch(home, MotionEvent.ACTION_DOWN, picture[0], picture[1]);
            HomeUser.touch(home, MotionEvent.ACTION_UP, picture[0], picture[1]);
            HomeUser.frames(home, 1000);
        }
        assertEquals("com.android.messaging", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(List.of("Contacts", "Settings", "Gallery", "Browser"),
                FolderHomeTest.titles(home.getWorkspace().getOpenFolder()));
        DockFolderHomeTest.keptOverARestart(home, left, shot);
    }

    /** The page's app pressed long; its point. */
    private static int[] longPressed(HwLauncher home, String app) {
        int[] from = HomeUser.centre(home, HomeUser.icon(home, app));
        HomeUser.longPress(home, from);
        return from;
    }

    /**
     * The held app moved from the point onto the centre of the dock's icon as it is drawn (the dock may make room; an
     * app's picture stands at the top of its cell), moved down by dy, lifted there.
     */
    public static void heldOnTheIcon(HwLauncher home, int[] from, String onDock, int dy) {
        HomeUser.dragTo(home, from, () -> {
            View icon = DockHomeTest.dockIcon(home.getHotseat().getLayout(), onDock);
            android.graphics.Rect drawn = new android.graphics.Rect(0, 0, icon.getWidth(), icon.getHeight());
            if (icon instanceof BubbleTextView) {
                ((BubbleTextView) icon).getIconBounds(drawn);
            }
            return HomeUser.inDragLayer(home, icon, new int[] {drawn.centerX(), drawn.centerY() + dy});
        });
        HomeUser.frames(home, 1000);
    }

    /**
     * Camera and Gallery dropped right of the dock's last app, then Settings and Music, each held first at the page's
     * right edge until the page turned the given times; after each drop no drag view is left drawn.
     */
    static void fillTheDock(HwLauncher home, int settingsTurns, int musicTurns) {
        CellLayout layout = home.getHotseat().getLayout();
        HomeUser.frames(home, 100);
        for (String title : new String[] {"Camera", "Gallery", "Settings", "Music"}) {
            int[] from = HomeUser.centre(home, HomeUser.icon(home, title));
            HomeUser.longPress(home, from);
            int turns = "Settings".equals(title) ? settingsTurns : "Music".equals(title) ? musicTurns : 0;
            // The drag begun and the pages in edit mode, the page it shows; held at the right edge, the pages turn.
            int[] moved = {from[0] - 40, from[1]};
            HomeUser.moveAndHold(home, from, moved, 300);
            from = moved;
            int page = home.getWorkspace().getNextPage();
            int[] edge = {home.getDragLayer().getWidth() - 4, from[1]};
            if (turns > 0) {
                HomeUser.moveAndHold(home, from, edge, 0);
                from = edge;
            }
            for (int held = 0; home.getWorkspace().getNextPage() < page + turns && held < 200; held++) {
                HomeUser.touch(home, MotionEvent.ACTION_MOVE, edge[0], edge[1]);
                HomeUser.frames(home, 50);
            }
            assertEquals(title + "'s page turns", page + turns, home.getWorkspace().getNextPage());
            View last = layout.getShortcutsAndWidgets().getChildAt(0);
            for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
                View app = layout.getShortcutsAndWidgets().getChildAt(i);
                last = app.isShown() && app.getLeft() > last.getLeft() ? app : last;
            }
            int[] to = HomeUser.centre(home, last);
            to[0] += Math.min(last.getWidth(), (home.getDragLayer().getWidth() - to[0]) / 2);
            // Brought over the page to above that point, then down into the dock, which places the app where it enters.
            int[] above = {to[0], HomeUser.inDragLayer(home, home.getHotseat(), new int[2])[1] - 8};
            HomeUser.moveAndHold(home, from, above, 0);
            HomeUser.moveAndHold(home, above, to, 300);
            HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
            HomeUser.frames(home, 1500);
            HomeSettles.settle(home);
            // No drag view is left drawn where the drop was.
            View left = CardMenusHomeTest.find(home.getDragLayer(), DragView.class);
            assertTrue(title + "'s drag view left", left == null || !left.isShown());
            // The user swipes back to page 1.
            for (int turn = 0; turn < turns; turn++) {
                HomeUser.swipe(home, edge[0] / 4, edge[0] * 3 / 4, home.getDragLayer().getHeight() / 2);
            }
        }
    }

    /** The home started and settled on a tablet with the productivity dock (the pad preset's switch). */
    private static HwLauncher tabletHome() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        return home;
    }

    /**
     * F1 on the tablet: Tools expanded to a card, a long press and lift on its lower left show the card's frame, and
     * its right handle pulled out a column makes it 3x2, kept and stored; its bottom or top handle pulled a row in
     * from 3x3 makes it 3x2.
     */
    @Test
    public void cardFolderPulledWiderOnTheTablet() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        View tools = HomeUser.icon(home, "Tools");
        CardMenusHomeTest.tapMenu(home, tools, new int[] {tools.getWidth() / 2, tools.getHeight() / 2}, "Expand to card");
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        View card = HomeUser.icon(home, "Tools");
        int[] at = HomeUser.inDragLayer(home, card, new int[] {card.getWidth() / 4, card.getHeight() * 3 / 4});
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
        View frame = CardMenusHomeTest.find(home.getDragLayer(), com.huawei.android.launcher.cardfolder.CardFolderResizeFrame.class);
        assertTrue("a frame", frame != null && frame.isShown());
        CellLayout page = (CellLayout) card.getParent().getParent();
        int column = HomeUser.cellShown(home, page, 1, 0)[0] - HomeUser.cellShown(home, page, 0, 0)[0];
        int[] from = {frame.getRight() - 6, (frame.getTop() + frame.getBottom()) / 2};
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        HomeUser.moveAndHold(home, from, new int[] {from[0] + column, from[1]}, 600);
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0] + column, from[1]);
        HomeUser.frames(home, 1000);
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i96b-3x2.png");
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) card.getLayoutParams();
        assertEquals("3x2", lp.cellHSpan + "x" + lp.cellVSpan);
        assertTrue(frame.getWidth() > column * 2);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        assertEquals("3", CardMenusHomeTest.column(app, favorites, ((ItemInfo) card.getTag()).getId(), "spanX"));
        // Its bottom handle pulled down a row: 3x3; then up a row: 3x2, kept and stored; down again, and its top
        // handle down a row: 3x2.
        int row = HomeUser.cellShown(home, page, 0, 1)[1] - HomeUser.cellShown(home, page, 0, 0)[1];
        for (int[] pull : new int[][] {{1, row, 3}, {1, -row, 2}, {1, row, 3}, {0, row, 2}}) {
            int[] handle = {(frame.getLeft() + frame.getRight()) / 2, pull[0] == 1 ? frame.getBottom() - 6 : frame.getTop() + 6};
            CardMenusHomeTest.pull(home, handle, 0, pull[1]);
            lp = (CellLayout.LayoutParams) card.getLayoutParams();
            assertEquals("3x" + pull[2], lp.cellHSpan + "x" + lp.cellVSpan);
            assertEquals(String.valueOf(pull[2]), CardMenusHomeTest.column(app, favorites, ((ItemInfo) card.getTag()).getId(), "spanY"));
            if (pull[1] < 0) {
                PopupHomeTest.shot(home, "/tmp/i110-f1-3x2.png");
            }
        }
    }

    /** The titles of the cards in the window that are drawn on a blue plate behind their header. */
    private static String marked(HwLauncher home, RecentsView<?> recents) {
        View window = home.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLACK);
        window.draw(new Canvas(drawn));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < recents.getChildCount(); i++) {
            com.huawei.android.launcher.quickstep.views.TaskView card = recents.getTaskViewAt(i);
            int[] at = new int[2];
            card.getLocationInWindow(at);
            int left = Math.max(at[0], 0);
            int right = Math.min(at[0] + card.getWidth(), window.getWidth());
            int pixel = right - left < 200 ? Color.BLACK : drawn.getPixel((left + right) / 2, at[1] + 8);
            if (Color.blue(pixel) > Color.red(pixel) + 60) {
                titles.append(titles.length() == 0 ? "" : " ").append(card.getTask().title);
            }
        }
        return titles.toString();
    }

    /**
     * The item that has the focus: its title, where it stands (page 2, the dock, the recent area),
     * in brackets when the home drew its focus frame around it.
     */
    private static String focused(HwLauncher home) {
        View view = home.getWindow().getDecorView().findFocus();
        if (!(view.getTag() instanceof ItemInfo)) {
            return view instanceof CellLayout ? "page" : String.valueOf(view);
        }
        ItemInfo item = (ItemInfo) view.getTag();
        String where = item.getContainer() == -101 ? (item.getId() == -2 ? "recent " : "dock ")
                : item.getScreenId() > 0 ? (item.getScreenId() + 1) + " " : "";
        String title = where + item.getTitle();
        return view.getBackground() instanceof android.graphics.drawable.BitmapDrawable ? "[" + title + "]" : title;
    }

    /** The menu's row that has the focus, "lit" when it shows the pressed colour; else the item. */
    private static String focusedRow(HwLauncher home) {
        View view = home.getWindow().getDecorView().findFocus();
        if (!(view instanceof android.widget.TextView) || view.getTag() instanceof ItemInfo) {
            return focused(home);
        }
        boolean isLit = view.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor()
                == home.getColor(R.color.popup_list_background_pressed);
        return ((android.widget.TextView) view).getText() + (isLit ? " lit" : "");
    }

    /** A key pressed and released on the tablet's keyboard, as the window gets it. */
    private static void key(HwLauncher home, int keyCode) {
        key(home, keyCode, 0, 400);
    }

    /** A key pressed and released with the modifier keys held (meta state), then the frames of the given time. */
    private static void key(HwLauncher home, int keyCode, int metaState, long millis) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, metaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                    InputDevice.SOURCE_KEYBOARD);
            ReflectionHelpers.callInstanceMethod(home.getWindow().getDecorView().getViewRootImpl(), "dispatchInputEvent",
                    ReflectionHelpers.ClassParameter.from(InputEvent.class, event));
        }
        HomeUser.frames(home, millis);
    }

    /** The apps the recent area shows (those within its width), from its left. */
    private static String shown(CellLayout recent) {
        java.util.TreeMap<Integer, Object> byLeft = new java.util.TreeMap<>();
        ViewGroup items = recent.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            View icon = items.getChildAt(i);
            if (icon.isShown() && icon.getWidth() > 0 && items.getLeft() + icon.getRight() <= recent.getWidth()) {
                byLeft.put(icon.getLeft(), ((ItemInfo) icon.getTag()).getTitle());
            }
        }
        StringBuilder titles = new StringBuilder();
        byLeft.values().forEach(title -> titles.append(title).append(' '));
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

    /** A mouse's right click at the point as a mouse sends it: down and button press, button release and up. */
    static void rightClick(Launcher home, int[] at) {
        send(home, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, at);
        send(home, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.BUTTON_SECONDARY, at);
        send(home, MotionEvent.ACTION_BUTTON_RELEASE, 0, at);
        send(home, MotionEvent.ACTION_UP, 0, at);
        HomeUser.idle(300);
    }

    /** A press or release of a mouse button at the point of the drag layer. */
    static void mouse(Launcher home, int action, int buttons, int[] at) {
        send(home, action, buttons, at);
        HomeUser.idle(300);
    }

    /** A mouse event at the point of the drag layer: its down and up as touches, the rest as generic motion. */
    private static void send(Launcher home, int action, int buttons, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = at[0];
        coords[0].y = at[1];
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, properties, coords, 0, buttons, 1f, 1f, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
        event.setActionButton(MotionEvent.BUTTON_SECONDARY);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            home.getDragLayer().dispatchTouchEvent(event);
        } else {
            home.getDragLayer().dispatchGenericMotionEvent(event);
        }
        event.recycle();
    }

    /**
     * C7: Mon Tue's lone 2x2 card brought from the left of a stack of Weather's two and lifted, its face as
     * drawn just past the stack's, stays alone, the stack keeping its two cards and making way below (the harmless
     * mistake); brought at a hand's pace over nine tenths of the stack's face, it joins the stack, its row too.
     */
    @Test
    @Config(shadows = FormServices.class)
    public void cardLiftedBesideAndOverAStack() throws Exception {
        HwLauncher home = PadCardsHomeTest.weatherHome();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        // Page 3: the stack 700 (Sunny 21 and Mon Tue) at (2,0), Mon Tue alone at (0,0), each 2x2.
        for (android.content.ContentValues row : List.of(CombinationEditHomeTest.row(700, 11, -100, 2),
                CombinationEditHomeTest.card(701, 700, 2, 0, 0, "today", 2),
                CombinationEditHomeTest.card(702, 700, 2, 0, 0, "week", 2),
                CombinationEditHomeTest.card(731, -100, 2, 0, 0, "week", 2))) {
            row.put("spanX", 2);
            row.put("spanY", 2);
            row.put("extendInfo_1", row.getAsLong("container") == 700 ? "#Intent;i.workspace_container=-105;end" : null);
            app.getContentResolver().insert(favorites, row);
        }
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);
        assertEquals(List.of("-100", 2, 2), liftedOverTheStack(home, app, favorites, -0.05f));
        assertEquals(List.of("700", 3, 3), liftedOverTheStack(home, app, favorites, 0.9f));
    }

    /**
     * Card 731 pressed and moved, in three strokes, until its face, drawn centred across the drag's picture, covers
     * that part of stack 700's face from the left; held and lifted: its container's row, the stack's card rows and the
     * cards the stack draws.
     */
    private static List<Object> liftedOverTheStack(HwLauncher home, LauncherApplication app, android.net.Uri favorites,
            float part) {
        View face = ((ViewGroup) home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(731L))).getChildAt(0);
        int[] from = HomeUser.centre(home, face);
        HomeUser.longPress(home, from);
        int[] at = {from[0], from[1] + 40};
        HomeUser.moveAndHold(home, from, at, 300);
        while (home.getWorkspace().isSwitchingState()) {
            HomeUser.frames(home, 50);
        }
        DragView picture = home.getDragController().getDragView();
        com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup stack =
                (com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup) home.getWorkspace()
                        .getViewForTag(LauncherModel.getAbilityFormStacks().get(700L));
        int[] pictureAt = HomeUser.inDragLayer(home, picture, new int[2]);
        int[] stackAt = HomeUser.inDragLayer(home, stack.getFormStackView(), new int[2]);
        float faceEnd = pictureAt[0] + (picture.getWidth() + face.getWidth()) / 2f * picture.getScaleX();
        float wanted = stackAt[0] + part * stack.getFormStackView().getWidth() * home.getWorkspace().getPageAt(2).getScaleX();
        int[] to = {Math.round(at[0] + wanted - faceEnd), at[1] + stackAt[1] - pictureAt[1]};
        int[] start = at;
        for (int stroke = 1; stroke <= 3; stroke++) {
            int[] next = {start[0] + (to[0] - start[0]) * stroke / 3, start[1] + (to[1] - start[1]) * stroke / 3};
            HomeUser.moveAndHold(home, at, next, stroke == 3 ? 1000 : 0);
            at = next;
        }
        DragHomeTest.lift(home, to);
        return List.of(CardMenusHomeTest.column(app, favorites, 731, "container"),
                RemoveHomeTest.rows(home, "container = 700"), stack.getFormStackView().getChildCount());
    }

    /**
     * D10: a car linked before the home starts (the car's control app keeps the global "isLinked" at 1): the home
     * binds the car's control service as it starts, and the dock shows the car's two controls.
     */
    @Test
    public void carLinkedBeforeTheStartShowsItsControlsInTheDock() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.pad_productivity_dock_enable", "true");
        ShadowSystemProperties.override("hw_sc.pad_cockpit_collaboration", "true");
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/tablet/xml/hw_launcher_default_config.xml"));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Global.putInt(app.getContentResolver(), "isLinked", 1);
        // The car's control service (another app) answers the home's request for icons with its two controls.
        android.os.Handler service = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message request) {
                if (request.what != 2 || request.replyTo == null) {
                    return;
                }
                android.os.Message icons = android.os.Message.obtain(null, 2);
                icons.getData().putParcelable("0", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
                icons.getData().putParcelable("1", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
                try {
                    request.replyTo.send(icons);
                } catch (android.os.RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.paddsde",
                "com.huawei.paddsde.service.CockpitControlService"), new android.os.Messenger(service).getBinder());
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        CellLayout controls = home.getHotseat().getCockpitControlLayout();
        assertTrue("the car's controls are in the dock", controls != null && controls.isShown());
        assertEquals(2, controls.getShortcutsAndWidgets().getChildCount());
    }
}
