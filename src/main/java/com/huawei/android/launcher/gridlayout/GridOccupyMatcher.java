/*
 * Searches a GridOccupyStatus for an origin where a block of the given spans fits with every cell
 * in a wanted status. Origins are scanned row by row from the top and left to right within each
 * row, so the first hit is the top-most, then left-most, fit. For free blocks, aimIntersectTarget
 * can narrow the search to origins whose block covers a chosen target cell.
 */
package com.huawei.android.launcher.gridlayout;

import com.huawei.android.launcher.gridlayout.GridOccupyStatus.Status;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class GridOccupyMatcher {
    private static final String TAG = GridDefine.subTag("Match");

    /**
     * Returns the first free origin anywhere in the grid, or empty when nothing fits.
     */
    public static Optional<GridCell> getMatchedVacantGrid(Spans spans, GridOccupyStatus gridOccupy) {
        return getMatchedGrid(spans, Status.FREE, gridOccupy, false);
    }

    public static Optional<GridCell> getMatchedVacantGrid(Spans spans, GridOccupyStatus gridOccupy, GridCellIndex index) {
        if (spans == null || gridOccupy == null) {
            return Optional.empty();
        }
        GridCellIndex start = new GridCellIndex(0, 0);
        // End is exclusive and keeps the block inside the grid: with 4 columns and spanX 2, the
        // origins tried are 0 to 2.
        GridCellIndex end = new GridCellIndex(gridOccupy.getSizeX() - (spans.getSpanX() - 1),
                                              gridOccupy.getSizeY() - (spans.getSpanY() - 1));
        // A null or invalid target leaves the full origin range.
        if (index != null && index.isCellValid()) {
            Logger.info(TAG, "Try to cover target:" + index.getSimpleCoordinate());
            aimIntersectTarget(spans, index, start, end);
        }
        for (int y = start.getCellY(); y < end.getCellY(); y++) {
            for (int x = start.getCellX(); x < end.getCellX(); x++) {
                if (gridOccupy.isInStatus(x, y, spans, Status.FREE)) {
                    return Optional.of(new GridCell(x, y, spans));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Narrows the origin range [start, end) around target on each axis and never widens it. A
     * negative target coordinate leaves that axis unchanged. With target 3 and span 3 the range
     * becomes [1, 4). With span 1 it becomes [3, 4).
     */
    public static void aimIntersectTarget(Spans spans, GridCellIndex target, GridCellIndex start, GridCellIndex end) {
        if (spans == null || target == null || start == null || end == null) {
            return;
        }
        if (target.getCellX() >= 0) {
            start.setCellX(DataProcessUtil.getMaxValue(start.getCellX(), target.getCellX() - (spans.getSpanX() - 1)));
            end.setCellX(DataProcessUtil.getMinValue(end.getCellX(), target.getCellX() + 1));
        }
        if (target.getCellY() >= 0) {
            start.setCellY(DataProcessUtil.getMaxValue(start.getCellY(), target.getCellY() - (spans.getSpanY() - 1)));
            end.setCellY(DataProcessUtil.getMinValue(end.getCellY(), target.getCellY() + 1));
        }
    }

    /**
     * With wantsAll false the first match is returned. With true, a single GridCell is reused and
     * moved to each later match, so the result is the last fitting origin in scan order.
     */
    public static Optional<GridCell> getMatchedGrid(Spans spans, Status status, GridOccupyStatus gridOccupy, boolean wantsAll) {
        GridCell target = null;
        if (gridOccupy == null || spans == null) {
            return Optional.empty();
        }
        for (int y = 0; y < gridOccupy.getSizeY(); ++y) {
            for (int x = 0; x < gridOccupy.getSizeX(); ++x) {
                if (gridOccupy.isInStatus(x, y, spans, status)) {
                    if (target == null) {
                        target = new GridCell(x, y, spans);
                    } else {
                        target.setCellX(x).setCellY(y);
                    }
                    if (!wantsAll) {
                        return Optional.of(target);
                    }
                }
            }
        }
        return Optional.ofNullable(target);
    }
}
