/*
 * Draws the layout's children with both edges faded out, along the axis chosen by the stored
 * rotation. drawChild renders each child into an offscreen layer. It then paints a gradient
 * rectangle with DST_OUT at the start edge, and the same rectangle rotated 180° about the centre
 * at the far edge, erasing the child's pixels according to the gradient's alpha. initShader builds
 * the Paint from mFadingLength and mRotation, so it must run again whenever either value changes.
 * The Paint is dropped on detach and rebuilt on attach.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.utils.MathUtils;

public class FadingEdgeLayout extends RelativeLayout {
    private Paint mPaint;
    private float mFadingLength;
    /**
     * Defaults to 0, which is Surface.ROTATION_0, so the fades run horizontally until setRotation
     * is called.
     */
    private int mRotation;
    private int[] mGradientColors = new int[2];
    /**
     * These stops put the first colour at the edge and the second colour at mFadingLength.
     */
    private float[] mGradientPosition = new float[] {0, 1};

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a context the length stays 0, which gives the fade rectangles no extent along
        // the fading axis.
        if (context != null) {
            Resources resources = context.getResources();
            mFadingLength = resources.getDimension(R.dimen.fading_length);
        }
        initShader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPaint == null) {
            initShader();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While mPaint is null, drawChild returns without drawing the child. initShader, via
        // onAttachedToWindow, setFadingLength or setRotation, assigns it again.
        mPaint = null;
    }

    private void initShader() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes the destination in proportion to the source alpha, so the gradient's
        // alpha profile decides how much of the child is erased at each point.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Context context = getContext();
        if (context == null) {
            return;
        }
        mGradientColors[0] = context.getColor(R.color.white_alpha_100);
        mGradientColors[1] = context.getColor(R.color.translate);
        // The gradient runs from 0 to mFadingLength along x, or along y for 90° and 270°. CLAMP
        // repeats the end colour beyond that point.
        boolean vertical = mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270;
        mPaint.setShader(new LinearGradient(0, 0, vertical ? 0 : mFadingLength, vertical ? mFadingLength : 0,
                mGradientColors, mGradientPosition, Shader.TileMode.CLAMP));
    }

    /**
     * Set Fading length.
     *
     * @param length Fading length
     */
    public void setFadingLength(int length) {
        mFadingLength = length;
        // The shader's end point depends on the length, so the shader is rebuilt before the next
        // draw.
        initShader();
        requestLayout();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (canvas == null || child == null || mPaint == null) {
            return false;
        }
        int height = getHeight();
        int width = getWidth();

        // The child is drawn into its own layer so that DST_OUT erases only this content and not
        // what lies behind the layout. Restoring layerId composites the result.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        boolean drawBoolean = super.drawChild(canvas, child, drawingTime);

        // Example: a horizontal 400 × 100 layout with a length of 40 gives a 40 × 100 rectangle at
        // the left. After the 180° rotation about (200, 50), the same rectangle covers x from 360
        // to 400, with the gradient reversed.
        RectF rectF = getRectF(width, height);

        // Left Fading
        canvas.drawRect(rectF, mPaint);

        // Right Fading
        int count = canvas.save();
        canvas.rotate(180, MathUtils.half(getWidth()), MathUtils.half(height));
        canvas.drawRect(rectF, mPaint);
        canvas.restoreToCount(count);

        canvas.restoreToCount(layerId);
        return drawBoolean;
    }

    private RectF getRectF(int width, int height) {
        RectF rectF = new RectF();
        if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) {
            rectF.set(0, 0, width, mFadingLength);
        } else {
            rectF.set(0, 0, mFadingLength, height);
        }
        return rectF;
    }

    /**
     * Takes a Surface.ROTATION_* value. This int overload records it for getRectF and the gradient
     * direction; it neither rotates the view nor redraws it.
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
        initShader();
    }
}
