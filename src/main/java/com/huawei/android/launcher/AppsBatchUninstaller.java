/*
 * Sorts the launcher's multi-selected icons into lists of items to delete, items to keep,
 * shortcut-style items, apps to uninstall and parent folders, then removes them on a worker
 * thread. detectUninstallable sets a flag that includeDeleteApp and excludeDeleteApp read.
 * updateAllDragTypeLists rebuilds every list from the current selection, and the getters hand out
 * those same list objects. startUninstall works on the lists the caller passes in, not on the
 * fields. Its thread first deletes shortcut-style items through the model and database, then
 * uninstalls packages grouped by user, removing handled entries from the shared delete list as it
 * goes.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.launcher.cust.EnterpriseManager;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Batch uninstall Tool class.<br>
 */
public class AppsBatchUninstaller {
    private int mDialogId;

    /**
     * True once detectUninstallable finds at least one selected item that qualifies for removal.
     * setIncludeDeleteApp can also set it, and includeDeleteApp and excludeDeleteApp read it.
     */
    private boolean mIsIncludeDeleteApp;

    /**
     * the list of delete app that can be removed.
     */
    private List<ShortcutInfo> mDeleteAppList = new ArrayList<>(32);

    /**
     * the list of non delete app that cannot be removed.
     */
    private List<ShortcutInfo> mNonDeleteAppList = new ArrayList<>(32);

    /**
     * the list of shortcuts selected we deleted .
     */
    private List<ShortcutInfo> mShortcutList = new ArrayList<>(32);

    /**
     * the list of delete apps selected.
     */
    private List<ShortcutInfo> mUnistallAppList = new ArrayList<>(32);

    /**
     * The list of FolderInfos whose apps are deleted.
     */
    private List<FolderInfo> mParentFolderInfos = new ArrayList<>(32);

    /**
     * Taken once from the launcher at construction and read again on every detect and update pass.
     */
    private MutilSelectedIcons mMultiSelectedIcons;

    private Launcher mLauncher;

    public AppsBatchUninstaller(Launcher launcher) {
        mLauncher = launcher;
        mMultiSelectedIcons = launcher.getMutilSelectedIcons();
    }

    /**
     * detect if the selected items can be uninstalled or not.
     */
    public void detectUninstallable() {
        // Reset first so a result from an earlier selection does not carry over when nothing in
        // the current one qualifies.
        mIsIncludeDeleteApp = false;
        // Iterates over a new list filled from the selection rather than over the list the
        // selection holder returns.
        List<MutilSelectedIcons.SelectedObject> list = new ArrayList<>(32);
        list.addAll(mMultiSelectedIcons.getSelectedObjects());
        for (MutilSelectedIcons.SelectedObject selectedInfo : list) {
            ShortcutInfo info = selectedInfo.getShortcutInfo();
            Logger.info("AppsBatchUninstaller ", "detectUninstallable selected info = " + info.toString());
            // Drag type 1 qualifies only when none of the four checks blocks it: uninstall block,
            // device package manager block, enterprise rule, or package listed in
            // BatchUninstallableSafeList.
            if (selectedInfo.getDragItemType() == 1) {
                boolean isBlocked = DeleteDropTarget.isUninstallBlocked(info);
                boolean isDevicePackageManagerBlocked = DeleteDropTarget.isDevicePackageManagerBlocked(info);
                boolean isEnterpriseAppBlocked = EnterpriseManager.isEnterpriseDisallowUninstallApk(info, mLauncher);
                boolean isDisallowListBlocked = LauncherConstants.BatchUninstallableSafeList.contains(info.getInfoPackageName());
                Logger.info("AppsBatchUninstaller ", "detectUninstallable isBlocked = " + isBlocked
                        + " isDevicePackageManagerBlocked = " + isDevicePackageManagerBlocked + " isEnterpriseAppBlocked = "
                        + isEnterpriseAppBlocked + " isDisallowListBlocked = " + isDisallowListBlocked);
                if (!isBlocked && !isDevicePackageManagerBlocked && !isEnterpriseAppBlocked && !isDisallowListBlocked) {
                    mIsIncludeDeleteApp = true;
                    // One qualifying item is enough, so the scan stops at the first.
                    break;
                }
            } else if (selectedInfo.getDragItemType() == 4) {
                mIsIncludeDeleteApp = true;
                break;
            } else if (selectedInfo.getDragItemType() == 6) {
                if (info instanceof DownloadCutInfo) {
                    mIsIncludeDeleteApp = DownloadCutManager.isIncludeDelApp(mLauncher, info);
                }
                if (mIsIncludeDeleteApp) {
                    break;
                }
            }
        }
    }

