/*
 * Stand-in for Huawei's com.huawei.android.util.HwSecureWaterMark, the enterprise (MDM) watermark
 * drawn over screens and wallpapers. The watermark policy lives in the vendor's device management
 * service, which does not run here: no watermark is set, so it is off and adds nothing.
 */
package com.huawei.android.util;

import android.graphics.Bitmap;

public class HwSecureWaterMark {
    public static boolean isWatermarkEnable() {
        return false;
    }

    public static Bitmap addWatermark(Bitmap source) {
        return source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
