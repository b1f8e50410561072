/*
 * Stand-in for Huawei's UI kit column grid, com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem: the
 * window's width in dp gives 4, 8 or 12 columns between two margins, with a gutter between columns;
 * widths of whole runs of columns follow. Column type 0 lays content over every column; any other
 * type suggests the middle half of them, at least two.
 */
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    private static final float SMALL_WIDTH_DP = 600f;
    private static final float MEDIUM_WIDTH_DP = 840f;
    private static final float MARGIN_DP = 24f;
    private static final float GUTTER_DP = 12f;

    private final int mWidth;
    private final int mTotalColumnCount;
    private final int mMargin;
    private final int mGutter;
    private int mColumnType;

    public HwColumnSystem(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        float widthDp = mWidth / metrics.density;
        mTotalColumnCount = widthDp < SMALL_WIDTH_DP ? 4 : widthDp < MEDIUM_WIDTH_DP ? 8 : 12;
        mMargin = Math.round(MARGIN_DP * metrics.density);
        mGutter = Math.round(GUTTER_DP * metrics.density);
    }

    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    public int getTotalColumnCount() {
        return mTotalColumnCount;
    }

    public int getGutter() {
        return mGutter;
    }

    public float getSingleColumnWidth() {
        return (mWidth - 2f * mMargin - (mTotalColumnCount - 1) * mGutter) / mTotalColumnCount;
    }

    /** The width of a run of this many columns with the gutters between them. */
    public float getColumnWidth(int columns) {
        int count = Math.max(0, Math.min(columns, mTotalColumnCount));
        return count == 0 ? 0f : count * getSingleColumnWidth() + (count - 1) * mGutter;
    }

    public int getMinColumnWidth() {
        return (int) getColumnWidth(getSuggestColumnCount());
    }

    public int getMaxColumnWidth() {
        return (int) getColumnWidth(mColumnType == 0 ? mTotalColumnCount : getSuggestColumnCount() + 2);
    }

    public int getSuggestWidth() {
        return (int) getColumnWidth(getSuggestColumnCount());
    }

    private int getSuggestColumnCount() {
        return mColumnType == 0 ? mTotalColumnCount : Math.max(2, mTotalColumnCount / 2);
    }
}
