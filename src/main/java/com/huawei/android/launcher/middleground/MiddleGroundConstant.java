/*
 * Holds one public spring interpolator, created once with arguments 110 and 16, that any class can
 * share.
 */
package com.huawei.android.launcher.middleground;

import com.huawei.animation.physical.interpolator.SpringInterpolator;

/**
 * middle ground constant
 *
 */
public class MiddleGroundConstant {
    public static final SpringInterpolator MIDDLE_GROUND_INTERPOLATOR = new SpringInterpolator(110f, 16f);
}
