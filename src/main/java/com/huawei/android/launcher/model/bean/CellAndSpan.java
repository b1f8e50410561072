package com.huawei.android.launcher.model.bean;

import com.huawei.android.launcher.layout.model.Spans;

/**
 * bean of cell coordinate: minimum span,and current span
 *
 */
public class CellAndSpan {
    /**
     * value of grid column index
     */
    private int mCellX = -1;

    /**
     * value of grid row index
     */
    private int mCellY = -1;

    /**
     * number of grids that occupied by horizontally
     */
    private int mSpanX = 1;

    /**
     * number of grids that occupied by vertically
     */
    private int mSpanY = 1;

    /**
     * min value of horizontal span size
     */
    private int mMinSpanX = 1;

    /**
     * min value of vertical span size
     */
    private int mMinSpanY = 1;

    /**
     * construct cell span, initial with default values
     */
    public CellAndSpan() {}

    /**
     * construct cell and span, initial at one time (both min and max value are given same value of span)
     *
     * @param cellX value of cell index: x
     * @param cellY value of cell index: y
     * @param spanX value of span: x
     * @param spanY value of span: y
     */
    public CellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        // The min span is set equal to the span, so isSpanValid holds only when both spans are
        // positive.
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;
        mMinSpanX = spanX;
        mMinSpanY = spanY;
    }

    /**
     * construct cell and span, initial with Spans objects (current span and min span given independently)
     *
     * @param cellX value of cell index: x
     * @param cellY value of cell index: y
     * @param span Spans object: (spanX, spanY)
     * @param minSpan Spans object: (minSpanX, minSpanY)
     */
    public CellAndSpan(int cellX, int cellY, Spans span, Spans minSpan) {
        // span and minSpan must be non-null. Nothing checks that minSpan fits inside span; use
        // isSpanValid for that.
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = span.getSpanX();
        mSpanY = span.getSpanY();
        mMinSpanX = minSpan.getSpanX();
        mMinSpanY = minSpan.getSpanY();
    }

    /**
     * copy other's member value into self
     *
     * @param other other cell span source
     */
    public void copyFrom(CellAndSpan other) {
        // A null source leaves every field unchanged.
        if (other == null) {
            return;
        }
        mCellX = other.getCellX();
        mCellY = other.getCellY();
        mSpanX = other.getSpanX();
        mSpanY = other.getSpanY();
        mMinSpanX = other.getMinSpanX();
        mMinSpanY = other.getMinSpanY();
    }

    @Override
    public String toString() {
        // Only the cell and current span are printed; the min span is left out.
        return "(" + mCellX + ", " + mCellY + ": " + mSpanX + ", " + mSpanY + ")";
    }

    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    public int getCellX() {
        return mCellX;
    }

    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    public int getCellY() {
        return mCellY;
    }

    public void setSpanX(int spanX) {
        mSpanX = spanX;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void setMinSpanX(int minSpanX) {
        mMinSpanX = minSpanX;
    }

    public int getMinSpanX() {
        return mMinSpanX;
    }

    public void setMinSpanY(int minSpanY) {
        mMinSpanY = minSpanY;
    }

    public int getMinSpanY() {
        return mMinSpanY;
    }

    /**
     * check span is valid, means all values are positive and span is not less than min span
     *
     * @return true if span is valid
     */
    public boolean isSpanValid() {
        // Cell coordinates are ignored, so the default (-1, -1) cell still passes. Example: span
        // 2x2 with min 1x2 is valid; span 1x1 with min 2x1 is not.
        return mMinSpanX > 0 && mMinSpanY > 0 && mSpanX > 0 && mSpanY > 0 && mMinSpanX <= mSpanX
                && mMinSpanY <= mSpanY;
    }
}
