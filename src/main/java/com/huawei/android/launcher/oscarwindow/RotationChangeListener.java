/*
 * Callback for screen rotation changes, which receives the new state as an int.
 */
package com.huawei.android.launcher.oscarwindow;

/**
 * 屏幕发生旋转监听
 *
 */
public interface RotationChangeListener {
    void onRotationChange(int statue);
}
