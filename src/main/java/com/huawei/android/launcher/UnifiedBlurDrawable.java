/*
 * Composites layers into its bounds for a blur transition: a blurred wallpaper, an optional
 * stronger-blurred wallpaper, the plain icon snapshot, blurred and stronger-blurred icon
 * snapshots, and a black mask. Callers pass in bitmaps through the setters and drive the
 * transition with the alpha and scale setters. draw skips any layer whose alpha is 0 or whose
 * bitmap is null or recycled. All bitmap layers share one Paint whose alpha is set just before
 * each draw. release hands the bitmaps to DrawableUtil.recycleBitmap and zeroes every alpha, so
 * new alphas are needed before anything shows again.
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
import com.huawei.android.launcher.utils.ui.DrawableUtil;

/**
 * 一体化绘制模糊壁纸、图标和蒙版
 */
public class UnifiedBlurDrawable extends Drawable {
    private static final String TAG = "UnifiedBlurDrawable";

    // 底部模糊壁纸
    private Bitmap mBlurWallpaper;

    // 大模糊壁纸
    private Bitmap mBigBlurWallpaper;

    // 是否需要大模糊
    private boolean mIsNeedBiggerBlur;

    // 模糊Launcher
    private Bitmap mBlurWorkSpaceBmp;

    // 大模糊Launcher
    private Bitmap mBigBlurWorkSpaceBmp;

    // 原始WorkSpaceBmp
    private Bitmap mWorkSpaceBmp;

    /**
     * Shared by every bitmap layer, so each draw method sets the alpha itself rather than relying
     * on the value left by the previous layer.
     */
    private final Paint mPaint = new Paint();

    // 模糊壁纸透明度，默认为0
    private int mBgAlpha = 0;

    // 大模糊壁纸透明度
    private int mBigBgAlpha = 0;

    /**
     * Alpha of the plain icon snapshot, 0–255. It starts opaque, but reset sets it to 0, so after
     * release the plain icons stay hidden until setOriginalIconAlpha is called.
     */
    private int mOriginalIconAlpha = 255;

    /**
     * Alpha of the blurred icon layer, set by setFraction or setIconAlpha.
     */
    private int mIconAlpha = 0;

    // 大模糊Icon透明度
    private int mBigIconAlpha = 0;

    /**
     * Alpha of the black mask; it is set only alongside the wallpaper alpha, at about a tenth of
     * its scale.
     */
    private int mMaskAlpha = 0;

    /**
     * Scale applied about the bounds centre to all three icon layers; 1 leaves them unscaled.
     */
    private float mIconScale = 1;

    /**
     * Drawable-level alpha is ignored; opacity is controlled per layer through the alpha setters.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Layers are drawn with partial alpha, so the result is reported as translucent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Layers are painted back to front: wallpaper blurs, plain icons, icon blurs over them, and
     * the mask over everything; reordering changes what covers what.
     */
    @Override
    public void draw(Canvas canvas) {
        // 底部模糊背景
        drawBlurWallpaper(canvas);
        // 底部大模糊背景
        if (mIsNeedBiggerBlur) {
            drawBigBlurWallpaper(canvas);
        }
        // 绘制icon
        drawOriginalIcons(canvas);
        drawBlurIcon(canvas);
        if (mIsNeedBiggerBlur) {
            drawBigBlurIcon(canvas);
        }
        // 绘制蒙版
        drawMask(canvas);
    }

    /**
     * Drawn over the normal blurred wallpaper, so raising its alpha covers that layer and deepens
     * the blur.
     */
    private void drawBigBlurWallpaper(Canvas canvas) {
        if (mBigBgAlpha == 0) {
            Logger.dbg(TAG, "drawBigBlurWallpaper mBigBgAlpha is 0, do not draw");
            return;
        }

        if (mBigBlurWallpaper == null || mBigBlurWallpaper.isRecycled()) {
            Logger.dbg(TAG, "drawBigBlurWallpaper mBigBlurWallpaper is empty");
            return;
        }

        mPaint.setAlpha(mBigBgAlpha);
        Rect mSrcRect = new Rect(0, 0, mBigBlurWallpaper.getWidth(), mBigBlurWallpaper.getHeight());
        canvas.drawBitmap(mBigBlurWallpaper, mSrcRect, getBounds(), mPaint);
    }

