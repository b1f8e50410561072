/*
 * Static helpers that read and write launcher layout rows in SQLite. They cover items placed by
 * container, screen and cell, folders found by a title prefix, and the ranked rows of
 * workspace_screens. Each write issued directly here runs inside an SQLiteTransaction, and
 * commit() is called only after every statement of the block has run, so a caught exception skips
 * the commit. Most failures are logged and passed to goCheck, which reports only for the current
 * favorites table or workspace_screens. Callers then get 0, -1, false or Integer.MAX_VALUE rather
 * than an exception. Grid positions are linear indexes, index = cellY * columns + cellX, shared by
 * the position, move and empty-slot helpers.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * The sql util which is interval with LauncherProvider, and suply the way to query/insert/update/delete the database.
 */
public class DatabaseUtils {
    private static final String TAG = "DatabaseUtils";

    /**
     * Value of the type argument of dbIsLegalPosition that fills missing container, screen or cell
     * attributes from the stored row before checking.
     */
    private static final String MODIFY = "modify";

    /**
     * Value of the type argument of dbIsLegalPosition that rejects the request with code 1 when
     * any of container, screen, x or y is missing.
     */
    private static final String INSERT = "insert";

    // suffix appended to a folder title in the database
    private static final String KEY_DEFAULT_FOLDER_TITLE = "++++";

    /**
     * Table holding screen rows with screenRank and launcherType. goCheck also reports failures on
     * this table besides the favorites table.
     */
    private static final String TABLE_NAME_WORKSPACE_SCREENS = "workspace_screens";

    /**
     * Column name used in the itemType filters of dbIsIconExistBaseComponent and dbIsItemExist.
     */
    private static final String ITEM_TYPE = "itemType";

