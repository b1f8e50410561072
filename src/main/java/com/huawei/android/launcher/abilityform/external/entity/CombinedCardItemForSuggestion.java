/*
 * Describes one entry inside a combined card: a type string, plus FA info and shortcut info set
 * through separate setters. There are no getters, so toString is the only way these values are
 * read back here.
 */
package com.huawei.android.launcher.abilityform.external.entity;

import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;

/**
 * 组合卡片中的信息，对外部应用/进程提供
 *
 */
public class CombinedCardItemForSuggestion extends BaseItemInfoForSuggestion {
    private String type;
    private FaInfoForSuggestion faInfo;
    private ShortcutInfoForSuggestion shortcutInfo;

    @Override
    public String toString() {
        // The log label is CombinedCardItemToExternal rather than the class name, so log searches
        // must use that text.
        return "CombinedCardItemToExternal{"
                + "id=" + id + ", dimensions=" + dimensions
                + ", type='" + type + "', faInfo=" + faInfo + ", shortcutInfo=" + shortcutInfo + '}';
    }

    /**
     * 设置FA信息
     *
     * @param faInfo FaInfoForSuggestion
     */
    public void setFaInfo(FaInfoForSuggestion faInfo) {
        this.faInfo = faInfo;
    }

    /**
     * 设置快捷方式信息
     *
     * @param shortcutInfo ShortcutInfoForSuggestion
     */
    public void setShortcutInfo(ShortcutInfoForSuggestion shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
    }

    /**
     * 设置类型
     *
     * @param type String
     */
    public void setType(String type) {
        // The type is stored as given, with no check against which of faInfo or shortcutInfo is
        // set.
        this.type = type;
    }
}
