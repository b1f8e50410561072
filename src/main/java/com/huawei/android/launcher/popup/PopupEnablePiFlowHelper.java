/*
 * Supplies the title, message and button handlers of a confirmation dialog that asks the user to
 * turn on the add-to-board feature for an item; the dialog flow in the base helper calls these
 * four overrides. The title and message come from string resources, and each is an empty string
 * when no context is given. Confirming first writes a secure setting and then asks
 * PiFlowActionUtils to add the item, but the add only happens for ability-form items.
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
import com.huawei.android.launcher.abilityform.utils.PiFlowActionUtils;
import com.huawei.android.launcher.utils.Logger;

public class PopupEnablePiFlowHelper extends PopupDeleteBaseHelper {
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
    public DialogInterface.OnClickListener getPositiveClickListener(final Launcher launcher,
            final ItemInfo itemInfo) {
        return (dialog, which) -> {
            // The secure setting is written before the type check, so it becomes "true" even when
            // the item is not an ability form and no add follows.
            Settings.Secure.putString(LauncherApplication.getActiveInstance().getContentResolver(),
                    "piflow_mine_state", String.valueOf(true));
            if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                Logger.err("PopupEnablePiFlowHelper ", "itemInfo type is wrong.");
                return;
            }
            PiFlowActionUtils.invokeAdd2Piflow((LauncherAbilityFormInfo) itemInfo, true);
        };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClickListener(final Launcher launcher,
            final ItemInfo itemInfo) {
        // Declining only logs; nothing is written and nothing is added.
        return (dialog, which) -> Logger.info("PopupEnablePiFlowHelper ", "onNegativeButtonClick");
    }
}
