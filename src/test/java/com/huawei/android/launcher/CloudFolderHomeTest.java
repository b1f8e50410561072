package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * F2, F3: a cloud folder and a continuity folder, written as a restore writes them, show their apps; the
 * cloud folder shows the apps that the HiFolder core service (a stand-in the host binds) recommends.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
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
        ShadowSystemProperties.override("launcher.cust.cfg_dirs", cust.getPath());
        StartRunner.installApps(new String[][] {{"com.huawei.hifolder", "com.huawei.hifolder.Main", "HiFolder"}});
        HwLauncher home = HomeUser.start();
        HiFolderCoreService core = HiFolderCoreService.bind();
        core.give("0", "com.example.weather", "Weather");
        core.give("0", "com.example.notes", "Notes");
        LauncherApplication launcherApp = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(launcherApp.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        android.content.ContentResolver resolver = launcherApp.getContentResolver();
        // A restore writes the whole table: page 2's Email and Browser, and HiFolder, go into the folders.
        assertEquals(3, resolver.delete(favorites, "container=-100 and screen=1", null));
        ContentValues cloud = row(800, 3, -100, 0, "Cloud");
        cloud.put("appId", "0");
        resolver.insert(favorites, cloud);
        resolver.insert(favorites, app(801, 800, 0, "com.android.email/com.android.email.activity.Welcome", "Email"));
        resolver.insert(favorites, app(802, 800, 1, "com.huawei.hifolder/com.huawei.hifolder.Main", "HiFolder"));
        ContentValues continuity = row(810, 3, -100, 1, "Continuity");
        continuity.put("appId", "5");
        resolver.insert(favorites, continuity);
        resolver.insert(favorites, app(811, 810, 0, "com.android.browser/com.android.browser.BrowserActivity", "Browser"));
        HomeSettles.settle(home);
        assertTrue(StartRunner.describe(home).contains("Page 3\n"
                + "  (0,0) folder \"Cloud\": Email, HiFolder\n"
                + "  (1,0) folder \"Continuity\": Browser\n"));
        assertEquals(List.of("Email", "HiFolder"), open(home, 800));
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
        assertEquals(List.of("0"), core.asked);
        assertEquals(List.of("Weather", "Notes"), recommended);
        home.onBackPressed();
        HomeUser.idle(1000);
        assertEquals(List.of("Browser"), open(home, 810));
    }

    /** A tap on the folder: the apps its open view shows. */
    private static List<String> open(HwLauncher home, long folderId) {
        home.getWorkspace().getViewForTag(LauncherModel.getFolders().get(folderId)).performClick();
        HomeUser.idle(1000);
        Folder folder = home.getWorkspace().getOpenFolder();
        List<String> apps = new ArrayList<>();
        titles(folder, apps);
        return apps;
    }

    private static void recommendedNames(View view, List<String> out) {
        if (view.getTag() instanceof com.huawei.hifolder.api.recommend.AppInfo && view.isShown()) {
            out.add(((com.huawei.hifolder.api.recommend.AppInfo) view.getTag()).getAppName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recommendedNames(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void titles(View view, List<String> out) {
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
