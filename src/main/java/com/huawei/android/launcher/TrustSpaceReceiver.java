/*
 * Receives the TrustSpace add/remove broadcast and forwards its package extras to the
 * TrustSpaceAppManager singleton. Only the ADD_REMOVE_TRUSTSPACE action is handled, and one intent
 * may carry both ADD_TO_TRUSTSPACE and REMOVE_FROM_TRUSTSPACE, with the add applied first.
 */
package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Broadcast receiver for TrustSpace.
 */
public class TrustSpaceReceiver extends BroadcastReceiver {
    /**
     * The tag ends with a space, so receiver log lines show the manager's name followed by a
     * space.
     */
    private static final String TAG = "TrustSpaceAppManager ";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, ": The onReceive intent is null");
            return;
        }

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "Null intent received.");
            return;
        }

        // Null intents or actions are logged and dropped; any action other than
        // ADD_REMOVE_TRUSTSPACE is ignored without a log.
        String action = intent.getAction();
        if (action == null) {
            Logger.warn(TAG, "Null intent action received.");
            return;
        }

        if ("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE".equals(action)) {
            String addPackageName = IntentUtils.getIntentStringExtra(
                intent, "ADD_TO_TRUSTSPACE", null);
            // A missing extra comes back as the null default, so that half of the request is
            // skipped while the other half still runs.
            if (addPackageName != null) {
                String logMessage =
                    String.format(Locale.ENGLISH, "Receive Broadcast. Add package = %s", addPackageName);
                Logger.info(TAG, logMessage);
                TrustSpaceAppManager.getInstance().addToTrustSpace(addPackageName);
            }
            String removePackageName = IntentUtils.getIntentStringExtra(
                intent, "REMOVE_FROM_TRUSTSPACE", null);
            if (removePackageName != null) {
                String logMessage =
                    String.format(Locale.ENGLISH, "Receive Broadcast. Remove package = %s", removePackageName);
                Logger.info(TAG, logMessage);
                TrustSpaceAppManager.getInstance().removeFromTrustSpace(removePackageName);
            }
        }
    }
}
