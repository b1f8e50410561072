/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.BuildEx, which no registry serves:
 * it reads the build from android.os.Build and the system properties.
 */
package com.huawei.android.os;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuildEx {
    public static final String DISPLAY = Build.DISPLAY;

    /**
     * The device's unique id: the SHA-256 of its serial number in hex, or "" when the device gives
     * no serial number.
     */
    public static String getUDID() {
        String serial = SystemProperties.get("ro.serialno", "");
        if (TextUtils.isEmpty(serial)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(serial.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static class VERSION {
        /**
         * The system's API level of the vendor extensions; 0 on a device without them.
         */
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
