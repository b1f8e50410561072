/*
 * Builds the translation animators that move the focused task card of a RecentsView along its
 * primary axis, then plays them as one set. A caller collects animators with one of the add
 * methods, each of which reads the focused child index, target translation and start delay from an
 * ExitAnimatorConfig. The caller then passes the collection to playTaskViewsAnim, which gives it
 * one interpolator and adds it to an AnimatorSetBuilder. Every add method fades the card header to
 * zero through the PropertySetter and animates the translation for 400 ms; on devices that are not
 * enhanced-lite, some variants shift the end point by card widths. The RecentsView given at
 * construction is shared by all of them, and its dismiss flag is cleared when the set ends.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.PerfTestUtils;

import java.util.Collection;

public class ExitAnimatorBuilder {

    /**
     * May be null; then every add method adds nothing and returns early, with false where it
     * returns a value.
     */
    private RecentsView mRecentsView;

    public ExitAnimatorBuilder(RecentsView recentsView) {
        mRecentsView = recentsView;
    }

    /**
     * Null inputs add nothing to the builder.
     */
    public void playTaskViewsAnim(Collection<Animator> anims, AnimatorSetBuilder builder) {
        if (anims == null || builder == null) {
            return;
        }
        AnimatorSet animTaskViewsAnim = new AnimatorSet();
        animTaskViewsAnim.playTogether(anims);
        // An interpolator set on an AnimatorSet replaces those of its child animators, so all
        // cards share one curve: the dismiss curve on enhanced-lite devices and the exit-overview
        // curve elsewhere.
        animTaskViewsAnim.setInterpolator(Settings.isEnhancedLiteDevice() ?
                Interpolators.DISSMISS_TASKVIEWS_TRANSION_Y : Interpolators.EXIT_OVERVIEWSTATE);
        animTaskViewsAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                PerfTestUtils.beginTraceForBeta("exitRemoteSingleOverviewAnim");
                TaskViewUtils.changeRecentViewChildVisibility(false);
            }

            // Cancel repeats the hide, so the children end hidden even when the set is cancelled.
            @Override
            public void onAnimationCancel(Animator animation) {
                TaskViewUtils.changeRecentViewChildVisibility(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End also runs after a cancel, so the dismiss flag is cleared and the trace is
                // closed in both cases.
                mRecentsView.setTaskDismissAniming(false);
                PerfTestUtils.endTraceForBeta();
            }
        });
        // Only added to the builder; when it plays is decided by whoever runs the builder.
        builder.play(animTaskViewsAnim);
    }

    /**
     * 为焦点卡片添加平移退出动画，非增强精简设备上额外偏移nextPageNum个卡片宽度
     * @param anims anims
     * @param setter setter
     * @param animatorConfig animatorConfig
     * @param nextPageNum nextPageNum
     * @return boolean
     */
    public boolean addNextLeftFocusTaskViewAnim(Collection<Animator> anims, PropertySetter setter,
            ExitAnimatorConfig animatorConfig, int nextPageNum) {
        // Returns false without touching anything when any input or the view is null.
        if (!isParametersValid(anims, setter, animatorConfig)) {
            return false;
        }
        // An index with no child, or a child that is not a TaskView, returns false, and nothing is
        // faded or added.
        View child = mRecentsView.getChildAt(animatorConfig.getFocusPage());
        if (!(child instanceof TaskView)) {
            return false;
        }
        TaskView taskView = (TaskView) child;
        setter.setFloat(taskView.getViewHeader(),
                View.ALPHA, 0, Interpolators.LINEAR);
        // Reads the card's current translation on the orientation's primary axis (X or Y) as a
        // Float, unboxes it and truncates it to int, so 212.7 becomes 212.
        int curTranX = (int) (float) mRecentsView.getOrientationHandler()
                .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y).get(taskView);
        Animator taskViewFresh;
        // Enhanced-lite devices animate straight to maxTransX.
        if (Settings.isEnhancedLiteDevice()) {
            taskViewFresh = ObjectAnimator.ofFloat(taskView, mRecentsView
                    .getOrientationHandler()
                    .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y),
                    curTranX, animatorConfig.getMaxTransX());
        } else {
            // End point is maxTransX minus the current translation minus nextPageNum card widths.
            // Example: max 1000, current 200, width 300 and nextPageNum 1 give 500; nextPageNum 0
            // gives 800.
            taskViewFresh = ObjectAnimator.ofFloat(taskView, mRecentsView
                    .getOrientationHandler()
                    .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y),
                    curTranX, animatorConfig.getMaxTransX()
                            - curTranX - nextPageNum * LayoutUtils.getTaskWidth()
            );
        }
        taskViewFresh.setDuration(400);
        // The 400 ms move is held back by the configured delay before it starts.
        taskViewFresh.setStartDelay(animatorConfig.getTaskViewOutDelayTime());
        // Only added to anims; it runs once the collection is passed to playTaskViewsAnim.
        anims.add(taskViewFresh);
        return true;
    }

    /**
     * 为焦点卡片添加平移退出动画，非增强精简设备上额外偏移半个卡片宽度
     * @param anims anims
     * @param setter setter
     * @param animatorConfig animatorConfig
     * @return boolean
     */
    public boolean addLeftFocusTaskViewAnim(Collection<Animator> anims, PropertySetter setter,
            ExitAnimatorConfig animatorConfig) {
        if (!isParametersValid(anims, setter, animatorConfig)) {
            return false;
        }
        View child = mRecentsView.getChildAt(animatorConfig.getFocusPage());
        if (!(child instanceof TaskView)) {
            return false;
        }
        TaskView taskView = (TaskView) child;
        // Unlike the other add methods, the header fade uses the dismiss translation curve instead
        // of a linear one.
        setter.setFloat(taskView.getViewHeader(), View.ALPHA, 0, Interpolators.DISSMISS_TASKVIEWS_TRANSION_Y);
        int transX = (int) (float) mRecentsView.getOrientationHandler()
                .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y).get(taskView);
        Animator taskViewFresh;
        if (Settings.isEnhancedLiteDevice()) {
            taskViewFresh = ObjectAnimator.ofFloat(taskView, mRecentsView
                    .getOrientationHandler()
                    .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y),
                    transX, animatorConfig.getMaxTransX());
        } else {
            // Subtracts the current translation and half a card width, so max 1000, current 200
            // and width 300 give 650.
            taskViewFresh = ObjectAnimator.ofFloat(taskView, mRecentsView
                    .getOrientationHandler()
                    .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y),
                    transX, animatorConfig.getMaxTransX()
                            - transX - LayoutUtils.getTaskWidth() / 2
            );
        }
        taskViewFresh.setDuration(400);
        taskViewFresh.setStartDelay(animatorConfig.getTaskViewOutDelayTime());
        anims.add(taskViewFresh);
        return true;
    }

    /**
     * Same steps as the other add methods, but it returns nothing and always animates straight to
     * maxTransX, whatever the device type.
     */
    public void addFocusTaskViewAnim(Collection<Animator> anims, PropertySetter setter, ExitAnimatorConfig animatorConfig) {
        if (!isParametersValid(anims, setter, animatorConfig)) {
            return;
        }
        View child = mRecentsView.getChildAt(animatorConfig.getFocusPage());
        if (!(child instanceof TaskView)) {
            return;
        }
        TaskView taskView = (TaskView) child;
        setter.setFloat(taskView.getViewHeader(),
                View.ALPHA, 0, Interpolators.LINEAR);
        int transX = (int) (float) mRecentsView.getOrientationHandler()
                .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y).get(taskView);
        Animator taskViewFresh =
                ObjectAnimator.ofFloat(
                        taskView,
                        mRecentsView
                                .getOrientationHandler()
                                .getPrimaryValue(
                                        View.TRANSLATION_X,
                                        View.TRANSLATION_Y),
                        transX,
                        animatorConfig.getMaxTransX());
        taskViewFresh.setDuration(400);
        taskViewFresh.setStartDelay(animatorConfig.getTaskViewOutDelayTime());
        anims.add(taskViewFresh);
    }
    /**
     * 为焦点卡片添加平移退出动画，非增强精简设备上额外偏移两个卡片宽度
     * @param anims anims
     * @param setter setter
     * @param animatorConfig animatorConfig
     * @return boolean
     */
    public boolean addNextLeftFocusTaskViewAnim(
            Collection<Animator> anims, PropertySetter setter, ExitAnimatorConfig animatorConfig) {
        if (!isParametersValid(anims, setter, animatorConfig)) {
            return false;
        }
        View child = mRecentsView.getChildAt(animatorConfig.getFocusPage());
        if (!(child instanceof TaskView)) {
            return false;
        }
        TaskView taskView = (TaskView) child;
        setter.setFloat(taskView.getViewHeader(), View.ALPHA, 0, Interpolators.LINEAR);
        int curTranX = (int) (float) mRecentsView.getOrientationHandler()
                .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y).get(taskView);
        Animator taskViewFresh;
        if (Settings.isEnhancedLiteDevice()) {
            taskViewFresh =
                    ObjectAnimator.ofFloat(taskView,
                            mRecentsView
                                    .getOrientationHandler()
                                    .getPrimaryValue(
                                            View.TRANSLATION_X,
                                            View.TRANSLATION_Y),
                            curTranX, animatorConfig.getMaxTransX());
        } else {
            // Gives the same result as the four-argument overload with nextPageNum 2: max 1000,
            // current 200 and width 300 give 1000 - 200 - 600 = 200.
            taskViewFresh = ObjectAnimator.ofFloat(taskView,
                    mRecentsView
                            .getOrientationHandler()
                            .getPrimaryValue(
                                    View.TRANSLATION_X,
                                    View.TRANSLATION_Y),
                    curTranX,
                    animatorConfig.getMaxTransX()
                            - curTranX
                            - 2 * LayoutUtils.getTaskWidth());
        }
        taskViewFresh.setDuration(400);
        taskViewFresh.setStartDelay(animatorConfig.getTaskViewOutDelayTime());
        anims.add(taskViewFresh);
        return true;
    }

    /**
     * Also checks mRecentsView, because every add method reads its child and orientation handler.
     */
    private boolean isParametersValid(Collection<Animator> anims, PropertySetter setter, ExitAnimatorConfig animatorConfig){
        return anims != null && setter != null && animatorConfig != null && mRecentsView != null;
    }

}
