/*
 * Popup command for adding the recommended service currently shown in a form stack to that stack.
 * doAction looks up the stack view through getFormStackView and, when one is present, takes the
 * stack's current item. If that item is a LauncherAbilityFormInfo, its scene type is set to -1 and
 * saved to the database. The add event is then reported for the stack and its current item;
 * getAction returns 19.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.Logger;

/**
 * 添加推荐服务加入到服务卡栈的命令
 *
 */
public class FormStackAddRecommendToFormStackCommand extends DropActionCommand<ItemInfo> {
    private static final String TAG = "FormStackAddRecommendToFormStackCommand";

    public FormStackAddRecommendToFormStackCommand(int titleResId, int drawableResId) {
        mTitleId = titleResId;
        mIconId = drawableResId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        // Nothing happens when no stack view is found, and the item argument is never used.
        getFormStackView(launcher).ifPresent(this::handleAddRecommendServiceToFormStackAction);
    }

    private void handleAddRecommendServiceToFormStackAction(AbilityFormStackView formStackView) {
        if (formStackView == null) {
            Logger.info(TAG, "formStackView is null, handleAddRecommendServiceToFormStackAction return.");
            return;
        }
        FormStackInfo formStackInfo = formStackView.getContentInfo();
        if (formStackInfo == null) {
            Logger.info(TAG, "formStackInfo is null, handleAddRecommendServiceToFormStackAction return.");
            return;
        }
        // The item acted on is read from the stack at run time, not taken from the command's
        // argument.
        ItemInfo itemInfo = formStackInfo.getCurrentInfo();
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
            // The scene type is changed on the in-memory info first and then persisted through
            // ModelWriter, using the global Launcher instance rather than the one passed to
            // doAction.
            abilityFormInfo.setSceneType(-1);
            ModelWriter.updateItemInDatabase(Launcher.getLauncher(), abilityFormInfo);
        }
        // The report is sent even when the current item is not a LauncherAbilityFormInfo and
        // nothing was saved.
        FormStackEventReporter reporter = new FormStackEventReporter();
        reporter.reportAddFromToFormStack(formStackInfo, formStackInfo.getCurrentInfo());
    }

    @Override
    public int getAction() {
        return 19;
    }
}
