package com.huawei.android.launcher.quickstep.util;

import android.animation.AnimatorSet;

/**
 * An animation made for a gesture to play by hand as the finger moves.
 */
public class PendingAnimation {
    private final AnimatorSet mAnimatorSet;

    public PendingAnimation(AnimatorSet animatorSet) {
        mAnimatorSet = animatorSet;
    }

    public AnimatorSet getTarget() {
        return mAnimatorSet;
    }
}
