/*
 * Handles the popup entry that toggles form stack recommendation. doAction looks up the stack
 * view; when both the view and its FormStackInfo exist, a new FormStackEventReporter reports the
 * switch status change for that stack. The same class serves both the open and the close entry,
 * which differ only in the title and icon passed in.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.Logger;

/**
 * FormStackRecommendCommand
 */
public class FormStackRecommendCommand extends DropActionCommand<ItemInfo> {
    /**
     * Construction method
     *
     * @param titleId titleId
     * @param iconId iconId
     */
    public FormStackRecommendCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public int getAction() {
        // A fixed action code, one above the 16 used by the edit command.
        return 17;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        // When no stack view is found, ifPresent skips the handler and nothing is reported; the
        // item argument is never read.
        getFormStackView(launcher).ifPresent(this::handleFormStackRecommendClickAction);
    }

    private void handleFormStackRecommendClickAction(AbilityFormStackView formStackView) {
        if (formStackView == null) {
            Logger.info(
                "FormStackRecommendCommand",
                "formStackView is null, handleFormStackRecommendClickAction return.");
            return;
        }
        FormStackInfo formStackInfo = formStackView.getContentInfo();
        if (formStackInfo == null) {
            Logger.info(
                "FormStackRecommendCommand",
                "formStackInfo is null, handleFormStackRecommendClickAction return.");
            return;
        }

        FormStackEventReporter reporter = new FormStackEventReporter();
        reporter.reportChangeSwitchStatus(formStackInfo);
    }
}
