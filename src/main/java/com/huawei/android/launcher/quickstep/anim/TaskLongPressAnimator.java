/*
 * Builds, but does not start, the animator sets for pressing and releasing a task in a
 * RecentsView. Both public factories fill a Params bag and pass it to createAnimator.
 * createAnimator walks every page: the pressed TaskView only scales, while every other page, and
 * the optional thumbnail view, scales and fades. Each ObjectAnimator is given only an end value,
 * so it animates from the view's current value. A release can therefore take over from a press
 * that was interrupted part way through.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;

/**
 * create task press animator
 */
public final class TaskLongPressAnimator {
    private static final float DRAGGED_SCALE = 1.1f;
    private static final long EXPAND_ANIM_DURATION = 300L;
    private static final float SCALE_MIN_VALUE = 0.95f;
    private static final float SCALE_MAX_VALUE = 1.0f;
    private static final long SCALE_ANIM_DURATION = 300L;
    private static final float ALPHA_MIN_VALUE = 0.0f;
    private static final float ALPHA_MAX_VALUE = 1.0f;
    private static final long HIDE_ANIM_DURATION = 250L;
    private static final long SHOW_ANIM_DURATION = 100L;
    // framework interpolator resource id
    private static final int DECELERATE_INTERPOLATOR_ID = com.huawei.android.launcher.R.interpolator.friction25;

    // press
    public static Animator createPressAnimator(RecentsView recentsView, TaskView targetTaskView,
        View taskThumbnailView) {
        // A null container or target yields an empty set, so the caller can still start or chain
        // the result without a null check.
        if (recentsView == null || targetTaskView == null) {
            return new AnimatorSet();
        }
        Params params = new Params();
        // On press, the target grows to 1.1 over 300 ms, while the other views shrink to 0.95 and
        // fade to fully transparent over 250 ms.
        params.mDraggedScale = DRAGGED_SCALE;
        params.mDraggedScaleDuration = EXPAND_ANIM_DURATION;
        params.mScale = SCALE_MIN_VALUE;
        params.mScaleDuration = SCALE_ANIM_DURATION;
        params.mScaleInterpolator = AnimationUtils.loadInterpolator(recentsView.getContext(),
            DECELERATE_INTERPOLATOR_ID);
        params.mAlpha = ALPHA_MIN_VALUE;
        params.mAlphaDuration = HIDE_ANIM_DURATION;
        return createAnimator(recentsView, targetTaskView, taskThumbnailView, params);
    }
    // release
    public static Animator createReleaseAnimator(RecentsView recentsView, TaskView targetTaskView,
        View taskThumbnailView) {
        if (recentsView == null || targetTaskView == null) {
            return new AnimatorSet();
        }

        Params params = new Params();
        // On release, every view returns to scale 1.0. The other views fade back to opaque over
        // the shorter 100 ms.
        params.mDraggedScale = SCALE_MAX_VALUE;
        params.mDraggedScaleDuration = EXPAND_ANIM_DURATION;
        params.mScale = SCALE_MAX_VALUE;
        params.mScaleDuration = SCALE_ANIM_DURATION;
        params.mScaleInterpolator = AnimationUtils.loadInterpolator(recentsView.getContext(),
            DECELERATE_INTERPOLATOR_ID);
        params.mAlpha = ALPHA_MAX_VALUE;
        params.mAlphaDuration = SHOW_ANIM_DURATION;
        return createAnimator(recentsView, targetTaskView, taskThumbnailView, params);
    }

    private static Animator createAnimator(RecentsView recentsView, TaskView targetTaskView,
        View taskThumbnailView, Params params) {
        AnimatorSet animatorSet = new AnimatorSet();
        int pageCount = recentsView.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            final TaskView taskView = recentsView.getPageAt(i);
            // Pages are matched by reference, so the target is the exact TaskView instance passed
            // in. It gets no alpha animator and stays visible.
            if (taskView == targetTaskView) {
                includeScaleAnimator(animatorSet, taskView, params.mScaleInterpolator, params.mDraggedScale,
                    params.mDraggedScaleDuration);
            } else {
                includeScaleAnimator(animatorSet, taskView, params.mScaleInterpolator, params.mScale,
                    params.mScaleDuration);
                includeAlphaAnimator(animatorSet, taskView, params.mAlpha, params.mAlphaDuration);
            }
        }
        // The thumbnail view follows the same scale and alpha as the non-target pages, not the
        // target's dragged scale.
        if (taskThumbnailView != null) {
            includeScaleAnimator(animatorSet, taskThumbnailView, params.mScaleInterpolator, params.mScale,
                params.mScaleDuration);
            includeAlphaAnimator(animatorSet, taskThumbnailView, params.mAlpha, params.mAlphaDuration);
        }
        return animatorSet;
    }

    private static void includeScaleAnimator(AnimatorSet animatorSet, View view, Interpolator interpolator,
        float scale, long duration) {
        // Scale X and Y are separate animators with the same duration and interpolator, so the
        // view scales uniformly.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_X, scale);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animatorSet.play(animator);

        animator = ObjectAnimator.ofFloat(view, View.SCALE_Y, scale);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animatorSet.play(animator);
    }

    private static void includeAlphaAnimator(AnimatorSet animatorSet, View view, float alpha, long duration) {
        // No interpolator is set, so alpha uses the default easing while scale uses the loaded
        // one.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha).setDuration(duration);
        animatorSet.play(animator);
    }

    /**
     * Holds the values that differ between press and release: the target's scale and duration, the
     * scale and duration for the other views, the scale interpolator, and the alpha target and its
     * duration.
     */
    private static class Params {
        private float mDraggedScale;
        private long mDraggedScaleDuration;
        private float mScale;
        private long mScaleDuration;
        private Interpolator mScaleInterpolator;
        private float mAlpha;
        private long mAlphaDuration;
    }
}
