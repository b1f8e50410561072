/*
 * Long-click counterpart of the click cache, which LongClickEventObserverManager fills and
 * ClickEventDispatcher.dispatchLongClickEvent searches. Each search returns the first live
 * observer whose isAvailableForLongClickEvent accepts the view. On the way, it drops the expired
 * temporary proxies it meets.
 */
package com.huawei.android.launcher.decouple.click;

import android.view.View;

import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserver;
import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserverCache;
import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserverProxy;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 仅给观察者的收集类使用
 */
public class LongClickEventObserversCache extends BaseEventObserverCache {

    private static final LongClickEventObserversCache INSTANCE = new LongClickEventObserversCache();

    private LongClickEventObserversCache() {

    }

    @Override
    public void removeObserver(BaseEventObserver observer) {
        // Only ClickEventObserver instances are removed here, and other types or null return
        // without a change.
        if (!(observer instanceof ClickEventObserver)) {
            return;
        }
        super.removeObserver(observer);
    }

    /**
     * 寻找合适的未失效的观察者
     * <p>
     * 如果有多个则只获取第一个
     *
     * @param clickView 点击的view
     * @return 第一个找出可用的观察者
     */
    public BaseEventObserverProxy findAvailableProxy(View clickView) {
        if (isCacheEmpty()) {
            // This returns null rather than an empty Optional, so callers must test for null.
            return null;
        }
        BaseEventObserverProxy availableProxy = null;
        List<BaseEventObserverProxy> tempList = new ArrayList<>(8);
        // Every proxy is visited even after a match: with A accepting and B expired, A is returned
        // and B is still removed.
        for (BaseEventObserverProxy observerProxy : mProxyObservers) {
            if (observerProxy.isObserverExpired()) {
                Logger.info("LongClickEventObserversCache", String.format(Locale.ENGLISH, "expired proxy: %s", observerProxy.getObserver().getClass().getName()));
                tempList.add(observerProxy);
            } else {
                // Once a proxy has been chosen, later observers are not asked, so registration
                // order decides which one wins.
                if (availableProxy == null && observerProxy.getObserver() instanceof ClickEventObserver) {
                    ClickEventObserver eventObserver = (ClickEventObserver) observerProxy.getObserver();
                    if (eventObserver.isAvailableForLongClickEvent(clickView)) {
                        Logger.info("LongClickEventObserversCache", String.format(Locale.ENGLISH, "availableProxy is null and available for longClick event"));
                        availableProxy = observerProxy;
                    }
                }
            }
        }
        // Expired proxies are removed in one call after the loop, which reads a snapshot of the
        // list.
        mProxyObservers.removeAll(tempList);
        return availableProxy;
    }

    public static LongClickEventObserversCache getInstance() {
        return INSTANCE;
    }
}