    /**
     * update lists based on the drag types for batch mutil delete functionality.<br>
     */
    public void updateAllDragTypeLists() {
        // Every list is cleared before the rebuild, so each call reflects only the current
        // selection.
        mDeleteAppList.clear();
        mNonDeleteAppList.clear();
        mUnistallAppList.clear();
        mShortcutList.clear();
        mParentFolderInfos.clear();
        List<MutilSelectedIcons.SelectedObject> selectedInfos = mMultiSelectedIcons.getSelectedObjects();
        for (MutilSelectedIcons.SelectedObject selectedInfo : selectedInfos) {
            ShortcutInfo info = selectedInfo.getShortcutInfo();
            FolderIcon parentFolderIcon = selectedInfo.getParentFolderIcon();
            Logger.info("AppsBatchUninstaller ", "updateAllDragTypeLists selected info = " + info.toString() + " cmp = " + info.getComponent()
                    + " parentFolderIcon = " + parentFolderIcon);
            // Each folder holding a selected item is recorded once, before the item is sorted, so
            // the folder is listed even when its item ends up in the non-delete list.
            if (parentFolderIcon != null) {
                FolderInfo folderInfo = parentFolderIcon.mInfo;
                if (folderInfo != null && !mParentFolderInfos.contains(folderInfo)) {
                    mParentFolderInfos.add(folderInfo);
                }
            }

            // Launcher shortcuts that may not be removed are kept whatever their drag type and
            // skip the type-based sorting.
            if (LauncherShortcutManager.isLauncherShortcutNotRemove(info)) {
                mNonDeleteAppList.add(info);
                Logger.info("AppsBatchUninstaller ", String.format(Locale.ENGLISH, "updateAllDragTypeLists non delete launcher shortcut: %s", info
                        .getShortcutId()));
                continue;
            }

            updateOneItemInList(selectedInfo, info);
        }
    }

    /**
     * update a item in list based on the drag types for batch mutil delete functionality.<br>
     *
     * @param selectedInfo MutilSelectedIcons.SelectedObject
     * @param info         ShortcutInfo
     */
    private void updateOneItemInList(MutilSelectedIcons.SelectedObject selectedInfo, ShortcutInfo info) {
        // Drag type 0 is always kept; types other than 0, 1, 4 and 6 are added to no list at all.
        if (selectedInfo.getDragItemType() == 0) {
            mNonDeleteAppList.add(info);
        } else if (selectedInfo.getDragItemType() == 1) {
            // Same four checks as in detectUninstallable: if any blocks, the item is kept.
            // Otherwise it goes both to the delete list and to the uninstall list.
            if (DeleteDropTarget.isUninstallBlocked(info) || DeleteDropTarget.isDevicePackageManagerBlocked(info)
                    || EnterpriseManager.isEnterpriseDisallowUninstallApk(info, mLauncher)
                    || LauncherConstants.BatchUninstallableSafeList.contains(info.getInfoPackageName())) {
                mNonDeleteAppList.add(info);
            } else {
                mDeleteAppList.add(info);
                mUnistallAppList.add(info);
            }
        } else if (selectedInfo.getDragItemType() == 4) {
            // Type 4 items are deleted as shortcuts and never reach the uninstall list.
            mDeleteAppList.add(info);
            mShortcutList.add(info);
        } else if (selectedInfo.getDragItemType() == 6) {
            // Type 6 has three outcomes. It is a shortcut-style delete when isTypeofDelete agrees.
            // It is an uninstall when the item is a DownloadCutInfo of download app type 4 that
            // LowFrequencyAppManager reports as not downloading. Otherwise it is kept. For
            // example, a DownloadCutInfo with app type 1 and status 0 takes the first branch, and
            // app type 4 while not downloading takes the last.
            if (isTypeofDelete(info)) {
                mDeleteAppList.add(info);
                mShortcutList.add(info);
            } else if (!(info instanceof DownloadCutInfo)
                    || ((DownloadCutInfo) info).getDownloadAppType() != 4
                    || LowFrequencyAppManager.getInstance().isDownloading(mLauncher.getApplicationContext(), info)) {
                mNonDeleteAppList.add(info);
            } else {
                mDeleteAppList.add(info);
                mUnistallAppList.add(info);
            }
        }
    }

