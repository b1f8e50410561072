package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.OverviewContainer;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.middleground.MidGroundRecentsUpdateListener;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.Optional;

/**
 * Helpers of the recents cards: finding the card an app launch comes from, the window animation
 * from the card to full screen, and showing or hiding parts of the overview.
 */
public final class TaskViewUtils {
    /** The spring of a window that grows from a card to full screen. */
    public static final PhysicalInterpolatorBase MID_WINDOW_FOCUS_WINDOW_SCALE_INTERPOLATOR =
            new SpringInterpolator(228f, 30f);
    private static final long FADE_IN_DURATION = 200L;
    private static final long WINDOW_ANIM_DURATION = 350L;

    private TaskViewUtils() {
    }

    private static RecentsView<?> getRecentsView(Launcher launcher) {
        return launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView
                ? (RecentsView<?>) launcher.getRecentOverviewPanel() : null;
    }

    public static boolean isValidTaskView(TaskView taskView) {
        return taskView != null && taskView.getTask() != null && taskView.getTask().key != null;
    }

    /** The card that was tapped, or else the card of the task that the launch opens. */
    public static TaskView findTaskViewToLaunch(Launcher launcher, View v, RemoteAnimationTargetCompat[] targets) {
        if (v instanceof TaskView) {
            return (TaskView) v;
        }
        RecentsView<?> recentsView = getRecentsView(launcher);
        if (recentsView == null || targets == null || !recentsView.isShown()) {
            return null;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                TaskView taskView = recentsView.getTaskView(target.taskId);
                if (taskView != null) {
                    return taskView;
                }
            }
        }
        return null;
    }

    /** The window of the launched task grows from the card's place to its own bounds (all of a middle window's). */
    public static Animator getRecentsWindowAnimator(TaskView taskView, boolean isFadeTaskView,
            RemoteAnimationTargetCompat[] targets, ClipAnimationHelper clipAnimationHelper) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WINDOW_ANIM_DURATION);
        animator.setInterpolator(MID_WINDOW_FOCUS_WINDOW_SCALE_INTERPOLATOR);
        if (MiddleGroundUtils.isOpenMiddleGroundTaskView(taskView, targets)) {
            // A middle-window card opens all its windows: each moves from the card to its own place.
            MidGroundRecentsUpdateListener listener = new MidGroundRecentsUpdateListener(clipAnimationHelper,
                    new RemoteAnimationTargetSet(targets, RemoteAnimationTargetCompat.MODE_OPENING), taskView);
            listener.setAnimParams(new ClipAnimationHelper.TransformParams(),
                    (SpringInterpolator) MID_WINDOW_FOCUS_WINDOW_SCALE_INTERPOLATOR);
            animator.addUpdateListener(listener);
            return animator;
        }
        RemoteAnimationTargetCompat target = null;
        for (RemoteAnimationTargetCompat candidate : targets == null ? new RemoteAnimationTargetCompat[0] : targets) {
            if (candidate.mode == RemoteAnimationTargetCompat.MODE_OPENING
                    && taskView.isContainsSpecificTaskId(candidate.taskId)) {
                target = candidate;
            }
        }
        if (target == null) {
            return animator;
        }
        RemoteAnimationTargetCompat window = target;
        Rect cardRect = new Rect();
        taskView.getGlobalVisibleRect(cardRect);
        Rect windowRect = new Rect(window.sourceContainerBounds);
        SyncRtSurfaceTransactionApplierCompat applier = new SyncRtSurfaceTransactionApplierCompat(taskView);
        Matrix matrix = new Matrix();
        RectF current = new RectF();
        animator.addUpdateListener(anim -> {
            float progress = (float) anim.getAnimatedValue();
            current.set(cardRect.left + (windowRect.left - cardRect.left) * progress,
                    cardRect.top + (windowRect.top - cardRect.top) * progress,
                    cardRect.right + (windowRect.right - cardRect.right) * progress,
                    cardRect.bottom + (windowRect.bottom - cardRect.bottom) * progress);
            matrix.setRectToRect(new RectF(windowRect), current, Matrix.ScaleToFit.FILL);
            applier.scheduleApply(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(window.leash)
                    .withMatrix(matrix).withWindowCrop(windowRect).withAlpha(1f).build());
            if (isFadeTaskView) {
                taskView.setAlpha(1f - progress);
            }
        });
        return animator;
    }

    /** At the end of a gesture into recents, the card rectangle the window settles on. */
    public static Optional<RectF> getFinalRectF(float progress) {
        RecentsView<?> recentsView = getRecentsView(Launcher.getLauncher());
        if (progress < 1f || recentsView == null) {
            return Optional.empty();
        }
        return Optional.of(recentsView.getTaskViewRect());
    }

    public static void doFadeInAnimation(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(FADE_IN_DURATION);
        fadeIn.start();
    }

    /** Shows or hides the cards of the launcher's recents view. */
    public static void changeRecentViewChildVisibility(boolean isVisible) {
        RecentsView<?> recentsView = getRecentsView(Launcher.getLauncher());
        for (int i = 0; recentsView != null && i < recentsView.getChildCount(); i++) {
            recentsView.getChildAt(i).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Shows or hides the list of devices above the cards. */
    public static void changeDeviceListViewVisible(int visibility) {
        Launcher launcher = Launcher.getLauncher();
        OverviewContainer container = launcher == null ? null : launcher.getOverviewContainer();
        View deviceList = container == null ? null : container.findViewById(R.id.device_list);
        if (deviceList != null) {
            deviceList.setVisibility(visibility);
        }
    }

    /** After a drag to another device ends, the card shows its pin button again where it may. */
    public static void showFixScreenButton(TaskView taskView) {
        if (taskView != null && taskView.isShouldShowActionButton()) {
            taskView.showActionButton(false, (int) FADE_IN_DURATION);
        }
    }
}
