/*
 * Base class for launcher states that register themselves with the state manager and get hooks
 * before a state, on enabling and on disabling. The default hooks only log.
 */
package com.huawei.android.launcher.common.manager.gesture;

import com.huawei.android.launcher.utils.Logger;

/**
 * 四态基类
 *
 */
public abstract class AbsBaseLauncherState {
    /**
     * Set from outside through setIsDoAnimation; false until then.
     */
    protected boolean mIsDoAnimation = false;
    /**
     * This class has no setter for it, so it stays false unless a subclass assigns it.
     */
    protected boolean mIsSameState = false;

    public AbsBaseLauncherState() {
        Logger.verbose("AbsBaseLauncherState");
    }

    /**
     * 子类初始化调用
     */
    public void init() {
        // The constructor does not register the state; a subclass calls init after its own
        // construction so that it is registered.
        LauncherStateManager.getInstance().registerLauncherState(this);
    }

    /**
     * onPreState
     */
    public void onPreState() {
        Logger.verbose("onPreState");
    }

    /**
     * onStateEnabled
     */
    public void onStateEnabled() {
        Logger.verbose("onStateEnabled");
    }

    /**
     * onStateDisabled
     */
    public void onStateDisabled() {
        Logger.verbose("onStateDisabled");
    }

    /**
     * 返回状态
     *
     * @return LauncherState
     */
    public abstract LauncherStateManager.LauncherState getLauncherState();

    public boolean isDoAnimation() {
        return mIsDoAnimation;
    }

    public void setIsDoAnimation(boolean isDoAnimation) {
        mIsDoAnimation = isDoAnimation;
    }

    public boolean isSameState() {
        return mIsSameState;
    }
}
