/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a fling slowed by friction, whose speed falls as v0 * e^(-rate * t) with a
 * rate proportional to the friction, until it drops below the velocity threshold.
 */
package com.huawei.animation.physical;

public class FlingModel implements PhysicalModel {
    /**
     * Decay rate per second for a friction of 1.
     */
    private static final float FRICTION_SCALE = 4.2f;

    private final float mInitVelocity;

    private final float mRate;

    private final float mDuration;

    public FlingModel(float initVelocity, float friction, float velocityThreshold) {
        mInitVelocity = initVelocity;
        mRate = FRICTION_SCALE * Math.max(friction, 1e-3f);
        float speed = Math.abs(initVelocity);
        float threshold = Math.abs(velocityThreshold);
        mDuration = (speed <= threshold || threshold == 0f) ? 0f : (float) (Math.log(speed / threshold) / mRate);
    }

    @Override
    public float getPosition(float seconds) {
        return (float) (mInitVelocity / mRate * (1 - Math.exp(-mRate * seconds)));
    }

    @Override
    public float getVelocity(float seconds) {
        return (float) (mInitVelocity * Math.exp(-mRate * seconds));
    }

    @Override
    public float getEstimatedDuration() {
        return mDuration * 1000f;
    }

    @Override
    public float getEndPosition() {
        return getPosition(mDuration);
    }
}
