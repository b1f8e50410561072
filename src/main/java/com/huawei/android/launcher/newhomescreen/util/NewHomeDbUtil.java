/*
 * Queries and edits launcher item rows in a given SQLite table. Lookups by intent substring, id,
 * container and item type return DatabaseItemInfo objects, which getItemInfos builds from the
 * ITEM_DATABASE_INFO columns. Form lookups refine the SQL matches in memory with isMatchForm.
 * deleteWidgetOnOldHome walks one screen's occupancy grid and deletes each itemType 4 entry of a
 * package in its own transaction; for launcher type 1 it then calls NewHomeRearrangeUtil after
 * each removal. Lookups give false or an empty result on null arguments or an SQLException rather
 * than throwing.
 */
package com.huawei.android.launcher.newhomescreen.util;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.newhomescreen.ConfigAbilityForm;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class NewHomeDbUtil {
    private static final String TAG = "NewHomeDbUtil";

    /**
     * Column projection for getItemInfos and getItemInfoByDbId. getItemDatabaseInfoList hands out
     * a read-only view of it, so callers cannot overwrite the shared array's entries.
     */
    private static final String[] ITEM_DATABASE_INFO = {
        "_id", "title", "intent", "container", "screen",
        "cellX", "cellY", "spanX", "spanY", "itemType",
        "appWidgetId", "iconType", "extendInfo_1"
    };

    public static List<String> getItemDatabaseInfoList() {
        return Collections.unmodifiableList(Arrays.asList(ITEM_DATABASE_INFO));
    }

    public static boolean isIconOnDock(SQLiteDatabase db, String tableName, String keyWord) {
        if (db == null || TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(tableName)) {
            return false;
        }
        String selection = "intent like ? and "
            + "container = ? and " + "itemType = ?";
        // The keyword is wrapped in % so it matches anywhere inside the stored intent string. Only
        // rows with container -101 and itemType 0 count.
        String[] selectionArgs = {"%" + keyWord + "%", String.valueOf(-101),
            String.valueOf(0)};
        boolean result = false;
        try (Cursor cursor = db.query(tableName, null, selection,
            selectionArgs, null, null, null)) {
            // Any matching row makes the result true; an SQLException leaves it false.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = true;
            }
            return result;
        } catch (SQLException e) {
            Logger.err(TAG, "isIconOnDock meet exception");
            return result;
        }
    }

    public static Optional<DatabaseItemInfo> getItemInfoByPackageName(SQLiteDatabase db, String tableName,
        String packageName, int itemType) {
        if (db != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(tableName)) {
            String selection = "intent like ? and itemType = ?";
            // The pattern requires a slash right after the package name, as in a flattened
            // component: "com.a" matches an intent holding "com.a/.Main" but not one holding
            // "com.ab/.Main". Any container qualifies. With no ORDER BY, the row returned is
            // whichever the query yields first.
            String[] selectionArgs = {"%" + packageName + "/%", String.valueOf(itemType)};
            List<DatabaseItemInfo> itemInfos = getItemInfos(db, tableName, selection, selectionArgs);
            if (itemInfos.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(itemInfos.get(0));
        }
        return Optional.empty();
    }

    public static Optional<DatabaseItemInfo> getDesktopWidget(SQLiteDatabase db, String tableName,
        ComponentName componentName, String spanX, String spanY) {
        if (db == null || componentName == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }
        String selection = "intent like ? and itemType = ? and "
            + "container = ? and spanX = ? and spanY = ?";
        // Matches the short flattened component anywhere in the intent, restricted to itemType 4,
        // container -100 and the given span strings. The first matching row is returned.
        String[] selectionArgs = {"%" + componentName.flattenToShortString() + "%",
            String.valueOf(4),
            String.valueOf(-100), spanX, spanY};

        List<DatabaseItemInfo> itemInfos = getItemInfos(db, tableName, selection, selectionArgs);
        if (itemInfos.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(itemInfos.get(0));
    }

    public static Optional<DatabaseItemInfo> getDesktopForm(SQLiteDatabase db, String tableName,
        ConfigAbilityForm form) {
        if (db == null || form == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }
        // SQL only narrows the rows by package substring, itemType 9 and container -100.
        // isMatchForm then settles the form's exact identity in memory, and the first row that
        // passes is returned.
        String selection = "intent like ? and itemType = ? and "
            + "container = ?";
        String[] selectionArgs = {"%" + form.getPackageName() + "%",
            String.valueOf(9),
            String.valueOf(-100)};

        List<DatabaseItemInfo> itemInfos = getItemInfos(db, tableName, selection, selectionArgs);
        for (DatabaseItemInfo itemInfo : itemInfos) {
            if (isMatchForm(form, itemInfo)) {
                return Optional.of(itemInfo);
            }
        }
        return Optional.empty();
    }

    private static boolean isMatchForm(ConfigAbilityForm form, DatabaseItemInfo itemInfo) {
        Intent intent = itemInfo.getOccupiedItem().getIntent();
        // Missing string extras read as "", so a stored form without an original bundle name
        // matches only a form whose value equals "".
        String originalBundleName = IntentUtils.getIntentStringExtra(intent,
            "original_bundle_name", "");
        if (!originalBundleName.equals(form.getOriginalBundleName())) {
            return false;
        }
        String relatedBundleName = IntentUtils.getIntentStringExtra(intent,
            "related_bundle_name", "");
        // The related bundle name is compared only when the form sets one; an empty form value
        // accepts any stored value.
        if (!TextUtils.isEmpty(form.getRelatedBundleName())
                && !relatedBundleName.equals(form.getRelatedBundleName())) {
            return false;
        }
        String packageName = intent.getComponent().getPackageName();
        if (!form.getPackageName().equals(packageName)) {
            return false;
        }
        String className = intent.getComponent().getClassName();
        if (!form.getClassName().equals(className)) {
            return false;
        }
        String moduleName = IntentUtils.getIntentStringExtra(intent,
            "ohos.extra.param.key.module_name", "");
        if (!moduleName.equals(form.getModuleName())) {
            return false;
        }
        String formName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", "");
        if (!formName.equals(form.getFormName())) {
            return false;
        }
        String deepLink = IntentUtils.getIntentStringExtra(intent, "deepLink", "");
        // The deep link is checked the other way round. A stored empty deep link accepts any form
        // value, while a stored non-empty one must equal the form's exactly.
        if (!TextUtils.isEmpty(deepLink) && !deepLink.equals(form.getDeepLink())) {
            return false;
        }
        // A missing dimension extra reads as -1, and that value must then equal the form's
        // dimension for a match.
        int formDimension = IntentUtils.getIntentIntExtra(intent,
            "ohos.extra.param.key.form_dimension", -1);
        return formDimension == form.getFormDimension();
    }

    private static List<DatabaseItemInfo> getItemInfos(SQLiteDatabase db, String tableName, String selection,
        String[] selectionArgs) {
        // Never returns null. An empty cursor gives an empty list, and an SQLException during
        // reading keeps the rows already added before it.
        List<DatabaseItemInfo> infoList = new ArrayList<>(8);
        try (Cursor cursor = db.query(tableName, ITEM_DATABASE_INFO, selection, selectionArgs, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                return infoList;
            }
            while (cursor.moveToNext()) {
                DatabaseItemInfo itemInfo = new DatabaseItemInfo();
                itemInfo.fillItemInfoFromCursor(cursor);
                infoList.add(itemInfo);
            }
        } catch (SQLException e) {
            Logger.err(TAG, "getItemInfo meet exception");
        }
        return infoList;
    }

    public static Optional<DatabaseItemInfo> getItemInfoByDbId(SQLiteDatabase db, String tableName, int id) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        Optional itemInfo = Optional.empty();
        // Only the first row is used, and an SQLException gives an empty Optional.
        try (Cursor cursor = db.query(tableName, ITEM_DATABASE_INFO, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                DatabaseItemInfo databaseItemInfo = new DatabaseItemInfo();
                databaseItemInfo.fillItemInfoFromCursor(cursor);
                itemInfo = Optional.ofNullable(databaseItemInfo);
            }
            return itemInfo;
        } catch (SQLException e) {
            Logger.err(TAG, "getItemInfoByDbId meet exception");
            return itemInfo;
        }
    }

    private static Set<OccupiedItemInfo> getDeleteWidget(SQLiteDatabase db, String tableName, String packageName,
        int startSearchScreen) {
        OccupiedItemInfo[][] occupiedItemInfos = DbHelperUtil
            .dbGetOccupiedSituation(db, tableName, String.valueOf(startSearchScreen));
        if (occupiedItemInfos == null) {
            return Collections.emptySet();
        }
        Set<OccupiedItemInfo> occupiedItemInfoSet = new HashSet<>(8);
        // Collects every itemType 4 entry in one screen's occupancy grid whose component package
        // equals packageName exactly. The set keeps entries that are equal by OccupiedItemInfo's
        // equality only once.
        for (OccupiedItemInfo[] occupiedItemInfo : occupiedItemInfos) {
            for (OccupiedItemInfo itemInfo : occupiedItemInfo) {
                if (itemInfo != null && itemInfo.getItemType() == 4
                    && itemInfo.getIntent() != null && itemInfo.getIntent().getComponent() != null
                    && packageName.equals(itemInfo.getIntent().getComponent().getPackageName())) {
                    occupiedItemInfoSet.add(itemInfo);
                }
            }
        }
        return occupiedItemInfoSet;
    }

    public static void deleteWidgetOnOldHome(SQLiteDatabase db, String tableName, String packageName,
        int launcherType, int startSearchScreen) {
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "deleteWidgetOnOldHome param error");
            return;
        }
        Set<OccupiedItemInfo> deleteWidget = getDeleteWidget(db, tableName, packageName, startSearchScreen);
        if (deleteWidget.isEmpty()) {
            Logger.info(TAG, "deleteWidgetOnOldHome no widget to delete.");
            return;
        }
        // Each widget's cell is re-read before its row is deleted, so the rearrange call receives
        // the position as stored now. The first failed delete stops the loop and leaves the
        // remaining widgets in place. HashSet iteration order is not defined, so which widgets
        // remain is not fixed.
        for (OccupiedItemInfo occupiedItemInfo : deleteWidget) {
            updatePosition(db, tableName, occupiedItemInfo);
            boolean result = isDeleteWidgetSuccess(db, occupiedItemInfo, tableName);
            if (!result) {
                return;
            }
            String log = String.format(Locale.ENGLISH, "deleteWidgetOnOldHome occupiedItem:%s, launcherType:%d",
                occupiedItemInfo, launcherType);
            Logger.info(TAG, log);
            // Only launcher type 1 rearranges the remaining items after a removal; other types
            // leave the gap.
            if (launcherType == 1) {
                NewHomeRearrangeUtil.rearrange4WidgetRemove(db, tableName, occupiedItemInfo, startSearchScreen);
            }
        }
    }

    public static void updatePosition(SQLiteDatabase db, String tableName, OccupiedItemInfo occupiedItemInfo) {
        if (db == null || occupiedItemInfo == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "updatePosition param error");
            return;
        }
        String[] columns = new String[]{"cellX", "cellY"};
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(occupiedItemInfo.getId())};
        // Copies the stored cellX and cellY into occupiedItemInfo by _id. With no such row, or on
        // a query error, the object keeps its old values.
        try (Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int xIndex = cursor.getColumnIndexOrThrow("cellX");
                int yIndex = cursor.getColumnIndexOrThrow("cellY");
                occupiedItemInfo.setCellX(cursor.getInt(xIndex));
                occupiedItemInfo.setCellY(cursor.getInt(yIndex));
            }
        } catch (SQLException | IllegalArgumentException e) {
            Logger.err(TAG, "updatePosition meets exception.");
        }
    }

    private static boolean isDeleteWidgetSuccess(SQLiteDatabase db, OccupiedItemInfo occupiedItemInfo,
        String tableName) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(occupiedItemInfo.getId())};
        boolean result = false;
        if (db == null) {
            Logger.err(TAG, "isDeleteWidgetSuccess db is null");
            return false;
        }
        // The delete runs in its own transaction and is committed even when no row matched. Only a
        // positive deleted-row count gives true, and an SQLException gives false.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            long deleteLine = transaction.getSqLiteDatabase().delete(tableName, selection, selectionArgs);
            if (deleteLine > 0) {
                result = true;
            }
            transaction.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "isDeleteWidgetSuccess meets error.");
        }
        return result;
    }

    public static boolean isForbidRecommendItemsExist(SQLiteDatabase db, String tableName) {
        boolean exists = false;
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        // Gives true when at least one row has itemType 11, 12 or 10. moveToFirst succeeds exactly
        // when the cursor has a row, and an SQLException leaves the answer false.
        String query = "select _id from " + tableName + " where " + "itemType in (?, ?, ?)";
        String[] args = {String.valueOf(11),
            String.valueOf(12),
            String.valueOf(10)};
        try (Cursor cursor = db.rawQuery(query, args)) {
            exists = cursor.moveToFirst();
        } catch (SQLException e) {
            Logger.err(TAG, "isForbidRecommendItemsExist meet error");
        }
        return exists;
    }
}
