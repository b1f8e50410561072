/*
 * Reads a device name from a global setting, falls back to the marketing-name and then the model
 * system property, and finally to an empty string. It also reports whether the keyguard is locked,
 * returning false when the context or the service is missing.
 */
package com.huawei.android.launcher.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;

public class DeviceUtils {
    public static String getDeviceName(Context context) {
        String string = Settings.Global.getString(context.getContentResolver(), "unified_display_device_name");
        if (TextUtils.isEmpty(string)) {
            string = SystemPropertiesEx.get("ro.config.marketing_name");
        }
        if (TextUtils.isEmpty(string)) {
            string = SystemPropertiesEx.get("ro.product.model");
        }
        // Never returns null.
        return TextUtils.isEmpty(string) ? "" : string;
    }

    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.isKeyguardLocked();
    }
}
