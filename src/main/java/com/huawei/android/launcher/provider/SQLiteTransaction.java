/*
 * Wraps an SQLiteDatabase transaction for try-with-resources: the constructor begins it, commit
 * only marks it successful, and close ends it, committing if marked and otherwise rolling back.
 */
package com.huawei.android.launcher.provider;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteTransaction implements AutoCloseable {
    private final SQLiteDatabase mSqLiteDb;

    public SQLiteTransaction(SQLiteDatabase db) {
        mSqLiteDb = db;
        mSqLiteDb.beginTransaction();
    }

    @Override
    public void close() {
        mSqLiteDb.endTransaction();
    }

    /**
     * 标记事务成功，在close时提交
     */
    public void commit() {
        mSqLiteDb.setTransactionSuccessful();
    }

    public SQLiteDatabase getSqLiteDatabase() {
        return mSqLiteDb;
    }
}
