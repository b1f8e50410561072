/*
 * Logs the outcome of a package uninstall delivered as a broadcast: the package name, status code
 * and status message are read from the standard PackageInstaller extras and written to the log,
 * nothing more. Missing extras fall back to an empty name, STATUS_FAILURE and an empty message. A
 * null intent is logged and ignored.
 */
package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * Receive Uninstall Package Result receiver <br>
 */
public class AppsUninstallResultRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        if (data == null) {
            Logger.info("AppsUninstallResultRecevier", "intent is null , return ");
            return;
        }

        String pkgName = IntentUtils.getIntentStringExtra(data, PackageInstaller.EXTRA_PACKAGE_NAME,
                "");
        int status = IntentUtils.getIntentIntExtra(data, PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String msg = IntentUtils.getIntentStringExtra(data, PackageInstaller.EXTRA_STATUS_MESSAGE,
                "");

        Logger.info("AppsUninstallResultRecevier", "packageName:" + pkgName + ",status:" + status + ",statusMessage:" + msg);
    }
}
