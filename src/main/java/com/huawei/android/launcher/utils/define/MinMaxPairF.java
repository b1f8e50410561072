/*
 * Float range with a minimum and a maximum whose getDiff returns the span, so 0.5 to 2.0 gives
 * 1.5.
 */
package com.huawei.android.launcher.utils.define;

public class MinMaxPairF {
    private float mMax;
    private float mMin;

    public MinMaxPairF(float min, float max) {
        this.mMax = max;
        this.mMin = min;
    }

    public float getDiff() {
        return this.mMax - this.mMin;
    }

    public float getMax() {
        return this.mMax;
    }

    public float getMin() {
        return this.mMin;
    }
}
