// Stand-in for the HMS client's log level names.
package com.huawei.hifolder.support.api.log;

import android.util.Log;

public final class LogLevel {
    private LogLevel() {
    }

    /**
     * The one-letter logcat name of an android.util.Log priority; "?" for an unknown one.
     */
    public static String priorityToString(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }
}
