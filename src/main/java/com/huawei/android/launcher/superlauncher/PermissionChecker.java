package com.huawei.android.launcher.superlauncher;

import android.content.Context;

/**
 * Decides whether the caller of a super-device provider call may read or change its state.
 */
public interface PermissionChecker {
    boolean isReadGranted(Context context);

    boolean isWriteGranted(Context context);
}
