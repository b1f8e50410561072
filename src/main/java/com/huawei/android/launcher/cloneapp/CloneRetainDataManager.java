/*
 * Carries selected launcher rows through a phone data migration in two phases. Saving copies rows
 * whose item type is in ALL_ITEMTYPES from the tables of launcher types 1 and 4 into temporary
 * tables, then stores clone flag 1. Restoring goes ahead only when the flag reads 2. For each
 * launcher type it gives temp rows fresh ids, remaps containers to the new ids of stacks and
 * combinations, and places desktop rows in the next vacant area. Each row is then written to the
 * live table and deleted from the temp table. mDatabase and the three maps are state shared across
 * the restore steps; they are cleared for each launcher type and again when restore ends.
 */
package com.huawei.android.launcher.cloneapp;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.CloneDatabaseHelper;
import com.huawei.android.launcher.ContentValuesProxy;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherOpRecord.LauncherOpTypes;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.presetlayout.diffop.AddDiffOp;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Transfer between the old and new phone data.
 *
 */
public class CloneRetainDataManager {
    private static final String TAG = "CloneRetainDataManager";

    /**
     * Maps the original id of a stack or combination (item types 11 and 12) to its new id.
     * dealDuplicateId fills it and uses it to rewrite the container of rows it handles later.
     */
    private Map<Integer, Long> mIdTransMap = new HashMap<>();
    /**
     * Keyed by the new id of a container. Holds rows already written into that container,
     * including nested descendants, until a desktop stack or combination updates their screen.
     */
    private Map<Integer, List<ContentValues>> mContainerContentValues = new HashMap<>();
    /**
     * Maps the new id of each restored row to its original id in the temporary table.
     */
    private Map<Long, Integer> mOriginIdMap = new HashMap<>();
    /**
     * Set by both the save and restore paths, and set to null once restore completes.
     */
    private SQLiteDatabase mDatabase;
    // Record the current maximum desktop page.
    private long mCurrentPage = -1;
    /**
     * Default width of 4 until restore reads the device's cell count. Rows with spanX of 4 or more
     * are widened to this value.
     */
    private int mCurrentDeviceCellX = 4;

    /**
     * Holder-class idiom: the instance is created on first getInstance, and class initialisation
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final CloneRetainDataManager INSTANCE = new CloneRetainDataManager();
    }

    public static CloneRetainDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Query the data to be transferred, and save it to a temporary table.
     */
    public void saveNewPhoneDataRecoverStart() {
        Logger.info(TAG, "saveNewPhoneDataCloneStart");
        DatabaseHelper openHelper = CloneDatabaseHelper.getDatabaseHelper();
        if (openHelper == null) {
            Logger.warn(TAG, "saveNewPhoneDataCloneStart openHelper is null");
            return;
        }
        mDatabase = openHelper.getWritableDatabase();
        if (mDatabase == null) {
            Logger.warn(TAG, "saveNewPhoneDataCloneStart db is null");
            return;
        }
        // Table names are refreshed before getTableName and getTempTableName are used below.
        CloneDatabaseHelper.refreshCurrentTableName();

        // Both launcher types are saved before flag 1 is written, even when a type has no matching
        // rows.
        saveToTempTable(openHelper, 1, CloneConstants.ALL_ITEMTYPES);
        saveToTempTable(openHelper, 4, CloneConstants.ALL_ITEMTYPES);
        CloneDatabaseHelper.saveCloneFlag(1);
        Logger.info(TAG, "saveNewPhoneDataInfo end");
    }

