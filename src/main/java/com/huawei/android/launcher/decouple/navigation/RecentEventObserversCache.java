/*
 * Singleton cache for recent events. While GestureUtil.isGestureNav() is true it ignores adds and
 * removes, and findAvaiableProxy picks the observer that should receive a recent event.
 */
package com.huawei.android.launcher.decouple.navigation;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class RecentEventObserversCache extends NavigationEventObserversCache {
    private static final RecentEventObserversCache INSTANCE = new RecentEventObserversCache();
    private RecentEventObserversCache() { }

    @Override
    protected void addObserver(NavigationEventObserver observer) {
        if (GestureUtil.isGestureNav()) {
            return;
        }
        super.addObserver(observer);
    }

    @Override
    protected void addPermanentObserver(NavigationEventObserver observer) {
        if (GestureUtil.isGestureNav()) {
            return;
        }
        super.addPermanentObserver(observer);
    }

    @Override
    protected void removeObserver(NavigationEventObserver observer) {
        // Removal is skipped as well, so an entry added while the check was false stays until it
        // expires or until a later removal runs with the check false.
        if (GestureUtil.isGestureNav()) {
            return;
        }
        super.removeObserver(observer);
    }

    /**
     * Walks the whole list once. Expired proxies are logged and collected for removal, and the
     * first live proxy whose observer reports isAvailableForRecentEvent becomes the result. The
     * walk goes on after a match so that every expired entry is still pruned. Returns null when
     * the cache is empty or no live observer accepts.
     */
    public NavigationEventObserverProxy findAvaiableProxy() {
        NavigationEventObserverProxy targetProxyObserver = null;

        if (isCacheEmpty()) {
            return targetProxyObserver;
        }

        List<NavigationEventObserverProxy> needRemovedProxy = new ArrayList<>(8);
        for (NavigationEventObserverProxy eventObserverProxy : mProxyObservers) {
            if (eventObserverProxy.isObserverExpired()) {
                Logger.info("RecentEventObserversCache", String.format(Locale.ENGLISH, "expired proxy: %s",
                        eventObserverProxy.getObserver().getClass().getName()));
                needRemovedProxy.add(eventObserverProxy);
            } else if (targetProxyObserver == null && eventObserverProxy.getObserver().isAvailableForRecentEvent()) {
                targetProxyObserver = eventObserverProxy;
            }
        }
        mProxyObservers.removeAll(needRemovedProxy);
        return targetProxyObserver;
    }

    public static RecentEventObserversCache getInstance() {
        return INSTANCE;
    }
}
