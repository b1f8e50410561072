/*
 * Paints a tips bitmap at up to two rectangles over the list content and keeps those rectangles
 * attached to the content while it scrolls, by shifting them against each scroll delta. Before the
 * base class decides whether to intercept a touch event, the event is handed to an optional
 * intercept listener. The tips are painted in onDraw after the normal list drawing, so they sit on
 * top of the items.
 */
package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.common.ui.component.cardgridcontainer.listener.IRecyclerViewOnInterceptTouchListener;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class CardGridRecyclerView extends HwRecyclerView {
    /**
     * The fill paint's half-transparent dark gray; alpha 127 of 255 gives about 50 percent
     * opacity.
     */
    private static final int SHOW_COLOR = Color.argb(127, 40, 40, 40);

    /**
     * Glow color for the border paint's shadow layer, at about 75 percent opacity.
     */
    private static final int SHADOW_COLOR = Color.argb(191, 255, 255, 255);

    private static final int BORDER_COLOR = Color.argb(127, 255, 255, 255);

    private RectF mShowRect = new RectF();

    private RectF mHideRect = new RectF();

    private Paint mDrawPaint;

    private Paint mDrawBorderPaint;

    private Paint mShowPaint;

    private Paint mHidePaint;

    private Bitmap mTipsRectBitmap;

    private boolean mIsDrawTips = false;

    /**
     * Total scroll distance since creation, built by summing every onScrolled delta; the vertical
     * total works the same way.
     */
    private int mVisibleScrollX = 0;

    private int mVisibleScrollY = 0;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The offset grows by each delta, so a scroll of 30 followed by one of -10 leaves a
            // total of 20.
            mVisibleScrollX += dx;
            mVisibleScrollY += dy;
            // Each rectangle moves opposite to the scroll so it tracks its item: with dy = 30 and
            // a rectangle top of 100, the top becomes 70.
            mShowRect.offset(-dx, -dy);
            mHideRect.offset(-dx, -dy);
        }
    };

    private IRecyclerViewOnInterceptTouchListener mOnInterceptTouchListener;

    public CardGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor, so the paints exist and the scroll listener is
        // attached before any scroll or draw.
        init();
    }

    public CardGridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void pauseAllAnimations() {
        super.pauseAllAnimations();
    }

    private void init() {
        mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setColor(SHOW_COLOR);
        mDrawBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDrawBorderPaint.setStyle(Paint.Style.STROKE);
        mDrawBorderPaint.setStrokeWidth(3);
        mDrawBorderPaint.setColor(BORDER_COLOR);
        // Adds a glow of radius 5 with zero x and y offset, so the border's shadow spreads evenly
        // on all sides.
        mDrawBorderPaint.setShadowLayer(5, 0, 0, SHADOW_COLOR);
        mShowPaint = new Paint();
        mHidePaint = new Paint();
        addOnScrollListener(mScrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchListener != null) {
            // The listener's work has no effect on the return value; interception is still decided
            // only by the base class.
            mOnInterceptTouchListener.onInterceptTouchEvent(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        // Nothing extra is painted unless the tips flag is set and a bitmap exists.
        if (!mIsDrawTips || mTipsRectBitmap == null) {
            return;
        }
        // An empty rectangle, such as the all-zero one from construction, is skipped, so each
        // rectangle can be drawn or hidden on its own.
        if (!mShowRect.isEmpty()) {
            canvas.drawBitmap(mTipsRectBitmap, mShowRect.left, mShowRect.top, mShowPaint);
        }
        if (!mHideRect.isEmpty()) {
            canvas.drawBitmap(mTipsRectBitmap, mHideRect.left, mHideRect.top, mHidePaint);
        }
    }
}
