package com.huawei.android.launcher.quickstep.enums;

/**
 * Fling phase of a swipe-up gesture from an app: INITIAL until the finger moves, GO once the
 * window flies home, NONE / NONE_STOP while no fling applies, STOP once a fling was stopped.
 */
public enum FlingMode {
    FLING_MODE_INITIAL,
    FLING_MODE_NONE,
    FLING_MODE_NONE_STOP,
    FLING_MODE_GO,
    FLING_MODE_STOP
}
