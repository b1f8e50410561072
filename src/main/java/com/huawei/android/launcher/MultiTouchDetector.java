/*
 * Turns a stream of multi-pointer MotionEvents into pinch-in and spread-out decisions. Each
 * updateTouchInfo call first refreshes two tracked points and their distance through updateInfo.
 * On the first call of a gesture it fixes a baseline distance, and later distances are compared
 * against two scaled thresholds from resources. A result of 1 or 2 clears the baseline so the next
 * call starts a new comparison, and endMultiTouch does the same when the gesture ends.
 * updateTouchInfo never calls the listener; it is reached only through zoomIn and zoomOut.
 */
package com.huawei.android.launcher;

import android.view.MotionEvent;

import com.huawei.android.launcher.utils.Logger;

public class MultiTouchDetector {

    private MultiTouchListener mMultiTouch;

    /**
     * True from the call that records mBiginDistance until the next detected gesture or
     * endMultiTouch; while false, the next updateTouchInfo takes its distance as the new baseline.
     */
    private boolean mHasBegin;

    private boolean mHasFired;

    /**
     * Set only when an event has three or more pointers, cleared on a two-pointer event, and left
     * unchanged by a single-pointer event.
     */
    private boolean misShowZoom;

    private float mFirstPointX;

    private float mFirstPointY;

    private float mSecondPointX;

    private float mSecondPointY;

    private float mBiginDistance;

    private float mLastDistance;

    private float mMiniLauncherDistance;

    private float mPinchLauncherDistance;

    public interface MultiTouchListener {

        void onTouchSmall();
        void onTouchLarge();
    }

    /**
     * Both thresholds are dimension resources multiplied by scale, so a 20px dimension with scale
     * 1.5 gives 30px.
     */
    public MultiTouchDetector(MultiTouchListener multiTouch, float scale) {
        mMultiTouch = multiTouch;
        mMiniLauncherDistance = (LauncherApplication.getActiveInstance().getResources()
                .getDimension(R.dimen.multi_touch_distance)) * scale;
        mPinchLauncherDistance = (LauncherApplication.getActiveInstance().getResources()
                .getDimension(R.dimen.multi_pinch_touch_distance)) * scale;
    }

    private void updateInfo(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        mFirstPointX = ev.getX();
        mFirstPointY = ev.getY();
        // The first point is always pointer index 0; with a single pointer neither branch runs, so
        // the distance is computed against the second point kept from an earlier event.
        if (pointerCount >= 3) {
            int pointerIndex = ev.getPointerCount() - 1;
            try {
                mSecondPointX = ev.getX(pointerIndex);
                mSecondPointY = ev.getY(pointerIndex);
                misShowZoom = true;
            } catch (IllegalArgumentException e) {
                Logger.warn("IllegalArgumentException. MultiTouchIntercepter updateInfo pointerIndex " + pointerIndex);
            }
        } else if (pointerCount == 2) {
            misShowZoom = false;
            int pointerIndex = ev.getPointerId(pointerCount - 1);
            if (pointerIndex >= 2) {
                pointerIndex = 1;
            }
            mSecondPointX = ev.getX(pointerIndex);
            mSecondPointY = ev.getY(pointerIndex);
        }
        // Euclidean distance between the two points: (0,0) and (30,40) give 50.
        mLastDistance = (float) Math.sqrt(((mFirstPointX - mSecondPointX) * (mFirstPointX - mSecondPointX)) +
                ((mFirstPointY - mSecondPointY) * (mFirstPointY - mSecondPointY)));
    }

    /**
     * Returns true if the event has more than one pointer.
     */
    public boolean isMultiTouch(MotionEvent ev) {
        return ev != null && (ev.getPointerCount() > 1);
    }

    /**
     * Returns 1 for a pinch in, 2 for a spread out, or -1 if no gesture was detected.
     */
    public int updateTouchInfo(MotionEvent ev) {
        updateInfo(ev);
        if (!mHasBegin) {
            mBiginDistance = mLastDistance;
            mHasBegin = true;
            mHasFired = false;
        }

        int action = -1;
        // Example with baseline 200, mini threshold 30 and pinch threshold 80: a current distance
        // of 100 gives a difference of 100, passes both checks and returns 1. A current distance
        // of 250 returns 2 only if 50 exceeds mZoomOutDistance.
        float distanceDiff = Math.abs(mLastDistance - mBiginDistance);
        if (distanceDiff > mMiniLauncherDistance) {
            if (distanceDiff > mPinchLauncherDistance && mLastDistance < mBiginDistance) {
                action = 1;
                mHasBegin = false;
            } else if (mLastDistance > mBiginDistance && (mLastDistance - mBiginDistance) > mZoomOutDistance) {
                action = 2;
                mHasBegin = false;
            }
        }

        // Reflects only the latest call, so a following call that detects nothing resets it to
        // false.
        mHasFired = action == -1 ? false : true;
        return action;
    }

    /**
     * Starts at 0, so by default any spread beyond mMiniLauncherDistance counts;
     * setZoomOutDistance ignores negative values.
     */
    private int mZoomOutDistance = 0;

    public void zoomIn() {
        mMultiTouch.onTouchSmall();
    }

    public void zoomOut() {
        mMultiTouch.onTouchLarge();
    }

    /**
     * Clears the baseline so the next updateTouchInfo call measures from a fresh starting
     * distance.
     */
    public void endMultiTouch() {
        mHasBegin = false;
        mHasFired = false;
    }

    public boolean hasFired() {
        return mHasFired;
    }

    public boolean isShowZoom() {
        return misShowZoom;
    }

    public void setZoomOutDistance(int distance) {
        if (distance >= 0) {
            mZoomOutDistance = distance;
        }
    }
}
