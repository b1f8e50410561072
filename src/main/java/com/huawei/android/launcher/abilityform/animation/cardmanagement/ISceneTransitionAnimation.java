package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.utils.Logger;

/**
 * Common contract for card-management scene animations: start, cancel, and an optional navigation
 * observer.
 */
public interface ISceneTransitionAnimation {
    /**
     * Starts the animation
     */
    void start();

    /**
     * Cancels the animation
     */
    void cancel();

    /**
     * set NavigationEventObserver for special animation type.
     *
     * @param navigationEventObserver navigationEventObserver
     */
    default void setNavigationEventObserver(NavigationEventObserver navigationEventObserver) {
        Logger.verbose("ISceneTransitionAnimation setNavigationEventObserver");
    }
}
