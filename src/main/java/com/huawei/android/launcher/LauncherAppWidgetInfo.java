package com.huawei.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Represents a widget (either instantiated or about to be) in the launcher.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    /**
     * The id the widget host gave the widget; -1 before it is bound.
     */
    public int appWidgetId = -1;

    /**
     * The stored intent; its component names the provider.
     */
    public Intent intent;

    public ComponentName providerName;

    private AppWidgetHostView mHostView;

    public LauncherAppWidgetInfo(ComponentName providerName) {
        mItemType = 4;
        this.providerName = providerName;
    }

    public LauncherAppWidgetInfo(int appWidgetId) {
        mItemType = 4;
        this.appWidgetId = appWidgetId;
    }

    /**
     * A plain widget item in the place of the given one (e.g. a download placeholder).
     */
    public LauncherAppWidgetInfo(LauncherAppWidgetInfo info) {
        super(info);
        appWidgetId = info.appWidgetId;
        providerName = info.providerName;
        intent = info.intent == null ? null : new Intent(info.intent);
        mMinSpanX = info.mMinSpanX;
        mMinSpanY = info.mMinSpanY;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public AppWidgetHostView getAppWidgetHostView() {
        return mHostView;
    }

    public void setAppWidgetHostView(AppWidgetHostView hostView) {
        mHostView = hostView;
    }

    /**
     * The widget can be shown when its provider is installed; in safe mode only system widgets.
     */
    public boolean canLoad(Context context, LauncherAppWidgetHost host, boolean isSafeMode) {
        if (host == null || appWidgetId < 0) {
            return false;
        }
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (providerInfo == null) {
            return false;
        }
        return !isSafeMode || providerInfo.providerInfo == null
                || (providerInfo.providerInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Points the intent at the provider the bound widget has now, when that changed.
     */
    public void updateIntent(Context context, int widgetId, LauncherAppWidgetHost host) {
        if (host == null) {
            return;
        }
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        if (providerInfo == null || providerInfo.provider == null) {
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        if (!providerInfo.provider.equals(intent.getComponent())) {
            intent.setComponent(providerInfo.provider);
            providerName = providerInfo.provider;
            setIsIntentChanged(true);
        }
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        if (values == null) {
            return;
        }
        values.put("appWidgetId", appWidgetId);
        if (providerName != null) {
            values.put("appWidgetProvider", providerName.flattenToString());
        }
        if (intent != null) {
            values.put("intent", intent.toUri(0));
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        mHostView = null;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + appWidgetId + " provider=" + providerName + ") " + super.toString();
    }
}
