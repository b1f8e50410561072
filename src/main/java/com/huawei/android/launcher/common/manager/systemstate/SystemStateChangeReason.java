package com.huawei.android.launcher.common.manager.systemstate;

/**
 * 系统属性变化原因
 *
 */
public enum  SystemStateChangeReason {
    /**
     * 语言变化引起的事件
     */
    LANGUAGE_CHANGE,

    /**
     * 主题变化引起的事件
     */
    THEME_CHANGE,

    /**
     * dpi变化引起的事件
     */
    DPI_CHANGE,

    /**
     * ui mode变化引起的事件
     */
    UI_MODE_CHANGE,

    /**
     * rom sdk变化引起的事件
     */
    ROM_SDK_CHANGE
}
