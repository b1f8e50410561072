/*
 * Lazily created singleton manager bound to the click-event cache, so registerPermanent,
 * unRegister and the expiry sweep all act on ClickEventObserversCache.
 */
package com.huawei.android.launcher.decouple.click;

import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserverCache;
import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserverManager;

/**
 * 观察者的管理类
 */
public class ClickEventObserverManager extends BaseEventObserverManager {

    private ClickEventObserverManager() {

    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the instance
         * once under class-initialisation locking.
         */
        private static final ClickEventObserverManager INSTANCE = new ClickEventObserverManager();
    }

    public static ClickEventObserverManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public BaseEventObserverCache getBaseEventObserverCache() {
        return ClickEventObserversCache.getInstance();
    }
}
