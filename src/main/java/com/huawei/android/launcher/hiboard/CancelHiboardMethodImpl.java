/*
 * Handles the cancel-hiboard call method by asking the launcher to hide the hiboard on the UI
 * thread. It always returns an empty Bundle, whether or not a launcher instance exists.
 */
package com.huawei.android.launcher.hiboard;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

/**
 * cancel hiboard callmethod impl
 *
 */
public class CancelHiboardMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Launcher launcher = Launcher.getLauncher();
        // With no launcher there is nothing to hide, so the call is only logged.
        if (launcher == null) {
            Logger.warn("CancelHiboardMethodImpl ", "cancelHiBoard() launcher is null, return.");
            return new Bundle();
        }

        Logger.dbg("CancelHiboardMethodImpl ", "hide hiboard");
        // The hide is posted and not awaited, so the empty Bundle goes back before the hide has
        // run.
        launcher.runOnUiThread(() -> launcher.hideHiboardIfNecessary(300, "cancelHiBoard"));
        return new Bundle();
    }
}
