/*
 * Reacts to the auto-install-finished broadcast by turning placeholder ("pre-occupied") launcher
 * shortcuts into the real apps that were installed, and by dropping placeholders whose install
 * failed. onReceive leads to handleAllAppsInstalled, which either runs an AutoInstallUpdatedTask
 * on the thread pool or queues it in mPendingUpdates until checkUpdateIcons is called. The task
 * sorts the install list into installed and not-installed packages. It removes failed placeholders
 * from the desktop and the database, then for each success rewrites the placeholder in place or
 * adds a new desktop item. View lookup searches workspace pages, then the hotseat, and descends
 * into folders.
 */
package com.huawei.launcher.cust.followcountry;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SpecialAppsFolderManager;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * Auto install operation model
 *
 */
public class AutoInstallModel extends BroadcastReceiver {
    /**
     * Consulted for whether the loader task is running and for the app data list that placeholder
     * removal edits.
     */
    private LauncherModel mLauncherModel;

    /**
     * Tasks deferred while the country layout is incomplete or the loader is running;
     * checkUpdateIcons submits them later.
     */
    private List<AutoInstallUpdatedTask> mPendingUpdates = new LinkedList<>();

    /**
     * Rebuilt by checkAppsInstallStatus on each task run: packages from the install list not
     * installed for the current user.
     */
    private List<String> mInstallFailedApps;

    /**
     * Rebuilt on each task run: packages from the install list that are installed for the current
     * user, each handled by handleAppInstalled.
     */
    private List<String> mInstallSuccessApps;

    AutoInstallModel(LauncherModel launcherModel) {
        mLauncherModel = launcherModel;
    }

    /**
     * <br> check update icons after install tasks finished
     */
    public void checkUpdateIcons() {
        // With the feature flag off, nothing was ever queued by this receiver.
        if (!FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return;
        }
        if (CollectionUtil.isListEmpty(mPendingUpdates)) {
            return;
        }
        // Each queued task is submitted to the pool; the tasks serialize on the
        // LauncherApplication lock inside run().
        for (AutoInstallUpdatedTask pendingUpdate : mPendingUpdates) {
            Executors.THREAD_POOL_EXECUTOR.execute(pendingUpdate);
        }
    }

    /**
     * get isSkipRestAppLoad
     *
     * @param packageName package name
     * @return boolean
     */
    public boolean isSkipRestAppLoad(String packageName) {
        //the pre-occupied app is not loaded from allapplist when its real package is installing.
        return !TextUtils.isEmpty(packageName) && FollowCountryUtil.IS_AUTO_INSTALL_ENABLE
                && findItemView(packageName, true) != null;
    }

    /**
     * Acts only on the auto-install-finished action; a null context or intent, or a disabled
     * feature, is logged and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            Logger.err("AutoInstallModel ", "Don't receive broadcast for invalid param.");
            return;
        }
        String action = intent.getAction();
        Logger.info("AutoInstallModel ", "onReceive action: " + action);
        if (action == null) {
            return;
        }
        // Any other action is logged above and otherwise ignored.
        if ("com.huawei.action.AUTO_INSTALL_FINISHED".equals(action)) {
            handleAllAppsInstalled(context);
        }
    }

    /**
     * Registry of Receiver
     *
     * @param context context
     */
    public void registerReceiver(Context context) {
        // Skips registration when the feature is off, so onReceive is never reached in that case.
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return;
        }

