/*
 * Stand-in for Huawei's gravity animation library (com.huawei.gravity.animation), which no registry
 * serves: builds and starts the usual repulsion around a dropped item.
 */
package com.huawei.gravity.animation;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.gravity.animation.physical.GravityField;

public final class GravityAnimationGenerator {
    private static final long REPULSION_DURATION = 200L;
    private static final float AMPLITUDE_COEFFICIENT = 20f;
    private static final float GRAVITY_VELOCITY = 3f;

    private GravityAnimationGenerator() {
    }

    /** A gravity animation around a point on screen over the children of these view groups. */
    public static class GravityAnimation extends GravityAnimator {
        public GravityAnimation(int[] center, ViewGroup[] containers, GravityField.GravityType type) {
            super(center, containers, type);
        }
    }

    public static GravityAnimator createRepulsionAnimation(int[] center, int radius, ViewGroup[] containers) {
        if (center == null || containers == null) {
            return null;
        }
        return new GravityAnimation(center, containers, GravityField.GravityType.REPULSION)
                .setDuration(REPULSION_DURATION)
                .setImpactRadius(radius)
                .setAmplitudeCoefficient(AMPLITUDE_COEFFICIENT)
                .setGravityVelocity(GRAVITY_VELOCITY)
                .setResetInterpolator(new SpringInterpolator(228f, 30f));
    }

    /**
     * The reach of the repulsion around a dropped item of this size: 0.8 of its half diagonal plus 1.6
     * diagonals of the item itself.
     */
    public static int calculateMaxRadius(Context context, int width, int height) {
        double diagonal = Math.sqrt((double) width * width + (double) height * height);
        return (int) (diagonal / 2.0 * 0.8 + diagonal * 1.6);
    }

    public static void startWithInterpolator(GravityAnimator animator) {
        if (animator != null) {
            animator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.8f, 1f));
            animator.start();
        }
    }
}
