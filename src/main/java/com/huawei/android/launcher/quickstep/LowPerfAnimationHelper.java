/*
 * Decides whether the low-performance recents gesture path applies, based on a lite device plus
 * two property flags, and builds value animators that drive ClipAnimationHelper transforms on
 * remote animation targets. applyAppToAppSnapshotTransform handles the forward case: once gesture
 * progress reaches a rotation-dependent threshold, it builds a 0→1 snapshot-to-center animator and
 * hands it to the shared LowPerfAnimationContainer singleton. constructAppSnapShotToAppAnimation
 * builds the reverse 1→0 animator and leaves starting it to the caller. Both animators write into
 * the caller's TransformParams on every frame. An atomic flag lets the center animation start at
 * most once per helper instance, because this class only ever sets it to true.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 低端机配置Light类型时，最近任务动画帮助类 {@link RoPropConstant#SUPER_LITE_BACK_TO_ICON_ANIM_OPEN}
 */

public class LowPerfAnimationHelper {
    private Context mContext;
    private ClipAnimationHelper mClipAnimationHelper;
    /**
     * Set by the first successful applyAppToAppSnapshotTransform and never cleared in this class,
     * so any later call on the same instance returns false.
     */
    private AtomicBoolean mIsAppSnapshotToCenterAnimationStart = new AtomicBoolean(false);

    /**
     * Null arguments are accepted here, but they make isAnimationParamsValid fail later, so both
     * builders then return false or empty.
     */
    LowPerfAnimationHelper(Context context, ClipAnimationHelper clipAnimationHelper) {
        mClipAnimationHelper = clipAnimationHelper;
        mContext = context;
    }

    /**
     * 返回低端机是否需要使用LowPerfAnimation
     * {@link RoPropConstant#LOW_PERF_ANIM}
     * @return 判断Light机是否使用LowPefAnimation
     */
    public static boolean needLowPerfAnimation() {
        // Both conditions must hold: the device is a lite device and the LOW_PERF_ANIM property is
        // on.
        return Settings.isLiteDevice() && RoPropConstant.LOW_PERF_ANIM;
    }

    /**
     * Judge the device is lite device and need lite gesture animation
     * {@link RoPropConstant#SUPER_LITE_BACK_TO_ICON_ANIM_OPEN}
     * @return need lite low device gesture animation
     */
    public static boolean isNeedLowPerfGestureAnimation() {
        // The gesture path also requires the back-to-icon property to be off, so it is a subset of
        // needLowPerfAnimation.
        return needLowPerfAnimation() && (!RoPropConstant.SUPER_LITE_BACK_TO_ICON_ANIM_OPEN);
    }

    /**
     * Gives the progress value the gesture must reach before the center animation may start; it
     * uses the landscape or portrait scale from LayoutUtils, chosen by the current display
     * rotation.
     */
    public static float getMinPassThresholdShift() {
        return DisplayRotationListener.isLandscape()
            ? LayoutUtils.getLandScale() : LayoutUtils.getPortraitScale();
    }

    /**
     * Forwarded only when the low-perf gesture path is active; otherwise the value is dropped
     * without effect.
     */
    public static void setClearSnapshotActionInterrupt(boolean clearSnapshotActionInterrupt) {
        if (isNeedLowPerfGestureAnimation()) {
            LowPerfAnimationContainer.getInstance().setClearSnapshotActionInterrupt(clearSnapshotActionInterrupt);
        }
    }

