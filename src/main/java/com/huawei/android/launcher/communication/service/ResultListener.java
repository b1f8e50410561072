package com.huawei.android.launcher.communication.service;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.utils.Logger;

/**
 * Result listener
 *
 */
public class ResultListener {
    /**
     * Unified display onResult callback method.
     *
     * @param result Result
     */
    public void onResult(Result result) {
        // The default does nothing but log. Callers subclass and override it to receive results.
        Logger.verbose("onResult");
    }
}
