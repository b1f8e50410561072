/*
 * Pairs an animation with the wall-clock time it was registered, so the cache can treat it as
 * stale one minute later.
 */
package com.huawei.android.launcher.common.ui.animation;

import com.huawei.android.launcher.utils.Logger;

/**
 * 动画代理类，用于包装动画，其中会记录注册动画的时间等
 *
 */
class AnimationProxy {
    private static final int EXPIRED_TIME_IN_MEMORY = 60 * 1000;

    private long mRegisterTimestamp;

    private IAnimation mAnimation;

    /**
     * 构造函数
     *
     * @param animation 待封装的动画
     */
    public AnimationProxy(IAnimation animation) {
        this.mAnimation = animation;
        this.mRegisterTimestamp = System.currentTimeMillis();
    }

    public IAnimation getAnimation() {
        return mAnimation;
    }

    /**
     * 判断当前动画是否已经过期
     *
     * @return true表示动画已过期
     */
    public boolean isAnimationExpired() {
        // Strictly greater: with registration at 10000 ms, the animation is still live at 70000 ms
        // and expired at 70001 ms. It uses currentTimeMillis, so changes to the system clock shift
        // expiry.
        boolean needExpired = System.currentTimeMillis() > mRegisterTimestamp + EXPIRED_TIME_IN_MEMORY;
        if (needExpired) {
            Logger.info(AnimationProxy.class.getSimpleName(),
                    "isAnimationExpired: true for animation:" + mAnimation.getKey());
        }

        return needExpired;
    }

}
