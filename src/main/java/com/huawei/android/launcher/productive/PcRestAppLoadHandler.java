/*
 * Finds the launcher activities of every user profile that still have no place on the PC desktop,
 * filters them, and gives each one a cell on the workspace or a work folder. load() runs the flow:
 * initAllApps reads each profile's activity list, sorts it by label and refreshes icons, and
 * processList, checkItemValid, generateItemInfo and processItemInfo sort the surviving items into
 * the mAppMap buckets. If the customization sort manager supplies positions,
 * loadCustRestAppAndFolder lays out apps and folders in its order and the normal path is skipped.
 * Otherwise loadWorkspaceItems fills free cells of mOccupieds, spilling onto screens after the
 * last one, and work-profile apps go to work folders. mOccupieds is the caller's occupancy grid,
 * indexed [screen][x][y], and it is written as apps are placed.
 */
package com.huawei.android.launcher.productive;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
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
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SpecialAppsFolderManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.icons.cache.LauncherActivityCachingLogic;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.strategy.restapp.ItemDistributionPolicy;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.work.WorkFolderManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserManagerEx;
import com.huawei.launcher.cust.CustAppSortManager;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/**
 * pc rest apps loader handler class
 *
 */
public class PcRestAppLoadHandler {
    /**
     * Used for system services, the icon cache, id generation and direct database writes.
     */
    private final LauncherApplication mApp;

    /**
     * Refreshes icon cache entries; loadAppIconCache calls updateIcons and then finish once per
     * profile.
     */
    private final IconCacheUpdateHandler mUpdateHandler;

    /**
     * Supplies the label cache, the check-intent map, the preset-desk-apps set used to drop
     * duplicates, the redundant-item list and the screen order.
     */
    private final BgDataModel mBgDataModel;
    private final LauncherAppsCompat mLauncherApps;

    /**
     * Receives placed items through addRestAppInfo and bindInfo, gives the first screen to use,
     * and maps a screen index to a real screen id.
     */
    private final PcLoaderTask mLoaderTask;
    /**
     * Buckets of apps waiting for placement; the WORKSPACE list is created in the constructor,
     * while FOLDER_WORK is created only when a managed-profile app arrives, so it can be null.
     */
    private Map<ItemDistributionPolicy, List<ShortcutInfo>> mAppMap =
            new HashMap<>(8);


    /**
     * store occupied info
     */
    private ItemInfo[][][] mOccupieds;
    /**
     * Profiles of the current user; left null when the application is null.
     */
    private final List<UserInfoEx> mProfiles;
    private final UserManagerCompat mUserManager;
    /**
     * Copy of the screen order taken at construction, passed to getScreenIdForRestApp for every
     * placed item.
     */
    private final List<Long> mCopiedScreens;
    private final HwCustLauncher mCustLauncher;
    private final SpecialAppsFolderManager mAppsFolderManager;

    /**
     * When app is null, the profile-dependent fields stay null and the occupancy grid and
     * WORKSPACE bucket are never set up.
     */
    public PcRestAppLoadHandler(LauncherApplication app,
            IconCacheUpdateHandler updateHandler, BgDataModel model,
            PcLoaderTask loaderTask, ItemInfo[][][] occupied) {
        mApp = app;
        mUpdateHandler = updateHandler;
        mBgDataModel = model;
        mLauncherApps = LauncherAppsCompat.getInstance(app);
        mLoaderTask = loaderTask;
        if (mApp == null) {
            mProfiles = null;
            mUserManager = null;
            mCopiedScreens = null;
            mCustLauncher = null;
            mAppsFolderManager = null;
            Logger.warn("PcRestAppLoadHandler ", "app is null.");
            return;
        }
        mProfiles = UserManagerEx.getProfiles(
                ((Application)app).getSystemService(UserManager.class),
                ContextEx.getUserId(app));
        mUserManager = UserManagerCompat.getInstance(app);
        setOccupieds(occupied);
        mAppMap.put(ItemDistributionPolicy.WORKSPACE, new ArrayList<>(8));
        mCustLauncher = HwCustManager.getInstance()
                .getHwCustObj(HwCustLauncher.class, new Object[]{app});
        mCopiedScreens = new ArrayList<Long>(PcLauncherModel.getBgScreenOrder());
        if (app.getModel() != null) {
            app.getModel().getAllIdleAppsList();
        } else {
            Logger.warn("PcRestAppLoadHandler ", "app.getModel() is null.");
        }
        mAppsFolderManager = SpecialAppsFolderManager.getInstance();
    }

