/*
 * Receives per-frame window progress from SingleHandAnim, plus an end notification.
 */
package com.huawei.android.launcher.quickstep.singlehand;

public interface SingleHandAnimCallBack {
    void updateCurrentWindow(float alpha, boolean leftOrRight);

    void singleHandAnimEnd();
}
