/*
 * Gives subclasses one way to report exposure data. startExposureTask schedules the task with no
 * delay on a lazily created single-thread scheduled pool shared by every subclass. run then asks
 * the subclass for its data string and passes it to CloudFolderExposureManager to insert and
 * upload.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import com.huawei.android.launcher.utils.Logger;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base task that hands its exposure data to the exposure manager on a shared thread pool.
 *
 */
public abstract class AbsExposureTask extends TimerTask {
    private static final String TAG = "AbsExposureTask";
    private static ScheduledExecutorService sExposureThreadPool;
    
    protected String mCat;

    public AbsExposureTask() {
        Logger.verbose(TAG);
    }

    @Override
    public void run() {
        String exposureData = getExposeData();
        CloudFolderExposureManager.getInstance().insertAndUploadExposureData(exposureData);
    }

    public void startExposureTask() {
        getThreadPool().schedule(this, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized so concurrent first calls create only one pool; the core-thread timeout lets
     * the single thread exit when idle, and a new one is made on the next schedule.
     */
    protected static synchronized ScheduledExecutorService getThreadPool() {
        if (sExposureThreadPool == null) {
            final ScheduledThreadPoolExecutor temPool = new ScheduledThreadPoolExecutor(1, new ExposureThreadFactory());
            temPool.allowCoreThreadTimeOut(true);
            sExposureThreadPool = temPool;
        }
        return sExposureThreadPool;
    }

    protected abstract String getExposeData();

    private static class ExposureThreadFactory implements ThreadFactory {
        /**
         * Numbers threads Exposure-0, Exposure-1 and so on, since each idle-timed-out thread is
         * replaced by a new one.
         */
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Exposure-" + mCount.getAndIncrement());
        }
    }
}
