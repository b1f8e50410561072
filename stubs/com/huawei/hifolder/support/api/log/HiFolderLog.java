// Stand-in for the HMS client's log facade: prints through LogAdaptor once init ran, else straight to logcat.
package com.huawei.hifolder.support.api.log;

import android.content.Context;
import android.util.Log;

public final class HiFolderLog {
    private static final LogAdaptor ADAPTOR = new LogAdaptor();

    private static volatile boolean initialized;

    private HiFolderLog() {
    }

    public static void init(Context context, int priority, String moduleName) {
        ADAPTOR.init(context, priority, moduleName);
        initialized = true;
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (initialized) {
            ADAPTOR.println(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
    }
}
