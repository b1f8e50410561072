/*
 * Holds one launcher item's id, screen, title, grid cell, span, item type and launch intent,
 * filled from the current row of a database cursor or set field by field. fillItemInfoFromCursor
 * reads the columns in a fixed order and stops at the first missing column or unparsable intent.
 * Fields read before that point keep their new values, and later ones keep whatever they held
 * before. Such errors are logged, not thrown, so a caller cannot tell a partly filled item from a
 * complete one. toString formats every field with Locale.ROOT for log output.
 */
package com.huawei.launcher.cust;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * This is the implementation class of occupied item info.
 */
public class OccupiedItemInfo {
    private int mCellX;
    private int mCellY;
    private long mId;
    private Intent mIntent;
    private int mItemType;
    private long mScreenId;
    private int mSpanX;
    private int mSpanY;
    private String mTitle;

    /**
     * Fills this item from the current row of the cursor.
     */
    public void fillItemInfoFromCursor(Cursor cursor) {
        // A null cursor leaves every field unchanged.
        if (cursor == null) {
            Logger.err("OccupiedItemInfo ", "fillItemInfoFromCursor failed for invalid params");
            return;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, and
            // the catch below takes it. For example, a cursor without "title" still sets id and
            // screen, but title, cells, spans, type and intent are not read.
            setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            mScreenId = cursor.getLong(cursor.getColumnIndexOrThrow("screen"));
            setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
            setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
            setSpanX(cursor.getInt(cursor.getColumnIndexOrThrow("spanX")));
            setSpanY(cursor.getInt(cursor.getColumnIndexOrThrow("spanY")));
            setItemType(cursor.getInt(cursor.getColumnIndexOrThrow("itemType")));
            final String intentDescription = cursor.getString(cursor.getColumnIndexOrThrow(
                    "intent"));
            // A null or empty intent column keeps the previous mIntent rather than clearing it.
            if (!TextUtils.isEmpty(intentDescription)) {
                // A malformed URI makes parseUri throw URISyntaxException, leaving mIntent
                // unchanged. Because the intent is read last, every other field has already been
                // set by then.
                final Intent intent = Intent.parseUri(intentDescription, 0);
                setIntent(intent);
            }
        } catch (URISyntaxException e) {
            Logger.err("OccupiedItemInfo ", "fillItemInfoFromCursor parse exception.");
        } catch (IllegalArgumentException e) {
            Logger.err("OccupiedItemInfo ", "fillItemInfoFromCursor cursor lack info.");
        }
    }

    /**
     * toString interface
     */
    @Override
    public String toString() {
        // The four Cell numbers are, in order, cellX, cellY, spanX and spanY.
        return String.format(Locale.ROOT, "Id:%d, Screen:%d, Title:%s, Item Type:%d, Cell(%d, %d, %d, %d), Intent:%s",
                mId, mScreenId, mTitle, mItemType, mCellX, mCellY, mSpanX, mSpanY, mIntent);
    }

    /**
     * getter interface
     */
    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public long getId() {
        return mId;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public int getItemType() {
        return mItemType;
    }

    public long getScreenId() {
        return mScreenId;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * setter interface
     */
    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public void setSpanX(int spanX) {
        mSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