    private void drawBlurWallpaper(Canvas canvas) {
        if (mBgAlpha == 0) {
            Logger.dbg(TAG, "drawBlurWallpaper mBgAlpha is 0, do not draw");
            return;
        }

        if (mBlurWallpaper == null || mBlurWallpaper.isRecycled()) {
            Logger.dbg(TAG, "drawBlurWallpaper mBlurWallpaper is empty");
            return;
        }

        mPaint.setAlpha(mBgAlpha);
        // The source is the whole bitmap, so a wallpaper of any size is stretched to fill the
        // bounds.
        Rect mSrcRect = new Rect(0, 0, mBlurWallpaper.getWidth(), mBlurWallpaper.getHeight());
        canvas.drawBitmap(mBlurWallpaper, mSrcRect, getBounds(), mPaint);
    }

    private void drawOriginalIcons(Canvas canvas) {
        if (mOriginalIconAlpha == 0) {
            Logger.dbg(TAG, "drawOriginalIcons mOriginalIconAlpha is 0, do not draw");
            return;
        }

        if (mWorkSpaceBmp == null || mWorkSpaceBmp.isRecycled()) {
            Logger.dbg(TAG, "drawOriginalIcons mWorkSpaceBmp is empty");
            return;
        }

        Rect bounds = getBounds();
        // save and restore keep the scale local to this layer, so later layers and the mask are
        // drawn unscaled.
        canvas.save();

        // 按图标缩放比例以中心缩放画布
        canvas.scale(mIconScale, mIconScale, bounds.centerX(), bounds.centerY());
        mPaint.setAlpha(mOriginalIconAlpha);
        Rect mSrcRect = new Rect(0, 0, mWorkSpaceBmp.getWidth(), mWorkSpaceBmp.getHeight());
        // The destination stays the bounds and the canvas scale resizes it about the centre.
        // Example: scale 0.8 on bounds 0,0,1000,2000 draws an 800×1600 image from 100,200 to
        // 900,1800.
        canvas.drawBitmap(mWorkSpaceBmp, mSrcRect, getBounds(), mPaint);

        canvas.restore();
    }

    private void drawBlurIcon(Canvas canvas) {
        if (mIconAlpha == 0) {
            Logger.warn(TAG, "drawBlurIcon mIconAlpha is 0, do not draw");
            return;
        }

        if (mBlurWorkSpaceBmp == null || mBlurWorkSpaceBmp.isRecycled()) {
            Logger.warn(TAG, "drawBlurIcon mDragLayerBmp is empty");
            return;
        }

        Rect bounds = getBounds();
        canvas.save();

        // 模糊图标在图标缩放基础上再放大1.1倍
        canvas.scale(mIconScale * 1.1F,
                mIconScale * 1.1F,
                bounds.centerX(),
                bounds.centerY());
        // Example: with mIconScale 0.9 this layer is drawn at 0.99 while the plain icons are drawn
        // at 0.9, so the blur spreads slightly past the sharp icons.
        mPaint.setAlpha(mIconAlpha);
        Rect mSrcRect = new Rect(0, 0, mBlurWorkSpaceBmp.getWidth(), mBlurWorkSpaceBmp.getHeight());
        canvas.drawBitmap(mBlurWorkSpaceBmp, mSrcRect, getBounds(), mPaint);

        canvas.restore();
    }

