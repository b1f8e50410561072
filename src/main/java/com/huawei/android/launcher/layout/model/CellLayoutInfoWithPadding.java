/*
 * Adds four integer paddings to the basic cell grid info, each 0 until set, with chainable setters
 * and a toString that extends the parent's text. These paddings are separate from the parent's
 * mPaddingRectF, so setting one never changes the other.
 */
package com.huawei.android.launcher.layout.model;

import java.util.Locale;

public class CellLayoutInfoWithPadding extends BasicCellLayoutInfo {
    protected int mPaddingTop = 0;
    protected int mPaddingBottom = 0;
    protected int mPaddingLeft = 0;
    protected int mPaddingRight = 0;

    public CellLayoutInfoWithPadding(final int cellX, final int cellY) {
        super(cellX, cellY);
    }

    @Override
    public String toString() {
        // Appends the paddings in left, top, right, bottom order after the parent's cell text,
        // using Locale.ROOT so the numbers format the same in every locale.
        return String.format(Locale.ROOT, "%s, Padding(l:%d, t:%d, r:%d, b:%d)", super.toString(), mPaddingLeft,
                mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    /**
     * These setters return this typed as CellLayoutInfoWithPadding, so a chain on a subclass must
     * call the subclass's own setters before these.
     */
    public CellLayoutInfoWithPadding setPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;
        return this;
    }

    public CellLayoutInfoWithPadding setPaddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
        return this;
    }

    public CellLayoutInfoWithPadding setPaddingRight(int paddingRight) {
        mPaddingRight = paddingRight;
        return this;
    }

    public CellLayoutInfoWithPadding setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
        return this;
    }
}
