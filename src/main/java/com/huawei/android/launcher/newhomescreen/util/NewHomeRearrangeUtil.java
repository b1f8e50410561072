/*
 * Compacts home-screen items in the launcher database after an icon, folder or widget is removed
 * from a page. Each public entry point validates its arguments and works out which cells were
 * freed. Each freed cell then goes to rearrangeItems, which moves later 1*1 items back into the
 * gap. Widgets from one specific package instead take a separate path that shifts every item below
 * them up by whole rows. The page layout is read once per call as a [column][row] array from
 * DbHelperUtil, and moves are written back row by row through DatabaseUtils.dbUpdateById, so later
 * reads see earlier moves.
 */
package com.huawei.android.launcher.newhomescreen.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.Locale;
import java.util.Optional;

public class NewHomeRearrangeUtil {
    private static final String TAG = "NewHomeRearrangeUtil ";

    /**
     * Closes the vertical gap left by a removed widget by moving every item in the rows after it
     * up by the same number of rows. Columns stay the same.
     */
    private static void rearrange4EntireLineWidgetRemove(SQLiteDatabase db, String tableName,
        OccupiedItemInfo widgetInfo, int screenId) {
        OccupiedItemInfo[][] curPageOccupied = DbHelperUtil.dbGetOccupiedSituation(db, tableName, String.valueOf(screenId));
        if (curPageOccupied == null) {
            Logger.err(TAG, "rearrange4EntireLineWidgetRemove items unsure.");
            return;
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
                "rearrange4EntireLineWidgetRemove widgetInfo:%s, screenId:%d", widgetInfo, screenId));
        // The grid size comes from the shared CellNumCalculator, not from the database, so the
        // array and the loops below rely on both agreeing on the page size.
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();

        // find the line to which second(also the third, etc.) items belongs after rearrange
        int rearrangeStartRow = findRearrangeStartRow(
                curPageOccupied, widgetInfo.getCellY(), widgetInfo.getSpanY(), cellNumX, cellNumY);
        // the second item not exist, no need for rearrange
        if (rearrangeStartRow >= cellNumY) {
            Logger.err(TAG, "rearrange4EntireLineWidgetRemove rearrangeStartRow error.");
            return;
        }

