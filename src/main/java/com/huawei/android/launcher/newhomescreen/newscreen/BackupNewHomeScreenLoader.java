/*
 * Rebuilds the home screen after a layout change, either through ChangeHomeScreenLoader when a
 * change-home layout file path exists, or from the preset layout otherwise. Both paths first shift
 * every desktop screen at or after the home index up by one, so the old home ends up at
 * homeScreenIndex + 1 and the home index is free. The preset path must run in a fixed order. It
 * moves the favorites table aside under a temp_ name and calls checkNormalFavoritesTable. It then
 * reads the home items on screen 0 and any preset stack on screen 2 from the table now under the
 * original name. Next it clears that table, renames the saved table back and inserts the captured
 * items on the freed home screen. Duplicate widgets and icons are then removed, and the preset
 * stack is placed on the first screen with enough room.
 */
package com.huawei.android.launcher.newhomescreen.newscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.util.FormStackGridUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackupNewHomeScreenLoader {

    /**
     * Database every query, rename, insert and delete in this class runs against.
     */
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Supplies version-specific new ids, table checks and table clearing.
     */
    private DatabaseHelper mDatabaseHelper;

    public BackupNewHomeScreenLoader(SQLiteDatabase sqLiteDatabase, DatabaseHelper helper) {
        mSQLiteDatabase = sqLiteDatabase;
        mDatabaseHelper = helper;
    }

    /**
     * Creates the new home screen from the change-home layout file if one exists,
     * otherwise from the preset layout.
     *
     * @param context context
     * @param fromDbVersion database version the favorites are taken from
     */
    public void createNewHomeScreen(Context context, int fromDbVersion) {
        // Without a context nothing is changed and the method just logs and returns.
        if (context == null) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreen fail for context null");
            return;
        }
        ChangeHomeScreenLoader changeHomeScreenLoader =
            new ChangeHomeScreenLoader(context, mSQLiteDatabase, mDatabaseHelper);
        String filePath = changeHomeScreenLoader.getSystemLayoutFilePath(context, fromDbVersion);
        String tableName = CellNumCalculator.getInstance(context).getFavoriteTableName(fromDbVersion);
        // A non-empty layout file path selects the change-home path; null or "" selects the preset
        // path.
        if (!TextUtils.isEmpty(filePath)) {
            createNewHomeScreenByChangeHomeLayout(context, changeHomeScreenLoader,
                tableName, fromDbVersion);
        } else {
            createNewHomeScreenByPresetLayout(tableName, fromDbVersion);
        }
    }

    /**
     * Items are captured from the table under the original name between the two renames. The clear
     * and the rename back must come after that read, or the data read would be the original rows
     * instead.
     */
    private void createNewHomeScreenByPresetLayout(String tableName, int fromDbVersion) {
        // 1.备份原始favorites表，创建新的表
        String tempTableName = "temp_" + tableName;
        // If the first rename fails nothing else is touched.
        if (!renameTableName(tableName, tempTableName)) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreenByPresetLayout failed rename temp table failed.");
            return;
        }
        // From here on, queries on tableName read the table this call leaves under the original
        // name, not the renamed original.
        mDatabaseHelper.checkNormalFavoritesTable(fromDbVersion);

        // 2.获取首页的所有图标,为空则返回
        List<DatabaseItemInfo> homeItems =
            getScreenItems(tableName, 0, -100);
        // With no items on screen 0, container -100, the method returns before the rest of the
        // steps run.
        if (CollectionUtil.isListEmpty(homeItems)) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreenByPresetLayout failed for home items empty.");
            return;
        }
        // The preset stack is captured here, while the table read above is still in place, because
        // the clear below discards it.
        Pair<DatabaseItemInfo, Map<Long, List<DatabaseItemInfo>>> presetStackItems =
            getPresetStackItems(tableName, 2, -100)
                .orElse(null);

        // 3.清空表数据,从临时表恢复数据
        mDatabaseHelper.clearTable(tableName, false);
        // The failure log here refers to restoring the saved table under the original name.
        if (!renameTableName(tempTableName, tableName)) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreenByPresetLayout failed restore temp table failed.");
            return;
        }

        // 4.更新item的screen,如果失败则返回
        int homeScreenIndex = NewHomeScreenUtil.getHomeScreenIndex();
        Logger.info("BackupNewHomeScreenLoader",
            String.format(Locale.ENGLISH, "createNewHomeScreenByPresetLayout homeScreen:%d",
                homeScreenIndex));
        // This shift must happen before addHomeItems, which writes into the screen index it frees.
        if (!updateItemScreen(tableName, homeScreenIndex)) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreenByPresetLayout failed for update screen err.");
            return;
        }

        // 5.添加图标并根据配置的图标处理方案进行处理
        mDatabaseHelper.initUnihomeDrawerUiMaxIds();
        // Called after initUnihomeDrawerUiMaxIds, so the ids generated while inserting start from
        // the limits it sets.
        List<DatabaseItemInfo> addedItems =
            addHomeItems(homeItems, tableName, homeScreenIndex, fromDbVersion);
        // Widget dedup against the old home runs only when the IS_DELETE_USER_OLD_HOME_WIDGET
        // property is set.
        if (RoPropConstant.IS_DELETE_USER_OLD_HOME_WIDGET) {
            deleteOriginalHomeWidgetInfo(addedItems, tableName, homeScreenIndex, fromDbVersion);
        }
        // Icon dedup runs only for source database version 1.
        if (fromDbVersion == 1) {
            deleteIconsHasPlacedOnHomeScreen(addedItems, tableName, homeScreenIndex);
        }

        // 6.布局预置堆叠
        // presetStackItems is null when screen 2, container -100 holds no item of type 11;
        // layoutPresetStack then only logs.
        layoutPresetStack(presetStackItems, tableName, fromDbVersion, homeScreenIndex);
    }

    /**
     * Shifts the desktop screens and then tells the loader both screen ids before loading. After
     * the shift the previous home sits at homeScreenIndex + 1 and homeScreenIndex is empty. For
     * example, with index 1, old screens 1 and 2 become 2 and 3.
     */
    private void createNewHomeScreenByChangeHomeLayout(Context context,
        ChangeHomeScreenLoader changeHomeScreenLoader,
        String tableName,
        int fromDbVersion) {
        int homeScreenIndex = NewHomeScreenUtil.getHomeScreenIndex();
        Logger.info("BackupNewHomeScreenLoader",
            String.format(Locale.ENGLISH, "createNewHomeScreenByChangeHomeLayout homeScreen:%d",
                homeScreenIndex));
        if (!updateItemScreen(tableName, homeScreenIndex)) {
            Logger.err("BackupNewHomeScreenLoader",
                "createNewHomeScreenByChangeHomeLayout failed for update screen err.");
            return;
        }
        changeHomeScreenLoader.setOtaOldHomeScreenId(homeScreenIndex + 1);
        changeHomeScreenLoader.setOtaNewHomeScreenId(homeScreenIndex);
        changeHomeScreenLoader.loadNewHomeScreen(context, fromDbVersion);
    }

    /**
     * Table names are concatenated into the SQL because ALTER TABLE cannot bind identifiers as
     * arguments. The result is true only when the statement ran without an SQLException.
     */
    private boolean renameTableName(String oldName, String newName) {
        if (mSQLiteDatabase == null) {
            return false;
        }
        String sql = "ALTER TABLE " + oldName + " RENAME TO " + newName;
        boolean isSuccess = false;
        // The transaction is closed by try-with-resources; the success flag is set before commit,
        // after execSQL returns.
        try (SQLiteTransaction transaction = new SQLiteTransaction(mSQLiteDatabase)) {
            SQLiteDatabase sqLiteDatabase = transaction.getSqLiteDatabase();
            sqLiteDatabase.execSQL(sql);
            isSuccess = true;
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("BackupNewHomeScreenLoader", "renameTableName rename table failed");
        }
        return isSuccess;
    }

    /**
     * Returns every row with the given screen and container as a DatabaseItemInfo. It never
     * returns null; on an SQLException or no match the list is empty, or partial if the error hits
     * mid-read.
     */
    private List<DatabaseItemInfo> getScreenItems(String tableName, int screen,
        int container) {
        List<DatabaseItemInfo> items = new ArrayList<>(8);
        String[] whereArgs = new String[]{String.valueOf(screen),
            String.valueOf(container)};
        // The selected columns come from NewHomeDbUtil, so fillItemInfoFromCursor sees the fields
        // it expects.
        List<String> itemDatabaseInfoList = NewHomeDbUtil.getItemDatabaseInfoList();
        String[] columns = itemDatabaseInfoList.toArray(new String[itemDatabaseInfoList.size()]);
        try (Cursor cursor = mSQLiteDatabase.query(tableName, columns,
            "screen = ? and container = ?",
            whereArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() >= 0) {
                while (cursor.moveToNext()) {
                    DatabaseItemInfo databaseItemInfo = new DatabaseItemInfo();
                    databaseItemInfo.fillItemInfoFromCursor(cursor);
                    items.add(databaseItemInfo);
                }
            }
        } catch (SQLException e) {
            Logger.err("BackupNewHomeScreenLoader", "getScreenItems error");
        }
        return items;
    }


    /**
     * Only the first item of type 11 on the given screen and container is used; further ones are
     * ignored. Empty means no such item or no items at all.
     */
    private Optional<Pair<DatabaseItemInfo, Map<Long, List<DatabaseItemInfo>>>> getPresetStackItems(
        String tableName, int screen, int container) {
        List<DatabaseItemInfo> items = getScreenItems(tableName, screen, container);
        if (CollectionUtil.isListEmpty(items)) {
            return Optional.empty();
        }
        for (DatabaseItemInfo item : items) {
            if (item.getOccupiedItem().getItemType() == 11) {
                Map<Long, List<DatabaseItemInfo>> stackItems = getPresetStackItems(item, tableName, screen);
                return Optional.of(new Pair<>(item, stackItems));
            }
        }
        return Optional.empty();
    }

    /**
     * Collects the children of a preset stack, keyed by child id; an item of type 12
     * is followed by its own children in the same list.
     */
    private Map<Long, List<DatabaseItemInfo>> getPresetStackItems(DatabaseItemInfo stack,
        String tableName,
        int screen) {
        // Children of the stack are the rows whose container equals the stack id on the same
        // screen; the id is cast to int to fit the query helper's parameter.
        List<DatabaseItemInfo> items =
            getScreenItems(tableName, screen, (int) stack.getOccupiedItem().getId());
        // The map gives no fixed iteration order, so the children are later inserted in an order
        // that does not follow the database.
        Map<Long, List<DatabaseItemInfo>> containerStacks = new ConcurrentHashMap<>();
        for (DatabaseItemInfo item : items) {
            // Each list starts with the child itself. For type 12 its own children follow, one
            // level deep only. For example, a type-12 child with two rows under it gives a list of
            // three.
            List<DatabaseItemInfo> folders = new ArrayList<>();
            folders.add(item);
            long folderId = item.getOccupiedItem().getId();
            if (item.getOccupiedItem().getItemType() == 12) {
                List<DatabaseItemInfo> stackItems =
                    getScreenItems(tableName, screen, (int) folderId);
                folders.addAll(stackItems);
            }
            containerStacks.put(folderId, folders);
        }
        return containerStacks;
    }

    /**
     * Only desktop rows (container -100) are shifted; rows inside containers keep their screen
     * value. Returns false if the statement throws.
     */
    private boolean updateItemScreen(String tableName, int homeScreenIndex) {
        String sb = "UPDATE " + tableName
            + " SET screen = (screen + 1) WHERE screen >= " + homeScreenIndex + " AND container = -100";
        boolean isSuccess = true;
        try {
            mSQLiteDatabase.execSQL(sb);
        } catch (SQLException e) {
            isSuccess = false;
            Logger.err("BackupNewHomeScreenLoader", "updateItemScreen error");
        }
        return isSuccess;
    }

    /**
     * Inserts copies of the captured home items on homeScreenIndex with new ids and returns only
     * those whose insert returned a positive id. An SQLException stops the loop and returns what
     * was added so far.
     */
    private List<DatabaseItemInfo> addHomeItems(List<DatabaseItemInfo> homeItems,
        String tableName, int homeScreenIndex, int fromDbVersion) {
        List<DatabaseItemInfo> addedItem = new ArrayList<>(8);
        try {
            for (DatabaseItemInfo databaseItemInfo : homeItems) {
                OccupiedItemInfo occupyItem = databaseItemInfo.getOccupiedItem();
                // Items of type 2 and items without an intent are never copied.
                boolean uncheckedStack = occupyItem.getItemType() == 2;
                boolean emptyIntent = occupyItem.getIntent() == null;
                if (uncheckedStack || emptyIntent) {
                    continue;
                }
                // An item whose package already appears on the dock is skipped, except when
                // migrating from database version 4. The check runs against the restored table.
                boolean isIconOnDock = occupyItem.getIntent().getComponent() != null
                    && NewHomeDbUtil.isIconOnDock(mSQLiteDatabase, tableName,
                    occupyItem.getIntent().getComponent().getPackageName());
                if (isIconOnDock && fromDbVersion != 4) {
                    continue;
                }
                //为ota屏设置screen
                databaseItemInfo.setScreen(homeScreenIndex);
                // The item object itself now holds screen homeScreenIndex, which the dedup steps
                // later rely on when they match rows.
                long newId = mDatabaseHelper.generateNewId(fromDbVersion);
                ContentValues values = databaseItemInfo.toContentValues();
                values.put("_id", String.valueOf(newId));
                // Cell positions and spans stay as read from the table captured earlier; only the
                // screen and _id change.
                if (DatabaseUtils.dbInsertAndCheck(mSQLiteDatabase, tableName, null, values) > 0) {
                    addedItem.add(databaseItemInfo);
                    Logger.info("BackupNewHomeScreenLoader",
                            String.format(Locale.ENGLISH, "addHomeItems item:%s", occupyItem.getIntent()));
                }
            }
        } catch (SQLException e) {
            Logger.err("BackupNewHomeScreenLoader", "addHomeItems error");
        }
        return addedItem;
    }

    /**
     * For each added item of type 4 with a component, deletes that package's widget from the old
     * home, which sits at homeScreenIndex + 1 after the shift.
     */
    private void deleteOriginalHomeWidgetInfo(List<DatabaseItemInfo> addHomeItemInfoList,
        String tableName, int homeScreenIndex, int fromDbVersion) {
        for(DatabaseItemInfo addHomeItemInfo : addHomeItemInfoList) {
            if (!checkItemValid(addHomeItemInfo, 4)) {
                continue;
            }
            String packageName = addHomeItemInfo.getOccupiedItem().getIntent().getComponent().getPackageName();
            NewHomeDbUtil.deleteWidgetOnOldHome(mSQLiteDatabase, tableName, packageName,
                fromDbVersion, homeScreenIndex + 1);
        }
    }

    /**
     * For each added type-0 item, finds another type-0 row of the same package away from the new
     * home desktop. It deletes rows matching that package in that row's container and screen, then
     * rearranges around the gap. The new home copy survives because rows on container -100 at
     * homeScreenIndex are excluded from the match.
     */
    private void deleteIconsHasPlacedOnHomeScreen(List<DatabaseItemInfo> addHomeItemInfoList,
                                                  String tableName, int homeScreenIndex) {
        try {
            for (DatabaseItemInfo addHomeItemInfo : addHomeItemInfoList) {
                if (!checkItemValid(addHomeItemInfo, 0)) {
                    continue;
                }

                // When no other copy exists the item is left alone; on success the item's position
                // fields now describe the copy to delete.
                if (!setDeleteItemCurrPosition(addHomeItemInfo, tableName, homeScreenIndex)) {
                    continue;
                }

                // The LIKE pattern matches any intent containing the package name, so several rows
                // in that container and screen can be deleted at once.
                String[] whereArgs = new String[]{"%" + addHomeItemInfo.getOccupiedItem().getIntent().getComponent().getPackageName() + "%",
                    String.valueOf(addHomeItemInfo.getContainer()),
                    String.valueOf(addHomeItemInfo.getScreen())};
                boolean isDeleteSuccess = mSQLiteDatabase.delete(tableName,
                        "intent like ? and container = ? and screen = ?", whereArgs) > 0;
                Logger.info("BackupNewHomeScreenLoader", String.format(Locale.ENGLISH, "deleteIconsHasPlacedOnHomeScreen favoriteInfo:%s, isDeleteSuccess:%b",
                        addHomeItemInfo.getOccupiedItem().getIntent(), isDeleteSuccess));
                // Rearranging runs only when at least one row was actually deleted, using the
                // position copied onto the item.
                if(isDeleteSuccess) {
                    NewHomeRearrangeUtil.checkRearrangeForIconRemove(mSQLiteDatabase, addHomeItemInfo, tableName);
                }
            }
        } catch (SQLException e) {
            Logger.err("BackupNewHomeScreenLoader", "deleteIconsHasPlacedOnHomeScreen error");
        }
    }

    /**
     * Valid means non-null, with an intent that has a component and exactly the given item type.
     */
    private boolean checkItemValid(DatabaseItemInfo addHomeItemInfo, int itemType) {
        if (addHomeItemInfo == null) {
            return false;
        }
        OccupiedItemInfo occupyItem = addHomeItemInfo.getOccupiedItem();
        boolean checkValid = occupyItem.getIntent() != null && occupyItem.getIntent().getComponent() != null
                && occupyItem.getItemType() == itemType;
        return checkValid;
    }

    /**
     * Scans type-0 rows whose intent contains the package and copies the first one not on the
     * desktop home screen onto the item. That copy covers its container, screen, cellX and cellY.
     * It returns true only when such a row was found.
     */
    private boolean setDeleteItemCurrPosition(DatabaseItemInfo addHomeItemInfo, String tableName, int homeScreenIndex) {
        String[] columns = new String[]{"container",
                "screen",
                "cellX",
                "cellY"};
        String[] whereArgs = new String[]{"%" + addHomeItemInfo.getOccupiedItem().getIntent().getComponent().getPackageName() + "%",
                String.valueOf(0)};
        try (Cursor cursor = mSQLiteDatabase.query(tableName, columns,
                "intent like ? and itemType = ?",
                whereArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int container = cursor.getInt(cursor.getColumnIndex("container"));
                    int screen = cursor.getInt(cursor.getColumnIndex("screen"));
                    // Skips the copies on container -100 at homeScreenIndex, which include the one
                    // addHomeItems just inserted.
                    boolean isFolderCheck = (container == -100) && (screen == homeScreenIndex);
                    if (isFolderCheck) {
                        continue;
                    }

                    // 把需要删除的桌面图标位置设置为原始图标的位置
                    int cellx = cursor.getInt(cursor.getColumnIndex("cellX"));
                    int celly = cursor.getInt(cursor.getColumnIndex("cellY"));
                    // These setters change the item passed in, so callers see its old position
                    // rather than the home screen from here on.
                    addHomeItemInfo.setContainer(container);
                    addHomeItemInfo.setScreen(screen);
                    addHomeItemInfo.setCellX(cellx);
                    addHomeItemInfo.setCellY(celly);
                    return true;
                }
            }
        } catch (SQLException e) {
            Logger.err("BackupNewHomeScreenLoader", "setItemCurrPosition error");
        }
        return false;
    }

    /**
     * Places the preset stack on the old home screen, then on the following screens,
     * and finally on a newly created screen, whichever has room first.
     */
    private void layoutPresetStack(Pair<DatabaseItemInfo, Map<Long, List<DatabaseItemInfo>>> presetStackItems,
        String tableName,
        int fromDbVersion,
        int homeScreenIndex) {
        // Null means no type-11 item was found on screen 2 during the preset read.
        if (presetStackItems == null) {
            Logger.info("BackupNewHomeScreenLoader", "layoutPresetStack no preset stack");
            return;
        }
        DatabaseItemInfo stackInfo = presetStackItems.first;
        Map<Long, List<DatabaseItemInfo>> stackItems = presetStackItems.second;
        // The stack's span defines the free area searched for on each screen.
        int width = stackInfo.getOccupiedItem().getSpanX();
        int height = stackInfo.getOccupiedItem().getSpanY();
        // step1 查询旧首页是否有空闲区域
        Optional<GridCellIndex> stack = FormStackGridUtil
            .getGridByOldHomeScreen(mSQLiteDatabase, tableName, homeScreenIndex + 1, width, height);
        // First choice is the old home, homeScreenIndex + 1.
        if (stack.isPresent()) {
            Logger.info("BackupNewHomeScreenLoader", "layoutPresetStack on old home:" + stack.get());
            layoutPresetStack(stackInfo, stackItems, tableName, stack.get(), fromDbVersion);
            return;
        }

        // 查询最大屏幕的id
        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(mSQLiteDatabase, tableName);
        // step2 从旧首页之后的屏幕依次查询有无空余区域
        int[] matrix = FormStackGridUtil.createArray(width, height);
        // The second search runs over screens from homeScreenIndex + 2 up to maxScreenId.
        stack = FormStackGridUtil
            .getGridByNextScreens(mSQLiteDatabase, matrix, homeScreenIndex + 2, maxScreenId, tableName);
        if (stack.isPresent()) {
            Logger.info("BackupNewHomeScreenLoader", "layoutPresetStack on next screen:" + stack.get());
            layoutPresetStack(stackInfo, stackItems, tableName, stack.get(), fromDbVersion);
            return;
        }

        // step3 新建一屏给此层叠组件
        stack = FormStackGridUtil.getGridByNewScreen(mDatabaseHelper, maxScreenId);
        // If even a new screen yields no cell, the stack and its children are not inserted and
        // nothing is logged.
        if (stack.isPresent()) {
            Logger.info("BackupNewHomeScreenLoader", "layoutPresetStack on new screen:" + stack.get());
            layoutPresetStack(stackInfo, stackItems, tableName, stack.get(), fromDbVersion);
        }
    }

    /**
     * Inserts the stack at the found cell, then its children beneath it. Lists longer than one are
     * a folder with contents: the first element goes under the stack and the rest under that
     * folder's new id. Single-element lists go straight under the stack. For example, an entry [F,
     * a, b] puts F under the stack id and a and b under F's new id.
     */
    private void layoutPresetStack(DatabaseItemInfo stackInfo,
        Map<Long, List<DatabaseItemInfo>> stackItems,
        String tableName, GridCellIndex cellIndex, int fromDbVersion) {
        // The stack keeps its other columns from the preset row; only the position, container
        // -100, screen and _id are replaced.
        ContentValues values = stackInfo.toContentValues();
        String iconX = String.valueOf(cellIndex.getCellX());
        String iconY = String.valueOf(cellIndex.getCellY());
        // Children inherit this screen, so the whole stack lives on one screen.
        int screen = (int) cellIndex.getScreenId();
        NewHomeScreenUtil.parsePosition(values, iconX, iconY, screen, -100L);
        long newId = mDatabaseHelper.generateNewId(fromDbVersion);
        values.put("_id", String.valueOf(newId));
        Logger.info("BackupNewHomeScreenLoader", "layoutPresetStack stack:" + values);
        // The insert result is not checked; children are still inserted under newId.
        DatabaseUtils.dbInsertAndCheck(mSQLiteDatabase, tableName, null, values);

        // 然后添加层叠下的所有组件或者文件夹
        Set<Entry<Long, List<DatabaseItemInfo>>> entries = stackItems.entrySet();
        for (Entry<Long, List<DatabaseItemInfo>> entry : entries) {
            List<DatabaseItemInfo> value = entry.getValue();
            if (value.size() != 1) {
                // 插入文件夹,和内部所有的子组件
                DatabaseItemInfo remove = value.remove(0);
                long folderId = addStackItems(remove, tableName, newId, screen, fromDbVersion);
                // 文件夹内所有的图标或者组件
                for (DatabaseItemInfo item : value) {
                    // 插入文件夹的子组件，没有自己的子文件夹
                    addStackItems(item, tableName, folderId, screen, fromDbVersion);
                }
                continue;
            }
            // 直接插入方块组件或者图标数据
            addStackItems(value.remove(0), tableName, newId, screen, fromDbVersion);
        }
    }

    /**
     * Changes the item's container and screen in place, gives it a new id and inserts it. The new
     * id is returned whether or not the insert succeeded, so nested children are attached to it
     * either way.
     */
    private long addStackItems(DatabaseItemInfo folder, String tableName, long containerId,
        int screen, int fromDbVersion) {
        // 更新item的容器和屏幕信息
        folder.setContainer((int) containerId);
        folder.setScreen(screen);
        long folderId = mDatabaseHelper.generateNewId(fromDbVersion);
        ContentValues folderValue = folder.toContentValues();
        folderValue.put("_id", String.valueOf(folderId));
        DatabaseUtils.dbInsertAndCheck(mSQLiteDatabase, tableName, null, folderValue);
        Logger.info("BackupNewHomeScreenLoader", "addStackItems item:" + folderValue);
        return folderId;
    }
}
