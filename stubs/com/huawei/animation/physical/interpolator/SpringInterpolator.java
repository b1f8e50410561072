/*
 * Stand-in for Huawei's physical animation library (com.huawei.animation.physical), which no
 * registry serves: the curve of a damped spring (see SpringModel) as an interpolator.
 */
package com.huawei.animation.physical.interpolator;

import com.huawei.animation.physical.SpringModel;

public class SpringInterpolator extends PhysicalInterpolatorBase<SpringInterpolator> {
    /**
     * Settled once within this share of the distance (or of 1 for no distance).
     */
    private static final float DEFAULT_VALUE_THRESHOLD_RATIO = 0.001f;

    public SpringInterpolator(float stiffness, float damping) {
        this(stiffness, damping, 1f);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos) {
        this(stiffness, damping, endPos, 0f);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity) {
        this(stiffness, damping, endPos, velocity,
            DEFAULT_VALUE_THRESHOLD_RATIO * (endPos == 0f ? 1f : Math.abs(endPos)));
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity, float valueThreshold) {
        super(new SpringModel(stiffness, damping, endPos, velocity, valueThreshold));
    }
}
