package com.huawei.android.launcher.anim;

import android.view.animation.Interpolator;

import com.huawei.android.launcher.utils.define.MinMaxPairF;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Range helpers of the launcher's animations, and whether launch animations run at all.
 */
public final class AnimationUtil {
    /** Set on devices whose animations run isolated from the app's icon (no adaptive-icon morph). */
    public static final boolean IS_ANIM_ISOLATE = SystemPropertiesEx.getBoolean("ro.config.hw_anim_isolate", false);

    private AnimationUtil() {
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /** Maps value from one range onto another through the interpolator. */
    public static float mapToRange(float value, MinMaxPairF from, MinMaxPairF to, Interpolator interpolator) {
        float progress = interpolator.getInterpolation((value - from.getMin()) / from.getDiff());
        return to.getMin() + progress * to.getDiff();
    }

    /** Launch animations run unless the system's animator duration scale turns animations off. */
    public static boolean shouldDoLaunchingAnim() {
        return android.animation.ValueAnimator.areAnimatorsEnabled();
    }
}
