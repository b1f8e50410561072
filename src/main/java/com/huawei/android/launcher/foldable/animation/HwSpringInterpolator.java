/*
 * Damped spring curve: 2^(-10·t^v)·sin(2π(t^v − f/4)/f) + 1. At t=0 the sine is −1, so it starts
 * at 0. It then overshoots and settles within about 0.001 of 1 at t=1. The factor f sets the wave
 * period and the velocity v warps time.
 */
package com.huawei.android.launcher.foldable.animation;

import android.view.animation.Interpolator;

public class HwSpringInterpolator implements Interpolator {
    private float mFactor;

    private float mVelocity;

    /**
     * The spring with velocity 2, so that t^v is t².
     */
    public HwSpringInterpolator(float factor) {
        this(factor, 2.0F);
    }

    public HwSpringInterpolator(float factor, float velocity) {
        // The factor is a divisor, so 0 becomes 1.
        if (Float.compare(factor, 0.0F) != 0) {
            mFactor = factor;
        } else {
            mFactor = 1.0F;
        }

        mVelocity = velocity;
    }

    @Override
    public float getInterpolation(float fraction) {
        // Negative fractions give 0.
        if (Float.compare(fraction, 0.0F) < 0) {
            return 0.0F;
        }
        double value = Math.pow(2f, -10f * Math.pow(fraction, mVelocity)) * Math.sin(
                (Math.PI * 2 * (Math.pow(fraction, mVelocity) - (mFactor / 4f))) / mFactor) + 1;
        return (float) value;
    }
}
