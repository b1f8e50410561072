/*
 * Icon layout for the PC home screen that overrides the base icon size with a fixed 141 and
 * returns it from getScaleIconSize.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.layout.model.IconLayoutInfo;

public class PcIconLayoutInfo extends IconLayoutInfo {
    private static final float scaleIconSize = 141.0f;

    public PcIconLayoutInfo(Context context, boolean isTablet) {
        super(context, isTablet);
        this.mIconSize = scaleIconSize;
    }

    public float getScaleIconSize() {
        return this.mIconSize;
    }
}
