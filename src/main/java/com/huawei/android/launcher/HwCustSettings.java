package com.huawei.android.launcher;

import android.content.Context;

/**
 * Hwcust
 */
public class HwCustSettings {
    /**
     * Base class returning neutral defaults: names stay on one line and dimensions pass through
     * unchanged.
     */
    public Context mContext;

    public HwCustSettings(Context context) {
        mContext = context;
    }

    /**
     * the function is the Extended function, and need to be overwritten
     * @return
     */
    public boolean isAppNameTwoLines() {
        return false;
    }

    /**
     * the function is the Extended function, and need to be overwritten
     * @param defaultDimen
     * @return
     */
    public float getDefaultDimenPixSize(float defaultDimen) {
        return defaultDimen;
    }
}
