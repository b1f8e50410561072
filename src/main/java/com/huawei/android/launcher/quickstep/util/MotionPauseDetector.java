package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether a swipe paused: the finger slowed below a speed, or stopped moving for a while.
 * The listener hears each change; a disallowed pause (e.g. too little travel yet) counts as moving.
 */
public class MotionPauseDetector {
    private static final float PAUSE_SPEED_DP_PER_MS = 0.1f;
    private static final long FORCE_PAUSE_TIMEOUT_MS = 300L;

    private final float mPauseSpeed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mForcePause = () -> updatePaused(true);
    private OnMotionPauseListener mListener;
    private Float mPreviousPosition;
    private long mPreviousTime;
    private boolean mIsPaused;
    private boolean mIsDisallowPause;

    public MotionPauseDetector(Context context) {
        mPauseSpeed = PAUSE_SPEED_DP_PER_MS * context.getResources().getDisplayMetrics().density;
    }

    /** Hears when the swipe pauses or moves on. */
    public interface OnMotionPauseListener {
        void onMotionPauseChanged(boolean isPaused);
    }

    public void setOnMotionPauseListener(OnMotionPauseListener listener) {
        mListener = listener;
    }

    public void setDisallowPause(boolean isDisallowPause) {
        mIsDisallowPause = isDisallowPause;
        updatePaused(mIsPaused);
    }

    /** A new position of the finger along the swipe, at the event's time. */
    public void addPosition(float position, long timeMs) {
        clearTimeoutCallback();
        if (mPreviousPosition != null && timeMs > mPreviousTime) {
            float speed = Math.abs(position - mPreviousPosition) / (timeMs - mPreviousTime);
            updatePaused(speed < mPauseSpeed);
        }
        mPreviousPosition = position;
        mPreviousTime = timeMs;
        mHandler.postDelayed(mForcePause, FORCE_PAUSE_TIMEOUT_MS);
    }

    public void clearTimeoutCallback() {
        mHandler.removeCallbacks(mForcePause);
    }

    public void clear() {
        clearTimeoutCallback();
        mPreviousPosition = null;
        mIsPaused = false;
        mIsDisallowPause = false;
    }

    private void updatePaused(boolean isPaused) {
        boolean paused = isPaused && !mIsDisallowPause;
        if (paused != mIsPaused) {
            mIsPaused = paused;
            if (mListener != null) {
                mListener.onMotionPauseChanged(paused);
            }
        }
    }
}
