/*
 * Holds one key code constant and cannot be instantiated.
 */
package com.huawei.android.launcher.common.manager.gesture;

/**
 * 用于KeyCode常量定义
 *
 */
public class GestureKeyCode {
    public static final int OVER_VIEW_CODE = 0;

    private GestureKeyCode() {
    }
}
