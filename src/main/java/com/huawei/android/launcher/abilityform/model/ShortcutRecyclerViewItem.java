/*
 * Holds a shortcut entry for a recycler list: a title set in the constructor, the launcher
 * shortcut, an optional compat shortcut, and a default-icon flag that starts as true.
 */
package com.huawei.android.launcher.abilityform.model;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;

/**
 * 快捷方式
 *
 */
public class ShortcutRecyclerViewItem extends BaseRecyclerViewItem {
    /**
     * 快捷方式信息
     */
    private ShortcutInfo mLauncherShortcutInfo;
    /**
     * Not set by the constructor; it stays null until setShortcutInfoCompat is called.
     */
    private ShortcutInfoCompat mShortcutInfoCompat;

    /**
     * 默认图标标志位
     */
    private boolean mIsDefaultIcon = true;

    /**
     * 构造
     *
     * @param appname 名称
     * @param info    info
     */
    public ShortcutRecyclerViewItem(String appname, ShortcutInfo info) {
        this.mAppTitle = appname;
        this.mLauncherShortcutInfo = info;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null title or shortcut prints as "null" instead of
        // throwing.
        return "[" + mAppTitle + "," + mLauncherShortcutInfo + "]";
    }

    /**
     * 获取启动信息
     *
     * @return ShortcutInfo
     */
    public ShortcutInfo getShortcutInfo() {
        return mLauncherShortcutInfo;
    }

    public boolean getIsDefaultIcon() {
        return mIsDefaultIcon;
    }

    public void setIsDefaultIcon(boolean isDefaultIcon) {
        mIsDefaultIcon = isDefaultIcon;
    }

    public ShortcutInfoCompat getShortcutInfoCompat() {
        return mShortcutInfoCompat;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ShortcutRecyclerViewItem setShortcutInfoCompat(ShortcutInfoCompat shortcutInfoCompat) {
        mShortcutInfoCompat = shortcutInfoCompat;
        return this;
    }
}
