package com.huawei.android.launcher.report;

/**
 * 耗时操作接口类
 *
 */
public interface ProbeInterface {
    /**
     * Invoke execute time.
     *
     * @return the long
     */
    long getExecuteTime();

    /**
     * Reset.
     */
    void reset();

    /**
     * On invoke start.
     */
    void onInvokeStart();

    /**
     * On invoke end.
     */
    void onInvokeEnd();

    /**
     * Gets the invoke start time.
     *
     * @return the invoke start time
     */
    long getInvokeStartTime();
}
