package com.huawei.android.launcher.quickstep.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * An animator listener that drives several values at once, each over its own part of the
 * animation's time (a delay and a duration, in milliseconds) with its own interpolator; subclasses
 * read the values in onUpdate.
 */
public abstract class MultiValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final List<FloatProp> mAllProperties = new ArrayList<>();

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float currentPlayTime = animator.getAnimatedFraction() * animator.getDuration();
        for (FloatProp prop : mAllProperties) {
            float time = Math.max(0, currentPlayTime - prop.mDelay);
            float fraction = prop.mDuration <= 0 ? 1f : Math.min(1f, time / prop.mDuration);
            prop.mValue = prop.mStart + (prop.mEnd - prop.mStart) * prop.mInterpolator.getInterpolation(fraction);
        }
        onUpdate(animator.getAnimatedFraction());
    }

    /**
     * Called on every frame, once the values are updated.
     *
     * @param percent the animation's fraction
     */
    public abstract void onUpdate(float percent);

    /**
     * A value that goes from start to end once the animation has run for delay milliseconds, within
     * duration milliseconds.
     */
    public class FloatProp {
        private final float mStart;

        private final float mEnd;

        private final float mDelay;

        private final float mDuration;

        private final TimeInterpolator mInterpolator;

        private float mValue;

        public FloatProp(float start, float end, float delay, float duration, TimeInterpolator interpolator) {
            mStart = start;
            mEnd = end;
            mDelay = delay;
            mDuration = duration;
            mInterpolator = interpolator;
            mValue = start;
            mAllProperties.add(this);
        }

        public float getValue() {
            return mValue;
        }
    }
}
