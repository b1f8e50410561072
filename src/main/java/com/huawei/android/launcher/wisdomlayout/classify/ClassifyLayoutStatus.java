package com.huawei.android.launcher.wisdomlayout.classify;

/**
 * How the items of one category fill its screen in the category layout.
 */
public enum ClassifyLayoutStatus {
    /** fewer icons than a row, pooled with other categories */
    ALL_ICONS_LESS_ONE_ROW,
    /** exactly one row of icons */
    ALL_ICONS_ONE_ROW,
    /** all icons in one medium folder */
    MEDIUM_FOLDER,
    /** a medium folder that holds the folders of several categories */
    MEDIUM_FOLDER_MIXED,
    /** a medium folder and a row of icons */
    MEDIUM_FOLDER_AND_ICONS,
    /** a big folder and icons */
    NORMAL_FOLDER_AND_ICONS,
    /** cards fill whole rows, no icons */
    FORM_ROWS_FILLED,
    /** cards fill whole rows, and icons follow */
    FORM_ROWS_FILLED_AND_ICONS,
    /** the last card row is not full */
    FORM_ROWS_UNFILLED,
    /** the items need more than one screen */
    MORE_THAN_ONE_SCREEN
}
