package com.huawei.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.ResolveInfo;

/**
 * <p>data
 */
public class WidgetMimeTypeHandlerData {
    /**
     * resolve info
     */
    public ResolveInfo resolveInfo;
    /**
     * widget info
     */
    public AppWidgetProviderInfo widgetInfo;

    /**
     * constructor
     *
     * @param resolveInfo resolve info
     * @param widgetInfo  widget info
     */
    public WidgetMimeTypeHandlerData(ResolveInfo resolveInfo, AppWidgetProviderInfo widgetInfo) {
        // The adapter reads resolveInfo for the row icon and name, and widgetInfo for spans and
        // for the widget to add.
        this.resolveInfo = resolveInfo;
        this.widgetInfo = widgetInfo;
    }
}
