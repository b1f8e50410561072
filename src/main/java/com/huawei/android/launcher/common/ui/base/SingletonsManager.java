/*
 * Eager registry of ISingleton instances. It calls releaseResource on each one, in registration
 * order, whenever a launcher activity is destroyed.
 */
package com.huawei.android.launcher.common.ui.base;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingletonsManager {
    private static final SingletonsManager INSTANCE = new SingletonsManager();
    /**
     * Copy-on-write, so a singleton registering during a release loop is not visited in that loop.
     */
    private List<ISingleton> mSingletons = new CopyOnWriteArrayList<>();

    private SingletonsManager() {
    }

    public static SingletonsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores null and any singleton already held.
     */
    public void register(ISingleton singleton) {
        if (singleton == null) {
            return;
        }

        if (!mSingletons.contains(singleton)) {
            mSingletons.add(singleton);
        }
    }

    /**
     * Entries stay registered afterwards, so each later call reaches them again.
     */
    public void releaseResource(Context context) {
        for (ISingleton iSingleton : mSingletons) {
            iSingleton.releaseResource(context);
        }
    }
}
