/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.WallpaperManagerEx. The wallpaper
 * bitmap comes from Android's WallpaperManager; the vendor's blurred copy and the crop points of its
 * wallpaper service do not exist here (no blurred copy; every point unknown, -1).
 */
package com.huawei.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Arrays;

public class WallpaperManagerEx {
    private static final int STARTING_POINT_COUNT = 4;

    public static Bitmap getBitmap(WallpaperManager wallpaperManager) {
        return wallpaperManager.getBitmap();
    }

    public static Bitmap getBlurBitmap(WallpaperManager wallpaperManager, Rect rect) {
        return null;
    }

    public static int[] getWallpaperStartingPoints(WallpaperManager wallpaperManager) {
        int[] points = new int[STARTING_POINT_COUNT];
        Arrays.fill(points, -1);
        return points;
    }
}
