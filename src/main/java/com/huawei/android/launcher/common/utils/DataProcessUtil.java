package com.huawei.android.launcher.common.utils;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Utility class for data process
 *
 */
public final class DataProcessUtil {
    private static final String TAG = "DataProcess ";

    private static final Pattern REPLACE_SPACE_PATTERN =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /**
     * Get a float number from string. If parse error,
     * will return 0.
     *
     * @param str to parse
     * @return float parsed result
     */
    public static float string2Float(String str) {
        return string2Float(str, 0f);
    }

    /**
     * Get a float number from string. If parse error,
     * will return default value
     *
     * @param str to parse
     * @param defaultValue defined by config file
     * @return float parsed result
     */
    public static float string2Float(String str, float defaultValue) {
        float result;
        try {
            // Float.parseFloat trims surrounding whitespace and accepts "NaN" and "Infinity"; a
            // null str throws NullPointerException, which is not caught here.
            result = Float.parseFloat(str);
        } catch (NumberFormatException e) {
            // The raw string is logged before defaultValue replaces it.
            Logger.err(TAG, String.format(Locale.ENGLISH, "string2Float NumberFormatException str: %s", str));
            result = defaultValue;
        }
        return result;
    }
}
