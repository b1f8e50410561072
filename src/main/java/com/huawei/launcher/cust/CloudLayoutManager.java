/*
 * Applies layout customizations, parsed from layout tags, to one launcher favorites table: each
 * tag and its attributes become a replace, swap, insert or widget-insert on that table's rows.
 * init decides from system properties and settings whether the manager turns on, and captures the
 * widget hosts, the folder map and the grid size. loadCloudCustFavorites then dispatches tags
 * until clear turns the manager off again. Handlers build new row values, favorites through the
 * package manager and widgets through a newly allocated widget id, find existing rows by intent,
 * title or cell, and write through DatabaseUtils, LauncherCustProvider and ItemMoveUtil. Insert
 * operations address cells by one linear index (screen, then row, then column) and convert it back
 * to screen and cell before writing, mostly on the screen after the home screen index.
 */
package com.huawei.launcher.cust;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.cota.RegionalPhoneManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.utils.ItemMoveUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Lazily created singleton. Its mutable fields are written by init and clear and read by every
 * handler, so one instance carries the settings of the current load across many tag calls.
 */
public class CloudLayoutManager {
    /**
     * Projection for position lookups. Rows read with it carry only id, container, screen and
     * cell, which is all exchangePositionOfItems and handleReplaceItem read from a found row.
     */
    private static final String[] PROJECT_ITEM_POSITION = {"_id", "container", "screen", "cellX", "cellY"};
    /**
     * Projection for the exact-cell lookup; it adds title, intent and itemType so the replaced
     * item can be described and its component recovered from the intent.
     */
    private static final String[] PROJECT_ITEM_POS_AND_INFO = {"_id", "title", "intent", "container", "screen",
                                                               "cellX", "cellY", "itemType"};

    private static CloudLayoutManager sInstance = null;
    /**
     * Read once when the class loads. It holds a semicolon-separated list of vendor_country pairs
     * checked by isMatchVc, and an empty value means no list is configured.
     */
    private static final String ENABLE_PRELOAD_LAYOUT_VC =
            SystemPropertiesEx.get("hw_mc.launcher.enable_preload_layout_vc", "");
    /**
     * Widget hosts used to allocate new widget ids: the drawer host when launcherType is 4, the
     * unihome host otherwise. getWidgetContentValues returns null unless both are set.
     */
    private AppWidgetHost mUnihomeAppWidgetHost;
    private AppWidgetHost mDrawerAppWidgetHost;
    /**
     * Map from folder id to the ids of its items. It is used only when a replaced row is moved
     * into a folder, and it stays null until init succeeds.
     */
    private Map<Long, ArrayList<Long>> mFolderItems;
    /**
     * Gate for loadCloudCustFavorites. It is set only by a successful init and cleared by clear,
     * so tags are ignored outside that window.
     */
    private boolean mIsLoadingCloudLayout = false;
    /**
     * Grid size from CellNumCalculator. It is used for the full-width span of an inserted widget
     * and for the occupancy grid, while the linear position math uses ModelWriter's cell counts.
     */
    private int mCellNumX = 0;
    private int mCellNumY = 0;

    private CloudLayoutManager() {}

    /**
     * Only the creation is synchronized; the fields that init and clear set are not guarded by
     * this lock.
     */
    public static synchronized CloudLayoutManager getInst() {
        if (sInstance == null) {
            sInstance = new CloudLayoutManager();
        }

        return sInstance;
    }

    /**
     * Init the params of the manager.
     * @param unihomeAppWidgetHost the AppWidgetHost of unihome launcher
     * @param drawerAppWidgetHost the AppWidgetHost of apps launcher
     * @param folderItems the items in folders
     * @param launcherType the launcher type
     */
    public void init(AppWidgetHost unihomeAppWidgetHost, AppWidgetHost drawerAppWidgetHost,
            Map<Long, ArrayList<Long>> folderItems, int launcherType) {
        // Without an active context the manager stays off, so every later loadCloudCustFavorites
        // call returns false.
        Context activeInstance = LauncherApplication.getActiveInstance();
        if (activeInstance == null) {
            return;
        }

        // The manager turns on when either check passes: a configured vc entry matches this phone,
        // or isCotaOrRegionPhone reports true.
        if (!isMatchConfiguredEnableVc() && !isCotaOrRegionPhone(activeInstance.getApplicationContext())) {
            Logger.err("CloudLayoutManager ", "not match the enabled vc, not cota or not region phone , skip it.");
            return;
        }

        // The flag and the fields are set together in this one call, so handlers never see the
        // flag on while the hosts or grid are unset from this path.
        mIsLoadingCloudLayout = true;
        mUnihomeAppWidgetHost = unihomeAppWidgetHost;
        mDrawerAppWidgetHost = drawerAppWidgetHost;
        mFolderItems = folderItems;
        // Index 0 is the column count and index 1 the row count for the given launcher type.
        int[] cellNums = CellNumCalculator.getInstance(activeInstance).getCellNumXY(launcherType);
        mCellNumX = cellNums[0];
        mCellNumY = cellNums[1];
    }

    /**
     * Load the cloud layout by tag.
     * @param db the database
     * @param curScreenId the screen id
     * @param tagName the tag name
     * @param attrs the attributes
     * @param launcherType the launcher type
     * @return true if the tag is handled
     */
    public boolean loadCloudCustFavorites(SQLiteDatabase db, int curScreenId,
            String tagName, AttributeSet attrs, int launcherType) {
        // Only curScreenId -1 is processed; any other screen id, a null db or attrs, or an empty
        // tag gives false without touching the table.
        if (db == null || attrs == null || TextUtils.isEmpty(tagName) || curScreenId != -1) {
            Logger.err("CloudLayoutManager ", "loadCloudCustFavorites invalid param.");
            return false;
        }

        if (!mIsLoadingCloudLayout) {
            return false;
        }
        // The target table depends on the launcher type; an empty name stops processing before any
        // handler runs.
        String tableName = CustUtils.getFavoriteTableName(launcherType);
        if (TextUtils.isEmpty(tableName)) {
            Logger.err("CloudLayoutManager ", "loadCloudCustFavorites favorite table name is empty.");
            return false;
        }
        // One ReplaceParam carries the database, tag attributes, launcher type and table through
        // every handler of this call.
        ReplaceParam replaceParam = new ReplaceParam(db, attrs, launcherType, tableName);
        // The tags map to item types 0, 1 and 2 for the replace tags, 3 and 4 for favorite and
        // shortcut inserts, and 5 for the 1x1 widget. True is returned once a handler is chosen,
        // whether or not that handler wrote anything.
        if ("replace_favorite".equals(tagName)) {
            handleReplaceFavoriteOrWidget(replaceParam, 0);
            return true;
        } else if ("replace_shortcut".equals(tagName)) {
            handleReplaceFavoriteOrWidget(replaceParam, 1);
            return true;
        } else if ("replace_appwidget".equals(tagName)) {
            handleReplaceFavoriteOrWidget(replaceParam, 2);
            return true;
        } else if ("insert_appwidget".equals(tagName)) {
            handleInsertWidget(replaceParam);
            return true;
        } else if ("insert_1x1widget".equals(tagName)) {
            handleInsertIntoHomePlus(replaceParam, 5, tagName);
            return true;
        } else if ("insert_favorite".equals(tagName) || "insert_favorite_front".equals(tagName)
                || "insert_favorite_behind".equals(tagName)) {
            handleInsertIntoHomePlus(replaceParam, 3, tagName);
            return true;
        } else if ("insert_shortcut".equals(tagName)) {
            handleInsertIntoHomePlus(replaceParam, 4, tagName);
            return true;
        } else if ("replace".equals(LauncherProvider.getAttributeValue(attrs, "op"))) {
            handleReplacePosition(replaceParam, tagName);
            return true;
        }

        return false;
    }

