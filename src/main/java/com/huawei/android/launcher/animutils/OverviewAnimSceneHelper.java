package com.huawei.android.launcher.animutils;

import android.animation.ValueAnimator;

import java.util.function.Supplier;

/**
 * Timing of the views that animate when the recents overview opens. With animations turned off
 * (developer options or battery saver) they appear at once; otherwise each view keeps its own
 * timing.
 */
public final class OverviewAnimSceneHelper {
    private OverviewAnimSceneHelper() {
    }

    /**
     * The fade-in time of the devices list in the overview.
     */
    public static long getDeviceRecycleViewAlphaDurationByScene(Supplier<Long> defaultDuration) {
        return ValueAnimator.areAnimatorsEnabled() ? defaultDuration.get() : 0L;
    }
}
