/*
 * Serves as the single entry point for registering and unregistering observers against one cache,
 * which each subclass names by overriding getBaseEventObserverCache. The cache is fetched once in
 * the constructor and kept. A stop callback from the lifecycle triggers a sweep of expired
 * temporary observers on a background pool.
 */
package com.huawei.android.launcher.decouple.baseobserver;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.android.launcher.lifecycle.Lifecycle;

/**
 * 观察者的管理类
 */
public abstract class BaseEventObserverManager implements Lifecycle {

    private BaseEventObserverCache mBaseEventObserverCache;

    public BaseEventObserverManager() {
        // The override runs before the subclass constructor body, so it must not rely on subclass
        // instance fields; if it returns null, every method here becomes a no-op.
        mBaseEventObserverCache = getBaseEventObserverCache();
    }

    /**
     * 注册长期观察者，一直存活 Activity/View/Fragment 使用永久观察者
     */
    public void registerPermanent(BaseEventObserver eventObserver) {
        if (eventObserver == null) {
            return;
        }

        if (mBaseEventObserverCache == null) {
            return;
        }

        mBaseEventObserverCache.addPermanentObserver(eventObserver);
    }


    public void unRegister(BaseEventObserver eventObserver) {
        if (eventObserver == null) {
            return;
        }

        if (mBaseEventObserverCache == null) {
            return;
        }
        mBaseEventObserverCache.removeObserver(eventObserver);
    }

    /**
     * 清除过期的临时观察者
     */
    public void clearExpiredObservers() {
        // The sweep runs on AsyncTask's shared thread pool, off the calling thread, and hands
        // nothing back to it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (mBaseEventObserverCache == null) {
                    return null;
                }
                mBaseEventObserverCache.clearExpiredObservers();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPostStop(Context context) {
        clearExpiredObservers();
    }

    /**
     * 获取相关的观察者cache
     * @return 观察者cache
     */
    public abstract BaseEventObserverCache getBaseEventObserverCache();
}
