package com.huawei.android.launcher.layout.model;

import java.util.Locale;

/**
 * The basic model bean for cell layout information.
 */
public class CellLayoutInfo extends CellLayoutInfoWithPadding {
    /**
     * The gap between horizontal cells.
     */
    protected int mWidthGap = 0;

    /**
     * The gap between vertical cells.
     */
    protected int mHeightGap = 0;

    public CellLayoutInfo(final int cellX, final int cellY) {
        super(cellX, cellY);
    }


    /**
     * Cell counts stay 0 here, so the whole-width and whole-height methods without an explicit
     * count return 0 until the counts are set.
     */
    public CellLayoutInfo(final float cellWidth, final float cellHeight, final int widthGap, final int heightGap) {
        super(0, 0);
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
    }

    public int getCellHeightWithGap() {
        // The height is truncated before the gap is added; for example, 120.7 with a gap of 8
        // gives 128.
        return (int) mCellHeight + mHeightGap;
    }

    public int getCellWidthWithGap() {
        return (int) mCellWidth + mWidthGap;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    /**
     * Sets the dimensions from integer cell sizes.
     *
     * @param cellWidth The width of cell.
     * @param cellHeight The height of cell.
     * @param widthGap The horizontal pixel space between each cell.
     * @param heightGap The vertical pixel space between each cell.
     */
    public void setDims(final int cellWidth, final int cellHeight, final int widthGap, final int heightGap) {
        // Widens the ints to float and delegates, so both overloads store the same fields.
        setDims((float) cellWidth, (float) cellHeight, widthGap, heightGap);
    }

    /**
     * Sets the dimensions.
     *
     * @param cellWidth The width of cell.
     * @param cellHeight The height of cell.
     * @param widthGap The horizontal pixel space between each cell.
     * @param heightGap The vertical pixel space between each cell.
     */
    public void setDims(final float cellWidth, final float cellHeight, final int widthGap, final int heightGap) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
    }

    public CellLayoutInfo setHeightGap(int heightGap) {
        mHeightGap = heightGap;
        return this;
    }

    public CellLayoutInfo setWidthGap(int widthGap) {
        mWidthGap = widthGap;
        return this;
    }

    /**
     * Drops the gap entirely, giving rows times the truncated cell height.
     */
    public int getWholeHeightNoGap() {
        return getWholeHeight(mCellNumY, (int) mCellHeight, 0);
    }

    public int getWholeHeight(boolean withGap) {
        if (withGap) {
            return getWholeHeight(mCellNumY);
        } else {
            // Unlike the true branch, a negative gap is clamped to 0 here; a positive gap is still
            // added.
            return getWholeHeight(mCellNumY, (int) mCellHeight, mHeightGap > 0 ? mHeightGap : 0);
        }
    }

    public int getWholeHeight() {
        return getWholeHeight(true);
    }

    public int getWholeHeight(int cellNumY) {
        return getWholeHeight(cellNumY, (int) mCellHeight, mHeightGap);
    }

    private static int getWholeHeight(int cellNum, int size, int gap) {
        return getCustomSideLength(cellNum, size, gap);
    }

    public int getWholeWidthNoGap() {
        return getWholeWidth(mCellNumX, (int) mCellWidth, 0);
    }

    public int getWholeWidth(boolean withGap) {
        if (withGap) {
            return getWholeWidth(mCellNumX);
        } else {
            // Same clamping of a negative gap as in getWholeHeight(boolean).
            return getWholeWidth(mCellNumX, (int) mCellWidth, mWidthGap > 0 ? mWidthGap : 0);
        }
    }

    public int getWholeWidth() {
        return getWholeWidth(true);
    }

    public int getWholeWidth(int cellNumX) {
        return getWholeWidth(cellNumX, (int) mCellWidth, mWidthGap);
    }

    private static int getWholeWidth(int cellNum, int size, int gap) {
        return getCustomSideLength(cellNum, size, gap);
    }

    public static int getCustomSideLength(int cellNum, int size, int gap) {
        if (cellNum <= 0) {
            return 0;
        }
        // n cells have n - 1 gaps between them; for example, 4 cells of 100 with a gap of 10 give
        // 430. A zero or negative count gives 0, and a negative gap shrinks the total.
        return size * cellNum + (cellNum - 1) * gap;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s, Gap(%d, %d)", super.toString(), mWidthGap, mHeightGap);
    }
}
