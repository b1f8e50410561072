package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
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
        assertEquals("com.example.game 30", HomeSettles.until(home, () -> shown(home), "com.example.game 30"));
        progress(home, 60, 2);
        assertEquals("com.example.game 60", HomeSettles.until(home, () -> shown(home), "com.example.game 60"));

        // the market installs the app
        org.robolectric.shadows.ShadowUserManager users = org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.os.UserManager.class));
        users.setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        StartRunner.installApps(new String[][] {{"com.example.game", "com.example.game.Main", "Game"}});
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.game")));
        ((org.robolectric.shadows.ShadowLauncherApps) org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.content.pm.LauncherApps.class))).notifyPackageAdded("com.example.game");
        assertEquals("Game", HomeSettles.until(home, () -> shown(home), "Game"));
    }

    /** What the next free cell shows: a placeholder's app and progress (in percent), or an item's title. */
    private static String shown(HwLauncher home) {
        android.view.View view = ((CellLayout) home.getWorkspace().getPageAt(0)).getChildAt(1, 1);
        Object tag = view == null ? null : view.getTag();
        if (tag instanceof DownloadCutInfo) {
            return ((DownloadCutInfo) tag).getDownloadAppId() + " "
                    + Math.round(((DownloadCutInfo) tag).getDownloadProgress() * 100);
        }
        return tag instanceof ItemInfo ? StartRunner.label((ItemInfo) tag) : null;
    }

    private static void progress(HwLauncher home, int percent, int status) {
        Bundle task = new Bundle();
        task.putString("packageName_", "com.example.game");
        task.putString("name_", "Game");
        task.putInt("status_", status);
        task.putInt("progress_", percent);
        home.sendBroadcast(new Intent("com.huawei.appmarket.service.downloadservice.progress.Receiver")
                .putExtra("downloadtask.all", task).putExtra("downloadtask.status", status));
    }
}
