package com.huawei.android.launcher.common.manager.systemstate;

/**
 * 系统状态变更通用监听器
 *
 */
public interface ISystemStateChangeListener {
    /**
     * 系统变更回调
     *
     * @param changeReason 变更原因
     */
    void onSystemStateChange(SystemStateChangeReason changeReason);

    /**
     * 优先级
     *
     * @return 优先级
     */
    Integer getPriority();
}
