/*
 * Parses one XML element that installs an app shortcut in place of an existing launcher item.
 * parseAndAdd checks the component, builds the intent and skips apps already in the database. It
 * then looks up the item to be replaced by repComName and repPos on the home screen, in the dock
 * or in a folder. If that item is found, it is moved to the cell given by the element, or to the
 * end of the desktop, and the new shortcut takes the replaced item's old container and cell.
 * Otherwise the new shortcut goes to the end of the desktop. All reads and writes use the database
 * and table held by mDatabaseParam. The replaced row is updated before the base class inserts the
 * new one.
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
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.followcountry.FollowCountryManager;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;
import com.huawei.launcher.cust.layoutparser.parser.FavoriteParser;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;
import com.huawei.launcher.cust.utils.ItemMoveUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 替换图标解析器
 *
 */
public class ReplaceFavoriteParser extends FavoriteParser {
    private static final String TAG = "LayoutLoader.ReplaceFavoriteParser ";

    /**
     * 解析替换图标的容器,并将容器关系转化为Map
     */
    private Map<String, Integer> mReplaceContainer;

    /**
     * 是否为匹配地区
     */
    private boolean mIsFollowCountry;

    /**
     * isFollowCountry controls both the component check and whether an item can be treated as
     * pre-occupied when the country apps are not installed.
     */
    public ReplaceFavoriteParser(DatabaseParam databaseParam, boolean isFollowCountry) {
        super(databaseParam);
        mIsFollowCountry = isFollowCountry;
        initReplaceContainer();
    }

    /**
     * Maps the repPos keywords to container ids: -100 is the id this class writes for desktop
     * placement, and -101 is the id it queries for the dock.
     */
    private void initReplaceContainer() {
        mReplaceContainer = new HashMap<>(8);
        mReplaceContainer.put("home", -100);
        mReplaceContainer.put("dock", -101);
    }

    /**
     * Returns -1 on any failed check, otherwise whatever addAppShortcut returns; LayoutLoader
     * counts only positive results as added items.
     */
    @Override
    public long parseAndAdd(XmlPullParser parser, AttributeSet attrs,
            ContentValues values) {
        // isParamValid also requires a LayoutLoader to be registered, so a parser used outside a
        // loader fails here.
        if ((null == parser) || (null == attrs) || (null == mDatabaseParam) || (!mDatabaseParam.isParamValid())) {
            return -1L;
        }

        ComponentName compName = CountryLayoutParserUtil.getComponentFromConfig(attrs);
        Logger.info(TAG, "parseAndAdd for comName: " + compName);
        if (!CountryLayoutParserUtil.isComponentNameValid(mDatabaseParam.getContext(), compName, mIsFollowCountry)) {
            Logger.err(TAG, "parseAndAdd failed for incorrect comName");
            return -1L;
        }

        // A follow-country item whose country apps are missing is marked pre-occupied; the same
        // flag is passed to both the intent builder and the activity-info lookup so they agree.
        boolean isPreOccupied = false;
        if (mIsFollowCountry && !FollowCountryManager.getInstance()
                .isCountryAppsInstalled(mDatabaseParam.getContext())) {
            isPreOccupied = true;
        }

        mIntent = CountryLayoutParserUtil.getAppIntent(mDatabaseParam, attrs, compName, isPreOccupied);
        Logger.dbg(TAG, "parseAndAdd isPreOccupied: " + isPreOccupied + ", mIntent: " + mIntent);
        if (null == mIntent) {
            Logger.err(TAG, "parseAndAdd failed for null intent");
            return -1L;
        }

        // Duplicate protection: an intent already stored in the favorites table is rejected before
        // any existing row is moved.
        if (DbHelperUtil.dbIsItemExist(mIntent, mDatabaseParam)) {
            Logger.err(TAG, "parseAndAdd failed for icon exist: " + mIntent.toString());
            return -1L;
        }

        // A null result covers a missing or malformed repComName, an unsupported repPos, and a
        // replaced app that is not found; all of these place the new item at the desktop end.
        ContentValues replacedValues = getReplacedItemValues(attrs);
        Logger.info(TAG, "parseAndAdd replacedValues: " + replacedValues);
        if (replacedValues == null) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(mDatabaseParam.getDatabaseInfo().getDatabase(), values,
                    mDatabaseParam.getDatabaseInfo().getTableName());
        } else {
            // Fills values with the container and cell taken over from the replaced item; this may
            // move that item's row first.
            parseContainerAndPosition(attrs, values, replacedValues);
        }
        // Span is parsed after the position is chosen, so it is applied on both placement paths.
        parseItemSpan(attrs, values);