    /**
     * 当进度不小于minPassThreshold时，构造并添加snapshot移动到屏幕中央的动画
     * @param targets = app
     * @param params = params
     * @param moveWinRunnable = winRunnable
     * @return  是否apply transition成功
     */
    boolean applyAppToAppSnapshotTransform(RemoteAnimationTargetCompat[] targets,
        ClipAnimationHelper.TransformParams params, Runnable moveWinRunnable) {
        // Checks run in order: valid inputs, then progress threshold, then whether the animation
        // has already started; the first failure returns false.
        if (!isAnimationParamsValid(targets, params)) {
            return false;
        }
        // For example, with a threshold of 0.5, progress 0.4 returns false without touching the
        // flag, so the caller can try again with later progress.
        if (params.getProgress() < getMinPassThresholdShift()) {
            return false;
        }
        if (mIsAppSnapshotToCenterAnimationStart.get()) {
            Logger.verbose("LowPerfAnimationHelper ", "applyTransform animation is running");
            return false;
        }
        // The flag is set before the animator is built and queued, so any later call is rejected
        // at the check above even after this animation has ended.
        mIsAppSnapshotToCenterAnimationStart.set(true);
        LowPerfAnimationContainer.getInstance().clearAnimationBeforeStartNewRecentViewAnimation();
        ValueAnimator appToSnapShotAnimation = getAppSnapToCenterAnimation(targets, params, moveWinRunnable);
        // The container receives the animator and starts it; this method never calls start()
        // itself.
        LowPerfAnimationContainer.getInstance().addAnimationTask(mContext, appToSnapShotAnimation, true);
        return true;
    }

    /**
     * 构造snapshot回到application原位置的回弹动画
     * @param targets = app
     * @param params = params
     * @param animationEndCallback = runnable
     * @return  是否construct animation成功
     */
    Optional<ValueAnimator> constructAppSnapShotToAppAnimation(RemoteAnimationTargetCompat[] targets,
        ClipAnimationHelper.TransformParams params, Runnable animationEndCallback) {
        // Returns empty rather than throwing, so callers must handle a missing animator.
        if (!isAnimationParamsValid(targets, params)) {
            return Optional.empty();
        }
        // Runs from 1 to 0, the reverse of the center animation, with ValueAnimator's default
        // duration; the caller must start it.
        ValueAnimator appToSnapshotAnimation = ValueAnimator.ofFloat(1, 0);
        appToSnapshotAnimation.addUpdateListener(animation -> {
            float progress = (float)(animation.getAnimatedValue());
            // offsetX is forced to 0 on every frame, and animation progress follows progress here
            // as well, which the forward animator does not set.
            params.setProgress(progress).setOffsetX(0).setAnimProgress(progress);
            mClipAnimationHelper.applyTransform(targets, params);
        });
        appToSnapshotAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback is optional. It also runs after a cancel, because Android calls
                // onAnimationEnd after onAnimationCancel.
                if (animationEndCallback != null) {
                    animationEndCallback.run();
                }
            }
        });
        return Optional.of(appToSnapshotAnimation);
    }

    /**
     * Checks both the call arguments and the fields given to the constructor, logging which group
     * failed.
     */
    private boolean isAnimationParamsValid(RemoteAnimationTargetCompat[] targets,
        ClipAnimationHelper.TransformParams params) {
        if (targets == null || params == null) {
            Logger.err("LowPerfAnimationHelper ", "targets or params is invalid");
            return false;
        }
        if (mContext == null || mClipAnimationHelper == null) {
            Logger.err("LowPerfAnimationHelper ", "context or ClipAnimationHelper is invalid");
            return false;
        }
        return true;
    }

    private ValueAnimator getAppSnapToCenterAnimation(RemoteAnimationTargetCompat[] targets,
        ClipAnimationHelper.TransformParams params, Runnable moveWinRunnable) {
        // Forward animator from 0 to 1, moving the snapshot toward the center as progress rises.
        ValueAnimator appToSnapshotAnimation = ValueAnimator.ofFloat(0, 1);
        appToSnapshotAnimation.addUpdateListener(animation -> {
            // Only progress and a zero offsetX are written per frame, and then the transform is
            // reapplied to the targets.
            params.setProgress((float)animation.getAnimatedValue()).setOffsetX(0);
            mClipAnimationHelper.applyTransform(targets, params);
        });
        appToSnapshotAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Tells the container the show animation is done; this also runs on cancel, since
                // onAnimationEnd follows onAnimationCancel.
                LowPerfAnimationContainer.getInstance().finishShowRecentViewAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The window-move runnable runs once, when the animator starts, and may be null.
                if (moveWinRunnable != null) {
                    moveWinRunnable.run();
                }
                super.onAnimationStart(animation);
            }
        });
        return appToSnapshotAnimation;
    }
}
