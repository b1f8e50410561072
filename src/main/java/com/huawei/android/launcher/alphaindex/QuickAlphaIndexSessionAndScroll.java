package com.huawei.android.launcher.alphaindex;

/**
 * A list that an alphabet index can drive: its sections, the section of each position, and scrolls
 * to a section, the top or the bottom.
 */
public interface QuickAlphaIndexSessionAndScroll {
    Object[] getAllSections();

    String getSectionNameByPosition(int position);

    boolean isValidSectionNameForVisiblePosition(int position);

    void scrollToPositionAtSectionName(String sectionName);

    void scrollToTop();

    void scrollToBottom();

    /** Whether digits are listed after the letters. */
    boolean isDigitLast();

    /** The size of the enlarged letter shown while the index is touched. */
    int getCellWidth();

    int getContentPaddingStart();

    boolean getIsAlphaItemEvent();

    void setIsAlphaItemEvent(boolean isAlphaItemEvent);

    void onScrollStarted();

    void onScrollCompleted();
}
