/*
 * Draws a lifted icon as three layers: a blurred shadow, the icon, and a radial highlight clipped
 * to the icon's shape. All three are scaled up and nudged toward the pointer according to an
 * animation value between 0 and 1. The hover view drives it by calling updateAnimationValue or
 * updatePointerLocation and then invalidating. setBounds must run before the first draw, because
 * onBoundsChange computes the center and the centering offsets that draw uses. At value 0 the icon
 * sits at resting size with shadow and light fully transparent; at 1 it is scaled by 1.15 and
 * shifted a tenth of the pointer's distance from center.
 */
package com.huawei.android.launcher.productive.hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawable class for drawing floating bitmap.
 *
 */
class FloatingDrawable extends Drawable {
    /**
     * Extra scale reached at animation value 1, giving a canvas scale of 1.15.
     */
    private static final float SCALE_FACTOR = 0.15f;
    /**
     * Additional downward shadow shift in pixels, applied in full only at animation value 1.
     */
    private static final float SHADOW_OFFSET_Y = 8f;
    /**
     * Content offset will go forward in proportion to its current position
     */
    private static final float CONTENT_OFFSET_FACTOR = 0.1f;

    private final Context mContext;
    /**
     * Compared against the center derived from the bounds, so expected in the drawable's local
     * coordinates.
     */
    private float mPointerX;
    private float mPointerY;
    private float mWidth;
    private float mHeight;
    private float mCenterX;
    private float mCenterY;

    private Bitmap mShadowBitmap;
    private Bitmap mIconBitmap;
    private Bitmap mLightBitmap;
    private Paint mPaint;
    /**
     * Drives alpha, scale and offsets; the hover view's animators feed values from 0 to 1.
     */
    private float mAnimationValue;
    private float mShadowOffsetX;
    private float mShadowOffsetY;
    private float mIconOffsetX;
    private float mIconOffsetY;

    FloatingDrawable(Context context, Bitmap bitmap, View view) {
        mContext = context;
        initBitmap(bitmap, view);
        initPaint();
    }

    /**
     * updater which used to update finger pointer location
     *
     * @param pointerX pointer X location
     * @param pointerY pointer Y location
     */
    public void updatePointerLocation(float pointerX, float pointerY) {
        mPointerX = pointerX;
        mPointerY = pointerY;
    }

    /**
     * Update the animation value, which will affect the alpha and scale of content.
     *
     * @param value animation value
     */
    public void updateAnimationValue(float value) {
        mAnimationValue = value;
    }

    /**
     * Get the animation value.
     *
     * @return animation value
     */
    public float getAnimationValue() {
        return mAnimationValue;
    }

    @Override
    public int getOpacity() {
        throw new UnsupportedOperationException("getOpacity is deprecated");
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = getBounds().width();
        mHeight = getBounds().height();
        // Center measured from 0,0 rather than the bounds' left and top; the hover view always
        // sets bounds starting at 0,0.
        mCenterX = mWidth / 2.0f;
        mCenterY = mHeight / 2.0f;
        updateOffsetValue();
    }

    /**
     * Centers each bitmap in the bounds, e.g. 200x200 bounds with a 100x100 icon give an icon
     * offset of 50; a shadow built at twice the icon size (200x200) gets offset 0.
     */
    private void updateOffsetValue() {
        mIconOffsetX = (mWidth - mIconBitmap.getWidth()) / 2.0f;
        mIconOffsetY = (mHeight - mIconBitmap.getHeight()) / 2.0f;
        mShadowOffsetX = (mWidth - mShadowBitmap.getWidth()) / 2.0f;
        mShadowOffsetY = (mHeight - mShadowBitmap.getHeight()) / 2.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Example: value 0.5 gives 1 + 0.15 * 0.5 = 1.075.
        final float scale = SCALE_FACTOR * mAnimationValue + 1.0f;
        // Pivoting on the center makes the content grow evenly outward instead of toward the
        // bottom-right.
        canvas.scale(scale, scale, mWidth / 2.0f, mHeight / 2.0f);
        drawShadow(canvas);
        drawIcon(canvas);
        drawLight(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        throw new UnsupportedOperationException("setAlpha is not supported");
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException("setColorFilter is not supported");
    }

    private void initBitmap(Bitmap bitmap, View view) {
        // Light bitmap is requested at twice the icon size so the highlight centered on the
        // pointer can cover the icon from any position; the cache may hand back a larger one.
        mIconBitmap = bitmap;
        if (FloatingViewUtils.createShadowBitmap(mContext, bitmap, view).isPresent()) {
            mShadowBitmap = FloatingViewUtils.createShadowBitmap(mContext, bitmap, view).get();
        }
        mLightBitmap = FloatingViewUtils.createLightBitmap(mIconBitmap.getWidth() * 2, mIconBitmap.getHeight() * 2);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void drawShadow(Canvas canvas) {
        // The paint is shared with drawLight; value 0.5 gives alpha round(127.5) = 128.
        mPaint.setAlpha(Math.round(mAnimationValue * 255.0f));
        // Example: pointer x 150, center 100, value 1 shifts the shadow 0.1 * 50 = 5 px right; y
        // also gains the 8 px drop scaled by the value.
        float drawX = mShadowOffsetX + CONTENT_OFFSET_FACTOR * (mPointerX - mCenterX) * mAnimationValue;
        float drawY = mShadowOffsetY + (SHADOW_OFFSET_Y + CONTENT_OFFSET_FACTOR * (mPointerY - mCenterY))
                * mAnimationValue;
        canvas.drawBitmap(mShadowBitmap, drawX, drawY, mPaint);
    }

    private void drawIcon(Canvas canvas) {
        float drawX = mIconOffsetX + CONTENT_OFFSET_FACTOR * (mPointerX - mCenterX) * mAnimationValue;
        float drawY = mIconOffsetY + CONTENT_OFFSET_FACTOR * (mPointerY - mCenterY) * mAnimationValue;
        // Null paint draws the icon fully opaque whatever the animation value, so only shadow and
        // light fade.
        canvas.drawBitmap(mIconBitmap, drawX, drawY, null);
    }

    private void drawLight(Canvas canvas) {
        mPaint.setAlpha(Math.round(mAnimationValue * 255.0f));
        // Offscreen layer over the whole bounds, so the SRC_IN pass below composites only against
        // the icon pixels drawn into it.
        int saveLayerId = canvas.saveLayer(new RectF(0, 0, mWidth, mHeight), null);
        drawIcon(canvas);
        // SRC_IN keeps light pixels only where the icon copy is opaque, clipping the highlight to
        // the icon's shape.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centers the light bitmap on the pointer.
        float drawX = mPointerX - mLightBitmap.getWidth() / 2.0f;
        float drawY = mPointerY - mLightBitmap.getHeight() / 2.0f;
        canvas.drawBitmap(mLightBitmap, drawX, drawY, mPaint);
        canvas.restoreToCount(saveLayerId);
        // Reset because the paint is reused; otherwise the next drawShadow would also composite
        // with SRC_IN.
        mPaint.setXfermode(null);
    }

    /**
     * Get the scale factor
     *
     * @return scale factor
     */
    public static float getScaleFactor() {
        // Lets callers size space for the largest scaled drawing.
        return SCALE_FACTOR;
    }
}
