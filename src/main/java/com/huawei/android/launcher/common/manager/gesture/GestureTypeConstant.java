/*
 * Gesture type values, each a distinct single bit from 1 (TYPE_NO_OP) up to 8192
 * (TYPE_SMART_DOCK). Several types can be combined into one int with OR and tested with AND. The
 * class cannot be instantiated.
 */
package com.huawei.android.launcher.common.manager.gesture;

/**
 * 用于定义常量
 *
 */
public class GestureTypeConstant {
    public static final int TYPE_NO_OP = 1;
    public static final int TYPE_OVERVIEW = 1 << 1;
    public static final int TYPE_OTHER_ACTIVITY = 1 << 2;
    public static final int TYPE_ASSISTANT = 1 << 3;
    public static final int TYPE_DEVICE_LOCKED = 1 << 4;
    public static final int TYPE_ACCESSIBILITY = 1 << 5;
    public static final int TYPE_SCREEN_PINNED = 1 << 6;
    public static final int TYPE_OVERVIEW_WITHOUT_FOCUS = 1 << 7;
    public static final int TYPE_RESET_GESTURE = 1 << 8;
    public static final int TYPE_THIRDHOME_OVERVIEW = 1 << 9;
    public static final int TYPE_THIRDHOME_OTHER_ACTIVITY = 1 << 10;
    public static final int TYPE_SERVICES_AND_APP_CENTER = 1 << 11;
    public static final int TYPE_THIRDHOME_SMART_READER = 1 << 12;
    public static final int TYPE_SMART_DOCK = 1 << 13;

    private GestureTypeConstant() {
    }
}
