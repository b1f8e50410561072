/*
 * Loads one deep-shortcut row from the favorites cursor during home loading and decides whether to
 * bind it now, defer it or discard it. load() runs the inherited availability check, builds the
 * item, and drops items that have no cell, queueing their ids for removal. An unlocked user gets
 * the item bound at once. A locked user gets it parked in the model's future deep-shortcut list,
 * and its parent folder is flagged as holding an unloaded shortcut. getShortcutInfo resolves the
 * pinned shortcut from the background model when the row's profile is unlocked, or else builds a
 * disabled placeholder.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.model.strategy.BaseIconLoadPolicy;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcLoaderTask;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

public class PcHomeDeepShortcutLoadPolicy extends BaseIconLoadPolicy {
    private static final String TAG = "PcHomeDeepShortcutLoadPolicy ";

    public PcHomeDeepShortcutLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
            HwCustLauncher hwCust, PcLoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCust, loaderTask);
    }

    /**
     * load item
     * @return true or false
     */
    public boolean load() {
        // A row rejected by the inherited availability check is reported as not loaded before
        // anything is built.
        if (!checkItemAvailability()) {
            return false;
        }

        // Load a deep shortcut item
        ShortcutInfo info = buildItemInfo();

        // Only a cell of -1 on both axes sends the item to the redundant list with screen id -1
        // and queues its id for deletion. A null info skips this branch and is rejected by
        // checkShortcutInfoAvailable below.
        if (info != null && info.getCellX() == -1 && info.getCellY() == -1) {
            info.setScreenId(-1L);
            mBgDataModel.getRedundantItemApp().add(info);
            mBgDataModel.getItemsToRemove().add(info.getId());
            return false;
        }

        if (!checkShortcutInfoAvailable(info)) {
            return false;
        }

        addBottomMarkIfNeeded(info);
        // The container is read before branching because, while the user is locked, a positive
        // value is taken as the id of the parent folder.
        int hotseatOrScreen = (int)((FavoritesCursor)mLoaderCursor).getContainer();
        if (mLoaderTask.isUserUnlock()) {
            bindInfo(info);
        } else {
            // User is locked, load the deep shortcut later
            mBgDataModel.getFutureDeepShortcut().add(info);
            // Desktop (-100) and hotseat (-101) containers are negative, so they flag no folder.
            // For example, container 57 finds or creates folder 57 and marks it as holding a
            // pending deep shortcut.
            if (hotseatOrScreen > 0) {
                FolderInfo folderInfo = PcLauncherModel.findOrMakeFolder(PcLauncherModel.getFolders(),
                        hotseatOrScreen);
                Logger.info(TAG + " loadHotseatAndDeskTop folderInfo hasDeepShortcutWithoutLoad is true");
                folderInfo.setHasDeepShortcutWithoutLoad(true);
            }
            Logger.info(TAG + " user is lock, load deepShortcut lately:" + info.toString());
            // Returns false although the item is kept, because it was deferred rather than bound.
            return false;
        }
        return true;
    }

    /**
     * Only the hotseat container skips the grid placement check; every other container goes
     * through it.
     */
    protected boolean isNeedCheckItemPlacement() {
        // -101 is the hotseat container
        return ((FavoritesCursor)mLoaderCursor).getContainer() != -101L;
    }

    protected ShortcutInfo getShortcutInfo() {
        ShortcutInfo info;
        ShortcutKey key = ShortcutKey.fromIntent(mIntent, mUser);

        ShortcutInfoCompat pinnedShortcut;
        // The unlocked state of the row's own profile decides between a real shortcut and a
        // placeholder.
        if (mBgDataModel.getUnlockedUsers().get(((FavoritesCursor)mLoaderCursor).getProfileId())) {
            pinnedShortcut = mBgDataModel.getShortcutKeyToPinnedShortcuts().get(key);

            // A missing pinned shortcut, or one without an activity, marks the row as stale. Its
            // id goes to the removal list, and the null result is later rejected by
            // checkShortcutInfoAvailable.
            if (pinnedShortcut == null || pinnedShortcut.getActivity() == null) {
                // The shortcut is no longer valid.
                Logger.warn(TAG, "Pinned shortcut not found");
                mBgDataModel.getItemsToRemove().add(((FavoritesCursor)mLoaderCursor).getId());
                return null;
            }

            info = ShortcutInfo.createDeepShortcut(pinnedShortcut);

            // Create the icon from the pinned shortcut
            info.setIcon(LauncherIcons.createShortcutIcon(pinnedShortcut, mContext));
            // The suspended flag is OR-ed into the existing disabled bits, so any reason already
            // set is kept.
            if (new PackageManagerHelper(mContext).isAppSuspended(
                    new UserAppPackage(pinnedShortcut.getPackage(), info.getUser()))) {
                // 4: disabled because the app is suspended
                info.setShortcutDisabled(info.getShortcutDisabled() | 4);
            }
            // mIntent is replaced with the intent rebuilt from the pinned shortcut, so later steps
            // use that rather than the raw row's intent.
            mIntent = info.mIntent;
        } else {
            // We need placeholder icon, so create a ShortcutInfo
            info = new ShortcutInfo();
            // User is locked
            info.setUser(mUser)
                    .setItemType(((FavoritesCursor)mLoaderCursor).getItemType());
            // 0x20: disabled because the user is locked
            info.setShortcutDisabled(info.getShortcutDisabled() | 0x20);
            Logger.warn(TAG, "loadHotseatAndDeskTop() User is locked.");
        }

        // Increment the pinned shortcut count
        PcModelWriter.incrementPinnedShortcutCount(key, false);
        // Both the resolved shortcut and the locked placeholder have raised the pinned count for
        // their key by now; the stale case returned earlier without counting.
        return info;
    }

    @Override
    protected boolean checkShortcutInfoAvailable(ShortcutInfo shortcutInfo) {
        // A null from a stale or failed build is logged and rejected here instead of being passed
        // to the base check.
        if (shortcutInfo == null) {
            Logger.warn(TAG, "checkShortcutInfoAvailable info is null.");
            return false;
        } else {
            return super.checkShortcutInfoAvailable(shortcutInfo);
        }
    }
}
