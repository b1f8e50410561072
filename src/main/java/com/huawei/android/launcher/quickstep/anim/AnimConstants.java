/*
 * Holds one float constant, the square root of 5.12E08, computed once.
 */
package com.huawei.android.launcher.quickstep.anim;

/**
 *
 * Anim constants class
 *
 */
public final class AnimConstants {
    public static final float MAX_GESTURE_SPEED_TOTAL = (float) Math.sqrt(5.12E08);
}
