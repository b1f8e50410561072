/*
 * Answers a backup query with a Bundle holding a backup version and the restorable URI list, and
 * logs that list.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.dynamiccells.RestoreData;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;

class BackupQueryMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle result = new Bundle();
        // The stored version is whatever DatabaseHelper.getBackupConvertVersion returns for the
        // argument 36.
        result.putInt("version", DatabaseHelper.getBackupConvertVersion(36));
        ArrayList<String> validDatabase = RestoreData.getInstance().getRestorableUris();
        result.putStringArrayList("uri_list", validDatabase);
        // The same list object is stored under both keys, so callers get identical URIs for
        // listing and for counting.
        result.putStringArrayList("uri_list_need_count", validDatabase);
        Logger.info("BackupQueryMethodImpl ", "backup query list:" + validDatabase);
        return result;
    }
}
