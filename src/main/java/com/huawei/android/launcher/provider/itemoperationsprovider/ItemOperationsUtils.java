/*
 * Static helpers that reach the launcher's running objects and convert favorites rows.
 * getDatabaseHelper, isApkInstalled and reloadLauncherLayout all start from
 * LauncherApplication.getActiveInstance() and give up with null, false or a no-op when any link is
 * missing. getAppIntent and getAppWidgetIntent build the intents that ItemOperationsManager uses
 * for lookups, and that replaceAppByLauncherType also stores for an inserted app.
 * getFavoriteInfoFromCursor turns a row into a FavoriteInfo, and getContentValuesFromItemInfo
 * turns an ItemInfo's position back into column values.
 */
package com.huawei.android.launcher.provider.itemoperationsprovider;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

/**
 * The common util of ItemOperations
 *
 */
public class ItemOperationsUtils {
    private static final String TAG = "ItemOperationsUtils ";

    /**
     * get database helper
     *
     * @return DatabaseHelper
     */
    public static DatabaseHelper getDatabaseHelper() {
        // Two links must both be present, the active application and its LauncherProvider; if
        // either is absent the result is null, so every caller checks for null before opening the
        // database.
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            Logger.err(TAG, "getDatabaseHelper app is null.");
            return null;
        }

        LauncherProvider launcherProvider = app.getLauncherProvider();
        if (launcherProvider == null) {
            Logger.err(TAG, "getDatabaseHelper provider is null.");
            return null;
        }

        return launcherProvider.getDatabaseHelper();
    }

    /**
     * get intent
     *
     * @param componentName    componentName
     * @param launcherType launcher type
     * @return intent
     */
    public static Intent getAppIntent(ComponentName componentName, int launcherType) {
        if (componentName == null) {
            Logger.err(TAG, "getAppIntent componentName is null.");
            return null;
        }

        // The action, category, flags and component are always set the same way, so the same
        // component always gives the same intent for a given launcher type.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mainIntent.setComponent(componentName);

        // drawer launcher type (4) intents carry this extra
        if (launcherType == 4) {
            mainIntent.putExtra("translatetitle", "1");
        }
        return mainIntent;
    }

    /**
     * get widget intent
     *
     * @param componentName componentName
     * @return intent
     */
    public static Intent getAppWidgetIntent(ComponentName componentName) {
        // Unlike getAppIntent, a null component gives back an empty Intent, not null, so callers
        // never receive null from this method.
        Intent intent = new Intent();
        if (componentName == null) {
            Logger.err(TAG, "getAppWidgetIntent componentName is null.");
            return intent;
        }

        intent.setComponent(componentName);
        return intent;
    }

    /**
     * is apk installed
     *
     * @param packageName packageName
     * @return true, installed
     *         false, not installed
     */
    public static boolean isApkInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "isApkInstalled packageName is empty.");
            return false;
        }

        // With no active application the answer is false, so "not installed" also covers the case
        // where the launcher is not running.
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            Logger.err(TAG, "isApkInstalled app is null.");
            return false;
        }

        return PackageManagerHelper.isApkInstalled(app, packageName);
    }

    /**
     * get favoriteInfo from cursor
     *
     * @param cursor cursor
     * @return favoriteInfo
     */
    public static FavoriteInfo getFavoriteInfoFromCursor(Cursor cursor) {
        if (cursor == null) {
            Logger.err(TAG, "getFavoriteInfoFromCursor cursor is null.");
            return null;
        }

        // The cursor must already sit on a row, since it is not moved here. getColumnIndexOrThrow
        // throws IllegalArgumentException when a column is missing; that and any other exception
        // are logged and turned into null, the same result as a null cursor.
        try {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            itemInfo.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            itemInfo.setContainer(cursor.getInt(cursor.getColumnIndexOrThrow("container")));
            itemInfo.setScreenId(cursor.getInt(cursor.getColumnIndexOrThrow("screen")));
            itemInfo.setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
            itemInfo.setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
            itemInfo.setSpanX(cursor.getInt(cursor.getColumnIndexOrThrow("spanX")));
            itemInfo.setSpanY(cursor.getInt(cursor.getColumnIndexOrThrow("spanY")));
            itemInfo.setItemType(cursor.getInt(cursor.getColumnIndexOrThrow("itemType")));

            FavoriteInfo dbInfo = new FavoriteInfo(itemInfo, cursor.getString(cursor.getColumnIndexOrThrow(
                    "intent")), cursor.getInt(cursor.getColumnIndexOrThrow("appWidgetId")));

            return dbInfo;
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "getFavoriteInfoFromCursor failed for illegal argument.");
            return null;
        } catch (Exception e) {
            Logger.err(TAG, "getFavoriteInfoFromCursor failed for exception.");
            return null;
        }
    }

    /**
     * get contentValues from ItemInfo
     *
     * @param itemInfo itemInfo
     * @return ContentValues
     */
    public static ContentValues getContentValuesFromItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.err(TAG, "getContentValuesFromItemInfo itemInfo is null.");
            return null;
        }

        // Only position and type columns are copied: container, screen, cell, span and itemType.
        // _id, title, intent and appWidgetId are left out, so callers must add whatever else a row
        // needs.
        ContentValues values = new ContentValues();
        values.put("container", itemInfo.getContainer());
        values.put("screen", itemInfo.getScreenId());
        values.put("cellX", itemInfo.getCellX());
        values.put("cellY", itemInfo.getCellY());
        values.put("spanX", itemInfo.getSpanX());
        values.put("spanY", itemInfo.getSpanY());
        values.put("itemType", itemInfo.getItemType());
        return values;
    }

    /**
     * reload launcher layout
     */
    public static void reloadLauncherLayout() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            Logger.err(TAG, "reloadLauncherLayout app is null.");
            return;
        }

        LauncherModel model = app.getModel();
        if (model == null) {
            Logger.err(TAG, "reloadLauncherLayout model is null.");
            return;
        }

        // The loader is stopped before it is started, so the model rereads the layout from the
        // database that the replace methods just changed.
        model.stopLoader();
        model.startLoader();
    }
}
