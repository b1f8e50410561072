/*
 * Loads one application shortcut row for the PC home screen. load checks availability, builds a
 * ShortcutInfo, and drops the row if its intent changed into a duplicate. It then records the app,
 * applies quiet-mode and clone handling, and binds it. A null shortcut is passed to
 * processAppInSd, whose result becomes the result of load.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.strategy.BaseIconLoadPolicy;
import com.huawei.android.launcher.model.strategy.BaseItemLoadPolicy;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.model.strategy.PcBaseIconLoadPolicy;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;

public class PcHomeApplicationLoadPolicy extends PcBaseIconLoadPolicy {
    public PcHomeApplicationLoadPolicy(Context context, LoaderCursor cursor, BgDataModel dataModel, HwCustLauncher custLauncher,
            LoaderTask loaderTask) {
        super(context, cursor, dataModel, custLauncher, loaderTask);
    }

    /**
     * Returns true when the shortcut was bound, false when the row is skipped, and otherwise
     * whatever processAppInSd returns for a null shortcut.
     */
    public boolean load() {
        if (!checkItemAvailability()) {
            return false;
        }
        ShortcutInfo shortcut = buildItemInfo();
        // The repeat check runs before the null check but treats a null shortcut as not repeated.
        if (checkItemRepeat(shortcut)) {
            return false;
        }
        if (shortcut != null) {
            // The component comes from this policy's intent, not from the shortcut's own intent.
            shortcut.componentName = this.mIntent.getComponent();
            shortcut.setIsNewInstalled(((FavoritesCursor) this.mLoaderCursor).getIsNewInstalled());
            // Records the app under the key "component@userSerial".
            this.mBgDataModel.getPresetDeskApps().add(String.valueOf(shortcut.componentName) + "@"
                    + UserInfoCache.getInstance().getUserSerialNumber(this.mUserManagerCompat, shortcut.getUser()));
            if (UserManagerCompat.getInstance(this.mContext).isQuietModeEnabled(this.mUser)) {
                // ORs in bit 8 for a quiet-mode user and keeps the other disable bits.
                shortcut.setShortcutDisabled(8 | shortcut.getShortcutDisabled());
            }
            this.mLoaderTask.checkDelPkgForUser(shortcut);
            handleCloneApp(shortcut, this.mUser, this.mIntent);
            // Availability is checked only after the deleted-package check and clone handling have
            // run on the shortcut.
            if (!checkShortcutInfoAvailable(shortcut)) {
                return false;
            }
            addBottomMarkIfNeeded(shortcut);
            bindInfo(shortcut);
        } else {
            return processAppInSd();
        }
        return true;
    }

    /**
     * Returns null while there is no PC home launcher or it has no model. Otherwise the model
     * builds the shortcut from this row's icon and title columns and the shared label cache.
     */
    protected ShortcutInfo getShortcutInfo() {
        PcHomeLauncher homeLauncher = PcHomeLauncher.getLauncher();
        if (homeLauncher == null || homeLauncher.getModel() == null) {
            return null;
        }
        PcLauncherModel pcHomeModel = homeLauncher.getModel();
        Intent intent = this.mIntent;
        UserHandleCompat userHandleCompat = this.mUser;
        Context context = this.mContext;
        FavoritesCursor favoritesCursor = (FavoritesCursor) this.mLoaderCursor;
        return pcHomeModel.getShortcutInfo(intent, userHandleCompat, context, favoritesCursor,
                favoritesCursor.getIconIndex(), ((FavoritesCursor) this.mLoaderCursor).getTitleIndex(),
                this.mBgDataModel.getLabelCache());
    }

    /**
     * A row counts as repeated only when the shortcut exists, its intent has changed, and the base
     * check finds a match on intent, id, title, serial number and item type.
     */
    private boolean checkItemRepeat(ShortcutInfo shortcut) {
        if (shortcut != null && shortcut.isIntentChanged() && checkItemRepeat(this.mIntent, this.mId, this.mTitle,
                this.mSerialNumber, this.mItemType)) {
            Logger.warn("PcHomeApplicationLoadPolicy loadHotseatAndDesktop intent changed, intent: " + this.mIntent.toUri(0)
                    + ", title: " + this.mTitle + " is repeat.");
            return true;
        }
        return false;
    }

    /**
     * Always true, so item placement is checked for every row this policy loads.
     */
    protected boolean isNeedCheckItemPlacement() {
        return true;
    }
}
