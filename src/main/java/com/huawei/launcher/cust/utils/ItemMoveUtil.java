/*
 * Shifts single-cell launcher items one cell along a screen-ordered grid stored in a database
 * table, either pushing them later to open a slot at a given position or pulling later items
 * earlier to fill it. Positions are compared through a global index, screen * cellNumX * cellNumY
 * + cellY * cellNumX + cellX, using the grid size from CellNumCalculator. Both public entries
 * validate their input and find the far end of the shift: the first empty cell after the start, or
 * the desktop's last position. They then load the occupancy grids of every screen between the two
 * ends and rewrite the screen, cellX and cellY of each moved item by its id. Items spanning more
 * than one cell stay where they are and are jumped over.
 */
package com.huawei.launcher.cust.utils;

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
import com.huawei.launcher.cust.DatabaseInfo;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Optional;

/**
 * item移动类
 *
 */
public class ItemMoveUtil {
    /**
     * 从起始位置到第一个空位之间的item依次向后移动一个位置
     *
     * @param sqLiteDatabase 数据库
     * @param tableName 表名
     * @param startPos 起始位置
     * @return boolean
     */
    public static boolean moveItemsBackwards(SQLiteDatabase sqLiteDatabase, String tableName,
        GridCellIndex startPos) {
        // The database, a non-empty table name and a start position are all required; if any is
        // missing, the call returns false without touching the table.
        if (!isParamValid(sqLiteDatabase, tableName, startPos)) {
            Logger.err("ItemMoveUtil ", "moveItemsBackwards param error");
            return false;
        }

        if (!isPositionValid(startPos)) {
            Logger.err("ItemMoveUtil ",
                String.format(Locale.ENGLISH, "moveItemsBackwards position invalid screen:%d cellX:%d, cellY:%d",
                    startPos.getScreenId(), startPos.getCellX(), startPos.getCellY()));
            return false;
        }

        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();
        // Stores the start's global index on the object itself, and getGlobalIndex() then serves
        // as the search origin below.
        startPos.calculateGlobalIndex(cellNumX, cellNumY);

        // The end of the shift is the first empty cell strictly after the start, possibly on a
        // later screen. Finding no empty cell before the screen limit, or a failed occupancy read,
        // aborts the move.
        Optional<GridCellIndex> targetPos = getFirstEmptyFromStartPosition(sqLiteDatabase, tableName,
            startPos.getGlobalIndex(), cellNumX, cellNumY);
        if (!targetPos.isPresent()) {
            Logger.err("ItemMoveUtil ", "moveItemsBackwards end position error.");
            return false;
        }

        // Snapshots occupancy for every screen from the start's to the empty cell's, inclusive;
        // the moves below are decided from this snapshot, not from re-reads after each update.
        Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> screenItems =
            getScreenItems(sqLiteDatabase, tableName, (int) startPos.getScreenId(),
                (int) (targetPos.get().getScreenId()));
        if (!screenItems.isPresent()) {
            Logger.err("ItemMoveUtil ", "moveItemsBackwards screen Items invalid.");
            return false;
        }

        boolean isSuccess =
            moveItemsBackwards(screenItems.get(), startPos, targetPos.get(), sqLiteDatabase, tableName);
        return isSuccess;
    }

    /**
     * Shifts every 1x1 item whose global index lies in [start, end) into the slot of the next
     * movable item after it, with the last one going into the empty end cell. The running target
     * (temp*) starts at endPos and becomes each moved item's old cell. Example, start 5, end 8,
     * items at 5, 6 and 7: 7 goes to 8, 6 to 7 and 5 to 6, leaving 5 free. Returns true when the
     * update results sum above zero.
     */
    private static boolean moveItemsBackwards(LinkedHashMap<Integer, OccupiedItemInfo[][]> screenItems,
        GridCellIndex startPos, GridCellIndex endPos, SQLiteDatabase sqLiteDatabase, String tableName) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();
        int startPosGlobalIndex = calculateGlobalIndex(startPos, cellNumX, cellNumY);
        int endPosGlobalIndex = calculateGlobalIndex(endPos, cellNumX, cellNumY);
        // The map holds screens in ascending insertion order, so a list iterator opened at the end
        // lets the loop visit screens from last to first.
        List<Entry<Integer, OccupiedItemInfo[][]>> entryList = new ArrayList<>(screenItems.entrySet());
        ListIterator<Entry<Integer, OccupiedItemInfo[][]>> iterator =
            entryList.listIterator(entryList.size());

