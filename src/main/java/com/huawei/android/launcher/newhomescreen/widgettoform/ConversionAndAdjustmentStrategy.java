/*
 * Turns a desktop widget into a form whose span differs from the widget's. It first tries to lay
 * the form over the widget's own cells, aligned with the widget's top row and then its bottom row,
 * rejecting any spot that covers a multi-cell item outside the widget. When a spot is found, items
 * in the cells the form takes beyond the widget are moved into cells the widget frees. Then the
 * widget row is deleted and the form row inserted. If the grid cannot be read or the move fails,
 * placement falls back to a free area through the inherited getFormPlacePosition and
 * handleTransfer.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 当卡片与表单大小不一致，将卡片分割为表单相同矩阵，调整布局为表单策略
 */
public class ConversionAndAdjustmentStrategy extends PlaceFormInSpaceStrategy {
    public ConversionAndAdjustmentStrategy(SQLiteDatabase db, DatabaseHelper databaseHelper,
        Pair<Integer, AbilityFormCalculator> calculatorPair) {
        super(db, databaseHelper, calculatorPair);
    }

    /**
     * transfer
     *
     * @param context Context
     * @param formInfo FormInfoWrapper
     * @param widgetInfo LauncherAppWidgetInfo
     * @param launcherType int
     * @return boolean
     */
    @Override
    public boolean transfer(Context context, FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo,
        int launcherType) {
        if (context == null || formInfo == null || widgetInfo == null) {
            Logger.err("ConversionAndAdjustmentStrategy ", "transfer failed for invalid param.");
            return false;
        }

        Logger.info("ConversionAndAdjustmentStrategy ", String.format(Locale.ROOT,
            "transfer widgetInfo:%s, formInfo:%s", widgetInfo, formInfo));
        // 生成待插入数据库的表单信息
        Optional<ContentValues> contentValues =
            generateDatabaseInfo(context, formInfo, widgetInfo, launcherType);
        if (!contentValues.isPresent()) {
            Logger.warn("ConversionAndAdjustmentStrategy ",
                "handleTransfer failed for generate database info error");
            return false;
        }
        // The table is chosen by launcherType, and the occupancy grid below covers only the
        // widget's screen.
        String tableName = mDatabaseHelper.getFavoriteTableName(launcherType);

        // 处理布局搬移，原则是把卡片需要上表单的位置挤开
        OccupiedItemInfo[][] itemInfos = DbHelperUtil.dbGetOccupiedSituation(mDb, tableName,
            String.valueOf(widgetInfo.getScreenId()));
        // By the time moveItemsBeyondWidget succeeds, values already holds the form's new cell
        // position, written by addPositionToForm.
        ContentValues values = contentValues.get();
        // A null grid and a failed move both lead to the same fallback.
        if (itemInfos == null || !moveItemsBeyondWidget(itemInfos, widgetInfo, values, tableName)) {
            Logger.warn("ConversionAndAdjustmentStrategy ", "handleTransfer failed for move around items failed");

            // 无法挤开其他布局时，放置在空闲区域
            Optional<GridCellIndex> optional = getFormPlacePosition(widgetInfo, launcherType);
            if (!optional.isPresent()) {
                Logger.err("ConversionAndAdjustmentStrategy ", "transfer failed for no valid position found");
                return false;
            }
            return handleTransfer(context, formInfo, optional.get(), widgetInfo, launcherType);
        }

        // 删除旧数据插入新数据
        if (!deleteWidget(widgetInfo, launcherType)) {
            Logger.warn("ConversionAndAdjustmentStrategy ", "handleTransfer failed for delete widget failed");
            return false;
        }
        // An id of -1 from dbInsertAndCheck counts as failure.
        long id = DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, values);
        return id != -1;
    }

    /**
     * Fails at once when the form's area is larger than the widget's area. Otherwise it takes two
     * lists from getWidgetFormOccupyStatus: the cells the form covers outside the widget, and the
     * cells the widget frees. Each item found in a cell of the first list is moved into the next
     * cell of the second. Empty cells need no move.
     */
    private boolean moveItemsBeyondWidget(OccupiedItemInfo[][] itemInfos, LauncherAppWidgetInfo widgetInfo,
        ContentValues values, String tableName) {
        if (isFormLargerThanWidget(widgetInfo)) {
            Logger.info("ConversionAndAdjustmentStrategy ", "moveItemsBeyondWidget failed for no enough room");
            return false;
        }

        List<List<GridCellIndex>> occupiedWidgetList = getWidgetFormOccupyStatus(itemInfos, widgetInfo, values);
        if (occupiedWidgetList.isEmpty()) {
            Logger.info("ConversionAndAdjustmentStrategy ", "moveItemsBeyondWidget failed for occupied status unknown");
            return false;
        }
        // Index 0 holds the form-only cells and index 1 the widget-only cells, as built by
        // getWidgetFormOccupiedList.
        List<GridCellIndex> formBeyondList = occupiedWidgetList.get(0);
        List<GridCellIndex> widgetOccupiedList = occupiedWidgetList.get(1);
        List<GridCellIndex> spaceStatusList = widgetOccupiedList;
        if (occupiedWidgetList.size() > 1) {
            spaceStatusList = occupiedWidgetList.get(1);
        }
        // Each target cell is used at most once. An item with no free cell left, or a failed
        // update, makes the whole method return false.
        for (GridCellIndex gridCellIndex : formBeyondList) {
            OccupiedItemInfo itemInfo = itemInfos[gridCellIndex.getCellX()][gridCellIndex.getCellY()];
            if (itemInfo == null || moveItemToSpecificPosition(spaceStatusList, itemInfo, tableName)) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * Takes the first cell of the list and removes it from the list, so later items get the
     * following cells. It then writes that cell into the item's row by id. Returns false on an
     * empty list or when no row was updated.
     */
    private boolean moveItemToSpecificPosition(List<GridCellIndex> gridCellIndexList, OccupiedItemInfo itemInfo,
        String tableName) {
        if (gridCellIndexList == null || gridCellIndexList.isEmpty()) {
            return false;
        }
        GridCellIndex gridCellIndex = null;
        Iterator<GridCellIndex> iterator = gridCellIndexList.iterator();
        if (iterator.hasNext()) {
            gridCellIndex = iterator.next();
            iterator.remove();
        }
        if (gridCellIndex == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("cellX", gridCellIndex.getCellX());
        values.put("cellY", gridCellIndex.getCellY());
        return DatabaseUtils.dbUpdateById(mDb, tableName, itemInfo.getId(), values) > 0L;
    }

    /**
     * Compares areas only. A 1x4 form against a 2x2 widget is not larger, because 4 is not greater
     * than 4.
     */
    private boolean isFormLargerThanWidget(LauncherAppWidgetInfo widgetInfo) {
        return mCalculator.getSpanX() * mCalculator.getSpanY() > widgetInfo.getSpanX() * widgetInfo.getSpanY();
    }

    // List<GridCellIndex> -> (x->y) used to store form occupied region which is outside of the widget
    // List<GridCellIndex> -> (x->y) used to store widget occupied region which is outside of the form
    // (x->y) x represent the index of column, it increases along spanX direction
    // y represent the index of row, it increases along spanY direction
    private List<List<GridCellIndex>> getWidgetFormOccupyStatus(OccupiedItemInfo[][] itemInfos,
        LauncherAppWidgetInfo widgetInfo, ContentValues values) {
        // The form's left column is tried at each column the widget spans. The first position
        // accepted by isFormPlaceByPosition is written into values and used. If none is accepted,
        // an empty list is returned.
        int widgetCellX = widgetInfo.getCellX();
        int widgetCellY = widgetInfo.getCellY();
        int widgetRightX = widgetCellX + widgetInfo.getSpanX();
        int formY;
        // first try to let two items on the top row align with each other
        for (int cellX = widgetCellX; cellX < widgetRightX; cellX++) {
            formY = widgetCellY;
            if (!isFormPlaceByPosition(itemInfos, widgetInfo, cellX, formY)) {
                continue;
            }
            addPositionToForm(createGridByPosition(widgetInfo, cellX, formY), values);
            return getWidgetFormOccupiedList(widgetInfo, cellX, formY);
        }

        // then try to let two items on the bottom row align with each other
        int widgetBottomY = widgetCellY + widgetInfo.getSpanY();
        // Bottom alignment puts the form's last row on the widget's last row. Example: a widget at
        // cellY 2 with spanY 2 ends at row 4, so a form with spanY 3 starts at row 1; a negative
        // start would lie above the screen.
        int formCellY = widgetBottomY - mCalculator.getSpanY();
        if (formCellY < 0) {
            // if the form exceed the current screen, return
            return Collections.emptyList();
        }
        for (int cellX = widgetCellX; cellX < widgetRightX; cellX++) {
            if (!isFormPlaceByPosition(itemInfos, widgetInfo, cellX, formCellY)) {
                continue;
            }

            // add the position info to the to-be-inserted values
            addPositionToForm(createGridByPosition(widgetInfo, cellX, formCellY), values);
            return getWidgetFormOccupiedList(widgetInfo, cellX, formCellY);
        }
        return Collections.emptyList();
    }

    /**
     * Scans the bounding box of the form and the widget together. Cells covered by both, or by
     * neither, are skipped. Cells covered by the form only go to the first list, and cells covered
     * by the widget only go to the second. Example: a 2x2 widget at (1,1) and a 4x1 form at (1,1)
     * give the form list (3,1), (4,1) and the widget list (1,2), (2,2).
     */
    private List<List<GridCellIndex>> getWidgetFormOccupiedList(LauncherAppWidgetInfo widgetInfo,
        int formX, int formY) {
        int widgetX = widgetInfo.getCellX();
        int widgetY = widgetInfo.getCellY();
        int rightX = formX + mCalculator.getSpanX();
        int bottomY = formY + mCalculator.getSpanY();
        int widgetRightX = widgetX + widgetInfo.getSpanX();
        int widgetBottomY = widgetY + widgetInfo.getSpanY();
        rightX = rightX > widgetRightX ? rightX : widgetRightX;
        bottomY = bottomY > widgetBottomY ? bottomY : widgetBottomY;

        int beginX = widgetX < formX ? widgetX : formX;
        int beginY = widgetY < formY ? widgetY : formY;
        List<GridCellIndex> formList = new ArrayList<>(8);
        List<GridCellIndex> widgetList = new ArrayList<>(8);
        // Columns are the outer loop and rows the inner loop, which fixes the order in which freed
        // cells are handed out.
        for (int cellX = beginX; cellX < rightX; cellX++) {
            for (int cellY = beginY; cellY < bottomY; cellY++) {
                if (isFormOccupyRegion(cellX, cellY, formX, formY)
                    && isWidgetOccupyRegion(widgetInfo, cellX, cellY, widgetX, widgetY)) {
                    continue;
                }

                if (!isFormOccupyRegion(cellX, cellY, formX, formY)
                    && !isWidgetOccupyRegion(widgetInfo, cellX, cellY, widgetX, widgetY)) {
                    continue;
                }

                if (isFormOccupyRegion(cellX, cellY, formX, formY)
                    && !isWidgetOccupyRegion(widgetInfo, cellX, cellY, widgetX, widgetY)) {
                    formList.add(createGridByPosition(widgetInfo, cellX, cellY));
                    continue;
                }

                if (!isFormOccupyRegion(cellX, cellY, formX, formY)
                    && isWidgetOccupyRegion(widgetInfo, cellX, cellY, widgetX, widgetY)) {
                    widgetList.add(createGridByPosition(widgetInfo, cellX, cellY));
                }
            }
        }

        List<List<GridCellIndex>> resultList = new ArrayList<>(8);
        resultList.add(formList);
        resultList.add(widgetList);
        return resultList;
    }

    /**
     * Cells are half-open ranges: a form at beginX 1 with spanX 2 covers columns 1 and 2 but not
     * 3.
     */
    private boolean isFormOccupyRegion(int cellX, int cellY, int beginX, int beginY) {
        int endX = beginX + mCalculator.getSpanX();
        int endY = beginY + mCalculator.getSpanY();
        return cellX >= beginX && cellX < endX && cellY >= beginY && cellY < endY;
    }

    /**
     * Rejects a position whose right or bottom edge would pass the grid size. Both sizes come from
     * the grid's dimensions, so the grid needs at least one column. A position is also rejected
     * when any cell it covers outside the widget holds an item spanning more than one cell, so
     * only items of span 1x1 are ever moved.
     */
    private boolean isFormPlaceByPosition(OccupiedItemInfo[][] itemInfos,
        LauncherAppWidgetInfo widgetInfo, int beginX, int beginY) {
        int endX = beginX + mCalculator.getSpanX();
        int endY = beginY + mCalculator.getSpanY();
        int cellXCount = itemInfos.length;
        int cellYCount = itemInfos[0].length;
        if (endX > cellXCount || endY > cellYCount) {
            return false;
        }
        int widgetX = widgetInfo.getCellX();
        int widgetY = widgetInfo.getCellY();
        for (int cellX = beginX; cellX < endX; cellX++) {
            for (int cellY = beginY; cellY < endY; cellY++) {
                // Cells inside the widget are skipped because the widget itself is removed.
                if (isWidgetOccupyRegion(widgetInfo, cellX, cellY, widgetX, widgetY)) {
                    continue;
                }

                if (isOccupiedByLargeItem(itemInfos, cellX, cellY)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isWidgetOccupyRegion(LauncherAppWidgetInfo widgetInfo, int cellX, int cellY, int beginX,
        int beginY) {
        int endX = beginX + widgetInfo.getSpanX();
        int endY = beginY + widgetInfo.getSpanY();
        return cellX >= beginX && cellX < endX && cellY >= beginY && cellY < endY;
    }

    /**
     * The cell is tagged with the desktop container and the widget's screen, so every computed
     * cell stays on the widget's screen.
     */
    private GridCellIndex createGridByPosition(LauncherAppWidgetInfo widgetInfo,
        int cellX, int cellY) {
        GridCellIndex gridCellIndex = new GridCellIndex();
        // desktop container
        gridCellIndex.setContainer(-100L);
        gridCellIndex.setScreenId(widgetInfo.getScreenId());
        gridCellIndex.setCellX(cellX);
        gridCellIndex.setCellY(cellY);
        return gridCellIndex;
    }

    /**
     * An empty cell counts as not occupied, and an item counts as large when either of its spans
     * exceeds 1.
     */
    private boolean isOccupiedByLargeItem(OccupiedItemInfo[][] itemInfos, int cellX, int cellY) {
        if (itemInfos[cellX][cellY] == null) {
            return false;
        }
        return itemInfos[cellX][cellY].getSpanX() > 1 || itemInfos[cellX][cellY].getSpanY() > 1;
    }
}
