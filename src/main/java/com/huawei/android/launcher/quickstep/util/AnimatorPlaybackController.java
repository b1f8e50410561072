package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;

/**
 * Plays an animator set by progress: a 0-to-1 player sets the set's play time, so a gesture can
 * drive the set or let it run. It also keeps the window matrix the gesture last applied.
 */
public class AnimatorPlaybackController {
    private final AnimatorSet mAnim;
    private final long mDuration;
    private final ValueAnimator mAnimationPlayer;
    private float mCurrentFraction;
    private Matrix mWinMatrix;

    private AnimatorPlaybackController(AnimatorSet anim, long duration) {
        mAnim = anim;
        mDuration = duration;
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setDuration(duration);
        mAnimationPlayer.addUpdateListener(animation -> setPlayFraction(animation.getAnimatedFraction()));
    }

    public static AnimatorPlaybackController wrap(AnimatorSet anim, long duration) {
        return new AnimatorPlaybackController(anim, duration);
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    /** Runs once the player reaches its end. */
    public void setEndAction(Runnable endAction) {
        mAnimationPlayer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }
        });
    }

    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    private void setPlayFraction(float fraction) {
        mCurrentFraction = fraction;
        // The set plays over its own length, which its animations give (the player's may differ).
        long total = mAnim.getTotalDuration();
        mAnim.setCurrentPlayTime((long) (fraction * (total >= 0 ? total : mDuration)));
    }

    /** Tells the set's listeners that it starts, as the player drives it instead of start(). */
    public void dispatchOnStart() {
        for (Animator.AnimatorListener listener : mAnim.getListeners() == null
                ? new java.util.ArrayList<Animator.AnimatorListener>() : mAnim.getListeners()) {
            listener.onAnimationStart(mAnim);
        }
    }

    /** Where the gesture that drives this animation ends. */
    public GestureEndTarget getCurrentGestureEndTarget() {
        return LauncherAnimUtils.getGestureEndTarget();
    }

    public Matrix getWinMatrix() {
        return mWinMatrix;
    }

    public void setWinMatrix(Matrix winMatrix) {
        mWinMatrix = winMatrix;
    }
}
