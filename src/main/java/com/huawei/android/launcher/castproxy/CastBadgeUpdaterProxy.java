/*
 * Keeps one process-wide proxy that forwards badge count changes for a component to an updater
 * installed with init; before init or after releaseResource, updates are logged and dropped.
 */
package com.huawei.android.launcher.castproxy;

import android.content.ComponentName;

import com.huawei.android.launcher.utils.Logger;

public class CastBadgeUpdaterProxy {
    private static CastBadgeUpdaterProxy sInstance;

    private ICastBadgeUpdater mUpdater;

    private CastBadgeUpdaterProxy() {
    }

    public static synchronized CastBadgeUpdaterProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CastBadgeUpdaterProxy();
        }
        return sInstance;
    }

    public void init(ICastBadgeUpdater updater) {
        mUpdater = updater;
    }

    public void updateBadge(ComponentName componentName, int badgeCount) {
        // Reads the field once, so the null check and the call use the same updater.
        ICastBadgeUpdater updater = mUpdater;
        if (updater == null) {
            Logger.warn("CastBadgeUpdaterProxy", "updateBadge cast badge updater is null");
            return;
        }
        updater.updateBadge(componentName, badgeCount);
    }

    /**
     * The next getInstance builds a new proxy with no updater, so init must run again.
     */
    public void releaseResource() {
        mUpdater = null;
        sInstance = null;
    }
}
