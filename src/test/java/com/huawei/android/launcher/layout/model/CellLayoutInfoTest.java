package com.huawei.android.launcher.layout.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The size of a cell grid: cells plus the gaps between them, with negative (overlapping) gaps kept
 * only when the grid is shown as is.
 */
public class CellLayoutInfoTest {
    @Test
    public void wholeSizeCountsGapsBetweenCellsOnly() {
        CellLayoutInfo info = new CellLayoutInfo(100, 50, -10, 20);
        info.setCellNumX(4).setCellNumY(3);

        assertEquals(370, info.getWholeWidth(true));
        assertEquals(400, info.getWholeWidth(false));
        assertEquals(190, info.getWholeHeight(true));
        assertEquals(190, info.getWholeHeight(false));
        assertEquals(70, info.getCellHeightWithGap());
        assertEquals(0, info.getWholeWidth(0));

        info.setDims(99.7f, 40.2f, 5, 0);
        assertEquals(99 * 4 + 15, info.getWholeWidth(true));
        assertEquals(120, info.getWholeHeight(3));
    }
}