    /**
     * Same geometry as drawBlurIcon but with the stronger-blurred snapshot; reached only when
     * mIsNeedBiggerBlur is set.
     */
    private void drawBigBlurIcon(Canvas canvas) {
        if (mBigIconAlpha == 0) {
            Logger.dbg(TAG, "drawBigBlurIcon mBigIconAlpha is 0, do not draw");
            return;
        }

        if (mBigBlurWorkSpaceBmp == null || mBigBlurWorkSpaceBmp.isRecycled()) {
            Logger.dbg(TAG, "drawBigBlurIcon mBigDragLayerBmp is empty");
            return;
        }

        Rect bounds = getBounds();
        canvas.save();

        // 模糊图标在图标缩放基础上再放大1.1倍
        canvas.scale(mIconScale * 1.1F,
                mIconScale * 1.1F,
                bounds.centerX(),
                bounds.centerY());
        mPaint.setAlpha(mBigIconAlpha);
        Rect mSrcRect = new Rect(0, 0, mBigBlurWorkSpaceBmp.getWidth(), mBigBlurWorkSpaceBmp.getHeight());
        canvas.drawBitmap(mBigBlurWorkSpaceBmp, mSrcRect, getBounds(), mPaint);

        canvas.restore();
    }

    /**
     * Unlike the bitmap layers, the mask needs no bitmap and is drawn whenever its alpha is
     * non-zero.
     */
    private void drawMask(Canvas canvas) {
        if (mMaskAlpha == 0) {
            Logger.dbg(TAG, "drawMask mMaskAlpha is 0");
            return;
        }
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        // 黑色半透明蒙版
        Paint paint = new Paint();
        paint.setColor(Color.argb(mMaskAlpha, 0, 0, 0));
        // The rectangle spans exactly the bounds.
        canvas.drawRect(bounds.left, bounds.top, bounds.left + width, bounds.top + height, paint);
    }

    /**
     * 设置透明度
     *
     * @param iconScale    icon缩放
     * @param iconAlpha    icon alpha
     * @param bgAlpha      wallpaper bgAlpha
     */
    public void setFraction(float iconScale, float iconAlpha, float bgAlpha) {
        // Sets the main transition in one call and requests a redraw. Fractions 0–1 map to 0–255
        // by truncation and the mask follows the wallpaper: iconAlpha 0.5 and bgAlpha 1.0 give
        // icon 127, wallpaper 255 and mask 25. The plain-icon and stronger-blur alphas are left
        // unchanged.
        mIconScale = iconScale;
        mIconAlpha = (int) (255 * iconAlpha);
        mBgAlpha = (int) (255 * bgAlpha);
        // 蒙版透明度约为10%
        mMaskAlpha = (int) (25 * bgAlpha);
        invalidateSelf();
    }

    /**
     * 设置icon缩放
     *
     * @param iconScale 缩放
     */
    public void setIconScale(float iconScale) {
        // This method and setFraction are the only setters that call invalidateSelf; the alpha
        // setters below leave the redraw to the caller.
        mIconScale = iconScale;
        invalidateSelf();
    }

    /**
     * 释放资源
     */
    public void release() {
        // The fields keep their references; once the bitmaps are recycled, the isRecycled checks
        // in the draw methods skip them until new bitmaps are set.
        Logger.info(TAG, "release bmp");
        DrawableUtil.recycleBitmap(mBlurWorkSpaceBmp);
        DrawableUtil.recycleBitmap(mBigBlurWorkSpaceBmp);
        DrawableUtil.recycleBitmap(mBlurWallpaper);
        DrawableUtil.recycleBitmap(mBigBlurWallpaper);
        DrawableUtil.recycleBitmap(mWorkSpaceBmp);
        reset();
    }

    /**
     * set blur wallpaper
     *
     * @param blurWallpaper bitmap
     */
    public void setBlurWallpaper(Bitmap blurWallpaper) {
        // Each bitmap setter ignores null, so a layer cannot be cleared this way, and a non-null
        // argument replaces the previous bitmap without recycling it.
        if (blurWallpaper == null) {
            return;
        }

        Logger.info(TAG, "setBlurWallpaper");
        mBlurWallpaper = blurWallpaper;
    }

