/*
 * Stand-in for the log helper of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language.utils.Logger): writes to android.util.Log.
 */
package com.huawei.android.dynamicfeature.plugin.language.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
