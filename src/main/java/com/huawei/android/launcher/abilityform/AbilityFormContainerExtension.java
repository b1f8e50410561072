/*
 * Defines the hooks an AbilityFormContainer extension gets. It is handed the container and its
 * form info, and may opt out of the open animation or mark a reuse as animation-only through
 * default methods. The show action itself is done in postShow.
 */
package com.huawei.android.launcher.abilityform;

/**
 * AbilityFormContainer 扩展接口
 */
public interface AbilityFormContainerExtension {
    /**
     * AbilityFormContainerExtension设置AbilityFormContainer和LauncherAbilityFormInfo
     *
     * @param abilityFormContainer abilityFormContainer
     * @param launcherAbilityFormInfo launcherAbilityFormInfo
     */
    void setContainerAndFormInfo(final AbilityFormContainer abilityFormContainer,
                                 final LauncherAbilityFormInfo launcherAbilityFormInfo);

    /**
     * 是否需要执行打开动画
     *
     * @return true为需要，false为不需要
     */
    default boolean isNeedExecuteAnimateOpen() {
        // By default the open animation runs.
        return true;
    }

    /**
     * 是否为了动画过度才复用卡片
     *
     * @return true为为了动画过度才复用卡片，false为非动画过度
     */
    default boolean isJustReuseAbilityContainerForAnimation() {
        // By default a container reuse is not treated as animation-only.
        return false;
    }

    /**
     * 卡片显示的动作
     */
    void postShow();
}
