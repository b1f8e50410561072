/*
 * A dock layout model whose sizes come from the productivity dock data rather than from the normal
 * hotseat calculation. The override of initDockLayoutModel sets the dock height from device
 * resources, takes the cell size and horizontal padding from the dock data, and hides titles.
 */
package com.huawei.android.launcher.layout.model;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.res.DeviceResourceManager;

/**
 * ProductivityHotseatLayoutInfo
 *
 */
public class ProductivityHotseatLayoutInfo extends HotseatLayoutInfo {
    public ProductivityHotseatLayoutInfo(LayoutConfig config, Context context) {
        super(config, context);
    }

    /**
     * Initialize the dock layout model from the productivity dock data.
     * @param context context
     */
    @Override
    protected void initDockLayoutModel(Context context) {
        mHotseatHeight = DeviceResourceManager.getDeviceResource(context).getDockHeight();
        mCellWidth = ProductivityDockData.getDockCellWidth();
        mCellHeight = ProductivityDockData.getDockCellHeight();
        mHorizonPadding = ProductivityDockData.getLayoutHorPadding();
        mIsShowHotseatTitle = false;
    }

    // The values below are fixed by initDockLayoutModel, so the setters ignore them.
    @Override
    public void setShowHotseatTitle(boolean showHotseatTitle) {
    }

    /**
     * Discards the value but still returns this, so chained setter calls from layout code keep
     * working without overwriting the productivity cell size.
     */
    @Override
    public BasicCellLayoutInfo setCellHeight(float cellHeight) {
        return this;
    }

    @Override
    public BasicCellLayoutInfo setCellWidth(float cellWidth) {
        return this;
    }

    @Override
    public BasicCellLayoutInfo setHorizonPadding(float horizonPadding) {
        return this;
    }
}
