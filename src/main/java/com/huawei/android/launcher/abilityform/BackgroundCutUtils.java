/*
 * Builds a background strip of the requested size from a region of a source bitmap and fades it to
 * transparent toward the top. getBitmap scales topBgCutRect of topBgBitmap into a new ARGB_8888
 * bitmap, then paints a vertical gradient with DST_IN so that each row keeps the image scaled by
 * the gradient's alpha.
 */
package com.huawei.android.launcher.abilityform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.huawei.android.launcher.utils.Logger;

/**
 * cut the bitmap with the background width and add the opaque filter effect.
 *
 * @see android.graphics.Bitmap
 */

public class BackgroundCutUtils {
    private static final String TAG = "BackgroundCutUtils";

    /**
     * Constructor
     */
    public BackgroundCutUtils() {
    }

    public static Bitmap getBitmap(Rect topBgCutRect, int backgroundWidth, int backgroundTopHeight,
            Bitmap topBgBitmap) {
        if (backgroundWidth <= 0 || backgroundTopHeight <= 0 || topBgBitmap == null) {
            Logger.warn(TAG, "getBitmap return empty bitmap.");
            // a bitmap needs a positive size, so the empty result is a transparent 1x1 bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Bitmap topBgResizeBitmap = Bitmap.createBitmap(backgroundWidth, backgroundTopHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(topBgResizeBitmap);
        Paint paint = new Paint();
        Rect topBgResizeRect = new Rect(0, 0, backgroundWidth, backgroundTopHeight);
        paint.setAntiAlias(true);
        // Scales the cut region to fill the whole new bitmap; a null topBgCutRect means the whole
        // source is used.
        canvas.drawBitmap(topBgBitmap, topBgCutRect, topBgResizeRect, paint);
        // DST_IN keeps the drawn pixels and multiplies their alpha by the paint's alpha. The
        // gradient runs from alpha 0 at y 0 to opaque black at backgroundTopHeight, so the top row
        // becomes transparent, the middle row keeps about half its alpha and the bottom row stays
        // as drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        LinearGradient linearGradient = new LinearGradient(backgroundWidth, 0, backgroundWidth, backgroundTopHeight, 0,
                0xff000000, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawPaint(paint);
        return topBgResizeBitmap;
    }
}
