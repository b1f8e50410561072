package com.huawei.android.launcher.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.utils.Logger;

/**
 * Handles PMS requests in a safe way
 *
 */
public class PackageManagerUtil {
    private static final String TAG = "PackageManagerUtil";

    /**
     * Get application information
     *
     * @param pm The context's package manager.
     * @param packageName Application package name.
     * @param flags Additional option flags.
     * @return The application info
     */
    @SuppressWarnings("deprecation")
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) {
        ApplicationInfo applicationInfo = null;
        // A null package manager, missing package or runtime failure all yield null; exceptions
        // are logged, never thrown.
        if (pm != null) {
            try {
                applicationInfo = pm.getApplicationInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is logged at info level only.
                Logger.info(TAG, "getApplicationInfo failed. pkg:" + packageName);
            } catch (RuntimeException e) {
                Logger.info(TAG, "getApplicationInfo. Unexpected error. pkg:" + packageName);
                return null;
            }
        }
        return applicationInfo;
    }
}
