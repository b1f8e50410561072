package com.huawei.android.launcher.common.ui.component.celllayout.model;

import java.util.Locale;

/**
 * A cell grid whose whole size follows from its cells, gaps and padding. Subclasses say how gaps
 * count in it.
 */
public abstract class CellLayoutInfoWithPadding extends BasicCellLayoutInfo {
    public CellLayoutInfoWithPadding(int cellWidth, int cellHeight) {
        super(0, 0);
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    public abstract void setDims(int cellWidth, int cellHeight, int widthGap, int heightGap);

    public abstract int getWholeWidth(int desCellNumX);

    /** The width of all columns; needShow keeps negative (overlapping) gaps as they are. */
    public abstract int getWholeWidth(boolean needShow);

    public abstract int getWholeHeight(int desCellNumY);

    public abstract int getWholeHeight(boolean needShow);

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s, Padding(l:%d, t:%d, r:%d, b:%d)", super.toString(),
                mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }
}
