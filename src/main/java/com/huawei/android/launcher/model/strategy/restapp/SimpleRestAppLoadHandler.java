/*
 * Places rest apps on the launcher desktop when the simple layout loads, after the base handler
 * has loaded the apps. processItemInfo sorts each app into a bucket of mAppMap: a fixed special
 * cell, the work folder, or the workspace, and drops apps the user removed. load places the
 * special-cell apps first. On the first entry into the new simple mode it copies the uni home
 * dock, left screens and right screens from SimpleRestAppDataBaseHelper into desktop cells;
 * otherwise it falls back to the base workspace and work-folder loaders. Most placements take the
 * item out of mRestWorkspaceItems, and the items left over go to free cells last. Left-side items
 * are packed row by row onto newly created screens, whose ids getScreens leaves out.
 */
package com.huawei.android.launcher.model.strategy.restapp;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Position;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SimpleRestAppDataBaseHelper;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.LocaleUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserHandleEx;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SimpleRestAppLoadHandler
 *
 */
public class SimpleRestAppLoadHandler extends BaseRestAppLoadHandler {
    /**
     * Sort mode that orders screens by their position in mUniHomeScreenIds; ORDER_BY_SCREEN_ID
     * compares the raw screen ids instead.
     */
    private static final String ORDER_BY_SCREEN_RANK = "byScreenRank";
    private static final String ORDER_BY_SCREEN_ID = "byScreenId";
    private static final String TAG = "SimpleRestAppLoadHandler ";
    /**
     * Read once in the constructor; when true, no app is routed to or placed at a special
     * position.
     */
    private final boolean isOversea;
    /**
     * Maps a package name to the fixed position its icon should take; filled by
     * initSpecialPositionMap and consulted for primary-user apps only.
     */
    private final Map<String, Position> mSpecialPositionMap = new HashMap<>(8);
    // find by local container id
    private Map<Long, List<ShortcutInfo>> mContainerIndexMap = new HashMap<>(32);
    /**
     * Only desktop items (container -100) grouped by their uni home screen id; filled by initData.
     */
    private Map<Long, List<ShortcutInfo>> mScreenIndexMap = new HashMap<>(32);
    /**
     * Workspace apps still waiting for a cell; placements remove items from it, so what remains is
     * added to free cells at the end of syncUniHomeItems.
     */
    private List<ShortcutInfo> mRestWorkspaceItems = new ArrayList<>(32);
    /**
     * Uni home screen ids in display order; also the ranking key for ORDER_BY_SCREEN_RANK.
     */
    private List<Long> mUniHomeScreenIds = new ArrayList<>(8);
    /**
     * Screens before the main screen, nearest to it first once initData has reversed them.
     */
    private List<Long> mUniHomeLeftScreenIds = new ArrayList<>(8);
    /**
     * The main screen and every screen after it.
     */
    private List<Long> mUniHomeRightScreenIds = new ArrayList<>(8);

    /**
     * Ids of screens made by creteNewLeftScreen; getScreens drops them so the base loader does not
     * offer them as targets.
     */
    private List<Long> mSimpleLeftScreenIds = new ArrayList<>(8);
    /**
     * Titles of folders the simple layout already presets; uni home folders with a matching title
     * on right screens are skipped.
     */
    private List<String> mPresetLayoutFolderTitles = new ArrayList<>(8);
    private SimpleRestAppDataBaseHelper mSimpleRestAppDataBaseHelper;
    /**
     * Long.MIN_VALUE means no left screen exists yet, so the first left item triggers one.
     */
    private long mCurrentSimpleLeftScreenId = Long.MIN_VALUE;
    /**
     * Cells used on the current left screen; it keeps counting across uni home screens, so their
     * items pack together, and resets to 0 with each new screen.
     */
    private int mLeftScreenItemCount = 0;

    /**
     * the construction function
     *
     * @param app the application
     * @param updateHandler the iconCacheUpdateHandler
     * @param bgDataModel the bgDataModel
     * @param loaderTask the loaderTask
     * @param items members of the shortcutInfo
     */
    public SimpleRestAppLoadHandler(LauncherApplication app, IconCacheUpdateHandler updateHandler,
            BgDataModel bgDataModel, LoaderTask loaderTask, ItemInfo[][][] items) {
        super(app, updateHandler, bgDataModel, items, loaderTask);
        initSpecialPositionMap();
        this.isOversea = VersionUtil.isOversea();
        mSimpleRestAppDataBaseHelper = new SimpleRestAppDataBaseHelper(app.getApplicationContext());
    }

