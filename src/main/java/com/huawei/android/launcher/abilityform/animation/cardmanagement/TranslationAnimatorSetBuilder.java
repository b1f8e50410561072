/*
 * Fluent builder for a paired X/Y translation on one view: the setters store duration,
 * interpolator, listener, target and the two end values, and buildTranslationAnimatorSet turns
 * them into an AnimatorSet that plays both translations together. setTargetView must be called
 * before building, or null is returned. Each build creates new animators from the current
 * settings, so one builder can produce several sets.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.utils.Logger;

public class TranslationAnimatorSetBuilder {
    private View mTargetView;

    private int mTranslationLenByX;

    private int mTranslationLenByY;

    private long mDuration;

    private TimeInterpolator mInterpolator;

    private AnimatorListenerAdapter mListener;

    /**
     * ObjectAnimator.ofFloat with one value animates from the property's current value to that
     * value, so translationLen is the final translationX or translationY, not an offset. An unset
     * duration is 0 and an unset interpolator is null, which Android treats as linear.
     */
    private ObjectAnimator buildTranslationAnimator(String xOrY, int translationLen) {
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(mTargetView, xOrY, translationLen);
        translationAnim.setDuration(mDuration);
        translationAnim.setInterpolator(mInterpolator);
        return translationAnim;
    }

    /**
     * Builds the combined X/Y translation animation for the target view.
     *
     * @return the animator set, or null if no target view is set
     */
    public AnimatorSet buildTranslationAnimatorSet() {
        if (mTargetView == null) {
            Logger.err("TranslationAnimatorSetBuilder", "buildTranslationAnimatorSet, mTargetView is null");
            return null;
        }

        ValueAnimator translationXAanimator = buildTranslationAnimator("translationX", mTranslationLenByX);
        // Blur views need their blurred background redrawn as they move; only the X animator gets
        // this listener, which fires on every frame while both animators run together.
        if (mTargetView instanceof BlurBackground) {
            BlurBackground background = (BlurBackground) mTargetView;
            translationXAanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    background.refreshBlurBackground();
                }
            });
        }
        ObjectAnimator translationYAanimator = buildTranslationAnimator("translationY", mTranslationLenByY);
        AnimatorSet translationAnimatorSet = new AnimatorSet();
        // The listener goes on the set, so it hears one start and one end covering both
        // translations.
        if (mListener != null) {
            translationAnimatorSet.addListener(mListener);
        }
        translationAnimatorSet.playTogether(translationXAanimator, translationYAanimator);
        return translationAnimatorSet;
    }

    public TranslationAnimatorSetBuilder setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public TranslationAnimatorSetBuilder setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    public TranslationAnimatorSetBuilder setListener(AnimatorListenerAdapter listener) {
        mListener = listener;
        return this;
    }

    public TranslationAnimatorSetBuilder setTargetView(View target) {
        mTargetView = target;
        return this;
    }

    public TranslationAnimatorSetBuilder setTranslationLenByX(int translationLenByX) {
        mTranslationLenByX = translationLenByX;
        return this;
    }

    public TranslationAnimatorSetBuilder setTranslationLenByY(int translationLenByY) {
        mTranslationLenByY = translationLenByY;
        return this;
    }
}
