/*
 * Loads system-switch items that are kept only inside a form combination. load first calls
 * buildItemInfo, which reads the switch type from the intent extra into mSystemSwitchType. Only
 * after that can checkItemAvailability give a meaningful answer, so this call order is required.
 * Unavailable switches, and switches outside a form combination, have their ids queued on the
 * model's removal list. Kept switches are registered in the global id map and added to their
 * combination.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.abilityform.constants.SystemSwitchType;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.utils.Logger;

/**
 * SystemSwitchLoadPolicy.
 */
public class SystemSwitchLoadPolicy extends BaseIconLoadPolicy<SystemSwitchInfo> {
    private static final String TAG = "SystemSwitchLoadPolicy";

    /**
     * A value of -1 means the type is unset or the extra is missing. Before buildItemInfo runs,
     * checkItemAvailability always returns false.
     */
    private int mSystemSwitchType = -1;

    public SystemSwitchLoadPolicy(Context context, LoaderCursor loaderCursor,
                                  BgDataModel bgDataModel, HwCustLauncher hwCustLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCustLauncher, loaderTask);
    }

    @Override
    protected SystemSwitchInfo getShortcutInfo() {
        return new SystemSwitchInfo();
    }

    @Override
    public SystemSwitchInfo buildItemInfo() {
        SystemSwitchInfo info = super.buildItemInfo();

        // A row whose intent lacks system_switch_type gets -1 here and is then rejected by
        // checkItemAvailability.
        mSystemSwitchType = mIntent.getIntExtra("system_switch_type", -1);
        info.setSystemSwitchType(mSystemSwitchType);

        return info;
    }

    @Override
    public boolean checkItemAvailability() {
        return mSystemSwitchType != -1
                && SystemSwitchType.isSystemSwitchAvailable(mSystemSwitchType);
    }

    @Override
    public boolean load() {
        SystemSwitchInfo systemSwitchInfo = buildItemInfo();

        if (!checkItemAvailability()) {
            Logger.err(TAG, "this system switch is unavailable, mSystemSwitchType:"
                    + mSystemSwitchType);
            // The rejected row is queued for deletion by id, and load reports false so the caller
            // does not count it as loaded.
            mBgDataModel.getItemsToRemove().add(systemSwitchInfo.getId());
            return false;
        }

        bindInfo(systemSwitchInfo);
        return true;
    }

    @Override
    protected boolean isNeedCheckItemPlacement() {
        return false;
    }

    /**
     * bind info.
     *
     * @param itemInfo item info
     */
    public void bindInfo(SystemSwitchInfo itemInfo) {
        // A null item is ignored without being queued for removal.
        if (itemInfo == null) {
            return;
        }
        // only items inside a form combination are kept
        if (mContainerType != -106) {
            // Any container type other than -106 sends the item to the removal list instead of
            // binding it.
            mBgDataModel.getItemsToRemove().add(itemInfo.getId());
            return;
        }

        // The item is put in the global id map before it joins the combination found or created
        // for mContainerId.
        LauncherModel.getItemsIdMap().put(itemInfo.getId(), itemInfo);
        LauncherModel.findOrMakeFormCombination(LauncherModel.getFormCombinations(), mContainerId)
            .onItemAdded(itemInfo);
    }
}
