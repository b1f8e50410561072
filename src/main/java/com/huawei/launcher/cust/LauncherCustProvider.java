/*
 * Places, moves, finds and deletes launcher item rows in a SQLite favorites table and in
 * workspace_screens. Its jobs include finding the last free desktop slot, clearing a configured
 * cell, inserting into folders or before the tools folder, and adding screens when the last one is
 * full. Desktop positions pass between the methods as String arrays of the form [screen, cellX,
 * cellY], and an empty array means no position was found. Screen order comes from
 * workspace_screens ranks through dbGetAllScreenId, and grid sizes come from ModelWriter or from
 * CellNumCalculator for a launcher type. Many methods log a SQLException and return 0, false, null
 * or an empty result.
 */
package com.huawei.launcher.cust;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.utils.ItemMoveUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Holds no instance state: every member is static. Each method reads what it needs from its
 * arguments or from application-wide objects such as ModelWriter, CellNumCalculator and
 * LauncherApplication.
 */
public class LauncherCustProvider {
    private static final String TAG = "LauncherCustProvider ";

    /**
     * Length of a position array [screen, cellX, cellY]. Callers compare a result's length with
     * it, because an array of length 0 is the failure result.
     */
    private static final int LEN_SCREEN_POS = 3;
    /**
     * Column count of each row in the multi-position String[][] results, which use the same
     * [screen, cellX, cellY] layout.
     */
    private static final int POS_OF_3 = 3;
    /**
     * Indices into a position array: 0 is the screen id, 1 the cell column and 2 the cell row.
     */
    private static final int SCREEN_POS_ZERO = 0;
    private static final int SCREEN_POS_ONE = 1;
    private static final int SCREEN_POS_TWO = 2;

    /**
     * Values of the container column: -100 marks an item on a desktop screen and -101 one in the
     * hotseat. The folder queries below instead match container against a folder's _id.
     */
    private static final int CONTAINER_DESKTOP = -100;
    private static final int CONTAINER_HOTSEAT = -101;

    /**
     * ID and ROW_ID name the same _id column. ROW_ID is used when reading or removing the id
     * inside ContentValues, and ID in projections and in inserted screen rows.
     */
    private static final String ID = "_id";
    private static final String ROW_ID = "_id";
    private static final String CONTAINER = "container";
    private static final String SCREEN = "screen";
    private static final String CELL_X = "cellX";
    private static final String CELL_Y = "cellY";
    private static final String SPANX = "spanX";
    private static final String SPANY = "spanY";
    private static final String TITLE = "title";
    private static final String INTENT = "intent";
    private static final String ITEM_TYPE = "itemType";
    private static final String SCREEN_RANK = "screenRank";
    private static final String LAUNCHER_TYPE = "launcherType";

    /**
     * Columns read by the occupancy and single-position queries and then handed to
     * OccupiedItemInfo.fillItemInfoFromCursor.
     */
    static final String[] PROJECTION_SCREEN_OCCUPIED =
            new String[]{ID, TITLE, INTENT, CELL_X, CELL_Y, SPANX, SPANY, ITEM_TYPE};

    /**
     * Sends the row with the given id to the next free desktop slot of launcher type 1, as found
     * by the three-argument getDesktopLastPos, and writes container -100 with that screen and
     * cell. Returns what dbUpdateById returns. Returns 0 when info, its database or its table is
     * missing, or when no position exists because the screen limit was reached.
     */
    public static long moveItemToLastPos(DatabaseInfo info, long id) {
        if (info == null) {
            return 0;
        }
        SQLiteDatabase db = info.getDatabase();
        String tableName = info.getTableName();
        if (db == null || TextUtils.isEmpty(tableName)) {
            return 0;
        }

        // The position is queried afresh on every call, so a caller moving several items calls
        // this once per item and each call sees the rows as they stand at that moment.
        String[] lastPos = getDesktopLastPos(db, tableName, 1);
        if (lastPos.length == LEN_SCREEN_POS) {
            ContentValues values = new ContentValues();
            values.put(CONTAINER, CONTAINER_DESKTOP);
            values.put(SCREEN, lastPos[SCREEN_POS_ZERO]);
            values.put(CELL_X, lastPos[SCREEN_POS_ONE]);
            values.put(CELL_Y, lastPos[SCREEN_POS_TWO]);

            return DatabaseUtils.dbUpdateById(db, tableName, id, values);
        }
        return 0;
    }

    /**
     * Reads the screen, x and y attributes of a layout entry. If a hotseat row sits exactly at
     * that screen and cell, it is moved to the desktop's last free position. dbHelper is only
     * checked for null. Returns false only for invalid arguments or missing attributes; a missing
     * occupant or a failed move still gives true.
     */
    public static boolean moveHotseatItemToLastPos(SQLiteDatabase db, DatabaseHelper dbHelper, AttributeSet attrs,
            String tableName) {
        if (db == null || dbHelper == null || attrs == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "moveHotseatItemToLastPos invalid input param.");
            return false;
        }

        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        String x = LauncherProvider.getAttributeValue(attrs, "x");
        String y = LauncherProvider.getAttributeValue(attrs, "y");
        if (TextUtils.isEmpty(screen) || TextUtils.isEmpty(x) || TextUtils.isEmpty(y)) {
            Logger.err(TAG, "moveHotseatItemToLastPos --- lack of screen or x or y, please check it.");
            return false;
        }

        DatabaseInfo info = new DatabaseInfo(db, tableName);

        // Matches only a row whose own origin is that cell in container -101, comparing values as
        // the attribute strings.
        OccupiedItemInfo hotseatItemInfo = dbGetItemInfoByPosition(info, String.valueOf(CONTAINER_HOTSEAT),
                screen, x, y);
        if (hotseatItemInfo != null) {
            moveItemToLastPos(info, hotseatItemInfo.getId());
        }

