package com.huawei.android.launcher.animutils;

import android.animation.ValueAnimator;

/**
 * A value that fades in (toward the "to" value) and out (back to the "from" value). A fade that
 * interrupts the other one turns back from where the value is, in the share of the duration that
 * the remaining distance needs.
 *
 * @param <T> the tag kept with the animation, such as what it draws
 */
public class InterruptibleInOutAnimator<T> {
    private final long mOriginalDuration;

    private final float mOriginalFromValue;

    private final float mOriginalToValue;

    private final ValueAnimator mAnimator;

    private T mTag;

    /**
     * The value now; the "from" value until the first run.
     */
    private float mValue;

    public InterruptibleInOutAnimator(long duration, float fromValue, float toValue) {
        mOriginalDuration = duration;
        mOriginalFromValue = fromValue;
        mOriginalToValue = toValue;
        mAnimator = ValueAnimator.ofFloat(fromValue, toValue).setDuration(duration);
        mValue = fromValue;
        mAnimator.addUpdateListener(animation -> mValue = (Float) animation.getAnimatedValue());
    }

    /**
     * Runs toward the "to" value.
     */
    public void animateIn() {
        animateTo(mOriginalToValue);
    }

    /**
     * Runs back toward the "from" value.
     */
    public void animateOut() {
        animateTo(mOriginalFromValue);
    }

    private void animateTo(float target) {
        float current = mValue;
        float range = Math.abs(mOriginalToValue - mOriginalFromValue);
        long duration = range == 0f ? 0L : (long) (mOriginalDuration * Math.abs(target - current) / range);
        mAnimator.cancel();
        mAnimator.setFloatValues(current, target);
        mAnimator.setDuration(duration);
        mAnimator.start();
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public T getTag() {
        return mTag;
    }

    public void setTag(T tag) {
        mTag = tag;
    }
}
