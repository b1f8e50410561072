package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * BackEventObserverCache is used to manage the NavigationEventObservers that
 * expects to handle back event.
 */
class BackEventObserversCache extends NavigationEventObserversCache {
    private static final BackEventObserversCache INSTANCE = new BackEventObserversCache();

    /**
     * Returns the first non-expired observer whose isAvailableForBackEvent accepts the context.
     * Returns null when the context is null or nothing matches. Expired proxies are pruned as a
     * side effect.
     */
    public NavigationEventObserverProxy findAvaiableProxy(Context context) {
        if (context == null) {
            return null;
        }

        if (isCacheEmpty()) {
            return null;
        }

        // expired proxy observers that needs to be deleted from cache
        List<NavigationEventObserverProxy> disposedProxies = new ArrayList<>(8);
        // pick the first avaiable observer
        NavigationEventObserverProxy avaiableProxy = null;

        for (NavigationEventObserverProxy currentProxy : mProxyObservers) {
            if (currentProxy.isObserverExpired()) {
                Logger.info("BackEventObserversCache",
                        String.format(Locale.ENGLISH, "expired proxy: %s",
                                currentProxy.getObserver().getClass().getName()));
                // add observer to delete list
                disposedProxies.add(currentProxy);
                continue;
            }

            // After a match the loop continues only to collect expired proxies. Availability is no
            // longer queried.
            if (avaiableProxy != null) {
                // no need to verify the rest of observers
                continue;
            }

            if (currentProxy.getObserver().isAvailableForBackEvent(context)) {
                avaiableProxy = currentProxy;
            }
        }

        // remove the disposed observers from cache
        mProxyObservers.removeAll(disposedProxies);

        return avaiableProxy;
    }

    private BackEventObserversCache() {
    }

    public static BackEventObserversCache getInstance() {
        return INSTANCE;
    }
}