        Logger.info("AutoInstallModel ", "register auto install receiver.");
        IntentFilter filterAutoInstallFinished = new IntentFilter();
        filterAutoInstallFinished.addAction("com.huawei.action.AUTO_INSTALL_FINISHED");
        // Only senders holding the given permission can deliver this broadcast; the null scheduler
        // makes onReceive run on the main thread.
        context.registerReceiver(this, filterAutoInstallFinished,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM",
                null);
    }

    /**
     * A persisted installed flag makes this run once per device state; a repeated broadcast
     * returns at the first check.
     */
    private void handleAllAppsInstalled(Context context) {
        if (FollowCountryManager.getInstance().isCountryAppsInstalled(context)) {
            return;
        }
        // The flag is set before the task is scheduled or queued, so a second broadcast arriving
        // while the task is deferred does not queue a duplicate.
        FollowCountryManager.getInstance().setCountryAppsInstalled(context, true);
        AutoInstallUpdatedTask autoInstallUpdatedTask = new AutoInstallUpdatedTask(context);

        // wait for the country layout load then handle apps installed
        if (!FollowCountryManager.getInstance().isCountryLayoutCompleted()) {
            Logger.info("AutoInstallModel ", "Country layout is not completed, handle later.");
            // checkUpdateIcons must be called after the country layout completes, or this task
            // never runs.
            mPendingUpdates.add(autoInstallUpdatedTask);
            return;
        }

        // Loading all apps info may cost some time, so we need to check whether load task is running
        if (mLauncherModel.isLoaderTaskRunning()) {
            mPendingUpdates.add(autoInstallUpdatedTask);
        } else {
            // Nothing is loading, so the placeholders can be resolved now on a pool thread.
            Executors.THREAD_POOL_EXECUTOR.execute(autoInstallUpdatedTask);
        }
    }

    /**
     * find item view from workspace and dock，used during pre-occupied loading and package
     * update
     *
     * @param packageName the pre-occupied app packageName
     * @param isPreOccupied true if the view is pre-occupied else false
     * @return view found
     */
    public static BubbleTextView findItemView(String packageName, boolean isPreOccupied) {
        // Empty names never match; this also keeps the "shortcutid" default of "" from matching.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err("AutoInstallModel ", "Find view failed for null launcher.");
            return null;
        }
        // Workspace pages are searched before the hotseat, and the first match found is returned.
        BubbleTextView itemViewByWorkspace = findItemViewByWorkspace(launcher, packageName, isPreOccupied);
        if (itemViewByWorkspace != null) {
            return itemViewByWorkspace;
        }
        return findItemViewByHotSeat(launcher, packageName, isPreOccupied);
    }

    /**
     * find pre-occupied item view from hot seat, used during pre-occupied loading and package
     * update
     *
     * @param launcher launcher
     * @param packageName the pre-occupied app packageName
     * @param isPreOccupied true if the view is pre-occupied else false
     * @return view found
     */
    private static BubbleTextView findItemViewByHotSeat(Launcher launcher, String packageName,
            boolean isPreOccupied) {
        Hotseat hotSeat = launcher.getHotseat();
        if (hotSeat == null) {
            return null;
        }
        // The hotseat uses the same cell scan as a workspace page, including folders inside it.
        return findItemView(packageName, hotSeat.getLayout(), isPreOccupied);
    }

    private static BubbleTextView findItemViewByWorkspace(Launcher launcher, String packageName,
            boolean isPreOccupied) {
        ViewGroup workspace = launcher.getWorkspace();
        if (workspace == null) {
            return null;
        }
        BubbleTextView view;

        // Pages are scanned in child order; children that are not CellLayouts are skipped.
        int childCount = workspace.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View page = workspace.getChildAt(i);
            if (page instanceof CellLayout) {
                view = findItemView(packageName, ((CellLayout) page), isPreOccupied);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static BubbleTextView findItemViewByFolder(String packageName, FolderIcon folderIcon,
            boolean isPreOccupied) {
        Folder folder = folderIcon.getFolder();
        if (folder == null) {
            return null;
        }
        FolderWorkspace folderWorkspace = folder.getFolderWorkspace();
        if (folderWorkspace == null) {
            return null;
        }
        BubbleTextView view;

        // getScreenCount bounds the child index, so each folder screen is scanned as a CellLayout.
        int screenCount = folderWorkspace.getScreenCount();
        for (int i = 0; i < screenCount; i++) {
            View page = folderWorkspace.getChildAt(i);
            if (page instanceof CellLayout) {
                view = findItemView(packageName, ((CellLayout) page), isPreOccupied);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * find pre-occupied item view in cell layout, used during pre-occupied loading and package
     * update
     *
     * @param packageName package name
     * @param cellLayout cell layout
     * @param isPreOccupied pre occupied flag
     * @return bubble text view
     */
    private static BubbleTextView findItemView(String packageName, CellLayout cellLayout,
            boolean isPreOccupied) {
        // Scans row by row, left to right, so for duplicates the topmost, then leftmost, cell
        // wins. Example: matches at (2,0) and (0,1) return the one at (2,0).
        BubbleTextView view = null;

        int cellY = cellLayout.getCountY();
        for (int y = 0; y < cellY; y++) {
            int cellX = cellLayout.getCountX();
            for (int x = 0; x < cellX; x++) {
                View cellView = cellLayout.getChildAt(x, y);
                // The flag selects the matcher: placeholder shortcut id versus the real intent
                // component package.
                if (isPreOccupied) {
                    view = findPreOccupiedView(packageName, cellView);
                } else {
                    view = findRealItemView(packageName, cellView);
                }
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * A bubble is tested directly, and a folder icon is searched recursively in placeholder mode.
     * Any other view, or an empty cell, yields null.
     */
    private static BubbleTextView findPreOccupiedView(String packageName, View cellView) {
        BubbleTextView view = null;
        if (cellView instanceof BubbleTextView) {
            view = ((BubbleTextView) cellView);
            if (isPreOccupiedView(packageName, view)) {
                return view;
            }
            // A bubble that fails the test must not leak out as a match.
            view = null;
        } else if (cellView instanceof FolderIcon) {
            view = findItemViewByFolder(packageName, ((FolderIcon) cellView), true);
        }
        return view;
    }

    /**
     * Same dispatch as findPreOccupiedView, but folders are searched for real items.
     */
    private static BubbleTextView findRealItemView(String packageName, View cellView) {
        BubbleTextView view = null;
        if (cellView instanceof BubbleTextView) {
            view = ((BubbleTextView) cellView);
            if (isRealItemView(packageName, view)) {
                return view;
            }
            view = null;
        } else if (cellView instanceof FolderIcon) {
            view = findItemViewByFolder(packageName, ((FolderIcon) cellView), false);
        }
        return view;
    }

    /**
     * Matches only launcher-shortcut items whose "shortcutid" extra equals the package name.
     * Example: extra "com.example.app" matches packageName "com.example.app".
     */
    private static boolean isPreOccupiedView(String packageName, BubbleTextView itemView) {
        // not allow pre occupied apps appear in recent apps region of dock bar
        if (Settings.isProductivityDockEnable() && itemView.isDockRecent()) {
            return false;
        }

        Object object = itemView.getTag();
        if (!(object instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo itemInfo = ((ShortcutInfo) object);
        Intent intent = itemInfo.getIntent();
        // Regular app shortcuts are never treated as placeholders, even when their package
        // matches.
        if (!LauncherShortcutManager.isLauncherShortcut(intent)) {
            return false;
        }

        // the shortcut id of a pre-occupied shortcut holds the package name of the app to install
        String preInstallAppPackage = IntentUtils.getIntentStringExtra(intent, "shortcutid", "");
        return packageName.equals(preInstallAppPackage);
    }

    /**
     * Matches an installed item by the package of its intent component; items without an intent or
     * component never match.
     */
    private static boolean isRealItemView(String packageName, BubbleTextView itemView) {
        // not allow pre occupied apps appear in recent apps region of dock bar
        if (Settings.isProductivityDockEnable() && itemView.isDockRecent()) {
            return false;
        }

        Object object = itemView.getTag();
        if (!(object instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo itemInfo = ((ShortcutInfo) object);
        Intent realIntent = itemInfo.getIntent();
        if (realIntent == null) {
            return false;
        }
        ComponentName component = realIntent.getComponent();
        if (component == null) {
            return false;
        }

        String realAppPackageName = component.getPackageName();
        return packageName.equals(realAppPackageName);
    }

    /**
     * Builds a ShortcutInfo for the current user from the activity info, using the shared icon
     * cache. A null input gives an empty Optional.
     */
    public static Optional<ShortcutInfo> generateShortcutInfo(LauncherActivityInfoCompat appInfo) {
        if (appInfo == null) {
            return Optional.empty();
        }

        IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
        UserHandleCompat userHandleCompat = UserHandleCompat.myUserHandle();
        ShortcutInfo info = new ShortcutInfo(appInfo, userHandleCompat, iconCache, null);
        // For launcher type 4 the item type is set to 1.
        if (Settings.getLauncherType() == 4) {
            info.setItemType(1);
        }
        return Optional.of(info);
    }

    /**
     * Swaps a placeholder for the real app. The new ShortcutInfo takes the placeholder's id, cell
     * index and app id, so it keeps the same grid position and database row. It then updates the
     * view, the model lists, the database and any containing folder. Callers post it to the model
     * handler because it changes views.
     */
    public static void updateIconsAndDatabase(Context context, BubbleTextView itemView,
            ShortcutInfo shortcutInfo, LauncherActivityInfoCompat componentInfo) {
        if (context == null || itemView == null || shortcutInfo == null || componentInfo == null) {
            return;
        }

        Object itemViewTag = itemView.getTag();

        // Only a view tagged with a ShortcutInfo can be replaced, since its id and cell are copied
        // below.
        if (!(itemViewTag instanceof ShortcutInfo)) {
            return;
        }

        // mark trust space apps
        if (TrustSpaceAppManager.isIntentProtectedApp(shortcutInfo.getInfoPackageName())) {
            shortcutInfo.isTrustSpaceApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_trustspace_mark_flag");
        }

        shortcutInfo.setIsRestrictedApp(RestrictedAppUtilities.checkIsRestricted(shortcutInfo.getInfoPackageName()));

        ShortcutInfo replacedItemInfo = (ShortcutInfo) itemViewTag;

        // Reusing the id makes updateItemInDatabase overwrite the placeholder's row and the id map
        // entry below replace the placeholder.
        shortcutInfo.setId(replacedItemInfo.getId());
        shortcutInfo.getGridCell().getCellIndex().copyFromOther(replacedItemInfo.getGridCell().getCellIndex());
        shortcutInfo.setAppId(replacedItemInfo.getAppId());
        // Flags the item as newly installed.
        shortcutInfo.setIsNewInstalled(1);
        // Tag and info are switched before the icon and title refresh, which reads the new info.
        itemView.setTag(shortcutInfo);
        itemView.setInfo(shortcutInfo);
        itemView.setIconTitleAfterDownload(shortcutInfo, LauncherApplication.getActiveInstance().getIconCache(), false);

        LauncherApplication.getLauncherPolicy().addShortcutInfoToModelData(shortcutInfo, componentInfo);

        // check whether the real installed app needs to be collected into the SpecialApps folder
        SpecialAppsFolderManager.getInstance().checkIfNeedToCollectSpecialOnlyApp(shortcutInfo);

        // The placeholder is removed before the real item is added, so the workspace list does not
        // hold both.
        LauncherModel.getWorkspaceItems().remove(replacedItemInfo);
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
        LauncherModel.getWorkspaceItems().add(shortcutInfo);

        // replace the pre-occupied item with the real item in the WorkspaceItems list and ItemsIdMap
        LauncherModel.getItemsIdMap().put(shortcutInfo.getId(), shortcutInfo);

        ModelWriter.updateItemInDatabase(context, shortcutInfo);

        // put updated shortcutInfo back into its folder when it is inside one
        long container = shortcutInfo.getContainer();
        // Unless the container is one of these three ids, it is treated as a folder id and the
        // folder's contents are refreshed with the new item.
        if (!(container == -100L
                || container == -101L
                || container == -10103L)) {
            FolderInfo folderInfo = LauncherModel.findFolderById(container);
            if (folderInfo != null) {
                folderInfo.updateContents(shortcutInfo);
            }
        }
    }

    /**
     * Inner (non-static) so it can reach mLauncherModel and the outer install result lists.
     */
    class AutoInstallUpdatedTask implements Runnable {
        private Context mContext;

        AutoInstallUpdatedTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Locking the application instance serializes concurrent tasks, which share the outer
            // result lists.
            synchronized (LauncherApplication.getActiveInstance()) {
                handleAppInstallFinished(mContext);
            }
        }

        /**
         * Resolves one installed package. It removes the placeholder and its database row when the
         * package has no launcher activities. Otherwise it replaces the placeholder, or adds a
         * desktop item when none exists.
         */
        private void handleAppInstalled(Context context, String appPackageName) {
            LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(context);
            List<LauncherActivityInfoCompat> componentInfos = launcherAppsCompat.getActivityList(
                    appPackageName, UserHandleCompat.myUserHandle());
            BubbleTextView itemView = findItemView(appPackageName, true);

            // An installed package with no launcher activity cannot back a shortcut, so its
            // placeholder and row are dropped.
            if (componentInfos.isEmpty()) {
                Logger.info("AutoInstallModel ", "No match activities for package: " + appPackageName);
                if (itemView != null) {
                    removePreOccupiedView(appPackageName);
                }
                FollowCountryUtil.removeOccupiedItemFromDb(context, appPackageName);
                return;
            }

            // When a package has several launcher activities, only the first is used.
            ShortcutInfo shortcutInfo = AutoInstallModel.generateShortcutInfo(componentInfos.get(0)).orElse(null);
            // no pre-occupied view, so the real item is added to the desktop
            if (itemView == null) {
                addItemToDesktop(shortcutInfo, appPackageName);
                return;
            }

            // The view and model update is posted to the model handler; this worker thread records
            // the result right away, possibly before the posted update runs.
            LauncherModel.getHandler().post(() -> {
                Logger.info("AutoInstallModel ", "Update pre-occupied view to real view: " + appPackageName);
                updateIconsAndDatabase(context, itemView, shortcutInfo, componentInfos.get(0));
            });

            // record the last result
            FollowCountryUtil.updateOccupiedItemToApp(context, appPackageName);
        }

        /**
         * Skips the add when a real item for the package is already on the desktop or hotseat,
         * which avoids duplicates.
         */
        private void addItemToDesktop(ShortcutInfo targetInfo, String appPackageName) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            BubbleTextView itemView = findItemView(appPackageName, false);
            if (itemView != null) {
                return;
            }

            Logger.info("AutoInstallModel ", "Add item to desktop: " + appPackageName);
            LauncherModel.getHandler().post(() -> {
                // bindAppsAdded takes a list, so the single item is wrapped.
                List<ShortcutInfo> items = new ArrayList<>(8);
                items.add(targetInfo);
                launcher.bindAppsAdded(items, false);
            });
        }

        /**
         * Failures are handled before successes.
         */
        private void handleAppInstallFinished(Context context) {
            checkAppsInstallStatus(context);
            if (!CollectionUtil.isListEmpty(mInstallFailedApps)) {
                Logger.info("AutoInstallModel ",
                        "Apps install finished, mInstallFailedApps: " + Arrays.toString(mInstallFailedApps.toArray()));
                for (String appPackage : mInstallFailedApps) {
                    removePreOccupiedView(appPackage);
                }
                removePreOccupiedIconsInDb(context);
            }

            if (!CollectionUtil.isListEmpty(mInstallSuccessApps)) {
                Logger.info("AutoInstallModel ",
                        "Apps install finished, mInstallSuccessApps: " + Arrays.toString(mInstallSuccessApps.toArray()));
                for (String appPackage : mInstallSuccessApps) {
                    handleAppInstalled(context, appPackage);
                }
            }
        }

        /**
         * Example: install list [a, b], with only a installed, gives successes [a] and failures
         * [b].
         */
        private void checkAppsInstallStatus(Context context) {
            List<String> installList = FollowCountryUtil.getInstallList(context);
            mInstallFailedApps = new ArrayList<>(8);
            mInstallSuccessApps = new ArrayList<>(8);
            for (String installApp : installList) {
                if (!PackageManagerHelper.isAppInstalled(context,
                        new UserAppPackage(installApp, UserHandleCompat.myUserHandle()))) {
                    mInstallFailedApps.add(installApp);
                } else {
                    mInstallSuccessApps.add(installApp);
                }
            }
        }

        /**
         * remove the pre occupied apps whose install failed
         *
         * @param context context
         * @return delete row count
         */
        private int removePreOccupiedIconsInDb(Context context) {
            // An empty install list means there are no placeholder rows to delete.
            if (CollectionUtil.isListEmpty(FollowCountryUtil.getInstallList(context))) {
                Logger.info("AutoInstallModel ", "No pre occupied icons to remove.");
                return 0;
            }

            if (CollectionUtil.isListEmpty(mInstallFailedApps)) {
                return 0;
            }

            int deleteRowCount = 0;
            // Returns the total deleted rows across all failed packages.
            for (String appPackage : mInstallFailedApps) {
                deleteRowCount += FollowCountryUtil.removeOccupiedItemFromDb(context, appPackage);
            }
            return deleteRowCount;
        }

        /**
         * Looks up the placeholder on the calling thread, then posts removal to the model handler.
         */
        private void removePreOccupiedView(String appPackageName) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            BubbleTextView itemView = findItemView(appPackageName, true);
            if (itemView == null) {
                return;
            }

            // Without info there is nothing to pass to the model or to bindAppsRemoved.
            ShortcutInfo targetInfo = itemView.getInfo();
            if (targetInfo == null) {
                return;
            }

            LauncherModel.getHandler().post(() -> {
                // remove the pre occupied item from the app data and the desktop
                List<ShortcutInfo> items = mLauncherModel.getAllAppData();
                List<ShortcutInfo> removeItems = new ArrayList<>(8);
                // Takes the placeholder out of the list returned by getAllAppData, then unbinds it
                // from the launcher.
                items.remove(targetInfo);
                removeItems.add(targetInfo);
                launcher.bindAppsRemoved(removeItems, false, 0);
            });
        }
    }
}
