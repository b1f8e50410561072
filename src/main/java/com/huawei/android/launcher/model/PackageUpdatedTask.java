/*
 * Applies one package change for one user to the launcher's app model, then reports the result to
 * the UI callbacks. execute first runs handleOperation, which picks a branch by mOperation while
 * holding the active LauncherApplication's lock and fills the added, removed and modified lists of
 * AllIdleAppsList. processAppChanged then takes those lists, putting fresh empty lists in their
 * place, and schedules bind callbacks. When the workspace is not loaded, the loader is running or,
 * for adds and modifications, the user is locked, a PendingPackageUpdatedTask is queued instead.
 * Last, execute schedules the combined-shortcut removal and the package-level binds, so
 * handleOperation must run before processAppChanged reads the lists.
 */
package com.huawei.android.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.HwCustLauncherModel;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.globalsearch.AllAppsProvider;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.FlagOp;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.string.StringFilter;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hsl.HslAppManager;
import com.huawei.launcher.cust.shortcut.ShortcutReplaceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class PackageUpdatedTask extends BaseModelUpdateTask {
    /**
     * When true, modified apps go to customizeAppsUpdated instead of bindAppsAddedOrUpdated, and
     * the final bindPackagesUpdated call in execute is skipped.
     */
    private boolean mNeedUpdateIconNumber = false;

    /**
     * Per-package ids that are read only when the array is exactly as long as mPackages; otherwise
     * every package is added with -1.
     */
    private final long[] mFavoriteIds;

    /**
     * Selects the branch in handleOperation and in every callback. Values 1 through 9 and 13 to 15
     * are handled there; any other value reaches handleRemoveIcon, which does nothing for it.
     */
    private final int mOperation;

    /**
     * A copy of the caller's array, so later changes to that array do not affect this task; index
     * 0 is the package reported to the bindHwRead and bindHiApk callbacks.
     */
    private final String[] mPackages;

    private final UserHandleCompat mUser;

    /**
     * May be null when no customization object is registered; each use checks it first.
     */
    private final HwCustLauncher mCustLauncher;

    /**
     * Uses no icon-number flag and no favorite ids.
     */
    public PackageUpdatedTask(int operation, UserHandleCompat user, String[] packages) {
        this(operation, user, false, packages);
    }

    /**
     * Uses no icon-number flag; ids are matched to packages by index.
     */
    public PackageUpdatedTask(int operation, UserHandleCompat user, String[] packages, long[] favoriteIds) {
        this(operation, user, false, packages, favoriteIds);
    }

    /**
     * Uses no favorite ids, so each added package gets -1.
     */
    public PackageUpdatedTask(int operation, UserHandleCompat user, boolean needUpdateIconNumber, String[] packages) {
        this(operation, user, needUpdateIconNumber, packages, null);
    }

    /**
     * packages must be non-null because it is cloned; favoriteIds may be null.
     */
    public PackageUpdatedTask(int operation, UserHandleCompat user, boolean needUpdateIconNumber,
                              String[] packages, long[] favoriteIds) {
        this.mOperation = operation;
        this.mUser = user;
        this.mPackages = (String[]) packages.clone();
        this.mFavoriteIds = favoriteIds != null ? (long[]) favoriteIds.clone() : null;
        // The customization lookup uses the active application instance, so the task should be
        // built after that instance exists.
        this.mCustLauncher =
            (HwCustLauncher) HwCustManager.getInstance().getHwCustObj(HwCustLauncher.class,
                    LauncherApplication.getActiveInstance());
        this.mNeedUpdateIconNumber = needUpdateIconNumber;
    }

    /**
     * Runs in three stages: change the model, publish the added, modified and removed shortcuts,
     * then schedule the package-level binds. Every UI work is scheduled through
     * scheduleCallbackTask, not run here.
     */
    @Override
    public void execute(LauncherApplication launcherApp, AllIdleAppsList allAppsList, BgDataModel dataModel) {
        if (this.mPackages == null || launcherApp == null) {
            Logger.err("PackageUpdatedTask", "execute.params is null.app:" + launcherApp);
            return;
        }
        // The icon cache is passed down so the add, update, remove and replace branches can
        // refresh or drop the icons of each package.
        IconCache iconCache = launcherApp.getIconCache();
        Context context = launcherApp;
        Logger.info("PackageUpdatedTask",
                String.format(Locale.ENGLISH, "PackageUpdatedTask operation : %d", Integer.valueOf(this.mOperation)));
        // Must run first: it fills allAppsList.added, removed and modified, which
        // processAppChanged takes next.
        handleOperation(context, allAppsList, this.mPackages, this.mFavoriteIds, iconCache);
        processAppChanged(context, allAppsList, this.mPackages, iconCache);
        // Schedules its own callback; the list of packages to remove is computed when that
        // callback runs.
        checkRemoveCombShortcut(launcherApp);
        // bindPackagesUpdated is skipped for icon-number updates. Only the first package is
        // reported after that. For example, operation 5 with ["a","b"] calls
        // bindHwReadAddOrRemove("a", true) and then bindHiApkAddOrRemove("a"); operation 3 passes
        // false; operation 2 calls only bindHwReadUpdate("a").
        scheduleCallbackTask((LauncherModel.Callbacks cb) -> {
            if (!this.mNeedUpdateIconNumber) {
                cb.bindPackagesUpdated();
            }
            // An empty package array stops here, so mPackages[0] below is always in range.
            if (this.mPackages.length == 0) {
                return;
            }
            AllAppsProvider.notifyDataSetChanged();
            if (this.mOperation == 2) {
                cb.bindHwReadUpdate(this.mPackages[0]);
                return;
            }
            boolean isAdd = true;
            // Only operations 1 and 5 count as an add; every other operation that gets here
            // reports a removal.
            if (!(this.mOperation == 1 || this.mOperation == 5)) {
                isAdd = false;
            }
            cb.bindHwReadAddOrRemove(this.mPackages[0], isAdd);
            cb.bindHiApkAddOrRemove(this.mPackages[0]);
        });
    }

    /**
     * The package list is built inside the callback, so for operation 2 the activity query runs
     * when the callback runs, not when it is scheduled.
     */
    private void checkRemoveCombShortcut(LauncherApplication app) {
        scheduleCallbackTask(
            (LauncherModel.Callbacks callbacks) -> callbacks.removeCombShortcut(getRemoveCombShortcutPackages(app), mUser));
    }

    /**
     * Operations 3, 4 and 13 return every package as a fixed-size list view of mPackages.
     * Operation 15 maps each package to the local package of its removable-icon info and drops
     * packages without info. Operation 2 keeps only packages that have no activities for mUser.
     * For example, ["x","y"] where only y lists no activities gives ["y"]. Any other operation, or
     * an empty array, gives an empty list.
     */
    private List<String> getRemoveCombShortcutPackages(LauncherApplication app) {
        ArrayList<String> comboPackageList = new ArrayList<>(1);
        if (this.mPackages != null && this.mPackages.length != 0) {
            int i = this.mOperation;
            if (i == 3 || i == 4) {
                return Arrays.asList(this.mPackages);
            }
            if (i == 13) {
                return Arrays.asList(this.mPackages);
            }
            if (i == 15) {
                return
                        Arrays.stream(this.mPackages)
                                .map((String str) -> RemovableIconManager.getInstance(app).getIconInfo(str))
                                .filter(
                                        (Optional<RemovableIconInfo> optional) -> optional.isPresent())
                                .map(
                                        (Optional<RemovableIconInfo> optional) -> optional.get())
                                .map((RemovableIconInfo info) -> info.getLocalPackage())
                                .collect(Collectors.toList());
            }
            if (i != 2) {
                return comboPackageList;
            }
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(app);
            for (String packageName : this.mPackages) {
                if (CollectionUtil.isListEmpty(launcherApps.getActivityList(packageName, this.mUser))) {
                    comboPackageList.add(packageName);
                }
            }
            return comboPackageList;
        }
        return comboPackageList;
    }

    /**
     * The branch runs while holding the lock of the active LauncherApplication, so model changes
     * from other holders of that lock do not interleave with it. Operations 1, 5 and 14 share the
     * add path. pkgSet is used only by operations 7 and 8.
     */
    private void handleOperation(Context launcherApp, AllIdleAppsList allAppsList, String[] pkgs, long[] favoriteIds,
                                 IconCache iconCache) {
        FlagOp flagOp;
        HashSet<String> pkgSet = new HashSet<>(Arrays.asList(pkgs));
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        synchronized (LauncherApplication.getActiveInstance()) {
            int i = this.mOperation;
            if (i == 1) {
                handleOpAddAction(launcherApp, pkgs, favoriteIds, allAppsList, iconCache);
            } else if (i == 2) {
                handleOpUpdateAction(launcherApp, pkgs, cloneAppManager, allAppsList, iconCache);
            } else if (i == 3) {
                // The order is: drop badges and cached icons, delete download rows, then remove
                // the packages from the app list, which fills allAppsList.removed for
                // processAppChanged.
                handleOpRemoveAction(launcherApp, pkgs, iconCache);
                DownloadCutManager.deleteDownloadItemsFromDatabase(pkgs, this.mUser);
                handleOpUnavailable(pkgs, allAppsList, launcherApp);
            } else if (i != 14) {
                switch (i) {
                case 5:
                    handleOpAddAction(launcherApp, pkgs, favoriteIds, allAppsList, iconCache);
                    break;
                case 6:
                    handleOpDataClearAction(launcherApp, pkgs, cloneAppManager, allAppsList);
                    break;
                case 7:
                case 8:
                    // Cases 7 and 8 share one body: 7 adds flag 4 to the matching packages and 8
                    // removes it.
                    if (this.mOperation == 7) {
                        flagOp = FlagOp.addFlag(4);
                    } else {
                        flagOp = FlagOp.removeFlag(4);
                    }
                    Logger.info("PackageUpdatedTask",
                            String.format(Locale.ENGLISH, "mAllAppsList.(un)suspend  %d", Integer.valueOf(pkgs.length)));
                    StringFilter of = StringFilter.of(pkgSet);
                    allAppsList.updatePackageFlags(of, this.mUser, flagOp);
                    break;
                case 9:
                    // Operation 9 ignores pkgs: every package of mUser is matched, and flag 8 is
                    // set when quiet mode is on for that user and cleared when it is off.
                    if (UserManagerCompat.getInstance(launcherApp).isQuietModeEnabled(this.mUser)) {
                        flagOp = FlagOp.addFlag(8);
                    } else {
                        flagOp = FlagOp.removeFlag(8);
                    }
                    allAppsList.updatePackageFlags(StringFilter.matchesAll(), this.mUser, flagOp);
                    break;
                default:
                    handleRemoveIcon(launcherApp, allAppsList, pkgs, iconCache);
                    break;
                }
            } else {
                handleOpAddAction(launcherApp, pkgs, favoriteIds, allAppsList, iconCache);
            }
        }
    }

    /**
     * Handles operations 4, 13 and 15 only; any other value that reaches the default case changes
     * nothing.
     */
    private void handleRemoveIcon(Context launcherApp, AllIdleAppsList allAppsList, String[] pkgs, IconCache iconCache) {
        int i = this.mOperation;
        if (i == 4) {
            handleOpUnavailable(pkgs, allAppsList, launcherApp);
        } else if (i == 13) {
            handleOpRemoveIcon(launcherApp, pkgs, allAppsList);
        } else if (i == 15) {
            handleOpReplaceLocal(launcherApp, pkgs, allAppsList, iconCache);
        }
    }

    /**
     * Each non-empty list is taken from allAppsList and replaced by a fresh empty list, so this
     * task owns the taken list and later changes go to the new one. Callbacks are scheduled in
     * this order: added, modified, removed.
     */
    private void processAppChanged(Context launcherApp, AllIdleAppsList allAppsList, String[] pkgs,
                                   IconCache iconCache) {
        List<ShortcutInfo> addedShortcutsFinal = null;
        List<ShortcutInfo> removedShortcutsFinal = null;
        List<ShortcutInfo> modifiedFinal = null;
        if (allAppsList.added.size() > 0) {
            addedShortcutsFinal = handleAppAdded(allAppsList, launcherApp);
        }
        if (allAppsList.removed.size() > 0) {
            removedShortcutsFinal = handleAppRemoved(allAppsList, iconCache);
        }
        if (allAppsList.modified.size() > 0) {
            modifiedFinal = allAppsList.modified;
            allAppsList.modified = new CopyOnWriteArrayList<>();
        }
        // The multi-task update runs for every operation, before the callback check, so it still
        // happens when no launcher is attached.
        AppMultiTask.getInstance().updateAppsTask(pkgs, launcherApp.getPackageManager(), true);
        // With no launcher callbacks, the lists already taken above are dropped, and only
        // operation 3 touches the database, through deleteItem.
        if (!isLauncherCallBackExists()) {
            deleteItem(launcherApp, pkgs);
            return;
        }
        if (addedShortcutsFinal != null && !addedShortcutsFinal.isEmpty()) {
            handleAddedCallback(launcherApp, addedShortcutsFinal);
        }
        if (modifiedFinal != null && !modifiedFinal.isEmpty()) {
            handleModifiedCallback(pkgs, modifiedFinal, launcherApp);
        }
        if (removedShortcutsFinal != null && !removedShortcutsFinal.isEmpty()) {
            handleRemovedCallback(launcherApp, removedShortcutsFinal);
        }
    }

    /**
     * isUnavailable is read before scheduling. The third bind argument is 2 only for operation 13
     * when checkCurrentLauncherType returns true, and 0 otherwise. If the workspace is not loaded
     * yet or the loader is running, the removal is queued as a pending task instead.
     */
    private void handleRemovedCallback(Context launcherApp, List<ShortcutInfo> removedShortcutsFinal) {
        boolean isUnavailable = this.mOperation == 4;
        scheduleCallbackTask((LauncherModel.Callbacks cb) -> {
            if (hasLoadWorkspace() && !isLoaderTaskRunning()) {
                cb.bindAppsRemoved(removedShortcutsFinal,
                        RoPropConstant.IS_SUPPORT_INSTALL_IN_SD && isUnavailable,
                        this.mOperation == 13 && RemovableIconManager.getInstance(launcherApp).checkCurrentLauncherType() ? 2 : 0);
                if (this.mCustLauncher != null && this.mCustLauncher.isNeedReload()) {
                    this.mCustLauncher.startReload(this.mModel);
                }
                return;
            }
            addTaskToPendingList(new PendingPackageUpdatedTask(this.mOperation, removedShortcutsFinal));
            Logger.info("PackageUpdatedTask", "Launcher is probably loading, Update later");
        });
    }

    /**
     * Each shortcut is logged before scheduling. The unlock check is made inside the callback, so
     * it uses the user's state when the callback runs. The pending task keeps pkgs and the
     * icon-number flag so that it can later take the same branch.
     */
    private void handleModifiedCallback(String[] pkgs, List<ShortcutInfo> modifiedFinal, Context launcherApp) {
        for (ShortcutInfo info : modifiedFinal) {
            Logger.info("PackageUpdatedTask",
                    String.format(Locale.ENGLISH, "shortcutInfo.title = %s", info.toString()));
        }
        scheduleCallbackTask((LauncherModel.Callbacks cb) -> {
            boolean isUserUnlocked = TranslateLauncherDatabases.isCurrentUserUnlock(launcherApp);
            if (hasLoadWorkspace() && !isLoaderTaskRunning() && isUserUnlocked) {
                if (this.mNeedUpdateIconNumber) {
                    cb.customizeAppsUpdated(modifiedFinal);
                } else {
                    cb.bindAppsAddedOrUpdated(modifiedFinal);
                    handleRemoveBadgeAfterUpdate(cb, modifiedFinal);
                }
                return;
            }
            addTaskToPendingList(new PendingPackageUpdatedTask(this.mOperation, modifiedFinal, pkgs,
                    this.mNeedUpdateIconNumber));
            Logger.info("PackageUpdatedTask",
                    String.format(Locale.ENGLISH, "Launcher is probably loading or user is locked: %b, Update later",
                            !isUserUnlocked));
        });
    }

    /**
     * Only the first shortcut's reset-badge flag is checked. The flag is cleared before the second
     * customizeAppsUpdated call so that a later update does not reset the badge again.
     */
    private void handleRemoveBadgeAfterUpdate(LauncherModel.Callbacks cb, List<ShortcutInfo> modifiedFinal) {
        if (modifiedFinal.size() > 0 && modifiedFinal.get(0).isResetBadge()) {
            modifiedFinal.get(0).setIsResetBadge(false);
            cb.customizeAppsUpdated(modifiedFinal);
            Logger.info("PackageUpdatedTask", String.format(Locale.ENGLISH,
                    "handleRemoveBadgeAfterUpdate after update cm:%s", modifiedFinal.get(0).mIntent));
        }
    }

    /**
     * isSdInstall is true for operation 5, or for operation 2 when updateSdAppInfoFromDb returns
     * true for the first added shortcut. It is worked out now, not in the callback, and it is
     * passed to bindAppsAdded only when IS_SUPPORT_INSTALL_IN_SD is set.
     */
    private void handleAddedCallback(Context launcherApp, List<ShortcutInfo> addedShortcutsFinal) {
        boolean isSdInstall = false;
        if (this.mOperation == 5) {
            isSdInstall = true;
        } else if (this.mOperation == 2 &&
                ModelWriter.updateSdAppInfoFromDb(launcherApp, addedShortcutsFinal.get(0))) {
            isSdInstall = true;
        }
        boolean sdInstallFlag = isSdInstall;
        scheduleCallbackTask((LauncherModel.Callbacks cb) -> {
            // A drag in progress is cancelled, with a toast, before anything is bound.
            Launcher mLauncher = (Launcher) cb;
            if (mLauncher != null &&
                    mLauncher.getDragController() != null &&
                    mLauncher.getDragController().isDragging()) {
                LauncherApplication.showToast(R.string.cannot_drag_message_toast, 1);
                cb.cancelDrag();
            }
            boolean isUserUnlocked = TranslateLauncherDatabases.isCurrentUserUnlock(launcherApp);
            if (hasLoadWorkspace() &&
                    !isLoaderTaskRunning() &&
                    isUserUnlocked) {
                cb.bindAppsAdded(addedShortcutsFinal, RoPropConstant.IS_SUPPORT_INSTALL_IN_SD && sdInstallFlag);
                if (this.mCustLauncher != null && this.mCustLauncher.isNeedReload()) {
                    this.mCustLauncher.startReload(this.mModel);
                }
                return;
            }
            // A queued operation 2 is stored as operation 1 when HwCustLauncherModel is present
            // and isOrangeMcvEnabled returns true; every other operation is queued unchanged.
            int tempOperate = this.mOperation;
            HwCustLauncherModel custModel = HwCustManager.getInstance().getHwCustObj(HwCustLauncherModel.class);
            if (custModel != null && custModel.isOrangeMcvEnabled() && this.mOperation == 2) {
                tempOperate = 1;
            }
            addTaskToPendingList(new PendingPackageUpdatedTask(tempOperate, addedShortcutsFinal));
            Logger.info("PackageUpdatedTask",
                    String.format(Locale.ENGLISH, "Launcher is probably loading or user is locked: %b, Update later",
                            !isUserUnlocked));
        });
    }

    /**
     * Only operation 3 deletes database rows, one call per package. Other operations only log the
     * warning.
     */
    private void deleteItem(Context launcherApp, String[] pkgs) {
        Logger.warn("PackageUpdatedTask", "Nobody to tell about the new app. Launcher is probably loading.");
        if (this.mOperation == 3) {
            int length = pkgs.length;
            for (int i = 0; i < length; i++) {
                Logger.info("PackageUpdatedTask",
                        String.format(Locale.ENGLISH, "OP_REMOVE callback is null, packageName= %s", pkgs[i]));
                ModelWriter.deleteItemFromDataBasedByPackageName(launcherApp, pkgs[i], this.mUser);
            }
        }
    }

    /**
     * For operation 13 the icon-cache entries of the removed shortcuts are kept; dynamic icons are
     * removed for every operation.
     */
    private List<ShortcutInfo> handleAppRemoved(AllIdleAppsList allAppsList, IconCache iconCache) {
        List<ShortcutInfo> removedShortcutsFinal = allAppsList.removed;
        allAppsList.removed = new CopyOnWriteArrayList<>();
        for (ShortcutInfo si : removedShortcutsFinal) {
            ComponentName componentName = si.mIntent.getComponent();
            if (this.mOperation != 13) {
                iconCache.remove(componentName, si.getUser());
            }
            DynamicIconManager.removeByComponent(componentName);
        }
        return removedShortcutsFinal;
    }

    /**
     * checkReplaceShortcut runs on the list before the swap. On a drawer launcher the list is
     * returned without stub marks, type data or a place in the workspace items.
     */
    private List<ShortcutInfo> handleAppAdded(AllIdleAppsList allAppsList, Context launcherApp) {
        List<ShortcutInfo> addedShortcutsFinal = allAppsList.added;
        ShortcutReplaceHelper.checkReplaceShortcut(addedShortcutsFinal);
        allAppsList.added = new CopyOnWriteArrayList<>();
        if (!LauncherApplication.getLauncherPolicy().isDrawerLauncher()) {
            for (ShortcutInfo si : addedShortcutsFinal) {
                addOrRemoveStubIcon(si, launcherApp);
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(si);
                LauncherModel.getWorkspaceItems().add(si);
            }
        }
        return addedShortcutsFinal;
    }

    /**
     * For each package: delete its badge, reset its customized data, reset the unread number when
     * it is a clone app, then update it in the app list. The clone flag is passed on so the app
     * list can tell the clone entry apart.
     */
    private void handleOpDataClearAction(Context launcherApp, String[] pkgs, CloneAppManager cloneAppManager,
                                         AllIdleAppsList allAppsList) {
        int userId = UserHandleEx.getIdentifier(this.mUser.getUser());
        int length = pkgs.length;
        for (int i = 0; i < length; i++) {
            String pkg = pkgs[i];
            ModelWriter.deleteBadgeItem(launcherApp, pkg, userId);
            RightTopMarkUpdaterManager.resetCustomizeAppData(launcherApp, pkg, userId);
            Logger.info("PackageUpdatedTask", String.format(Locale.ENGLISH, "mAllAppsList.updatePackage %s", pkg));
            boolean isCust = cloneAppManager.isCloneAppByPkg(pkg, this.mUser);
            if (isCust) {
                cloneAppManager.resetUnreadNumber(Launcher.getLauncher(), pkg);
            }
            allAppsList.updatePackage(launcherApp, new UserAppPackage(pkg, this.mUser, isCust));
        }
    }

    /**
     * favoriteIds are matched by index only when the two arrays have the same length. For example,
     * 2 packages with 1 id give -1 for both. recoverIcon runs before addPackage, and the icons are
     * refreshed after the package is added.
     */
    private void handleOpAddAction(Context launcherApp, String[] pkgs, long[] favoriteIds, AllIdleAppsList allAppsList,
                                   IconCache iconCache) {
        for (int i = 0; i < pkgs.length; i++) {
            String pkg = pkgs[i];
            long favoriteId = -1;
            if (favoriteIds != null && favoriteIds.length == pkgs.length) {
                favoriteId = favoriteIds[i];
            }
            Logger.info("PackageUpdatedTask", String.format(Locale.ENGLISH, "mAllAppsList.addPackage %s", pkg));
            RemovableIconManager.getInstance(launcherApp).recoverIcon(pkg, "on package added");
            allAppsList.addPackage(launcherApp, new UserAppPackage(pkg, this.mUser), favoriteId);
            // When a customized package name exists, only a log line is written here.
            if (!(this.mCustLauncher == null || TextUtils.isEmpty(this.mCustLauncher.getCustPackageName(pkg)))) {
                Logger.info("PackageUpdatedTask",
                        String.format(Locale.ENGLISH, "Calling forceReload: caused by: %s", pkg));
            }
            iconCache.updateIconsForPkg(pkg, this.mUser);
        }
    }

    /**
     * Each package from the array is mapped to the local package in its removable-icon info.
     * Packages with no info give an empty name, which handleReplacePackages then skips.
     */
    private void handleOpReplaceLocal(Context launcher, String[] pkgs, AllIdleAppsList allAppsList, IconCache iconCache) {
        if (launcher == null || pkgs == null || allAppsList == null) {
            Logger.warn("PackageUpdatedTask", "handleOpReplaceLocal: get invalid inputs");
            return;
        }
        int length = pkgs.length;
        for (int i = 0; i < length; i++) {
            String onlinePackage = pkgs[i];
            String localPackage =
                    RemovableIconManager.getInstance(launcher).getIconInfo(onlinePackage).map(
                            (RemovableIconInfo info) -> info.getLocalPackage()).orElse("");
            Logger.info("PackageUpdatedTask", "handleOpReplaceLocal: onlinePackage %s", onlinePackage);
            handleReplacePackages(launcher, localPackage, onlinePackage, allAppsList, iconCache);
        }
    }

    /**
     * The order is: drop the local package's resource icons, refresh the icons of the new package,
     * replace the package in the app list, then remove matching recent icons found in the app
     * list's removed and modified entries, which processAppChanged takes next.
     */
    private void handleReplacePackages(Context launcher, String localPackage, String onlinePackage,
                                       AllIdleAppsList allAppsList, IconCache iconCache) {
        if (TextUtils.isEmpty(localPackage) || TextUtils.isEmpty(onlinePackage)) {
            Logger.info("PackageUpdatedTask", "handleReplacePackages: get invalid packages");
            return;
        }
        Logger.info("PackageUpdatedTask",
                String.format(Locale.ENGLISH, "handleReplacePackages: srcPackage %s", localPackage));
        iconCache.removeResourceIconCache(launcher, new UserAppPackage(localPackage, this.mUser));
        iconCache.updateIconsForPkg(onlinePackage, this.mUser);
        allAppsList.replacePackage(launcher, new UserAppPackage(localPackage, this.mUser), onlinePackage);
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(Launcher.getLauncher(), allAppsList.removed, false);
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(Launcher.getLauncher(), allAppsList.modified, false);
        AppNameCache.removeItem(localPackage);
    }

    /**
     * The clone check decides which UserAppPackage is built. Its cached resource icon is dropped
     * before updateIconsForPkg so the refresh does not reuse it, and the cached app name is
     * cleared after the update.
     */
    private void handleOpUpdateAction(Context launcherApp, String[] pkgs, CloneAppManager cloneAppManager,
                                      AllIdleAppsList allAppsList, IconCache iconCache) {
        for (String pkg : pkgs) {
            Logger.info("PackageUpdatedTask", String.format(Locale.ENGLISH, "mAllAppsList.updatePackage %s", pkg));
            boolean isCust = cloneAppManager.isCloneAppByPkg(pkg, this.mUser);
            iconCache.removeResourceIconCache(launcherApp, new UserAppPackage(pkg, this.mUser, isCust));
            iconCache.updateIconsForPkg(pkg, this.mUser);
            allAppsList.updatePackage(launcherApp, new UserAppPackage(pkg, this.mUser, isCust));
            AppNameCache.removeItem(pkg);
        }
    }

    /**
     * Removes each package from the app list with mode 0, where handleOpRemoveIcon passes 1. The
     * customized-package step and the HSL uninstall step run only when mCustLauncher is not null.
     */
    private void handleOpUnavailable(String[] pkgs, AllIdleAppsList allAppsList, Context launcherApp) {
        for (String pkg : pkgs) {
            Logger.info("PackageUpdatedTask", String.format(Locale.ENGLISH, "mAllAppsList.removePackage %s", pkg));
            allAppsList.removePackage(launcherApp, new UserAppPackage(pkg, this.mUser), 0);
            if (this.mCustLauncher != null) {
                String custPkg = this.mCustLauncher.getCustPackageName(pkg);
                if (!TextUtils.isEmpty(custPkg)) {
                    this.mCustLauncher.needToShowAfterUninstall(custPkg);
                }
                if (HslAppManager.isSupportHsl() && pkg.contains("com.huawei.hsl")) {
                    HslAppManager.handleUnInstallAction();
                }
            }
        }
    }

    /**
     * Any null argument stops before anything is removed.
     */
    private void handleOpRemoveIcon(Context launcherApp, String[] pkgs, AllIdleAppsList allAppsList) {
        if (launcherApp == null || pkgs == null || allAppsList == null) {
            return;
        }
        int length = pkgs.length;
        for (int i = 0; i < length; i++) {
            String pkg = pkgs[i];
            Logger.info("PackageUpdatedTask", "handleOpRemoveIcon: mAllAppsList.removePackage %s", pkg);
            allAppsList.removePackage(launcherApp, new UserAppPackage(pkg, this.mUser), 1);
        }
    }

    /**
     * A badge row is deleted only for packages present in the top-right mark map. Removing the
     * theme manager package named here also restores the default theme.
     */
    private void handleOpRemoveAction(Context launcherApp, String[] pkgs, IconCache iconCache) {
        int userId = UserHandleEx.getIdentifier(this.mUser.getUser());
        for (String pkg : pkgs) {
            if (RightTopMarkUpdaterManager.isPackageExistInHashMap(pkg, userId)) {
                ModelWriter.deleteBadgeItem(launcherApp, pkg, userId);
            }
            iconCache.removeIconsForPkg(pkg, this.mUser.getUser());
            AppNameCache.removeItem(pkg);
            if (Objects.equals(pkg, "com.huawei.android.thememanager")) {
                WallpaperUtil.restoreDefaultTheme(launcherApp, "theme manager uninstalled");
            }
        }
    }

    /**
     * The package is marked as a frequency app when either stub check matches and unmarked
     * otherwise; the mark icon is then added or removed to match.
     */
    private void addOrRemoveStubIcon(ShortcutInfo si, Context launcherApp) {
        if (LowFrequencyAppManager.getInstance().isStubApp(launcherApp, si.componentName) ||
                LowFrequencyAppManager.getInstance().isCloudStubApp(launcherApp, si.componentName)) {
            si.setIsFrequencyApp(true);
        } else {
            si.setIsFrequencyApp(false);
        }
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(si, "add_low_frequency_mark_flag");
    }

    /**
     * Gives the operation number and the package array, which is enough to tell queued tasks apart
     * in logs.
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("mOperation:")
                .append(this.mOperation)
                .append(" packages:")
                .append(Arrays.toString(this.mPackages));
        return string.toString();
    }
}
