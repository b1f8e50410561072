/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.VibratorEx (named effects of the
 * vendor's haptic engine), which no registry serves. This device has no such engine: no effect
 * type is supported, so callers use the plain Android vibrator instead.
 */
package com.huawei.android.os;

import android.util.Log;

public class VibratorEx {
    private static final String TAG = "VibratorEx";

    public boolean isSupportHwVibrator(String type) {
        return false;
    }

    /**
     * Plays the named effect; none is supported here, so it is only logged.
     */
    public void setHwVibrator(String type) {
        Log.w(TAG, "no vendor haptic engine for effect " + type);
    }
}
