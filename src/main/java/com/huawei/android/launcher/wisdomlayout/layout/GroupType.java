package com.huawei.android.launcher.wisdomlayout.layout;

/**
 * How a group's items are classified before layout.
 */
public enum GroupType {
    DEFAULT, // no need to classify
    COLOR, // the items of the group need to classify by color and spans
    CLASSIFICATION; // the items of the group need to classify by type
}
