/*
 * Writes a combination entry that sits inside a stack, giving it the stack's screen.
 * addNewHomeItem accepts the entry only when its containerType attribute is exactly "-105" and the
 * inherited mContainer is not negative, then hands the parser to the inherited parse.
 * generateDbValues takes the base class's values and overwrites "screen" with the screen of the
 * row whose _id is mContainer and whose itemType is 11. If that row is not found, no values are
 * produced.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.presetlayout.FormCombinationParser;
import com.huawei.android.launcher.presetlayout.LayoutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理XML中放在stack里的组合配置
 */
public class NewHomeFormCombinationParser extends FormCombinationParser implements INewHomeParser {
    private static final String TAG = "NewHomeFormCombinationParser";

    public NewHomeFormCombinationParser(SQLiteDatabase mDb, DatabaseHelper mDataBaseHelper, LayoutInfo layoutInfo) {
        super(mDataBaseHelper, mDb, layoutInfo);
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err(TAG, "generateDbValues attrs null");
            return Optional.empty();
        }
        Optional<ContentValues> values = super.generateDbValues(attrs);
        if (!values.isPresent()) {
            return values;
        }
        // -1 comes back both when no such row exists and when the query throws.
        long screenId = getCombinationScreen(mContainer);
        if (screenId == -1) {
            Logger.err(TAG, "generateDbValues stack not exist");
            return Optional.empty();
        }
        values.get().put("screen", screenId);
        return values;
    }

    @Override
    public boolean addNewHomeItem(XmlPullParser parser, int containerType) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        String containerConfig = LauncherProvider.getAttributeValue(attrs, "containerType");
        // The attribute must match the string "-105" exactly, so an absent attribute is rejected
        // as well.
        if (!TextUtils.equals(String.valueOf(-105), containerConfig)) {
            Logger.warn(TAG, "addNewHomeItem combination not in stack");
            return false;
        }
        // Only negative containers are rejected; a container of zero passes this check.
        if (mContainer < 0L) {
            Logger.warn(TAG, "addNewHomeItem container not in stack");
            return false;
        }
        return parse(parser);
    }

    private long getCombinationScreen(long containerId) {
        // The id is concatenated into the SQL as a number. Only the first matching row's screen is
        // read, and a SQLiteException is logged and treated like an empty result.
        String selectSql = "select screen from " + mDataBaseHelper.getFavoriteTableName(mLauncherType)
                + " where itemType = 11 and _id = "
                + containerId;
        long screenId = -1;
        try (Cursor cursor = mDatabase.rawQuery(selectSql, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                screenId = cursor.getLong(0);
            }
        } catch (SQLiteException exception) {
            Logger.err(TAG, "getCombinationScreen occurs exception");
        }
        return screenId;
    }
}
