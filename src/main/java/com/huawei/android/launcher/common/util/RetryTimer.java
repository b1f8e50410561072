/*
 * Runs the subclass's onRetry a fixed number of times on a schedule driven by a Handler on the
 * main looper. start clears the state and posts the first message after the initial delay. Each
 * message calls doRetry, which raises the count, calls onRetry (through the executor if one is
 * given, otherwise on the main thread) and posts again after the interval until the count reaches
 * the total. cancel sets a flag and removes pending messages.
 */
package com.huawei.android.launcher.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * RetryTimer
 *
 */
public abstract class RetryTimer {
    private static final int RUN_RETRY = 100;

    private final int mTotalTimes;

    private final long mDelayMillis;

    private final long mIntervalMillis;

    private final Executor mExecutor;

    private final Handler mHandler;

    private boolean isCancelled;

    private int mCurrentTimes;

    public RetryTimer(int totalTimes, long delayMillis, long intervalMillis, Executor executor) {
        mTotalTimes = totalTimes;
        mDelayMillis = delayMillis;
        mIntervalMillis = intervalMillis;
        mExecutor = executor;
        mHandler = new TimerHandler(this);
    }

    public synchronized final RetryTimer start() {
        isCancelled = false;
        mCurrentTimes = 0;
        // With a total of zero or less, nothing is posted and onRetry never runs.
        if (mTotalTimes <= 0) {
            return this;
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(RUN_RETRY), mDelayMillis);
        return this;
    }

    public synchronized final void cancel() {
        isCancelled = true;
        mHandler.removeMessages(RUN_RETRY);
    }

    private synchronized void doRetry() {
        // Needed because cancel cannot remove a message that is already being handled.
        if (isCancelled) {
            return;
        }
        mCurrentTimes += 1;
        // The lambda uses this local, so it sees this attempt's number even if later attempts
        // change the field before the executor runs it.
        final int currentTimes = mCurrentTimes;
        if (mExecutor != null) {
            mExecutor.execute(() -> onRetry(currentTimes, mTotalTimes));
        } else {
            onRetry(currentTimes, mTotalTimes);
        }
        // Example with total 3: attempts 1 and 2 post again, and attempt 3 runs onRetry(3, 3) and
        // stops.
        if (currentTimes < mTotalTimes) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RUN_RETRY), mIntervalMillis);
        }
    }

    public abstract void onRetry(int cur, int total);

    private static class TimerHandler extends Handler {
        /**
         * A pending message does not keep the timer reachable; if the timer is collected, the
         * message does nothing.
         */
        private final WeakReference<RetryTimer> mReference;

        private TimerHandler(RetryTimer timer) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RUN_RETRY:
                    RetryTimer timer = mReference.get();
                    if (timer != null) {
                        timer.doRetry();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
