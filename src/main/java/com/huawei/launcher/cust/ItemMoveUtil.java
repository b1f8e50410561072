/*
 * Shifts single-cell desktop items one slot along a global ordering of cells stored in a SQLite
 * table, either to free a position or to close the gap left by a deleted item. Cells are numbered
 * across screens as numX*numY*screen + numX*cellY + cellX, with the grid size taken from
 * CellNumCalculator. Both public methods validate input, load each affected screen's occupancy
 * grid, then walk the cells in order. Each movable item goes into the slot most recently vacated,
 * and its new screen and cell are written by row id.
 */
package com.huawei.launcher.cust;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class ItemMoveUtil {
    private static final String TAG = "ItemMoveUtil ";

    /**
     * Returns true only when at least one row was updated. It returns false on bad input, when no
     * empty cell follows startIndex before the maximum screen, or when a screen's occupancy cannot
     * be read.
     */
    public static boolean moveItemsBackwards(final SQLiteDatabase database, final String tableName,
            final GridCellIndex startIndex) {
        if (!isParamValid(database, tableName, startIndex)) {
            Logger.err(TAG, "moveItemsBackwards param error");
            return false;
        }
        if (!isPositionValid(startIndex)) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "moveItemsBackwards position invalid screen:%d cellX:%d, "
                    + "cellY:%d", startIndex.getScreenId(), startIndex.getCellX(), startIndex.getCellY()));
            return false;
        }
        final CellNumCalculator instance = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        final int widgetNumX = instance.getCellNumX();
        final int widgetNumY = instance.getCellNumY();
        // This stores the global index inside startIndex itself, so the caller's object is changed
        // by this call.
        startIndex.calculateGlobalIndex(widgetNumX, widgetNumY);

        // The search starts after startIndex, so an empty start cell is never returned; the empty
        // cell found bounds the shift.
        final Optional<GridCellIndex> endIndex = getFirstEmptyFromStartPosition(database, tableName,
                startIndex.getGlobalIndex(), widgetNumX, widgetNumY);
        if (!endIndex.isPresent()) {
            Logger.err(TAG, "moveItemsBackwards end position error.");
            return false;
        }
        // Only screens from startIndex's screen to the empty cell's screen are loaded, since
        // nothing outside that range moves.
        Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> items =
                getScreenItems(database, tableName, (int) startIndex.getScreenId(),
                        (int) endIndex.get().getScreenId());
        if (!items.isPresent()) {
            Logger.err(TAG, "moveItemsBackwards screen Items invalid.");
            return false;
        }

        return moveItemsBackwards(items.get(), startIndex, endIndex.get(), database, tableName);
    }

    /**
     * Walks screens and cells in reverse so each item moves one slot later into space already
     * vacated, starting with the empty end cell. Example on a 4x5 grid: start at global 5 and
     * empty at 8, so items at 7, 6 and 5 move to 8, 7 and 6, leaving 5 free. An empty or
     * multi-span cell stays put, and the next earlier item moves into the last vacated slot
     * instead.
     */
    private static boolean moveItemsBackwards(final LinkedHashMap<Integer, OccupiedItemInfo[][]> items,
            final GridCellIndex startIndex, final GridCellIndex endIndex, final SQLiteDatabase database,
            final String tableName) {
        final CellNumCalculator instance = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        final int widgetNumX = instance.getCellNumX();
        final int widgetNumY = instance.getCellNumY();
        final int startGlobalIndex = calculateGlobalIndex(startIndex, widgetNumX, widgetNumY);
        final int endGlobalIndex = calculateGlobalIndex(endIndex, widgetNumX, widgetNumY);
        int screen = items.size();
        // listIterator(size) places the cursor after the last entry, so hasPrevious and previous
        // walk the screens from highest to lowest.
        final ListIterator<Map.Entry<Integer, OccupiedItemInfo[][]>> iter =
                new ArrayList<>(items.entrySet()).listIterator(screen);
        int oldScreen = (int) endIndex.getScreenId();
        int oldX = endIndex.getCellX();
        int oldY = endIndex.getCellY();
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "moveItemsBackwards begin startPos:%s, endPos:%s", startIndex,
                endIndex));

        int updateCount = 0;
        while (iter.hasPrevious()) {
            final Map.Entry<Integer, OccupiedItemInfo[][]> entry = iter.previous();
            final int currentScreen = entry.getKey();
            final OccupiedItemInfo[][] currItems = entry.getValue();
            for (int i = widgetNumX * widgetNumY - 1; i >= 0; i--) {
                int cellY = i / widgetNumX;
                int cellX = i % widgetNumX;
                int globalIndex = calculateGlobalIndex(currentScreen, cellX, cellY, widgetNumX, widgetNumY);
                // The start cell is included because it is the one being freed; the end cell is
                // excluded because it is the empty target.
                if (globalIndex >= endGlobalIndex || globalIndex < startGlobalIndex) {
                    continue;
                }

                if (!isItemCanMove(currItems, cellX, cellY)) {
                    continue;
                }

                // The target is the slot vacated by the previous move (the empty end cell at
                // first); after this move the source cell becomes the next target.
                final GridCellIndex targetIndex = new GridCellIndex(oldX, oldY);
                targetIndex.setScreenId(oldScreen);
                updateCount += moveItemToNewPosition(database, currItems[cellX][cellY], targetIndex, tableName);
                oldScreen = currentScreen;
                oldY = cellY;
                oldX = cellX;
            }
        }
        return updateCount > 0;
    }

    /**
     * Move subsequent items forward
     *
     * @param sqLiteDatabase database
     * @param tableName table name
     * @param position deleted item position
     * @return is permutation success
     */
    public static boolean moveItemsForwards(final SQLiteDatabase sqLiteDatabase, final String tableName,
            final GridCellIndex position) {
        if (!isParamValid(sqLiteDatabase, tableName, position)) {
            Logger.err(TAG, "moveItemsForwards param error");
            return false;
        }
        if (!isPositionValid(position)) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "moveItemsForwards position invalid cellX:%d, cellY:%d",
                    position.getCellX(), position.getCellY()));
            return false;
        }

        // The result must be exactly screen, cellX and cellY as strings; any other length aborts.
        // This last position bounds how far items are pulled forward.
        String[] lastPos = LauncherCustProvider.getDesktopLastPos(sqLiteDatabase, tableName,
                Settings.getLauncherType());
        if (lastPos.length != 3) {
            Logger.info(TAG, "moveItemsForwards fail last position invalid.");
            return false;
        }
        final GridCellIndex lastIndex = generateLastPos(lastPos);
        Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> items =
                getScreenItems(sqLiteDatabase, tableName, (int) position.getScreenId(), (int) lastIndex.getScreenId());
        if (!items.isPresent()) {
            Logger.err(TAG, "moveItemsBackwards screen Items invalid.");
            return false;
        }

        return moveItemsForwards(items.get(), position, lastIndex, sqLiteDatabase, tableName);
    }

    /**
     * Mirrors the backward walk. Screens go in ascending key order, as getScreenItems inserts
     * them, cells go ascending, and each item moves into the slot vacated before it, starting with
     * the deleted item's position. Example on a 4x5 grid: deleted at global 5 with last at 8, so
     * items at 6, 7 and 8 move to 5, 6 and 7. If the last screen precedes the start screen, the
     * map is empty, nothing moves and false is returned.
     */
    private static boolean moveItemsForwards(final LinkedHashMap<Integer, OccupiedItemInfo[][]> screensItems,
            final GridCellIndex startIndex, final GridCellIndex lastIndex, final SQLiteDatabase sqLiteDatabase,
            final String tableName) {
        final CellNumCalculator instance = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int widgetNumX = instance.getCellNumX();
        int widgetNumY = instance.getCellNumY();
        int startGlobalIndex = calculateGlobalIndex(startIndex, widgetNumX, widgetNumY);
        int lastItemGlobalIndex = calculateGlobalIndex(lastIndex, widgetNumX, widgetNumY);
        int oldScreen = (int) startIndex.getScreenId();
        int oldX = startIndex.getCellX();
        int oldY = startIndex.getCellY();
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "moveItemsForwards begin startPos:%s, endPos:%s", startIndex,
                lastIndex));

        int updateCount = 0;
        for (Map.Entry<Integer, OccupiedItemInfo[][]> entry : screensItems.entrySet()) {
            final int currentScreen = entry.getKey();
            final OccupiedItemInfo[][] currItems = entry.getValue();
            for (int i = 0; i < widgetNumX * widgetNumY; i++) {
                int cellY = i / widgetNumX;
                int cellX = i % widgetNumX;
                int globalIndex = calculateGlobalIndex(currentScreen, cellX, cellY, widgetNumX, widgetNumY);

                // Only items after the start position up to the last position are moved.
                if (globalIndex <= startGlobalIndex || globalIndex > lastItemGlobalIndex) {
                    continue;
                }

                if (!isItemCanMove(currItems, cellX, cellY)) {
                    continue;
                }

                final GridCellIndex target = new GridCellIndex(oldX, oldY);
                target.setScreenId(oldScreen);
                updateCount += moveItemToNewPosition(sqLiteDatabase, currItems[cellX][cellY], target, tableName);
                oldX = cellX;
                oldScreen = currentScreen;
                oldY = cellY;
            }
        }

        return updateCount > 0;
    }

    /**
     * Expects the array order screen, cellX, cellY, as checked for length in moveItemsForwards.
     */
    private static GridCellIndex generateLastPos(final String[] lastPos) {
        int screen = DataProcessUtil.string2Int(lastPos[0]);
        int x = DataProcessUtil.string2Int(lastPos[1]);
        int y = DataProcessUtil.string2Int(lastPos[2]);
        return new GridCellIndex(-100, screen, x, y);
    }

    /**
     * The occupancy grid is indexed [cellX][cellY], matching the access in both move loops.
     */
    private static boolean isItemCanMove(final OccupiedItemInfo[][] currItems, int cellX, int cellY) {
        final OccupiedItemInfo occupiedItemInfo = currItems[cellX][cellY];
        if (occupiedItemInfo == null) {
            return false;
        }

        // Only items spanning a single cell can be moved
        if (occupiedItemInfo.getSpanX() != 1 || occupiedItemInfo.getSpanY() != 1) {
            return false;
        }

        return true;
    }

    /**
     * Loads screens startScreen to endScreen inclusive, in ascending order. One unreadable screen
     * discards the whole result so no partial move happens; if startScreen exceeds endScreen, the
     * map is empty but still present.
     */
    private static Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> getScreenItems(
            final SQLiteDatabase database, final String tableName, final int startScreen, final int endScreen) {
        final LinkedHashMap<Integer, OccupiedItemInfo[][]> items = new LinkedHashMap<>();
        for (int screen = startScreen; screen <= endScreen; screen++) {
            final OccupiedItemInfo[][] screenItems =
                    DbHelperUtil.dbGetOccupiedSituation(database, tableName, String.valueOf(screen));
            if (screenItems == null) {
                Logger.err(TAG, "getScreenItems items unsure.");
                return Optional.empty();
            }
            items.put(screen, screenItems);
        }
        return Optional.of(items);
    }

    /**
     * Example on a 4x5 grid: screen 2, cellX 1, cellY 3 gives 20*2 + 4*3 + 1 = 53.
     */
    private static int calculateGlobalIndex(final GridCellIndex index, final int widgetNumX, final int widgetNumY) {
        return widgetNumX * widgetNumY * (int) index.getScreenId() + widgetNumX * index.getCellY() + index.getCellX();
    }

    private static boolean isParamValid(final SQLiteDatabase database, final String tableName,
            final GridCellIndex startIndex) {
        return database != null && startIndex != null && !TextUtils.isEmpty(tableName);
    }

    /**
     * Requires a non-negative screen and a cell inside the current grid size.
     */
    private static boolean isPositionValid(final GridCellIndex startIndex) {
        final CellNumCalculator instance = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        final int widgetNumX = instance.getCellNumX();
        final int widgetNumY = instance.getCellNumY();
        boolean isScreenValid = startIndex.getScreenId() >= 0;
        boolean isPositionValid =
                startIndex.getCellX() >= 0 && startIndex.getCellX() < widgetNumX && startIndex.getCellY() >= 0
                        && startIndex.getCellY() < widgetNumY;
        return isScreenValid && isPositionValid;
    }

    /**
     * Searches screens from the start's screen up to maxScreen - 1. A full screen returns the
     * (numX, numY) marker and is skipped. A screen that cannot be read ends the search with no
     * result.
     */
    private static Optional<GridCellIndex> getFirstEmptyFromStartPosition(final SQLiteDatabase database,
            final String tableName, final int startGlobalIndex, final int widgetNumX, final int widgetNumY) {
        final DatabaseInfo info = new DatabaseInfo(database, tableName);
        // Example: global 53 on a 4x5 grid lies on screen 53 / 20 = 2.
        int startScreenIndex = startGlobalIndex / (widgetNumX * widgetNumY);
        int maxScreen = GridPagedWorkspace.getMaxScreen();

        for (int curScreen = startScreenIndex; curScreen < maxScreen; curScreen++) {
            Optional<GridCellIndex> firstEmptyPos =
                    getFirstEmptyOfCurrScreen(info, curScreen, startGlobalIndex, widgetNumX, widgetNumY);
            if (!firstEmptyPos.isPresent()) {
                return Optional.empty();
            }
            // A full screen returns the (numX, numY) marker, which lies outside the grid, so this
            // test detects it.
            if (firstEmptyPos.get().getCellX() >= widgetNumX || firstEmptyPos.get().getCellY() >= widgetNumY) {
                continue;
            } else {
                Logger.dbg(TAG, String.format(Locale.ENGLISH, "Find the first empty position, screen:%d, "
                        + "cellX:%d, cellY:%d", curScreen, firstEmptyPos.get().getCellX(),
                        firstEmptyPos.get().getCellY()));
                return firstEmptyPos;
            }
        }
        return Optional.empty();
    }

    private static Optional<GridCellIndex> getFirstEmptyOfCurrScreen(final DatabaseInfo info, final int screen,
            final int startGlobalIndex, final int widgetNumX, final int widgetNumY) {
        OccupiedItemInfo[][] occupiedSituation =
                DbHelperUtil.dbGetOccupiedSituation(info.getDatabase(), info.getTableName(),
                        String.valueOf(screen));
        if (occupiedSituation == null) {
            Logger.err(TAG, "getFirstEmptyOfCurrScreen items unsure.");
            return Optional.empty();
        }
        // The start's in-page offset is 53 % 20 = 13 in the 4x5 example; on the start screen, any
        // cell whose in-page index from calculateIndexInPage is at or below it is skipped, so only
        // cells after the start qualify.
        int startScreenIndex = startGlobalIndex / (widgetNumX * widgetNumY);
        int startCellIndex = startGlobalIndex % (widgetNumX * widgetNumY);

        // Row by row, left to right, so the first null found is the earliest empty cell in that
        // order.
        for (int curY = 0; curY < widgetNumY; curY++) {
            for (int curX = 0; curX < widgetNumX; curX++) {
                int cellIndex = GridCellIndex.calculateIndexInPage(widgetNumX, curX, curY);
                if (screen == startScreenIndex && cellIndex <= startCellIndex) {
                    continue;
                }
                if (occupiedSituation[curX][curY] == null) {
                    return Optional.of(new GridCellIndex(-100, screen, curX, curY));
                }
            }
        }
        // An out-of-grid marker meaning this screen has no empty cell after the start; the caller
        // skips to the next screen.
        return Optional.of(new GridCellIndex(-100, screen, widgetNumX, widgetNumY));
    }

    /**
     * Writes the target's screen, cellX and cellY to the row with the item's id and returns the
     * updated row count, which callers sum to tell whether anything moved.
     */
    private static int moveItemToNewPosition(final SQLiteDatabase database, final OccupiedItemInfo occupiedItemInfo,
            final GridCellIndex target, final String tableName) {
        ContentValues values = new ContentValues();
        values.put("screen", target.getScreenId());
        values.put("cellX", target.getCellX());
        values.put("cellY", target.getCellY());
        return (int) DatabaseUtils.dbUpdateById(database, tableName, occupiedItemInfo.getId(), values);
    }

    /**
     * Same formula as the GridCellIndex overload, used for loop positions that are not
     * GridCellIndex objects.
     */
    private static int calculateGlobalIndex(final int screenId, final int cellX, final int cellY, final int widgetNumX,
            final int widgetNumY) {
        return widgetNumX * widgetNumY * screenId + widgetNumX * cellY + cellX;
    }
}
