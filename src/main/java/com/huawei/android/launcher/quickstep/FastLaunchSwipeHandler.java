/*
 * Manages a swipe that starts during a fast app launch, keeping its animation state in the shared
 * HwSpringAnimationManager and RtFloatViewManager singletons. If the gesture ends before the
 * recents animation has started and the surface spring animation has no target, it plays the float
 * view, background view, wallpaper and surface animations back. Otherwise it snapshots the window
 * and hands off to the parent flow with a HOME target. A listener on the float view background
 * animation finishes the reversal once it ends. When the recents animation starts later, a
 * reversal that is still running hands the app surface to the surface animation; with no surface
 * target, the transition to home is finished.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PointF;
import android.view.SurfaceControl;

import com.android.systemui.shared.system.InputConsumerController;
import com.huawei.android.animation.HwSpringAnimator;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.HwSpringAnimation;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager.HwAnimatorType;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Inherits from {@link WindowTransformSwipeHandler}, reverses the fast launch animation
 * when the gesture ends before the recents animation has started,
 * by overriding {@link WindowTransformSwipeHandler#onGestureEnded(float, PointF, GestureEndTarget)}.
 */
public class FastLaunchSwipeHandler<T extends BaseDraggingActivity> extends WindowTransformSwipeHandler {
    private static final String TAG = "FastLaunchSwipeHandler";

