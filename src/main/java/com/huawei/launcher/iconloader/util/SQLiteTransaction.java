/*
 * Wraps one SQLiteDatabase transaction for try-with-resources: construction begins it, commit()
 * marks it successful, and close() ends it, so changes persist only if commit() ran before
 * close(); otherwise they are rolled back.
 */
package com.huawei.launcher.iconloader.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQLiteTransaction class
 *
 */
public class SQLiteTransaction implements AutoCloseable {
    private final SQLiteDatabase mSqlLiteDatabase;

    public SQLiteTransaction(final SQLiteDatabase sqLiteDatabase) {
        mSqlLiteDatabase = sqLiteDatabase;
        mSqlLiteDatabase.beginTransaction();
    }

    @Override
    public void close() {
        mSqlLiteDatabase.endTransaction();
    }

    public void commit() {
        mSqlLiteDatabase.setTransactionSuccessful();
    }

    public SQLiteDatabase getSqLiteDatabase() {
        return mSqlLiteDatabase;
    }

}
