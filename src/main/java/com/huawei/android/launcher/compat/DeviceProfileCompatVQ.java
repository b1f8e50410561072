/*
 * Implements the display side features with WindowManagerEx. The side width is read from the
 * display side region of the given insets, giving zero when no region exists. The display side
 * mode can be set to always on a window's layout params, and forced never mode is reported as off.
 */
package com.huawei.android.launcher.compat;

import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * The class to provide a compatibility of display side features.
 */
public class DeviceProfileCompatVQ extends DeviceProfileCompat {
    private static final String CLASS_NAME = "DeviceProfileCompat ";
    private static final int WIDTH_INIT_VALUE = 0;
    private static final int DISPLAY_SIDE_MODE_ALWAYS = 1;

    @Override
    public int getSideWidth(WindowInsets insets) {
        DisplaySideRegionEx sideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
        if (sideRegion == null) {
            Logger.info(CLASS_NAME, "DeviceProfileCompatVQ.getSideWidth. sideRegion is null");
            return 0;
        }
        // WIDTH_INIT_VALUE is passed straight through as the argument to the region's own
        // getSideWidth.
        return sideRegion.getSideWidth(WIDTH_INIT_VALUE);
    }

    @Override
    public void setDisplaySideModeAlways(WindowManager.LayoutParams windowLayoutParams) {
        Logger.info(CLASS_NAME, "Launcher use DISPLAY_SIDE_MODE_ALWAYS in RING-Dev.");
        setDisplaySideMode(windowLayoutParams, DISPLAY_SIDE_MODE_ALWAYS);
    }

    /**
     * Null params are ignored; otherwise the params are wrapped in LayoutParamsEx and the mode
     * value is set through that wrapper.
     */
    private void setDisplaySideMode(WindowManager.LayoutParams windowLayoutParams, int displaySize) {
        if (windowLayoutParams == null) {
            return;
        }
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(windowLayoutParams);
        layoutParamsEx.setDisplaySideMode(displaySize);
    }

    @Override
    public boolean isForcedDisplaySideModeNever() {
        // Fixed result, so callers never see forced never mode from this class.
        return false;
    }
}
