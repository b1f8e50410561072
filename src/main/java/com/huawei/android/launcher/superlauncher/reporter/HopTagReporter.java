/*
 * Hop tag, connection and notification-migration events are each sent through
 * ReporterUtils.reportData with a fixed event id. The payload is either a JSON template with its
 * values, a Gson-serialized object, a raw string or null. The class keeps no state, and its
 * methods can be called in any order.
 */
package com.huawei.android.launcher.superlauncher.reporter;

import android.content.Context;

import com.huawei.android.launcher.reporter.AllConnectData;
import com.huawei.android.launcher.reporter.ReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

public class HopTagReporter {
    private static final String TAG = "HopTagReporter";

    /**
     * report hop tag account and device type
     */
    public static void report(Context context, int account, int type) {
        // The template holds two %d placeholders, filled from account and type in that order.
        ReporterUtils.reportData(context, 1114, "{\"account\":%d, \"type\":%d}", account, type);
    }

    /**
     * report hop tag switch status
     */
    public static void reportSwitchStatus(Context context, int type) {
        ReporterUtils.reportData(context, 1105, "{\"type\":%d}", type);
    }

    /**
     * report disconnect super launcher
     */
    public static void reportDisconnectSuperLauncher(Context context, int triggerMode) {
        ReporterUtils.reportData(context, 4004, "{\"triggerMode\":%d}", triggerMode);
    }

    /**
     * report conflict event of all-connect
     */
    public static void reportAllConnectConflict(Context context, AllConnectData allConnectData) {
        // The payload is the whole AllConnectData object turned into JSON by Gson, with no
        // template or arguments.
        ReporterUtils.reportData(context, 1108, new Gson().toJson(allConnectData));
    }

    /**
     * report notification migration count
     *
     * @param count migrated notifications count
     */
    public static void reportNotificationMigrateCount(Context context, int count) {
        ReporterUtils.reportData(context, 4000, "{\"count\":%d}", count);
    }

    /**
     * report notification migrate fail.
     */
    public static void reportNotificationMigrateFail(Context context, int type, String key) {
        // key is placed between quotes in the template as given, while type fills the %d.
        ReporterUtils.reportData(context, 4001, "{\"type\":%d, \"key\":\"%s\"}", type, key);
    }

    /**
     * report pair result.
     */
    public static void reportPairResult(Context context, int result) {
        Logger.info(TAG, "reportPairResult: " + result);
        ReporterUtils.reportData(context, 4002, "{\"result\":%d}", result);
    }

    /**
     * click permission description.
     */
    public static void reportClickPermissionDescription(Context context) {
        Logger.info(TAG, "reportClickPermissionDescription: ");
        // Passes null in place of a template, with no values.
        ReporterUtils.reportData(context, 4003, null);
    }

    /**
     * reportMigrateFgAppByNotification.
     */
    public static void reportMigrateFgAppByNotification(Context context, String packageName) {
        Logger.info(TAG, "reportMigrateFgAppByNotification: " + packageName);
        // The package name itself is passed as the payload string, with no template around it.
        ReporterUtils.reportData(context, 4005, packageName);
    }
}
