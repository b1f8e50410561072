/*
 * Wraps an observer with its registration kind and time, so a cache can tell when a temporary
 * entry has lapsed.
 */
package com.huawei.android.launcher.decouple.navigation;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

final class NavigationEventObserverProxy {
    private NavigationEventObserver mObserver;

    private long mRegistTimestamp;

    private int mType;

    NavigationEventObserverProxy(NavigationEventObserver observer, int type) {
        mObserver = observer;
        mType = type;
        initRegistedTimestamp();
    }

    private void initRegistedTimestamp() {
        // Type 0 is permanent and never expires, so no timestamp is taken.
        if (mType == 0) {
            return;
        }
        mRegistTimestamp = System.currentTimeMillis();
    }

    public boolean isObserverExpired() {
        if (mType == 0) {
            return false;
        }
        // More than 1000 ms must pass: an entry registered at t=5000 is still live at t=6000 and
        // expired at t=6001.
        boolean isExpired = System.currentTimeMillis() > mRegistTimestamp + 1000;

        if (isExpired && mObserver != null) {
            Logger.info("NavigationEventObserverProxy", String.format(Locale.ENGLISH,
                    "navigation event observer: %s is temporary and expired", mObserver.getClass().getName()));
        }
        return isExpired;
    }

    public NavigationEventObserver getObserver() {
        return mObserver;
    }
}
