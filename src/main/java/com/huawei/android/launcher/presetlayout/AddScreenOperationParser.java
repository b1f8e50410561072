/*
 * Places its children on a new screen after the last one used on the desktop, without inserting a
 * row of its own. parse computes that screen into mScreen and then runs traverseParse with the
 * container from LayoutInfo, so every child is parsed into that container on the new screen.
 * Validation and generateDbValues are bypassed by this parse.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * add screen operation parser
 *
 */
public class AddScreenOperationParser extends AbsMultiInfoParser {
    private static final String TAG = "AddScreenOperationParser ";

    /**
     * AddScreenOperationParser construction
     *
     * @param databaseHelper data helper
     * @param database       database
     * @param layoutInfo     layaout information
     */
    public AddScreenOperationParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        super(databaseHelper, database, layoutInfo);
        // Replaces the -1 set by the superclass, so children use the layout's container rather
        // than an id of an inserted row.
        mContainerId = layoutInfo.getContainer();
    }

    @Override
    public boolean isInfoValid(XmlPullParser xmlPullParser) {
        return true;
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        return Optional.empty();
    }

    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        // Must run before traverseParse, because each child LayoutInfo reads mScreen when it is
        // built.
        mScreen = getCurrentMaxScreen();
        if (!traverseParse(mContainerId, xmlPullParser)) {
            Logger.warn(TAG, " all child info not valid");
            return false;
        }

        return true;
    }

    /**
     * Returns one past the highest screen among rows in container -100. Example: rows on screens 0
     * to 3 give 4. With no such rows MAX yields NULL, and when that converts to the -1 fallback,
     * or on an SQLiteException, the result is 0.
     */
    private long getCurrentMaxScreen() {
        long maxScreen = -1;
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        Cursor cursor = null;
        try (SQLiteTransaction tr = new SQLiteTransaction(mDatabase)) {
            String sql = "select Max(screen) from " + tableName + " where container = -100";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                maxScreen = DataProcessUtil.string2Long(cursor.getString(0), -1L);
            }
            // Commit is reached only when the query raised no exception; the cursor is closed in
            // finally either way.
            tr.commit();
        } catch (SQLiteException e) {
            Logger.info(TAG, "getCurrentMaxScreen occurs exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.info(TAG, " getCurrentMaxScreen:" + maxScreen);
        return maxScreen + 1;
    }
}
