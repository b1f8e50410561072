/*
 * Base for the state objects of a state pattern. Every event hook here only logs at verbose level,
 * and handlerClick returns false, so a subclass overrides just the events its state reacts to;
 * clicks stay unhandled unless it overrides that too.
 */
package com.huawei.android.launcher.widget;

import com.huawei.android.launcher.utils.Logger;

/**
 * 状态模式--状态处理的基类
 */

public abstract class WidgetViewStatus {
    /**
     * 进入此状态时执行此方法
     */
    public void enter() {
        Logger.verbose("enter");
    }

    /**
     * 滚动数字更新方法
     *
     * @param number 滚动的数字
     */
    public void onRollingNumberUpdate(int number) {
        Logger.verbose("onRollingNumberUpdate");
    }

    /**
     * 滚动动画完成回调方法
     *
     */
    public void onRollingNumberComplete() {
        Logger.verbose("onRollingNumberComplete");
    }

    /**
     * 状态切换时需要刷新的方法处理
     *
     * @param percent 百分比
     */
    public void onRefresh(int percent) {
        Logger.verbose("onRefresh");
    }

    /**
     * 旋转动画处理
     *
     * @param angle 旋转角度
     */
    public void updateRotating(int angle) {
        Logger.verbose("updateRotating");
    }

    /**
     * 清理时需要更新toast
     *
     * @param msg 吐司内容
     */
    public void updateCleanToast(String msg) {
        Logger.verbose("updateCleanToast");
    }

    /**
     * 返回当前实现类名
     *
     * @return String 类名
     */
    public final String getName() {
        // Example: a nested class named Outer$Idle yields Idle. A top-level class has no '$', so
        // its fully qualified name comes back with the package still attached.
        String name = this.getClass().getName();
        int lastIndex = name.lastIndexOf('$');
        if (lastIndex == -1) {
            return name;
        }
        return name.substring(lastIndex + 1);
    }

    /**
     * 点击事件的处理
     *
     * @return boolean 处理结果
     */
    public boolean handlerClick() {
        return false;
    }
}
