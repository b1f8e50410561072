package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * F2, F3: a cloud folder and a continuity folder, written as a restore writes them, show their apps; the
 * cloud folder shows the apps that the HiFolder core service (a stand-in the host binds) recommends and, holding
 * one app, stays when closed; an app dragged out of the continuity folder whose drag the system ends comes back once.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudFolderHomeTest {
    private static ContentValues row(long id, int type, long container, int cellX, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", 2);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("title", title);
        return values;
    }

    private static ContentValues app(long id, long container, int cellX, String component, String title) {
        ContentValues values = row(id, 0, container, cellX, title);
        values.put("intent", "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;"
                + "launchFlags=0x10200000;component=" + component + ";end");
        return values;
    }

    @Test
    public void cloudAndContinuityFoldersShowTheirApps() {
        // The device's customisation turns cloud and continuity folders on; the HiFolder app is installed.
        File cust = new File(System.getProperty("java.io.tmpdir"), "i32cust-" + System.nanoTime());
        File xml = new File(cust, "xml");
        xml.mkdirs();
        try (FileWriter out = new FileWriter(new File(xml, "hw_launcher_default_config.xml"))) {
            out.write("<launcher_config><config name=\"config_CloudFolderEnabled\">true</config>"
                    + "<config name=\"config_ContinuityFolderEnabled\">true</config></launcher_config>");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Over the phone's own customisation (its icon title size), not in its place.
        ShadowSystemProperties.override("launcher.cust.cfg_dirs",
                StartRunner.customisationFolder("/device/xml/hw_launcher_default_config.xml") + ":" + cust.getPath());
        StartRunner.installApps(new String[][] {{"com.huawei.hifolder", "com.huawei.hifolder.Main", "HiFolder"}});
        HwLauncher home = HomeUser.start();
        HiFolderCoreService core = HiFolderCoreService.bind();
        core.give("0", "com.example.weather", "Weather");
        core.give("0", "com.example.notes", "Notes");
        LauncherApplication launcherApp = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(launcherApp.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentResolver resolver = launcherApp.getContentResolver();
        // A restore writes the whole table: page 2's Browser, HiFolder, Music and Calculator go into the folders, Email
        // to page 3; the cloud folder holds HiFolder alone.
        assertEquals(3, resolver.delete(favorites, "container=-100 and screen=1", null));
        ContentValues cloud = row(800, 3, -100, 0, "Cloud");
        cloud.put("appId", "0");
        resolver.insert(favorites, cloud);
        resolver.insert(favorites, app(801, -100, 3, "com.android.email/com.android.email.activity.Welcome", "Email"));
        resolver.insert(favorites, app(802, 800, 0, "com.huawei.hifolder/com.huawei.hifolder.Main", "HiFolder"));
        ContentValues continuity = row(810, 3, -100, 1, "Continuity");
        continuity.put("appId", "5");
        resolver.insert(favorites, continuity);
        resolver.insert(favorites, app(811, 810, 0, "com.android.browser/com.android.browser.BrowserActivity", "Browser"));
        ContentValues games = row(820, 3, -100, 2, "Games");
        games.put("appId", "6");
        resolver.insert(favorites, games);
        assertEquals(2, resolver.delete(favorites, "title in ('Music', 'Calculator')", null));
        resolver.insert(favorites, app(821, 820, 0, "com.android.music/com.android.music.MusicBrowserActivity", "Music"));
        resolver.insert(favorites, app(822, 820, 1, "com.android.calculator2/com.android.calculator2.Calculator",
                "Calculator"));
        HomeSettles.settle(home);
        assertTrue(StartRunner.describe(home).contains("Page 3\n"
                + "  (0,0) folder \"Cloud\": HiFolder\n"
                + "  (1,0) folder \"Continuity\": Browser\n"
                + "  (2,0) folder \"Games\": Music, Calculator\n"
                + "  (3,0) Email\n"));
        // The user unlocks the phone: the continuity folders' work left by the binding runs.
        ((ShadowUserManager) Shadow.extract(home.getSystemService(UserManager.class))).setUserState(
                android.os.Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        home.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_USER_UNLOCKED));
        HomeSettles.settle(home);
        HomeUser.swipe(home, 600, 100, 700); // to page 3, where the folders stand
        HomeUser.swipe(home, 600, 100, 700);
        assertEquals(List.of("HiFolder"), open(home, 800, List.of("HiFolder")));
        // F2: the HiFolder app turns its recommendations on: the open cloud folder asks the core service
        // (the host's stand-in) for category 0 and shows the two apps it answers.
        home.sendBroadcast(new android.content.Intent("com.huawei.hifolder.action.HIFOLDER.RECOMMEND_SWITCH")
                .putExtra("recommendSwitch", true), "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST");
        List<String> recommended = new ArrayList<>();
        for (int i = 0; i < 100 && recommended.size() < 2; i++) {
            HomeSettles.settle(home);
            recommended.clear();
            recommendedNames(home.getWindow().getDecorView(), recommended);
        }
        assertTrue(core.asked.contains("0"));
        assertEquals(List.of("Weather", "Notes"), recommended);
        // Each name is laid out in its item in the panel, at a size above 0.
        View panel = CardMenusHomeTest.find(home.getWindow().getDecorView(), com.huawei.android.launcher.hifolder.HiFolder.class);
        for (String name : recommended) {
            android.widget.TextView text = (android.widget.TextView) CardMenusHomeTest.find(panel, name);
            float width = text.getLayout().getLineWidth(0);
            assertTrue(name + ": text size " + text.getTextSize() + ", width " + width,
                    text.getTextSize() > 0 && width > 0 && width <= text.getWidth());
        }
        // Back closes it; with its one app it stays a folder, as the loader keeps it, its row too.
        home.onBackPressed();
        HomeUser.idle(1000);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,0) folder \"Cloud\": HiFolder\n"));
        assertEquals("3", CardMenusHomeTest.column(launcherApp, favorites, 800, "itemType"));
        // F3: a continuity folder shows its local apps and those HiFolder holds for its category; one with
        // no cloud apps shows its local ones.
        core.give("5", "com.example.trains", "Trains");
        core.give("5", "com.example.hotels", "Hotels");
        core.asked.clear();
        List<String> travel = List.of("Browser", "Trains", "Hotels");
        assertEquals(travel, open(home, 810, travel));
        // The folder asks for 6 after 5 on a pool thread, which settling does not wait for: the test waits for it.
        assertTrue(HomeSettles.until(home, () -> core.asked.containsAll(List.of("5", "6")), true));
        // Browser dragged out of it (below its rows it closes) and over the page dots, where the system ends the drag:
        // it goes back into the folder once, in its place, and its drag view goes.
        int[] from = HomeUser.centre(home, CardMenusHomeTest.find(home.getWorkspace().getOpenFolder(), "Browser"));
        View dots = home.getQuickNaviView();
        int[] dot = HomeUser.inDragLayer(home, dots, new int[] {dots.getWidth() / 2, dots.getHeight() / 2});
        int[] below = {from[0], dot[1] - 200};
        HomeUser.frames(home, 500); // the folder's pages settle where it opened
        HomeUser.longPress(home, from);
        HomeUser.moveAndHold(home, from, below, 1500);
        HomeUser.moveAndHold(home, below, dot, 0);
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, dot[0], dot[1]);
        HomeUser.frames(home, 1500);
        assertEquals("folder \"Continuity\": Browser, Trains, Hotels", StartRunner.label(LauncherModel.getFolders().get(810L)));
        assertEquals("no drag view left over the dots", 0, UninstallHomeTest.dragViews(home));
        assertEquals(List.of("Music", "Calculator"), open(home, 820, List.of("Music", "Calculator")));
    }

    /** A tap on the folder: the apps its open view shows once they are the ones expected (or after 30 s). */
    private static List<String> open(HwLauncher home, long folderId, List<String> expected) {
        CardPickerHomeTest.tap(home, home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(folderId)));
        return HomeSettles.until(home, () -> shown(home), expected);
    }

    private static List<String> shown(HwLauncher home) {
        Folder folder = home.getWorkspace().getOpenFolder();
        List<String> apps = new ArrayList<>();
        if (folder != null) {
            titles(folder, apps);
        }
        return apps;
    }

    public static void recommendedNames(View view, List<String> out) {
        if (view.getTag() instanceof com.huawei.hifolder.api.recommend.AppInfo && view.isShown()) {
            out.add(((com.huawei.hifolder.api.recommend.AppInfo) view.getTag()).getAppName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recommendedNames(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void titles(View view, List<String> out) {
        if (view.getTag() instanceof ShortcutInfo && view.isShown() && !(view instanceof FolderAddButton)) {
            out.add(String.valueOf(((ShortcutInfo) view.getTag()).getTitle()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
