/*
 * Stand-in for Huawei's gravity animation library (com.huawei.gravity.animation), which no registry
 * serves: moves the children of some view groups away from (or towards) a point on screen, the more
 * the nearer they are, and then springs them back with the reset interpolator.
 */
package com.huawei.gravity.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.gravity.animation.physical.GravityField;

import java.util.ArrayList;
import java.util.List;

public class GravityAnimator {
    private static final long RESET_DURATION = 400L;

    private final int[] mCenter;
    private final ViewGroup[] mContainers;
    private final GravityField.GravityType mType;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private float mImpactRadius;
    private float mAmplitudeCoefficient = 1f;
    private float mGravityVelocity = 1f;
    private TimeInterpolator mResetInterpolator;

    public GravityAnimator(int[] center, ViewGroup[] containers, GravityField.GravityType type) {
        mCenter = center.clone();
        mContainers = containers == null ? new ViewGroup[0] : containers.clone();
        mType = type;
    }

    public GravityAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public GravityAnimator setImpactRadius(float radius) {
        mImpactRadius = radius;
        return this;
    }

    public GravityAnimator setAmplitudeCoefficient(float amplitudeCoefficient) {
        mAmplitudeCoefficient = amplitudeCoefficient;
        return this;
    }

    public GravityAnimator setGravityVelocity(float gravityVelocity) {
        mGravityVelocity = gravityVelocity;
        return this;
    }

    public GravityAnimator setResetInterpolator(TimeInterpolator interpolator) {
        mResetInterpolator = interpolator;
        return this;
    }

    public GravityAnimator setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    /**
     * Each child within the impact radius moves along the line from the centre by
     * amplitude * velocity * (1 - distance / radius) pixels, then springs back to where it was.
     */
    public void start() {
        final List<View> views = new ArrayList<>();
        final List<float[]> shifts = new ArrayList<>();
        int[] location = new int[2];
        float sign = mType == GravityField.GravityType.REPULSION ? 1f : -1f;
        for (ViewGroup container : mContainers) {
            for (int i = 0; container != null && i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.getLocationOnScreen(location);
                float dx = location[0] + child.getWidth() / 2f - mCenter[0];
                float dy = location[1] + child.getHeight() / 2f - mCenter[1];
                float distance = (float) Math.hypot(dx, dy);
                if (distance <= 0f || distance >= mImpactRadius) {
                    continue;
                }
                float shift = sign * mAmplitudeCoefficient * mGravityVelocity * (1f - distance / mImpactRadius);
                views.add(child);
                shifts.add(new float[] {child.getTranslationX(), child.getTranslationY(),
                    shift * dx / distance, shift * dy / distance});
            }
        }
        mAnimator.addUpdateListener(animation -> apply(views, shifts, (Float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator reset = ValueAnimator.ofFloat(1f, 0f);
                reset.setDuration(RESET_DURATION);
                if (mResetInterpolator != null) {
                    reset.setInterpolator(mResetInterpolator);
                }
                reset.addUpdateListener(resetAnimation -> apply(views, shifts,
                        (Float) resetAnimation.getAnimatedValue()));
                reset.start();
            }
        });
        mAnimator.start();
    }

    private static void apply(List<View> views, List<float[]> shifts, float fraction) {
        for (int i = 0; i < views.size(); i++) {
            float[] shift = shifts.get(i);
            views.get(i).setTranslationX(shift[0] + shift[2] * fraction);
            views.get(i).setTranslationY(shift[1] + shift[3] * fraction);
        }
    }
}
