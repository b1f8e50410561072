/*
 * Stand-in for Huawei's dynamic animation library class com.huawei.dynamicanimation.interpolator.
 * SpringInterpolator, which no registry serves: the same damped spring curve as the physical
 * animation library's SpringInterpolator stand-in, which it extends.
 */
package com.huawei.dynamicanimation.interpolator;

public class SpringInterpolator extends com.huawei.animation.physical.interpolator.SpringInterpolator {
    public SpringInterpolator(float stiffness, float damping) {
        super(stiffness, damping);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos) {
        super(stiffness, damping, endPos);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity) {
        super(stiffness, damping, endPos, velocity);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity, float valueThreshold) {
        super(stiffness, damping, endPos, velocity, valueThreshold);
    }
}
