/*
 * Static query helpers over a launcher table, used while a layout is loaded. They check whether an
 * item already exists, list the row ids in a folder, and fetch one row matching a package in a
 * given container or on a given screen. They also build occupancy grids indexed [cellX][cellY], in
 * which each cell holds the OccupiedItemInfo covering it or null if free. Grid sizes come from
 * CellNumCalculator at call time. Cursors are closed by try-with-resources, and a SQLException is
 * logged, not rethrown.
 */
package com.huawei.launcher.cust.layoutparser.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 帮助类
 *
 */
public class DbHelperUtil {
    /**
     * 应用的所有属性。
     */
    private static final String[] PROJECT_ITEM_INFO = {
            "_id",
            "title",
            "intent",
            "container",
            "screen",
            "cellX",
            "cellY",
            "spanX",
            "spanY",
            "itemType"
    };

    /**
     * 判断某个item是否存在
     *
     * @param intent         包含的intent信息
     * @param paramDatabase 参数集类
     * @return 返回item是否存在
     */
    public static boolean dbIsItemExist(Intent intent, DatabaseParam paramDatabase) {
        // Invalid input reports false, the same answer as "not found".
        if (intent == null || paramDatabase == null || !paramDatabase.isParamValid()) {
            return false;
        }
        String tableName = paramDatabase.getDatabaseInfo().getTableName();
        // The last argument is the negation of isLauncherShortcut, so DatabaseUtils is asked to
        // compare app intents and launcher shortcuts in different ways.
        return DatabaseUtils.dbIsIconExistBaseComponent(paramDatabase.getDatabaseInfo().getDatabase(), tableName,
                intent, !LauncherShortcutManager.isLauncherShortcut(intent));
    }

    /**
     * 查询出指定文件夹中全部应用
     *
     * @param db 要查询的数据库。
     * @param tableName 操作的表名。
     * @param folderId 指定文件夹ID。
     * @return 文件夹中应用。
     */
    public static List<Long> dbGetFolderItemsList(SQLiteDatabase db, String tableName, long folderId) {
        // This list is returned in every case, so callers get an empty list, never null, on bad
        // input or a query error.
        final List<Long> folderItemIds = new ArrayList<Long>(8);
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.info("DbHelperUtil ", "getFolderItemsList failed for invalid param.");
            return folderItemIds;
        }

