package com.huawei.android.launcher.castworkspace.component.app;

/**
 * The corner of an app's icon where a mark (the unread count, the clone mark) sits.
 */
public enum MarkDirection {
    RIGHT_BOTTOM,
    LEFT_BOTTOM
}
