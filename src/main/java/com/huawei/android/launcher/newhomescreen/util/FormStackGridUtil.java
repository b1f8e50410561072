/*
 * Finds a grid cell for a new item of a given span in the launcher's item table. It can search one
 * screen, a range of following screens, or open a fresh screen after the last one. Each screen
 * search reads that screen's occupancy grid from DbHelperUtil and tests candidate anchors with
 * canLayout, and the first fit is returned as a GridCellIndex with container -100. An empty
 * Optional means nothing fits. On phones, getGridByOldHomeScreen may also rewrite cellY values so
 * the item can sit at (0, 0) instead.
 */
package com.huawei.android.launcher.newhomescreen.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.Optional;

public class FormStackGridUtil {
    private static final String TAG = "FormStackGridUtil";

    /**
     * Finds a free cell for a spanX by spanY item on one screen. On phones, when the rows of that
     * cell are empty across the screen, it then makes room at the top-left instead.
     */
    public static Optional<GridCellIndex> getGridByOldHomeScreen(SQLiteDatabase db, String tableName, int screenId,
            int spanX, int spanY) {
        Optional<GridCellIndex> gridCell = getGridByScreen(db, tableName, screenId, spanX, spanY);
        // Pads, and screens with no fitting cell, get the plain search result back unchanged.
        if (Utilities.isPad() || !gridCell.isPresent()) {
            return gridCell;
        }
        // Shifting is only safe when the rows at the free cell are empty across every column.
        if (!hasEmptyRows(db, tableName, screenId, gridCell.get().getCellY(), spanY)) {
            return gridCell;
        }
        // On phones, push the items above the free cell down and place the new item at the top-left corner
        boolean moveDownResult = moveScreenItemsDown(db, tableName, screenId, spanY, gridCell.get().getCellY());
        // A failed shift falls back to the free cell found by the first search.
        if (!moveDownResult) {
            Logger.info(TAG, "getGridByOldHomeScreen move down failed");
            return gridCell;
        }
        return Optional.of(new GridCellIndex(-100L,
                screenId, 0, 0));
    }

    private static boolean moveScreenItemsDown(SQLiteDatabase db, String tableName, int sourceScreen, int spanY,
            int desY) {
        // Only items on this screen with container -100 whose cellY is above desY move, each by
        // spanY rows. For example, with desY 3 and spanY 2, an item at row 1 goes to row 3 and one
        // at row 2 goes to row 4. The rows that hasEmptyRows found clear absorb the shift, and
        // rows 0 and 1 are left free.
        String sql = " UPDATE " + tableName + " SET cellY = (cellY + ?) WHERE cellY < ? AND "
            + "container = ? AND screen = ?";
        try (SQLiteTransaction transaction = new SQLiteTransaction(db);
            SQLiteStatement sqLiteStatement = transaction.getSqLiteDatabase().compileStatement(sql)) {
            sqLiteStatement.bindLong(1, spanY);
            sqLiteStatement.bindLong(2, desY);
            sqLiteStatement.bindLong(3, -100L);
            sqLiteStatement.bindLong(4, sourceScreen);
            sqLiteStatement.execute();
            transaction.commit();
            return true;
        } catch (SQLException e) {
            Logger.err(TAG, "moveScreenItemsDown meet error");
            return false;
        }
    }

    public static Optional<GridCellIndex> getGridByScreen(SQLiteDatabase db, String tableName, long startScreen,
            int spanX, int spanY) {
        // A null database, an empty table name or a missing occupancy grid gives an empty
        // Optional. Otherwise anchors are tried in loop order, and the first one canLayout accepts
        // is returned.
        if (db == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }
        OccupiedItemInfo[][] occupiedItemInfos = DbHelperUtil
            .dbGetOccupiedSituation(db, tableName, String.valueOf(startScreen));
        if (occupiedItemInfos == null) {
            return Optional.empty();
        }
        int yCount = occupiedItemInfos.length;
        int xCount = occupiedItemInfos[0].length;
        for (int y = 0; y < xCount; y++) {
            for (int x = 0; x < yCount; x++) {
                if (canLayout(occupiedItemInfos, y, x, spanX, spanY)) {
                    return Optional.of(new GridCellIndex(-100L,
                        startScreen, x, y));
                }
            }
        }
        return Optional.empty();
    }

