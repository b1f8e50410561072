/*
 * Pad device resources adjusted for the productivity layout. The hotseat shows no titles, and its
 * icon limit is the fold dock maximum on two-panel devices; otherwise it is one more than the
 * current layout config's maximum x cell number.
 */
package com.huawei.android.launcher.productivity;

import android.content.Context;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.res.PadDeviceResource;

/**
 * Productivity Device Resource
 *
 */
public class ProductivityDeviceResource extends PadDeviceResource {
    /**
     * contruct
     *
     * @param context context
     */
    public ProductivityDeviceResource(Context context) {
        super(context);
    }

    @Override
    public boolean getShowHotseatTitle() {
        return false;
    }

    @Override
    public int getHotseatMaxIconNum() {
        if (FoldDeviceManager.isTwoPanels()) {
            return LauncherApplication.getFoldDockAllMaxNum();
        }

        return LauncherLayoutManager.getInstance().getCurrentUsedConfig().getMaxCellNumX() + 1;
    }
}
