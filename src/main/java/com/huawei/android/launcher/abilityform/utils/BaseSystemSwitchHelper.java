package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;

/**
 * System switch Helper
 *
 */
public abstract class BaseSystemSwitchHelper {
    /**
     * System switch Helper for set mode status
     *
     * @param context context
     * @param modeStatus mode status
     */
    public abstract void setModeStatus(Context context, int modeStatus);

    /**
     * System switch Helper for get mode status
     *
     * @param context context
     * @return mode status
     */
    public abstract int getModeStatus(Context context);
}
