/*
 * Popup command that records a dislike for the recommended service currently shown in a form
 * stack. doAction finds the stack view through getFormStackView and, when both it and its content
 * info exist, reports a dislike for the stack's current item. No model or database state is
 * changed here, and getAction returns 18.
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
 * 服务卡叠推荐服务不喜欢的命令
 *
 */
public class FormStackDislikeServiceCommand extends DropActionCommand<ItemInfo> {
    private static final String TAG = "FormStackDislikeServiceCommand";

    public FormStackDislikeServiceCommand(int titleResId, int drawableResId) {
        mTitleId = titleResId;
        mIconId = drawableResId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        // The item argument is ignored; the disliked item is the stack's current one, read when
        // the command runs.
        getFormStackView(launcher).ifPresent(this::handleFormStackDislikeAction);
    }

    private void handleFormStackDislikeAction(AbilityFormStackView formStackView) {
        if (formStackView == null) {
            Logger.info(TAG, "formStackView is null, handleFormStackRecommendClickAction return.");
            return;
        }
        FormStackInfo formStackInfo = formStackView.getContentInfo();
        if (formStackInfo == null) {
            Logger.info(TAG, "formStackInfo is null, handleFormStackRecommendClickAction return.");
            return;
        }
        // Each null check above only logs and returns, so a report is sent only when both the
        // stack view and its content info are present.
        FormStackEventReporter reporter = new FormStackEventReporter();
        reporter.reportDislike(formStackInfo, formStackInfo.getCurrentInfo());
    }

    @Override
    public int getAction() {
        return 18;
    }
}
