package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * H1/H2: a work profile (user 10, managed, running and unlocked) with Email, Docs and Chat, played
 * through Robolectric's user manager and LauncherApps, on the standard home.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = WorkProfileHomeTest.WorkLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkProfileHomeTest {
    public static final UserHandle WORK = UserHandle.of(10);

    static final String[][] WORK_APPS = {
        {"com.android.email", "com.android.email.activity.Welcome", "Email"},
        {"com.example.docs", "com.example.docs.DocsActivity", "Docs"},
        {"com.example.chat", "com.example.chat.ChatActivity", "Chat"},
    };

    private HwLauncher mHome;

    /**
     * H1: the home started with the profile shows a "Work" folder of Chat, Docs and Email on the first free cell of
     * the pages (page 1, (1,1) after Music), each app stored in it with the work user's profile id. Then, from that
     * folder, as the user or the system does: R2 finds
     * "do" and "cha"; M1 Docs' count shows on it and the folder; O1 a tap starts Docs as user 10; H2 quiet mode
     * greys the folder's apps, resumed draws them in colour; P1/U1 Chat's menu uninstalls it for user 10; H2 an app
     * added for user 10 joins Work; D1 Docs dragged out to (2,1); D2 Docs dropped on Music makes a folder; a reload
     * keeps the home as it was; the profile removed takes every work app and its row away, Work with them (the
     * home is the preset's again); a profile added while the home runs gets a new Work folder on the first free cell.
     */
    @Test
    public void workAppsOnTheHome() throws Exception {
        // a product for China: the home asks in its own dialogs
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        mHome = HomeUser.start(WorkProfileHomeTest::addWorkProfile);
        installer(mHome);
        // the phone's user unlocked (after the start, as the README says)
        shadowOf(mHome.getSystemService(UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(mHome);
        PopupHomeTest.shot(mHome, "/tmp/work-h1.png");
        String shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) Music\n  (1,1) folder \"Work\""));
        assertEquals(List.of("Chat", "Docs", "Email"), workApps());
        long work = ((ItemInfo) icon("Work").getTag()).getId();
        assertEquals(List.of("Chat " + work + " p10", "Docs " + work + " p10", "Email " + work + " p10",
                "Work -100 0 1,1 p0"), workRows());

        // R2: global search finds the work apps
        assertEquals("Docs", search("do"));
        assertEquals("Chat", search("cha"));

        // M1: Docs, of the work user, sets its count: on Docs and on the folder
        org.robolectric.shadows.ShadowBinder.setCallingUid(WORK.getUid(10123));
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("package", "com.example.docs");
        extras.putString("class", "com.example.docs.DocsActivity");
        extras.putInt("badgenumber", 4);
        mHome.getContentResolver().call(android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                "change_badge", null, extras);
        org.robolectric.shadows.ShadowBinder.reset();
        HomeUser.idle(1000);
        assertEquals(4, ((FolderIcon) icon("Work")).getFolderInfo().getUnreadCount());

        // O1: a tap on Docs in the open folder starts it as the work user
        Folder folder = DragHomeTest.open(mHome, icon("Work"));
        assertEquals(4, ((ShortcutInfo) inFolder(folder, "Docs").getTag()).getUnreadCount());
        CardPickerHomeTest.tap(mHome, inFolder(folder, "Docs"));
        HomeUser.idle(1000);
        assertEquals(List.of("com.example.docs.DocsActivity 10"), WorkLauncherApps.STARTED);

        // H2: the profile paused (quiet mode), the folder's apps are drawn grey; resumed, in colour
        UserManager users = mHome.getSystemService(UserManager.class);
        users.requestQuietModeEnabled(true, WORK);
        HomeSettles.settle(mHome);
        folder = DragHomeTest.open(mHome, icon("Work"));
        PopupHomeTest.shot(mHome, "/tmp/work-paused.png");
        assertEquals("paused: grey", 0, coloured(inFolder(folder, "Docs")));
        assertEquals(0, coloured(inFolder(folder, "Email")));
        FolderManyAppsHomeTest.back(mHome);
        users.requestQuietModeEnabled(false, WORK);
        HomeSettles.settle(mHome);
        folder = DragHomeTest.open(mHome, icon("Work"));
        assertTrue("resumed: in colour", coloured(inFolder(folder, "Docs")) > 1000);
        FolderManyAppsHomeTest.back(mHome);

        // P1, U1: Chat's menu in the open folder; its Uninstall asked and confirmed uninstalls it for user 10
        android.app.AlertDialog asked = uninstallAskedInWork("Chat");
        assertEquals("Uninstall \"Chat\"?", ((android.widget.TextView) asked.findViewById(R.id.delete_item)).getText()
                .toString());
        HomeUser.tapInWindow(asked.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(mHome);
        assertEquals(List.of("com.example.chat 10"), REMOVED);
        assertEquals(List.of("Docs", "Email"), workApps());
        assertEquals(List.of("Docs " + work + " p10", "Email " + work + " p10", "Work -100 0 1,1 p0"), workRows());
        UninstallHomeTest.back(mHome);
        FolderManyAppsHomeTest.back(mHome);

        // H2: Notes installed for user 10 while the home runs joins Work
        installWork(new String[] {"com.example.notes", "com.example.notes.NotesActivity", "Notes"});
        tell(callback -> callback.onPackageAdded("com.example.notes", WORK));
        HomeSettles.settle(mHome);
        assertEquals(List.of("Docs", "Email", "Notes"), workApps());

        // D1: Docs dragged out of the open folder to the free cell (2,1)
        docsOutOfWork();
        UninstallHomeTest.back(mHome);
        shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (1,1) folder \"Work\": Email, Notes\n  (2,1) Docs\n"));
        assertTrue(workRows().contains("Docs -100 0 2,1 p10"));

        // D2: Docs dropped on Music makes a folder of the two (the finger in Docs' cell as the pages shrink, not
        // resting on Music's cell off its picture, where Music would make way)
        DragHomeTest.heldBeside(mHome, icon("Docs"), "Music", 0, 0);
        UninstallHomeTest.back(mHome);
        shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) folder \"Folder 1\": Music, Docs\n  (1,1) folder \"Work\": Email, Notes\nPage 2"));

        // H2: a reload (a theme's overlay) keeps the home
        shown = StartRunner.describe(mHome);
        mHome.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED"));
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);
        HomeSettles.settle(mHome);
        assertEquals(shown, StartRunner.describe(mHome));
        assertEquals(4, workRows().size());

        // harmless mistakes: a profile event without its user, a user added without its extra
        mHome.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_AVAILABLE));
        mHome.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED));
        mHome.sendBroadcast(new Intent(Intent.ACTION_USER_ADDED));
        HomeSettles.settle(mHome);
        assertEquals(shown, StartRunner.describe(mHome));

        // H2: the profile removed: its apps leave Work and Folder 1 with their rows
        users.removeUser(WORK);
        mHome.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED).putExtra(Intent.EXTRA_USER, WORK));
        mHome.sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 10)
                .putExtra(Intent.EXTRA_USER, WORK));
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);
        PopupHomeTest.shot(mHome, "/tmp/work-removed.png");
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(mHome));
        assertEquals(List.of(), workRows());

        // H2: a work profile added while the home runs, its apps installed: a new Work folder on the first free cell
        addWorkProfile();
        mHome.sendBroadcast(new Intent(Intent.ACTION_USER_ADDED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        for (String[] app : WORK_APPS) {
            tell(callback -> callback.onPackageAdded(app[0], WORK));
        }
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);
        shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) Music\n  (1,1) folder \"Work\""));
        assertEquals(List.of("Chat", "Docs", "Email"), workApps());
    }

    /**
     * H1, D1, O1 on this host without FEATURE_TELEPHONY (wifi-only): the home started again (finish,
     * HOME) keeps Work at (1,1) with Chat, Docs and Email; Docs dragged out to (2,1) and Email onto Camera, two more
     * starts keep them there with their rows, and a tap on Docs and on Email in Camera's folder starts each as user
     * 10.
     */
    @Test
    public void workAppsStayAfterRestarts() throws Exception {
        mHome = HomeUser.start(WorkProfileHomeTest::addWorkProfile);
        shadowOf(mHome.getSystemService(UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(mHome);
        mHome = DockHomeTest.restart(mHome);
        HomeSettles.settle(mHome);
        String shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) Music\n  (1,1) folder \"Work\": Chat, Docs, Email\nPage 2"));

        // D1: Docs dragged out of Work to (2,1), Email dropped on Camera
        int[] below = docsOutOfWork();
        Folder folder = DragHomeTest.open(mHome, icon("Work"));
        int[] from = HomeUser.centre(mHome, inFolder(folder, "Email"));
        HomeUser.longPress(mHome, from);
        HomeUser.moveAndHold(mHome, from, below, 1500);
        HomeUser.dragTo(mHome, below, () -> HomeUser.centre(mHome, icon("Camera")));
        HomeUser.frames(mHome, 1000);
        UninstallHomeTest.back(mHome);
        shown = StartRunner.describe(mHome);
        List<String> rows = workRows();
        for (int i = 0; i < 2; i++) {
            mHome = DockHomeTest.restart(mHome);
            HomeSettles.settle(mHome);
        }
        shot(mHome, "/tmp/work-restarted.png");
        assertEquals(shown, StartRunner.describe(mHome));
        assertTrue(shown, shown.contains("  (0,0) folder \"Folder 1\": Camera, Email\n"));
        assertTrue(shown, shown.contains("  (2,1) Docs\n"));
        assertEquals(rows, workRows());

        // O1: a tap on Docs and on Email in Camera's folder starts each as user 10
        WorkLauncherApps.STARTED.clear();
        CardPickerHomeTest.tap(mHome, icon("Docs"));
        HomeUser.idle(1000);
        folder = DragHomeTest.open(mHome, icon("Folder 1"));
        CardPickerHomeTest.tap(mHome, inFolder(folder, "Email"));
        HomeUser.idle(1000);
        assertEquals(List.of("com.example.docs.DocsActivity 10", "com.android.email.activity.Welcome 10"),
                WorkLauncherApps.STARTED);
    }

    /**
     * H2, U1: Work holding Docs and Email, opened and closed; a removal of a package the profile lacks
     * changes nothing; Docs removed from the profile (LauncherApps' onPackageRemoved) leaves Email in Work's cell
     * (1,1) under its row, Work's row gone. Notes and Maps installed make a new Work at (2,1); Maps' menu in it,
     * Uninstall, OK leaves Notes there. A restart keeps both where they are under the same rows, no row left behind.
     */
    @Test
    public void workFolderGivesWayToItsLastApp() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        mHome = HomeUser.start(() -> {
            addWorkProfile();
            gone("com.example.chat", WORK);
        });
        installer(mHome);
        shadowOf(mHome.getSystemService(UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(mHome);
        DragHomeTest.open(mHome, icon("Work"));
        FolderManyAppsHomeTest.back(mHome);
        String shown = StartRunner.describe(mHome);
        tell(callback -> callback.onPackageRemoved("com.example.none", WORK));
        HomeSettles.settle(mHome);
        assertEquals(shown, StartRunner.describe(mHome));
        gone("com.example.docs", WORK);
        workerBusy(() -> tell(callback -> callback.onPackageRemoved("com.example.docs", WORK)));
        HomeSettles.settle(mHome);
        shot(mHome, "/tmp/i133-work-left.png");
        shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) Music\n  (1,1) Email\nPage 2"));
        assertEquals(List.of("Email -100 0 1,1 p10"), workRows());
        String email = saved().stream().filter(row -> row.endsWith(" -100 0 1,1 p10")).findFirst().get();

        // U1: Maps' menu in the new Work of Notes and Maps, Uninstall, OK
        for (String[] app : new String[][] {{"com.example.notes", "com.example.notes.NotesActivity", "Notes"},
                {"com.example.maps", "com.example.maps.MapsActivity", "Maps"}}) {
            installWork(app);
            tell(callback -> callback.onPackageAdded(app[0], WORK));
        }
        HomeSettles.settle(mHome);
        android.app.AlertDialog asked = uninstallAskedInWork("Maps");
        workerBusy(() -> HomeUser.tapInWindow(asked.getButton(android.app.AlertDialog.BUTTON_POSITIVE)));
        HomeSettles.settle(mHome);
        UninstallHomeTest.back(mHome);
        HomeSettles.settle(mHome);
        assertEquals(List.of("com.example.maps 10"), REMOVED);
        shot(mHome, "/tmp/i133-menu-left.png");
        shown = StartRunner.describe(mHome);
        assertTrue(shown, shown.contains("  (0,1) Music\n  (1,1) Email\n  (2,1) Notes\nPage 2"));
        long notes = ((ItemInfo) icon("Notes").getTag()).getId();
        assertEquals(List.of(email, notes + " -100 0 2,1 p10"),
                saved().stream().filter(row -> row.endsWith(" p10")).toList());
        List<String> saved = saved();
        mHome = DockHomeTest.restart(mHome);
        HomeSettles.settle(mHome);
        assertEquals(shown, StartRunner.describe(mHome));
        assertEquals(saved, saved());
    }

    /** The app's menu in the opened Work folder (a long press and lift), its Uninstall tapped: the dialog asked. */
    private android.app.AlertDialog uninstallAskedInWork(String title) {
        Folder folder = DragHomeTest.open(mHome, icon("Work"));
        int[] app = HomeUser.centre(mHome, inFolder(folder, title));
        HomeUser.longPress(mHome, app);
        HomeUser.touch(mHome, android.view.MotionEvent.ACTION_UP, app[0], app[1]);
        HomeUser.idle(1000);
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        PopupHomeTest.tapRow(mHome, "Uninstall");
        return UninstallHomeTest.asked(before);
    }

    /**
     * A change made while the model's worker is busy with other work (as with a load of icons): the worker held, the
     * change made, the worker let go until it has done the change's task, then held again while the main thread
     * takes what the task handed it.
     */
    private static void workerBusy(Runnable change) throws InterruptedException {
        java.util.concurrent.CountDownLatch[] before = hold();
        assertTrue(before[0].await(HomeSettles.DEADLINE_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
        change.run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.concurrent.CountDownLatch[] after = hold();
        before[1].countDown();
        assertTrue(after[0].await(HomeSettles.DEADLINE_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        after[1].countDown();
    }

    /** The worker held by other work: a latch counted down when it starts, and the latch that lets it go. */
    private static java.util.concurrent.CountDownLatch[] hold() {
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(LauncherModel.getWorkerLooper()).post(() -> {
            busy.countDown();
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return new java.util.concurrent.CountDownLatch[] {busy, held};
    }

    /** The package gone from the user's apps in the system's LauncherApps list. */
    public static void gone(String pkg, UserHandle user) {
        ReflectionHelpers.<com.google.common.collect.Multimap<UserHandle, LauncherActivityInfo>>getStaticField(
                ShadowLauncherApps.class, "activityList").get(user).removeIf(
                        info -> info.getComponentName().getPackageName().equals(pkg));
    }

    /** The titles of the Work folder's apps, in name order. */
    private List<String> workApps() {
        List<String> titles = new ArrayList<>();
        for (ShortcutInfo app : ((FolderInfo) icon("Work").getTag()).getFolderShortcutList()) {
            titles.add(String.valueOf(app.getTitle()));
        }
        titles.sort(null);
        return titles;
    }

    /** The favorites rows of the work user and its folder, in name order: title, container (screen, cell on the pages), profile. */
    private List<String> workRows() {
        List<String> rows = new ArrayList<>();
        for (String row : rows()) {
            if (row.endsWith(" p10") || row.startsWith("Work ")) {
                rows.add(row);
            }
        }
        rows.sort(null);
        return rows;
    }


    /** Docs dragged by touch out of the open Work folder to page 1's free cell (2,1); the point the drag held at. */
    private int[] docsOutOfWork() {
        CellLayout page = (CellLayout) mHome.getWorkspace().getPageAt(0);
        Folder folder = DragHomeTest.open(mHome, icon("Work"));
        int[] from = HomeUser.centre(mHome, inFolder(folder, "Docs"));
        int[] below = HomeUser.cellShown(mHome, page, 2, 3);
        HomeUser.longPress(mHome, from);
        HomeUser.moveAndHold(mHome, from, below, 1500);
        HomeUser.dragTo(mHome, below, () -> HomeUser.cellShown(mHome, page, 2, 1));
        HomeUser.frames(mHome, 1000);
        return below;
    }
    /** The window drawn into a PNG. */
    public static void shot(Launcher home, String path) throws Exception {
        PopupHomeTest.shot(home, path);
    }

    /** The pixels of the app's view, as the window draws it, that are in colour (blue over red by more than 40). */
    public static int coloured(View app) {
        View root = app.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        app.getLocationInWindow(at);
        int count = 0;
        for (int x = Math.max(at[0], 0); x < Math.min(at[0] + app.getWidth(), drawn.getWidth()); x++) {
            for (int y = Math.max(at[1], 0); y < Math.min(at[1] + app.getHeight(), drawn.getHeight()); y++) {
                int pixel = drawn.getPixel(x, y);
                count += android.graphics.Color.blue(pixel) - android.graphics.Color.red(pixel) > 40 ? 1 : 0;
            }
        }
        return count;
    }

    static final List<String> REMOVED = new ArrayList<>();

    /**
     * LauncherApps as the system's service answers a start of another user's app (Robolectric's has none): the
     * component and user started.
     */
    @org.robolectric.annotation.Implements(LauncherApps.class)
    public static class WorkLauncherApps extends HomeUser.Shortcuts {
        public static final List<String> STARTED = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, android.graphics.Rect bounds,
                android.os.Bundle options) {
            STARTED.add(component.getClassName() + " " + user.getIdentifier());
        }
    }

    /**
     * The system's package installer (host side): removes the package the silent-delete request names from the
     * request's user and tells the home's LauncherApps callbacks, as Android does.
     */
    static void installer(Context context) {
        REMOVED.clear();
        context.getApplicationContext().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent request) {
                UserHandle user = request.getParcelableExtra(Intent.EXTRA_USER);
                for (String pkg : request.getStringArrayExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PKGS")) {
                    REMOVED.add(pkg + " " + (user == null ? 0 : user.getIdentifier()));
                    ReflectionHelpers.<com.google.common.collect.Multimap<UserHandle, LauncherActivityInfo>>getStaticField(
                            ShadowLauncherApps.class, "activityList").get(user).removeIf(
                                    info -> info.getComponentName().getPackageName().equals(pkg));
                    tell(callback -> callback.onPackageRemoved(pkg, user));
                }
            }
        }, new android.content.IntentFilter("com.android.packageinstaller.intent.action.DELETE_PACKAGES_SILENT"),
                "com.android.packageinstaller.permission.REQUEST_DELETE_PACKAGES", null, Context.RECEIVER_EXPORTED);
    }

    /** The LauncherApps callbacks that the home registered, called on their handlers. */
    public static void tell(java.util.function.Consumer<LauncherApps.Callback> call) {
        for (android.util.Pair<LauncherApps.Callback, android.os.Handler> callback : ReflectionHelpers
                .<List<android.util.Pair<LauncherApps.Callback, android.os.Handler>>>getStaticField(
                        ShadowLauncherApps.class, "callbacks")) {
            callback.second.post(() -> call.accept(callback.first));
        }
    }

    private View icon(String title) {
        View[] found = new View[1];
        mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) child.getTag()).getTitle()))) {
                    found[0] = child;
                }
            }
        });
        assertTrue("no " + title, found[0] != null);
        return found[0];
    }

    private static View inFolder(Folder folder, String title) {
        List<View> all = new ArrayList<>();
        collect(folder, all);
        for (View view : all) {
            if (view.getTag() instanceof ShortcutInfo && title.equals(String.valueOf(((ShortcutInfo) view.getTag()).getTitle()))
                    && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no " + title + " in the folder");
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The titles that AllAppsProvider's search answers for a key. */
    private String search(String key) {
        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = mHome.getContentResolver().query(
                android.net.Uri.parse("content://com.huawei.android.launcher.globalsearch.AllAppsProvider/search"),
                null, null, new String[] {key}, null)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1"))).append(' ');
            }
        }
        return titles.toString().trim();
    }

    /** The system adds the managed profile 10 with its three apps, running and unlocked. */
    public static void addWorkProfile() {
        Context system = (Context) android.app.ActivityThread.currentActivityThread().getSystemContext();
        UserManager users = system.getSystemService(UserManager.class);
        ShadowUserManager shadowUsers = Shadow.extract(users);
        shadowUsers.addProfile(0, 10, "Work", ShadowUserManager.FLAG_MANAGED_PROFILE);
        shadowUsers.setUserState(WORK, ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        for (String[] app : WORK_APPS) {
            installWork(app);
        }
    }

    /** An app installed in the work profile. */
    public static void installWork(String[] app) {
        Context system = (Context) android.app.ActivityThread.currentActivityThread().getSystemContext();
        LauncherApps launcherApps = system.getSystemService(LauncherApps.class);
        {
            // the work user's packages, as the package manager knows them (Robolectric's has one user)
            if (!app[0].equals("com.android.email")) {
                android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
                pkg.packageName = app[0];
                pkg.applicationInfo = new android.content.pm.ApplicationInfo();
                pkg.applicationInfo.packageName = app[0];
                pkg.applicationInfo.nonLocalizedLabel = app[2];
                shadowOf(system.getPackageManager()).installPackage(pkg);
            }
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = app[0];
            activity.name = app[1];
            activity.nonLocalizedLabel = app[2];
            activity.exported = true;
            activity.applicationInfo = new android.content.pm.ApplicationInfo();
            activity.applicationInfo.packageName = app[0];
            activity.applicationInfo.uid = WORK.getUid(10000);
            // the activity too: the home reads its label from the package manager for the work user
            if (!app[0].equals("com.android.email")) {
                shadowOf(system.getPackageManager()).addOrUpdateActivity(activity);
            }
            LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, system),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                            activity, new IncrementalStatesInfo(false, 1f, 0L), WORK)));
            ((ShadowLauncherApps) Shadow.extract(launcherApps)).addActivity(WORK, info);
        }
    }

    /** Every favorites row, in id order: id, container, screen, cell, profile id. */
    private List<String> saved() {
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon().appendPath(((LauncherApplication)
                mHome.getApplication()).getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        List<String> rows = new ArrayList<>();
        try (Cursor row = mHome.getContentResolver().query(favorites, new String[] {"_id", "container", "screen",
                "cellX", "cellY", "profileId"}, null, null, "_id")) {
            while (row.moveToNext()) {
                rows.add(row.getLong(0) + " " + row.getLong(1) + " " + row.getLong(2) + " " + row.getInt(3) + ","
                        + row.getInt(4) + " p" + row.getInt(5));
            }
        }
        return rows;
    }

    /** The favorites rows: title, container, (screen and cell on the pages), profile id. */
    private List<String> rows() {
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon().appendPath(((LauncherApplication)
                mHome.getApplication()).getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        List<String> rows = new ArrayList<>();
        try (Cursor row = mHome.getContentResolver().query(favorites,
                new String[] {"title", "container", "screen", "cellX", "cellY", "profileId"}, null, null, "container, _id")) {
            while (row.moveToNext()) {
                rows.add(row.getString(0) + " " + row.getLong(1) + (row.getLong(1) < 0 ? " " + row.getLong(2) + " "
                        + row.getInt(3) + "," + row.getInt(4) : "") + " p" + row.getInt(5));
            }
        }
        return rows;
    }
}
