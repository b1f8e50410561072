package com.huawei.android.launcher.productive.hisearch.utils;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.utils.PcActivityUtils;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Tools of the PcSearchBar
 *
 */
public class PcSearchUtils {
    private static final String TAG = "PcSearchUtils";

    /**
     * check app whether exist or not by packageName
     *
     * @param context     object of Context
     * @param packageName package name of the app
     * @return whether the app exist or not
     */
    public static boolean checkAppExist(Context context, String packageName) {
        if (context == null) {
            Logger.err(TAG, "checkAppExist context is null");
            return false;
        }
        // Flags of 0 request no extra info. An absent package throws NameNotFoundException, which
        // maps to false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * interact with PcHome to close HiSearch dialog
     */
    public static void closeHiSearchDialog() {
        // Nothing is sent unless the activity is running.
        if (!PcActivityUtils.checkAppRunningOrNot("com.huawei.search.PcHomeActivity")) {
            Logger.info(TAG, "closeHiSearchDialog PcHomeActivity is not runnig, return.");
            return;
        }
        // If no launcher instance exists, the null check in sendBroadcastPc drops the broadcast.
        PcHomeLauncher context = PcHomeLauncher.getLauncher();
        Logger.info(TAG, "closeHiSearchDialog by shortcut keys or other operation");
        // Only receivers holding this permission get the close broadcast.
        String permission = "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM";
        Intent intent = new Intent("com.huawei.intent.action.CLOSE_PC_SEARCH");
        sendBroadcastPc(context, intent, permission);
    }

    // this method for send broadcast
    public static void sendBroadcastPc(Context context, Intent intent, String permission) {
        // A null permission is rejected rather than falling back to an unprotected broadcast.
        if (context == null || intent == null || permission == null) {
            Logger.info(TAG, "sendBroadcastPc context or intent or permission is null");
            return;
        }
        Logger.info(TAG, "sendBroadcastPc " + intent.getAction());
        context.sendBroadcast(intent, permission);
    }

    /**
     * normalize the package name
     *
     * @param pkg package name
     * @param len length limit
     * @return if pkg is empty or not longer than len, return pkg; else return its first [len - 1] characters
     */
    public static String normalize(String pkg, int len) {
        // Example: normalize("abcdef", 4) returns "abc". Null or empty input is returned
        // unchanged. For a non-empty pkg longer than len, len must be at least 1, or substring
        // throws.
        if (!TextUtils.isEmpty(pkg) && pkg.length() > len) {
            return pkg.substring(0, len - 1);
        }
        return pkg;
    }

    /**
     * get the pc display id
     *
     * @return return the pc displayId
     */
    public static int getPcDisplayId() {
        // The system property wins when present and numeric. A missing or malformed property
        // leaves the service value.
        int displayId = PcUtils.getPcDisplayId();
        String displayIdFromSystemPropertiesEx = SystemPropertiesEx.get("hw.pc.casting.displayid", null);
        Logger.info(TAG, "getPcDisplayId displayId from Service:" + displayId
                + ",displayId from SystemPropertiesEx:" + displayIdFromSystemPropertiesEx);
        if (displayIdFromSystemPropertiesEx != null) {
            try {
                displayId = Integer.parseInt(displayIdFromSystemPropertiesEx);
            } catch (NumberFormatException e) {
                Logger.err(TAG, " getPcDisplayId NumberFormatException.");
            }
        }
        return displayId;
    }

    /**
     * start activity
     *
     * @param context object of Context
     * @param intent  intent to find activity
     * @param options knows about, modifies, or returns the context that an activity is being started in.
     */
    public static void startActivity(Context context, Intent intent, ActivityOptions options) {
        // Options must be non-null. A null options skips the launch instead of starting without a
        // bundle.
        if (context == null || options == null || intent == null) {
            Logger.err(TAG, "startActivity context、options or intent is null");
            return;
        }
        try {
            context.startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException e) {
            Logger.err(TAG, "ActivityNotFoundException " + intent.getClass());
        }
    }
}
