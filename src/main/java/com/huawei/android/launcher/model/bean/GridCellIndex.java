package com.huawei.android.launcher.model.bean;

import java.util.Locale;
import java.util.Objects;

/**
 * cell coordinate, hold the identification information of grid.
 * If there are multiple grid, it will use container id and screen id.
 * Index means the x or y index inside of an individual screen; while the screenIndex holds the index of page
 */
public class GridCellIndex {
    /**
     * Container id value.
     */
    private long mContainer;

    /**
     * Screen id, to make distinguish between pages of desktop.
     */
    private long mScreenId;

    /**
     * Index of one grid at one screen on x axis.
     */
    private int mCellX;

    /**
     * Index of one grid at one screen on y axis.
     */
    private int mCellY;

    /**
     * Index of screen, to describe the location of one screen against others.
     */
    private int mScreenIndex;

    /**
     * Index that combines x, y to one item, and treats each page as continuous spaces,
     * like each one has N*M size, not as a rectangle, the value can be used for grid tracking.
     */
    private int mGlobalIndex;

    /**
     * Span that occupied on x axis.
     */
    private int mSpanX = 1;

    /**
     * Span that occupied on y axis.
     */
    private int mSpanY = 1;

    /**
     * Construct cell coordinate.
     *
     * @param container container id, to identify the location in specify container
     * @param screenId id of screen to which cell coordinate is in
     * @param cellX cell coordination on x axis
     * @param cellY cell coordination on y axis
     * @param screenIndex index of screen in one container
     */
    public GridCellIndex(long container, long screenId, int cellX, int cellY, int screenIndex) {
        // The global index stays 0 until calculateGlobalIndex runs, and spans keep their default
        // of 1.
        mContainer = container;
        mScreenId = screenId;
        mCellX = cellX;
        mCellY = cellY;
        mScreenIndex = screenIndex;
    }

    /**
     * Construct cell coordinate. Set screenId and container as -1 by default.
     *
     * @param cellX cell coordination
     * @param cellY cell coordination
     */
    public GridCellIndex(int cellX, int cellY) {
        // Container and screen id default to -1; screen index is also -1 through the chained
        // constructor.
        this(-1, -1, cellX, cellY);
    }

    /**
     * Construct cell coordinate. Set screenId and container as -1 by default. Set coordinate as -1 by default
     */
    public GridCellIndex() {
        this(-1, -1, -1, -1);
    }

    /**
     * Construct cell coordinate with screenIndex as -1.
     *
     * @param container container id, to identify the location in specify container
     * @param screenId id of screen to which cell coordinate is in
     * @param cellX cell coordination on x axis
     * @param cellY cell coordination on y axis
     */
    public GridCellIndex(long container, long screenId, int cellX, int cellY) {
        this(container, screenId, cellX, cellY, -1);
    }

    /**
     * Construct grid cell index. Copy data from other.
     *
     * @param other other grid cell
     */
    public GridCellIndex(GridCellIndex other) {
        // other must be non-null. Unlike copyFromOther, this copies neither the global index nor
        // the spans.
        this(other.mContainer, other.mScreenId, other.mCellX, other.mCellY, other.mScreenIndex);
    }

    /**
     * Copy from other.
     *
     * @param otherCellIndex other cell which contains grid cell data.
     */
    public void copyFromOther(GridCellIndex otherCellIndex) {
        if (otherCellIndex == null) {
            return;
        }
        setFromOther(otherCellIndex);
    }

    /**
     * Spans are not copied; this index keeps its own.
     */
    private void setFromOther(GridCellIndex otherCellIndex) {
        this.mContainer = otherCellIndex.mContainer;
        this.mScreenId = otherCellIndex.mScreenId;
        this.mCellX = otherCellIndex.mCellX;
        this.mCellY = otherCellIndex.mCellY;
        this.mScreenIndex = otherCellIndex.mScreenIndex;
        this.mGlobalIndex = otherCellIndex.mGlobalIndex;
    }

    public long getContainer() {
        return mContainer;
    }

    public GridCellIndex setContainer(long container) {
        mContainer = container;
        return this;
    }

    public long getScreenId() {
        return mScreenId;
    }

    public GridCellIndex setScreenId(long screenId) {
        mScreenId = screenId;
        return this;
    }

    public int getCellX() {
        return mCellX;
    }

    public GridCellIndex setCellX(int cellX) {
        mCellX = cellX;
        return this;
    }

    public int getCellY() {
        return mCellY;
    }

    public GridCellIndex setCellY(int cellY) {
        mCellY = cellY;
        return this;
    }

    public int getScreenIndex() {
        return mScreenIndex;
    }

    public GridCellIndex setScreenIndex(int screenIndex) {
        mScreenIndex = screenIndex;
        return this;
    }

    public boolean isCellValid() {
        // -1 marks an unset coordinate; any non-negative value passes, and there is no upper
        // bound.
        return mCellX > -1 && mCellY > -1;
    }

    /**
     * Calculate global index, to track the grid across pages.
     *
     * @param countX count of grid(cell) on x axis.
     * @param countY count of grid(cell) on y axis.
     * @return return self for chain call.
     */
    public GridCellIndex calculateGlobalIndex(int countX, int countY) {
        // Row-major across pages, keyed by screen id (cast to int), not by screen index. Example:
        // 4x5 grid, screen id 2, cell (1,3) gives 4*5*2 + 4*3 + 1 = 53. The value is not refreshed
        // when coordinates change later.
        mGlobalIndex = countX * countY * (int) mScreenId + countX * mCellY + mCellX;
        return this;
    }

    public int getGlobalIndex() {
        return mGlobalIndex;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public GridCellIndex setSpanX(int spanX) {
        this.mSpanX = spanX;
        return this;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public GridCellIndex setSpanY(int spanY) {
        this.mSpanY = spanY;
        return this;
    }

    public static String formatSimpleIndex(long screenId, int cellX, int cellY) {
        // Locale.ROOT keeps the digits ASCII. Example: screen 3, cell (1,2) gives "(3:1,2)".
        return String.format(Locale.ROOT, "(%d:%d,%d)",
                screenId,
                cellX,
                cellY
        );
    }

    public String getSimpleCoordinate() {
        return String.format(Locale.ROOT, "(%d,%d)",
                mCellX,
                mCellY
        );
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || GridCellIndex.class != object.getClass()) {
            return false;
        }
        GridCellIndex index = (GridCellIndex) object;
        // Screen index, global index and spans are ignored, matching hashCode, so indexes that
        // differ only in those count as the same key.
        return mContainer == index.mContainer
                && mScreenId == index.mScreenId
                && mCellX == index.mCellX
                && mCellY == index.mCellY;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "Container:%d, ScreenId:%d, ScreenIndex:%d, Cell(%d, %d)",
                mContainer,
                mScreenId,
                mScreenIndex,
                mCellX,
                mCellY
        );
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.mContainer, this.mScreenId, this.mCellX, this.mCellY);
    }

    /**
     * calculate the index in one page.
     *
     * @param colNumber count of column.
     * @param cellX index of x axis, coordination of current cell.
     * @param cellY index of y axis, coordination of current cell.
     * @return index in one page.
     */
    public static int calculateIndexInPage(int colNumber, int cellX, int cellY) {
        // Row-major index within one page, with no bounds check. Example: 4 columns, cell (1,2)
        // gives 2*4 + 1 = 9.
        return cellY * colNumber + cellX;
    }
}
