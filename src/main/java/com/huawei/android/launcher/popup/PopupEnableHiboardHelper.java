/*
 * Supplies the title, message and button actions for a dialog built by the base helper's
 * createDialog, with both texts taken from fixed string resources. Confirming writes the secure
 * setting piflow_mine_state as "true". For a LauncherAbilityFormInfo item it then calls
 * HiboardActionUtils.invokeAdd2Hiboard. Cancelling only logs.
 */
package com.huawei.android.launcher.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.utils.HiboardActionUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * PopupEnableHiboardHelper
 */
public class PopupEnableHiboardHelper extends PopupDeleteBaseHelper {
    @Override
    public String getTitle(Context context, ItemInfo itemInfo) {
        return context == null ? ""
                : context.getResources().getString(R.string.ability_form_enable_add_to_hi_board_tips1);
    }

    @Override
    public String getMessage(Context context, ItemInfo itemInfo) {
        return context == null ? ""
                : context.getResources().getString(R.string.ability_form_enable_add_to_hi_board_tips2);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveClickListener(Launcher launcher, ItemInfo itemInfo) {
        return (dialog, which) -> {
            // The setting is written before the type check, so it is stored even when the item has
            // the wrong type and nothing is added.
            Settings.Secure.putString(LauncherApplication.getActiveInstance().getContentResolver(),
                    "piflow_mine_state", String.valueOf(true));
            if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                Logger.err(PopupEnableHiboardHelper.class.getSimpleName(), "itemInfo type is wrong.");
                return;
            }
            HiboardActionUtils.invokeAdd2Hiboard((LauncherAbilityFormInfo) itemInfo, true);
        };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClickListener(Launcher launcher, ItemInfo itemInfo) {
        // Only logs; closing the dialog fires the base class's dismiss listener, which drops its
        // map entry.
        return (dialog, which) -> Logger.info(PopupEnableHiboardHelper.class.getSimpleName(), "onNegativeButtonClick");
    }
}
