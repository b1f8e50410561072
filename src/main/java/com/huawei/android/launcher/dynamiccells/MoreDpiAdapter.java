/*
 * Reads display density system properties when an instance is built and derives scale factors
 * between the source density and the density in use. The singleton is created on the first
 * getInstance call, and recreateInstance replaces it so the properties are read again.
 * getFixedDpiValue and getOverViewPanelScale return constants.
 */
package com.huawei.android.launcher.dynamiccells;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * DPI Adapter
 */
public class MoreDpiAdapter {

    private static final int DPI_VALUES_FOR_480 = 480;

    private static final int DPI_VALUES_FOR_400 = 400;

    private static final int DPI_VALUES_FOR_440 = 440;

    /* dpi 480 fixed value */
    private static final float DPI_FIXED_VALUES_FOR_480 = (float) 1.0;

    /* dpi 400 fixed value */
    private static final float DPI_FIXED_VALUES_FOR_400 = (float) 1.0;

    /* dpi 440 fixed value */
    private static final float DPI_FIXED_VALUES_FOR_440 = (float) 1.0;

    private static MoreDpiAdapter sDpiUtils;

    /**
     * Falls back to 0 when the property is absent. mSrcDpi in turn falls back to this value.
     */
    private int mOriginDpi = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);

    private int mSrcDpi = SystemPropertiesEx.getInt("ro.sf.real_lcd_density", mOriginDpi);

    private int mRealDpi;

    private static final boolean IS_SUPPORT_DISPLAY_MODE = SystemPropertiesEx.getBoolean(
            "ro.config.auto_display_mode", false);

    /**
     * With auto display mode, real equals source so the ratio is 1. Otherwise the persisted DPI is
     * used, defaulting to source.
     */
    private MoreDpiAdapter() {
        if (IS_SUPPORT_DISPLAY_MODE) {
            mRealDpi = mSrcDpi;
        } else {
            mRealDpi = SystemPropertiesEx.getInt("persist.sys.dpi", mSrcDpi);
        }
    }

    public synchronized static MoreDpiAdapter getInstance() {
        if (sDpiUtils == null) {
            sDpiUtils = new MoreDpiAdapter();
        }
        return sDpiUtils;
    }

    /**
     * recreate Instance .
     * re-care the MoreDpiAdapter instance after the dpi setting changes
     */
    public static synchronized void recreateInstance() {
        // Only replaces an existing instance; if none exists, the next getInstance call builds one
        // anyway.
        if (sDpiUtils != null) {
            sDpiUtils = new MoreDpiAdapter();
        }
    }

    /**
     * get Source DPI to Real DPI Scale
     *
     * @return Scale source DPI / Real DPI
     */
    public float getSrctoRealDpiScale() {
        // Example: source 480 without display mode returns 1.0 whatever the real DPI. Source 480
        // with display mode and real 400 returns 480 / 400 = 1.2.
        if (getSrcDpi() == 480) {
            if (!IS_SUPPORT_DISPLAY_MODE) {
                return 1.0f;
            }
        }
        return (float) ((getSrcDpi() * 1.0) / (getRealDpi() * 1.0));
    }

    // Padding scale in SmallMode (DPI is 400).
    public float getPaddingForSmallsizeScale() {
        // Only a real DPI of 400 gets the source-to-real ratio; every other DPI gets 1.
        if (mRealDpi == DPI_VALUES_FOR_400) {
            return getSrctoRealDpiScale();
        } else {
            return 1.0f;
        }

    }
    /**
     * get DPI fixed value
     *
     * @return fixed value
     */
    public float getFixedDpiValue() {
        return 1.0f;
    }

    public int getOriginDpi() {
        return mOriginDpi;
    }

    public double getOverViewPanelScale() {
        return 0.9166666666666666;
    }

    public int getRealDpi() {
        return mRealDpi;
    }

    public int getSrcDpi() {
        return mSrcDpi;
    }

    public boolean isLargeMode() {
        return mRealDpi == DPI_VALUES_FOR_480;
    }
}
