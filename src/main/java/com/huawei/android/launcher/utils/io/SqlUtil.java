package com.huawei.android.launcher.utils.io;

import android.database.Cursor;

import com.huawei.android.launcher.model.bean.ColumnIndexContainer;

/**
 * Wrap of sql operations.
 */
public class SqlUtil {
    /**
     * Fetch one index of cursor.
     *
     * @param indexContainer
     *            indexContainer
     * @param cursor
     *            cursor
     * @param index
     *            index
     */
    public static void fetchOneIndexOfCursor(ColumnIndexContainer indexContainer, Cursor cursor, String index) {
        if (indexContainer != null && cursor != null && index != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
            // Null arguments skip the lookup without error.
            indexContainer.putFieldIndex(index, cursor.getColumnIndexOrThrow(index));
        }
    }

    /**
     * get container query string.
     *
     * @return String
     */
    public static String getContainerQueryString() {
        // The caller must supply selection args in placeholder order: container, then screen.
        return "container=?";
    }

    /**
     * get screen query string.
     *
     * @return String
     */
    public static String getScreenQueryString() {
        return "container=? and screen=?";
    }
}
