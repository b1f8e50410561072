/*
 * Parses one favorite entry of a country layout XML and inserts it as an app shortcut row,
 * extending FavoriteParser. parseAndAdd validates the component and picks an intent, falling back
 * to a launcher shortcut while follow-country apps are not yet installed, then rejects duplicates.
 * It fills initialValues in a fixed order: container, then span, then position, because
 * parsePosition branches on the container stored by parseContainer. A requested desktop or folder
 * cell is honoured by shifting existing items when possible. Otherwise the item goes to the last
 * desktop position or the end of the folder.
 */
package com.huawei.launcher.cust.followcountry.parser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.followcountry.FollowCountryManager;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;
import com.huawei.launcher.cust.layoutparser.parser.FavoriteParser;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;
import com.huawei.launcher.cust.utils.ItemMoveUtil;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class InsertFavoriteParser extends FavoriteParser {
    private static final String TAG = "LayoutLoader.InsertFavoriteParser ";

    /**
     * Set once in the constructor; it turns on the awaiting-install check and the shortcut
     * fallback.
     */
    private boolean mIsFollowCountry;

    public InsertFavoriteParser(DatabaseParam param, boolean isFollowCountry) {
        super(param);
        mIsFollowCountry = isFollowCountry;
    }

    /**
     * Returns -1 for invalid input, an unusable component, a null intent, or an item already in
     * the database. Otherwise it returns the result of addAppShortcut. mIntent is written to the
     * inherited field before the duplicate check.
     */
    @Override
    public long parseAndAdd(XmlPullParser parser, AttributeSet set, ContentValues initialValues) {
        if (parser == null || set == null || mDatabaseParam == null || !mDatabaseParam.isParamValid()) {
            return -1;
        }
        ComponentName comName = CountryLayoutParserUtil.getComponentFromConfig(set);
        Logger.info(TAG, "parseAndAdd for comName: " + comName);
        if (!CountryLayoutParserUtil.isComponentNameValid(mDatabaseParam.getContext(), comName, mIsFollowCountry)) {
            Logger.err(TAG, "parseAndAdd failed for incorrect comName");
            return -1;
        }
        // The shortcut path is used only in follow-country mode while the country apps are still
        // uninstalled. The same flag is passed to both getAppIntent and getLauncherActivityInfo.
        boolean shouldShortcut = mIsFollowCountry && !FollowCountryManager.getInstance().isCountryAppsInstalled(mDatabaseParam.getContext());
        mIntent = CountryLayoutParserUtil.getAppIntent(mDatabaseParam, set, comName, shouldShortcut);
        Logger.dbg(TAG, "parseAndAdd isPreOccupied: " + shouldShortcut + ", mIntent: " + mIntent);
        if (mIntent == null) {
            Logger.err(TAG, "parseAndAdd failed for null intent");
            return -1;
        }
        if (DbHelperUtil.dbIsItemExist(mIntent, mDatabaseParam)) {
            Logger.err(TAG, "parseAndAdd failed for icon exist: " + mIntent.toString());
            return -1;
        }
        // Order matters here: parsePosition reads the container that parseContainer writes into
        // initialValues.
        parseContainer(set, initialValues);
        parseItemSpan(set, initialValues);
        parsePosition(set, initialValues);
        LauncherActivityInfoCompat activityInfo = CountryLayoutParserUtil.getLauncherActivityInfo(comName, shouldShortcut);
        return addAppShortcut(set, mIntent, activityInfo, initialValues);
    }

    /**
     * An empty or numeric container is parsed as a number, defaulting to -100 (the desktop) when
     * empty or unparseable. Any other text is treated as a folder title and resolved to that
     * folder's id.
     */
    protected long parseContainer(AttributeSet set, ContentValues initialValues) {
        if (set == null || initialValues == null) {
            return -1;
        }
        String container = LauncherProvider.getAttributeValue(set, "container");
        long containerId;
        if (TextUtils.isEmpty(container) || LayoutParserUtil.isNumeric(container)) {
            containerId = DataProcessUtil.string2Long(container, -100L);
        } else {
            // A non-numeric container names a folder, stored with this title suffix
            container += "++++";
            containerId = DatabaseUtils.dbGetIdByFolderTitle(mDatabaseParam.getDatabaseInfo().getDatabase(),
                    mDatabaseParam.getDatabaseInfo().getTableName(), container);
        }
        initialValues.put("container", containerId);
        return containerId;
    }

    /**
     * Branches on the stored container. -100 places the item on the desktop, and a positive id
     * places it inside that folder. Any other value, such as a failed folder lookup, resets the
     * item to the desktop's last position.
     */
    protected void parsePosition(AttributeSet set, ContentValues initialValues) {
        if (set == null || initialValues == null) {
            return;
        }
        SQLiteDatabase db = mDatabaseParam.getDatabaseInfo().getDatabase();
        String tableName = mDatabaseParam.getDatabaseInfo().getTableName();
        int container = DataProcessUtil.string2Int(initialValues.getAsString("container"), -1);
        if (container == -100) {
            parseAppToDesktop(db, tableName, set, initialValues);
        } else if (container > 0) {
            parseAppIntoFolder(db, tableName, set, initialValues, container);
        } else {
            initialValues.put("container", Integer.valueOf(-100));
            CountryLayoutParserUtil.addItemToLastOfDesktop(db, initialValues, tableName);
        }
    }

    private void parseAppIntoFolder(SQLiteDatabase db, String tableName, AttributeSet set,
            ContentValues initialValues, long folderId) {
        // A folder with no items gets no folder placement. The item goes to the last desktop
        // position instead, and addItemToLastOfDesktop also switches the container to -100.
        List<Long> itemList = DbHelperUtil.dbGetFolderItemsList(db, tableName, folderId);
        if (itemList.isEmpty()) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(db, initialValues, tableName);
            return;
        }
        String screenStr = LauncherProvider.getAttributeValue(set, "screen");
        String cellXStr = LauncherProvider.getAttributeValue(set, "x");
        String cellYStr = LauncherProvider.getAttributeValue(set, "y");
        if (CountryLayoutParserUtil.isFolderPositionValid(db, tableName, screenStr, cellXStr, cellYStr)) {
            insertAppIntoFolder(initialValues, itemList, screenStr, cellXStr, cellYStr);
        } else {
            addAppToFolder(initialValues, itemList.size());
        }
    }

    /**
     * Only a slot already held by an item counts as an insertion point; a target at or past the
     * item count simply appends to the end of the folder.
     */
    private void insertAppIntoFolder(ContentValues initialValues, List<Long> itemList,
            String screenStr, String cellXStr, String cellYStr) {
        int countPerScreen = mDatabaseParam.getMaxFolderCellX() * mDatabaseParam.getMaxFolderCellY();
        // Linear index of the requested cell across all folder pages
        int targetPostion = DataProcessUtil.string2Int(screenStr) * countPerScreen
                + DataProcessUtil.string2Int(cellYStr) * mDatabaseParam.getMaxFolderCellX()
                + DataProcessUtil.string2Int(cellXStr);
        // For example, with a 4 x 4 folder grid, screen 1, y 0, x 2 gives 16 + 0 + 2 = 18. The
        // folder must then hold at least 19 items for a true insertion.
        int folderItemCount = itemList.size();
        if (targetPostion >= folderItemCount) {
            addAppToFolder(initialValues, folderItemCount);
            return;
        }
        initialValues.put("screen", screenStr);
        initialValues.put("cellX", cellXStr);
        initialValues.put("cellY", cellYStr);
        updateFolderItemsPosition(mDatabaseParam.getDatabaseInfo().getDatabase(),
                mDatabaseParam.getDatabaseInfo().getTableName(), itemList, targetPostion);
    }

    /**
     * Converts a linear folder index into page and cell. For example, index 18 in a 4 x 4 grid
     * gives screen 18 / 16 = 1, cellX 18 % 4 = 2 and cellY (18 - 16) / 4 = 0.
     */
    private void addAppToFolder(ContentValues initialValues, int originalPostion) {
        int countPerScreen = mDatabaseParam.getMaxFolderCellX() * mDatabaseParam.getMaxFolderCellY();
        int screenIndex = originalPostion / countPerScreen;
        int cellX = originalPostion % mDatabaseParam.getMaxFolderCellX();
        int cellY = (originalPostion - screenIndex * countPerScreen) / mDatabaseParam.getMaxFolderCellX();
        initialValues.put("screen", String.valueOf(screenIndex));
        initialValues.put("cellX", String.valueOf(cellX));
        initialValues.put("cellY", String.valueOf(cellY));
    }

    /**
     * Walks from itemList.size() down to 0, skipping the target. Each slot i below the target
     * keeps item i, and each slot above it receives item i - 1. For example, with three items and
     * target 1, item 2 moves to slot 3, item 1 to slot 2, and item 0 stays in slot 0, leaving slot
     * 1 free. The code treats itemList order as the folder's slot order.
     */
    private void updateFolderItemsPosition(SQLiteDatabase db, String tableName,
            List<Long> itemList, int targetPostion) {
        ContentValues values = new ContentValues();
        int cellCountPerScreen = mDatabaseParam.getMaxFolderCellX() * mDatabaseParam.getMaxFolderCellY();
        // Shift items at or after the target one slot back to free the target cell
        for (int i = itemList.size(); i >= 0; i--) {
            if (i == targetPostion) {
                continue;
            }
            int screenIndex = i / cellCountPerScreen;
            int cellX = i % mDatabaseParam.getMaxFolderCellX();
            int cellY = (i - screenIndex * cellCountPerScreen) / mDatabaseParam.getMaxFolderCellX();
            values.clear();
            values.put("screen", String.valueOf(screenIndex));
            values.put("cellX", String.valueOf(cellX));
            values.put("cellY", String.valueOf(cellY));
            if (i < targetPostion) {
                DatabaseUtils.dbUpdateById(db, tableName, itemList.get(i), values);
            } else {
                DatabaseUtils.dbUpdateById(db, tableName, itemList.get(i - 1), values);
            }
        }
    }

    /**
     * Keeps the requested cell only when the position validates and the cell is either free or
     * held by a 1 x 1 item that ItemMoveUtil.moveItemsBackwards can push back. A multi-cell
     * occupant or a failed move sends the new item to the last desktop position instead.
     */
    private void parseAppToDesktop(SQLiteDatabase db, String tableName, AttributeSet set,
            ContentValues initialValues) {
        String screenStr = LauncherProvider.getAttributeValue(set, "screen");
        String cellXStr = LauncherProvider.getAttributeValue(set, "x");
        String cellYStr = LauncherProvider.getAttributeValue(set, "y");
        if (!CountryLayoutParserUtil.isDesktopPositionValid(db, tableName, screenStr, cellXStr, cellYStr)) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(db, initialValues, tableName);
            return;
        }
        GridCellIndex gridCellIndex = new GridCellIndex();
        gridCellIndex.setScreenId(DataProcessUtil.string2Int(screenStr));
        gridCellIndex.setCellX(DataProcessUtil.string2Int(cellXStr));
        gridCellIndex.setCellY(DataProcessUtil.string2Int(cellYStr));
        OccupiedItemInfo occupiedInfo = DbHelperUtil.dbGetOccupiedItem(db, tableName, gridCellIndex);
        if (occupiedInfo != null && (occupiedInfo.getSpanX() > 1 || occupiedInfo.getSpanY() > 1)) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(db, initialValues, tableName);
            return;
        }
        if (occupiedInfo != null && !ItemMoveUtil.moveItemsBackwards(db, tableName, gridCellIndex)) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(db, initialValues, tableName);
            return;
        }
        initialValues.put("screen", screenStr);
        initialValues.put("cellX", cellXStr);
        initialValues.put("cellY", cellYStr);
    }
}
