/*
 * Sends launcher events to the HiViewEx reporting service off the calling thread. The public
 * methods check the context, switch to its application context and choose between a bare event and
 * one with a JSON string body. The private senders queue a task on the shared thread pool that
 * adds a fixed offset to the event id and reports it, so callers neither wait nor see reporting
 * failures.
 */
package com.huawei.android.launcher.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.util.NoExtAPIException;

import java.util.Locale;

public class ReporterUtils {
    private static final String TAG = "ReporterUtils";

    // Offset added to every event id before it is reported
    private static final int HICARE_EVENTID_BEGIN = 990200000;

    /**
     * When data is non-null, content is formatted under Locale.ROOT. A call with no extra
     * arguments still passes an empty array, so content is always formatted, and a stray '%'
     * throws a format exception that the generic catch logs. These catches cover only this
     * synchronous part, not the send that runs later on the pool.
     */
    public static void reportData(Context context, int eventId, String content, Object... data) {
        try {
            if (context == null) {
                Logger.err(TAG, " reportData context is null !");
                return;
            }
            Context appContext = context.getApplicationContext();
            if (content == null) {
                reportDateWithoutContent(appContext, eventId);
            } else {
                String reportStr = data == null ? content : String.format(Locale.ROOT, content, data);
                reportDataByString(appContext, eventId, reportStr);
            }
        } catch (NumberFormatException numberFormatException) {
            Logger.err(TAG, "reportData NumberFormatException exception.");
        } catch (Exception exception) {
            Logger.warn(TAG, "reportData something wrong.");
        }
    }

    /**
     * Reports for the launcher's application. A null content reports the bare event id; a content
     * with null arguments reports nothing.
     */
    public static void reportData(int eventId, String content, Object... data) {
        if (content != null && data == null) {
            return;
        }
        reportData(AbsBaseLauncherApplication.getApplication(), eventId, content, data);
    }

    /**
     * Unlike reportData, content is sent as given with no formatting, and an empty string is
     * treated like null and sent as a bare event.
     */
    public static void reportStringData(Context context, int eventId, String content) {
        if (context == null) {
            Logger.err(TAG, " reportData context is null !");
            return;
        }
        Context appContext = context.getApplicationContext();
        if (TextUtils.isEmpty(content)) {
            reportDateWithoutContent(appContext, eventId);
        } else {
            reportDataByString(appContext, eventId, content);
        }
    }

    private static void reportDataByString(Context context, int eventId, String content) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            // The offset is applied inside the task, so event 12 is reported as 990200012.
            int newEventId = eventId + HICARE_EVENTID_BEGIN;
            try {
                HiEventEx hiEventEx = HiViewEx.byJson(newEventId, content);
                hiEventEx = hiEventEx.putAppInfo(context);
                HiViewEx.report(hiEventEx);
            } catch (NoExtAPIException ex) {
                Logger.warn(TAG, "reportDataByString report fail " + newEventId);
            } catch (NoClassDefFoundError error) {
                Logger.warn(TAG, "reportDataByString version is not right");
            }
        }, "ReporterUtils.reportDataByString"));
    }

    private static void reportDateWithoutContent(Context context, int eventId) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            int newEventId = eventId + HICARE_EVENTID_BEGIN;
            try {
                HiEventEx hiEventEx = new HiEventEx(newEventId);
                hiEventEx.putAppInfo(context);
                HiViewEx.report(hiEventEx);
            } catch (NoExtAPIException ex) {
                Logger.warn(TAG, "reportData report fail " + newEventId);
            } catch (NoClassDefFoundError error) {
                Logger.warn(TAG, "reportData version is not right");
            }
        }, "ReporterUtils.reportDateWithoutContent"));
    }

}
