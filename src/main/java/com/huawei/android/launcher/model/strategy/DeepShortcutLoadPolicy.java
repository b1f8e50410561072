/*
 * Loads a pinned deep shortcut row. getShortcutInfo turns the row's intent and user into a
 * shortcut key. When the row's profile is unlocked, it builds the info from the model's pinned
 * shortcut map, with its icon and a suspension flag. When the profile is locked, it builds a
 * disabled placeholder. Found and locked rows both increment the key's pinned count, while a
 * missing shortcut decrements it and queues the row for removal. load then rejects rows whose cell
 * coordinates are both -1. While the user is locked, it defers the info and flags its folder or
 * form combination instead of binding.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.Locale;

/**
 * Deep shortcut load policy
 */
public class DeepShortcutLoadPolicy extends BaseIconLoadPolicy<ShortcutInfo> {
    private static final String TAG = "DeepShortcutLoadPolicy";

    public DeepShortcutLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
            HwCustLauncher hwCustLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCustLauncher, loaderTask);
    }

    @Override
    protected boolean isNeedCheckItemPlacement() {
        // Rows in container -101 skip the placement check; every other container is checked.
        return mLoaderCursor.getContainer() != -101L;
    }

    @Override
    protected ShortcutInfo getShortcutInfo() {
        if (mIntent == null) {
            Logger.warn(TAG, "getShortcutInfo mIntent null");
            return null;
        }
        final ShortcutKey launcherShortcutKey = ShortcutKey.fromIntent(mIntent, mUser);
        ShortcutInfo info;
        // The unlocked-users lookup is keyed by the cursor's profile id. A null model falls
        // through to the locked branch.
        if (mBgDataModel != null && mBgDataModel.getUnlockedUsers().get(mLoaderCursor.getProfileId())) {
            ShortcutInfoCompat pinnedShortcut =
                    mBgDataModel.getShortcutKeyToPinnedShortcuts().get(launcherShortcutKey);
            if (pinnedShortcut == null || pinnedShortcut.getActivity() == null) {
                // The pinned shortcut is no longer available.
                String shortcutKey = launcherShortcutKey.toString();
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "getShortcutInfo() Pinned shortcut not found, shortcutKey=%s", shortcutKey));
                // The count is decremented and the method returns before the increment below, so a
                // missing shortcut only decrements.
                ModelWriter.decrementPinnedShortcutCount(launcherShortcutKey);
                mBgDataModel.getItemsToRemove().add(mLoaderCursor.getId());
                return null;
            }
            info = ShortcutInfo.createDeepShortcut(pinnedShortcut);
            info.setIcon(LauncherIcons.createShortcutIcon(pinnedShortcut, mContext));
            PackageManagerHelper packageManagerHelper = new PackageManagerHelper(mContext);
            // A suspended package keeps the shortcut but ORs flag 4 into its disabled bits, which
            // preserves any flags already set.
            if (packageManagerHelper
                    .isAppSuspended(new UserAppPackage(pinnedShortcut.getPackage(), info.getUser()))) {
                int shortcutDisabled = info.getShortcutDisabled();
                info.setShortcutDisabled(shortcutDisabled | 4);
            }
            // mIntent is replaced by the pinned shortcut's own intent. Later reads of mIntent in
            // this policy therefore see that intent rather than the one stored in the row.
            mIntent = info.mIntent;
        } else {
            info = new ShortcutInfo();
            info.setUser(mUser).setItemType(mLoaderCursor.getItemType());
            int shortcutDisabled = info.getShortcutDisabled();
            // For a locked profile, only the user, the item type and disabled flag 0x20 are set on
            // a fresh ShortcutInfo.
            info.setShortcutDisabled(shortcutDisabled | 0x20);
            Logger.warn(TAG, "loadHotseatAndDeskTop() User is locked.");
        }
        // This line is reached from both the found and the locked branches, so every row that was
        // not removed counts its key once.
        ModelWriter.incrementPinnedShortcutCount(launcherShortcutKey, false);
        return info;
    }

    @Override
    protected boolean checkShortcutInfoAvailable(ShortcutInfo shortcutInfo) {
        // The explicit null check lets the not-found case return false here before the inherited
        // check runs.
        if (shortcutInfo == null) {
            return false;
        }
        return super.checkShortcutInfoAvailable(shortcutInfo);
    }

    /**
     * load one deep shortcut
     *
     * @return boolean true when load deep shortcut success, false when failed
     */
    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.warn(TAG, "load: item unavailable " + mIntent);
            return false;
        }
        ShortcutInfo shortcutInfo = buildItemInfo();
        if (shortcutInfo != null) {
            int cellX = shortcutInfo.getCellX();
            int cellY = shortcutInfo.getCellY();
            // Only both coordinates at -1 count as invalid; one coordinate at -1 passes. Such an
            // info gets screen -1, is added to the redundant item list and has its id queued for
            // removal.
            if (cellX == -1 && cellY == -1) {
                Logger.warn(TAG, "load: item cellXY invalid " + shortcutInfo);
                shortcutInfo.setScreenId(-1L);
                mBgDataModel.getRedundantItemApp().add(shortcutInfo);
                mBgDataModel.getItemsToRemove().add(shortcutInfo.getId());
                return false;
            }
        }
        if (!checkShortcutInfoAvailable(shortcutInfo)) {
            Logger.warn(TAG, "load: ShortcutInfo unavailable " + shortcutInfo);
            return false;
        }

        addBottomMarkIfNeeded(shortcutInfo);

        // While the user is locked, the info is not bound. It is added to the model's future deep
        // shortcut list, and load returns false even though the item passed every check.
        if (!mLoaderTask.isUserUnlock()) {
            mBgDataModel.getFutureDeepShortcut().add(shortcutInfo);
            Logger.info(TAG, String.format(Locale.ENGLISH, "containerId:%s", mContainerId));
            // A positive container type marks the folder found or made for mContainerId as holding
            // an unloaded deep shortcut. Container type -106 does the same for a form combination.
            if (shortcutInfo.getContainerType() > 0) {
                FolderInfo folderInfo = LauncherModel.findOrMakeFolder(LauncherModel.getFolders(), mContainerId);
                Logger.info(TAG, "loadHotseatAndDeskTop folderInfo hasDeepShortcutWithoutLoad is true");
                folderInfo.setHasDeepShortcutWithoutLoad(true);
            }
            if (shortcutInfo.getContainerType() == -106) {
                FormCombinationInfo formCombInfo = LauncherModel.findOrMakeFormCombination(
                    LauncherModel.getFormCombinations(), mContainerId);
                Logger.info(TAG, "load(), form combination hasDeepShortcutWithoutLoad is true");
                formCombInfo.setHasDeepShortcutWithoutLoad(true);
            }
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "user is lock, load deepShortcut lately:%s", shortcutInfo));
            return false;
        }
        bindInfo(shortcutInfo);
        return true;
    }
}
