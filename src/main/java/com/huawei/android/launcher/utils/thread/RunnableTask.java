/*
 * Base class for runnables that carry a thread-safe cancel flag. cancel only sets the flag and
 * never stops a run already in progress, so subclasses must check isCanceled themselves.
 */
package com.huawei.android.launcher.utils.thread;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RunnableTask implements Runnable {
    private AtomicBoolean mIsCanceled = new AtomicBoolean(false);

    public void cancel() {
        mIsCanceled.compareAndSet(false, true);
    }

    public boolean isCanceled() {
        return mIsCanceled.get();
    }
}
