/*
 * Base store of observer proxies, shared by the per-event caches. Observers come in through
 * addObserver (temporary, type 1) or addPermanentObserver (type 0), and each is wrapped in one
 * proxy. Lookups compare the observer by identity, so a second registration of the same instance
 * is logged and dropped even if its kind differs. clearExpiredObservers scans for lapsed temporary
 * proxies and removes them in one batch.
 */
package com.huawei.android.launcher.decouple.navigation;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

class NavigationEventObserversCache {
    protected List<NavigationEventObserverProxy> mProxyObservers;
    {
        // A copy-on-write list lets one thread iterate while another adds or removes, as happens
        // when pruning runs on a pool thread.
        mProxyObservers = new CopyOnWriteArrayList<>();
    }

    protected void addPermanentObserver(NavigationEventObserver observer) {
        addObserver(observer, 0);
    }

    protected void addObserver(NavigationEventObserver observer) {
        addObserver(observer, 1);
    }

    private void addObserver(NavigationEventObserver observer, int type) {
        if (observer == null) {
            return;
        }
        NavigationEventObserverProxy existProxyObserver = findProxy(observer);
        if (existProxyObserver != null) {
            Logger.info("NavigationEventObserversCache", String.format(Locale.ENGLISH,
                    "navigation event observer %s, type: %d exist in cache", observer.getClass().getName(), type));
            return;
        }
        NavigationEventObserverProxy proxy = new NavigationEventObserverProxy(observer, type);
        mProxyObservers.add(proxy);
    }

    protected void removeObserver(NavigationEventObserver observer) {
        if (observer == null) {
            return;
        }
        NavigationEventObserverProxy proxyObserver = findProxy(observer);
        if (proxyObserver != null) {
            mProxyObservers.remove(proxyObserver);
        }
    }

    private NavigationEventObserverProxy findProxy(NavigationEventObserver observer) {
        if (observer == null) {
            return null;
        }
        for (NavigationEventObserverProxy observerProxy : mProxyObservers) {
            if (observerProxy.getObserver() == observer) {
                return observerProxy;
            }
        }
        return null;
    }

    void clearExpiredObservers() {
        if (isCacheEmpty()) {
            return;
        }
        // Expired proxies are gathered first and removed together, so the list is copied once
        // rather than once per removal; removeAll matches them by identity because the proxy class
        // does not override equals.
        List<NavigationEventObserverProxy> needRemovedProxy = new ArrayList<>(8);
        for (NavigationEventObserverProxy eventObserverProxy : mProxyObservers) {
            if (eventObserverProxy.isObserverExpired()) {
                needRemovedProxy.add(eventObserverProxy);
            }
        }
        mProxyObservers.removeAll(needRemovedProxy);
    }

    protected boolean isCacheEmpty() {
        return mProxyObservers.size() == 0;
    }
}
