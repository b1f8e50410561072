/*
 * Answers a request for the app order saved from a cloud backup, returning the list from
 * HwCloudBackupDownloadModel under "orderApps".
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;

class DownloadAppOrderMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle bundle = new Bundle();
        // Only context is checked, and params is never read. A null context returns an empty
        // Bundle without the "orderApps" key.
        if (context == null) {
            Logger.info("DownloadAppOrderMethodImpl ", "callDownloadAppOrder's input parameters occurs null exception");
            return bundle;
        }

        ArrayList<String> cloudBackupData = HwCloudBackupDownloadModel.getCloudBackupData(context);
        bundle.putStringArrayList("orderApps", cloudBackupData);
        Logger.info("DownloadAppOrderMethodImpl ", "callDownloadAppOrder(), bundle is " + bundle.toString());
        return bundle;
    }
}
