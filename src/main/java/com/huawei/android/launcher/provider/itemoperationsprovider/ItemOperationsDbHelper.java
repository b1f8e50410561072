/*
 * Static helpers that query, delete and write launcher item rows in SQLite, matching them by the
 * intent string produced by Intent.toUri(0) plus item type, container or screen filters. Matching
 * rows are turned into FavoriteInfo objects by ItemOperationsUtils.getFavoriteInfoFromCursor. For
 * writes, a FavoriteInfo's item info is turned into ContentValues by getContentValuesFromItemInfo.
 * Each write runs inside a SQLiteTransaction opened in try-with-resources, and commit() is reached
 * only when the statement returns normally. Errors raised inside the query or transaction blocks
 * are logged and turned into false, null, an empty list or a plain return, so a caller cannot tell
 * a failure from "no match".
 */
package com.huawei.android.launcher.provider.itemoperationsprovider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ItemOperationsDbHelper {
    private static final String TAG = "ItemOperationsDbHelper ";

    /**
     * query whether the app exists in the given container
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     * @param container container type
     * @param itemType item type
     * @return whether the app exists in the given container
     */
    public static boolean dbQueryIsAppExist(SQLiteDatabase sqliteDatabase, String tableName, Intent intent,
            int container, int itemType) {
        // Only itemType is range-checked; container is passed to the query as is, so any value,
        // negative included, is searched.
        if (sqliteDatabase == null || TextUtils.isEmpty(tableName) || intent == null || itemType < 0) {
            Logger.err(TAG, "dbQueryIsAppExist invalid input parameters.");
            return false;
        }

        // The intent column is matched by exact string equality. Two intents that differ only in
        // extras or flags serialize to different strings and will not match each other.
        String uriStr = intent.toUri(0);
        // The order must follow the three placeholders in the selection: intent, itemType,
        // container.
        String[] queryStrings = {
            uriStr, String.valueOf(itemType), String.valueOf(container)
        };
        try {
            // The inner try-with-resources closes the cursor. The outer try catches exceptions
            // from the query and from the close.
            try (Cursor cursor = sqliteDatabase.query(tableName, null,
                    "intent=? and itemType=? and container=?", queryStrings,
                    null, null, null)) {
                // Any number of matching rows, duplicates included, gives true. A null cursor is
                // treated as no match.
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbQueryIsAppExist failed for db query.");
        } catch (Exception e) {
            Logger.err(TAG, "dbQueryIsAppExist failed for query exception.");
        }
        // Reached both when nothing matched and after a logged exception.
        return false;
    }

    /**
     * get the first app info matching the intent and item type
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     * @param itemType item type
     * @return target app's FavoriteInfo info
     */
    public static FavoriteInfo dbGetAppInfoByIntent(SQLiteDatabase sqliteDatabase, String tableName, Intent intent,
            int itemType) {
        if (sqliteDatabase == null || TextUtils.isEmpty(tableName) || intent == null || itemType < 0) {
            Logger.err(TAG, "dbGetAppInfoByIntent invalid input parameters.");
            return null;
        }

        String oldUri = intent.toUri(0);
        String[] queryStrings = {
                oldUri, String.valueOf(itemType)
        };
        try {
            try (Cursor cursor = sqliteDatabase.query(tableName, null, "intent=? and itemType=?",
                    queryStrings, null, null, null)) {
                // The query has no orderBy, so when several rows match, which one comes first is
                // not defined; only that row is converted.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return ItemOperationsUtils.getFavoriteInfoFromCursor(cursor);
                }
            }

        } catch (SQLException e) {
            Logger.err(TAG, "dbGetAppInfoByIntent failed for db query.");
        } catch (Exception e) {
            Logger.err(TAG, "dbGetAppInfoByIntent failed for query exception.");
        }
        // Null covers invalid input, no match and a logged failure alike.
        return null;
    }

    /**
     * query whether the widget exists on the given desktop screen
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     * @param screen screen id
     * @return whether the widget exists on the given desktop screen
     */
    public static boolean dbQueryIsWidgetExist(SQLiteDatabase sqliteDatabase, String tableName, Intent intent,
            int screen) {
        // There is no itemType parameter here, because the item type is fixed in the selection
        // below.
        if (sqliteDatabase == null || TextUtils.isEmpty(tableName) || intent == null) {
            Logger.err(TAG, "dbQueryIsWidgetExist invalid input parameters.");
            return false;
        }

        String uriStr = intent.toUri(0);
        // Container is fixed at -100 and item type at 4. The last argument restricts the match to
        // rows whose appWidgetId is greater than 0, so rows without a positive widget id are never
        // counted.
        String[] queryStrings = {
            uriStr, String.valueOf(-100), String.valueOf(screen),
            String.valueOf(4), String.valueOf(0)
        };
        try {
            try (Cursor cursor = sqliteDatabase.query(tableName, null,
                    "intent=? and container=? and screen=? and itemType=? and appWidgetId>?",
                    queryStrings, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            }

        } catch (SQLException e) {
            Logger.err(TAG, "dbGetAppInfoByIntent failed for db query.");
        } catch (Exception e) {
            Logger.err(TAG, "dbGetAppInfoByIntent failed for query exception.");
        }
        return false;
    }

    /**
     * get the target widget info by intent
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     * @param screen screen id
     * @return target widget's FavoriteInfo info
     */
    public static List<FavoriteInfo> dbGetWidgetInfoListByIntent(SQLiteDatabase sqliteDatabase, String tableName,
            Intent intent, int screen) {
        // The list is created before validation, so invalid input still returns an empty, non-null
        // list.
        List<FavoriteInfo> favoriteInfos = new ArrayList<>(8);
        if (sqliteDatabase == null || TextUtils.isEmpty(tableName) || intent == null) {
            Logger.err(TAG, "dbGetWidgetInfoListByIntent invalid input parameters.");
            return favoriteInfos;
        }

        String oldUri = intent.toUri(0);
        // This filter is the same as in dbQueryIsWidgetExist, so this method lists exactly the
        // rows that method reports as existing.
        String[] queryStrings = {
            oldUri, String.valueOf(-100), String.valueOf(screen),
            String.valueOf(4), String.valueOf(0)
        };
        try {
            try (Cursor cursor = sqliteDatabase.query(tableName,
                    null, "intent=? and container=? and screen=? and itemType=? and appWidgetId>?",
                    queryStrings, null, null, null)) {
                if (cursor == null || cursor.getCount() == 0) {
                    Logger.warn(TAG, "dbGetWidgetInfoListByIntent target widget is not exist.");
                    return favoriteInfos;
                }
                // A new cursor sits before the first row, so moveToNext visits every row starting
                // with the first.
                while (cursor.moveToNext()) {
                    FavoriteInfo favoriteInfo = ItemOperationsUtils.getFavoriteInfoFromCursor(cursor);
                    favoriteInfos.add(favoriteInfo);
                }
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbGetWidgetInfoListByIntent failed for db query.");
        } catch (Exception e) {
            Logger.err(TAG, "dbGetWidgetInfoListByIntent failed for query exception.");
        }
        // If the conversion throws partway through, the list keeps the rows read before the
        // failure.
        return favoriteInfos;
    }

    /**
     * delete all items with the given intent
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     */
    public static void dbDeleteByIntent(SQLiteDatabase sqliteDatabase, String tableName, Intent intent) {
        // Unlike the other methods, invalid input returns here without logging.
        if (sqliteDatabase == null || intent == null || TextUtils.isEmpty(tableName)) {
            return;
        }

        try (SQLiteTransaction transactionDeleteByIntent = new SQLiteTransaction(sqliteDatabase)) {
            String uri = intent.toUri(0);
            // Deletes every row carrying this intent string, whatever its item type, container or
            // screen.
            transactionDeleteByIntent.getSqLiteDatabase()
                    .delete(tableName, "intent=?", new String[]{uri});
            // commit() is skipped when delete throws, because control jumps straight to the catch
            // blocks.
            transactionDeleteByIntent.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "dbDeleteByIntent from " + tableName + " meets some exception.");
        } catch (Exception e) {
            Logger.err(TAG, "dbDeleteByIntent failed for delete exception.");
        }
    }

    /**
     * delete The app widget
     *
     * @param sqliteDatabase database
     * @param tableName table name
     * @param intent intent info
     * @param screen screen id
     */
    public static void dbDeleteWidgetByIntent(SQLiteDatabase sqliteDatabase, String tableName, Intent intent,
            int screen) {
        if (sqliteDatabase == null || intent == null || TextUtils.isEmpty(tableName)) {
            return;
        }

        String oldUri = intent.toUri(0);
        // This uses the same filter as dbQueryIsWidgetExist, so only the rows that method would
        // count are removed.
        String[] queryStrings = {
            oldUri, String.valueOf(-100), String.valueOf(screen),
            String.valueOf(4), String.valueOf(0)
        };
        try (SQLiteTransaction transactionDeleteByIntent = new SQLiteTransaction(sqliteDatabase)) {
            transactionDeleteByIntent.getSqLiteDatabase()
                    .delete(tableName, "intent=? and container=? and screen=? and itemType=? and appWidgetId>?",
                            queryStrings);
            transactionDeleteByIntent.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "dbDeleteWidgetByIntent from " + tableName + " meets some exception."
            );
        } catch (Exception e) {
            Logger.err(TAG, "dbDeleteWidgetByIntent failed for delete exception.");
        }
    }

    /**
     * update or insert the db content
     *
     * @param databaseHelper database
     * @param container container type
     * @param originFavoriteInfo origin item info
     * @param destFavoriteInfo dest item info
     * @param operation operator type
     */
    public static void dbUpdateOrInsert(DatabaseHelper databaseHelper, int container,
            FavoriteInfo originFavoriteInfo, FavoriteInfo destFavoriteInfo, String operation) {
        if (databaseHelper == null || originFavoriteInfo == null) {
            Logger.err(TAG, "dbUpdateOrInsert invalid input parameters.");
            return;
        }
        // The origin intent string is not checked. A null there reaches the update selection or
        // the inserted values unchanged.
        if (destFavoriteInfo == null || destFavoriteInfo.getItemInfo() == null || TextUtils.isEmpty(operation)) {
            Logger.err(TAG, "dbUpdateOrInsert invalid input parameters.");
            return;
        }

        SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
        // The table is chosen from the container, so origin and destination rows always live in
        // the same table.
        String tableName = databaseHelper.getFavoriteTableName(container);
        // Nothing is written when the table has no rows or the operation is
        // "neitherUpdateNorInsert".
        if (!isShouldUpdateOrInsert(databaseHelper, sqliteDatabase, tableName, operation)) {
            Logger.err(TAG, "isShouldUpdateOrInsert don't need to do update or insert.");
            return;
        }

        if (sqliteDatabase == null) {
            Logger.err(TAG, "dbUpdateOrInsert SQLiteDatabase is null");
            return;
        }
        try (SQLiteTransaction transactionUpdateOrInsert = new SQLiteTransaction(sqliteDatabase)) {
            ContentValues contentValues = ItemOperationsUtils.getContentValuesFromItemInfo(
                    destFavoriteInfo.getItemInfo());
            // The comparison is exact and case-sensitive. Any other non-empty operation, for
            // example "insert" or "Update", takes the insert branch.
            if ("update".equals(operation)) {
                transactionUpdateOrInsert.getSqLiteDatabase()
                        .update(tableName, contentValues, "intent=?",
                        new String[]{originFavoriteInfo.getIntent()});
            } else {
                // The id and intent are put after the values are built, so they replace any _id or
                // intent that getContentValuesFromItemInfo produced. The new row therefore carries
                // the origin intent.
                contentValues.put("_id",
                        databaseHelper.generateNewId(container));
                contentValues.put("intent", originFavoriteInfo.getIntent());
                transactionUpdateOrInsert.getSqLiteDatabase().insert(tableName,
                        null, contentValues);
            }
            transactionUpdateOrInsert.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "dbUpdateOrInsert failed for db update or insert.");
        } catch (Exception e) {
            Logger.err(TAG, "dbUpdateOrInsert failed for update or insert exception.");
        }
    }

    /**
     * Returns false when the helper reports zero or fewer rows, or when the operation is
     * "neitherUpdateNorInsert". For example, an empty table with operation "update" gives false,
     * and nothing is written.
     */
    private static boolean isShouldUpdateOrInsert(DatabaseHelper databaseHelper, SQLiteDatabase sqliteDatabase,
            String tableName, String operation) {
        // Only when the table is not empty, update and insert is valid
        if (databaseHelper.getTableContent(tableName, sqliteDatabase) <= 0
                || "neitherUpdateNorInsert".equals(operation)) {
            return false;
        }
        return true;
    }

    /**
     * insert the new widget info by intent
     *
     * @param databaseHelper database
     * @param tableName table name
     * @param container container type
     * @param intent intent info
     * @param destFavoriteInfo dest item info
     */
    public static void dbInsertWidgetByIntent(DatabaseHelper databaseHelper, String tableName, int container,
            Intent intent, FavoriteInfo destFavoriteInfo) {
        if (databaseHelper == null || intent == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "dbInsertWidgetByIntent invalid input parameters.");
            return;
        }
        if (destFavoriteInfo == null || destFavoriteInfo.getItemInfo() == null) {
            Logger.err(TAG, "dbInsertWidgetByIntent invalid input parameters.");
            return;
        }

        // The insert needs a writable handle. A null handle ends the method with a log line and no
        // insert.
        SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
        if (sqliteDatabase == null) {
            Logger.err(TAG, "dbInsertWidgetByIntent SQLiteDatabase is null");
            return;
        }
        try (SQLiteTransaction transactionInsertWidget = new SQLiteTransaction(sqliteDatabase)) {
            ContentValues contentValues = ItemOperationsUtils.getContentValuesFromItemInfo(
                    destFavoriteInfo.getItemInfo());
            // As in the insert branch of dbUpdateOrInsert, the generated id and the intent
            // override whatever the item info produced.
            contentValues.put("_id",
                    databaseHelper.generateNewId(container));
            // Here the intent is serialized from the given Intent, whereas dbUpdateOrInsert
            // inserts the origin's already-stored string.
            contentValues.put("intent", intent.toUri(0));
            transactionInsertWidget.getSqLiteDatabase().insert(tableName, null,
                    contentValues);
            transactionInsertWidget.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "dbInsertWidgetByIntent failed for db update or insert.");
        } catch (Exception e) {
            Logger.err(TAG, "dbInsertWidgetByIntent failed for update or insert exception.");
        }
    }

    /**
     * get the screen id of the workspace screen with the given rank and launcher type
     *
     * @param databaseHelper database helper
     * @param sqliteDatabase database
     * @param screenRank screen rank
     * @param launcherType launcher type
     * @return screen id, or -1 if not found
     */
    public static int dbGetScreenIdByScreenRank(DatabaseHelper databaseHelper, SQLiteDatabase sqliteDatabase,
            int screenRank, int launcherType) {
        // -1 is the result for invalid input, an empty screens table, no matching row and a logged
        // failure.
        int screenId = -1;
        if (databaseHelper == null || sqliteDatabase == null || screenRank < 0) {
            Logger.err(TAG, "dbGetScreenIdByScreenRank invalid input parameters.");
            return screenId;
        }
        // The screens table is checked for rows before it is queried. An empty table returns -1
        // without running the query.
        if (databaseHelper.getTableContent("workspace_screens", sqliteDatabase) <= 0) {
            Logger.err(TAG, "dbGetScreenIdByScreenRank workspace_screens have not been init.");
            return -1;
        }
        String[] queryStrings = {
            String.valueOf(screenRank), String.valueOf(launcherType)
        };
        try {
            // launcherType is not range-checked; any value is compared against the column.
            try (Cursor cursor = sqliteDatabase.query("workspace_screens", null,
                    "screenRank=? and launcherType=?", queryStrings, null, null, null)) {
                // Without an orderBy, a rank and type shared by several rows yields whichever row
                // comes first.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // If the _id column is missing, getColumnIndex gives -1 and getInt throws. The
                    // generic catch logs that, and the method returns -1.
                    screenId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbGetScreenIdByScreenRank failed for db query.");
        } catch (Exception e) {
            Logger.err(TAG, "dbGetScreenIdByScreenRank failed for db exception.");
        }
        return screenId;
    }
}
