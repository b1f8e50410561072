package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The upward arrow of the drawer's user guide (swipe up to open the drawer), drawn as a chevron in
 * the colour that keeps it readable on the wallpaper.
 */
public class UserGuideArrowView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public UserGuideArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setArrowViewColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth();
        float width = getWidth();
        float height = getHeight();
        mPath.reset();
        mPath.moveTo(inset, height - inset);
        mPath.lineTo(width / 2, inset);
        mPath.lineTo(width - inset, height - inset);
        canvas.drawPath(mPath, mPaint);
    }
}
