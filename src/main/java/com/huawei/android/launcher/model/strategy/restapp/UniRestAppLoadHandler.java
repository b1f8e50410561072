/*
 * Loads the launcher's rest apps (installed apps without a saved workspace position) and sorts
 * them into a workspace list and a work-profile list held in mAppMap. The handling of each
 * shortcut decides which list it joins, and load() then tries a customized sorted layout first.
 * Only if that layout is not used does it fall back to the default workspace and work-folder
 * loading, bind the rest apps and process the collect folder. Hidden or removed apps are filtered
 * out on both paths by the same check.
 */
package com.huawei.android.launcher.model.strategy.restapp;

import android.content.ContentValues;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SpecialAppsFolderManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.launcher.cust.CustAppSortManager;
import com.huawei.launcher.cust.followcountry.FollowCountryManager;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * uni rest app load handler
 *
 */
public class UniRestAppLoadHandler extends BaseRestAppLoadHandler {
    private final SpecialAppsFolderManager mAppsFolderManager = SpecialAppsFolderManager.getInstance();

    public UniRestAppLoadHandler(LauncherApplication app, IconCacheUpdateHandler iconCacheUpdateHandler,
                                  BgDataModel bgDataModel, LoaderTask loaderTask, ItemInfo[][][] occupiedInfos) {
        super(app, iconCacheUpdateHandler, bgDataModel, occupiedInfos, loaderTask);
    }

    /**
     * Runs the base handling first, then routes the shortcut. Special folders win, and the skip
     * check comes second. Work-profile apps go to FOLDER_WORK, which is created on demand. Other
     * apps go to WORKSPACE unless they are hidden.
     */
    @Override
    protected void processItemInfo(ShortcutInfo info, UserHandleCompat userHandle,
                                   LauncherActivityInfoCompat launcherActivityInfoCompat) {
        super.processItemInfo(info, userHandle, launcherActivityInfoCompat);
        Logger.info("UniRestAppLoadHandler", String.format(Locale.ENGLISH, "load rest app, shortcut info:%s", info));
        // A shortcut taken by the special apps folders is not added to any list here.
        if (isNeedAddToFolders(info)) {
            return;
        }
        if (FollowCountryManager.getInstance().isSkipRestAppLoad(mApp, info)) {
            Logger.info("UniRestAppLoadHandler", "Skip load for auto install unfinished.");
            return;
        }
        if (WorkUtilities.isManagedProfile(userHandle)) {
            mAppMap.computeIfAbsent(ItemDistributionPolicy.FOLDER_WORK, key -> new ArrayList<>(8)).add(info);
        } else {
            if (isNeedHideRestApp(info, mBgDataModel.getCheckIntent())) {
                return;
            }
            // Unlike FOLDER_WORK, the WORKSPACE list is not created on demand, so it must already
            // exist in mAppMap.
            mAppMap.get(ItemDistributionPolicy.WORKSPACE).add(info);
        }
    }

    /**
     * The order after the early return matters: items are loaded, the rest apps are bound, and
     * only then is the collect folder processed.
     */
    @Override
    public void load() {
        Logger.info("UniRestAppLoadHandler", "UniRest load()");
        super.load();
        // When the customized layout has placed the apps and folders, the default loading, binding
        // and collect-folder steps are all skipped.
        if (isCustRestAppAndFolder()) {
            return;
        }
        loadWorkspaceItems();
        loadWorkFolderItems();
        mLoaderTask.bindRestAppInfo();
        processAppsToFolder();
    }

    /**
     * Returns false on oversea builds, so special folders only take apps on other builds.
     */
    private boolean isNeedAddToFolders(ShortcutInfo info) {
        if (VersionUtil.isOversea()) {
            return false;
        }
        return mAppsFolderManager.filterShortcutInfo(info, true);
    }

    private void processAppsToFolder() {
        if (VersionUtil.isOversea()) {
            return;
        }
        mAppsFolderManager.processCollectFolder();
    }

    /**
     * Work-profile apps are handed to processAppManagedProfile only when the customized layout
     * succeeded. Otherwise they wait for loadWorkFolderItems in load().
     */
    private boolean isCustRestAppAndFolder() {
        boolean isCustApp = loadCustRestAppAndFolder(mAppMap.get(ItemDistributionPolicy.WORKSPACE), mOccupieds,
                mBgDataModel.getCheckIntent(), mCopiedScreens, mLoaderTask.getBeginScreen());
        List<ShortcutInfo> workAppList = mAppMap.get(ItemDistributionPolicy.FOLDER_WORK);
        if (isCustApp && workAppList != null) {
            processAppManagedProfile(mProfiles, workAppList);
        }
        return isCustApp;
    }

