package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.trustspace.TrustSpaceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks that the system and other apps set on the started home: Z5 (TrustSpace protects an app and
 * tells the app's process before any home runs: the home shows it protected; then ends it and
 * protects it again, telling the home each time; an app without the system's permission is not heard),
 * M3 (with student mode on, the parent-control app restricts an app,
 * then lets it go; satellite mode on and off marks and unmarks the messages app), M2 (the market's,
 * the theme store's and Settings' own counts, kept before the home starts, show on their icons once it
 * has loaded and follow them), M1 (an app sets a count while an update holds the provider's load lock:
 * the call returns, the icon draws it at its top right).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarksHomeTest {
    private HwLauncher mHome;

    @Test
    public void marksFollowWhatTheSystemAndAppsSet() throws Exception {
        android.content.Context system = (android.content.Context) android.app.ActivityThread.currentActivityThread()
                .getSystemContext();
        // satellite messaging is supported; the parent-control app (with its restricted-app list) is installed
        android.os.SystemProperties.set("hw_sc.is_support_dandelion", "true");
        android.content.pm.PackageInfo parentControl = new android.content.pm.PackageInfo();
        parentControl.packageName = "com.huawei.parentcontrol";
        org.robolectric.Shadows.shadowOf(system.getPackageManager()).installPackage(parentControl);
        // M2: before the home starts, the market, the theme store and Settings keep counts for their own icons
        StartRunner.installApps(new String[][] {
            {"com.huawei.appmarket", "com.huawei.appmarket.MainActivity", "Market"},
            {"com.huawei.android.thememanager", "com.huawei.android.thememanager.PageActivity", "Themes"},
            {"com.android.settings", "com.android.settings.HWSettings", "Updates"}});
        // (their providers are registered as served by their apps: Robolectric's setupContentProvider would
        // make the home's application before the device's apps are installed)
        for (String authority : new String[] {"com.huawei.appmarket.appinfos", "com.huawei.android.thememanager.ContentProvider"}) {
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, new Counts());
        }
        Counts.set("content://com.huawei.appmarket.appinfos/item/17", "appUpdateNum", 3);
        Counts.set("content://com.huawei.android.thememanager.ContentProvider/config", "value", 2);
        Settings.Secure.putInt(system.getContentResolver(), "hw_new_system_update", 1);
        Settings.System.putInt(system.getContentResolver(), "hw_new_app_update", 4);
        // Z5: TrustSpace protects Email and tells the app while its process runs without a home
        mHome = HomeUser.start(() -> {
            TrustSpaceManager.getDefault().setIntentProtected("com.android.email", true);
            org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE").putExtra("ADD_TO_TRUSTSPACE",
                            "com.android.email"));
            HomeUser.idle(1000);
        });
        // the counts show once the home has loaded; the market's count going to 0 clears it
        assertEquals(List.of(3, 2, 5), HomeSettles.until(mHome, this::counts, List.of(3, 2, 5)));
        Counts.set("content://com.huawei.appmarket.appinfos/item/17", "appUpdateNum", 0);
        assertEquals(List.of(0, 2, 5), HomeSettles.until(mHome, this::counts, List.of(0, 2, 5)));
        org.robolectric.Robolectric.setupContentProvider(RestrictedApps.class, "com.huawei.parentcontrol");
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);

        // Z5: the home shows Email protected; an app without the system's permission tells it the protection
        // ended: the mark stays. TrustSpace, which holds it, ends it and tells the home, then protects it
        // again (an empty extra is harmless)
        assertEquals(List.of("Email"), marked(info -> info.isTrustSpaceApp, List.of("Email")));
        mHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("REMOVE_FROM_TRUSTSPACE", "com.android.email"));
        settle();
        assertEquals(List.of("Email"), titles(info -> info.isTrustSpaceApp));
        org.robolectric.Shadows.shadowOf(mHome.getApplication()).grantPermissions(
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
        TrustSpaceManager.getDefault().setIntentProtected("com.android.email", false);
        mHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("REMOVE_FROM_TRUSTSPACE", "com.android.email"));
        assertEquals(List.of(), marked(info -> info.isTrustSpaceApp, List.of()));
        TrustSpaceManager.getDefault().setIntentProtected("com.android.email", true);
        mHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("ADD_TO_TRUSTSPACE", "com.android.email"));
        assertEquals(List.of("Email"), marked(info -> info.isTrustSpaceApp, List.of("Email")));

        // M3: student mode goes on; the parent adds Email to the restricted list (and Browser with value 0,
        // which restricts nothing); then takes Email off
        Settings.Secure.putInt(mHome.getContentResolver(), "parentcontrol_screentime_status", 1);
        settle();
        RestrictedApps.set("com.android.email", "1");
        RestrictedApps.set("com.android.browser", "0");
        assertEquals(List.of("Email"), marked(ShortcutInfo::isRestrictedApp, List.of("Email")));
        RestrictedApps.set("com.android.email", "0");
        assertEquals(List.of(), marked(ShortcutInfo::isRestrictedApp, List.of()));

        // M3: the messages app is installed; satellite mode on marks it, off takes the mark away
        ((org.robolectric.shadows.ShadowUserManager) org.robolectric.shadow.api.Shadow.extract(
                mHome.getSystemService(android.os.UserManager.class))).setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        StartRunner.installApps(new String[][] {{"com.android.mms", "com.android.mms.ui.ConversationList", "Mms"}});
        ((org.robolectric.shadows.ShadowLauncherApps) org.robolectric.shadow.api.Shadow.extract(
                mHome.getSystemService(android.content.pm.LauncherApps.class))).notifyPackageAdded("com.android.mms");
        settle();
        Settings.Global.putInt(mHome.getContentResolver(), "satellite_mode_switch", 1);
        assertEquals(List.of("Mms"),
                marked(info -> info.mBitmaps.contains("add_satellite_mode_mark_flag"), List.of("Mms")));
        Settings.Global.putInt(mHome.getContentResolver(), "satellite_mode_switch", 0);
        assertEquals(List.of(), marked(info -> info.mBitmaps.contains("add_satellite_mode_mark_flag"), List.of()));

        // M1: a count is set while an update holds the provider's load lock
        Object loadLock = ReflectionHelpers.getStaticField(LauncherProvider.class, "LOAD_LOCK");
        AtomicBoolean done = new AtomicBoolean();
        Thread caller = new Thread(() -> {
            Bundle extras = new Bundle();
            extras.putString("package", "com.android.camera2");
            extras.putString("class", "com.android.camera.CameraLauncher");
            extras.putInt("badgenumber", 4);
            mHome.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                    "change_badge", null, extras);
            done.set(true);
        });
        synchronized (loadLock) {
            caller.start();
            caller.join(5000);
        }
        assertTrue("the badge call waited for the load lock", done.get());
        assertEquals(4, (int) HomeSettles.until(mHome,
                () -> ((ShortcutInfo) HomeUser.icon(mHome, "Camera").getTag()).getUnreadCount(), 4));
        // the count is drawn at the icon's top right
        View camera = HomeUser.icon(mHome, "Camera");
        int[] count = NotificationHomeTest.badgeDrawn(camera);
        android.graphics.Rect bounds = new android.graphics.Rect();
        ((BubbleTextView) camera).getIconBounds(bounds);
        assertTrue("Camera's count at its top right", count != null && count[0] > bounds.centerX()
                && count[1] < bounds.centerY());
    }

    /** The titles of the items so marked, once they are those expected (or the time is up). */
    private List<String> marked(java.util.function.Predicate<ShortcutInfo> mark, List<String> expected) {
        return HomeSettles.until(mHome, () -> titles(mark), expected);
    }

    /** The counts on the market's, the theme store's and the updates' icons. */
    private List<Integer> counts() {
        List<Integer> counts = new ArrayList<>();
        for (String title : new String[] {"Market", "Themes", "Updates"}) {
            mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
                for (int i = 0; i < container.getChildCount(); i++) {
                    if (container.getChildAt(i).getTag() instanceof ShortcutInfo && title.equals(String.valueOf(
                            ((ShortcutInfo) container.getChildAt(i).getTag()).getTitle()))) {
                        counts.add(((ShortcutInfo) container.getChildAt(i).getTag()).getUnreadCount());
                    }
                }
            });
        }
        return counts;
    }

    private void settle() {
        HomeUser.idle(1000);
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);
    }

    private List<String> titles(java.util.function.Predicate<ShortcutInfo> marked) {
        List<String> found = new ArrayList<>();
        mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof ShortcutInfo && marked.test((ShortcutInfo) child.getTag())) {
                    found.add(String.valueOf(((ShortcutInfo) child.getTag()).getTitle()));
                }
            }
        });
        found.sort(null);
        return found;
    }

    /** The parent-control app's restricted-app list (key: package, value: "0" when not restricted). */
    public static class RestrictedApps extends android.content.ContentProvider {
        private static final java.util.Map<String, String> APPS = new java.util.concurrent.ConcurrentHashMap<>();
        private static RestrictedApps sInstance;

        static void set(String packageName, String value) {
            APPS.put(packageName, value);
            sInstance.getContext().getContentResolver().notifyChange(
                    Uri.parse("content://com.huawei.parentcontrol/restricted_app"), null);
        }

        @Override
        public boolean onCreate() {
            sInstance = this;
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"key", "value"});
            APPS.forEach((key, value) -> {
                if (!"value <> ?".equals(selection) || !value.equals(selectionArgs[0])) {
                    rows.addRow(new Object[] {key, value});
                }
            });
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Another app's count: one row of one column at its uri. */
    public static class Counts extends RestrictedApps {
        private static final java.util.Map<String, Object[]> COUNTS = new java.util.concurrent.ConcurrentHashMap<>();

        static void set(String uri, String column, int count) {
            COUNTS.put(uri, new Object[] {column, count});
            ((android.content.Context) android.app.ActivityThread.currentActivityThread().getSystemContext())
                    .getContentResolver().notifyChange(Uri.parse(uri), null);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            Object[] count = COUNTS.get(uri.toString());
            android.database.MatrixCursor rows = new android.database.MatrixCursor(
                    new String[] {count == null ? "value" : (String) count[0]});
            if (count != null) {
                rows.addRow(new Object[] {count[1]});
            }
            return rows;
        }
    }
}
