/*
 * Applies one package change, given as an op code, for one user to the PC launcher's idle-app
 * list, icon caches, badges and database, then reports the result to the launcher callbacks.
 * execute calls handleOperation first, which switches on mOp while holding the active
 * LauncherApplication's monitor and fills the added, removed and modified lists of
 * PcAllIdleAppsList. processAppChanged then takes each list, puts a fresh empty one in its place,
 * and schedules callback tasks that bind it. If the workspace is not loaded, the loader is running
 * or the user is locked, the taken list is queued as a PendingPackageUpdatedTask instead of being
 * bound.
 */
package com.huawei.android.launcher.productive.model;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.HwCustLauncherModel;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.globalsearch.AllAppsProvider;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.PcDragController;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcRightTopMarkUpdaterManager;
import com.huawei.android.launcher.productive.download.PcAllIdleAppsList;
import com.huawei.android.launcher.productive.download.PcDownloadCutManager;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.FlagOp;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.string.StringFilter;
import com.huawei.android.os.UserHandleEx;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance handles one op for one user and fixed package names; only mNeedUpdateIconNumber is
 * not final.
 */
public class PcPackageUpdatedTask extends PcBaseModelUpdateTask {
    /**
     * Handled codes are 1 and 5 (add), 2 (update), 3 (remove, then the same work as 4), 4, 6, 7
     * and 8 (set or clear flag 4), and 9 (set or clear flag 8); any other value changes nothing in
     * handleOperation.
     */
    private final int mOp;

    private final String[] mPackages;

    private final UserHandleCompat mUser;

    private final HwCustLauncher mCustLauncher;

    /**
     * When true, execute skips bindPackagesUpdated and modified shortcuts go to
     * customizeAppsUpdated instead of bindAppsAddedOrUpdated; the value is also carried into a
     * queued pending task.
     */
    private boolean mNeedUpdateIconNumber = false;

    public PcPackageUpdatedTask(int op, UserHandleCompat user, boolean needUpdateIconNumber, String[] packages) {
        this.mOp = op;
        this.mUser = user;
        // The array is cloned, so later writes to the caller's array do not change what this task
        // processes.
        this.mPackages = packages.clone();
        // The lookup may yield null; handleOpAddAction and handleOpUnavailable both check for null
        // before using it.
        this.mCustLauncher = HwCustManager.getInstance()
                .getHwCustObj(HwCustLauncher.class, new Object[]{LauncherApplication.getActiveInstance()});
        this.mNeedUpdateIconNumber = needUpdateIconNumber;
    }

    /**
     * Same as the full constructor with needUpdateIconNumber set to false.
     */
    public PcPackageUpdatedTask(int op, UserHandleCompat user, String[] packages) {
        this(op, user, false, packages);
    }

    @Override
    public void execute(LauncherApplication app, PcAllIdleAppsList allIdleAppsList, BgDataModel dataModel) {
        if (mPackages == null || app == null) {
            Logger.err("PcPackageUpdatedTaskexecute.params is null.app:" + app);
            return;
        }

        Logger.info("PcPackageUpdatedTaskexecute");
        Logger.info("PcPackageUpdatedTaskallIdleAppsList" + allIdleAppsList.removed.size());

        final String[] packages = mPackages;
        final IconCache iconCache = app.getIconCache();
        Logger.info("PcPackageUpdatedTask", "PackageUpdatedTask Op : " + mOp);
        // handleOperation must run before processAppChanged, because it fills the lists that
        // processAppChanged takes and binds.
        handleOperation(app, allIdleAppsList, packages, iconCache);
        Logger.info("PcPackageUpdatedTask", "processAppChanged begin");
        processAppChanged(app, allIdleAppsList, packages, iconCache);
        Logger.info("PcPackageUpdatedTask", "processAppChanged end");
        // Only packages[0] reaches the HwRead and HiApk bindings. For example, op 3 with {"a",
        // "b"} calls bindHwReadAddOrRemove("a", false) and bindHiApkAddOrRemove("a"). Op 2 calls
        // bindHwReadUpdate instead, and isAdd is true only for ops 1 and 5.
        scheduleCallbackTask((LauncherModel.Callbacks callbacks) -> {
            if (!mNeedUpdateIconNumber) {
                callbacks.bindPackagesUpdated();
            }
            // An empty package array still gets bindPackagesUpdated above, but it skips the
            // data-set notification and the per-package bindings, which would index packages[0].
            if (packages.length == 0) {
                return;
            }
            AllAppsProvider.notifyDataSetChanged();
            int op = mOp;
            if (op == 2) {
                callbacks.bindHwReadUpdate(packages[0]);
            } else {
                boolean isAdd = (op == 1) || (op == 5);
                callbacks.bindHwReadAddOrRemove(packages[0], isAdd);
                callbacks.bindHiApkAddOrRemove(packages[0]);
            }
        });
    }

