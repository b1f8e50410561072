package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CloudFolderHomeTest;
import com.huawei.android.launcher.HiFolderCoreService;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PC10 on a portrait monitor: the PC desktop's grid and a folder in the window. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcPortraitHomeTest {
    /**
     * PC10 on a portrait monitor (1080 x 1920): the desktop's first row, Camera to the folder Tools, is whole in the
     * window; a click on Tools opens it, its apps whole in the window; so too the restored live folder "Cloud", Email
     * and Browser in the window. F2: under the open "Cloud" the recommendation panel
     * (HiFolder) shows the apps the HiFolder service recommends; a click on one reaches the service, a click outside
     * closes folder and panel.
     */
    @Test
    public void portraitMonitorDesktopAndFolder() throws Exception {
        Trace.setAppTracingAllowed(false);
        // The device's customisation turns cloud folders on.
        java.io.File xml = new java.io.File(System.getProperty("java.io.tmpdir"), "i111cust-" + System.nanoTime() + "/xml");
        xml.mkdirs();
        java.nio.file.Files.writeString(new java.io.File(xml, "hw_launcher_default_config.xml").toPath(),
                "<launcher_config><config name=\"config_CloudFolderEnabled\">true</config></launcher_config>");
        // over the phone's own customisation (its icon title size), not in its place
        org.robolectric.shadows.ShadowSystemProperties.override("launcher.cust.cfg_dirs", StartRunner.customisationFolder(
                "/device/xml/hw_launcher_default_config.xml") + ":" + xml.getParent());
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        PcSystemHomeTest.setWallpaper(Color.BLUE);
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        PcHost.bindPcHomeService(PcHost.addMonitor("w1080dp-h1920dp", 92));
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        int[] at = new int[2];
        for (String title : new String[] {"Camera", "Gallery", "Settings", "Tools"}) {
            View icon = PcHost.findIcon(pcHome, title);
            icon.getLocationInWindow(at);
            assertTrue(title + " at " + at[0], at[0] >= 0 && at[0] + icon.getWidth() <= window.getWidth());
        }
        View tools = PcHost.findIcon(pcHome, "Tools");
        tools.getLocationInWindow(at);
        PcDesktopHomeTest.tap(window, at[0] + tools.getWidth() / 2, at[1] + tools.getHeight() / 3);
        PcFolder folder = ((PcFolderIcon) tools).getFolder();
        HostTasks.settleUntil(() -> folder.getFolderState() == PcFolder.STATE_OPEN);
        assertEquals(PcFolder.STATE_OPEN, folder.getFolderState());
        PcCellLayout folderPage = (PcCellLayout) folder.getAllFolderWorkspace().getPageAt(0);
        for (int cell = 0; cell < 3; cell++) {
            View app = folderPage.getChildAt(cell, 0);
            app.getLocationInWindow(at);
            assertTrue(app.getTag() + " at " + at[0], at[0] >= 0 && at[0] + app.getWidth() <= window.getWidth());
        }

        // F2: a restore writes a cloud folder "Cloud" (type 3, category 0) holding Email and Browser after Music; the
        // HiFolder app is installed (its core service recommends Weather and Notes for category 0); PC mode starts
        // again. A click on it opens the live folder, Email and Browser whole in the window.
        PcHost.endDesktop();
        StartRunner.installApps(new String[][] {{"com.huawei.hifolder", "com.huawei.hifolder.Main", "HiFolder"}});
        HiFolderCoreService core = HiFolderCoreService.bind();
        core.give("0", "com.example.weather", "Weather");
        core.give("0", "com.example.notes", "Notes");
        android.content.ContentResolver resolver = pcHome.getContentResolver();
        android.net.Uri table = android.net.Uri.parse("content://com.huawei.android.launcher.settings/"
                + ((LauncherApplication) pcHome.getApplication()).getLauncherProvider().getDatabaseHelper()
                .getFavoriteTableName(6) + "?notify=false");
        android.content.ContentValues cloud = new android.content.ContentValues();
        for (String[] value : new String[][] {{"_id", "50"}, {"title", "Cloud"}, {"itemType", "3"}, {"appId", "0"}, {"container", "-100"},
            {"screen", "0"}, {"cellX", "1"}, {"cellY", "1"}, {"spanX", "1"}, {"spanY", "1"}}) {
            cloud.put(value[0], value[1]);
        }
        resolver.insert(table, cloud);
        android.content.ContentValues into = new android.content.ContentValues();
        into.put("container", 50);
        resolver.update(table, into, "title in (?, ?)", new String[] {"Email", "Browser"});
        // Host gap: the phone home's theme keeps the assets it had before the split came (Android rebases it).
        ReflectionHelpers.setField(android.view.ContextThemeWrapper.class, com.huawei.android.launcher.Launcher.getLauncher(), "mTheme", null);
        PcHost.bindPcHomeService(pcHome.getDisplay().getDisplayId());
        PcHomeLauncher restarted = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(restarted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View restartedWindow = restarted.getPcHomeDialog().getWindow().getDecorView();
        View cloudIcon = PcHost.findIcon(restarted, "Cloud");
        cloudIcon.getLocationInWindow(at);
        PcDesktopHomeTest.tap(restartedWindow, at[0] + cloudIcon.getWidth() / 2, at[1] + cloudIcon.getHeight() / 3);
        PcFolder cloudFolder = ((PcFolderIcon) cloudIcon).getFolder();
        HostTasks.settleUntil(() -> cloudFolder.getFolderState() == PcFolder.STATE_OPEN);
        assertTrue(cloudFolder.isLiveFolder());
        PcCellLayout cloudPage = (PcCellLayout) cloudFolder.getAllFolderWorkspace().getPageAt(0);
        for (int cell = 0; cell < 2; cell++) {
            View app = cloudPage.getChildAt(cell, 0);
            app.getLocationInWindow(at);
            assertTrue(app.getTag() + " at " + at[0], at[0] >= 0 && at[0] + app.getWidth() <= restartedWindow.getWidth());
        }
        // The HiFolder app turns its recommendations on: the panel in the desktop's drag layer, whole in the window
        // below the folder and above the page dots (the dock's window under them), shows the two apps.
        restarted.sendBroadcast(new android.content.Intent("com.huawei.hifolder.action.HIFOLDER.RECOMMEND_SWITCH")
                .putExtra("recommendSwitch", true), "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST");
        List<String> recommended = new ArrayList<>();
        HostTasks.settleUntil(() -> {
            recommended.clear();
            CloudFolderHomeTest.recommendedNames(restartedWindow, recommended);
            return recommended.size() == 2;
        });
        assertEquals(List.of("Weather", "Notes"), recommended);
        HiFolder panel = restarted.getWorkspace().getVisibleHiFolder();
        assertSame(restarted.getPcHomeDialog().getDragLayer(), panel.getParent());
        cloudFolder.getLocationInWindow(at);
        int folderBottom = at[1] + cloudFolder.getHeight();
        restarted.getPcHomeDialog().getQuickNavigation().getLocationInWindow(at);
        int dotsTop = at[1];
        panel.getLocationInWindow(at);
        assertTrue("panel at " + at[0] + "," + at[1] + " " + panel.getWidth() + "x" + panel.getHeight(), at[0] >= 0
                && at[0] + panel.getWidth() <= restartedWindow.getWidth() && at[1] >= folderBottom
                && at[1] + panel.getHeight() <= dotsTop);
        // Each name is laid out in its item in the panel, at a size above 0.
        for (String name : recommended) {
            android.widget.TextView text = (android.widget.TextView) com.huawei.android.launcher.CardMenusHomeTest.find(panel, name);
            float width = text.getLayout().getLineWidth(0);
            assertTrue(name + ": text size " + text.getTextSize() + ", width " + width,
                    text.getTextSize() > 0 && width > 0 && width <= text.getWidth());
        }
        // A click on Weather asks the service to show it (its id in category 0); a click on the panel right of Notes
        // and one on Weather keep the folder open; one above the folder closes folder and panel.
        View weather = ((ViewGroup) ((ViewGroup) panel.getHiFolderContainer()).getChildAt(0)).getChildAt(0);
        weather.getLocationInWindow(at);
        PcDesktopHomeTest.tap(restartedWindow, at[0] + weather.getWidth() / 2, at[1] + weather.getHeight() / 2);
        assertEquals(List.of("0.0"), core.clicked);
        PcDesktopHomeTest.tap(restartedWindow, restartedWindow.getWidth() - 20, at[1] + weather.getHeight() / 2);
        assertEquals(PcFolder.STATE_OPEN, cloudFolder.getFolderState());
        PcDesktopHomeTest.tap(restartedWindow, restartedWindow.getWidth() / 2, folderBottom - cloudFolder.getHeight() - 100);
        HostTasks.settleUntil(() -> panel.getParent() == null);
        assertEquals(PcFolder.STATE_CLOSED, cloudFolder.getFolderState());
        assertNull(panel.getParent());
        // Email uninstalled: "Cloud" stays a folder holding Browser, as the loader keeps it.
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.email");
        PcHost.waitForDesktop(restarted);
        assertTrue(PcHost.describe(restarted), PcHost.describe(restarted).contains("  (1,1) folder \"Cloud\": Browser\n"));
        assertTrue(PcDragHomeTest.rows(restarted).containsAll(List.of("10 Browser 50 1 1,0", "50 Cloud -100 0 1,1")));
    }
}
