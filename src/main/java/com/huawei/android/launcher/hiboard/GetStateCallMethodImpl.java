/*
 * Reports whether the hiboard is opened, as the int 1 or 0 under the key "stateOfHiBoard".
 */
package com.huawei.android.launcher.hiboard;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * get hiboard state impl
 */
public class GetStateCallMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle result = new Bundle();
        boolean isHiBoardOpen = false;

        // Settings.isHiboardOpened() is the only source for the reported state.
        if (Settings.isHiboardOpened()) {
            isHiBoardOpen = true;
        }

        // The value is stored as an int, not a boolean, so callers must compare it with 1.
        result.putInt("stateOfHiBoard", isHiBoardOpen ? 1 : 0);
        Logger.info("GetStateCallMethodHandler ", String.format(Locale.ENGLISH, "stateOfHiBoard:%b", isHiBoardOpen));
        return result;
    }
}
