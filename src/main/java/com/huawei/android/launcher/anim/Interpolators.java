package com.huawei.android.launcher.anim;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Shared animation curves, named after their shape and factor (e.g. DEACCEL_1_5 decelerates with
 * factor 1.5).
 */
public final class Interpolators {
    public static final Interpolator LINEAR = new LinearInterpolator();

    public static final Interpolator ACCEL_2 = new AccelerateInterpolator(2f);

    public static final Interpolator DEACCEL_1_5 = new DecelerateInterpolator(1.5f);

    public static final Interpolator DEACCEL_2 = new DecelerateInterpolator(2f);

    public static final Interpolator ACCEL_DEACCEL = new AccelerateDecelerateInterpolator();

    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    public static final Interpolator AGGRESSIVE_EASE_IN_OUT = new PathInterpolator(0.6f, 0f, 0.4f, 1f);

    public static final Interpolator OVERSHOOT_0_4 = new OvershootInterpolator(0.4f);

    /** The home screen zooming and scrolling into place: a soft ease-out. */
    public static final Interpolator ZOOM_OUT_FOR_WORKSPACE = new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /** Recents cards following a touch release on a phone, and on a tablet. */
    public static final Interpolator TOUCH_RESPONSE_INTERPOLATOR_BS = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    public static final Interpolator TOUCH_RESPONSE_INTERPOLATOR_BS_PAD = new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /** Recents cards leaving the overview; the plainer curve serves lite devices. */
    public static final Interpolator EXIT_OVERVIEWSTATE = new PathInterpolator(0.33f, 0f, 0.2f, 1f);

    public static final Interpolator DISSMISS_TASKVIEWS_TRANSION_Y = new PathInterpolator(0.4f, 0f, 0.6f, 1f);

    /**
     * Jumps to the end at once.
     */
    public static final Interpolator INSTANT = t -> t > 0 ? 1f : 0f;

    /**
     * Scrolling curve: fast start, long quintic ease-out.
     */
    public static final Interpolator SCROLL = t -> {
        float x = t - 1f;
        return x * x * x * x * x + 1f;
    };

    private Interpolators() {
    }

    /**
     * Runs interpolator over [lowerBound, upperBound] of the progress: 0 before it, 1 after it.
     */
    public static TimeInterpolator clampToProgress(TimeInterpolator interpolator, float lowerBound,
            float upperBound) {
        if (upperBound <= lowerBound) {
            throw new IllegalArgumentException("upperBound must be greater than lowerBound");
        }
        return t -> {
            if (t < lowerBound) {
                return 0f;
            }
            if (t > upperBound) {
                return 1f;
            }
            return interpolator.getInterpolation((t - lowerBound) / (upperBound - lowerBound));
        };
    }
}
