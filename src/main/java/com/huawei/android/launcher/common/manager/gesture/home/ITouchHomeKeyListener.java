/*
 * Callback interface for the phases of a touch on the home key. Every default only logs, so
 * implementers override just the phases they need, and doActionUp also receives an int point.
 */
package com.huawei.android.launcher.common.manager.gesture.home;

import com.huawei.android.launcher.utils.Logger;

/**
 * 触摸桌面按键接口
 * 点击按钮，点击屏幕，转换的接口类
 */
public interface ITouchHomeKeyListener {
    /**
     * ACTION_DOWN
     */
    default void doActionDown() {
        Logger.verbose("doActionDown");
    }

    /**
     * ACTION_MOVE
     */
    default void doActionMove() {
        Logger.verbose("doActionMove");
    }

    /**
     * ACTION_UP
     *
     * @param point 上移的点
     */
    default void doActionUp(int point) {
        Logger.verbose("doActionUp");
    }

    /**
     * ACTION_CANCEL
     */
    default void doActionCancel() {
        Logger.verbose("doActionCancel");
    }
}
