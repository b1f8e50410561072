/*
 * Fans each observer registration out to four event caches (back, home, recent, gesture) and
 * prunes their expired entries. regist calls addObserver on each cache, registPermanent calls
 * addPermanentObserver, and unRegist calls removeObserver, so one observer is handled the same way
 * in all four. Pruning runs on the AsyncTask thread pool and is started from onPostStop, so the
 * caches are walked off the calling thread while registration may still happen on it.
 */
package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.android.launcher.lifecycle.Lifecycle;

public class NavigationEventObserverManager implements Lifecycle {
    private static final NavigationEventObserverManager INSTANCE = new NavigationEventObserverManager();

    private NavigationEventObserverManager() { }

    /**
     * Each cache keeps its own proxy, so one call can make up to four entries;
     * RecentEventObserversCache skips the add while gesture navigation is on.
     */
    public void regist(NavigationEventObserver observer) {
        if (observer == null) {
            return;
        }
        BackEventObserversCache.getInstance().addObserver(observer);
        HomeEventObserversCache.getInstance().addObserver(observer);
        RecentEventObserversCache.getInstance().addObserver(observer);
        GestureEventObserversCache.getInstance().addObserver(observer);
    }

    public void unRegist(NavigationEventObserver observer) {
        if (observer == null) {
            return;
        }
        BackEventObserversCache.getInstance().removeObserver(observer);
        HomeEventObserversCache.getInstance().removeObserver(observer);
        RecentEventObserversCache.getInstance().removeObserver(observer);
        GestureEventObserversCache.getInstance().removeObserver(observer);
    }

    public void registPermanent(NavigationEventObserver observer) {
        if (observer == null) {
            return;
        }
        BackEventObserversCache.getInstance().addPermanentObserver(observer);
        HomeEventObserversCache.getInstance().addPermanentObserver(observer);
        RecentEventObserversCache.getInstance().addPermanentObserver(observer);
        GestureEventObserversCache.getInstance().addPermanentObserver(observer);
    }

    /**
     * Returns at once: the four caches are pruned in order on a pool thread, and nothing waits for
     * the result or reports it.
     */
    public void clearExpiredObserveres() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BackEventObserversCache.getInstance().clearExpiredObservers();
                HomeEventObserversCache.getInstance().clearExpiredObservers();
                RecentEventObserversCache.getInstance().clearExpiredObservers();
                GestureEventObserversCache.getInstance().clearExpiredObservers();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPostStop(Context context) {
        clearExpiredObserveres();
    }

    public static NavigationEventObserverManager getInstance() {
        return INSTANCE;
    }
}
