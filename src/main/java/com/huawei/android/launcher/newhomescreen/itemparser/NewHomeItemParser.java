/*
 * Base for item parsers. It holds the database, the table helper, the context and the screen
 * loader, all supplied at construction, plus the mIsFromOta flag. The flag starts false and
 * changes only through setIsFromOta, and subclasses read it to choose OTA behavior, so it should
 * be set before any parsing.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;

public abstract class NewHomeItemParser implements INewHomeParser {
    protected SQLiteDatabase mDb;

    protected DatabaseHelper mDatabaseHelper;

    protected ChangeHomeScreenLoader mOtaScreenLoader;

    /**
     * When true, subclasses skip package translation and the insertion of icons that have no
     * existing row.
     */
    protected boolean mIsFromOta;

    protected Context mContext;

    public NewHomeItemParser(SQLiteDatabase db, DatabaseHelper databaseHelper,
            Context context, ChangeHomeScreenLoader otaLoader) {
        mDb = db;
        mDatabaseHelper = databaseHelper;
        mContext = context;
        mOtaScreenLoader = otaLoader;
    }

    public void setIsFromOta(boolean fromOta) {
        this.mIsFromOta = fromOta;
    }
}
