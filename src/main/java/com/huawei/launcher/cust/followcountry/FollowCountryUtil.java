/*
 * Reads two comma-separated package lists, for apps awaiting install and apps awaiting uninstall,
 * from a secure-or-system setting, and keeps each list in a static field after the first read. It
 * also rewrites launcher favorites rows whose intent points at a given package, either deleting
 * them or turning them into app rows built from the installed launcher activity. Both the unihome
 * and drawer tables are touched when initialized, but the returned count covers only the table of
 * the current launcher type from ModelWriter. Public methods other than updateShortcutItemToApp
 * return an empty list, false or zero when the auto-install system property is off.
 */
package com.huawei.launcher.cust.followcountry;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.followcountry.parser.CountryLayoutParserUtil;
import com.huawei.launcher.cust.shortcut.ShortcutReplaceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Util tools for follow country.
 */
public class FollowCountryUtil {
    /**
     * Switch of follow country auto install enable.
     */
    public static final boolean IS_AUTO_INSTALL_ENABLE = SystemPropertiesEx.getBoolean("hw_mc.startguide" +
            ".active_autoinstall_enable", false);

    private static final String TAG = "FollowCountryUtil ";

    /**
     * Launcher type codes, compared with ModelWriter.getLauncherType() and passed to CustUtils to
     * pick the matching favorites table.
     */
    private static final int TYPE_UNIHOME = 1;

    private static final int TYPE_DRAWERUI = 4;

    /**
     * Setting key whose value is the comma-separated package list parsed by parseAppsString.
     */
    private static final String CU_UNINSTALL_APRTS_RECORD_DB = "uninstall_from_vendor_or_country_record_database";

    private static final String CU_INSTALL_APRTS_RECORD_DB = "install_from_vendor_or_country_record_database";

    private static final String INTENT_SELECTION = "intent = ?";

    /**
     * Filled on first use and never cleared, so later changes to the setting are not seen by this
     * process; volatile lets other threads see the assigned list.
     */
    private static volatile List<String> sAwaitInstallApps;

    private static volatile List<String> sAwaitUninstallApps;

    /**
     * Get apps need uninstall.
     *
     * @param context Application context.
     * @return List contain apps need uninstall.
     */
    public static List<String> getUninstallList(Context context) {
        if (context == null || !IS_AUTO_INSTALL_ENABLE) {
            return Collections.emptyList();
        }

        // An empty or missing setting caches an empty list, which is non-null, so the setting is
        // read at most once unless two threads race here and both assign the same content.
        if (sAwaitUninstallApps == null) {
            ContentResolver cr = context.getContentResolver();
            String uninstallAppsString =
                    CustUtils.getValueFromSecureOrSystem(cr, CU_UNINSTALL_APRTS_RECORD_DB);
            sAwaitUninstallApps = parseAppsString(uninstallAppsString);
        }

        return sAwaitUninstallApps;
    }

    /**
     * Get apps need install.
     *
     * @param context Application context.
     * @return List contain apps need install.
     */
    public static List<String> getInstallList(Context context) {
        if (context == null || !IS_AUTO_INSTALL_ENABLE) {
            return Collections.emptyList();
        }

        if (sAwaitInstallApps == null) {
            ContentResolver cr = context.getContentResolver();
            String installAppsString = CustUtils.getValueFromSecureOrSystem(cr, CU_INSTALL_APRTS_RECORD_DB);
            sAwaitInstallApps = parseAppsString(installAppsString);
        }

        return sAwaitInstallApps;
    }

