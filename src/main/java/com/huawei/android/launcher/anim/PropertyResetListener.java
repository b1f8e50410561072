package com.huawei.android.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;

/**
 * Sets a property of the animated object back to a value when its animation ends.
 *
 * @param <T> type of the animated object
 * @param <V> type of the property's value
 */
public class PropertyResetListener<T, V> extends AnimatorListenerAdapter {
    private final Property<? super T, V> mPropertyToReset;
    private final V mResetToValue;

    public PropertyResetListener(Property<? super T, V> propertyToReset, V resetToValue) {
        mPropertyToReset = propertyToReset;
        mResetToValue = resetToValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation instanceof ObjectAnimator) {
            mPropertyToReset.set((T) ((ObjectAnimator) animation).getTarget(), mResetToValue);
        }
    }
}
