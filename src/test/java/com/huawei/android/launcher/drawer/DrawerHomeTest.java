package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.FolderAdd;
import com.huawei.android.launcher.FolderAddAppsHomeTest;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.productive.PcDesktopHomeTest;
import com.huawei.android.launcher.productive.PcSystemHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * X1: with the drawer home made the HOME (as the settings switch does), DrawerLauncher starts with the
 * preset pages and dock; a swipe up on the page opens its all-apps list, A to Z; a tap on the search
 * field and typed keys narrow it (a key too many finds nothing, the delete key mends it), the typed
 * query and the results drawn readable on a light wallpaper; a tap on a result starts that app. Back
 * closes the list (a second Back leaves the home as it is); opened again, the Home key closes it and the
 * pages stand on the wallpaper again.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerHomeTest {
    private static final int WALLPAPER = 0xFFE8E8E8;

    @Test
    public void drawerHomeShowsItsLayoutAndASwipeUpOpensTheAppsToSearch() throws Exception {
        // the drawer home made the HOME, as the settings switch does, on a light wallpaper
        PcSystemHomeTest.setWallpaper(WALLPAPER);
        DrawerLauncher home = (DrawerLauncher) HomeUser.start(() -> {
            PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
            pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        });
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(home));

        swipeUp(home);
        AllAppsContainerView apps = home.getAppsView();
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", shown(apps));

        View window = home.getWindow().getDecorView();
        HomeUser.tapInWindow(apps.getSearchBarView());
        PcDesktopHomeTest.type(window, "caq");
        HomeUser.frames(home, 500);
        assertEquals("", shown(apps));
        PcDesktopHomeTest.type(window, "\b");
        HomeUser.frames(home, 500);
        assertEquals("Calculator, Camera", shown(apps));
        // the typed query and the results read on the light wallpaper
        TextView query = apps.getSearchBarView().findViewById(
                window.getResources().getIdentifier("android:id/search_src_text", null, null));
        assertTrue(textContrast(window, query) >= 4.5);
        assertTrue(textContrast(window, (TextView) icon(apps, "Calculator")) >= 4.5);

        HomeUser.tapInWindow(icon(apps, "Camera"));
        HomeUser.frames(home, 500);
        Intent startedApp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.CameraLauncher", startedApp.getComponent().getClassName());

        // Back closes the list; a second Back, on the pages, changes nothing.
        for (int press = 0; press < 2; press++) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            HomeUser.frames(home, 1000);
            assertFalse(home.isAppsViewVisible());
            assertEquals("", shown(apps));
            assertEquals(1f, home.getWorkspace().getAlpha(), 0f);
        }
        assertFalse(home.isFinishing());

        // Opened again (the query cleared), the Home key closes it: the system delivers the HOME intent
        // to the running home.
        swipeUp(home);
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", shown(apps));
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        HomeUser.frames(home, 1000);
        assertFalse(home.isAppsViewVisible());
        assertEquals("", shown(apps));
        assertEquals(1f, home.getWorkspace().getAlpha(), 0f);
        // the pages stand on the wallpaper again, the list's dim gone
        assertEquals(WALLPAPER, drawn(window).getPixel(360, 1000));
    }

    private static final String ALL_APPS = "Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, "
            + "Music, Phone, Recorder, Settings";

    /**
     * X1: icons dragged from the list to a free cell and onto an app (a folder) land there and are shown in the list
     * again. The drops leave the drag's edit mode: 4 pages. One
     * held on an occupied cell off its item's picture takes that cell, the item making way, kept over a restart.
     */
    @Test
    @Config(shadows = HomeUser.Shortcuts.class) // the long press in the list asks for the app's shortcuts (its menu)
    public void iconsDraggedFromTheListStayInIt() {
        DrawerLauncher home = drawerHome(() -> { });
        com.huawei.android.launcher.CellLayout page =
                (com.huawei.android.launcher.CellLayout) home.getWorkspace().getPageAt(0);
        dragFromList(home, "Files", () -> HomeUser.cellShown(home, page, 2, 1));
        dragFromList(home, "Browser", () -> DockHomeTest.onPicture(home, HomeUser.icon(home, "Camera"), new int[2]));
        String layout = StartRunner.describe(home);
        assertTrue(layout, layout.contains("(2,1) Files") && layout.contains(": Camera, Browser"));
        assertEquals(layout, 4, home.getWorkspace().getPageCount());
        // Music held on Settings' cell off its picture takes (2,0), Settings making way
        dragFromList(home, "Music", () -> com.huawei.android.launcher.DragHomeTest.offCentre(home, page, 2, 0));
        String moved = "(2,0) Music\n  (3,0) folder \"Tools\": Calculator, Files, Recorder\n  (0,1) Music\n"
                + "  (1,1) Settings\n  (2,1) Files\n";
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains(moved));
        swipeUp(home);
        assertEquals(ALL_APPS, shown(home.getAppsView()));
        assertTrue(StartRunner.describe(home), StartRunner.describe(DockHomeTest.restart(home)).contains(moved));
    }

    /**
     * D6 on the drawer home: in Tools' add picker Recorder unticked and Browser, Contacts and Music ticked: the five
     * are stored in Tools and kept over a restart. Email ticked and the five unticked: the folder gives way to Email,
     * stored in its cell and kept over a restart.
     */
    @Test
    public void appsPickedForAFolderAreStored() throws Exception {
        HwLauncher home = drawerHome(() -> { });
        FolderAdd dialog = FolderAddAppsHomeTest.openAddDialog(home);
        for (String app : List.of("Recorder", "Browser", "Contacts", "Music")) {
            FolderAddAppsHomeTest.tap(dialog, app);
        }
        FolderAddAppsHomeTest.confirm(home);
        long tools = ((ItemInfo) HomeUser.icon(home, "Tools").getTag()).getId();
        assertEquals("Browser, Calculator, Contacts, Files, Music", rows(home, "container=?", tools));
        home = DockHomeTest.restart(home);
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains(
                "(3,0) folder \"Tools\": Calculator, Files, Browser, Contacts, Music\n"));

        dialog = FolderAddAppsHomeTest.openAddDialog(home);
        for (String app : List.of("Email", "Calculator", "Files", "Browser", "Contacts", "Music")) {
            FolderAddAppsHomeTest.tap(dialog, app);
        }
        FolderAddAppsHomeTest.confirm(home);
        assertEquals("Email", rows(home, "container=-100 and screen=? and cellX=3 and cellY=0",
                ((ItemInfo) HomeUser.icon(home, "Camera").getTag()).getScreenId()));
        home = DockHomeTest.restart(home);
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).startsWith(
                "Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n  (3,0) Email\n"));
    }

    /** The titles of the drawer home's stored rows that match, A to Z, as the provider's authority answers. */
    private static String rows(HwLauncher home, String where, Object... args) {
        List<String> titles = new ArrayList<>();
        try (android.database.Cursor rows = home.getContentResolver().query(Uri.parse("content://com.huawei.android"
                + ".launcher.settings/" + ((LauncherApplication) home.getApplication()).getLauncherProvider()
                .getDatabaseHelper().getFavoriteTableName(4)), new String[] {"title"}, where,
                java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new), "title")) {
            while (rows.moveToNext()) {
                titles.add(rows.getString(0));
            }
        }
        return String.join(", ", titles);
    }

    /**
     * X1: counts another app sets through the badge provider show in the list too (Camera 5,
     * Browser 7; a class no app has changes nothing).
     */
    @Test
    public void countsSetThroughTheProviderShowInTheList() {
        DrawerLauncher home = drawerHome(() -> { });
        setCount(home, "com.android.camera2", "com.android.camera.CameraLauncher", 5);
        setCount(home, "com.android.browser", "com.android.browser.BrowserActivity", 7);
        setCount(home, "com.android.camera2", "com.android.camera.NoSuchActivity", 3);
        swipeUp(home);
        assertEquals("5, 7, 0", count(home, "Camera") + ", " + count(home, "Browser") + ", " + count(home, "Calculator"));
        // drawn: the count's mark at the icon's top right, none on Calculator's
        assertTrue(markPixels(home, "Camera") > 20);
        assertEquals(0, markPixels(home, "Calculator"));
    }

    /**
     * X1: apps uninstalled leave the pages, the folder and the dock with their rows (Music, Camera,
     * Calculator in Tools, Phone in the dock, Email on page 2; an unknown package changes nothing).
     */
    @Test
    public void uninstalledAppsLeaveThePages() {
        DrawerLauncher home = drawerHome(() -> { });
        for (String pkg : new String[] {"com.android.music", "com.android.camera2", "com.android.calculator2",
                "com.android.dialer", "com.android.email", "com.example.unknown"}) {
            com.huawei.android.launcher.PackageChangesHomeTest.uninstall(pkg);
            com.huawei.android.launcher.HomeSettles.settle(home);
        }
        assertEquals("Page 1\n  (1,0) Gallery\n  (2,0) Settings\n  (3,0) folder \"Tools\": Files, Recorder\n"
                + "Page 2\n  (1,0) Browser\nPage 3\nPage 4\nDock\n  (1) Contacts\n  (2) Messaging\n",
                StartRunner.describe(home));
        assertEquals("", rows(home, "intent like ? or intent like ? or intent like ? or intent like ? "
                + "or intent like ?", "%music%", "%camera%", "%calculator%", "%dialer%", "%email%"));
    }

    /**
     * X1: with 36 apps, a slide along the A-Z bar from A to X brings the open list to X's apps;
     * then a finger drag down in the list scrolls it back and a drag up scrolls it on, the list staying open.
     */
    @Test
    public void theOpenListScrollsByFinger() {
        String[] words = {"Atlas", "Books", "Clock", "Docs", "Easel", "Fitness", "Games", "Health", "Ink", "Jobs",
            "Keep", "Lens", "Maps", "News", "Office", "Photos", "Quiz", "Radio", "Store", "Tasks", "Umbrella",
            "Voice", "Wallet", "Xray"};
        String[][] apps = new String[words.length][];
        for (int i = 0; i < words.length; i++) {
            String pkg = "com.example." + words[i].toLowerCase(java.util.Locale.ROOT);
            apps[i] = new String[] {pkg, pkg + ".Main", words[i]};
        }
        DrawerLauncher home = drawerHome(() -> StartRunner.installApps(apps));
        swipeUp(home);
        AllAppsContainerView list = home.getAppsView();
        assertEquals("Atlas", first(list));
        // a slide along the A-Z bar from its top to its foot: the list at X's apps, open
        View letters = alphaBar(list);
        int[] bar = HomeUser.centre(home, letters);
        slide(home, bar[0], bar[1] - letters.getHeight() / 2 + 5, bar[1] + letters.getHeight() / 2 - 5);
        assertTrue(home.isAppsViewVisible());
        assertTrue(shown(list), shown(list).endsWith("Xray"));
        // a finger drag down in the list scrolls it back, a drag up scrolls it on, the list open
        String atX = first(list);
        slide(home, 300, 700, 1300);
        String down = first(list);
        assertTrue(home.isAppsViewVisible());
        assertTrue(atX + " then " + down, down.compareTo(atX) < 0);
        slide(home, 300, 1300, 900);
        assertTrue(home.isAppsViewVisible());
        assertTrue(down + " then " + first(list), first(list).compareTo(down) > 0);
    }

    /**
     * X1 in Chinese: apps named in Chinese by the system (and one Latin "Zoo") stand in the list under their
     * letters, A to Z, Latin names first within a letter; the A-Z bar's letters are in order, and a slide to its
     * foot shows the list's end.
     */
    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h780dp-xhdpi")
    public void chineseNamesStandUnderTheirLetters() {
        String[][] named = {{"com.example.sms", "com.example.sms.Main", "\u77ed\u4fe1"},
            {"com.example.calc", "com.example.calc.Main", "\u8ba1\u7b97\u5668"},
            {"com.example.set", "com.example.set.Main", "\u8bbe\u7f6e"},
            {"com.example.photos", "com.example.photos.Main", "\u56fe\u5e93"},
            {"com.example.cam", "com.example.cam.Main", "\u76f8\u673a"},
            {"com.example.mail", "com.example.mail.Main", "\u90ae\u4ef6"},
            {"com.example.zoo", "com.example.zoo.Main", "Zoo"}};
        DrawerLauncher home = drawerHome(() -> StartRunner.installApps(named));
        swipeUp(home);
        AllAppsContainerView list = home.getAppsView();
        View letters = alphaBar(list);
        assertEquals("[B, C, D, E, F, G, J, M, P, R, S, T, X, Y, Z]",
                String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(letters, "mSections")));
        assertTrue(shown(list), shown(list).startsWith("Browser, Calculator, Camera, Contacts, \u77ed\u4fe1, Email, "
                + "Files, Gallery, \u8ba1\u7b97\u5668, Messaging, Music, Phone"));
        int[] bar = HomeUser.centre(home, letters);
        slide(home, bar[0], bar[1] - letters.getHeight() / 2 + 5, bar[1] + letters.getHeight() / 2 - 5);
        assertTrue(shown(list), shown(list).endsWith("Settings, \u8bbe\u7f6e, \u56fe\u5e93, \u76f8\u673a, "
                + "\u90ae\u4ef6, Zoo"));
    }

    private static String first(AllAppsContainerView list) {
        return shown(list).split(", ")[0];
    }

    /** A finger moved vertically in steps from one height to another, held, lifted, then the list settles. */
    private static void slide(DrawerLauncher home, int x, int fromY, int toY) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, fromY);
        for (int step = 1; step <= 12; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 12);
        }
        // held still a moment before the lift: no fling
        HomeUser.frames(home, 300);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, x, toY);
        HomeUser.touch(home, MotionEvent.ACTION_UP, x, toY);
        HomeUser.frames(home, 1500);
    }

    private static View alphaBar(View view) {
        if (view instanceof com.huawei.android.launcher.alphaindex.AlphaIndexViewGroup && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = alphaBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setCount(DrawerLauncher home, String pkg, String cls, int count) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("package", pkg);
        extras.putString("class", cls);
        extras.putInt("badgenumber", count);
        home.getContentResolver().call(android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                "change_badge", null, extras);
        HomeUser.frames(home, 1000);
    }

    private static int count(DrawerLauncher home, String title) {
        return ((com.huawei.android.launcher.ShortcutInfo) icon(home.getAppsView(), title).getTag()).getUnreadCount();
    }

    /** The pixels of the window's drawing in the icon's top-right corner that are red, as a count's mark is. */
    private static int markPixels(DrawerLauncher home, String title) {
        View icon = icon(home.getAppsView(), title);
        Bitmap drawn = drawn(home.getWindow().getDecorView());
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        int red = 0;
        for (int x = at[0] + icon.getWidth() / 2; x < at[0] + icon.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + icon.getHeight() / 3; y++) {
                int pixel = drawn.getPixel(x, y);
                red += Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100 ? 1 : 0;
            }
        }
        return red;
    }

    /** The finger down on the list's icon, past the long-press time, then moved to the target and lifted. */
    static void dragFromList(DrawerLauncher home, String title, java.util.function.Supplier<int[]> target) {
        swipeUp(home);
        int[] from = HomeUser.centre(home, icon(home.getAppsView(), title));
        HomeUser.longPress(home, from);
        // the list closes and the pages shrink: the finger waits over the page's empty lower rows, then goes on
        int[] empty = {home.getWorkspace().getWidth() * 3 / 4, home.getWorkspace().getHeight() * 3 / 4};
        HomeUser.moveAndHold(home, from, empty, 1500);
        HomeUser.dragTo(home, empty, target);
        HomeUser.frames(home, 1000);
        assertFalse(home.isAppsViewVisible());
    }

    /** The drawer home made the HOME (as the settings switch does), with what runs before it starts. */
    static DrawerLauncher drawerHome(Runnable beforeHome) {
        return (DrawerLauncher) HomeUser.start(() -> {
            beforeHome.run();
            PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
            pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        });
    }

    /**
     * P1/P3 in the list: Calculator (it publishes History and Memory) long-pressed in the A-Z list and lifted in place
     * shows its menu over the open list (its shortcuts and Uninstall), with no drag: no edit mode, no second
     * Calculator on the pages; a tap on History starts that shortcut. A long press on the list's empty foot shows none.
     */
    @Test
    @Config(shadows = com.huawei.android.launcher.PinShortcutHomeTest.PinningLauncherApps.class)
    public void longPressInTheListShowsTheMenu() throws Exception {
        DrawerLauncher home = startDrawer();
        publish(home, "com.android.calculator2/.Calculator", "history", "History", "memory", "Memory");
        String pages = StartRunner.describe(home);

        swipeUp(home);
        AllAppsContainerView apps = home.getAppsView();
        // the empty foot of the list, below its last row: no menu
        int[] foot = HomeUser.centre(home, apps);
        foot[1] = apps.getHeight() * 2 / 3;
        HomeUser.longPress(home, foot);
        HomeUser.touch(home, MotionEvent.ACTION_UP, foot[0], foot[1]);
        HomeUser.frames(home, 1000);
        assertEquals(null, com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home));

        int[] at = HomeUser.centre(home, icon(apps, "Calculator"));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
        com.huawei.android.launcher.popup.PopupContainerWithArrow menu =
                com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        assertTrue("a menu over the list", menu != null && menu.isShown());
        assertEquals("History, Memory, Uninstall", String.join(", ", labels(menu, new ArrayList<>())));
        assertTrue(home.isAppsViewVisible());
        assertFalse(home.isInEditMode());
        assertEquals(pages, StartRunner.describe(home));
        tapLabel(home, menu, "History");
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(null, com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home));
        assertEquals("com.android.calculator2", started == null ? null : started.getPackage());
        assertEquals("no drag view left", 0, dragViews(home));

        // X1 look: back on the pages, Camera's menu (a shortcut of the drawer home's pages): its Remove icon shows a
        // word that reads on its fill
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
        assertFalse(home.isAppsViewVisible());
        at = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
        ArrayList<View> remove = new ArrayList<>();
        com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home).findViewsWithText(remove, "Remove",
                View.FIND_VIEWS_WITH_TEXT);
        View removeIcon = ((View) remove.get(0).getParent()).findViewById(com.huawei.android.launcher.R.id.action_icon);
        assertTrue(com.huawei.android.launcher.SmartLayoutHomeTest.wordContrast(home, removeIcon) >= 4.5);
    }

    /**
     * P1/X1 in the list's search results: "calc", Calculator long-pressed shows its menu (History,
     * Memory, Uninstall), Back closes it; "musq" finds nothing, a delete mends it to "mus", and Music, drawn in the
     * cell Calculator had, long-pressed shows its own menu, whose Uninstall asks the system to delete Music.
     */
    @Test
    @Config(shadows = com.huawei.android.launcher.PinShortcutHomeTest.PinningLauncherApps.class)
    public void searchResultsMenusNameTheirApp() throws Exception {
        DrawerLauncher home = startDrawer();
        publish(home, "com.android.calculator2/.Calculator", "history", "History", "memory", "Memory");
        swipeUp(home);
        AllAppsContainerView apps = home.getAppsView();
        View window = home.getWindow().getDecorView();
        HomeUser.tapInWindow(apps.getSearchBarView());
        PcDesktopHomeTest.type(window, "calc");
        assertEquals("History, Memory, Uninstall", String.join(", ", labels(listMenu(home, apps, "Calculator"),
                new ArrayList<>())));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        com.huawei.android.launcher.HomeSettles.settle(home);
        assertEquals(null, com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home));
        for (String key : new String[] {"\b", "\b", "\b", "\b", "musq"}) {
            PcDesktopHomeTest.type(window, key);
        }
        HomeUser.frames(home, 500);
        assertEquals("", shown(apps));
        PcDesktopHomeTest.type(window, "\b");
        HomeUser.frames(home, 500);
        assertEquals("Music", shown(apps));
        View menu = listMenu(home, apps, "Music");
        assertEquals("Uninstall", String.join(", ", labels(menu, new ArrayList<>())));
        tapLabel(home, menu, "Uninstall");
        Intent delete = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("com.android.music", delete.getData().getSchemeSpecificPart().split("#")[0]);
    }

    private static View listMenu(DrawerLauncher home, AllAppsContainerView apps, String title) {
        int[] at = HomeUser.centre(home, icon(apps, title));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
        View menu = com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        assertTrue("a menu over the list", menu != null && menu.isShown());
        return menu;
    }

    /**
     * X1/P1/P3: on the drawer home's page, Camera (it publishes Selfie and Video) long-pressed, the finger
     * wobbling a little (within the drag threshold), and lifted shows its shortcuts above the page copy's Remove.
     * A tap on Selfie starts it; Video dragged out of the menu to the free cell (1,1) lands
     * there, and the home is back in its normal state. Camera suspended by the system while the home runs shows none
     * (Remove alone), unsuspended them again.
     */
    @Test
    @Config(shadows = com.huawei.android.launcher.PinShortcutHomeTest.PinningLauncherApps.class)
    public void pageIconsMenuShowsTheAppsShortcuts() throws Exception {
        DrawerLauncher home = startDrawer();
        publish(home, "com.android.camera2/com.android.camera.CameraLauncher", "selfie", "Selfie", "video", "Video");
        View menu = pageMenu(home, "Camera");
        assertEquals("Selfie, Video, Remove", String.join(", ", labels(menu, new ArrayList<>())));
        tapLabel(home, menu, "Selfie");
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera2", started == null ? null : started.getPackage());
        assertEquals(null, com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home));

        ArrayList<View> video = new ArrayList<>();
        pageMenu(home, "Camera").findViewsWithText(video, "Video", View.FIND_VIEWS_WITH_TEXT);
        int[] from = HomeUser.centre(home, video.get(0));
        HomeUser.longPress(home, from);
        com.huawei.android.launcher.CellLayout page =
                (com.huawei.android.launcher.CellLayout) home.getWorkspace().getPageAt(0);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 1, 1));
        HomeUser.frames(home, 1000);
        String layout = StartRunner.describe(home);
        assertTrue(layout, layout.contains("  (1,1) Video\n"));
        assertFalse(home.isInEditMode());
        assertEquals(0, dragViews(home));

        String[] camera = {"com.android.camera2"};
        for (boolean suspended : new boolean[] {true, false}) {
            shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(camera[0]).applicationInfo.flags
                    ^= android.content.pm.ApplicationInfo.FLAG_SUSPENDED;
            com.huawei.android.launcher.WorkProfileHomeTest.tell(apps -> {
                if (suspended) {
                    apps.onPackagesSuspended(camera, android.os.Process.myUserHandle());
                } else {
                    apps.onPackagesUnsuspended(camera, android.os.Process.myUserHandle());
                }
            });
            com.huawei.android.launcher.HomeSettles.settle(home);
            assertEquals(suspended ? "Remove" : "Selfie, Video, Remove",
                    String.join(", ", labels(pageMenu(home, "Camera"), new ArrayList<>())));
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            HomeUser.frames(home, 1000);
        }
    }

    /** The app ("package/class") publishes shortcuts (id, label, ...); the user has unlocked the phone. */
    private static void publish(DrawerLauncher home, String app, String... idsAndLabels) throws Exception {
        org.robolectric.shadows.ShadowLauncherApps launcherApps = org.robolectric.shadow.api.Shadow.extract(
                home.getApplication().getSystemService(android.content.pm.LauncherApps.class));
        launcherApps.setHasShortcutHostPermission(true);
        for (int i = 0; i < idsAndLabels.length; i += 2) {
            com.huawei.android.launcher.DeepShortcutHomeTest.publish(home, launcherApps,
                    android.content.ComponentName.unflattenFromString(app), idsAndLabels[i], idsAndLabels[i + 1]);
        }
        shadowOf(home.getSystemService(android.os.UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        com.huawei.android.launcher.HomeSettles.settle(home);
    }

    /** The page icon's menu: a long press, the finger moved 4 px (under the drag threshold), and a lift. */
    private static View pageMenu(DrawerLauncher home, String title) {
        int[] at = HomeUser.centre(home, HomeUser.icon(home, title));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0] + 4, at[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0] + 4, at[1]);
        HomeUser.frames(home, 1000);
        View menu = com.huawei.android.launcher.popup.PopupContainerWithArrow.getOpen(home);
        assertTrue("a menu over the page", menu != null && menu.isShown());
        return menu;
    }

    /**
     * X1/E1: on the pages the list opens only upward. One finger moved down on page 1 leaves the pages as they are
     * (no list drawn over them); a vertical pinch enters edit mode; a swipe up still opens the list.
     */
    @Test
    public void aMoveDownOnThePagesKeepsThem() throws Exception {
        DrawerLauncher home = startDrawer();
        AllAppsContainerView apps = home.getAppsView();
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, 360, 560);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, 360, 560 + step * 11);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, 360, 670);
        HomeUser.frames(home, 1500);
        assertFalse(home.isAppsViewVisible());
        assertEquals("", shown(apps));
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(home));

        com.huawei.android.launcher.EditModeHomeTest.pinch(home, 360, home.getWorkspace().getHeight() * 2 / 3);
        assertTrue("edit mode after a vertical pinch", home.isInEditMode());
        assertFalse(home.isAppsViewVisible());
        assertEquals("", shown(apps));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
        assertFalse(home.isInEditMode());
        swipeUp(home);
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", shown(apps));
    }

    private static int dragViews(DrawerLauncher home) {
        int count = 0;
        for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
            count += home.getDragLayer().getChildAt(i) instanceof com.huawei.android.launcher.DragView ? 1 : 0;
        }
        return count;
    }

    /** The drawer home made the HOME, as the settings switch does, on a light wallpaper. */
    private static DrawerLauncher startDrawer() throws Exception {
        PcSystemHomeTest.setWallpaper(WALLPAPER);
        return (DrawerLauncher) HomeUser.start(() -> {
            PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
            pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        });
    }

    /** The words of the menu's rows, top to bottom. */
    private static List<String> labels(View view, List<String> labels) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
        return labels;
    }

    /** A tap on the menu's row of that word. */
    private static void tapLabel(DrawerLauncher home, View menu, String label) {
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        int[] at = HomeUser.centre(home, found.get(0));
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.frames(home, 100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.frames(home, 1000);
    }

    /** A swipe up over the empty lower half of the page, and the time for the list to open. */
    public static void swipeUp(DrawerLauncher home) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, 360, 1100);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, 360, 1100 - step * 70);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, 360, 400);
        HomeUser.frames(home, 1500);
        assertTrue(home.isAppsViewVisible());
    }

    /**
     * The contrast ratio (as WCAG reckons it) of the text's first letter, as the window draws it over the
     * wallpaper, against the backdrop at the text's right end (the field's) or, for a label, beside it.
     */
    private static double textContrast(View window, TextView text) {
        Bitmap drawn = drawn(window);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int left = at[0] + text.getTotalPaddingLeft();
        int top = at[1] + text.getTotalPaddingTop();
        int first = left + (int) text.getLayout().getPrimaryHorizontal(0);
        int beside = text instanceof BubbleTextView ? first - 4 : at[0] + text.getWidth() - 8;
        double backdrop = Color.luminance(drawn.getPixel(beside, top + text.getLayout().getLineBottom(0) / 2));
        double most = 1;
        for (int x = first; x < left + (int) text.getLayout().getPrimaryHorizontal(1); x++) {
            for (int y = top; y < top + text.getLayout().getLineBottom(0); y++) {
                double letter = Color.luminance(drawn.getPixel(x, y));
                most = Math.max(most, (Math.max(letter, backdrop) + 0.05) / (Math.min(letter, backdrop) + 0.05));
            }
        }
        return most;
    }

    /** The window drawn over the wallpaper. */
    private static Bitmap drawn(View window) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(WALLPAPER);
        window.draw(canvas);
        return drawn;
    }

    /**
     * The titles of the icons that the list draws whole on the screen below the search field (icon and
     * label within the view), in order.
     */
    private static String shown(AllAppsContainerView apps) {
        int[] bar = new int[2];
        apps.getSearchBarView().getLocationInWindow(bar);
        List<String> titles = new ArrayList<>();
        for (TextView icon : icons(apps, new ArrayList<>())) {
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            if (at[1] >= bar[1] + apps.getSearchBarView().getHeight() && icon.getTotalPaddingTop()
                    + icon.getLayout().getHeight() + icon.getPaddingBottom() <= icon.getHeight()) {
                titles.add(icon.getText().toString());
            }
        }
        return String.join(", ", titles);
    }

    private static View icon(AllAppsContainerView apps, String title) {
        for (TextView icon : icons(apps, new ArrayList<>())) {
            if (title.equals(icon.getText().toString())) {
                return icon;
            }
        }
        throw new AssertionError("no icon " + title);
    }

    public static List<TextView> icons(View view, List<TextView> icons) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return icons;
        }
        if (view instanceof BubbleTextView) {
            icons.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), icons);
            }
        }
        return icons;
    }
}
