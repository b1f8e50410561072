package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * PC1: a PC display comes, the system binds PcHomeService with its id, and the PC home (PcHomeLauncher)
 * starts on that display. PC2: its desktop shows the phone's preset layout, loaded into the PC data on
 * the PC grid. PC4: a click on a desktop icon opens the app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcHomeHomeTest {
    @Test
    public void pcDisplayStartsThePcHomeWithThePhoneApps() throws Exception {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        int display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");

        PcHost.bindPcHomeService(display);
        Activity started = PcHost.launchStartedActivity();

        assertTrue(started instanceof PcHomeLauncher);
        assertEquals(display, started.getDisplay().getDisplayId());
        PcHomeLauncher pcHome = (PcHomeLauncher) started;
        PcHost.waitForDesktop(pcHome);
        // The phone's preset layout, on the PC grid: its pages and folder (the phone's dock is not the
        // PC dock, and blank pages are dropped), each page's items packed in their order.
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (4,0) Music\n"
                + "Page 2\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n", PcHost.describe(pcHome));

        // PC4: a click on an app of the desktop starts the app.
        PcHost.findIcon(pcHome, "Camera").performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"),
                opened.getComponent());
    }
}
