package com.huawei.android.launcher.simpleui;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The widget host of the simple mode home, with its own host id, apart from the standard home's.
 */
public class SimpleLauncherAppWidgetHost extends AppWidgetHost {
    public SimpleLauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