    /**
     * Attached to the FLOAT_VIEW_BG spring animation by reverseFloatViewAnimation, and cleans up
     * when that animation ends; ends that happen outside an app back event are logged and ignored.
     */
    private final AnimatorListenerAdapter mFloatViewAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            if (!HwSpringAnimationManager.getInstance().isAppBackEvent()) {
                Logger.info(TAG, "onAnimationEnd, APP is not in back event");
                return;
            }
            checkReverseCallBack();
            // The float view is cleared directly only if the current animation event is neither an
            // app start nor a quick app start event; in those two cases it is left in place.
            if (HwSpringAnimationManager.getInstance().getAnimationEvent() != HwSpringAnimationManager.AnimationEvent.
                    APP_START_EVENT
                    && HwSpringAnimationManager.getInstance().getAnimationEvent() != HwSpringAnimationManager.
                    AnimationEvent.APP_QUICK_START_EVENT) {
                RtFloatViewManager.getInstance().clearFloatViewDirect();
            }
            // Shows the icon that reverseFloatViewAnimation hid while the float view animation
            // ran, then clears the origin view.
            RtFloatViewUtils.getInstance().showOrHideIcon(true, "mFloatViewAnimationAdapter");
            RtFloatViewUtils.getInstance().clearOriginView();
        }
    };

    public FastLaunchSwipeHandler(ActivityManager.RunningTaskInfo runningTaskInfo, Context context, long touchTimeMs,
                                  OverviewComponentObserver componentObserver,
                                  InputConsumerController inputConsumerController) {
        super(runningTaskInfo, context, touchTimeMs, componentObserver, inputConsumerController);
    }

    @Override
    public void onGestureEnded(float endVelocity, PointF velocity, GestureEndTarget endTarget) {
        HwSpringAnimation surfaceAnim =
                HwSpringAnimationManager.getInstance().getSpringAnimation(HwAnimatorType.SURFACE);
        Logger.info(TAG, "fast onGestureEnded isRecentAnimStart = " + isRecentAnimStart() +
                ", animTarget = " + surfaceAnim.getAnimTarget());
        // Recents animation not started and no surface target yet: reverse the launch animation here,
        // otherwise go home through the regular flow
        if ((!isRecentAnimStart() && surfaceAnim.getAnimTarget() == null)) {
            // The launch is reversed here, so no return home animation is needed
            setReturnHomeAnim(null);
            // The float view animations are reversed before the surface one, and the input proxy
            // is enabled only after both have started.
            reverseFloatViewAnimation();
            reverseSurfaceAnimation();
            mRecentsAnimationWrapper.enableInputProxy();
        } else {
            // Takes the window snapshot before the parent runs; the endTarget argument is ignored
            // and HOME is passed instead, so this branch always ends the gesture toward home.
            createWindowSnapshotView();
            super.onGestureEnded(endVelocity, velocity, GestureEndTarget.HOME);
        }
    }

    @Override
    public void onConsumerAboutToBeSwitched(SwipeSharedState swipeSharedState) {
        Logger.info(TAG, "onConsumerAboutToBeSwitched, sharedState = " + swipeSharedState);
        super.onConsumerAboutToBeSwitched(swipeSharedState);
        // Marks the shared state so that the next input consumer continues this gesture and treats
        // it as going to the launcher.
        swipeSharedState.setIsGestureBeContinued(true);
        swipeSharedState.setIsGoingToLauncher(true);
    }

    /**
     * Runs when the reversed float view animation ends. If the recents animation has started, it
     * finishes the transition to home and clears the float view. Otherwise, when recent start is
     * not marked and a launcher exists, it resets the recent runnable state and calls
     * ActivityManagerEx.moveTaskByType with the launcher's task id. In that branch the recent
     * start mark is cleared whether or not the inner check passed.
     */
    private void checkReverseCallBack() {
        if (isRecentAnimStart()) {
            // if recentStart is not finished, finish the transition to home to avoid get recentstart error later
            finishCurrentTransitionToHome();
            RtFloatViewManager.getInstance().clearFloatViewDirect();
        } else {
            if (!HwSpringAnimationUtils.isRecentStartMarked() && Launcher.getLauncher() != null) {
                HwSpringAnimationManager.getInstance().resetRecentRunnableState();
                Activity launcher = Launcher.getLauncher();
                ActivityManagerEx.moveTaskByType(Launcher.getLauncher().getApplicationContext(),
                        launcher.getTaskId(), 1, null, 1);
            }
            HwSpringAnimationUtils.markRecentAnimationStart(false);
        }
    }

    /*
     * reverse floatView aninmation, change event to Back
     * change floatView startingWindow animationUpdateListener's interpolator,
     * give a add animation end listener form back event
     */
    private void reverseFloatViewAnimation() {

        // The three float view animations are rebuilt as quick back animations and the icon event
        // is set before startFloatViewAnimation is called.
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        // Do AnimationEnd Listener before change animation, change animation will invoker listener
        hwSpringAnimationManager.getSpringAnimation(HwAnimatorType.FLOAT_VIEW_BG).
                addAnimationEndListener(mFloatViewAnimationAdapter);

        // reverse icon animation
        HwSpringAnimationUtils.createFloatBgQuickBackAnimation(HwAnimatorType.FLOAT_VIEW_BG);
        HwSpringAnimationUtils.createFloatBgQuickBackAnimation(HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW);
        HwSpringAnimationUtils.createFloatFgQuickBackAnimation();
        HwSpringAnimationManager.getInstance().setIconAnimationEvent(HwSpringAnimationManager.AnimationEvent.
                APP_QUICK_BACK_EVENT);
        hwSpringAnimationManager.startFloatViewAnimation();

        // Hides the icon while the float view animation runs; mFloatViewAnimationAdapter shows it
        // again when the back event ends.
        if (hwSpringAnimationManager.isFloatViewAnimationRunning()) {
            Logger.info(TAG, "FloatViewAnimation is not running, hide icon");
            RtFloatViewUtils.getInstance().showOrHideIcon(false, "reverseFloatViewAnimation");
        }

        // reverse view animation
        HwSpringAnimationManager.getInstance().setViewAnimationEvent(HwSpringAnimationManager.AnimationEvent.
                APP_BACK_EVENT);

        // The view animation is rebuilt as a back animation after its event is set to
        // APP_BACK_EVENT, then started through startBackgroundAnimation.
        HwSpringAnimationUtils.createBackViewAnimation();
        hwSpringAnimationManager.startBackgroundAnimation();

        // update wallpaper exit animation
        startAppExitWallPaperAnimation(hwSpringAnimationManager);
    }

    /**
     * Derives the wallpaper exit duration from the VIEW spring animation as the longest duration
     * among its non-null animators, cast to int. For example, animators of 300 ms and 450 ms give
     * 450. With no animators, or only zero durations, the value falls back to 650 before the int
     * overload is called.
     */
    private void startAppExitWallPaperAnimation(HwSpringAnimationManager hwSpringAnimationManager) {
        HwSpringAnimation backgroundAnim = hwSpringAnimationManager.getSpringAnimation(HwAnimatorType.VIEW);
        // max iteration length
        int iterationLength = 0;
        for (Map.Entry<Integer, HwSpringAnimator> entry : backgroundAnim.getAnimatorsMaps().entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            long length = entry.getValue().getDuration();
            iterationLength = Math.max(iterationLength, (int) length);
        }
        if (iterationLength == 0) {
            iterationLength = 650;
        }
        startAppExitWallPaperAnimation(iterationLength);
    }

    /***
     * Reverse method for surface animation
     */
    private void reverseSurfaceAnimation() {
        // Rebuilds the surface animation as a quick back animation, sets the animation event to
        // APP_QUICK_BACK_EVENT and starts it.
        HwSpringAnimationUtils.createSurfaceQuickBackAnimation();
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        hwSpringAnimationManager.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_QUICK_BACK_EVENT);
        hwSpringAnimationManager.startSurfaceAnimation();
    }

    @Override
    public void onRecentsAnimationStart(RemoteAnimationTargetSet targetSet) {
        super.onRecentsAnimationStart(targetSet);
        Logger.info(TAG, "onRecentsAnimationStart,target:" + targetSet);
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        boolean isFloatViewExist = RtFloatViewManager.getInstance().isFloatViewExist();
        Logger.info(TAG, "HwSpringAnimation quickBack rtfloatviewExist:" + isFloatViewExist +
                " running:" + hwSpringAnimationManager.getSpringAnimation(HwAnimatorType.FLOAT_VIEW_BG).isRunning() +
                "isBackEvent:" + hwSpringAnimationManager.isAppBackEvent());
        // Takes over the app surface only when three things hold: a float view exists, its
        // background animation is still running, and an app back event is active.
        if (RtFloatViewManager.getInstance().isFloatViewExist() &&
                hwSpringAnimationManager.getSpringAnimation(HwAnimatorType.FLOAT_VIEW_BG).isRunning() &&
                hwSpringAnimationManager.isAppBackEvent()) {
            HwSpringAnimation surfaceAnim =
                    hwSpringAnimationManager.getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);
            Optional<SurfaceControl> animTarget = HwSpringAnimationUtils.getSurfaceControl(targetSet.getApps());
            // If no SurfaceControl is found among the app targets, it logs and returns, leaving
            // the float view and surface animation as they are.
            if (!animTarget.isPresent()) {
                Logger.err(TAG, "failed to get SurfaceControl");
                return;
            }
            // From here on the real app surface is animated, so the float view is marked as no
            // longer needed.
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);

            surfaceAnim.updateSurface(animTarget.get(), 2);
            // Animates the SURFACE_ALPHA property of the newly attached surface toward a final
            // value of 1.
            surfaceAnim.updateFinalValueWithAnimation(HwSpringAnimation.SurfaceProperty.SURFACE_ALPHA.ordinal(), 1f,
                    0.01f, 1.0f, 0f);
        } else if (HwSpringAnimationManager.getInstance().getSpringAnimation(HwAnimatorType.SURFACE).
                getAnimTarget() == null) {
            Logger.info(TAG, "onRecentsAnimationStart, finishCurrentTransitionToHome");
            finishCurrentTransitionToHome();
            RtFloatViewManager.getInstance().clearFloatViewDirect();
        }
    }

    @Override
    protected boolean onActivityInit(BaseDraggingActivity activity, boolean alreadyOnHome) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onActivityInit, isAlreadyOnHome = %b", alreadyOnHome));
        // The parent initialization runs only after the recents animation has started; either way
        // the method reports true.
        if (isRecentAnimStart()) {
            super.onActivityInit(activity, alreadyOnHome);
        }
        return true;
    }
}