    private void handleOperation(LauncherApplication app, PcAllIdleAppsList allIdleAppsList, String[] packages,
                                 final IconCache iconCache) {
        FlagOp flagOp = FlagOp.NO_OP;
        // The set removes duplicate names; this filter is used only by ops 7 and 8.
        StringFilter updatedPackages = StringFilter.of(new HashSet<>(Arrays.asList(packages)));
        final CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        // Every list and cache change for the op happens while holding the monitor of the active
        // LauncherApplication instance.
        synchronized (LauncherApplication.getActiveInstance()) {
            switch (mOp) {
                case 1:
                case 5:
                    handleOpAddAction(app, packages, allIdleAppsList, iconCache);
                    break;
                case 2:
                    handleOpUpdateAction(app, packages, cloneAppManager, allIdleAppsList, iconCache);
                    break;
                case 3:
                    handleOpRemoveAction(app, packages, iconCache);
                    // After icons and badges are dropped, download items for the packages are
                    // deleted from the database, and the packages are then removed from the list
                    // in the same way as op 4.
                    PcDownloadCutManager.deleteDownloadItemsFromDatabase(packages, mUser);
                    handleOpUnavailable(packages, allIdleAppsList, app);
                    break;
                case 4:
                    handleOpUnavailable(packages, allIdleAppsList, app);
                    break;
                case 6:
                    handleOpDataClearAction(app, packages, cloneAppManager, allIdleAppsList);
                    break;
                case 7:
                case 8:
                    // 7 suspends and 8 unsuspends the packages via flag 4
                    FlagOp op =
                            mOp == 7 ? FlagOp.addFlag(4)
                                    : FlagOp.removeFlag(4);
                    Logger.info("PcPackageUpdatedTask", "mAllAppsList.(un)suspend " + packages.length);
                    allIdleAppsList.updatePackageFlags(updatedPackages, mUser, op);
                    break;
                case 9:
                    // flag 8 follows the quiet mode state of the user
                    FlagOp flagOpQuiet = UserManagerCompat.getInstance(app).isQuietModeEnabled(mUser) ?
                            FlagOp.addFlag(8) : FlagOp.removeFlag(8);
                    // Quiet mode applies to every package of mUser through matchesAll, whatever
                    // the packages array holds.
                    allIdleAppsList.updatePackageFlags(StringFilter.matchesAll(), mUser, flagOpQuiet);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each of added, removed and modified is taken and replaced by a new CopyOnWriteArrayList, so
     * a later task does not bind the same entries again. The bindings are scheduled in the order
     * added, modified, removed.
     */
    private void processAppChanged(final LauncherApplication app, PcAllIdleAppsList allIdleAppsList, String[] packages,
                                   IconCache iconCache) {
        Logger.info("PcPackageUpdatedTask", "processAppChanged begin");
        List<ShortcutInfo> addedOrUpdateShortcutInfos = null;
        if (allIdleAppsList.added.size() > 0) {
            addedOrUpdateShortcutInfos = handleAppAdded(allIdleAppsList, app);
        }
        List<ShortcutInfo> removedShortcuts = null;
        if (allIdleAppsList.removed.size() > 0) {
            Logger.info("PcPackageUpdatedTask", "allIdleAppsList.removed.size()" + allIdleAppsList.removed.size());
            removedShortcuts = handleAppRemoved(allIdleAppsList, iconCache);
            Logger.info("PcPackageUpdatedTask", "removed.size()" + removedShortcuts.size());
        }
        List<ShortcutInfo> modifiedShortcutInfos = null;
        if (allIdleAppsList.modified.size() > 0) {
            modifiedShortcutInfos = allIdleAppsList.modified;
            allIdleAppsList.modified = new CopyOnWriteArrayList<>();
        }
        // This runs before the callback check, so recent-task data is refreshed even when no
        // launcher is attached.
        PcAppMultiTask.getInstance().updateAppsTask(packages, app.getPackageManager(), true);
        // With no callback, only op 3 writes anything: its package rows are deleted from the
        // database. The added and modified lists already taken here are not bound.
        if (!isLauncherCallBackExists()) {
            deleteItem(app, packages);
            return;
        }
        if (addedOrUpdateShortcutInfos != null && !addedOrUpdateShortcutInfos.isEmpty()) {
            handleAddedCallback(app, addedOrUpdateShortcutInfos);
        }
        if (modifiedShortcutInfos != null && !modifiedShortcutInfos.isEmpty()) {
            handleModifiedCallback(packages, modifiedShortcutInfos, app);
        }
        if (removedShortcuts != null && !removedShortcuts.isEmpty()) {
            Logger.info("PcPackageUpdatedTask", "processAppChanged handleRemovedCallback");
            handleRemovedCallback(removedShortcuts);
        }
        Logger.info("PcPackageUpdatedTask", "processAppChanged end");
    }

    private void handleRemovedCallback(final List<ShortcutInfo> removedShortcuts) {
        // True only for op 4. It reaches bindAppsRemoved only when IS_SUPPORT_INSTALL_IN_SD is
        // set.
        final boolean removed = mOp == 4;
        Logger.info("PcPackageUpdatedTask", "handleRemovedCallback");
        scheduleCallbackTask((LauncherModel.Callbacks callbacks) -> {
            // The loading state is checked when the callback task runs, not when it is scheduled,
            // so a load that starts in between still sends the shortcuts to the pending list.
            if (!hasLoadWorkspace() || isLoaderTaskRunning()) {
                this.addTaskToPendingList(new PcLauncherModel.PendingPackageUpdatedTask(mOp, removedShortcuts));
                Logger.info("PcPackageUpdatedTask", "Launcher is probably loading, Update later");
            } else {
                Logger.info("PcPackageUpdatedTask", "handleRemovedCallback callbacks1 begin");
                callbacks.bindAppsRemoved(removedShortcuts,
                        (RoPropConstant.IS_SUPPORT_INSTALL_IN_SD && removed), 0);
                Logger.info("PcPackageUpdatedTask", "handleRemovedCallback callbacks1 end");
            }
        });
    }

    private void handleModifiedCallback(final String[] packages, final List<ShortcutInfo> modifiedShortcuts,
                                        final Context context) {
        for (ShortcutInfo shortcutInfo : modifiedShortcuts) {
            Logger.info("PcPackageUpdatedTask", "shortcutInfo.title = " + shortcutInfo.toString());
        }
        scheduleCallbackTask((LauncherModel.Callbacks callbacks) -> {
            // Binding needs a loaded workspace, an idle loader and an unlocked current user.
            // Otherwise the shortcuts, packages and icon-number flag are queued so the update can
            // be applied later.
            boolean userUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(context);
            if (hasLoadWorkspace()
                    && !isLoaderTaskRunning()
                    && userUnlock) {
                if (mNeedUpdateIconNumber) {
                    callbacks.customizeAppsUpdated(modifiedShortcuts);
                } else {
                    callbacks.bindAppsAddedOrUpdated(modifiedShortcuts);
                    handleRemoveBadgeAfterUpdate(callbacks, modifiedShortcuts);
                }
            } else {
                this.addTaskToPendingList(new PcLauncherModel.PendingPackageUpdatedTask(mOp, modifiedShortcuts,
                        packages, mNeedUpdateIconNumber));
                Logger.info("PcPackageUpdatedTask", "Launcher is probably loading or user is locked: "
                        + (!userUnlock) + ", Update later");
            }
        });
    }

    private void handleRemoveBadgeAfterUpdate(LauncherModel.Callbacks callbacks, final List<ShortcutInfo> modifiedShortcuts){
        // Only the first shortcut's reset-badge flag is checked. It is cleared before the whole
        // list is sent to customizeAppsUpdated, so the same list does not trigger the badge reset
        // again.
        if(modifiedShortcuts.size() > 0 && modifiedShortcuts.get(0).isResetBadge()){
            modifiedShortcuts.get(0).setIsResetBadge(false);
            callbacks.customizeAppsUpdated(modifiedShortcuts);
            Logger.info("PcPackageUpdatedTask", "handleRemoveBadgeAfterUpdate after update cm:"
                    + modifiedShortcuts.get(0).mIntent );
        }
    }

    private void handleAddedCallback(final Context context, final List<ShortcutInfo> addedOrUpdateShortcutInfos) {
        // Computed on the calling thread before scheduling. Op 5 is always true, op 2 is true only
        // when updateSdAppInfoFromDb returns true for the first shortcut, and every other op is
        // false. get(0) cannot fail because the caller passes only non-empty lists.
        final boolean sdCardStateChange =
                (mOp == 5) || ((mOp == 2) && PcModelWriter.updateSdAppInfoFromDb(context,
                        addedOrUpdateShortcutInfos.get(0)));
        scheduleCallbackTask((LauncherModel.Callbacks callbacks) -> {
            // The callbacks object is cast to PcHomeLauncher. If an item drag is running, a toast
            // is shown and the drag is cancelled before any apps are bound.
            PcHomeLauncher hwLauncher = (PcHomeLauncher) callbacks;
            if (hwLauncher != null) {
                PcDragController dragController = hwLauncher.getDragController();
                if (dragController != null && dragController.isDragging()) {
                    LauncherApplication.showToast(hwLauncher, R.string.launcher_not_supported_operation,
                            Toast.LENGTH_LONG);
                    callbacks.cancelDrag();
                }
            }
            boolean userUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(context);
            if (hasLoadWorkspace() && !isLoaderTaskRunning() && userUnlock) {
                callbacks.bindAppsAdded(addedOrUpdateShortcutInfos,
                        (RoPropConstant.IS_SUPPORT_INSTALL_IN_SD && sdCardStateChange));
            } else {
                HwCustLauncherModel custLauncherModel = HwCustManager.getInstance()
                        .getHwCustObj(HwCustLauncherModel.class, new Object[0]);
                // Op 2 is queued as op 1 when the custom model exists and isOrangeMcvEnabled
                // returns true; in every other case the pending task keeps mOp.
                int optype = (((custLauncherModel != null) && custLauncherModel.isOrangeMcvEnabled())
                        && mOp == 2) ? 1 : mOp;
                this.addTaskToPendingList(new PcLauncherModel
                        .PendingPackageUpdatedTask(optype, addedOrUpdateShortcutInfos));
                Logger.info("PcPackageUpdatedTask",
                        "Launcher is probably loading or user is locked: "
                                + (!userUnlock) + ", Update later");
            }
        });
    }

    /**
     * Called only when no launcher callback exists. Ops other than 3 only log the warning.
     */
    private void deleteItem(Context context, String[] packages) {
        Logger.warn("PcPackageUpdatedTaskNobody to tell about the new app. Launcher is probably loading.");
        final int length = packages.length;
        if (mOp == 3) {
            for (int i = 0; i < length; i++) {
                Logger.info("PcPackageUpdatedTask", "OP_REMOVE callback is null, packageName= " + packages[i]);
                PcModelWriter.deleteItemFromDataBasedByPackageName(context, packages[i], mUser);
            }
        }
    }

    private List<ShortcutInfo> handleAppRemoved(PcAllIdleAppsList allIdleAppsList, IconCache iconCache) {
        // The list is taken and replaced before the loop, so the returned list is no longer shared
        // with allIdleAppsList.
        List<ShortcutInfo> removedShortcuts = allIdleAppsList.removed;
        allIdleAppsList.removed = new CopyOnWriteArrayList<>();
        // Each removed item is a ShortcutInfo with a component; its cached icon and dynamic
        // icon are dropped so a reinstall loads fresh ones.
        for (ShortcutInfo shortcutInfo : removedShortcuts) {
            ShortcutInfo workspaceItemInfo = shortcutInfo;
            ComponentName component = workspaceItemInfo.mIntent.getComponent();
            // Each removed shortcut's component is dropped from the icon cache for its own user
            // and from the dynamic icon manager, so a later install starts with no cached icon.
            iconCache.remove(component, ((ItemInfo) workspaceItemInfo).getUser());
            PcDynamicIconManager.removeByComponent(component);
        }
        return removedShortcuts;
    }

    private List<ShortcutInfo> handleAppAdded(PcAllIdleAppsList allIdleAppsList, Context context) {
        List<ShortcutInfo> addedOrUpdateShortcutInfos;
        addedOrUpdateShortcutInfos = allIdleAppsList.added;
        allIdleAppsList.added = new CopyOnWriteArrayList<>();
        // In drawer mode the list is returned as is. Otherwise each shortcut first gets its
        // low-frequency mark set or cleared and is then added to the shared workspace item list.
        if (!LauncherApplication.getLauncherPolicy().isDrawerLauncher()) {
            for (ShortcutInfo shortcutInfo : addedOrUpdateShortcutInfos) {
                addOrRemoveDownloadIcon(shortcutInfo, context);
                PcLauncherModel.getWorkspaceItems().add(shortcutInfo);
            }
        }
        return addedOrUpdateShortcutInfos;
    }

    private void handleOpDataClearAction(Context context, String[] packages, CloneAppManager cloneAppManager,
                                         PcAllIdleAppsList allIdleAppsList) {
        for (String pkg : packages) {
            // Clone status is looked up per package so that updatePackage gets the right
            // UserAppPackage variant.
            boolean isCloneApp = cloneAppManager.isCloneAppByPkg(pkg, mUser);
            allIdleAppsList.updatePackage(context, new UserAppPackage(pkg, mUser, isCloneApp));
        }
    }

    private void handleOpAddAction(Context context, String[] packages, PcAllIdleAppsList allIdleAppsList,
                                   IconCache iconCache) {
        for (String pkg : packages) {
            Logger.info("PcPackageUpdatedTask", "mAllAppsList.addPackage " + pkg);
            allIdleAppsList.addPackage(context, new UserAppPackage(pkg, mUser));
            // A non-empty custom package name only produces a log line here; nothing is reloaded.
            if (mCustLauncher != null && !TextUtils.isEmpty(mCustLauncher.getCustPackageName(pkg))) {
                Logger.info("PcPackageUpdatedTask", "Calling forceReload: caused by: " + pkg);
            }
            iconCache.updateIconsForPkg(pkg, mUser);
        }
    }

    private void handleOpUpdateAction(Context context, String[] packages, CloneAppManager cloneAppManager,
                                      PcAllIdleAppsList allIdleAppsList, IconCache iconCache) {
        for (String pkg : packages) {
            Logger.info("PcPackageUpdatedTask", "mAllAppsList.updatePackage " + pkg);
            boolean isCloneApp = cloneAppManager.isCloneAppByPkg(pkg, mUser);
            // For each package, the resource icon cache entry is cleared and the package's icons
            // refreshed before the list entry is updated.
            iconCache.removeResourceIconCache(context, new UserAppPackage(pkg, mUser, isCloneApp));
            iconCache.updateIconsForPkg(pkg, mUser);
            allIdleAppsList.updatePackage(context, new UserAppPackage(pkg, mUser, isCloneApp));
        }
    }

    private void handleOpUnavailable(String[] packages, PcAllIdleAppsList allIdleAppsList, Context context) {
        for (String pkg : packages) {
            Logger.info("PcPackageUpdatedTask", "mAllAppsList.removePackage " + pkg);
            // "com.android.stk" is never removed from the list, but its custom-package handling
            // below still runs.
            if (!"com.android.stk".equalsIgnoreCase(pkg)) {
                allIdleAppsList.removePackage(context, new UserAppPackage(pkg, mUser));
            }
            if (mCustLauncher == null) {
                Logger.warn("PcPackageUpdatedTask", "mCustLauncher is null.");
            } else {
                // For a package with a non-empty custom name, needToShowAfterUninstall is called
                // with that name.
                String packageName = mCustLauncher.getCustPackageName(pkg);
                if (!TextUtils.isEmpty(packageName)) {
                    mCustLauncher.needToShowAfterUninstall(packageName);
                }
            }
        }
    }

    private void handleOpRemoveAction(Context context, String[] packages, IconCache iconCache) {
        // The numeric user id is the key for both the badge map lookup and the badge observer
        // removal.
        int userId = UserHandleEx.getIdentifier(mUser.getUser());
        for (String pkg : packages) {
            if (RightTopMarkUpdaterManager.isPackageExistInHashMap(pkg, userId)) {
                // A badge row is deleted from the database only when the map holds an entry for
                // the package and user. The observer removal and icon removal below run for every
                // package.
                PcModelWriter.deleteBadgeItem(context, pkg, userId);
            }
            PcRightTopMarkUpdaterManager.deleteBadgeObserver(pkg, userId);
            ((BaseIconCache) iconCache).removeIconsForPkg(pkg, mUser.getUser());
        }
    }

    private void addOrRemoveDownloadIcon(ShortcutInfo shortcutInfo, Context context) {
        // The low-frequency flag is set from isStubApp, and the mark icon is then added or removed
        // according to that flag.
        if (LowFrequencyAppManager.getInstance().isStubApp(context, shortcutInfo.componentName)) {
            shortcutInfo.setIsFrequencyApp(true);
        } else {
            shortcutInfo.setIsFrequencyApp(false);
        }
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                "add_low_frequency_mark_flag");
    }

    @Override
    public String toString() {
        // Prints the op code and the package array, for example "Op:3 packages:[a, b]".
        return "Op:" + mOp + " packages:" + Arrays.toString(mPackages);
    }
}
