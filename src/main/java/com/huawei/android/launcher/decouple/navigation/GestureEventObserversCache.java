package com.huawei.android.launcher.decouple.navigation;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GestureEventObserverCache is used to manage the NavigationEventObservers that
 * expects to handle gesture event.
 */
class GestureEventObserversCache extends NavigationEventObserversCache {
    private static final GestureEventObserversCache INSTANCE = new GestureEventObserversCache();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addObserver(NavigationEventObserver observer) {
        // Registration is ignored unless gesture navigation is on. This is the opposite of the
        // home cache.
        if (!GestureUtil.isGestureNav()) {
            return;
        }

        super.addObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addPermanentObserver(NavigationEventObserver observer) {
        if (!GestureUtil.isGestureNav()) {
            return;
        }

        super.addPermanentObserver(observer);
    }

    /**
     * The lookup itself is not mode-gated. It returns the first non-expired observer accepting
     * gesture events, or null, and prunes expired proxies on the way.
     */
    public NavigationEventObserverProxy findAvaiableProxy() {
        if (isCacheEmpty()) {
            return null;
        }

        // expired proxy observers that needs to be deleted from cache
        List<NavigationEventObserverProxy> disposedProxies = new ArrayList<>(8);
        // pick the first avaiable observer
        NavigationEventObserverProxy avaiableProxy = null;

        for (NavigationEventObserverProxy currentProxy : mProxyObservers) {
            if (currentProxy.isObserverExpired()) {
                Logger.info("GestureEventObserversCache",
                        String.format(Locale.ENGLISH, "expired proxy: %s",
                                currentProxy.getObserver().getClass().getName()));
                // add observer to delete list
                disposedProxies.add(currentProxy);
                continue;
            }

            if (avaiableProxy != null) {
                // no need to verify the rest of observers
                continue;
            }

            if (currentProxy.getObserver().isAvailableForGestureEvent()) {
                avaiableProxy = currentProxy;
            }
        }

        // remove the disposed observers from cache
        mProxyObservers.removeAll(disposedProxies);

        return avaiableProxy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void removeObserver(NavigationEventObserver observer) {
        // Gated on the mode at call time. An observer added under gesture navigation stays cached
        // if removal is requested after leaving that mode.
        if (!GestureUtil.isGestureNav()) {
            return;
        }

        super.removeObserver(observer);
    }

    private GestureEventObserversCache() {
    }

    public static GestureEventObserversCache getInstance() {
        return INSTANCE;
    }
}