        // folderId is passed as a string argument and compared with the container column, so the
        // result holds the ids of rows whose container is that folder.
        try (
            Cursor cursor = db.query(
            tableName,
            new String[]{ "_id" },
            "container = ?",
            new String[]{ String.valueOf(folderId) },
            null, null, null)
        ) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    folderItemIds.add(cursor.getLong(0));
                }
            }
        } catch (SQLException e) {
            Logger.err("DbHelperUtil ", "getFolderItemsList query exception!");
        }
        return folderItemIds;
    }

    /**
     * 在folder中查询某个应用的数据
     *
     * @param db 要查询的数据库。
     * @param tableName 操作的表名。
     * @param component 查询条件，component，用 like 来查询
     * @param folderId 查询条件，folder ID
     * @return 查询到的 ContentValues
     */
    public static ContentValues dbGetItemInContainer(SQLiteDatabase db, String tableName,
            ComponentName component, String folderId) {
        // Null is returned for any missing argument and also when no row matches.
        if (db == null || component == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(folderId)) {
            return null;
        }
        ContentValues values = null;
        // The LIKE pattern matches intent URIs containing "component=<package>/". Backslash, % and
        // _ in the package name get a backslash prefix, declared as the escape character, so they
        // match literally; package a_b gives %component=a\_b/%, which does not match axb.
        try (
            Cursor cursor = db.query(
            tableName,
            PROJECT_ITEM_INFO,
            "intent like ? escape '\\' and container = ?",
            new String[]{"%component=" + component.getPackageName().replaceAll("[\\\\%_]", "\\\\$0") + "/%",
                folderId}, null, null, null)
        ) {
            // When several rows match, only the first one the cursor returns is converted.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                values = LauncherProvider.cursorToContentValues(cursor);
            }
        } catch (SQLException e) {
            Logger.err("DbHelperUtil ", "dbGetItemInContainer query exception.");
        }
        return values;
    }

    /**
     * 查询指定ItemInfo
     *
     * @param db       要查询的数据库。
     * @param tableName 操作的表名。
     * @param component 查询的包名。
     * @param screenId  screen实际上的表id。
     * @return 查询的到数据。
     */
    public static ContentValues dbGetItemInDesktopScreen(SQLiteDatabase db, String tableName,
                                                   ComponentName component, String screenId) {
        // Null is returned for any missing argument and also when no row matches.
        if (db == null || component == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(screenId)) {
            return null;
        }
        ContentValues values = null;
        // Uses the same escaped package pattern, restricted to container -100 and the given screen
        // id.
        try (
            Cursor cursor = db.query(
            tableName,
            PROJECT_ITEM_INFO,
            "intent like ? escape '\\' and container = ? and screen = ?",
            new String[]{ "%component=" + component.getPackageName().replaceAll("[\\\\%_]", "\\\\$0") + "/%",
                String.valueOf(-100), screenId },
            null, null, null)
        ) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                values = LauncherProvider.cursorToContentValues(cursor);
            }
        } catch (SQLException e) {
            Logger.err("DbHelperUtil ", "dbGetItemInDesktopScreen query exception.");
        }
        return values;
    }

    /**
     * 获取指定位置占用
     *
     * @param db 要查询的数据库
     * @param tableName   操作的表名
     * @param index 需要获取的位置结构
     * @return 指定位置占用
     */
    public static OccupiedItemInfo dbGetOccupiedItem(SQLiteDatabase db, String tableName, GridCellIndex index) {
        // Null is returned for any missing argument, for an invalid row on that screen, and for a
        // free cell.
        if (db == null || index == null || TextUtils.isEmpty(tableName)) {
            return null;
        }

        // Builds the whole grid for the index's screen, then reads a single cell from it.
        final OccupiedItemInfo[][] occupiedState = dbGetOccupiedSituation(db, tableName, String.valueOf(index.getScreenId()));
        if (occupiedState == null) {
            return null;
        }
        // The index must lie within the current cell counts.
        return occupiedState[index.getCellX()][index.getCellY()];
    }

    /**
     * 获取指定Screen占用
     *
     * @param db    要查询的数据库
     * @param tableName   操作的表名
     * @param screenId 需要获取的屏幕ID
     * @return 指定Screen占用，存在位置非法的应用时返回null
     */
    public static OccupiedItemInfo[][] dbGetOccupiedSituation(SQLiteDatabase db, String tableName, String screenId) {
        // Returns null on missing input and also, as documented, when any row on the screen has an
        // invalid position.
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(screenId)) {
            Logger.warn("DbHelperUtil ", "dbGetOccupiedSituation input parameters is null");
            return null;
        }

        int cellNumX;
        int cellNumY;
        // Cell counts come from the active application's calculator, so the grid matches the
        // current layout size, not the size stored with the rows.
        CellNumCalculator calculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        cellNumX = calculator.getCellNumX();
        cellNumY = calculator.getCellNumY();
        OccupiedItemInfo[][] occupiedState = new OccupiedItemInfo[cellNumX][cellNumY];
        // Only rows with container "-100" on the given screen are read.
        try (Cursor cursor = db.query(tableName, PROJECT_ITEM_INFO, "container= ? and screen = ?",
                new String[] { "-100", screenId }, null, null, null)
        ) {
            // A null cursor yields the empty grid, not null.
            if (cursor == null) {
                Logger.warn("DbHelperUtil ", "getOccupiedSituation no item in screen: " + screenId);
                return occupiedState;
            }
            OccupiedItemInfo item;
            int itemCellX;
            int itemCellY;
            int itemSpanX;
            int itemSpanY;
            while (cursor.moveToNext()) {
                item = new OccupiedItemInfo();
                item.fillItemInfoFromCursor(cursor);
                // A single out-of-range row discards the whole result, including cells already
                // marked.
                if (!isItemPositionValid(item, cellNumX, cellNumY)) {
                    Logger.err("DbHelperUtil ", String.format(Locale.ENGLISH,
                            "dbGetOccupiedSituation item position error cellX:%d, cellY:%d, spanX:%d, spanY:%d",
                            item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY()));
                    return null;
                }
                itemCellX = item.getCellX();
                itemCellY = item.getCellY();
                itemSpanX = item.getSpanX();
                itemSpanY = item.getSpanY();
                // Spans are clipped at the grid edge: with 4 columns, cellX 3 and spanX 2 become
                // spanX 1, so only column 3 is marked.
                if ((itemCellX + itemSpanX) > cellNumX) {
                    itemSpanX = cellNumX - itemCellX;
                }
                if ((itemCellY + itemSpanY) > cellNumY) {
                    itemSpanY = cellNumY - itemCellY;
                }
                // Where items overlap, a later row overwrites an earlier one in the shared cells.
                for (int i = itemCellX; i < (itemCellX + itemSpanX); i++) {
                    for (int j = itemCellY; j < (itemCellY + itemSpanY); j++) {
                        occupiedState[i][j] = item;
                    }
                }
            }
        } catch (SQLException e) {
            // After a query error, the cells marked so far are still returned.
            Logger.err("DbHelperUtil ", "getOccupiedSituation meets exception.");
        }
        return occupiedState;
    }

    /**
     * 获取所有占用情况
     *
     * @param db    要查询的数据库
     * @param tableName 操作的表名
     * @return 所有占用情况
     */
    public static Map<Integer, OccupiedItemInfo[][]> dbGetOccupiedSituation(SQLiteDatabase db, String tableName) {
        // A TreeMap, so screens iterate in ascending id order.
        Map<Integer, OccupiedItemInfo[][]> occupiedStateMap = new TreeMap<>();
        // Bad input gives an empty map, not null.
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.warn("DbHelperUtil ", "dbGetOccupiedSituation input parameters is null");
            return occupiedStateMap;
        }

        int cellnumX;
        int cellnumY;
        CellNumCalculator calculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        cellnumX = calculator.getCellNumX();
        cellnumY = calculator.getCellNumY();
        try (Cursor cursor = db.query(tableName, PROJECT_ITEM_INFO, "container= ?",
                new String[] { String.valueOf(-100) }, null, null, null)) {
            if (cursor == null) {
                return occupiedStateMap;
            }
            OccupiedItemInfo item;
            int itemCellX;
            int itemCellY;
            int itemSpanX;
            int itemSpanY;
            while (cursor.moveToNext()) {
                item = new OccupiedItemInfo();
                item.fillItemInfoFromCursor(cursor);
                if (!isItemPositionValid(item, cellnumX, cellnumY)) {
                    Logger.err("DbHelperUtil ", String.format(Locale.ENGLISH,
                            "dbGetOccupiedSituation item position error cellX:%d, cellY:%d, spanX:%d, spanY:%d",
                            item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY()));
                    // Unlike the single-screen version, an invalid item is skipped and reading
                    // goes on, so later rows on any screen are still marked.
                    continue;
                }
                // Rows with no screen column or a negative screen id are skipped.
                int index = cursor.getColumnIndex("screen");
                if (index < 0) {
                    continue;
                }
                int screenId = cursor.getInt(index);
                if (screenId < 0) {
                    continue;
                }
                // A grid is created only for a screen that has at least one accepted row, so
                // screens without one are absent from the map.
                OccupiedItemInfo[][] occupiedState = occupiedStateMap.computeIfAbsent(screenId, integer -> new OccupiedItemInfo[cellnumX][cellnumY]);
                itemCellX = item.getCellX();
                itemCellY = item.getCellY();
                itemSpanX = item.getSpanX();
                itemSpanY = item.getSpanY();
                // Uses the same edge clipping as the single-screen version: with 5 rows, cellY 4
                // and spanY 3 become spanY 1.
                if ((itemCellX + itemSpanX) > cellnumX) {
                    itemSpanX = cellnumX - itemCellX;
                }
                if ((itemCellY + itemSpanY) > cellnumY) {
                    itemSpanY = cellnumY - itemCellY;
                }
                for (int i = itemCellX; i < (itemCellX + itemSpanX); i++) {
                    for (int j = itemCellY; j < (itemCellY + itemSpanY); j++) {
                        occupiedState[i][j] = item;
                    }
                }
            }
        } catch (SQLException e) {
            Logger.err("DbHelperUtil ", "getOccupiedSituation meets exception.");
        }
        return occupiedStateMap;
    }

    /**
     * Requires each cell to be in [0, count) and each span in [1, count) per axis; with 4 columns,
     * cellX 4 or spanX 0 fail. The cell plus span is not checked, so cellX 3 with spanX 4 passes
     * and callers clip it.
     */
    private static boolean isItemPositionValid(OccupiedItemInfo item, int cellNumX, int cellNumY) {
        boolean checkPositionValid = (item.getCellX() >= 0 && item.getCellX() < cellNumX
                && item.getCellY() >= 0 && item.getCellY() < cellNumY);
        boolean checkSpanValid = (item.getSpanX() > 0 && item.getSpanX() <= cellNumX
                && item.getSpanY() > 0 &&item.getSpanY() <= cellNumY);
        return checkPositionValid && checkSpanValid;
    }
}
