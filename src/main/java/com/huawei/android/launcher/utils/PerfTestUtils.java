package com.huawei.android.launcher.utils;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.system.DeviceUtil;
import com.huawei.android.os.TraceEx;

/**
 * Performance test tool
 *
 */
public class PerfTestUtils {
    private static final long DEFAULT_TRACE_TAG = 4096;

    /**
     * Determine whether the beta version is enabled
     *
     * @return true if user type is beta version
     */
    public static boolean isBetaModel() {
        int userType = DeviceUtil.LOG_USER_TYPE;
        return userType == 3 || userType == 5;
    }

    /**
     * Determine whether the performance test is enabled
     *
     * @return true if perf test is enabled
     */
    public static boolean isPerfModel() {
        return TextUtils.equals(DeviceUtil.IS_PERF_TEST_ENABLED, "PerfLabTest");
    }

    /**
     * Beta version log
     *
     * @param traceName track name
     */
    public static void beginTraceForBeta(String traceName) {
        // Perf mode takes precedence and uses the fixed tag. Beta mode uses the view tag. End
        // picks its tag the same way, so each traceEnd pairs with its traceBegin.
        long traceTag = isPerfModel() ? DEFAULT_TRACE_TAG : TraceEx.getTraceTagView();
        if (isPerfModel() || isBetaModel()) {
            TraceEx.traceBegin(traceTag, traceName);
        }
    }

    /**
     * End the beta version trace
     *
     */
    public static void endTraceForBeta() {
        long traceTag = isPerfModel() ? DEFAULT_TRACE_TAG : TraceEx.getTraceTagView();
        if (isPerfModel() || isBetaModel()) {
            TraceEx.traceEnd(traceTag);
        }
    }

    /**
     * Record a single beta version trace
     *
     * @param traceName Trace Name
     */
    public static void traceOnceForBeta(String traceName) {
        // Begin and end run back to back, so the trace marks a single point with near-zero
        // duration.
        beginTraceForBeta(traceName);
        endTraceForBeta();
    }

    /**
     * Perf version log track
     *
     * @param traceName TraceName
     */
    public static void beginTraceForPerfModel(String traceName) {
        if (isPerfModel()) {
            TraceEx.traceBegin(DEFAULT_TRACE_TAG, traceName);
        }
    }

    /**
     * End the perf version trace
     */
    public static void endTraceForPerfModel() {
        if (isPerfModel()) {
            TraceEx.traceEnd(DEFAULT_TRACE_TAG);
        }
    }

    /**
     * Perf the track log
     *
     * @param traceName trace Name
     */
    public static void traceOnceForPerfModel(String traceName) {
        beginTraceForPerfModel(traceName);
        endTraceForPerfModel();
    }
}
