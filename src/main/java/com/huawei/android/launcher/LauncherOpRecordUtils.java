package com.huawei.android.launcher;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

/**
 * The record of changes to the home-screen layout (table "operation_records": op_type, op_time,
 * item_id, content), kept for the system's remote log while that log is on
 * ("hiview_remote_log_state"); records older than a week are dropped.
 */
public final class LauncherOpRecordUtils {
    private static final String TAG = "LauncherOpRecordUtils";

    private static final String TABLE = "operation_records";

    private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private LauncherOpRecordUtils() {
    }

    /**
     * The favorites table of the current layout, whose inserts are recorded.
     */
    public static String getTableName() {
        return CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getFavoriteTableName();
    }

    /**
     * Fills a record of the operation on the item values.
     */
    public static void setOpValue(ContentValues record, ContentValues values, LauncherOpRecord.LauncherOpTypes opType,
            long rowId) {
        long itemId = rowId;
        if (itemId < 0 && values != null && values.getAsLong("_id") != null) {
            itemId = values.getAsLong("_id");
        }
        record.put("op_type", opType == null ? "" : opType.name());
        record.put("op_time", System.currentTimeMillis());
        record.put("item_id", itemId);
        record.put("content", values == null ? "" : values.toString());
    }

    /**
     * Drops the records older than a week, off the main thread.
     */
    public static void setTimeTask() {
        ThreadPoolManager.executeRunnable(() -> {
            try {
                SQLiteDatabase db = LauncherApplication.getActiveInstance().getLauncherProvider()
                        .getDatabaseHelper().getWritableDatabase();
                int deleted = db.delete(TABLE, "op_time < ?",
                        new String[]{Long.toString(System.currentTimeMillis() - KEEP_MILLIS)});
                Logger.info(TAG, "old operation records dropped: " + deleted);
            } catch (RuntimeException e) {
                Logger.warn(TAG, "drop old operation records failed: " + e.getMessage());
            }
        });
    }

    /**
     * Follows the system's remote log switch; when it is turned off the records are dropped.
     */
    public static class SystemHiViewObserver extends ContentObserver {
        public SystemHiViewObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LauncherApplication app = LauncherApplication.getActiveInstance();
            if (app == null) {
                return;
            }
            boolean isOn = Settings.Global.getInt(app.getContentResolver(), "hiview_remote_log_state", 0) == 1;
            Logger.info(TAG, "remote log state changed: " + isOn);
            if (!isOn) {
                ThreadPoolManager.executeRunnable(() -> {
                    try {
                        app.getLauncherProvider().getDatabaseHelper().getWritableDatabase().delete(TABLE, null, null);
                    } catch (RuntimeException e) {
                        Logger.warn(TAG, "drop operation records failed: " + e.getMessage());
                    }
                });
            }
        }
    }
}
