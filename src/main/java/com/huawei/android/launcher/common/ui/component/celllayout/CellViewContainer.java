/*
 * Lays out the children of a cell grid. Each child's CellLayoutParams give its cell and span.
 * onMeasure turns the span into an exact size from the grid set by setCellDimensions. onLayout
 * places the child at its cell, counting from the left padding, or from the right padding when
 * invertIfRtl is set. Changing the grid or the direction requests a new layout.
 */
package com.huawei.android.launcher.common.ui.component.celllayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The view that holds the cells of a cast cell layout: each child sits at the cells of its
 * CellLayoutParams, from the padding's corner, by the grid of a BasicCellLayoutInfo; with invertIfRtl
 * the columns count from the right.
 */
public class CellViewContainer extends ViewGroup {
    /**
     * The grid used until setCellDimensions supplies one.
     */
    private BasicCellLayoutInfo mLayoutInfo = new BasicCellLayoutInfo(1, 1);

    private boolean mIsInvertIfRtl;

    /**
     * @param context the context
     * @param containerType the kind of layout it serves; the grid set by setCellDimensions already
     *     tells it apart
     */
    public CellViewContainer(Context context, int containerType) {
        super(context);
    }

    public void setCellDimensions(BasicCellLayoutInfo layoutInfo) {
        if (layoutInfo != null) {
            // A null grid is ignored, and the previous grid stays in use.
            mLayoutInfo = layoutInfo;
            requestLayout();
        }
    }

    public void setInvertIfRtl(boolean isInvertIfRtl) {
        mIsInvertIfRtl = isInvertIfRtl;
        requestLayout();
    }

    public List<View> getAllChildren() {
        List<View> children = new ArrayList<>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        return children;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A child added without params takes one cell at the grid's origin.
        return new CellLayoutParams(0, 0, 1, 1);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        // onMeasure and onLayout cast each child's params to CellLayoutParams.
        return params instanceof CellLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // A span covers its cells and the gaps between them, but not the gap after the last
            // cell. For example, span 2, a cell width with gap of 110 and a gap of 10, with no
            // margins, give 2*110-10 = 210.
            int width = lp.getHorizontalSpan() * mLayoutInfo.getCellWidthWithGap() - mLayoutInfo.getWidthGap()
                    - lp.leftMargin - lp.rightMargin;
            int height = lp.getVerticalSpan() * mLayoutInfo.getCellHeightWithGap() - mLayoutInfo.getHeightGap()
                    - lp.topMargin - lp.bottomMargin;
            // A negative size, such as one caused by large margins, is clamped to 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
        // The container takes the size its parent offers in each spec, whatever the spec's mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.getCellX() * mLayoutInfo.getCellWidthWithGap() + lp.leftMargin;
            if (mIsInvertIfRtl) {
                // The position is mirrored so the span's right edge meets the right padding. With
                // width 1000, right padding 20, cellX 0, span 1, a cell width with gap of 110 and
                // a gap of 10, x = 1000-20-110+10 = 880, so a 100 px child ends at 980.
                x = right - left - getPaddingRight() - (lp.getCellX() + lp.getHorizontalSpan())
                        * mLayoutInfo.getCellWidthWithGap() + mLayoutInfo.getWidthGap() + lp.leftMargin;
            }
            // Rows always count down from the top padding, whatever the direction.
            int y = getPaddingTop() + lp.getCellY() * mLayoutInfo.getCellHeightWithGap() + lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
