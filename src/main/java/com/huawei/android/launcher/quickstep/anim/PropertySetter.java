package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;

import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;

/**
 * The base setter applies values at once and ignores the interpolator. NO_ANIM_PROPERTY_SETTER is
 * a shared instance of it.
 */
public class PropertySetter {
    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    /**
     * Interface for setting up or animating a property value on an object.
     */
    public <T> void setFloat(T object, Property<T, Float> property,
            float value, TimeInterpolator interpolator) {
        // A null object or property is silently ignored.
        if (object == null || property == null) {
            return;
        }
        property.set(object, value);
    }

    /**
     * Implementation of PropertySetter that allows setting up animations for properties.
     * It uses the property values and target animations values to create the animation and adds to a builder.
     */
    public static class AnimatedPropertySetter extends PropertySetter {

        private final long mDuration;
        private final AnimatorSetBuilder mStateAnimator;

        /**
         * Every animator created by this setter uses this one duration.
         */
        public AnimatedPropertySetter(long duration, AnimatorSetBuilder animatorSetBuilder) {
            mDuration = duration;
            mStateAnimator = animatorSetBuilder;
        }

        @Override
        public <T> void setFloat(T target, Property<T, Float> property, float value,
                TimeInterpolator interpolator) {
            if (property == null) {
                return;
            }
            // A property already at the target value adds no animator, which keeps the builder
            // free of no-op animations.
            if (Float.compare(property.get(target), value) == 0) {
                return;
            }
            Animator anim = ObjectAnimator.ofFloat(target, property, value);
            anim.setDuration(mDuration).setInterpolator(interpolator);
            // The animator is only collected here; whoever owns the builder starts it.
            mStateAnimator.play(anim);
        }
    }
}
