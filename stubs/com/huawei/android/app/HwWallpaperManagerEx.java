/*
 * Stand-in for Huawei's com.huawei.android.app.HwWallpaperManagerEx. Its screenshot of a live
 * wallpaper is taken by the vendor's compositor, which this host lacks: there is no screenshot
 * (null), and callers fall back to their other sources.
 */
package com.huawei.android.app;

import android.graphics.Bitmap;

public class HwWallpaperManagerEx {
    public static Bitmap screenshotLiveWallpaper(float scale, Bitmap.Config config) {
        return null;
    }
}
