package com.huawei.android.launcher;

import android.content.Context;
import android.content.IntentFilter;

import com.huawei.android.launcher.utils.Logger;

/**
 * class that works as a customization.
 */
public class HwCustLauncherApplication {
    /**
     * customization hook for sim state change actions; only logs the call
     */
    public void addSimStateChangeAction(Context context, IntentFilter filter) {
        // Leaves the filter untouched, so this hook registers no extra actions.
        Logger.verbose("addSimStateChangeAction");
    }
}
