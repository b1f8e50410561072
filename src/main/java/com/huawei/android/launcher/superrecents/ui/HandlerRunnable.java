/*
 * Wraps a Runnable posted to a Handler with running, ended and canceled flags, so a request can be
 * withdrawn and its end action fires at most once. Subclasses supply run(), and mIsRunning starts
 * true until cancel() or the subclass clears it through setIsRunning.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.os.Handler;

/**
 * HandlerRunnable
 *
 */
public abstract class HandlerRunnable implements Runnable {
    private final Handler mHandler;
    private final Runnable mEndRunnable;
    private boolean mIsRunning;
    private boolean mIsEnded = false;
    private boolean mIsCanceled = false;

    /**
     * constructor
     *
     * @param handler
     * @param endRunnable
     */
    public HandlerRunnable(Handler handler, Runnable endRunnable) {
        mHandler = handler;
        mEndRunnable = endRunnable;
        mIsRunning = true;
    }

    /**
     * cancel the handler message
     */
    public void cancel() {
        // Drops any still-queued posting of this object first, then onEnd() runs the end action
        // unless it has already run.
        mHandler.removeCallbacks(this);
        mIsCanceled = true;
        onEnd();
        mIsRunning = false;
    }

    /**
     * when end do something
     */
    public void onEnd() {
        if (!mIsEnded) {
            mIsEnded = true;
            if (mEndRunnable != null) {
                mEndRunnable.run();
            }
        }
    }

    protected boolean isCanceled() {
        return mIsCanceled;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }
}