    /**
     * check the add item by drag type.<br>
     *
     * @param object ShortcutInfo
     * @return boolean
     */
    private boolean isTypeofDelete(ShortcutInfo object) {
        // Only DownloadCutInfo items can qualify; any other ShortcutInfo returns false.
        if ((object instanceof DownloadCutInfo)) {
            DownloadCutInfo srcShortCutInfo = (DownloadCutInfo) object;

            int status = srcShortCutInfo.getDownloadStatus();

            // items in these download states are never deleted as shortcuts
            if (status == 10 || status == 11) {
                return false;
            }

            // Outside statuses 10 and 11, app types 1, 3 and 5 qualify and every other type does
            // not. For example, status 10 with app type 1 gives false because the status check
            // runs first.
            int appType = srcShortCutInfo.getDownloadAppType();
            if ((appType == 1) || (appType == 5)
                    || (appType == 3)) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * to check if the delete list includes any delete apps.<br>
     *
     * @return boolean
     */
    public boolean includeDeleteApp() {
        // Needs more than one selected icon as well as the flag. With zero or one icon selected,
        // both this and excludeDeleteApp return false.
        return (mMultiSelectedIcons != null) && mMultiSelectedIcons.size() > 1
                && mIsIncludeDeleteApp;
    }

    /**
     * to check if the delete list includes any non delete apps.<br>
     *
     * @return boolean
     */
    public boolean excludeDeleteApp() {
        // When more than one icon is selected, exactly one of this and includeDeleteApp is true.
        return (mMultiSelectedIcons != null) && mMultiSelectedIcons.size() > 1
                && !mIsIncludeDeleteApp;
    }

    /**
     * Check whether the user has the permission to delete Package.<br>
     *
     * @return boolean
     */
    public boolean isUnGranted() {
        // True only when the DELETE_PACKAGES permission check fails and more than one icon is
        // selected, so a single selection never reports ungranted here.
        return !PackageManagerHelper.checkPermission(mLauncher, "android.permission.DELETE_PACKAGES")
                && (mMultiSelectedIcons.size() > 1);
    }

    /**
     * to check if we have any to delete apps.<br>
     *
     * @return boolean
     */
    public boolean isBatchUninstalling() {
        // The worker thread and removePackageFromDelList shrink the delete list as items are
        // handled, so this can change after startUninstall.
        return !mDeleteAppList.isEmpty();
    }

    /**
     * clear the delete list.<br>
     */
    public void clearDeleteAppList() {
        if (!mDeleteAppList.isEmpty()) {
            mDeleteAppList.clear();
        }
    }

    /**
     * clear the non delete list.<br>
     */
    public void clearNonDeleteAppList() {
        if (!mNonDeleteAppList.isEmpty()) {
            mNonDeleteAppList.clear();
        }
    }

    /**
     * clear all lists related to the drag types.<br>
     */
    public void clearDragTypeLists() {
        // Leaves the delete and non-delete lists alone; clearAllLists clears those as well.
        if (!mUnistallAppList.isEmpty()) {
            mUnistallAppList.clear();
        }

        if (!mShortcutList.isEmpty()) {
            mShortcutList.clear();
        }

        if (!mParentFolderInfos.isEmpty()) {
            mParentFolderInfos.clear();
        }
    }

    /**
     * reset all the lists.<br>
     */
    public void clearAllLists() {
        // Clears all five lists; the include flag and the dialog id are left as they are.
        clearDeleteAppList();
        clearNonDeleteAppList();
        clearDragTypeLists();
    }

    /**
     * start the uninstall process.<br>
     *
     * @param shortcutInfoUninstallList ArrayList
     * @param shortcutDeleteList        ArrayList
     * @param isChecked                 boolean
     */
    public void startUninstall(ArrayList<ShortcutInfo> shortcutInfoUninstallList, ArrayList<ShortcutInfo> shortcutDeleteList, boolean isChecked) {
        Logger.info("AppsBatchUninstaller ", "startUninstall");
        // Each call starts a new thread and returns without waiting for the removal to finish.
        new UnistallThread(shortcutInfoUninstallList, shortcutDeleteList, isChecked).start();
    }

    /**
     * For each app with an intent component, drops every delete-list entry of the same package and
     * user. Items lacking an intent or a component are skipped, and an empty list returns at once.
     */
    public void findBlankScreenAndRemove(List<ShortcutInfo> appList) {
        if (CollectionUtil.isListEmpty(appList)) {
            return;
        }
        for (ShortcutInfo info : appList) {
            Intent intent = info.getIntent();
            if (intent == null) {
                continue;
            }

            ComponentName cmp = intent.getComponent();
            if (cmp == null) {
                continue;
            }

            String pname = cmp.getPackageName();
            removePackageFromDelList(pname, info.mUser);
        }
    }

    /**
     * Removes through the iterator so the list can be changed while it is walked. An entry must
     * match both package name and user, so the same package under another user stays. An empty
     * package name or a null user does nothing.
     */
    public void removePackageFromDelList(String packageName, UserHandleCompat user) {
        if (!TextUtils.isEmpty(packageName) && (user != null)) {
            for (Iterator<ShortcutInfo> iterator = mDeleteAppList.iterator(); iterator.hasNext(); ) {
                ShortcutInfo temp = iterator.next();
                // Entries without an intent or a component never match.
                ComponentName cm = (temp.mIntent == null) ? null : temp.mIntent.getComponent();
                if ((cm != null) && packageName.equals(cm.getPackageName()) && user.equals(temp.mUser)) {
                    Logger.info("AppsBatchUninstaller batch-uninstall remove packageName : " + packageName + " info title : " + temp.toString());
                    iterator.remove();
                }
            }

            Logger.info("AppsBatchUninstaller ", "batch-uninstall the remaining size of the delete list : " + mDeleteAppList.size());
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller, by the worker thread or by
     * the next update are shared.
     */
    public List<ShortcutInfo> getDeleteAppList() {
        return mDeleteAppList;
    }

    public int getDialogId() {
        return mDialogId;
    }

    public List<ShortcutInfo> getNonDeleteAppList() {
        return mNonDeleteAppList;
    }

    public List<FolderInfo> getParentFolderInfos() {
        return mParentFolderInfos;
    }

    public List<ShortcutInfo> getShortcutList() {
        return mShortcutList;
    }

    public List<ShortcutInfo> getUninstallAppList() {
        return mUnistallAppList;
    }

    public void setDialogId(int dialogId) {
        mDialogId = dialogId;
    }

    public void setIncludeDeleteApp(boolean isIncludeDeleteApp) {
        mIsIncludeDeleteApp = isIncludeDeleteApp;
    }

    /**
     * Removes shortcut-style items first, then uninstalls apps. Its own mShortcutList field hides
     * the outer field of the same name, so inside this class the shortcut list is the one passed
     * to startUninstall.
     */
    @SuppressLint("PreferForInArrayList")
    private class UnistallThread extends Thread {
        private final ArrayList<ShortcutInfo> mUnistallList;

        private final ArrayList<ShortcutInfo> mShortcutList;

        private final boolean mIsChecked;

        UnistallThread(ArrayList<ShortcutInfo> shortcutInfoUninstallList, ArrayList<ShortcutInfo> shortcutDeleteList, boolean isChecked) {
            super("UnistallThread");
            mUnistallList = shortcutInfoUninstallList;
            mShortcutList = shortcutDeleteList;
            mIsChecked = isChecked;
        }

        @Override
        public void run() {
            // Without a launcher model neither step can run, so the thread returns before touching
            // any list.
            if (mLauncher == null || mLauncher.getModel() == null) {
                Logger.err("AppsBatchUninstaller ", " UnistallThread mLauncher or getModel null.");
                return;
            }

            handleShortcuts();

            handleUninstallApps();
        }

        private void handleShortcuts() {
            // The map groups package names by user for a single delApps call. delFromDb holds the
            // items whose database rows are removed only after that call.
            Map<UserHandleCompat, List<String>> map = new HashMap<>(32);
            List<ShortcutInfo> delFromDb = new ArrayList<>(mShortcutList.size());
            for (ShortcutInfo info : mShortcutList) {
                boolean isExsitApp = DeleteDropTarget.isExsitApp(info);
                Logger.info("AppsBatchUninstaller ", "batch-uninstall:delete one by one info = " + info.toString() + " isExsitApp = "
                        + isExsitApp);
                ComponentName cmp = info.getComponent();
                // A user gets an entry as soon as any of their items is seen, even if that item
                // ends up database-only. For example, one existing app and one item with package p
                // for the same user give that user the array [p].
                List<String> packageNames = map.get(info.mUser);
                if (packageNames == null) {
                    packageNames = new ArrayList<>(32);
                    map.put(info.mUser, packageNames);
                }
                String pkgName = null;
                if (cmp != null) {
                    pkgName = cmp.getPackageName();
                    Logger.info("batch-uninstall cmp = " + cmp.toShortString() + " pkgName = " + pkgName);
                }

                // Items whose app still exists, or that have no component package, are only
                // removed from the database, the delete list and DynamicIconManager; the rest are
                // queued by package.
                if (isExsitApp || (pkgName == null)) {
                    Logger.info("batch-uninstall only delete item from db info = "
                            + info.toString() + ", info.user = " + info.mUser);
                    ModelWriter.deleteItemFromDatabase(mLauncher, info);
                    mDeleteAppList.remove(info);
                    DynamicIconManager.removeById(info);
                } else {
                    packageNames.add(pkgName);
                    delFromDb.add(info);
                }
            }
            // let the model delete the collected packages per user, then remove their items from the database
            HashMap<UserHandleCompat, String[]> packageNamesMap = new HashMap<>(32);
            for (Map.Entry<UserHandleCompat, List<String>> entry : map.entrySet()) {
                packageNamesMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
            }
            // The check counts users, not packages, so a user whose items were all database-only
            // still reaches delApps with an empty array.
            if (packageNamesMap.size() > 0) {
                mLauncher.getModel().delApps(packageNamesMap);
                for (ShortcutInfo info : delFromDb) {
                    ModelWriter.deleteItemFromDatabase(mLauncher, info);
                    mDeleteAppList.remove(info);
                }
            }
        }

        private void handleUninstallApps() {
            // Keyed by the platform UserHandle, the type passed to each uninstallSelectePackages
            // call.
            Map<UserHandle, List<String>> map = new HashMap<>(32);
            for (ShortcutInfo info : mUnistallList) {
                // Null entries and items without a component package are skipped here, so no
                // uninstall is requested for them.
                if (info == null) {
                    continue;
                }
                UserHandle currentUser = info.mUser.getUser();

                List<String> delPackageNames = map.get(currentUser);
                ComponentName cmp = info.mIntent.getComponent();

                if (cmp == null || TextUtils.isEmpty(cmp.getPackageName())) {
                    continue;
                }
                String pkgName = cmp.getPackageName();
                // Both branches append the package to that user's list. Duplicates are not
                // filtered, so a package selected twice is listed twice.
                if (delPackageNames == null) {
                    delPackageNames = new ArrayList<>(32);
                    delPackageNames.add(pkgName);
                    map.put(currentUser, delPackageNames);
                } else {
                    delPackageNames.add(pkgName);
                    map.put(currentUser, delPackageNames);
                }
            }
            // One uninstall call per user, carrying that user's packages as an array.
            for (Map.Entry<UserHandle, List<String>> entry : map.entrySet()) {
                UserHandle user = entry.getKey();
                List<String> delPackageNames = entry.getValue();
                Logger.info("AppsBatchUninstaller ", "UnistallThread user = " + user.toString() + " delPackageNames = " + delPackageNames.toString());
                int length = delPackageNames.size();
                // One keepData flag per package, all with the same value. For example, mIsChecked
                // true with three packages gives {false, false, false}, so no package keeps its
                // data.
                boolean[] keepData = new boolean[length];
                for (int n = 0; n < length; n++) {
                    keepData[n] = !mIsChecked;
                }
                PackageManagerHelper.uninstallSelectePackages(mLauncher.getApplicationContext(), delPackageNames.toArray(
                        new String[length]), user, keepData);
            }

            // After the uninstall calls are issued, each item's database row is removed. Items
            // that are updated and unremovable also leave the model's idle apps list.
            for (ShortcutInfo info : mUnistallList) {
                Logger.dbg("AppsBatchUninstaller ", "batch-uninstall: uninstall one by one info = " + info.toString());
                ModelWriter.deleteItemFromDatabase(mLauncher, info);
                boolean isUninstallUpdate = info.isUpdatedAndUnremovable();
                Logger.dbg("AppsBatchUninstaller ", "batch-uninstall: isUninstallUpdate = " + isUninstallUpdate);
                if (isUninstallUpdate) {
                    mLauncher.getModel().getAllIdleAppsList().removeItemFromData(info);
                }
            }
        }
    }
}
