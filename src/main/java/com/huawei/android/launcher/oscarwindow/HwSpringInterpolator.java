/*
 * Spring-like easing curve whose oscillation decays toward 1 as the input grows, with mFactor
 * setting the oscillation period.
 */
package com.huawei.android.launcher.oscarwindow;

import android.view.animation.Interpolator;

/**
 * HwSpringInterpolator
 */
public class HwSpringInterpolator implements Interpolator {
    float mFactor;

    public HwSpringInterpolator(float factor) {
        mFactor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        if (input < 0) {
            return 0;
        }

        // At input 0 the sine term is sin(-π/2) = -1, so the curve starts at exactly 0.
        double buff = Math.pow(2, Math.pow(input, 2) * -10);
        return (float) (buff * Math.sin((Math.pow(input, 2) - mFactor / 4) * (2 * Math.PI) / mFactor) + 1);
    }
}
