/*
 * Lazily creates one UserManagerCompat per process and hands that same instance to every caller.
 */
package com.huawei.android.launcher.common.manager.user;

import android.content.Context;

import com.huawei.android.launcher.compat.UserManagerCompat;

/**
 * Makes the one UserManagerCompat of the process, bound to the application context.
 */
public final class UserManagerCompatFactory {
    private static final Object LOCK = new Object();
    private static UserManagerCompat sInstance;

    private UserManagerCompatFactory() {
    }

    public static UserManagerCompat getInstance(Context context) {
        // The lock stops two threads from each creating an instance.
        synchronized (LOCK) {
            if (sInstance == null) {
                // The application context is kept rather than the caller's, so holding it does not
                // keep an activity alive. Contexts passed on later calls are ignored.
                sInstance = new UserManagerCompatVN(context.getApplicationContext());
            }
            return sInstance;
        }
    }
}
