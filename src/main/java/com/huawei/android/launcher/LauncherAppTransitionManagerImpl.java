/*
 * Builds the launcher-side animations for launching a task from the recents view, and the
 * per-index element animators the state machine asks for on the recents view.
 * composeRecentsLaunchAnimator finds the task view being launched and picks a duration from
 * whether that task is centered. It builds a launcher animator, either the closing-launcher
 * animation or a state transition to NORMAL, and plays it alongside a window animator. The window
 * animator comes from the HwSpring interrupt path or the standard recents path, and its listener
 * brackets the launch with the launching-task flag, perf traces and jank scene 67.
 * createStateElementAnimation maps an index to a content-alpha or primary-axis translation
 * animator, and swaps in attach or unattach animators when the HwSpring scene conditions hold.
 * Those animators also retune the recents view's scale and Y springs and toggle the shared
 * using-recent-spring flag on HwSpringAnimationUtils.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatProperty;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundConstant;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.anim.SpringAnimatorParams;
import com.huawei.android.launcher.quickstep.anim.SpringObjectAnimator;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewAnimationUtil;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.decision.DecisionManager;

import java.util.Locale;

/**
 * Overrides the recents launch composition and the state element animators of
 * QuickstepAppTransitionManagerImpl; the instance holds no fields of its own, and all shared state
 * lives in static helpers and singletons.
 */
public class LauncherAppTransitionManagerImpl extends QuickstepAppTransitionManagerImpl {
    private static final String TAG = "LauncherAppTransitionManagerImpl ";

