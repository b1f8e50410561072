/*
 * Immutable triple of a page number and a cell column and row on that page.
 */
package com.huawei.android.launcher;

public class Position {
    private int mPage;
    private int mCellX;
    private int mCellY;

    public Position(int page, int cellX, int cellY) {
        mPage = page;
        mCellX = cellX;
        mCellY = cellY;
    }

    public int getPage() {
        return mPage;
    }

    public int getX() {
        return mCellX;
    }

    public int getY() {
        return mCellY;
    }
}
