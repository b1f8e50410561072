/*
 * Shared base for the diff operations, holding the database, its helper, the launcher type and the
 * current container id. Subclasses read mContainer after setContainer has been called. They use
 * getStackScreenId to find which screen a stack item lives on.
 */
package com.huawei.android.launcher.presetlayout.diffop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

public class BaseDiffOp implements IDiffOp {
    protected SQLiteDatabase mDatabase;
    protected DatabaseHelper mDataBaseHelper;
    protected long mContainer;
    protected int mLauncherType;

    public BaseDiffOp(DatabaseHelper helper, SQLiteDatabase database, int launcherType) {
        mDataBaseHelper = helper;
        mDatabase = database;
        mLauncherType = launcherType;
    }

    protected long getStackScreenId(long container) {
        // screen of the stack item (itemType 11) with the given id
        String sql = "select " + "screen" + " from "
                + mDataBaseHelper.getFavoriteTableName(mLauncherType)
                + " where " + "itemType" + " = " + 11
                + " and " + "_id" + " = " + container;
        // -1 is returned when no matching stack row exists, the query throws, or the screen value
        // cannot be converted.
        long screenId = -1L;
        try (Cursor cursor = mDatabase.rawQuery(sql, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                screenId = DataProcessUtil.string2Long(cursor.getString(0),
                        -1L);
            }
        } catch (SQLiteException e) {
            Logger.err("BaseDiffOp", "getStackScreenId occurs exception");
        }
        return screenId;
    }

    @Override
    public void setContainer(long container) {
        // Subclasses read this later when placing items into a stack, so it must be set before
        // handleDiffOp runs.
        mContainer = container;
    }
}
