package com.huawei.android.launcher.abilityform.external.entity;

import java.util.List;

/**
 * 文件夹类型的卡片信息，对外部应用/进程提供
 *
 */
public class CardFolderInfoForSuggestion extends BaseItemInfoForSuggestion {
    /**
     * Folder-type card for external callers. Fields stay null or 0 until set.
     */
    private List<CardFolderItemForSuggestion> cardFoldItems;
    /**
     * spanX and spanY have setters but no getters. In this class only toString reads them.
     */
    private int spanX;
    private int spanY;

    @Override
    public String toString() {
        return "CardFolderInfoForSuggestion{"
                + "id=" + id + ", dimensions=" + dimensions
                + ", cardFoldItems=" + cardFoldItems
                + ", spanX=" + spanX + ", spanY=" + spanY + '}';
    }

    /**
     * get cardFoldItems
     *
     * @return List<CardFolderItemForSuggestion>
     */
    public List<CardFolderItemForSuggestion> getCardFoldItems() {
        return cardFoldItems;
    }

    /**
     * set list of cardFoldItems
     *
     * @param cardFoldItems card folder item list
     */
    public void setCardFoldItems(List<CardFolderItemForSuggestion> cardFoldItems) {
        this.cardFoldItems = cardFoldItems;
    }

    /**
     * set spanX
     *
     * @param spanX spanX
     */
    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    /**
     * set spanY
     *
     * @param spanY spanY
     */
    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
}
