package com.huawei.android.launcher.ipc;

/**
 * Default denies every permission; implementers override it to let calls through.
 */
public interface IShellPermissionCheck {
    default boolean isPermissionGranted(String permission) {
        return false;
    }
}
