/*
 * Creates threads named from a fixed prefix plus a per-factory counter, for example "loader-1"
 * then "loader-2". It also gives each thread a handler that logs any exception escaping the
 * thread's task.
 */
package com.huawei.android.launcher.utils.thread;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger mThreadNumber = new AtomicInteger(1);

    private final String mThreadName;

    public NamedThreadFactory(String threadName) {
        mThreadName = threadName;
    }

    @Override
    public Thread newThread(Runnable task) {
        final Thread thread = new Thread(task);
        // getAndIncrement is atomic, so concurrent calls never get the same suffix.
        thread.setName(mThreadName + "-" + mThreadNumber.getAndIncrement());
        thread.setUncaughtExceptionHandler((inner, exception) -> {
            Logger.warn(String.format(Locale.ROOT, "Thread {%s} meet error", thread.getName()), exception);
        });
        return thread;
    }
}
