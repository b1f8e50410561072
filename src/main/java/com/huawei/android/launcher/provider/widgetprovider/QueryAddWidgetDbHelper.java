/*
 * Reads and rewrites launcher layout rows through a caller-supplied SQLiteDatabase: item rows in a
 * named table, screen rows in workspace_screens. Item rows are matched on container -100, item
 * rows added here get itemType 4, and screens are matched by _id plus launcherType.
 * dbQueryScreenOccupiedItems builds a grid of the _id values covering each cell of a screen, and
 * dbAddOccupiedItemsToNewScreen takes a set of such _id values, moves those rows onto a new screen
 * and then inserts that screen's row. dbMoveBackwardOneScreen shifts screen ranks up by one, and
 * dbAddWidgetToTargetScreen inserts an item row with a freshly allocated widget id.
 */
package com.huawei.android.launcher.provider.widgetprovider;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Array;
import java.util.Set;

/**
 * Holds only static methods, and each one logs SQLException and any other Exception rather than
 * throwing, so callers learn of failure only through the fallback return value or through rows
 * left unchanged.
 */
public final class QueryAddWidgetDbHelper {
    /**
     * Returns true when at least one row has the exact intent URI, container -100, itemType 4 and
     * appWidgetId above 0; bad arguments and any query exception both give false.
     */
    public static boolean dbQueryIsWidgetExist(SQLiteDatabase db, String tableName, Intent intent) {
        boolean isWidgetExist = false;
        if (db == null || TextUtils.isEmpty(tableName) || intent == null) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWidgetExist db, table or intent is null.");
            return false;
        }

