/*
 * Reads the favorites row or rows whose _id matches an item and keeps each row as ContentValues
 * without the icon column. getMonitorMsg formats them for monitor reports. A null item or context,
 * or a failed query, leaves no rows, and the message then reads "DbInfo is null.".
 */
package com.huawei.android.launcher.monitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.utils.Logger;

/*
 * monitor DB info
 */
public class LauncherItemDbInfo {
    /**
     * Columns removed from each row before it is reported.
     */
    private static final String[] UNUSED_FIELDS =
            new String[] {"icon"};

    ContentValues[] mContentValues;

    public LauncherItemDbInfo(ItemInfo info, Context context) {
        if (info == null || context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                    null, "_id=?",
                    new String[] { info.getId() + "" }, null);
            initContentValues(c);
        } catch (Exception e) {
            Logger.info("LauncherItemDbInfo ", "query Exception");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void initContentValues(Cursor cursor) {
        // An empty or null cursor leaves mContentValues null rather than an empty array.
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        final int length = cursor.getCount();
        mContentValues = new ContentValues[length];
        int index = 0;
        ContentValues values;
        while (cursor.moveToNext()) {
            values = LauncherProvider.cursorToContentValues(cursor);
            pickOutUnUsedItem(values);
            mContentValues[index++] = values;
        }
    }

    private void pickOutUnUsedItem(ContentValues values) {
        if (values == null) {
            return;
        }
        for (String field : UNUSED_FIELDS) {
            values.remove(field);
        }
    }

    /**
     * Each row becomes "(values)," so one row gives "(…)," with its trailing comma.
     */
    public String getMonitorMsg() {
        StringBuilder builder = new StringBuilder(512);
        ContentValues value;
        if (mContentValues != null) {
            for (int i = 0; i < mContentValues.length; i++) {
                value = mContentValues[i];
                builder.append("(");
                builder.append(value != null ? value.toString() : "DbInfo is null.");
                builder.append("),");
            }
        } else {
            builder.append("DbInfo is null.");
        }
        return builder.toString();
    }
}
