/*
 * Holds one grid's geometry as plain mutable fields. The constructor sets only the cell counts,
 * and every other value stays 0 until its setter runs. Setters for cell size, cell counts and the
 * width/height gaps return this so they can be chained. Setters for the cell gaps, container size,
 * margins and container type return nothing. The two with-gap getters add mWidthGap or mHeightGap
 * to the cell size; the separate cell gap fields are only stored and read back.
 */
package com.huawei.android.launcher.common.ui.component.celllayout.model;

/**
 * The grid of a cell container: cell counts and sizes, the gaps between cells, the container's size,
 * padding and margins, and the kind of container (workspace, dock, folder) it describes. Layout XML
 * fills it through its setters.
 */
public class BasicCellLayoutInfo {
    protected int mCellNumX;

    protected int mCellNumY;

    protected int mCellWidth;

    protected int mCellHeight;

    /**
     * Kept apart from mWidthGap: setCellWidthGap changes only this field, and getCellWidthWithGap
     * does not read it.
     */
    protected int mCellWidthGap;

    protected int mCellHeightGap;

    /**
     * The horizontal gap that getCellWidthWithGap adds to the cell width; e.g. a cell width of 100
     * and a width gap of 10 give 110.
     */
    protected int mWidthGap;

    protected int mHeightGap;

    /**
     * Stored as float, while every other size here is int.
     */
    protected float mWidth;

    protected float mHeight;

    protected int mPaddingLeft;

    protected int mPaddingTop;

    protected int mPaddingRight;

    protected int mPaddingBottom;

    protected int mMarginLeft;

    protected int mMarginTop;

    protected int mMarginRight;

    protected int mMarginBottom;

    protected int mContainerType;

    /**
     * The counts are not checked, so zero or negative counts are stored as given.
     */
    public BasicCellLayoutInfo(int cellNumX, int cellNumY) {
        mCellNumX = cellNumX;
        mCellNumY = cellNumY;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    /**
     * Returns this so calls can chain, e.g. new BasicCellLayoutInfo(4,
     * 5).setCellWidth(100).setWidthGap(10).
     */
    public BasicCellLayoutInfo setCellNumX(int cellNumX) {
        mCellNumX = cellNumX;
        return this;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    public BasicCellLayoutInfo setCellNumY(int cellNumY) {
        mCellNumY = cellNumY;
        return this;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public BasicCellLayoutInfo setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        return this;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public BasicCellLayoutInfo setCellHeight(int cellHeight) {
        mCellHeight = cellHeight;
        return this;
    }

    public int getCellWidthGap() {
        return mCellWidthGap;
    }

    /**
     * Returns nothing, unlike setCellWidth, so it cannot be chained after another setter.
     */
    public void setCellWidthGap(int cellWidthGap) {
        mCellWidthGap = cellWidthGap;
    }

    public int getCellHeightGap() {
        return mCellHeightGap;
    }

    public void setCellHeightGap(int cellHeightGap) {
        mCellHeightGap = cellHeightGap;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    public BasicCellLayoutInfo setWidthGap(int widthGap) {
        mWidthGap = widthGap;
        return this;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    public BasicCellLayoutInfo setHeightGap(int heightGap) {
        mHeightGap = heightGap;
        return this;
    }

    /** One cell and the gap after it, across. */
    public int getCellWidthWithGap() {
        // Plain int addition; with nothing set but the constructor, both terms are 0 and so is the
        // result.
        return mCellWidth + mWidthGap;
    }

    /** One cell and the gap below it. */
    public int getCellHeightWithGap() {
        return mCellHeight + mHeightGap;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    /**
     * Reads mMarginBottom, the value that setMarginBottom stores.
     */
    public int getMargitBottom() {
        return mMarginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        mMarginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        mMarginTop = marginTop;
    }

    public void setMarginRight(int marginRight) {
        mMarginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom) {
        mMarginBottom = marginBottom;
    }

    public void setContainerType(int containerType) {
        mContainerType = containerType;
    }
}