    @Override
    public void load() {
        // The steps below read the buckets of mAppMap, so the base load runs first.
        super.load();

        // Special-position apps are placed before the migration so they claim their cells before
        // any uni home item can.
        processSpecialItems();
        boolean isUniHomeMigrateSuccess = syncUniHomeItems();
        // uni home data load compele
        if (isUniHomeMigrateSuccess) {
            // syncUniHomeItems has already bound the rest apps, so the fallback loaders and a
            // second bind are skipped.
            return;
        }

        //workspace compatible
        loadWorkspaceItems();
        loadWorkFolderItems();

        // bind rest app
        mLoaderTask.bindRestAppInfo();
    }

    @Override
    protected List<Long> getScreens(int loadIndex, int startIndex, int endIndex) {
        // Screens created for packed left-side items are removed, so callers never receive them
        // among the loaded screens.
        List<Long> dataList = super.getScreens(loadIndex, startIndex, endIndex);
        dataList.removeAll(mSimpleLeftScreenIds);
        return dataList;
    }

    @Override
    protected void processItemInfo(
            ShortcutInfo shortcutInfo, UserHandleCompat user, LauncherActivityInfoCompat info) {
        super.processItemInfo(shortcutInfo, user, info);
        Logger.info(TAG, String.format(Locale.ENGLISH, "load rest app, shortcut info:%s", shortcutInfo));
        // The special check returns false for any non-primary user, so work-profile apps always
        // reach the managed-profile branch below.
        if (isItemInSpecialPosition(user, shortcutInfo)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "item with special position:%s", shortcutInfo));
            mAppMap.computeIfAbsent(ItemDistributionPolicy.PARTICULAR_POSITION, k ->
                    new ArrayList<>(8)).add(shortcutInfo);
            return;
        }

        if (WorkUtilities.isManagedProfile(user)) {
            mAppMap.computeIfAbsent(ItemDistributionPolicy.FOLDER_WORK, k ->
                    new ArrayList<>(8)).add(shortcutInfo);
        } else {
            // removed apps stay hidden
            RemovableIconManager removableIconManager = RemovableIconManager.getInstance(
                    LauncherApplication.getActiveInstance());
            // A removed app goes into no bucket, so it is not placed anywhere.
            if (removableIconManager.isRemoved(shortcutInfo)) {
                Logger.warn(TAG, "processItemInfo: hide removed app:" + shortcutInfo);
                return;
            }

            // The WORKSPACE list is fetched directly and must already exist; the other buckets are
            // created on first use.
            mAppMap.get(ItemDistributionPolicy.WORKSPACE).add(shortcutInfo);
        }
    }

    /**
     * Returns true only when the one-time migration ran: the first-entry flag is set and at least
     * one workspace app exists. Dock, left screens, right screens and leftovers are placed in that
     * order, and each step takes its items out of mRestWorkspaceItems so later steps do not place
     * them twice.
     */
    private boolean syncUniHomeItems() {
        if (!Settings.getIsFirstEnterNewSimpleMode()) {
            return false;
        }
        //first enter new simple mode
        mRestWorkspaceItems = mAppMap.get(ItemDistributionPolicy.WORKSPACE);
        // With nothing to migrate the flag stays set and load falls back to the normal loaders.
        if (mRestWorkspaceItems == null || mRestWorkspaceItems.isEmpty()) {
            return false;
        }

        //do not need sorf screenId
        mSimpleRestAppDataBaseHelper.updateItemInfo(mRestWorkspaceItems);

        //load
        initData();
        syncUniHomeDockItem();
        syncLeftScreenItem();
        syncRightScreenItem();

        //add rest items
        sortShortCutInfo(mRestWorkspaceItems, ORDER_BY_SCREEN_RANK);
        // Leftovers go to the first free cells from rank 1 on.
        addItem(mRestWorkspaceItems, false, 1);
        // Cleared only after every step above has run, so the migration happens once.
        Settings.setFirstEnterNewSimpleMode(false, mApp);
        mLoaderTask.bindRestAppInfo();

        return true;
    }

    /**
     * Builds the lookup maps and splits the uni home screen order around the main screen. Example:
     * order [10, 20, 30, 40] with main index 2 gives left [20, 10] and right [30, 40]; index 0
     * gives an empty left list, and an index out of range such as -1 puts every screen on the
     * right.
     */
    private void initData() {
        //group shortcutinfo by container or screen id for performance
        for (ShortcutInfo item : mRestWorkspaceItems) {
            // Keyed by container, so a folder's children are found under the folder's id and dock
            // items under -101.
            if (mContainerIndexMap.get(item.getContainer()) == null) {
                List<ShortcutInfo> value = new ArrayList<>(32);
                value.add(item);
                mContainerIndexMap.put(item.getContainer(), value);
            } else {
                mContainerIndexMap.get(item.getContainer()).add(item);
            }

            // only desktop items are grouped by screen
            if (item.getContainer() != -100L) {
                continue;
            }

            if (mScreenIndexMap.get(item.getScreenId()) == null) {
                List<ShortcutInfo> value = new ArrayList<>(32);
                value.add(item);
                mScreenIndexMap.put(item.getScreenId(), value);
            } else {
                mScreenIndexMap.get(item.getScreenId()).add(item);
            }
        }

        //get uniHome total screen id as an List
        mUniHomeScreenIds = mSimpleRestAppDataBaseHelper.getUniHomeScreenOrder();
        // Index of the main screen within the uni home order; screens before it become left
        // screens.
        int mainScreenIndex = Settings.getDefaultDesktopLayoutCell("DESKTOP_DEFAULT");
        Logger.info(TAG, "mainScreenIndex: " + mainScreenIndex + "mUniHomeScreenIds: " + mUniHomeScreenIds);
        if (mainScreenIndex >= 0 && mainScreenIndex < mUniHomeScreenIds.size()) {
            mUniHomeLeftScreenIds = mUniHomeScreenIds.subList(0, mainScreenIndex);
            // reversed because each new left screen is inserted at index 0
            Collections.reverse(mUniHomeLeftScreenIds);
            mUniHomeRightScreenIds = mUniHomeScreenIds.subList(mainScreenIndex, mUniHomeScreenIds.size());
        } else {
            mUniHomeRightScreenIds = mUniHomeScreenIds;
        }
        mPresetLayoutFolderTitles = mSimpleRestAppDataBaseHelper.getSimpleHomeFolderTitles();
    }

    /**
     * Moves uni home dock shortcuts and dock folders onto the desktop, sorted by screen id, then
     * row, then column, and placed from rank 1 on before any screen item.
     */
    private void syncUniHomeDockItem() {
        List<ItemInfo> dockItemAndFolder = new ArrayList<>(8);

        //shortcut item
        List<ShortcutInfo> dockItems = mContainerIndexMap.get(-101L);
        if (dockItems != null && !dockItems.isEmpty()) {
            dockItemAndFolder.addAll(dockItems);
        }

        //uni home folder item
        List<FolderInfo> dockFolders = mSimpleRestAppDataBaseHelper.getUniHomeFolders(-101, null);
        if (!dockFolders.isEmpty()) {
            dockItemAndFolder.addAll(dockFolders);
        }
        //add dock items to workspace
        if (dockItemAndFolder.isEmpty()) {
            return;
        }
        sortShortCutInfo(dockItemAndFolder, ORDER_BY_SCREEN_ID);
        // These items are removed from mRestWorkspaceItems so the leftover pass does not add them
        // again.
        addItem(dockItemAndFolder, true, 1);
    }

    /**
     * Visits left screens nearest the main screen first; each call packs into the current left
     * screen and creates another when it fills.
     */
    private void syncLeftScreenItem() {
        Logger.info(TAG, "mUniHomeLeftScreenIds:" + mUniHomeLeftScreenIds);
        if ((mUniHomeLeftScreenIds != null) && (!mUniHomeLeftScreenIds.isEmpty())) {
            //update and sort items for left screens
            for (Long screenId : mUniHomeLeftScreenIds) {
                addLeftScreenItem(screenId);
            }
        }
    }

    /**
     * Each right screen's shortcuts and its folders not preset by the simple layout are sorted
     * together and placed at free cells from rank mCopiedScreens.size() - 1 on, one screen after
     * another in mUniHomeRightScreenIds order.
     */
    private void syncRightScreenItem() {
        Logger.info(TAG, "mUniHomeRightScreenIds:" + mUniHomeRightScreenIds);
        if ((mUniHomeRightScreenIds != null) && (!mUniHomeRightScreenIds.isEmpty())) {
            // update and sort items for right screens
            for (Long screenId : mUniHomeRightScreenIds) {
                List<ItemInfo> screenItems = new ArrayList<>(32);
                List<ShortcutInfo> items = mScreenIndexMap.get(screenId);
                if (items != null && !items.isEmpty()) {
                    screenItems.addAll(items);
                }
                //get uni home screen folders
                List<FolderInfo> datas = mSimpleRestAppDataBaseHelper.getUniHomeFolders(-100, screenId);
                //skip folders which title stored in the layout table but exist on newSimple Mode initially
                for (FolderInfo folderInfo : datas) {
                    // A folder with no title is always kept.
                    if (folderInfo.getTitle() != null && mPresetLayoutFolderTitles.contains(folderInfo.getTitle())) {
                        continue;
                    }
                    screenItems.add(folderInfo);
                }
                sortShortCutInfo(screenItems, ORDER_BY_SCREEN_ID);
                addItem(screenItems, true, mCopiedScreens.size() - 1);
            }
        }
    }

    /**
     * Places shortcuts directly and folders with their children, passing rank on to the vacancy
     * search. A folder with no children in mContainerIndexMap is skipped; for any other folder the
     * children leave mRestWorkspaceItems whatever removeFromRestShortcutList says.
     */
    private void addItem(List<? extends ItemInfo> items, boolean removeFromRestShortcutList, int rank) {
        if (CollectionUtil.isListEmpty(items)) {
            return;
        }
        //okay, we have create a shortcultinfo, and then add to workspace or screen
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo) {
                // Add the appInfo to the workspace
                if (removeFromRestShortcutList) {
                    // Off for the leftover pass, which iterates mRestWorkspaceItems itself;
                    // removing from the list being iterated would throw
                    // ConcurrentModificationException.
                    mRestWorkspaceItems.remove(item);
                }
                addShortcut((ShortcutInfo) item, rank);
            } else if (item instanceof FolderInfo) {
                // Add the folderInfo to the workspace
                FolderInfo folderItem = (FolderInfo) item;
                // A folder's children are the items whose container is the folder's uni home id.
                List<ShortcutInfo> folderShortcutInfos = mContainerIndexMap.get(folderItem.getId());
                boolean isEmpty = CollectionUtil.isListEmpty(folderShortcutInfos);
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "start add folder title:=%s container=%d screenId=%d, folder item size=%d",
                        folderItem.getTitle(), folderItem.getContainer(),
                        folderItem.getScreenId(), isEmpty ? 0 : folderShortcutInfos.size()));
                if (isEmpty) {
                    continue;
                }
                // Children leave the leftover list so they are not also placed loose on the
                // desktop.
                mRestWorkspaceItems.removeAll(folderShortcutInfos);
                addFolder(folderItem, rank, folderShortcutInfos);
            }
        }
    }

    /**
     * Packs one uni home left screen's items row by row into the current simple left screen.
     * Example with a 4 x 6 grid: count 5 gives x 1 and y 1; when the count reaches 24 a new screen
     * is created and counting restarts at 0, the top-left cell.
     */
    private void addLeftScreenItem(Long oldScreenId) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "uni home screen id:%d current count:%d",
                oldScreenId, mLeftScreenItemCount));
        // sort screen item
        List<ItemInfo> screenItems = getLeftScreenItems(oldScreenId);
        for (ItemInfo info : screenItems) {
            // skip folders without items
            boolean isFolder = info instanceof FolderInfo;
            // A folder whose children were not loaded takes no cell.
            if (isFolder) {
                List<ShortcutInfo> shortcutInfos = mContainerIndexMap.get(info.getId());
                if ((shortcutInfos == null) || shortcutInfos.isEmpty()) {
                    continue;
                }
            }
            // create new simple screen
            if ((mCurrentSimpleLeftScreenId == Long.MIN_VALUE)
                    || (mLeftScreenItemCount == ModelWriter.getCellCountX() * ModelWriter.getCellCountY())) {
                mCurrentSimpleLeftScreenId = creteNewLeftScreen();
            }
            // The screen switch above runs first, so the count here is always below X * Y and x, y
            // stay inside the grid.
            int x = mLeftScreenItemCount % ModelWriter.getCellCountX();
            int y = (mLeftScreenItemCount / ModelWriter.getCellCountX()) % ModelWriter.getCellCountY();
            mLeftScreenItemCount++;

            //bind shortcuts to simple screen
            bindShoutcutToScreen(info, x, y);
            if (isFolder) {
                FolderInfo folderInfo = (FolderInfo) info;
                String logFormat = String.format(Locale.ENGLISH, "simple screen:%d title:%s cellX:%d cellY:%d",
                        mCurrentSimpleLeftScreenId, folderInfo.getTitle(), x, y);
                Logger.info(TAG, logFormat);
                // hand over the folderInfo to addScreenFolder procession
                mRestWorkspaceItems.removeAll(mContainerIndexMap.get(folderInfo.getId()));
                // The folder takes the new screen's id before addScreenFolderBase writes it to the
                // database.
                info.setScreenId(mCurrentSimpleLeftScreenId);
                // The children are fetched by the folder's uni home id here, before
                // addScreenFolderBase gives the folder a new id.
                addScreenFolderBase(folderInfo, mContainerIndexMap.get(folderInfo.getId()),
                        x, y, getScreenIndexById((int) mCurrentSimpleLeftScreenId));
            }
        }
    }



    /**
     * Places a shortcut at (x, y) of the current left screen; folders pass through untouched and
     * are handled by the caller.
     */
    private void bindShoutcutToScreen(ItemInfo info, int x, int y) {
        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            String logFormat = String.format(Locale.ENGLISH, "simple screen:%d info:%s cellX:%d cellY:%d",
                    mCurrentSimpleLeftScreenId, shortcutInfo.toString(), x, y);
            Logger.info(TAG, logFormat);
            // Removed first so the leftover pass does not place it a second time.
            mRestWorkspaceItems.remove(shortcutInfo);
            // The new screen's id places the shortcut, and its index marks the occupied cell.
            bindValidShortcutInfo((int) mCurrentSimpleLeftScreenId, x, y, shortcutInfo,
                    getScreenIndexById(mCurrentSimpleLeftScreenId));
        }
    }

    /**
     * Collects one uni home screen's desktop shortcuts and folders, sorted by row then column; a
     * screen with neither gives an empty list.
     */
    private List<ItemInfo> getLeftScreenItems(Long oldScreenId) {
        List<ItemInfo> screenItems = new ArrayList<ItemInfo>(32);
        List<ShortcutInfo> items = mScreenIndexMap.get(oldScreenId);
        if (items != null && !items.isEmpty()) {
            screenItems.addAll(items);
        }
        //get uni home screen folders
        List<FolderInfo> datas = mSimpleRestAppDataBaseHelper.getUniHomeFolders(-100, oldScreenId);
        if (!datas.isEmpty()) {
            screenItems.addAll(datas);
        }
        sortShortCutInfo(screenItems, ORDER_BY_SCREEN_ID);
        return screenItems;
    }

    /**
     * Inserts a screen at index 0 of mCopiedScreens through the loader task and records its id so
     * getScreens excludes it; the count reset makes the next item land at (0, 0).
     */
    private long creteNewLeftScreen() {
        mLeftScreenItemCount = 0;
        long newScreenId = mLoaderTask.addNewScreenByIndex(mCopiedScreens, 0);
        mSimpleLeftScreenIds.add(newScreenId);
        return newScreenId;
    }

    /**
     * @param itemInfo Loaded ShortcutInfo class instance after screen position calculating completed.
     */
    private void addShortcut(ShortcutInfo itemInfo, int rank) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "start add shortcut :%s container:%d screen id:%d",
                itemInfo.toString(), itemInfo.getContainer(), itemInfo.getScreenId()));
        int beginScreen = mLoaderTask.getBeginScreen();
        int[][] position = new int[1][3]; // 三位数组x,y,screenId
        // Searches for one cell from rank on across all occupancy screens; position[0] receives x,
        // y and screen, which addFolder reads when the result is 1.
        int screenIndex = findVacantPositions(1, rank, 0, mOccupieds.length, position);
        // When no cell is reported, the base screen passed on switches from the loader's begin
        // screen to the count of copied screens.
        if (screenIndex < 1) {
            beginScreen = mCopiedScreens.size();
        }
        // Dock items also come through here, so the container is forced to the desktop (-100).
        itemInfo.setContainer(-100L);
        bindItemToWorkspace(itemInfo, beginScreen, screenIndex, 0, position);
    }

    /**
     * @param folderItem FolderInfo class instance after screen position calculating completed.
     */
    private void addFolder(FolderInfo folderItem, int rank, List<ShortcutInfo> itemInfoList) {
        if (CollectionUtil.isListEmpty(itemInfoList)) {
            return;
        }

        int lastScreen;
        int cellX;
        int cellY;
        int[][] position = new int[1][3]; // 三位数组x,y,screenId
        // A single-child folder is not kept: its child is placed as a plain shortcut and the
        // folder itself is never written.
        if (itemInfoList.size() == 1) {
            ShortcutInfo item = itemInfoList.get(0);
            addShortcut(item, rank);
        } else {
            int screenIndex = findVacantPositions(1, rank, 0, mOccupieds.length, position);
            // Only a result of 1 means position[0] was filled; otherwise the folder goes to the
            // top-left cell of the screen at index mCopiedScreens.size().
            if (screenIndex == 1) {
                int[] positionAndScreen = position[0];
                cellX = positionAndScreen[0];
                cellY = positionAndScreen[1];
                lastScreen = positionAndScreen[2];
            } else {
                lastScreen = mCopiedScreens.size();
                cellX = 0;
                cellY = 0;
            }

            // A folder that fails this or the bound check goes to the redundant list; its
            // children, already taken out of mRestWorkspaceItems by addItem, are not placed here
            // either.
            if (!checkScreenValid(lastScreen, folderItem)) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "addFolder checkScreenValid: page= %d", lastScreen));
                addItemToRedundantList(folderItem);
                return;
            }

            long screenId = mLoaderTask.getScreenIdForRestApp(lastScreen, mCopiedScreens);
            int screenIndexById = getScreenIndexById((int) screenId);
            // The index later addresses mOccupieds in addScreenFolderBase, so it must fall inside
            // that array.
            if (screenIndexById < 0 || screenIndexById >= mOccupieds.length) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "addFolder exceeds boundary: screenIndex= %d",
                        screenIndexById));
                addItemToRedundantList(folderItem);
                return;
            }

            folderItem.setScreenId(screenId);
            addScreenFolderBase(folderItem, itemInfoList, cellX, cellY, screenIndexById);
        }
    }

    /**
     * Writes a folder and its children to the database and the in-memory model, laying the
     * children out page by page inside the folder, then marks the folder's desktop cell as taken.
     */
    private void addScreenFolderBase(FolderInfo folderItem, List<ShortcutInfo> itemInfoList, int cellX,
            int cellY, int screenIndex) {
        // The new folder id is made and written before the loop because each child takes it as its
        // container.
        folderItem.setId(ModelWriter.generateNewId(mApp));
        folderItem.setContainer(-100L);
        folderItem.setCellX(cellX);
        folderItem.setCellY(cellY);
        ModelWriter.addItemToDatabase(mApp, folderItem, false);
        setRealFolderName(folderItem);

        int countX = DeviceResourceManager.getDeviceResource(mApp).getFolderCellMaxX();
        int countY = DeviceResourceManager.getDeviceResource(mApp).getFolderCellMaxY();
        //sort all item, and then rank the item in sequence
        sortShortCutInfo(itemInfoList, ORDER_BY_SCREEN_ID);
        int index = 0;
        for (ShortcutInfo item : itemInfoList) {
            //add each shortcutinfo id to folder info
            item.setId(ModelWriter.generateNewId(mApp));
            item.setContainer(folderItem.getId());
            // Example with a 3 x 4 folder grid: index 13 gives page 13 / 12 = 1, cellX 13 % 3 = 1
            // and cellY 13 / 3 - 1 * 4 = 0.
            item.setScreenId(index / (countX * countY));
            item.setCellX(index % countX);
            item.setCellY((index / countX - (int) item.getScreenId() * countY));
            index++;
            folderItem.add(item);

            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(item);
            //insert item before insert to database
            mAllIdleAppsList.getAllAppData().add(item);
            ModelWriter.addItemToDatabase(mApp, item, new GridCell(item.getContainer(),
                    item.getScreenId(), item.getCellX(), item.getCellY()), false);
        }
        //insert to memory
        LauncherModel.getItemsIdMap().put(folderItem.getId(), folderItem);
        LauncherModel.getFolders().put(folderItem.getId(), folderItem);
        LauncherModel.getWorkspaceItems().add(folderItem);
        //add to workspace and folder
        mLoaderTask.bindInfo(folderItem);
        mLoaderTask.bindFolder(folderItem);
        // take the x,y,screenIndex
        mOccupieds[screenIndex][cellX][cellY] = folderItem;
    }

    /**
     * Turns a stored title token into a display name; titles without either marker stay as they
     * are. Both checks read the original title, so a title carrying both markers ends with the
     * numbered default name.
     */
    private void setRealFolderName(FolderInfo folderItem) {
        if (folderItem.getTitle() == null) {
            Logger.info(TAG, "folder title is null ");
            return;
        }
        if (folderItem.getIsNewInstalled() == 2) {
            return;
        }
        String title = folderItem.getTitle().toString();
        String realName = title;
        // check if title has cut mark "++++", if so, please get resouces file directly
        if (title.contains("++++")) {
            // Example: for the title "abc++++Tools", "abc" is looked up as a string resource of
            // the launcher package; if getIdentifier returns 0 the name becomes "Tools", the text
            // after the four-character mark.
            String folderTitle = title.substring(0, title.indexOf("++++"));
            int titleId = mApp.getResources().getIdentifier(folderTitle, "string",
                    "com.huawei.android.launcher");
            Logger.info(TAG, String.format(Locale.ENGLISH, "get real folder title id =  %d", titleId));
            realName = (titleId > 0) ? mApp.getResources().getString(titleId)
                    : title.substring(title.indexOf("++++") + 4);
        }

        // creating default name by folder+number
        if (title.contains("folder_title=")) {
            StringBuilder name = new StringBuilder(8);
            String folder = mApp.getString(R.string.default_folder_name);
            // Example: a title "folder_title=3" becomes the default folder name, a space and 3 in
            // the current locale's digits; when getNumbers returns null the number part is empty.
            String num = DataProcessUtil.getNumbers(title);
            String number = (num != null ? LocaleUtil.getLocaleNumber(
                    DataProcessUtil.string2Int(num)) : "");
            // Replacing the whole title, with the title itself as the target, yields just the
            // built name.
            realName = title.replace(title, name.append(folder).append(" ").append(number).toString());
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "get real folder title = %s", realName));
        folderItem.setTitle(realName);
    }

    private void processSpecialItems() {
        //never enter this branch in oversea version.
        if (isOversea) {
            return;
        }
        List<ShortcutInfo> specialItems = mAppMap.get(ItemDistributionPolicy.PARTICULAR_POSITION);
        if (specialItems == null || specialItems.isEmpty()) {
            return;
        }
        loadSpecialPosItems(specialItems);
    }

    /**
     * Tries each special app's fixed cell first and falls back to a vacancy search; apps whose
     * package has no position are skipped.
     */
    private void loadSpecialPosItems(List<ShortcutInfo> specialItems) {
        Logger.info(TAG, " processSpecialPackage");
        int specialItemCount = specialItems.size();
        int totalScreenSize = LauncherModel.getBgScreenOrder().size();
        int page = 1;
        for (ShortcutInfo item : specialItems) {
            int[][] position = new int[1][3]; // x,y,screenIndex
            Position tryPosition = mSpecialPositionMap.get(item.componentName.getPackageName());
            if (tryPosition == null) {
                continue;
            }
            // The position's page is looked up as a screen id in the background screen order; -1
            // when that order is null or lacks the id.
            int screenIndex = mBgDataModel.getBgScreenOrder() != null
                    ? mBgDataModel.getBgScreenOrder().indexOf((long) tryPosition.getPage()) : -1;
            if (screenIndex != -1
                    && mOccupieds[screenIndex][tryPosition.getX()][tryPosition.getY()] == null) {
                bindValidShortcutInfo(tryPosition.getPage(), tryPosition.getX(), tryPosition.getY(), item,
                        tryPosition.getPage());
            } else {
                // find the right screen to add the specialShortcutInfo
                int mDefaultIndex = Settings.getDefaultDesktopLayoutCell("DESKTOP_DEFAULT_NEWSIMPLE") + 1;
                // An existing screen whose cell is taken starts the search there; a missing screen
                // starts one past the default new-simple desktop cell.
                int startScreen = screenIndex != -1 ? screenIndex : mDefaultIndex;
                int index = findVacantPositions(1, 0, startScreen, totalScreenSize, position);
                // page is declared outside the loop, so once set to totalScreenSize it stays so
                // for the later items.
                if (index < specialItemCount) {
                    page = totalScreenSize;
                }
                bindItemToWorkspace(item, page, index, 0, position);
            }
        }

    }

    /**
     * @Desc found the position
     */
    private void initSpecialPositionMap() {
        // WeChat Icon
        mSpecialPositionMap.put("com.tencent.mm", new Position(0, 0, 1));
    }

    /**
     * True only on non-oversea builds, for primary-user apps (user id 0) whose package has a fixed
     * position.
     */
    private boolean isItemInSpecialPosition(UserHandleCompat user, ShortcutInfo shortcutInfo) {
        //never enter this branch in oversea version.
        if (isOversea) {
            return false;
        }

        //only the primary user is handled.
        if (UserHandleEx.getIdentifier(user.getUser()) != 0) {
            return false;
        }
        if (mSpecialPositionMap.containsKey(shortcutInfo.componentName.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Sorts in place: nulls last, then by screen (rank in mUniHomeScreenIds or raw id, per
     * sortType), then row, then column. Example with ORDER_BY_SCREEN_ID: items at (screen 3, y 0,
     * x 2), (screen 2, y 1, x 0) and (screen 3, y 0, x 1) end as screen 2 first, then screen 3 x
     * 1, then screen 3 x 2. An unknown sortType skips the screen step.
     */
    private void sortShortCutInfo(List<? extends ItemInfo> items, String sortType) {
        if (items == null || sortType == null || items.isEmpty()) {
            return;
        }

        Collections.sort(items, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo shortcutInfo1, ItemInfo shortcutInfo2) {
                if (shortcutInfo1 == null && shortcutInfo2 == null) {
                    return 0;
                } else if (shortcutInfo1 == null) {
                    return 1;
                } else if (shortcutInfo2 == null) {
                    return -1;
                }
                //vertival first, and then horizontal.
                if ((shortcutInfo1.getScreenId() != shortcutInfo2.getScreenId())
                        && ORDER_BY_SCREEN_RANK.equals(sortType)) {
                    // The indexes are small, so the subtraction cannot overflow; an id missing
                    // from the list gets -1 and sorts before every listed screen.
                    return mUniHomeScreenIds.indexOf(shortcutInfo1.getScreenId()) - mUniHomeScreenIds.indexOf(shortcutInfo2
                            .getScreenId());
                } else if ((shortcutInfo1.getScreenId() != shortcutInfo2.getScreenId())
                        && ORDER_BY_SCREEN_ID.equals(sortType)) {
                    return Long.compare(shortcutInfo1.getScreenId(), shortcutInfo2.getScreenId());
                } else if (shortcutInfo1.getCellY() != shortcutInfo2.getCellY()) {
                    // Within one screen, rows decide before columns, so items are read left to
                    // right, top to bottom.
                    return Long.compare(shortcutInfo1.getCellY(), shortcutInfo2.getCellY());
                } else {
                    return Long.compare(shortcutInfo1.getCellX(), shortcutInfo2.getCellX());
                }
            }
        });
    }
}
