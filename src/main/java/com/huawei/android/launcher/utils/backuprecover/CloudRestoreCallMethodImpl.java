/*
 * Handles a call that marks the device as being in cloud restore: when the extras carry
 * "cloudRestoreState" set to true, it records the cloud backup mark through
 * HwCloudBackupDownloadModel. Every path returns an empty Bundle.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class CloudRestoreCallMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        if (params == null || params.getExtras() == null || context == null) {
            Logger.err("CloudRestoreCallMethodImpl ", " callSetCloudRestoreStart extras or context is null");
            return new Bundle();
        }

        boolean isSetCloudRestore = params.getExtras().getBoolean("cloudRestoreState",
            false);
        Logger.info("CloudRestoreCallMethodImpl ", "callSetCloudRestoreState state : " + isSetCloudRestore);
        // A false or missing flag leaves any existing mark as it is; this call never clears the
        // mark.
        if (isSetCloudRestore) {
            HwCloudBackupDownloadModel.markCloudBackup(context, true);
        }
        return new Bundle();
    }
}
