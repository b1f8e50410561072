/*
 * Stand-in for Huawei's UI kit bottom sheet, com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet: a
 * frame whose first child is the main content and whose last child is the sheet. The sheet rests
 * collapsed (its top sheetHeight above the bottom) or expanded (its top heightGap below the top; the state
 * it starts in, as its callers take it: their first layout is the expanded one), between its side margins,
 * follows a vertical drag between the two and settles to the nearer one, telling its listeners when it
 * has moved (a listener that changes the layout on each move is told once per move, not per layout).
 */
package com.huawei.uikit.hwbottomsheet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HwBottomSheet extends FrameLayout {
    private static final long SETTLE_DURATION = 250L;

    /** The sheet's states. */
    public enum SheetState {
        EXPANDED(0),
        COLLAPSED(1),
        DRAGGING(2),
        HIDDEN(3);

        private final int mValue;

        SheetState(int value) {
            mValue = value;
        }

        public int getStateValue() {
            return mValue;
        }
    }

    /** Told of each move of the sheet and of each change of its state. */
    public interface SheetSlideListener {
        void onSheetSlide(View dragContent, float slideOffset);

        void onSheetStateChanged(View view, SheetState previousState, SheetState state);
    }

    private final List<SheetSlideListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private SheetState mState = SheetState.EXPANDED;
    private int mHeightGap;
    private int mSheetHeight;
    private int mSheetTop = -1;
    private int mToldTop = -1;
    private boolean mIsTouchEnabled = true;
    private boolean mIsIndicateEnabled = true;
    private boolean mIsObtainTouchEvent;
    private boolean mIsDragging;
    private float mDownY;
    private int mDownTop;
    private ValueAnimator mSettleAnimator;

    public HwBottomSheet(Context context) {
        this(context, null);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorPaint.setColor(Color.GRAY);
        mIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        mIndicatorPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public SheetState getSheetState() {
        return mState;
    }

    public void setSheetState(SheetState state) {
        if (state == SheetState.EXPANDED || state == SheetState.COLLAPSED) {
            settleTo(state);
        } else {
            changeState(state);
        }
    }

    /** The space left above the expanded sheet. */
    public int getHeightGap() {
        return mHeightGap;
    }

    public void setHeightGap(int heightGap) {
        mHeightGap = Math.max(0, heightGap);
        mSheetTop = -1;
        requestLayout();
    }

    /** The height the collapsed sheet shows; a third of the frame unless the frame is not laid out. */
    public int getSheetHeight() {
        return mSheetHeight > 0 ? mSheetHeight : getMeasuredHeight() / 3;
    }

    public void setTouchEnabled(boolean isEnabled) {
        mIsTouchEnabled = isEnabled;
    }

    public void setIndicateEnable(boolean isEnabled) {
        mIsIndicateEnabled = isEnabled;
        invalidate();
    }

    /** Whether the sheet keeps the touches it gets instead of passing them through. */
    public void setObtainTouchEvent(boolean isObtain) {
        mIsObtainTouchEvent = isObtain;
    }

    private View getSheet() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getTopFor(SheetState state) {
        return state == SheetState.EXPANDED ? mHeightGap : getMeasuredHeight() - getSheetHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View sheet = getSheet();
        if (sheet != null) {
            // The sheet keeps its side margins (a side sheet on a wide screen).
            MarginLayoutParams margins = (MarginLayoutParams) sheet.getLayoutParams();
            sheet.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - margins.leftMargin
                    - margins.rightMargin), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    Math.max(0, getMeasuredHeight() - mHeightGap), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSheetTop < 0 || (mState != SheetState.DRAGGING && (mSettleAnimator == null || !mSettleAnimator.isRunning()))) {
            mSheetTop = getTopFor(mState == SheetState.EXPANDED ? SheetState.EXPANDED : SheetState.COLLAPSED);
        }
        placeSheet();
    }

    private void placeSheet() {
        View sheet = getSheet();
        if (sheet == null) {
            return;
        }
        int left = ((MarginLayoutParams) sheet.getLayoutParams()).leftMargin;
        sheet.layout(left, mSheetTop, left + sheet.getMeasuredWidth(), mSheetTop + sheet.getMeasuredHeight());
        if (mSheetTop == mToldTop) {
            return;
        }
        mToldTop = mSheetTop;
        int range = getTopFor(SheetState.COLLAPSED) - getTopFor(SheetState.EXPANDED);
        float offset = range <= 0 ? 1f : (float) (getTopFor(SheetState.COLLAPSED) - mSheetTop) / range;
        for (SheetSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onSheetSlide(sheet, offset);
        }
        invalidate();
    }

    private void moveSheetTo(int top) {
        mSheetTop = Math.max(getTopFor(SheetState.EXPANDED), Math.min(top, getTopFor(SheetState.COLLAPSED)));
        placeSheet();
    }

    private void settleTo(final SheetState state) {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        if (!isLaidOut()) {
            changeState(state);
            requestLayout();
            return;
        }
        mSettleAnimator = ValueAnimator.ofInt(mSheetTop, getTopFor(state));
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(animation -> moveSheetTo((Integer) animation.getAnimatedValue()));
        mSettleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                changeState(state);
            }
        });
        mSettleAnimator.start();
    }

    private void changeState(SheetState state) {
        if (state == mState) {
            return;
        }
        SheetState previous = mState;
        mState = state;
        for (SheetSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onSheetStateChanged(getSheet(), previous, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsTouchEnabled || getSheet() == null) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDownTop = mSheetTop;
            mIsDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsDragging
                && mDownY >= mSheetTop && Math.abs(event.getY() - mDownY) > mTouchSlop) {
            mIsDragging = true;
            changeState(SheetState.DRAGGING);
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouchEnabled || !mIsDragging) {
            return super.onTouchEvent(event) || mIsObtainTouchEvent || event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && event.getY() >= mSheetTop;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveSheetTo(mDownTop + (int) (event.getY() - mDownY));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
            int middle = (getTopFor(SheetState.EXPANDED) + getTopFor(SheetState.COLLAPSED)) / 2;
            settleTo(mSheetTop < middle ? SheetState.EXPANDED : SheetState.COLLAPSED);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIsIndicateEnabled && getSheet() != null) {
            float half = 12 * getResources().getDisplayMetrics().density;
            float y = mSheetTop + mIndicatorPaint.getStrokeWidth() * 2;
            canvas.drawLine(getWidth() / 2f - half, y, getWidth() / 2f + half, y, mIndicatorPaint);
        }
    }
}