    private void saveToTempTable(DatabaseHelper openHelper, int launcherType, String[] itemTypes) {
        Logger.info(TAG, "saveToTempTable end launcherType:%d", launcherType);
        String tableName = CloneDatabaseHelper.getTableName(launcherType);
        String tempTableName = CloneDatabaseHelper.getTempTableName(launcherType);
        // Query the data and clone temporary table data.
        List<ContentValues> itemsByType = CloneDatabaseHelper.getValuesByItemType(tableName, itemTypes);
        if (!itemsByType.isEmpty()) {
            Logger.info(TAG, "saveToTempTable createNormalFavoriteTableDynamic");
            openHelper.createNormalFavoriteTableDynamic(mDatabase, tempTableName);
            for (ContentValues value : itemsByType) {
                if (value == null) {
                    Logger.warn(TAG, "saveToTempTable value is null");
                    continue;
                }
                int itemType = value.getAsInteger("itemType");
                // Type-14 rows are moved to container -100 (the desktop) in the temp copy, and
                // their child extend info is adjusted to match.
                if (itemType == 14) {
                    value.put("container", -100);
                    CloneDatabaseHelper.changeChildExtendInfo(value);
                }
                Logger.info(TAG, "save To TempTable before clone value: %s", value);
                DatabaseUtils.dbInsertAndCheck(mDatabase, tempTableName, null, value);
            }
        }
        Logger.info(TAG, "saveToTempTable end tempTableName:%s itemList:%d", tempTableName, itemsByType.size());
    }

    /**
     * Query the temporary table data and write to the new version phone data table.
     */
    public void restoreNewPhoneData() {
        // Any flag other than 2 clears the flag and skips restore entirely.
        if (CloneDatabaseHelper.getCloneFlag() != 2) {
            Logger.info(TAG, "restoreNewPhoneData no clone flag or callback is null");
            CloneDatabaseHelper.clearCloneFlag();
            return;
        }
        Logger.info(TAG, "restoreNewPhoneData start");
        CloneDatabaseHelper.refreshCurrentTableName();
        mDatabase = CloneDatabaseHelper.getLauncherDatabase();
        if (mDatabase == null) {
            Logger.warn(TAG, "restoreNewPhoneData db is null");
            return;
        }
        // Max ids are refreshed before new ids are generated. The device cell count is read for
        // span adjustment.
        CloneDatabaseHelper.refreshMaxIds();
        mCurrentDeviceCellX = CloneDatabaseHelper.getDeviceCellX();

        restoreNewPhoneDataByLauncherType(1);
        restoreNewPhoneDataByLauncherType(4);
        completeRestoreClearData();
        Logger.info(TAG, "restoreNewPhoneData end");
        // The flag is read again after completeRestoreClearData has cleared it. The clone op
        // record is inserted when it no longer reads 2.
        if (CloneDatabaseHelper.getCloneFlag() != 2) {
            DatabaseUtils.dbInsertOpRecord(null, LauncherOpTypes.OP_CLONE, -1L);
        }
    }

    private void completeRestoreClearData() {
        CloneDatabaseHelper.clearCloneFlag();
        mDatabase = null;
        mIdTransMap.clear();
        mContainerContentValues.clear();
        mOriginIdMap.clear();
    }

