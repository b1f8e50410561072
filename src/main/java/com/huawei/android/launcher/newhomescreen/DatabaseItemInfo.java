/*
 * Carries one launcher item row between a database cursor, a ContentValues map and an
 * OccupiedItemInfo. Container, screen, widget id, icon type, intent string and extend info are
 * kept here, while id, title, cell position, span and item type live in mOccupiedItem.
 * fillItemInfoFromCursor or fillFolderInfo loads the fields, and toContentValues writes them back
 * under the same column names.
 */
package com.huawei.android.launcher.newhomescreen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * this class has attrs of database field and interface to update database
 */
public class DatabaseItemInfo {
    private static final String TAG = "DatabaseItemInfo ";

    /**
     * Created with this object and never replaced, so getOccupiedItem, setCellX and setCellY all
     * act on this one instance.
     */
    private OccupiedItemInfo mOccupiedItem = new OccupiedItemInfo();
    /**
     * The raw intent URI string as stored; the parsed Intent is kept on mOccupiedItem.
     */
    private String mIntentStr;
    private int mContainer;
    private int mScreen;
    private int mAppWidgetId;
    private int mIconType;
    private String mExtendInfo1;

    public OccupiedItemInfo getOccupiedItem() {
        return mOccupiedItem;
    }

    public int getContainer() {
        return mContainer;
    }

    public void setContainer(int container) {
        mContainer = container;
    }

    public int getScreen() {
        return mScreen;
    }

    public void setScreen(int screenId) {
        mScreen = screenId;
    }

    public void setCellX(int cellX) {
        mOccupiedItem.setCellX(cellX);
    }

    public void setCellY(int cellY) {
        mOccupiedItem.setCellY(cellY);
    }

    public String getExtendInfo1() {
        return mExtendInfo1;
    }

    /**
     * translate the update value to ContentValues
     */
    public ContentValues toContentValues() {
        // Most numbers are stored as strings and only _id as a Long; intent, title and
        // extendInfo_1 are stored as they are, so a null stays null.
        ContentValues values = new ContentValues();
        values.put("intent", mIntentStr);
        values.put("container", String.valueOf(mContainer));
        values.put("screen", String.valueOf(mScreen));
        values.put("appWidgetId", String.valueOf(mAppWidgetId));
        values.put("iconType", String.valueOf(mIconType));

        values.put("_id", Long.valueOf(mOccupiedItem.getId()));
        values.put("title", mOccupiedItem.getTitle());
        values.put("cellX", String.valueOf(mOccupiedItem.getCellX()));
        values.put("cellY", String.valueOf(mOccupiedItem.getCellY()));
        values.put("spanX", String.valueOf(mOccupiedItem.getSpanX()));
        values.put("spanY", String.valueOf(mOccupiedItem.getSpanY()));
        values.put("itemType", String.valueOf(mOccupiedItem.getItemType()));
        values.put("extendInfo_1", mExtendInfo1);
        return values;
    }

    /**
     * An empty or null string clears the item's intent; a malformed URI is logged and leaves the
     * intent the item already had.
     */
    private void parseIntent() {
        try {
            mOccupiedItem.setIntent(TextUtils.isEmpty(mIntentStr)
                    ? null : Intent.parseUri(mIntentStr, 0));
        } catch (URISyntaxException exception) {
            Logger.err(TAG, "parseIntent error.");
        }
    }

    public void fillItemInfoFromCursor(Cursor cursor) {
        if (cursor == null) {
            Logger.err(TAG, "fillItemInfoFromCursor failed for invalid params");
            return;
        }
        try {
            // Fields are filled in this order, so if one read throws, the fields before it keep
            // their new values and the rest keep their old ones.
            mIntentStr = cursor.getString(cursor.getColumnIndex("intent"));
            // Parsing right after the read keeps the item's Intent matching mIntentStr.
            parseIntent();
            mContainer = cursor.getInt(cursor.getColumnIndex("container"));
            mScreen = cursor.getInt(cursor.getColumnIndex("screen"));
            mAppWidgetId = cursor.getInt(cursor.getColumnIndex("appWidgetId"));
            mIconType = cursor.getInt(cursor.getColumnIndex("iconType"));
            mExtendInfo1 = cursor.getString(cursor.getColumnIndex("extendInfo_1"));

            mOccupiedItem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            mOccupiedItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            mOccupiedItem.setCellX(cursor.getInt(cursor.getColumnIndex("cellX")));
            mOccupiedItem.setCellY(cursor.getInt(cursor.getColumnIndex("cellY")));
            mOccupiedItem.setSpanX(cursor.getInt(cursor.getColumnIndex("spanX")));
            mOccupiedItem.setSpanY(cursor.getInt(cursor.getColumnIndex("spanY")));
            mOccupiedItem.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
        } catch (IllegalArgumentException exception) {
            Logger.err(TAG, "fillItemInfoFromCursor cursor lack info.");
        } catch (IllegalStateException exception) {
            Logger.err(TAG, "fillItemInfoFromCursor cursor initialized error");
        } catch (Exception exception) {
            Logger.err(TAG, "fillItemInfoFromCursor meet error");
        }
    }

    @Override
    public String toString() {
        String format = "Container:%d, Screen:%d, OccupiedItem:%s, extendInfo:%s";
        return String.format(Locale.ROOT, format, mContainer, mScreen, mOccupiedItem, mExtendInfo1);
    }

    /**
     * fill Folder Info
     */
    public void fillFolderInfo(ContentValues values) {
        if (values == null) {
            return;
        }
        // getAsInteger returns null for a missing key, and unboxing that null into an int throws,
        // so every key read here must be present; intent and iconType are not read and keep their
        // earlier values.
        mContainer = values.getAsInteger("container");
        mScreen = values.getAsInteger("screen");
        mAppWidgetId = values.getAsInteger("appWidgetId");
        mExtendInfo1 = values.getAsString("extendInfo_1");

        // _id is read through getAsInteger here, whereas the cursor path reads it with getLong.
        mOccupiedItem.setId(values.getAsInteger("_id").intValue());
        mOccupiedItem.setTitle(values.getAsString("title"));
        mOccupiedItem.setCellX(values.getAsInteger("cellX"));
        mOccupiedItem.setCellY(values.getAsInteger("cellY"));
        mOccupiedItem.setSpanX(values.getAsInteger("spanX"));
        mOccupiedItem.setSpanY(values.getAsInteger("spanY"));
        mOccupiedItem.setItemType(values.getAsInteger("itemType"));
    }
}
