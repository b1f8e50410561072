/*
 * Watches the system wallpaper-changed broadcast and a gallery "scrollable" broadcast. It stores
 * the fixed/scrollable state, then clears the launcher's text colour and blur caches and rebuilds
 * the blur caches in the background. The factory builds the receiver, attaches the launcher and
 * registers it. After clearCallback detaches the launcher, onReceive still handles the scrollable
 * flag but skips all the launcher cache work.
 */
package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

/**
 * Define a broadcast receiver for system wallpaper changed and gallery scrollable changed.
 *
 */
public class WallPaperChangedReceiver extends BroadcastReceiver {
    private Launcher mLauncher;

    /**
     * Factory method, create and register.
     *
     * @param launcher The launcher activity.
     * @return WallPaperChangedReceiver
     */
    public static WallPaperChangedReceiver createRegisteredReceiver(Launcher launcher) {
        if (launcher == null) {
            return null;
        }

        WallPaperChangedReceiver receiver = new WallPaperChangedReceiver();
        receiver.setLauncher(launcher);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction("com.huawei.gallery.wallpaper.scrollable");
        // Only broadcasters holding this permission can reach the receiver, for both actions.
        launcher.registerReceiver(receiver,
                filter, "com.huawei.gallery.wallpaper.permission", null);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.warn("WallPaperChangedReceiver ", "onReceive. Null param.");
            return;
        }

        if ("com.huawei.gallery.wallpaper.scrollable".equals(intent.getAction())) {
            // The extra says whether the wallpaper scrolls, so a missing extra (default false)
            // makes the wallpaper fixed.
            boolean isFixed = !IntentUtils.getIntentBooleanExtra(intent,
                    "scrollable", false);
            WallpaperUtil.setIsFixedWallpaper(isFixed);
            SharedPreferences.Editor config = context.getSharedPreferences(
                    "isScrollable", Context.MODE_PRIVATE).edit();
            config.putBoolean("isScrollable", isFixed);
            // commit writes synchronously, so the flag is on disk before the cache work below
            // begins.
            config.commit();
        }

        Logger.ii("WallPaperChangedReceiver ", " intent=" + intent.toString()
                + ",mLauncher != null ? " + (mLauncher != null ? true : false));
        // The scrollable state above has already been applied and saved even when this returns
        // early.
        if (mLauncher == null) {
            Logger.warn("WallPaperChangedReceiver ", " launcher not set");
            return;
        }

        CloudFolderUtil.setWallpaperChanged(true);


        LauncherWallpaperManager manager = mLauncher.getLauncherWallpaperManager();
        if (manager != null) {
            manager.clearTextColorCache();
            manager.handleWallpaperOrModeChange();
        }
        // The caches are recycled here before the background task runs, so its rebuild reads the
        // new wallpaper instead of stale entries.
        Utilities.recycleBlurDrawableCache();
        Utilities.recycleBlurWallpaperCache();

        // The rebuild runs on the pool rather than the broadcast thread and fetches the launcher
        // through the static accessor instead of mLauncher.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Utilities.getBlurWallpaperCache(Launcher.getLauncher());
            Utilities.getUnifiedBlurDrawableCache(Launcher.getLauncher());
        }, "WallPaperChangedReceiver.onReceive"));
    }

    private void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * WallPaperChangedReceiver releases strong reference of Launcher.
     */
    public void clearCallback() {
        mLauncher = null;
    }
}