    /**
     * Flags the item's disabled state and marker icons, then routes it: items claimed by a special
     * folder stop here, managed-profile items go to the work-folder bucket, and others go to the
     * workspace bucket unless isNeedHideRestApp rejects them.
     */
    private void processItemInfo(ShortcutInfo itemInfo, UserHandleCompat userHandle,
            LauncherActivityInfoCompat info) {
        if (PackageManagerHelper.isAppSuspended(info.getApplicationInfo())) {
            // The OR keeps any disabled bits already set and adds bit 4 when the package is
            // suspended.
            itemInfo.setShortcutDisabled(itemInfo.getShortcutDisabled() | 4);
        }

        if (UserManagerCompat.getInstance(mApp).isQuietModeEnabled(userHandle)) {
            // Adds bit 8 when the item's profile is in quiet mode.
            itemInfo.setShortcutDisabled(itemInfo.getShortcutDisabled() | 8);
        }

        // flag the shortcut info if the app is a cloned app
        if (itemInfo.isCloneApp) {
            // Uses the running PC launcher as the context when there is one, otherwise the
            // application.
            itemInfo.mMarkContainerBitmap =
                    PcMarkBitmapUtils.getMarkContainerBitmap(PcHomeLauncher.getLauncher() != null
                            ? PcHomeLauncher.getLauncher() : mApp, CloneAppManager.getCloneMarkBitmap());
        }

        // flag the shortcut info if the app is a trustspace app
        if (PcTrustSpaceAppManager.getInstance().isTrustSpaceApp(itemInfo)) {
            itemInfo.isTrustSpaceApp = true;
            PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(itemInfo, "add_trustspace_mark_flag");
        }

        LowFrequencyAppManager.getInstance().addShortCutInfo(mApp, itemInfo);

        // flag the shortcut info if the app is a frequency app
        if (itemInfo.isFrequencyApp() && PcHomeLauncher.getLauncher() != null) {
            // Writes the same field as the clone mark above, so a low-frequency app that is also a
            // clone ends up with the low-frequency mark; this runs only while a PC launcher
            // exists.
            itemInfo.mMarkContainerBitmap =
                    PcMarkBitmapUtils.getMarkContainerBitmap(PcHomeLauncher.getLauncher(),
                            LowFrequencyAppManager.getLowFrequencyMarkBitmap());
        }

        Logger.info("PcRestAppLoadHandler  load rest app, shortcut info:" + itemInfo);
        // processing week apps move into folder
        if (isNeedAddToFolders(itemInfo)) {
            return;
        }

        // processing user info and validate shortcut info
        if (WorkUtilities.isManagedProfile(userHandle)) {
            // Work folder apps
            mAppMap.computeIfAbsent(ItemDistributionPolicy.FOLDER_WORK,
                    key -> new ArrayList<>(8)).add(itemInfo);
        } else {
            // Only the workspace path runs the hide check; work-profile apps are queued without
            // it.
            if (isNeedHideRestApp(itemInfo, mBgDataModel.getCheckIntent())) {
                return;
            }
            // Ordinary apps
            mAppMap.get(ItemDistributionPolicy.WORKSPACE).add(itemInfo);
        }
    }

    /**
     * Order matters: initAllApps must fill mAppMap before either layout path runs. A successful
     * custom layout returns early, so bindRestAppInfo and the special-folder collection run only
     * on the normal path, after both loaders have queued their items.
     */
    public void load() {
        initAllApps();

        if (isCustRestAppAndFolder()) {
            return;
        }

        loadWorkspaceItems();
        loadWorkFolderItems();
        mLoaderTask.bindRestAppInfo();
        processAppsToFolder();
    }

    /**
     * Overseas builds never divert apps to special folders; otherwise the folder manager decides
     * and a true result means it has taken the item.
     */
    private boolean isNeedAddToFolders(ShortcutInfo itemInfo) {
        if (VersionUtil.isOversea()) {
            return false;
        }

        return mAppsFolderManager.filterShortcutInfo(itemInfo, true);
    }

    /**
     * 处理应用加入至系统指定文件夹中
     */
    private void processAppsToFolder() {
        // Overseas builds have no special folders to collect into.
        if (VersionUtil.isOversea()) {
            return;
        }
        // add apps into special folders
        mAppsFolderManager.processCollectFolder();
    }

