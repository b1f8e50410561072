/*
 * Integer range with a minimum and a maximum, used to clamp values into that range; the copy
 * constructor takes the other pair's bounds.
 */
package com.huawei.android.launcher.utils.define;

import java.util.Locale;

public class MinMaxPair {
    private int mMin;
    private int mMax;

    public MinMaxPair(MinMaxPair pair) {
        this(pair.mMin, pair.mMax);
    }

    public MinMaxPair(int min, int max) {
        this.mMin = min;
        this.mMax = max;
    }

    public String toString() {
        return String.format(Locale.ROOT, "MinMax(%d->%d)", this.mMin, this.mMax);
    }

    /**
     * Clamps by checking the maximum first and the minimum second, so with range 0..10 the value
     * 12 becomes 10 and -3 becomes 0; if min exceeds max, every value ends up as min.
     */
    public int filterValue(int value) {
        if (value > this.mMax) {
            value = this.mMax;
        }

        if (value < this.mMin) {
            value = this.mMin;
        }

        return value;
    }

    public int getMax() {
        return this.mMax;
    }

    public int getMin() {
        return this.mMin;
    }
}
