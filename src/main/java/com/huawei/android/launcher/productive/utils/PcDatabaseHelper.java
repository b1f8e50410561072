/*
 * Wraps the launcher DatabaseHelper for the PC launcher. It hands out PC screen ids from an
 * in-memory counter, checks and creates tables, lists table names, and copies rows between tables
 * through the content provider. The counter mMaxPcScreenId starts at -1 and is seeded once in the
 * constructor from the largest workspace_screens id. It is read and written only under
 * MAX_PC_SCREEN_ID_LOCK. generateNewPcScreenId throws until seeding has set a non-negative value,
 * and checkWorkspaceScreenTable or updateMaxPcScreenId can reset the counter afterwards.
 */
package com.huawei.android.launcher.productive.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.productive.PcLauncherDataRecover;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PcDatabaseHelper {

    private final DatabaseHelper mDatabaseHelper;
    private Context mContext;
    /**
     * The lock is static, so all instances serialize counter access through one monitor, even
     * though each instance keeps its own counter.
     */
    private static final Object MAX_PC_SCREEN_ID_LOCK = new Object();
    /**
     * -1 means not yet initialized; any value below 0 makes generateNewPcScreenId throw.
     */
    private long mMaxPcScreenId = -1;

    public PcDatabaseHelper(DatabaseHelper databaseHelper, Context context) {
        mDatabaseHelper = databaseHelper;
        mContext = context;
        initMaxIds();
    }

    /**
     * Without a helper the counter is set to 0, so generated ids still start at 1. With a helper
     * it is seeded from the database only if it is still -1.
     */
    private void initMaxIds() {
        if (mDatabaseHelper == null) {
            Logger.err("PcDatabaseHelper ", "initMaxIds error, databaseHelper is null");
            synchronized (MAX_PC_SCREEN_ID_LOCK) {
                mMaxPcScreenId = 0;
            }
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        synchronized (MAX_PC_SCREEN_ID_LOCK) {
            if (mMaxPcScreenId == -1) {
                mMaxPcScreenId = initializeMaxPcScreenId(db);
                Logger.info("PcDatabaseHelper ", "mMaxPcScreenId " + mMaxPcScreenId);
            }
        }
    }

    /**
     * generate new pc launcher screen id.
     * @return long
     */
    public long generateNewPcScreenId() {
        synchronized (MAX_PC_SCREEN_ID_LOCK) {
            if (mMaxPcScreenId < 0) {
                Logger.warn("PcDatabaseHelper ", "generateNewPcScreenId warn, mMaxPcScreenId is invalid.");
                throw new LauncherDataException("Error: max screen id was not initialized");
            }
            // Pre-increment: with a counter of 5 the call returns 6, and the counter keeps 6.
            mMaxPcScreenId += 1;
            return mMaxPcScreenId;
        }
    }

    /**
     * Overwrites the counter under the lock with no range check, so a negative value makes the
     * next generateNewPcScreenId throw.
     */
    public void updateMaxPcScreenId(long maxId) {
        synchronized (MAX_PC_SCREEN_ID_LOCK) {
            mMaxPcScreenId = maxId;
        }
    }

    /**
     * Check the quantity of normal favorites table, create table if not exists.
     * @param launcherType The value of launcherType.
     */
    public void checkNormalFavoritesTable(int launcherType) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String tableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        Logger.ii("PcDatabaseHelper ", "checkNormalFavoritesTable - tableName :" + tableName);

        // A count of -1 is treated as a missing table, and only that case leads to creating it.
        int tableRowCount = mDatabaseHelper.getTableContent(tableName, db);
        Logger.ii("PcDatabaseHelper ", "checkNormalFavoritesTable - tableRowCount: " + tableRowCount);

        if (tableRowCount == -1) {
            Logger.warn("PcDatabaseHelper ", "checkNormalFavoritesTable table not exist");
            String tableCreator = mDatabaseHelper.getFavoriteTableName(launcherType);
            mDatabaseHelper.createNormalFavoriteTableDynamic(db, tableCreator);
        }
    }

    /**
     * Count the workspace screens of a launcherType, reset the max pc screen id if there are none.
     * @param launcherType The value of launcherType.
     */
    public void checkWorkspaceScreenTable(int launcherType) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Counts workspace_screens rows for the given launcherType, which is bound as a string
        // argument.
        String selectTableSql = "SELECT COUNT(_id) FROM workspace_screens where launcherType =?";
        int tableRowCount = mDatabaseHelper.getTableContent(selectTableSql,
                db, new String[] {String.valueOf(launcherType)});
        // Only an empty result resets the counter, so the next generated id becomes 1; a -1 result
        // is logged and leaves the counter unchanged.
        if (tableRowCount == -1) {
            Logger.warn("PcDatabaseHelper ", "checkWorkspaceScreenTable table not exist");
        } else if (tableRowCount == 0) {
            Logger.warn("PcDatabaseHelper ", "checkWorkspaceScreenTable table is empty");
            // reset mMaxPcScreenId when workspace_screens has no rows for this launcherType
            synchronized (MAX_PC_SCREEN_ID_LOCK) {
                mMaxPcScreenId = 0;
            }
        } else {
            Logger.info("PcDatabaseHelper ", "checkWorkspaceScreenTable tableRowCount " + tableRowCount);
        }
    }

    /**
     * initialize max pc launcher screen id.
     * @param db SQLiteDatabase.
     * @return long
     */
    private long initializeMaxPcScreenId(SQLiteDatabase db) {
        String tableAll = "workspace_screens";
        // row count of workspace_screens, -1 if the table does not exist
        int allTableContent = mDatabaseHelper.getTableContent(tableAll, db);
        // without a workspace_screens table, start from 0
        if (allTableContent == -1) {
            Logger.warn("PcDatabaseHelper ", "initializeMaxPcScreenId workspace_screens is empty");
            return 0;
        }

        // -1 survives only when the cursor yields no row, and in that case the method throws
        // below.
        long id = -1;
        StringBuilder maxScreenIdHql = new StringBuilder();
        maxScreenIdHql.append("SELECT MAX(").append("_id)");
        maxScreenIdHql.append(" FROM ");
        maxScreenIdHql.append(tableAll);
        maxScreenIdHql.append(" WHERE ");
        maxScreenIdHql.append("launcherType");
        maxScreenIdHql.append(" = ?");
        // splice query sentence
        Cursor c = db.rawQuery(maxScreenIdHql.toString(), new String[]{String.valueOf(6)});
        if (c != null && c.moveToNext()) {
            id = c.getLong(0);
        }

        if (c != null) {
            c.close();
        }

        if (id == -1) {
            // mMaxScreenId is unacquired
            throw new LauncherDataException("Error: could not query max screen maxPcScreenId");
        }
        return id;
    }

    /**
     * get all table name.
     * @return List<String>
     */
    public List<String> getAllTableName() {
        List<String> allTableName = new ArrayList<String>();
        // guard against a null database helper or database
        if (mDatabaseHelper == null || mDatabaseHelper.getWritableDatabase() == null) {
            return allTableName;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            // Reads every table name from sqlite_master, sorted by name. Any failure is logged,
            // and the names collected up to that point are returned.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=\'table\' order by name", null);
            // The first moveToNext positions the cursor on the first row; the loop then reads and
            // advances until it passes the last row.
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    allTableName.add(name);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.err("PcDatabaseHelper ", "getAllTableName cursor Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTableName;
    }

    /**
     * transfer data from one table to another.
     * @param fromTable String.
     * @param toTable String.
     */
    public void transferData(String fromTable, String toTable) {
        if (TextUtils.isEmpty(fromTable) || TextUtils.isEmpty(toTable)) {
            Logger.warn("PcDatabaseHelper ", "transferData warn, fromTable or toTable is empty.");
            return;
        }

        if (mContext == null) {
            Logger.warn("PcDatabaseHelper ", "transferData warn, mContext is null.");
            return;
        }

        ContentResolver resolver = mContext.getContentResolver();
        // The source rows are read through the launcher settings content provider, not by a direct
        // SQLite query.
        Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/"
                + fromTable + "?notify=true");
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int totalCount = cursor.getCount();
                Logger.info("PcDatabaseHelper ", "transferData totalCount:" + totalCount);
                // The destination URI carries the source row count, e.g. 12 rows give TOTALCNT=12.
                // It is built once, before any row is copied.
                Uri destUri = Uri.parse("content://com.huawei.android.launcher.settings/"
                        + toTable + "?notify=false&&TOTALCNT=" + totalCount);
                // Static recovery state is reset once before the loop; each row is then converted
                // and recovered in turn against the same destination URI.
                PcLauncherDataRecover.resetStaticData();
                while (cursor.moveToNext()) {
                    // A failing row is logged and skipped, so one bad row does not stop the
                    // remaining rows from being copied.
                    try {
                        ContentValues contentValues = LauncherProvider.cursorToContentValues(cursor);
                        PcLauncherDataRecover.getInitParamData(destUri, true);
                        PcLauncherDataRecover.recoverData(contentValues, true);
                    } catch (Exception e) {
                        Logger.warn("PcDatabaseHelper ", " transferData has exception...", e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("PcDatabaseHelper ", " transferData has exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delegates to DatabaseHelper and does nothing when no helper was supplied.
     */
    public void clearTable(String tableName, boolean isPcLauncherClear) {
        if (mDatabaseHelper == null) {
            Logger.warn("PcDatabaseHelper ", "clearTable warn, mDatabaseHelper is null.");
            return;
        }

        mDatabaseHelper.clearTable(tableName, isPcLauncherClear);
    }

    /**
     * Delegates to DatabaseHelper's own initMaxIdPcHome; this does not touch mMaxPcScreenId.
     */
    public void initMaxIdPcHome() {
        if (mDatabaseHelper == null) {
            Logger.warn("PcDatabaseHelper ", "initMaxIdPcHome warn, mDatabaseHelper is null.");
            return;
        }

        mDatabaseHelper.initMaxIdPcHome();
    }
}
