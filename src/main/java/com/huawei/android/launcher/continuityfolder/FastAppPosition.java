/*
 * Holder that groups a folder id, a shortcut and a package name. The values are set once in the
 * constructor and read through getters, with no setters.
 */
package com.huawei.android.launcher.continuityfolder;

import com.huawei.android.launcher.ShortcutInfo;

/**
 * continuity文件夹应用快捷方式位置信息
 */
public class FastAppPosition {
    private String mFolderId;

    private ShortcutInfo mShortcutInfo;

    private String mPackageName;

    /**
     * The parameter names match the field names, so "this." is needed to assign the fields.
     */
    public FastAppPosition(String mFolderId, ShortcutInfo mShortcutInfo, String mPackageName) {
        this.mFolderId = mFolderId;
        this.mShortcutInfo = mShortcutInfo;
        this.mPackageName = mPackageName;
    }

    public String getFolderId() {
        return this.mFolderId;
    }

    public ShortcutInfo getShortcutInfo() {
        return this.mShortcutInfo;
    }

    public String getPackageName() {
        return this.mPackageName;
    }
}
