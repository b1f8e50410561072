package com.huawei.android.launcher.iconsettings;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.RoPropConstant;

public class IconZoomUtils {
    /**
     * Whether icon zoom is supported
     *
     * @return true for support, false for unsupport
     */
    public static boolean isSupportIconZoom() {
        // Zoom needs the read-only property flag, a non-pad device, a non-foldable or
        // dynamic-layout device, and launcher type 1.
        return RoPropConstant.IS_ICON_ZOOM_ENABLE && !Utilities.isPad() && isNotFoldableOrDynamicLayout()
                && Settings.getLauncherType() == 1;
    }

    /**
     * This method matters met the 2 requirements: 1. Foldable; 2. USE_DYNAMIC_LAYOUT
     *
     * @return whether the device is supported icon zoom function
     */
    private static boolean isNotFoldableOrDynamicLayout() {
        // Foldables qualify only when dynamic layout is in use.
        return !FoldDeviceManager.isFoldable() || RoPropConstant.USE_DYNAMIC_LAYOUT;
    }
}
