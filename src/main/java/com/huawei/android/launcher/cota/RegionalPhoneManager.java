/*
 * Detects a change of the vendor country customization path and, if a system setting allows it,
 * drops the launcher's layout tables. checkCustPathChange compares the saved path preference with
 * the current system property, stores the new value, and sets a persisted changed flag only when
 * the vendor country really differs and the setting reads "true". resetLauncherDb later reads that
 * flag, drops the workspace, dock, simple UI and extra tables in one transaction, then clears the
 * flag. A single lazily created instance holds the context and preferences passed to its first
 * getInstance call.
 */
package com.huawei.android.launcher.cota;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.utils.VendorCountryUtils;

/**
 * RegionalPhoneManager contains all region phone's logic.
 *
 */
public class RegionalPhoneManager {
    /**
     * is support region phone function.
     */
    public static final boolean IS_SUPPORT_REGION_PHONE =
            SystemPropertiesEx.getBoolean("ro.config.region_phone_feature", false);

    private static RegionalPhoneManager sRegionalPhoneManager = null;
    private Context mContext = null;
    private SharedPreferences mPrefrence = null;

    /**
     * With a null context both fields stay null, so every instance method returns early or reports
     * false.
     */
    private RegionalPhoneManager(final Context context){
        if (context != null) {
            mPrefrence = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                    Context.MODE_PRIVATE);
            mContext = context;
        }
    }

    /**
     * get singleton instance.
     *
     * @param context the context to be info
     */
    public static synchronized RegionalPhoneManager getInstance(final Context context) {
        // Only the first call's context is kept; later arguments are ignored, so a null first
        // context leaves the instance inert for the process.
        if (sRegionalPhoneManager == null) {
            sRegionalPhoneManager = new RegionalPhoneManager(context);
        }
        return sRegionalPhoneManager;
    }

    /**
     * reset launcher database.
     */
    public void resetLauncherDb(DatabaseHelper mHelper) {
        // The reset only runs after checkCustPathChange has persisted the changed flag as true.
        if (mHelper == null || mPrefrence == null || !isVendorCountryChanged()) {
            return;
        }

        Logger.info("RegionalPhoneManager ", "resetLauncherDb vendor country info is changed, delete launcher db");

        String workspaceTableName = mHelper.getFavoriteTableName(1);
        String dockTableName = mHelper.getFavoriteTableName(4);
        String extraTableName = mHelper.getFavoriteTableName(6);

        final SQLiteDatabase database = mHelper.getWritableDatabase();
        // If any drop throws SQLException, the commit line is skipped and only a warning is
        // logged.
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + workspaceTableName);
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + dockTableName);
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + "favorites_simpleui");
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + extraTableName);
            transaction.commit();
        } catch (SQLException e) {
            Logger.warn("RegionalPhoneManager ", "resetLauncherDb. Drop table failed.");
        }
        // The flag is cleared even when the drops failed, so a failed reset is not retried on the
        // next call.
        saveBooleanConfig("hwlauncher_IS_vendorcountry_changed", false);
    }

    /**
     * check cust path changed or not.
     */
    public void checkCustPathChange() {
        if (mContext == null || mPrefrence == null || !IS_SUPPORT_REGION_PHONE) {
            return;
        }

        String savedVendorCountryInfo = mPrefrence.getString("hwlauncher_saved_vendorcountry", "");
        String currentVendorCountryInfo = SystemPropertiesEx.get("ro.hw.custPath", "");
        Logger.info("RegionalPhoneManager ", "checkCustPathChange " + "savedVendorCountryInfo: "
                + savedVendorCountryInfo + " currentVendorCountryInfo: " + currentVendorCountryInfo);
        // With no saved value the current path becomes the baseline and no reset is requested.
        if (TextUtils.isEmpty(savedVendorCountryInfo)) {
            saveStringConfig("hwlauncher_saved_vendorcountry", currentVendorCountryInfo);
            return;
        }

        if (savedVendorCountryInfo.equals(currentVendorCountryInfo)) {
            return;
        }

        // The new path is saved before the vendor country comparison, so the next call compares
        // against it and the same change cannot trigger twice.
        saveStringConfig("hwlauncher_saved_vendorcountry", currentVendorCountryInfo);
        if (VendorCountryUtils.isSameVendorCountry(savedVendorCountryInfo, currentVendorCountryInfo)) {
            return;
        }
        final String resetLauncherFlag = "reset_launcher_on_vc_change";
        ContentResolver contentResolver = mContext.getContentResolver();
        String resetFlag = Settings.System.getString(contentResolver, resetLauncherFlag);
        // Only the exact string "true" sets the flag; a null or other value leaves it unset even
        // though the new path is already saved.
        if ("true".equals(resetFlag)) {
            Logger.info("RegionalPhoneManager ", "checkCustPathChange vendor country info is changed");
            saveBooleanConfig("hwlauncher_IS_vendorcountry_changed", true);
        }
    }

    /**
     * check vendor country info changed or not.
     */
    public boolean isVendorCountryChanged() {
        if (mPrefrence == null) {
            return false;
        }

        return mPrefrence.getBoolean("hwlauncher_IS_vendorcountry_changed", false);
    }

    private void saveStringConfig(String name, String value) {
        if (mPrefrence == null) {
            return;
        }

        SharedPreferences.Editor editor = mPrefrence.edit();
        editor.putString(name, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    private void saveBooleanConfig(String name, boolean value) {
        if (mPrefrence == null) {
            return;
        }

        SharedPreferences.Editor editor = mPrefrence.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Is the regionPhone and shows in startup guide?
     */
    public static boolean isRegionphoneInStartupguide(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // DEVICE_PROVISIONED defaults to 1, so a missing setting counts as provisioned and yields
        // false; the result is true only on a region phone whose device is not yet provisioned.
        return (IS_SUPPORT_REGION_PHONE && Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.DEVICE_PROVISIONED, 1) != 1);
    }
}
