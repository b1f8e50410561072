/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.util.JlogEx (the system's jank and
 * performance log), which no registry serves: it writes each record to the Android log.
 */
package com.huawei.android.util;

import android.util.Log;

public class JlogEx {
    private static final String TAG = "Jlog";

    /**
     * Logs the message under the given log id; answers the number of bytes written.
     */
    public static int d(int logId, String message) {
        return Log.d(TAG, logId + ": " + message);
    }
}
