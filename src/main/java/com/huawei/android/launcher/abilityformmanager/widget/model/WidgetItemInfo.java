package com.huawei.android.launcher.abilityformmanager.widget.model;

import android.graphics.Bitmap;

import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.abilityformmanager.utils.WidgetInfoUtil;

/**
 * Class: WidgetItemInfo
 */
public class WidgetItemInfo {
    /**
     * The raw object from the classified map, either AppWidgetProviderInfo or
     * ResolveInfoUserCompat.
     */
    private Object mWidgetObject;

    private Bitmap mWidgetIcon;

    private String mWidgetTitle;

    private String mWidgetSpan;

    private PendingAddItemInfo mInfo;

    /**
     * WidgetItemInfo constructor
     *
     * @param widgetObject the widgetObject
     * @param widgetTitle the widgetTitle
     * @param widgetSpan the widgetSpan
     * @param info the info
     */
    public WidgetItemInfo(Object widgetObject, String widgetTitle, String widgetSpan,
                          PendingAddItemInfo info) {
        mWidgetObject = widgetObject;
        mWidgetTitle = widgetTitle;
        mWidgetSpan = widgetSpan;
        mInfo = info;
    }

    /**
     * 获取widgetIcon
     *
     * @return the mWidgetIcon
     */
    public Bitmap getWidgetIcon() {
        // The preview is loaded on first use and cached. An empty result leaves the field null, so
        // the load is tried again on the next call.
        if (mWidgetIcon == null) {
            mWidgetIcon = WidgetInfoUtil.getPreBitmap(mWidgetObject).orElse(null);
        }
        return mWidgetIcon;
    }

    @Override
    public String toString() {
        // Prints only the cached icon and never triggers loading, so it shows null before the
        // first getWidgetIcon call.
        return "WidgetItemInfo{" + "mWidgetIcon=" + mWidgetIcon + ", mWidgetTitle='" + mWidgetTitle + '\'' + ", "
            + "mWidgetSpan='" + mWidgetSpan + '\'' + '}';
    }

    /**
     * get mInfo
     *
     * @return PendingAddItemInfo
     */
    public PendingAddItemInfo getInfo() {
        return mInfo;
    }

    /**
     * get mWidgetSpan
     *
     * @return String
     */
    public String getWidgetSpan() {
        return mWidgetSpan;
    }

    /**
     * get mWidgetTitle
     *
     * @return String
     */
    public String getWidgetTitle() {
        return mWidgetTitle;
    }
}
