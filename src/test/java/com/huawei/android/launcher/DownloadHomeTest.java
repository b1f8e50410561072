package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.download.DownloadCutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * L3: the market downloads an app and reports its progress: the home shows a placeholder for it in
 * the next free cell, with the progress; once the market has installed the app, the app takes the
 * placeholder's cell.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadHomeTest {
    @Test
    public void aDownloadShowsAPlaceholderWithItsProgress() {
        HwLauncher home = HomeUser.start();
        // the market holds its download permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.appmarket.permission.downloadmanager");
        progress(home, 30, 2);
        DownloadCutInfo placeholder = placeholder(home);
        assertEquals("com.example.game", placeholder.getDownloadAppId());
        assertEquals(0.3f, placeholder.getDownloadProgress(), 0.001f);
        progress(home, 60, 2);
        assertEquals(0.6f, placeholder(home).getDownloadProgress(), 0.001f);

        // the market installs the app
        org.robolectric.shadows.ShadowUserManager users = org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.os.UserManager.class));
        users.setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        StartRunner.installApps(new String[][] {{"com.example.game", "com.example.game.Main", "Game"}});
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.game")));
        ((org.robolectric.shadows.ShadowLauncherApps) org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.content.pm.LauncherApps.class))).notifyPackageAdded("com.example.game");
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        Object app = ((CellLayout) home.getWorkspace().getPageAt(0)).getChildAt(1, 1).getTag();
        assertEquals("Game", StartRunner.label((ItemInfo) app));
        assertFalse(app instanceof DownloadCutInfo);
    }

    private static DownloadCutInfo placeholder(HwLauncher home) {
        Object tag = ((CellLayout) home.getWorkspace().getPageAt(0)).getChildAt(1, 1).getTag();
        return (DownloadCutInfo) tag;
    }

    private static void progress(HwLauncher home, int percent, int status) {
        Bundle task = new Bundle();
        task.putString("packageName_", "com.example.game");
        task.putString("name_", "Game");
        task.putInt("status_", status);
        task.putInt("progress_", percent);
        home.sendBroadcast(new Intent("com.huawei.appmarket.service.downloadservice.progress.Receiver")
                .putExtra("downloadtask.all", task).putExtra("downloadtask.status", status));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
    }
}