    /**
     * Judge if given packageName is a country auto install package.
     *
     * @param context Application context.
     * @param packageName Application package name.
     * @return True means is country auto install package, false is not.
     */
    public static boolean isAwaitInstallApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName) || !IS_AUTO_INSTALL_ENABLE) {
            return false;
        }

        // The guards above ensure context is non-null and the feature is enabled, so
        // getInstallList assigns a non-null list before contains is called.
        if (sAwaitInstallApps == null) {
            getInstallList(context);
        }
        // Matching is exact; entries are not trimmed, so a setting of "a, b" stores " b" and does
        // not match "b".
        return sAwaitInstallApps.contains(packageName);
    }

    /**
     * Returns a fixed-size list; for example "com.a,com.b" gives [com.a, com.b], and String.split
     * drops trailing empty entries, so "com.a," gives [com.a].
     */
    private static List<String> parseAppsString(String installAppsString) {
        if (TextUtils.isEmpty(installAppsString)) {
            return Collections.emptyList();
        }

        return Arrays.asList(installAppsString.split(","));
    }

    /**
     * Remove package occupied item from database.
     *
     * @param context Application context.
     * @param packageName  The app package name want delete from db.
     * @return Item count of deleting.
     */
    public static int removeOccupiedItemFromDb(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName) || !IS_AUTO_INSTALL_ENABLE) {
            Logger.err(TAG, "Remove item failed for invalid param.");
            return 0;
        }

        SQLiteDatabase launcherDatabase = CustUtils.getLauncherDatabase();
        if (launcherDatabase == null) {
            Logger.err(TAG, "Remove item failed for null db.");
            return 0;
        }

        Logger.info(TAG, "removeOccupiedItemFromDb packageName: " + packageName);
        // Read once up front so that only rows in the active launcher's table are counted, even
        // though both tables may be changed.
        int launcherType = ModelWriter.getLauncherType();
        int deletedCount = 0;
        Intent intent = CustUtils.getLauncherShortIntent(packageName, context);
        // Rows are deleted from every initialized table; for example, with the unihome type
        // active, 2 unihome rows and 1 drawer row deleted gives a result of 2.
        if (LauncherCustProvider.isNormalFavoritesTableInit(TYPE_UNIHOME)) {
            int count = LauncherCustProvider.dbDeleteItemByIntent(
                    launcherDatabase, CustUtils.getFavoriteTableName(TYPE_UNIHOME), intent);
            // Overwrites rather than adds, which is safe because deletedCount is still 0 at this
            // point.
            deletedCount = launcherType == TYPE_UNIHOME ? count : deletedCount;
        }

        if (LauncherCustProvider.isNormalFavoritesTableInit(TYPE_DRAWERUI)) {
            int drawerDeletedCount = LauncherCustProvider.dbDeleteItemByIntent(
                    launcherDatabase, CustUtils.getFavoriteTableName(TYPE_DRAWERUI), intent);
            // Adds the drawer count only when the drawer is the active type; otherwise the unihome
            // result is kept unchanged.
            deletedCount += launcherType == TYPE_DRAWERUI ? drawerDeletedCount : 0;
        }

        return deletedCount;
    }

    /**
     * Modify shortcut database item to reference to app item.
     *
     * @param context Application context.
     * @param packageName The app package name want to re-construct from shortcut item in db.
     * @return Updated items count.
     */
    public static int updateShortcutItemToApp(Context context, String packageName) {
        // Gated by the shortcut-replace flag instead of the auto-install property, so this path
        // can run with auto install off.
        if (!ShortcutReplaceHelper.IS_INSTALL_REPLACE_SHORTCUT
                || context == null || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "Update item failed for invalid param.");
            return 0;
        }

        return updateOccupied(context, packageName);
    }

    /**
     * Update item which add when install country apps but covered.
     *
     * @param context Application context.
     * @param packageName  The package name of item which will be updated.
     * @return Updated items count.
     */
    public static int updateOccupiedItemToApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName) || !IS_AUTO_INSTALL_ENABLE) {
            Logger.err(TAG, "Update item failed for invalid param.");
            return 0;
        }

        return updateOccupied(context, packageName);
    }

    /**
     * Shared by both public update methods; the callers have already checked the context and the
     * package name.
     */
    private static int updateOccupied(Context context, String packageName) {
        SQLiteDatabase launcherDatabase = CustUtils.getLauncherDatabase();
        if (launcherDatabase == null) {
            Logger.err(TAG, "Update item failed for null db.");
            return 0;
        }

        int launcherType = ModelWriter.getLauncherType();
        int updatedCount = 0;
        Intent intent = CustUtils.getLauncherShortIntent(packageName, context);
        // Both tables are always attempted, so inactive layouts are kept consistent; any launcher
        // type other than the two known codes returns 0.
        int unihomeCount = updateOccupiedItemToApp(launcherDatabase, intent, packageName, TYPE_UNIHOME);
        int drawerCount = updateOccupiedItemToApp(launcherDatabase, intent, packageName, TYPE_DRAWERUI);
        if (launcherType == TYPE_UNIHOME) {
            updatedCount = unihomeCount;
        } else if (launcherType == TYPE_DRAWERUI) {
            updatedCount = drawerCount;
        } else {
            Logger.dbg(TAG, "No need update count.");
        }

        return updatedCount;
    }

    /**
     * Returns 0 without touching the database when the table is not initialized or when no
     * launcher activity can be found for the package.
     */
    private static int updateOccupiedItemToApp(SQLiteDatabase launcherDatabase, Intent intent,
                                               String packageName, int launcherType) {
        int updatedCount = 0;
        if (LauncherCustProvider.isNormalFavoritesTableInit(launcherType)) {
            String favoriteTableName = CustUtils.getFavoriteTableName(launcherType);
            ContentValues realItemValues = getRealItemValues(packageName, launcherType);
            if (realItemValues != null) {
                updatedCount = updateOccupiedItemToApp(launcherDatabase, favoriteTableName, realItemValues, intent);
            }
        }

        return updatedCount;
    }

    private static int updateOccupiedItemToApp(SQLiteDatabase launcherDatabase, String favoriteTableName,
                                               ContentValues itemValues, Intent intent) {
        int updatedCount = 0;
        // commit is reached only after update returns; on SQLException the error is logged and the
        // count assigned so far is returned.
        try (SQLiteTransaction transaction = new SQLiteTransaction(launcherDatabase)) {
            // Rows match when their intent column equals this exact URI string, so they must have
            // been stored in the same toUri(0) form.
            String[] selectionArgs = new String[]{intent.toUri(0)};
            updatedCount = transaction.getSqLiteDatabase()
                    .update(favoriteTableName, itemValues, INTENT_SELECTION, selectionArgs);
            transaction.commit();
            Logger.info(TAG, "updateOccupiedItemToApp values: " + itemValues);
        } catch (SQLException ex) {
            Logger.err(TAG, "updateOccupiedItemToApp meets exception.");
        }

        return updatedCount;
    }

    /**
     * Builds the replacement column values from the package's launcher activity; null means the
     * caller skips the update.
     */
    private static ContentValues getRealItemValues(String packageName, int launcherType) {
        ComponentName componentName = CustUtils.getComponentByPkgName(packageName);
        if (componentName == null) {
            return null;
        }

        LauncherActivityInfoCompat launcherActivityInfo = CountryLayoutParserUtil
                .getLauncherActivityInfo(componentName, false);
        if (launcherActivityInfo == null) {
            return null;
        }

        ContentValues actvityItemValues = new ContentValues();
        actvityItemValues.put("title", launcherActivityInfo.getLabel().toString());
        Intent intent = CustUtils.getPackageIntent(componentName, launcherType);
        // The intent is rebuilt for the given launcher type and replaces the intent that was used
        // in the selection, so a row updated once no longer matches that selection.
        actvityItemValues.put("intent", intent.toUri(0));

        // For any type other than the two known codes, itemType is left out and only title and
        // intent are written.
        if (launcherType == TYPE_UNIHOME) {
            actvityItemValues.put("itemType", Integer.valueOf(0));
        } else if (launcherType == TYPE_DRAWERUI) {
            actvityItemValues.put("itemType", Integer.valueOf(1));
        } else {
            Logger.info(TAG, "Launcher type is not supported, packageName: " + packageName);
        }

        return actvityItemValues;
    }
}
