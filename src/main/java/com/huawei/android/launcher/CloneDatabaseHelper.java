/*
 * Static helpers that read and change the launcher database, working with its favorites tables and
 * with temporary tables, and that keep a small shared-preferences flag. Every database call
 * reaches the DatabaseHelper through the active LauncherApplication and its LauncherProvider. When
 * any of these is missing, the helpers return an empty, null or zero result instead of failing.
 * Queries turn each row into ContentValues, while writes run inside an SQLiteTransaction and send
 * SQL errors to DatabaseUtils.goCheck. Current table names live in a static map that
 * refreshCurrentTableName must fill before getTableName can return anything but an empty string.
 */
package com.huawei.android.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clone Database Helper
 *
 */
public class CloneDatabaseHelper {
    /**
     * Fallback temp table name, returned by getTempTableName for any launcher type other than 1 or
     * 4.
     */
    private static final String TEMP_TABLE_NAME = "temp_favorites";
    private static final String TAG = "CloneDatabaseHelper";

    /**
     * Fixed map from launcher type 1 or 4 to its temporary table name, filled once in the static
     * block.
     */
    private static final Map<Integer, String> TEMP_TABLE_NAME_MAP = new HashMap<>();

    /**
     * Launcher type to current favorites table name; empty until refreshCurrentTableName runs, and
     * refilled each time it does.
     */
    private static final Map<Integer, String> TABLE_NAME_MAP = new HashMap<>();

    static {
        TEMP_TABLE_NAME_MAP.put(1, TEMP_TABLE_NAME);
        TEMP_TABLE_NAME_MAP.put(4, "temp_drawer_favorites");
    }

    /**
     * Gets the values by itemType without ordering
     *
     * @param table table name
     * @param typeValues itemType value
     * @return list of contentValues
     */
    public static List<ContentValues> getValuesByItemType(String table, String[] typeValues) {
        return getValuesByItemTypeOrder(table, typeValues, false);
    }

    /**
     * Gets the values by itemType, optionally ordered by itemType descending
     *
     * @param table table name
     * @param typeValues itemType value
     * @return list of contentValues
     */
    public static List<ContentValues> getValuesByItemTypeOrder(
        String table, String[] typeValues, boolean orderByContainer) {
        // A null or empty table, or no type values, returns an immutable empty list without
        // touching the database, so callers must not add to it.
        if (TextUtils.isEmpty(table) || typeValues == null || typeValues.length == 0) {
            Logger.warn(TAG, "getValuesByItemTypeOrder table or itemtype is empty");
            return Collections.emptyList();
        }

        // Builds one bound placeholder per type, comma separated: three values give "?,?,?", so
        // the selection becomes "itemType IN (?,?,?)".
        StringBuilder argsPlaceholder = new StringBuilder();
        for (int i = 0; i < typeValues.length; i++) {
            if (i == typeValues.length - 1) {
                argsPlaceholder.append("?");
                break;
            }
            argsPlaceholder.append("?");
            argsPlaceholder.append(",");
        }

        // The order clause is appended to the selection text because queryValuesBySelection passes
        // no separate orderBy; despite the parameter name it sorts by itemType, highest first.
        String orderByClause = orderByContainer ? "order by itemType desc" : "";
        return queryValuesBySelection(table, "itemType IN (" + argsPlaceholder + ") "
            + orderByClause, typeValues);
    }

    /**
     * get table values by container
     *
     * @param table table name
     * @param container container id
     * @return list of contentValues
     */
    public static List<ContentValues> getValuesByContainer(String table, int container) {
        // An empty table name returns an immutable empty list; otherwise the container id is bound
        // as a string argument.
        if (TextUtils.isEmpty(table)) {
            Logger.warn(TAG, "getValuesByContainer table is empty");
            return Collections.emptyList();
        }

        Logger.info(TAG, "getValuesByContainer end table:%s container:%d ", table, container);
        return queryValuesBySelection(
            table,
            "container=?",
            new String[] {String.valueOf(container)}
        );
    }