    private void handleReplaceFavoriteOrWidget(ReplaceParam replaceParam,
            int repItemType) {
        // comName names the component to add and repComName the one it displaces; both must parse
        // as flattened package/class names or nothing happens.
        String replacingCompStr = LauncherProvider.getAttributeValue(replaceParam.attrs, "comName");
        String replacedCompStr = LauncherProvider.getAttributeValue(replaceParam.attrs, "repComName");
        if (TextUtils.isEmpty(replacingCompStr) || TextUtils.isEmpty(replacedCompStr)) {
            Logger.err("CloudLayoutManager ", "replace favorite lack comName or repComName");
            return;
        }

        ComponentName replacingComp = ComponentName.unflattenFromString(replacingCompStr);
        ComponentName replacedComp = ComponentName.unflattenFromString(replacedCompStr);
        if (replacingComp == null || replacedComp == null) {
            Logger.err("CloudLayoutManager ",
                    "replace favorite incorrect comName: " + replacingCompStr
                            + " or repComName: " + replacedCompStr);
            return;
        }
        // A missing repPos means "home".
        String replacePos = LauncherProvider.getAttributeValue(replaceParam.attrs, "repPos");
        if (TextUtils.isEmpty(replacePos)) {
            replacePos = "home";
        }

        handleReplaceFavoriteOrWidget(replaceParam, repItemType, replacingComp, replacedComp, replacePos);
    }

    private void handleReplaceFavoriteOrWidget(ReplaceParam replaceParam, int repItemType,
            ComponentName replacingComp, ComponentName replacedComp, String replacePos) {
        Logger.info("CloudLayoutManager ", "replace app, replacing: "
                + replacingComp.flattenToShortString() + ", replaced: "
                + replacedComp.flattenToShortString() + ", replace pos: "
                + replacePos + ", repItemType: " + repItemType);
        // An existing replacing item stops the replace, except for "homeplus", where
        // handleHomePlusReplace can still swap the two existing items.
        if (isItemExistInDb(replaceParam, replacingComp, true, repItemType)
                && !"homeplus".equals(replacePos)) {
            Logger.warn("CloudLayoutManager ",
                    "replacing item is already exist in database or it's right-screen replace");
            return;
        }

        // isNew is true, so for launcherType 4 the component intent gets the translatetitle extra.
        ContentValues replacingItemCv = getItemContentValues(
                replaceParam, replacingComp, repItemType, true);
        if (replacingItemCv == null) {
            Logger.err("CloudLayoutManager ", "can not get the content values for replacing app: "
                    + replacingComp.flattenToShortString());
            return;
        }

        // A repPos other than home, dock or homeplus does not look for the replaced item; the new
        // item is only appended.
        if (!"home".equals(replacePos)
                && !"dock".equals(replacePos)
                && !"homeplus".equals(replacePos)) {
            Logger.err("CloudLayoutManager ", "replace position is not home or dock "
                    + "or right-screen, add replacing item directly");
            handleReplaceItem(replaceParam, replacingComp, replacingItemCv, null, null);
            return;
        }

        // A widget (type 2) with repPos "dock" is appended instead, because only home and homeplus
        // take a widget in place of an item.
        if (repItemType == 2
                && !"home".equals(replacePos)
                && !"homeplus".equals(replacePos)) {
            Logger.warn("CloudLayoutManager ",
                    "replacing widget can not replace dock item, add replacing item directly");
            handleReplaceItem(replaceParam, replacingComp, replacingItemCv, null, null);
            return;
        }

        if ("homeplus".equals(replacePos)) {
            handleHomePlusReplace(replaceParam, replacingComp, replacingItemCv, replacedComp, repItemType);
        } else {
            handleHomeOrDockReplace(replaceParam, replacingComp,
                    replacingItemCv, replacedComp, replacePos);
        }
    }

    private void handleHomeOrDockReplace(ReplaceParam replaceParam,
            ComponentName replacingComp, ContentValues replacingItemCv,
            ComponentName replacedComp, String replacePos) {
        // "home" searches container -100 on the home screen; "dock" searches container -101 on any
        // screen.
        boolean isInHome = "home".equals(replacePos);
        ContentValues replacedItemCv = dbGetHomeOrDockItem(replaceParam, replacedComp, isInHome);
        if (replacedItemCv == null) {
            // The configured component was not found, so it is resolved again from its package
            // name. It is retried only when that gives a different component; otherwise the new
            // item is appended.
            ComponentName newComp = CustUtils.getComponentByPkgName(replacedComp.getPackageName());
            if (newComp == null || newComp.equals(replacedComp)) {
                Logger.warn("CloudLayoutManager ",
                        "can not find the replaced app in database pos: " + replacePos);
                handleReplaceItem(replaceParam, replacingComp, replacingItemCv, null, null);
            } else {
                Logger.info("CloudLayoutManager ",
                        "config replaced component invalid, changed to new component: "
                                + newComp.flattenToShortString());
                replacedItemCv = dbGetHomeOrDockItem(replaceParam, newComp, isInHome);
                if (replacedItemCv == null) {
                    Logger.warn("CloudLayoutManager ",
                            "can not find the replaced app with new component in database");
                    handleReplaceItem(replaceParam, replacingComp, replacingItemCv, null, null);
                } else {
                    handleReplaceItem(replaceParam, replacingComp,
                            replacingItemCv, newComp, replacedItemCv);
                }
            }
        } else {
            handleReplaceItem(replaceParam, replacingComp,
                    replacingItemCv, replacedComp, replacedItemCv);
        }
    }

    private void handleHomePlusReplace(ReplaceParam replaceParam,
            ComponentName replacingComp, ContentValues replacingItemCv,
            ComponentName replacedComp, int repItemType) {
        // Both lookups run before any write, so the branches below act on the table as it was on
        // entry.
        ContentValues replacedItemCv = dbGetHomePlusItem(replaceParam, replacedComp);
        boolean isReplacingItemInDb = isItemExistInDb(replaceParam, replacingComp, true, repItemType);
        if (replacedItemCv == null) {
            replacedItemCv = recheckHomePlusItem(replaceParam, replacedComp);
            ComponentName newComp =
                    CustUtils.getComponentByPkgName(replacedComp.getPackageName());
            if (replacedItemCv == null) {
                // If the replaced item cannot be found and the replacing item already exists, the
                // table is left unchanged.
                if (!isReplacingItemInDb) {
                    handleReplaceItem(
                            replaceParam, replacingComp, replacingItemCv, null, null);
                }
                return;
            } else {
                replacedComp = newComp;
            }
        }

        // When both items are already on the home-plus screen, the two rows only swap positions
        // and no new row is written.
        if (isReplacingItemInDb) {
            ContentValues replacingItemExistCv = dbGetHomePlusItem(replaceParam, replacingComp);
            if (replacingItemExistCv == null) {
                replacingItemExistCv = recheckHomePlusItem(replaceParam, replacingComp);
            }
            if (replacingItemExistCv != null) {
                exchangePositionOfItems(replaceParam, replacingItemExistCv, replacedItemCv);
            }
        } else {
            handleReplaceItem(
                    replaceParam, replacingComp, replacingItemCv,
                    replacedComp, replacedItemCv);
        }

    }

    /**
     * Returns null when the package lookup gives null or the same component, which avoids running
     * the same query twice.
     */
    private ContentValues recheckHomePlusItem(ReplaceParam replaceParam,
            ComponentName replacedComp) {
        ComponentName newComp =
                CustUtils.getComponentByPkgName(replacedComp.getPackageName());
        if (newComp == null || newComp.equals(replacedComp)) {
            return null;
        }

        return dbGetHomePlusItem(replaceParam, newComp);
    }

    private void exchangePositionOfItems(ReplaceParam replaceParam,
            ContentValues cv1, ContentValues cv2) {
        if (cv1 == null || cv2 == null) {
            Logger.warn("CloudLayoutManager ", "exchangePositionOfItems failed "
                    + "for nonexistent item of database.");
            return;
        }

        // Ids come from rows read with PROJECT_ITEM_POSITION; -1 is rejected before any update.
        long id1 = cv1.getAsLong("_id");
        long id2 = cv2.getAsLong("_id");
        if (id1 == -1 || id2 == -1) {
            Logger.warn("CloudLayoutManager ", "exchangePositionOfItems failed for item id is invalid.");
            return;
        }

        // save item1 position
        ContentValues itemValues = new ContentValues();
        itemValues.put("container", cv1.getAsString("container"));
        itemValues.put("screen", cv1.getAsString("screen"));
        itemValues.put("cellX", cv1.getAsString("cellX"));
        itemValues.put("cellY", cv1.getAsString("cellY"));

        DatabaseUtils.dbUpdateById(replaceParam.db, replaceParam.tableName, id2, itemValues);

        // save item2 position
        itemValues = new ContentValues();
        itemValues.put("container", cv2.getAsString("container"));
        itemValues.put("screen", cv2.getAsString("screen"));
        itemValues.put("cellX", cv2.getAsString("cellX"));
        itemValues.put("cellY", cv2.getAsString("cellY"));

        DatabaseUtils.dbUpdateById(replaceParam.db, replaceParam.tableName, id1, itemValues);
    }

