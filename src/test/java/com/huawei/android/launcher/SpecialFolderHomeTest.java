/*
 * Checks how the home places four apps added one at a time on a region-CN device, two of them
 * marked VR-only. The test starts the home, marks the user unlocked, then calls install for each
 * app; install registers the package, adds its launchable activity and tells LauncherApps the
 * package was added. Once everything settles, the test compares the printed first page with the
 * expected layout.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;

/**
 * D7: on a device of the region CN, two VR-only apps installed one after the other are gathered
 * into one folder at the first one's cell; an app without the mark stays on the page, and the home
 * still takes the apps installed after.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialFolderHomeTest {
    @Test
    public void vrOnlyAppsGatherInOneFolder() {
        SystemProperties.set("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        // The user is marked running and unlocked before any package is added, so every
        // package-added notice below arrives while the user is unlocked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        install(home, "com.example.vrgame", "VR Game", true);
        install(home, "com.example.flat", "Flat", false);
        install(home, "com.example.vrvideo", "VR Video", true);
        // The home still follows package changes.
        install(home, "com.example.notes", "Notes", false);
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        // The preset first page ends with Music at (0,1), so VR Game takes (1,1) and Flat takes
        // (2,1). VR Video then joins VR Game in a folder at (1,1), and Notes takes the next free
        // cell, (3,1).
        String page = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\n"
                + "  (1,1) folder \"VR apps\": VR Game, VR Video\n"
                + "  (2,1) Flat\n"
                + "  (3,1) Notes\n";
        // Only the first page's lines are compared; if describe returns less text, substring
        // throws StringIndexOutOfBoundsException.
        assertEquals(page, StartRunner.describe(home).substring(0, page.length()));
    }

    private static void install(HwLauncher home, String pkg, String label, boolean vrOnly) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (vrOnly) {
            // Only VR-only apps get a metaData bundle; the others leave it null.
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("vr_only", "true");
        }
        shadowOf(home.getPackageManager()).installPackage(info);
        StartRunner.installApps(new String[][] {{pkg, pkg + ".Main", label}});
        ((ShadowLauncherApps) Shadow.extract(home.getSystemService(LauncherApps.class))).notifyPackageAdded(pkg);
        // Settling after each install lets each app be placed before the next one is added.
        HomeSettles.settle(home);
    }
}
