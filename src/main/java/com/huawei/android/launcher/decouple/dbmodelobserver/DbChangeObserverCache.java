package com.huawei.android.launcher.decouple.dbmodelobserver;

import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.entity.IDbChangeCallback;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DbChangeObserverCache can manage (add/remove) DbChangeObserver Cache. when the
 * other class want to receive the DBChangeEvent, it should add itself to DbChangeObserver Cache
 */
public class DbChangeObserverCache {
    /**
     * Copy-on-write, so dispatch can snapshot and iterate while observers are added or removed
     * elsewhere.
     */
    private List<IDbChangeCallback> mDbChangeObservers = new CopyOnWriteArrayList<>();

    private DbChangeObserverCache() {
        Logger.verbose("DbChangeObserverCache");
    }

    /**
     * Runs from the static block below during class initialization. An external getInstance call
     * therefore returns only after the form notifier is registered, and only when ability forms
     * are enabled.
     */
    private static void initiateObserverCache() {
        if (RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            getInstance().addObserver(new FormUpdateNotifier());
        }
    }

    static {
        initiateObserverCache();
    }

    /**
     * Get the single instance of the DbChangeObserverCache
     *
     * @return DbChangeObserverCache
     */
    public static DbChangeObserverCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * add the observer who want to receive the DBChangeEvent to DbChangeObserver Cache
     *
     * @param observer DbChangeObsever
     */
    public void addObserver(IDbChangeCallback observer) {
        if (observer == null) {
            Logger.info("DbChangeObserverCache", "addObserver, observer is null.");
            return;
        }

        for (IDbChangeCallback currentObserver : mDbChangeObservers) {
            if (currentObserver == null) {
                continue;
            }

            // Duplicates are judged by class, not identity. A second instance of an already cached
            // class is refused, so at most one observer per class is cached.
            if (observer.getClass().equals(currentObserver.getClass())) {
                Logger.info("DbChangeObserverCache", String.format(Locale.ENGLISH,
                        "%s observer has existed in cache", observer.getClass().getName()));
                return;
            }
        }

        Logger.info("DbChangeObserverCache", String.format(Locale.ENGLISH,
                "add observer %s to cache", observer.getClass().getName()));
        mDbChangeObservers.add(observer);
    }

    /**
     * remove the observer from DbChangeObserver Cache. when you call the method,
     * so you will not receive DB change Event
     *
     * @param observer DbChangeObsever
     */
    public void removeObserver(IDbChangeCallback observer) {
        if (observer == null) {
            Logger.warn("DbChangeObserverCache", "removeObserver, observer is null.");
            return;
        }

        // Removal matches the given object by equals, not by class as addObserver does.
        mDbChangeObservers.remove(observer);
    }

    /**
     * Get Cloned DbChange Observers from the cache
     *
     * @return List[DbChangeObserver]
     */
    public List<IDbChangeCallback> getClonedDbChangeObservers() {
        // A fresh list on every call. Changes to it do not reach the cache.
        return new ArrayList<>(mDbChangeObservers);
    }

    private static class SingletonHolder {
        private static final DbChangeObserverCache INSTANCE = new DbChangeObserverCache();
    }
}
