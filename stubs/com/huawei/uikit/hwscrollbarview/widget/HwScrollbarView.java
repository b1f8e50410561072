/*
 * Stand-in for the vendor UI kit's scrollbar view (com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView):
 * a thin bar that draws a thumb for the scroll position of the view HwScrollbarHelper binds it to.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HwScrollbarView extends View {
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOffset;
    private int mExtent;
    private int mRange;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(Color.GRAY);
    }

    void setScrollState(int offset, int extent, int range) {
        mOffset = offset;
        mExtent = extent;
        mRange = range;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRange <= mExtent || mRange <= 0) {
            return;
        }
        float height = getHeight();
        float top = height * mOffset / mRange;
        float bottom = top + height * mExtent / mRange;
        canvas.drawRect(0, top, getWidth(), bottom, mThumbPaint);
    }
}
