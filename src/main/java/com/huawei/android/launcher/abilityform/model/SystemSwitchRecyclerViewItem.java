/*
 * Pairs a display title with a SystemSwitchInfo to form one list row; the title goes into the
 * inherited mAppTitle field, and toString prints both as [title,info].
 */
package com.huawei.android.launcher.abilityform.model;

/**
 * Define title&system switch item
 *
 */
public class SystemSwitchRecyclerViewItem extends BaseRecyclerViewItem {
    private SystemSwitchInfo mSystemSwitchInfo;

    public SystemSwitchRecyclerViewItem(String appTitle, SystemSwitchInfo systemSwitchInfo) {
        mAppTitle = appTitle;
        mSystemSwitchInfo = systemSwitchInfo;
    }

    @Override
    public String toString() {
        return "[" + mAppTitle + "," + mSystemSwitchInfo + "]";
    }

    public SystemSwitchInfo getSystemSwitchInfo() {
        return mSystemSwitchInfo;
    }
}
