/*
 * Callback contract for activity life-cycle events. Every method has a default that only logs, so
 * an implementer overrides just the events it needs.
 */
package com.huawei.android.launcher.common.manager.ams;

import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

/**
 * 用于监听Activity生命周期状态
 *
 */
public interface IActivityLifeStateListener {
    /**
     * doShowStartingWindowBusiness
     *
     * @param extras extras
     */
    default void doShowStartingWindowBusiness(Bundle extras) {
        // extras is the notification bundle, forwarded unchanged from the notifier through the
        // life-state manager.
        Logger.verbose("doShowStartingWindowBusiness");
    }

    /**
     * doOnResumeBusiness
     *
     * @param extras extras
     */
    default void doOnResumeBusiness(Bundle extras) {
        Logger.verbose("doOnResumeBusiness");
    }

    /**
     * doOnPauseBusiness
     *
     * @param extras extras
     */
    default void doOnPauseBusiness(Bundle extras) {
        Logger.verbose("doOnPauseBusiness");
    }

    /**
     * doOnDestroyBusiness
     *
     * @param extras extras
     */
    default void doOnDestroyBusiness(Bundle extras) {
        Logger.verbose("doOnDestroyBusiness");
    }
}
