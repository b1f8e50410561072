package com.huawei.android.launcher.wisdomlayout.layout;

/**
 * the layout status of group in layout
 */
public enum GroupLayoutStatus {
    // the group has no item and form
    EMPTY,
    // the group can be layout on half screen
    HALF_SCREEN,
    // the items can be layout on half screen, but there are forms need to layout
    HALF_SCREEN_ADD_FORM,
    // the items can be layout on one screen, but there are forms need to layout
    ONE_SCREEN_ADD_FORM,
    // the items and forms can be layout on one whole screen
    ONE_WHOLE_SCREEN,
    // the items need to layout on several screens
    SEVERAL_SCREENS
}
