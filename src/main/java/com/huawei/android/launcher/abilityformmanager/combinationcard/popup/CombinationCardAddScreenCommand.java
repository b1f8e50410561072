/*
 * Runs when the add-to-screen popup entry is chosen. It first checks that the combination feature
 * is supported, that the launcher has a drag layer and that the item is a FormCombinationInfo. It
 * then starts the add-to-desktop animation on the open combination card sheet, if there is one,
 * and reports the action.
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardSheet;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * combination card add screen command
 *
 */
public class CombinationCardAddScreenCommand extends DropActionCommand<ItemInfo> {
    /**
     * Constructor.
     *
     * @param titleId titleId
     * @param iconId  iconId
     */
    public CombinationCardAddScreenCommand(int titleId, int iconId) {
        // mTitleId and mIconId are fields inherited from DropActionCommand.
        mTitleId = titleId;
        mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo info) {

        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info("CombinationCardAddScreenCommand ", "feature not enable");
            return;
        }

        // Each failed check logs and returns before anything is animated or reported.
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.info("CombinationCardAddScreenCommand ", "launcher state not valid, return");
            return;
        }
        if (!(info instanceof FormCombinationInfo)) {
            Logger.info("CombinationCardAddScreenCommand ", "info state not valid, return");
            return;
        }

        CombinationCardSheet combinationCardSheet
                = launcher.getDragLayer().getOpenCombinationCardSheet();
        // With no open sheet the animation is skipped, but the report below still runs.
        if (combinationCardSheet != null) {
            combinationCardSheet.startCombinationCardAddToDesktopAnim();
        }

        // 一键上桌
        LauncherReporterUtils.reportLongClickFormCombination(launcher, info, 4, 1);
    }

    /**
     * Returns true unconditionally for this command.
     */
    @Override
    public boolean isNeedCloseImmediately() {
        return true;
    }
}
