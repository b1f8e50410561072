/*
 * Stand-in for com.huawei.hwddmp.dfilesdk.HmtpSdkLog of the distributed file SDK, which no
 * registry serves: the SDK's log, written to android.util.Log.
 */
package com.huawei.hwddmp.dfilesdk;

import android.util.Log;

public final class HmtpSdkLog {
    private HmtpSdkLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
