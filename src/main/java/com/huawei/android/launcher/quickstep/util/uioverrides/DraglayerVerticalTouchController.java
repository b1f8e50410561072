package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.FlingBlockCheck;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.quickstep.util.TouchController;

/**
 * A swipe over the drag layer that plays a state animation with the finger (the all-apps drawer,
 * search, recents): the subclass makes the animation; the swipe drives it, and on release it settles
 * to its end or back to its start, by fling or by how far it got.
 */
public abstract class DraglayerVerticalTouchController implements TouchController, SwipeDetector.Listener {
    private static final long DEFAULT_MAX_DURATION = 300;

    private static final float SETTLE_THRESHOLD = 0.5f;

    protected final BaseDraggingActivity mBaseActivity;

    protected final FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();

    protected SwipeDetector mDetector;

    protected AnimatorPlaybackController mCurrentAnimation;

    protected float mEndDisplacement;

    protected boolean mIsCurrentAnimationGoingUp;

    private boolean mIsNoIntercept;

    public DraglayerVerticalTouchController(BaseDraggingActivity activity) {
        mBaseActivity = activity;
    }

    /**
     * Whether a gesture that starts with this event may be taken: not while a settle plays.
     */
    protected boolean canInterceptTouch(MotionEvent ev) {
        return mCurrentAnimation == null || !mCurrentAnimation.getAnimationPlayer().isRunning();
    }

    /**
     * The directions the swipe may start in (SwipeDetector flags).
     */
    protected int figureOutDirection(MotionEvent ev) {
        return SwipeDetector.DIRECTION_POSITIVE | SwipeDetector.DIRECTION_NEGATIVE;
    }

    protected abstract PendingAnimation getFollowUpAnimation(boolean isFollowUp, long duration);

    /**
     * How far the finger moves for the whole animation: the drag layer's height, up or down.
     */
    protected float calculateDistance(boolean isGoingUp) {
        View dragLayer = mBaseActivity == null ? null : mBaseActivity.getDragLayer();
        float height = dragLayer == null ? 0f : dragLayer.getHeight();
        return isGoingUp ? -height : height;
    }

    protected long calculateMaxDuration() {
        return DEFAULT_MAX_DURATION;
    }

    public long calculateAnimationDuration(float velocity, float progress) {
        return SwipeDetector.calculateDuration(velocity, progress, Math.abs(mEndDisplacement), 0L);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsNoIntercept = !canInterceptTouch(ev);
            if (mIsNoIntercept) {
                return false;
            }
            mDetector.setDetectableScrollConditions(figureOutDirection(ev), false);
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

    /**
     * Makes the animation for a swipe in the direction, ready to play by hand.
     */
    protected void reInitAnimationController(boolean goingUp) {
        mIsCurrentAnimationGoingUp = goingUp;
        mEndDisplacement = calculateDistance(goingUp);
        long maxDuration = calculateMaxDuration();
        PendingAnimation animation = getFollowUpAnimation(goingUp, maxDuration);
        mCurrentAnimation = animation == null ? null : AnimatorPlaybackController.wrap(animation.getTarget(), maxDuration);
        if (mCurrentAnimation != null) {
            mCurrentAnimation.dispatchOnStart();
        }
    }

    @Override
    public void onDragStart(boolean start) {
        if (mCurrentAnimation == null) {
            reInitAnimationController(mIsCurrentAnimationGoingUp);
        }
        mFlingBlockCheck.unblockFling();
    }

    @Override
    public boolean onDrag(float displacement) {
        if (mCurrentAnimation == null || Float.compare(mEndDisplacement, 0f) == 0) {
            return false;
        }
        float progress = displacement / mEndDisplacement;
        if (progress < 0) {
            // The finger went the other way: the animation of that direction takes over.
            mFlingBlockCheck.blockFling();
            reInitAnimationController(!mIsCurrentAnimationGoingUp);
            if (mCurrentAnimation == null) {
                return false;
            }
            progress = displacement / mEndDisplacement;
        } else {
            mFlingBlockCheck.onEvent();
        }
        mCurrentAnimation.getAnimationPlayer().setCurrentFraction(Math.max(0f, Math.min(1f, progress)));
        return true;
    }

    @Override
    public void onDragEnd(float velocity) {
        if (mCurrentAnimation == null) {
            return;
        }
        boolean isFling = mDetector.isFling(velocity) && !mFlingBlockCheck.isBlocked();
        float progress = mCurrentAnimation.getProgressFraction();
        boolean goingToEnd = isFling ? (velocity < 0) == mIsCurrentAnimationGoingUp : progress > SETTLE_THRESHOLD;
        int endState = isFling ? 4 : 3;
        long duration = calculateAnimationDuration(velocity, goingToEnd ? 1f - progress : progress);
        AnimatorPlaybackController animation = mCurrentAnimation;
        animation.getAnimationPlayer().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeListener(this);
                onCurrentAnimationEnd(goingToEnd, endState);
            }
        });
        animation.getAnimationPlayer().setFloatValues(progress, calculateFinalAnimateValue(goingToEnd, velocity < 0));
        animation.getAnimationPlayer().setDuration(duration);
        animation.getAnimationPlayer().start();
    }

    /**
     * Where the settle ends: the animation's end or its start.
     */
    protected float calculateFinalAnimateValue(boolean goingToEnd, boolean isGoingUp) {
        return goingToEnd ? 1f : 0f;
    }

    /**
     * The settle ended, at the animation's end or back at its start.
     */
    protected void onCurrentAnimationEnd(boolean goingToEnd, int endState) {
        mCurrentAnimation = null;
        mFlingBlockCheck.unblockFling();
    }

    /**
     * Lets go of the animation, ended at once when forced.
     */
    public void releaseTouchController(boolean forceEndAnimation) {
        if (mCurrentAnimation != null && forceEndAnimation && mCurrentAnimation.getAnimationPlayer().isRunning()) {
            mCurrentAnimation.getAnimationPlayer().end();
        }
        mCurrentAnimation = null;
    }
}
