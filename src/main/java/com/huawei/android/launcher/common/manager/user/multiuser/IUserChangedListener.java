package com.huawei.android.launcher.common.manager.user.multiuser;

import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

/**
 * The interface for User Changed business
 *
 */
public interface IUserChangedListener {
    /**
     * In order to not to affect the foreground choice, please ensure to perform
     * time-consuming operations in the non-main thread
     *
     * @param intent
     */
    default void doUserToBackground(Intent intent) {
        // Every default only logs, so a listener overrides just the events it needs.
        Logger.verbose("doUserToBackground");
    }

    /**
     * In order to not to affect the foreground choice, please ensure to perform
     * time-consuming operations in the non-main thread
     *
     * @param intent
     */
    default void doUserToForeground(Intent intent) {
        Logger.verbose("doUserToForeground");
    }

    /**
     * doUserToUnLock
     *
     * @param intent
     */
    default void doUserToUnLock(Intent intent) {
        // Sent for ACTION_USER_UNLOCKED, on the same thread as the other two events.
        Logger.verbose("doUserToUnLock");
    }
}
