/*
 * Plays entrance and exit animations on the task views that are children of a RecentsView.
 * startShowTasksAnimator shrinks and hides each child, then scales it up and fades it in,
 * staggered by row. startHideTasksAnimator scales every child down toward one shared pivot and
 * fades it out, with no delay. Each method first cancels the animation stored in mAnimator and
 * then stores its own AnimatorSet there, so at most one run is live per instance. When the
 * container has no children, both methods run their callbacks at once instead of animating.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

import com.huawei.android.launcher.common.utils.MathUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import java.util.Comparator;

/**
 * show/hide TaskView with anim on new recent page
 */
public final class SwitchDeviceAnimator {
    private static final float SCALE_MIN_VALUE = 0.9f;
    private static final float SCALE_MAX_VALUE = 1.0f;
    private static final float ALPHA_MIN_VALUE = 0.0f;
    private static final float ALPHA_MAX_VALUE = 1.0f;
    private static final long DELAY_TIME_OFFSET = 20L;
    private static final long SCALE_ANIM_DURATION = 350L;
    private static final long ALPHA_ANIM_DURATION = 100L;
    private static final long SCALE_OUT_ANIM_DURATION = 300L;
    private static final long ALPHA_OUT_ANIM_DURATION = 150L;
    // framework interpolator resource id
    private static final int DECELERATE_INTERPOLATOR_ID = com.huawei.android.launcher.R.interpolator.friction25;

    private final RecentsView mRecentsView;
    private boolean mIsShowAnimRunning = false;
    /**
     * Holds the most recently started set, so the next show or hide call can cancel it.
     */
    private Animator mAnimator;

    public SwitchDeviceAnimator(RecentsView recentsView) {
        mRecentsView = recentsView;
    }

