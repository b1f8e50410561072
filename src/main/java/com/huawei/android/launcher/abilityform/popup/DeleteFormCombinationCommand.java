/*
 * Popup command that removes a form combination by opening a delete dialog through
 * PopDeleteFormCombinationHelper and reporting the long-click action; getAction returns the action
 * code 15.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopDeleteFormCombinationHelper;
import com.huawei.android.launcher.utils.LauncherReporterUtils;

/**
 * 删除服务卡组合的命令
 *
 */
class DeleteFormCombinationCommand extends DropActionCommand<ItemInfo> {
    public DeleteFormCombinationCommand(int titleResId, int drawableResId) {
        mTitleId = titleResId;
        mIconId = drawableResId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        // The cast requires item to be a FormCombinationInfo or null. The report is sent right
        // after the dialog is created, whatever is chosen in it later.
        new PopDeleteFormCombinationHelper<FormCombinationInfo>().createDialog(launcher, (FormCombinationInfo) item);
        LauncherReporterUtils.reportLongClickFormCombination(launcher, item, 3, 0);
    }

    @Override
    public int getAction() {
        return 15;
    }
}