        int tempScreen = (int) endPos.getScreenId();
        int tempCellX = endPos.getCellX();
        int tempCellY = endPos.getCellY();
        Logger.dbg("ItemMoveUtil ",
            String.format(Locale.ENGLISH, "moveItemsBackwards begin startPos:%s, endPos:%s", startPos, endPos));
        int result = 0;
        while (iterator.hasPrevious()) {
            Entry<Integer, OccupiedItemInfo[][]> entry = iterator.previous();
            int screenId = entry.getKey();
            OccupiedItemInfo[][] currOccupiedItem = entry.getValue();
            int cellNum = cellNumX * cellNumY;
            for (int index = cellNum - 1; index >= 0; index--) {
                int currCellY = index / cellNumX;
                int currCellX = index % cellNumX;
                int currGlobalIndex = calculateGlobalIndex(screenId, currCellX, currCellY, cellNumX, cellNumY);
                // The end cell is excluded because it is the destination, and cells before the
                // start are outside the shift.
                if (currGlobalIndex >= endPosGlobalIndex || currGlobalIndex < startPosGlobalIndex) {
                    continue;
                }

                // Empty cells and multi-cell items leave temp unchanged, so the next earlier item
                // takes the cell of the last item moved, hopping over the blocked cells.
                if (isItemCanMove(currOccupiedItem, currCellX, currCellY)) {
                    GridCellIndex temp = new GridCellIndex(tempCellX, tempCellY).setScreenId(tempScreen);
                    result += moveItemToNewPosition(sqLiteDatabase, currOccupiedItem[currCellX][currCellY], temp,
                            tableName);

                    tempCellX = currCellX;
                    tempCellY = currCellY;
                    tempScreen = screenId;
                }
            }
        }

