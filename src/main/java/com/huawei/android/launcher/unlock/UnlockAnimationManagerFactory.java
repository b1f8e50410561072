/*
 * Picks the unlock animation for a launcher: the normal manager when its support check passes,
 * otherwise the soft-light manager when its check passes, else an empty Optional, which a null
 * launcher also gets.
 */
package com.huawei.android.launcher.unlock;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 创建Launcher解锁动画
 *
 */
public class UnlockAnimationManagerFactory {

    /**
     * 创建AnimationManagger
     *
     * @param launcherInstance instance of launcher
     * @return UnlockAnimationManager Normal和SoftLight都不满足，则返回一个empty
     */
    public static Optional<UnlockAnimationManager> createAnimationManager(final Launcher launcherInstance) {
        if (launcherInstance == null) {
            Logger.warn("UnlockAnimationManagerFactory", "createAnimationManager param launcher is null.");
            return Optional.empty();
        }

        // Normal is checked first, so it is chosen whenever both are supported.
        if (NormalUnlockAnimationManager.isSupport()) {
            return Optional.of(new NormalUnlockAnimationManager(launcherInstance));
        }

        if (SoftLightUnlockAnimationManager.isUnlockUseSoftLightAnim()) {
            return Optional.of(new SoftLightUnlockAnimationManager(launcherInstance));
        }

        return Optional.empty();
    }

    /**
     * 是否支持Normal解锁动画
     *
     * @return NormalUnlockAnimationManager是否可用
     */
    public static boolean isSupport() {
        // Reports only the normal manager's support, so it can be false while
        // createAnimationManager still returns a soft-light manager.
        return NormalUnlockAnimationManager.isSupport();
    }
}