    /**
     * Returns true to hide the app. A null info or a null hide map hides it outright.
     * checkDelPkgForUser runs for every non-null pair before the checks. The stk package is hidden
     * when the map holds the key made of the intent, "@" and the user serial number. Apps marked
     * removed are also hidden.
     */
    private boolean isNeedHideRestApp(ShortcutInfo info, Map<String, String> hideIntent) {
        if (info == null || hideIntent == null) {
            return true;
        }
        mLoaderTask.checkDelPkgForUser(info);
        if ("com.android.stk".equalsIgnoreCase(info.componentName.getPackageName())
                && hideIntent.containsKey(info.mIntent + "@"
                + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, info.getUser()))) {
            Logger.warn("UniRestAppLoadHandler", "isNeedHideRestApp: hide stk app.");
            return true;
        }
        if (RemovableIconManager.getInstance(LauncherApplication.getActiveInstance()).isRemoved(info)) {
            Logger.warn("UniRestAppLoadHandler",
                    "isNeedHideRestApp: hide removed app " + info.componentName.getPackageName());
            return true;
        }
        return false;
    }

    /**
     * Places the sorted apps and folders in cell order from a start position that
     * CustAppSortManager fills into fronPos. It returns false when no start position is found,
     * when the sorted list is empty, or when a screen id is negative. A negative id stops the loop
     * with the earlier items already bound and the manager not cleared.
     */
    private boolean loadCustRestAppAndFolder(List<ShortcutInfo> appList, ItemInfo[][][] occupied,
                                             Map<String, String> hideFlag, List<Long> createdScreen,
                                             int beginScreen) {
        int[] fronPos = new int[2];
        if (!CustAppSortManager.getInstance().getCustSortAppAndFolderPos(
                appList, LauncherModel.getFolders(), occupied, beginScreen, fronPos)) {
            return false;
        }
        Logger.info("UniRestAppLoadHandler", String.format(Locale.ENGLISH,
                "loadCustRestAppAndFolder: the first pos:%d_%d", fronPos[0], fronPos[1]));
        List<ItemInfo> sortedList = CustAppSortManager.getInstance().sortCustAppAndFolder(appList,
                LauncherModel.getFolders(), mBgDataModel.getLabelCache());
        if (sortedList == null || sortedList.size() == 0) {
            return false;
        }
        int size = sortedList.size();
        int screen = fronPos[0];
        int index = fronPos[1];
        // Items that are hidden or fall on an invalid screen raise skip, so they take no cell and
        // later items close the gap.
        int skip = 0;
        for (int i = 0; i < size; i++) {
            ItemInfo itemInfo = sortedList.get(i);
            if (itemInfo instanceof ShortcutInfo && isNeedHideRestApp((ShortcutInfo) itemInfo, hideFlag)) {
                skip++;
                continue;
            }
            // Example with a 4 by 5 grid and fronPos {3, 1}: i=6 and skip=1 give location 8. That
            // is x=0 and y=2, so finalScreen is 2/5+1=1 and finalCellY is 2. Location 22 gives x=2
            // and y=5, so finalScreen is 2 and finalCellY is 0.
            int location = i - skip + screen;
            int x = location % ModelWriter.getCellCountX();
            int y = location / ModelWriter.getCellCountX();
            int finalScreen = y / ModelWriter.getCellCountY() + index;
            int finalCellY = y % ModelWriter.getCellCountY();
            if (!checkScreenValid(finalScreen, itemInfo)) {
                skip++;
                continue;
            }
            long screenId = mLoaderTask.getScreenIdForRestApp(finalScreen, createdScreen);
            if (screenId < 0) {
                return false;
            }
            bindCustInfo(itemInfo, (int) screenId, x, finalCellY);
        }
        CustAppSortManager.getInstance().clear();
        return true;
    }

    /**
     * Shortcuts only get their position and are queued for the rest-app bind. Folders are
     * positioned in memory, written straight to the database, and bound at once. Any other
     * ItemInfo type is ignored.
     */
    private void bindCustInfo(ItemInfo itemInfo, int screenId, int cellX, int cellY) {
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            shortcutInfo.setShortcutPosition(screenId, cellX, cellY);
            mLoaderTask.addRestAppInfo(shortcutInfo);
        } else if (itemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            folderInfo.setScreenId(screenId);
            folderInfo.setCellX(cellX);
            folderInfo.setCellY(cellY);
            ContentValues values = new ContentValues();
            values.put("screen", screenId);
            values.put("cellX", cellX);
            values.put("cellY", cellY);
            ModelWriter.updateItemInDatabaseDirect(mApp, values, folderInfo.getId());
            mLoaderTask.bindInfo(folderInfo);
        }
    }
}
