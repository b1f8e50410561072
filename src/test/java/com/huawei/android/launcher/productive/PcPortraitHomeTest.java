package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.Trace;
import android.view.View;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** PC10 on a portrait monitor: the PC desktop's grid and a folder in the window. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, SystemUiSide.class, PcSystemHomeTest.Wallpapers.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcPortraitHomeTest {
    /**
     * PC10 (issue 111) on a portrait monitor (1080 x 1920): the desktop's first row, Camera to the folder Tools, is
     * whole in the window (before: 390 px columns from x -240, Tools past the right edge); a click on Tools opens
     * it, its apps whole in the window (before: nothing opened).
     */
    @Test
    public void portraitMonitorDesktopAndFolder() throws Exception {
        Trace.setAppTracingAllowed(false);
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
    }
}
