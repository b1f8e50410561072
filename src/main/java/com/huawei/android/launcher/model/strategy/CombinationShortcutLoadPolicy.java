/*
 * Loads one combination shortcut row from the active model's combination lookup, using the intent
 * and user held by the base policy. The info then runs through a series of checks before it is
 * bound and appended to LauncherModel's combination shortcut list. Rows whose child items are
 * invalid are queued for removal and have their combination data cleared.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.utils.Logger;

/**
 * combination shortcut info load policy
 */
public class CombinationShortcutLoadPolicy extends BaseIconLoadPolicy<CombinationShortcutInfo> {
    private static final String TAG = "CombinationShortcutLoadPolicy";

    public CombinationShortcutLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
        HwCustLauncher hwCustLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCustLauncher, loaderTask);
    }

    @Override
    protected CombinationShortcutInfo getShortcutInfo() {
        // The lookup goes through the application's active instance, so that instance and its
        // model must exist when this is called.
        return LauncherApplication.getActiveInstance().getModel().getCombShortcutInfo(mIntent, mUser,
            mContext);
    }

    @Override
    public CombinationShortcutInfo buildItemInfo() {
        return super.buildItemInfo();
    }

    /**
     * load combination shortcut
     *
     * @return load result, success or failure
     */
    @Override
    public boolean load() {
        // Every failure path returns false. The null check has to come first because the later
        // checks dereference the built info.
        final CombinationShortcutInfo combinationShortcutInfo = buildItemInfo();
        if (combinationShortcutInfo == null) {
            Logger.warn(TAG, "buildItemInfo combinationShortcutInfo is null");
            return false;
        }
        if (!checkItemAvailability()) {
            Logger.warn(TAG, "this combination shortcut is unavailable");
            return false;
        }
        // Invalid child items are the only case that also adds the row's id to the model's removal
        // list. The later availability failure only clears the combination data.
        if (!combinationShortcutInfo.isChildItemValid()) {
            mBgDataModel.getItemsToRemove().add(combinationShortcutInfo.getId());

            // remove combination information
            CombinationShortcutUtils.removeCombinationInfo(combinationShortcutInfo);
            Logger.warn(TAG, "this combination child item invalid");
            return false;
        }

        if (!checkShortcutInfoAvailable(combinationShortcutInfo)) {
            // remove combination information
            CombinationShortcutUtils.removeCombinationInfo(combinationShortcutInfo);
            Logger.warn(TAG, "checkShortcutInfoAvailable unavailable");
            return false;
        }

        // Binding and the append happen only after every check passes, so this method never adds a
        // rejected info to the combination shortcut list.
        bindInfo(combinationShortcutInfo);
        LauncherModel.getCombinationShortcuts().add(combinationShortcutInfo);
        return true;
    }

    @Override
    protected boolean isNeedCheckItemPlacement() {
        return true;
    }

    /**
     * This always reports available, so the availability check in load never rejects a combination
     * shortcut. Filtering rests on the child and shortcut checks instead.
     */
    @Override
    public boolean checkItemAvailability() {
        return true;
    }
}
