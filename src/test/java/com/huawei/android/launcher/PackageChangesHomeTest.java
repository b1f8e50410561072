package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.common.collect.Multimap;

import com.huawei.android.launcher.drawer.LockLayoutHomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * H2: the started home follows package changes that Android reports through the LauncherApps
 * callback the application registers for its model: removed apps leave their page and folder, with
 * their rows; an app installed again takes a free cell.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PackageChangesHomeTest.NoShortcutsLauncherApps.class, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageChangesHomeTest {
    /**
     * The device's apps publish no shortcuts: LauncherApps answers every query, pinned ones too, as
     * Android does (Robolectric refuses queries for pinned shortcuts, which the unlocked user's loader
     * makes).
     */
    @Implements(LauncherApps.class)
    public static class NoShortcutsLauncherApps extends StartRunner.ResolvingLauncherApps {
        @Implementation
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            return new ArrayList<>();
        }
    }

    /** A product for China: the home asks in its own dialogs (the region is read once, by the first test's home). */
    @Before
    public void chinaRegion() {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
    }

    @Test
    public void removedAndInstalledAppsFollowOnTheHome() {
        HwLauncher home = HomeUser.start();
        // The user has unlocked the phone (Robolectric's user starts locked).
        ShadowUserManager users = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class));
        users.setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        int rows = rows(favorites, null);

        uninstall("com.android.email");
        uninstall("com.android.calculator2");
        // A removal of a package the phone does not have changes nothing.
        launcherApps().notifyPackageRemoved("com.example.none");
        HomeSettles.settle(home);
        String removed = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Files, Recorder\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (1,0) Browser\n"
                + "Page 3\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n";
        assertEquals(removed, StartRunner.describe(home));
        // Their rows went with them, the others stay; the open folder draws the apps left.
        assertEquals(0, rows(favorites, "intent like '%com.android.email/%' or intent like '%com.android.calculator2/%'"));
        assertEquals(rows - 2, rows(favorites, null));
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        List<String> drawn = new ArrayList<>();
        CloudFolderHomeTest.titles(home.getWorkspace().getOpenFolder(), drawn);
        assertEquals(List.of("Files", "Recorder"), drawn);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.idle(1000);

        // Email installed again takes the next free cell, drawn on the page.
        StartRunner.installApps(new String[][] {{"com.android.email", "com.android.email.activity.Welcome", "Email"}});
        launcherApps().notifyPackageAdded("com.android.email");
        HomeSettles.settle(home);
        assertEquals(removed.replace("  (0,1) Music\n", "  (0,1) Music\n  (1,1) Email\n"), StartRunner.describe(home));
        View email = HomeUser.icon(home, "Email");
        assertTrue(email.isShown() && email.getGlobalVisibleRect(new Rect()));
        assertEquals(1, rows(favorites, "intent like '%com.android.email/%'"));
    }

    /**
     * S1: Home settings' Auto-align switched on by a tap on its row, then Settings uninstalled and a package
     * the phone does not have removed: Tools and Music move up, from (3,0) and (0,1), to (2,0) and (3,0), their rows too,
     * also after a restart.
     */
    @Test
    public void autoAlignFillsARemovedAppsGap() throws Exception {
        HwLauncher home = HomeUser.start();
        LockLayoutHomeTest.tapSetting(home, "auto_align");
        uninstall("com.android.settings");
        launcherApps().notifyPackageRemoved("com.example.none");
        HomeSettles.settle(home);
        String aligned = StartRunner.PRESET_HOME.replace("  (2,0) Settings\n", "").replace("(3,0) folder", "(2,0) folder")
                .replace("(0,1) Music", "(3,0) Music");
        PopupHomeTest.shot(home, "/tmp/i152-aligned.png");
        assertEquals(aligned, StartRunner.describe(home));
        Uri favorites = LauncherSettings.Favorites.getFavoriteContentUri("");
        assertEquals(1, rows(favorites, "title = 'Tools' and cellX = 2 and cellY = 0"));
        assertEquals(1, rows(favorites, "title = 'Music' and cellX = 3 and cellY = 0"));
        HwLauncher again = DockHomeTest.restart(home);
        assertEquals(aligned, StartRunner.describe(again));

        // Camera picked in edit mode, Calculator and Files in the open Tools, Recorder dragged from there to Uninstall
        // and the dialog confirmed: Camera's and the emptied Tools' gaps close at once, Gallery and Music to (0,0) and
        // (1,0), their rows too, also after a restart.
        shadowOf(again.getApplication()).grantPermissions("android.permission.DELETE_PACKAGES");
        UninstallHomeTest.installer(again);
        HomeUser.editModeByLongPress(again);
        BatchUninstallHomeTest.tap(again, HomeUser.icon(again, "Camera"));
        BatchUninstallHomeTest.tap(again, BatchUninstallHomeTest.inTools(again, 0));
        BatchUninstallHomeTest.tap(again, BatchUninstallHomeTest.inTools(again, 1));
        UninstallHomeTest.dragToDelete(again, BatchUninstallHomeTest.inTools(again, 2), "Recorder");
        BatchUninstallHomeTest.press(UninstallHomeTest.asked(null).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(again);
        UninstallHomeTest.back(again);
        PopupHomeTest.shot(again, "/tmp/i158-aligned-batch.png");
        String shown = StartRunner.describe(again);
        assertTrue("Music drawn in the second column", HomeUser.centre(again, HomeUser.icon(again, "Music"))[0]
                < again.getWorkspace().getWidth() / 2);
        assertTrue(shown, shown.startsWith("Page 1\n  (0,0) Gallery\n  (1,0) Music\nPage 2"));
        assertEquals(1, rows(favorites, "title = 'Gallery' and cellX = 0 and cellY = 0"));
        assertEquals(1, rows(favorites, "title = 'Music' and cellX = 1 and cellY = 0"));
        assertEquals(shown, StartRunner.describe(DockHomeTest.restart(again)));
    }

    private static int rows(Uri favorites, String selection) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(favorites, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** Removes an app as Android does: its activities and package go, then LauncherApps tells the home. */
    public static void uninstall(String pkg) {
        Multimap<UserHandle, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "activityList");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // (Robolectric's removePackage keeps the package's activities, and a query naming one then fails)
        activities.values().removeIf(info -> {
            boolean ofPackage = info.getComponentName().getPackageName().equals(pkg);
            if (ofPackage) {
                packages.removeActivity(info.getComponentName());
            }
            return ofPackage;
        });
        packages.removePackage(pkg);
        launcherApps().notifyPackageRemoved(pkg);
    }

    private static ShadowLauncherApps launcherApps() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class));
    }
}
