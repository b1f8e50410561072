/*
 * A mutable pair of X and Y grid spans that can be grown in place, reset, and read either raw or
 * limited to a grid size. Setters and adders return the same instance so that calls can be
 * chained.
 */
package com.huawei.android.launcher.layout.model;

import com.huawei.android.launcher.utils.DataProcessUtil;

import java.util.Locale;

/**
 * The Spans is a span model with a X span value and a Y span value.
 */
public class Spans {
    private int mSpanX;

    private int mSpanY;

    public Spans() {
        this(0, 0);
    }

    public Spans(int spanX, int spanY) {
        mSpanX = spanX;
        mSpanY = spanY;
    }

    /**
     * Limits the span to the grid width without changing the stored value; for example, a span of
     * 5 on a 4-column grid reads as 4.
     */
    public int getSpanX(int maxCellNumX) {
        return DataProcessUtil.getMinValue(mSpanX, maxCellNumX);
    }

    public int getSpanY(int maxCellNumY) {
        return DataProcessUtil.getMinValue(mSpanY, maxCellNumY);
    }

    /**
     * Uses the raw spans with no grid limit, with X at index 0 and Y at index 1.
     */
    public int[] toArrays() {
        return new int[] {getSpanX(), getSpanY()};
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the digit format independent of the device locale.
        return String.format(Locale.ROOT, "Span(%d, %d)", mSpanX, mSpanY);
    }

    /**
     * Adds to the current span in place, so a negative argument shrinks it.
     */
    public Spans addSpanX(int spanX) {
        mSpanX += spanX;
        return this;
    }

    public Spans addSpanY(int spanY) {
        mSpanY += spanY;
        return this;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void reset() {
        mSpanX = 0;
        mSpanY = 0;
    }

    public Spans setSpanX(int spanX) {
        mSpanX = spanX;
        return this;
    }

    public Spans setSpanY(int spanY) {
        mSpanY = spanY;
        return this;
    }
}
