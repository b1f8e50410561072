/*
 * Saves and loads int values in the private "LAUNCHER_SETTINGS" shared preferences file. Both
 * methods use the same file, so a stored value is what the loader reads back. An empty key, null
 * context or missing preferences makes the store do nothing and the load return the default.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {

    /**
     * PreferenceUtils save int value
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void storeIntValueToPreference(Context context, String key, int value) {
        // The key is checked before the context, so an empty key is reported first.
        if (TextUtils.isEmpty(key)) {
            Logger.warn("PreferenceUtils", "storeIntValueToPreference: key is empty");
            return;
        }
        if (context == null) {
            Logger.warn("PreferenceUtils", "storeIntValueToPreference: context is null");
            return;
        }
        SharedPreferences preferences =
                context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn("PreferenceUtils", "storeIntValueToPreference: preferences is null");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read already sees the value.
        editor.apply();
    }

    /**
     * PreferenceUtils load int value
     *
     * @param context context
     * @param key key
     * @param defaultValue default value
     * @return value or defaultValue
     */
    public static int getIntValueFromPreference(Context context, String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn("PreferenceUtils", "getIntValueFromPreference: key is empty");
            return defaultValue;
        }
        if (context == null) {
            Logger.warn("PreferenceUtils", "getIntValueFromPreference: context is null");
            return defaultValue;
        }
        SharedPreferences preferences =
                context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn("PreferenceUtils", "getIntValueFromPreference: preferences is null");
            return defaultValue;
        }
        // Returns defaultValue when the key is absent; a key holding a non-int value makes getInt
        // throw ClassCastException.
        int value = preferences.getInt(key, defaultValue);
        Logger.info("PreferenceUtils", "getIntValueFromPreference: key: " + key + " result: " + value);
        return value;
    }
}
