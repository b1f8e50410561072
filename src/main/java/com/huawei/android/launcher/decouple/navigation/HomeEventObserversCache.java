/*
 * Keeps home-key observers for button navigation: adding and removing are ignored while gesture
 * navigation is on. The lookup returns the first non-expired proxy whose observer accepts the
 * context and intent, and prunes expired proxies on the way.
 */
package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HomeEventObserverCache is used to manage the NavigationEventObservers that
 * expects to handle home event.
 */
class HomeEventObserversCache extends NavigationEventObserversCache {
    private static final HomeEventObserversCache INSTANCE = new HomeEventObserversCache();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addObserver(NavigationEventObserver observer) {
        // Under gesture navigation the registration is dropped silently, so an observer added then
        // is not in this cache if the mode later changes.
        if (GestureUtil.isGestureNav()) {
            return;
        }

        super.addObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addPermanentObserver(NavigationEventObserver observer) {
        if (GestureUtil.isGestureNav()) {
            return;
        }

        super.addPermanentObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void removeObserver(NavigationEventObserver observer) {
        // Removal is also skipped under gesture navigation, so an observer added earlier under
        // button navigation stays cached until it expires or the mode switches back.
        if (GestureUtil.isGestureNav()) {
            return;
        }

        super.removeObserver(observer);
    }

    public NavigationEventObserverProxy findAvaiableProxy(Context context, Intent intent) {
        if (isCacheEmpty()) {
            return null;
        }

        // expired proxy observers that needs to be deleted from cache
        List<NavigationEventObserverProxy> disposedProxies = new ArrayList<>(8);
        // pick the first avaiable observer
        NavigationEventObserverProxy avaiableProxy = null;

        // The loop runs to the end even after a match so every expired proxy is collected. With
        // entries [expired A, available B, expired C] it returns B and removes A and C.
        for (NavigationEventObserverProxy currentProxy : mProxyObservers) {
            if (currentProxy.isObserverExpired()) {
                Logger.info("HomeEventObserversCache",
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

            // Only the first accepting observer is chosen, so registration order decides priority.
            if (currentProxy.getObserver().isAvailableForHomeEvent(context, intent)) {
                avaiableProxy = currentProxy;
            }
        }

        // remove the disposed observers from cache
        mProxyObservers.removeAll(disposedProxies);

        return avaiableProxy;
    }

    private HomeEventObserversCache() {
    }

    public static HomeEventObserversCache getInstance() {
        return INSTANCE;
    }
}