    /**
     * set big blur wallpaper
     *
     * @param bigBlurWallpaper bitmap
     */
    public void setBigBlurWallpaper(Bitmap bigBlurWallpaper) {
        if (bigBlurWallpaper == null) {
            return;
        }

        Logger.info(TAG, "setBigBlurWallpaper");
        mBigBlurWallpaper = bigBlurWallpaper;
    }

    /**
     * set big blur works space bmp
     *
     * @param bigBmp bitmap
     */
    public void setBigBlurWorkSpaceBmp(Bitmap bigBmp) {
        if (bigBmp == null) {
            return;
        }
        Logger.info(TAG, "setBigBlurWorkSpaceBmp");
        mBigBlurWorkSpaceBmp = bigBmp;
    }

    /**
     * set blur works space bmp
     *
     * @param blurBmp bitmap
     */
    public void setBlurWorkSpaceBmp(Bitmap blurBmp) {
        if (blurBmp == null) {
            return;
        }

        Logger.info(TAG, "setBlurWorkSpaceBmp");
        mBlurWorkSpaceBmp = blurBmp;
    }

    /**
     * set normal work space bmp
     *
     * @param bmp bitmap
     */
    public void setWorkSpaceBmp(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        Logger.info(TAG, "setWorkSpaceBmp");
        mWorkSpaceBmp = bmp;
    }

    private void reset() {
        // Zeroes every alpha, including the plain-icon alpha that starts at 255, and restores unit
        // scale; bitmaps and mIsNeedBiggerBlur are left as they are.
        mBgAlpha = 0;
        mBigBgAlpha = 0;
        mOriginalIconAlpha = 0;
        mIconAlpha = 0;
        mBigIconAlpha = 0;
        mMaskAlpha = 0;
        mIconScale = 1.0f;
    }

    /**
     * The alpha getters return the 0–255 integers, not the fractions passed to the setters.
     */
    public int getBgAlpha() {
        return mBgAlpha;
    }

    public int getBigBgAlpha() {
        return mBigBgAlpha;
    }

    public int getBigIconAlpha() {
        return mBigIconAlpha;
    }

    public int getIconAlpha() {
        return mIconAlpha;
    }

    public float getIconScale() {
        return mIconScale;
    }

    public int getOriginalIconAlpha() {
        return mOriginalIconAlpha;
    }

    public boolean isNeedBiggerBlur() {
        return mIsNeedBiggerBlur;
    }

    /**
     * set big blur icon alpha.
     * @param alpha alpha value
     */
    public void setBigIconAlpha(float alpha) {
        // Maps a 0–1 fraction to 0–255 by truncation, so 0.3 gives 76; invalidateSelf is not
        // called here.
        mBigIconAlpha = (int) (alpha * 255);
    }

    /**
     * set big blur wallpaper Alpha.
     * @param alpha alpha value
     */
    public void setBigWallPaperAlpha(float alpha) {
        mBigBgAlpha = (int) (alpha * 255);
    }

    /**
     * set icon Alpha.
     * @param alpha alpha value
     */
    public void setIconAlpha(float alpha) {
        mIconAlpha = (int) (255 * alpha);
    }

    /**
     * set is need bigger blur
     * @param isNeedBiggerBlur boolean
     */
    public void setIsNeedBiggerBlur(boolean isNeedBiggerBlur) {
        // draw reads this on every call to decide whether both stronger-blur layers are painted.
        this.mIsNeedBiggerBlur = isNeedBiggerBlur;
    }

    /**
     * set original icon alpha
     * @param alpha float
     */
    public void setOriginalIconAlpha(float alpha) {
        // After release this must be called again, since reset leaves the plain-icon alpha at 0.
        mOriginalIconAlpha = (int) (alpha * 255);
    }

    /**
     * set wallpaper Alpha.
     * @param alpha alpha value
     */
    public void setWallPaperAlpha(float alpha) {
        // The mask follows the wallpaper at 25/255 of its scale, so alpha 0.6 gives wallpaper 153
        // and mask 15.
        mBgAlpha = (int) (alpha * 255);
        // 蒙版透明度约为10%
        mMaskAlpha = (int) (alpha * 25);
    }
}
