/*
 * Serializes an ApplicationStartResult to JSON and reports it through ReporterUtils under event id
 * 9072. Results of 0 are reported every time. A failure is reported only if no failure has been
 * reported since the last resetReportFlag call.
 */
package com.huawei.android.launcher.castworkspace.reporter;

import android.content.Context;

import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.reporter.ReporterUtils;
import com.huawei.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类用于SuperLauncher 埋点上报
 *
 */
public class CastLauncherReporter {
    private static final String TAG = "CastLauncherReporter";

    private static final int CAST_APP_START_RESULT = 9072;

    /**
     * Static, so the limit applies to every caller. It is atomic so that, when failures arrive
     * concurrently, exactly one caller wins the compareAndSet.
     */
    private static AtomicBoolean sHasReportFail = new AtomicBoolean(false);

    /**
     * 重置失败上报标志
     */
    public static void resetReportFlag() {
        sHasReportFail.set(false);
    }

    /**
     * 上报应用启动结果信息
     *
     * @param context 上下文
     * @param info 数据
     */
    public static void reportStartApplicationResult(Context context, ApplicationStartResult info) {
        if (context == null || info == null) {
            Logger.warn(TAG, "reportStartApplicationResult context or result is null.");
            return;
        }
        String message = new Gson().toJson(info);
        // For a failure, compareAndSet turns false into true and succeeds only for the first
        // caller; later failures see true and are dropped. A result of 0 short-circuits before the
        // flag is touched.
        if (info.getResult() != 0 && !sHasReportFail.compareAndSet(false, true)) {
            Logger.warn(TAG, "reportStartApplicationResult: Not repeatedly reported, Reporter info: " + message);
            return;
        }
        Logger.info(TAG, "reportStartApplicationResult: " + message);
        ReporterUtils.reportData(context, CAST_APP_START_RESULT, message);
    }
}
