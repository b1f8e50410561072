/*
 * A list whose edge checks are horizontal, which routes touch input through a BounceHandler and
 * asks a listener for more items when scrolling settles near the end. On ACTION_DOWN,
 * dispatchTouchEvent records the start point. On each ACTION_MOVE it compares horizontal and
 * vertical travel from that point, sets mIsStopSwitch, and tells the parent whether it may
 * intercept. onInterceptTouchEvent and onTouchEvent read mIsStopSwitch to repeat that request to
 * the parent, then pass the event to the BounceHandler before RecyclerView's own handling. Smooth
 * scrolls use a fixed ease-out curve, and onScrollStateChanged compares the items remaining after
 * the last visible one with twice the per-screen count.
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * RecyclerView with bounce scroll, implements BounceView interface
 */
public class HiFolderRecyclerView extends RecyclerView implements BounceHandler.BounceView {
    /**
     * Curve used by the two-argument smoothScrollBy; the constructor creates it after init().
     */
    private Interpolator mInterpolator;

    /**
     * Notified from onScrollStateChanged; while null, no load is requested.
     */
    private OnLoadListener mOnLoadListener;

    /**
     * Created in init(); it sees the events reaching onInterceptTouchEvent and onTouchEvent before
     * RecyclerView handles them.
     */
    protected BounceHandler mBounceHandler = null;

    /**
     * Touch-down coordinates; each ACTION_MOVE measures its travel from here, not from the
     * previous move.
     */
    private float mPreviousY = 0;

    private float mPreviousX = 0;

    /**
     * True while the latest move was at least as horizontal as vertical; it keeps its value after
     * the gesture ends until the next ACTION_MOVE.
     */
    private boolean mIsStopSwitch = false;

    /**
     * Interpolator of bounce for smooth roll
     */
    private static class BounceInterpolator implements Interpolator {
        /**
         * Use the squared distance to 1 as interpolation factor
         *
         * @param input Float
         * @return return the power of distance between input and 1
         */
        public float getInterpolation(float input) {
            // Gives 1 - (1 - t)^2, which rises steeply and flattens near the end: t = 0 gives 0, t
            // = 0.5 gives 0.75, t = 1 gives 1.
            return (float) (1 - Math.pow(Math.abs(input - 1), 2));
        }
    }

    private void createInterpolator() {
        mInterpolator = new BounceInterpolator();
    }

    /**
     * Constructor
     * @param context Context
     */
    public HiFolderRecyclerView(Context context) {
        super(context);
        // init() runs here so that mBounceHandler exists before any touch event can arrive.
        init();
        createInterpolator();
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        // Every two-argument smooth scroll is routed through the bounce curve instead of
        // RecyclerView's default interpolator.
        smoothScrollBy(dx, dy, mInterpolator);
    }

    private void init() {
        // With nested scrolling off, scroll deltas are not offered to a nested-scrolling parent,
        // so the parent is coordinated only through requestDisallowInterceptTouchEvent.
        setNestedScrollingEnabled(false);
        mBounceHandler = new BounceHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("HiFolderRecyclerView", "dispatchTouchEvent event is null");
            // A null event is logged and reported as not handled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPreviousY = event.getY();
                mPreviousX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int horiMoveSize = getHoriMoveSize(event);
                int verMoveSize = getVerMoveSize(event);
                // A tie counts as horizontal: a move of 10 px in x and 10 px in y from the down
                // point still stops the parent from intercepting.
                if (horiMoveSize >= verMoveSize) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mIsStopSwitch = true;
                    return super.dispatchTouchEvent(event);
                } else {
                    // A mostly vertical move clears the flag and lets the parent intercept again,
                    // so the parent can take a vertical gesture.
                    mIsStopSwitch = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * get vertical move size
     *
     * @param currentEvent MotionEvent
     * @return vertical move size
     */
    public int getVerMoveSize(MotionEvent currentEvent) {
        if (currentEvent == null) {
            Logger.info("HiFolderRecyclerView", "param is null");
            return 0;
        }
        // The float difference is cast to int before the absolute value, which truncates toward
        // zero, so a move of 0.9 px counts as 0.
        return Math.abs((int) (currentEvent.getY() - mPreviousY));
    }

    /**
     * get horizontal move size
     *
     * @param currentEvent MotionEvent
     * @return horizontal move size
     */
    public int getHoriMoveSize(MotionEvent currentEvent) {
        if (currentEvent == null) {
            Logger.info("HiFolderRecyclerView", "param is null");
            return 0;
        }
        // Same truncation as the vertical size, measured from the touch-down x.
        return Math.abs((int) (currentEvent.getX() - mPreviousX));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("HiFolderRecyclerView", "dispatchTouchEvent event is null");
            return false;
        }
        // Repeats the disallow request while the last move was horizontal, so the parent keeps
        // leaving the gesture to this view.
        if (mIsStopSwitch) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mBounceHandler != null) {
            // The handler only observes the event here; its result is ignored, and RecyclerView
            // still decides interception.
            mBounceHandler.handleInterceptTouchEvent(event);
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException illegalArgumentException) {
            // An IllegalArgumentException from RecyclerView's intercept logic is logged, and the
            // event is not intercepted.
            Logger.err("HiFolderRecyclerView", "argument error!");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("HiFolderRecyclerView", "onTouchEvent event is null");
            return false;
        }
        if (mIsStopSwitch) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        try {
            // When the bounce handler consumes the event, RecyclerView never receives it, so
            // normal scrolling is skipped for that event.
            if (mBounceHandler != null && mBounceHandler.handleTouchEvent(event)) {
                return true;
            }
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.err("HiFolderRecyclerView", "onTouchEvent(MotionEvent ev)");
            return false;
        }
    }

    @Override
    public boolean isTop() {
        // Always false, so this view never reports reaching a vertical edge to the bounce handler.
        return false;
    }

    @Override
    public boolean isBottom() {
        return false;
    }

    @Override
    public boolean isLeft() {
        // Left edge is reached when the view can no longer scroll horizontally
        // towards the left (direction -1)
        return !canScrollHorizontally(-1);
    }

    @Override
    public boolean isRight() {
        // Right edge is reached when the view can no longer scroll horizontally
        // towards the right (direction 1)
        return !canScrollHorizontally(1);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Runs on every scroll-state change whatever the state value is, so one gesture can call
        // the listener more than once; the listener's own checks must limit fetches.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Counts the items from the last visible one to the end, including it: 30 items with
            // last visible position 21 give 9.
            int cacheCount = layoutManager.getItemCount() - lastPosition;
            int threshold = HiFolderViewUtil.getDeviceWholeShowCount() * 2;
            // With 4 items per screen the threshold is 8, so a cacheCount of 9 requests nothing
            // and 7 calls onLoadMore(7).
            if (cacheCount < threshold && mOnLoadListener != null) {
                Logger.ii("HiFolderRecyclerView", String.format(Locale.ENGLISH,
                    "onLoadMore cacheCount = %d", cacheCount));
                mOnLoadListener.onLoadMore(cacheCount);
            }
        }
    }

    /**
     * Set the load more listener
     */
    public void setOnLoadListener(OnLoadListener listener) {
        // Replaces any earlier listener; passing null stops load requests.
        mOnLoadListener = listener;
    }

    /**
     * load more listener interface
     */
    public interface OnLoadListener {
        /**
         * Called when more items should be loaded
         */
        boolean onLoadMore(int cacheCount);
    }
}
