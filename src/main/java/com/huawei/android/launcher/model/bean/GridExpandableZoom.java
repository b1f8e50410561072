package com.huawei.android.launcher.model.bean;

import java.util.Locale;

/**
 * zooming factor for grids expanding
 */
public class GridExpandableZoom {
    /**
     * Number of extra rows or columns added on each edge. They start at 0 and only grow.
     */
    private int mTop;
    private int mLeft;
    private int mRight;
    private int mBottom;

    public GridExpandableZoom() {
        reset();
    }

    private void reset() {
        mTop = 0;
        mLeft = 0;
        mRight = 0;
        mBottom = 0;
    }

    /**
     * Get top expanding factor in vectorial space,
     * since top edge be located at negative numbers of coordinates
     *
     * @return the top expanding factor in vectorial space
     */
    public int getVectorialTop() {
        // Negated because the top edge grows into negative y. After two expandTop calls, getTop is
        // 2 and this returns -2.
        return -mTop;
    }

    /**
     * Get top expanding factor
     *
     * @return the top expanding factor
     */
    public int getTop() {
        return mTop;
    }

    /**
     * Expand top and return self
     *
     * @return self
     */
    public GridExpandableZoom expandTop() {
        // There is no bound and no way to shrink; reset is private and runs only in the
        // constructor.
        mTop++;
        return this;
    }

    /**
     * Get left expanding factor in vectorial space,
     * since left edge be located at negative numbers of coordinates
     *
     * @return the left expanding factor in vectorial space
     */
    public int getVectorialLeft() {
        // Negated for the same reason as the top edge, along x: two expandLeft calls give -2.
        return -mLeft;
    }

    /**
     * Get left expanding factor
     *
     * @return the left expanding factor
     */
    public int getLeft() {
        return mLeft;
    }

    /**
     * Expand left and return self
     *
     * @return self
     */
    public GridExpandableZoom expandLeft() {
        mLeft++;
        return this;
    }

    /**
     * Get right expanding factor
     *
     * @return the right expanding factor
     */
    public int getRight() {
        return mRight;
    }

    /**
     * Expand right and return self
     *
     * @return self
     */
    public GridExpandableZoom expandRight() {
        mRight++;
        return this;
    }
    /**
     * Get bottom expanding factor
     *
     * @return the bottom expanding factor
     */
    public int getBottom() {
        return mBottom;
    }

    /**
     * Expand bottom and return self
     *
     * @return self
     */
    public GridExpandableZoom expandBottom() {
        mBottom++;
        return this;
    }

    @Override
    public String toString() {
        // The output order is left, top, right, bottom, not the field order.
        return String.format(Locale.ROOT,
                "Expandable(left:%d top:%d right:%d bottom:%d)",
                mLeft,
                mTop,
                mRight,
                mBottom
        );
    }
}
