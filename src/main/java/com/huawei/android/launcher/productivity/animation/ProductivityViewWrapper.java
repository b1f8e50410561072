/*
 * Exposes a CellLayout's layout-param width as a "width" property, so an ObjectAnimator can
 * animate it, with each write requesting a new layout.
 */
package com.huawei.android.launcher.productivity.animation;

import com.huawei.android.launcher.CellLayout;

/**
 * 用来承载requestLayout()，便于动画改变宽度
 */
public class ProductivityViewWrapper {
    private CellLayout mNumCellLayout;

    public ProductivityViewWrapper(CellLayout cellLayout) {
        mNumCellLayout = cellLayout;
    }

    /**
     * Returns the layout-param width, not the measured width, or 0 when the layout or its params
     * are missing.
     */
    public int getWidth() {
        if (mNumCellLayout != null && mNumCellLayout.getLayoutParams() != null) {
            return mNumCellLayout.getLayoutParams().width;
        }
        return 0;
    }

    /**
     * 设置宽度
     *
     * @param width 宽度
     */
    public void setWidth(int width) {
        if (mNumCellLayout != null && mNumCellLayout.getLayoutParams() != null) {
            mNumCellLayout.getLayoutParams().width = width;
            mNumCellLayout.requestLayout();
        }
    }
}
