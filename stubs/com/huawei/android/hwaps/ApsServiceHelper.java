/*
 * Stand-in for Huawei's com.huawei.android.hwaps.ApsServiceHelper, which tells the vendor's frame-rate
 * and power service (APS) when an animation starts and ends. No such service here: calls are logged.
 */
package com.huawei.android.hwaps;

import android.util.Log;

public class ApsServiceHelper {
    private static final String TAG = "ApsServiceHelper";

    public static void notifyAnimationBegin(String scene, int id) {
        Log.d(TAG, "begin " + scene + " " + id);
    }

    public static void notifyAnimationEnd(String scene, int id) {
        Log.d(TAG, "end " + scene + " " + id);
    }

    public static void setViewAnimationState(String scene, int state) {
        Log.d(TAG, "state " + scene + " " + state);
    }
}
