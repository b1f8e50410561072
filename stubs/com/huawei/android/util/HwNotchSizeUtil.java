/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.util.HwNotchSizeUtil (the size of the
 * screen's notch), which no registry serves. The notch is read from the system property
 * ro.config.hw_notch_size ("width,height,left" in pixels) and its corner radius from
 * ro.config.hw_notch_corner; unset, the screen has no notch.
 */
package com.huawei.android.util;

import android.os.SystemProperties;

public class HwNotchSizeUtil {
    private static final String NOTCH_SIZE = "ro.config.hw_notch_size";

    private static final String NOTCH_CORNER = "ro.config.hw_notch_corner";

    public static boolean hasNotchInScreen() {
        int[] size = getNotchSize();
        return size[0] > 0 && size[1] > 0;
    }

    /**
     * The notch as {width, height, left}; all 0 without a notch or with a malformed property.
     */
    public static int[] getNotchSize() {
        int[] size = new int[3];
        String[] parts = SystemProperties.get(NOTCH_SIZE, "").split(",");
        if (parts.length < 2) {
            return size;
        }
        try {
            for (int i = 0; i < Math.min(parts.length, size.length); i++) {
                size[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[3];
        }
        return size;
    }

    public static int getNotchCorner() {
        return SystemProperties.getInt(NOTCH_CORNER, 0);
    }
}
