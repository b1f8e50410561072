/*
 * Base for parsers that insert exactly one favorites row per element with no children. Subclasses
 * build the values, and insertToDb gives them a new _id and writes them.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.utils.Logger;

/**
 * Abstract single information parser, parse single attribute such as shortcut
 * and widget
 *
 */
abstract class AbsSingleInfoParser extends BaseXmlParser {
    private static final String TAG = "AbsSingleInfoParser ";

    AbsSingleInfoParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        super(databaseHelper, database, layoutInfo);
    }

    /**
     * Unlike AbsMultiInfoParser, the generated id is not kept, since no child rows refer to it.
     * Null arguments throw, and the result is true unless the insert returns -1.
     */
    public boolean insertToDb(int launcherType, SQLiteDatabase db, ContentValues values) {
        if (mDataBaseHelper == null || db == null || values == null) {
            throw new LauncherDataException("AbsSingleInfoParser dbInsertAndCheck param is null.");
        }

        long newId = mDataBaseHelper.generateNewId(launcherType);
        values.put("_id", newId);
        Logger.info(TAG, "insert db values:" + values);
        return DatabaseUtils.dbInsertAndCheck(db, mDataBaseHelper.getFavoriteTableName(launcherType), null,
            values) != -1;
    }
}
