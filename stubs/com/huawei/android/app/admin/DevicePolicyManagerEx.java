/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.admin.DevicePolicyManagerEx, which
 * no registry serves: it asks the framework's DevicePolicyManager (hidden member).
 */
package com.huawei.android.app.admin;

import android.app.admin.DevicePolicyManager;

public class DevicePolicyManagerEx {
    /** Whether the package of the user holds an active device admin. */
    public static boolean packageHasActiveAdmins(DevicePolicyManager dpm, String packageName, int userId) {
        return dpm != null && dpm.packageHasActiveAdmins(packageName, userId);
    }
}
