package com.huawei.android.launcher.res;

import android.content.Context;

/**
 * The layout values of a tablet. They are the base values, read from the app's resources, which a
 * tablet's configuration selects; the productivity (desktop-style dock) mode builds on them.
 */
public class PadDeviceResource extends DeviceResource {
    public PadDeviceResource(Context context) {
        super(context);
    }
}