    private void restoreNewPhoneDataByLauncherType(final int launcherType) {
        DatabaseHelper openHelper = CloneDatabaseHelper.getDatabaseHelper();
        if (openHelper == null) {
            Logger.warn(TAG, "restoreNewPhoneDataByLauncherType databaseHelper is null");
            return;
        }
        String tempTableName = CloneDatabaseHelper.getTempTableName(launcherType);
        // Placement starts from the current highest screen of this launcher type. Only screens
        // beyond it cause a new workspace screen row.
        mCurrentPage = CloneDatabaseHelper.getMaxScreenByLauncherType(launcherType);

        List<ContentValues> tempDataList = CloneDatabaseHelper.getValuesByItemType(tempTableName, CloneConstants.ITEM_ITEMTYPES);
        List<ContentValues> stackList = CloneDatabaseHelper.getValuesByItemType(tempTableName, CloneConstants.STACK_ITEMTYPES);
        List<ContentValues> combinationList = CloneDatabaseHelper.getValuesByItemType(tempTableName, CloneConstants.COMBINATION_ITEMTYPES);
        // An empty item list returns before the temp table is deleted, leaving any stack or
        // combination rows in it.
        if (CollectionUtil.isListEmpty(tempDataList)) {
            Logger.warn(TAG, "restoreNewPhoneData temp DataList is empty return!");
            return;
        }
        // State from the other launcher type is dropped so ids cannot cross between tables.
        mIdTransMap.clear();
        mContainerContentValues.clear();
        mOriginIdMap.clear();
        // Stacks get new ids first, then combinations, then items. That way mIdTransMap already
        // holds a stack's new id when a combination inside it is remapped. Example: a combination
        // whose container is stack 5 gets the stack's new id.
        List<ContentValues> stackDestList = dealDuplicateId(stackList);
        List<ContentValues> combinationDestList = dealDuplicateId(combinationList);
        List<ContentValues> allDestList = dealDuplicateId(tempDataList);

        AddDiffOp addDiffOp = new AddDiffOp(openHelper, mDatabase, launcherType);
        String tableName = CloneDatabaseHelper.getTableName(launcherType);

        // Rows are written in the reverse order: items, then combinations, then stacks. Children
        // are therefore collected in mContainerContentValues before their container is placed and
        // updates their screen.
        findNextVacantAreaList(allDestList, tableName, launcherType, addDiffOp);
        findNextVacantAreaList(combinationDestList, tableName, launcherType, addDiffOp);
        findNextVacantAreaList(stackDestList, tableName, launcherType, addDiffOp);
        CloneDatabaseHelper.deleteTempNewPhoneDataTable(tempTableName);
    }

    /**
     * Assign a new ID to every item of the old phone data.
     * Items whose container is a stack or combination already handled get that container's new ID.
     */
    private List<ContentValues> dealDuplicateId(List<ContentValues> dataList) {
        Logger.info(TAG, "dealDuplicateId dataList.size:%d sIdTransMap.size:%d", dataList.size(), mIdTransMap.size());
        List<ContentValues> destList = new ArrayList<>();
        for (ContentValues item : dataList) {
            int id = item.getAsInteger("_id");
            String title = item.getAsString("title");
            long itemType = item.getAsLong("itemType");
            int container = item.getAsInteger("container");
            // Every row gets a fresh id. mOriginIdMap keeps the original so the temp row can still
            // be deleted by it.
            long newId = ModelWriter.generateNewId(Launcher.getLauncher());
            item.put("_id", newId);
            mOriginIdMap.put(newId, id);
            Object[] logParams = {title, id, newId, itemType, container};
            Logger.info(TAG, "dealDuplicateId isExist title:%s originId:%d newId:%d itemType:%d container:%d", logParams);
            if (itemType == 11L
                || itemType == 12L) {
                mIdTransMap.put(id, newId);
            }
            // Desktop rows, and rows whose container was not a remapped stack or combination, keep
            // their container value.
            if (container != -100 && mIdTransMap.containsKey(container)) {
                Logger.info(TAG, "dealDuplicateId title:%s originId:%d container:[%d] changeTo:[%d]", title, id, container, mIdTransMap.get(container));
                item.put("container", mIdTransMap.get(container));
            }
            destList.add(item);
        }
        return destList;
    }

    /**
     * Place each item, write it to the target table and remove it from the temporary table.
     */
    private void findNextVacantAreaList(List<ContentValues> tempDataList, String tableName, int launcherType, AddDiffOp addDiffOp) {
        Logger.info(TAG, "findNextVacantArea start size:%d", tempDataList.size());
        String tempTableName = CloneDatabaseHelper.getTempTableName(launcherType);
        for (ContentValues item : tempDataList) {
            if (item == null) {
                Logger.warn(TAG, "findNextVacantAreaList item is null");
                continue;
            }
            ContentValuesProxy itemProxy = new ContentValuesProxy(item);
            int spanX = itemProxy.getAsInteger("spanX", 1);
            // Full-width rows are stretched to the device width; for example, spanX 4 becomes 5 on
            // a five-column device.
            if (spanX >= 4) {
                item.put("spanX", mCurrentDeviceCellX);
            }
            // Only desktop rows are placed; rows inside a container keep their saved coordinates.
            int container = itemProxy.getAsInteger("container", -100);
            if (container == -100) {
                findNextVacantAreaDeskTop(addDiffOp, item, itemProxy, launcherType);
            }
            updatePosition(item, tableName);

            DatabaseUtils.dbInsertAndCheck(mDatabase, tableName, null, item);
            long newItemId = itemProxy.getAsLong("_id", -1L);
            // The temp row is deleted by its original id. If no mapping exists, the new id cast to
            // int is used.
            int itemId = mOriginIdMap.getOrDefault(newItemId, (int) newItemId);
            CloneDatabaseHelper.dbDeleteById(mDatabase, tempTableName, itemId);
            Logger.info(TAG, "findNextVacantArea add success item:%s", item);
        }
        Logger.info(TAG, "findNextVacantArea end");
    }

