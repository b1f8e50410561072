/*
 * Asks the system clock app to refresh a world-clock home-screen widget. Calls are filtered to one
 * widget provider class published by either of two clock packages. The refresh runs on a binder
 * helper executor, which makes up to three provider calls and stops at the first that reports
 * success.
 */
package com.huawei.android.launcher.utils.external;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.Locale;

/**
 * 时钟工具类
 *
 */
public class HwDeskClockUtils {
    /**
     * 刷新时钟组件
     *
     * @param widgetId 要更新的时钟组件id
     * @param info     时钟组件信息
     * @param context  上下文
     */
    public static void updateWorldClockAppWidget(int widgetId, AppWidgetProviderInfo info, Context context) {
        // Returns early when any input is missing, because the provider's package and class names
        // are read next.
        if (info == null || info.provider == null || context == null) {
            Logger.warn("HwDeskClockUtils", "updateWorldClockAppWidget null");
            return;
        }
        // Both the package and the exact provider class must match; any other widget is ignored
        // without logging.
        if ((("com.android.deskclock".equals(info.provider.getPackageName())
            || "com.huawei.deskclock".equals(info.provider.getPackageName()))
            && "com.android.alarmclock.WorldClockAppWidgetProvider".equals(info.provider.getClassName()))) {
            Logger.info("HwDeskClockUtils", String.format(Locale.ENGLISH, "call: %s", info.provider));
            // The cross-process call is wrapped and run off the caller's thread so a slow clock
            // app cannot block it.
            ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper((() -> providerCall(widgetId, context)),
                "HwDeskClockUtils.updateWorldClockAppWidget"));
        }
    }

    /**
     * Each attempt sends the same bundle holding only "widget_id".
     */
    private static void providerCall(int widgetId, Context context) {
        try {
            Bundle data = new Bundle();
            data.putInt("widget_id", widgetId);
            // At most three attempts; a null result or a false "is_update_success" counts as a
            // failure and leads to the next try.
            for (int num = 0; num < 3; num++) {
                // A missing result from the provider-call helper becomes null so that it counts as
                // a failed attempt.
                Bundle result = (Bundle) ProviderCallUtils.providerCall(context,
                    Uri.parse("content://com.android.deskclock.widget/"),
                    "updateWorldClockWidget", null, data).orElse(null);
                if (result != null && result.getBoolean("is_update_success")) {
                    Logger.info("HwDeskClockUtils", "call clock widget provider success");
                    return;
                }
                Logger.info("HwDeskClockUtils", "call clock widget provider fail ");
            }
        } catch (IllegalArgumentException e) {
            // The handlers sit outside the loop, so any exception ends all remaining retries.
            Logger.warn("HwDeskClockUtils", "clock widget provider does not exists ");
        } catch (Exception e) {
            Logger.err("HwDeskClockUtils", "updateWorldClockAppWidget fail ");
        }
    }
}
