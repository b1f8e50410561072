/*
 * Loads the apps that no workspace row has placed yet (the "rest" apps) for every profile of the
 * current user, and gives them free workspace cells. load() runs initAllApps, which for each
 * profile fetches the activity list, sorts it by label, schedules an icon-cache refresh, and
 * passes it through processList: checkItemValid filters, generateItemInfo builds the item and
 * processItemInfo flags it. loadWorkspaceItems then scans the shared mOccupieds grid
 * ([screen][x][y]) for empty cells, places each app of the WORKSPACE list of mAppMap, and sends
 * apps that cannot be placed to the redundant lists. load() must run before loadWorkspaceItems,
 * since the latter sizes its work by the WORKSPACE list at that moment.
 */
package com.huawei.android.launcher.model.strategy.restapp;

import android.content.ComponentName;
import android.os.SystemClock;
import android.os.UserManager;

import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.HwCustLauncherModel;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.icons.cache.LauncherActivityCachingLogic;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.work.WorkFolderManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserManagerEx;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 剩余应用加载逻辑的基本实现类
 *
 */
public abstract class BaseRestAppLoadHandler {
    /**
     * 各屏格子的占用情况 [screen][x][y]
     */
    ItemInfo[][][] mOccupieds;

    /**
     * 按分布策略归类的应用列表
     */
    Map<ItemDistributionPolicy, List<ShortcutInfo>> mAppMap = new HashMap<>(8);

    final LauncherApplication mApp;

    /**
     * Used only by the delayed loadAppIconCache task scheduled from initAllApps.
     */
    private final IconCacheUpdateHandler mUpdateHandler;

    final BgDataModel mBgDataModel;

    final LoaderTask mLoaderTask;

    final AllIdleAppsList mAllIdleAppsList;

    /**
     * Snapshot of the screen order taken at construction; getScreenIndexById looks ids up here
     * first, and it is handed to getScreenIdForRestApp, so later changes to the model's order are
     * not seen.
     */
    final List<Long> mCopiedScreens;

    private final HwCustLauncher mCustLauncher;

    private final LauncherAppsCompat mLauncherApps;

    final UserManagerCompat mUserManager;

    /**
     * Profiles of the user this app runs as; initAllApps loads apps per entry and
     * loadWorkFolderItems walks it for managed profiles.
     */
    final List<UserInfoEx> mProfiles;

    /**
     * The occupancy grid is stored by reference, so every cell written by bindValidShortcutInfo
     * and loadRedundantFolders is visible to the caller's array. Only the WORKSPACE list is
     * created here; other policy keys stay absent unless something else puts them.
     */
    BaseRestAppLoadHandler(LauncherApplication app, IconCacheUpdateHandler updateHandler, BgDataModel bgDataModel,
            ItemInfo[][][] occupieds, LoaderTask loaderTask) {
        mApp = app;
        mUpdateHandler = updateHandler;
        mBgDataModel = bgDataModel;
        mLauncherApps = LauncherAppsCompat.getInstance(app);
        mLoaderTask = loaderTask;
        mProfiles = UserManagerEx.getProfiles(app.getSystemService(UserManager.class), ContextEx.getUserId(app));
        mUserManager = UserManagerCompat.getInstance(app);
        setOccupieds(occupieds);
        mAppMap.put(ItemDistributionPolicy.WORKSPACE, new ArrayList<>(8));
        mCustLauncher = HwCustManager.getInstance().getHwCustObj(HwCustLauncher.class, app);
        mCopiedScreens = new ArrayList<>(LauncherModel.getBgScreenOrder());
        mAllIdleAppsList = app.getModel().getAllIdleAppsList();
    }

    /**
     * Execute general strategy for load rest app
     */
    public void load() {
        Logger.info("BaseRestAppLoadHandler", "super load()");
        initAllApps();
        // The apps whose rows the load refused (their cell taken) take free cells as the rest apps do, each
        // under a new id: the refused row is among the items to remove.
        for (ShortcutInfo app : mBgDataModel.getRedundantItemApp()) {
            // An id of -1 makes addItemToRedundantList ignore the app if the boundary check in
            // bindItemToWorkspace rejects it again; checkScreenValid, by contrast, gives it a
            // fresh id first, so that path still lists it.
            app.setId(-1L);
            mAppMap.get(ItemDistributionPolicy.WORKSPACE).add(app);
        }
    }

