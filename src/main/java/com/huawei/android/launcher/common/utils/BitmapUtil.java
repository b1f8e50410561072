package com.huawei.android.launcher.common.utils;

import android.graphics.Bitmap;

import com.huawei.android.launcher.utils.Logger;

/**
 * utils of bitmap
 *
 */
public class BitmapUtil {
    /**
     * whether it is a transparent bitmap
     *
     * @param bitmap
     * @return boolean : mask == 0 ? true : false
     */
    public static boolean isBitmapTransparent(Bitmap bitmap) {
        // rgb checks are only logged, their result does not affect the return value
        isBitmapException(bitmap, 0xffffff, 0.25f); // gt: 1/4, rgb & 0xffffff
        isBitmapException(bitmap, 0xffffff, 0.75f); // gt: 3/4, rgb & 0xffffff
        //if bitmap is transparent, return true
        return isBitmapException(bitmap, 0xff000000, 0.25f) || // gt: 1/4, a & 0xff000000
                isBitmapException(bitmap, 0xff000000, 0.75f); // gt: 3/4, a & 0xff000000
    }

    /**
     * in x of percentX is black, and whether all mask in other x is 0
     *
     * @param bitmap bitmap
     * @param mask mask
     * @param percentY x percent
     * @return boolean bitmap exception ? true : false
     */
    private static boolean isBitmapException(Bitmap bitmap, int mask, float percentY) {
        // A missing bitmap counts as exceptional, so isBitmapTransparent returns true for null.
        if (bitmap == null) {
            return true;
        }

        // The sampled column is a fraction of the width, e.g. width 100 and 0.25 give column 25,
        // and every row of that column is checked.
        int targetY = (int) (bitmap.getWidth() * percentY);
        int x = 0;
        for (; x < bitmap.getHeight(); ++x) {
            // A single pixel with any masked bit set ends the scan as not exceptional.
            if ((bitmap.getPixel(targetY, x) & mask) != 0) {
                return false;
            }
        }

        Logger.info("BitmapUtil", "bitmap exception： percentY=" + percentY
                + ", mask=" + Integer.toHexString(mask));
        return true;
    }

}
