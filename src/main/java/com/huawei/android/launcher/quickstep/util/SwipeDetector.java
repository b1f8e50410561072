package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.utils.Logger;

/**
 * Tells a listener when a touch becomes a swipe along one axis, how far it has moved and how fast
 * it ended. A swipe starts once it has moved past the touch slop at an angle to the other axis of
 * at least the threshold, in a direction that the scroll conditions allow.
 */
public class SwipeDetector {
    private static final String TAG = "SwipeDetector";

    /**
     * Swipes towards smaller coordinates (up or left) may start, as an icon's swipe up to its card.
     */
    public static final int DIRECTION_POSITIVE = 1;

    /**
     * Swipes towards larger coordinates (down or right) may start, as the pull down to search.
     */
    public static final int DIRECTION_NEGATIVE = 2;

    /**
     * Pixels per millisecond above which a release counts as a fling.
     */
    private static final float FLING_VELOCITY = 1.0f;

    /**
     * Weight of the newest sample in the smoothed velocity.
     */
    private static final float VELOCITY_SMOOTHING = 0.75f;

    public static final Direction VERTICAL = new Direction() {
        @Override
        public float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint) {
            return ev.getRawY(pointerIndex) - refPoint.y;
        }

        @Override
        public float getActiveTouchSlop(MotionEvent ev, int pointerIndex, PointF downPos) {
            return Math.abs(ev.getRawX(pointerIndex) - downPos.x);
        }
    };

    public static final Direction HORIZONTAL = new Direction() {
        @Override
        public float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint) {
            return ev.getRawX(pointerIndex) - refPoint.x;
        }

        @Override
        public float getActiveTouchSlop(MotionEvent ev, int pointerIndex, PointF downPos) {
            return Math.abs(ev.getRawY(pointerIndex) - downPos.y);
        }
    };

    protected final Listener mListener;

    protected final Direction mDir;

    protected final float mTouchSlop;

    protected final PointF mDownPos = new PointF();

    protected final PointF mLastPos = new PointF();

    protected double mSwipeAngleThreshold;

    protected int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    protected ScrollState mState = ScrollState.IDLE;

    protected float mDisplacement;

    protected float mLastDisplacement;

    protected float mSubtractDisplacement;

    protected float mVelocity;

    protected VelocityTracker mVelocityTracker;

    private int mScrollConditions = DIRECTION_POSITIVE | DIRECTION_NEGATIVE;

    private boolean mIsIgnoreSlopWhenSettling;

    private long mLastEventTime;

    /**
     * The state of the swipe.
     */
    public enum ScrollState {
        IDLE,
        DRAGGING,
        SETTLING
    }

    /**
     * The axis a swipe runs along.
     */
    public abstract static class Direction {
        /**
         * How far the pointer has moved along this axis from the point.
         */
        public abstract float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint);

        /**
         * How far the pointer has moved across this axis since it went down.
         */
        public abstract float getActiveTouchSlop(MotionEvent ev, int pointerIndex, PointF downPos);
    }

    /**
     * Hears the swipe.
     */
    public interface Listener {
        void onDragStart(boolean start);

        boolean onDrag(float displacement);

        /**
         * The swipe moved: along the axis, along its line, and at this speed.
         */
        default boolean onDrag(float displacement, float secondaryDisplacement, float velocity) {
            return onDrag(displacement);
        }

        void onDragEnd(float velocity);

        /**
         * Sees each released or cancelled touch first; listeners that keep touch records use it.
         */
        default void handleTouchEventReport(MotionEvent ev) {
            Logger.dbg(TAG, "touch ended: " + ev);
        }
    }

    public SwipeDetector(Context context, Listener listener, Direction dir, double swipeAngleThreshold) {
        this(ViewConfiguration.get(context).getScaledTouchSlop(), listener, dir, swipeAngleThreshold);
    }

    public SwipeDetector(float touchSlop, Listener listener, Direction dir, double swipeAngleThreshold) {
        mTouchSlop = touchSlop;
        mListener = listener;
        mDir = dir;
        mSwipeAngleThreshold = swipeAngleThreshold;
    }

    /**
     * The time a settle takes: the rest of the distance at the release speed, at least the given
     * minimum.
     */
    public static long calculateDuration(float velocity, float progressNeeded, float distance, long minDuration) {
        float speed = Math.max(Math.abs(velocity), FLING_VELOCITY);
        long duration = (long) (distance * Math.abs(progressNeeded) / speed);
        return Math.max(duration, minDuration);
    }

    public void updateAngle(double swipeAngleThreshold) {
        mSwipeAngleThreshold = swipeAngleThreshold;
    }

    /**
     * Which directions may start a swipe, and whether a touch during a settle takes it up again
     * without the slop.
     */
    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean isIgnoreSlop) {
        mScrollConditions = scrollDirectionFlags;
        mIsIgnoreSlopWhenSettling = isIgnoreSlop;
    }

    public boolean isDraggingOrSettling() {
        return mState == ScrollState.DRAGGING || mState == ScrollState.SETTLING;
    }

    public boolean isFling(float velocity) {
        return Math.abs(velocity) > FLING_VELOCITY;
    }

    /**
     * Follows the touch; answers whether it was taken.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        reportEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                processActionDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerUpIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerUpIndex) == mActivePointerId) {
                    int newPointerIndex = pointerUpIndex == 0 ? 1 : 0;
                    mDownPos.set(ev.getRawX(newPointerIndex) - (mLastPos.x - mDownPos.x),
                            ev.getRawY(newPointerIndex) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getRawX(newPointerIndex), ev.getRawY(newPointerIndex));
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                mDisplacement = mDir.getDisplacement(ev, pointerIndex, mDownPos);
                computeVelocity(mDir.getDisplacement(ev, pointerIndex, mLastPos), ev.getEventTime());
                if (mState != ScrollState.DRAGGING && shouldScrollStart(ev, pointerIndex)) {
                    setState(ScrollState.DRAGGING);
                }
                if (mState == ScrollState.DRAGGING && isPositiveOk()) {
                    reportDragging();
                }
                mLastPos.set(ev.getRawX(pointerIndex), ev.getRawY(pointerIndex));
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.handleTouchEventReport(ev);
                processActionUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Logs the touch for the swipe trace.
     */
    protected void reportEvent(MotionEvent ev) {
        Logger.dbg(TAG, "touch " + MotionEvent.actionToString(ev.getActionMasked()) + " state=" + mState);
    }

    protected void processActionDown(MotionEvent ev) {
        mActivePointerId = ev.getPointerId(0);
        mDownPos.set(ev.getRawX(), ev.getRawY());
        mLastPos.set(mDownPos);
        mLastDisplacement = 0;
        mDisplacement = 0;
        mVelocity = 0;
        mLastEventTime = ev.getEventTime();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        // A settle is taken up again at once when the slop is ignored; else the touch starts afresh.
        if (mState == ScrollState.SETTLING) {
            setState(mIsIgnoreSlopWhenSettling ? ScrollState.DRAGGING : ScrollState.IDLE);
        }
    }

    protected void processActionUp(MotionEvent ev) {
        if (mState == ScrollState.DRAGGING) {
            setState(ScrollState.SETTLING);
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Keeps a smoothed speed, in pixels per millisecond, from the move since the last event.
     */
    protected float computeVelocity(float delta, long currentMillis) {
        long deltaTime = Math.max(currentMillis - mLastEventTime, 1L);
        mLastEventTime = currentMillis;
        float velocity = delta / deltaTime;
        mVelocity = Float.compare(mVelocity, 0f) == 0 ? velocity
                : VELOCITY_SMOOTHING * velocity + (1 - VELOCITY_SMOOTHING) * mVelocity;
        return mVelocity;
    }

    /**
     * A swipe starts past the slop, steep enough to the other axis, in an allowed direction.
     */
    protected boolean shouldScrollStart(MotionEvent ev, int pointerIndex) {
        if (Math.abs(mDisplacement) < mTouchSlop) {
            return false;
        }
        float across = mDir.getActiveTouchSlop(ev, pointerIndex, mDownPos);
        double angle = Math.atan2(Math.abs(mDisplacement), across);
        return angle >= mSwipeAngleThreshold && isPositiveOk();
    }

    /**
     * Whether the swipe runs in a direction that the scroll conditions allow.
     */
    protected boolean isPositiveOk() {
        boolean isPositive = mDisplacement < 0;
        return isPositive ? (mScrollConditions & DIRECTION_POSITIVE) != 0 : (mScrollConditions & DIRECTION_NEGATIVE) != 0;
    }

    protected void setState(ScrollState newState) {
        if (newState == ScrollState.DRAGGING && mState != ScrollState.DRAGGING) {
            // The drag starts from where the slop was passed, unless a settle was taken up again.
            mSubtractDisplacement = mState == ScrollState.SETTLING && mIsIgnoreSlopWhenSettling
                    ? 0 : Math.signum(mDisplacement) * mTouchSlop;
            mListener.onDragStart(true);
        } else if (newState == ScrollState.SETTLING) {
            mListener.onDragEnd(mVelocity);
        }
        mState = newState;
    }

    /**
     * Tells the listener how far the swipe has gone since it started.
     */
    protected boolean reportDragging() {
        if (Float.compare(mDisplacement, mLastDisplacement) == 0) {
            return true;
        }
        mLastDisplacement = mDisplacement;
        return mListener.onDrag(mDisplacement - mSubtractDisplacement);
    }
}
