/*
 * Exercises the grid helpers directly on small 4 by 4 occupancy grids. The tests cover marking an
 * item's cells with a span, finding the first free area for a span, and looking for one at a given
 * target cell.
 */
package com.huawei.android.launcher.gridlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.launcher.gridlayout.GridOccupyStatus.Status;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Optional;

/**
 * Finding room for an item on a page: the grid rules that adding and dropping items rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GridOccupyMatcherTest {
    @Test
    public void vacantAreaIsFirstFreeOriginRowByRow() {
        GridOccupyStatus grid = new GridOccupyStatus(4, 4);
        GridOccupyMarker.markGrid(grid, new GridCell(0, 0, new Spans(2, 2)), Status.OCCUPIED);
        GridOccupyMarker.markGrid(grid, new GridCell(3, 0, new Spans(1, 1)), Status.OCCUPIED);

        // Origins are tried row by row. In row 0 the 2x2 block fills columns 0-1, and the cell at
        // (3,0) rules out an area starting at column 2. In row 1, columns 2-3 of rows 1-2 are
        // free, so (2,1) is found.
        Optional<GridCell> cell = GridOccupyMatcher.getMatchedVacantGrid(new Spans(2, 2), grid);

        assertTrue(cell.isPresent());
        assertEquals(2, cell.get().getCellX());
        assertEquals(1, cell.get().getCellY());
    }

    @Test
    public void fullGridHasNoRoomAndTargetNarrowsTheSearch() {
        GridOccupyStatus full = new GridOccupyStatus(4, 4, Status.OCCUPIED);
        assertFalse(GridOccupyMatcher.getMatchedVacantGrid(new Spans(1, 1), full).isPresent());

        GridOccupyStatus empty = new GridOccupyStatus(4, 4);
        Optional<GridCell> cell = GridOccupyMatcher.getMatchedVacantGrid(new Spans(1, 1), empty,
            new GridCellIndex(3, 2));
        assertEquals(3, cell.get().getCellX());
        assertEquals(2, cell.get().getCellY());

        // An area that does not fit around the target is not found elsewhere.
        empty.markStatus(3, 2, Status.OCCUPIED);
        // With the target itself occupied the result is empty, even though most of the grid is
        // still free.
        assertFalse(GridOccupyMatcher.getMatchedVacantGrid(new Spans(1, 1), empty, new GridCellIndex(3, 2))
            .isPresent());
    }

    @Test
    public void markingWrapsOneGridWidthAndClipsAtTheEdges() {
        GridOccupyStatus grid = new GridOccupyStatus(4, 4);
        // Column 5 on a 4-wide grid lands at column 1. The item spans rows 3 and 4, so row 3 is
        // marked and row 2 above it is not, while row 4 lies off the grid and reads as UNKNOWN.
        GridOccupyMarker.markGrid(grid, new GridCell(5, 3, new Spans(1, 2)), Status.OCCUPIED);

        assertTrue(grid.isOccupied(1, 3));
        assertFalse(grid.isOccupied(1, 2));
        assertEquals(Status.UNKNOWN, grid.getStatus(1, 4));
    }
}