    /**
     * When the custom layout succeeds, load returns before loadWorkFolderItems, so the work-folder
     * apps have to be handed over here instead.
     */
    private boolean isCustRestAppAndFolder() {
        boolean isCust = loadCustRestAppAndFolder(mAppMap.get(ItemDistributionPolicy.WORKSPACE),
                mOccupieds, mBgDataModel.getCheckIntent(), mCopiedScreens,
                mLoaderTask.getBeginScreen());

        // if customization app sort is configured, the work folder apps are processed here
        List<ShortcutInfo> workFolderInfos = mAppMap.get(ItemDistributionPolicy.FOLDER_WORK);
        if (isCust && workFolderInfos != null) {
            processAppManagedProfile(mProfiles, workFolderInfos);
        }
        return isCust;
    }

    /**
     * A null item or a null check-intent map counts as hidden. checkDelPkgForUser runs for every
     * non-null item before any hide rule is tested.
     */
    private boolean isNeedHideRestApp(ShortcutInfo itemInfo, Map<String, String> checkIntent) {
        if (itemInfo == null || checkIntent == null) {
            return true;
        }

        mLoaderTask.checkDelPkgForUser(itemInfo);
        // The package string is compared ignoring case, and the key is built as the intent's
        // string, "@", then the user serial number; for serial 10 the key is "<intent>@10".
        boolean stkintnetStr = "com.android.stk".equalsIgnoreCase(
                itemInfo.componentName.getPackageName())
                && checkIntent.containsKey(String.valueOf(itemInfo.mIntent) + "@"
                + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, itemInfo.getUser()));
        if (stkintnetStr) {
            Logger.warn("PcRestAppLoadHandler isNeedHideRestApp: hide stk app.");
            return true;
        }
        // Icons the user has removed stay off the workspace.
        if (RemovableIconManager.getInstance(LauncherApplication.getActiveInstance())
                .isRemoved(itemInfo)) {
            Logger.warn("PcRestAppLoadHandler ", "isNeedHideRestApp: hide removed app "
                    + itemInfo.componentName.getPackageName());
            return true;
        }
        return false;
    }

    /**
     * getCustSortAppAndFolderPos fills firstPos with a starting linear cell index [0] and a
     * starting screen [1]; each kept item then takes the next linear index, which is split into x,
     * y and screen by the grid size. Returns false when there is no custom order, nothing to sort,
     * or no screen id can be found, and load then falls back to the normal layout.
     */
    private boolean loadCustRestAppAndFolder(List<ShortcutInfo> workspaceInfos,
            ItemInfo[][][] occupied, Map<String, String> checkIntent,
            List<Long> curScreenIds, int newScreenStartId) {
        int[] firstPos = new int[2];
        boolean res = CustAppSortManager.getInstance().getCustSortAppAndFolderPos(workspaceInfos,
                PcLauncherModel.getFolders(), occupied, newScreenStartId, firstPos);
        if (!res) {
            return false;
        }

        Logger.info("PcRestAppLoadHandler loadCustRestAppAndFolder: the first pos: "
                + firstPos[0] + "_" + firstPos[1]);
        List<ItemInfo> custSortAppAndFolders = CustAppSortManager.getInstance()
                .sortCustAppAndFolder(workspaceInfos, PcLauncherModel.getFolders(),
                        mBgDataModel.getLabelCache());
        if (custSortAppAndFolders == null || custSortAppAndFolders.size() == 0) {
            return false;
        }

        int size = custSortAppAndFolders.size();
        int id = firstPos[0];
        int screenId = firstPos[1];
        int hiddenApp = 0;
        for (int i = 0; i < size; i++) {
            ItemInfo item = custSortAppAndFolders.get(i);
            if (item instanceof ShortcutInfo) {
                if (isNeedHideRestApp((ShortcutInfo) item, checkIntent)) {
                    // A hidden app does not use a cell, so later items move back one place.
                    hiddenApp ++;
                    continue;
                }
            }

            // Example with a 6x4 grid, firstPos {5, 1}, i = 3 and one hidden app: identifier 7
            // gives x = 1, y = 1, screen 1. Identifier 25 gives x = 1, y = 4, so screen becomes 2
            // and y becomes 0.
            int identifier = i - hiddenApp + id;
            int x = identifier % PcModelWriter.getCellCountX();
            int y = identifier / PcModelWriter.getCellCountX();
            int screen = y / PcModelWriter.getCellCountY() + screenId;
            y = y % PcModelWriter.getCellCountY();
            if (!checkScreenValid(screen, item)) {
                // check current screen valid
                hiddenApp ++;
                continue;
            }

            // add screen if need
            long screenStart = mLoaderTask.getScreenIdForRestApp(screen, curScreenIds);

            // A negative id means no screen could be given, and the custom layout is abandoned.
            if (screenStart < 0) {
                // current has no pos, copy screen over
                return false;
            }

            bindCustInfo(item, (int)screenStart, x, y);
        }

        // The manager's state is cleared only after a complete custom layout.
        CustAppSortManager.getInstance().clear();
        return true;
    }

    /**
     * bind info
     *
     * @param item item info
     * @param screenStart screen id
     * @param x abscissa
     * @param y ordinate
     */
    private void bindCustInfo(ItemInfo item, int screenStart, int x, int y) {
        // add shortcutinfo for workspace
        if (item instanceof ShortcutInfo) {
            ShortcutInfo newInfo = (ShortcutInfo) item;
            newInfo.setShortcutPosition(screenStart, x, y);
            mLoaderTask.addRestAppInfo(newInfo);
        } else {
            FolderInfo folderInfo = (FolderInfo) item;
            folderInfo.setScreenId(screenStart);
            folderInfo.setCellX(x);
            folderInfo.setCellY(y);

            // Keys name the screen, cellX and cellY columns written for the folder's row.
            ContentValues values = new ContentValues();
            values.put("screen", screenStart);
            values.put("cellX", x);
            values.put("cellY", y);

            // udpate value in db
            PcModelWriter.updateItemInDatabaseDirect(
                    mApp, values, folderInfo.getId());

            // bind folder in content
            mLoaderTask.bindInfo(folderInfo);
        }
    }

    /**
     * Stub apps reported by the low-frequency manager become DownloadCutInfo items with the
     * package as download id and download type 4; all other activities become plain ShortcutInfo
     * items flagged when the clone manager knows the package for this user.
     */
    ShortcutInfo generateItemInfo(LauncherActivityInfoCompat info, UserHandleCompat userHandle,
            ComponentName cn) {
        ShortcutInfo itemInfo;

        if (cn != null && LowFrequencyAppManager.getInstance().isStubApp(
                mApp, cn.getPackageName())) {
            itemInfo = new DownloadCutInfo(info, userHandle, mApp.getIconCache(),
                    mBgDataModel.getLabelCache());
            Logger.info("PcRestAppLoadHandler lodaRestApps: new DownloadCutInfo");
            if (info.getComponentName() != null) {
                ((DownloadCutInfo) itemInfo).setDownloadAppId(
                        info.getComponentName().getPackageName());
            }
            ((DownloadCutInfo) itemInfo).setDownloadAppType(4);
        } else {
            itemInfo = new ShortcutInfo(info, userHandle, mApp.getIconCache(),
                    mBgDataModel.getLabelCache());
            // a twin (an app of the clone user) is marked below, as PcAllIdleAppsList.doAddPackage marks one added
            // later
            itemInfo.isCloneApp = CloneAppManager.getInstance().isCloneAppByPkg(cn.getPackageName(), userHandle);
        }
        return itemInfo;
    }

    /**
     * check whether the item is valid
     *
     * @param curProfile cur user's info
     * @param cn component name
     * @param userHandle user handle
     * @return true is valid
     */
    boolean checkItemValid(UserInfoEx curProfile, ComponentName cn,
            UserHandleCompat userHandle) {
        if (cn == null) {
            Logger.warn("PcRestAppLoadHandler  loadRestApps component name is null.");
            return false;
        }

        // add in for afw
        if (curProfile.isManagedProfile() && WorkUtilities.isAfwBanned(cn.getPackageName())) {
            Logger.warn("PcRestAppLoadHandler  banned in afw mode:" + cn);
            return false;
        }

        if (curProfile.isClonedProfile() && CloneAppManager.getInstance()
                .isExistOldCloneApp(cn.getPackageName())) {
            Logger.warn("PcRestAppLoadHandler loadRestApps don't show old clone app.");
            return false;
        }

        if (PcManagerExUtilities.itemNotDisplayInPc(cn.getPackageName())) {
            Logger.warn("PcRestAppLoadHandler loadRestApps don't show pc app " + cn.getPackageName());
            return false;
        }

        // The set holds "component@serial" strings; add returns false when the entry is already
        // there, so each component is accepted once per user in one initAllApps pass. The entry is
        // added before the later hide rules, so a hidden app still claims its key.
        if (!mBgDataModel.getPresetDeskApps().add(cn + "@"
                + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, userHandle))) {
            return false;
        }

        if (HiddenIconsManager.getInstance().isHiddenIcon(cn, userHandle)
                || HiddenIconsManager.getInstance().isHiddenHwSearch(
                        ((Application)mApp).getApplicationContext(), cn)) {
            Logger.warn("PcRestAppLoadHandler loadRestApps hide app: " + cn
                    + " in user: " + userHandle);
            return false;
        }

        if (Utilities.isDeviceOwnerNotShowApp(cn.getPackageName())) {
            return false;
        }

        if (mCustLauncher != null && mCustLauncher.needToHideCustApp(cn)) {
            Logger.warn("PcRestAppLoadHandler loadRestApps hide app: "
                    + cn + " for needToHideCustApp");
            return false;
        }

        // The customization object is fetched again for each item.
        HwCustLauncherModel custLauncherModel = HwCustManager.getInstance()
                .getHwCustObj(HwCustLauncherModel.class, new Object[0]);
        if (custLauncherModel != null && custLauncherModel.isOrangeMcvEnabled()
                && custLauncherModel.isAppsOrange(cn)) {
            // OrangeMcv: do not display app orange
            custLauncherModel.loadAppsOrangeOnDefaultScreen(mApp.getModel());
            Logger.warn("PcRestAppLoadHandler loadRestApps hide app:"
                    + cn + " for app orange");
            return false;
        }

        if (curProfile.isClonedProfile() && findIllegalCloneApp(cn, mLauncherApps)) {
            Logger.info("PcRestAppLoadHandler ", " clone app is not available under the primary"
                    + " user, so hide icon. loadRestApps , cn= " + cn);
            return false;
        }
        return true;
    }

    /**
     * Resolves the profile's user handle once, then validates, builds and routes each activity in
     * list order, which keeps the label sort done in initAllApps.
     */
    void processList(List<LauncherActivityInfoCompat> infos, UserInfoEx curProfile) {

        if (infos == null || infos.isEmpty()) {
            return;
        }

        int id = curProfile.getUserInfoId();
        UserHandleCompat userHandle = UserHandleCompat.fromUser(
                UserInfoCache.getInstance().getUserHandle(id));
        for (LauncherActivityInfoCompat info : infos) {
            if (!checkItemValid(curProfile, info.getComponentName(), userHandle)) {
                continue;
            }

            ShortcutInfo itemInfo = generateItemInfo(info, userHandle, info.getComponentName());

            // processing shortcut info, weekapp move into folder and layout
            processItemInfo(itemInfo, userHandle, info);
        }
    }

    /**
     * Bind the workspace apps to vacant positions.
     */
    private void loadWorkspaceItems() {
        // Only reached after initAllApps, when the WORKSPACE bucket exists.
        int beginScreen = mLoaderTask.getBeginScreen();
        List<ShortcutInfo> workspaceInfos = mAppMap.get(ItemDistributionPolicy.WORKSPACE);
        int workSpaceSize = workspaceInfos.size();

        // each entry holds x, y and screen of a vacant position
        int[][] emptyOccupiedPos = new int[workSpaceSize][3];
        final int screenNum = mBgDataModel.getBgScreenOrder().size();
        // find empty place in occupieds
        int emptySize = findVacantPositions(workSpaceSize, screenNum, emptyOccupiedPos);
        // if empty place is not enough, put the rest after the last screen
        // else put into the first screen
        int screen = emptySize < workSpaceSize ? screenNum : beginScreen;
        for (int i = 0; i < workSpaceSize; i++) {
            ShortcutInfo itemInfo = workspaceInfos.get(i);

            // A removed item keeps its index i, so the free cell at that index stays empty.
            if (!RemovableIconManager.getInstance(LauncherApplication.getActiveInstance())
                    .isRemoved(itemInfo)) {
                bindItemToWorkspace(itemInfo, screen, emptySize, i, emptyOccupiedPos);
            }
        }
    }

    /**
     * find empty place in occupieds
     *
     * @param workSpaceSize to bind shortcutinfo nums
     * @param screenNum curent screen nums
     * @param emptyOccupiedPos screens's occupied states infos
     *
     * @return 返回空位置的结构数组和数目。
     */
    int findVacantPositions(int workSpaceSize, int screenNum, int[][] emptyOccupiedPos) {
        // Searches every screen from 0 to screenNum - 1 with no rotation.
        return findVacantPositions(workSpaceSize, 0, 0, screenNum, emptyOccupiedPos);
    }

    /**
     * 获取当前Launcher版面上的空闲位置
     *
     * @param workSpaceSize to bind shortcutinfo nums
     * @param startDivideVal start divide value
     * @param endDivideVal end divide value
     * @param screenNum total screen nums
     * @param emptyOccupied screen's occupied states infos
     *
     * @return 返回空位置的结构数组和数目。
     */
    int findVacantPositions(int workSpaceSize, int startDivideVal, int endDivideVal,
            int screenNum, int[][] emptyOccupied) {
        // In factory mode no free cell is reported, so every app goes into the overflow layout
        // after the last screen.
        if (RoPropConstant.IS_FACTORY_MODE) {
            Logger.warn("PcRestAppLoadHandler loadRestApps in factory mode!");
            return 0;
        }

        // Each filled row of emptyOccupied holds {x, y, screen}.
        int emptySize = countFreeCells(workSpaceSize, startDivideVal, endDivideVal, screenNum,
                emptyOccupied);
        for (int index = 0; index < emptySize; index++) {
            Logger.info("PcRestAppLoadHandler empty occupies[" + index + "][0]= "
                    + emptyOccupied[index][0]
                    + "  occupies[" + index + "][1]= "
                    + emptyOccupied[index][1]
                    + "  occupies[" + index + "][2]= "
                    + emptyOccupied[index][2]);
        }
        return emptySize;
    }

    /**
     * Scans screens in getScreens order, rows (y) outside and columns (x) inside, so free cells
     * are filled row by row; it stops as soon as workSpaceSize cells are found. Screen indexes
     * past the end of mOccupieds are skipped.
     */
    private int countFreeCells(int workSpaceSize, int startDivideVal, int endDivideVal,
            int screenNum, int[][] emptyOccupied) {
        List<Long> screenList = getScreens(startDivideVal, endDivideVal, screenNum);
        int screenSize = screenList.size();
        int emptySize = 0;
        int cellXNum = PcModelWriter.getCellCountX();
        int cellYNum = PcModelWriter.getCellCountY();
        for (int k = 0; k < screenSize; k++) {
            for (int j = 0; j < cellYNum; j++) {
                for (int i = 0; i < cellXNum; i++) {
                    if (emptySize >= workSpaceSize) {
                        return emptySize;
                    }
                    int tempScreen = screenList.get(k).intValue();
                    // check the screen exists in mOccupieds
                    if (mOccupieds.length > tempScreen
                            && mOccupieds[tempScreen][i][j] == null) {
                        emptyOccupied[emptySize][0] = i;
                        emptyOccupied[emptySize][1] = j;
                        emptyOccupied[emptySize][2] = tempScreen;
                        emptySize++;
                    }
                }
            }
        }
        return emptySize;
    }

    /**
     * get screen ids.
     *
     * @param startDivideVal start divide value
     * @param endDivideVal end divide value
     * @param screenNum total screen nums
     *
     * @return screens.
     */
    protected List<Long> getScreens(int startDivideVal, int endDivideVal, int screenNum) {
        List<Long> screenList = new ArrayList<Long>(8);
        for (int k = startDivideVal + endDivideVal; k < screenNum; k++) {
            screenList.add((long)k);
        }
        for (int k = 0; k < endDivideVal; k++) {
            screenList.add((long)k);
        }
        return screenList;
    }

    /**
     * bind item to workspace
     *
     * @param itemInfo to bind shortcutinfo
     * @param screen screen id that has opended
     * @param emptySize empty place in occupieds nums
     * @param i to bind index
     * @param emptyOccupiedPos screens's occupied states infos
     */
    void bindItemToWorkspace(ShortcutInfo itemInfo, int screen, int emptySize, int i,
            int[][] emptyOccupiedPos) {
        int x;
        int y;
        if (i < emptySize) {
            // get the first x
            x = emptyOccupiedPos[i][0];
            // get the first y
            y = emptyOccupiedPos[i][1];
            // get the first screenId
            screen = emptyOccupiedPos[i][2];
        } else {
            // Example with a 6x4 grid, screen 3, i = 30 and emptySize 5: id 25 gives x = 1 and y =
            // 4, so screen becomes 4 and y becomes 0.
            int id = i - emptySize;
            // get x abscissa
            x = id % PcModelWriter.getCellCountX();
            // get y orating
            y = id / PcModelWriter.getCellCountX();
            // get screen
            screen = screen + y / PcModelWriter.getCellCountY();
            // get y
            y = y % PcModelWriter.getCellCountY();
        }

        // Beyond the screen limit, an item that already has a database id is listed as redundant
        // for deletion; checkScreenValid may just have given it a new id, and then it is listed
        // too.
        if (!checkScreenValid(screen, itemInfo)) {
            if (itemInfo.getId() != -1L) {
                // it should delete at db
                mBgDataModel.getRedundantItemApp().add(itemInfo);
            }
            return;
        }

        // Translates the screen index into a real screen id; a negative id or one outside the grid
        // is refused before mOccupieds is indexed.
        long newScreen = mLoaderTask.getScreenIdForRestApp(screen, mCopiedScreens);
        if (newScreen < 0 || newScreen >= mOccupieds.length) {
            Logger.warn("PcRestAppLoadHandler load rest app exceeds boundary:" + itemInfo
                    + " screenId:" + newScreen);
            return;
        }

        // bind valid shortcut info
        bindValidShortcutInfo((int) newScreen, x, y, itemInfo);
    }

    /**
     * bind valid shortcut info to occupied
     *
     * @param screen screen id
     * @param cellX absc
     * @param cellY ordinate
     * @param itemInfo to bind shortcut object
     */
    void bindValidShortcutInfo(int screen, int cellX, int cellY, ShortcutInfo itemInfo) {
        // Marking the grid cell lets later searches treat it as taken.
        itemInfo.setShortcutPosition(screen, cellX, cellY);
        mOccupieds[screen][cellX][cellY] = itemInfo;
        mLoaderTask.addRestAppInfo(itemInfo);
    }

    /**
     * check whether the item's pos is valid
     */
    private boolean checkScreenValid(int screen, ItemInfo info) {
        // check item valid
        if (info == null) {
            return false;
        }

        // check current screen valid
        if (screen >= GridPagedWorkspace.getMaxScreen()) {
            Logger.warn("PcRestAppLoadHandler checkScreenValid: page is out of max screen number,"
                    + " page: " + screen);
            long newId = PcModelWriter.generateNewId(mApp);
            if (newId == -1L) {
                Logger.err("PcRestAppLoadHandler checkScreenValid: generate new id is invalid");
                return false;
            }

            if (info instanceof ShortcutInfo) {
                ((ShortcutInfo)info).setId(newId);
            }

            return false;
        }

        return true;
    }

    /**
     * Put the work profile apps into the work folders.
     */
    private void loadWorkFolderItems() {

        // The list is null when no managed-profile app was found; processAppManagedProfile returns
        // early then.
        List<ShortcutInfo> workFolderApps = mAppMap.get(ItemDistributionPolicy.FOLDER_WORK);
        // process finished work, add all profiles
        processAppManagedProfile(mProfiles, workFolderApps);
    }

    /**
     * process config info for managed profile
     *
     * @param profiles all profiles info
     * @param workFolderApps apps that are put into work profiles
     */
    private void processAppManagedProfile(List<UserInfoEx> profiles,
            List<ShortcutInfo> workFolderApps) {
        if (workFolderApps == null || workFolderApps.isEmpty()) {
            Logger.info("PcRestAppLoadHandler processAppManagedProfile: tempWork is empty, no"
                   + " need to process");
            return;
        }

        for (UserInfoEx profile : profiles) {
            if (profile.isManagedProfile()) {
                UserHandleCompat userHandle = UserHandleCompat.fromUser(
                       UserInfoCache.getInstance().getUserHandle(profile.getUserInfoId()));

                WorkFolderManager workFolderManager = WorkFolderManager.get(mApp, userHandle);
                if (workFolderManager != null) {
                    workFolderManager.processUserApps(workFolderApps);
                }
            }
        }
    }

    /**
     * Skips a cloned profile while old clone apps remain. For the others, null as the package asks
     * for every activity of that user.
     */
    private void initAllApps() {
        for (UserInfoEx curProfile : mProfiles) {
            if (curProfile == null || (curProfile.isClonedProfile()
                    && !CloneAppManager.getInstance().isOldCloneAppListEmpty())) {
                continue;
            }

            int id = curProfile.getUserInfoId();
            UserHandleCompat userHandle = UserHandleCompat.fromUser(
                    UserInfoCache.getInstance().getUserHandle(id));

            List<LauncherActivityInfoCompat> apps = mLauncherApps.getActivityList(null, userHandle);
            if (apps == null || apps.isEmpty()) {
                continue;
            }

            Logger.info("PcRestAppLoadHandler loadRestApps load rest app for user = "
                    + id + " app list size:" + apps.size());
            try {
                // If the comparator throws IllegalArgumentException, the list keeps whatever order
                // the sort left it in and loading goes on.
                Collections.sort(apps, new ShortcutNameComparator(mBgDataModel.getLabelCache()));
            } catch (IllegalArgumentException ex) {
                Logger.warn("PcRestAppLoadHandler ", "Collections.sort catch exception:" + ex);
            }

            loadAppIconCache(apps, userHandle, mUpdateHandler);
            processList(apps, curProfile);
        }
        // Cleared only after all profiles, so duplicate checks cover every profile within one pass
        // and start fresh on the next load.
        mBgDataModel.getPresetDeskApps().clear();
    }

    /**
     * Returns true when a clone-profile component has no matching activity in the same package for
     * the current user.
     */
    private boolean findIllegalCloneApp(ComponentName cn, LauncherAppsCompat launcherApps) {
        // checking for clone apps;
        // If they are not available under the primary user, prevent them from being shown up.
        if (cn == null || launcherApps == null) {
            return false;
        }
        List<LauncherActivityInfoCompat> apps = launcherApps
                .getActivityList(cn.getPackageName(), UserHandleCompat.myUserHandle());
        return !AllIdleAppsList.findActivity(apps, cn);
    }

    /**
     * caching icons for newly added apps
     *
     * @param apps apps list
     * @param userHandle user handle
     * @param updateHandler icon update handler
     */
    private void loadAppIconCache(List<LauncherActivityInfoCompat> apps,
                                         UserHandleCompat userHandle,
                                         IconCacheUpdateHandler updateHandler) {
        long loadIconCache = SystemClock.uptimeMillis();

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher != null && launcher.getModel() != null) {
            LauncherActivityCachingLogic cachingLogic =
                    new LauncherActivityCachingLogic(mApp.getIconCache());
            PcLauncherModel model = launcher.getModel();
            updateHandler.updateIcons(apps, cachingLogic, model::onPackageIconsUpdated);
            updateHandler.finish();
            Logger.info("PcRestAppLoadHandler ", "loadAppIconCache took "
                    + (SystemClock.uptimeMillis() - loadIconCache) + " ms for user " + userHandle);
        } else {
            Logger.warn("PcRestAppLoadHandler ", "loadAppIconCache fail");
        }
    }

    /**
     * Orders activities by trimmed label with the default-locale Collator, placing null activities
     * and null labels first. It caches labels per ComponentName in the model's shared label cache,
     * so sorting also fills that cache for later use.
     */
    private static class ShortcutNameComparator implements Comparator<LauncherActivityInfoCompat>,
            Serializable {
        private Map<Object, CharSequence> mLabelCache;

        ShortcutNameComparator(Map<Object, CharSequence> labels) {
            mLabelCache = labels;
        }

        public final int compare(LauncherActivityInfoCompat a,
                LauncherActivityInfoCompat b) {
            OptionalInt optionalInt = compareCheck(a,b);
            if (optionalInt.isPresent()) {
                return optionalInt.getAsInt();
            }
            ComponentName ca = a.getComponentName();
            ComponentName cb = b.getComponentName();
            CharSequence labelA;
            CharSequence labelB;
            if (mLabelCache.containsKey(ca)) {
                labelA = mLabelCache.get(ca);
            } else {
                // Labels read from the activity are trimmed before they are cached and compared.
                labelA = a.getLabel().toString().trim();

                mLabelCache.put(ca, labelA);
            }
            if (mLabelCache.containsKey(cb)) {
                labelB = mLabelCache.get(cb);
            } else {
                labelB = b.getLabel().toString().trim();

                mLabelCache.put(cb, labelB);
            }
            optionalInt = compareCheck(labelA,labelB);
            if (optionalInt.isPresent()) {
                return optionalInt.getAsInt();
            }
            // Example: "Maps" against a null label returns 1 from compareCheck, while two non-null
            // labels go to the Collator.
            return Collator.getInstance().compare(labelA, labelB);
        }

        /**
         * Gives a result only when at least one side is null (both null is 0, left null is -1,
         * right null is 1); otherwise it is empty and the caller keeps comparing.
         */
        private <T> OptionalInt compareCheck(T a, T b) {
            if (a == null && b == null) {
                return OptionalInt.of(0);
            }
            if (a == null) {
                return OptionalInt.of(-1);
            }
            if (b == null) {
                return OptionalInt.of(1);
            }
            return OptionalInt.empty();
        }
    }

    private void setOccupieds(ItemInfo[][][] occupieds) {
        mOccupieds = occupieds;
    }
}
