/*
 * Sends launcher events to HiView on a dedicated background thread, so callers never wait on the
 * reporting call. reportData chooses between an event with no content, when jsonRow is null, and a
 * JSON event made by formatting jsonRow with jsonSum. Every event id is the base id plus the
 * caller's id.
 */
package com.huawei.android.launcher.common.utils;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.util.NoExtAPIException;

import java.util.Locale;

/**
 * report data to HiEvent
 *
 */
public class ReporterUtils {
    /**
     * The final event id is this base plus icfJsonId, so an icfJsonId of 5 gives 990200005.
     */
    private static final int HI_EVENT_BASE_ID = 99_020_0000;
    private static final HandlerThread REPORT_THREAD = new HandlerThread("launcher-reporter");
    private static final Handler REPORT_HANDLER;

    static {
        // The thread must be running before getLooper is called, or there is no looper to bind the
        // handler to.
        REPORT_THREAD.start();
        REPORT_HANDLER = new Handler(REPORT_THREAD.getLooper());
    }

    /**
     * report data to HiEvent
     *
     * @param icfJsonId icf json id
     * @param jsonRow json row
     * @param jsonSum json sum
     */
    public static void reportData(int icfJsonId, String jsonRow, Object... jsonSum) {
        try {
            if (jsonRow == null) {
                // There is no return here, but the next check fails for a null jsonRow, so only
                // one event is posted.
                reportDateWithoutContent(icfJsonId);
            }
            // jsonSum is null only when a caller passes null on purpose, and then nothing is
            // reported.
            if (jsonRow != null && jsonSum != null) {
                reportDataByString(icfJsonId, jsonRow, jsonSum);
            }
        } catch (Exception e) {
            Logger.warn("ReporterUtils", "reportData something wrong");
        }
    }

    private static void reportDataByString(int icfJsonId, String jsonRow, Object... jsonSum) {
        REPORT_HANDLER.post(() -> {
                Application application = AbsBaseLauncherApplication.getApplication();
                int eventId = HI_EVENT_BASE_ID + icfJsonId;
                // Locale.ROOT keeps digits and separators in the JSON the same whatever the device
                // locale is.
                String jsonStr = String.format(Locale.ROOT, jsonRow, jsonSum);
                try {
                    HiEventEx event = HiViewEx.byJson(eventId, jsonStr);
                    HiViewEx.report(event.putAppInfo(application));
                } catch (NoExtAPIException e) {
                    Logger.warn("ReporterUtils", "reportDataByString report fail " + eventId);
                } catch (NoClassDefFoundError e) {
                    // Catching this Error keeps the reporter thread alive when the HiView
                    // extension classes cannot be loaded on the device.
                    Logger.warn("ReporterUtils", "reportDataByString version is not right");
                }
            });
    }

    private static void reportDateWithoutContent(int icfJsonId) {
        REPORT_HANDLER.post(() -> {
                Application application = AbsBaseLauncherApplication.getApplication();
                int eventId = HI_EVENT_BASE_ID + icfJsonId;
                try {
                    HiEventEx event = new HiEventEx(eventId);
                    event.putAppInfo(application);
                    HiViewEx.report(event);
                } catch (NoExtAPIException e) {
                    Logger.warn("ReporterUtils", "reportData report fail " + eventId);
                } catch (NoClassDefFoundError e) {
                    Logger.warn("ReporterUtils", "reportData version is not right");
                }
            });
    }
}
