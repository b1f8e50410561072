/*
 * Refreshes titles and icons of app shortcuts that belong to a given set of packages for one user,
 * then pushes the changed items to the UI. execute scans the model's app data, plus the
 * productivity dock's recent list when that dock is enabled, all while holding the app-data list's
 * lock. Each matching item has its icon cache entry removed and its title and icon reloaded before
 * it is collected. The collected list is bound through scheduleCallbackTask. For launcher type 4
 * with a launcher present, every shortcut from BgDataModel is bound as well.
 */
package com.huawei.android.launcher.model;

import android.content.ComponentName;
import android.os.UserHandle;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.launcher.iconloader.icons.BitmapInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CacheDataUpdatedTask extends BaseModelUpdateTask {

    private final int mOp;

    private final UserHandle mUser;

    private final HashSet<String> mPackages;

    /**
     * A null package set becomes an empty set, so addRightInfoToUpdatedList then rejects every
     * item and nothing is bound from the scan.
     */
    public CacheDataUpdatedTask(int op, UserHandle user, HashSet<String> packages) {
        mOp = op;
        mUser = user;
        if (packages == null) {
            mPackages = new HashSet<>(8);
        } else {
            mPackages = packages;
        }
    }

    @Override
    public void execute(LauncherApplication context, AllIdleAppsList appList, BgDataModel dataModel) {
        if (context == null || dataModel == null) {
            return;
        }
        IconCache iconCache = context.getIconCache();

        List<ShortcutInfo> allAppData = mModel.getAllAppData();
        ArrayList<ShortcutInfo> updateList = new ArrayList<>(allAppData.size());

        // Holds the app-data list's monitor across both loops, so other code that synchronizes on
        // that list waits until every matching item has been refreshed.
        synchronized (allAppData) {
            for (ShortcutInfo tempInfo : allAppData) {
                if (tempInfo == null) {
                    continue;
                }
                // A null user matches nothing here and also skips the dock loop below.
                if (mUser != null && mUser.equals(tempInfo.getUser().getUser())) {
                    addRightInfoToUpdatedList(updateList, tempInfo, iconCache);
                }
            }
            if (Settings.isProductivityDockEnable() && mUser != null) {
                for (ShortcutInfo tempInfo : ProductivityDockRecentData.getRecentLists()) {
                    if (tempInfo == null) {
                        continue;
                    }
                    if (mUser.equals(tempInfo.getUser().getUser())) {
                        addRightInfoToUpdatedList(updateList, tempInfo, iconCache);
                    }
                }
            }
        }
        bindUpdatedWorkspaceItems(updateList);
        // This second bind does not depend on the first: it binds every app shortcut from the
        // model, not only the refreshed ones.
        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 4
                && mModel.getLauncher() != null) {
            bindUpdatedWorkspaceItems(dataModel.getAllShortcutInfos());
        }
    }

    /**
     * An item passes only if its target component names a package in the set, its type passes the
     * check, and the op is valid. Example: with op 1 and packages {p}, a type-0 item targeting p
     * is refreshed; with op 2, nothing is refreshed.
     */
    private void addRightInfoToUpdatedList(List<ShortcutInfo> updateList,
            ShortcutInfo temp, IconCache iconCache) {
        ComponentName comp = temp.getTargetComponent();
        if (comp == null || comp.getPackageName() == null) {
            return;
        }
        if (!mPackages.contains(comp.getPackageName())) {
            return;
        }

        // only item types 0 and 1 are refreshed
        if ((temp.getItemType() != 0
                && temp.getItemType() != 1)
                || !isValidShortcut(temp)) {
            return;
        }

        iconCache.remove(comp, mUser);

        // The second argument to getTitleAndIcon is true only when the item currently holds the
        // shared low-resolution placeholder, compared by reference.
        boolean isInvalidIcon = temp.getIcon() == BitmapInfo.LOW_RES_ICON;

        iconCache.getTitleAndIcon(temp, isInvalidIcon);
        EvilAppHelper.checkAndHandle(temp);
        Logger.dbg("CacheDataUpdatedTask",
                "update TitleAndIcon:" + temp.getInfoPackageName());
        temp.mCompareStr = "";
        updateList.add(temp);
    }

    // Update icon and title of the changed shortcuts
    private void bindUpdatedWorkspaceItems(final List<ShortcutInfo> updateList) {
        // Empty lists post nothing. The same list object goes to the UI, so it is bound in
        // whatever state it is in when the callback runs.
        if (!updateList.isEmpty()) {
            scheduleCallbackTask(new CallbackTask() {
                @Override
                public void execute(LauncherModel.Callbacks callbacks) {
                    if (callbacks == null) {
                        return;
                    }
                    // Reports the items as changed with an empty removal list, for this task's
                    // user, with both flags false.
                    callbacks.bindShortcutsChanged(updateList,
                            new ArrayList<>(0), UserHandleCompat.fromUser(mUser), false, false);
                }
            });
        }
    }

    /**
     * The shortcut argument is not read; the result depends only on the op given to the
     * constructor.
     */
    private boolean isValidShortcut(ShortcutInfo temp) {
        return mOp == 1;
    }
}
