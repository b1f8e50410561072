package com.huawei.android.launcher.productive;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.TrustSpaceReceiver;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Handles only the add/remove trust space action. Every other action is ignored.
 */
public class PcTrustSpaceReceiver extends TrustSpaceReceiver {
    private void handleIntentPriv(Intent intent) {
        if (intent == null) {
            Logger.warn("PcTrustSpaceAppManager ", "Null intent received.");
            return;
        }
        String action = intent.getAction();
        // Intents without an action are logged and dropped.
        if (action == null) {
            Logger.warn("PcTrustSpaceAppManager ", "Null intent action received.");

            return;
        }

        handleTrustSpaceIntentPriv(intent, action);
    }

    private void handleTrustSpaceIntentPriv(Intent intent, String action) {
        // Handle action to add to trust space
        if ("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE".equals(action)) {
            // Handle add to trust space. If there is null package name under
            // string
            // extra add to trust space, do nothing.
            String addToTrustSpacePackage = IntentUtils.getIntentStringExtra(intent,
                "ADD_TO_TRUSTSPACE", "");
            if (addToTrustSpacePackage != null && !addToTrustSpacePackage.isEmpty()) {
                Logger.info("PcTrustSpaceAppManager ",
                    String.format(Locale.ENGLISH,
                    "PcTrustSpaceReceiver Receive Broadcast. Add package = %s", addToTrustSpacePackage));
                PcTrustSpaceAppManager.getInstance().addToTrustSpace(addToTrustSpacePackage);
            }
            // Handle remove from trust space. If there is null package name
            // under
            // string extra remove from trust space, do nothing.
            String removeFromTrustSpacePackage = IntentUtils.getIntentStringExtra(intent,
                "REMOVE_FROM_TRUSTSPACE", "");
            if (removeFromTrustSpacePackage != null && !removeFromTrustSpacePackage.isEmpty()) {
                Logger.info("PcTrustSpaceAppManager ",
                    String.format(Locale.ENGLISH,
                    "PcTrustSpaceReceiver Receive Broadcast. Remove package = %s", removeFromTrustSpacePackage));
                PcTrustSpaceAppManager.getInstance().removeFromTrustSpace(removeFromTrustSpacePackage);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is rejected here and checked again in handleIntentPriv.
        if (intent == null) {
            Logger.warn("PcTrustSpaceAppManager ",
                ": The onReceive intent is null");
            return;
        }
        // Handle trust space intents
        handleIntentPriv(intent);
    }
}
