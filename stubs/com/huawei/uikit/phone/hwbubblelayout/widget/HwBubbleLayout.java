/*
 * Stand-in for HwBubbleLayout of Huawei's UI kit, which no registry serves: a FrameLayout drawn as a
 * rounded bubble with an arrow on its top edge, at the distance from the start that
 * setArrowPosition gives.
 */
package com.huawei.uikit.phone.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwBubbleLayout extends FrameLayout {
    private static final float ARROW_DP = 8f;
    private static final float RADIUS_DP = 16f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mArrowSize;
    private final float mRadius;
    private int mArrowPosition;

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArrowSize = ARROW_DP * density;
        mRadius = RADIUS_DP * density;
        mPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) mArrowSize, getPaddingRight(), getPaddingBottom());
    }

    /**
     * @param position distance of the arrow's centre from the start edge, in pixels
     */
    public void setArrowPosition(int position) {
        mArrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float arrowX = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width - mArrowPosition : mArrowPosition;
        mRect.set(0, mArrowSize, width, getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        mPath.moveTo(arrowX - mArrowSize, mArrowSize);
        mPath.lineTo(arrowX, 0);
        mPath.lineTo(arrowX + mArrowSize, mArrowSize);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
