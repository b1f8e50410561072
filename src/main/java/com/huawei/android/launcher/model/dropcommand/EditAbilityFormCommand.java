/*
 * Menu action that opens a service card's edit page. The card's deep link gives the package as its
 * host and the class as its path, and the card's form id goes along as an extra.
 */
package com.huawei.android.launcher.model.dropcommand;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.Logger;

/**
 * "Edit" of a service card's menu: opens the card's settings page, which its deep link names
 * ("ability://package/Ability" or "activity://package/Activity"), for this card.
 */
public class EditAbilityFormCommand extends DropActionCommand<LauncherAbilityFormInfo> {
    private static final String TAG = "EditAbilityFormCommand";

    public EditAbilityFormCommand() {
        mAction = 11;
    }

    @Override
    public void doAction(Launcher launcher, LauncherAbilityFormInfo info) {
        if (launcher == null || info == null || !AbilityFormUtil.isSupportEditAbilityForm(info)) {
            return;
        }
        Uri deepLink = Uri.parse(info.getDeepLink());
        String path = deepLink.getPath();
        // The path must hold more than its leading slash, because that slash is cut off to leave
        // the class name.
        if (TextUtils.isEmpty(deepLink.getHost()) || TextUtils.isEmpty(path) || path.length() < 2) {
            Logger.warn(TAG, "edit card: bad deep link " + deepLink);
            return;
        }
        Intent intent = new Intent()
                .setComponent(new ComponentName(deepLink.getHost(), path.substring(1)))
                .putExtra("ohos.extra.param.key.form_identity", info.getFormId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AbilityFormUtil.startAbilityCommon(launcher, intent);
    }
}