    /**
     * Per the Animator contract, cancel also delivers onAnimationEnd, so end listeners on the
     * cancelled set can still fire before the new run starts.
     */
    private void cancelSwitchDeviceAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * start show taskView animation
     */
    public void startShowTasksAnimator(Runnable startAction, Runnable endAction) {
        cancelSwitchDeviceAnimation();
        // With nothing to animate, both callbacks run synchronously in start-then-end order, so
        // callers get the same sequence as a real run.
        if (mRecentsView.getChildCount() == 0) {
            if (startAction != null) {
                startAction.run();
            }
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        boolean isDoubleColumn = mRecentsView.getRecentsViewCalInterface().isSceneSupportDouble();
        final int columnCount = isDoubleColumn ? 2 : 1;
        AnimatorSet animationSet = new AnimatorSet();
        int taskCount = mRecentsView.getChildCount();
        // This is the ceiling of taskCount / columnCount: 5 tasks in 2 columns give 3 rows.
        int rowCount = (taskCount % columnCount == 0) ? taskCount / columnCount : taskCount / columnCount + 1;
        // row advances by columnCount and holds the index of the first task in the row; row /
        // columnCount gives the row number.
        for (int row = 0; row < taskCount; row += columnCount) {
            for (int column = 0; column < columnCount; column++) {
                int taskIndex = row + column;
                if (taskIndex < 0 || taskIndex >= taskCount) {
                    continue;
                }
                View targetTaskView = mRecentsView.getChildAt(taskIndex);
                // The pivot is applied on the next pre-draw, but the start values below are set
                // right away, so the view is first drawn small and invisible.
                setChildPivotY(targetTaskView, isDoubleColumn, column);
                targetTaskView.setScaleX(SCALE_MIN_VALUE);
                targetTaskView.setScaleY(SCALE_MIN_VALUE);
                targetTaskView.setAlpha(ALPHA_MIN_VALUE);
                // Later rows get shorter delays, so the bottom row starts first. For 5 tasks in 2
                // columns, rowCount is 3, and the rows with row values 0, 2 and 4 get delays of
                // 60, 40 and 20 ms.
                long delayTime = Math.max((rowCount - row / columnCount) * DELAY_TIME_OFFSET, 0L);
                animationSet.playTogether(createScaleAnimator(targetTaskView, SCALE_MIN_VALUE, SCALE_MAX_VALUE,
                    delayTime, SCALE_ANIM_DURATION),
                    createAlphaAnimator(targetTaskView, ALPHA_MIN_VALUE, ALPHA_MAX_VALUE,
                        delayTime, ALPHA_ANIM_DURATION));
            }
        }
        // The start action is attached to the child with the smallest start delay and the end
        // action to the child with the largest, not to the set itself.
        animationSet.getChildAnimations().stream().min(Comparator.comparingLong(Animator::getStartDelay)).ifPresent(
            animator -> addAnimationStartListener(animator, startAction));
        animationSet.getChildAnimations().stream().max(Comparator.comparingLong(Animator::getStartDelay)).ifPresent(
            animator -> addAnimationEndListener(animator, endAction));
        animationSet.start();
        mAnimator = animationSet;
    }

    /**
     * add start listener to the animation
     *
     * @param animator animation
     * @param runnable start action
     */
    private void addAnimationStartListener(Animator animator, Runnable runnable) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * add end listener to the animation
     *
     * @param animator animation
     * @param runnable end action
     */
    private void addAnimationEndListener(Animator animator, Runnable runnable) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Set pivot y on the child view
     *
     * @param child view
     */
    private void setChildPivotY(View child, boolean isDouble, int columnIndex) {
        // In one column, the child scales about its vertical centre. In two columns, the left
        // column (index 0) pivots on its bottom edge and the right column on its top edge.
        float pivotY = 0.5f;
        if (isDouble) {
            pivotY = columnIndex == 0 ? 1.0f : 0;
        }
        final float churPivotY = pivotY;
        // The pivot is computed in a one-shot pre-draw listener, so getHeight reflects the
        // laid-out size. The listener removes itself before it applies the pivot.
        child.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                child.getViewTreeObserver().removeOnPreDrawListener(this);
                child.setPivotY(child.getHeight() * churPivotY);
                return true;
            }
        });
    }

    /**
     * start hide taskView animation
     *
     * @param runnable end action
     */
    public void startHideTasksAnimator(Runnable runnable) {
        cancelSwitchDeviceAnimation();
        if (mRecentsView.getChildCount() == 0) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // The container's size is read before the loop; every child then gets a pivot that is the
        // same point of the container, translated into that child's own coordinates.
        int width = mRecentsView.getWidth();
        int height = mRecentsView.getHeight();
        AnimatorSet animationSet = new AnimatorSet();
        int childCount = mRecentsView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childView = mRecentsView.getChildAt(index);
            // Adding getScrollX and subtracting the child's left edge converts the container point
            // into child coordinates, so children scrolled off to the side still shrink toward the
            // visible centre.
            float pivotX = MathUtils.half(width) + mRecentsView.getScrollX() - childView.getLeft();
            float pivotY = MathUtils.half(height) - childView.getTop();
            childView.setPivotX(pivotX);
            childView.setPivotY(pivotY);
            includeChildScaleAnimator(animationSet, childView);
            includeChildAlphaAnimator(animationSet, childView);
        }
        // Unlike the show path, the end action is attached to the whole set, so it runs after the
        // longest child, the 300 ms scale, has finished.
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        animationSet.start();
        mAnimator = animationSet;
    }

    /**
     * set in taskView animator with AnimationSet
     *
     * @param animationSet AnimatorSet
     * @param childView    child view
     */
    private void includeChildScaleAnimator(AnimatorSet animationSet, final View childView) {
        animationSet.play(createScaleAnimator(childView, SCALE_MAX_VALUE, SCALE_MIN_VALUE,
            0, SCALE_OUT_ANIM_DURATION));
    }

    /**
     * set in taskView animator with AnimationSet
     *
     * @param animationSet AnimatorSet
     * @param childView    child view
     */
    private void includeChildAlphaAnimator(AnimatorSet animationSet, final View childView) {
        animationSet.play(createAlphaAnimator(childView, ALPHA_MAX_VALUE, ALPHA_MIN_VALUE,
            0, ALPHA_OUT_ANIM_DURATION));
    }

    /**
     * create scale animator
     *
     * @param view view
     * @param from start scale
     * @param to end scale
     * @param delay Delay time for start animator
     * @param duration animator time
     */
    private Animator createScaleAnimator(final View view, final float from, final float to, long delay,
        long duration) {
        // The animator holds no property of its own; it only supplies a fraction, which the
        // listener maps onto both scale axes.
        ValueAnimator animator = ValueAnimator.ofFloat(1f);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), DECELERATE_INTERPOLATOR_ID));
        animator.addUpdateListener(animation -> {
            // Linear mapping of the interpolated fraction: from 0.9 to 1.0 at fraction 0.5 gives
            // 0.95.
            float value = from + (to - from) * animation.getAnimatedFraction();
            view.setScaleX(value);
            view.setScaleY(value);
        });
        return animator;
    }
    /**
     * create alpha animator
     *
     * @param view view
     * @param from start alpha
     * @param to end alpha
     * @param delay Delay time for start animator
     * @param duration animator time
     */
    private Animator createAlphaAnimator(View view, float from, float to, long delay, long duration) {
        // No interpolator is set here, so alpha uses the ObjectAnimator default rather than the
        // one used for scale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }
}
