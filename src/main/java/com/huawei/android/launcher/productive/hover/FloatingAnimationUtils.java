/*
 * Builds the animator shared by floating enter and exit: a single 250 ms run with no repeats,
 * eased by a cubic Bézier curve, with the caller choosing direction through the start and end
 * values.
 */
package com.huawei.android.launcher.productive.hover;

import android.animation.ValueAnimator;

import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

/**
 * Utils class for floating animation.
 *
 */
class FloatingAnimationUtils {
    public static ValueAnimator ofFloat(float startValue, float endValue) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(250);
        animator.setRepeatCount(0);
        animator.setInterpolator(new CubicBezierInterpolator(0.52f, 0.36f, 0.1f, 1.0f));
        return animator;
    }
}
