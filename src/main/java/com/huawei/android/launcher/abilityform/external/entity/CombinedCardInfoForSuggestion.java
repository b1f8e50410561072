/*
 * Describes a combined card for outside callers as an id and dimensions, inherited from the base
 * class, plus the list of items it contains. toString prints all three.
 */
package com.huawei.android.launcher.abilityform.external.entity;

import java.util.List;

/**
 * 组合卡片信息，对外部应用/进程提供
 *
 */
public class CombinedCardInfoForSuggestion extends BaseItemInfoForSuggestion {
    private List<CombinedCardItemForSuggestion> combinedCardItems;

    @Override
    public String toString() {
        return "CombinedCardInfoForSuggestion{"
                + "id=" + id + ", dimensions=" + dimensions
                + ", combinedCardItems=" + combinedCardItems + '}';
    }

    /**
     * 设置组合卡片中的信息列表
     *
     * @param combinedCardItems 组合卡片
     */
    public void setCombinedCardItems(List<CombinedCardItemForSuggestion> combinedCardItems) {
        // The list is stored by reference, so later changes to it show up in toString.
        this.combinedCardItems = combinedCardItems;
    }
}
