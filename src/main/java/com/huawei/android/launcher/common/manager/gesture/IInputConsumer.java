package com.huawei.android.launcher.common.manager.gesture;

import android.view.MotionEvent;

import com.huawei.android.launcher.utils.Logger;

/**
 * 单指接口类
 */
public interface IInputConsumer {
    /**
     * 消费者类型
     * @return 类型
     */
    int getType();

    /**
     * 事件处理函数
     * @param event 事件
     */
    default void onMotionEvent(MotionEvent event) {
        Logger.verbose("onMotionEvent");
    }

    /**
     * 手势处理函数
     * @param event 手势
     */
    default void onGestureEvent(int event) {
        Logger.verbose("onGestureEvent");
    }

    /**
     * 即将切换手势监听基类
     */
    default void onConsumerAboutToBeSwitched() {
        Logger.verbose("onConsumerAboutToBeSwitched");
    }

    /**
     * 监听基类是否可用
     * @param isRecent 是否是最新的
     * @return 默认返回true
     */
    default boolean isAvailable(boolean isRecent) {
        // By default the consumer is available whatever isRecent is.
        return true;
    }

    /**
     * 什么也不做的监听基源
     */
    IInputConsumer NO_OP = () -> 1;
}
