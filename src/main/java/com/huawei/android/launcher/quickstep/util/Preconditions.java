package com.huawei.android.launcher.quickstep.util;

import android.os.Looper;

/**
 * Checks of the thread a call runs on.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws unless called on the main thread.
     */
    public static void assertUiThread() {
        if (!isSameLooper(Looper.getMainLooper())) {
            throw new IllegalStateException("Not called on the UI thread");
        }
    }

    public static boolean isSameLooper(Looper looper) {
        return Looper.myLooper() == looper;
    }
}
