package com.huawei.android.launcher.layout.model;

import android.graphics.RectF;

import java.util.Locale;

/**
 * Mutable grid geometry. Counts and sizes start at 0 until set. All setters except setWidth return
 * this for chaining.
 */
public class BasicCellLayoutInfo {
    /**
     * Number of cells horizontally.
     */
    protected int mCellNumX = 0;

    /**
     * Number of cells vertically.
     */
    protected int mCellNumY = 0;

    /**
     * Height for each cell.
     */
    protected float mCellHeight = 0;

    /**
     * Width for each cell.
     */
    protected float mCellWidth = 0;

    /**
     * Horizontal padding for each cell.
     */
    protected float mHorizonPadding;

    /**
     * Width for whole page.
     */
    protected float mWidth;

    /**
     * The padding rect.
     */
    protected RectF mPaddingRectF = new RectF();

    public BasicCellLayoutInfo(final int cellX, final int cellY) {
        mCellNumX = cellX;
        mCellNumY = cellY;
    }

    public void setPaddingRectF(RectF newPaddingRect) {
        if (newPaddingRect != null) {
            // Copies the values into the owned rect instead of keeping the caller's object. A null
            // argument leaves the current padding unchanged.
            mPaddingRectF.set(newPaddingRect);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Cell(%d x %d), CellSize(%.2f, %.2f)", mCellNumX, mCellNumY, mCellWidth,
                mCellHeight);
    }

    public int getCellCountPerPage() {
        // Columns times rows; for example, 5 x 6 gives 30. There is no overflow check.
        return mCellNumX * mCellNumY;
    }

    /**
     * Returns the height of each cell.
     *
     * @return the height of each cell.
     */
    public float getCellHeight() {
        return mCellHeight;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    /**
     * Returns the width of each cell.
     *
     * @return the width of each cell.
     */
    public float getCellWidth() {
        return mCellWidth;
    }

    public float getHorizonPadding() {
        return mHorizonPadding;
    }

    public RectF getPaddingRectF() {
        // Returns the internal rect itself, so changes made by the caller alter this layout info.
        return mPaddingRectF;
    }

    public float getWidth() {
        return mWidth;
    }

    public BasicCellLayoutInfo setCellHeight(float cellHeight) {
        mCellHeight = cellHeight;
        return this;
    }

    public BasicCellLayoutInfo setCellNumX(int cellNumX) {
        mCellNumX = cellNumX;
        return this;
    }

    public BasicCellLayoutInfo setCellNumY(int cellNumY) {
        mCellNumY = cellNumY;
        return this;
    }

    public BasicCellLayoutInfo setCellWidth(float cellWidth) {
        mCellWidth = cellWidth;
        return this;
    }

    public BasicCellLayoutInfo setHorizonPadding(float horizonPadding) {
        mHorizonPadding = horizonPadding;
        return this;
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}
