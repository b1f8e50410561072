/*
 * Produces the blurred wallpaper for the form management background by passing the base class's
 * wallpaper bitmap through a blur algorithm that is created on first use. It returns null when no
 * wallpaper bitmap is obtained.
 */
package com.huawei.android.launcher.ability.blurability;

import android.graphics.Bitmap;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.bluralgorithm.AbilityFormManageBlurAlgorithm;

/**
 * Blur Algorithm to create background for card manager
 *
 */
public class AbilityFormManageBlur extends BaseWallpaperBlur {
    /**
     * constructor
     *
     * @param launcher launcher
     */
    public AbilityFormManageBlur(Launcher launcher) {
        super(launcher);
    }

    public Bitmap getBlurWallpaper() {
        Bitmap bitmap = getWallpaper(mLauncher).orElse(null);
        if (bitmap == null) {
            return bitmap;
        }

        // The algorithm is created once per instance and reused on later calls.
        if (mLauncherBlurAlgorithm == null) {
            mLauncherBlurAlgorithm = new AbilityFormManageBlurAlgorithm();
        }
        return mLauncherBlurAlgorithm.blurBitmap(bitmap);
    }
}
