package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * X1: with the drawer home enabled, DrawerLauncher starts and its all-apps list shows the device's
 * apps from A to Z; a search narrows it to the apps whose names match.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerHomeTest {
    @Test
    public void drawerHomeListsTheAppsFromAToZAndSearchesThem() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
        pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        DrawerLauncher home = Robolectric.buildActivity(DrawerLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        do {
            main.idle();
            LockSupport.parkNanos(10_000_000L);
        } while (!(home.isFinishBindItem() && !home.getModel().isLoaderTaskRunning()
                && shadowOf(LauncherModel.getWorkerLooper()).isIdle() && main.isIdle())
                && System.currentTimeMillis() < end);

        AllAppsContainerView apps = home.getAppsView();
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", titles(apps.mApps.getApps()));

        apps.getSearchBarView().setQuery("ca", false);
        main.idle();
        List<ShortcutInfo> found = new ArrayList<>();
        for (AlphabeticalAppsList.AdapterItem item : apps.mApps.getAdapterItems()) {
            if (item.appInfo != null) {
                found.add(item.appInfo);
            }
        }
        assertEquals("Calculator, Camera", titles(found));
    }

    private static String titles(List<ShortcutInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (ShortcutInfo app : apps) {
            titles.add(String.valueOf(app.getTitle()));
        }
        return String.join(", ", titles);
    }
}
