/*
 * Holds a per-cell status grid (free, occupied or unknown) and answers whether single cells or
 * rectangular blocks are in a given status. Cells are stored column first as mStatus[x][y], so the
 * outer array length is the column count. Every index goes through checkGridIndex: out-of-range
 * writes are logged and dropped, and out-of-range reads return UNKNOWN or false, so
 * InvalidGridIndexException never leaves this class. The block-marking helpers clip blocks at the
 * right and bottom edges.
 */
package com.huawei.android.launcher.gridlayout;

import android.graphics.Rect;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.Locale;

public class GridOccupyStatus {
    /**
     * Indexed [x][y], and all columns have the row count fixed at construction.
     */
    private Status[][] mStatus;

    public enum Status {
        FREE("Free"),
        OCCUPIED("Occupied"),
        UNKNOWN("Unknown");

        /**
         * Readable label that toString returns for log output.
         */
        private String mStatus;
        Status(String status) {
            mStatus = status;
        }

        @Override
        public String toString() {
            return mStatus;
        }
    }

    public GridOccupyStatus(int sizeX, int sizeY) {
        this(sizeX, sizeY, Status.FREE);
    }

    public GridOccupyStatus(int sizeX, int sizeY, Status init) {
        mStatus = new Status[sizeX][sizeY];
        initStatus(init);
    }

    /**
     * A null source gives an empty 0 by 0 grid.
     */
    public GridOccupyStatus(GridOccupyStatus gridStatus) {
        if (gridStatus == null) {
            mStatus = new Status[0][0];
            return;
        }
        mStatus = new Status[gridStatus.getSizeX()][gridStatus.getSizeY()];
        copyFrom(gridStatus);
    }

    public void copyFrom(GridOccupyStatus gridStatus) {
        // Copies only when both grids share the same non-zero size; otherwise this grid keeps its
        // contents unchanged.
        if (gridStatus == null || mStatus.length == 0 ||
                mStatus.length != gridStatus.mStatus.length ||
                mStatus[0].length == 0 ||
                mStatus[0].length != gridStatus.mStatus[0].length) {
            return;
        }
        for (int i = 0; i < mStatus.length; i++) {
            System.arraycopy(gridStatus.mStatus[i], 0, mStatus[i], 0, mStatus[0].length);
        }
    }

    public void markStatus(int x, int y, Status status) {
        try {
            checkGridIndex(x, y);
            mStatus[x][y] = status;
        } catch (InvalidGridIndexException e) {
            Logger.warn(String.format(Locale.ROOT, "markStatus. Invalid grid index(%d, %d):%s", x, y, e));
        }
    }

    public Status getStatus(int cellX, int cellY) {
        try {
            checkGridIndex(cellX, cellY);
            return mStatus[cellX][cellY];
        } catch (InvalidGridIndexException e) {
            // Out-of-range cells read as UNKNOWN instead of throwing.
            return Status.UNKNOWN;
        }
    }

    public boolean isInStatus(int cellX, int cellY, Status status) {
        try {
            checkGridIndex(cellX, cellY);
        } catch (InvalidGridIndexException e) {
            Logger.warn(String.format(Locale.ROOT, "isInStatus(%s). Invalid grid index(%d, %d):%s", status, cellX, cellY, e));
            return false;
        }
        return mStatus[cellX][cellY] == status;
    }

    public boolean isInStatus(int cellX, int cellY, Spans spans, Status status) {
        if (spans == null) {
            return false;
        }
        final int lastX = spans.getSpanX() + cellX;
        final int lastY = spans.getSpanY() + cellY;
        // Blocks that reach past the right or bottom edge fail at once without logging. A negative
        // origin fails in the per-cell check, which logs it. A zero span inside the grid passes
        // because no cell is checked.
        if (lastX > getSizeX() || lastY > getSizeY()) {
            return false;
        }
        for (int x = cellX; x < lastX; ++x) {
            for (int y = cellY; y < lastY; ++y) {
                if (!isInStatus(x, y, status)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isInStatus(CellLayoutParams param, Status status) {
        if (param == null) return false;
        return isInStatus(param.getCellX(), param.getCellY(), new Spans(param.getHorizontalSpan(), param.getVerticalSpan()), status);
    }

    public boolean isOccupied(int cellX, int cellY) {
        return isInStatus(cellX, cellY, Status.OCCUPIED);
    }

    public boolean isFree(int cellX, int cellY) {
        return isInStatus(cellX, cellY, Status.FREE);
    }

    public int getSizeX() {
        return mStatus.length;
    }

    public int getSizeY() {
        // Guards the mStatus[0] access on an empty grid.
        if (mStatus.length == 0) return 0;
        return mStatus[0].length;
    }

    private void checkGridIndex(int cellX, int cellY) throws InvalidGridIndexException {
        // The x test runs first, so on an empty grid it throws before mStatus[0] is read.
        if (cellX < 0 || cellX >= mStatus.length) {
            throw new InvalidGridIndexException("Invalid grid index x.");
        }
        if (cellY < 0 || cellY >= mStatus[0].length) {
            throw new InvalidGridIndexException("Invalid grid index y.");
        }
    }

    public void initStatus(Status status) {
        if (status == null) {
            return;
        }
        for (int x = 0; x < mStatus.length; x++) {
            Arrays.fill(mStatus[x], status);
        }
    }

    public void markGrid(GridCell item, Status status) {
        if (item == null || status == null) {
            return;
        }
        // The loops clip at the right and bottom edges; markStatus logs and skips negative
        // origins.
        for (int x = item.getCellX(); x < item.getCellX() + item.getSpanX() && x < getSizeX(); ++x) {
            for (int y = item.getCellY(); y < item.getCellY() + item.getSpanY() && y < getSizeY(); ++y) {
                markStatus(x, y, status);
            }
        }
    }

    public void markGrid(CellAndSpan item, Status status) {
        if (item == null || status == null) {
            return;
        }
        for (int x = item.getCellX(); x < item.getCellX() + item.getSpanX() && x < getSizeX(); ++x) {
            for (int y = item.getCellY(); y < item.getCellY() + item.getSpanY() && y < getSizeY(); ++y) {
                markStatus(x, y, status);
            }
        }
    }

    public void markGrid(Rect rect, Status status) {
        // Rect values are read as cells: left and top are the origin, width and height are the
        // spans, so Rect(1, 2, 3, 5) marks a 2 by 3 block at cell (1, 2).
        markGrid(new CellAndSpan(rect.left, rect.top, rect.width(), rect.height()), status);
    }

    /**
     * True as soon as one cell is OCCUPIED; UNKNOWN cells do not count.
     */
    public boolean isAnyOccupied() {
        for (int x = 0; x < mStatus.length; ++x) {
            for (int y = 0, yCount = mStatus[x].length; y < yCount; ++y) {
                if (mStatus[x][y] == Status.OCCUPIED) {
                    return true;
                }
            }
        }
        return false;
    }
}
