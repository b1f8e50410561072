package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

/**
 * Keeps an animation of a view at its first frame until the view has drawn once since the
 * animation started, so a slow first frame (a page being laid out, a bitmap being made) does not
 * make the animation jump ahead. The hold lasts at most {@link #MAX_HOLD_MS}.
 */
public class FirstFrameAnimatorHelper implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The longest the first frame is held, in ms.
     */
    private static final long MAX_HOLD_MS = 100L;

    private final View mTarget;

    private boolean mIsDrawn;

    private boolean mIsAdjusting;

    private long mHoldStartTime = -1;

    public FirstFrameAnimatorHelper(ValueAnimator animator, View target) {
        mTarget = target;
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                watchNextDraw();
            }
        });
    }

    private void watchNextDraw() {
        mIsDrawn = false;
        mHoldStartTime = -1;
        if (mTarget == null || !mTarget.isAttachedToWindow()) {
            // Nothing on screen to wait for.
            mIsDrawn = true;
            return;
        }
        final ViewTreeObserver observer = mTarget.getViewTreeObserver();
        observer.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                mIsDrawn = true;
                // Listeners cannot be removed while the tree is drawing.
                mTarget.post(() -> {
                    if (observer.isAlive()) {
                        observer.removeOnDrawListener(this);
                    }
                });
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mIsDrawn || mIsAdjusting) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (mHoldStartTime < 0) {
            mHoldStartTime = now;
        }
        if (now - mHoldStartTime >= MAX_HOLD_MS) {
            mIsDrawn = true;
            return;
        }
        // An AnimatorSet's child runs on the set's timeline: read on the animation clock its play time exceeds its
        // duration, and a seek would start it again at the clock's time since boot (it would wait that long).
        long played = animation.getCurrentPlayTime();
        if (played > 0 && played < animation.getDuration()) {
            mIsAdjusting = true;
            animation.setCurrentPlayTime(0);
            mIsAdjusting = false;
        }
    }
}
