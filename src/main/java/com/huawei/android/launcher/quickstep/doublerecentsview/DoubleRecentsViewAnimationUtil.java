/*
 * Provides durations, an easing curve and animators for moving recents between a single-column and
 * a double-column layout. getSingleToDoubleAnimTime sets the length of the clip animator from
 * getBackRecentsAnimationDouble, which drives the clip helper frame by frame. startClickScaleAnim
 * only adds a 150 ms scale and alpha animator to a set the caller owns. doFoldChangeToDoubleAnim
 * keeps one static AnimatorSet behind a lock, so a new fold change cancels one still running, and
 * it hides thumbnails after the current page until that set ends.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

/**
 * 最近任务的双列动画工具类
 */
public class DoubleRecentsViewAnimationUtil {
    /**
     * Easing set on the animator returned by getBackRecentsAnimationDouble.
     */
    public static final TimeInterpolator FRICTION_CURVES =
            new CubicBezierInterpolator(0.2f, 0.1f, 0.1f, 1.0f);

    /**
     * Guards every read and write of sFoldChangeToDoubleAnimatorSet, both in
     * doFoldChangeToDoubleAnim and in that set's end listener.
     */
    private static final Object FOLD_CHANGE_TO_DOUBLE_ANIM_LOCKER = new Object();

    /**
     * The fold-change set in flight, or null before the first fold change and after a set ends;
     * holding it lets a later fold change cancel it.
     */
    private static AnimatorSet sFoldChangeToDoubleAnimatorSet = null;

    /**
     * 获取单列到双列的动画时长:context为空或非平板横屏是600ms，其余都是500ms
     * @param context 上下文对象
     * @return long 动画时长
     */
    public static long getSingleToDoubleAnimTime(Context context) {
        if (context == null) {
            return 600;
        }
        if (Utilities.isLandscape(context)) {
            // 平板横屏 是500ms
            return Utilities.isPad() ? 500 : 600;
        } else {
            return 500;
        }
    }

