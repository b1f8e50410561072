/*
 * Keeps a cancelled flag across one run of an animation, cleared at each start, so a listener
 * reused for several runs reports success only for runs that were not cancelled.
 */
package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that calls onAnimationSuccess when the animation ends without having been cancelled.
 */
public abstract class AnimationSuccessListener extends AnimatorListenerAdapter {
    protected boolean mCancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        // Cleared here so a cancel from an earlier run does not hide the success of a restart.
        mCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator still calls onAnimationEnd after onAnimationCancel, so this flag is
        // what skips success.
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    public abstract void onAnimationSuccess(Animator animator);
}
