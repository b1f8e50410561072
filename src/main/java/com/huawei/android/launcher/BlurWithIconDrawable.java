/*
 * Drawable that stacks three layers within its bounds: a blurred wallpaper bitmap stretched to
 * fill them, a drag-layer snapshot scaled about the center, and a translucent black mask.
 * setFraction drives all three from fractions, so one animation value can fade the background in
 * while fading and scaling the icon. draw reads the cached alphas each frame. The bitmaps come in
 * through setters and are recycled by release.
 */
package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.utils.Logger;

public class BlurWithIconDrawable extends Drawable {
    /**
     * Alphas in the range 0..255, set only through setFraction.
     */
    private int mBgAlpha = 0;
    private int mIconAlpha = 0;
    private int mMaskAlpha = 0;
    private float mIconScale = 1.0f;
    private Bitmap mDragLayerBmp;
    private Bitmap mBlurWallpaper;

    @Override
    public void draw(Canvas canvas) {
        drawBlurWallpaper(canvas);
        drawDragLayer(canvas);
        drawMask(canvas);
    }

    private void drawBlurWallpaper(Canvas canvas) {
        if (mBlurWallpaper == null || mBlurWallpaper.isRecycled()) {
            return;
        }

        Paint bgPaint = new Paint();
        bgPaint.setAlpha(mBgAlpha);
        // The whole wallpaper bitmap is stretched to the bounds, which distorts it if the aspect
        // ratios differ.
        Rect src = new Rect(0, 0, mBlurWallpaper.getWidth(), mBlurWallpaper.getHeight());
        Rect dest = getBounds();
        // An orientation mismatch is only logged; drawing goes ahead.
        if (isRectInValid(src, dest)) {
            Logger.warn(TAG, "drawBlurWallpaper src:" + src + " ,dest:" + dest);
        }
        canvas.drawBitmap(mBlurWallpaper, src, dest, bgPaint);
    }

    private boolean isRectInValid(Rect src, Rect dest) {
        int srcWidth = src.width();
        int srcHeight = src.height();
        int destWidth = dest.width();
        int destHeight = dest.height();
        // True when one rect is portrait and the other landscape; a square rect on either side
        // never counts as a mismatch.
        return (srcWidth < srcHeight && destWidth > destHeight) || (srcWidth > srcHeight && destWidth < destHeight);
    }

    private void drawDragLayer(Canvas canvas) {
        if (mDragLayerBmp == null || mDragLayerBmp.isRecycled()) {
            return;
        }

        Rect dest = getBounds();
        // save and restore keep the icon scale from applying to the mask drawn next.
        canvas.save();
        canvas.scale(mIconScale, mIconScale, dest.centerX(), dest.centerY());
        Paint iconPaint = new Paint();
        iconPaint.setAlpha(mIconAlpha);
        Rect src = new Rect(0, 0, mDragLayerBmp.getWidth(), mDragLayerBmp.getHeight());
        canvas.drawBitmap(mDragLayerBmp, src, getBounds(), iconPaint);
        canvas.restore();
    }

    private void drawMask(Canvas canvas) {
        Rect bounds = getBounds();
        Paint maskPaint = new Paint();
        maskPaint.setColor(Color.argb(mMaskAlpha, 0, 0, 0));
        // The mask covers the bounds, the same area as the wallpaper and icon layers.
        canvas.drawRect(bounds, maskPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Overall alpha and color filters are ignored; layer alphas come only from setFraction.
        Logger.verbose("setAlpha");
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Logger.verbose("setColorFilter");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setFraction(float scale, float iconAlpha, float bgAlpha) {
        // Fractions map to 0..255, and the mask uses bgAlpha at a fifth of full. bgAlpha 1.0 gives
        // background 255 and mask 51; bgAlpha 0.5 gives 127 and 25.
        mBgAlpha = (int) (bgAlpha * 255);
        mIconAlpha = (int) (iconAlpha * 255);
        mMaskAlpha = (int) (bgAlpha * 51);
        mIconScale = scale;
        invalidateSelf();
    }

    /**
     * Recycles whichever bitmaps were set, so callers must not use them afterwards; from then on
     * the drawable draws only the mask.
     */
    public void release() {
        Logger.info(TAG, "release bmp");
        if (mDragLayerBmp != null) {
            if (!mDragLayerBmp.isRecycled()) {
                mDragLayerBmp.recycle();
            }
            mDragLayerBmp = null;
        }

        if (mBlurWallpaper != null) {
            if (!mBlurWallpaper.isRecycled()) {
                mBlurWallpaper.recycle();
            }
            mBlurWallpaper = null;
        }
    }

    /**
     * Stores the reference as given; release will recycle it.
     */
    public void setBlurWallpaper(Bitmap blurWallpaper) {
        mBlurWallpaper = blurWallpaper;
    }

    public void setDraglayerBmp(Bitmap draglayerBmp) {
        mDragLayerBmp = draglayerBmp;
    }

    public float getIconScale() {
        return mIconScale;
    }

    private static final String TAG = "BlurWithIconDrawable";
}
