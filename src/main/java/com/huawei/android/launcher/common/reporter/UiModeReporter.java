package com.huawei.android.launcher.common.reporter;

import com.huawei.android.launcher.reporter.ReporterUtils;
import com.huawei.android.launcher.utils.thread.Executors;

/**
 * UiModeReporter.
 */
public class UiModeReporter {
    /**
     * report data
     * @param uiMode ui mode, reported as 1 when it is 19, otherwise as 0
     * @param reportReason report reason
     */
    public void report(int uiMode, int reportReason) {
        // Runs on the shared pool so the caller never waits. uiMode collapses to 1 when it is 19
        // and 0 otherwise, e.g. 17 reports 0.
        Executors.THREAD_POOL_EXECUTOR.execute(
            () -> ReporterUtils.reportData(9032,
                "{\"uiMode\":%d, \"reportReason\":%d}",
                uiMode == 19 ? 1 : 0, reportReason));
    }
}
