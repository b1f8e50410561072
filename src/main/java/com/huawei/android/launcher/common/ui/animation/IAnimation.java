/*
 * Contract the control center relies on: a key that groups animations, a status used to test
 * running, and cancel and end operations. The cache calls addExternalCallbacks at registration,
 * and the default only logs, dropping the callbacks.
 */
package com.huawei.android.launcher.common.ui.animation;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * 动画接口
 *
 */
public interface IAnimation {
    /**
     * 获取动画的key，用于共同调度和管理
     *
     * @return 动画的key
     */
    String getKey();

    /**
     * 获取动画状态
     *
     * @return 动画状态
     */
    AnimationStatus getStatus();

    /**
     * 取消动画，不需要结果，继承IAnimation的时候，必须重写该逻辑
     */
    void cancelAnimation();

    /**
     * 停止动画，获取结果，继承IAnimation的时候，必须重写该逻辑
     */
    void endAnimation();

    /**
     * 添加外部回调，在动画注册的时候加入外部回调
     *
     * @param callbacks 回调集合
     */
    default void addExternalCallbacks(List<IExternalAnimationCallback> callbacks) {
        Logger.verbose("addExternalCallbacks");
    }
}
