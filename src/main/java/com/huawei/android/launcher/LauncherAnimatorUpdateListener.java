package com.huawei.android.launcher;

import android.animation.ValueAnimator;

/**
 * Animator update listener that passes the animated fraction and its complement.
 */
public abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, otherwise the cast throws. An animated value of
        // 0.25 gives background 0.75 and foreground 0.25.
        final float value = (float) animation.getAnimatedValue();
        onAnimationUpdate(1f - value, value);
    }

    protected abstract void onAnimationUpdate(float backgroundAlphaValue, float foreGroundAlphaValue);
}
