/*
 * Wraps ContentValues so typed reads return a caller-supplied default instead of null when a key
 * is missing or its value cannot be converted.
 */
package com.huawei.android.launcher;

import android.content.ContentValues;

import com.huawei.android.launcher.utils.Logger;

/**
 * Easy way to use Integer, long from ContentValues
 *
 */
public class ContentValuesProxy {
    private ContentValues mValues;

    public ContentValuesProxy(ContentValues values) {
        if (values == null) {
            // Fall back to an empty object so lookups return the defaults.
            Logger.warn("Create ContentValuesProxy use null values.");
            mValues = new ContentValues();
            return;
        }
        mValues = values;
    }

    public Integer getAsInteger(String key, Integer defValue) {
        // ContentValues.getAsInteger gives null for an absent key, a null value or a failed
        // conversion; each case falls back to defValue, which may itself be null.
        Integer value = mValues.getAsInteger(key);
        return value != null ? value : defValue;
    }

    public Long getAsLong(String key, Long defValue) {
        Long value = mValues.getAsLong(key);
        return value != null ? value : defValue;
    }

    public String getAsString(String key, String defValue) {
        String value = mValues.getAsString(key);
        return value != null ? value : defValue;
    }
}
