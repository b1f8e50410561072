package com.huawei.android.launcher.wallpaper;

import android.graphics.Bitmap;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;

/**
 * The blurred wallpaper behind the launcher's blurred panels, made once and kept until the
 * wallpaper's look changes (night mode).
 */
public final class WallpaperHelper {
    private static final int BLUR_RADIUS = 9;

    private static Bitmap sBlurWallpaper;

    private WallpaperHelper() {
    }

    public static synchronized Bitmap getBlurWallpaperCache(Launcher launcher) {
        if (sBlurWallpaper == null || sBlurWallpaper.isRecycled()) {
            Bitmap wallpaper = WallpaperUtil.getBitmap(launcher).orElse(null);
            if (wallpaper == null) {
                return null;
            }
            Bitmap copy = wallpaper.copy(Bitmap.Config.ARGB_8888, true);
            sBlurWallpaper = Utilities.blurGrayImage(launcher, copy, copy, BLUR_RADIUS);
        }
        return sBlurWallpaper;
    }

    /**
     * Drops the kept blur; the views that show it keep their own reference.
     */
    public static synchronized void recycleStaticWallpaperCache() {
        sBlurWallpaper = null;
    }
}
