/*
 * Snapshot of whether an animation is running, used by the control center to decide which
 * animations to cancel or report.
 */
package com.huawei.android.launcher.common.ui.animation;

/**
 * 动画状态类，包含动画当前的状态，包括是否在运行等
 *
 */
public class AnimationStatus {
    private boolean mIsRunning;

    public AnimationStatus(boolean isRunning, boolean isPaused, boolean isStarted) {
        this.mIsRunning = isRunning;
    }

    /**
     * 当前动画是否在运行
     *
     * @return true表示动画正在运行
     */
    public boolean isRunning() {
        return mIsRunning;
    }

}