    /**
     * Returns the rows of table whose _id matches id, bound as a string argument; an empty table
     * name yields an immutable empty list.
     */
    public static List<ContentValues> getValuesById(String table, int id) {
        if (TextUtils.isEmpty(table)) {
            Logger.warn(TAG, "getValuesById table is empty");
            return Collections.emptyList();
        }

        Logger.info(TAG, "getValuesByContainer end table:%s container:%d ", table, id);
        return queryValuesBySelection(
            table,
            "_id=?",
            new String[] {String.valueOf(id)}
        );
    }

    /**
     * get temp table values by selection
     *
     * @param table table name
     * @param selection sql args
     * @param selectionArgs sql args values
     * @return list of contentValues
     */
    public static List<ContentValues> queryValuesBySelection(
        String table, String selection, String[] selectionArgs) {
        // Result list that is returned empty when no database or cursor is available; rows already
        // read before an SQLiteException are kept.
        List<ContentValues> valuesList = new ArrayList<>(16);
        SQLiteDatabase appsDB = getLauncherDatabase();
        if (appsDB == null) {
            return valuesList;
        }

        // Try-with-resources closes the cursor on every path, including the early return for a
        // null cursor.
        try (Cursor succCursor = appsDB.query(
            table,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null,
            null
        )) {
            if (succCursor == null) {
                return valuesList;
            }

            while (succCursor.moveToNext()) {
                // Each row becomes one ContentValues via LauncherProvider.cursorToContentValues,
                // keeping query order.
                ContentValues values = LauncherProvider.cursorToContentValues(succCursor);
                valuesList.add(values);
            }
        } catch (SQLiteException exp) {
            Logger.err(TAG, "queryValuesBySelection:%s failed ", selection);
            DatabaseUtils.goCheck(table, "queryValuesBySelection", selection
                + " " + exp.getMessage());
        }

        Logger.info(TAG, "queryValuesBySelection table:%s selection:%s listSize:%d ", table,
            selection, valuesList.size());
        return valuesList;
    }

