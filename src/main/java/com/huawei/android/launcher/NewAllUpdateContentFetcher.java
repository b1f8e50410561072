/*
 * Computes the update badge count for the Settings component as the sum of two integer settings,
 * each read as 0 when absent. A null context yields 0 before any resolver access.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;

public class NewAllUpdateContentFetcher {
    public static final ComponentName SETTINGS_COMPONENT_NAME = new ComponentName(
            "com.android.settings", "com.android.settings.HWSettings");

    public static int queryNotifyNumDirectly(Context context) {
        if (context == null) {
            return 0;
        }
        return getTotalUpdateNum(context);
    }

    private static int getTotalUpdateNum(Context context) {
        // The system count comes from the secure table and the app count from the system table, so
        // 1 pending system update and 3 app updates return 4.
        return getSystemUpdateNum(context) + getUpdateNum(context, "hw_new_app_update");
    }

    private static int getSystemUpdateNum(Context context) {
        return android.provider.Settings.Secure.getInt(context.getContentResolver(), "hw_new_system_update", 0);
    }

    private static int getUpdateNum(Context context, String settingName) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), settingName, 0);
    }
}
