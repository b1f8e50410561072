/*
 * Sizes and places child views on a fixed grid of equal cells. onMeasure gives each child exactly
 * the pixels of its spans and sizes the container for maxCellXcount by maxCellYcount cells plus
 * padding; onLayout puts each child at its cell from the top-left padding corner. Each setter
 * stores its value and requests layout, so changes show on the next pass.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain grid of icons and widgets, as the launcher's preview draws a page or the dock: each child
 * sits at the cells of its CellLayout.LayoutParams, on cells of the size set, from the padding's
 * corner, at most maxCellXcount by maxCellYcount cells.
 */
public class BaseIconAndWidgetContainer extends ViewGroup {
    private int mCellWidth;

    private int mCellHeight;

    private int mWidthGap;

    private int mHeightGap;

    private int mMaxCellXcount = 1;

    private int mMaxCellYcount = 1;

    public BaseIconAndWidgetContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gaps sit only between cells, so an area of n cells is n * (cell + gap) - gap wide or high.
     */
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
        requestLayout();
    }

    public int getMaxCellXcount() {
        return mMaxCellXcount;
    }

    public void setMaxCellXcount(int maxCellXcount) {
        mMaxCellXcount = maxCellXcount;
        requestLayout();
    }

    public int getMaxCellYcount() {
        return mMaxCellYcount;
    }

    public void setMaxCellYcount(int maxCellYcount) {
        mMaxCellYcount = maxCellYcount;
        requestLayout();
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        // onMeasure and onLayout read every child's params as CellLayout.LayoutParams.
        return params instanceof CellLayout.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // With cellWidth 100, widthGap 10 and cellHSpan 2, the child is measured exactly 2 *
            // 110 - 10 = 210 wide.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * (mCellWidth + mWidthGap) - mWidthGap,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.cellVSpan * (mCellHeight + mHeightGap)
                    - mHeightGap, MeasureSpec.EXACTLY));
        }
        // With four columns of the same cells, the wanted width is the horizontal padding plus
        // 430, which resolveSize then fits to the parent's spec.
        setMeasuredDimension(resolveSize(getPaddingLeft() + getPaddingRight() + mMaxCellXcount
                * (mCellWidth + mWidthGap) - mWidthGap, widthMeasureSpec), resolveSize(getPaddingTop()
                + getPaddingBottom() + mMaxCellYcount * (mCellHeight + mHeightGap) - mHeightGap, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // A child whose start cell lies past the grid is still measured but not laid out; one
            // that starts inside yet spans past the edge is laid out in full.
            if (lp.cellX >= mMaxCellXcount || lp.cellY >= mMaxCellYcount) {
                continue;
            }
            // Columns count from the left padding, with no mirroring for right-to-left.
            int x = getPaddingLeft() + lp.cellX * (mCellWidth + mWidthGap);
            int y = getPaddingTop() + lp.cellY * (mCellHeight + mHeightGap);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
