/*
 * Template for animations: the public start, cancel and end methods register or unregister the
 * animation with AnimationControlCenter and leave the actual animator work to the subclass hooks.
 */
package com.huawei.android.launcher.common.ui.animation;

/**
 * 所有动画的基类
 *
 */
public abstract class AbsBaseAnimation implements IAnimation {
    /**
     * 启动动画的逻辑
     */
    public void startAnimation() {
        // Registering before starting hands any external callbacks cached for this key to the
        // animation before it runs.
        AnimationControlCenter.getInstance().registerAnimation(this);
        doStartAnimation();
    }

    /**
     * 开始动画
     */
    protected abstract void doStartAnimation();

    /**
     * 取消动画，干掉之后的逻辑需要继承下来
     */
    @Override
    public void cancelAnimation() {
        try {
            doCancelAnimation();
        } finally {
            // Sits in finally so the cache entry is removed even when the subclass hook throws.
            unRegisterAnimation();
        }
    }

    /**
     * 取消动画，干掉之后的逻辑需要继承下来
     */
    protected abstract void doCancelAnimation();

    /**
     * 终止动画，要出真结果
     */
    @Override
    public void endAnimation() {
        try {
            doEndAnimation();
        } finally {
            unRegisterAnimation();
        }
    }

    /**
     * 终止动画，要出真结果
     */
    protected abstract void doEndAnimation();

    /**
     * 取消注册动画
     */
    protected void unRegisterAnimation() {
        AnimationControlCenter.getInstance().unRegisterAnimation(this);
    }
}
