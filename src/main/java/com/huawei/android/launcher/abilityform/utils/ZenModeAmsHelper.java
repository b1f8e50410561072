/*
 * Reads and changes the zen mode state. Reading queries the global setting named zen_mode and
 * returns -1 for a null context or a missing setting. Writing does not touch settings directly: it
 * sends a service intent to the settings package carrying the requested status and the launcher's
 * package name.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

import java.util.ServiceConfigurationError;

/**
 * helper for getting & setting zen mode status
 */

public class ZenModeAmsHelper extends BaseSystemSwitchHelper {
    @Override
    public int getModeStatus(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            Logger.err("ZenModeAmsHelper", "getZenModeStatus err!");
            return -1;
        }
    }

    @Override
    public void setModeStatus(Context context, int status) {
        Intent intent = new Intent("com.huawei.intent.action.PREVENT_MODE_CHANGE");
        intent.putExtra("PreventModechange", status);
        intent.putExtra("package_name", "com.huawei.android.launcher");
        intent.setPackage("com.android.settings");
        // No result is returned, so callers cannot tell whether the status change was delivered.
        startServiceSafely(context, intent);
    }

    /**
     * start the service, logging instead of throwing on failure
     */
    public static void startServiceSafely(Context context, Intent intent) {
        // A null context is logged and ignored.
        if (context == null) {
            Logger.err("ZenModeAmsHelper", "input params invalid");
            return;
        }
        try {
            context.startService(intent);
        } catch (ServiceConfigurationError err) {
            Logger.err("ZenModeAmsHelper", "can not start service: ServiceConfigurationError");
        } catch (RuntimeException e) {
            Logger.err("ZenModeAmsHelper", "can not start service: Exception");
        }
    }
}
