package com.huawei.android.launcher.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor that runs its tasks, in order, on the thread of one looper.
 */
public class LooperExecutor extends AbstractExecutorService {
    private static final String TAG = "LooperExecutor";

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    /**
     * Runs the task at once when called on the looper's thread, otherwise posts it.
     */
    @Override
    public void execute(Runnable runnable) {
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Runs the task on the looper's thread after the given delay in milliseconds.
     */
    public void execute(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Like {@link #execute(Runnable)}, and logs under the caller's tag how long the task waited and
     * how long it ran.
     */
    public void executeWithLog(Runnable runnable, String tag) {
        final long postTime = SystemClock.uptimeMillis();
        execute(() -> {
            long startTime = SystemClock.uptimeMillis();
            runnable.run();
            Logger.info(tag, "task on " + getLooper().getThread().getName() + " waited "
                + (startTime - postTime) + "ms, ran " + (SystemClock.uptimeMillis() - startTime) + "ms");
        });
    }

    /**
     * Always posts the task to the end of the queue, even on the looper's thread.
     */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        mHandler.postAtFrontOfQueue(runnable);
    }

    /**
     * Removes the task if it is still waiting in the queue.
     */
    public void cancelDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Not supported: the looper belongs to a thread that lives as long as the process.
     */
    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
