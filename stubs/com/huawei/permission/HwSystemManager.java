/*
 * Stand-in for Huawei's com.huawei.permission.HwSystemManager, which no registry serves: a client of
 * the phone-manager system service. "getMemoryUsed" is answered from ActivityManager's memory
 * information ("usedPercent"); any other method finds no service and gets null.
 */
package com.huawei.permission;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;

public class HwSystemManager {
    public static Bundle callHsmService(String method, Bundle params) {
        Context context = ActivityThread.currentApplication();
        if (!"getMemoryUsed".equals(method) || context == null) {
            return null;
        }
        ActivityManager am = context.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return null;
        }
        Bundle result = new Bundle();
        result.putInt("usedPercent", (int) ((info.totalMem - info.availMem) * 100 / info.totalMem));
        return result;
    }
}