        LauncherActivityInfoCompat info = CountryLayoutParserUtil.getLauncherActivityInfo(compName, isPreOccupied);
        return addAppShortcut(attrs, mIntent, info, values);
    }

    /**
     * 获取需要替换的应用信息
     *
     * @param attrs 资源属性集合
     * @return 需要替换应用所在的位置
     */
    private ContentValues getReplacedItemValues(AttributeSet attrs) {
        // Returns the database row of the item to replace, or null when it cannot be identified or
        // located.
        String realRepComName;
        realRepComName = LauncherProvider.getAttributeValue(attrs, "repComName");
        if (TextUtils.isEmpty(realRepComName)) {
            Logger.err(TAG, "getReplacedItemValues failed for no repComName.");
            return null;
        }
        // unflattenFromString returns null for strings that are not in package/class form.
        ComponentName repComName = ComponentName.unflattenFromString(realRepComName);
        if (repComName == null) {
            Logger.err(TAG, "getReplacedItemValues failed for invalid repComName.");
            return null;
        }
        String repPos = LauncherProvider.getAttributeValue(attrs, "repPos");
        SQLiteDatabase database = mDatabaseParam.getDatabaseInfo().getDatabase();
        String favoritesTableName = mDatabaseParam.getDatabaseInfo().getTableName();
        ContentValues values = null;
        // For "home", the search covers only the screen returned by CustUtils.getHomeScreenIndex,
        // not every desktop screen.
        if ("home".equals(repPos)) {
            String desktopId = String.valueOf((long) CustUtils.getHomeScreenIndex());
            values = DbHelperUtil.dbGetItemInDesktopScreen(database, favoritesTableName, repComName, desktopId);
        } else if ("dock".equals(repPos)) {
            values = DbHelperUtil.dbGetItemInContainer(database, favoritesTableName, repComName,
                    String.valueOf(-101));
        } else if (!LayoutParserUtil.isNumeric(repPos)) {
            long folderId = DatabaseUtils.dbGetIdByFolderTitle(database, favoritesTableName, repPos
                    + "++++");
            values = DbHelperUtil.dbGetItemInContainer(database, favoritesTableName, repComName, String.valueOf(folderId));
            // A folder item stored without a full position is repaired by renumbering the whole
            // folder, then read again so the caller gets real coordinates.
            if (isUpdateFolderItemsPos(values)) {
                updateFolderItemsPosition(database, favoritesTableName, folderId);
                values = DbHelperUtil.dbGetItemInContainer(database, favoritesTableName, repComName, String.valueOf(folderId));
            }
        } else {
            Logger.warn(TAG, "getReplacedItemValues failed for invalid repPos: "
                    + repComName.toShortString());
        }
        return values;
    }

    /**
     * 当被替换图标在文件夹中的位置信息缺失时，重新计算文件夹内所有图标的位置
     *
     * @param database 数据库对象
     * @param favoritesTableName 表名
     * @param folderId 文件夹id
     */
    private void updateFolderItemsPosition(SQLiteDatabase database,
            String favoritesTableName, long folderId) {
        List<Long> folderItemIdList = DbHelperUtil.dbGetFolderItemsList(database, favoritesTableName, folderId);
        if (folderItemIdList.isEmpty()) {
            return;
        }
        ContentValues folderItemValues = new ContentValues();
        // One folder page holds maxFolderCellX * maxFolderCellY items; cellX uses plain modulo
        // because each page size is a whole multiple of the row width.
        int maxItemsInOneScreen = mDatabaseParam.getMaxFolderCellX() * mDatabaseParam.getMaxFolderCellY();
        for (int folderIndex = folderItemIdList.size() - 1; folderIndex >= 0; folderIndex--) {
            int screen = folderIndex / maxItemsInOneScreen;
            int cellX = folderIndex % mDatabaseParam.getMaxFolderCellX();
            int cellY = (folderIndex - screen * maxItemsInOneScreen) / mDatabaseParam.getMaxFolderCellX();
            // One ContentValues is reused for every row, so it is cleared before each update to
            // drop the previous row's keys.
            folderItemValues.clear();
            folderItemValues.put("screen", String.valueOf(screen));
            folderItemValues.put("cellX", String.valueOf(cellX));
            folderItemValues.put("cellY", String.valueOf(cellY));
            DatabaseUtils.dbUpdateById(database, favoritesTableName, folderItemIdList.get(folderIndex),
                    folderItemValues);
        }
    }

    /**
     * 是否需要对文件夹中的图标位置进行更新
     *
     * @param replaceItemValues 替换图标的位置所在的集合
     * @return true 可以更新
     */
    private boolean isUpdateFolderItemsPos(ContentValues replaceItemValues) {
        if (replaceItemValues == null) {
            return false;
        }
        String screen = replaceItemValues.getAsString("screen");
        String cellX = replaceItemValues.getAsString("cellX");
        String cellY = replaceItemValues.getAsString("cellY");
        return TextUtils.isEmpty(screen) || TextUtils.isEmpty(cellX) || TextUtils.isEmpty(cellY);
    }

    /**
     * 解析容器位置
     *
     * @param attrs 资源属性集合
     * @param values 图标所在容器位置的属性集合
     * @param replacedValues 被替换图标所在容器位置的属性集合
     */
    private void parseContainerAndPosition(AttributeSet attrs, ContentValues values,
            ContentValues replacedValues) {
        SQLiteDatabase database = mDatabaseParam.getDatabaseInfo().getDatabase();
        String favoritesTableName = mDatabaseParam.getDatabaseInfo().getTableName();
        boolean isMoveSuccess = moveReplacedItemToAssignPos(attrs, database, favoritesTableName,
                replacedValues);
        // If the replaced item could not be moved, its cell is still taken, so the new item goes
        // to the desktop end instead.
        if (!isMoveSuccess) {
            CountryLayoutParserUtil.addItemToLastOfDesktop(database, values, favoritesTableName);
        } else {
            values.put("container",
                    replacedValues.getAsString("container"));
            values.put("screen",
                    replacedValues.getAsString("screen"));
            values.put("cellX",
                    replacedValues.getAsString("cellX"));
            values.put("cellY",
                    replacedValues.getAsString("cellY"));
        }
    }

    /**
     * 将被替换的图标移动到配置中定义的位置
     *
     * @param attrs 位置属性集合
     * @param database 数据库句柄
     * @param favoritesTableName favorite表名
     * @param values 被替换图标所在位置的集合
     * @return 是否移动到指定位置成功
     */
    private boolean moveReplacedItemToAssignPos(AttributeSet attrs, SQLiteDatabase database,
            String favoritesTableName, ContentValues values) {
        // The target position is read from the same element's container, screen, x and y
        // attributes.
        String container = LauncherProvider.getAttributeValue(attrs, "container");
        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        String cellX = LauncherProvider.getAttributeValue(attrs, "x");
        String cellY = LauncherProvider.getAttributeValue(attrs, "y");
        if (!isPositionValid(container, screen, cellX, cellY)) {
            return moveReplacedItemToDesktopLast(database, favoritesTableName, values);
        }

        GridCellIndex gridIndex = new GridCellIndex();
        gridIndex.setScreenId(DataProcessUtil.string2Int(screen));
        gridIndex.setCellX(DataProcessUtil.string2Int(cellX));
        gridIndex.setCellY(DataProcessUtil.string2Int(cellY));
        OccupiedItemInfo occupiedItem = DbHelperUtil.dbGetOccupiedItem(database, favoritesTableName, gridIndex);
        // A target cell covered by a multi-cell item (span above 1 on either axis) is not freed by
        // shifting.
        if ((occupiedItem != null) && ((occupiedItem.getSpanX() > 1) || (occupiedItem.getSpanY() > 1))) {
            return moveReplacedItemToDesktopLast(database, favoritesTableName, values);
        }

        // A single-cell occupant is pushed backwards to free the cell; if that shift fails, the
        // replaced item goes to the desktop end.
        if ((occupiedItem != null)
                && !ItemMoveUtil.moveItemsBackwards(database, favoritesTableName, gridIndex)) {
            return moveReplacedItemToDesktopLast(database, favoritesTableName, values);
        }

        ContentValues newValues = new ContentValues();
        newValues.put("container", container);
        newValues.put("screen", screen);
        newValues.put("cellX", cellX);
        newValues.put("cellY", cellY);
        // The row is updated by the _id from replacedValues, and at least one changed row counts
        // as success.
        long affected = DatabaseUtils.dbUpdateById(database, favoritesTableName, values.getAsLong("_id"), newValues);
        return affected > 0;
    }

    /**
     * 位置是否合法
     *
     * @param container 容器id
     * @param screen 屏幕id
     * @param cellX x坐标
     * @param cellY y坐标
     * @return true 合法
     */
    private boolean isPositionValid(String container, String screen, String cellX, String cellY) {
        if (TextUtils.isEmpty(container) || TextUtils.isEmpty(screen) || TextUtils.isEmpty(cellX)
                || TextUtils.isEmpty(cellY)) {
            return false;
        }
        if (DataProcessUtil.string2Int(container) != -100) {
            return false;
        }
        return CountryLayoutParserUtil.isDesktopPositionValid(mDatabaseParam.getDatabaseInfo().getDatabase(),
                mDatabaseParam.getDatabaseInfo().getTableName(), screen, cellX, cellY);
    }

    /**
     * getDesktopLastPos is expected to return screen, cellX and cellY in that order; any other
     * length aborts the move and returns false.
     */
    private boolean moveReplacedItemToDesktopLast(SQLiteDatabase database,
            String favoritesTableName, ContentValues values) {
        String[] lastPos = LauncherCustProvider.getDesktopLastPos(database, favoritesTableName);
        if (lastPos.length != 3) {
            Logger.err(TAG, "moveReplacedItemToDesktopLast failed!");
            return false;
        }
        ContentValues desktopLastValues = new ContentValues();
        desktopLastValues.put("container", Integer.valueOf(-100));
        desktopLastValues.put("screen", lastPos[0]);
        desktopLastValues.put("cellX", lastPos[1]);
        desktopLastValues.put("cellY", lastPos[2]);
        long affected = DatabaseUtils.dbUpdateById(database, favoritesTableName,
                values.getAsLong("_id"), desktopLastValues);
        return affected > 0;
    }
}
