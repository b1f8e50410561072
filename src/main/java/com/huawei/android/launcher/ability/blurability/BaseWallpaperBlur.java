/*
 * Holds the launcher and a lazily set blur algorithm that wallpaper blur subclasses share, and
 * supplies the source bitmap they blur. The source is the launcher's scaled wallpaper, or a blank
 * bitmap proportional to the screen when that wallpaper is missing or recycled. Subclasses create
 * the algorithm on first use and may override getWallpaper.
 */
package com.huawei.android.launcher.ability.blurability;

import android.graphics.Bitmap;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.bluralgorithm.LauncherBlurAlgorithm;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.search.LauncherBlurBg;

import java.util.Optional;

/**
 * blur for workspace cards
 *
 */
public abstract class BaseWallpaperBlur {
    protected final Launcher mLauncher;
    /**
     * This field is package-private so subclasses in this package can create it once and reuse it;
     * it stays null until the first blur.
     */
    LauncherBlurAlgorithm mLauncherBlurAlgorithm;

    /**
     * constructor
     *
     * @param launcher launcher
     */
    public BaseWallpaperBlur(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * get wallpaper bitmap,may be wallpaper drawable may be solid color
     *
     * @param launcher launcher
     * @return wallpaper
     */
    public Optional<Bitmap> getWallpaper(Launcher launcher) {
        Bitmap defaultBitmap = null;
        if (launcher == null) {
            return Optional.empty();
        }

        int screenWidth  = launcher.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = launcher.getResources().getDisplayMetrics().heightPixels;

        LauncherBlurBg launcherBlurBg = new LauncherBlurBg(launcher,
            RecentsOrientedState.isRecentsFakeRotateEnable());
        Bitmap scaledBitmap = launcherBlurBg.getScaledWallpaperBitmap(launcher).orElse(null);

        if (scaledBitmap == null || scaledBitmap.isRecycled()) {
            Logger.info("BaseWallpaperBlur", "current wallpaper invalid");
            // The fallback is 1/20 of the screen in each dimension and left transparent. For
            // example, 1080x2340 pixels gives 54x117.
            defaultBitmap = Bitmap.createBitmap(screenWidth / 20, screenHeight / 20, Bitmap.Config.ARGB_8888);
        } else {
            defaultBitmap = scaledBitmap;
        }
        return Optional.ofNullable(defaultBitmap);
    }
}
