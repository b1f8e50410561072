package com.huawei.android.launcher.quickstep.anim;

import android.animation.ValueAnimator;
import android.util.FloatProperty;

import com.huawei.animation.physical.interpolator.SpringInterpolator;

/**
 * Animates a float property of an object through the given values on a spring: the spring of the
 * params (stiffness, damping, smallest visible change) gives the easing and the duration.
 *
 * @param <T> the type of the object animated
 */
public class SpringObjectAnimator<T> extends ValueAnimator {
    public SpringObjectAnimator(T object, FloatProperty<T> property, SpringAnimatorParams params, float... values) {
        SpringInterpolator interpolator = new SpringInterpolator(params.getStiffness(), params.getDamping(), 1f, 0f,
                params.getMinimumVisibleChange());
        setFloatValues(values);
        setInterpolator(interpolator);
        setDuration((long) interpolator.getDuration());
        addUpdateListener(animation -> property.setValue(object, (float) animation.getAnimatedValue()));
    }
}
