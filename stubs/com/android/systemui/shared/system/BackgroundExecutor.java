/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.BackgroundExecutor (not
 * served by any registry): one process-wide pool that runs work off the calling thread.
 */
package com.android.systemui.shared.system;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    public static BackgroundExecutor get() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutorService.submit(runnable);
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return mExecutorService.submit(callable);
    }
}
