/*
 * Stand-in for Huawei's UI kit drawable com.huawei.uikit.animations.drawable.HwScaledRoundEclipseClipDrawable,
 * which no registry serves: a download progress mask over an icon. It fills its bounds with its colour
 * except for a round window (radius ratio of half the smaller side) that opens clockwise from the top as
 * the level goes from 0 to 10000.
 */
package com.huawei.uikit.animations.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HwScaledRoundEclipseClipDrawable extends Drawable {
    private static final float MAX_LEVEL = 10000f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mWindow = new Path();

    private final RectF mOval = new RectF();

    private float mCircleRadiusRatio;

    private final int mColorAlpha;

    public HwScaledRoundEclipseClipDrawable(int color, float circleRadiusRatio) {
        mPaint.setColor(color);
        mColorAlpha = mPaint.getAlpha();
        mCircleRadiusRatio = circleRadiusRatio;
    }

    public float getCircleRadiusRatio() {
        return mCircleRadiusRatio;
    }

    public void setCircleRadiusRatio(float ratio) {
        mCircleRadiusRatio = ratio;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * mCircleRadiusRatio;
        mOval.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        mWindow.reset();
        float sweep = 360f * getLevel() / MAX_LEVEL;
        if (sweep >= 360f) {
            mWindow.addOval(mOval, Path.Direction.CW);
        } else if (sweep > 0f) {
            mWindow.moveTo(mOval.centerX(), mOval.centerY());
            mWindow.arcTo(mOval, -90f, sweep);
            mWindow.close();
        }
        canvas.save();
        canvas.clipOutPath(mWindow);
        canvas.drawRect(bounds, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // A drawable's alpha scales its colour's own alpha, as a ColorDrawable's does.
        mPaint.setAlpha(mColorAlpha * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
