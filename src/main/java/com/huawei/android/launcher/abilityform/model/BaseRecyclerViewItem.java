/*
 * Holds the display title and icon drawable of one item in a recycler view list, with protected
 * fields that subclasses can set directly.
 */
package com.huawei.android.launcher.abilityform.model;

import android.graphics.drawable.Drawable;

/**
 * 精品卡片中的Item项基本类
 */
public class BaseRecyclerViewItem {
    protected String mAppTitle;

    protected Drawable mAppIcon;

    public String getAppTitle() {
        return mAppTitle;
    }

    public void setAppTitle(String appTitle) {
        mAppTitle = appTitle;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }
}
