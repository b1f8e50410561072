/*
 * Refreshes blur caches when a weather or common live-wallpaper broadcast says the wallpaper
 * content changed. The refresh runs only when a live wallpaper is set, the theme is official, and
 * the wallpaper is either from one of two weather packages or its service metadata marks it as
 * dynamic. On a match, both blur caches are recycled at once and again after the animation
 * duration. One shared delayed task is cancelled before it is rescheduled, so bursts of broadcasts
 * leave a single pending clear.
 */
package com.huawei.android.launcher;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

/**
 * Weather wallpaper change receiver
 *
 */
public class WeatherWallpaperChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "WeatherWallpaperChangeReceiver";
    /**
     * A single static instance is needed so cancelDelayed can find and remove the pending copy
     * scheduled by an earlier broadcast.
     */
    private static final Runnable CLEAR_CACHE_TASK_WRAPPER = new TaskWrapper(() -> {
        Utilities.recycleBlurWallpaperCache();
        Utilities.recycleBlurDrawableCache();
    }, "WeatherWallpaperChangeReceiver.ClearCacheTaskWrapper");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            Logger.warn(TAG, "Null intent action received.");
            return;
        }
        if ("com.huawei.livewallpaper.weatherwallpaper.action.CHANGE_WEATHER_INFO".equals(action)
                || "com.huawei.commonwallpaper.action.CHANGE_WALLPAPER_INFO".equals(action)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // getWallpaperInfo is null for a static image wallpaper, and this null check comes
            // first because isNeedRefreshState dereferences it again.
            if (wallpaperManager.getWallpaperInfo() != null
                    && WallpaperUtil.isOfficialTheme()
                    && isNeedRefreshState(wallpaperManager.getWallpaperInfo().getPackageName(),
                    wallpaperManager, context)) {
                // This immediate recycle drops caches built from the old frame, and the delayed
                // one drops any rebuilt while the animation ran.
                Utilities.recycleBlurWallpaperCache();
                Utilities.recycleBlurDrawableCache();
                int duration = IntentUtils.getIntentIntExtra(intent,
                        "weather_animation_duration",
                        500);
                int weatherChangeInfo = IntentUtils.getIntentIntExtra(intent,
                        "weather_change_info",
                        0);
                Logger.info(TAG, "onReceive weather wallpaper changed, duration: "
                        + duration + ",weatherChangeInfo:" + weatherChangeInfo);
                // For example, with duration 500 and two broadcasts 200 apart, the first pending
                // clear is cancelled and one clear runs 500 after the second broadcast.
                ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.cancelDelayed(CLEAR_CACHE_TASK_WRAPPER);
                ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(CLEAR_CACHE_TASK_WRAPPER, duration);
            } else {
                Logger.info(TAG, "onReceive weather wallpaper broadcast component invalid");
            }
        }
    }

    private boolean isNeedRefreshState(
            String packageName,
            WallpaperManager wallpaperManager,
            Context context) {
        boolean isDynamicWallpaper = false;
        try {
            // GET_META_DATA is required, otherwise serviceInfo.metaData is not filled in and the
            // dynamic flag would read as absent.
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(
                    wallpaperManager.getWallpaperInfo().getComponent(),
                    PackageManager.GET_META_DATA);
            BaseBundle metaData = serviceInfo != null ? serviceInfo.metaData : null;
            isDynamicWallpaper = metaData != null
                    && metaData.getBoolean("wallpaper_dynamic_change");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves isDynamicWallpaper false, so only the package-name check can
            // still allow a refresh.
            Logger.err(TAG, "Unable to get metaData");
        }
        // The metadata lookup above runs even when the package name alone already qualifies.
        return "com.huawei.livewallpaper.weatherwallpaper".equals(packageName)
                || "com.huawei.livewallpaper.weather.superwallpaper".equals(packageName)
                || isDynamicWallpaper;
    }
}
