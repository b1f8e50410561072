/*
 * Samples one mostly opaque pixel from each edge of a bitmap and converts a chosen sample to HSV.
 * Each sample starts at the midpoint of the left, top, right or bottom edge and moves inward five
 * pixels at a time, stopping at the first pixel whose alpha is at least 250.
 */
package com.huawei.android.launcher.views;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * FloatViewColorUtils
 *
 */
public class FloatViewColorUtils {
    /**
     * Gets pixel array.
     *
     * @param bitmap BitMap.
     * @return returns int[].
     */
    public static int[] getPixelArray(Bitmap bitmap) {
        // Slots 0 to 3 hold the left, top, right and bottom samples; if the bitmap is rejected,
        // all four stay 0.
        int[] pixelArray = new int[4];
        // Get the left/top/right/bottom color
        if (bitmap != null && GraphicUtil.isBitmapLegal(bitmap)) {
            pixelArray[0] = getPixelColor(bitmap, 0);
            pixelArray[1] = getPixelColor(bitmap, 1);
            pixelArray[2] = getPixelColor(bitmap, 2);
            pixelArray[3] = getPixelColor(bitmap, 3);
        } else {
            Logger.err("FloatViewColorUtils ", "Fail to getPixelArray, bitmap is invalid");
        }
        return pixelArray;
    }

    /**
     * Gets hsv by type.
     *
     * @param pixelArray int[].
     * @param type integer.
     * @return returns arrays of float.
     */
    public static float[] getHSVByType(int[] pixelArray, int type) {
        // The type must be one of the slot indexes that getPixelArray fills; a null array or a
        // type above 3 gives an empty array.
        if (pixelArray == null || type > 3) {
            Logger.err("FloatViewColorUtils ", "failed to getHsvTop, input is invalid");
            return new float[0];
        }
        int topColor = pixelArray[type];
        float[] hsv = new float[3];
        // The hue lands in 0 to 360, and the saturation and value in 0 to 1.
        Color.colorToHSV(topColor, hsv);
        return hsv;
    }

    /**
     * Gets pixel color.
     *
     * @param bitmap Bit Map.
     * @param type type of integer.
     * @return Returns the pixel color.
     */
    private static int getPixelColor(Bitmap bitmap, int type) {
        int pixelColor = 0;
        switch (type) {
            case 0:
                // For example, in a 100 by 60 bitmap the left sample starts at (0, 30) and moves
                // right, while case 2 starts at (99, 30) and moves to x 94, 89 and so on.
                pixelColor = getNoTransparentColor(bitmap, true, 0, bitmap.getHeight() / 2, 5);
                break;
            case 1:
                pixelColor = getNoTransparentColor(bitmap, false, bitmap.getWidth() / 2, 0, 5);
                break;
            case 2:
                pixelColor =
                    getNoTransparentColor(bitmap, true, bitmap.getWidth() - 1, bitmap.getHeight() / 2, -5);
                break;
            case 3:
                pixelColor =
                    getNoTransparentColor(bitmap, false, bitmap.getWidth() / 2, bitmap.getHeight() - 1, -5);
                break;
            default:
                break;
        }
        return pixelColor;
    }

    /**
     * Moves along x or y by n until it finds an opaque enough pixel. If the next step would leave
     * the bitmap, it returns the last pixel read, which may still be translucent. For example,
     * with a width of 12 and n of 5, it reads x 0, 5 and 10, and then stops because 15 is past 11.
     */
    private static int getNoTransparentColor(Bitmap bitmap, Boolean isWidth, int i, int j, int n) {
        int pixel;
        int alpha;
        pixel = bitmap.getPixel(i, j);
        alpha = Color.alpha(pixel);
        while (alpha < 250) {
            if (isWidth) {
                i += n;
                if (i > bitmap.getWidth() - 1 || i < 0) {
                    break;
                }
            } else {
                j += n;
                if (j > bitmap.getHeight() - 1 || j < 0) {
                    break;
                }
            }
            pixel = bitmap.getPixel(i, j);
            alpha = Color.alpha(pixel);
        }
        return pixel;
    }
}
