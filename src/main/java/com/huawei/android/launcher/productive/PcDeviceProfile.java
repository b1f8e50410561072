package com.huawei.android.launcher.productive;

import android.content.Context;
import android.graphics.Point;

import com.huawei.android.launcher.DeviceProfile;

/**
 * The device profile of the PC desktop in one orientation, built by PcInvariantDeviceProfile
 * from the display's bounds; the desktop has a single panel.
 */
public class PcDeviceProfile extends DeviceProfile {
    public PcDeviceProfile(Context context, PcInvariantDeviceProfile inv, Point minSize, Point maxSize,
            int width, int height, boolean isLandscape, boolean isMultiWindowMode) {
        super(context, null, minSize, maxSize, width, height, isLandscape, isMultiWindowMode, false);
    }
}