        return result > 0 ? true : false;
    }

    /**
     * 移动item到之前的位置
     *
     * @param sqLiteDatabase 数据库
     * @param tableName 表名
     * @param startPos 起始位置
     * @return boolean，结果
     */
    public static boolean moveItemsForwards(SQLiteDatabase sqLiteDatabase, String tableName, GridCellIndex startPos) {
        if (!isParamValid(sqLiteDatabase, tableName, startPos)) {
            Logger.err("ItemMoveUtil ", "moveItemsForwards param error");
            return false;
        }

        if (!isPositionValid(startPos)) {
            Logger.err("ItemMoveUtil ",
                String.format(Locale.ENGLISH, "moveItemsForwards position invalid cellX:%d, cellY:%d",
                    startPos.getCellX(), startPos.getCellY()));
            return false;
        }

        // The last position must come back as three strings, which generateLastPos parses as
        // screen, cellX and cellY; any other length ends the call with false.
        String[] lastPos = LauncherCustProvider.getDesktopLastPos(sqLiteDatabase, tableName,
            Settings.getLauncherType());
        if (lastPos.length != 3) {
            Logger.info("ItemMoveUtil ", "moveItemsForwards fail last position invalid.");
            return false;
        }

        // endPos is not range-checked. If its screen is lower than the start's, getScreenItems
        // returns an empty map, nothing moves and false is returned.
        GridCellIndex endPos = generateLastPos(lastPos);
        Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> screenItems =
            getScreenItems(sqLiteDatabase, tableName, (int) startPos.getScreenId(), (int) endPos.getScreenId());
        if (!screenItems.isPresent()) {
            Logger.err("ItemMoveUtil ", "moveItemsBackwards screen Items invalid.");
            return false;
        }

        return moveItemsForwards(screenItems.get(), startPos, endPos, sqLiteDatabase, tableName);
    }

    /**
     * Walks screens and cells in ascending order over global indexes in (start, end], moving each
     * 1x1 item into the running target, which starts at startPos and then becomes the moved item's
     * old cell. Example, start 5, end 9, items at 6, 7 and 9 with 8 empty: 6 goes to 5, 7 to 6 and
     * 9 to 7.
     */
    private static boolean moveItemsForwards(LinkedHashMap<Integer, OccupiedItemInfo[][]> screenItems,
        GridCellIndex startPos, GridCellIndex endPos, SQLiteDatabase sqLiteDatabase, String tableName) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();
        int startPosGlobalIndex = calculateGlobalIndex(startPos, cellNumX, cellNumY);
        int endPosGlobalIndex = calculateGlobalIndex(endPos, cellNumX, cellNumY);

        int tempScreen = (int) startPos.getScreenId();
        int tempCellX = startPos.getCellX();
        int tempCellY = startPos.getCellY();
        Logger.dbg("ItemMoveUtil ",
            String.format(Locale.ENGLISH, "moveItemsForwards begin startPos:%s, endPos:%s", startPos, endPos));
        int result = 0;
        for (Entry<Integer, OccupiedItemInfo[][]> entry : screenItems.entrySet()) {
            int screenId = entry.getKey();
            OccupiedItemInfo[][] currOccupiedItem = entry.getValue();
            int cellNum = cellNumX * cellNumY;
            for (int index = 0; index < cellNum; index++) {
                int currCellY = index / cellNumX;
                int currCellX = index % cellNumX;
                int currGlobalIndex = calculateGlobalIndex(screenId, currCellX, currCellY, cellNumX, cellNumY);
                if (currGlobalIndex <= startPosGlobalIndex || currGlobalIndex > endPosGlobalIndex) {
                    continue;
                }

                if (isItemCanMove(currOccupiedItem, currCellX, currCellY)) {
                    GridCellIndex temp = new GridCellIndex(tempCellX, tempCellY).setScreenId(tempScreen);
                    result += moveItemToNewPosition(sqLiteDatabase, currOccupiedItem[currCellX][currCellY], temp,
                            tableName);

                    tempScreen = screenId;
                    tempCellX = currCellX;
                    tempCellY = currCellY;
                }
            }
        }

        return result > 0 ? true : false;
    }

    /**
     * Passes -100L as the first GridCellIndex argument, as the positions built by
     * getFirstEmptyOfCurrScreen do.
     */
    private static GridCellIndex generateLastPos(String[] lastPos) {
        int screenId = DataProcessUtil.string2Int(lastPos[0]);
        int cellX = DataProcessUtil.string2Int(lastPos[1]);
        int cellY = DataProcessUtil.string2Int(lastPos[2]);

        return new GridCellIndex(-100L, screenId, cellX, cellY);
    }

    /**
     * A null entry is an empty cell; only items spanning exactly one cell in both directions may
     * move. The array is indexed [x][y].
     */
    private static boolean isItemCanMove(OccupiedItemInfo[][] currOccupiedItem, int x, int y) {
        OccupiedItemInfo occupiedItem = currOccupiedItem[x][y];
        if (occupiedItem == null) {
            return false;
        }

        return occupiedItem.getSpanX() == 1 && occupiedItem.getSpanY() == 1;
    }

    /**
     * Loads occupancy grids for screens startScreenId through endScreenId inclusive, keyed by
     * screen id in ascending order; a single unreadable screen discards the whole result. A start
     * above the end yields an empty map.
     */
    private static Optional<LinkedHashMap<Integer, OccupiedItemInfo[][]>> getScreenItems(SQLiteDatabase sqLiteDatabase,
        String tableName, int startScreenId, int endScreenId) {
        LinkedHashMap<Integer, OccupiedItemInfo[][]> allItems = new LinkedHashMap<>();
        while (startScreenId <= endScreenId) {
            OccupiedItemInfo[][] occupiedItemInfo =
                DbHelperUtil.dbGetOccupiedSituation(sqLiteDatabase, tableName, String.valueOf(startScreenId));
            if (occupiedItemInfo == null) {
                Logger.err("ItemMoveUtil ", "getScreenItems items unsure.");
                return Optional.empty();
            }

            allItems.put(startScreenId, occupiedItemInfo);
            startScreenId++;
        }

        return Optional.of(allItems);
    }

    /**
     * Truncates the long screen id to int before multiplying.
     */
    private static int calculateGlobalIndex(GridCellIndex pos, int cellNumX, int cellNumY) {
        return (int) pos.getScreenId() * cellNumX * cellNumY + pos.getCellY() * cellNumX + pos.getCellX();
    }

    private static boolean isParamValid(SQLiteDatabase sqLiteDatabase, String tableName,
        GridCellIndex startPos) {
        return sqLiteDatabase != null && startPos != null && !TextUtils.isEmpty(tableName);
    }

    /**
     * Checks only that the start's screen is non-negative and that its cell lies inside the
     * current grid; no upper screen bound is applied here.
     */
    private static boolean isPositionValid(GridCellIndex startPos) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();

        boolean validScreen = startPos.getScreenId() >= 0;
        boolean validPos = startPos.getCellX() >= 0 && startPos.getCellX() < cellNumX &&
            startPos.getCellY() >= 0 && startPos.getCellY() < cellNumY;

        return validScreen && validPos;
    }

    private static Optional<GridCellIndex> getFirstEmptyFromStartPosition(SQLiteDatabase sqLiteDatabase,
        String tableName, int globalPos, int cellNumX, int cellNumY) {
        DatabaseInfo tagetInfo = new DatabaseInfo(sqLiteDatabase, tableName);
        // The search starts on the screen that holds globalPos, found by integer division; on a
        // 4x4 grid, global 21 gives screen 1.
        int currScreenIndex = globalPos / (cellNumX * cellNumY);
        // Screens up to the last index, getMaxScreen() - 1, are searched.
        while (currScreenIndex < GridPagedWorkspace.getMaxScreen()) {
            Optional<GridCellIndex> emptyIndex =
                getFirstEmptyOfCurrScreen(tagetInfo, currScreenIndex, globalPos, cellNumX, cellNumY);
            // An empty Optional means the occupancy read failed, so the whole search stops instead
            // of moving on to the next screen.
            if (!emptyIndex.isPresent()) {
                return Optional.empty();
            }

            // A full screen comes back with the out-of-range cell (cellNumX, cellNumY), which
            // fails this check and advances to the next screen.
            if (emptyIndex.get().getCellX() < cellNumX && emptyIndex.get().getCellY() < cellNumY) {
                Logger.dbg("ItemMoveUtil ", String.format(Locale.ENGLISH,
                    "Find the first empty position, screen:%d, cellX:%d, cellY:%d", currScreenIndex,
                    emptyIndex.get().getCellX(), emptyIndex.get().getCellY()));
                return emptyIndex;
            }
            currScreenIndex++;
        }

        return Optional.empty();
    }

    private static Optional<GridCellIndex> getFirstEmptyOfCurrScreen(DatabaseInfo tagetInfo, int currScreenIndex,
        int globalPos, int cellNumX, int cellNumY) {
        OccupiedItemInfo[][] occupiedItems =
            DbHelperUtil.dbGetOccupiedSituation(tagetInfo.getDatabase(), tagetInfo.getTableName(),
                String.valueOf(currScreenIndex));
        if (occupiedItems == null) {
            Logger.err("ItemMoveUtil ", "getFirstEmptyOfCurrScreen items unsure.");
            return Optional.empty();
        }

        int currCellNum = cellNumX * cellNumY;
        // Splits the start into its screen and in-page offset; with a 4x4 grid, globalPos 21 is
        // screen 1, offset 5.
        int globalPosScreen = globalPos / currCellNum;
        int currInnerPos = globalPos % currCellNum;
        for (int cellY = 0; cellY < cellNumY; cellY++) {
            for (int cellX = 0; cellX < cellNumX; cellX++) {
                // Only on the start's screen, cells whose calculateIndexInPage value is not above
                // the offset are skipped, so the start cell never counts as empty; later screens
                // are scanned from their first cell.
                if (currScreenIndex == globalPosScreen) {
                    int curX = GridCellIndex.calculateIndexInPage(cellNumX, cellX, cellY);
                    if (curX <= currInnerPos) {
                        continue;
                    }
                }

                // Cells are scanned row by row, left to right, and the first null entry is
                // returned.
                if (occupiedItems[cellX][cellY] == null) {
                    return Optional.of(new GridCellIndex(-100L, currScreenIndex, cellX,
                            cellY));
                }
            }
        }

        // 本屏无空位时返回越界坐标
        return Optional.of(new GridCellIndex(-100L, currScreenIndex, cellNumX, cellNumY));
    }

    /**
     * Writes the target screen, cellX and cellY onto the item's row, found by its id, and returns
     * dbUpdateById's result as an int. Callers add these results up and treat a sum above zero as
     * success.
     */
    private static int moveItemToNewPosition(SQLiteDatabase sqLiteDatabase, OccupiedItemInfo occupiedItem,
        GridCellIndex comingPos, String tableName) {
        ContentValues values = new ContentValues();
        values.put("screen", comingPos.getScreenId());
        values.put("cellX", comingPos.getCellX());
        values.put("cellY", comingPos.getCellY());

        return (int) DatabaseUtils.dbUpdateById(sqLiteDatabase, tableName, occupiedItem.getId(), values);
    }

    /**
     * Applies the same formula as the GridCellIndex overload to a cell known only by coordinates;
     * screen 2, cell (1, 3) on a 4x5 grid gives 2*20 + 3*4 + 1 = 53.
     */
    private static int calculateGlobalIndex(int currScreenId, int currCellX, int currCellY, int cellNumX,
        int cellNumY) {
        return currScreenId * cellNumX * cellNumY + currCellY * cellNumX + currCellX;
    }
}
