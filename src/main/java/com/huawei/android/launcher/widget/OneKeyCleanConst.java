/*
 * Works out, once per process, whether the running process is named as the launcher package. The
 * first call looks the process up among the running app processes and caches the answer, and every
 * later call returns the cached value, including a false one caused by missing system data.
 */
package com.huawei.android.launcher.widget;

import android.app.ActivityManager;
import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;

public class OneKeyCleanConst {
    private static boolean mHasCheckLauncherType = false;

    private static boolean mIsSystemLauncher = false;

    /** Judge whether the current process is the system launcher process. */
    private static boolean isSystemLauncher(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> listTaskInfo = manager.getRunningAppProcesses();
        if (listTaskInfo == null) {
            return false;
        }
        // Finds this process by pid. If it is not listed, the name stays empty and the check
        // yields false.
        for (ActivityManager.RunningAppProcessInfo info : listTaskInfo) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        Logger.info("OneKeyCleanConst pid:" + pid + " packageName:" + processName);
        return "com.huawei.android.launcher".equals(processName);
    }

    public static synchronized boolean checkIsSystemLauncher(Context context) {
        if (mHasCheckLauncherType) {
            return mIsSystemLauncher;
        } else {
            // The flag is set before the lookup, and the method is synchronized, so the lookup
            // runs at most once even when threads race.
            mHasCheckLauncherType = true;
            mIsSystemLauncher = isSystemLauncher(context);
            return mIsSystemLauncher;
        }
    }
}
