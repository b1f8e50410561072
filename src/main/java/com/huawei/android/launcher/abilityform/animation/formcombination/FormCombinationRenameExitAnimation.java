/*
 * Builds the exit animation for the form-combination rename screen. preStart fills the inherited
 * mBackgroundSet with parallel fades from 1 to 0 of the preview image, the header bar and the
 * blurred background. The translation, scale and target-position hooks return zero durations, a
 * zero end scale, an empty array and an empty view. The end callback runs at most once, when end()
 * is called.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.RenameFormCombinationGroupView;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 重命名编辑界面的退出动画<br/>
 */
public class FormCombinationRenameExitAnimation extends AbsFormCombinationTransAnimation {
    /**
     * 动画结束时执行的回调
     */
    private Runnable mEndRunnable;

    /**
     * endRunnable may be null; end() runs it at most once.
     */
    public FormCombinationRenameExitAnimation(RenameFormCombinationGroupView formCombinationGroupView, View renderingView, Runnable endRunnable) {
        super(formCombinationGroupView, renderingView);
        mEndRunnable = endRunnable;
    }

    @Override
    protected int[] getTargetViewPosition(View targetView) {
        return new int[0];
    }

    @Override
    protected void preStart() {
        // The three fades play together with no stagger. Any view missing from the layout is
        // logged and left out.
        List<Animator> previewAnimations = new ArrayList<>(8);
        buildPreviewAreaAlphaAnim(previewAnimations, 1f, 0f, 0);
        buildTitleBarAlphaAnim(previewAnimations, 1f, 0f, 0);
        buildBlurAlphaAnimation(previewAnimations, 1f, 0f, 0);
        mBackgroundSet.playTogether(previewAnimations);
    }

    @Override
    protected Optional<View> getTranslationView(View fromView) {
        return Optional.empty();
    }

    private void buildPreviewAreaAlphaAnim(List<Animator> previewAnimations, float from, float to, int duration) {
        View previewArea = mParentView.findViewById(R.id.image_combination);
        if (previewArea == null) {
            Logger.warn("FormCombinationRenameExitAnimation ", " title bar is null");
            return;
        }
        // Alpha is set to the start value at build time, so the view is already at 1 before the
        // set plays.
        previewArea.setAlpha(from);
        // The base helper receives the pair (200, duration) as given; every caller here passes 0
        // as duration, and a null result is skipped.
        ObjectAnimator alpha = buildDelayAlphaAnimationForView(previewArea, mSharpCurveInterpolator, new Pair<>(from, to),
                new Pair<>(200, duration));
        if (alpha != null) {
            previewAnimations.add(alpha);
        }
    }

    private void buildTitleBarAlphaAnim(List<Animator> previewAnimations, float from, float to, int duration) {
        View titleBar = mParentView.findViewById(R.id.combination_header);
        if (titleBar == null) {
            Logger.warn("FormCombinationRenameExitAnimation ", " title bar is null");
            return;
        }
        titleBar.setAlpha(from);
        ObjectAnimator alpha = buildDelayAlphaAnimationForView(titleBar, mSharpCurveInterpolator, new Pair<>(from, to),
                new Pair<>(200, duration));
        if (alpha != null) {
            previewAnimations.add(alpha);
        }
    }

    private void buildBlurAlphaAnimation(List<Animator> previewAnimations, float from, float to, int duration) {
        // The blur fade ignores the duration parameter and always runs 250 ms, the same value
        // getAlphaDuration returns. Unlike the other two fades, it does not preset the view's
        // alpha.
        View backgroundView = mParentView.findViewById(R.id.blur_background);
        if (backgroundView == null) {
            Logger.warn("FormCombinationRenameExitAnimation ", " backgroundView is null");
            return;
        }
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to);
        alphaAnimator.setInterpolator(mSharpCurveInterpolator);
        alphaAnimator.setDuration(250L);
        alphaAnimator.addUpdateListener(animation -> {
            float alpha = (Float) animation.getAnimatedValue();
            backgroundView.setAlpha(alpha);
        });
        previewAnimations.add(alphaAnimator);
    }

    @Override
    protected void end() {
        // Clearing the field after the run makes further end() calls do nothing and drops the
        // reference.
        if (mEndRunnable != null) {
            mEndRunnable.run();
            mEndRunnable = null;
        }
    }

    /**
     * The base class receives zero translation and scale durations and an end scale of 0; the 250
     * ms alpha duration is the only non-zero value.
     */
    @Override
    protected int getTranslationDuration() {
        return 0;
    }

    @Override
    protected int getAlphaDuration() {
        return 250;
    }

    @Override
    protected int getScaleDuration() {
        return 0;
    }

    @Override
    protected float getEndScale() {
        return 0;
    }
}
