/*
 * Broadcast receiver that refreshes the desktop-mode launcher when the system wallpaper changes or
 * when a custom scrollable-wallpaper action arrives. The static factory attaches the launcher and
 * registers the receiver for both actions behind a sender permission. onReceive first records the
 * scrollable setting. Then, if a launcher is still attached, it closes the preview window, asks
 * the wallpaper manager to handle the change and rebuilds the blur drawable cache on a pool
 * thread. After clearCallback, broadcasts only update the scrollable setting and log.
 */
package com.huawei.android.launcher.productive.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

public class PcWallPaperChangedReceiver extends BroadcastReceiver {
    private PcHomeLauncher mLauncher;

    /**
     * Returns null without registering anything when the launcher is null; the caller keeps the
     * returned receiver so it can unregister it later.
     */
    public static PcWallPaperChangedReceiver createRegisteredReceiver(PcHomeLauncher info) {
        if (info == null) {
            return null;
        }
        PcWallPaperChangedReceiver receiver = new PcWallPaperChangedReceiver();
        receiver.setLauncher(info);
        // Both actions share one filter. Senders must hold the given permission. No handler is
        // passed, so onReceive runs on the main thread.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        iFilter.addAction("com.huawei.gallery.wallpaper.scrollable");
        ((Activity) info).registerReceiver(
                receiver, iFilter, "com.huawei.gallery.wallpaper.permission", null);
        return receiver;
    }

    private void setLauncher(PcHomeLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.warn("PcWallPaperChangedReceiver ", "onReceive param context or intent is null.");
            return;
        }
        if ("com.huawei.gallery.wallpaper.scrollable".equals(intent.getAction())) {
            // The extra is inverted, so a missing or false scrollable flag means a fixed
            // wallpaper. Example: scrollable=true gives false. That same value goes to the
            // in-memory flag and to the preference.
            boolean isFixedWallpaper = !IntentUtils.getIntentBooleanExtra(intent, "scrollable", false);
            WallpaperUtil.setIsFixedWallpaper(isFixedWallpaper);
            SharedPreferences.Editor editor = context.getSharedPreferences("isScrollable",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("isScrollable", isFixedWallpaper);
            // commit writes synchronously, so the preference is saved before the refresh below
            // starts.
            editor.commit();
        }
        Logger.ii("PcWallPaperChangedReceiver ", (new StringBuilder()).append(" intent=").append(intent.toString())
                .append(",mLauncher != null ? ").append(mLauncher != null).toString());
        if (mLauncher == null) {
            Logger.warn("PcWallPaperChangedReceiver ", " launcher is null, not set");
        } else {
            // if pc preview window is show , need dismiss it cause wallpaper changed
            mLauncher.getPcWindowSwitch().dismissPcLauncherWindow();
            // If the manager is null, the blur cache is still recycled and rebuilt.
            PcLauncherWallpaperManager pcLauncherWallpaperManager = mLauncher.getLauncherWallpaperManager();
            if (pcLauncherWallpaperManager != null) {
                pcLauncherWallpaperManager.handleWallpaperOrModeChange();
            }
            // The cache is recycled first and then refilled on the pool thread. The refill uses
            // the static launcher reference, not mLauncher.
            PcUtilities.recycleBlurDrawableCache();
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                    () -> PcUtilities.getBlurDrawableCache(PcHomeLauncher.getLauncher()),
                    "PcWallPaperChangedReceiver.onReceive"));
        }
    }

    public void clearCallback() {
        // After this call, onReceive still stores the scrollable flag but skips the launcher
        // refresh.
        mLauncher = null;
    }
}