        // Rows between the widget's top and the first occupied row are all freed. Example: widget
        // at cellY 1 with spanY 2, and first occupied row below it is 4: the shift is 3, and an
        // item at row 4 moves to row 1.
        int rearrangeLineNum = rearrangeStartRow - widgetInfo.getCellY();
        for (int curRow = rearrangeStartRow; curRow < cellNumY; curRow++) {
            for (int curColumn = 0; curColumn < cellNumX; curColumn++) {
                // The array is the layout read before any move in this call, so each lookup sees
                // an item's old position even after earlier items have been written to new ones.
                OccupiedItemInfo itemInfo = curPageOccupied[curColumn][curRow];
                if (itemInfo != null) {
                    // The new row is taken from the item's own cellY, not from the scanned row. An
                    // item that fills several cells of the array therefore gets the same target
                    // each time it is met.
                    int newItemCellY = itemInfo.getCellY() - rearrangeLineNum;
                    GridCell newGridCell = new GridCell().setCellX(itemInfo.getCellX())
                        .setCellY(newItemCellY);
                    moveItemToNewPosition(db, curPageOccupied[curColumn][curRow], newGridCell, tableName);
                }
            }
        }
    }

    /**
     * Returns the first row at or below the widget's bottom edge (cellY + spanY) that holds any
     * item. It returns cellNumY as a sentinel when every row below is empty or the widget already
     * reaches the last row.
     */
    private static int findRearrangeStartRow(OccupiedItemInfo[][] curPageOccupied, int widgetInfoCellY,
        int widgetSpanY, int cellNumX, int cellNumY) {
        for (int curRow = widgetInfoCellY + widgetSpanY; curRow < cellNumY; curRow++) {
            for (int curColumn = 0; curColumn < cellNumX; curColumn++) {
                if (curPageOccupied[curColumn][curRow] != null) {
                    return curRow;
                }
            }
        }
        return cellNumY;
    }

    /**
     * The three overloads apply the same check: database and item present and a non-empty table
     * name. Callers log and return on failure instead of throwing.
     */
    private static boolean isParamValid(SQLiteDatabase db, String tableName, OccupiedItemInfo widgetInfo) {
        return db != null && widgetInfo != null && !TextUtils.isEmpty(tableName);
    }

    private static boolean isParamValid(SQLiteDatabase db, String tableName, DatabaseItemInfo itemInfo) {
        return db != null && itemInfo != null && !TextUtils.isEmpty(tableName);
    }

    private static boolean isParamValid(SQLiteDatabase db, String tableName, GridCellIndex cellIndex) {
        return db != null && cellIndex != null && !TextUtils.isEmpty(tableName);
    }

    /**
     * rearrangeItems for widget remove during unihome
     *
     * @param db db
     * @param tableInfo tableInfo
     * @param widgetInfo widgetInfo
     * @param screenId screenId
     */
    public static void rearrange4WidgetRemove(SQLiteDatabase db, String tableInfo,
        OccupiedItemInfo widgetInfo, int screenId) {
        // Widgets whose intent has no component cannot be matched by package and are rejected
        // rather than sent to either strategy.
        if (!isParamValid(db, tableInfo, widgetInfo)) {
            Logger.err(TAG, "rearrange4WidgetRemove param error");
            return;
        }
        if (widgetInfo.getIntent() == null || widgetInfo.getIntent().getComponent() == null) {
            Logger.err(TAG, "rearrange4WidgetRemove widgetInfo error");
            return;
        }
        // Only this one package gets whole-row shifting. All other widgets are compacted cell by
        // cell.
        if ("com.huawei.android.totemweather".equals(widgetInfo.getIntent().getComponent().getPackageName())) {
            rearrange4EntireLineWidgetRemove(db, tableInfo, widgetInfo, screenId);
        } else {
            rearrangeItemForMultiGridsRemove(db, tableInfo, widgetInfo, screenId);
        }
    }

    /**
     * 主页remove一个多格组件/格子时整理接口
     *
     * @param db  db
     * @param tableInfo tableInfo
     * @param widgetInfo widgetInfo
     * @param screenId screenId
     */
    public static void rearrangeItemForMultiGridsRemove(
            SQLiteDatabase db, String tableInfo, OccupiedItemInfo widgetInfo, int screenId) {
        if (!isParamValid(db, tableInfo, widgetInfo)) {
            Logger.err(TAG, "rearrangeItemForWidgetRemove param error");
            return;
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
            "rearrangeItemForMultiGridsRemove widgetInfo:%s, screenId:%d", widgetInfo, screenId));
        // End bounds are exclusive. Example: a 2*2 widget at (0,0) produces calls for (0,0),
        // (1,0), (0,1) and (1,1), in that order.
        int startCellX = widgetInfo.getCellX();
        int startCellY = widgetInfo.getCellY();
        int endCellX = widgetInfo.getCellX() + widgetInfo.getSpanX();
        int endCellY = widgetInfo.getCellY() + widgetInfo.getSpanY();
        for (int y = startCellY; y < endCellY; y++) {
            for (int x = startCellX; x < endCellX; x++) {
                // Each call re-reads the page from the database, so compaction for one freed cell
                // sees the moves made for the cells before it.
                rearrangeItems(db, tableInfo, new GridCellIndex().setScreenId(screenId).setCellX(x).setCellY(y));
            }
        }
    }

    /**
     * 主页删除单个图标时整理接口
     *
     * @param db db
     * @param itemInfo itemInfo
     * @param tableName tableName
     */
    public static void checkRearrangeForIconRemove(SQLiteDatabase db, DatabaseItemInfo itemInfo, String tableName) {
        // Invalid input returns quietly here, unlike the other entry points, which log.
        if (!isParamValid(db, tableName, itemInfo)) {
            return;
        }
        // icon in workspace
        if (itemInfo.getContainer() == -100) {
            rearrangeItemsForIconRemove(db, tableName, itemInfo);
            return;
        }
        // icon in folder
        if (itemInfo.getContainer() > 0) {
            checkRearrangeWhenItemInFolder(db, itemInfo, tableName);
        }
    }

    /**
     * Removes the parent folder once it has become empty and compacts the cell it used. Folders
     * that are not directly on the workspace are left in place even when empty.
     */
    private static void checkRearrangeWhenItemInFolder(SQLiteDatabase db, DatabaseItemInfo itemInfo, String tableName) {
        Optional<DatabaseItemInfo> folderInfoWrapper = NewHomeDbUtil.getItemInfoByDbId(db, tableName,
                itemInfo.getContainer());
        if (!folderInfoWrapper.isPresent()) {
            return;
        }
        OccupiedItemInfo folderOccupiedInfo = folderInfoWrapper.get().getOccupiedItem();
        // check if folder is empty now, if empty, rearrangeItems layout on workspace
        if (folderInfoWrapper.get().getContainer() == -100
                && LauncherCustProvider.dbIsFolderEmpty(db, tableName, folderOccupiedInfo.getId())) {
            int isDel = LauncherCustProvider.dbDeleteItemById(db, tableName, folderOccupiedInfo.getId());
            // If the delete affects no row, the folder's cell is not treated as freed and no items
            // are moved.
            if (isDel <= 0) {
                return;
            }
            GridCellIndex gridCellIndex = new GridCellIndex()
                    .setContainer(folderInfoWrapper.get().getContainer())
                    .setScreenId(folderInfoWrapper.get().getScreen())
                    .setCellX(folderOccupiedInfo.getCellX())
                    .setCellY(folderOccupiedInfo.getCellY());
            rearrangeItems(db, tableName, gridCellIndex);
        }
    }

    /**
     * rearrangeItems for icon remove during unihome
     *
     * @param db db
     * @param tableInfo tableInfo
     * @param itemInfo itemInfo
     */
    public static void rearrangeItemsForIconRemove(SQLiteDatabase db, String tableInfo, DatabaseItemInfo itemInfo) {
        if (!isParamValid(db, tableInfo, itemInfo)) {
            Logger.err(TAG, "rearrangeItemsForIconRemove param error");
            return;
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "rearrangeItemsForIconRemove itemInfo:%s", itemInfo));
        if (itemInfo.getContainer() != -100) {
            return;
        }

        GridCellIndex gridCellIndex = new GridCellIndex()
                .setContainer(itemInfo.getContainer())
                .setScreenId(itemInfo.getScreen())
                .setCellX(itemInfo.getOccupiedItem().getCellX())
                .setCellY(itemInfo.getOccupiedItem().getCellY());
        rearrangeItems(db, tableInfo, gridCellIndex);
    }

    /**
     * 判断给定位置是否合法
     *
     * @param cellIndex cellIndex
     * @param cellNumX  cellNumX
     * @param cellNumY  cellNumY
     * @return boolean
     */
    private static boolean isPositionValid(GridCellIndex cellIndex, int cellNumX, int cellNumY) {
        // Valid cells have 0 <= cellX < cellNumX and 0 <= cellY < cellNumY. Anything else is
        // rejected before the occupancy array is indexed.
        return !(cellIndex.getCellX() < 0 || cellIndex.getCellX() >= cellNumX
                || cellIndex.getCellY() < 0 || cellIndex.getCellY() >= cellNumY);
    }

    /**
     * 整理图标和1*1组件主页remove图标时整理接口
     *
     * @param db db
     * @param tableInfo tableInfo
     * @param cellIndex cellIndex
     */
    public static void rearrangeItems(SQLiteDatabase db, String tableInfo, GridCellIndex cellIndex) {
        if (!isParamValid(db, tableInfo, cellIndex)) {
            Logger.err(TAG, "rearrangeItems param error");
            return;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();
        if (!isPositionValid(cellIndex, cellNumX, cellNumY)) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                    "rearrangeItems position invalid cellX:%d, cellY:%d",
                    cellIndex.getCellX(), cellIndex.getCellY()));
            return;
        }
        OccupiedItemInfo[][] curPageOccupied =
            DbHelperUtil.dbGetOccupiedSituation(db, tableInfo, String.valueOf(cellIndex.getScreenId()));
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "rearrangeItems cellIndex:%s", cellIndex));
        if (curPageOccupied == null) {
            Logger.err(TAG, "rearrangeItems items unsure.");
            return;
        }

        // 待整理的格子在一页中的序号
        int rearrangeCellIndexInPage = GridCellIndex.calculateIndexInPage(cellNumX, cellIndex.getCellX(), cellIndex.getCellY());
        // 下一个待移动1*1图标插入的位置
        int nextInsertedCellX = cellIndex.getCellX();
        int nextInsertedCellY = cellIndex.getCellY();
        // Example on a 4-column page with (1,0) freed, 1*1 items at (2,0) and (3,0), and a 2*1
        // item at (0,1): (2,0) moves to (1,0), then (3,0) moves to (2,0). (0,1) is skipped, and
        // the next 1*1 item after it would move to (3,0).
        for (int curRow = 0; curRow < cellNumY; curRow++) {
            for (int curColumn = 0; curColumn < cellNumX; curColumn++) {
                int curCellIndexInPage = GridCellIndex.calculateIndexInPage(cellNumX, curColumn, curRow);
                // 仅移动待整理格子之后的1*1图标
                if (curCellIndexInPage <= rearrangeCellIndexInPage || !isItemNeedRearrange(curPageOccupied, curColumn, curRow)) {
                    continue;
                }
                GridCell newGridCell = new GridCell().setCellX(nextInsertedCellX).setCellY(nextInsertedCellY);
                moveItemToNewPosition(db, curPageOccupied[curColumn][curRow], newGridCell, tableInfo);
                // The slot just vacated becomes the next target, which keeps the chain of moves
                // gap-free and means no move lands on an occupied cell.
                nextInsertedCellX = curColumn;
                nextInsertedCellY = curRow;
            }
        }
    }

    /**
     * 判断一个大小为1*1（item包括图标，二级文件夹，多格组件等）删除进行整理时，该位置图标是否需要考虑移动
     * 1.该位置为空，返回不需要重排
     * 2.图标大小不是1*1，包括多格组件、二级文件夹等大号图标，返回不需要重排
     * 3.否则，返回需要重排
     *
     * @param curPageOccupiedItems curPageOccupiedItems
     * @param column               column
     * @param row                  row
     * @return boolean
     */
    private static boolean isItemNeedRearrange(OccupiedItemInfo[][] curPageOccupiedItems, int column, int row) {
        // Indexed [column][row], matching how the callers build and scan the occupancy array.
        OccupiedItemInfo occupiedItem = curPageOccupiedItems[column][row];
        if (occupiedItem == null) {
            return false;
        }
        return (1 == occupiedItem.getSpanX()) && (1 == occupiedItem.getSpanY());
    }

    /**
     * 整理1*1图标到新的位置。这里假设这个位置已经是空的，不会覆盖其他图标
     *
     * @param db             db
     * @param occupiedItemInfo occupiedItemInfo
     * @param newGridCell    newGridCell
     * @param tableName      tableName
     */
    private static void moveItemToNewPosition(SQLiteDatabase db, OccupiedItemInfo occupiedItemInfo,
        GridCell newGridCell, String tableName) {
        // Only cellX and cellY are updated, by item id. Screen, container and span stay as stored.
        ContentValues values = new ContentValues();
        values.put("cellX", newGridCell.getCellX());
        values.put("cellY", newGridCell.getCellY());
        DatabaseUtils.dbUpdateById(db, tableName, occupiedItemInfo.getId(), values);
    }
}
