/*
 * Listens for the power-mode-changed broadcast and passes its "state" extra to the shared
 * PowerModeManager, so later isPerformanceMode checks see the new mode.
 */
package com.huawei.android.launcher.powermode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

public class PowerModeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("PowerModeChangedReceiver ", "Received broadcast");
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        if ("huawei.intent.action.POWER_MODE_CHANGED_ACTION".equals(intent.getAction())) {
            // A missing extra falls back to 2, the value PowerModeManager uses for normal mode, so
            // performance mode ends.
            int state = IntentUtils.getIntentIntExtra(intent, "state", 2);
            PowerModeManager.getInstance().powerModeChanged(state);
        }
    }
}