    /**
     * {@link LauncherAppTransitionManagerImpl#composeRecentsLaunchAnimator(AnimatorSet, View,
     * RemoteAnimationTargetCompat[], boolean)}
     *
     * @param animatorSet AnimatorSet
     * @param v View
     * @param targets RemoteAnimationTargetCompat[]
     * @param launcherClosing boolean
     */
    @Override
    protected void composeRecentsLaunchAnimator(final AnimatorSet animatorSet, final View v,
            final RemoteAnimationTargetCompat[] targets, final boolean launcherClosing) {
        // Each early return below leaves the caller's animatorSet exactly as it was passed in,
        // with no children and no listener added.
        Logger.info(TAG, "composeRecentsLauncherAnimator isLauncherClosing:" + launcherClosing);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, " composeRecentsLaunchAnimator launcher is null");
            return;
        }
        // The task view is resolved from the clicked view and the remote targets; if none matches,
        // there is nothing to animate.
        TaskView taskView = TaskViewUtils.findTaskViewToLaunch(launcher, v, targets);
        if (taskView == null) {
            Logger.warn(TAG, " composeRecentsLaunchAnimator taskView is null");
            // With no task view to animate, a paused launcher still has its recents reset through
            // setRecentsToSingleByJudge before returning.
            if (launcher.mIsPaused) {
                RecentsViewUtil.setRecentsToSingleByJudge();
            }
            return;
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            Logger.warn(TAG, " composeRecentsLaunchAnimator recentsView is null");
            return;
        }
        // Any pending press-down or press-up feedback animation on the task view is cancelled
        // first, so it cannot keep changing the view while the launch animation runs on it.
        taskView.cancelClickDownAnim();
        taskView.cancelClickUpAnim();
        // Translucent means multi-window or launcher closing. It selects the closing-launcher
        // animation in getLauncherAnimator and is passed negated to getRecentsWindowAnimator on
        // the standard path.
        boolean isTranslucent =
                taskView.isMultiWindows() || launcherClosing;
        int duration;
        // A task centered in recents gets RECENTS_LAUNCH_DURATION_CENTER; any other task gets
        // RECENTS_LAUNCH_DURATION_BS. The chosen value feeds both the launcher animator and the
        // set's duration.
        if (recentsView.isCenter(taskView)) {
            duration = RECENTS_LAUNCH_DURATION_CENTER;
        } else {
            duration = RECENTS_LAUNCH_DURATION_BS;
        }
        // getLauncherAnimator may also add a depth animator straight into animatorSet, besides
        // returning the animator played below.
        Animator launcherAnimator = getLauncherAnimator(animatorSet, isTranslucent, taskView,
                duration);
        // For a middle-ground opening whose task is itself middle-ground, no set-wide duration is
        // applied, so the full-screen stretch added below runs on the durations its own
        // interpolators give it.
        if (MiddleGroundUtils.isOpenMiddleGroundTaskView(taskView, targets)) {
            // middlewindow视图直接打开时底部增加的动画不需要调整时长
            if (!MiddleGroundUtils.isMiddleGroundTask(taskView.getTask())) {
                animatorSet.setDuration((long) MiddleGroundConstant.MIDDLE_GROUND_INTERPOLATOR
                        .getDuration());
            }
        } else {
            // Outside the middle-ground case, the set runs for the center or side duration chosen
            // above.
            animatorSet.setDuration(duration);
        }

        // The HwSpring path is taken only when the recent-interrupt switch is on and the task is a
        // single, non-multi-window task; it uses a spring-driven window animator and a listener
        // that leaves the launcher state alone.
        if (isInHwSpringInterruptScene(taskView)) {
            Animator recentWinAnimatorForHwSpring = HwSpringAnimationUtils
                    .getRecentsWindowAnimatorForHwSpring(taskView, targets,
                            new ClipAnimationHelper());
            animatorSet.playTogether(launcherAnimator, recentWinAnimatorForHwSpring);
            AnimatorListenerAdapter animatorListenerAdapter = createHwSpringRecentWinAnimListener();
            animatorSet.addListener(animatorListenerAdapter);
        } else {
            // A middle-ground task additionally gets the stretch-to-full-screen and fade
            // animation, played in the same set as the window animator.
            if (MiddleGroundUtils.isMiddleGroundTask(taskView.getTask())) {
                animatorSet.playTogether(buildToFullScreenAnimator(taskView));
            }
            Animator launchAnimatorWrapper = TaskViewUtils.getRecentsWindowAnimator(taskView,
                    !isTranslucent, targets, new ClipAnimationHelper());
            animatorSet.playTogether(launcherAnimator, launchAnimatorWrapper);
            // The end listener restores the NORMAL state and the alphas that its start callback
            // and the launcher animator changed.
            AnimatorListenerAdapter animatorListenerAdapter = createWindowAnimEndListener(
                    taskView);
            animatorSet.addListener(animatorListenerAdapter);
        }
    }

    /**
     * Returns an empty AnimatorSet when the launcher or recents view is missing, so the caller can
     * still hand a non-null animator to playTogether.
     */
    private static Animator getLauncherAnimator(
            AnimatorSet animatorSet, boolean translucentFlag, TaskView taskView, int duration) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, " getLauncherAnimator launcher is null");
            return new AnimatorSet();
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            Logger.warn(TAG, " getLauncherAnimator recentsView is null");
            return new AnimatorSet();
        }
        Animator launcherAnimator;
        if (translucentFlag) {
            launcherAnimator = RecentsViewAnimationUtil.getClosingLauncherAnim(taskView,
                    animatorSet, recentsView, duration);
            // With overview blur supported, the closing depth animation is added directly to the
            // outer set rather than to the returned animator.
            if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                UnifiedBlurAnimationHelper.createCloseDepthAnimator(animatorSet, duration, true);
            }
        } else {
            // The controller is created for RECENTS_LAUNCH_DURATION, but its player is given the
            // caller's duration below. dispatchOnStart is called by hand because the player is run
            // by the outer set, not by the controller.
            AnimatorPlaybackController controller = launcher.getStateManager()
                    .createAnimationToNewWorkspace(LauncherState.NORMAL,
                            RECENTS_LAUNCH_DURATION);
            controller.dispatchOnStart();
            launcherAnimator = controller.getAnimationPlayer().setDuration(duration);
        }
        return launcherAnimator;
    }

    /**
     * Stretches a middle-ground task view from its recents scale up to full screen and fades it
     * out, all in one set. The target geometry is computed once from the view's current bounds.
     */
    private AnimatorSet buildToFullScreenAnimator(TaskView taskView) {
        AnimatorSet animatorSet = new AnimatorSet();

        Rect currentScaleRect = new Rect();
        Rect taskViewRect = new Rect();
        Point point = new Point();
        Launcher launcher = Launcher.getLauncher();
        DragLayer dragLayer;
        View taskViewHeader;
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.warn(TAG, "buildToFullScreenAnimator launcher or draglayer is null");
            return new AnimatorSet();
        } else {
            dragLayer = launcher.getDragLayer();
        }
        // The task bounds are read relative to the drag layer. Both rects are then shifted back by
        // the drag layer's global offset so they share one origin.
        dragLayer.getDescendantRectRelativeToSelf(taskView, currentScaleRect);
        taskViewHeader = taskView.getTaskViewHeader();
        dragLayer.getGlobalVisibleRect(taskViewRect, point);
        currentScaleRect.offset(-point.x, -point.y);
        taskViewRect.offset(-point.x, -point.y);
        float sourceScale = taskView.getScaleX();
        // The target scale undoes the recents scale. With a recents scale of 0.5, targetScale is
        // 2.
        float targetScale = 1f / LayoutUtils.getRecentScale();
        float headerHeight = taskViewHeader.getHeight() * targetScale;
        float offset = currentScaleRect.height() * targetScale;
        float thumbnailheight = taskView.getThumbnail().getHeight() * targetScale;
        // The padding is what remains of the scaled height after the scaled header and thumbnail.
        // For example, with height 400, header 40, thumbnail 340 and targetScale 2: offset 800,
        // header 80, thumbnail 680, padding 40.
        float captionVerticalPadding = offset - headerHeight - thumbnailheight;
        // Continuing that example: (800 - 400) / 2 - 80 + 40 / 2 = 140, the Y the view animates
        // to.
        float resetScaleYOffset =
                (offset - currentScaleRect.height()) / 2 - headerHeight + captionVerticalPadding / 2;
        // Half the width gained by scaling; a width of 300 at targetScale 2 gives (600 - 300) / 2
        // = 150.
        float resetScaleXOffset =
                (currentScaleRect.width() * targetScale - currentScaleRect.width()) / 2;
        RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView == null) {
            Logger.warn(TAG, "buildToFullScreenAnimator recentsView is null");
            return new AnimatorSet();
        }

        ObjectAnimator strechScaleXAnimator =
                ObjectAnimator.ofFloat(taskView, View.SCALE_X, sourceScale, targetScale);
        // On each frame the animated value is divided by the recents view's own scale on that
        // axis, and scaleY is driven from the same value, so both axes follow one scale animation.
        strechScaleXAnimator.addUpdateListener(animation -> {
            Float val = (Float) animation.getAnimatedValue();
            taskView.setScaleX(val / recentsView.getScaleX());
            taskView.setScaleY(val / recentsView.getScaleY());
        });
        // The recents scroll is added because the task's X is measured in the recents view's
        // scrolled content, while the offset was computed on screen.
        Animator strechTranslateXAnimator =
                ObjectAnimator.ofFloat(taskView, View.X, taskView.getX(),
                        resetScaleXOffset + recentsView.getScrollX());
        Animator resetScaleYAnimator =
                ObjectAnimator.ofFloat(taskView, View.Y, taskView.getY(), resetScaleYOffset);

        // Only the scale animator gets the spring interpolator and its derived duration. The two
        // position animators keep their own default timing, and all three share the 50 ms start
        // delay.
        PhysicalInterpolatorBase interpolator = TaskViewUtils.MID_WINDOW_FOCUS_WINDOW_SCALE_INTERPOLATOR;
        strechScaleXAnimator.setStartDelay(50);
        strechScaleXAnimator.setInterpolator(interpolator);
        strechScaleXAnimator.setDuration((long) interpolator.getDuration());
        strechTranslateXAnimator.setStartDelay(50);
        resetScaleYAnimator.setStartDelay(50);
        animatorSet.playTogether(strechTranslateXAnimator, resetScaleYAnimator, strechScaleXAnimator);
        // The listener hides the mid-grid at start and restores it at end; the fade from
        // getTaskAlphaAnimator plays in the same set.
        animatorSet.addListener(getMidTaskAnimatorListener(taskView));
        animatorSet.playTogether(getTaskAlphaAnimator(taskView));
        return animatorSet;
    }

    /**
     * Fades the task view from fully opaque to transparent. The duration is taken from the spring
     * interpolator, so the fade lasts as long as that spring curve.
     */
    private Animator getTaskAlphaAnimator(TaskView taskView) {
        PhysicalInterpolatorBase interpolator = new SpringInterpolator(439f, 41);
        Animator recentsAlphaAnimator =
                ObjectAnimator.ofFloat(taskView, View.ALPHA, 1, 0);
        recentsAlphaAnimator.setInterpolator(interpolator);
        recentsAlphaAnimator.setDuration((long) interpolator.getDuration());
        return recentsAlphaAnimator;
    }

    /**
     * Sets the thumbnail's mid-grid alpha for all combined tasks: 0 when the stretch starts and
     * back to 1 when it ends.
     */
    private AnimatorListenerAdapter getMidTaskAnimatorListener(TaskView taskView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                taskView.getThumbnail().updateMidGridAlpha(taskView.getCombindedTasks().size(), 1);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                taskView.getThumbnail().updateMidGridAlpha(taskView.getCombindedTasks().size(), 0);
            }
        };
    }

    /**
     * True only when the recent-interrupt switch is on and there is a non-null, non-multi-window
     * task view. Multi-window launches always take the standard path.
     */
    private boolean isInHwSpringInterruptScene(TaskView taskView) {
        boolean isInHwSpringScene = false;
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return isInHwSpringScene;
        }
        if (taskView == null || taskView.isMultiWindows()) {
            return isInHwSpringScene;
        }
        isInHwSpringScene = true;
        return isInHwSpringScene;
    }

    /**
     * Both the completion callback and onAnimationEnd clear the launching-task flag, so it is
     * reset through whichever of them the adapter runs.
     */
    private AnimatorListenerAdapter createWindowAnimEndListener(TaskView taskView) {
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack animationCompleteCallBack = () -> {
            LauncherAnimUtils.setIsLaunchingTask(false);
            Logger.info(TAG, "set isLaunchingTask false by callback.");
        };
        return new LauncherAnimatorListenerAdapter(animationCompleteCallBack) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    // Goes to NORMAL without animating, since the launch animation has already
                    // moved the launcher visually.
                    launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                LauncherAnimUtils.setIsLaunchingTask(false);
                // The task view and recents were hidden during the launch, so their alphas are
                // restored to 1 here, or they would stay invisible the next time recents opens.
                if (taskView != null) {
                    taskView.setAlpha(1f);
                }
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView != null) {
                    recentsView.setAlpha(1f);
                    recentsView.getOverviewContainer().setAlpha(1);

                }
                PerfTestUtils.endTraceForBeta();
                // 67: jank scene of launching an app from recents
                AnimationFrameUtils.notifySfAnimatorEnd(67);
                AnimationFrameUtils.setJankSceneEnd(67);

                // The decision manager's recent-task start action runs only after the animation
                // and trace bookkeeping are done.
                DecisionManager.getInstance().executeStartRecentTaskAction();
                Logger.info(TAG, "composeRecentsLaunchAnimator end.");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The jank scene, perf trace and SurfaceFlinger start notifications opened here
                // are matched by the end calls in onAnimationEnd.
                AnimationFrameUtils.setJankSceneStart(67);
                PerfTestUtils.beginTraceForBeta("appLaunchAnimFromRecent");
                AnimationFrameUtils.notifySfAnimatorStart(67);
                LauncherAnimUtils.setIsLaunchingTask(true);
                // The task view is hidden while the window animates in its place. A middle-ground
                // task is left visible because buildToFullScreenAnimator fades it out itself.
                if (taskView != null && !MiddleGroundUtils.isMiddleGroundTask(taskView.getTask())) {
                    taskView.setAlpha(0f);
                }
                Logger.info(TAG, "composeRecentsLaunchAnimator start.");
            }
        };
    }

    /**
     * Same bracket of traces and jank scene as the standard listener, but it does not change the
     * launcher state or restore any alphas.
     */
    private AnimatorListenerAdapter createHwSpringRecentWinAnimListener() {
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack animationCompleteCallBack = () -> {
            LauncherAnimUtils.setIsLaunchingTask(false);
            Logger.info(TAG, "set isLaunchingTask false by callback.");
        };
        return new LauncherAnimatorListenerAdapter(animationCompleteCallBack) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PerfTestUtils.endTraceForBeta();
                AnimationFrameUtils.notifySfAnimatorEnd(67);
                AnimationFrameUtils.setJankSceneEnd(67);

                DecisionManager.getInstance().executeStartRecentTaskAction();
                Logger.info(TAG, "composeRecentsLaunchAnimator End.");
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                Logger.info(TAG, "composeRecentsLaunchAnimator Start.");
                AnimationFrameUtils.setJankSceneStart(67);
                PerfTestUtils.beginTraceForBeta("appLaunchAnimFromRecent");
                AnimationFrameUtils.notifySfAnimatorStart(67);
                // On this path the launching-task flag is set to false at start as well, so no
                // task launch is marked in progress while the spring window animation runs.
                LauncherAnimUtils.setIsLaunchingTask(false);
            }
        };
    }

    /**
     * {@link LauncherAppTransitionManagerImpl#createStateElementAnimation(int, float...)}
     *
     * @param index int, 1: content alpha, 2: spring translation, 3: plain translation,
     *         others: default spring animator
     * @param values float
     * @return Animator
     */
    @Override
    public Animator createStateElementAnimation(int index, float... values) {
        // Without a launcher, a bare ValueAnimator with no target is returned, so the state
        // machine still gets a playable animator.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return new ValueAnimator();
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            Logger.warn(TAG, "createStateElementAnimation recentsView is null");
            // getDefaultAnimator with a null recents view also yields a bare ValueAnimator.
            return getDefaultAnimator(null, null, values);
        }
        PagedOrientationHandler orientationHandler = recentsView.getOrientationHandler();
        // The translation property name follows the orientation's primary axis: translationX on
        // the primary-X orientation, translationY otherwise.
        String translateXORY =
                orientationHandler.getPrimaryValue("translationX", "translationY");
        // Translation values are multiplied by the rotation factor. With values {0, 200} and a
        // factor of -1, the animation runs from 0 to -200.
        float mLauncherToRecentRotationFactor = orientationHandler.getTaskRotationFactor();
        // The HwSpring check comes before the index switch, so when it holds, every index,
        // including 1, is routed to getHwSpringRecentAnimator.
        if (isInHwSpringScene(recentsView, values)) {
            return getHwSpringRecentAnimator(recentsView, index,
                    values[0] * mLauncherToRecentRotationFactor,
                    values[1] * mLauncherToRecentRotationFactor);
        }
        switch (index) {
            case 1:
                // Content alpha uses the raw values; the rotation factor applies only to
                // translations.
                return ObjectAnimator.ofFloat(recentsView, RecentsView.CONTENT_ALPHA, values);
            case 2:
                // Indices 2 and 3 need a from and a to value. With fewer than two values, they
                // fall back to the default spring animator.
                if (values == null || values.length < 2) {
                    return getDefaultAnimator(recentsView, orientationHandler, values);
                }
                // Spring-interpolated translation whose initial velocity equals the distance
                // travelled (see getTransSpringAnimator).
                return getTransSpringAnimator(recentsView,
                        values[0] * mLauncherToRecentRotationFactor,
                        values[1] * mLauncherToRecentRotationFactor,
                        translateXORY);
            case 3:
                if (values == null || values.length < 2) {
                    return getDefaultAnimator(recentsView, orientationHandler, values);
                }
                // Plain translation on the primary axis with the animator's default interpolation.
                return ObjectAnimator.ofFloat(recentsView, translateXORY,
                        values[0] * mLauncherToRecentRotationFactor,
                        values[1] * mLauncherToRecentRotationFactor);
            default:
                // Any index other than 1 to 3, including 0, gets the default spring translation
                // animator.
                return getDefaultAnimator(recentsView, orientationHandler, values);
        }
    }

    /**
     * Returns true only with at least two values, a recents view, the interrupt switch on, a
     * recents scale not above the attach scale, and scaled from and to values that differ.
     */
    private boolean isInHwSpringScene(RecentsView recentsView, float... values) {
        boolean isInHwSpringScene = false;
        if (values == null || values.length < 2 || recentsView == null
                || !HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return isInHwSpringScene;
        }
        // Float.compare greater than zero means the recents view is currently scaled larger than
        // the attach scale, and in that case the spring scene is refused.
        if (Float.compare(recentsView.getScaleX(),
                HwSpringAnimationUtils.getRecentAttachScale()) > 0) {
            Logger.info(TAG, "Current RecentView' Scale are over the Attached limit");
            return isInHwSpringScene;
        }
        float mLauncherToRecentRotationFactor = recentsView.getOrientationHandler()
                .getTaskRotationFactor();
        float from = values[0] * mLauncherToRecentRotationFactor;
        float to = values[1] * mLauncherToRecentRotationFactor;
        // The current translation is read only for the log line; it does not affect the result.
        float currentTransX = recentsView.getTranslationX();
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "isInHwSpringScene {From: %f, to: %f, currentTransX: %f}",
                        from, to, currentTransX));

        // Equal endpoints mean no movement, so there is nothing to hand over to the spring
        // animation.
        if (Float.compare(from, to) != 0) {
            isInHwSpringScene = true;
        }
        return isInHwSpringScene;
    }

    private Animator getHwSpringRecentAnimator(RecentsView recentsScreen, int index, float from,
            float to) {
        if (recentsScreen == null) {
            Logger.warn(TAG, "createStateElementAnimation recentsView is null");
            return getDefaultAnimator(null, null, from, to);
        }

        PagedOrientationHandler orientationHandler = recentsScreen.getOrientationHandler();
        // The x of the cached screen size feeds calculateTransX, which uses half of it to place
        // the first task relative to the screen center.
        Point point = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        Animator animator;
        // Index 3 builds the unattaching (out) animation from the from value, and index 2 the
        // attaching (in) animation toward the to value. Any other index gets the default
        // translation animator without spring listeners.
        switch (index) {
            default:
                return getDefaultAnimator(recentsScreen, orientationHandler, from, to);
            case 3:
                animator = getExtraScaleAndTransOutAnim(recentsScreen, from, point);
                addHwSpringAnimListener(animator, recentsScreen, index);
                break;
            case 2:
                animator = getExtraScaleAndTransInAnim(recentsScreen, to, point);
                addHwSpringAnimListener(animator, recentsScreen, index);
                break;
        }
        return animator;
    }

    /**
     * Retunes the recents view's scale and Y springs around the extra animator and toggles the
     * shared using-recent-spring flag. Null springs are skipped one by one.
     */
    private void addHwSpringAnimListener(Animator animator, RecentsView recentsScreen, int index) {
        if (animator == null || recentsScreen == null) {
            return;
        }

        SpringAnimation springScale = recentsScreen.getSpringScale();
        SpringAnimation springTransY = recentsScreen.getSpringY();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (springTransY != null) {
                    // At the end, both springs keep their current start values (NaN skips the
                    // reset) and are stiffened from 469 to 700 at the same 0.75 damping.
                    updateSpringAnimationAttribute(springTransY, Float.NaN, 0.75f, 700f);
                }
                if (springScale != null) {
                    updateSpringAnimationAttribute(springScale, Float.NaN, 0.75f, 700f);
                }
                HwSpringAnimationUtils.getInstance().setUsingRecentSpring(true);
                Logger.info(TAG, "HwSpringAttachedAnim: onAnimationEnd");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(TAG, "HwSpringAttachedAnim: onAnimationStart");
                // The flag is cleared first. Only index 2 turns it back on before the springs are
                // retuned; index 3 leaves it off until the animation ends.
                HwSpringAnimationUtils.getInstance().setUsingRecentSpring(false);
                float springStartValueScale;
                float springStartValueTransY;
                switch (index) {
                    default:
                        return;
                    case 3:
                        // NaN keeps each spring's existing start value, so the out animation
                        // continues from wherever the springs already are.
                        springStartValueScale = Float.NaN;
                        springStartValueTransY = Float.NaN;
                        break;
                    case 2:
                        // The in animation seeds the springs at the attach scale and the fixed
                        // attach Y, so they start from the attached pose.
                        springStartValueScale = HwSpringAnimationUtils.getRecentAttachScale();
                        springStartValueTransY =
                                HwSpringAnimationUtils.getInstance().getRecentAttachFixedTransY();
                        HwSpringAnimationUtils.getInstance().setUsingRecentSpring(true);
                        break;
                }

                if (springScale != null) {
                    updateSpringAnimationAttribute(springScale, springStartValueScale,
                            0.75f, 469f);
                }
                if (springTransY != null) {
                    updateSpringAnimationAttribute(springTransY, springStartValueTransY,
                            0.75f, 469f);
                }
            }
        });
    }

    /**
     * NaN works as the "keep current start value" marker; damping ratio and stiffness are always
     * applied to the spring's force.
     */
    private void updateSpringAnimationAttribute(SpringAnimation spring, float startValue,
            float dampingRatio, float stiffness) {
        if (spring == null) {
            return;
        }
        if (!Float.isNaN(startValue)) {
            spring.setStartValue(startValue);
        }
        spring.getSpring()
                .setDampingRatio(dampingRatio)
                .setStiffness(stiffness);
    }

    /**
     * Animates the recents translation from the passed value back toward the computed first-task
     * position, while pushing the springs toward the attach scale and Y under the condition
     * checked in the update listener.
     */
    private Animator getExtraScaleAndTransOutAnim(final RecentsView recentsScreen, final float to,
            Point point) {
        ValueAnimator extraAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (recentsScreen == null || point == null) {
            Logger.warn(TAG, "RecentView is NUll, Cannot get ExtraHwSpring Animation");
            return extraAnimator;
        }

        final float scaleEnd = HwSpringAnimationUtils.getRecentAttachScale();
        final float translationYEnd =
                HwSpringAnimationUtils.getInstance().getRecentAttachFixedTransY();
        final SpringAnimation springScaleFinal = recentsScreen.getSpringScale();
        final SpringAnimation springYFinal = recentsScreen.getSpringY();
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "doExtraHwSpringAnimOut {translationYEnd: %f, scaleEnd: %f}",
                        translationYEnd, scaleEnd));

        extraAnimator.setInterpolator(
                HwSpringAnimationUtils.getInstance().getRecentUnAttachingInterpolator());
        extraAnimator.addUpdateListener(animation -> {
            GestureEndTarget gestureEndTarget = LauncherAnimUtils.getGestureEndTarget();
            // The springs are re-targeted on every frame, but only when the turbo switch without a
            // host view is on and the gesture is not ending in RECENTS.
            if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView()
                    && gestureEndTarget != GestureEndTarget.RECENTS) {
                if (springScaleFinal != null) {
                    springScaleFinal.animateToFinalPosition(scaleEnd);
                }
                if (springYFinal != null) {
                    springYFinal.animateToFinalPosition(translationYEnd);
                }
            }

            float dragProgress = animation.getAnimatedFraction();
            float storeFrom = point.x;
            // The start position is recomputed each frame from the current scroll and the
            // pre-attach scale, so it follows the recents view if it scrolls mid-animation.
            float from = calculateTransX(recentsScreen, storeFrom, recentsScreen.getBeforeScale());
            // Interpolates from the passed value at progress 0 to the computed position at
            // progress 1. With to = 0, a computed position of -300 and progress 0.5, the X is
            // -150.
            float xOffset = (from - to) * dragProgress + to;
            recentsScreen.setTranslationX(xOffset);
        });

        return extraAnimator;
    }

    /**
     * Mirror of the out animation: the translation runs from the computed first-task position to
     * the target.
     */
    private Animator getExtraScaleAndTransInAnim(final RecentsView recentsScreen, final float to,
            Point point) {
        ValueAnimator extraAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (recentsScreen == null || point == null) {
            Logger.warn(TAG, "RecentView is NUll, Cannot get ExtraHwSpring Animation");
            return extraAnimator;
        }
        Logger.info(TAG, "doExtraHwSpringAnimIn");
        extraAnimator.setInterpolator(
                HwSpringAnimationUtils.getInstance().getRecentAttachingInterpolator());

        extraAnimator.addUpdateListener(animation -> {
            float dragProgress = animation.getAnimatedFraction();
            float storeFrom = point.x;
            // Unlike the out animation, the position is computed from the recents view's current
            // scaleX, which the scale spring changes while this runs.
            float from = calculateTransX(recentsScreen, storeFrom, recentsScreen.getScaleX());

            // With a computed position of -300, to = 0 and progress 0.25, the X is -225.
            float xOffset = (to - from) * dragProgress + from;
            recentsScreen.setTranslationX(xOffset);
        });

        return extraAnimator;
    }

    /**
     * Returns 0 without a recents view. Otherwise it returns the X translation that places the
     * running task's page, at the given scale, relative to the screen center and the current
     * scroll.
     */
    private float calculateTransX(RecentsView recentView, float storeFrom, float scale) {
        if (recentView == null) {
            return 0f;
        }
        float initScroll = recentView.getScrollForPage(recentView.getRunningTaskIndex());
        float taskWidth = LayoutUtils.getTaskWidth();
        float mPageSpacing = recentView.getPageSpacing();
        float curPage = recentView.getScrollX();
        // The scroll distance between the running task's page and the current scroll; it is 0
        // while recents still shows the running task.
        float deltaScrollX = initScroll - curPage;
        float leftFirstTaskXOffset = -(mPageSpacing + taskWidth * scale - storeFrom / 2);
        // Worked through: screen width 1080, task width 800, scale 0.5, spacing 40, delta 0 gives
        // leftFirstTaskXOffset = -(40 + 400 - 540) = 100, so the result is -100 - 200 = -300.
        float from = -(deltaScrollX + leftFirstTaskXOffset) - taskWidth * scale / 2;
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "calculateTransX {curScroll: %f, "
                        + "initScroll: %f, deltaScrollX: %f, "
                        + "recentViewScale: %f}", curPage, initScroll,
                        deltaScrollX, recentView.getScaleX()));
        return from;
    }

    private Animator getDefaultAnimator(RecentsView recentsScreen,
            PagedOrientationHandler orientationHandler, float... values) {
        // A null recents view gives a targetless ValueAnimator, so callers never get null back.
        if (recentsScreen == null) {
            return new ValueAnimator();
        }
        SpringObjectAnimator animator;
        // The property follows the orientation's primary axis; without an orientation handler it
        // uses X translation.
        FloatProperty translationProperty =
                orientationHandler != null
                        ? orientationHandler.getPrimaryValue(
                                LauncherAnimUtils.VIEW_TRANSLATE_X,
                                LauncherAnimUtils.VIEW_TRANSLATE_Y)
                        : LauncherAnimUtils.VIEW_TRANSLATE_X;
        // With no values at all, the spring animator runs from 0 to 1 on the chosen translation
        // property.
        if (values == null) {
            animator =
                    new SpringObjectAnimator<>(
                            recentsScreen,
                            translationProperty,
                            new SpringAnimatorParams(1f, 40f, 300f),
                            0f, 1f);
        } else {
            animator =
                    new SpringObjectAnimator<>(
                            recentsScreen,
                            translationProperty,
                            new SpringAnimatorParams(1f, 40f, 300f),
                            values);
        }
        return animator;
    }

    /**
     * The spring interpolator's initial velocity is the absolute distance, so animating from 0 to
     * -200 starts with a velocity of 200. No duration is set here.
     */
    private Animator getTransSpringAnimator(View view, float from, float to, String transXY) {
        Animator transSpringAnim = ObjectAnimator.ofFloat(view, transXY, from, to);
        float velocity = Math.abs(to - from);
        PhysicalInterpolatorBase interpolator =
                new SpringInterpolator(300f, 40f, velocity, 300f, 1f);
        transSpringAnim.setInterpolator(interpolator);
        return transSpringAnim;
    }

    /**
     * {@link QuickstepAppTransitionManagerImpl#getStateElementAnimationsCount()}
     *
     * @return 4
     */
    @Override
    public int getStateElementAnimationsCount() {
        // createStateElementAnimation gives indices 1 to 3 their own animators and any other
        // index, such as 0, the default spring animator.
        return 4;
    }
}
