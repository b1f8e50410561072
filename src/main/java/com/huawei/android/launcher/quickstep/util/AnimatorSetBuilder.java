package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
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

    public void play(Animator anim) {
        mAnims.add(anim);
    }

    public AnimatorSet build() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mAnims);
        return animatorSet;
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators.put(animId, interpolator);
    }
}
