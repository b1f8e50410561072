/*
 * Stand-in for Huawei's physical animation library (com.huawei.animation.physical), which no
 * registry serves: the curve of a fling slowed by friction (see FlingModel) as an interpolator.
 */
package com.huawei.animation.physical.interpolator;

import com.huawei.animation.physical.FlingModel;

public class FlingInterpolator extends PhysicalInterpolatorBase<FlingInterpolator> {
    /**
     * The fling ends when slower than this, in distance per second.
     */
    private static final float DEFAULT_VELOCITY_THRESHOLD = 1f;

    public FlingInterpolator(float initVelocity, float friction) {
        super(new FlingModel(initVelocity, friction, DEFAULT_VELOCITY_THRESHOLD));
    }
}