    /**
     * Builds a DownloadCutInfo instead of a plain ShortcutInfo when the package is a stub app that
     * is not yet downloaded; its download app id is the package name. Both kinds share the model's
     * label cache.
     */
    ShortcutInfo generateItemInfo(LauncherActivityInfoCompat info, UserHandleCompat userHandle, ComponentName cn) {
        ShortcutInfo appInfo;

        // 如果应用当前还是天书应用（未下载），则生成天书应用对象
        if (cn != null && LowFrequencyAppManager.getInstance().isStubApp(mApp, cn.getPackageName())) {
            appInfo = new DownloadCutInfo(info, userHandle, mApp.getIconCache(), mBgDataModel.getLabelCache());
            Logger.info("BaseRestAppLoadHandler", "loadRestApps: new DownloadCutInfo");

            // Download APP ID
            if (info.getComponentName() != null) {
                ((DownloadCutInfo) appInfo).setDownloadAppId(info.getComponentName().getPackageName());
            }
            ((DownloadCutInfo) appInfo).setDownloadAppType(4).setDownloadStatus(100);
        } else {
            appInfo = new ShortcutInfo(info, userHandle, mApp.getIconCache(), mBgDataModel.getLabelCache());
        }
        return appInfo;
    }

    /**
     * Checks run in order and the first failing one rejects the component. The preset-desk-app set
     * is updated before the hidden, device-owner, operator and clone checks, so a component
     * rejected by those is still recorded and any later occurrence for the same user is rejected
     * too.
     */
    boolean checkItemValid(UserInfoEx userInfo, ComponentName cn, UserHandleCompat userHandle) {
        // 组件为空
        if (null == cn) {
            Logger.warn("BaseRestAppLoadHandler", "loadRestApps component name is null.");
            return false;
        }

        // 如果在afw屏蔽池，则不加载
        if (userInfo.isManagedProfile() && WorkUtilities.isAfwBanned(cn.getPackageName())) {
            Logger.warn("BaseRestAppLoadHandler", String.format(Locale.ENGLISH, "banned in afw mode:%s", cn));
            return false;
        }

        // 双开空间不显示老的双开APP
        if (userInfo.isClonedProfile() && CloneAppManager.getInstance().isExistOldCloneApp(cn.getPackageName())) {
            Logger.warn("BaseRestAppLoadHandler", "loadRestApps don't show old clone app.");
            return false;
        }

        // 已加载过的组件不再加载，同一组件可能在不同用户都存在，key按用户区分
        if (!mBgDataModel.getPresetDeskApps().add(cn + "@" + UserInfoCache.getInstance()
                .getUserSerialNumber(mUserManager, userHandle))) {
            return false;
        }

        // 检查应用是否属于被屏蔽的Application范围
        if (HiddenIconsManager.getInstance().isHiddenIcon(cn, userHandle) || HiddenIconsManager.getInstance()
                .isHiddenHwSearch(mApp.getApplicationContext(), cn)) {
            LogCollectHelper.getInstance().writeTypeLog("WARN", "BaseRestAppLoadHandler",
                    String.format(Locale.ENGLISH, "loadRestApps hide app: %s, in user: %s", cn, userHandle));
            return false;
        }

        // 设备所有者不显示APP
        if (Utilities.isDeviceOwnerNotShowApp(cn.getPackageName())) {
            return false;
        }

        // 检查是否需求过滤APP，运营商定制开关控制
        if (mCustLauncher != null && mCustLauncher.needToHideCustApp(cn)) {
            LogCollectHelper.getInstance().writeTypeLog("WARN", "BaseRestAppLoadHandler",
                    String.format(Locale.ENGLISH, "loadRestApps hide app: %s for needToHideCustApp", cn));
            return false;
        }

        // orange定制开关
        HwCustLauncherModel hwCustLauncherModel = HwCustManager.getInstance().getHwCustObj(
                HwCustLauncherModel.class);
        if (hwCustLauncherModel != null && hwCustLauncherModel.isOrangeMcvEnabled() && hwCustLauncherModel.isAppsOrange(
                cn)) {
            // Besides rejecting the app, this side effect asks the customization object to load
            // such apps on the default screen, once for every matching component.
            hwCustLauncherModel.loadAppsOrangeOnDefaultScreen(mApp.getModel());

            LogCollectHelper.getInstance().writeTypeLog("WARN", "BaseRestAppLoadHandler",
                    String.format(Locale.ENGLISH, "loadRestApps hide app: %s for app orange", cn));
            return false;
        }

        // In a cloned profile, a component whose activity is not found under the primary user is
        // hidden.
        if (userInfo.isClonedProfile() && findIllegalCloneApp(cn, mLauncherApps)) {
            Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                    "clone app is not available under the primary user, so hide icon. loadRestApps , cn = %s", cn));
            return false;

        }
        return true;
    }

    /**
     * The user handle is resolved once per profile and reused for every entry; a null or empty
     * list does nothing.
     */
    void processList(List<LauncherActivityInfoCompat> list, UserInfoEx userInfo) {
        if (null == list || list.isEmpty()) {
            return;
        }
        final UserHandleCompat userHandle = UserHandleCompat.fromUser(
                UserInfoCache.getInstance().getUserHandle(userInfo.getUserInfoId()));
        for (LauncherActivityInfoCompat info : list) {
            // 检查APP的合法性
            if (!checkItemValid(userInfo, info.getComponentName(), userHandle)) {
                continue;
            }

            final ShortcutInfo appInfo = generateItemInfo(info, userHandle, info.getComponentName());

            // EvilAppHelper.onLoadApp runs only after flags and marks are applied here.
            processItemInfo(appInfo, userHandle, info);

            // 记录已加载的应用
            EvilAppHelper.onLoadApp(appInfo);
        }
    }

    /**
     * Disabled states are combined as bits with OR so earlier flags survive: a suspended app in a
     * profile in quiet mode ends with 4 | 8 = 12.
     */
    void processItemInfo(ShortcutInfo appInfo, UserHandleCompat userHandle, LauncherActivityInfoCompat info) {
        if (PackageManagerHelper.isAppSuspended(info.getApplicationInfo())) {
            appInfo.setShortcutDisabled(appInfo.getShortcutDisabled() | 4);
        }

        if (UserManagerCompat.getInstance(mApp).isQuietModeEnabled(userHandle)) {
            appInfo.setShortcutDisabled(appInfo.getShortcutDisabled() | 8);
        }

        if (TrustSpaceAppManager.getInstance().isTrustSpaceApp(appInfo)) {
            appInfo.isTrustSpaceApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(appInfo, "add_trustspace_mark_flag");
        }
        // a twin (an app of the clone user) is marked, as AllIdleAppsList.doAddPackage marks one added later
        if (CloneAppManager.getInstance().isCloneAppByPkg(info.getComponentName().getPackageName(), userHandle)) {
            appInfo.isCloneApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(appInfo, "add_clone_mark_flag");
        }

        // 登记到低频应用管理
        LowFrequencyAppManager.getInstance().addShortCutInfo(mApp, appInfo);
    }

    /**
     * positions has one row per WORKSPACE app, and the search starts one screen after the default
     * screen. findVacantPositions never returns more than asked, so the test at the next
     * assignment holds only when every app got a free cell; otherwise overflow starts at screen
     * index itemCount, past the existing screens. Example: 5 apps, 3 free cells, 4 screens: apps
     * 0-2 take the free cells, apps 3 and 4 go to screen 4 at cells (0,0) and (1,0). Redundant
     * folders are placed afterwards, so they only get cells the apps left.
     */
    void loadWorkspaceItems() {
        int startScreen = mLoaderTask.getBeginScreen();

        Logger.info("BaseRestAppLoadHandler",
                String.format(Locale.ENGLISH, "startScreen: %d", startScreen));
        int[][] positions = new int[mAppMap.get(ItemDistributionPolicy.WORKSPACE).size()][3];
        int initScreenPage = 1;
        int itemCount = mBgDataModel.getBgScreenOrder().size();
        int totalEmptyPositionSize = findVacantPositions(positions.length, initScreenPage,
                getDefaultScreenIndex(), itemCount, positions);
        startScreen = totalEmptyPositionSize >= positions.length ? startScreen : itemCount;
        Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                "emptyPositionSize: %d, itemSize: %d, startScreen: %d", totalEmptyPositionSize, positions.length,
                startScreen));
        List<ShortcutInfo> items = mAppMap.get(ItemDistributionPolicy.WORKSPACE);
        for (int i = 0; i < positions.length; i++) {
            bindItemToWorkspace(items.get(i), startScreen, totalEmptyPositionSize, i, positions);
        }
        loadRedundantFolders();
    }

    /**
     * The folders whose rows the load refused (their cell taken) take the next free cells, as the PC home's
     * addRedundantFolerItem adds them: each keeps its id, its row and the apps loaded into it.
     */
    private void loadRedundantFolders() {
        // Only as many folders as free cells were found are placed; the rest stay in the redundant
        // folder list. Removing the id from the items-to-remove set keeps the folder's row from
        // being deleted, and writing the cell into mOccupieds keeps later scans from reusing it.
        List<FolderInfo> folders = mBgDataModel.getRedundantItemFolder();
        int[][] positions = new int[folders.size()][3];
        int found = findVacantPositions(positions.length, mBgDataModel.getBgScreenOrder().size(), positions);
        for (int i = 0; i < found; i++) {
            FolderInfo folder = folders.get(i);
            // positions[i][2] is an index into mOccupieds; getScreenIdForRestApp turns it into the
            // screen id stored on the folder.
            mOccupieds[positions[i][2]][positions[i][0]][positions[i][1]] = folder;
            folder.setContainer(-100L).setScreenId(mLoaderTask.getScreenIdForRestApp(positions[i][2], mCopiedScreens))
                    .setCellX(positions[i][0]).setCellY(positions[i][1]);
            mBgDataModel.getItemsToRemove().remove(folder.getId());
            ModelWriter.updateItemInDatabase(mApp, folder);
            LauncherModel.getWorkspaceItems().add(folder);
            LauncherModel.getItemsIdMap().put(folder.getId(), folder);
            mLoaderTask.bindInfo(folder);
        }
    }

    /**
     * findVacantPositions
     *
     * @param needEmptyPositionSize
     *            needEmptyPositionSize
     * @param totalScreen
     *            totalScreen
     * @param positions
     *            positions[x] emptyPositionCellX,positions[y] emptyPositionCellY,
     *            positions[screen] emptyPositionScreen
     * @return int emptyPositionSize
     */
    int findVacantPositions(int needEmptyPositionSize, int totalScreen, int[][] positions) {
        // Starts one screen after the default screen, as loadWorkspaceItems does.
        return findVacantPositions(needEmptyPositionSize, 1, getDefaultScreenIndex(),
                totalScreen, positions);
    }

    /**
     * 寻找桌面上的空格，记录空格位置 [x]/[y]/[screen]
     *
     * @param needEmptyPositionSize
     *            需要空余的格子数
     * @param startScreen
     *            opt start screen
     * @param defaultScreen
     *            default show screen
     * @param totalScreen
     *            total need screen
     * @param positions
     *            positions[x] emptyPositionCellX,positions[y] emptyPositionCellY,
     *            positions[screen] emptyPositionScreen
     * @return 可用空间大小
     */
    int findVacantPositions(int needEmptyPositionSize, int startScreen, int defaultScreen, int totalScreen,
            int[][] positions) {
        // In factory mode no cell is reported free, so loadWorkspaceItems sends every app to the
        // overflow screens and loadRedundantFolders places nothing.
        if (RoPropConstant.IS_FACTORY_MODE) {
            Logger.warn("BaseRestAppLoadHandler", "loadRestApps in factory mode!");
            return 0;
        }

        Logger.info("BaseRestAppLoadHandler", String.format(Locale.ROOT,
                "findVacantPositions defaultScreen:%d , bgScreenOrderSize:%d", defaultScreen, totalScreen));
        // 获取可用的空格
        int emptyPositionsSize = getEmptyPositionNum(needEmptyPositionSize, startScreen, defaultScreen, totalScreen,
                positions);
        // 可用空间大小
        for (int i = 0; i < emptyPositionsSize; i++) {
            Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                    "empty occupies[%d][0]=%d, occupies[%d][1]=%d, occupies[%d][2]=%d", i, positions[i][0], i,
                    positions[i][1], i, positions[i][2]));
        }
        return emptyPositionsSize;
    }

    /**
     * 获取空格
     *
     * @param needEmptyPositionSize
     *            需要空余的格子数
     * @param startScreen
     *            与defaultScreen之和为起始屏
     * @param defaultScreen
     *            从默认屏的开始取
     * @param totalScreen
     *            取值到totalScreen
     * @param positions
     *            positions[x] emptyPositionCellX,positions[y] emptyPositionCellY,
     *            positions[screen] emptyPositionScreen
     * @return 可用空间大小
     */
    private int getEmptyPositionNum(int needEmptyPositionSize, int startScreen, int defaultScreen, int totalScreen,
            int[][] positions) {
        // Screens are visited in getScreens order and each screen row by row (y outer, x inner),
        // so cells fill left to right from the top row. The scan stops as soon as the requested
        // count is reached, and screen indices beyond the grid's length are skipped. This method
        // only reports cells; it does not mark them taken.
        int emptyPositionsCounter = 0;
        List<Long> screenIdList = getScreens(startScreen, defaultScreen, totalScreen);

        int cntX = ModelWriter.getCellCountX();
        int cntY = ModelWriter.getCellCountY();
        for (Long screenId : screenIdList) {
            for (int j = 0; j < cntY; j++) {
                for (int k = 0; k < cntX; k++) {
                    if (emptyPositionsCounter >= needEmptyPositionSize) {
                        return emptyPositionsCounter;
                    }
                    int screenIndex = (int) screenId.longValue();
                    if (mOccupieds.length <= screenIndex) {
                        continue;
                    }
                    if (mOccupieds[screenIndex][k][j] == null) {
                        positions[emptyPositionsCounter][0] = k;
                        positions[emptyPositionsCounter][1] = j;
                        positions[emptyPositionsCounter][2] = screenIndex;
                        emptyPositionsCounter++;
                    }
                }
            }
        }
        return emptyPositionsCounter;
    }

    /**
     * 获取屏幕
     *
     * @param startScreen
     *            与defaultScreen之和为起始屏
     * @param defaultScreen
     *            从默认屏的开始取
     * @param totalScreen
     *            取值到totalScreen
     * @return 屏幕id顺序列表
     */
    protected List<Long> getScreens(int startScreen, int defaultScreen, int totalScreen) {
        // Screens from startScreen + defaultScreen up to totalScreen - 1 come first, then the
        // screens before the default one. Example: start 1, default 2, total 5 gives 3, 4, 0, 1;
        // screen 2 itself is not included.
        List<Long> screenIdList = new ArrayList<>(8);

        for (int i = startScreen + defaultScreen; i < totalScreen; i++) {
            screenIdList.add((long) i);
        }
        for (int i = 0; i < defaultScreen; i++) {
            screenIdList.add((long) i);
        }
        return screenIdList;
    }

    /**
     * 第i个应用放在桌面上，【只判断并记录图标的位置，而不是把图标放上桌面】 如果空格已加载完成，就尽可能取【最前面】的空闲格子来放置应用
     *
     * @param itemInfo
     *            应用信息对象
     * @param startScreen
     *            取值从startScreen到作面版最后一屏
     * @param totalEmptyPositionSize
     *            可用空间大小
     * @param i
     *            第i个item项
     * @param positions
     *            positions[x] emptyPositionCellX,positions[y] emptyPositionCellY,
     *            positions[screen] emptyPositionScreen
     */
    void bindItemToWorkspace(ShortcutInfo itemInfo, int startScreen, int totalEmptyPositionSize, int i,
            int[][] positions) {
        // When no free cell is left for item i, its position is counted on from startScreen across
        // full screens: with a 4-column, 5-row grid, cellIndex 23 gives x = 23 % 4 = 3, row 23 / 4
        // = 5, screen offset 5 / 5 = 1 and y = 5 % 5 = 0, so the item lands at (3,0) on
        // startScreen + 1.
        int screenIndex;
        int cellX;
        int cellY;

        // 如果该应用可以放到空格中
        if (i < totalEmptyPositionSize) {
            cellX = positions[i][0];
            cellY = positions[i][1];
            screenIndex = positions[i][2];
        } else { // 如果该应用不能放到空格中，就从startScreen开始依次往后放
            final int cellIndex = i - totalEmptyPositionSize;
            cellX = cellIndex % ModelWriter.getCellCountX();
            final int localScreen = cellIndex / ModelWriter.getCellCountX();

            final int screenRequired = localScreen / ModelWriter.getCellCountY();
            cellY = localScreen % ModelWriter.getCellCountY();
            screenIndex = startScreen + screenRequired;
        }

        if (!checkScreenValid(screenIndex, itemInfo)) {
            addItemToRedundantList(itemInfo);
            return;
        }

        // The index is turned into a screen id and back into an index of mOccupieds; an unknown id
        // maps to the workspace child count, which the next check can reject as out of range.
        final long screenId = mLoaderTask.getScreenIdForRestApp(screenIndex, mCopiedScreens);
        screenIndex = getScreenIndexById(screenId);
        if (screenIndex < 0 || screenIndex >= mOccupieds.length) {
            Logger.warn("BaseRestAppLoadHandler",
                    String.format(Locale.ENGLISH, "load rest app exceeds boundary: %s, screenIndex= %d", itemInfo,
                            screenIndex));
            addItemToRedundantList(itemInfo);
            return;
        }
        Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                "bindItemToWorkspace screenId=%d screenIndex=%d cellX=%d cellY=%d",
                screenId, screenIndex, cellX, cellY));
        bindValidShortcutInfo((int) screenId, cellX, cellY, itemInfo, screenIndex);
    }

    /**
     * Items with id -1 are skipped, as are null ones. The position is reset to -1 before listing;
     * only ShortcutInfo and FolderInfo are kept, and any other type is reset but listed nowhere.
     */
    protected void addItemToRedundantList(ItemInfo info) {
        if (info == null) {
            return;
        }

        // id为-1的item不加入冗余数据集
        if (info.getId() == -1L) {
            return;
        }

        info.setScreenId(-1L);
        info.setCellX(-1).setCellY(-1);
        if (info instanceof ShortcutInfo) {
            mBgDataModel.getRedundantItemApp().add((ShortcutInfo) info);
        } else if (info instanceof FolderInfo) {
            mBgDataModel.getRedundantItemFolder().add((FolderInfo) info);
        }
    }

    /**
     * Marking the cell in mOccupieds is what keeps loadRedundantFolders from placing a folder on
     * it afterwards.
     */
    void bindValidShortcutInfo(int screenId, int cellX, int cellY, ShortcutInfo itemInfo, int screenIndex) {
        itemInfo.setShortcutPosition(screenId, cellX, cellY);
        mOccupieds[screenIndex][cellX][cellY] = itemInfo;
        mLoaderTask.addRestAppInfo(itemInfo);
    }

    /**
     * A screen index at or past the workspace maximum is rejected; a ShortcutInfo then gets a
     * freshly generated id so addItemToRedundantList, which skips id -1, will list it. If id
     * generation fails the item keeps its old id.
     */
    boolean checkScreenValid(int screenIndex, ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        if (screenIndex >= GridPagedWorkspace.getMaxScreen()) {
            Logger.warn("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                    "checkScreenValid: page is out of max screen number, page: %d", screenIndex));
            final long id = ModelWriter.generateNewId(mApp);
            if (id == -1) {
                Logger.err("BaseRestAppLoadHandler", "checkScreenValid: generate new id is invalid");
                return false;
            }
            if (itemInfo instanceof ShortcutInfo) {
                ((ShortcutInfo) itemInfo).setId(id);
            }
            return false;
        }
        return true;
    }

    /**
     * FOLDER_WORK may have no entry in mAppMap, in which case the null list makes
     * processAppManagedProfile return at once.
     */
    void loadWorkFolderItems() {
        List<ShortcutInfo> workItems = mAppMap.get(ItemDistributionPolicy.FOLDER_WORK);

        processAppManagedProfile(mProfiles, workItems);
    }

    /**
     * Each managed profile that has a folder manager gets the same list; profiles of other kinds
     * are skipped.
     */
    void processAppManagedProfile(List<UserInfoEx> profiles, List<ShortcutInfo> tmpWorkApps) {
        if (tmpWorkApps == null || tmpWorkApps.isEmpty()) {
            Logger.info("BaseRestAppLoadHandler", "processAppManagedProfile: tempWork is empty, no need to process");
            return;
        }
        for (UserInfoEx userInfo : profiles) {
            if (userInfo.isManagedProfile()) {
                final UserHandleCompat userHandle = UserHandleCompat.fromUser(
                        UserInfoCache.getInstance().getUserHandle(userInfo.getUserInfoId()));
                WorkFolderManager folderManager = WorkFolderManager.get(mApp, userHandle);
                if (folderManager != null) {
                    folderManager.processUserApps(tmpWorkApps);
                }
            }
        }
    }

    private void initAllApps() {
        for (UserInfoEx userInfo : mProfiles) {
            if (userInfo == null) {
                continue;
            }
            // The cloned profile is skipped entirely while old clone apps are still recorded.
            if (userInfo.isClonedProfile() && !CloneAppManager.getInstance().isOldCloneAppListEmpty()) {
                continue;
            }
            final int userId = userInfo.getUserInfoId();
            final UserHandleCompat user = UserHandleCompat.fromUser(
                    UserInfoCache.getInstance().getUserHandle(userId));
            final List<LauncherActivityInfoCompat> apps = mBgDataModel.getActivityList(user, null, mLauncherApps);
            // A null or empty list skips only this profile; the remaining profiles are still
            // loaded.
            if (apps == null || apps.isEmpty()) {
                continue;
            }
            Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                    "loadRestApps load rest app for user = %d, app list size = %d", userId, apps.size()));
            try {
                // Collections.sort may throw IllegalArgumentException when a comparator breaks its
                // contract; the load then goes on with the list as it stands.
                Collections.sort(apps, new ShortcutNameComparator(mBgDataModel.getLabelCache()));
            } catch (IllegalArgumentException e) {
                Logger.warn("BaseRestAppLoadHandler", "Collections.sort catch exception.");
            }
            // The icon-cache refresh for this profile runs on the model's worker thread 20000 ms
            // later, after the load itself.
            LauncherModel.getWorker().postDelayed(() -> loadAppIconCache(user, mUpdateHandler), 20000);
            processList(apps, userInfo);
        }
        // Clearing here limits the duplicate check in checkItemValid to a single load call.
        mBgDataModel.getPresetDeskApps().clear();
    }

    /**
     * Returns true when none of the primary user's activities for the package matches the
     * component; null input counts as not illegal.
     */
    private boolean findIllegalCloneApp(ComponentName cn, LauncherAppsCompat launcherApps) {
        if (cn == null || launcherApps == null) {
            return false;
        }

        List<LauncherActivityInfoCompat> apps = launcherApps.getActivityList(cn.getPackageName(),
                UserHandleCompat.myUserHandle());
        return !AllIdleAppsList.findActivity(apps, cn);
    }

    private void loadAppIconCache(UserHandleCompat user, IconCacheUpdateHandler updateHandler) {
        final long start = SystemClock.uptimeMillis();
        // The null argument means no package filter, so all of this user's activities are passed
        // to the icon update. finish() must follow updateIcons on the same handler.
        final List<LauncherActivityInfoCompat> allActivities = mLauncherApps.getActivityList(null, user);
        if (allActivities == null || allActivities.isEmpty()) {
            return;
        }
        updateHandler.updateIcons(allActivities, new LauncherActivityCachingLogic(mApp.getIconCache()),
                mApp.getModel()::onPackageIconsUpdated);
        updateHandler.finish();
        Logger.info("BaseRestAppLoadHandler", String.format(Locale.ENGLISH,
                "loadAppIconCache took %d ms for user %s", SystemClock.uptimeMillis() - start, user));
    }

    /**
     * Falls back to 0 when the launcher or its workspace is missing. In RTL layouts the index is
     * mirrored: with 5 screens, default page 1 becomes 5 - 1 - 1 = 3; it is only mirrored when the
     * screen order is longer than the index.
     */
    private int getDefaultScreenIndex() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return 0;
        }
        long defaultScreenId = workspace.getDefaultPageIndex();
        // RTL布局下屏幕顺序是镜像的
        if (RtlUtil.isRtl(launcher.getResources()) && LauncherModel.getBgScreenOrder().size() > defaultScreenId) {
            defaultScreenId = LauncherModel.getBgScreenOrder().size() - 1 - defaultScreenId;
        }
        if (defaultScreenId > -1 && defaultScreenId <= Integer.MAX_VALUE) {
            return (int) defaultScreenId;
        }
        return 0;
    }

    /**
     * Without a launcher or workspace the id itself is used as the index. Otherwise an id in the
     * copied screen list maps to its list position if below the maximum, then the workspace lookup
     * is tried, and an unknown id gives the child count, one past the last page.
     */
    protected int getScreenIndexById(long screenId) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return (int) screenId;
        }
        final Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return (int) screenId;
        }
        // 如果存在mCopiedScreens数据集，先按复制的数据集进行处理，数据集中有的项按指定位置显示,如果没有，按原逻辑处理
        int screenIndex = mCopiedScreens.indexOf(screenId);
        if (screenIndex >= 0 && screenIndex < GridPagedWorkspace.getMaxScreen()) {
            return screenIndex;
        }
        screenIndex = workspace.getScreenIndexById(screenId);
        return screenIndex == -1 ? workspace.getChildCount() : screenIndex;
    }

    private void setOccupieds(ItemInfo[][][] occupieds) {
        mOccupieds = occupieds;
    }

    /**
     * Puts null entries first and orders the rest by label with the default-locale Collator.
     * Labels are read through the model's shared label cache keyed by ComponentName, so each label
     * is fetched and trimmed at most once per sort.
     */
    private static class ShortcutNameComparator implements Comparator<LauncherActivityInfoCompat>, Serializable {
        ShortcutNameComparator(Map<Object, CharSequence> labelCache) {
            mLabelCache = labelCache;
        }

        private Map<Object, CharSequence> mLabelCache;

        @Override
        public final int compare(LauncherActivityInfoCompat a, LauncherActivityInfoCompat b) {
            if (null == a && null == b) {
                return 0;
            }

            if (null == a) {
                return -1;
            }

            if (null == b) {
                return 1;
            }

            ComponentName cna = a.getComponentName();
            ComponentName cnb = b.getComponentName();
            CharSequence labelA;
            CharSequence labelB;

            // On a miss the trimmed label is stored, so later comparisons and the ShortcutInfo
            // built from the same cache reuse it.
            if (mLabelCache.containsKey(cna)) {
                labelA = mLabelCache.get(cna);
            } else {
                labelA = a.getLabel().toString().trim();
                mLabelCache.put(cna, labelA);
            }

            if (mLabelCache.containsKey(cnb)) {
                labelB = mLabelCache.get(cnb);
            } else {
                labelB = b.getLabel().toString().trim();
                mLabelCache.put(cnb, labelB);
            }

            return Collator.getInstance().compare(labelA, labelB);
        }
    }
}
