/*
 * Produces the blurred wallpaper for workspace cards. getWallpaper uses a flat bitmap colored for
 * the current mode when a static wallpaper scrolls, when a weather live wallpaper is set, or when
 * the scaled wallpaper is missing or recycled; otherwise it uses the scaled wallpaper.
 * getBlurWallpaper blurs that source with an algorithm built on first use and kept in the shared
 * base field.
 */
package com.huawei.android.launcher.ability.blurability;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.bluralgorithm.AbilityFormBlurAlgorithm;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.search.LauncherBlurBg;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Optional;

/**
 * blur algorithm to deal workspace card bitmap
 *
 */
public class DesktopCardBlur extends BaseWallpaperBlur {
    /**
     * These are the fill colors for the fallback bitmap, chosen by the night mode check.
     */
    private static final int LIGHT_MODE_COLOR = Color.parseColor("#CCCCCC");
    private static final int NIGHT_MODE_COLOR = Color.parseColor("#1A1A1A");

    /**
     * constructor
     *
     * @param launcher launcher
     */
    public DesktopCardBlur(Launcher launcher) {
        super(launcher);
    }

    @Override
    public Optional<Bitmap> getWallpaper(Launcher launcher) {
        int widthPixels = launcher.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = launcher.getResources().getDisplayMetrics().heightPixels;
        // A scrolling static wallpaper falls back to the flat fill, while a scrolling live
        // wallpaper goes on to the checks below.
        if (isWallpaperScrollable() && !WallpaperUtil.isLiveWallpaper()) {
            Logger.info("DesktopCardBlur", "scroll wallpaper, using default background");
            return generateDefaultBitmapForBlur(widthPixels, heightPixels, launcher);
        }

        if (WallpaperUtil.isLiveWallpaperWeather(launcher)) {
            Logger.info("DesktopCardBlur", "weather live wallpaper, using default background");
            return generateDefaultBitmapForBlur(widthPixels, heightPixels, launcher);
        }
        boolean recentFlag = RecentsOrientedState.isRecentsFakeRotateEnable();
        LauncherBlurBg launcherBlurBg = new LauncherBlurBg(launcher,recentFlag);
        Bitmap scaledBitmap = launcherBlurBg.getScaledWallpaperBitmap(launcher).orElse(null);
        // A missing or recycled scaled wallpaper also falls back to the flat fill.
        if (scaledBitmap == null || scaledBitmap.isRecycled()) {
            Logger.info("DesktopCardBlur", "getWallpaper scaledBitmap invalid");
            return generateDefaultBitmapForBlur(widthPixels, heightPixels, launcher);
        }
        return Optional.of(scaledBitmap);
    }

    /**
     * Reads the system setting is_scroll and treats an absent value as 0, so only a stored 1
     * counts as scrollable.
     */
    private boolean isWallpaperScrollable() {
        return Settings.System.getInt(mLauncher.getContentResolver(), "is_scroll", 0) == 1;
    }

    private Optional<Bitmap> generateDefaultBitmapForBlur(int width, int height, Context context) {
        // The bitmap is 1/20 of the screen on each side and then filled with one color. For
        // example, 1080x2340 gives 54x117.
        int outWidth = width / 20;
        int outHeight = height / 20;
        Optional<Bitmap> bitmap = IconBitmapUtils.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (!bitmap.isPresent()) {
            // If the helper yields nothing, a blank 1x1 bitmap is returned instead, so this method
            // never returns an empty Optional.
            return Optional.of(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        Bitmap bm = bitmap.get();
        if (WallpaperUtil.isInNightMode(context)) {
            bm.eraseColor(NIGHT_MODE_COLOR);
        } else {
            bm.eraseColor(LIGHT_MODE_COLOR);
        }
        return bitmap;
    }

    public Bitmap getBlurWallpaper() {
        Logger.dbg("DesktopCardBlur", "getWallpaper start");
        Optional<Bitmap> wallpaper = getWallpaper(mLauncher);
        Bitmap bitmap;
        if (wallpaper.isPresent()) {
            bitmap = wallpaper.get();
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Logger.warn("DesktopCardBlur", "get wallpaper invalid");
        }

        if (mLauncherBlurAlgorithm == null) {
            // The algorithm is created on the first call and reused by this instance afterwards.
            mLauncherBlurAlgorithm = new AbilityFormBlurAlgorithm(14);
        }
        Logger.dbg("DesktopCardBlur", "getWallpaper start");
        return mLauncherBlurAlgorithm.blurBitmap(bitmap);
    }
}
