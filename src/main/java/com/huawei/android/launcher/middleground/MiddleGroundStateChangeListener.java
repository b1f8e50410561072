package com.huawei.android.launcher.middleground;

/**
 * The MiddleGroundChangeListener interface.
 *
 */
public interface MiddleGroundStateChangeListener {
    /**
     * onStateChange
     *
     * @param state state
     */
    void onStateChange(int state);
}
