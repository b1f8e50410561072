/*
 * Identifies a launcher shortcut for outside callers by shortcut id, package name and title. There
 * are no getters, so values are read back only through toString.
 */
package com.huawei.android.launcher.abilityform.external.entity;

/**
 * 快捷方式信息，对外部应用/进程提供
 *
 */
public class ShortcutInfoForSuggestion {
    private String shortcutId;
    private String packageName;
    private String title;

    @Override
    public String toString() {
        // String values are wrapped in single quotes, so an unset field prints as 'null' and an
        // empty one as ''.
        return "ShortcutItem{"
                + "shortcutId='" + shortcutId + '\''
                + ", packageName='" + packageName + '\''
                + ", title='" + title + '\'' + '}';
    }

    /**
     * set packageName
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * set shortcutId
     *
     * @param shortcutId shortcutId
     */
    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    /**
     * set title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
