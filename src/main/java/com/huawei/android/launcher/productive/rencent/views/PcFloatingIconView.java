package com.huawei.android.launcher.productive.rencent.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.Utilities;

/**
 * The icon that flies from the PC desktop into the window of the app it launches: the icon's
 * bitmap, drawn into the rectangle and with the corner radius and alpha of each step of the
 * launch animation.
 */
public class PcFloatingIconView extends View {
    private final Bitmap mAnimateBitmap;

    private final boolean mIsAdaptiveIcon;

    private final RectF mIconRect = new RectF();

    private final Path mClipPath = new Path();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float mCornerRadius;

    public PcFloatingIconView(Context context, Drawable icon, int iconSize) {
        super(context);
        mIsAdaptiveIcon = icon instanceof AdaptiveIconDrawable;
        mAnimateBitmap = icon == null ? null : Utilities.drawableToBitmap(icon, context, iconSize, iconSize);
    }

    public Bitmap getAnimateBitmap() {
        return mAnimateBitmap;
    }

    public boolean isAdaptiveIcon() {
        return mIsAdaptiveIcon;
    }

    /**
     * One step of the animation.
     *
     * @param windowRect where the app's window is now
     * @param iconRect where the icon is drawn now
     * @param alpha the icon's alpha
     * @param progress the animation's progress (the icon's growth), 0 to 1
     * @param cornerRadius the corner radius of the icon now
     */
    public void update(RectF windowRect, RectF iconRect, float alpha, float progress, float cornerRadius) {
        mIconRect.set(iconRect);
        mCornerRadius = cornerRadius;
        setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimateBitmap == null || mIconRect.isEmpty()) {
            return;
        }
        mClipPath.reset();
        mClipPath.addRoundRect(mIconRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        canvas.drawBitmap(mAnimateBitmap, null, mIconRect, mPaint);
        canvas.restore();
    }
}
