package com.huawei.android.launcher.unlock;

import android.animation.AnimatorSet;

import com.huawei.android.launcher.ability.ActivityFollower;

/**
 * 解锁动画管理接口
 *
 */
public interface UnlockAnimationManager extends ActivityFollower {
    /**
     * 是否启用
     *
     * @return 是否启用
     */
    boolean isEnable();

    /**
     * 创建动画效果
     *
     * @param animatorSet 动画组件
     */
    void onCreateRemoteAnimation(AnimatorSet animatorSet);
}
