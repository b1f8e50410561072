package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/**
 * H1: on first run the home loads its preset layout into LauncherProvider and shows it: pages,
 * folder and dock, with the apps that are not installed left out. G10: it starts before the first
 * unlock, declared to keep its data in device-protected storage. It starts on a carrier's phone
 * (hidden icons by customisation and SIM state).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void firstStartShowsThePresetLayoutOfTheInstalledApps() throws Exception {
        // A carrier's phone: a hidden-icon list in a second customisation folder and the SIM toolkit's
        // icons hidden by SIM state (with them the application's onCreate never ended).
        android.os.SystemProperties.set(com.huawei.cust.HwCfgFilePolicy.CFG_DIRS_PROPERTY,
                StartRunner.customisationFolder("/device/xml/hw_launcher_default_config.xml") + ":"
                + StartRunner.customisationFolder("/carrier/xml/hw_launcher_hide_icons_config.xml"));
        android.os.SystemProperties.set("ro.config.hw_hideSimIcon", "true");
        // Music and the sound recorder are not on this device.
        StartRunner.installApps(Arrays.stream(StartRunner.DEVICE_APPS)
                .filter(app -> !app[2].equals("Music") && !app[2].equals("Recorder"))
                .toArray(String[][]::new));

        HwLauncher home = StartRunner.startHome();

        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files\n"
                + "Page 2\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n"
                + "Page 3\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n", StartRunner.describe(home));
        // G10: the package as the system reads it before the first unlock: the home may start then
        // (direct boot) and keeps its data in device-protected storage (host gap: Robolectric gives
        // the app a data directory of its own either way).
        android.content.pm.ApplicationInfo app = home.getPackageManager().getApplicationInfo(home.getPackageName(), 0);
        assertFalse(home.getSystemService(UserManager.class).isUserUnlocked(android.os.Process.myUserHandle()));
        assertTrue(app.isDirectBootAware());
        assertTrue(app.isDefaultToDeviceProtectedStorage());
    }
}
