package com.huawei.android.launcher.quickstep.hwext;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * The property is read once at class load, so later changes need a process restart.
 */
public final class GestureConstant {
    // windowHeight * 1.4 for normal screen, windowHeight * 1.8 for curve screen
    public static final float BOTTOM_WINDOW_SINGLE_HAND_RATIO
            = SystemPropertiesEx.getInt("ro.config.curved_screen", 0) == 1 ? 1.8f : 1.4f;
}
