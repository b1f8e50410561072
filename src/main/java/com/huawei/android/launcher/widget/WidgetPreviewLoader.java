package com.huawei.android.launcher.widget;

import android.content.Context;

import com.huawei.android.launcher.IconCache;

/**
 * The widget previews of the application, made with the launcher's icons (the application keeps
 * one and hands it out; the widget picker makes its previews itself).
 */
public class WidgetPreviewLoader {
    private final Context mContext;

    private final IconCache mIconCache;

    public WidgetPreviewLoader(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }
}
