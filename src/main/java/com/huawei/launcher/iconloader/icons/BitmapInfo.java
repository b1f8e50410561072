package com.huawei.launcher.iconloader.icons;

import android.graphics.Bitmap;

/**
 * An icon bitmap as the icon cache holds it. LOW_RES_ICON marks an entry whose full icon is not
 * loaded yet.
 */
public class BitmapInfo {
    public static final Bitmap LOW_RES_ICON = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    public Bitmap icon;

    public static BitmapInfo fromBitmap(Bitmap bitmap) {
        BitmapInfo info = new BitmapInfo();
        info.icon = bitmap;
        return info;
    }
}
