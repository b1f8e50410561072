/*
 * Wraps one AnimatorSet and maps the start, cancel and end hooks of the base animation onto it. A
 * listener attached in the constructor unregisters the holder from AnimationControlCenter when the
 * set ends or is cancelled. The entry that startAnimation registered is therefore dropped even
 * when the set finishes by itself.
 */
package com.huawei.android.launcher.common.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

/**
 * AnimatorSet持有者的抽象类
 *
 */
public abstract class AbsAnimatorSetHolder extends AbsBaseAnimation {
    static protected String sAnimId;

    /**
     * Initialised with the field, before the constructor body runs, so addFinishListener already
     * has a set to attach to.
     */
    protected AnimatorSet mAnimatorSet = new AnimatorSet();

    /**
     * 构造函数，添加动画结束时取消注册的监听
     */
    public AbsAnimatorSetHolder() {
        addFinishListener();
    }

    /**
     * 获取动画状态
     *
     * @return AnimationStatus 动画状态
     */
    @Override
    public AnimationStatus getStatus() {
        // Builds a new snapshot on each call, so callers see the set's state at that moment.
        return new AnimationStatus(mAnimatorSet.isRunning(), mAnimatorSet.isPaused(), mAnimatorSet.isStarted());
    }

    /**
     * 开始动画
     */
    @Override
    public void doStartAnimation() {
        mAnimatorSet.start();
    }

    /**
     * 取消动画
     */
    @Override
    protected void doCancelAnimation() {
        mAnimatorSet.cancel();
    }

    /**
     * 终止动画
     */
    @Override
    protected void doEndAnimation() {
        mAnimatorSet.end();
    }

    /**
     * 添加标准的监听数据
     */
    protected void addFinishListener() {
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also calls onAnimationEnd after onAnimationCancel, so a cancel
                // unregisters twice. The second removeAnimation finds no wrapper and returns.
                unRegisterAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                unRegisterAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 添加监听数据
     *
     * @param listener 传入的监听数据
     */
    public void addListener(AnimatorListenerAdapter listener) {
        mAnimatorSet.addListener(listener);
    }

    public static String getAnimId() {
        return sAnimId;
    }
}