    private void handleReplaceItem(ReplaceParam replaceParam,
            ComponentName replacingComp, ContentValues replacingItemCv,
            ComponentName replacedComp, ContentValues replacedItemCv) {
        // The anchor folder is searched on the home-plus screen only; when it is absent, displaced
        // or new rows go to the last position.
        ContentValues toolsFolderCv = dbGetToolsFolderInfo(replaceParam);
        if (replacedItemCv == null) {
            if (toolsFolderCv != null) {
                Logger.dbg("CloudLayoutManager ", "insert replacing item before tools folder or last pos");
                // If inserting before the anchor folder fails, the row is placed at the last
                // position instead.
                if (!LauncherCustProvider.dbInsertItemBeforeTools(replaceParam.db,
                        replaceParam.tableName, replacingItemCv, toolsFolderCv)) {
                    LauncherCustProvider.dbInsertItemToLastPos(replaceParam.db,
                            replaceParam.tableName, replacingItemCv);
                }
            } else {
                Logger.dbg("CloudLayoutManager insert replacing item to last pos "
                        + "because tools folder is not exist or not on home plus screen");
                LauncherCustProvider.dbInsertItemToLastPos(replaceParam.db,
                        replaceParam.tableName, replacingItemCv);
            }
        } else {
            // The replacing row takes the replaced row's exact container, screen and cell, so it
            // must not be inserted until the replaced row has been moved off that cell.
            replacingItemCv.put("container",
                    replacedItemCv.getAsInteger("container"));
            replacingItemCv.put("screen",
                    replacedItemCv.getAsInteger("screen"));
            replacingItemCv.put("cellX",
                    replacedItemCv.getAsInteger("cellX"));
            replacingItemCv.put("cellY",
                    replacedItemCv.getAsInteger("cellY"));

            // A replaced item from the package compared here goes into a folder at index 1; if
            // that fails, it goes to the last position.
            if (replacedComp != null
                    && "com.android.chrome".equals(replacedComp.getPackageName())) {
                Logger.dbg("CloudLayoutManager ", "move replaced item to folder second position");
                if (!insertChromeToGoogleFolder(replaceParam, replacedItemCv)) {
                    LauncherCustProvider.dbInsertItemToLastPos(replaceParam.db,
                            replaceParam.tableName, replacedItemCv);
                }
            } else if (toolsFolderCv != null) {
                Logger.dbg("CloudLayoutManager ", "move replaced item before tools folder or last pos");
                if (!LauncherCustProvider.dbInsertItemBeforeTools(replaceParam.db,
                        replaceParam.tableName, replacedItemCv, toolsFolderCv)) {
                    LauncherCustProvider.dbInsertItemToLastPos(
                            replaceParam.db, replaceParam.tableName, replacedItemCv);
                }
            } else {
                Logger.dbg("CloudLayoutManager ", "move replaced item to last position");
                LauncherCustProvider.dbInsertItemToLastPos(replaceParam.db,
                        replaceParam.tableName, replacedItemCv);
            }

            // insert replacing item at replaced pos
            Logger.dbg("CloudLayoutManager ", "insert replacing item to replaced item position");
            // This runs last, after the replaced row has been handed to one of the relocation
            // helpers above.
            DatabaseUtils.dbInsertAndCheck(replaceParam.db, replaceParam.tableName, null, replacingItemCv);
        }
    }

    /**
     * Inserts a widget across the top row of the home-plus screen. Every existing row on that
     * screen is first pushed down by one row.
     */
    private void handleInsertWidget(ReplaceParam replaceParam) {
        if (LauncherApplication.getActiveInstance() == null) {
            return;
        }

        String insertingWidgetStr = LauncherProvider.getAttributeValue(replaceParam.attrs,
                "comName");
        if (TextUtils.isEmpty(insertingWidgetStr)) {
            Logger.err("CloudLayoutManager ", "insert widget lack comName");
            return;
        }

        ComponentName insertingWidget = ComponentName.unflattenFromString(insertingWidgetStr);
        if (insertingWidget == null) {
            Logger.err("CloudLayoutManager ", "insert widget incorrect comName: " + insertingWidgetStr);
            return;
        }

        Logger.info("CloudLayoutManager ", "insert widget to home plus screen first line: "
                + insertingWidget.flattenToShortString());
        // The home-plus screen must already hold at least one row in container -100, otherwise
        // nothing is inserted.
        if (!dbIsExistHomePlusScreen(replaceParam)) {
            Logger.err("CloudLayoutManager ", "insert widget there is no home plus one screen");
            return;
        }

        ContentValues insertWidgetCv =
                getWidgetContentValues(replaceParam, insertingWidget);
        if (insertWidgetCv == null) {
            Logger.err("CloudLayoutManager ", "insert widget is not exist: "
                    + insertingWidget.flattenToShortString());
            return;
        }

        // This runs before the insert so that row 0 of the home-plus screen is free for the
        // widget.
        dbMoveHomePlusScreenItems(replaceParam);

        // The widget sits at cell (0, 0) and spans mCellNumX columns; spanY stays 1 from
        // getWidgetContentValues.
        insertWidgetCv.put("container", -100);
        insertWidgetCv.put("screen", getHomePlusScreenId());
        insertWidgetCv.put("cellX", 0);
        insertWidgetCv.put("cellY", 0);
        insertWidgetCv.put("spanX", mCellNumX);
        DatabaseUtils.dbInsertAndCheck(replaceParam.db, replaceParam.tableName, null, insertWidgetCv);
    }

    private void handleInsertIntoHomePlus(ReplaceParam replaceParam, int insertItemType, String tagName) {
        String insertingCompStr = LauncherProvider.getAttributeValue(replaceParam.attrs, "comName");
        if (TextUtils.isEmpty(insertingCompStr)) {
            Logger.err("CloudLayoutManager ", "handleInsertIntoHomePlus fail for lacking comName.");
            return;
        }

        ComponentName insertingComp = ComponentName.unflattenFromString(insertingCompStr);
        if (insertingComp == null) {
            Logger.err("CloudLayoutManager ",
                    "handleInsertIntoHomePlus fail for incorrect comName: " + insertingCompStr);
            return;
        }

        // An item that already exists is moved to the configured place; a missing one is created
        // there.
        if (isItemExistInDb(replaceParam, insertingComp, true, insertItemType)) {
            insertFavoriteWhenExist(replaceParam, insertingComp, tagName);
        } else {
            insertFavoriteWhenNotExist(replaceParam, insertingComp, insertItemType, tagName);
        }
    }

    private void insertFavoriteWhenNotExist(ReplaceParam replaceParam,
            ComponentName insertingComp, int insertItemType, String tagName) {
        ContentValues insertValues = getItemContentValues(
                replaceParam, insertingComp, insertItemType, true);
        if (insertValues == null) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenNotExist fail for invalid insertValues.");
            return;
        }

        // For the front and behind tags a missing reference yields -1. valueToGridCellIndex(-1)
        // with a 4x5 grid gives screen 0, x -1, y 0, which fails isPositionValid, so the item goes
        // to the last desktop position.
        int absoluteInsertPosition = getFinalInsertPosition(replaceParam, tagName, false);

        GridCellIndex valueToGridCellIndex = valueToGridCellIndex(absoluteInsertPosition);
        String insertScreenIndex = String.valueOf(valueToGridCellIndex.getScreenIndex());
        String insertCellX = String.valueOf(valueToGridCellIndex.getCellX());
        String insertCellY = String.valueOf(valueToGridCellIndex.getCellY());
        // Both the parsed position and its screen must be valid; the screen has to be exactly the
        // home-plus screen id, or the item is appended to the end of the desktop.
        if (!isPositionValid(replaceParam, insertScreenIndex, insertCellX, insertCellY)
                || !insertScreenIndex.equals(String.valueOf(getHomePlusScreenId()))) {
            Logger.warn("CloudLayoutManager ", "insertFavoriteWhenNotExist add the insert item at the last of desktop.");
            addItemToLastOfDesktop(replaceParam, insertValues);
            return;
        }

