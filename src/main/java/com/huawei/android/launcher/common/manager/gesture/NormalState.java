/*
 * Registered state object for NORMAL; its transition hooks are inherited unchanged from
 * AbsBaseLauncherState.
 */
package com.huawei.android.launcher.common.manager.gesture;

/**
 * NormalState 逻辑处理类
 */
public class NormalState extends AbsBaseLauncherState {
    @Override
    public LauncherStateManager.LauncherState getLauncherState() {
        return LauncherStateManager.LauncherState.NORMAL;
    }
}
