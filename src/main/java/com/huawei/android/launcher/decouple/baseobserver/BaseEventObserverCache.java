/*
 * Keeps the list of proxied observers that the click and long-click caches extend and search.
 * Observers come in through addPermanentObserver and leave through removeObserver or the expiry
 * sweep in clearExpiredObservers. They are matched by reference identity rather than by equals.
 * The list is a copy-on-write list, so the background sweep started by the manager can iterate
 * while the UI side adds or removes entries.
 */
package com.huawei.android.launcher.decouple.baseobserver;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 观察者的缓存列表工具类
 */
public class BaseEventObserverCache {
    /**
     * Copy-on-write means each loop below walks a snapshot, so removals made during or after a
     * loop do not throw ConcurrentModificationException.
     */
    protected List<BaseEventObserverProxy> mProxyObservers = new CopyOnWriteArrayList<>();

    /**
     * 注册长期观察者，一直存活 Activity/View/Fragment 使用永久观察者
     *
     * @param observer 观察者
     */
    protected void addPermanentObserver(BaseEventObserver observer) {
        addObserver(observer, 0);
    }

    /**
     * 添加观察者
     *
     * @param observer      观察者
     * @param observerType  0 为永久观察者, 非0 为临时观察者
     */
    private void addObserver(BaseEventObserver observer, int observerType) {
        if (observer == null) {
            return;
        }

        // Registering the same instance twice only logs, and the first proxy is kept with its
        // original type and timestamp.
        BaseEventObserverProxy existProxy = findProxy(observer);
        if (existProxy != null) {
            Logger.info("BaseEventObserverCache ",
                    String.format(Locale.ENGLISH, "click event observer %s, type: %d exist in cache",
                            observer.getClass().getName(), observerType));
        } else {
            mProxyObservers.add(new BaseEventObserverProxy(observer, observerType));
        }
    }

    /**
     * 删除观察者
     *
     * @param observer 要删除的观察者，通常被代理的观察者功能已经完成，可以进行删除动作了
     */
    public void removeObserver(BaseEventObserver observer) {
        if (observer == null) {
            return;
        }
        BaseEventObserverProxy existProxy = findProxy(observer);
        if (existProxy != null) {
            mProxyObservers.remove(existProxy);
        }
    }

    /**
     * 查找观察者对应的代理类
     */
    private BaseEventObserverProxy findProxy(BaseEventObserver observer) {
        if (observer == null) {
            return null;
        }
        // The comparison uses ==, so two distinct observers that are equal are tracked separately.
        for (BaseEventObserverProxy observerProxy : mProxyObservers) {
            // 判断是否为要查找的观察者
            if (observerProxy.getObserver() == observer) {
                return observerProxy;
            }
        }
        return null;
    }

    /**
     * 清除过期的临时观察者
     */
    public void clearExpiredObservers() {
        Logger.info("BaseEventObserverCache ",
                String.format(Locale.ENGLISH, "%s clearExpiredObservers", getClass().getName()));
        if (isCacheEmpty()) {
            return;
        }
        // Expired proxies are collected first and removed in one call after the loop, so the list
        // is copied once rather than once per removal.
        List<BaseEventObserverProxy> tempList = new ArrayList<>(8);
        for (BaseEventObserverProxy observerProxy : mProxyObservers) {
            if (observerProxy.isObserverExpired()) {
                tempList.add(observerProxy);
            }
        }
        mProxyObservers.removeAll(tempList);
    }

    protected boolean isCacheEmpty() {
        return mProxyObservers.isEmpty();
    }
}
