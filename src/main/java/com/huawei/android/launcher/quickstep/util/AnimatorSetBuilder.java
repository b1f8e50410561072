package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.util.SparseArray;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the animators of a state change, with an interpolator per part of the change (by id),
 * and builds them into one set that plays them together.
 */
public class AnimatorSetBuilder {
    private final List<Animator> mAnims = new ArrayList<>();

    private final SparseArray<Interpolator> mInterpolators = new SparseArray<>();

    private final List<Runnable> mOnFinishRunnables = new ArrayList<>();

    public void play(Animator anim) {
        mAnims.add(anim);
    }

    public AnimatorSet build() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mAnims);
        if (!mOnFinishRunnables.isEmpty()) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mOnFinishRunnables.forEach(Runnable::run);
                }
            });
        }
        return animatorSet;
    }

    /** Runs once the built set has ended (or was cancelled). */
    public void addOnFinishRunnable(Runnable runnable) {
        mOnFinishRunnables.add(runnable);
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators.put(animId, interpolator);
    }
}
