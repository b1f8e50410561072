package com.huawei.android.launcher.common.utils;

import android.content.Context;
import android.os.Build;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * Desktop utils
 *
 */
public class DesktopUtil {
    /**
     * This value and the blur flag are read once at class load, so later changes are not seen by
     * this class.
     */
    private static final boolean IS_HW_TINT = SystemPropertiesEx.getBoolean("ro.config.hw_tint", false);

    static {
        // the fillet radius property is read at class load, its value is not kept
        SystemPropertiesEx.getInt("ro.config.fillet_radius_size", 0);
    }

    private static boolean mIsWindowBlurSupported = WindowManagerEx.getBlurFeatureEnabled();

    /**
     * Get status bar height
     *
     * @param context context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        return ResourcesUtil.getSystemDimens(context, "status_bar_height");
    }

    /**
     * is immersion type
     *
     * @return hw tint or sdk > 28
     */
    public static boolean isImmersionType() {
        // Immersive when the tint property is set or on any release after P (API 28), e.g. API 29
        // always gives true.
        return IS_HW_TINT || Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * Get the navigation bar height
     *
     * @param context context
     * @return navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        return ResourcesUtil.getSystemDimens(context, "navigation_bar_height");
    }

    /**
     * The Window blur supported
     *
     * @return mIsWindowBlurSupported
     */
    public static boolean isWindowBlurSupported() {
        return mIsWindowBlurSupported;
    }
}
