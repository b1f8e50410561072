/*
 * Receives the result broadcast of a package uninstall and only logs it: the package name, status
 * code and status message taken from the PackageInstaller extras.
 */
package com.huawei.android.launcher.common.feature.app.uninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.huawei.android.launcher.utils.Logger;

/**
 * 应用卸载时接收应用信息广播的接收者
 *
 *
 */
public class AppsUninstallResultReceiver extends BroadcastReceiver {
    private static final String TAG = "AppsUninstallResultRecevier";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.info(TAG, "intent is null , return ");
            return;
        }
        // A missing status extra is logged as STATUS_FAILURE, so an intent without one reads as a
        // failure in the log.
        Logger.info(TAG, "packageName:" + intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)
                + ",status:" + intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                + ",statusMessage:" + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
    }
}
