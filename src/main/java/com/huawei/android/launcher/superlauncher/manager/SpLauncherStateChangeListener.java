package com.huawei.android.launcher.superlauncher.manager;

/**
 * SpLauncherStateChangeListener
 *
 */
public interface SpLauncherStateChangeListener {
    /**
     * Callback. call onSpLauncherStateChange
     *
     * @param spLauncherState the SuperLauncherState
     */
    void onSpLauncherStateChange(SuperLauncherState spLauncherState);
}
