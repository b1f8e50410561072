/*
 * Holds one app's entry for the widget picker: its display name, package, icon and the widget
 * items it offers. The section label used for alphabetical grouping is computed once in the
 * constructor from the app name and afterwards only read back.
 */
package com.huawei.android.launcher.abilityformmanager.widget.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.launcher.alphaindex.SectionLocaleUtils;

import java.util.List;

/**
 * Class: AppWidgetInfo
 */
public class AppWidgetInfo {
    private String mAppName;

    private String mPackageName;

    private Drawable mIcon;

    /**
     * Index label derived from the app name at construction; it is an empty string when the name
     * is null or empty, so getSection never returns null.
     */
    private String mSection;

    private List<WidgetItemInfo> mWidgetList;

    /**
     * AppWidgetInfo constructor
     * the widgetinfo
     */
    public AppWidgetInfo(String appName,
                         String packageName,
                         Drawable icon,
                         List<WidgetItemInfo> widgetList) {
        mAppName = appName;
        mPackageName = packageName;
        mIcon = icon;
        mWidgetList = widgetList;
        mSection = getSection(appName);
    }

    /**
     * A null or empty title yields an empty label and never reaches the locale section lookup.
     */
    private String getSection(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return SectionLocaleUtils.getInstance().getLabel(title);
    }

    @Override
    public String toString() {
        return "AppWidgetInfo{" + "mAppName='" + mAppName + '\'' + ", mPackageName='" + mPackageName + '\'' + ", mIcon="
            + mIcon + ", " + "mSection='" + mSection + '\'' + ", mWidgetList=" + mWidgetList + '}';
    }

    /**
     * get mAppName
     *
     * @return String
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * get mIcon
     *
     * @return Drawable
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * get mSection
     *
     * @return String
     */
    public String getSection() {
        return mSection;
    }

    /**
     * get mWidgetList
     *
     * @return List
     */
    public List<WidgetItemInfo> getWidgetList() {
        return mWidgetList;
    }
}
