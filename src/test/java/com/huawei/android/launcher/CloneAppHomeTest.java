package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * H7: the home starts with twin apps listed (Email) and a twin of Email stored the old way (its class
 * marked "_cloneapp", the owner's user) is written into its favorites: it shows (an old twin of Camera,
 * which is not listed, does not); at the unlock the
 * home restores the twins' data (its notice uses the app's own strings) and moves that twin to the
 * clone user with its real class. Z2: the user turns twin apps on for Gallery and Music in Settings (Secure clone_app_list; once
 * with a package that is not installed): the home adds a twin icon of each; the list shrinks to
 * Music: Gallery's twin goes.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloneAppHomeTest {
    private HwLauncher mHome;

    /** Host gap: each test is a new process on a phone, but the sandbox keeps the twin-data helper of the last one. */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(OTAHelperForAppClone.class, "single", null);
    }

    /** Host gap: the sandbox drops the application as soon as a case ends, so the twin work it started on the loader thread ends first. */
    @org.junit.After
    public void finishLoaderWork() {
        Shadow.<org.robolectric.shadows.ShadowLooper>extract(android.os.Looper.getMainLooper()).idle();
        Shadow.<org.robolectric.shadows.ShadowLooper>extract(LauncherModel.getWorkerLooper()).idle();
    }

    @Test
    public void twinIconsFollowTheTwinAppList() {
        twinPhone();
        // H7: the twin-app list is already set when the home starts; once the user unlocks the phone
        // the twin apps' data is restored, under a notice that names twin apps
        android.content.ContentResolver settings = ((android.content.Context) android.app.ActivityThread
                .currentActivityThread().getSystemContext()).getContentResolver();
        Settings.Secure.putString(settings, "clone_app_list", "com.android.email");
        Settings.Secure.putString(settings, "user_setup_complete", "1");
        mHome = StartRunner.startHome();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", 600);
        row.put("title", "Email");
        row.put("container", -100);
        row.put("screen", 1);
        row.put("cellX", 2);
        row.put("cellY", 0);
        row.put("spanX", 1);
        row.put("spanY", 1);
        row.put("itemType", 0);
        row.put("intent", new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setClassName("com.android.email",
                        "com.android.email.activity.Welcome_cloneapp").toUri(0));
        // before it, one of Camera, which is not listed: no twin, so it is not shown
        android.content.ContentValues camera = new android.content.ContentValues(row);
        camera.put("_id", 601);
        camera.put("title", "Camera");
        camera.put("screen", 0);
        camera.put("cellX", 3);
        camera.put("cellY", 2);
        camera.put("intent", new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setClassName("com.android.camera2",
                        "com.android.camera.CameraLauncher_cloneapp").toUri(0));
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon().appendPath(((LauncherApplication)
                mHome.getApplication()).getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        mHome.getContentResolver().insert(favorites, camera);
        mHome.getContentResolver().insert(favorites, row);
        assertEquals("com.android.email.activity.Welcome_cloneapp 0",
                HomeSettles.until(mHome, this::oldTwin, "com.android.email.activity.Welcome_cloneapp 0"));
        assertTrue(items().stream().noneMatch(view -> view.getTag() instanceof ItemInfo
                && ((ItemInfo) view.getTag()).getId() == 601));
        unlock();
        // the restore ends by clearing the list it restored (a later list of the user's would be cleared too)
        assertEquals("", HomeSettles.until(mHome, () -> Settings.Secure.getString(settings, "clone_app_list"), ""));
        assertEquals("com.android.email.activity.Welcome 128",
                HomeSettles.until(mHome, this::oldTwin, "com.android.email.activity.Welcome 128"));

        setList("com.android.gallery3d;com.example.absent;com.android.music");
        assertEquals(List.of("Gallery", "Music"), HomeSettles.until(mHome, this::twins, List.of("Gallery", "Music")));
        // P2: a twin's menu offers to disable it (Music's and Gallery's, stored as apps of the clone user, as a
        // reload reads them); Gallery's, asked and confirmed in its dialog, takes Gallery's twin away
        assertEquals(List.of(0, 0), List.of(twinType("Gallery"), twinType("Music")));
        ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(mHome.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        menu(twin("Music"));
        assertEquals("Disable app twin", menuWords());
        FolderManyAppsHomeTest.back(mHome);
        menu(twin("Gallery"));
        assertEquals("Disable app twin", menuWords());
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        PopupHomeTest.tapRow(mHome, "Disable app twin");
        android.app.AlertDialog asked = UninstallHomeTest.asked(before);
        assertEquals("Disable the twin app? Its data will be deleted.", String.valueOf(
                ((android.widget.TextView) asked.findViewById(R.id.delete_item)).getText()));
        HomeUser.tapInWindow(asked.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of("Music"), HomeSettles.until(mHome, this::twins, List.of("Music")));
        setList("com.android.music");
        assertEquals(List.of("Music"), HomeSettles.until(mHome, this::twins, List.of("Music")));
    }

    /**
     * X1 with the system's twin list: the system has made twins of Gallery and Music in the clone profile
     * and listed them in clone_app_list when the drawer home starts; it tells the home's LauncherApps callbacks. At
     * the unlock the home's restore moves the twins' data and clears the list; after a restart the A-Z list shows
     * both twins (user 128), marked (before the unlock the loader leaves the clone profile out: none).
     */
    @Test
    public void listedTwinsAfterTheUnlockOnTheDrawerHome() {
        android.content.ContentResolver settings = ((android.content.Context) android.app.ActivityThread
                .currentActivityThread().getSystemContext()).getContentResolver();
        drawerHome(() -> {
            for (String[] app : StartRunner.DEVICE_APPS) {
                if (app[0].equals("com.android.gallery3d") || app[0].equals("com.android.music")) {
                    installTwin(app);
                }
            }
            Settings.Secure.putString(settings, "clone_app_list", "com.android.gallery3d;com.android.music");
            Settings.Secure.putString(settings, "user_setup_complete", "1");
        });
        twinAdded("com.android.gallery3d");
        twinAdded("com.android.music");
        unlock();
        assertEquals("", HomeSettles.until(mHome, () -> Settings.Secure.getString(settings, "clone_app_list"), ""));
        mHome = DockHomeTest.restart(mHome);
        com.huawei.android.launcher.drawer.DrawerHomeTest.swipeUp((com.huawei.android.launcher.drawer.DrawerLauncher) mHome);
        assertEquals(Integer.valueOf(2), HomeSettles.until(mHome, () -> listTwins(mHome).size(), 2));
    }

    /**
     * H7 on a phone where no clone profile can be made: the restore at the unlock ends (its notice goes)
     * with no twin, and the twin-app list stays for a later start.
     */
    @Test
    public void noCloneProfileKeepsTheTwinAppList() {
        android.os.Trace.setAppTracingAllowed(false);
        SystemProperties.set("ro.config.hw_support_clone_app", "true");
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        android.content.ContentResolver settings = ((android.content.Context) android.app.ActivityThread
                .currentActivityThread().getSystemContext()).getContentResolver();
        Settings.Secure.putString(settings, "clone_app_list", "com.android.email");
        Settings.Secure.putString(settings, "user_setup_complete", "1");
        // (the restore's work is held until its notice shows)
        List<Runnable> held = new ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        mHome = StartRunner.startHome();
        unlock();
        assertEquals(Boolean.TRUE, HomeSettles.until(mHome, this::restoring, true));
        held.forEach(Runnable::run);
        assertEquals(Boolean.FALSE, HomeSettles.until(mHome, this::restoring, false));
        assertEquals("com.android.email", Settings.Secure.getString(settings, "clone_app_list"));
        assertEquals(List.of(), twins());
    }

    /** The restore's notice shows. */
    private boolean restoring() {
        return org.robolectric.Shadows.shadowOf(mHome.getSystemService(android.app.NotificationManager.class))
                .getNotification(0x10000000) != null;
    }

    /** The user unlocks the phone. */
    private void unlock() {
        ((ShadowUserManager) Shadow.extract(mHome.getSystemService(UserManager.class))).setUserState(
                android.os.Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        mHome.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_USER_UNLOCKED));
    }

    /** The drawer home as HOME on a phone with twin apps and a clone profile 128, started after the system's work. */
    private com.huawei.android.launcher.drawer.DrawerLauncher drawerHome(Runnable system) {
        android.os.Trace.setAppTracingAllowed(false);
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        SystemProperties.set("ro.config.hw_support_clone_app", "true");
        com.huawei.android.launcher.drawer.DrawerLauncher home = (com.huawei.android.launcher.drawer.DrawerLauncher)
                HomeUser.start(() -> {
            android.content.Context context = (android.content.Context) android.app.ActivityThread.currentActivityThread()
                    .getSystemContext();
            UserManager users = context.getSystemService(UserManager.class);
            ((ShadowUserManager) Shadow.extract(users)).addProfile(0, 128, "Twin", 0);
            users.getUserInfo(128).userType = UserManager.USER_TYPE_PROFILE_CLONE;
            for (android.content.ComponentName homeActivity : new android.content.ComponentName[] {
                    LauncherConstants.DRAWERHOME_COMPONENT, LauncherConstants.UNIHOME_COMPONENT}) {
                context.getPackageManager().setComponentEnabledSetting(homeActivity, homeActivity
                        == LauncherConstants.DRAWERHOME_COMPONENT ? 1 : 2, android.content.pm.PackageManager.DONT_KILL_APP);
            }
            system.run();
        });
        mHome = home;
        return home;
    }

    /**
     * X1, P2: on the drawer home the system makes twins of Gallery and Music: it installs them in the
     * clone profile and tells the home's LauncherApps callbacks (with clone_app_list as well, which Settings writes:
     * listedTwinsAfterTheUnlockOnTheDrawerHome). The A-Z list's twin entries (user 128) are marked, drawn with the twin mark, and offer "Disable app
     * twin"; Gallery's twin dragged to a page is a twin there too; after a restart the list's twins are there, marked.
     * The page twin's menu is Remove, as every app copy on the drawer's pages; dragged to the bar's target it is
     * "Disable app twin": its dialog cancelled, the twin stays; then Camera to the bar's Remove leaves the
     * page and the twin again is asked again; the list's Disable app twin confirmed takes it off the
     * page and asks the system's installer to remove Gallery from the clone profile.
     */
    @Test
    public void twinsOnTheDrawerHome() throws Exception {
        com.huawei.android.launcher.drawer.DrawerLauncher home = drawerHome(() -> { });
        // the phone in use: its user unlocked
        ((ShadowUserManager) Shadow.extract(home.getSystemService(UserManager.class))).setUserState(
                android.os.Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        for (String[] app : StartRunner.DEVICE_APPS) {
            if ((app[0].equals("com.android.gallery3d") || app[0].equals("com.android.music")) && installTwin(app)) {
                twinAdded(app[0]);
            }
        }
        com.huawei.android.launcher.drawer.DrawerHomeTest.swipeUp(home);
        assertEquals(Integer.valueOf(2), HomeSettles.until(mHome, () -> listTwins(mHome).size(), 2));
        HomeUser.frames(home, 500);
        android.widget.TextView gallery = listTwins(home).get(0);
        assertEquals("Gallery", String.valueOf(gallery.getText()));
        assertTrue("the twin mark drawn", !drawn(gallery).sameAs(drawn(listOwners(home, "Gallery"))));
        menu(gallery);
        assertEquals("Disable app twin", menuWords());
        FolderManyAppsHomeTest.back(mHome);
        // Gallery's twin dragged from the list to the page's cell (2,1): a twin there too
        com.huawei.android.launcher.drawer.DrawerHomeTest.swipeUp(home);
        int[] from = HomeUser.centre(home, listTwins(home).get(0));
        HomeUser.longPress(home, from);
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(0);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(mHome, page, 2, 1));
        assertEquals(List.of("Gallery"), HomeSettles.until(mHome, this::twins, List.of("Gallery")));
        // its menu (edit mode that the drop left closed): Remove, as every app copy on the drawer's pages has
        UninstallHomeTest.back(mHome);
        menu(twin("Gallery"));
        assertEquals("Remove", menuWords());
        FolderManyAppsHomeTest.back(mHome);
        // a restart: the list's twins are there, marked
        mHome = DockHomeTest.restart(mHome);
        com.huawei.android.launcher.drawer.DrawerHomeTest.swipeUp((com.huawei.android.launcher.drawer.DrawerLauncher) mHome);
        assertEquals(Integer.valueOf(2), HomeSettles.until(mHome, () -> listTwins(mHome).size(), 2));
        FolderManyAppsHomeTest.back(mHome);
        // the page twin dragged to the bar's target (which reads "Disable app twin"): asked; cancelled, the twin stays
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        UninstallHomeTest.dragToDelete(mHome, twin("Gallery"), "twin");
        android.app.AlertDialog asked = UninstallHomeTest.asked(before);
        assertEquals("Disable the twin app? Its data will be deleted.", String.valueOf(
                ((android.widget.TextView) asked.findViewById(R.id.delete_item)).getText()));
        HomeUser.tapInWindow(asked.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        UninstallHomeTest.back(mHome);
        assertEquals(List.of("Gallery"), twins());
        assertEquals("", installerAsked());
        // The second drag (after Cancel), the page's Camera to the bar's target: Remove takes it off the
        // page; the third, the twin again: asked again
        UninstallHomeTest.dragToDelete(mHome, "Camera");
        assertEquals(0, items().stream().filter(item -> item.getTag() instanceof ShortcutInfo
                && "Camera".equals(String.valueOf(((ShortcutInfo) item.getTag()).getTitle()))).count());
        before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        UninstallHomeTest.dragToDelete(mHome, twin("Gallery"), "twin");
        HomeUser.tapInWindow(UninstallHomeTest.asked(before).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        UninstallHomeTest.back(mHome);
        // the list's Gallery twin: Disable app twin, confirmed: the page twin goes and the system's installer is asked
        // to remove Gallery from the clone profile
        com.huawei.android.launcher.drawer.DrawerHomeTest.swipeUp((com.huawei.android.launcher.drawer.DrawerLauncher) mHome);
        HomeUser.frames(mHome, 500);
        menu(listTwins(mHome).get(0));
        before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        PopupHomeTest.tapRow(mHome, "Disable app twin");
        HomeUser.tapInWindow(UninstallHomeTest.asked(before).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of(), HomeSettles.until(mHome, this::twins, List.of()));
        assertEquals("[com.android.gallery3d] 128", installerAsked());
    }

    /**
     * X1, P2 on the standard home: the system has made Gallery's twin in clone user 128 before the home
     * starts: the started home's pages show it, marked, with the twin mark; its menu
     * offers "Disable app twin".
     */
    @Test
    public void twinMadeBeforeTheStart() throws Exception {
        twinPhone();
        installTwin(StartRunner.DEVICE_APPS[1]);
        mHome = StartRunner.startHome();
        assertEquals(List.of("Gallery"), HomeSettles.until(mHome, this::twins, List.of("Gallery")));
        unlock();
        assertTrue(((ShortcutInfo) twin("Gallery").getTag()).mBitmaps.contains("add_clone_mark_flag"));
        ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(mHome.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        // the user turns to page 2, where the twin is
        int[] middle = HomeUser.centre(mHome, mHome.getWorkspace());
        HomeUser.swipe(mHome, middle[0] + mHome.getWorkspace().getWidth() / 3, middle[0] - mHome.getWorkspace().getWidth() / 3,
                middle[1]);
        menu(twin("Gallery"));
        assertEquals("Disable app twin", menuWords());
    }

    /** The phone's apps on a product for China (the home asks in its own dialogs) with twin apps: a clone profile 128. */
    private static void twinPhone() {
        android.os.Trace.setAppTracingAllowed(false);
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        SystemProperties.set("ro.config.hw_support_clone_app", "true");
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        UserManager users = ((android.content.Context) android.app.ActivityThread.currentActivityThread()
                .getSystemContext()).getSystemService(UserManager.class);
        ((ShadowUserManager) Shadow.extract(users)).addProfile(0, 128, "Twin", 0);
        users.getUserInfo(128).userType = UserManager.USER_TYPE_PROFILE_CLONE;
    }

    /** The packages and user of the home's last silent-delete request to the system's installer ("" if none). */
    private String installerAsked() {
        return org.robolectric.Shadows.shadowOf(mHome.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.android.packageinstaller.intent.action.DELETE_PACKAGES_SILENT".equals(sent.getAction()))
                .map(sent -> java.util.Arrays.toString(sent.getStringArrayExtra(
                        "com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PKGS")) + " " + sent.<android.os
                        .UserHandle>getParcelableExtra("android.intent.extra.USER").getIdentifier())
                .reduce("", (first, last) -> last);
    }

    /** The A-Z list's twin entries, as drawn. */
    private static List<android.widget.TextView> listTwins(HwLauncher home) {
        List<android.widget.TextView> found = com.huawei.android.launcher.drawer.DrawerHomeTest.icons(
                ((com.huawei.android.launcher.drawer.DrawerLauncher) home).getAppsView(),
                new ArrayList<>());
        found.removeIf(icon -> !(icon.getTag() instanceof ShortcutInfo) || !((ShortcutInfo) icon.getTag()).isCloneApp
                || ((ShortcutInfo) icon.getTag()).getUser().getUser().getIdentifier() != 128);
        return found;
    }

    private static android.widget.TextView listOwners(com.huawei.android.launcher.drawer.DrawerLauncher home, String title) {
        for (android.widget.TextView icon : com.huawei.android.launcher.drawer.DrawerHomeTest.icons(home.getAppsView(),
                new ArrayList<>())) {
            if (title.equals(String.valueOf(icon.getText())) && !((ShortcutInfo) icon.getTag()).isCloneApp) {
                return icon;
            }
        }
        throw new AssertionError("no " + title);
    }

    private static android.graphics.Bitmap drawn(View view) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        return drawn;
    }

    /** The system installs the twin of each listed app in the clone profile, then writes the list. */
    private void setList(String packages) {
        for (String[] app : StartRunner.DEVICE_APPS) {
            if (packages.contains(app[0]) && installTwin(app)) {
                twinAdded(app[0]);
            }
        }
        Settings.Secure.putString(mHome.getContentResolver(), "clone_app_list", packages);
    }

    /** The system tells the home's LauncherApps callbacks that the package came in the clone profile. */
    public static void twinAdded(String pkg) {
        for (android.util.Pair<android.content.pm.LauncherApps.Callback, android.os.Handler> callback : org.robolectric.util
                .ReflectionHelpers.<List<android.util.Pair<android.content.pm.LauncherApps.Callback, android.os.Handler>>>
                getStaticField(org.robolectric.shadows.ShadowLauncherApps.class, "callbacks")) {
            callback.second.post(() -> callback.first.onPackageAdded(pkg, android.os.UserHandle.of(128)));
        }
    }

    public static boolean installTwin(String[] app) {
        android.content.Context system = (android.content.Context) android.app.ActivityThread.currentActivityThread()
                .getSystemContext();
        android.content.pm.LauncherApps launcherApps = system.getSystemService(android.content.pm.LauncherApps.class);
        android.os.UserHandle twin = android.os.UserHandle.of(128);
        for (android.content.pm.LauncherActivityInfo info : launcherApps.getActivityList(app[0], twin)) {
            return false;
        }
        android.content.pm.ActivityInfo activity = system.getPackageManager().resolveActivity(
                new android.content.Intent().setClassName(app[0], app[1]), 0).activityInfo;
        android.content.pm.LauncherActivityInfo info = org.robolectric.util.ReflectionHelpers.callConstructor(
                android.content.pm.LauncherActivityInfo.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, system),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(
                        android.content.pm.LauncherActivityInfoInternal.class,
                        new android.content.pm.LauncherActivityInfoInternal(new android.content.pm.ActivityInfo(activity),
                                new android.content.pm.IncrementalStatesInfo(false, 1f, 0L), twin)));
        ((org.robolectric.shadows.ShadowLauncherApps) Shadow.extract(launcherApps)).addActivity(twin, info);
        return true;
    }

    /** The class and user of the twin icon stored the old way (row 600), as the home shows it. */
    private String oldTwin() {
        for (View view : items()) {
            if (view.getTag() instanceof ShortcutInfo && ((ShortcutInfo) view.getTag()).getId() == 600
                    && ((ShortcutInfo) view.getTag()).isCloneApp) {
                ShortcutInfo twin = (ShortcutInfo) view.getTag();
                return twin.getIntent().getComponent().getClassName() + " " + twin.getUser().getUser().getIdentifier();
            }
        }
        return null;
    }

    private List<View> items() {
        List<View> items = new ArrayList<>();
        mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                items.add(container.getChildAt(i));
            }
        });
        return items;
    }

    private View twin(String title) {
        for (View child : items()) {
            if (child.getTag() instanceof ShortcutInfo && ((ShortcutInfo) child.getTag()).isCloneApp
                    && title.equals(String.valueOf(((ShortcutInfo) child.getTag()).getTitle()))) {
                return child;
            }
        }
        throw new AssertionError("no twin of " + title);
    }

    /** The item type of the twin's row in the favorites. */
    private int twinType(String title) {
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon().appendPath(((LauncherApplication)
                mHome.getApplication()).getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        try (android.database.Cursor row = mHome.getContentResolver().query(favorites, new String[] {"itemType"},
                "_id = ?", new String[] {String.valueOf(((ItemInfo) twin(title).getTag()).getId())}, null)) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    /** A long press on the twin (on page 1) and a lift. */
    private void menu(View twin) {
        int[] at = HomeUser.centre(mHome, twin);
        HomeUser.longPress(mHome, at);
        HomeUser.touch(mHome, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
    }

    /** The words of the open menu's rows. */
    private String menuWords() {
        return String.join(", ", words(com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(mHome),
                new ArrayList<>()));
    }

    private static List<String> words(View view, List<String> found) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            found.add(String.valueOf(((android.widget.TextView) view).getText()));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                words(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private List<String> twins() {
        List<String> found = new ArrayList<>();
        for (View child : items()) {
            if (child.getTag() instanceof ShortcutInfo && ((ShortcutInfo) child.getTag()).isCloneApp
                    && ((ShortcutInfo) child.getTag()).getId() != 600) {
                found.add(String.valueOf(((ShortcutInfo) child.getTag()).getTitle()));
            }
        }
        found.sort(null);
        return found;
    }
}
