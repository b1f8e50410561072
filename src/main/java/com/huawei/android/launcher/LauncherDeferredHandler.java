package com.huawei.android.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * The model's handler for work on the UI thread; postIdle defers a task until the thread's queue
 * is idle (nothing else waiting), so binding does not hold up drawing.
 */
public class LauncherDeferredHandler extends Handler {
    public LauncherDeferredHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs the task once the looper's queue is idle.
     *
     * @param runnable the task
     */
    public void postIdle(final Runnable runnable) {
        post(() -> getLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runnable.run();
                return false;
            }
        }));
    }
}
