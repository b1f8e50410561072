/*
 * Receives DrawUtil's finished bitmap, or null when processing fails.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.graphics.Bitmap;

public interface WallpaperBlurBitmapCallback {
    void onResult(Bitmap bitmap);
}
