/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a spring on a property of a view counted in whole pixels, such as its scroll.
 */
package com.huawei.animation.physical;

import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

public class HwSpringPixelAnimation extends DynamicAnimation<HwSpringPixelAnimation> {
    private final View mView;

    private final FloatPropertyCompat<View> mProperty;

    private final float mEndPosition;

    private float mStartVelocity;

    public HwSpringPixelAnimation(View view, FloatPropertyCompat<View> property, float stiffness, float damping,
        float endPosition) {
        super(view, property, stiffness, damping);
        mView = view;
        mProperty = property;
        mEndPosition = endPosition;
        setValueThreshold(1f);
    }

    /**
     * Where the run starts and how fast (pixels per second).
     */
    public void setAnimParam(float startValue, float velocity) {
        mProperty.setValue(mView, Math.round(startValue));
        mStartVelocity = velocity;
    }

    public void start() {
        animateTo(mEndPosition, mStartVelocity);
    }

    @Override
    public float getValue() {
        return mProperty.getValue(mView);
    }

    @Override
    protected void writeValue(float value) {
        mProperty.setValue(mView, Math.round(value));
    }
}
