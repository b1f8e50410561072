/*
 * Rebuilds the one-key clean widget for each id passed in: inflates the scan layout into
 * RemoteViews, attaches click broadcasts through WidgetCleanManager.setPendingIntent, and pushes
 * the views to the manager.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

public class OneKeyCleanWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i += 1) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.onekey_scan_widget_layout);
            WidgetCleanManager.setPendingIntent(views, context, appWidgetIds[i]);

            // An IllegalStateException for one id is only logged, so the loop still updates the
            // remaining ids before the base class runs.
            try {
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            } catch (IllegalStateException e) {
                Logger.warn(" OneKeyCleanWidget onUpdate " + e.getMessage());
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
