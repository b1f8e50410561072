package com.huawei.android.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Rolls a number from one value to another over a time, reporting each new value and the end.
 * A new target during a roll continues from the value reached.
 */
public abstract class RollingCommand {
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private Interpolator mInterpolator = new LinearInterpolator();
    private int mFrom;
    private int mTo;
    private int mCurrent;

    protected RollingCommand() {
        mAnimator.setInterpolator(null);
        mAnimator.addUpdateListener(animation -> {
            float fraction = mInterpolator.getInterpolation(animation.getAnimatedFraction());
            int number = Math.round(mFrom + (mTo - mFrom) * fraction);
            if (number != mCurrent) {
                mCurrent = number;
                onNumberUpate(number);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                mIsCancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsCancelled) {
                    onRollingComplate();
                }
            }
        });
    }

    /**
     * Rolls from one number to another.
     */
    public void setNewTarget(int from, int to, long duration, Interpolator interpolator) {
        mInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
        mCurrent = from;
        start(from, to, duration);
    }

    /**
     * Rolls from the number reached to a new one over the given time.
     */
    public void setNewTarget(int to, long duration) {
        start(mCurrent, to, duration);
    }

    /**
     * Retargets the running roll, which ends at its planned time; without one, rolls there over the
     * last roll's time.
     */
    public void setNewTarget(int to) {
        long duration = mAnimator.getDuration();
        if (mAnimator.isRunning()) {
            duration = Math.max(0L, duration - mAnimator.getCurrentPlayTime());
        }
        start(mCurrent, to, duration);
    }

    private void start(int from, int to, long duration) {
        mAnimator.cancel();
        mFrom = from;
        mTo = to;
        mAnimator.setDuration(duration);
        mAnimator.start();
    }

    /**
     * @param newNumber the number the roll reached
     */
    protected abstract void onNumberUpate(int newNumber);

    protected abstract void onRollingComplate();
}
