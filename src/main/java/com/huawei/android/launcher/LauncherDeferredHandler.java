package com.huawei.android.launcher;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * The model's handler for work on the UI thread; postIdle defers a task until the thread's queue
 * is idle (nothing else waiting), so binding does not hold up drawing. It is the idle handler
 * itself: each idle pass runs one waiting task, and it stays on the queue while tasks remain.
 * The download models add it to the queue (addLauncherIdle) as well.
 */
public class LauncherDeferredHandler extends DeferredHandler implements MessageQueue.IdleHandler {
    /** Tasks waiting for an idle queue, the first posted first. */
    private final LinkedList<Runnable> mIdleTasks = new LinkedList<>();

    public LauncherDeferredHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs the task once the looper's queue is idle, after what was posted before it.
     *
     * @param runnable the task
     */
    public void postIdle(final Runnable runnable) {
        boolean isFirst;
        synchronized (mIdleTasks) {
            isFirst = mIdleTasks.isEmpty();
            mIdleTasks.add(runnable);
        }
        if (isFirst) {
            post(() -> getLooper().getQueue().addIdleHandler(this));
        }
    }

    @Override
    public boolean queueIdle() {
        Runnable task;
        synchronized (mIdleTasks) {
            task = mIdleTasks.poll();
        }
        if (task != null) {
            task.run();
        }
        synchronized (mIdleTasks) {
            return !mIdleTasks.isEmpty();
        }
    }
}
