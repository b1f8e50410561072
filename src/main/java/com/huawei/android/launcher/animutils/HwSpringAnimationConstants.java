/*
 * Holds two shared, mutable static float arrays, of length two and five, that start filled with
 * zeros.
 */
package com.huawei.android.launcher.animutils;

/**
 * HwSpringAnimationConstants
 */
public class HwSpringAnimationConstants {
    /**
     * save const springAnim value
     */
    public static final float[] APP_TO_RECENT_ANIM_FRACTION_CACHE = new float[2];
    public static final float[] APP_TO_RECENT_LANDSCAPE_ANIM_FRACTION_CACHE = new float[5];
}
