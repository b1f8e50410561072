/*
 * Inflates a cast dock laid out as one column of four rows and grows it to five rows with
 * updateLayoutInfo. It then adds a view in the fifth row and checks that the dock's occupancy grid
 * marks that cell taken. The dock size is set in the CastLayoutConfig singleton before inflation
 * and restored afterwards.
 */
package com.huawei.android.launcher.castworkspace.view;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cast desktop's cell layouts keep an occupancy grid of their cells.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsCastCellLayoutTest {
    /**
     * Captured when the test instance is built, before the test puts its own dock info in the
     * singleton, so that tearDown can restore it.
     */
    private final CastCellLayoutInfo mSavedDock = CastLayoutConfig.getInstance().getDockLayoutInfo();

    @After
    public void tearDown() {
        CastLayoutConfig.getInstance().setDockLayoutInfo(mSavedDock);
    }

    @Test
    public void dockGrownByUpdateLayoutInfoMarksItsNewRow() {
        // A dock made for 4 apps is refilled with 5: the fifth, in the new row, is marked taken.
        CastCellLayoutInfo dockInfo = new CastCellLayoutInfo();
        dockInfo.setCellNumX(1);
        dockInfo.setCellNumY(4);
        CastLayoutConfig.getInstance().setDockLayoutInfo(dockInfo);
        Context context = RuntimeEnvironment.getApplication();
        CastDockLayout dock = (CastDockLayout) LayoutInflater.from(context).inflate(R.layout.cast_dock_cell_layout, null);

        dock.updateLayoutInfo(1, 5);
        // Cell (0, 4) is the first cell of the fifth row, which exists only after the resize.
        assertTrue(dock.addViewToCellLayout(new View(context), -1, 4, new CellLayoutParams(0, 4, 1, 1), true));
        assertTrue(dock.mOccupyStatus.isOccupied(0, 4));
    }
}
