/*
 * Supplies the confirmation dialog text and button actions for deleting a form combination. Both
 * text getters return an empty string when the context or item is null. The positive action
 * removes the whole combination, prunes blank screens and reports a removal; the negative action
 * only logs and reports a cancelled removal.
 */
package com.huawei.android.launcher.popup;

import android.content.Context;
import android.content.DialogInterface;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class PopDeleteFormCombinationHelper<T extends FormCombinationInfo> extends PopupDeleteBaseHelper<T> {
    @Override
    public String getTitle(final Context context, final T item) {
        if (context == null || item == null) {
            return "";
        }

        String format = context.getString(R.string.comfirm_remove_form_combination);
        // The item's title is substituted into the localized format using Locale.ROOT, so
        // formatting does not follow the device locale.
        return String.format(Locale.ROOT, format, item.getTitle());
    }

    @Override
    public String getMessage(final Context context, final T item) {
        if (context == null || item == null) {
            return "";
        }

        return context.getString(R.string.comfirm_remove_form_combination_message);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveClickListener(final Launcher launcher, final T item) {
        return (dialog, which) -> {
            // The removal needs both a launcher and its ability form host. Blank-screen cleanup
            // and the report still run when either is missing.
            if (launcher != null && launcher.getAbilityFormHost() != null) {
                item.removeAll(true);
            }
            PopupContainerHeader.findAndRemoveBlankScreens(launcher);
            LauncherReporterUtils.reportRemoveFormCombination(launcher, item, true);
        };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClickListener(final Launcher launcher, final T item) {
        return (dialog, which) -> {
            Logger.info("PopDeleteFormCombinationHelper", "onNegativeButtonClick");
            // Nothing is removed here; the same report call is made with false to record the
            // cancellation.
            LauncherReporterUtils.reportRemoveFormCombination(launcher, item, false);
        };
    }
}
