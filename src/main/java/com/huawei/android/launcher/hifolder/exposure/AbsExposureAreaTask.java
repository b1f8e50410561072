/*
 * Base class for timer tasks that run on one shared scheduled executor, created lazily and guarded
 * by double-checked locking on LOCK. Subclasses supply a start time, and inTimeInterval reports
 * whether at least one second of wall-clock time has passed since then. startMonitor runs the task
 * once after one second. startMonitorFixInterval runs it at once and then every 300 ms until the
 * returned future is cancelled.
 */
package com.huawei.android.launcher.hifolder.exposure;

import com.huawei.android.launcher.utils.Logger;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsExposureAreaTask extends TimerTask {
    private static final Object LOCK = new Object();

    /**
     * Volatile so that a thread reading it outside the lock sees the executor only after it is
     * fully configured.
     */
    private static volatile ScheduledExecutorService exposureThreadPool;

    protected static class ExposureThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Exposure thread-" + this.mCount.getAndIncrement());
            return thread;
        }
    }

    public AbsExposureAreaTask() {
        Logger.verbose("AbsExposureAreaTask");
    }

    /**
     * Current elapsed time is greater than or equal to 1 second return to true
     */
    protected boolean inTimeInterval() {
        // Example: a begin time 1500 ms ago gives elapsed 1500, so the result is true. The check
        // uses wall-clock time, so changing the system clock shifts the result.
        long elapsedTime = System.currentTimeMillis() - getBeginTime();
        return elapsedTime >= 1000;
    }

    protected abstract long getBeginTime();

    public static ScheduledExecutorService getThreadPool() {
        if (exposureThreadPool == null) {
            synchronized (LOCK) {
                if (exposureThreadPool == null) {
                    ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(1, new ExposureThreadFactory());
                    // The single core thread may end after 10 idle seconds, and a new one is made
                    // for the next scheduled run.
                    threadPool.setKeepAliveTime(10, TimeUnit.SECONDS);
                    threadPool.allowCoreThreadTimeOut(true);
                    exposureThreadPool = threadPool;
                }
            }
        }
        return exposureThreadPool;
    }

    public ScheduledFuture startMonitor() {
        return getThreadPool().schedule(this, 1000, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture startMonitorFixInterval() {
        return getThreadPool().scheduleAtFixedRate(this, 0, 300, TimeUnit.MILLISECONDS);
    }
}
