package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DeepShortcutHomeTest;
import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.HomeMoreSettings;
import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PinShortcutHomeTest;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * H6/S1: the home layout locked by another app (the layout provider's lockHomeLayout, isLocked=true; a call
 * without isLocked answers false and leaves the lock): Music dragged to (2,2), the folder Tools to (3,2), Gallery held
 * on Camera, and Camera dragged on from its menu (Selfie, without Remove and Uninstall) stay where they were, no folder
 * made, and the lock's toast shows. A restart keeps the
 * lock; unlocked by the Home settings switch, Music moves to (2,2). On the drawer home, locked by that switch, Email
 * dragged from the A-Z list to the free cell (3,3) stays off the pages, with the toast.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PinShortcutHomeTest.PinningLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockLayoutHomeTest {
    private static final String LOCKED = "The home screen layout is locked. Unlock it in Home screen settings.";

    /**
     * The toasts' repeat guard (ToastUtil) is static while each test's clock starts anew (a host gap): the next test's
     * first lock toast is not taken for a repeat of this one's.
     */
    @After
    public void forgetTheLastToast() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.huawei.android.launcher.utils.interact.ToastUtil.class, "sOldMsg", "");
    }

    @Test
    public void aLockedLayoutKeepsItsPlaces() throws Exception {
        HwLauncher home = HomeUser.start();
        // Camera publishes a shortcut, Selfie, for its menu; the user has unlocked the phone
        org.robolectric.shadows.ShadowLauncherApps apps = org.robolectric.shadow.api.Shadow.extract(
                home.getApplication().getSystemService(android.content.pm.LauncherApps.class));
        apps.setHasShortcutHostPermission(true);
        DeepShortcutHomeTest.publish(home, apps, android.content.ComponentName.unflattenFromString(
                "com.android.camera2/com.android.camera.CameraLauncher"), "selfie", "Selfie");
        shadowOf(home.getSystemService(android.os.UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Uri layout = Uri.parse("content://com.huawei.android.launcher.layout");
        Bundle lock = new Bundle();
        lock.putBoolean("isLocked", true);
        assertTrue(home.getContentResolver().call(layout, "lockHomeLayout", null, lock).getBoolean("result"));
        assertFalse(home.getContentResolver().call(layout, "lockHomeLayout", null, new Bundle()).getBoolean("result"));

        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        ShadowToast.reset();
        refused(home, "Music", () -> HomeUser.cellShown(home, page, 2, 2));
        refused(home, "Tools", () -> HomeUser.cellShown(home, page, 3, 2));
        refused(home, "Gallery", () -> HomeUser.centre(home, HomeUser.icon(home, "Camera")));
        // Camera's menu, with its shortcut and without Remove and Uninstall; Camera dragged on from it stays
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, camera);
        HomeUser.touch(home, MotionEvent.ACTION_UP, camera[0], camera[1]);
        HomeUser.frames(home, 1000);
        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(home);
        assertTrue("a menu", menu != null && menu.isShown());
        for (String row : new String[] {"Selfie", "Remove", "Uninstall"}) {
            ArrayList<View> found = new ArrayList<>();
            menu.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(row, row.equals("Selfie") ? 1 : 0, found.size());
        }
        home.onBackPressed();
        HomeUser.frames(home, 1000);
        refused(home, "Camera", () -> HomeUser.cellShown(home, page, 2, 2));
        // The dock's Messaging dragged up to (2,2) stays, and the rest of that touch is no swipe.
        String before = StartRunner.describe(home);
        int[] messaging = HomeUser.centre(home, DockHomeTest.dockIcon(home.getHotseat().getLayout(), "Messaging"));
        HomeUser.longPress(home, messaging);
        HomeUser.dragTo(home, messaging, () -> HomeUser.cellShown(home, page, 2, 2));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertTrue("the home's normal state", home.isInState(com.huawei.android.launcher.quickstep.util.LauncherState.NORMAL));
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());

        HwLauncher again = DockHomeTest.restart(home);
        CellLayout first = (CellLayout) again.getWorkspace().getPageAt(0);
        refused(again, "Music", () -> HomeUser.cellShown(again, first, 2, 2));
        switchLock(again);
        int[] music = HomeUser.centre(again, HomeUser.icon(again, "Music"));
        HomeUser.longPress(again, music);
        HomeUser.dragTo(again, music, () -> HomeUser.cellShown(again, first, 2, 2));
        HomeSettles.settle(again);
        assertEquals("Music", StartRunner.label((ItemInfo) first.getChildAt(2, 2).getTag()));
    }

    /**
     * H6/D8: locked by the layout provider, in edit mode Settings and Music picked (Camera picked and
     * picked again, so not) and Music dragged to (1,1); then, in the open Tools, Calculator picked and Files dragged:
     * each time the lock's toast, and every icon, folder order and row as before, also after a restart.
     */
    @Test
    public void lockedPicksStayWhereTheyWere() throws Exception {
        HwLauncher home = HomeUser.start();
        Bundle lock = new Bundle();
        lock.putBoolean("isLocked", true);
        home.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.layout"), "lockHomeLayout", null,
                lock);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        HomeUser.editModeByLongPress(home);
        assertTrue(home.isInEditMode());
        String rows = rows(home);
        String before = StartRunner.describe(home);
        ShadowToast.reset();
        for (String title : new String[] {"Settings", "Camera", "Music", "Camera"}) {
            tap(home, HomeUser.icon(home, title));
        }
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 1, 1));
        HomeSettles.settle(home);
        com.huawei.android.launcher.WorkProfileHomeTest.shot(home, "/tmp/i152-picks-locked.png");
        assertEquals(before, StartRunner.describe(home));
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        // Camera and Gallery picked, the folder Tools (which no tap picks) dragged to (1,1): it stays, drawn, no drag
        // view left
        tap(home, HomeUser.icon(home, "Camera"));
        tap(home, HomeUser.icon(home, "Gallery"));
        ShadowToast.reset();
        forgetTheLastToast(); // the same toast shows again after 2 s of the wall clock, which a fast host has not spent
        refused(home, "Tools", () -> HomeUser.cellShown(home, page, 1, 1));
        assertEquals(0, com.huawei.android.launcher.UninstallHomeTest.dragViews(home));
        HomeUser.editModeByLongPress(home);

        ShadowToast.reset();
        forgetTheLastToast();
        tap(home, HomeUser.icon(home, "Tools"));
        CellLayout inFolder = (CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0);
        tap(home, inFolder.getChildAt(0, 0));
        from = HomeUser.centre(home, inFolder.getChildAt(1, 0));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 1, 1));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        assertEquals(rows, rows(home));
        HwLauncher again = DockHomeTest.restart(home);
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(again));

        // Unlocked, Camera, Gallery and Settings picked and Music dropped on the last cell: the three wait in the
        // floating panel. Locked again, Camera dragged from the panel: the three stay there, with the toast.
        lock.putBoolean("isLocked", false);
        again.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.layout"), "lockHomeLayout", null,
                lock);
        CellLayout first = (CellLayout) again.getWorkspace().getPageAt(again.getWorkspace().getCurrentPage());
        HomeUser.editModeByLongPress(again);
        for (String title : new String[] {"Camera", "Gallery", "Settings"}) {
            tap(again, HomeUser.icon(again, title));
        }
        from = HomeUser.centre(again, HomeUser.icon(again, "Music"));
        HomeUser.longPress(again, from);
        HomeUser.dragTo(again, from, () -> HomeUser.cellShown(again, first, 3, 3));
        HomeSettles.settle(again);
        assertEquals(3, again.getFloatingIconsPanel().getIconsCnt());
        lock.putBoolean("isLocked", true);
        again.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.layout"), "lockHomeLayout", null,
                lock);
        before = StartRunner.describe(again);
        ShadowToast.reset();
        from = HomeUser.centre(again, ((android.view.ViewGroup) again.getFloatingIconsPanel().getChildAt(0)).getChildAt(0));
        HomeUser.longPress(again, from);
        HomeUser.dragTo(again, from, () -> HomeUser.cellShown(again, first, 1, 1));
        HomeSettles.settle(again);
        com.huawei.android.launcher.WorkProfileHomeTest.shot(again, "/tmp/i152-panel-locked.png");
        assertEquals(before, StartRunner.describe(again));
        assertEquals(3, again.getFloatingIconsPanel().getIconsCnt());
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLockedDrawerHomeTakesNoAppFromItsList() {
        DrawerLauncher home = DrawerHomeTest.drawerHome(() -> { });
        switchLock(home);
        DrawerHomeTest.swipeUp(home);
        View email = DrawerHomeTest.icons(home.getAppsView(), new ArrayList<>()).stream()
                .filter(icon -> "Email".contentEquals(icon.getText())).findFirst().get();
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        int toasts = ShadowToast.shownToastCount();
        int[] from = HomeUser.centre(home, email);
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 3, 3));
        HomeSettles.settle(home);
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(home));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The item long-pressed and dragged to the target: the pages and dock as before, the lock's toast the last shown
     * (the same toast again within 2 s is not shown twice: ToastUtil).
     */
    private static void refused(HwLauncher home, String title, java.util.function.Supplier<int[]> target) {
        String before = StartRunner.describe(home);
        int[] from = HomeUser.centre(home, HomeUser.icon(home, title));
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, target);
        HomeSettles.settle(home);
        assertEquals(title, before, StartRunner.describe(home));
        assertEquals(View.VISIBLE, HomeUser.icon(home, title).getVisibility());
        assertEquals(title, LOCKED, ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        HomeUser.frames(home, 1000);
    }

    /** A tap on the view, as a finger's down and up. */
    private static void tap(HwLauncher home, View view) {
        int[] at = HomeUser.centre(home, view);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.frames(home, 100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
    }

    /** Every stored item's title, container and cell, as the layout's provider answers. */
    private static String rows(HwLauncher home) {
        StringBuilder rows = new StringBuilder();
        try (android.database.Cursor row = home.getContentResolver().query(
                com.huawei.android.launcher.LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"title", "container", "cellX", "cellY"}, null, null, "_id")) {
            while (row.moveToNext()) {
                rows.append(row.getString(0)).append(' ').append(row.getLong(1)).append(" (").append(row.getInt(2))
                        .append(',').append(row.getInt(3)).append(")\n");
            }
        }
        return rows.toString();
    }

    /** A tap on the Home settings screen's "Lock layout" switch. */
    private static void switchLock(Launcher home) {
        tapSetting(home, "home_icon_lock");
    }

    /** A tap on the title of the Home settings screen's row of the key; the screen closed. */
    public static void tapSetting(Launcher home, String key) {
        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        HomeMoreSettingsFragment settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        shadowOf(Looper.getMainLooper()).idle();
        int row = ((PreferenceGroup.PreferencePositionCallback) settings.getListView().getAdapter())
                .getPreferenceAdapterPosition(settings.findPreference(key));
        TextView title = settings.getListView().findViewHolderForAdapterPosition(row).itemView
                .findViewById(android.R.id.title);
        HomeUser.tapInWindow(title);
        screen.finish();
        HomeUser.frames(home, 500);
    }
}
