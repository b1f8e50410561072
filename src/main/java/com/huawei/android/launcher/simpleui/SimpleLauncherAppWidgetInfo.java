package com.huawei.android.launcher.simpleui;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.LauncherApplication;

import java.util.List;

/**
 * A widget on the simple mode home (item type 4): its widget id, its provider in the intent, and the
 * host view once bound.
 */
public class SimpleLauncherAppWidgetInfo extends SimpleItemInfo {
    public int appWidgetId = -1;

    public AppWidgetHostView hostView;

    public SimpleLauncherAppWidgetInfo(ComponentName providerName) {
        itemType = 4;
        intent = new Intent().setComponent(providerName);
    }

    /**
     * Takes the provider that the widget id is bound to now into the intent.
     */
    public void updateIntent(int widgetId, SimpleLauncherAppWidgetHost host) {
        if (host == null || widgetId < 0) {
            return;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(LauncherApplication.getActiveInstance()).getAppWidgetInfo(widgetId);
        if (info != null && info.provider != null) {
            intent = new Intent(intent).setComponent(info.provider);
        }
    }

    /**
     * Whether the provider is still installed; if not, its widget id is given back to the host.
     */
    public boolean canLoad(Context context, Intent widgetIntent, List<AppWidgetProviderInfo> widgets,
            SimpleLauncherAppWidgetHost host) {
        ComponentName provider = widgetIntent == null ? null : widgetIntent.getComponent();
        if (provider != null && SimpleLauncherModel.findAppWidgetProviderInfoWithComponent(widgets, provider)) {
            return true;
        }
        if (host != null && appWidgetId >= 0) {
            host.deleteAppWidgetId(appWidgetId);
        }
        return false;
    }
}
