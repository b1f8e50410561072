package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;

import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.utils.ui.UiUtil;

/**
 * Runs a window transition that the system hands to the launcher: the subclass makes the
 * animation on the handler's thread, and the system hears when it ends or when there is none.
 */
public abstract class LauncherAnimationRunner implements RemoteAnimationRunnerCompat {
    protected final Handler mHandler;

    protected final boolean mIsStartAtFrontOfQueue;

    private AnimationResult mAnimationResult;

    public LauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue) {
        mHandler = handler;
        mIsStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    @Override
    public void onAnimationStart(RemoteAnimationTargetCompat[] targetCompats, Runnable runnable) {
        putRunnableToQueue(() -> {
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(runnable);
            if (shouldStartAnimation()) {
                onCreateAnimation(targetCompats, mAnimationResult);
            } else {
                mAnimationResult.setAnimation(null);
            }
        });
    }

    @Override
    public void onAnimationCancelled() {
        putRunnableToQueue(this::finishExistingAnimation);
    }

    /**
     * Whether the launcher animates this transition; without, it ends at once.
     */
    protected boolean shouldStartAnimation() {
        return true;
    }

    /**
     * Queues the work on the handler, first in line when the runner asks for it.
     */
    protected void putRunnableToQueue(Runnable runnable) {
        UiUtil.postAsyncCallback(mHandler, runnable, mIsStartAtFrontOfQueue);
    }

    protected void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    /**
     * Makes the animation of the targets and hands it to the result (null for none).
     */
    public abstract void onCreateAnimation(RemoteAnimationTargetCompat[] targetCompats, AnimationResult result);

    /**
     * The animation of one transition; the system is told once, when it ends.
     */
    public static final class AnimationResult {
        private final Runnable mFinishRunnable;

        private AnimatorSet mAnimator;

        private boolean mIsFinished;

        AnimationResult(Runnable finishRunnable) {
            mFinishRunnable = finishRunnable;
        }

        /**
         * Starts the animation; with none the transition ends at once.
         */
        public void setAnimation(AnimatorSet animation) {
            if (mIsFinished) {
                return;
            }
            if (animation == null) {
                finish();
                return;
            }
            mAnimator = animation;
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                }
            });
            mAnimator.start();
        }

        void finish() {
            if (mIsFinished) {
                return;
            }
            mIsFinished = true;
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.end();
            }
            if (mFinishRunnable != null) {
                mFinishRunnable.run();
            }
        }
    }
}
