package com.huawei.android.launcher.common.ui.component.celllayout.model;

import com.huawei.android.launcher.utils.DataProcessUtil;

import java.util.Locale;

/**
 * CellLayout view Info have padding and gap Info
 *
 */
public class CellLayoutInfo extends CellLayoutInfoWithPadding {
    /**
     * Height spacing between two items
     */
    protected int mHeightGap;

    /**
     * Width spacing between two items
     */
    protected int mWidthGap;

    public CellLayoutInfo(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        // The super call passes zeros; the cell size is assigned directly below instead.
        super(0, 0);
        mHeightGap = heightGap;
        mWidthGap = widthGap;
        mCellHeight = cellHeight;
        mCellWidth = cellWidth;
    }

    public CellLayoutInfo(int cellWidth, int cellHeight) {
        super(cellWidth, cellHeight);
    }

    @Override
    public CellLayoutInfo setWidthGap(int widthGap) {
        mWidthGap = widthGap;
        return this;
    }

    @Override
    public int getWidthGap() {
        return mWidthGap;
    }

    @Override
    public CellLayoutInfo setHeightGap(int heightGap) {
        mHeightGap = heightGap;
        return this;
    }

    @Override
    public int getHeightGap() {
        return mHeightGap;
    }

    /**
     * Set CellLayoutInfo all dimensions
     *
     * @param allWidth    float cell width
     * @param allHeight   float cell height
     * @param widthGap    int widthGap
     * @param heightGap   int heightGap
     */
    public void setDims(float allWidth, float allHeight, int widthGap, int heightGap) {
        // Casting truncates toward zero, so 99.7 becomes 99.
        mCellWidth = (int) allWidth;
        mCellHeight = (int) allHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
    }

    @Override
    public void setDims(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        setDims((float) cellWidth, (float) cellHeight, widthGap, heightGap);
    }

    @Override
    public int getWholeWidth(int desCellNumX) {
        return getWholeWidth(desCellNumX, mCellWidth, mWidthGap);
    }

    @Override
    public int getWholeWidth(boolean needShow) {
        // With needShow the gap is used as stored, so a negative gap makes cells overlap;
        // otherwise it is clamped to 0. For 4 cells of 100 with gap -10 that gives 370 versus 400.
        if (needShow) {
            return getWholeWidth(mCellNumX);
        }
        int maxWidthGap = mWidthGap <= 0 ? 0 : mWidthGap;
        return getWholeWidth(mCellNumX, mCellWidth, maxWidthGap);
    }

    @Override
    public int getWholeHeight(int desCellNumY) {
        return getWholeHeight(desCellNumY, mCellHeight, mHeightGap);
    }

    private static int getWholeHeight(int desCellNumY, int withoutGapCellHeight, int heightGap) {
        return getCustomSideLength(desCellNumY, withoutGapCellHeight, heightGap);
    }

    @Override
    public int getWholeHeight(boolean needShow) {
        if (needShow) {
            return getWholeHeight(mCellNumY);
        }
        int maxHeightGap = DataProcessUtil.getMaxValue(mHeightGap, 0);
        return getWholeHeight(mCellNumY, mCellHeight, maxHeightGap);
    }

    @Override
    public int getCellHeightWithGap() {
        return mCellHeight + mHeightGap;
    }

    @Override
    public int getCellWidthWithGap() {
        return mCellWidth + mWidthGap;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s, Gap(%d, %d)", super.toString(), mWidthGap, mHeightGap);
    }

    /**
     * Get custom first side length of a shape
     *
     * @param cellNum int which contains desired number of this side
     * @param cellLength int which contains the cell length (without gap) of this side
     * @param gap int which contains gap of this side
     * @return the length of the side (desire number of the whole width)
     */
    public static int getCustomSideLength(int cellNum, int cellLength, int gap) {
        // Zero or negative counts give 0 rather than a negative length.
        if (cellNum <= 0) {
            return 0;
        }
        // Gaps sit only between cells, so n cells get n - 1 gaps: 4 cells of 100 with gap 20 give
        // 400 + 60 = 460.
        return cellLength * cellNum + (cellNum - 1) * gap;
    }

    /**
     * Same formula as getCustomSideLength.
     */
    private static int getWholeWidth(int desCellNumX, int withoutGapCalcWidth, int widthGap) {
        if (desCellNumX <= 0) {
            return 0;
        }
        return withoutGapCalcWidth * desCellNumX + (desCellNumX - 1) * widthGap;
    }
}
