/*
 * Stand-in for Huawei's wrapper com.huawei.android.view.DisplayInfoEx around the framework's
 * android.view.DisplayInfo.
 */
package com.huawei.android.view;

import android.view.DisplayInfo;

public class DisplayInfoEx {
    private final DisplayInfo mDisplayInfo;

    public DisplayInfoEx(DisplayInfo displayInfo) {
        mDisplayInfo = displayInfo == null ? new DisplayInfo() : displayInfo;
    }

    public int getLogicalWidth() {
        return mDisplayInfo.logicalWidth;
    }

    public int getLogicalHeight() {
        return mDisplayInfo.logicalHeight;
    }
}