    private static boolean hasEmptyRows(SQLiteDatabase db, String tableName, int screenId, int startY,
            int rowCount) {
        OccupiedItemInfo[][] occupied = DbHelperUtil.dbGetOccupiedSituation(db, tableName, String.valueOf(screenId));
        if (occupied == null) {
            return false;
        }
        // Every column must reach the whole band of rows from startY to startY+rowCount-1 and have
        // nothing in it. For startY 2 and rowCount 2 that means indices 2 and 3 of each column, so
        // any column shorter than 4 fails the check.
        for (OccupiedItemInfo[] column : occupied) {
            for (int y = startY; y < startY + rowCount; y++) {
                if (y >= column.length || column[y] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean canLayout(OccupiedItemInfo[][] occupiedItemInfos, int x, int y, int spanX, int spanY) {
        // Rejects at once when the anchor cell is taken, then when the span would run past the
        // grid's bounds. Only after that does it check every covered cell, so the cell loop stays
        // within the array.
        if (occupiedItemInfos[y][x] != null) {
            return false;
        }
        int xEnd = x + spanY;
        int yEnd = y + spanX;
        int yCount = occupiedItemInfos.length;
        int xCount = occupiedItemInfos[0].length;
        if (xEnd > xCount || yEnd > yCount) {
            return false;
        }
        for (int xIndex = x; xIndex < xEnd; xIndex++) {
            for (int yIndex = y; yIndex < yEnd; yIndex++) {
                if (occupiedItemInfos[yIndex][xIndex] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static Optional<GridCellIndex> getGridByNextScreens(SQLiteDatabase db, int[] childSpanXY,
            int startSearchScreen, long maxScreen, String tableName) {
        // The span pair must come as exactly two values, spanX then spanY, in the order
        // createArray builds it.
        if (childSpanXY == null || childSpanXY.length != 2) {
            Logger.info(TAG, "getGridByNextScreen no spanxy");
            return Optional.empty();
        }
        if (startSearchScreen >= maxScreen) {
            Logger.info(TAG, "getGridByNextScreen no screen next");
            return Optional.empty();
        }
        int childSpanX = childSpanXY[0];
        int childSpanY = childSpanXY[1];
        // Both ends are inclusive: startSearchScreen 2 and maxScreen 4 try screens 2, 3 and 4, and
        // the first screen with a fit wins.
        for (long screen = startSearchScreen; screen <= maxScreen; screen++) {
            Optional<GridCellIndex> gridCellIndex = getGridByScreen(db, tableName, screen, childSpanX, childSpanY);
            if (gridCellIndex.isPresent()) {
                return gridCellIndex;
            }
        }
        return Optional.empty();
    }

    public static Optional<GridCellIndex> getGridByNewScreen(DatabaseHelper databaseHelper, long maxScreen) {
        if (databaseHelper == null) {
            Logger.err(TAG, "getGridByNewScreen databaseHelper is null");
            return Optional.empty();
        }
        long maxScreenPage = GridPagedWorkspace.getMaxScreen();
        // A new screen is allowed only while maxScreen is below the page limit minus one. With a
        // limit of 10, maxScreen 8 yields screen 9 and maxScreen 9 is refused, so new ids stay
        // under the limit.
        if (maxScreen >= maxScreenPage - 1) {
            Logger.err(TAG, "getGridByNewScreen max screen");
            return Optional.empty();
        }
        long newScreen = maxScreen + 1;
        // The new maximum is stored before returning, so the returned screen id is already
        // recorded when the caller places the item at (0, 0).
        databaseHelper.updateMaxScreenId(newScreen);
        Logger.info(TAG, "getGridByNewScreen newScreenId:" + newScreen);
        return Optional.of(new GridCellIndex(-100L,
            newScreen, 0, 0));
    }

    public static int[] createArray(int spanX, int spanY) {
        return new int[]{spanX, spanY};
    }
}
