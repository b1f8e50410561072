/*
 * Lets a PagedView's page follow the finger directly when the follow-touch setting is on: the
 * scroll is set from the absolute finger position instead of from summed scrollBy deltas. The
 * touch handlers record the scroll at ACTION_DOWN and the latest motion position. scrollBy only
 * enters scroll mode and invalidates, and computeScrollFollowingTouch then scrolls to the down
 * scroll minus the finger's travel since the first-move anchor. preInterceptTouchDown and
 * preTouchMove set that anchor for each gesture. With the setting off, the touch handlers return
 * false and scrollBy passes its deltas straight to the PagedView. State is shared with the
 * PagedView through its package fields.
 */
package com.huawei.android.launcher;

import android.view.MotionEvent;

import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

public class PagedViewTouchTracker {
    /**
     * Read once, when the class loads, from system properties; verbose logging is on if either
     * flag is set.
     */
    public static final boolean IS_TOUCH_DEBUG_ENABLED =
            SystemPropertiesEx.getBoolean("lnhr.touch.debug", false);
    public static final boolean IS_TOUCH_ESTIMATE_DEBUG_ENABLED =
            SystemPropertiesEx.getBoolean("lnhr.touch.tuning", false);
    public static final boolean IS_TOUCH_VERBOSE_ENABLED =
            IS_TOUCH_ESTIMATE_DEBUG_ENABLED || IS_TOUCH_DEBUG_ENABLED;
    /**
     * Read once in the constructor, so changing the setting later has no effect on an existing
     * tracker.
     */
    private final boolean mIsFollowTouchEnable;

    private PagedView mPagedView;

    // first move delta x when first touch move
    private int mFirstMoveDeltaX;
    // first touch move
    private boolean mIsInFirstMove;

    /**
     * Finger position on the primary axis that the scroll delta is measured from.
     */
    private float mFirstMoveMotionX = 0;
    /**
     * Set by scrollBy and cleared on down, up and pointer-up. Only while it is true does
     * computeScrollFollowingTouch move the page.
     */
    private boolean mIsInScrollMode;

    /**
     * Scroll position at the start of the gesture; each follow-touch scroll is an offset from it.
     */
    private int mDownScrollX;
    /**
     * Cleared by scrollBy and set once computeScrollFollowingTouch has applied the latest motion.
     * If it is still false, scrollBy invalidates again.
     */
    private boolean mIsMotionDrawn = true;

    private int mTouchEventCount;
    private int mMotionX;
    private float mLastMotion;
    private float mLastMotionRemainder;

    PagedViewTouchTracker(PagedView pagedView) {
        mIsInFirstMove = true;
        mPagedView = pagedView;
        mIsFollowTouchEnable = Settings.getFollowTouchEnable();
    }

    /**
     * During the first move, the anchor is the down position shifted by the slop toward the move,
     * so the page does not jump by the slop. Example: down 500, slop 24, move at 540 gives anchor
     * 524. A move still within the slop (for example 510) anchors at the current position.
     */
    void preTouchMove(MotionEvent event) {
        if (mIsInFirstMove) {
            int primaryDirection = (int) mPagedView.getOrientationHandler()
                    .getPrimaryDirection(event, 0);
            int diff = primaryDirection - (int) mPagedView.mDownMotionX;
            if (diff >= 0) {
                mFirstMoveMotionX = (int) mPagedView.mDownMotionX + mPagedView.mRealSlop;
            } else {
                mFirstMoveMotionX = (int) mPagedView.mDownMotionX - mPagedView.mRealSlop;
            }
            if (Math.abs(diff) <= mPagedView.mRealSlop) {
                mFirstMoveMotionX = mPagedView.getOrientationHandler()
                        .getPrimaryDirection(event, 0);
            }
        }
    }

    boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsFollowTouchEnable) {
            return false;
        }
        // Masking removes the pointer index bits, so secondary-pointer actions are not mistaken
        // for these values.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mDownScrollX = mPagedView.getOrientationHandler().getPrimaryScroll(mPagedView);
            mIsInScrollMode = false;
        }
        if (action == MotionEvent.ACTION_UP) {
            mIsInScrollMode = false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // touch state 1: scrolling
            if (mPagedView.mTouchState == 1) {
                mPagedView.onTouchEvent(event);
                if (!mIsInScrollMode) {
                    mPagedView.invalidate();
                }
            }
        }
        return false;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (!mIsFollowTouchEnable) {
            return false;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownScrollX = mPagedView.getOrientationHandler().getPrimaryScroll(mPagedView);
                if (HwSpringAnimationManager
                        .getInstance().isRecentSpeedUp()) {
                    // After a recent spring speed-up, the gesture starts from the next page's
                    // scroll instead of the current, still moving, position.
                    mDownScrollX = mPagedView.getScrollForPage(mPagedView.getNextPage());
                }
                mIsInScrollMode = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mIsInScrollMode = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // The index is -1 when the active pointer is not in this event; the stored motion
                // position then stays unchanged.
                pointerIndex = event.findPointerIndex(mPagedView.mActivePointerId);
                if (IS_TOUCH_DEBUG_ENABLED) {
                    Logger.info(
                            "PagedView.TouchTracker ", "mActivePointerId=" +
                                    mPagedView.mActivePointerId + ", pointerIndex=" + pointerIndex);
                }
                if (pointerIndex != -1) {
                    mMotionX = (int) mPagedView.getOrientationHandler()
                            .getPrimaryDirection(event, pointerIndex);
                    float x = mPagedView.getOrientationHandler()
                            .getPrimaryDirection(event, pointerIndex);
                    // mLastMotion moves only after a whole pixel of travel, and the fraction
                    // carries over. Example: last 100 with remainder 0.3 and x 98.5 gives dx 1.8,
                    // so last becomes 98.5 and remainder 0.8.
                    float dx = mLastMotion + mLastMotionRemainder - x;
                    if (Math.abs(dx) >= 1) {
                        mLastMotion = x;
                        mLastMotionRemainder = dx - (int) dx;
                    }
                }
                if (!mIsInScrollMode) {
                    mPagedView.invalidate();
                }
                break;

            default:
                break;
        }

        ++mTouchEventCount;
        if (IS_TOUCH_DEBUG_ENABLED) {
            Logger.info("PagedView.TouchTracker ",
                    "Tracker.onTouchEvent mMotionX=" + mMotionX + ", mLastMotionX=" +
                            mPagedView.mLastMotionX + ", mLastMotionXRemainder=" +
                            mPagedView.mLastMotionXRemainder);
        }
        return false;
    }

    /**
     * With follow-touch on, x and y are not applied; the position is set later from the absolute
     * finger position by computeScrollFollowingTouch.
     */
    void scrollBy(int x, int y, int docOffsetLeft) {
        if (!mIsFollowTouchEnable) {
            mPagedView.scrollBy(x, y);
            return;
        }
        if (!mIsInScrollMode) {
            mIsInScrollMode = true;
            mPagedView.invalidate();
        }
        if (!mIsMotionDrawn) {
            mPagedView.invalidate();
        }
        mIsMotionDrawn = false;
    }

    /**
     * Logs only while the PagedView's mHasLogFirstMove is false, then sets it. Example: down
     * scroll 1080, anchor 524, finger at 424, factor 1 gives delta -100, so the page scrolls to
     * 1180. Only the x scroll is set; y is always 0.
     */
    private void scrollPageFollowingTouch() {
        if (!mPagedView.mHasLogFirstMove) {
            Logger.info("PagedView.TouchTracker ",
                    " Start scrollTo currentScrollX: mFirstMoveDelta" + mFirstMoveDeltaX +
                            " finalValue:" + mFirstMoveDeltaX);
            mPagedView.mHasLogFirstMove = true;
        }

        int rotationFactor = mPagedView.getOrientationHandler().getTaskRotationFactor();
        final int delta = (rotationFactor * (mMotionX - (int) mFirstMoveMotionX));
        final int finalValue = mDownScrollX - delta;
        mPagedView.scrollTo(finalValue, 0);
        mPagedView.invalidate();
    }

    /**
     * Returns true only with follow-touch on, touch state 1 and scroll mode active. Ending the
     * first-move phase here stops preTouchMove from moving the anchor for the rest of the gesture.
     */
    boolean computeScrollFollowingTouch() {
        // touch state 1: scrolling
        if (mIsFollowTouchEnable &&
                mPagedView.mTouchState == 1 && mIsInScrollMode) {
            scrollPageFollowingTouch();
            mIsMotionDrawn = true;
            if (mIsInFirstMove) {
                mIsInFirstMove = false;
            }
            return true;
        } else if (IS_TOUCH_DEBUG_ENABLED) {
            Logger.info("PagedView.TouchTracker ",
                    "skip in computeScrollFollowingTouch mTouchState=" + mPagedView.mTouchState +
                            ", mTouchEventCount=" + mTouchEventCount + ", mComputedScrollX=" +
                            ", mMotionX=" + mMotionX + ", mInScrollMode=" + mIsInScrollMode);
        }
        return false;
    }

    /**
     * Starts a new first-move phase, so the next preTouchMove sets a fresh anchor.
     */
    void preInterceptTouchDown() {
        mIsInFirstMove = true;
        mFirstMoveDeltaX = 0;
    }
}
