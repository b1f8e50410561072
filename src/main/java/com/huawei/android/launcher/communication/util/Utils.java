/*
 * Reads device identity: the unique id from BuildEx, and a display name that prefers the name
 * stored in global settings, then the marketing name property, then the product model.
 */
package com.huawei.android.launcher.communication.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * common utils
 *
 */
public class Utils {
    private static final String DB_KEY_UNIFIED_DEVICE_NAME = "unified_display_device_name";

    /**
     * 获取Uid
     *
     * @return Uid
     */
    public static String getLocalDeviceUniqueId() {
        return BuildEx.getUDID();
    }

    /**
     * 获取设备名称
     *
     * @param context Context
     * @return 设备名称
     */
    public static String getDeviceName(Context context) {
        // Without a context, settings cannot be read, so the marketing name is returned as is,
        // even if empty, and the model fallback is skipped.
        if (context == null) {
            return SystemPropertiesEx.get("ro.config.marketing_name");
        }

        String deviceName = Settings.Global.getString(context.getContentResolver(), DB_KEY_UNIFIED_DEVICE_NAME);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = SystemPropertiesEx.get("ro.config.marketing_name");
        }
        if (TextUtils.isEmpty(deviceName)) {
            // The empty default keeps this last step from yielding null.
            deviceName = SystemPropertiesEx.get("ro.product.model", "");
        }
        return deviceName;
    }
}
