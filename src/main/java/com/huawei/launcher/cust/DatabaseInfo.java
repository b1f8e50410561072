package com.huawei.launcher.cust;

import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;

/**
 * Where a customised layout is written: the launcher database, the favorites table of a launcher
 * type (standard, drawer, simple ...), and the provider that hands out new item ids. Without a
 * table name set, the table is that of the launcher type.
 */
public class DatabaseInfo {
    private SQLiteDatabase mDatabase;
    private String mTableName;
    private int mLauncherType;
    private LauncherProvider mProvider;

    public DatabaseInfo() {
        this(null, null, Settings.getLauncherType());
    }

    public DatabaseInfo(SQLiteDatabase database, String tableName) {
        this(database, tableName, Settings.getLauncherType());
    }

    public DatabaseInfo(SQLiteDatabase database, String tableName, int launcherType) {
        mDatabase = database;
        mTableName = tableName;
        mLauncherType = launcherType;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void setDatabase(SQLiteDatabase database) {
        mDatabase = database;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public String getTableName() {
        return mTableName != null ? mTableName : CustUtils.getFavoriteTableName(mLauncherType);
    }

    public int getLauncherType() {
        return mLauncherType;
    }

    public void setLauncherType(int launcherType) {
        mLauncherType = launcherType;
    }

    public LauncherProvider getProvider() {
        return mProvider;
    }

    public void setProvider(LauncherProvider provider) {
        mProvider = provider;
    }
}
