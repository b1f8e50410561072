package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.google.common.collect.Multimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * H2: the started home follows package changes that Android reports through the LauncherApps
 * callback the application registers for its model: removed apps leave their page and folder,
 * an app installed later takes a free cell.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PackageChangesHomeTest.NoShortcutsLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageChangesHomeTest {
    /**
     * The device's apps publish no shortcuts: LauncherApps answers every query, pinned ones too, as
     * Android does (Robolectric refuses queries for pinned shortcuts, which the unlocked user's loader
     * makes).
     */
    @Implements(LauncherApps.class)
    public static class NoShortcutsLauncherApps extends StartRunner.ResolvingLauncherApps {
        @Implementation
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            return new ArrayList<>();
        }
    }

    @Test
    public void removedAndInstalledAppsFollowOnTheHome() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        // The user has unlocked the phone (Robolectric's user starts locked).
        ShadowUserManager users = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class));
        users.setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);

        uninstall("com.android.email");
        uninstall("com.android.calculator2");
        HomeSettles.settle(home);
        String removed = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Files, Recorder\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (1,0) Browser\n"
                + "Page 3\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n";
        assertEquals(removed, StartRunner.describe(home));

        StartRunner.installApps(new String[][] {{"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"}});
        launcherApps().notifyPackageAdded("com.android.deskclock");
        HomeSettles.settle(home);
        assertEquals(removed.replace("  (0,1) Music\n", "  (0,1) Music\n  (1,1) Clock\n"), StartRunner.describe(home));
    }

    /** Removes an app as Android does: its activities and package go, then LauncherApps tells the home. */
    private static void uninstall(String pkg) {
        Multimap<UserHandle, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(info -> info.getComponentName().getPackageName().equals(pkg));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
        launcherApps().notifyPackageRemoved(pkg);
    }

    private static ShadowLauncherApps launcherApps() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class));
    }
}
