/*
 * Writes a status into every cell that an item's rectangle covers in a GridOccupyStatus, for items
 * given as GridCell or CellLayoutParams; cells past the right or bottom edge are skipped.
 */
package com.huawei.android.launcher.gridlayout;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.model.bean.GridCell;

public class GridOccupyMarker {
    public static void markGrid(GridOccupyStatus gridOccupy, GridCell item, GridOccupyStatus.Status status) {
        if (gridOccupy == null || item == null || status == null) {
            return;
        }
        int cellX = item.getCellX();
        final int sizeX = gridOccupy.getSizeX();
        // The column wraps by one grid width: with sizeX 4, cellX 5 becomes 1 and cellX -1 becomes
        // 3. Rows do not wrap, and markStatus logs and skips negative rows.
        if (cellX >= sizeX) {
            cellX -= sizeX;
        } else if (cellX < 0) {
            cellX += sizeX;
        }

        for (int x = cellX; x < cellX + item.getSpanX() && x < gridOccupy.getSizeX(); ++x) {
            for (int y = item.getCellY(); y < item.getCellY() + item.getSpanY() &&
                    y < gridOccupy.getSizeY(); ++y) {
                gridOccupy.markStatus(x, y, status);
            }
        }
    }

    public static void markGrid(GridOccupyStatus gridOccupy, CellLayoutParams item, GridOccupyStatus.Status status) {
        if (gridOccupy == null || item == null ||
                status == null ) {
            return;
        }
        // There is no column wrapping here; markStatus alone handles out-of-range origins.
        for (int x = item.getCellX(); x < item.getCellX() + item.getHorizontalSpan() &&
                x < gridOccupy.getSizeX(); ++x) {
            for (int y = item.getCellY(); y < item.getCellY() + item.getVerticalSpan() &&
                    y < gridOccupy.getSizeY(); ++y) {
                gridOccupy.markStatus(x, y, status);
            }
        }
    }
}
