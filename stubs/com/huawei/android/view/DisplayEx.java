/*
 * Stand-in for Huawei's wrapper com.huawei.android.view.DisplayEx: a display's information from the
 * display manager.
 */
package com.huawei.android.view;

import android.hardware.display.DisplayManagerGlobal;

public class DisplayEx {
    public static DisplayInfoEx getDisplayInfo(int displayId) {
        return new DisplayInfoEx(DisplayManagerGlobal.getInstance().getDisplayInfo(displayId));
    }
}
