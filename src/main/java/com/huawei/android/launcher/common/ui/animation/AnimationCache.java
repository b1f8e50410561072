/*
 * Package-private registry behind AnimationControlCenter. Per key it keeps a list of
 * AnimationProxy wrappers stamped with their registration time, plus permanent and temporary
 * external callbacks. Adding an animation hands it the permanent callbacks and takes the temporary
 * ones out of their map, so each temporary list reaches only the next animation registered under
 * that key. Lookups prune wrappers past the proxy's expiry. The instance registers with
 * SingletonsManager, and releaseResource clears all three maps.
 */
package com.huawei.android.launcher.common.ui.animation;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 动画缓存
 *
 */
class AnimationCache implements ISingleton {
    private static final AnimationCache INSTANCE = new AnimationCache();

    /**
     * Key to wrappers in registration order. A key whose list becomes empty stays in the map until
     * removeExpiredAnimations runs.
     */
    private Map<String, List<AnimationProxy>> mAnimations = new ConcurrentHashMap<>();
    private Map<String, List<IExternalAnimationCallback>> mPermanentCallbacks = new ConcurrentHashMap<>();
    private Map<String, List<IExternalAnimationCallback>> mTemporaryCallbacks = new ConcurrentHashMap<>();

    private AnimationCache() {
        SingletonsManager.getInstance().register(this);
    }

    public static AnimationCache getInstance() {
        return INSTANCE;
    }

    /**
     * 增加动画
     *
     * @param animation 待增加的动画
     */
    public void addAnimation(IAnimation animation) {
        // Null animations and empty keys are logged and ignored, since the key is what every later
        // lookup uses.
        if (animation == null || TextUtils.isEmpty(animation.getKey())) {
            Logger.info(AnimationCache.class.getSimpleName(), "addAnimation: input parameters invalid");
            return;
        }

        List<IExternalAnimationCallback> animationCallbacks = getAnimationCallbacks(animation.getKey());
        if (!CollectionUtil.isListEmpty(animationCallbacks)) {
            animation.addExternalCallbacks(animationCallbacks);
        }

        // A missing or empty list is replaced by a fresh one. For an existing list, the put below
        // just writes back the same object.
        List<AnimationProxy> animationList = mAnimations.get(animation.getKey());
        if (CollectionUtil.isListEmpty(animationList)) {
            animationList = new ArrayList<>(8);
        }

        // There is no duplicate check: an animation started twice gets two wrappers, each with its
        // own timestamp.
        animationList.add(new AnimationProxy(animation));
        mAnimations.put(animation.getKey(), animationList);
    }

    /**
     * 移除动画
     *
     * @param animation 被移除的动画
     */
    public void removeAnimation(IAnimation animation) {
        if (animation == null || TextUtils.isEmpty(animation.getKey())) {
            return;
        }

        List<AnimationProxy> animationList = mAnimations.get(animation.getKey());
        if (CollectionUtil.isListEmpty(animationList)) {
            return;
        }

        AnimationProxy needRemovedAnimation = null;
        for (AnimationProxy proxy : animationList) {
            // Matches by identity, not equals, and removes only the first wrapper found. A second
            // registration of the same animation stays until it expires.
            if (proxy.getAnimation() == animation) {
                needRemovedAnimation = proxy;
                break;
            }
        }

        if (needRemovedAnimation != null) {
            animationList.remove(needRemovedAnimation);
        }
    }

    /**
     * Permanent callbacks come first, then temporary ones. The result is never null, and it is
     * empty when neither map holds the key.
     */
    private List<IExternalAnimationCallback> getAnimationCallbacks(String key) {
        List<IExternalAnimationCallback> result = new ArrayList<>(8);

        if (!CollectionUtil.isListEmpty(mPermanentCallbacks.get(key))) {
            result.addAll(mPermanentCallbacks.get(key));
        }

        List<IExternalAnimationCallback> temporaryCallbacks = getAndRemoveTemporaryCallbacks(key);
        if (!CollectionUtil.isListEmpty(temporaryCallbacks)) {
            result.addAll(temporaryCallbacks);
        }

        return result;
    }

    private List<IExternalAnimationCallback> getAndRemoveTemporaryCallbacks(String key) {
        return mTemporaryCallbacks.remove(key);
    }

    /**
     * 根据动画key过滤动画
     *
     * @param key 动画key
     * @return 返回一个optional动画列表
     */
    public Optional<List<IAnimation>> filterAnimations(String key) {
        if (TextUtils.isEmpty(key)) {
            return Optional.empty();
        }

        // Loops over a copy so that removing expired wrappers from the stored list does not
        // disturb the iteration.
        List<AnimationProxy> animationList = new ArrayList<>(8);
        List<AnimationProxy> proxyList = mAnimations.get(key);
        if (!CollectionUtil.isListEmpty(proxyList)) {
            animationList.addAll(proxyList);
        }

        List<IAnimation> animations = new ArrayList<>(8);
        if (!CollectionUtil.isListEmpty(animationList)) {
            for (AnimationProxy proxy : animationList) {
                // Expired means registered more than 60 seconds ago. An animation registered at
                // time t and queried at t plus 61 seconds is removed and not returned, even if it
                // is still running.
                if (proxy.isAnimationExpired()) {
                    Logger.dbg(AnimationCache.class.getSimpleName(),
                            "filterAnimations remove expired animation: "
                            + proxy.getAnimation().getClass().getSimpleName());
                    mAnimations.get(key).remove(proxy);
                } else {
                    animations.add(proxy.getAnimation());
                }
            }
        }

        // An empty result becomes Optional.empty, so callers only need to check isPresent.
        if (CollectionUtil.isListEmpty(animations)) {
            return Optional.empty();
        }

        return Optional.ofNullable(animations);
    }

    /**
     * 移除过期的动画
     */
    public void removeExpiredAnimations() {
        if (CollectionUtil.isMapEmpty(mAnimations)) {
            return;
        }

        Iterator<Map.Entry<String, List<AnimationProxy>>> iter = mAnimations.entrySet().iterator();
        while (iter.hasNext()) {
            List<AnimationProxy> proxyList = iter.next().getValue();
            List<AnimationProxy> needRemovedList = new ArrayList<>(8);

            for (AnimationProxy animationProxy : proxyList) {
                if (animationProxy.isAnimationExpired()) {
                    Logger.dbg(AnimationCache.class.getSimpleName(),
                            "removeExpiredAnimations: " + animationProxy.getAnimation().getClass()
                                    .getSimpleName());
                    needRemovedList.add(animationProxy);
                }
            }

            // Wrappers are collected first and removed in one call, because removing inside the
            // for-each over the same list would throw ConcurrentModificationException.
            proxyList.removeAll(needRemovedList);

            // Keys whose lists end up empty are dropped through the iterator, which the concurrent
            // map allows during iteration.
            if (CollectionUtil.isListEmpty(proxyList)) {
                iter.remove();
            }
        }
    }

    /**
     * 释放内存
     *
     * @param cxt 待传入的上下文
     */
    @Override
    public void releaseResource(Context cxt) {
        mAnimations.clear();
        mPermanentCallbacks.clear();
        mTemporaryCallbacks.clear();
    }
}