    /**
     * delete app by id
     *
     * @param db Sqlitedatabase
     * @param table table name
     * @param cloneId clone id
     * @return deleteNum
     */
    public static long dbDeleteById(SQLiteDatabase db, String table, long cloneId) {
        // Returns 0 without touching the database when db or table is missing.
        if (db == null || TextUtils.isEmpty(table)) {
            Logger.warn(TAG, "dbDeleteById db or table is null");
            return 0;
        }

        long deleteNum = 0;
        Logger.info(TAG, "dbDeleteById cloneid:%d ", cloneId);
        // The delete runs in an SQLiteTransaction and is committed explicitly; if delete throws,
        // the method returns 0.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            deleteNum = transaction.getSqLiteDatabase().delete(
                table,
                "_id = ?",
                new String[] {String.valueOf(cloneId)}
            );
            transaction.commit();
        } catch (SQLException exp) {
            Logger.err(TAG, "dbDeleteById id:%d failed", cloneId);
            DatabaseUtils.goCheck(table, "dbDeleteById", cloneId
                + " " + exp.getMessage());
        }
        return deleteNum;
    }

    /**
     * Changes the extendInfo_1 of child
     *
     * @param child is an instance of ContentValues
     */
    public static void changeChildExtendInfo(ContentValues child) {
        // Rewrites extendInfo_1 in place: the stored intent URI is parsed, given
        // workspace_container -100 and serialised back with toUri(0); when parsing yields no
        // intent the values are left unchanged.
        Intent intent = getChildExtendInfo(child);
        if (intent != null) {
            intent.putExtra("workspace_container", -100);
            child.put("extendInfo_1", intent.toUri(0));
        }
    }

    /**
     * Parses the child's extendInfo_1 string as an intent URI, returning null for a null child, a
     * missing or empty value, or a URISyntaxException.
     */
    public static Intent getChildExtendInfo(ContentValues child) {
        if (child == null) {
            Logger.warn(TAG, "changeChildExtendInfo child is null");
            return null;
        }

        String extendInfo = child.getAsString("extendInfo_1");
        if (TextUtils.isEmpty(extendInfo)) {
            return null;
        }

        Intent intent = null;
        try {
            intent = Intent.parseUri(extendInfo, 0);
        } catch (URISyntaxException exp) {
            Logger.err(TAG, "changeChildExtendInfo error:%s", exp.getMessage());
        }
        return intent;
    }

    /**
     * delete temp table
     *
     * @param table table name
     */
    public static void deleteTempNewPhoneDataTable(String table) {
        // The database is fetched before the name is checked, so an empty name still goes through
        // the helper lookup.
        SQLiteDatabase appsDB = getLauncherDatabase();
        if (appsDB == null || TextUtils.isEmpty(table)) {
            Logger.warn(TAG, "deleteTempNewPhoneDataTable db or tableName is null");
            return;
        }

        Logger.info(TAG, "deleteTempNewPhoneDataTable tableName:%s", table);
        try (SQLiteTransaction transaction = new SQLiteTransaction(appsDB)) {
            // The table name is concatenated into the SQL rather than bound, so it must be a bare
            // table name; IF EXISTS makes dropping an absent table a no-op.
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + table);
            transaction.commit();
        } catch (SQLException sqlExp) {
            Logger.warn(TAG, "deleteTempNewPhoneDataTable failed");
            DatabaseUtils.goCheck(table, "deleteTempNewPhoneDataTable", sqlExp.getMessage());
        }
    }

    /**
     * get launcher database
     *
     * @return database
     */
    public static SQLiteDatabase getLauncherDatabase() {
        // Null when the application, provider or helper is missing; otherwise the helper's
        // writable database.
        DatabaseHelper databaseHelper = getDatabaseHelper();
        if (databaseHelper == null) {
            Logger.warn(TAG, "getLauncherDatabase helper is null");
            return null;
        }

        return databaseHelper.getWritableDatabase();
    }

    /**
     * refresh ids in db.
     */
    public static void refreshMaxIds() {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        if (databaseHelper == null) {
            Logger.warn(TAG, "refreshMaxIds helper is null");
            return;
        }

        // Delegates to DatabaseHelper; does nothing when no helper is reachable.
        databaseHelper.refreshMaxIds();
    }

    /**
     * get database helper
     *
     * @return DatabaseHelper
     */
    public static DatabaseHelper getDatabaseHelper() {
        // Walks from application to provider to helper, returning null at the first missing link.
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn(TAG, "getDatabaseHelper app is null");
            return null;
        }

        LauncherProvider launcherProvider = application.getLauncherProvider();
        if (launcherProvider == null) {
            Logger.warn(TAG, "getDatabaseHelper provider is null");
            return null;
        }

        return launcherProvider.getDatabaseHelper();
    }

    /**
     * refresh current table name
     *
     */
    public static void refreshCurrentTableName() {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        if (databaseHelper == null) {
            Logger.warn(TAG, "refreshCurrentTableName datahelper is null");
            return;
        }

        // Only launcher types 1 and 4 are cached; getTableName returns an empty string for any
        // other type, or before this call.
        TABLE_NAME_MAP.put(1, databaseHelper.getFavoriteTableName(1));
        TABLE_NAME_MAP.put(4, databaseHelper.getFavoriteTableName(4));
    }

    /**
     * get current table name
     *
     * @param intType launcher type
     * @return table name
     */
    public static String getTableName(int intType) {
        // An empty string, not null, marks an unknown type, so passing it on to the query helpers
        // hits their empty-table checks and gives empty results.
        if (!TABLE_NAME_MAP.containsKey(intType)) {
            Logger.warn(TAG, "getTableNameByLauncherType not containsKey %d", intType);
            return "";
        }

        return TABLE_NAME_MAP.get(intType);
    }

    /**
     * get temp table name
     *
     * @param intType launcher type
     * @return table name
     */
    public static String getTempTableName(int intType) {
        // Unlike getTableName, an unknown type falls back to TEMP_TABLE_NAME rather than an empty
        // string.
        if (!TEMP_TABLE_NAME_MAP.containsKey(intType)) {
            Logger.warn(TAG, "getTempTableName not containsKey %d", intType);
            return TEMP_TABLE_NAME;
        }

        return TEMP_TABLE_NAME_MAP.get(intType);
    }

    /**
     * get device cell x
     *
     * @return cellX
     */
    public static int getDeviceCellX() {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn(TAG, "getDatabaseHelper app is null");
            // Without an active application the column count defaults to 4.
            return 4;
        }

        return CellNumCalculator.getInstance(application).getCellNumX();
    }

    /**
     * insert new screen
     *
     * @param launcherType launcher type
     */
    public static void insertNewWorkspaceScreen(int launcherType) {
        SQLiteDatabase appsDB = getLauncherDatabase();
        if (appsDB == null) {
            Logger.warn(TAG, "insertNewWorkspaceScreen db is null");
            return;
        }

        DatabaseHelper databaseHelper = getDatabaseHelper();
        if (databaseHelper == null) {
            Logger.warn(TAG, "insertNewWorkspaceScreen databaseHelper is null");
            return;
        }

        // screenRank is the number of screens already stored for this launcher type, so the new
        // screen goes after them: with screens _id 1, 2 and 5 the rank is 3 and the new _id is 6.
        int screenRank = databaseHelper.getTableContent(
            "SELECT COUNT(_id) FROM workspace_screens where launcherType =?", appsDB,
            new String[] {String.valueOf(launcherType)});
        ContentValues values = new ContentValues();

        // The new _id is one past the highest existing _id for this launcher type; a lookup that
        // falls back to 0 gives _id 1.
        values.put("_id", getMaxScreenByLauncherType(launcherType)
            + 1);
        values.put("screenRank", screenRank);
        values.put("launcherType", launcherType);
        DatabaseUtils.dbInsertAndCheck(appsDB, "workspace_screens",
            null, values);
    }

    /**
     * get max screen id by launcher in database
     *
     * @param launcherType launcher type
     * @return maxScreenId
     */
    public static long getMaxScreenByLauncherType(int launcherType) {
        SQLiteDatabase appsDB = getLauncherDatabase();
        if (appsDB == null) {
            Logger.warn(TAG, "getMaxScreenByLauncherType db is empty");
            return 0;
        }

        // -1 marks that no row was read; it is replaced by the first column of the first row.
        long maxScreenId = -1;
        final String sql =
            "SELECT MAX(_id) FROM workspace_screens WHERE launcherType = ?";
        try (Cursor cursor = appsDB.rawQuery(sql,
            new String[] {String.valueOf(launcherType)})) {
            if (cursor != null && cursor.moveToNext()) {
                maxScreenId = cursor.getLong(0);
            }

            // No readable row leaves -1 and raises LauncherDataException.
            if (maxScreenId == -1) {
                throw new LauncherDataException("Error: could not query max screen id");
            }
            Logger.info(TAG, "getMaxScreenByLauncherType max id:%d", maxScreenId);
        } catch (SQLException sqlExp) {
            Logger.warn(TAG, "deleteTempNewPhoneDataTable failed");
            DatabaseUtils.goCheck("workspace_screens",
                "deleteTempNewPhoneDataTable", sqlExp.getMessage());
            // SQL errors fall back to 0, the same value returned for an unavailable database.
            return 0;
        }
        return maxScreenId;
    }

    /**
     * save Clone Flag
     *
     * @param flag whether need reload
     */
    public static void saveCloneFlag(int flag) {
        Logger.info(TAG, "saveCloneFlag:%d", flag);
        final Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            Logger.warn(TAG, "saveCloneFlag context is null");
            return;
        }

        // Stored in its own private preferences file under key IsSaveNewPhoneData; apply writes
        // asynchronously, so the value is visible in memory at once but may reach disk later.
        SharedPreferences.Editor editor =
            context.getSharedPreferences("launcher_new_phone_clone_flag",
                Context.MODE_PRIVATE).edit();
        editor.putInt("IsSaveNewPhoneData", flag);
        editor.apply();
    }

    /**
     * getCloneFlag
     */
    public static int getCloneFlag() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            Logger.warn(TAG, "getCloneFlag context is null");
            return 0;
        }

        // Returns 0 when nothing was saved, after clearCloneFlag, or without an application
        // context.
        return context.getSharedPreferences("launcher_new_phone_clone_flag",
            Context.MODE_PRIVATE).getInt("IsSaveNewPhoneData", 0);
    }

    /**
     * clear Clone Flag
     *
     */
    public static void clearCloneFlag() {
        Logger.info(TAG, "clearCloneFlag");
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            Logger.warn(TAG, "clearCloneFlag context is null");
            return;
        }

        SharedPreferences.Editor editor =
            context.getSharedPreferences("launcher_new_phone_clone_flag",
                Context.MODE_PRIVATE).edit();
        // clear removes every key in this preferences file, not only the flag.
        editor.clear();
        editor.apply();
    }
}