    private void updatePosition(ContentValues item, String tableName) {
        int belongContainer = item.getAsInteger("container");
        if (belongContainer != -100) {
            // fetch the child application before, and add it after the folder.
            int folderOrCombinationId = item.getAsInteger("_id");
            // The row's own collected children are moved under its container. This makes nested
            // descendants reach the outermost desktop stack or combination.
            List<ContentValues> childContentValues = mContainerContentValues.getOrDefault(folderOrCombinationId, new ArrayList<>());
            mContainerContentValues.remove(folderOrCombinationId);

            Logger.info(TAG, "findNextVacantArea mContainerScreen:%d", belongContainer);
            List<ContentValues> needUpdateScreenList = mContainerContentValues.getOrDefault(belongContainer, new ArrayList<>());
            needUpdateScreenList.add(item);
            needUpdateScreenList.addAll(childContentValues);
            mContainerContentValues.put(belongContainer, needUpdateScreenList);
        } else {
            // A stack or combination on the desktop updates the screen of its child items.
            long itemType = item.getAsLong("itemType");
            if (itemType == 11L || itemType == 12L) {
                updateChildScreen(item, tableName);
            }
        }
    }

    /**
     * Update the screen of the child items of a stack or combination.
     */
    private void updateChildScreen(ContentValues item, String tableName) {
        int cursorId = item.getAsInteger("_id");
        int targetPage = item.getAsInteger("screen");
        Object[] logParams = {cursorId, targetPage};
        Logger.info(TAG, "updateChildScreen cursorId:%d targetPage:%d", logParams);

        // Each collected child is given the container's screen and updated in the live table. The
        // entry is then dropped so the children are not updated again.
        if (mContainerContentValues.containsKey(cursorId)) {
            List<ContentValues> appsInFolder = mContainerContentValues.get(cursorId);
            for (ContentValues itemInFolder : appsInFolder) {
                itemInFolder.put("screen", targetPage);
                int childId = itemInFolder.getAsInteger("_id");
                logParams = new Object[] {cursorId, childId};
                Logger.info(TAG, "updateChildScreen cursorId:%d childId:%d", logParams);
                DatabaseUtils.dbUpdateById(mDatabase, tableName, childId, itemInFolder);
            }
            mContainerContentValues.remove(cursorId);
        }
    }

    /**
     * Find the position of the free position of the application icon put on the new version system desktop.
     */
    private void findNextVacantAreaDeskTop(AddDiffOp addDiffOp,
        ContentValues item, ContentValuesProxy itemProxy, int launcherType) {
        // Placement writes into item, so the screen is read back through the proxy afterwards.
        // Example: with max page 2, rows placed on screens 3, 3 and 4 insert two new workspace
        // screens.
        addDiffOp.addInfoInDesktopLast(item, itemProxy.getAsInteger("spanX", 1),
            itemProxy.getAsInteger("spanY", 1));
        long screenId = itemProxy.getAsLong("screen", -1L);
        Logger.info(TAG, "findNextVacantAreaDeskTop screenId:%d", screenId);
        if (screenId > mCurrentPage) {
            mCurrentPage = screenId;
            Logger.info(TAG, "findNextVacantAreaDeskTop addNewScreen updateWorkspaceScreenOrder");
            CloneDatabaseHelper.insertNewWorkspaceScreen(launcherType);
        }
    }
}
