package com.huawei.android.launcher.common.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.Logger;

/**
 * Device Ploicy Utils
 *
 */
public class DevicesUtil {
    private static final String TAG = "DevicesUtil";

    private static final String DEVICE_OWNER_KEY = "isDeviceManagedByGoogle";

    /**
     * Obtain whether the device is in night mode.
     *
     * @param context context
     * @return is in night mode
     */
    public static boolean isInNightMode(Context context) {
        // Every failure path (null context, service, resources or configuration) answers not
        // night.
        if (context == null) {
            return false;
        }

        UiModeManager uiModeManager = context.getSystemService(UiModeManager.class);
        if (uiModeManager == null) {
            Logger.warn(TAG, " isInNightMode with null uiModeManager");
            return false;
        }

        int nowMode = uiModeManager.getNightMode();
        if (nowMode == UiModeManager.MODE_NIGHT_NO) {
            return false;
        } else if (nowMode == UiModeManager.MODE_NIGHT_AUTO || nowMode == 9) {
            // mode 9 is treated like auto: follow the current configuration
            if (context.getResources() == null || context.getResources().getConfiguration() == null) {
                Logger.warn(TAG, " uiMode self-applicability and with null resources or configuration");
                return false;
            }
            // In auto mode the answer follows the night bits of the applied configuration, not the
            // manager's setting.
            int uiMode = context.getResources().getConfiguration().uiMode;
            return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } else if (nowMode == UiModeManager.MODE_NIGHT_YES) {
            return true;
        } else {
            // Any unrecognised mode value counts as day.
            return false;
        }
    }

    /**
     * Obtain whether the device is if Device Owner mode.
     *
     * @return is Device Owner mode
     */
    public static boolean isDeviceOwnerMode() {
        // Only the exact value 1 means device-owner mode; a missing setting defaults to 0, and any
        // other value is also off.
        int state = Settings.Secure.getInt(AbsBaseLauncherApplication.getApplication().getContentResolver(),
                DEVICE_OWNER_KEY, 0);
        return state == 1;
    }
}
