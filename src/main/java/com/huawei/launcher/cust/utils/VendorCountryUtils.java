/*
 * On demo builds, detected when the ro.hw.vendor or ro.hw.country system property equals "demo"
 * ignoring case, stores the current pair in the launcher's shared preferences as "vendor/country".
 * Later, when the stored pair differs from the properties, it clears the launcher database through
 * LauncherCustProvider.clearDb. The first run with nothing stored only saves the pair. A separate
 * public helper compares two such strings by their last two slash-separated parts.
 */
package com.huawei.launcher.cust.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.LauncherCustProvider;

/**
 * Vendor Country相关的工具类
 *
 */
public class VendorCountryUtils {
    /**
     * Saving happens before clearing, so a change triggers one clear and later calls find the new
     * pair unchanged; an unparsable stored value leaves the database untouched.
     */
    public static void checkVcAndClearDb(Context context, DatabaseHelper database) {
        if (!isDemoVersion()) {
            return;
        }

        if (TextUtils.isEmpty(getSavedVendorCountry(context))) {
            saveCurrentVendrorCountry(context);
        } else if (isVendorCountryChanged(context)) {
            Logger.info("VendorCountryUtils", "checkVcAndClearDb, vendor country changed.");
            saveCurrentVendrorCountry(context);
            LauncherCustProvider.clearDb(database);
        }
    }

    private static boolean isDemoVersion() {
        return ("demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.vendor", "")))
                || ("demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.country", "")));
    }

    private static void saveCurrentVendrorCountry(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences savedSharedPrefs =
                context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        if (savedSharedPrefs == null) {
            return;
        }

        String currentVendor = SystemPropertiesEx.get("ro.hw.vendor", "");
        String currentCountry = SystemPropertiesEx.get("ro.hw.country", "");

        // Joins the pair as "vendor/country", the form isVendorCountryChanged splits back apart.
        String vcStr = new StringBuilder(currentVendor).append(
                "/").append(currentCountry).toString();
        saveStringConfig(savedSharedPrefs, "saved_vendor_country", vcStr);
    }

    private static void saveStringConfig(SharedPreferences sharedPreferences, String configName, String value) {
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(configName, value);
        // commit() writes synchronously, so the value is stored before checkVcAndClearDb goes on
        // to clear the database.
        edit.commit();
    }

    private static boolean isVendorCountryChanged(Context context) {
        String savedVendorCountry = getSavedVendorCountry(context);
        // String.split drops trailing empty parts, so "vendor/" gives one part and counts as
        // unchanged. The same holds for a value with an empty vendor such as "/country" and for
        // one with more than one slash.
        String[] result = savedVendorCountry.split("/");
        if (null == result || (result.length != 2)) {
            return false;
        }

        if (TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1])) {
            return false;
        }

        return !SystemPropertiesEx.get("ro.hw.vendor", "").equals(result[0])
                || !SystemPropertiesEx.get("ro.hw.country", "").equals(result[1]);
    }

    /**
     * A null context or missing preferences yield "", which checkVcAndClearDb treats as nothing
     * saved.
     */
    private static String getSavedVendorCountry(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences savedSharedPrefs =
                context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        if (savedSharedPrefs == null) {
            return "";
        }

        return savedSharedPrefs.getString("saved_vendor_country", "");
    }

    /**
     * 判断新老vendor country是否一致
     *
     * @param oldVc
     *            oldVc
     * @param newVc
     *            newVc
     * @return bool
     */
    public static boolean isSameVendorCountry(String oldVc, String newVc) {
        // Null on either side counts as different.
        if (oldVc == null || newVc == null) {
            return false;
        }

        String[] oldVendorCountry = oldVc.split("/");
        String[] newVendorCountry = newVc.split("/");

        int oldLength = oldVendorCountry.length;
        int newLength = newVendorCountry.length;

        if (oldLength < 2 || newLength < 2) {
            Logger.err("VendorCountryUtils",
                    "isSameVendorCountry oldVC or newVC is not correct, oldVc=" + oldVc + " newVc=" + newVc);
            return false;
        }

        // Only the last two parts are compared, so extra leading parts are ignored: "a/b/c" and
        // "x/b/c" match, while fewer than two parts on either side has already returned false.
        if (oldVendorCountry[oldLength - 1].equals(newVendorCountry[newLength - 1])
                && oldVendorCountry[oldLength - 2].equals(newVendorCountry[newLength - 2])) {
            Logger.info("VendorCountryUtils", "isSameVendorCountry, oldVc and newVc is the same.");
            return true;
        }

        return false;
    }
}
