/*
 * Wraps a framework OverScroller so the paged views can drive one axis: each call passes its
 * position as x with zero for y, and the getters read only x. mIsSpringing records whether the
 * last motion started was a spring-back; scroll, fling, abort, forced finish and a finished
 * computeScrollOffset clear it. OverScroller takes its interpolator only when built, so
 * setInterpolator builds a new one and carries the current motion over. Callers poll
 * computeScrollOffset each frame, then read getCurrPos.
 */
package com.huawei.android.launcher.abilityform.view.pagedview.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Scroller of one axis for the paged views: scrolls, flings and springs back into a range, on the
 * framework's OverScroller along x. A new interpolator applies from the next scroll on.
 */
public class BaseOverScroller {
    private final Context mContext;

    /**
     * Replaced by setInterpolator rather than changed, and never handed out.
     */
    private OverScroller mScroller;

    private Interpolator mInterpolator;

    private boolean mIsSpringing;

    public BaseOverScroller(Context context) {
        mContext = context;
        mScroller = new OverScroller(context);
    }

    public void setInterpolator(Interpolator interpolator) {
        // The same interpolator keeps the running scroller instead of restarting it.
        if (interpolator == mInterpolator) {
            return;
        }
        mInterpolator = interpolator;
        OverScroller scroller = new OverScroller(mContext, interpolator);
        if (!mScroller.isFinished()) {
            // A running motion continues on the new scroller to the same end over the time left:
            // at 300 of a 0 to 1000 scroll of 500 ms with 200 ms passed, it restarts at 300 with
            // delta 700 over 300 ms. A fling or spring-back goes on as a plain scroll.
            scroller.startScroll(mScroller.getCurrX(), 0, mScroller.getFinalX() - mScroller.getCurrX(), 0,
                    Math.max(0, mScroller.getDuration() - mScroller.timePassed()));
        } else {
            // An idle scroller still hands over its position: a zero scroll is started and forced
            // finished, so getCurrPos keeps the old value and isFinished stays true.
            scroller.startScroll(mScroller.getCurrX(), 0, 0, 0, 0);
            scroller.forceFinished(true);
        }
        mScroller = scroller;
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    /**
     * Whether the scroller is bringing an over-scroll back into range.
     */
    public boolean isSpringing() {
        // The flag can outlast the motion until computeScrollOffset runs, so the scroller's own
        // finished state is checked too.
        return mIsSpringing && !mScroller.isFinished();
    }

    public void startScroll(int start, int delta, int duration) {
        mIsSpringing = false;
        mScroller.startScroll(start, 0, delta, 0, duration);
    }

    public void fling(int start, int velocity, int min, int max, int over) {
        mIsSpringing = false;
        // over is how far the fling may pass min or max along x; y gets no velocity, range or
        // overscroll.
        mScroller.fling(start, 0, velocity, 0, min, max, 0, 0, over, 0);
    }

    /**
     * Springs back into [min, max]; false when already inside.
     */
    public boolean springBack(int start, int min, int max) {
        mIsSpringing = mScroller.springBack(start, 0, min, max, 0, 0);
        return mIsSpringing;
    }

    public boolean computeScrollOffset() {
        boolean isRunning = mScroller.computeScrollOffset();
        // Clearing here is what ends isSpringing once a spring-back completes.
        if (!isRunning) {
            mIsSpringing = false;
        }
        return isRunning;
    }

    public int getCurrPos() {
        return mScroller.getCurrX();
    }

    public int getFinalPos() {
        return mScroller.getFinalX();
    }

    public void setFinalPos(int finalPos) {
        mScroller.setFinalX(finalPos);
    }

    public int getDuration() {
        return mScroller.getDuration();
    }

    public void extendDuration(int extend) {
        mScroller.extendDuration(extend);
    }

    public void abortAnimation() {
        mIsSpringing = false;
        mScroller.abortAnimation();
    }

    public void forceFinished(boolean finished) {
        // forceFinished(false) leaves the flag as it is, since no motion stops.
        if (finished) {
            mIsSpringing = false;
        }
        mScroller.forceFinished(finished);
    }
}
