/*
 * Answers the capability query with "supportCloudbackup" set to true; context and params are
 * ignored, so every call gets the same reply.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class SupportCloudBackupCallMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("supportCloudbackup", true);
        Logger.info("SupportCloudBackupCallMethodImpl ", "callCheckSupportCloudbackup(), bundle is " + bundle);
        return bundle;
    }
}
