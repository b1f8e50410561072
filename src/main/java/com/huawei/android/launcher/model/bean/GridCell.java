package com.huawei.android.launcher.model.bean;

import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.layout.model.Spans;

import java.util.Locale;
import java.util.Objects;

/**
 * grid cell, to hold the cell status.
 */
public class GridCell {

    /**
     * cell coordinate, hold the identification information of grid.
     * To get detail information, include container, screen, index of x y axises.
     */
    private GridCellIndex mCellIndex;

    private View mCellView;

    private int mCellSpanX;

    private int mCellSpanY;

    /**
     * Gives an unset index (all -1), no view, and spans of 0, so isSpanValueValid is false until
     * spans are set.
     */
    public GridCell() {
        this(new GridCellIndex(), null, 0, 0);
    }

    /**
     * Construct Grid Cell.
     *
     * @param cellIndex grid cell index
     * @param cellView view of a grid cell
     * @param spanX span of x axis
     * @param spanY span of y axis
     */
    public GridCell(GridCellIndex cellIndex, View cellView, int spanX, int spanY) {
        // A null index is replaced by a fresh unset one, so mCellIndex is never null. A given
        // index is kept by reference, so the setters below also change the caller's object.
        if (cellIndex == null) {
            mCellIndex = new GridCellIndex();
        } else {
            mCellIndex = cellIndex;
        }
        mCellView = cellView;

        mCellSpanX = spanX;

        mCellSpanY = spanY;
    }

    /**
     * Construct Grid Cell, without cell view. Spans are left unset.
     *
     * @param container container id
     * @param screenId screen id
     * @param cellX index of x axis
     * @param cellY index of y axis
     */
    public GridCell(long container, long screenId, int cellX, int cellY) {
        // Spans stay 0 here, so isSpanValueValid and isOneCell are false until setSpanX and
        // setSpanY are called.
        mCellIndex = new GridCellIndex(container, screenId, cellX, cellY);
        mCellView = null;
    }

    /**
     * Construct Grid Cell, without cell view or id.
     *
     * @param cellX index of x axis
     * @param cellY index of y axis
     * @param spans span of x and y
     */
    public GridCell(int cellX, int cellY, Spans spans) {
        // spans must be non-null.
        this(new GridCellIndex(cellX, cellY), null, spans.getSpanX(), spans.getSpanY());
    }

    /**
     * Construct Grid Cell, without cell view or id. Set span as 1,1 by default.
     *
     * @param cellX index of x axis
     * @param cellY index of y axis
     */
    public GridCell(int cellX, int cellY) {
        this(cellX, cellY, new Spans(1, 1));
    }

    /**
     * Copy data from other grid cell to this.
     *
     * @param otherCell other cell from whom data will be copied to this one.
     */
    public void copyFromOther(GridCell otherCell) {
        if (otherCell == null) {
            return;
        }

        // Index values are copied into this cell's own index object, but the view reference is
        // shared with the other cell.
        mCellIndex.copyFromOther(otherCell.getCellIndex());

        mCellView = otherCell.mCellView;

        mCellSpanX = otherCell.mCellSpanX;

        mCellSpanY = otherCell.mCellSpanY;
    }

    public GridCellIndex getCellIndex() {
        return mCellIndex;
    }

    /**
     * Set cell coordinate.
     *
     * @param cellX index of x axis
     * @param cellY index of y axis
     * @return return self for chain call.
     */
    public GridCell setCellCoord(int cellX, int cellY) {
        // Changes the index object in place, so every holder of that index sees the new
        // coordinates.
        GridCellIndex cellIndex = mCellIndex;
        cellIndex.setCellX(cellX);
        cellIndex.setCellY(cellY);
        return this;
    }

    public View getCell() {
        return mCellView;
    }

    public GridCell setCell(View cellView) {
        mCellView = cellView;
        return this;
    }

    public int getSpanX() {
        return mCellSpanX;
    }

    public GridCell setSpanX(int spanX) {
        mCellSpanX = spanX;
        return this;
    }

    public int getSpanY() {
        return mCellSpanY;
    }

    /**
     * Refer the cell as a rectangle to consider intersect or other occupying information.
     *
     * @return rectangle definition of cell from the view of a cell occupied.
     */
    public Rect positionInRectForm() {
        // Right and bottom are exclusive. Example: cell (2,1) with span 2x1 gives Rect(2, 1, 4,
        // 2).
        return new Rect(mCellIndex.getCellX(),
                mCellIndex.getCellY(),
                mCellIndex.getCellX() + mCellSpanX,
                mCellIndex.getCellY() + mCellSpanY);
    }

    public GridCell setSpanY(int spanY) {
        mCellSpanY = spanY;
        return this;
    }

    public long getContainer() {
        return mCellIndex.getContainer();
    }

    public GridCell setContainer(long container) {
        mCellIndex.setContainer(container);
        return this;
    }

    public int getCellX() {
        return mCellIndex.getCellX();
    }

    public GridCell setCellX(int cellX) {
        mCellIndex.setCellX(cellX);
        return this;
    }

    public long getScreenId() {
        return mCellIndex.getScreenId();
    }

    public GridCell setScreenId(long screenId) {
        mCellIndex.setScreenId(screenId);
        return this;
    }

    public int getCellY() {
        return mCellIndex.getCellY();
    }

    public GridCell setCellY(int cellY) {
        mCellIndex.setCellY(cellY);
        return this;
    }

    public boolean isOneCell() {
        return mCellSpanX == 1 && mCellSpanY == 1;
    }

    public boolean isSpanValueValid() {
        return mCellSpanX > 0 && mCellSpanY > 0;
    }

    /**
     * If one grid cell occupied more than one cell from the view of span value.
     *
     * @return true if x or y span value is larger than one.
     */
    public boolean isMoreThanOneCell() {
        // This is not the negation of isOneCell: a span of 0 makes both return false.
        return mCellSpanX > 1 || mCellSpanY > 1;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || GridCell.class != object.getClass()) {
            return false;
        }
        GridCell cell = (GridCell) object;
        // The view is not compared, so cells with the same index and spans are equal even with
        // different views. hashCode uses the same fields.
        return mCellSpanX == cell.mCellSpanX && mCellSpanY == cell.mCellSpanY
                && mCellIndex.equals(cell.mCellIndex);
    }

    @Override
    public String toString() {
        // Constructors never leave the index null; the branch only guards the format call.
        return mCellIndex == null ? "Invalid index." : String.format(Locale.ENGLISH,
                "CellIndex:%s Spans(%d, %d) %s",
                mCellIndex.toString(),
                mCellSpanX,
                mCellSpanY,
                mCellView);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCellIndex, mCellSpanX, mCellSpanY);
    }
}
