package com.huawei.android.launcher.layout.controller;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.utils.Logger;

/**
 * Hotseat cell controller that does not react to grid size changes.
 */
public class HotseatRecentCellVc extends HotseatCellVc {
    public HotseatRecentCellVc(final CellLayout layout) {
        super(layout);
    }

    @Override
    public void onGridSizeChanged() {
        // Replaces the parent's update of the recent show count with a log entry only.
        Logger.verbose("onGridSizeChanged");
    }
}
