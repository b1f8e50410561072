/*
 * Sends statistics events to the system event service through HiViewEx, either as a bare id, a
 * formatted JSON string or a JSONObject. The public entry points return early unless desktop
 * statistics are enabled and a context is given. They then turn the caller's code into a full id
 * by adding a fixed base and do the reporting on a shared thread pool, so callers never block. A
 * missing or failing service API is caught and only logged.
 */
package com.huawei.android.launcher.report;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.launcher.iconloader.util.PackageManagerUtil;

import java.util.Locale;
import java.util.MissingFormatArgumentException;

import org.json.JSONObject;

/**
 * Launcher statistics
 */
public class LauncherReporter {
    private static final String TAG = "LauncherReporter ";

    /**
     * report data
     *
     * @param context Context
     * @param event   event code
     */
    public static void reportData(Context context, int event) {
        // Switching the statistics setting off silences this entry point and every other
        // pool-based entry point here.
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        if (context == null) {
            return;
        }
        // The application context is captured, so the task does not keep an activity alive while
        // queued.
        final Context contextInner = context.getApplicationContext();
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                // The full id is the base plus the caller's code, for example 880 becomes
                // 990200880.
                HiEventEx hiViewEvent = new HiEventEx(990200000 + event);
                hiViewEvent.putAppInfo(contextInner);
                HiViewEx.report(hiViewEvent);
            } catch (NoExtAPIException e) {
                Logger.warn(TAG, "reportData report fail " + event);
            } catch (NoClassDefFoundError noClassDefFoundError) {
                Logger.warn(TAG, "reportData version is not right");
            }
        }, "LauncherReporter.reportData"));
    }

    /**
     * reportData
     *
     * @param context       context
     * @param event         id
     * @param message       message
     * @param extraMessages more message
     */
    public static void reportData(Context context, int event, String message, Object... extraMessages) {
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        if (context == null) {
            return;
        }
        // The format string and arguments are captured as given and formatted later on the pool
        // thread, not here.
        final Context contextInner = context.getApplicationContext();
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> reportDataByString(contextInner,
                990200000 + event, message, extraMessages), "LauncherReporter.reportData"));
    }

    /**
     * get Fa version And reportData
     *
     * @param context       context
     * @param event         id
     * @param message       message
     * @param paramPackage  package name
     * @param extraMessages more message
     */
    public static void getFaVersionAndReportData(Context context, int event, String message,
        String paramPackage, Object... extraMessages) {
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        if (context == null) {
            return;
        }
        final Context contextInner =context.getApplicationContext();
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> getFaVersionReportDataByString(contextInner,
                990200000 + event, paramPackage, message, extraMessages),
                "LauncherReporter.getFaVersionAndReportData"));
    }

    /**
     * get Fa version code
     *
     * @param context   Context
     * @param pramagcke package name
     * @return long int
     */
    public static long getFaVersionCode(Context context, String pramagcke) {
        // Returns -1 both for a null context and for a package that cannot be found, so callers
        // cannot tell these cases apart.
        if (context == null) {
            return -1;
        }
        PackageInfo info = PackageManagerUtil.getPackageInfo(context.getPackageManager(), pramagcke, 0);
        if (info == null) {
            return -1;
        }
        return info.getLongVersionCode();
    }

    /**
     * report JSONObject data
     *
     * @param context    context
     * @param event      event type
     * @param jsonObject data
     */
    public static void reportDataByJsonObject(Context context, int event, JSONObject jsonObject) {
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        if (context == null) {
            return;
        }
        final Context contextInner = context.getApplicationContext();
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> reportDataByJson(contextInner,
                990200000  + event, jsonObject), "LauncherReporter.reportDataByJsonObject"));
    }

    /**
     * report heap info
     *
     * @param reportFile file path
     * @param pss        pss data
     */
    public static void reportHeapInfo(String reportFile, int pss) {
        // Runs on the caller's thread and does not check the statistics setting, unlike the other
        // reporting methods.
        try {
            Logger.info(TAG,
                "reportHeapInfo -> start report, file:" + reportFile + ", pss:" + pss);
            HiEventEx hiViewEvent
                = new HiEventEx(902900002)
                .putString("Proc_name", "com.huawei.android.launcher")
                .putString("Proc_mem_val", Integer.toString(pss))
                .putString("Proc_mem_base", "")
                .addFilePath(reportFile);
            HiViewEx.report(hiViewEvent);
        } catch (NoExtAPIException e) {
            Logger.warn(TAG, "reportHeapInfo -> report fail");
        } catch (NoClassDefFoundError e) {
            Logger.warn(TAG, "reportHeapInfo -> version is not right");
        }
    }

    private static void reportDataByString(Context context, int event,
        String message, Object... args) {
        try {
            // Locale.ROOT keeps number formatting locale-independent, so a %f always uses a dot
            // and the JSON stays parsable.
            String jsonMessage = String.format(Locale.ROOT, message, args);
            HiEventEx hiViewEvent
                = HiViewEx.byJson(event, jsonMessage);
            hiViewEvent.putAppInfo(context);
            HiViewEx.report(hiViewEvent);
        } catch (NoExtAPIException e) {
            Logger.warn(TAG, "reportDataByString report fail " + event);
        } catch (NoClassDefFoundError e) {
            Logger.warn(TAG, "reportDataByString version is not right");
        } catch (MissingFormatArgumentException e) {
            // Only a missing argument is caught here; other formatting failures propagate to the
            // pool task.
            Logger.warn(TAG,"reportDataByString missingFormatArgumentException format = " + message  + ", args = " + args);
        }
    }

    private static void getFaVersionReportDataByString(Context context, int event, String paramPackage,
        String jsonMessage, Object... args) {
        if (args == null) {
            return;
        }
        // The version is appended as the last format argument, so the pattern needs one more
        // placeholder than the caller's arguments; for example args ("a") become ("a", version).
        long version = getFaVersionCode(context, paramPackage);
        Object[]  result= new Object[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[result.length - 1] = version;
        // Formatting happens outside the try, so a bad pattern throws instead of being logged.
        String message = String.format(Locale.ROOT, jsonMessage, result);
        try {
            HiEventEx hiViewEvent = HiViewEx.byJson(event, message);
            hiViewEvent.putAppInfo(context);
            HiViewEx.report(hiViewEvent);
        } catch (NoExtAPIException e) {
            Logger.warn(TAG, "getFaVersionReportDataByString report fail " + event);
        } catch (NoClassDefFoundError e) {
            Logger.warn(TAG, "getFaVersionReportDataByString version is not right");
        }
    }

    private static void reportDataByJson(Context context, int id, JSONObject jsonObject) {
        try {
            // The JSONObject is passed as is, without formatting, so whatever the caller put in it
            // is what gets sent.
            HiEventEx hiViewEvent = HiViewEx.byJson(id, jsonObject);
            hiViewEvent.putAppInfo(context);
            HiViewEx.report(hiViewEvent);
        } catch (NoExtAPIException e) {
            Logger.warn(TAG, "reportDataByJson report fail " + id);
        } catch (NoClassDefFoundError e) {
            Logger.warn(TAG, "reportDataByJson version is not right");
        }
    }
}
