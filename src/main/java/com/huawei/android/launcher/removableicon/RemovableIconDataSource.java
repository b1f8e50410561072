/*
 * Stores per-package removable icon records in a SQLite table named "removable", reached through a
 * private SQLiteOpenHelper that creates the table when the database file is first made. Add,
 * remove, update and state-update each open the writable database, write by the package column,
 * and log failures instead of throwing. The Async variants run those same methods on the shared
 * thread pool and give the caller no result. getInfoList reads every row back into
 * RemovableIconInfo objects. toContentValues and cursorToList are the only places that map between
 * object fields and table columns.
 */
package com.huawei.android.launcher.removableicon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.HwSfpPolicyUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

public class RemovableIconDataSource {
    private static final String TAG = "RemovableIconDataSource";
    /**
     * The database is opened lazily: the first getWritableDatabase call creates the file and
     * table, and later calls reuse it.
     */
    private final DatabaseOpenHelper mDatabaseHelper;

    public RemovableIconDataSource(final Context context) {
        this.mDatabaseHelper = new DatabaseOpenHelper(context);
    }

    /**
     * elapsedRealtime is monotonic time since boot, so a difference of two readings is a duration
     * unaffected by clock changes; it is used only to log costs.
     */
    private long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * add a removable icon record to database
     *
     * @param info the app info
     */
    public void addInfoAsync(final RemovableIconInfo info) {
        // Returns at once; any failure inside addInfo is only logged on the pool thread.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> this.addInfo(info),
                "RemovableIconDataSource.addInfoAsync"));
    }

    /**
     * Inserts a full row with all five data columns; the table has no unique constraint on
     * package, so adding the same package twice leaves two rows.
     */
    public void addInfo(final RemovableIconInfo info) {
        if (info == null) {
            Logger.warn(TAG, "addInfo: invalid args");
            return;
        }
        try {
            final SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, hence the
            // negative check.
            if (db.insert("removable", null, toContentValues(info, false)) < 0) {
                Logger.err(TAG, "addInfo: failed to insert " + info.getPackage());
            }
        } catch (final SQLiteException sQLiteException) {
            Logger.err(TAG,"addInfo: sqlite exception");
        } catch (final Exception exception) {
            Logger.err(TAG,"addInfo: failed");
        }
    }

    /**
     * remove a removable icon record from database
     *
     * @param info the app info
     */
    public void removeInfo(final RemovableIconInfo info) {
        if (info == null) {
            Logger.warn(TAG, "removeInfo: invalid args");
            return;
        }
        try {
            final SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
            if (db.delete("removable", "package=?", new String[]{
                    info.getPackage()}) < 0) {
                Logger.err(TAG, "removeInfo: failed to delete " + info.getPackage());
            }
        } catch (final SQLiteException sQLiteException) {
            Logger.err(TAG, "removeInfo: sqlite exception");
        } catch (final Exception exception) {
            Logger.err(TAG, "removeInfo: failed");
        }
    }

    /**
     * update a removable icon record from database
     *
     * @param info the app info
     */
    public void updateInfoAsync(final RemovableIconInfo info) {
        // Runs updateInfo on the pool and returns immediately.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> this.updateInfo(info),
                "RemovableIconDataSource.updateInfoAsync"));
    }

    /**
     * update removable icon records in database, one by one on one background task
     *
     * @param infoList the app infos
     */
    public void updateInfoListAsync(final List<RemovableIconInfo> infoList) {
        // A null list is ignored without logging.
        if (infoList == null) {
            return;
        }
        // Copying the list means later changes to the caller's list do not affect the task, but
        // the RemovableIconInfo objects inside are the same instances.
        final List<RemovableIconInfo> infos = new ArrayList<>(infoList);
        // The updates run one after another in list order on a single task; a null element is
        // skipped by updateInfo's own null check.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> infos.forEach(this::updateInfo),
                "RemovableIconDataSource.updateInfoListAsync"));
    }

    /**
     * Rewrites all columns of every row with this package; if no row exists nothing is inserted
     * and nothing is logged, so a new package needs addInfo first.
     */
    public void updateInfo(final RemovableIconInfo info) {
        if (info == null) {
            Logger.warn(TAG, "updateInfo: invalid args");
            return;
        }
        try {
            final SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
            if (db.update("removable", toContentValues(info, false), "package=?", new String[]{
                    info.getPackage()}) < 0) {
                Logger.err(TAG, "updateInfo: failed to update " + info.getPackage());
            }
        } catch (final SQLiteException sQLiteException) {
            Logger.err(TAG, "updateInfo: sqlite exception");
        } catch (final Exception exception) {
            Logger.err(TAG, "updateInfo: failed");
        }
    }

    /**
     * get removable icon record list from database
     */
    public List<RemovableIconInfo> getInfoList() {
        // The logged cost is taken before cursorToList runs, so it excludes reading the rows.
        final long now = currentTime();
        // A query with all-null arguments returns every column of every row; try-with-resources
        // closes the cursor after cursorToList has copied the rows out.
        try (final Cursor cursor = this.mDatabaseHelper.getWritableDatabase()
                .query("removable", null, null, null, null, null, null)) {
            Logger.info(TAG, "getInfoList: cost " + (this.currentTime() - now));
            return cursorToList(cursor);
        } catch (final SQLiteException sQLiteException) {
            Logger.err(TAG,"getInfoList: sqlite exception");
        } catch (final Exception exception) {
            Logger.err(TAG,"getInfoList: exception");
        }
        // Reached only after an exception; like the empty case in cursorToList, this list is
        // immutable, so callers must not add to the result.
        return Collections.emptyList();
    }

    /**
     * update the state of a removable icon record in database
     *
     * @param info the app info
     */
    public void updateStateAsync(final RemovableIconInfo info) {
        // Runs updateState on the pool; only the state column changes.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> this.updateState(info),
                "RemovableIconDataSource.updateStateAsync"));
    }

    /**
     * Leaves the package, online, local and flag columns as stored and rewrites only state for
     * matching rows.
     */
    private void updateState(final RemovableIconInfo info) {
        if (info == null) {
            return;
        }
        try {
            final long now = this.currentTime();
            final SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
            final int updatedRows = db.update("removable",
                    toContentValues(info, /* update state only */ true),
                    "package=?",
                    new String[]{info.getPackage()});
            // updatedRows is 0 when no row exists for the package, which is how a missing record
            // shows up here.
            Logger.info(TAG, "updateState: " + info + "; updatedRows " + updatedRows + "; cost "
                    + (this.currentTime() - now));
        } catch (final SQLiteException sQLiteException) {
            Logger.err(TAG, "updateState: sqlite exception");
        } catch (final Exception exception) {
            Logger.err(TAG, "updateState: failed");
        }
    }

    /**
     * With updateState true the values hold only "state", for example {state=1}; with false they
     * hold package, online, local, flag and state.
     */
    private static ContentValues toContentValues(final RemovableIconInfo info, final boolean updateState) {
        final ContentValues contentValues = new ContentValues();
        if (!updateState) {
            contentValues.put("package", info.getPackage());
            contentValues.put("online", info.getOnlinePackage());
            contentValues.put("local", info.getLocalPackage());
            contentValues.put("flag", info.getFlags());
        }
        contentValues.put("state", info.getState());
        return contentValues;
    }

    private static List<RemovableIconInfo> cursorToList(final Cursor cursor) {
        // A null cursor or one with no rows gives an immutable empty list.
        if (cursor == null || cursor.getCount() <= 0) {
            return Collections.emptyList();
        }
        final List<RemovableIconInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Rows with a null package, or a cursor without that column, are skipped entirely.
            final Optional<String> pkg = getStringFromCursor(cursor, "package");
            if (!pkg.isPresent()) {
                continue;
            }
            final Optional<String> onlinePkg = getStringFromCursor(cursor, "online");
            final Optional<String> localPkg = getStringFromCursor(cursor, "local");
            // A missing flag column yields 0 flags.
            final int flags = getIntFromCursor(cursor, "flag").orElse(0);
            // missing or unknown states fall back to state 2
            final int state = getIntFromCursor(cursor, "state").orElse(2);
            final RemovableIconInfo iconInfo = new RemovableIconInfo(pkg.get());
            iconInfo.setOnlinePackage(onlinePkg.orElse(null));
            iconInfo.setLocalPackage(localPkg.orElse(null));
            // Flags are added to the freshly built object rather than assigned directly.
            iconInfo.addFlags(flags);
            iconInfo.setState(isValidState(state)
                    ? state
                    : 2);
            list.add(iconInfo);
        }
        return list;
    }

    /**
     * Empty when the column does not exist (index -1) or when its value is null.
     */
    private static Optional<String> getStringFromCursor(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index >= 0
                ? Optional.ofNullable(cursor.getString(index))
                : Optional.empty();
    }

    /**
     * Empty only when the column does not exist; a present column always yields an int.
     */
    private static OptionalInt getIntFromCursor(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index >= 0
                ? OptionalInt.of(cursor.getInt(index))
                : OptionalInt.empty();
    }

    /**
     * Only 1 and 2 are accepted; a stored 0 or 3 fails here and cursorToList stores 2 instead.
     */
    private static boolean isValidState(int state) {
        return state == 1
                || state == 2;
    }

    /**
     * Owns the "system_app_icon.db" file; onCreate runs only when that file does not yet exist.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
        private final Context mContext;

        private DatabaseOpenHelper(final Context context) {
            // The schema version is 1; onUpgrade and onDowngrade only log, so a version change
            // keeps the existing table as it is.
            super(context, "system_app_icon.db", null, 1);
            this.mContext = context;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            if (db == null) {
                return;
            }
            Logger.info("DatabaseOpenHelper", "onCreate: creating new icon database");
            HwSfpPolicyUtil.setSecurityLevel(this.mContext, db.getPath());
            this.createRemovableAppTable(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.i("DatabaseOpenHelper", "onUpgrade: " + oldVersion + " -> : " + newVersion);
        }

        /**
         * Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
         * version is newer than the requested one.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Logger.info("DatabaseOpenHelper", "onDowngrade: " + oldVersion + " -> " + newVersion);
        }

        private void createRemovableAppTable(final SQLiteDatabase db) {
            if (db == null) {
                Logger.warn("DatabaseOpenHelper", "createRemovableAppTable. db is null.");
                return;
            }
            // The table is dropped first so creation never meets an existing table; commit is
            // reached only if both statements succeed, otherwise the SQLException is logged.
            try (SQLiteTransaction t = new SQLiteTransaction(db)) {
                t.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS removable");
                t.getSqLiteDatabase().execSQL(
                        "CREATE TABLE removable(_id INTEGER PRIMARY KEY,package TEXT,online TEXT,local TEXT,flag INTEGER,state INTEGER)");
                t.commit();
            } catch (final SQLException sQLException) {
                Logger.err("DatabaseOpenHelper", "createRemovableAppTable. Database failed.");
            }
        }
    }
}
