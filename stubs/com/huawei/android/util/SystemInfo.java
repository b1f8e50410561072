/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.util.SystemInfo, which no registry
 * serves: the device's memory, as Android's ActivityManager reports it (its total is /proc/meminfo's
 * MemTotal on a device).
 */
package com.huawei.android.util;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;

public class SystemInfo {
    /**
     * The device's total RAM in kB, as a decimal string; "" when it cannot be read.
     */
    public static String getDeviceRam() {
        ActivityThread thread = ActivityThread.currentActivityThread();
        ActivityManager manager = thread == null ? null
                : ((Context) thread.getSystemContext()).getSystemService(ActivityManager.class);
        if (manager == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return String.valueOf(info.totalMem / 1024);
    }
}