    /**
     * 点击卡片时的缩放与透明度动画，时长150ms
     * @param view View
     * @param scales scale
     * @param toAnimSet animSet
     * @param alphas alphas
     * @param taskView 点击的卡片
     */
    public static void startClickScaleAnim(final View view, float[] scales,
            AnimatorSet toAnimSet, float[] alphas, final TaskView taskView) {
        // Missing view, set or arrays, or arrays with fewer than two entries, add nothing; only
        // indexes 0 and 1 are read, as from and to.
        if (view == null || toAnimSet == null || scales == null || scales.length < 2
                || alphas == null || alphas.length < 2) {
            return;
        }
        Logger.info("DoubleRecentsViewAnimationUtil ",
                "startClickScaleAnim fromScale:" + scales[0] + " toScale:" + scales[1]
                        + " fromAlpha: " + alphas[0] + " toAlpha: " + alphas[1]);
        // When start and end scale are equal nothing is added at all, so an alpha change passed
        // with equal scales is not animated either.
        if (Float.compare(Math.abs(scales[0] - scales[1]), 0f) == 0) {
            return;
        }
        // Scale and alpha share one animator on the view, so both run over the same 150 ms.
        PropertyValuesHolder scale = PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY,
                scales[0], scales[1]);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, alphas[0], alphas[1]);
        ObjectAnimator animator = LauncherAnimUtils.ofPropertyValuesHolder(view, scale, alpha);
        // For a middle-ground task shown in a RecentsView, the same alpha holder also fades the
        // overview container, so the container follows the view's alpha.
        if (MiddleGroundUtils.isMiddleGroundTask(taskView.getTask()) && view instanceof RecentsView) {
            ValueAnimator animator2 = LauncherAnimUtils.ofPropertyValuesHolder(
                    ((RecentsView) view).getOverviewContainer(), alpha);
            animator2.setDuration(150);
            toAnimSet.playTogether(animator2);
        }
        animator.setDuration(150);
        animator.addListener(new AnimStatusListenerAdapter(
                "DoubleRecentsViewAnimationUtil _scale_alpha") {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scale goes back to 1 at the end so the view is not left at the clicked size;
                // whether alpha is reset depends on the task type below.
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                if (!MiddleGroundUtils.isMiddleGroundTask(taskView.getTask())) {
                    // 中转站卡片保持动画结束时的透明度，其余恢复为1.0
                    view.setAlpha(1.0f);
                }
            }
        });
        // The animator is only added to the caller's set; starting the set is up to the caller.
        toAnimSet.playTogether(animator);
    }

    /**
     * 返回代码带clip效果到桌面最近任务(双列布局)
     * @param targets 适配器给的远程apps数组
     * @param context 上下文
     * @param startProgress interpolateValue
     * @param freezeOtherIcon boolean
     * @param pairclipPattern clip动画helper及变换参数
     * @return ValueAnimator
     */
    public static ValueAnimator getBackRecentsAnimationDouble(final RemoteAnimationTargetCompat[]
            targets, Context context, final float startProgress, final boolean freezeOtherIcon,
            Pair<ClipAnimationHelper, ClipAnimationHelper.TransformParams> pairclipPattern) {
        // With no pair or no helper there is nothing to apply per frame, so null is returned and
        // the caller must handle it.
        final ClipAnimationHelper clipAnimHelper =
                pairclipPattern == null ? null : pairclipPattern.first;
        if (clipAnimHelper == null) {
            return null;
        }
        // Read once here, so the flag passed on every frame stays the same for the whole
        // animation.
        final boolean isFromThreeKnuckle = LauncherAnimUtils.isFromThreeKey();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Each frame passes the fixed start progress and the current eased 0–1 value, used for
        // both remaining progress fields, to the helper together with the transform params from
        // the pair.
        animator.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            // Frames whose value is not a Float are skipped.
            if (!(animatedValue instanceof Float)) {
                return;
            }
            Float targetProgress = (Float) animatedValue;
            clipAnimHelper.applyTransformToRecents(targets, new ClipAnimationHelper.AnimationProgress(
                    startProgress, targetProgress, targetProgress), freezeOtherIcon,
                    !isFromThreeKnuckle, pairclipPattern.second);
        });
        // For example 500 ms on a landscape tablet or in portrait, and 600 ms on a landscape phone
        // or when context is null.
        animator.setDuration(getSingleToDoubleAnimTime(context));
        animator.setInterpolator(FRICTION_CURVES);
        return animator;
    }

    /**
     * 折叠状态变化时执行单列变成双列的动画,动画期间隐藏当前页之后的卡片缩略图
     * @param view recentsView
     */
    public static void doFoldChangeToDoubleAnim(View view) {
        // The check, cancel and replacement of the static set run as one step against the end
        // listener, which takes the same lock.
        synchronized (FOLD_CHANGE_TO_DOUBLE_ANIM_LOCKER) {
            if (sFoldChangeToDoubleAnimatorSet != null) {
                // If the old set has started, cancelling it fires its end callback on this thread,
                // which shows its hidden thumbnails again and clears the field; the lock is
                // reentrant, and the new set is stored only afterwards, so that clearing cannot
                // wipe it.
                sFoldChangeToDoubleAnimatorSet.cancel();
            }
            // Any other view type only gets the old set cancelled; no new animation is made.
            if (view instanceof LauncherRecentsView) {
                final LauncherRecentsView recentsView = (LauncherRecentsView) view;
                RecentsViewAnimationUtil.initAnimForConfigChange(recentsView);
                sFoldChangeToDoubleAnimatorSet = new AnimatorSet();
                // Thumbnails after the current page stay hidden from start to end; the end
                // callback also runs after a cancel, so they are shown again either way.
                sFoldChangeToDoubleAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        setAfterCurrentTaskStatus(recentsView, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAfterCurrentTaskStatus(recentsView, true);
                        synchronized (FOLD_CHANGE_TO_DOUBLE_ANIM_LOCKER) {
                            sFoldChangeToDoubleAnimatorSet = null;
                        }
                    }
                });
                // The set and two true flags go to doAnimSingleToDouble; this method never calls
                // start on the set itself.
                recentsView.doAnimSingleToDouble(sFoldChangeToDoubleAnimatorSet, true, true);
            }
        }
    }
    /**
     * 设置当前页之后的卡片缩略图是否可见
     * @param currentView recentsView
     * @param isVisible 是否可见
     */
    private static void setAfterCurrentTaskStatus(
            LauncherRecentsView currentView, boolean isVisible) {
        if (currentView == null) {
            return;
        }
        int childCount = currentView.getChildCount();
        int currentPage = currentView.getCurrentPage();
        // With more than four children the boundary index is never below 4. Example: with 10
        // children and current page 2 the boundary becomes 4, both are even, so it becomes 5, and
        // children 9 down to 6 are toggled.
        if (currentPage < 4 && childCount > 4) {
            currentPage = 4;
        }
        // When the child count and the boundary have the same parity, the boundary moves up by
        // one. With 3 children on page 1: the count is not above 4, both are odd, the boundary
        // becomes 2, and nothing is toggled because no index is above 2.
        if (childCount % 2 == currentPage % 2) {
            currentPage += 1;
        }
        Logger.info("DoubleRecentsViewAnimationUtil ",
                "setAfterCurrentTaskStatus isVisible:" + isVisible);
        // Walks down from the last child and stops at the first index not above the boundary; a
        // missing task or thumbnail is skipped without ending the walk.
        for (int i = childCount - 1; i >= 0; i--) {
            TaskView task = currentView.getTaskViewAt(i);
            if (task == null || task.getThumbnail() == null) {
                continue;
            }
            if (i > currentPage) {
                task.getThumbnail().setVisibility(
                        isVisible ? View.VISIBLE : View.INVISIBLE);
            } else {
                break;
            }
        }
    }
}
