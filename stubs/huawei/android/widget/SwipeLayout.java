/*
 * Stand-in for Huawei's framework widget huawei.android.widget.SwipeLayout: a frame whose last child is
 * the surface and whose other children are bottom views added per edge. A horizontal drag moves the
 * surface off and shows the bottom view of that edge, hidden while the surface is closed (its owner's
 * translation kept, save in LINKAGE mode); released, the surface settles closed, open (the bottom view's
 * width) or, in ACTION mode past the action threshold, fully out. Drag listeners get the
 * progress (where the surface's side at the drag edge stands in the layout, as a share of the width), the
 * status and whether a finger is down.
 */
package huawei.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    private static final float ACTION_THRESHOLD_RATIO = 0.5f;
    private static final float VISCOUS_RATIO = 1.2f;
    private static final long SETTLE_DURATION = 200L;

    /** The edge whose bottom view a drag shows. */
    public enum DragEdge { Left, Right, Top, Bottom }

    /** Where the surface is, from closed to fully out. */
    public enum Status { Close, Middle, Open, Viscous, Limit, Full }

    /** NORMAL shows the bottom view; ACTION may swipe the surface fully out; LINKAGE moves the bottom view along. */
    public enum SwipeMode { NORMAL, ACTION, LINKAGE }

    /** Told of each move of the surface. */
    public interface OnDragListener {
        void onDrag(float progress, Status status, boolean isTouched);
    }

    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);
    private final List<OnDragListener> mDragListeners = new ArrayList<>();
    private final int mTouchSlop;
    private DragEdge mDragEdge = DragEdge.Right;
    private SwipeMode mSwipeMode = SwipeMode.NORMAL;
    private boolean mIsSwipeEnabled = true;
    private boolean mIsLeftSwipeEnabled = true;
    private boolean mIsRightSwipeEnabled = true;
    private int mOffset;
    private float mDownX;
    private int mDownOffset;
    private boolean mIsDragging;
    private ValueAnimator mSettleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge edge, View bottomView) {
        mBottomViews.put(edge, bottomView);
        if (bottomView.getParent() == null) {
            addView(bottomView, 0);
        }
        mDragEdge = edge;
    }

    public void addOnDragListener(OnDragListener listener) {
        mDragListeners.add(listener);
    }

    public void setSwipeEnabled(boolean isEnabled) {
        mIsSwipeEnabled = isEnabled;
    }

    /** Whether a drag to the left (showing the right edge's view) is allowed. */
    public void setLeftSwipeEnabled(boolean isEnabled) {
        mIsLeftSwipeEnabled = isEnabled;
    }

    /** Whether a drag to the right (showing the left edge's view) is allowed. */
    public void setRightSwipeEnabled(boolean isEnabled) {
        mIsRightSwipeEnabled = isEnabled;
    }

    public void setSwipeMode(SwipeMode mode) {
        mSwipeMode = mode;
    }

    public SwipeMode getSwipeMode() {
        return mSwipeMode;
    }

    public DragEdge getDragEdge() {
        return mDragEdge;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return mBottomViews.get(mDragEdge);
    }

    /** How far the surface moves to open: the width of the current bottom view. */
    public int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /** How far the surface moves before a release in ACTION mode swipes it fully out. */
    public int getActionModeThreshold() {
        return (int) (getMeasuredWidth() * ACTION_THRESHOLD_RATIO);
    }

    public Status getOpenStatus() {
        int distance = Math.abs(mOffset);
        int dragDistance = getDragDistance();
        if (distance == 0) {
            return Status.Close;
        }
        if (distance >= getMeasuredWidth()) {
            return Status.Full;
        }
        if (distance < dragDistance) {
            return Status.Middle;
        }
        if (distance == dragDistance) {
            return Status.Open;
        }
        if (mSwipeMode == SwipeMode.ACTION && distance >= getActionModeThreshold()) {
            return Status.Limit;
        }
        return distance <= dragDistance * VISCOUS_RATIO ? Status.Open : Status.Viscous;
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean notify) {
        settleTo(0, smooth, notify);
    }

    public void open(boolean smooth, boolean notify) {
        settleTo(mDragEdge == DragEdge.Left ? getDragDistance() : -getDragDistance(), smooth, notify);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(mOffset);
        }
        View bottomView = getCurrentBottomView();
        if (bottomView != null && bottomView != surface) {
            int width = bottomView.getMeasuredWidth();
            int rest = mDragEdge == DragEdge.Left ? 0 : getMeasuredWidth() - width;
            bottomView.layout(rest, bottomView.getTop(), rest + width, bottomView.getBottom());
            bottomView.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
            if (mSwipeMode == SwipeMode.LINKAGE) {
                bottomView.setTranslationX(mDragEdge == DragEdge.Left ? mOffset - width : mOffset + width);
            }
        }
    }

    private void moveTo(int offset, boolean isTouched, boolean notify) {
        int max = mSwipeMode == SwipeMode.ACTION ? getMeasuredWidth() : (int) (getDragDistance() * VISCOUS_RATIO);
        mOffset = mDragEdge == DragEdge.Left ? Math.max(0, Math.min(offset, max)) : Math.min(0, Math.max(offset, -max));
        applyOffset();
        if (notify) {
            int edge = mDragEdge == DragEdge.Left ? getPaddingLeft() + mOffset
                    : getMeasuredWidth() - getPaddingRight() + mOffset;
            float progress = getMeasuredWidth() == 0 ? 0f : edge / (float) getMeasuredWidth();
            Status status = getOpenStatus();
            for (OnDragListener listener : new ArrayList<>(mDragListeners)) {
                listener.onDrag(progress, status, isTouched);
            }
        }
    }

    private void settleTo(int offset, boolean smooth, final boolean notify) {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        if (!smooth) {
            moveTo(offset, false, notify);
            return;
        }
        mSettleAnimator = ValueAnimator.ofInt(mOffset, offset);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue(), false, notify));
        mSettleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsSwipeEnabled || getCurrentBottomView() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownOffset = mOffset;
            mIsDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsDragging) {
            float dx = event.getX() - mDownX;
            boolean isAllowed = dx > 0 ? mIsRightSwipeEnabled || mDragEdge == DragEdge.Right && mOffset < 0
                    : mIsLeftSwipeEnabled || mDragEdge == DragEdge.Left && mOffset > 0;
            mIsDragging = Math.abs(dx) > mTouchSlop && isAllowed;
            if (mIsDragging) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsSwipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(mDownOffset + (int) (event.getX() - mDownX), true, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                int distance = Math.abs(mOffset);
                int sign = mDragEdge == DragEdge.Left ? 1 : -1;
                if (mSwipeMode == SwipeMode.ACTION && distance >= getActionModeThreshold()) {
                    settleTo(sign * getMeasuredWidth(), true, true);
                } else {
                    settleTo(distance * 2 >= getDragDistance() ? sign * getDragDistance() : 0, true, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