    /**
     * Inserts values into the table in a transaction and records the operation when needed.
     */
    public static long dbInsertAndCheck(SQLiteDatabase db, String tableName, String nullColumnHack,
        ContentValues values) {
        // Starts at -1 so the failure branch below also runs when the insert throws the caught
        // exception and no id is returned.
        long rowId = -1;
        // Bad arguments return -1 without touching the database, but a missing _id is treated as a
        // caller error and thrown instead.
        if (db == null || values == null || TextUtils.isEmpty(tableName)) {
            Logger.warn(TAG, "dbInsertAndCheck: invalid args." + (db == null ? " db is null." : "")
                    + (values == null ? " values is null." : ""));
            return -1;
        } else if (!values.containsKey("_id")) {
            Logger.warn(TAG, "dbInsertAndCheck: missing _id column.");
            throw new LauncherDataException(
                    "Error: attempting to add item without specifying an id");
        } else if (values.containsKey("appWidgetId")
                && values.get("appWidgetId") == null) {
            // A present but null appWidgetId is replaced by -1 in the caller's own ContentValues
            // before the insert, so the caller sees the change afterwards.
            values.put("appWidgetId", -1);
        }

        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so rowId
            // alone decides the logging and recording below.
            rowId = transaction.getSqLiteDatabase().insert(tableName, nullColumnHack, values);
            transaction.commit();
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only this exception type is caught here; any other exception from the insert
            // propagates to the caller.
            Logger.err("DatabaseUtils", "dbInsertAndCheck, e is " + e.getMessage());
        }
        if (rowId < 0) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "dbInsertAndCheck: insert failed, table = %s, values = %s",
                    tableName, values));
            // The full values string becomes the detail passed to the monitor.
            goCheck(tableName, "dbInsertAndCheck", values.toString());
        }
        // Runs only when the insert succeeded, so no operation record is queued for a row that
        // was never written.
        if (rowId >= 0) {
            insetOpRecordValue(values, tableName);
        }
        return rowId;
    }

    /**
     * Picks an operation record type from isNewInstalled, which defaults to -1 when the key is
     * absent. Value 0 with a null table gives OP_UPDATE, and value 3 on the operation-record table
     * gives OP_INSERT; anything else records nothing. When called from dbInsertAndCheck the table
     * name is never empty, so only the second case can apply there.
     */
    public static void insetOpRecordValue(ContentValues values, String tableName) {
        int isNewInstalled = -1;
        // getAsInteger yields null for a missing key, so it is tested before unboxing into the
        // int.
        if (values.getAsInteger("isNewInstalled") != null) {
            isNewInstalled = values.getAsInteger("isNewInstalled");
        }

        // update info to operation record
        if (isNewInstalled == 0 && tableName == null) {
            // No row id is known for an update record, so -1 is passed.
            dbInsertOpRecord(values, LauncherOpRecord.LauncherOpTypes.OP_UPDATE, -1);
            return;
        }
        if (LauncherOpRecordUtils.getTableName().equals(tableName) && isNewInstalled == 3) {
            dbInsertOpRecord(values, LauncherOpRecord.LauncherOpTypes.OP_INSERT, -1);
        }
    }

    /**
     * Inserts an operation record on a worker thread.
     *
     * @param values the values of the changed item
     * @param opType the operation type
     * @param rowId the row id, -1 if there is none
     */
    public static void dbInsertOpRecord(ContentValues values, LauncherOpRecord.LauncherOpTypes opType, long rowId) {
        // Runs asynchronously, so the caller returns before the record exists and any failure is
        // only logged. values is read only when the task runs, inside setOpValue, so changes the
        // caller makes before then show up in the record.
        ThreadPoolManager.executeRunnable(new TaskWrapper(() -> {
            // Looks up the writable database through the active application each time the task
            // runs, rather than using a database passed in.
            SQLiteDatabase sqLiteDatabase = LauncherApplication.getActiveInstance().getLauncherProvider().getDatabaseHelper().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            LauncherOpRecordUtils.setOpValue(contentValues, values, opType, rowId);
            Logger.info(TAG, "Insert opType:%s, insert :%s", opType, values != null ? values.toString() : null);
            try (SQLiteTransaction transaction = new SQLiteTransaction(sqLiteDatabase)) {
                // The returned id, or -1 on failure, is only logged; nothing is returned to the
                // caller of dbInsertOpRecord.
                long insert = transaction.getSqLiteDatabase()
                                      .insert("operation_records", null, contentValues);
                Logger.info(TAG, "dbInsertOpRecord insert _id %s", insert);
                transaction.commit();
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.err("DatabaseUtils", "dbInsertOpRecord, e is " + e.getMessage());
            }
        }, "dbInsertOpRecord"));
    }

    /** delete shortcut icons by intent */
    public static long dbDeleteByIntent(SQLiteDatabase db, String tableName, Intent intent) {
        if (db == null || intent == null || TextUtils.isEmpty(tableName)) {
            Logger.dbg(TAG, "dbDeleteByIntent() occurs a exception: delete intent but null.");
            return 0;
        }

        // Rows match only when their stored intent string equals this serialized form exactly, so
        // intents that differ in any serialized field do not match.
        String intentUri = intent.toUri(0);
        long rowCount = 0;
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // Returns the number of deleted rows; it stays 0 when the delete throws and goCheck
            // reports it.
            rowCount = transaction.getSqLiteDatabase()
                               .delete(tableName, "intent = ?", new String[] {intentUri});
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbDeleteByIntent", intentUri + " " + e.getMessage());
        }
        return rowCount;
    }

    /**
     * delete folder icon from db
     */
    static long dbDeleteByTitle(SQLiteDatabase db, String tableName, String title) {
        // Deletes a folder together with its children in one transaction and returns both counts
        // summed. For example, a folder holding three items yields 4.
        if (title == null || db == null || TextUtils.isEmpty(tableName)) {
            Logger.dbg(TAG, "dbDeleteByTitle() occurs exception: db is null or delete title but null.");
            return 0;
        }

        // Resolves the first row whose title starts with the given title; when none matches this
        // is -1 and both deletes below use -1.
        long folderId = dbGetIdByFolderTitle(db, tableName, title);

        long rowCount = 0;
        int deleteCell = 0;
        // Children are deleted by container before the folder row, and both are in one transaction
        // so neither commits if either throws.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // Delete the folders contents
            deleteCell = transaction.getSqLiteDatabase()
                                 .delete(tableName, "container = ?",
                                         new String[] {String.valueOf(folderId)});
            rowCount += deleteCell;

            // Delete the folder
            deleteCell = transaction.getSqLiteDatabase()
                                 .delete(tableName, "_id = ?",
                                         new String[] {String.valueOf(folderId)});
            rowCount += deleteCell;
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbDeleteByTitle", title + " " +e.getMessage());
        }
        return rowCount;
    }

    /** delete icon or folder by cell(x, y) */
    static long dbDeleteByPosition(SQLiteDatabase db, String tableName,
        String container, String screen, Pair<String, String> cell) {
        long returnValue = 0;
        // tableName is not checked here, unlike most siblings.
        if (db == null || cell == null) {
            return returnValue;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // Matches only rows whose anchor cell is exactly (cellX, cellY); an item spanning over
            // that cell from another anchor is not deleted.
            String whereClause = "container = ? and screen = ? and cellX = ? and cellY = ?";

            returnValue = transaction.getSqLiteDatabase().delete(tableName, whereClause, new String[]{
                container, screen, cell.first, cell.second
            });
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbDeleteByPosition", cell.first + "x" + cell.second + " " + e.getMessage());
        }
        return returnValue;
    }

    /** update shortcut or folder by dbId */
    public static long dbUpdateById(SQLiteDatabase db, String tableName, long dbId, ContentValues values) {
        // A non-positive id returns 0 without querying. This is how a -1 from a failed title
        // lookup in dbUpdateByTitle ends as a no-op.
        if (dbId <= 0 || db == null || tableName == null || values == null) {
            Logger.dbg(TAG, "dbUpdateById() occurs a exception: id must greater than 0.");
            return 0;
        }

        long returnValue = 0;
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            String where = "_id= ?";
            // Returns the number of updated rows, 0 when no row has that _id or the update throws.
            returnValue = transaction.getSqLiteDatabase().update(tableName, values, where, new String[] {String.valueOf(dbId)});
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbUpdateById", dbId + " " + e.getMessage());
        }
        return returnValue;
    }

    /** update shortcut icons by intent */
    public static long dbUpdateByIntent(SQLiteDatabase db, String tableName, Intent intent, ContentValues values) {
        // Only intent and db are checked; tableName and values go straight to update.
        if (intent == null || db == null) {
            Logger.dbg(TAG, "dbUpdateByIntent() occurs exception: db is null or update intent but null.");
            return 0;
        }

        String intentUri = intent.toUri(0);
        long recordCount = 0;
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            recordCount = transaction.getSqLiteDatabase()
                              .update(tableName, values, "intent = ?",
                                      new String[] {intentUri});
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbUpdateByIntent", intentUri + " " + e.getMessage());
        }
        return recordCount;
    }

    /** update folder icons by folder title */
    static long dbUpdateByTitle(SQLiteDatabase db, String tableName,
        String title, ContentValues values) {
        if (title  == null) {
            Logger.dbg(TAG, "dbUpdateByTitle() occurs a exception: update title but null.");
            return 0;
        }

        // No match gives -1 here, which dbUpdateById rejects, so nothing is written and 0 is
        // returned.
        long folderId = dbGetIdByFolderTitle(db, tableName, title);
        return dbUpdateById(db, tableName, folderId, values);
    }

    /**
     * <p> just for desktop cell update from oldId to newId
     *
     * @param db for dbUitls
     * @param tableName db table name which data is from
     * @param screen the screen may update cell
     * @param cols Number of Cells in X axis
     * @param oldId old id which will be update to newid
     * @param newId new id which will update to from oldid
     *
     * @return the update row count
     */
    private static long dbUpdateDestop(SQLiteDatabase db, String tableName,
        String screen, int cols, int oldId, int newId) {
        // cols must be positive, and the division runs before the null check below. With cols 4,
        // oldId 6 gives cell (2, 1) and newId 7 gives (3, 1).
        int oldX = oldId % cols;
        int oldY = oldId / cols;
        int newX = newId % cols;
        int newY = newId / cols;

        ContentValues contentValues = new ContentValues();
        contentValues.put("cellX", newX);
        contentValues.put("cellY", newY);
        // Always filters on container -100 and moves every row anchored at the old cell on that
        // screen to the new cell.
        String whereClause = "container = ? and screen = ? and cellX = ? and cellY = ?";
        String[] whereValues = {
            String.valueOf(-100),
            screen,
            String.valueOf(oldX),
            String.valueOf(oldY)
        };
        long count = 0;
        if (db == null) {
            return 0;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            count = transaction.getSqLiteDatabase().update(tableName, contentValues, whereClause, whereValues);
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName,"dbUpdateDestop", e.getMessage());
        }
        return count;
    }

    /**
     * <p> just for hotseat: moves each cell one position right, from startId down to endId + 1
     *
     * @param db for dbUitls
     * @param tableName db table name which data is from
     * @param endId the lower bound, exclusive
     * @param startId the first id which is moved to
     *
     * @return the update row count
     */
    static long dbUpdateHotseat(SQLiteDatabase db, String tableName, int endId, int startId) {
        // Walks down from startId so each target slot is emptied before anything lands in it. With
        // startId 3 and endId 1, the row at slot 2 moves to 3, then the row at 1 moves to 2, and
        // the loop stops.
        int idx = startId;
        long rowCount = 0;
        // One ContentValues is reused and cleared on each pass so no key from the previous slot
        // leaks into the next update.
        ContentValues values = new ContentValues();
        if (db == null) {
            return 0;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            while (idx > endId) {
                values.clear();
                values.put("screen", idx);
                values.put("cellX", idx);
                // Only container -101 rows whose screen and cellX both equal idx - 1 match, and
                // both columns are set to idx together.
                int count = transaction.getSqLiteDatabase()
                                   .update(tableName, values,
                                           "container = ? and screen = ? and cellX = ?",
                                           new String[] {
                                               String.valueOf(-101),
                                               String.valueOf(idx - 1),
                                               String.valueOf(idx - 1)
                                           });
                rowCount += count;

                idx -= 1;
            }
            transaction.commit();
        } catch (SQLiteException e) {
            goCheck(tableName, "dbUpdateHotseat", e.getMessage());
        }
        return rowCount;
    }

    /**
     * find old info by some paragraph.
     *
     * @param db db
     * @param tableName db info in which db,desktop or hotSeat
     * @param intent   for appOrShortCut
     * @param title   for folder
     * @param isFolder the icon is folder or normal icon
     * @return Cursor
     */
    private static Cursor dbGetOldInfo(SQLiteDatabase db, String tableName,
        Intent intent, String title, boolean isFolder) {
        // Returns null when the query fails or when the item is not a folder and intent is null.
        // Any non-null cursor must be closed by the caller. Folders match by title prefix, so the
        // first row whose title starts with title wins. tableName is concatenated into the SQL and
        // must be a table name, not user text.
        Cursor cur = null;
        try {
            if (isFolder) {
                cur = db.rawQuery("select * from " + tableName
                        + " where title like ?",
                        new String[] { title + "%" });
            } else if (intent != null) {
                cur = db.query(tableName, null,
                        "intent = ?",
                        new String[] { intent.toUri(0) }, null, null, null);
            }
        } catch (SQLiteException e) {
            goCheck(tableName, "dbGetOldInfo", (title + " isFolder:" + isFolder + " " + e.getMessage()));
        }
        return cur;
    }

    /**
     * Get the old position for an existing icon.
     */
    static int dbGetOldPosition(SQLiteDatabase db, String tableName, Intent intent, String title, boolean isFolder,
        long destContainerId, int destScreenId, int destCellXNum) {
        // Integer.MAX_VALUE is the not-found sentinel for every failure path, including a missing
        // row, missing column, container mismatch or any exception.
        final int invalidValue = Integer.MAX_VALUE;
        try {
            Optional<Cursor> cursor = Optional.ofNullable(dbGetOldInfo(db, tableName, intent, title, isFolder));
            if (!cursor.isPresent()) {
                return invalidValue;
            }
            try {
                // Only the first matching row is examined.
                if (!cursor.get().moveToFirst()) {
                    return invalidValue;
                }
                int containerIndex = cursor.get().getColumnIndex("container");
                if (containerIndex == -1) {
                    return invalidValue;
                }
                long oldContainerId = cursor.get().getLong(containerIndex);
                // The stored item must already be in the requested container; moving between
                // containers yields the sentinel.
                if (destContainerId != oldContainerId) {
                    return invalidValue;
                }

                int oldScreenId = -1;
                int screenIndex = cursor.get().getColumnIndex("screen");
                int cellXIndex = cursor.get().getColumnIndex("cellX");
                int cellYIndex = cursor.get().getColumnIndex("cellY");
                if (screenIndex == -1 || cellXIndex == -1 || cellYIndex == -1) {
                    return invalidValue;
                }

                oldScreenId = cursor.get().getInt(screenIndex);
                // Holds the stored row's cellX, which is the position for hotseat rows and the
                // column for desktop rows.
                int destCellX = cursor.get().getInt(cellXIndex);
                // -101 is the hotseat container, -100 the desktop
                if (-101L == destContainerId) {
                    // Hotseat rows are accepted only when their screen equals their cellX, and
                    // that shared value is the position.
                    if (oldScreenId != destCellX) {
                        return invalidValue;
                    }
                    return destCellX;
                } else if (-100L == destContainerId &&
                    destScreenId == oldScreenId) {
                    int destCellY = cursor.get().getInt(cellYIndex);
                    // Desktop position is the linear index in the destination grid. Stored cell
                    // (2, 1) with 4 columns gives 1 * 4 + 2 = 6.
                    return destCellY * destCellXNum + destCellX;
                } else {
                    return invalidValue;
                }
            } finally {
                // The cursor is closed on every return path inside the try, including the early
                // sentinel returns.
                cursor.get().close();
            }
        } catch(Exception e) {
            // Any exception, including one from closing the cursor, is only logged and ends in the
            // sentinel.
            Logger.warn(TAG, "dbGetOldPosition failed.");
        }
        return invalidValue;
    }

    /**
     * Get the old container for an existing icon.
     */
    static long dbGetOldContainer(SQLiteDatabase db, String tableName, Intent intent, String title, boolean isFolder) {
        // Returns 0 when nothing matches or the read fails, so 0 cannot be told apart from a
        // stored container of 0.
        long oldContainerId = 0;
        Cursor cursor = dbGetOldInfo(db, tableName, intent, title, isFolder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    oldContainerId = cursor.getLong(cursor.getColumnIndex("container"));
                }
            } catch (Exception e) {
                Logger.err(TAG, "dbGetOldContainer() occurs a exception");
            } finally {
                cursor.close();
            }
        }
        return oldContainerId;
    }

    /**
     * Get the old id for an existing icon.
     */
    public static int dbGetOldId(SQLiteDatabase db, String tableName, Intent intent, String title, boolean isFolder) {
        // Returns 0 when the arguments are invalid, nothing matches or the read fails. Only the
        // first matching row's _id is used.
        int oldId = 0;
        if (db == null || TextUtils.isEmpty(tableName)) {
            return oldId;
        }
        Cursor cursor = dbGetOldInfo(db, tableName, intent, title, isFolder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    oldId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } catch (Exception e) {
                Logger.err(TAG, "dbGetOldId() occurs a exception");
            } finally {
                cursor.close();
            }
        }
        return oldId;
    }

    /**
     * Get the old id for an existing icon.
     */
    static int dbGetOldId(SQLiteDatabase db, String tableName, String container, String screen, Pair<String, String> item) {
        // Looks up the item anchored at a cell of a given screen and container; 0 means no row was
        // found or the query failed. db and item are used without null checks.
        Cursor cursor = null;
        int oldId = 0;
        try {
            cursor = db.query(tableName, null, "screen = ? and cellX = ? and cellY = ? and container = ?",
                new String[] {screen, item.first, item.second, container}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                oldId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbGetOldId() occurs a SQLException");
            goCheck(tableName, "dbGetOldId" , "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldId;
    }

    /** get Hotseat icons count */
    static int dbGetHotseatCount(SQLiteDatabase db, String tableName) {
        // Despite its name, this holds the count(*) of container -101 rows; it stays 0 on failure.
        int oldId = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"count(*)"},
                "container = ?",
                new String[]{String.valueOf(-101)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                oldId = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.err(TAG, "dbGetHotseatCount() occurs a exception");
            goCheck(tableName, "dbGetHotseatCount", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldId;
    }

    /** For desktop screen SQLite db use. Get max id for insert. */
    public static long dbGetMaxScreenId(SQLiteDatabase db, String tableName) {
        // -1 is kept for a null db or a failed query. When no desktop rows exist, max() yields
        // NULL and getLong reads it as 0, so an empty table returns 0.
        long id = -1;
        if (db == null) {
            Logger.warn("DatabaseUtils", "dbGetMaxScreenId. Param illegal.");
            return -1;
        }

        Cursor cursor = null;
        try {
            // Only container -100 rows are considered.
            cursor = db.query(tableName,
                    new String[]{"max (screen)"},
                    "container = ?",
                    new String[]{"-100"},
                    null,
                    null,
                    null);

            // Calculates the max screen id.
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } catch (SQLException e) {
            Logger.err("DatabaseUtils", " get max screen rank exception");
            goCheck(tableName, "dbGetMaxScreenId", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /** find MaxPosition */
    public static int dbGetMaxPosition(SQLiteDatabase db, String tableName, String curScreen, int mCellCountX) {
        // The SQL computes, for each item, the index of its bottom-right cell plus one, and takes
        // the largest. An item at (1, 2) spanning 2 by 1 with 4 columns gives (2 + 1 - 1) * 4 + (1
        // + 2 - 1) + 1 = 11. An empty screen yields NULL, read as 0.
        int maxPosition = 0;
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // mCellCountX is an int concatenated into the expression, so the column count is fixed
            // in the SQL text.
            cursor = db.query(tableName,
                    new String[]{"max ((cellY + spanY - 1) * " + mCellCountX + " + (cellX + spanX - 1) + 1)"},
                    "container = ? and screen = ?", new String[]{
                            "-100", curScreen
                    }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                maxPosition = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.err(TAG, "dbGetMaxPosition() occurs a exception");
            goCheck(tableName, "dbGetMaxPosition", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxPosition;
    }

    public static long dbGetIdByFolderTitle(SQLiteDatabase db, String tableName, String title) {
        // -1 means invalid input, no row or a failed query. Matching is by title prefix on any row
        // type, and the first returned row's _id is used.
        long folderId = -1;
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(title)) {
            return -1;
        }
        Cursor cursor = null;
        String query = "select _id from " + tableName + " where title like ?";
        String[] params = new String[]{title + "%"};
        try {
            cursor = db.rawQuery(query, params);
            if (cursor != null && cursor.moveToFirst()) {
                folderId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.err(TAG, "dbGetIdByFolderTitle throw Exception");
            goCheck(tableName, "dbGetIdByFolderTitle", title);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folderId;
    }

    /** get next space from given position */
    public static int dbGetNextSpaceBehind(SQLiteDatabase db, String tableName, int cellX, int cellY, String container, String screen, int position) {
        // Here cellX is the column count and cellY the row count. A zero column count returns 0 at
        // once, which also avoids dividing by zero below.
        if (cellX == 0) {
            return 0;
        }
        // Scans forward from position while a row is anchored at the slot, with one query per
        // slot. With 4 columns, position 5 and items anchored at 5 and 6, the result is 7. A full
        // tail returns cellX * cellY. Spans are ignored; only anchors count.
        int nextSpaceBehindIndex = position;
        while (nextSpaceBehindIndex < (cellX * cellY)) {
            int itemCellX = nextSpaceBehindIndex % cellX;
            int itemCellY = nextSpaceBehindIndex / cellX;
            if (dbIsIconExists(db, tableName, container, screen, new Pair<String, String>(String.valueOf(itemCellX),
                    String.valueOf(itemCellY)))) {
                nextSpaceBehindIndex  = nextSpaceBehindIndex + 1;
            } else {
                break;
            }
        }
        return nextSpaceBehindIndex;
    }

    /** get next empty space behind of (cellX, cellY) */
    public static int dbGetNextSpaceBehind(SQLiteDatabase db, String tableName,
        int cellX, int cellY, String container, String screen) {
        // cellX and cellY are grid dimensions here. Unlike the anchor-only overload, this marks
        // every cell covered by each item's span before searching.
        if (db == null || TextUtils.isEmpty(tableName) || cellX < 0 || cellY < 0) {
            return 0;
        }

        // With a zero dimension the array is empty, both loops below are skipped, and 0 is
        // returned.
        int[][] occupied = new int[cellX][cellY];
        try (Cursor cursor = db.query(tableName,
            new String[] {"cellX", "cellY", "spanX", "spanY"},
            "screen = ? and container = ?",
            new String[] {screen, container},
            null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues values = LauncherProvider.cursorToContentValues(cursor);
                    int cellLeft = values.getAsInteger("cellX");
                    int cellRight = values.getAsInteger("cellY");
                    int cellXSpan = values.getAsInteger("spanX");
                    int cellYSpan = values.getAsInteger("spanY");
                    // Marks the whole span rectangle. A 2 by 2 widget at (0, 0) fills (0, 0), (1,
                    // 0), (0, 1) and (1, 1).
                    for (int cellXIndex = cellLeft; cellXIndex < (cellLeft + cellXSpan); cellXIndex++) {
                        for (int cellYIndex = cellRight; cellYIndex < (cellRight + cellYSpan); cellYIndex++) {
                            occupied[cellXIndex][cellYIndex] = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A row whose span reaches past the grid throws inside the loop and lands here, so
            // later rows are left unmarked and the search still runs on the partial grid.
            Logger.err(TAG + "dbGetNextSpaceBehind throw Exception");
            goCheck(tableName, "dbGetNextSpaceBehind", "");
        }

        // Searches row by row, left to right. With the 2 by 2 widget above and 4 columns, the
        // first free cell is (2, 0), returned as index 2. A full grid returns cellX * cellY.
        for (int cellYIndex = 0; cellYIndex < cellY; cellYIndex++) {
            for (int cellXIndex = 0; cellXIndex < cellX; cellXIndex++) {
                if (occupied[cellXIndex][cellYIndex] != 1) {
                    return (cellXIndex + cellYIndex * cellX);
                }
            }
        }
        return (cellX * cellY);
    }

    /** check whether the xml data's position valid */
    static int dbIsLegalPosition(SQLiteDatabase db, String tableName, String type,
        AttributeSet attr, Intent cellXYIntent, String cellXYFolderTitle, boolean isFolder, int defaultLayout) {
        // Return codes: 0 means accepted, 1 means insert mode with a missing attribute, 2 means x
        // or y is outside the grid, and 3 means an item is already anchored at the cell. Any type
        // other than insert or modify skips straight to the range and occupancy checks.
        String container = LauncherProvider.getAttributeValue(attr, "container");
        String screen = LauncherProvider.getAttributeValue(attr, "screen");
        String cellX = LauncherProvider.getAttributeValue(attr, "x");
        String cellY = LauncherProvider.getAttributeValue(attr, "y");

        // If the xml data not enough, the data is many not come fromXml.
        if (INSERT.equals(type)) {
            if (isLackOfPara(container, screen, cellX, cellY)) {
                Logger.dbg(TAG, "dbIsLegalPosition() --- order has no enough paragraph(container, screen, x, y).");
                return 1;
            }

            // If the xml data include partial data. overwrite the partial data by the old data.
        } else if (MODIFY.equals(type)) {
            Cursor oldCursor = null;
            try {
                // In modify mode the existing item is found by intent or folder title, and only
                // attributes absent from the XML are taken from its stored row.
                oldCursor = dbGetOldInfo(db, tableName, cellXYIntent, cellXYFolderTitle, isFolder);
                if (oldCursor != null && oldCursor.moveToFirst()) {
                    if (container == null) {
                        container = String.valueOf
                                (oldCursor.getInt(oldCursor.getColumnIndex("container")));
                    }
                    if (screen == null) {
                        screen = String.valueOf
                                (oldCursor.getInt(oldCursor.getColumnIndex("screen")));
                    }
                    if (cellX == null) {
                        cellX = String.valueOf
                                (oldCursor.getInt(oldCursor.getColumnIndex("cellX")));
                    }
                    if (cellY == null) {
                        cellY = String.valueOf
                                (oldCursor.getInt(oldCursor.getColumnIndex("cellY")));
                    }
                }
            } catch (RuntimeException ex) {
                Logger.err(TAG, "dbIsLegalPosition() occurs a RuntimeException");
            } catch (Exception ex) {
                Logger.err(TAG, "dbIsLegalPosition() occurs a exception");
            } finally {
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        }

        // The range check applies only when both coordinates are known after the merge. Partial
        // coordinates skip it and go on to the occupancy check.
        if (cellX != null && cellY != null && !isLegalXy(DataProcessUtil.string2Int(cellX),
                DataProcessUtil.string2Int(cellY), defaultLayout)) {
            Logger.dbg(TAG, "dbIsLegalPosition() : x or y is illgeal.");
            return 2;
        }

        // A non-numeric container is read as a folder title and replaced by that folder's id, or
        // by -1 when no title matches.
        if (container != null && !DatabaseHelper.isNumeric(container)) {
            long id = dbGetIdByFolderTitle(db, tableName, container);
            container = String.valueOf(id);
        }
        // Occupancy is judged by anchor cell only, so a cell covered by a span from elsewhere is
        // not reported.
        if (dbIsIconExists(db, tableName, container,
                screen,
                new Pair<String, String>(cellX, cellY))) {
            Logger.dbg(TAG, "dbIsLegalPosition() --- there is an icon in this position.");
            return 3;
        }

        return 0;
    }

    /** For desktop screen SQLite db use. Get max screenRank for Move. */
    public static long dbGetMaxScreenRank(SQLiteDatabase db, int launcherType) {
        // Stays 0 for a null db, no rows (NULL read as 0) or a failed query, so 0 is both a real
        // rank and the fallback.
        long screenRank = 0;
        if (db == null) {
            Logger.warn("DatabaseUtils", "dbGetMaxScreenRank. Param illegal.");
            return 0;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME_WORKSPACE_SCREENS,
                    new String[]{"max (screenRank)"},
                    "launcherType = ?", new String[]{String.valueOf(launcherType)}, null, null, null);

            // Calculates the max screen screenRank.
            if (cursor != null && cursor.moveToNext()) {
                screenRank = cursor.getLong(0);
            }
        } catch (SQLException e) {
            Logger.err("DatabaseUtils", " get max screen rank. Query failed.");
            goCheck(TABLE_NAME_WORKSPACE_SCREENS, "dbGetMaxScreenRank", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return screenRank;
    }

    /** shift the rank of all screens of the launcher type by one */
    public static boolean dbMoveAllNextScreens(DatabaseHelper mDb, SQLiteDatabase sqLiteDatabase, int launcherType) {
        // Adds one to the screenRank of every row of the launcher type in a single statement.
        // Ranks 0, 1, 2 become 1, 2, 3, which leaves rank 0 unused when it was the lowest.
        boolean result = false;
        if (sqLiteDatabase == null) {
            return false;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(sqLiteDatabase)) {
            String query = "update " + TABLE_NAME_WORKSPACE_SCREENS + " set screenRank = screenRank+1"
                    + " where launcherType = " + String.valueOf(launcherType);
            transaction.getSqLiteDatabase().execSQL(query);
            // Set before the commit, so the result is true once execSQL returns without throwing.
            result = true;
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("DatabaseUtils", " move and insert new screen. Query failed.");
            goCheck(TABLE_NAME_WORKSPACE_SCREENS, "dbMoveAllNextScreens", e.getMessage());
        }
        return result;
    }

    /** check the widget has been on the desktop. */
    static boolean dbIsWidgetExistsOnDesktop(SQLiteDatabase db, String tableName, Intent cellXYIntent) {
        // Matches the exact serialized intent among container -100 rows only. db is used without a
        // null check, and a failed query is caught and returns false.
        boolean isWidgetExists = false;
        if (cellXYIntent == null) {
            return false;
        }

        String intentUri = cellXYIntent.toUri(0);
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, "intent = ? and container = ?",
                new String[] { intentUri, String.valueOf(-100) }, null,
                null, null);
            isWidgetExists = cursor.moveToFirst();
        } catch (Exception e) {
            Logger.err(TAG, "dbIsWidgetExistsOnDesktop() occurs a exception");
            goCheck(tableName, "dbIsWidgetExistsOnDesktop", intentUri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isWidgetExists;
    }

    /** check is there the icon's component exists in db */
    public static boolean dbIsIconExistBaseComponent(SQLiteDatabase db, String tableName, Intent intent,
            boolean isNewInstall) {
        boolean isIconExists = false;
        if (db == null || intent == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        // For an item that is not newly installed the check is an exact intent match.
        if (!isNewInstall) {
            isIconExists = dbIsIconExists(db, tableName, intent, null, false);
        } else {
            // New install case.
            Context launcherContext = LauncherApplication.getActiveInstance();
            if (launcherContext == null) {
                return false;
            }
            PackageManager pm = launcherContext.getPackageManager();
            if (pm == null) {
                return false;
            }
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                return false;
            }
            String packageName = cn.getPackageName();
            Intent msgIbtent = new Intent(Intent.ACTION_MAIN);
            msgIbtent.addCategory(Intent.CATEGORY_LAUNCHER);
            msgIbtent.setPackage(packageName);
            // When the package has more than one launcher activity, each one can have its own
            // icon, so only the exact intent counts as existing.
            if (LauncherPackageManager.queryIntentActivities(msgIbtent, pm, PackageManager.GET_META_DATA).size() > 1) {
                // More than one launcher activity: check by the full intent.
                isIconExists = dbIsIconExists(db, tableName, intent, null, false);
                return isIconExists;
            }

            // this app has just one launcher activity, look for any app icon of the package
            String hasInstalledPackageName = "%" + packageName + "/%";
            String[] whereValues = {
                hasInstalledPackageName,
                String.valueOf(0)
            };

            try (Cursor appIcon = db.query(tableName,
                    null, "intent like ? and " + ITEM_TYPE + " = ?",
                    whereValues, null, null, null)) {
                if ((appIcon != null) && appIcon.moveToFirst()) {
                    isIconExists = true;
                }
            } catch (SQLException e) {
                Logger.err(TAG, "dbIsIconExistBaseComponent meets some exception, please check.");
            }
        }
        return isIconExists;
    }

    public static boolean dbIsIconExists(SQLiteDatabase db, String tableName, Intent cellXYIntent, String cellXYFolderTitle,
        boolean isFolder) {
        // For folders, the title is resolved to an id first and the row is then fetched by that
        // id. Otherwise the exact serialized intent is matched. Null or empty lookup keys return
        // false without querying.
        boolean isExists = false;
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            if (isFolder) {
                long id;
                if (cellXYFolderTitle != null && cellXYFolderTitle.length() != 0) {
                    // An unknown title gives -1, so the _id query below normally finds nothing and
                    // the result is false.
                    id = dbGetIdByFolderTitle(db, tableName, cellXYFolderTitle);
                } else {
                    return false;
                }
                cursor = db.query(tableName, null,
                        "_id = ?",
                        new String[] { String.valueOf(id) }, null, null, null);
            } else {
                if (cellXYIntent != null) {
                    cursor = db.query(tableName, null,
                            "intent = ?",
                            new String[] { cellXYIntent.toUri(0) }, null, null, null);
                } else {
                    return false;
                }
            }

            if (cursor != null && cursor.moveToFirst()) {
                isExists = true;
            }
        } catch (Exception e) {
            Logger.err(TAG, "dbIsIconExists() occurs a exception");
            goCheck(tableName, "dbIsIconExists", cellXYIntent + " " + cellXYFolderTitle + " " + isFolder);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    /** check the db contains item with the same itemType or not */
    public static boolean dbIsItemExist(SQLiteDatabase db, String tableName, int itemType) {
        // True as soon as one row with the given itemType exists; invalid arguments or a failed
        // query give false.
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        try (Cursor cursor = db.query(tableName, null, ITEM_TYPE + " = ?",
            new String[] { String.valueOf(itemType) }, null, null, null)) {
            if ((cursor != null) && cursor.moveToNext()) {
                return true;
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbIsItemExist query failed.");
        }
        return false;
    }

    public static boolean dbIsIconExists(SQLiteDatabase db, String tableName, String container,
        String screen, Pair<String, String> cellXY) {
        // True when some row is anchored at exactly this cell, screen and container. Cells covered
        // only by another item's span do not count.
        boolean isIconExists = false;
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, "screen = ? and cellX = ? and cellY = ? and container = ?",
                new String[] { screen, cellXY.first, cellXY.second, container }, null, null,
                null);
            if (cursor != null && cursor.moveToFirst()) {
                isIconExists = true;
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbIsIconExists throw SQLException");
            goCheck(tableName, "dbIsIconExists",(cellXY.first + "x" + cellXY.second));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isIconExists;
    }

    static boolean dbIsChangePosition(SQLiteDatabase db, Pair<String, String> titleAndTableName,
        String container, String screen, Pair<String, String> cellXY) {
        // When no position attribute is given at all, the item is reported as changed without
        // querying.
        if (isNoPara(container, screen, cellXY.first, cellXY.second)) {
            return true;
        }

        // first is used as the table name and second as the folder title, whatever the pair's
        // variable name suggests.
        String folderTableName = titleAndTableName.first;
        Cursor cursor = null;
        boolean isPositionChanged = false;
        try {
            cursor = db.rawQuery("select container, screen, cellX, cellY from " + folderTableName
                + " where title like ?",
                new String[] { titleAndTableName.second + "%" });
            // Returns false when no row starts with the title or the query fails. Values are
            // compared as strings, so a stored -100 matches only the text "-100", and any null
            // argument compares as different.
            if (cursor != null && cursor.moveToFirst()) {
                String oldContainer = cursor.getString(0);// container.
                String oldScreen = cursor.getString(1);// screen.
                String oldCellX = cursor.getString(2);// cellX.
                String oldCellY = cursor.getString(3);// cellY.
                // The non-short-circuit | evaluates all four equals calls. The result is true when
                // any single stored field differs from the given one.
                isPositionChanged = !oldContainer.equals(container) | !oldScreen.equals(screen)
                        | !oldCellX.equals(cellXY.first) | !oldCellY.equals(cellXY.second);
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbIsChangePosition() occurs a SQLException");
            goCheck(folderTableName, "dbIsChangePosition", titleAndTableName.second);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isPositionChanged;
    }

    /** shift the screen of all desktop items by the direction. */
    static boolean dbChangeScreen(SQLiteDatabase db, String tableName, int direction) {
        // direction -1 or 1 shifts the screen of every container -100 row down or up by one in one
        // statement, so screen 3 becomes 2 or 4. Any other direction returns false without
        // writing.
        if (db == null) {
            return false;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            String query = "";
            if (direction == -1) {
                query = "update " + tableName + " set screen = screen - 1 where container = -100";
            } else if (direction == 1) {
                query = "update " + tableName + " set screen = screen + 1 where container = -100";
            }

            if (!TextUtils.isEmpty(query)) {
                String changeResult = query;
                transaction.getSqLiteDatabase().execSQL(changeResult);
                transaction.commit();
                return true;
            }
            return false;
        } catch (SQLiteException e) {
            goCheck(tableName,"dbChangeScreen" , (String.valueOf(direction) + " " + e.getMessage()));
        }
        return false;
    }

    /**
     * Moves items at linear indexes start through end - 1 forward by one slot, leaving index start
     * empty. With start 2 and end 5 the moves are 4 to 5, 3 to 4, then 2 to 3. Going from the high
     * end first empties each target before it is filled. Each move commits on its own.
     */
    static long dbMoveBackwardsIcons(SQLiteDatabase db, String tableName, String screen, int cols,
            int start, int end) {
        long rowCount = 0;
        int i = end;
        while (i > start) {
            rowCount += dbUpdateDestop(db, tableName, screen, cols, i - 1, i);
            i -= 1;
        }
        return rowCount;
    }

    /**
     * Reports only when a CellNumCalculator exists and the table is the current favorites table or
     * workspace_screens; failures on other tables go unreported.
     */
    static void goCheck(String tableName, String functionName, String detail) {
        CellNumCalculator instance =
                CellNumCalculator.getInstance(LauncherProvider.getProviderContext());
        if (instance == null) {
            return;
        }
        String dbTableName = instance.getFavoriteTableName();
        if (dbTableName.equals(tableName) || TABLE_NAME_WORKSPACE_SCREENS.equals(tableName)) {
            ExceptionMonitor.getInstance().handleCheck(functionName, detail);
        }
    }

    /**
     * replace an empty top apps folder by the tools folder.
     */
    public static void checkAndReplaceTopApps(SQLiteDatabase db, int launcherType) {
        // Runs only when both CustUtils checks are true and the launcher type is 1 or 4. Otherwise
        // it logs and returns.
        if (db == null || !CustUtils.isOversea() || !CustUtils.isNoGmsVersion()) {
            Logger.info(TAG, "checkAndReplaceTopApps isOversea: " + CustUtils.isOversea()
                + ", isNoVersion: " + CustUtils.isNoGmsVersion());
            return;
        }

        if (launcherType != 1 && launcherType != 4) {
            Logger.info(TAG, "checkAndReplaceTopApps not support launcher: " + launcherType);
            return;
        }

        // The favorites table for the launcher type comes from CustUtils, not from the caller.
        String dbTableName = CustUtils.getFavoriteTableName(launcherType);
        if (TextUtils.isEmpty(dbTableName)) {
            return;
        }

        Optional<ContentValues> value = LauncherCustProvider.dbGetTopAppsFolderInfo(db, dbTableName);
        if (!value.isPresent()) {
            Logger.info(TAG, "checkAndReplaceTopApps no exist top apps folder");
            return;
        }

        doReplaceTopApps(db, launcherType, dbTableName, value);
    }

    /** remove the empty customized folders. */
    public static void checkAndAlignCustFolder(SQLiteDatabase db, int launcherType) {
        // Supports the same two launcher types as checkAndReplaceTopApps.
        if (db == null) {
            return;
        }

        if (launcherType != 1 && launcherType != 4) {
            Logger.info(TAG, "checkAndAlignCustFolder not support launcher: " + launcherType);
            return;
        }

        String dbTableName = CustUtils.getFavoriteTableName(launcherType);
        if (TextUtils.isEmpty(dbTableName)) {
            return;
        }

        // remove the kids folder if it is empty
        String kidsFolderTitle = "@string/cust_folder_name_kids" + KEY_DEFAULT_FOLDER_TITLE;
        // The kids folder is checked on every call, even when no auto-align list is configured.
        removeCustFolder(db, dbTableName, kidsFolderTitle);

        String autoAlignFolderTitles = Settings.getAutoAlignFolders();
        if (TextUtils.isEmpty(autoAlignFolderTitles)) {
            return;
        }

        // Each semicolon-separated name becomes a stored title by adding the "@string/" prefix and
        // the folder suffix, in the same form as the kids title above.
        String[] folderTitleArray = autoAlignFolderTitles.split(";");
        for (String folderTitle : folderTitleArray) {
            String orignFolderTitle = "@string/" + folderTitle + KEY_DEFAULT_FOLDER_TITLE;
            removeCustFolder(db, dbTableName, orignFolderTitle);
        }
    }

    private static void doReplaceTopApps(SQLiteDatabase db, int launcherType, String dbTableName,
        Optional<ContentValues> folder) {
        // The top apps folder is replaced only when it holds no items; any item keeps it.
        long folderId = CustUtils.getAsLong(folder.get(), "_id", -1L);
        if (LauncherCustProvider.dbGetTopAppsFolderItemCount(db, dbTableName, folderId) > 0) {
            Logger.info(TAG, "checkAndReplaceTopApps exist apps in top apps folder");
            return;
        }

        Optional<ContentValues> value = LauncherCustProvider.dbGetToolsFolderInfo(db, dbTableName);
        if (!value.isPresent()) {
            Logger.err(TAG, "checkAndReplaceTopApps tool folder is not exist");
            return;
        }
        if (db == null) {
            Logger.err(TAG, "doReplaceTopApps db is null");
            return;
        }

        // Delete, update and move run in one transaction. The tools folder takes the deleted
        // folder's screen and cell, read from the values fetched before the delete. The move step
        // receives the tools folder's values as read before the update.
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            // step 1: delete top apps folder
            transaction.getSqLiteDatabase().delete(dbTableName, "_id = ?",
                    new String[] {String.valueOf(folderId)});

            // step 2: update oriStyle tools folder
            ContentValues cv = new ContentValues();
            cv.put("screen", folder.get().getAsLong("screen"));
            cv.put("cellX", folder.get().getAsInteger("cellX"));
            cv.put("cellY", folder.get().getAsInteger("cellY"));
            Logger.info(TAG, "checkAndReplaceTopApps update tool folder to: " + cv.toString());
            transaction.getSqLiteDatabase()
                .update(dbTableName, cv, "_id = ?",
                    new String[] {String.valueOf(value.get().getAsLong("_id"))});

            // step 3: move forward items
            LauncherCustProvider.dbMoveForwardItemsFromItem(transaction.getSqLiteDatabase(),
                    dbTableName, launcherType, value.get());
            transaction.commit();
        } catch (NoSuchElementException e) {
            Logger.err(TAG, "checkAndReplaceTopApps. Param illegal.");
        } catch (SQLiteException e) {
            Logger.err(TAG, "checkAndReplaceTopApps. Database error.");
        }
    }

    /**
     * Removes a customized folder only when it is empty. The folder row is deleted by its
     * container, screen and anchor cell, and only after at least one row was deleted are the items
     * around that cell rearranged.
     */
    private static void removeCustFolder(SQLiteDatabase db, String tableName, String origTitle) {
        Optional<ContentValues> value = LauncherCustProvider.dbGetCustFolderValues(db, tableName, origTitle);
        if (!value.isPresent()) {
            Logger.info(TAG, "removeCustFolder no exist specifical folder");
            return;
        }

        ContentValues folderValues = value.get();
        long itemId = CustUtils.getAsLong(folderValues, "_id", -1L);
        if (!LauncherCustProvider.dbIsFolderEmpty(db, tableName, itemId)) {
            return;
        }

        DatabaseItemInfo info = new DatabaseItemInfo();
        info.fillFolderInfo(folderValues);
        Pair<String, String> cell = new Pair<>(String.valueOf(info.getOccupiedItem().getCellX()),
                String.valueOf(info.getOccupiedItem().getCellY()));
        // Deletes every row anchored at the folder's cell in its container and screen, which
        // includes the folder row itself.
        long deleteTimes =
            DatabaseUtils.dbDeleteByPosition(db, tableName, String.valueOf(info.getContainer()),
                String.valueOf(info.getScreen()), cell);
        if (deleteTimes > 0) {
            GridCellIndex cellIndex = new GridCellIndex().setContainer(info.getContainer())
                                     .setScreenId(info.getScreen())
                                     .setCellX(info.getOccupiedItem().getCellX())
                                     .setCellY(info.getOccupiedItem().getCellY());
            NewHomeRearrangeUtil.rearrangeItems(db, tableName, cellIndex);
        } else {
            Logger.info(TAG, "delete cust folder encount error");
        }
    }

    /**
     * Returns the title attribute plus the folder suffix, so "Games" becomes "Games++++". Without
     * a title the given prefix is returned unchanged, and a null parser gives null.
     */
    static String getOriginFolderTitle(AttributeSet parser, String custFolderTitlePrefix) {
        if (parser == null) {
            return null;
        }

        String orignFolderTitle = custFolderTitlePrefix;
        if (!TextUtils.isEmpty(LauncherProvider.getAttributeValue(parser, "title"))) {
            orignFolderTitle = LauncherProvider.getAttributeValue
                    (parser, "title") + KEY_DEFAULT_FOLDER_TITLE;
        }
        return orignFolderTitle;
    }

    /**
     * True only when all four values are null, unlike isLackOfPara, which is true when any one is
     * null.
     */
    private static boolean isNoPara(String container, String screen, String locationX, String locationY) {
        return container == null && screen == null && locationX == null && locationY == null;
    }

    /**
     * check the location is legal or not, the location is legal when the x or y is in region and >= 0
     * @param locationX location x
     * @param locationY location y
     * @param defaultLayout the layout whose cell numbers are used
     * @return true if the location is legal, false if the item not in location
     */
    private static boolean isLegalXy(int locationX, int locationY, int defaultLayout) {
        // Both coordinates must be non-negative and below the column and row counts of the layout.
        // In a 4 by 6 grid, (3, 5) is legal and (4, 0) is not.
        boolean isLegalXy = false;
        if (locationX >= 0 && locationY >= 0) {
            int[] cellXY =
                    CellNumCalculator.getInstance(LauncherProvider.getProviderContext()).getCellNumXY(defaultLayout);
            int cellNumX = cellXY[0];
            int cellNumY = cellXY[1];
            if (locationX < cellNumX && locationY < cellNumY) {
                isLegalXy = true;
            }
        }
        return isLegalXy;
    }

    /**
     * Deletes first and then updates, all in one transaction. A row that matches nothing only logs
     * a warning and does not stop the commit. Null lists are skipped, and a null database or empty
     * table name returns without writing.
     */
    public static void doDeleteAndUpdate(SQLiteDatabase database, String tableName, List<OccupiedItemInfo> deleteList,
            List<OccupiedItemInfo> updateList) {
        if (database == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            if (deleteList != null) {
                for (OccupiedItemInfo info : deleteList) {
                    long deleteRes = transaction.getSqLiteDatabase().delete(tableName, "_id= ?",
                            new String[]{String.valueOf(info.getId())});
                    Logger.warnIf(TAG, "doDeleteAndUpdate: delete failed", deleteRes <= 0);
                }
            }
            if (updateList != null) {
                // Reused across items; every pass overwrites all three keys, so no value from an
                // earlier item is carried over.
                ContentValues values = new ContentValues();
                for (OccupiedItemInfo info : updateList) {
                    values.put("screen", info.getScreenId());
                    values.put("cellX", info.getCellX());
                    values.put("cellY", info.getCellY());
                    long updateRes = transaction.getSqLiteDatabase().update(tableName, values, "_id= ?",
                            new String[]{String.valueOf(info.getId())});
                    Logger.warnIf(TAG, "doDeleteAndUpdate: update failed", updateRes <= 0);
                }
            }
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "doDeleteAndUpdate: failed");
        }
    }

    /**
     * True when any one of the four values is null; dbIsLegalPosition uses it to reject incomplete
     * inserts.
     */
    static boolean isLackOfPara(String container, String screen, String locationX, String locationY) {
        return container == null || screen == null || locationX == null || locationY == null;
    }
}
