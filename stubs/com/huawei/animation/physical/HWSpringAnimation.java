/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a spring that carries a free-standing value (see DynamicAnimation).
 */
package com.huawei.animation.physical;

import androidx.dynamicanimation.animation.FloatValueHolder;

public class HWSpringAnimation extends DynamicAnimation<HWSpringAnimation> {
    private final FloatValueHolder mHolder;

    private float mStartValue;

    private float mEndValue;

    public HWSpringAnimation(float stiffness, float damping) {
        this(new FloatValueHolder(), stiffness, damping);
    }

    private HWSpringAnimation(FloatValueHolder holder, float stiffness, float damping) {
        super(holder, new androidx.dynamicanimation.animation.FloatPropertyCompat<FloatValueHolder>("value") {
            @Override
            public float getValue(FloatValueHolder object) {
                return object.getValue();
            }

            @Override
            public void setValue(FloatValueHolder object, float value) {
                object.setValue(value);
            }
        }, stiffness, damping);
        mHolder = holder;
    }

    @Override
    public float getValue() {
        return mHolder.getValue();
    }

    @Override
    protected void writeValue(float value) {
        mHolder.setValue(value);
    }

    /**
     * Puts the value in place without telling anyone, as the start of the next run.
     */
    public void setAnimateValue(float value) {
        if (isRunning()) {
            cancel();
        }
        mHolder.setValue(value);
    }

    /**
     * Springs from the value now to the position, starting with the velocity (units per second).
     */
    public void endToPosition(float position, float velocity) {
        mStartValue = getValue();
        mEndValue = position;
        animateTo(position, velocity);
    }

    public float getStartValue() {
        return mStartValue;
    }

    public float getEndValue() {
        return mEndValue;
    }

    @Override
    public String toString() {
        return "HWSpringAnimation{value=" + getValue() + ", end=" + mEndValue + ", running=" + isRunning() + "}";
    }
}
