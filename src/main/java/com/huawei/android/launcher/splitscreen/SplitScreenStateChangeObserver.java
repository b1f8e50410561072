/*
 * Callback contract that delivers a new split-screen state as an int.
 */
package com.huawei.android.launcher.splitscreen;

public interface SplitScreenStateChangeObserver {
    void onSplitStateChange(int splitState);
}