        // An occupied target cell makes every item from that linear index move backwards one step
        // first. If that move fails, the item is appended at the end instead.
        OccupiedItemInfo existItem =
                LauncherCustProvider.dbGetItemInfoByPosition(new DatabaseInfo(replaceParam.db, replaceParam.tableName),
                        String.valueOf(-100), insertScreenIndex, insertCellX, insertCellY);
        if (existItem != null) {
            if (!ItemMoveUtil.moveItemsBackwards(replaceParam.db, replaceParam.tableName, valueToGridCellIndex)) {
                Logger.err("CloudLayoutManager ", "insertFavoriteWhenNotExist fail for dbMoveBackWardsFromHome"
                        + " is failed.");
                addItemToLastOfDesktop(replaceParam, insertValues);
                return;
            }
        }

        insertItemInDesktop(replaceParam, insertValues, insertScreenIndex, insertCellX, insertCellY);

    }

    private void insertFavoriteWhenExist(ReplaceParam replaceParam,
            ComponentName insertingComp, String tagName) {
        ContentValues insertingItem = dbGetHomePlusItem(replaceParam, insertingComp);
        if (insertingItem == null) {
            insertingItem = recheckHomePlusItem(replaceParam, insertingComp);
            if (insertingItem == null) {
                Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist "
                        + "the insert item is not on home-plus screen, skip it.");
                return;
            }
        }

        // This check runs before the delete below, so a rejected tag leaves the existing row where
        // it was.
        if (!isAllowInsertWhenExist(replaceParam, tagName)) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist "
                    + "the insert item is not allowed to be inserted, skip it.");
            return;
        }

        // The location is saved before deletion so the item can be put back there if the forward
        // move fails.
        String insertingScreen = insertingItem.getAsString("screen");
        String insertingCellX =
                insertingItem.getAsString("cellX");
        String insertingCellY =
                insertingItem.getAsString("cellY");

        if (!dbDeleteItemByPosition(replaceParam, insertingItem)) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist"
                    + " fail for the insert item is delete failed.");
            return;
        }

        // This is the linear index of the freed cell, where the forward move of the following
        // items starts.
        int originInsertingPos = transformPosition(
                insertingScreen, insertingCellX, insertingCellY);

        // Fresh values with a new id and type 3 are built, so the deleted row's id is not reused.
        ContentValues originValueWithCellInfo = getFavoriteContentValues(
                replaceParam, insertingComp, 3, true);
        GridCellIndex originGridCellIndex = valueToGridCellIndex(originInsertingPos);
        // Items after the freed cell move forwards to close the gap. On failure the item is
        // reinserted at its saved cell.
        if (!ItemMoveUtil.moveItemsForwards(replaceParam.db, replaceParam.tableName, originGridCellIndex)) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist keep the insert item in the"
                    + " original location when dbMoveForwardsFromHome is failed.");
            insertItemInDesktop(replaceParam, originValueWithCellInfo,
                    insertingScreen, insertingCellX, insertingCellY);
            return;
        }

        // This is computed after the delete and the forward move, so the reference row is read at
        // its current place. Passing true skips the last-cell check for the behind tag.
        int finalInsertPosition = getFinalInsertPosition(replaceParam, tagName, true);
        if (finalInsertPosition == -1) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist"
                    + " the configured referenceComName is incorrect.");
            return;
        }
        GridCellIndex valueToGridCellIndex = valueToGridCellIndex(finalInsertPosition);
        String insertScreenIndex = String.valueOf(valueToGridCellIndex.getScreenIndex());
        String insertCellX = String.valueOf(valueToGridCellIndex.getCellX());
        String insertCellY = String.valueOf(valueToGridCellIndex.getCellY());
        // The cell at the target index is opened by moving items backwards; if that fails, the
        // item goes to the end of the desktop.
        if (!ItemMoveUtil.moveItemsBackwards(replaceParam.db, replaceParam.tableName, valueToGridCellIndex)) {
            Logger.err("CloudLayoutManager ", "insertFavoriteWhenExist"
                    + " fail for dbMoveBackWardsFromHome is failed.");
            addItemToLastOfDesktop(replaceParam, originValueWithCellInfo);
            return;
        }

        insertItemInDesktop(replaceParam, originValueWithCellInfo,
                insertScreenIndex, insertCellX, insertCellY);
    }

    /**
     * The raw screen, x and y attributes are used; unset values go to transformPosition unchecked.
     */
    private int getAbsoluteInsertPosition(ReplaceParam replaceParam) {
        final String insertScreen = LauncherProvider.getAttributeValue(replaceParam.attrs, "screen");
        final String insertCellX = LauncherProvider.getAttributeValue(replaceParam.attrs, "x");
        final String insertCellY = LauncherProvider.getAttributeValue(replaceParam.attrs, "y");

        return transformPosition(insertScreen, insertCellX, insertCellY);
    }

    /**
     * referenceComName takes precedence; referenceFolder is used only when no component is
     * configured, and is matched by title substring on the home-plus screen.
     */
    private ContentValues getReferenceContentValues(ReplaceParam replaceParam) {
        final String referenceComp = LauncherProvider.getAttributeValue(replaceParam.attrs,
                "referenceComName");
        if (!TextUtils.isEmpty(referenceComp)) {
            return getReferenceContentValues(replaceParam, referenceComp);
        }

        final String referenceFolder = LauncherProvider.getAttributeValue(replaceParam.attrs, "referenceFolder");
        if (!TextUtils.isEmpty(referenceFolder)) {
            return dbGetHomePlusItem(replaceParam, referenceFolder);
        }

        Logger.warn("CloudLayoutManager ", "No referenced folder or component is configured.");
        return null;
    }

    private ContentValues getReferenceContentValues(
            ReplaceParam replaceParam, String referenceComp) {
        // A reference component that does not parse, or that is not on the home-plus screen even
        // after package re-resolution, gives null.
        ComponentName referencedComponent = ComponentName.unflattenFromString(referenceComp);
        if (referencedComponent == null) {
            Logger.err("CloudLayoutManager ", "getReferenceContentValues "
                    + "fail for incorrect referenceComName: " + referenceComp);
            return null;
        }

        ContentValues referencedItem = dbGetHomePlusItem(replaceParam, referencedComponent);
        if (referencedItem == null) {
            referencedItem = recheckHomePlusItem(replaceParam, referencedComponent);
            if (referencedItem == null) {
                Logger.err("CloudLayoutManager ", "getReferenceContentValues "
                        + "the reference item is not on home-plus screen, skip it.");
                return null;
            }
        }

        return referencedItem;
    }

    /**
     * Returns a linear cell index, or -1 when the reference is missing or the behind case is
     * refused.
     */
    private int getFinalInsertPosition(ReplaceParam replaceParam,
            String tagName, boolean isInsertingAfterDel) {
        // These tags carry their own position in screen, x and y attributes and need no reference.
        if ("insert_favorite".equals(tagName)
                || "insert_1x1widget".equals(tagName)
                || "insert_shortcut".equals(tagName)) {
            return getAbsoluteInsertPosition(replaceParam);
        }

        ContentValues referenceContentValues = getReferenceContentValues(replaceParam);
        if (referenceContentValues == null) {
            return -1;
        }

        // With a 4x5 grid the last cell (3, 4) on screen 2 is 2*20 + 4*4 + 3 = 59, and "behind"
        // would give 60, which is screen 3 cell (0, 0). A new item behind the last icon is
        // therefore refused.
        if (!isInsertingAfterDel && isLastIconOnHomePlus(referenceContentValues)
                && "insert_favorite_behind".equals(tagName)) {
            Logger.err("CloudLayoutManager ", "getFinalInsertPosition the reference "
                    + "item is the last item on home-plus screen and belongs to insert_favorite_behind.");
            return -1;
        }

        final String refScreen = referenceContentValues.getAsString("screen");
        final String refCellX = referenceContentValues.getAsString("cellX");
        final String refCellY = referenceContentValues.getAsString("cellY");

        int refAbsolutePos = transformPosition(refScreen, refCellX, refCellY);
        // "front" takes the reference's own index, so the reference is pushed back by the
        // backwards move. Any other tag uses the next index: reference (1, 3) on screen 2 of a 4x5
        // grid is 53, giving 54, cell (2, 3).
        if (!"insert_favorite_front".equals(tagName)) {
            refAbsolutePos++;
        }

        return refAbsolutePos;
    }

    private boolean isAllowInsertWhenExist(ReplaceParam replaceParam, String tagName) {
        if ("insert_favorite".equals(tagName)
                || "insert_1x1widget".equals(tagName)
                || "insert_shortcut".equals(tagName)) {
            final String insertScreen = LauncherProvider.getAttributeValue(replaceParam.attrs, "screen");
            final String insertCellX = LauncherProvider.getAttributeValue(replaceParam.attrs, "x");
            final String insertCellY = LauncherProvider.getAttributeValue(replaceParam.attrs, "y");
            // The screen attribute is compared as a string to the home-plus id, so "02" passes
            // isPositionValid but fails here when the id is 2.
            if (!isPositionValid(replaceParam, insertScreen, insertCellX, insertCellY)
                    || !insertScreen.equals(String.valueOf(getHomePlusScreenId()))) {
                Logger.err("CloudLayoutManager ", "isAllowInsertWhenExist the configured"
                        + " position is invalid, skip it.");
                return false;
            }
        } else if (getReferenceContentValues(replaceParam) == null) {
            return false;
        }

        return true;
    }

    private void addItemToLastOfDesktop(ReplaceParam replaceParam, ContentValues insertValues) {
        String[] desktopLastPos =
                LauncherCustProvider.getDesktopLastPos(replaceParam.db, replaceParam.tableName);
        // getDesktopLastPos must return screen, x and y; any other length means no location, and
        // the item is not inserted.
        if (desktopLastPos.length != 3) {
            Logger.warn("CloudLayoutManager ", "addItemToLastOfDesktop fail because the last position is not exist.");
            return;
        }

        insertItemInDesktop(replaceParam, insertValues,
                desktopLastPos[0],
                desktopLastPos[1],
                desktopLastPos[2]);
    }

    /**
     * Overwrites the location columns and forces container -100 before inserting; the values keep
     * the _id they were built with.
     */
    private void insertItemInDesktop(ReplaceParam replaceParam, ContentValues insertValues,
            String screenIndex, String cellX, String cellY) {
        if (insertValues == null || replaceParam == null) {
            return;
        }

        insertValues.put("screen", screenIndex);
        insertValues.put("cellX", cellX);
        insertValues.put("cellY", cellY);
        insertValues.put("container", -100);
        DatabaseUtils.dbInsertAndCheck(replaceParam.db, replaceParam.tableName, null, insertValues);
    }

    private void handleReplacePosition(ReplaceParam replaceParam, String tagName) {
        if ("favorite".equals(tagName)) {
            handleReplacePosition(replaceParam, 0);
        } else if ("shortcut".equals(tagName)) {
            handleReplacePosition(replaceParam, 1);
        } else if ("appwidget".equals(tagName)) {
            handleReplacePosition(replaceParam, 2);
        } else {
            Logger.warn("CloudLayoutManager ", "not support replace position for the tag: " + tagName);
        }
    }

    /**
     * Handles a replace whose target is a cell. The component comes from the packageName and
     * className attributes, and the cell from screen, x and y, which must pass isPositionValid.
     */
    private void handleReplacePosition(ReplaceParam replaceParam, int repItemType) {
        final String packageName = LauncherProvider.getAttributeValue(replaceParam.attrs, "packageName");
        final String className = LauncherProvider.getAttributeValue(replaceParam.attrs, "className");
        final String screen = LauncherProvider.getAttributeValue(replaceParam.attrs, "screen");
        final String cellX = LauncherProvider.getAttributeValue(replaceParam.attrs, "x");
        final String cellY = LauncherProvider.getAttributeValue(replaceParam.attrs, "y");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)
                || !isPositionValid(replaceParam, screen, cellX, cellY)) {
            Logger.err("CloudLayoutManager ", "replace position replace item lack param "
                    + "or configured position is invalid.");
            return;
        }

        ComponentName repComName = new ComponentName(packageName, className);
        Logger.info("CloudLayoutManager ", String
                .format(Locale.ENGLISH,
                        "replace position, replacing item:%s, repItemType:%d",
                        repComName.flattenToShortString(), repItemType));
        // isNew is false here, so the intent compared against existing rows never gets the
        // translatetitle extra.
        if (isItemExistInDb(replaceParam, repComName, false, repItemType)) {
            Logger.warn("CloudLayoutManager ", "replace position replace favorite"
                    + " is already exist in database: " + repComName.flattenToShortString());
            return;
        }

        final String[] replacePos = new String[] {screen, cellX, cellY};
        Logger.dbg("CloudLayoutManager ", "replace position, replace pos: ("
                + screen + ", " + cellX + ", " + cellY + ")");
        handleReplacePosition(replaceParam, repComName, replacePos, repItemType);
    }

    private void handleReplacePosition(ReplaceParam replaceParam,
            ComponentName topLevelComp, String[] replacePos, int insertItemType) {
        // isNew is false, so no translatetitle extra is put on the new favorite's intent.
        ContentValues repCv = getItemContentValues(
                replaceParam, topLevelComp, insertItemType, false);
        if (repCv == null) {
            Logger.err("CloudLayoutManager ", "can not get the content values "
                    + "for replacing item: " + topLevelComp.flattenToShortString());
            return;
        }

        // Only a 1x1 row anchored exactly at the cell is found; a cell covered by a larger widget
        // is caught by the occupancy check below.
        ContentValues toBeReplacedContentValues = dbGetDesktopItemByPosition(replaceParam, replacePos);
        // itemType falls back to 0 when no row was found, but it is only read inside the non-null
        // branch.
        int itemType = CustUtils.getAsInteger(toBeReplacedContentValues,
                "itemType", 0);
        if (toBeReplacedContentValues != null) {
            ComponentName replacedComp = null;
            // For rows of type 2 or 3 no intent is parsed, so replacedComp stays null and
            // handleReplaceItem cannot take its folder branch for them.
            if (itemType != 2
                    && itemType != 3) {
                String replacedIntentStr = toBeReplacedContentValues.getAsString("intent");
                Intent replacedIntent = CustUtils.getIntentFromUri(replacedIntentStr);
                if (replacedIntent != null) {
                    replacedComp = replacedIntent.getComponent();
                }
                Logger.dbg("CloudLayoutManager ", String.format(
                        Locale.ENGLISH, "replace position the replaced item:%s", replacedIntentStr));

            } else {
                final String widgetTitle =
                        toBeReplacedContentValues.getAsString("title");
                Logger.dbg("CloudLayoutManager ", String.format(
                        Locale.ENGLISH, "replace position the replaced title:%s", widgetTitle));

            }

            handleReplaceItem(replaceParam,
                    topLevelComp, repCv, replacedComp, toBeReplacedContentValues);
        } else if (isIconExistOnDesktopScreen(replaceParam, replacePos)) {
            // if no icon on the replace position but not null desktop return, means
            // the desktop occupied matrix was initialized failed or another widget
            // exists in the replace position, should do operation safely, insert replace
            // item to last item behind and don't delete other item.
            Logger.warn("CloudLayoutManager ", "exist widget in the replacing specify"
                    + " position on home or some error happen");
            handleReplaceItem(replaceParam,
                    topLevelComp, repCv, null, null);
        } else {
            // The cell is free. The item goes straight in with the configured screen, x and y.
            repCv.put("container", -100);
            repCv.put("screen", replacePos[0]);
            repCv.put("cellX", replacePos[1]);
            repCv.put("cellY", replacePos[2]);
            Logger.dbg("CloudLayoutManager ", "replace position, no icon on replace pos, add replacing item directly");
            DatabaseUtils.dbInsertAndCheck(replaceParam.db, replaceParam.tableName, null, repCv);
        }
    }

    /**
     * Types 2 and 5 take the widget path, where isNew has no effect; every other type builds an
     * app or shortcut favorite.
     */
    private ContentValues getItemContentValues(ReplaceParam replaceParam,
            ComponentName topLevelComp, int itemType, boolean isNew) {
        ContentValues itemCv = null;
        if (itemType == 2
                || itemType == 5) {
            itemCv = getWidgetContentValues(replaceParam, topLevelComp);
        } else {
            itemCv = getFavoriteContentValues(
                    replaceParam, topLevelComp, itemType, isNew);
        }
        if (itemCv != null) {
            Logger.dbg("CloudLayoutManager ", "item values: " + itemCv.toString());
        }
        return itemCv;
    }

    private ContentValues getFavoriteContentValues(ReplaceParam replaceParam,
            ComponentName topLevelComp, int itemType, boolean isNew) {
        Context activeInstance = LauncherApplication.getActiveInstance();
        if (activeInstance == null) {
            return null;
        }

        final PackageManager pm = activeInstance.getPackageManager();
        LauncherProvider launcherProvider = CustUtils.getLauncherProvider();
        if (pm == null || launcherProvider == null) {
            return null;
        }

        // Types 1 and 4 resolve the component as a shortcut activity; the others resolve it as an
        // app activity.
        boolean isShortcut = itemType == 1
                || itemType == 4;
        final ActivityInfo info = CustUtils.getPackageActivityInfo(topLevelComp, isShortcut);
        if (info == null) {
            Logger.err("CloudLayoutManager ",
                    "unable to find the component: " + topLevelComp.flattenToShortString());
            return null;
        }

        ContentValues values = new ContentValues();
        // Each call asks the provider for a new id for this launcher type, and the title comes
        // from the resolved activity.
        values.put("_id", launcherProvider.generateNewId(replaceParam.launcherType));
        values.put("container", -100);
        values.put("spanX", 1);
        values.put("spanY", 1);

        values.put("title", GetOemName.getOemName(info, pm));
        Intent addedIntent = getReplaceItemIntent(replaceParam, topLevelComp, isNew, itemType);

        String shortcutValue = LauncherProvider.getAttributeValue(replaceParam.attrs, "shortcut");
        // A shortcut attribute of "true" also takes the drawer-parameter path, whatever the item
        // type.
        if ("true".equals(shortcutValue) || isShortcut) {
            addDrawerParam(replaceParam.attrs, values, info, pm);
        } else {
            // New items for launcherType 4, and any type whose shared-layout config is on, get
            // their icon data from SharedLayoutManager; otherwise itemType is set to 0.
            if (isNew && replaceParam.launcherType == 4) {
                 SharedLayoutManager.saveDrawerLauncherIconToDb(pm, values, info, addedIntent);
            } else {
                if (SharedLayoutManager.isShareLayoutConfig(activeInstance, replaceParam.launcherType)) {
                    SharedLayoutManager.saveDrawerLauncherIconToDb(pm, values, info, addedIntent);
                } else {
                    values.put("itemType", 0);
                }
            }
        }

        // Intent.toUri writes the component in its short flattened form, which is the text the
        // LIKE lookups in this class search for.
        values.put("intent", addedIntent.toUri(0));
        return values;
    }

    private void addDrawerParam(AttributeSet attrs, ContentValues values,
            ActivityInfo info, PackageManager pm) {
        values.put("itemType", 1);
        Drawable icon = pm.getApplicationIcon(info.applicationInfo);
        // Icon bytes are stored only when the application icon is a BitmapDrawable; other
        // drawables leave no icon data in the row.
        if (icon instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            Logger.info("CloudLayoutManager ", String.format(
                    Locale.ENGLISH, "addDrawerParam writeBitmap %s", info));
            ItemInfo.writeBitmap(values, bitmap);
        }
        String iconType = LauncherProvider.getAttributeValue(attrs, "icontype");
        // iconType defaults to 1; only an icontype attribute of exactly "0" sets 0.
        values.put("iconType", 1);
        if (iconType != null && iconType.equals(String.valueOf(0))) {
            values.put("iconType", 0);
        }
    }

    private ContentValues getWidgetContentValues(ReplaceParam replaceParam, ComponentName cn) {
        Context activeInstance = LauncherApplication.getActiveInstance();
        LauncherProvider launcherProvider = CustUtils.getLauncherProvider();
        // Both widget hosts must be set even though only one is used, chosen by launcherType.
        if (activeInstance == null || launcherProvider == null
                || mUnihomeAppWidgetHost == null
                || mDrawerAppWidgetHost == null) {
            return null;
        }

        String packageName = cn.getPackageName();
        PackageManager packageManager = activeInstance.getPackageManager();
        boolean isValid = true;
        try {
            LauncherPackageManager.getReceiverInfo(cn, packageManager, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isValid = false;
        }

        // If the receiver is not installed under this package name, the package is mapped to its
        // canonical name and looked up again with the same class name; failure returns null.
        if (!isValid) {
            // try to resolve new component
            final String[] newPackageNames =
                    packageManager.currentToCanonicalPackageNames(new String[] {packageName});
            ComponentName newCn = new ComponentName(newPackageNames[0], cn.getClassName());
            try {
                LauncherPackageManager.getReceiverInfo(newCn, packageManager, 0);
                isValid = true;
                cn = newCn;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }

        if (!isValid) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("_id", launcherProvider.generateNewId(replaceParam.launcherType));
        values.put("container", -100);
        // Widget rows start as 1x1 at container -100 with a new id; callers change span and
        // location as needed.
        values.put("itemType", 4);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("intent", LauncherCustProvider.getAppWidgetIntent(cn).toUri(0));

        boolean isUserUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(activeInstance);
        int appWidgetId = -1;
        // A widget id is allocated and bound only while the current user is unlocked; otherwise
        // the row stores -1 and no bind happens.
        if (isUserUnlock) {
            if (replaceParam.launcherType == 4) {
                appWidgetId = mDrawerAppWidgetHost.allocateAppWidgetId();
            } else {
                appWidgetId = mUnihomeAppWidgetHost.allocateAppWidgetId();
            }
        }
        values.put("appWidgetId", appWidgetId);
        Logger.info("CloudLayoutManager ", "getWidgetContentValues, userUnlock = "
                + isUserUnlock + ", appWidgetId = " + appWidgetId + ", cn = " + cn);
        AppWidgetManager manager = AppWidgetManager.getInstance(activeInstance);
        if (isUserUnlock) {
            // The return value of bindAppWidgetIdIfAllowed is not checked, so the row is returned
            // whether or not the bind was allowed.
            manager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
        }

        return values;
    }

    /**
     * Moves a replaced row into the folder whose title is looked up below, at index 1 of that
     * folder's item list. It returns false so the caller can fall back to the last position.
     */
    private boolean insertChromeToGoogleFolder(ReplaceParam replaceParam, ContentValues chromeCv) {
        if (mFolderItems == null) {
            Logger.err("CloudLayoutManager ", "insertChromeToFolder folder item list is null");
            return false;
        }

        // A missing or negative _id means the row cannot be placed, so false is returned.
        long chromeItemId = CustUtils.getAsLong(chromeCv, "_id", -1L);
        if (chromeItemId < 0) {
            Logger.err("CloudLayoutManager ", "insertChromeToFolder chrome app id is invalid");
            return false;
        }

        long googleFolderId = DatabaseUtils.dbGetIdByFolderTitle(replaceParam.db,
                replaceParam.tableName, "Google++++");
        // The folder's item list comes from the map given to init; a folder that is missing from
        // the map, or has a negative id, fails the move.
        ArrayList<Long> googleFolderItems = mFolderItems.get(Long.valueOf(googleFolderId));
        if (googleFolderId < 0 || googleFolderItems == null) {
            Logger.err("CloudLayoutManager ",
                    "insertChromeToFolder can not get folder items: " + googleFolderId);
            return false;
        }
        DatabaseInfo databaseInfo = new DatabaseInfo(replaceParam.db, replaceParam.tableName);
        return LauncherCustProvider.dbInsertItemToFolder(databaseInfo, chromeCv,
                googleFolderId, googleFolderItems, 1);
    }

    private ContentValues dbGetToolsFolderInfo(ReplaceParam replaceParam) {
        Cursor cursor = null;
        ContentValues toolsFolderContent = null;
        long homePlusScreenId = getHomePlusScreenId();
        try {
            // The first row on the home-plus screen in container -100 whose title starts with the
            // tools-folder pattern is taken; query errors are logged and give null.
            cursor = replaceParam.db.query(replaceParam.tableName,
                    new String[] {
                            "_id",
                            "screen",
                            "cellX",
                            "cellY",
                    },
                    "title like ? and container = ? and screen = ?",
                    new String[] {
                            "@string/folder_tools++++%",
                            String.valueOf(-100),
                            String.valueOf(homePlusScreenId)
                    }, null, null, null);

            if (cursor != null
                    && cursor.moveToNext()) {
                toolsFolderContent = LauncherProvider.cursorToContentValues(cursor);
            }
        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbIsToolsExistAndInHomePlusScreen Query failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toolsFolderContent;
    }

    private boolean dbIsExistHomePlusScreen(ReplaceParam replaceParam) {
        Cursor cursor = null;
        boolean isExist = false;
        long homePlusScreenId = getHomePlusScreenId();
        try {
            // Counts rows in container -100 on the home-plus screen; a count above zero means the
            // screen exists.
            cursor = replaceParam.db.query(replaceParam.tableName,
                    new String[] {
                            "COUNT(_ID)"
                    },
                    "container = ? and screen = ?",
                    new String[] {
                            String.valueOf(-100),
                            String.valueOf(homePlusScreenId)
                    }, null, null, null);

            if (cursor != null
                    && cursor.moveToNext()) {
                isExist = cursor.getLong(0) > 0;
            }
        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbIsExistHomePlusScreen Query failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    private void dbMoveHomePlusScreenItems(ReplaceParam replaceParam) {
        long homePlusScreenId = getHomePlusScreenId();

        try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(replaceParam.db)) {
            // Every row on the home-plus screen moves down one row; a row at (2, 0) becomes (2,
            // 1). After the commit, the provider handles rows pushed past the last row.
            String sql = "update " + replaceParam.tableName + " set cellY = cellY + 1"
                    + " where container = -100 and screen = "
                    + homePlusScreenId;
            sqLiteTransaction.getSqLiteDatabase().execSQL(sql);
            sqLiteTransaction.commit();
            LauncherCustProvider.dbMoveOutOfScreenRangeItems(replaceParam.db, replaceParam.tableName,
                    replaceParam.launcherType, String.valueOf(homePlusScreenId));

        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbMoveHomePlusScreenItems Query failed.");
        }
    }

    private boolean dbDeleteItemByPosition(ReplaceParam replaceParam, ContentValues itemValue) {
        String itemContainer = itemValue.getAsString("container");
        String itemScreen = itemValue.getAsString("screen");
        String itemCellX = itemValue.getAsString("cellX");
        String itemCellY = itemValue.getAsString("cellY");
        long deleteResult = 0;

        try (SQLiteTransaction sqLiteTransaction = new SQLiteTransaction(replaceParam.db)) {
            // Deletes every row at that exact container, screen and cell; true means at least one
            // row was removed. A failed transaction leaves the count at 0.
            deleteResult = sqLiteTransaction.getSqLiteDatabase().delete(
                    replaceParam.tableName, "container = ? and screen = ? and cellX = ? and cellY = ?",
                    new String[] {
                            itemContainer, itemScreen, itemCellX, itemCellY
                    });

            sqLiteTransaction.commit();
        } catch (SQLiteException sqlException) {
            Logger.err("CloudLayoutManager ", "dbDeleteItemByPosition meets some exception, please check.");
        }

        return deleteResult > 0;
    }

    private ContentValues dbGetDesktopItemByPosition(ReplaceParam replaceParam, String[] replacePos) {
        Cursor cursor = null;
        ContentValues desktopItem = null;
        CustUtils.getHomeScreenIndex();
        try {
            cursor = replaceParam.db.query(replaceParam.tableName, PROJECT_ITEM_POS_AND_INFO,
                    "container = ? and screen = ? and cellX = ? and cellY = ? and spanX = ? and spanY = ?",
                    new String[] {
                            String.valueOf(-100),
                            replacePos[0],
                            replacePos[1],
                            replacePos[2],
                            String.valueOf(1),
                            String.valueOf(1)
                    }, null, null, null);

            if (cursor != null
                    && cursor.moveToFirst()) {
                desktopItem = LauncherProvider.cursorToContentValues(cursor);
            }
        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbGetIdByPosition Query failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return desktopItem;
    }

    private ContentValues dbGetHomeOrDockItem(ReplaceParam replaceParam,
            ComponentName replacedComp, boolean isInHome) {
        Cursor cursor = null;
        String conditionStr = "intent like ? and container = ?";
        String[] conditionValue = null;
        ContentValues item = null;
        try {
            if (isInHome) {
                conditionStr += " and screen = ?";
                long curHomeScreenIndex = CustUtils.getHomeScreenIndex();
                // The component's short form is matched as a LIKE substring of the stored intent,
                // so "%" or "_" inside names act as wildcards. Only the first matching row is
                // returned.
                conditionValue = new String[] {
                        "%" + replacedComp.flattenToShortString()
                            + "%",
                        String.valueOf(-100),
                        String.valueOf(curHomeScreenIndex)
                };
            } else {
                conditionValue = new String[] {
                        "%" + replacedComp.flattenToShortString()
                            + "%",
                        String.valueOf(-101)
                };
            }

            cursor = replaceParam.db.query(replaceParam.tableName,
                    PROJECT_ITEM_POSITION,
                    conditionStr,
                    conditionValue, null, null, null);

            if (cursor != null && cursor.moveToNext()) {
                item = LauncherProvider.cursorToContentValues(cursor);
            }
        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbGetHomeOrDockApp Query failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    private ContentValues dbGetHomePlusItem(ReplaceParam replaceParam, ComponentName referenceComp) {
        long homePlusScreenId = getHomePlusScreenId();
        // Finds the first row on the home-plus screen in container -100 whose intent contains the
        // component's short form.
        return dbGetItem(replaceParam,
                "intent like ? and container = ? and screen = ?",
                new String[] {
                        "%" + referenceComp.flattenToShortString()
                        + "%",
                        String.valueOf(-100),
                        String.valueOf(homePlusScreenId)
                });
    }

    private ContentValues dbGetHomePlusItem(ReplaceParam replaceParam, String referenceFolder) {
        long homePlusScreenId = getHomePlusScreenId();
        // Same lookup by title substring; it is used for folders named by the referenceFolder
        // attribute.
        return dbGetItem(replaceParam,
                "title like ? and container = ? and screen = ?",
                new String[] {
                        "%" + referenceFolder + "%",
                        String.valueOf(-100),
                        String.valueOf(homePlusScreenId)
                });
    }

    private ContentValues dbGetItem(ReplaceParam replaceParam, String selectionStr,
            String[] selectionArgs) {
        ContentValues item = null;
        // try-with-resources closes the cursor; only the first row is converted, and query errors
        // give null.
        try (Cursor cursor = replaceParam.db.query(replaceParam.tableName, PROJECT_ITEM_POSITION,
                selectionStr, selectionArgs, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = LauncherProvider.cursorToContentValues(cursor);
                }
            }
        } catch (SQLException sqlException) {
            Logger.err("CloudLayoutManager ", "dbGetItem Query failed.");
        }
        return item;
    }

    private boolean isPositionValid(ReplaceParam replaceParam, String screen, String cellX,
            String cellY) {
        // Empty strings fail at once. For a 4x5 grid, screen "1" with max screen 3 and cell
        // "3","4" passes, while cell "4","0" fails because x must be below 4.
        if (TextUtils.isEmpty(screen) || TextUtils.isEmpty(cellX)
                || TextUtils.isEmpty(cellY)) {
            Logger.err("CloudLayoutManager ", "The configured position are invalid, please check.");
            return false;
        }

        // The screen must lie between 0 and the largest screen id in the table, and an unparsable
        // screen becomes -1, which fails.
        long screenId = DataProcessUtil.string2Long(screen, -1L);
        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(replaceParam.db, replaceParam.tableName);
        boolean isScreenIdValid = screenId >= 0
                && (screenId <= maxScreenId);
        final int cellCountX = ModelWriter.getCellCountX();
        final int cellCountY = ModelWriter.getCellCountY();
        // unparsable cells fall back to an out-of-range value
        final int indexX = DataProcessUtil.string2Int(cellX, cellCountX + 1);
        final int indexY = DataProcessUtil.string2Int(cellY, cellCountY + 1);
        boolean isCellXYValid = indexX >= 0 && indexX < cellCountX
                && indexY >= 0 && indexY < cellCountY;
        return isScreenIdValid && isCellXYValid;
    }

    private int transformPosition(String screen, String cellX, String cellY) {
        final int cellCountX = ModelWriter.getCellCountX();
        final int cellCountY = ModelWriter.getCellCountY();

        final int screenIndex = DataProcessUtil.string2Int(screen);
        final int indexX = DataProcessUtil.string2Int(cellX);
        final int indexY = DataProcessUtil.string2Int(cellY);
        // Row-major linear index across screens. With 4 columns and 5 rows, screen 2, x 1, y 3
        // gives 2*20 + 3*4 + 1 = 53; valueToGridCellIndex reverses it.
        return screenIndex * cellCountX * cellCountY + indexY * cellCountX + indexX;
    }

    private boolean isIconExistOnDesktopScreen(ReplaceParam replaceParam, String[] replacePos) {
        // An invalid position or a missing occupancy grid counts as occupied, so the caller
        // appends rather than writing into the cell.
        if (!isPositionValid(replaceParam,
                replacePos[0],
                replacePos[1],
                replacePos[2])) {
            return true;
        }

        // The grid is built from mCellNumX and mCellNumY and indexed [x][y]; any non-null entry
        // means some item covers the cell.
        OccupiedItemInfo[][] occupied = LauncherCustProvider.dbGetOccupiedForScreen(
                replaceParam.db,
                replaceParam.tableName,
                replacePos[0],
                mCellNumX, mCellNumY);
        if (occupied == null) {
            return true;
        }

        final int cellX = DataProcessUtil.string2Int(replacePos[1]);
        final int cellY = DataProcessUtil.string2Int(replacePos[2]);

        if (occupied[cellX][cellY] != null) {
            return true;
        }


        return false;
    }

    /**
     * The home-plus screen is the one right after the home screen index; for home index 0 it is 1.
     */
    private static long getHomePlusScreenId() {
        return CustUtils.getHomeScreenIndex() + 1;
    }

    private boolean isItemExistInDb(ReplaceParam replaceParam, final ComponentName toplevelComp,
            boolean isNew, int insertItemType) {
        // Widget types 2 and 5 are never treated as existing, so each such tag adds a new widget.
        if (insertItemType == 2
                || insertItemType == 5) {
            return false;
        }

        final Intent itemIntent = getReplaceItemIntent(replaceParam, toplevelComp, isNew, insertItemType);
        boolean doesExist = DatabaseUtils.dbIsIconExists(replaceParam.db, replaceParam.tableName,
                itemIntent, null, false);

        // A match, or any type other than 0 and 3, returns the first lookup's result directly.
        if (doesExist
                || (insertItemType != 0
                        && insertItemType != 3)) {
            return doesExist;
        }

        ComponentName itemComp = itemIntent.getComponent();
        // For app types only, a missing component is resolved again from its package; the same
        // Intent object gets the new component and is checked once more.
        ComponentName newComp =
                CustUtils.getComponentByPkgName(itemComp.getPackageName());
        if (newComp != null && !newComp.equals(itemComp)) {
            // if item component not exist in database, then try to resolve new
            // component
            itemIntent.setComponent(newComp);
            doesExist = DatabaseUtils.dbIsIconExists(replaceParam.db, replaceParam.tableName,
                    itemIntent, null, false);
        }

        return doesExist;
    }

    private Intent getReplaceItemIntent(ReplaceParam replaceParam, ComponentName topLevelComp,
            boolean isNew, int insertItemType) {
        Intent addedIntent;
        // Types 0 and 3 build a package intent, and launcherType 4 new items get the
        // translatetitle extra. All other types build a shortcut intent from the attributes.
        boolean isComponent = (insertItemType == 0)
                || insertItemType == 3;
        if (isComponent) {
            addedIntent = LauncherCustProvider.getPackageIntent(topLevelComp, replaceParam.attrs, replaceParam.launcherType);
            if (isNew && replaceParam.launcherType == 4) {
                addedIntent.putExtra("translatetitle", "1");
            }
        } else {
            addedIntent = LauncherCustProvider.getShortcutIntent(topLevelComp, replaceParam.attrs);
        }
        Logger.info("CloudLayoutManager ", String.format(
                Locale.ENGLISH, "getReplaceItemIntent intent:%s", addedIntent.toUri(0)));
        return addedIntent;
    }

    private boolean isMatchConfiguredEnableVc() {
        String enableVc = ENABLE_PRELOAD_LAYOUT_VC;
        if (enableVc.isEmpty()) {
            Logger.err("CloudLayoutManager ", "isMatchConfiguredEnableVc no configured enableVc.");
            return false;
        }

        String phoneVendor = SystemPropertiesEx.get("ro.hw.vendor", "");
        String phoneCountry = SystemPropertiesEx.get("ro.hw.country", "");
        // Each semicolon-separated entry is tested in order; the first match returns true.
        String[] enableVcArray = enableVc.split(";");
        for (int index = 0; index < enableVcArray.length; index++) {
            if (isMatchVc(enableVcArray[index], phoneVendor, phoneCountry)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCotaOrRegionPhone(Context context) {
        // Any one of three signals is enough: a non-empty CotaVersion property, the
        // cota_broadcast_received setting equal to "true", or the region-phone flag.
        boolean isCotaPhone = !TextUtils.isEmpty(SystemPropertiesEx.get("ro.product.CotaVersion", ""));
        String cotaRecou = Settings.Global.getString(context.getContentResolver(), "cota_broadcast_received");
        boolean isCotaBroadcast = Boolean.TRUE.toString().equals(cotaRecou);
        return isCotaPhone || isCotaBroadcast || RegionalPhoneManager.IS_SUPPORT_REGION_PHONE;
    }

    private boolean isMatchVc(String vc, String vendor, String country) {
        // An entry must split into exactly two parts on "_". "v1_*" matches vendor v1 in any
        // country, "v1_c1" only country c1, and "v1_c1_x" never matches.
        String[] vcParts = vc.split("_");
        if (vcParts.length != 2) {
            return false;
        }

        String vcVendor = vcParts[0];
        String vcCountry = vcParts[1];
        boolean isAnyCountry = "*".equals(vcCountry);
        return vendor.equals(vcVendor) && (isAnyCountry || country.equals(vcCountry));
    }

    private boolean isLastIconOnHomePlus(ContentValues iconValues) {
        final int cellCountX = ModelWriter.getCellCountX();
        final int cellCountY = ModelWriter.getCellCountY();
        // Only the cell is checked, not the screen: with a 4x5 grid any item at (3, 4) counts as
        // last.
        int cellX = iconValues.getAsInteger("cellX");
        int cellY = iconValues.getAsInteger("cellY");

        return cellX == cellCountX - 1 && cellY == cellCountY - 1;
    }

    private GridCellIndex valueToGridCellIndex(int position) {
        final int cellCountX = ModelWriter.getCellCountX();
        final int cellCountY = ModelWriter.getCellCountY();

        // Inverse of transformPosition: with 4 columns and 5 rows, 53 gives screen 53/20 = 2,
        // remainder 13, x 13%4 = 1, y 13/4 = 3. Screen id and screen index are both set to that
        // quotient.
        int screenIndex = position / (cellCountX * cellCountY);
        int remains = position % (cellCountX * cellCountY);
        int cellX = remains % cellCountX;
        int cellY = remains / cellCountX;

        GridCellIndex indexTemp = new GridCellIndex();
        indexTemp.setCellX(cellX);
        indexTemp.setCellY(cellY);
        indexTemp.setScreenId(screenIndex);
        indexTemp.setScreenIndex(screenIndex);

        return indexTemp;
    }

    /**
     * Clear the data of the manager.
     */
    public void clear() {
        // Only the gate is cleared; the hosts, folder map and grid size stay until the next
        // successful init replaces them.
        mIsLoadingCloudLayout = false;
    }

    /**
     * Per-call bundle of the database, tag attributes, launcher type and table name, built once in
     * loadCloudCustFavorites and passed to every handler.
     */
    static class ReplaceParam {
        private SQLiteDatabase db;
        private AttributeSet attrs;
        private int launcherType;
        private String tableName;

        ReplaceParam(SQLiteDatabase db, AttributeSet attrs, int launcherType, String tableName) {
            this.db = db;
            this.attrs = attrs;
            this.launcherType = launcherType;
            this.tableName = tableName;
        }
    }
}
