/*
 * Public entry point for animation bookkeeping: animations register and unregister here, and other
 * code can ask whether any animation under a key is running or cancel the running ones. All state
 * lives in AnimationCache. This class forwards to the cache and adds the running check, based on
 * each animation's status.
 */
package com.huawei.android.launcher.common.ui.animation;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * 在处理Launcher动画方面起到管理中心作用
 * 用来处理当前动画和需要去执行的动画，可以理解为动画仲裁者的角色
 * 1，动画可以通过这里注册并缓存起来，注册时会附加对应key的外部回调
 * 2，去取消和停止需要结束的动画
 *
 */
public class AnimationControlCenter implements ISingleton {
    private static final AnimationControlCenter INSTANCE = new AnimationControlCenter();

    private AnimationControlCenter() {
        SingletonsManager.getInstance().register(this);
    }

    public static AnimationControlCenter getInstance() {
        return INSTANCE;
    }

    /**
     * 注册动画
     *
     * @param animation 注册动画
     */
    public void registerAnimation(IAnimation animation) {
        AnimationCache.getInstance().addAnimation(animation);
    }

    public void unRegisterAnimation(IAnimation animation) {
        AnimationCache.getInstance().removeAnimation(animation);
    }

    /**
     * 停止指定的且正在运行的动画
     * 调用时机为自己无法停止动画的时候
     *
     * @param animationKey key，停止指定的且正在运行的动画
     */
    public void cancelTargetAnimation(String animationKey) {
        // Type 0 cancels. executeAnimationOperation calls endAnimation for type 1 and does nothing
        // for any other value.
        executeAnimationOperation(animationKey, 0);
    }

    private void executeAnimationOperation(String animationKey, int operationType) {
        if (TextUtils.isEmpty(animationKey)) {
            return;
        }

        // filterAnimations also prunes expired entries, so an animation registered over a minute
        // ago is neither cancelled nor counted as running.
        Optional<List<IAnimation>> animationsOpt = AnimationCache.getInstance().filterAnimations(animationKey);
        if (!animationsOpt.isPresent()) {
            return;
        }

        for (IAnimation animation : animationsOpt.get()) {
            AnimationStatus status = animation.getStatus();
            // Only running animations are touched, and a null status counts as not running.
            if (status == null || !status.isRunning()) {
                continue;
            }

            Logger.info(AnimationControlCenter.class.getSimpleName(),
                    "executeAnimationOperation, animation key:" + animationKey + ", operation type:" + operationType);

            if (operationType == 0) {
                // For AbsBaseAnimation subclasses, this also unregisters the animation from the
                // cache. The loop runs over the fresh list from filterAnimations, so that removal
                // does not disturb it.
                animation.cancelAnimation();
            } else if (operationType == 1) {
                animation.endAnimation();
            }
        }
    }

    /**
     * 判断当前需要的动画是否在运行
     *
     * @param animationKey key
     * @return 判断当前需要的动画是否在运行
     */
    public boolean isAnimationRunning(String animationKey) {
        // An empty key, an unknown key or an all-expired list gives Optional.empty, and the method
        // returns false.
        Optional<List<IAnimation>> animationsOpt = AnimationCache.getInstance().filterAnimations(animationKey);

        boolean result = false;
        if (animationsOpt.isPresent()) {
            for (IAnimation animation : animationsOpt.get()) {
                AnimationStatus status = animation.getStatus();
                // One running animation is enough, so the loop stops at the first match.
                if (status != null && status.isRunning()) {
                    result = true;
                    break;
                }
            }
        }

        Logger.dbg(AnimationControlCenter.class.getSimpleName(), "isAnimationRunning: " + result + ", key is:" +
                animationKey);
        return result;
    }

    /**
     * 移除过期的动画
     */
    public void removeExpiredAnimations() {
        AnimationCache.getInstance().removeExpiredAnimations();
    }

    /**
     * 释放内存
     *
     * @param cxt 待传入的上下文
     */
    @Override
    public void releaseResource(Context cxt) {
    }
}