        return true;
    }

    /**
     * Clears the rectangle that a configured desktop item will occupy by moving every distinct
     * occupant inside it to the last free desktop position. The rectangle starts at attributes x
     * and y on the given screen and spans spanX by spanY, each defaulting to 1. Returns false on
     * bad input, an origin outside the ModelWriter grid or a failed occupancy query. It also
     * returns false, without moving anything, when a widget lies in the rectangle.
     */
    public static boolean moveDesktopItemToLastPos(SQLiteDatabase db, DatabaseHelper dbHelper, AttributeSet attrs,
            String tableName) {
        if (db == null || dbHelper == null || attrs == null) {
            Logger.err(TAG, "moveDesktopItemToLastPos invalid input param.");
            return false;
        }

        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        String x = LauncherProvider.getAttributeValue(attrs, "x");
        String y = LauncherProvider.getAttributeValue(attrs, "y");
        if (!isConfigPositionCompleted(screen, x, y)) {
            Logger.err(TAG, "moveDesktopItemToLastPos --- lack of screen or x or y, please check it.");
            return false;
        }

        // The attributes are parsed and bounds-checked before any database query, so an
        // out-of-grid origin stops the method without reading the table.
        int cellX = DataProcessUtil.string2Int(x);
        int cellY = DataProcessUtil.string2Int(y);

        int cellCountX = ModelWriter.getCellCountX();
        int cellCountY = ModelWriter.getCellCountY();
        if (!isDesktopPositionValid(cellX, cellY, cellCountX, cellCountY)) {
            return false;
        }

        // The occupancy grid is indexed [x][y] and sized by the same ModelWriter counts, so once
        // the origin is valid and the end is capped, the loops below stay inside it.
        OccupiedItemInfo[][] occupiedItemInfos = dbGetOccupiedForScreen(db, tableName, screen);
        if (occupiedItemInfos == null) {
            Logger.err(TAG, "moveDesktopItemToLastPos get screen " + screen + " occupied info failed.");
            return false;
        }

        String spanXStr = LauncherProvider.getAttributeValue(attrs, "spanX");
        String spanYStr = LauncherProvider.getAttributeValue(attrs, "spanY");
        int spanX = TextUtils.isEmpty(spanXStr) ? 1 : DataProcessUtil.string2Int(spanXStr);
        int spanY = TextUtils.isEmpty(spanYStr) ? 1 : DataProcessUtil.string2Int(spanYStr);
        // These are the exclusive end column and row of the rectangle, passed through getMinValue
        // with the grid counts. For example, cellX 2 and spanX 2 on a 4-column grid give 4, so
        // columns 2 and 3 are visited.
        int spanXMax = DataProcessUtil.getMinValue(spanX + cellX, cellCountX);
        int spanYMax = DataProcessUtil.getMinValue(spanY + cellY, cellCountY);

        // The widget check covers the whole rectangle before anything moves, so either every
        // occupant is moved or none is, and widgets are never displaced here.
        if (isWidgetInReplacePosition(cellX, spanXMax, cellY, spanYMax, occupiedItemInfos)) {
            Logger.warn(TAG, "moveDesktopItemToLastPos can not replace a widget, skip current item.");
            return false;
        }
        DatabaseInfo info = new DatabaseInfo(db, tableName);
        List<Long> movedIds = new ArrayList<>();
        for (int nowCellY = cellY; nowCellY < spanYMax; nowCellY++) {
            for (int nowCellX = cellX; nowCellX < spanXMax; nowCellX++) {
                // The grid is indexed [x][y]. One OccupiedItemInfo fills every cell it spans, so a
                // multi-cell occupant is reached once for each cell it covers inside the
                // rectangle, and is moved only the first time.
                OccupiedItemInfo occupiedItemInfo = occupiedItemInfos[nowCellX][nowCellY];
                if (occupiedItemInfo != null && !movedIds.contains(occupiedItemInfo.getId())) {
                    movedIds.add(occupiedItemInfo.getId());
                    // Each move looks up the last free position again instead of reserving a batch
                    // of slots in advance.
                    moveItemToLastPos(info, occupiedItemInfo.getId());
                }
            }
        }
        return true;
    }

    /**
     * True only when all three strings are non-null and non-empty; whether they hold numbers is
     * not checked here.
     */
    public static boolean isConfigPositionCompleted(String screen, String x, String y) {
        return !TextUtils.isEmpty(screen) && !TextUtils.isEmpty(x) && !TextUtils.isEmpty(y);
    }

    /**
     * Scans the same [x][y] rectangle as the caller: columns from cellX up to spanXMax and rows
     * from cellY up to spanYMax, both exclusive. Returns true at the first cell whose occupant has
     * an itemType that LauncherSettings.isWidget accepts; empty cells are skipped.
     */
    private static boolean isWidgetInReplacePosition(int cellX, int spanXMax, int cellY, int spanYMax,
            OccupiedItemInfo[][] occupiedItemInfos) {
        for (int nowCellY = cellY; nowCellY < spanYMax; nowCellY++) {
            for (int nowCellX = cellX; nowCellX < spanXMax; nowCellX++) {
                OccupiedItemInfo occupiedItemInfo = occupiedItemInfos[nowCellX][nowCellY];
                if (occupiedItemInfo != null
                        && LauncherSettings.isWidget(occupiedItemInfo.getItemType())) {
                    Logger.warn(TAG, "moveDesktopItemToLastPos can not replace a widget, skip current item.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first free slot by walking numeric screen ids upward from the largest id in the
     * table. For each id it asks dbGetMaxPosition for the next slot index and stops at the first
     * index below cellCountX * cellCountY. Screen ranks are not used here, unlike in the
     * three-argument overload. Returns an empty array for a null database, or when the walk
     * reaches GridPagedWorkspace.getMaxScreen() - 1 without finding a free slot.
     */
    public static String[] getDesktopLastPos(SQLiteDatabase db, String tableName) {
        if (db == null) {
            Logger.err(TAG, "getDesktopLastPos invalid input param.");
            return new String[0];
        }

        int cellCountX = ModelWriter.getCellCountX();
        int cellCountY = ModelWriter.getCellCountY();
        long screenId = DatabaseUtils.dbGetMaxScreenId(db, tableName);
        // These defaults are never returned: if the loop body does not run, the start id is
        // already at the limit and the range check below returns an empty array.
        String screen = "0"; // 0 default value
        int position = 0; // 0 default value
        for (; screenId < GridPagedWorkspace.getMaxScreen() - 1; screenId++) {
            screen = String.valueOf(screenId);
            position = DatabaseUtils.dbGetMaxPosition(db, tableName, screen, cellCountX);
            if (position < cellCountX * cellCountY) {
                break;
            }
        }
        // Reached when every id tried was full or the starting id was already at the limit. The id
        // getMaxScreen() - 1 itself is never handed out.
        if (screenId >= GridPagedWorkspace.getMaxScreen() - 1) {
            Logger.err(TAG, "getDesktopLastPos() --- screen out of range!");
            return new String[0];
        }

        String[] lastPos = new String[LEN_SCREEN_POS];
        lastPos[SCREEN_POS_ZERO] = screen;
        // Converts the slot index to a cell, filling rows left to right and then top to bottom.
        // With cellCountX 4, position 9 becomes cellX 1 and cellY 2.
        lastPos[SCREEN_POS_ONE] = String.valueOf(position % cellCountX);
        lastPos[SCREEN_POS_TWO] = String.valueOf(position / cellCountX);
        return lastPos;
    }

    /**
     * Picks the slot for a new desktop item. It prefers the second-to-last screen in rank order
     * when the last screen has no desktop items and the second-to-last is not the home screen. In
     * every other case, and when that screen is full, it falls back to the three-argument
     * getDesktopLastPos. Returns an empty array for a null database or an empty table name.
     */
    public static String[] getLastPreviousScreenLastPos(SQLiteDatabase db, String tableName, int launcherType) {
        String[] lastPos = new String[0];
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "getLastPreviousScreenLastPos failed for invalid param");
            return lastPos;
        }

        // Screen ids come back ordered by screenRank, so the last entry is the final screen and
        // index screenSize - 2 is the one just before it.
        List<Long> listId = dbGetAllScreenId(db, launcherType);
        int screenSize = listId.size();
        if (screenSize <= 1) { // if size is 0 or 1 directly return desktop last position.
            return getDesktopLastPos(db, tableName, launcherType);
        }

        long screenId = listId.get(screenSize - 1);
        // get last position if last screen is not empty then return
        if (!dbIsDesktopScreenEmpty(db, tableName, screenId)) {
            return getDesktopLastPos(db, tableName, launcherType);
        }

        // get default home screen index, if last(default screen) is home screen then return
        int defaultHomeIndex = NewHomeScreenUtil.getHomeScreenIndex();
        // The home index is compared with the rank index screenSize - 2. When they match, the
        // second-to-last screen is the home screen, and the fallback picks a slot on the last
        // screen instead.
        if (defaultHomeIndex == screenSize - 2) {
            return getDesktopLastPos(db, tableName, launcherType);
        }

        screenId = listId.get(screenSize - 2);
        // getLastPosition returns an empty array when this screen has no free slot left, which
        // sends control to the fallback below.
        lastPos = getLastPosition(db, tableName, screenId);
        if (lastPos.length == LEN_SCREEN_POS) {
            return lastPos;
        }
        return getDesktopLastPos(db, tableName, launcherType);
    }

    /**
     * Turns dbGetMaxPosition for one screen into [screenId, cellX, cellY] using the ModelWriter
     * grid. Returns an empty array when the slot index is at or past cellCountX * cellCountY,
     * which means the screen is full.
     */
    private static String[] getLastPosition(SQLiteDatabase db, String tableName, long screenId) {
        int cellCountX = ModelWriter.getCellCountX();
        int cellCountY = ModelWriter.getCellCountY();
        int lastPos = DatabaseUtils.dbGetMaxPosition(db, tableName, String.valueOf(screenId), cellCountX);
        String[] result = new String[LEN_SCREEN_POS];
        if (lastPos < cellCountY * cellCountX) {
            result[SCREEN_POS_ZERO] = String.valueOf(screenId);
            result[SCREEN_POS_ONE] = String.valueOf(lastPos % cellCountX);
            result[SCREEN_POS_TWO] = String.valueOf(lastPos / cellCountX);
            return result;
        }
        return new String[0];
    }

    /**
     * Returns the next free slot on the last screen in rank order for the given launcher type,
     * adding a new last screen when that one is full. With no screens listed, it defers to the
     * two-argument overload that walks screen ids. A newly added screen yields [newId, 0, 0].
     * Returns an empty array on invalid arguments, when the screen limit is reached, or when
     * adding a screen fails.
     */
    public static String[] getDesktopLastPos(SQLiteDatabase db, String tableName, int launcherType) {
        String[] lastPosOfDeskTop = new String[0];

        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "getLastPositionOfDesktop failed for parameters are invalid.");
            return lastPosOfDeskTop;
        }

        List<Long> listId = dbGetAllScreenId(db, launcherType);
        int screenSize = listId.size();
        long lastScreenId = (screenSize == 0) ? -1 : listId.get(screenSize - 1);

        if (lastScreenId == -1) {
            return getDesktopLastPos(db, tableName);
        }

        String[] lastPosition = getLastPosition(db, tableName, lastScreenId);
        if (lastPosition.length == LEN_SCREEN_POS) {
            return lastPosition;
        }

        // The screen count is compared with the limit here: with a limit of 9 and 9 listed
        // screens, nothing is added and an empty array is returned.
        if (screenSize >= GridPagedWorkspace.getMaxScreen()) {
            return lastPosOfDeskTop;
        }
        // The current screen count is passed as the new screen's rank, which puts it after the
        // existing ones when ranks run from 0 without gaps.
        long screenId = addNewScreenLast(db, screenSize, launcherType);
        if (screenId == -1) {
            return lastPosOfDeskTop;
        } else {
            lastPosOfDeskTop = new String[]{String.valueOf(screenId), "0", "0"};
            return lastPosOfDeskTop;
        }
    }

    /**
     * Produces itemSize consecutive desktop slots, starting after the last occupied slot of the
     * screen with the largest id. It continues onto the following screen ids, treating each as
     * empty from slot 0, with the grid size CellNumCalculator reports for launcherType. Returns an
     * empty array for a missing context or database, an itemSize of 0 or less, a negative max
     * screen id, or a start screen at or past the screen limit.
     */
    private static String[][] getMultiDesktopLastPos(SQLiteDatabase db, String tableName, int launcherType,
            int itemSize) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || db == null || itemSize <= 0) {
            Logger.warn(TAG, "getMultiNewDesktopPos param incorrect");
            return new String[0][0];
        }

        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(db, tableName);
        if (maxScreenId < 0) {
            Logger.err(TAG, "getMultiNewDesktopPos no desktop item in favorite table");
            return new String[0][0];
        }

        CellNumCalculator info = CellNumCalculator.getInstance(context);

        int[] cellXY = info.getCellNumXY(launcherType);

        int cellX = cellXY[0];
        int cellY = cellXY[1];

        int maxScreenCount = cellX * cellY;

        String[][] result = new String[itemSize][POS_OF_3];

        // When the highest screen id is the home screen, nothing is placed on it, and all slots
        // start at slot 0 of the next id.
        if (maxScreenId == CustUtils.getHomeScreenIndex()) {
            return getMultiDesktopLastPos(maxScreenId + 1, itemSize, 0, maxScreenCount, cellX);
        } else {
            int pos = DatabaseUtils.dbGetMaxPosition(db, tableName, String.valueOf(maxScreenId), cellX);

            int count = 0;
            // A full last screen moves the start to slot 0 of the next id, and that id is then
            // checked against the limit below.
            if (pos >= maxScreenCount) {
                maxScreenId += 1;
                pos = 0;
            }

            if (maxScreenId >= GridPagedWorkspace.getMaxScreen() - 1) {
                Logger.err(TAG, "over the maximum number of screens");
                return new String[0][0];
            }

            // Fills rows from the start slot to the end of the current screen. Example with a 4 x
            // 5 grid of 20 slots, last screen 3, pos 18 and itemSize 4: rows 0 and 1 get (3, 2, 4)
            // and (3, 3, 4), and count becomes 2. The helper then fills rows 2 and 3 with (4, 0,
            // 0) and (4, 1, 0).
            for (; pos < maxScreenCount; ++pos, ++count) {
                // Returns as soon as all rows are filled while slots remain on this screen. If
                // they fill exactly at the screen's end, the helper call below adds nothing and
                // the copy returns the same values.
                if (count >= itemSize) {
                    return result;
                }
                // CHECKSTYLE:OFF
                result[count][SCREEN_POS_ZERO] = String.valueOf(maxScreenId);
                result[count][SCREEN_POS_ONE] = String.valueOf(pos % cellX);
                result[count][SCREEN_POS_TWO] = String.valueOf(pos / cellX);
                // CHECKSTYLE:ON
            }

            maxScreenId++;

            // The helper builds a fresh array and writes only rows from count onward, which is why
            // the rows computed so far are copied into it.
            String[][] moreNeed = getMultiDesktopLastPos(maxScreenId, itemSize, count, maxScreenCount, cellX);
            // keep the positions already found on the current last screen
            System.arraycopy(result, 0, moreNeed, 0, count);

            if (CustUtils.LAUNCHER_DEBUG) {
                printNewDesktopPos(moreNeed);
            }

            return moreNeed;
        }
    }

    /**
     * Fills rows index to itemSize - 1 with slots taken in order from screen id screenId upward,
     * each screen from slot 0 to maxScreenCount - 1, without reading the database. Screen ids stop
     * before GridPagedWorkspace.getMaxScreen() - 1, so rows beyond the available room keep their
     * null entries. Rows before index are left null for the caller to copy in.
     */
    private static String[][] getMultiDesktopLastPos(long screenId, int itemSize, int index, int maxScreenCount,
            int cellX) {
        if (itemSize < 0) {
            return new String[0][0];
        }

        String[][] result = new String[itemSize][POS_OF_3];

        int count = index;
        for (long id = screenId; id < GridPagedWorkspace.getMaxScreen() - 1; id++) {
            // count carries across screens, so once itemSize rows are done, the inner loop writes
            // nothing on each remaining screen id.
            for (int subIndex = 0; subIndex < maxScreenCount && count < itemSize; subIndex++, count++) {
                result[count][SCREEN_POS_ZERO] = String.valueOf(id);
                result[count][SCREEN_POS_ONE] = String.valueOf(subIndex % cellX);
                result[count][SCREEN_POS_TWO] = String.valueOf(subIndex / cellX);
            }
        }
        return result;
    }

    /**
     * Loads the first row whose origin is exactly (cellX, cellY) on the given screen and
     * container. An item that only spans that cell from another origin is not found. Returns null
     * on invalid info, when nothing matches, or on any exception during the query.
     */
    public static OccupiedItemInfo dbGetItemInfoByPosition(DatabaseInfo info, String container, String screen,
            String cellX, String cellY) {
        if (info == null) {
            Logger.warn(TAG, "dbGetItemInfoByPosition failed for info is null");
            return null;
        }
        SQLiteDatabase db = info.getDatabase();
        String tableName = info.getTableName();
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.warn(TAG, "dbGetItemInfoByPosition failed for invalid param.");
            return null;
        }
        OccupiedItemInfo localItemInfo = null;
        try (Cursor cursor = db.query(tableName, PROJECTION_SCREEN_OCCUPIED,
                "screen = ? and cellX = ? and cellY = ? and container = ?", new String[]{screen, cellX, cellY,
                        container},
                null, null, null)) {
            if ((cursor != null) && cursor.moveToFirst()) {
                localItemInfo = new OccupiedItemInfo();
                localItemInfo.fillItemInfoFromCursor(cursor);
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetIdByPosition Query failed.");
        } catch (Exception e) {
            Logger.info(TAG, "dbGetIdByPosition throw Exception");
        }
        return localItemInfo;
    }

    /**
     * Overload that uses the ModelWriter desktop grid size.
     */
    public static OccupiedItemInfo[][] dbGetOccupiedForScreen(SQLiteDatabase db, String tableName, String screen) {
        return dbGetOccupiedForScreen(db, tableName, screen, ModelWriter.getCellCountX(), ModelWriter.getCellCountY());
    }

    /**
     * Builds an occupancy grid for one desktop screen, indexed [x][y], in which every cell an item
     * covers points to that item's OccupiedItemInfo. For example, a 2 x 2 widget at (1, 1) fills
     * (1,1), (1,2), (2,1) and (2,2) with the same object. Spans running past the grid are cut at
     * cellCountX and cellCountY. Returns a 0 x 0 array for negative counts and null when the query
     * or the filling throws.
     */
    public static OccupiedItemInfo[][] dbGetOccupiedForScreen(SQLiteDatabase db, String tableName, String screen,
            int cellCountX, int cellCountY) {
        OccupiedItemInfo occupiedItemInfos[][] = new OccupiedItemInfo[0][0];

        if (cellCountX < 0 || cellCountY < 0) {
            return occupiedItemInfos;
        }
        occupiedItemInfos = new OccupiedItemInfo[cellCountX][cellCountY];
        try (Cursor cursor = db.query(tableName, PROJECTION_SCREEN_OCCUPIED,
                "screen = ? and container = ?", new String[]{screen,
                        String.valueOf(CONTAINER_DESKTOP)}, null, null, null)) {
            if (cursor == null) {
                return occupiedItemInfos;
            }
            while (cursor.moveToNext()) {
                OccupiedItemInfo itemInfo = new OccupiedItemInfo();
                itemInfo.fillItemInfoFromCursor(cursor);

                int spanXMax = itemInfo.getCellX() + itemInfo.getSpanX();
                int spanYMax = itemInfo.getCellY() + itemInfo.getSpanY();

                for (int nowCellX = itemInfo.getCellX(); nowCellX < spanXMax && nowCellX < cellCountX; nowCellX++) {
                    for (int nowCellY = itemInfo.getCellY(); nowCellY < spanYMax && nowCellY < cellCountY; nowCellY++) {
                        // When items overlap, a later cursor row overwrites an earlier one, so a
                        // shared cell keeps whichever item was read last.
                        occupiedItemInfos[nowCellX][nowCellY] = itemInfo;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetOccupiedForScreen meets exception.");
            // Any exception, including one from a null database or from a cell index outside the
            // array, yields null, which the callers here treat as a failed lookup.
            occupiedItemInfos = null;
        } catch (Exception e) {
            Logger.err(TAG, "dbGetOccupiedForScreen Exception");
            occupiedItemInfos = null;
        }
        return occupiedItemInfos;
    }

    /**
     * True when the query succeeds and finds no row with container -100 on the screen, or when the
     * cursor is null. Invalid arguments and SQL errors give false, meaning not empty.
     */
    public static boolean dbIsDesktopScreenEmpty(SQLiteDatabase db, String tableName, long screenId) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        boolean bIsEmpty = false;
        try (Cursor cursor = db.query(tableName, new String[]{ID}, "screen = ? and container = ?",
                new String[]{String.valueOf(screenId),
                        String.valueOf(CONTAINER_DESKTOP)}, null, null, null)) {

            if ((cursor == null) || (!cursor.moveToFirst())) {
                bIsEmpty = true;
            }
        } catch (SQLException ex) {
            Logger.warn(TAG, "dbIsDesktopScreenEmpty meets some exception.");
        }
        return bIsEmpty;
    }

    /**
     * Looks for rows whose container equals the screenId argument, so it tells whether the folder
     * with that _id has children. True when none are found or the cursor is null; invalid
     * arguments and SQL errors give false.
     */
    public static boolean dbIsFolderEmpty(SQLiteDatabase db, String tableName, long screenId) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        boolean bIsEmpty = false;
        try (Cursor cursor = db.query(tableName, new String[]{ID}, "container = ?",
                new String[]{String.valueOf(screenId)}, null, null, null)) {

            if ((cursor == null) || (cursor.getCount() <= 0)) {
                bIsEmpty = true;
            }

        } catch (SQLException ex) {
            Logger.warn(TAG, "dbIsFolderEmpty meets some exception.");
        }
        return bIsEmpty;
    }

    /**
     * True only when the op attribute is exactly addtohead; a missing attribute gives false.
     */
    public static boolean isAddToHeadOperation(AttributeSet attrs) {
        String op = LauncherProvider.getAttributeValue(attrs, "op");
        if (op == null) {
            return false;
        }
        if ("addtohead".equals(op)) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites screen, cellX and cellY of the given ids so they occupy folder slots 0, 1, 2 and so
     * on in list order, paging by the device's folder grid. The container column is not changed.
     * Nothing happens for null inputs, an empty list or a folder width of 0.
     */
    public static void updateFolderItemsPos(Context context, SQLiteDatabase db, String tableName, List<Long> listId) {
        if (context == null || db == null || listId == null || listId.size() <= 0) {
            return;
        }
        int folderX = DeviceResourceManager.getDeviceResource(context).getFolderCellMaxX();
        int folderY = DeviceResourceManager.getDeviceResource(context).getFolderCellMaxY();
        int maxValInFolder = folderX * folderY;

        int numOfIcons = listId.size();
        int page;
        int pos;
        int cellY;
        int cellX;

        if (folderX == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Maps slot num to a page and cell: with a 3 x 3 folder, num 10 gives page 1, pos 1, cellY
        // 0 and cellX 1.
        for (int num = 0; num < numOfIcons; num++) {
            page = num / maxValInFolder;
            pos = num - page * maxValInFolder;
            cellY = pos / folderX;
            cellX = pos % folderX;

            values.clear();
            values.put(SCREEN, String.valueOf(page));
            values.put(CELL_X, String.valueOf(cellX));
            values.put(CELL_Y, String.valueOf(cellY));

            long id = listId.get(num);
            DatabaseUtils.dbUpdateById(db, tableName, id, values);
        }
    }

    /**
     * True when op is add, addtohead or addinspace and dbIsIconExists finds the intent already in
     * the favorites table of launcherType, which tells the caller to skip the entry. Any other op,
     * or a null context, gives false without a query.
     */
    public static boolean isNeedToSkipAppInFolder(Context context, SQLiteDatabase db, String op, Intent intent,
            int launcherType) {
        if (context != null && ("add".equals(op) || "addtohead".equals(op)
                || "addinspace".equals(op))) {
            CellNumCalculator info = CellNumCalculator.getInstance(context);
            String tableName = info.getFavoriteTableName(launcherType);
            boolean isIntentExists = DatabaseUtils.dbIsIconExists(db, tableName, intent, null, false);
            // CHECKSTYLE:OFF
            if (intent != null) {
                Logger.dbg(TAG, "isIntentExists = " + isIntentExists + " " + "intent = " + intent.toUri(0));
            }
            // CHECKSTYLE:ON
            if (isIntentExists) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the _id of every workspace_screens row for launcherType, ordered by screenRank
     * ascending, so a screen's position in the list is its order. Returns an empty list for a null
     * database. If a SQLException occurs, it returns whatever was read before it.
     */
    public static List<Long> dbGetAllScreenId(SQLiteDatabase db, int launcherType) {
        List<Long> listScreenIds = new ArrayList<>(10);
        if (db == null) {
            return listScreenIds;
        }

        try (Cursor cursor = db.query("workspace_screens", new String[]{ID, SCREEN_RANK},
                "launcherType = ?", new String[]{String.valueOf(launcherType)}, null, null,
                SCREEN_RANK)) {
            if (cursor == null) {
                return listScreenIds;
            }
            while (cursor.moveToNext()) {
                listScreenIds.add(cursor.getLong(0));
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetAllScreenId Query failed.");
        }
        return listScreenIds;
    }

    /**
     * Writes posArray[i] as the desktop position of listId.get(i) for every i, inside one
     * SQLiteTransaction. The two must be the same length; a mismatch or null input writes nothing.
     * Negative ids are skipped and their positions are left unused, so the pairing stays by index.
     */
    private static void dbUpdateBatchItemsPos(SQLiteDatabase db, String tableName, List<Long> listId,
            String[][] posArray) {
        if (db == null || listId == null || listId.isEmpty() || posArray == null) {
            Logger.warn(TAG, "dbUpdateBatchItemsPosition param incorrect");
            return;
        }
        final int idSize = listId.size();
        final int posSize = posArray.length;

        if (idSize != posSize) {
            Logger.err(TAG, "dbUpdateBatchItemsPos idListSize: " + idSize + " != posSize: " + posSize);
            return;
        }
        ContentValues values;
        long itemId;

        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            for (int cellNum = 0; cellNum < idSize; cellNum++) {
                itemId = listId.get(cellNum);
                if (itemId >= 0) {
                    values = new ContentValues();
                    values.put(CONTAINER, String.valueOf(CONTAINER_DESKTOP));
                    values.put(SCREEN, posArray[cellNum][SCREEN_POS_ZERO]);
                    values.put(CELL_X, posArray[cellNum][SCREEN_POS_ONE]);
                    values.put(CELL_Y, posArray[cellNum][SCREEN_POS_TWO]);
                    transaction.getSqLiteDatabase().update(tableName, values, "_id=?",
                            new String[]{String.valueOf(itemId)});
                }
            }
            // commit is reached only after every update has returned; an exception jumps past it
            // to the catch.
            transaction.commit();
        } catch (SQLException | IllegalStateException ex) {
            Logger.err(TAG, "dbUpdateBatchItemsPos meets exception.");
        }
    }

    /**
     * True when a launcher is running, CustUtils provides the launcher database, and the favorites
     * table for launcherType has at least one row. The -1 failure result of getTableContent also
     * gives false.
     */
    public static boolean isNormalFavoritesTableInit(int launcherType) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        SQLiteDatabase launcherDb = CustUtils.getLauncherDatabase();
        if (launcherDb == null) {
            return false;
        }
        CellNumCalculator info = CellNumCalculator.getInstance(launcher);
        String tableName = info.getFavoriteTableName(launcherType);
        return getTableContent(tableName, launcherDb) > 0;
    }

    /**
     * Returns COUNT(_id) of the table, or -1 for null arguments or a failed query.
     */
    public static int getTableContent(String tableName, SQLiteDatabase db) {
        int count = -1;
        if (tableName == null || db == null) {
            return count;
        }
        String query = "SELECT COUNT(_id) FROM " + tableName;
        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                cursor.moveToNext();
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Logger.err(TAG, "getTableContent Query failed.");
        }
        return count;
    }

    /**
     * Picks itemSize free desktop cells for new items of launcherType. It scans screens in rank
     * order, starting just after the default screen, reading each screen's empty cells row by row.
     * If that is not enough, it adds one new screen and fills it from slot 0, supplying at most
     * one screen's worth of cells; any rows still unfilled keep null entries. Returns an empty
     * array for invalid input, a missing launcher or no screens.
     */
    public static String[][] getNewDesktopPos(SQLiteDatabase db, String tableName, int launcherType, int itemSize) {
        Launcher launcher = Launcher.getLauncher();
        if (db == null || launcher == null || TextUtils.isEmpty(tableName)) {
            Logger.warn(TAG, "getNewDesktopPos launcher is not start or invalid params.");
            return new String[0][0];
        }
        if (itemSize < 0) {
            return new String[0][0];
        }
        List<Long> listId = dbGetAllScreenId(db, launcherType);
        if (listId.size() <= 0) {
            Logger.err(TAG, "getNewDesktopPos no screen or launcher database is not init.");
            return new String[0][0];
        }
        // firstIndex: which screen we check from for empty pos
        String defaultKey = (launcherType == 4) ? "DESKTOP_DEFAULT_DRAWER" : "DESKTOP_DEFAULT";
        // The default screen's index is taken as a 0-based rank index, so + 1 starts the scan at
        // the next screen. With screens [a, b, c] and default index 0, only b and c are scanned,
        // and a result of -1 gives 0, meaning every screen.
        int firstIndex = Settings.getDefaultDesktopLayoutCell(defaultKey) + 1; // base on 0
        if (firstIndex < 0) {
            Logger.err(TAG, "getNewDesktopPos get default screen index return < 0.");
            return new String[0][0];
        }

        String[][] result = new String[itemSize][POS_OF_3];

        DatabaseInfo info = new DatabaseInfo(db, tableName, launcherType);

        // The return value is how many rows were filled from existing screens; when it reaches
        // itemSize, no screen is added.
        int currentIndex = getNewDesktopPos(info, listId, result, launcher, firstIndex);
        if (currentIndex >= itemSize) {
            return result;
        }

        // addNewScreen also appends the new id to listId. On -1 (limit reached or insert failed),
        // the partly filled result is returned as is.
        final long latestScreenId = addNewScreen(db, listId, launcherType);
        if (latestScreenId == -1) {
            printNewDesktopPos(result);
            return result;
        }
        CellNumCalculator cellNum = CellNumCalculator.getInstance(launcher);
        int[] cellNumXy = cellNum.getCellNumXY(launcherType);
        final int cellNumX = cellNumXy[0];
        final int cellNumY = cellNumXy[1];
        // index counts slots on the new screen from 0. With a 4-column grid, the third leftover
        // item (index 2) lands at (2, 0).
        for (int i = currentIndex; i < itemSize; i++) {
            final int index = i - currentIndex;
            if (index >= cellNumX * cellNumY) {
                break;
            }
            final int cellXIndex = index % cellNumX;
            final int cellY = index / cellNumX;
            result[i][SCREEN_POS_ZERO] = String.valueOf(latestScreenId);
            result[i][SCREEN_POS_ONE] = String.valueOf(cellXIndex);
            result[i][SCREEN_POS_TWO] = String.valueOf(cellY);
        }

        printNewDesktopPos(result);
        return result;
    }

    /**
     * Fills result from its first row onward with the empty cells of each screen in listId from
     * firstIndex on, using the CellNumCalculator grid for the launcher type. Returns the number of
     * rows filled. A screen whose occupancy query fails is skipped rather than treated as full.
     */
    private static int getNewDesktopPos(DatabaseInfo info, List<Long> listId, String[][] result, Launcher launcher,
            int firstIndex) {
        CellNumCalculator cellNum = CellNumCalculator.getInstance(launcher);
        int[] cellNumXY = cellNum.getCellNumXY(info.getLauncherType());
        int numX = cellNumXY[0];
        int numY = cellNumXY[1];
        int currentIndex = 0;
        final int listSize = listId.size();

        for (int i = firstIndex; i < listSize; i++) {
            long screenId = listId.get(i);
            OccupiedItemInfo[][] occupiedItemInfos = dbGetOccupiedForScreen(info.getDatabase(), info.getTableName(),
                    String.valueOf(screenId), numX, numY);
            if (occupiedItemInfos == null) {
                Logger.err(TAG, "occupiedItemInfos is null.");
                continue;
            }
            currentIndex = getCurrentScreenEmptyPos(occupiedItemInfos, result, cellNumXY, screenId, currentIndex);
            if (currentIndex >= result.length) {
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Walks one screen's occupancy grid row by row, left to right, writing each empty cell into
     * result from currentIndex on, and returns the advanced index. If a 2 x 1 item covers (0,0)
     * and (1,0) in a 4-column grid, the first cell written is (2, 0).
     */
    private static int getCurrentScreenEmptyPos(OccupiedItemInfo[][] occupiedItemInfos, String[][] result,
            int[] cellNumXY, long screenId, int currentIndex) {
        int x = cellNumXY[0];
        int y = cellNumXY[1];
        for (int nowCellY = 0; nowCellY < y; nowCellY++) {
            for (int nowCellX = 0; nowCellX < x; nowCellX++) {
                OccupiedItemInfo itemInfo = occupiedItemInfos[nowCellX][nowCellY];
                if (itemInfo == null) {
                    result[currentIndex][SCREEN_POS_ZERO] = String.valueOf(screenId);
                    result[currentIndex][SCREEN_POS_ONE] = String.valueOf(nowCellX);
                    result[currentIndex][SCREEN_POS_TWO] = String.valueOf(nowCellY);
                    currentIndex++;
                    // Both breaks are needed: the inner one leaves the row and the outer one
                    // leaves the screen once result is full, so nothing is written past its end.
                    if (currentIndex >= result.length) {
                        break;
                    }
                }
            }
            if (currentIndex >= result.length) {
                printNewDesktopPos(result);
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Logs every row of a position array; rows may hold null strings, which String.format prints
     * as null.
     */
    private static void printNewDesktopPos(String[][] result) {
        for (int i = 0; i < result.length; i++) {
            Logger.info(TAG, String.format(Locale.ROOT, "printNewDesktopPos result[%1$s]: screen_x_y: %2$s_%3$s_%4$s",
                    i, result[i][SCREEN_POS_ZERO], result[i][SCREEN_POS_ONE], result[i][SCREEN_POS_TWO]));
        }
    }

    /**
     * Adds a screen for launcherType at rank max + 1, with an id from
     * LauncherProvider.generateNewScreenId, and appends that id to listId on success. Returns -1
     * when one more screen would reach the GridPagedWorkspace limit; for example, 8 listed screens
     * with a limit of 9 are refused. It also returns -1 when there is no provider, or when the
     * insert throws or returns a negative row id.
     */
    private static long addNewScreen(SQLiteDatabase db, List<Long> listId, int launcherType) {
        final int screenMaxCount = GridPagedWorkspace.getMaxScreen();
        if (listId.size() + 1 >= screenMaxCount) {
            Logger.err(TAG, "addNewScreen out of max screen.");
            return -1;
        }

        LauncherProvider launcher = CustUtils.getLauncherProvider();
        if (launcher == null) {
            return -1;
        }

        final long oldScreenRank = DatabaseUtils.dbGetMaxScreenRank(db, launcherType);
        long newScreenId = launcher.generateNewScreenId();
        long newScreenRank = oldScreenRank + 1;
        Logger.info(TAG, "addNewScreen newScreenId: " + newScreenId + " for screen rank: " + newScreenRank);

        ContentValues values = new ContentValues();
        values.put(ID, String.valueOf(newScreenId));
        values.put(SCREEN_RANK, newScreenRank);
        values.put(LAUNCHER_TYPE, launcherType);
        long result;
        try {
            result = DatabaseUtils.dbInsertAndCheck(db, "workspace_screens", null, values);
        } catch (RuntimeException error) {
            Logger.err(TAG, "addNewScreen RuntimeException: " + error.getMessage());
            return -1;
        }
        if (result < 0) {
            return -1;
        }

        // The caller's list gets the new id only when it is positive; the id is returned either
        // way.
        if (newScreenId > 0) {
            listId.add(newScreenId);
        }
        return newScreenId;
    }

    /**
     * Deletes, through the ContentResolver and the policy's content URI, every item whose intent
     * column equals intent.toUri(0) exactly. Returns silently when the context, resolver, intent
     * or policy is missing; an IllegalArgumentException from the provider is logged.
     */
    public static void deleteItemByIntent(Intent intent) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        ILauncherPolicy launcherPolicy = LauncherApplication.getLauncherPolicy();
        if (resolver == null || intent == null || launcherPolicy == null) {
            return;
        }

        Uri contentUri = launcherPolicy.getContentUri();
        try {
            resolver.delete(contentUri, "intent = ?", new String[]{intent.toUri(0)});
        } catch (IllegalArgumentException error) {
            Logger.warn(TAG, "deleteItemByIntent exception:" + error.getMessage());
        }
    }

    /**
     * Builds the launch intent for an app entry: the component, the MAIN action, the LAUNCHER
     * category and the NEW_TASK plus RESET_TASK_IF_NEEDED flags, followed by extras taken from the
     * layout attributes. A null component yields an empty Intent rather than null.
     */
    public static Intent getPackageIntent(ComponentName component, AttributeSet attrs, int launcherType) {
        Intent intent = new Intent();
        if (component == null) {
            return intent;
        }
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Only the presence of translatetitle matters; its value is ignored and the extra is
        // always 1.
        if (LauncherProvider.getAttributeValue(attrs, "translatetitle") != null) {
            intent.putExtra("translatetitle", "1");
        }

        // Drawer and shortcut extras are added by SharedLayoutManager and LauncherShortcutManager
        // from the same attributes.
        SharedLayoutManager.addDrawerTranslateKey(intent, LauncherApplication.getActiveInstance(), attrs, launcherType);

        LauncherShortcutManager.addShortcutIntentExtra(intent, attrs);
        return intent;
    }

    /**
     * Same base intent as getPackageIntent, but it adds only the shortcut extras, with no
     * translatetitle or drawer keys.
     */
    public static Intent getShortcutIntent(ComponentName component, AttributeSet attrs) {
        Intent intent = new Intent();
        if (component == null) {
            return intent;
        }
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        LauncherShortcutManager.addShortcutIntentExtra(intent, attrs);
        return intent;
    }

    /**
     * Widget entries need only the provider component; a null component gives an empty Intent.
     */
    public static Intent getAppWidgetIntent(ComponentName component) {
        Intent intent = new Intent();
        if (component == null) {
            return intent;
        }
        intent.setComponent(component);
        return intent;
    }

    /**
     * Deletes rows of tableName whose intent equals intent.toUri(0), inside one SQLiteTransaction,
     * and returns the number deleted. Returns 0 on invalid input or a SQLException.
     */
    public static int dbDeleteItemByIntent(SQLiteDatabase db, String tableName, Intent intent) {
        int affectedRow = 0;
        if (db == null || intent == null || TextUtils.isEmpty(tableName)) {
            return affectedRow;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            String uri = intent.toUri(0);
            affectedRow = transaction.getSqLiteDatabase().delete(tableName, "intent=?",
                    new String[]{uri});
            transaction.commit();
            Logger.info(TAG, "dbDeleteItemByIntent shortcutIntent: " + uri);
        } catch (SQLException ex) {
            Logger.err(TAG, "dbDeleteItemByIntent meets exception.");
        }
        return affectedRow;
    }

    /**
     * Deletes the row with the given _id inside one transaction and returns the deleted count.
     * Returns 0 when nothing matched or on failure.
     */
    public static int dbDeleteItemById(SQLiteDatabase db, String tableName, long id) {
        int affectedRow = 0;
        if (db == null || TextUtils.isEmpty(tableName)) {
            return affectedRow;
        }
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            affectedRow = transaction.getSqLiteDatabase().delete(tableName, "_id = ?",
                    new String[]{String.valueOf(id)});
            transaction.commit();
            Logger.info(TAG, "dbDeleteItemById item id: " + id);
        } catch (SQLException ex) {
            Logger.err(TAG, "dbDeleteItemById meets exception.");
        }
        return affectedRow;
    }

    /**
     * True when a row with this _id exists; negative ids, invalid arguments and query errors give
     * false.
     */
    public static boolean dbIsItemExist(SQLiteDatabase db, String tableName, long id) {
        boolean isHasItem = false;
        if (db == null || TextUtils.isEmpty(tableName)) {
            return isHasItem;
        }
        if (id < 0) {
            Logger.err(TAG, "dbIsItemExist id is invalid");
            return false;
        }
        try (Cursor cursor = db.query(tableName, null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if ((cursor != null) && cursor.moveToNext()) {
                isHasItem = true;
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbIsItemExist Query failed.");
        }
        return isHasItem;
    }

    /**
     * Moves single-cell desktop items of one screen whose slot index lies outside the launcherType
     * grid to fresh positions after the last occupied desktop slot; only 1 x 1 items are
     * considered. Rows are read in slot order, collected by addMovingItem, given positions by
     * getMultiDesktopLastPos and written in one batch.
     */
    public static void dbMoveOutOfScreenRangeItems(SQLiteDatabase db, String tableName, int launcherType,
            String screen) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || db == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        CellNumCalculator info = CellNumCalculator.getInstance(context);
        int[] cellXY = info.getCellNumXY(launcherType);
        int cellX = cellXY[0];
        int cellY = cellXY[1];
        List<Long> listId = new ArrayList<>(10);
        // Sorting by cellY * width + cellX uses the same slot index as addMovingItem, so the moved
        // items keep their relative order when paired with the new positions.
        try (Cursor cursor = db.query(tableName, new String[]{ID, CELL_X, CELL_Y},
                "container = ? and screen = ? and spanX = 1 and spanY = 1",
                new String[]{String.valueOf(CONTAINER_DESKTOP), screen}, null, null,
                CELL_Y + " * " + cellX + " + " + CELL_X + " asc")) {
            addMovingItem(cellX, cellY, listId, cursor);
            int size = listId.size();
            if (size == 0) {
                return;
            }
            Logger.warn(TAG, "there are " + size + " items are out of home plus screen");
            // getMultiDesktopLastPos returns either exactly size rows or an empty array, so the
            // length check below guards the batch update, which also requires matching sizes.
            String[][] posList = getMultiDesktopLastPos(db, tableName, launcherType, size);
            if (posList.length > 0) {
                if (CustUtils.LAUNCHER_DEBUG) {
                    printNewDesktopPos(posList);
                }
                dbUpdateBatchItemsPos(db, tableName, listId, posList);
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbMoveOutOfHomePlusScreenItems Query failed.");
        }
    }

    /**
     * Adds the id of each cursor row whose slot index itemCellY * cellX + itemCellX is at least
     * cellX * cellY. With a 4 x 5 grid of 20 slots, an item at (1, 5) has index 21 and is added,
     * while an item at (3, 4) has index 19 and stays.
     */
    private static void addMovingItem(int cellX, int cellY, List<Long> listId, Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long itemId = cursor.getLong(0);
                int itemCellX = cursor.getInt(cursor.getColumnIndexOrThrow(CELL_X));
                int itemCellY = cursor.getInt(cursor.getColumnIndexOrThrow(CELL_Y));
                int pos = itemCellY * cellX + itemCellX;
                if (pos >= cellX * cellY) {
                    listId.add(itemId);
                }
            }
        }
    }

    /**
     * Asks ItemMoveUtil.moveItemsBackwards to move items starting from the tools folder's cell.
     * Missing fields default to screen home index + 1 and cell (0, 0), though
     * dbInsertItemBeforeTools checks that all three are present first.
     */
    private static boolean dbMoveItemsFromTools(SQLiteDatabase db, String table, ContentValues tools) {
        if (tools == null) {
            return false;
        }

        long screen = CustUtils.getAsLong(tools, SCREEN, CustUtils.getHomeScreenIndex() + 1);
        int posX = CustUtils.getAsInteger(tools, CELL_X, 0);
        int posY = CustUtils.getAsInteger(tools, CELL_Y, 0);
        GridCellIndex index = new GridCellIndex(posX, posY).setScreenId(screen);
        return ItemMoveUtil.moveItemsBackwards(db, table, index);
    }

    /**
     * Puts an item on the desktop cell the tools folder occupies. Items are first moved from that
     * cell with moveItemsBackwards, and only then is the item written at the tools folder's
     * screen, cellX and cellY. The item must carry a non-negative _id; an existing row with that
     * id is updated, otherwise a new row is inserted. Returns false on invalid input, a failed
     * move or a SQLException.
     */
    public static boolean dbInsertItemBeforeTools(SQLiteDatabase db, String table, ContentValues item,
            ContentValues tools) {
        if (LauncherApplication.getActiveInstance() == null) {
            return false;
        }

        if (db == null || TextUtils.isEmpty(table) || item == null || tools == null) {
            return false;
        }

        if (!isToolsValuesValid(tools)) {
            Logger.err(TAG, "dbInsertItemBeforeTools tools folder content values not contain screen or x or y");
            return false;
        }

        // The item's values are copied, so the caller's ContentValues keep all their fields; _id
        // is later removed only from the copy.
        ContentValues itemValues = new ContentValues(item);
        long itemId = CustUtils.getAsLong(itemValues, ROW_ID, -1);
        if (itemId < 0) {
            Logger.err(TAG, "dbInsertItemBeforeTools item id is invalid");
            return false;
        }

        // If the move fails, the method stops here and nothing is written to the tools folder's
        // cell.
        if (!dbMoveItemsFromTools(db, table, tools)) {
            Logger.err(TAG, "dbInsertItemBeforeTools move item from tools failed");
            return false;
        }
        long screen = CustUtils.getAsLong(tools, SCREEN, -1);
        int posX = CustUtils.getAsInteger(tools, CELL_X, 0);
        int posY = CustUtils.getAsInteger(tools, CELL_Y, 0);
        if (CustUtils.LAUNCHER_DEBUG) {
            Logger.info(TAG, "insert item: " + itemValues.toString() + " on tools folder pos(screen_x_y): " + screen
                    + "_" + posX + "_" + posY);
        }
        itemValues.put(CONTAINER, CONTAINER_DESKTOP);
        itemValues.put(SCREEN, screen);
        itemValues.put(CELL_X, posX);
        itemValues.put(CELL_Y, posY);

        try {
            // On update, _id is removed from the values so the row's key is not rewritten; on
            // insert, the copy keeps it.
            boolean isItemExist = dbIsItemExist(db, table, itemId);
            if (isItemExist) {
                itemValues.remove(ROW_ID);
                DatabaseUtils.dbUpdateById(db, table, itemId, itemValues);
            } else {
                DatabaseUtils.dbInsertAndCheck(db, table, null, itemValues);
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbInsertItemBeforeTools Query failed.");
            return false;
        }
        return true;
    }

    private static boolean isToolsValuesValid(ContentValues tools) {
        return tools.containsKey(SCREEN) && tools.containsKey(CELL_X) && tools.containsKey(CELL_Y);
    }

    /**
     * Places an item at the slot given by the two-argument getDesktopLastPos, updating the row
     * with the item's _id if it exists and inserting it otherwise. An item without a non-negative
     * _id is not written. Errors are only logged, and nothing is returned.
     */
    public static void dbInsertItemToLastPos(SQLiteDatabase db, String tableName, ContentValues item) {
        String[] lastPos = getDesktopLastPos(db, tableName);
        // getDesktopLastPos returns either three entries or none, so a length of 0 is its only
        // failure signal.
        if (lastPos.length == 0) {
            Logger.err(TAG, "addItemToLastPos get desktop last position failed");
            return;
        }

        ContentValues itemValues = new ContentValues(item);
        long itemId = CustUtils.getAsLong(itemValues, ROW_ID, -1);
        if (itemId < 0) {
            Logger.err(TAG, "dbInsertItemBeforeTools item id is invalid");
            return;
        }
        if (CustUtils.LAUNCHER_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "insert item: %s on last pos(screen_x_y):%s-%s-%s",
                    itemValues, lastPos[SCREEN_POS_ZERO], lastPos[SCREEN_POS_ONE], lastPos[SCREEN_POS_TWO]));
        }

        itemValues.put(CONTAINER, CONTAINER_DESKTOP);
        itemValues.put(SCREEN, lastPos[SCREEN_POS_ZERO]);
        itemValues.put(CELL_X, lastPos[SCREEN_POS_ONE]);
        itemValues.put(CELL_Y, lastPos[SCREEN_POS_TWO]);

        try {
            boolean isItemExist = dbIsItemExist(db, tableName, itemId);
            if (isItemExist) {
                itemValues.remove(ROW_ID);
                DatabaseUtils.dbUpdateById(db, tableName, itemId, itemValues);
            } else {
                DatabaseUtils.dbInsertAndCheck(db, tableName, null, itemValues);
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbInsertItemToLastPos Query failed.");
        }
    }

    /**
     * folderIconIds must list the folder's current children in slot order. Icons from movePos on
     * are shifted back by one, then the item is written into the folder at movePos. All of this
     * runs in one transaction.
     */
    public static boolean dbInsertItemToFolder(DatabaseInfo info, ContentValues item, long folderId,
            List<Long> folderIconIds, int insertPos) {
        if (info == null || item == null || folderIconIds == null) {
            return false;
        }
        SQLiteDatabase db = info.getDatabase();
        String tableName = info.getTableName();
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        int folderIconNum = folderIconIds.size();
        ContentValues itemValues = new ContentValues(item);
        long itemId = CustUtils.getAsLong(itemValues, ROW_ID, -1);
        if (itemId < 0 || folderIconNum <= 0 || folderId < 0) {
            Logger.err(TAG, "dbUpdateItemToFolder update item id or folder id is invalid");
            return false;
        }
        // items from this position on are shifted back by one
        int movePos = insertPos;
        // A position past the end is clamped to the current child count, which appends the item
        // after the last child.
        if (insertPos > folderIconNum) {
            Logger.warn(TAG, "insertChromeToFolder insertPos > folderIconNum");
            movePos = folderIconNum;
        }

        // The folder grid from CustUtils sets the page size; for example, a 3 x 3 folder holds 9
        // slots per page.
        int[] cellXy = CustUtils.getMaxFolderCellXy();
        final int maxFolderCellX = cellXy[0];
        int numOfPerFolder = cellXy[0] * cellXy[1];
        // With beginTransaction, setTransactionSuccessful and endTransaction, the shifts and the
        // item write are kept only together. An exception skips setTransactionSuccessful, so
        // endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            // The shift runs first so the slot at movePos is free when the item is written.
            // Example with 5 children, insertPos 2 and a 3 x 3 folder: the children at list
            // indices 4, 3 and 2 move to slots 5, 4 and 3, and the item goes to page 0, cell (2,
            // 0).
            updateItemsFromInsertPos(info, folderIconIds, movePos, numOfPerFolder, maxFolderCellX);
            fillPositionInfo(itemValues, movePos, numOfPerFolder, maxFolderCellX, folderId);
            updateOrInsertInFolder(info, itemValues, itemId);
            db.setTransactionSuccessful();
        } catch (SQLException | IllegalStateException ex) {
            Logger.err(TAG, "dbInsertItemToFolder meets exception.");
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Writes the folder container, page and cell for slot insertPos. The page is insertPos /
     * numOfPerFolder and the row comes from the slot within that page. The column insertPos %
     * maxFolderCellX equals the in-page column because a page holds whole rows. With a 3 x 3
     * folder, slot 10 gives page 1, cellX 1 and cellY 0. A width of 0 leaves the values untouched.
     */
    private static void fillPositionInfo(ContentValues itemValues, int insertPos, int numOfPerFolder, int maxFolderCellX,
            long folderId) {
        if (maxFolderCellX == 0) {
            return;
        }
        int pageNum = insertPos / numOfPerFolder;
        int posX = insertPos % maxFolderCellX;
        int posY = (insertPos - pageNum * numOfPerFolder) / maxFolderCellX;

        itemValues.put(CONTAINER, String.valueOf(folderId));
        itemValues.put(SCREEN, String.valueOf(pageNum));
        itemValues.put(CELL_X, String.valueOf(posX));
        itemValues.put(CELL_Y, String.valueOf(posY));
    }

    /**
     * Updates the row with itemId after removing _id from the values, or inserts the values as a
     * new row when no such row exists.
     */
    private static void updateOrInsertInFolder(DatabaseInfo info, ContentValues itemValues, long itemId) {
        SQLiteDatabase db = info.getDatabase();
        String tableName = info.getTableName();
        boolean isItemExist = dbIsItemExist(db, tableName, itemId);
        if (isItemExist) {
            itemValues.remove(ROW_ID);
            DatabaseUtils.dbUpdateById(db, tableName, itemId, itemValues);
        } else {
            DatabaseUtils.dbInsertAndCheck(db, tableName, null, itemValues);
        }
    }

    /**
     * Shifts every child from list index insertPos onward one slot later, so the child at index n
     * - 1 gets slot n, using the same position arithmetic as fillPositionInfo.
     */
    private static void updateItemsFromInsertPos(DatabaseInfo info, List<Long> folderIconIds, int insertPos,
            int numOfPerFolder, int maxFolderCellX) {
        int folderIconNum = folderIconIds.size();
        int pageNumInner;
        int posX;
        int posY;
        // folderIconNum serves as the target slot. It starts at the child count and stops after
        // insertPos + 1, updating the id at folderIconNum - 1 each time, so children are moved
        // from the last one backwards.
        for (; folderIconNum > insertPos; folderIconNum--) {
            ContentValues values = new ContentValues();
            pageNumInner = folderIconNum / numOfPerFolder;
            posX = folderIconNum % maxFolderCellX;
            posY = (folderIconNum - pageNumInner * numOfPerFolder) / maxFolderCellX;

            values.put(SCREEN, String.valueOf(pageNumInner));
            values.put(CELL_X, String.valueOf(posX));
            values.put(CELL_Y, String.valueOf(posY));
            DatabaseUtils.dbUpdateById(info.getDatabase(), info.getTableName(), folderIconIds.get(folderIconNum - 1),
                    values);
        }
    }

    /**
     * True when a row of itemType 1 has an intent that contains the flattened component followed
     * somewhere later by the shortcutid extra, matched with LIKE '%component%id%'. When the extra
     * is absent, the default empty string makes any such row whose intent contains the component
     * match.
     */
    public static boolean dbIsShortcutExist(SQLiteDatabase db, String tableName, Intent intent) {
        if (db == null || tableName == null || intent == null) {
            Logger.warn(TAG, "dbIsShortcutExist. Param null.");
            return false;
        }
        boolean isExist = false;
        // packageName holds the flattenToShortString form of the whole component, not just the
        // package.
        String packageName = intent.getComponent().flattenToShortString();
        String shortcutIdValue = IntentUtils.getIntentStringExtra(intent, "shortcutid", "");

        try (Cursor cursor = db.query(tableName, null,
                "intent like ? and itemType = ?", new String[]{"%" + packageName + "%" + shortcutIdValue + "%",
                        String.valueOf(1)}, null, null, null)) {
            if ((cursor != null) && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbIsShortcutExist meets some sql exception");
        }
        return isExist;
    }

    public static Optional<ContentValues> dbGetTopAppsFolderInfo(SQLiteDatabase db, String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }

        Optional<ContentValues> result = Optional.empty();
        try (Cursor cursor = db.query(tableName, new String[]{ID, SCREEN, CELL_X, CELL_Y},
                "title like ? and container = ?", new String[]{"@string/folder_top_apps++++%",
                        String.valueOf(CONTAINER_DESKTOP)}, null, null, null)) {

            if ((cursor != null) && cursor.moveToNext()) {
                result = Optional.of(LauncherProvider.cursorToContentValues(cursor));
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetTopAppsFolderInfo Query failed.");
        }

        return result;
    }

    /**
     * Finds the first desktop row whose title begins with title and returns its container, screen,
     * appWidgetId, iconType, _id, title, cell, span and itemType as ContentValues. SQL LIKE treats
     * any % or _ in title as wildcards.
     */
    public static Optional<ContentValues> dbGetCustFolderValues(SQLiteDatabase db, String tableName, String title) {
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(title)) {
            return Optional.empty();
        }

        Optional<ContentValues> result = Optional.empty();
        try (Cursor cursor = db.query(tableName, new String[]{CONTAINER, SCREEN, "appWidgetId",
                "iconType", ID, TITLE, CELL_X, CELL_Y, SPANX, SPANY,
                ITEM_TYPE}, "title like ? and container = ?",
                new String[]{title + "%", String.valueOf(CONTAINER_DESKTOP)},
                null, null, null)) {
            if ((cursor != null) && cursor.moveToNext()) {
                result = Optional.of(LauncherProvider.cursorToContentValues(cursor));
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetCustFolderValues Query failed.");
        }
        return result;
    }

    /**
     * Returns the number of rows whose container is folderId, which is the number of children in
     * that folder. Returns 0 for invalid input or a failed query.
     */
    public static int dbGetTopAppsFolderItemCount(SQLiteDatabase db, String tableName, long folderId) {
        if (folderId < 0 || db == null || tableName == null) {
            return 0;
        }

        int result = 0;
        try (Cursor cursor = db.query(tableName, new String[]{"COUNT(_id)"},
                "container = ?", new String[]{String.valueOf(folderId)}, null, null, null)) {
            if ((cursor != null) && cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetTopAppsFolderItemCount Query failed.");
        }
        return result;
    }

    public static Optional<ContentValues> dbGetToolsFolderInfo(SQLiteDatabase db, String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return Optional.empty();
        }

        Optional<ContentValues> result = Optional.empty();
        try (Cursor cursor = db.query(tableName, new String[]{ID, SCREEN, CELL_X, CELL_Y},
                "title like ? and container = ?", new String[]{"@string/folder_tools++++%",
                        String.valueOf(CONTAINER_DESKTOP)}, null, null, null)) {

            if ((cursor != null) && cursor.moveToNext()) {
                result = Optional.of(LauncherProvider.cursorToContentValues(cursor));
            }
        } catch (SQLException ex) {
            Logger.err(TAG, "dbGetToolsFolderInfo Query failed.");
        }

        return result;
    }

    /**
     * Calls ItemMoveUtil.moveItemsForwards from the item's cell, with missing fields defaulting to
     * screen home index + 1 and cell (0, 0). launcherType appears only in the log, and the result
     * is logged, not returned.
     */
    public static void dbMoveForwardItemsFromItem(SQLiteDatabase db, String tableName, int launcherType,
            ContentValues item) {
        if (item == null) {
            return;
        }

        long screen = CustUtils.getAsLong(item, SCREEN, CustUtils.getHomeScreenIndex() + 1);
        int posX = CustUtils.getAsInteger(item, CELL_X, 0);
        int posY = CustUtils.getAsInteger(item, CELL_Y, 0);
        GridCellIndex index = new GridCellIndex();
        index.setCellX(posX);
        index.setCellY(posY);
        index.setScreenId(screen);
        boolean success = ItemMoveUtil.moveItemsForwards(db, tableName, index);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "dbMoveForwardItemsFromItem launcherType = %d, screenId = %d, cellX = %d, cellY = %d, isSuccess = %b",
                launcherType, screen, posX, posY, success));
    }

    /**
     * Drops the favorites table for launcherType and deletes that type's workspace_screens rows in
     * one SQLiteTransaction. A SQLException or IllegalStateException is only logged.
     */
    public static void dbDeleteLauncherTable(Context context, SQLiteDatabase db, int launcherType) {
        if (context == null || db == null) {
            Logger.warn(TAG, "dbDeleteLauncherTable failed for parameters is invalid");
            return;
        }
        CellNumCalculator info = CellNumCalculator.getInstance(context);
        String tableName = info.getFavoriteTableName(launcherType);
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
            transaction.getSqLiteDatabase().delete("workspace_screens",
                    "launcherType = ?", new String[]{String.valueOf(launcherType)});
            transaction.commit();
            Logger.info(TAG, "Delete tables of favorite and workspace_screens, launcher type: " + launcherType);
        } catch (SQLException | IllegalStateException ex) {
            Logger.err(TAG, "dbDeleteLauncherTable meet exception.");
        }

    }

    /**
     * Inserts a workspace_screens row at the given rank, with a new id from
     * DatabaseHelper.generateNewScreenId, and on success records it through updateMaxScreenId.
     * Unlike addNewScreen, the caller chooses the rank. Returns the new id, or -1 for a null
     * database, a negative rank, a missing provider or helper, or a negative insert result.
     */
    public static long addNewScreenLast(SQLiteDatabase db, int screenRank, int launcherType) {
        if (db == null || screenRank < 0) {
            return -1;
        }

        LauncherProvider launcher = CustUtils.getLauncherProvider();
        if (launcher == null) {
            return -1;
        }
        DatabaseHelper databaseHelper = launcher.getDatabaseHelper();
        if (databaseHelper == null) {
            return -1;
        }

        long newScreenId = databaseHelper.generateNewScreenId();
        Logger.info(TAG, "Adding a new screen and newScreenId = " + newScreenId);
        long maxScreenId = newScreenId;

        ContentValues values = new ContentValues();
        values.put(ID, String.valueOf(newScreenId));
        values.put(SCREEN_RANK, screenRank);
        values.put(LAUNCHER_TYPE, launcherType);
        long result = DatabaseUtils.dbInsertAndCheck(db, "workspace_screens", null, values);

        if (result < 0) {
            return -1;
        } else {
            databaseHelper.updateMaxScreenId(maxScreenId);
        }
        return newScreenId;
    }

    /**
     * Moves a multi-cell item of launcher type 1 to the first place, at or after the last free
     * desktop slot, where its whole span fits, adding screens when rows run out. Returns the
     * dbUpdateById result. Returns 0 when an argument is null, the span exceeds the
     * CellNumCalculator grid, or no position can be found.
     */
    public static long moveBigItemToLastPos(Context context, SQLiteDatabase db, String tableName,
            OccupiedItemInfo occupiedItemInfo) {
        if (context == null || db == null || tableName == null || occupiedItemInfo == null) {
            Logger.err(TAG, "context, db, table or occupiedItemInfo is null");
            return 0;
        }

        int spanX = occupiedItemInfo.getSpanX();
        int spanY = occupiedItemInfo.getSpanY();
        int cellNumX = CellNumCalculator.getInstance(context).getCellNumX();
        int cellNumY = CellNumCalculator.getInstance(context).getCellNumY();
        // Refusing spans larger than the grid is what lets the loop below end: a fresh row at
        // cellX 0 always fits the width, and a fresh screen at (0, 0) always fits the height.
        if (spanX > cellNumX || spanY > cellNumY) {
            return 0;
        }
        String[] lastPos = getDesktopLastPos(db, tableName, 1);
        if (lastPos != null && lastPos.length == LEN_SCREEN_POS) {
            int screenId = DataProcessUtil.string2Int(lastPos[SCREEN_POS_ZERO]);
            int cellX = DataProcessUtil.string2Int(lastPos[SCREEN_POS_ONE]);
            int cellY = DataProcessUtil.string2Int(lastPos[SCREEN_POS_TWO]);

            // Example on a 4 x 6 grid with a 2 x 2 item: from (3, 1) the width does not fit, so it
            // moves to row 2, cellX 0, where it fits. From (3, 5), 5 + 2 > 6 sends it to (0, 0) of
            // a new screen.
            while (true) {
                if (cellY + spanY > cellNumY) {
                    // The returned id is cast to int, and the same variable carries the failure
                    // flag -1.
                    screenId = (int) addNewScreen(db, screenId);
                    if (screenId == -1) {
                        return 0;
                    }
                    cellX = 0;
                    cellY = 0;
                }
                if (cellX + spanX <= cellNumX) {
                    break;
                }
                cellY++;
                cellX = 0;
            }
            ContentValues values = new ContentValues();
            values.put(CONTAINER, CONTAINER_DESKTOP);
            values.put(SCREEN, String.valueOf(screenId));
            values.put(CELL_X, String.valueOf(cellX));
            values.put(CELL_Y, String.valueOf(cellY));

            return DatabaseUtils.dbUpdateById(db, tableName, occupiedItemInfo.getId(), values);
        }
        return 0;
    }

    /**
     * Adds a screen for launcher type 1 at a rank equal to the current screen count. With no
     * listed screens it inserts nothing and returns screenId + 1; at the limit it returns -1.
     */
    private static long addNewScreen(SQLiteDatabase db, int screenId) {
        List<Long> listId = dbGetAllScreenId(db, 1);
        if (listId.isEmpty()) {
            return screenId + 1;
        }
        if (listId.size() + 1 >= GridPagedWorkspace.getMaxScreen()) {
            return -1;
        }
        return addNewScreenLast(db, listId.size(), 1);
    }

    /**
     * Drops the favorites tables for launcher types 1, 4 and 6, the favorites_simpleui table and
     * workspace_screens in one SQLiteTransaction on the helper's writable database.
     */
    public static void clearDb(DatabaseHelper databaseHelper) {
        if (databaseHelper == null) {
            Logger.err(TAG, "clearDb, databaseHelper is null");
            return;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (db == null) {
            Logger.err(TAG, "clearDb, db is null");
            return;
        }
        Logger.info(TAG, "clearDb, delete launcher db");
        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            String normalDatabaseName = databaseHelper.getFavoriteTableName(1);
            String drawerDatabaseName = databaseHelper.getFavoriteTableName(4);
            String simpleHomeDatabaseName = databaseHelper.getFavoriteTableName(6);
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + normalDatabaseName);
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + drawerDatabaseName);
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS favorites_simpleui");
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS workspace_screens");
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + simpleHomeDatabaseName);
            transaction.commit();
        } catch (SQLException e) {
            Logger.warn(TAG, "clearDb, drop table failed.");
        }
    }

    /**
     * True when the cell lies inside a cellCountX by cellCountY grid, with both upper bounds
     * exclusive; for example, (4, 0) on a 4-wide grid is outside.
     */
    public static boolean isDesktopPositionValid(int cellX, int cellY, int cellCountX, int cellCountY) {
        return cellX >= 0 && cellX < cellCountX && cellY >= 0 && cellY < cellCountY;
    }
}
