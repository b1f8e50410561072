/*
 * Builds the title, message and button handlers for a dialog that confirms removing an ability
 * form from the launcher. getTitle and getMessage fill localized format strings. The message is
 * chosen by whether the form's package has an app entry in the launcher model, is the suggestion
 * package, or neither. Each listener reports the user's choice through AbilityFormReporterUtil.
 * Only the positive listener deletes the form through the launcher's form host and then clears
 * blank screens.
 */
package com.huawei.android.launcher.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Delete confirmation popup for ability forms.
 */
public class PopupDeleteAbilityFormHelper<T extends LauncherAbilityFormInfo> extends PopupDeleteBaseHelper<T> {
    /** Report code passed to reportLongClickFormStack on cancel. */
    private static final int REMOVE_REASON_AD = 3;

    /** Report code passed to reportLongClickFormStack on confirm. */
    private static final int REMOVE_REASON_STACK = 4;

    public PopupDeleteAbilityFormHelper() {
        Logger.verbose("PopupDeleteAbilityFormHelper ", "PopupDeleteAbilityFormHelper");
    }

    @Override
    public String getTitle(Context context, T info) {
        // A null context or info yields an empty title; otherwise the form's title is inserted
        // into the confirm_delete_ability_form format using Locale.ROOT.
        if (context == null || info == null) {
            return "";
        }
        String unInstallAbilityForm = context.getString(R.string.confirm_delete_ability_form);
        return String.format(Locale.ROOT, unInstallAbilityForm, info.getTitle());
    }

    @Override
    public String getMessage(Context context, T itemInfo) {
        if (context == null || itemInfo == null) {
            return "";
        }

        String card = context.getString(R.string.ability_form_manage);
        String server = context.getString(R.string.card_server_sheet);
        String pkgName = itemInfo.getInfoPackageName();
        // The icon check runs first, so a suggestion-package form that also has a matching app
        // entry gets the with-icon message, not the suggestion one.
        boolean isHaveOriginIcon = isHaveOriginIcon(pkgName);
        if (isHaveOriginIcon) {
            // Within the icon branch, a versatile card from the theme package gets the
            // server-sheet and variable-card labels instead of the card label and title.
            if ("com.huawei.android.thememanager".equals(pkgName) && itemInfo.isVersatileCard()) {
                Object[] objects = new Object[] {server, context.getString(R.string.variable_card)};
                String versatileStr = context.getString(R.string.var_confirm_delete_ability_form_message);
                return String.format(Locale.ROOT, versatileStr, objects);
            } else {
                String withOriginStr = context.getString(R.string.all_confirm_delete_ability_form_message);
                return String.format(Locale.ROOT, withOriginStr, card, server, itemInfo.getTitle());
            }
        } else if (isRemoveXiaoYi(itemInfo)) {
            String withOriginStr = context.getString(R.string.var_confirm_delete_ability_form_message);
            return String.format(Locale.ROOT, withOriginStr, server, itemInfo.getTitle());
        } else {
            // With neither an app entry nor the suggestion package, the text depends only on
            // isSupportAddFaToHiboard and is formatted with no arguments.
            String withOriginStr = HomeMoreSettingsUtils.isSupportAddFaToHiboard()
                ? context.getString(R.string.confirm_new_delete_no_icon_ability_form_message)
                : context.getString(R.string.confirm_delete_no_icon_ability_form_message);
            return String.format(Locale.ROOT, withOriginStr);
        }
    }

    /**
     * 小艺建议卡
     *
     * @param itemInfo itemInfo
     * @return whether the form belongs to the suggestion package
     */
    private boolean isRemoveXiaoYi(T itemInfo) {
        return null != itemInfo && "com.huawei.ohos.suggestion".equals(itemInfo.getInfoPackageName());
    }

    @Override
    public DialogInterface.OnClickListener getPositiveClickListener(Launcher launcher, T itemInfo) {
        return (dialogInterface, which) -> {
            // 点击删除
            AbilityFormReporterUtil.reportLongClickFormStack(launcher, itemInfo, REMOVE_REASON_STACK);

            // The report above is sent even when launcher or its form host is null; only the
            // deletion is skipped in that case.
            if (launcher != null && launcher.getAbilityFormHost() != null) {
                launcher.getAbilityFormHost().deleteAbilityFormByClick(launcher, itemInfo);
            }

            // The blank-screen sweep runs after the delete call and only for forms whose container
            // value is negative.
            if (itemInfo.getContainer() < 0) {
                // 寻找并删除空白屏
                PopupContainerHeader.findAndRemoveBlankScreens(launcher);
            }
        };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClickListener(Launcher launcher, T itemInfo) {
        return (dialogInterface, i) -> {
            // 点击取消
            AbilityFormReporterUtil.reportCancelRemoveAbilityForm(launcher, itemInfo);
            // Cancel sends two reports in order: the cancel-specific one, then the stack report
            // with code 3 (confirm uses 4).
            AbilityFormReporterUtil.reportLongClickFormStack(launcher, itemInfo, REMOVE_REASON_AD);
            Logger.info("PopupDeleteAbilityFormHelper ", "onNegativeButtonClick");
        };
    }

    private boolean isHaveOriginIcon(String packageName) {
        // An empty or null package name never counts as having an icon.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // These packages always count as having an app icon
        if ((TextUtils.equals("com.huawei.onekeylock.hmservice", packageName)
            || TextUtils.equals("com.huawei.security.privacycenter", packageName))) {
            return true;
        }

        // The lookup uses the static Launcher instance, not the Context the caller passed, and
        // returns false if that instance, its model or its app list is missing.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getModel() == null
            || Launcher.getLauncher().getModel().getAllAppData() == null) {
            return false;
        }
        // Linear scan: the first shortcut whose package name equals the form's package returns
        // true.
        for (ShortcutInfo shortcut : Launcher.getLauncher().getModel().getAllAppData()) {
            if (packageName.equals(shortcut.getInfoPackageName())) {
                return true;
            }
        }
        return false;
    }
}
