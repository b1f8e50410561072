/*
 * Widget host that creates a CastAppWidgetHostView for each view it builds, whatever the widget id
 * or provider info, so widgets shown here get that view's touch handling.
 */
package com.huawei.android.launcher.castworkspace.component.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * AppWidgetHost creating cast-screen widget host views
 */
public class CastAppWidgetHost extends AppWidgetHost {

    public CastAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new CastAppWidgetHostView(context);
    }
}
