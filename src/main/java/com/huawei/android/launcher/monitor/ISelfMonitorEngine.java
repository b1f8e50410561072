package com.huawei.android.launcher.monitor;

/**
 * interface of monitor engine
 *
 */
public interface ISelfMonitorEngine {
    /**
     * Gathers one monitor report.
     */
    void monitor();
}
