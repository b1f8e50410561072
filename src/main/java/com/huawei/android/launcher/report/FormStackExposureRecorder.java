/*
 * Buffers form-stack exposure records in a process-wide singleton and reports them in batches.
 * Each call appends under a static lock. The buffer is flushed when it holds more than 100
 * records, or when more than 60 minutes have passed since the last report.
 */
package com.huawei.android.launcher.report;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Form stack exposure event tool
 *
 */
public class FormStackExposureRecorder {
    private static final String TAG = "FormStackExposureRecorder";

    /**
     * lock object
     */
    private static final Object LOCK = new Object();

    /**
     * report the interval of exposure record
     */
    private static final long INTERVAL = TimeUnit.MINUTES.toMillis(60);

    /**
     * record exposured record
     */
    private final List<FormStackEventReporter.FormStackInfoWrapper> mExposedRecordList
            = new CopyOnWriteArrayList<>();

    /**
     * last time of report
     */
    private long mLastReportTime;

    /**
     * Constructor
     */
    private FormStackExposureRecorder() {
        // The first interval is timed from the moment the singleton is created.
        mLastReportTime = System.currentTimeMillis();
    }

    /**
     * get singleton instance
     *
     * @return single instance
     */
    public static FormStackExposureRecorder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * record and report exposured event
     *
     * @param formStackList exposured form stack list
     */
    public void recordAndCheckToReport(List<FormStackEventReporter.FormStackInfoWrapper> formStackList) {
        long currentTime;
        if (formStackList == null || formStackList.isEmpty()) {
            Logger.warn(TAG, "recordAndCheckToReport -> formStackList is invalid");
            return;
        }

        // Process the exposure data under the lock.
        synchronized (LOCK) {
            // The clock is read inside the lock, so the time check and the update of
            // mLastReportTime stay consistent between threads.
            currentTime = System.currentTimeMillis();
            mExposedRecordList.addAll(formStackList);
            int size = mExposedRecordList.size();
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "recordAndCheckToReport -> size = %s, lastReportTime = %s, currentReportTime = %s",
                    size, mLastReportTime, currentTime));
            // Example: 95 buffered plus 10 new gives 105, which is over 100 and flushes. Exactly
            // 100 does not flush unless the interval has passed.
            if (size > 100
                    || currentTime - mLastReportTime > INTERVAL) {
                new FormStackEventReporter().reportExposureImmediately(mExposedRecordList);
                mLastReportTime = currentTime;
                mExposedRecordList.clear();
            }
        }
    }

    /**
     * The holder class is initialised on the first getInstance() call, which creates the instance
     * once.
     */
    private static final class SingletonHolder {
        private static final FormStackExposureRecorder INSTANCE = new FormStackExposureRecorder();
    }
}
