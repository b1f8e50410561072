/*
 * Grid-size controller for the hotseat cell layout: resizing is allowed only when the launcher
 * policy says the hotseat size should change, and after a resize it asks ProductivityDockUtilities
 * to update the recent show count for this layout.
 */
package com.huawei.android.launcher.layout.controller;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;

public class HotseatCellVc extends BaseCellVc {
    public HotseatCellVc(final CellLayout layout) {
        super(layout);
    }

    @Override
    public boolean isGridSizeModifiable() {
        // Read from the policy on every call, so a policy change takes effect at the next check.
        return LauncherApplication.getLauncherPolicy().shouldChangeHotSeatSize();
    }

    @Override
    public void onGridSizeChanged() {
        // Nothing is updated without a layout or a current launcher instance.
        if (mCellLayout == null) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            ProductivityDockUtilities.updateRecentShowCount(launcher, mCellLayout);
        }
    }
}
