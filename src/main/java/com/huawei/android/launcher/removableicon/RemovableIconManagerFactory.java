/*
 * Supplies the RemovableIconManager implementation through a Singleton holder whose create hook
 * builds a RemovableIconManagerImpl from the Context passed to get.
 */
package com.huawei.android.launcher.removableicon;

import android.content.Context;

import com.huawei.android.launcher.common.utils.Singleton;

public final class RemovableIconManagerFactory {

    /**
     * The anonymous subclass only defines how to build the instance; reuse across calls depends on
     * Singleton.
     */
    private static final Singleton<Context, RemovableIconManager> SINGLETON = new Singleton<Context, RemovableIconManager>() {

        @Override
        protected RemovableIconManager create(Context context) {
            return new RemovableIconManagerImpl(context);
        }
    };

    /**
     * Package-private, so outside code reaches it through RemovableIconManager.getInstance.
     */
    static RemovableIconManager get(Context context) {
        return SINGLETON.get(context);
    }
}
