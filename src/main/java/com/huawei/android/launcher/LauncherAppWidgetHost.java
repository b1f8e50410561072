/*
 * Overrides the platform widget host's view factory so that each widget view it creates comes from
 * the launcher's own host view class.
 */
package com.huawei.android.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's widget host: every widget it inflates is a LauncherAppWidgetHostView.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not passed on; only the context reaches the new
        // view.
        return new LauncherAppWidgetHostView(context);
    }
}
