package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

/**
 * A swipe that moves the launcher from one state to another with the finger: the subclass makes
 * the state animation, the swipe plays it by progress, and on release it settles to the target
 * state (a fling in the positive direction or more than half way) or back to the state it started
 * from. The animation runs toward the positive direction; a drag the other way gives a negative
 * progress, which the subclass may use.
 */
public abstract class AbstractStateChangeTouchController implements TouchController, SwipeDetector.Listener {
    private static final String TAG = "AbstractStateChangeTouchController";
    private static final double SWIPE_ANGLE = Math.PI / 3;
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;
    private static final int LOG_ACTION_SWIPE = 3;
    private static final int LOG_ACTION_FLING = 4;

    protected final Launcher mLauncher;
    protected final SwipeDetector mDetector;
    protected AnimatorPlaybackController mCurrentAnimation;
    protected LauncherState mFromState;
    protected LauncherState mToState;
    private boolean mIsNoIntercept;
    private float mStartProgress;
    private float mProgressMultiplier;
    private ValueAnimator mSettleAnimation;

    public AbstractStateChangeTouchController(Launcher launcher, SwipeDetector.Direction dir) {
        mLauncher = launcher;
        mDetector = new SwipeDetector(launcher, this, dir, SWIPE_ANGLE);
    }

    protected abstract boolean canInterceptTouch(MotionEvent ev);

    /** The directions (SwipeDetector flags) in which a swipe from the current state may start. */
    protected abstract int getSwipeDirection(MotionEvent ev);

    protected abstract LauncherState getTargetState(LauncherState fromState, boolean isDragTowardPositive);

    /** Makes mCurrentAnimation toward mToState; returns the progress of one pixel of swipe. */
    protected abstract float initCurrentAnimation();

    /** The swipe distance of the whole animation, in pixels. */
    protected abstract float getShiftRange();

    /** Follows the settle after the release: progress 0 to 1 between the two fullscreen progresses. */
    protected abstract void updateFullScreenOnDragEnd(float progress, float startFullScreenProgress,
            float targetFullScreenProgress);

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int directions = canInterceptTouch(ev) ? getSwipeDirection(ev) : 0;
            mIsNoIntercept = directions == 0;
            if (mIsNoIntercept) {
                return false;
            }
            mDetector.setDetectableScrollConditions(directions, mCurrentAnimation != null);
        }
        if (mIsNoIntercept) {
            return false;
        }
        onControllerTouchEvent(ev);
        return mDetector.isDraggingOrSettling();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    @Override
    public void onDragStart(boolean start) {
        if (mCurrentAnimation == null) {
            mFromState = mLauncher.getStateManager().getState();
            mToState = getTargetState(mFromState, true);
            mStartProgress = 0f;
            mProgressMultiplier = initCurrentAnimation();
            mCurrentAnimation.dispatchOnStart();
        } else {
            // A swipe during the settle takes the animation up where it is.
            if (mSettleAnimation != null) {
                mSettleAnimation.cancel();
            }
            mStartProgress = mCurrentAnimation.getProgressFraction();
        }
    }

    @Override
    public boolean onDrag(float displacement) {
        updateProgress(mStartProgress + displacement * mProgressMultiplier);
        return true;
    }

    protected void updateProgress(float progress) {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.getAnimationPlayer().setCurrentFraction(Math.max(0f, Math.min(1f, progress)));
        }
    }

    @Override
    public void onDragEnd(float velocity) {
        if (mCurrentAnimation == null) {
            return;
        }
        boolean isFling = mDetector.isFling(velocity);
        float progress = mCurrentAnimation.getProgressFraction();
        boolean isGoingToEnd = isFling ? velocity > 0 : progress > SUCCESS_TRANSITION_PROGRESS;
        LauncherState targetState = isGoingToEnd ? mToState : mFromState;
        float endProgress = isGoingToEnd ? 1f : 0f;
        int logAction = isFling ? LOG_ACTION_FLING : LOG_ACTION_SWIPE;
        AnimatorPlaybackController animation = mCurrentAnimation;
        ValueAnimator settle = ValueAnimator.ofFloat(0f, 1f);
        settle.setDuration(SwipeDetector.calculateDuration(velocity, endProgress - progress, getShiftRange(), 0L));
        settle.addUpdateListener(anim -> {
            float fraction = anim.getAnimatedFraction();
            animation.getAnimationPlayer().setCurrentFraction(progress + (endProgress - progress) * fraction);
            updateFullScreenOnDragEnd(fraction, progress, endProgress);
        });
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled;

            @Override
            public void onAnimationCancel(Animator anim) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                if (!mIsCancelled && mCurrentAnimation == animation) {
                    onSwipeInteractionCompleted(targetState, logAction);
                }
            }
        });
        mSettleAnimation = settle;
        settle.start();
    }

    /** The swipe ended in targetState: the launcher is put in it. logAction: 3 swipe, 4 fling. */
    protected void onSwipeInteractionCompleted(LauncherState targetState, int logAction) {
        Logger.info(TAG, "onSwipeInteractionCompleted " + targetState + " action " + logAction);
        clearState();
        mLauncher.getStateManager().goToState(targetState, false);
    }

    protected void clearState() {
        if (mSettleAnimation != null) {
            mSettleAnimation.cancel();
        }
        if (mCurrentAnimation != null) {
            mCurrentAnimation.getAnimationPlayer().cancel();
        }
        mCurrentAnimation = null;
        mFromState = null;
        mToState = null;
        mSettleAnimation = null;
    }
}
