/*
 * Wraps one table in a lazily opened SQLite database. Writes and deletes log SQLite errors and
 * return, while queries pass them to the caller. The helper is built from the caller's table name
 * and CREATE statement. Any change of schema version drops the table and creates it anew, so all
 * rows are lost.
 */
package com.huawei.launcher.iconloader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.android.launcher.utils.Logger;

/**
 * A cache database of one table, made by the caller's CREATE statement; on a version change or a
 * damaged file the table is dropped and made again, since a cache can always be refilled.
 */
public class SQLiteCacheHelper {
    private static final String TAG = "SQLiteCacheHelper";

    private final String mTableName;

    private final MySQLiteOpenHelper mOpenHelper;

    public SQLiteCacheHelper(Context context, String name, int version, String tableName, String createSql) {
        mTableName = tableName;
        mOpenHelper = new MySQLiteOpenHelper(context, name, version, tableName, createSql);
    }

    public SQLiteOpenHelper getMySQLiteOpenHelper() {
        return mOpenHelper;
    }

    /**
     * With CONFLICT_REPLACE, a row whose primary key matches an existing one replaces that row
     * rather than failing.
     */
    public void insertOrReplace(ContentValues values) {
        try {
            // The first getWritableDatabase call opens the file, running onCreate or onUpgrade
            // then, so an open failure is caught here too.
            mOpenHelper.getWritableDatabase().insertWithOnConflict(mTableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            Logger.err(TAG, "insertOrReplace failed: " + e.getMessage());
        }
    }

    /**
     * A failed delete is only logged, so the rows stay and the caller is not told.
     */
    public void delete(String whereClause, String[] whereArgs) {
        try {
            mOpenHelper.getWritableDatabase().delete(mTableName, whereClause, whereArgs);
        } catch (SQLiteException e) {
            Logger.err(TAG, "delete failed: " + e.getMessage());
        }
    }

    /**
     * Unlike the writes, this does not catch SQLiteException, so callers must catch it and close
     * the returned cursor.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs) {
        return mOpenHelper.getReadableDatabase().query(mTableName, columns, selection, selectionArgs, null, null, null);
    }

    private static final class MySQLiteOpenHelper extends SQLiteOpenHelper {
        private final String mTableName;

        private final String mCreateSql;

        MySQLiteOpenHelper(Context context, String name, int version, String tableName, String createSql) {
            // No cursor factory is given, and the database is not opened until first used.
            super(context, name, null, version);
            mTableName = tableName;
            mCreateSql = createSql;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(mCreateSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both upgrade and downgrade drop the table and recreate it, so a version mismatch in
            // either direction discards all cached rows.
            rebuild(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            rebuild(db);
        }

        private void rebuild(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + mTableName);
            onCreate(db);
        }
    }
}
