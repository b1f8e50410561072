package com.huawei.android.launcher.quickstep.util.uioverrides;

/**
 * A damped follow curve: the progress of a dragged card against the finger's travel, fast at
 * first and slowing down. The rate is the travel (in parts of the full travel) over which the
 * card covers about two thirds of its way; progress is 1 at full travel and grows slowly beyond.
 */
public final class DynamicCurveUtil {
    private final float mRate;
    private final float mScale;

    private DynamicCurveUtil(float rate) {
        mRate = rate;
        mScale = 1f / (1f - (float) Math.exp(-1f / rate));
    }

    public static DynamicCurveUtil createWithRate(float rate) {
        return new DynamicCurveUtil(rate);
    }

    public float getProgress(float travel) {
        return mScale * (1f - (float) Math.exp(-Math.max(0f, travel) / mRate));
    }
}
