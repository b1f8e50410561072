/*
 * Sends launcher fault events to HiView. Each public method logs a reason and passes a small local
 * event id (12 to 14) and a JSON template to reportData. reportData fills the template on the
 * calling thread and queues the actual report on a shared thread pool, where the id is shifted by
 * OFFSET_ID. Failures are logged rather than thrown, both in reportData and inside each queued
 * task.
 */
package com.huawei.android.launcher.superlauncher.reporter;

import android.content.Context;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.util.NoExtAPIException;

import java.util.Locale;

/**
 * DFT reporter
 */
public class DFTReporter {
    private static final String TAG = "DFTReporter";

    // added to the local event id to form the HiView event id
    private static final int OFFSET_ID = 907024000;

    /**
     * report unavailable super launcher reason
     */
    public static void reportUnavailableReason(Context context, int reason) {
        Logger.info(TAG, "reportUnavailableReason. reason = " + reason);
        // With reason 3, this reports {"FAULT_REASON":3} as event 907024012 (907024000 + 12).
        reportData(context, 12, "{\"FAULT_REASON\":%d}", reason);
    }

    /**
     * report super launcher build failed!
     */
    public static void reportSuperLauncherBuildFailed(Context context, int reason) {
        Logger.info(TAG, "reportSuperLauncherBuildFailed. reason = " + reason);
        reportData(context, 13, "{\"FAULT_REASON\":%d}", reason);
    }

    /**
     * report super launcher auto build failed!
     */
    public static void reportSuperLauncherAutoBuildFailed(Context context, int reason) {
        Logger.info(TAG, "reportSuperLauncherAutoBuildFailed. reason = " + reason);
        reportData(context, 14, "{\"FAULT_REASON\":%d}", reason);
    }

    /**
     * Entry point for every report in this class. A null jsonString sends an event carrying only
     * app info; otherwise the filled template is sent as a JSON event. It returns before the
     * report is actually made.
     */
    public static void reportData(Context context, int eventId, String jsonString, Object... args) {
        try {
            if (context == null) {
                Logger.err(TAG, " reportData context is null !");
                return;
            }

            // The queued task captures this application context instead of the caller's context.
            context = context.getApplicationContext();
            if (jsonString == null) {
                reportDateWithoutContent(context, eventId);
            } else {
                // A call with no varargs gets an empty array, not null, so the template still goes
                // through String.format and any % in it is read as a format specifier. A bad
                // specifier throws and is caught by the generic catch below.
                String jsonStr = args != null ? String.format(Locale.ROOT, jsonString, args) : jsonString;
                reportDataByString(context, eventId, jsonStr);
            }
        } catch (NumberFormatException e) {
            Logger.err(TAG, "reportData NumberFormatException exception.");
        } catch (Exception e) {
            Logger.warn(TAG, "reportData something wrong.");
        }
    }

    private static void reportDataByString(Context context, int eventId, String jsonString) {
        // This runs later on the pool, so exceptions thrown here never reach reportData's try
        // block; only the two catches below handle them.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            int eventID = OFFSET_ID + eventId;
            try {
                HiViewEx.report(HiViewEx.byJson(eventID, jsonString).putAppInfo(context));
            } catch (NoExtAPIException e) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "reportDataByString report fail %d", eventID));
            } catch (NoClassDefFoundError e) {
                Logger.warn(TAG, "reportDataByString version is not right");
            }
        }, TAG + ".reportDataByString"));
    }

    private static void reportDateWithoutContent(Context context, int eventId) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            int eventID = OFFSET_ID + eventId;
            try {
                // The event carries only the id and app info, with no JSON fields.
                HiEventEx ex = new HiEventEx(eventID);
                ex.putAppInfo(context);
                HiViewEx.report(ex);
            } catch (NoExtAPIException e) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "reportData report fail %d", eventID));
            } catch (NoClassDefFoundError e) {
                Logger.warn(TAG, "reportData version is not right");
            }
        }, TAG + ".reportDateWithoutContent"));
    }
}
