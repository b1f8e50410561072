/*
 * Handles the popup's edit entry for a form stack. doAction gets the stack view from the launcher,
 * keeps the global blur when the popup closes if that blur is supported, opens the edit sheet and
 * reports the click. handle4Edit clears the sliding flag, shows the sheet, then runs the enter
 * animation either at once or later through the sheet's page view, when that view has not laid out
 * its children yet.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.animation.slide.LongSlideFormStackAnim;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

/**
 * Form stack edit command
 */
public class FormStackEditCommand extends DropActionCommand<ItemInfo> {
    /**
     * Construction method
     *
     * @param titleId titleId
     * @param iconId iconId
     */
    public FormStackEditCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public int getAction() {
        // A fixed action code, one below the 17 used by the recommend command.
        return 16;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        // An absent Optional becomes null, so the method logs and stops before any blur or
        // reporting happens.
        AbilityFormStackView stackView = getFormStackView(launcher).orElse(null);
        if (stackView == null) {
            Logger.warn("FormStackEditCommand", "stackView is null, doAction return.");
            return;
        }

        // 支持全局模糊时，弹窗关闭时保持模糊
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            PopupContainerWithArrow.keepBlurWhenClose();
        }
        handle4Edit(stackView);
        // 埋点：点击菜单"编辑"（叠放服务看板）
        AbilityFormReporterUtil.reportLongClickFormStack(launcher, stackView.getContentInfo(), 3);
    }

    private void handle4Edit(AbilityFormStackView formStackView) {
        if (formStackView == null) {
            Logger.info("FormStackEditCommand", "handle4Edit formStackView = null return");
            return;
        }
        AbilityFormUtil.setIsSlidingFormStack(false);
        // 显示点击后的编辑态容器
        FormStackEditSheet editSheet =
            FormStackEditSheet.showFormStackEditSheet(formStackView, true).orElse(null);
        // Without the sheet or its page view there is nothing to animate into, so editing stops
        // without a log.
        if (editSheet == null || editSheet.getPageView() == null) {
            return;
        }
        // The lambda reads the child at the current page only when it runs, so a deferred run uses
        // the page that is current at that later moment.
        Runnable enterRunnable = () -> LongSlideFormStackAnim.enterFormStackEditPage(formStackView, editSheet,
            formStackView.getChildAt(formStackView.getCurrentPage()), false);

        // 页面子视图尚未布局时，延迟到布局完成后再进入编辑态
        if (!editSheet.getPageView().isHaveLayoutChildren()) {
            editSheet.getPageView().setEnterEditRunnable(enterRunnable);
        } else {
            enterRunnable.run();
        }
    }
}
