/*
 * Both static methods take blur settings for a surface or a view, read none of them and keep no
 * state, so calls may come in any order.
 */
package com.huawei.android.animation;

import android.view.SurfaceControl;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

// Motion blur stub: every call is only logged.
public class HwMotionBlurClient {
    private static final String TAG = "HwMotionBlurClient";

    public static void setMotionBlurSc(SurfaceControl sc, int radius, int sampling, int offsetX) {
        Logger.info(TAG, "setMotionBlurSc");
    }

    /**
     * No argument is dereferenced, so a null view leaves nothing to fail.
     */
    public static void setMotionBlurEnabled(View view, boolean enabled, float ratio, int sampling, int offsetX) {
        Logger.info(TAG, "setMotionBlurEnabled");
    }
}
