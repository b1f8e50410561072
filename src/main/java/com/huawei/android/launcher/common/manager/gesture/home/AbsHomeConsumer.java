package com.huawei.android.launcher.common.manager.gesture.home;

/**
 * 桌面管理
 */
public abstract class AbsHomeConsumer {
    /**
     * 当前优先级
     */
    int priority = 0;

    /**
     * 初始化桌面管理
     *
     * @param pri 当前优先级
     */
    public AbsHomeConsumer(int pri) {
        // GestureToHomeManager notifies consumers in ascending order of this value.
        priority = pri;
    }

    /**
     * 事件回调
     *
     * @param touchBehavior 手势行为
     * @param touchType     点击类型
     * @return 是否消耗
     */
    public boolean consumeHomeEvent(int touchBehavior, int touchType) {
        // Consuming nothing by default, so later consumers keep the original behavior.
        return false;
    }
}
