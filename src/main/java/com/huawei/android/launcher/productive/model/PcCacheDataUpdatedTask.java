/*
 * Refreshes the title and icon of app shortcuts belonging to one user and a set of packages after
 * the icon cache changes. It walks the model's app data, and the productivity dock's recent list
 * when that feature is on, all while holding the app list's lock. Each match has its cache entry
 * evicted and its title and icon reloaded, and the changed items are bound on the UI thread
 * through the base class. When the launcher type is 4, the PC workspace then refreshes every
 * shortcut on the main thread. Only operation code 1 updates anything.
 */
package com.huawei.android.launcher.productive.model;

import android.content.ComponentName;
import android.os.UserHandle;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.download.PcAllIdleAppsList;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A runnable to update the contents of Workspace Cache.
 */
public class PcCacheDataUpdatedTask extends PcBaseModelUpdateTask {
    private static final String TAG = "PcCacheDataUpdatedTask";

    private final HashSet<String> mPackages;
    private final int mOp;
    private final UserHandle mUser;

    public PcCacheDataUpdatedTask(int op, UserHandle user, HashSet<String> packages) {
        this.mOp = op;
        this.mUser = user;
        // A null package set becomes an empty one, so every shortcut then fails the package check
        // and nothing is updated.
        if (packages == null) {
            this.mPackages = new HashSet<>(8);
        } else {
            this.mPackages = packages;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(LauncherApplication app, PcAllIdleAppsList allAppLists, BgDataModel dataModel) {
        if (app == null) {
            Logger.warn(TAG, "execute app is null.");
            return;
        }
        final IconCache iconCache = app.getIconCache();

        final List<ShortcutInfo> allApps = mModel.getAllAppData();
        final List<ShortcutInfo> updatedWorkspaceItems = new ArrayList<ShortcutInfo>(allApps.size());
        // The app list's lock is held for the dock pass too, so both lists are processed inside
        // one critical section.
        synchronized (allApps) {
            for (ItemInfo info : allApps) {
                // A null user matches nothing, so no app or dock item is refreshed.
                if (info instanceof ShortcutInfo && mUser != null && mUser.equals(info.getUser().getUser())) {
                    addRightInfoToUpdatedList(updatedWorkspaceItems, (ShortcutInfo) info, iconCache);
                }
            }

            if (Settings.isProductivityDockEnable() && mUser != null) {
                // Null dock entries and entries for other users are skipped before the shared
                // update path.
                List<ShortcutInfo> dockRecentApp = (List<ShortcutInfo>) (List) ProductivityDockRecentData.getRecentLists();
                for (ShortcutInfo wi : dockRecentApp) {
                    if (wi == null) {
                        continue;
                    }
                    UserHandleCompat user = wi.getUser();
                    if (user == null || !mUser.equals(user.getUser())) {
                        continue;
                    }
                    addRightInfoToUpdatedList(updatedWorkspaceItems, wi, iconCache);
                }
            }
        }

        // Binding happens for every launcher type; only the workspace refresh below depends on the
        // type.
        bindUpdatedWorkspaceItems(updatedWorkspaceItems);

        // only the PC home launcher refreshes its workspace shortcuts
        if (LauncherApplication.getLauncherPolicy().getLauncherType() != 4) {
            return;
        }

        final PcHomeLauncher pcHL = mModel.getLauncher();
        if (pcHL == null) {
            return;
        }
        final PcWorkspace pcWS = pcHL.getWorkspace();
        // The workspace refresh uses the data model's full shortcut list, not just the updated
        // items, and runs on the main thread.
        mModel.runOnMainThread(() -> {
            if (pcWS != null && dataModel != null) {
                pcWS.updateShortcuts(dataModel.getAllShortcutInfos());
            }
        });
    }

    /**
     * Adds a shortcut only when its target package is in the set, its item type is 0 or 1, and the
     * operation is an update. For example, with packages {a} a shortcut targeting package b is
     * rejected at the first check and never reaches the cache.
     */
    private void addRightInfoToUpdatedList(List<ShortcutInfo> updatedWorkspaceItems, ShortcutInfo wi, IconCache iconCache) {
        final ComponentName cn = wi.getTargetComponent();
        if (cn == null || cn.getPackageName() == null || !mPackages.contains(cn.getPackageName())) {
            Logger.warn(TAG, "update TitleAndIcon cn is null or not contains");
            return;
        }

        final int itemType = wi.getItemType();
        if (itemType != 0 && itemType != 1) {
            return;
        }

        if (!isValidShortcut(wi)) {
            return;
        }
        // remove the cn from cache to get the updated icon
        ((BaseIconCache) iconCache).remove(cn, mUser);
        // The second argument is true when the item still holds the shared low-res placeholder,
        // compared by reference.
        iconCache.getTitleAndIcon(wi, wi.getIcon() == BitmapInfo.LOW_RES_ICON);
        Logger.dbg(TAG, "update TitleAndIcon:" + wi.getInfoPackageName());
        wi.mCompareStr = "";
        updatedWorkspaceItems.add(wi);
    }

    /**
     * Binds the updated items on the UI thread if the list is not empty.
     */
    private void bindUpdatedWorkspaceItems(final List<ShortcutInfo> updatedWorkspaceItems) {
        // Update the workspace to reflect the changes to updated cache package changes
        if (!updatedWorkspaceItems.isEmpty()) {
            scheduleCallbackTask(cbk -> {
                if (cbk == null) {
                    Logger.warn(TAG, "callbacks is null.");
                    return;
                }
                // No shortcuts are reported as removed, and the stored user is wrapped for the
                // callback.
                cbk.bindShortcutsChanged(updatedWorkspaceItems, new ArrayList<>(0), UserHandleCompat.fromUser(mUser), false, false);
            });
        }
    }

    /**
     * Only the update operation refreshes the shortcut.
     */
    private boolean isValidShortcut(ShortcutInfo wi) {
        // The result depends only on the operation code, so any code other than 1 turns the whole
        // task into a no-op apart from its logging.
        if (mOp == 1) {
            return true;
        } else {
            return false;
        }
    }
}
