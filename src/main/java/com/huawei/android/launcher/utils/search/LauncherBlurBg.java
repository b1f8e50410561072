/*
 * Replaces the live-wallpaper snapshot of BlurBg with a preview image of the live wallpaper and
 * keeps the rest of the blur pipeline. A null or unsupported component falls back to the base
 * screenshot. Otherwise the preview is prepared for the desktop and then scaled down.
 */
package com.huawei.android.launcher.utils.search;

import android.app.WallpaperInfo;
import android.graphics.Bitmap;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Optional;

/**
 * This class is represented the another wallpaper for blur.
 */
public class LauncherBlurBg extends BlurBg {
    public LauncherBlurBg(Launcher launcher, boolean isScreenNeedRotation) {
        super(launcher, isScreenNeedRotation);
    }

    @Override
    protected Optional<Bitmap> getLiveWallpaper(WallpaperInfo wallpaperInfo) {
        if (wallpaperInfo == null) {
            return super.getLiveWallpaper(wallpaperInfo);
        }

        // fall back to the default snapshot for unsupported live wallpaper components
        if (!WallpaperUtil.isValidLiveWallpaperComponent(wallpaperInfo)) {
            Logger.info("LauncherBlurBg ", "live wallpaper component not valid");
            return super.getLiveWallpaper(wallpaperInfo);
        }

        // snapshot live wp by preview first
        Bitmap bitmap = WallpaperUtil.pickValidLiveWpPreview(Launcher.getLauncher(), wallpaperInfo);
        if (bitmap != null) {
            // An absent getBitmapForDesktop result is unwrapped to null, which scaledBitmap turns
            // into empty. A null preview also returns empty, with no fallback to the screenshot.
            return scaledBitmap((Bitmap) WallpaperUtil.getBitmapForDesktop(Launcher.getLauncher(), bitmap).orElse(null));
        }
        Logger.warn("LauncherBlurBg ", "live wallpaper is null");
        return Optional.empty();
    }

    private Optional<Bitmap> scaledBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            Logger.warn("LauncherBlurBg ", "scaledBitmap srcBitmap is null");
            return Optional.empty();
        }
        int width = (int) (srcBitmap.getWidth() * 0.05F);
        int height = (int) (srcBitmap.getHeight() * 0.05F);
        // Scaled by the same 0.05 as BlurBg and without filtering, so 1080 by 2400 gives 54 by
        // 120; a side under 20 pixels truncates to zero and returns empty.
        if (width == 0 || height == 0) {
            Logger.err("LauncherBlurBg  createScaleWallpaperForBlur wallpaper exception width = " + width
                    + " height = " + height);
            return Optional.empty();
        }
        return Optional.of(Bitmap.createScaledBitmap(srcBitmap, width, height, false));
    }
}
