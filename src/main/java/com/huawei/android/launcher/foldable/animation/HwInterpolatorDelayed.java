/*
 * Wraps an interpolator so it returns 0 until the fraction reaches the delay, then stretches the
 * rest to 0..1. For example, with delay 0.25 a fraction of 0.625 feeds 0.5 to the inner curve.
 */
package com.huawei.android.launcher.foldable.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class HwInterpolatorDelayed extends LinearInterpolator {

    private float mDelayRate;

    private Interpolator mInterpolator;

    HwInterpolatorDelayed(float delay, Interpolator interpolator) {
        mDelayRate = delay;
        mInterpolator = interpolator;
    }

    @Override
    public float getInterpolation(float fraction) {
        if (Float.compare(fraction, mDelayRate) < 0) {
            return 0.0f;
        }
        // A delay of 1 or more passes the fraction unchanged, which avoids a zero divisor.
        if (Float.compare(mDelayRate, 1f) < 0) {
            fraction = (fraction - mDelayRate) / (1f - mDelayRate);
        }

        return mInterpolator.getInterpolation(fraction);
    }
}
