package com.huawei.android.launcher.layout.model;

import android.content.Context;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * HotseatLayoutInfo data for hotseat.
 */
public class HotseatLayoutInfo extends BasicCellLayoutInfo {
    private static final String TAG = "LL.HotseatLayoutInfo ";

    /**
     * The flag of showing hotseat title or not.
     */
    protected boolean mIsShowHotseatTitle;

    /**
     * The bottom margin of hotseat container.
     */
    protected float mMarginBottom;

    /**
     * The height of the hotseat.
     */
    protected float mHotseatHeight;

    public HotseatLayoutInfo(final LayoutConfig config, final Context context) {
        // Starts as a 1 x 1 grid. With a null context it stays 1 x 1, with height 0 and the title
        // hidden, after a warning.
        super(1, 1);
        if (context == null) {
            Logger.warn(TAG, "Context is null when create HotseatLayoutInfo");
            return;
        }
        // Updates the dock icon numbers according to the dock cell numbers while creating.
        refreshCellNum(config);
        // The height and title flag come from the device resource for this context. They are read
        // once here and not refreshed later.
        initDockLayoutModel(context);
    }

    public void setMarginBottom(float marginBottom) {
        this.mMarginBottom = marginBottom;
    }

    public void setShowHotseatTitle(boolean isShowHotseatTitle) {
        this.mIsShowHotseatTitle = isShowHotseatTitle;
    }

    protected void initDockLayoutModel(Context context) {
        mHotseatHeight = DeviceResourceManager.getDeviceResource(context).getDockHeight();
        mIsShowHotseatTitle = DeviceResourceManager.getDeviceResource(context).getShowHotseatTitle();
    }

    /**
     * Updates the dock icon numbers according to the dock cell numbers in each launcher orientation.
     *
     * @param config The LayoutConfig for the target launcher orientation.
     */
    public final void refreshCellNum(LayoutConfig config) {
        // This method is final because the constructor calls it. A null config leaves both counts
        // untouched.
        if (config == null) {
            return;
        }
        final int dockNum = LauncherApplication.getLauncherPolicy().getDockCellNum();
        Logger.info(TAG, "Refresh docker, dockNum:" + dockNum + " config.cellNumX:" + config.getCellNumX());
        // Only one axis follows the dock count: columns in portrait, rows in landscape. The other
        // axis keeps its earlier value. The larger of the policy and config counts wins; for
        // example, dock 4 with config 5 gives 5.
        if (!config.isLand()) {
            mCellNumX = dockNum > config.getCellNumX() ? dockNum : config.getCellNumX();
        } else {
            mCellNumY = dockNum > config.getCellNumY() ? dockNum : config.getCellNumY();
        }
    }

    @Override
    public String toString() {
        final StringBuilder infoBuff = new StringBuilder(128);
        infoBuff.append("[CellX:").append(mCellNumX).append(", CellY:").append(mCellNumY).append(']').append(
                "[CellWidth:").append(mCellWidth).append(", CellHeight:").append(mCellHeight).append(']').append(
                "[HotseatHeight:").append(mHotseatHeight).append(']').append("[ShowTitle:").append(
                mIsShowHotseatTitle).append(']').append("[MarginBottom:").append(mMarginBottom).append(']');
        return infoBuff.toString();
    }

    public float getHotseatHeight() {
        return mHotseatHeight;
    }

    public float getMarginBottom() {
        return mMarginBottom;
    }

    public boolean isShowHotseatTitle() {
        return mIsShowHotseatTitle;
    }
}
