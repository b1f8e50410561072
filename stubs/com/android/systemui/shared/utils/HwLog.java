/*
 * Stand-in for the system UI's shared log helper com.android.systemui.shared.utils.HwLog (not served by
 * any registry): writes to android.util.Log.
 */
package com.android.systemui.shared.utils;

import android.util.Log;

public class HwLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
