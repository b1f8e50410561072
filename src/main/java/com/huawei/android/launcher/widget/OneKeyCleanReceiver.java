/*
 * Handles the widget's three broadcast flows. A widget's clean request is forwarded to the system
 * manager under a permission, and the widget is switched to a progress state. The system manager's
 * reply shows its toast text on the widget. A memory request makes the launcher process start a
 * background memory computation. Widget updates go through RemoteViews that pass a bundle to
 * "callRemoteableMethod" on one of two progress views, chosen by the request type.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

public class OneKeyCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.warn("Launcher.OneKeyCleanReceiver", " OneKeyCleanReceiver onReceive intent or context is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.warn("Launcher.OneKeyCleanReceiver", " OneKeyCleanReceiver onReceive action is null");
            return;
        }

        Logger.ii("Launcher.OneKeyCleanReceiver", " OneKeyCleanReceiver onReceive action = " + action);
        if ("com.huawei.systemmanager.action.REPLY_ONEKEYCLEAN".equals(action)) {
            setCleanToast(context, intent);
        } else if ("com.huawei.android.launcher.action.WIDGET_REQUEST_CLEAN".equals(action)
                || "com.huawei.android.launcher.action.WIDGET_REQUEST_CLEAN_EXTRA".equals(action)) {
            // Reported before the extras are checked, so requests that are later ignored are still
            // counted.
            LauncherReporter.reportData(context, 1044);
            int mWidgetId = IntentUtils.getIntentIntExtra(intent,
                    "extra_widget_id", -1);
            String mLauncherType = IntentUtils.getIntentStringExtra(intent,
                    "request_type", "");
            // "".endsWith(s) is true only for an empty s, so this needs a widget id and a request
            // type that is not blank after trimming.
            if (mWidgetId != -1 && mLauncherType != null && !"".endsWith(mLauncherType.trim())) {
                Intent to =
                        new Intent("com.huawei.systemmanager.action.REQUEST_ONEKEYCLEAN");
                to.putExtra("request_id", mWidgetId);
                to.putExtra("request_type", mLauncherType);
                // Only receivers holding this permission get the clean request.
                context.sendBroadcast(to, "com.android.permission.system_manager_interface");
                Logger.info("Launcher.OneKeyCleanReceiver",
                        "OneKeyCleanReceiver before clean the memory = "
                                + WidgetCleanManager.getCurrentMemPercent(context)
                                + "  mWidgetId = " + mWidgetId + " mLauncherType:"
                                + mLauncherType);
                // Sends updateType 0 with the progress string "2"; the reply path sends updateType
                // 1 with the toast text instead.
                updateRemoteView(context, mWidgetId, mLauncherType, 2);
            } else {
                Logger.ii("Launcher.OneKeyCleanReceiver",
                        " OneKeyCleanReceiver mWidgetId is -1");
            }
        } else if ("com.huawei.android.launcher.action.WIDGET_REQUEST_GETMEMORY".equals(action)) {
            // only the system launcher process calculates the memory
            if (OneKeyCleanConst.checkIsSystemLauncher(context)) {
                // The returned value is ignored. With shouldRefresh false the worker only stores
                // the new percentage in preferences and does not push it to the handler.
                MemoryManager.calculatorAndGetMemory(context, false);
            } 
        }
    }

    private void updateRemoteView(Context context, int id, String launcherType, int progress) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.onekey_scan_widget_layout);
        Bundle bundle = new Bundle();
        bundle.putInt("updateType", 0);
        bundle.putString("cleanProgress", String.valueOf(progress));
        // Any request type other than "systemlauncher" updates the extra progress view.
        if (launcherType.trim().equals("systemlauncher")) {
            updateViews.setBundle(R.id.widget_progressview, "callRemoteableMethod", bundle);
        } else {
            updateViews.setBundle(R.id.widget_progressviewextra, "callRemoteableMethod", bundle);
        }
        Logger.info("Launcher.OneKeyCleanReceiver", "Onekey clean service sendScanMemPercent");
        // Ids of zero or less skip the widget update even though the RemoteViews were built.
        if (id > 0) {
            WidgetCleanManager.setPendingIntent(updateViews, context, id);
            try {
                // An IllegalStateException from the widget service is logged instead of crashing
                // the receiver.
                AppWidgetManager.getInstance(context).updateAppWidget(id, updateViews);
            } catch (IllegalStateException e) {
                Logger.warn("Launcher.OneKeyCleanReceiver", "updateRemoteView " + e.getMessage());
            }
            Logger.info("Launcher.OneKeyCleanReceiver", "updateAppWidget by widget clean");
        }
    }

    private void setCleanToast(Context context, Intent intent) {
        // A missing request_id defaults to -1, which the check below rejects.
        int id = IntentUtils.getIntentIntExtra(intent, "request_id", -1);
        String toast = IntentUtils.getIntentStringExtra(intent, "toast_info", "");
        String mLauncherType = IntentUtils.getIntentStringExtra(intent,
                "request_type", "");
        Logger.info("Launcher.OneKeyCleanReceiver",
                "OneKeyCleanReceiver setCleanToast request_id:" + id + " toast:"
                        + toast + " memory:" + IntentUtils.getIntentIntExtra(
                        intent, "memory_percent", -1) + " mLauncherType:"
                        + mLauncherType);
        // The same validation as the request path: a known id and a request type that is not
        // blank.
        if (id != -1 && mLauncherType != null && !"".endsWith(mLauncherType.trim())) {
            updateCleanToast(context, id, mLauncherType, toast);
        }
    }

    private void updateCleanToast(Context context, int id, String launcherType, String toast) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.onekey_scan_widget_layout);
        Bundle bundle = new Bundle();
        bundle.putInt("updateType", 1);
        bundle.putString("cleanProgress", String.valueOf(toast));
        if (launcherType.trim().equals("systemlauncher")) {
            updateViews.setBundle(R.id.widget_progressview, "callRemoteableMethod", bundle);
        } else {
            updateViews.setBundle(R.id.widget_progressviewextra, "callRemoteableMethod", bundle);
        }
        Logger.info("Launcher.OneKeyCleanReceiver", "Onekey clean service sendCleanToast");
        if (id > 0) {
            WidgetCleanManager.setPendingIntent(updateViews, context, id);
            try {
                AppWidgetManager.getInstance(context).updateAppWidget(id, updateViews);
            } catch (IllegalStateException e) {
                Logger.warn("Launcher.OneKeyCleanReceiver", "updateCleanToast " + e.getMessage());
            }
            Logger.info("Launcher.OneKeyCleanReceiver", "updateCleanToast by widget clean");
        }
    }
}
