package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Draws the soft glow outline of a dragged item from its shape, and the fades of a widget
 * preview's view and its highlight.
 */
public class HolographicOutlineHelper {
    private static final float MEDIUM_BLUR_RADIUS = 6.0f;

    private final Paint mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public HolographicOutlineHelper() {
        mBlurPaint.setMaskFilter(new BlurMaskFilter(MEDIUM_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * The view fades faster than the alpha falls.
     */
    public static float viewAlphaInterpolator(float alpha) {
        float clamped = Math.max(0f, Math.min(1f, alpha));
        return clamped * clamped;
    }

    /**
     * The highlight stays longer than the view.
     */
    public static float highlightAlphaInterpolator(float alpha) {
        return (float) Math.sqrt(Math.max(0f, Math.min(1f, alpha)));
    }

    /**
     * Replaces the bitmap with a blurred outline of its shape in the colour; the outline's own
     * colour is used for its core.
     */
    public void applyMediumExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int color, int outlineColor) {
        int[] offset = new int[2];
        Bitmap glow = srcDst.extractAlpha(mBlurPaint, offset);
        Bitmap core = srcDst.extractAlpha();
        srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mDrawPaint.setColor(color);
        srcDstCanvas.drawBitmap(glow, offset[0], offset[1], mDrawPaint);
        mDrawPaint.setColor(outlineColor);
        srcDstCanvas.drawBitmap(core, 0, 0, mDrawPaint);
        glow.recycle();
        core.recycle();
    }
}