        // The intent is compared as its toUri(0) string, so a match needs the stored text to equal
        // that serialization exactly, not merely the same component.
        String[] selectionArgs = {
                intent.toUri(0),
                String.valueOf(-100),
                String.valueOf(4),
                String.valueOf(0)};
        try (Cursor c = db.query(tableName,
                null,
                "intent=? and container=? and itemType=? and appWidgetId>?",
                selectionArgs,
                null,
                null,
                null)) {
            // Only the row count is read; the cursor's columns are never accessed.
            if (c != null && c.getCount() > 0) {
                isWidgetExist = true;
            }
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWidgetExist failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWidgetExist failed for query exception.");
        }
        Logger.info("QueryAddWidgetDbHelper ", "dbQueryIsWidgetExist isExist: " + isWidgetExist);
        return isWidgetExist;
    }

    /**
     * Returns true only when workspace_screens has a row with this _id and launcherType; an empty
     * screenId, a null db or a query error all give false.
     */
    public static boolean dbQueryIsWorkspaceScreenExist(SQLiteDatabase db, int launcherType, String screenId) {
        if (db == null || TextUtils.isEmpty(screenId)) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWorkspaceScreenExist db or screenId is null.");
            return false;
        }

        String[] selectionArgs = {
                screenId,
                String.valueOf(launcherType)};
        try (Cursor c = db.query("workspace_screens",
                null,
                "_id=? and launcherType=?",
                selectionArgs,
                null,
                null,
                null)) {
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWorkspaceScreenExist failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryIsWorkspaceScreenExist failed for db exception.");
        }
        return false;
    }

    /**
     * Returns a grid indexed [cellX][cellY] sized from CellNumCalculator, where each covered cell
     * holds the _id of the item on it and free cells stay null. The grid size is taken before the
     * argument check, so even the early return yields a full-size empty grid.
     */
    public static String[][] dbQueryScreenOccupiedItems(LauncherApplication app,
                                                        SQLiteDatabase db,
                                                        String tableNam,
                                                        String screenId) {
        int[] cellNum = {0, 0};
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(app);
        cellNum[0] = cellNumCalculator.getCellNumX();
        cellNum[1] = cellNumCalculator.getCellNumY();
        // Array.newInstance with the two-element dimension array creates a rectangular
        // String[cellNumX][cellNumY] whose entries all start as null.
        String[][] occupiedIds = (String[][]) Array.newInstance(String.class, cellNum);
        if (app == null || db == null || TextUtils.isEmpty(tableNam) || TextUtils.isEmpty(screenId)) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryScreenOccupiedItems app, db, table or screenId is null.");
            return occupiedIds;
        }

        String[] selectionArgs = {
                String.valueOf(-100),
                screenId};
        // Only rows with container -100 on the given screen are read; overlapping items overwrite
        // each other's cells, with the row read last winning.
        try (Cursor c = db.query(tableNam, null, "container=? and screen=?", selectionArgs, null, null, null)) {
            if (c != null && c.getCount() != 0) {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("_id"));
                    int startX = c.getInt(c.getColumnIndex("cellX"));
                    int startY = c.getInt(c.getColumnIndex("cellY"));
                    int itemSpanX = c.getInt(c.getColumnIndex("spanX"));
                    int itemSpanY = c.getInt(c.getColumnIndex("spanY"));
                    // For an item at cellX 1 with spanX 2, endX is 2, so columns 1 and 2 are
                    // marked; on a 4-column grid an item at cellX 3 with spanX 2 gets endX 4, but
                    // the loop's bound stops at column 3, so spans past the edge are clipped.
                    int endX = (itemSpanX + startX) - 1;
                    int endY = (itemSpanY + startY) - 1;
                    // Mark every grid cell covered by the item with its id
                    for (int j = startX; j <= endX && j < cellNum[0]; j++) {
                        for (int k = startY; k <= endY && k < cellNum[1]; k++) {
                            occupiedIds[j][k] = id;
                        }
                    }
                }
            } else {
                Logger.err("QueryAddWidgetDbHelper ",
                        "dbQueryScreenOccupiedItems there is no occupied item in screen: " + screenId);
            }
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryScreenOccupiedItems failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryScreenOccupiedItems failed for query exception.");
        }
        return occupiedIds;
    }

    /**
     * Returns the screenRank of the workspace_screens row matching screenId and launcherType, or
     * -1 for bad arguments, an empty screens table, no matching row or a query error.
     */
    public static int dbGetScreenRankByScreenId(DatabaseHelper openHelper,
                                                SQLiteDatabase db,
                                                String screenId,
                                                int launcherType) {
        int screenIdRank = -1;
        if (openHelper == null || db == null || TextUtils.isEmpty(screenId)) {
            Logger.err("QueryAddWidgetDbHelper ", "dbGetScreenRankByScreenId openHelper, db or screenId is null.");
            return -1;
        }
        // When getTableContent reports zero or less for workspace_screens, the method returns -1
        // without running the lookup query.
        if (openHelper.getTableContent("workspace_screens", db) <= 0) {
            Logger.err("QueryAddWidgetDbHelper ", "dbGetScreenRankByScreenId workspace_screens have not been init.");
            return -1;
        }
        String[] selectionArgs = {
                screenId,
                String.valueOf(launcherType)};
        try (Cursor cursor = db.query("workspace_screens",
                null,
                "_id=? and launcherType=?",
                selectionArgs,
                null,
                null,
                null)) {
            // If several rows matched, only the first row's rank is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                screenIdRank = cursor.getInt(cursor.getColumnIndex("screenRank"));
            }
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbGetScreenRankByScreenId failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbGetScreenRankByScreenId failed for db exception.");
        }
        return screenIdRank;
    }

    /**
     * Adds one to the screenRank of every workspace_screens row ranked strictly above screenRank,
     * freeing the slot at screenRank + 1. The filter has no launcherType term, so screens of all
     * launcher types are shifted. For screenRank 2, screens ranked 3 and 4 become 4 and 5.
     */
    public static void dbMoveBackwardOneScreen(SQLiteDatabase db, int screenRank) {
        if (db == null) {
            Logger.err("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen db is null.");
            return;
        }
        String[] selectionArgs = {String.valueOf(screenRank)};
        try (Cursor c = db.query("workspace_screens",
                null,
                "screenRank>?",
                selectionArgs,
                null,
                null,
                null)) {
            // No screen ranked above the given one means nothing to shift, which is logged as a
            // warning rather than an error.
            if (c == null || c.getCount() == 0) {
                Logger.warn("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen no screen need to move backward one screen.");
                return;
            }
            while (c.moveToNext()) {
                // Each row is updated in its own SQLiteTransaction, so a failure on one row is
                // logged and the loop goes on; earlier committed rows stay shifted.
                try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(db)) {
                    String[] whereArgs = {c.getString(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex("launcherType"))};
                    // The new rank is computed from the value read by the query before any update,
                    // and each update is keyed by that row's own _id and launcherType, so rows
                    // already bumped are not read again.
                    int newRank = c.getInt(c.getColumnIndex("screenRank")) + 1;
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("screenRank", String.valueOf(newRank));
                    sqLiteTransaction.getSqLiteDatabase().update(
                            "workspace_screens",
                            updateValues,
                            "_id=? and launcherType=?",
                            whereArgs);
                    sqLiteTransaction.commit();
                } catch (SQLException e) {
                    Logger.err("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen failed for db update.");
                } catch (Exception ex) {
                    Logger.err("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen failed for update exception.");
                }
            }
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbMoveBackwardOneScreen failed for query exception.");
        }
    }

    /**
     * Moves every item whose _id is in occupiedIdSet onto the screen newAddScreenId, then inserts
     * the workspace_screens row for that screen with newAddScreenRank and launcherType. Items move
     * before the screen row exists, and a failed insert leaves the moved items pointing at a
     * screen with no row.
     */
    public static void dbAddOccupiedItemsToNewScreen(SQLiteDatabase db,
                                                     String tableName,
                                                     Bundle addIdRankBundle,
                                                     int launcherType,
                                                     Set<String> occupiedIdSet) {
        if (db == null || TextUtils.isEmpty(tableName) || addIdRankBundle == null || occupiedIdSet == null) {
            Logger.err("QueryAddWidgetDbHelper ",
                    "dbAddOccupiedItemsToNewScreen db, table, newAddIdRankBundle or occupiedIdSet is null.");
            return;
        }
        // Bundle.getLong and getInt return 0 when a key is absent, so a missing id or rank is not
        // reported and 0 is used.
        long newAddScreenId = addIdRankBundle.getLong("newAddScreenId");
        int newAddScreenRank = addIdRankBundle.getInt("newAddScreenRank");
        // The minimum is taken over all ids before any row is changed; items at cellY 2 and 4 give
        // 2, so they land at rows 0 and 2.
        int minCellY = dbQueryMinCellY(db, tableName, occupiedIdSet);
        for (String id : occupiedIdSet) {
            String[] selectionArgs = {id};
            // An id with no row is skipped silently; each found row is updated in a separate
            // transaction, so one failure does not undo the other moves.
            try (Cursor c = db.query(tableName, null, "_id=?", selectionArgs, null, null, null)) {
                if (c != null && c.getCount() > 0) {
                    try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(db)) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("screen", String.valueOf(newAddScreenId));
                        // Moved items keep their cellX and relative rows, shifted so the topmost
                        // one starts at row 0 of the new screen.
                        c.moveToFirst();
                        updateValues.put("cellY",
                                Integer.valueOf(c.getInt(c.getColumnIndex("cellY")) - minCellY));
                        sqLiteTransaction.getSqLiteDatabase().update(tableName,
                                updateValues,
                                "_id=?",
                                new String[]{String.valueOf(id)});
                        sqLiteTransaction.commit();
                    } catch (SQLException e) {
                        Logger.err("QueryAddWidgetDbHelper ", "dbAddOccupiedItemsToNewScreen failed for db update.");
                    } catch (Exception ex) {
                        Logger.err("QueryAddWidgetDbHelper ",
                                "dbAddOccupiedItemsToNewScreen failed for update exception.");
                    }
                }
            } catch (SQLException e) {
                Logger.err("QueryAddWidgetDbHelper ", "dbAddOccupiedItemsToNewScreen failed for db query.");
            } catch (Exception ex) {
                Logger.err("QueryAddWidgetDbHelper ",
                        "dbAddOccupiedItemsToNewScreen failed for query exception.");
            }
        }
        // The screen row is inserted only after every item row has been handled, in its own
        // transaction.
        try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(db)) {
            ContentValues addValues = new ContentValues();
            addValues.put("_id", Long.valueOf(newAddScreenId));
            addValues.put("screenRank", Integer.valueOf(newAddScreenRank));
            addValues.put("launcherType", Integer.valueOf(launcherType));
            sqLiteTransaction.getSqLiteDatabase().insert("workspace_screens", null, addValues);
            sqLiteTransaction.commit();
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddOccupiedItemsToNewScreen failed for db insert.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddOccupiedItemsToNewScreen failed for insert exception.");
        }
    }

    /**
     * Returns the smallest cellY among the rows whose _id is in idSet, reading one row per id and
     * skipping ids that have no row or whose query fails.
     */
    private static int dbQueryMinCellY(SQLiteDatabase db, String tableName, Set<String> idSet) {
        int minCellY = Integer.MAX_VALUE;
        for (String id : idSet) {
            try (Cursor c = db.query(tableName, null, "_id=?", new String[]{id}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    minCellY = Math.min(minCellY, c.getInt(c.getColumnIndex("cellY")));
                }
            } catch (SQLException e) {
                Logger.err("QueryAddWidgetDbHelper ", "dbQueryMinCellY failed for db query.");
            } catch (Exception ex) {
                Logger.err("QueryAddWidgetDbHelper ", "dbQueryMinCellY failed for query exception.");
            }
        }
        // An empty set, or a set where no row was found, leaves the sentinel in place and returns
        // 0, so cellY values are then left unshifted.
        return minCellY == Integer.MAX_VALUE ? 0 : minCellY;
    }

    /**
     * Inserts one item row built from the extras strings, the intent URI, container -100 and
     * itemType 4, after obtaining a widget id from the application's AppWidgetHost.
     */
    public static void dbAddWidgetToTargetScreen(LauncherApplication app,
                                                 SQLiteDatabase db,
                                                 String tableName,
                                                 Intent intent,
                                                 Bundle extras) {
        if (app == null || db == null) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddWidgetToTargetScreen app, db is null.");
            return;
        }
        if (TextUtils.isEmpty(tableName) || intent == null || extras == null) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddWidgetToTargetScreen table, intent or extras is null.");
            return;
        }
        // Every position field is read as a String, and a missing key yields null, which is put
        // into the insert values as is.
        String id = extras.getString("_id");
        String screen = extras.getString("screenId");
        String x = extras.getString("x");
        String y = extras.getString("y");
        String spanX = extras.getString("spanX");
        String spanY = extras.getString("spanY");
        AppWidgetHost appWidgetHost = app.getAppWidgetHost();
        // When the application has no AppWidgetHost, nothing is allocated or bound and the row is
        // stored with appWidgetId 1.
        int appWidgetId = 1;
        if (appWidgetHost != null) {
            // The id is allocated and bound before the insert and is kept even when the insert fails.
            appWidgetId = appWidgetHost.allocateAppWidgetId();
            AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(appWidgetId, intent.getComponent());
        }
        // The insert runs in its own transaction; a failure is only logged, and the allocated
        // widget id is not released.
        try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(db)) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("_id", id);
            insertValues.put("intent", intent.toUri(0));
            insertValues.put("container", String.valueOf(-100));
            insertValues.put("screen", screen);
            insertValues.put("cellX", x);
            insertValues.put("cellY", y);
            insertValues.put("spanX", spanX);
            insertValues.put("spanY", spanY);
            insertValues.put("itemType", Integer.valueOf(4));
            insertValues.put("appWidgetId", Integer.valueOf(appWidgetId));
            sqLiteTransaction.getSqLiteDatabase().insert(tableName, null, insertValues);
            sqLiteTransaction.commit();
        } catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddWidgetToTargetScreen failed for db insert.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbAddWidgetToTargetScreen failed for insert exception.");
        }
    }

    /**
     * Runs the same container, itemType and appWidgetId filter as dbQueryIsWidgetExist, minus the
     * intent term, and only logs each match's intent description; the database is not changed and
     * nothing is returned.
     */
    public static void dbQueryWidget(SQLiteDatabase db, String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryWidget db, table is null.");
            return;
        }
        String[] selectionArgs = {
                String.valueOf(-100),
                String.valueOf(4),
                String.valueOf(0)};
        try (Cursor cursor = db.query(tableName,
                null,
                "container=? and itemType=? and appWidgetId>?",
                selectionArgs,
                null,
                null,
                null)){
            // The raw cursor is wrapped in FavoritesCursor, and the rows are read through that
            // wrapper's moveToNext and getIntentDescription.
            if(cursor != null && cursor.getCount() > 0){
            FavoritesCursor favoritesCursor = new FavoritesCursor(cursor);
            while(favoritesCursor.moveToNext()){
                Logger.info("QueryAddWidgetDbHelper ",String.format("dbQueryWidget %s has widget intent = %s",tableName,favoritesCursor.getIntentDescription()));
            }
        }
    }
        catch (SQLException e) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryWidget failed for db query.");
        } catch (Exception ex) {
            Logger.err("QueryAddWidgetDbHelper ", "dbQueryWidget failed for query exception.");
        }
    }
}
