/*
 * Popup command that opens the floating editor for a form combination. doAction runs only when
 * form combination support is on, the launcher is non-null and the item is a FormCombinationInfo.
 * It then clears resize frames on the drag layer and inflates the floating view layout. If the
 * inflated root is a FormCombinationFloatingView, it fills and shows that view with the item and
 * reports the long-click action. isNeedCloseImmediately answers false.
 */
package com.huawei.android.launcher.abilityform.popup;

import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * 编辑服务卡组合的命令
 *
 */
public class CustomizationFormCombinationCommand extends DropActionCommand<ItemInfo> {
    /**
     * 构造函数
     *
     * @param titleResId      标题
     * @param drawableResId   图标
     */
    public CustomizationFormCombinationCommand(int titleResId, int drawableResId) {
        mTitleId = titleResId;
        mIconId = drawableResId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo info) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info("CustomizationFormCombinationCommand ", "feature not enable");
            return;
        }
        if (launcher == null) {
            Logger.info("CustomizationFormCombinationCommand ", "launcher state not valid, return");
            return;
        }
        if (!(info instanceof FormCombinationInfo)) {
            Logger.info("CustomizationFormCombinationCommand ", "info state not valid, return");
            return;
        }
        // The drag layer may be null, so resize frames are cleared only when it exists.
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().clearAllResizeFrames();
        }

        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) info;
        final LayoutInflater inflater = LayoutInflater.from(launcher);
        // The drag layer serves only as the layout parent for the view's params; attachToRoot
        // false leaves the view detached, so showing it is up to populateAndShow.
        View view = inflater.inflate(R.layout.form_combination_floating_view, launcher.getDragLayer(), false);
        if (view instanceof FormCombinationFloatingView) {
            ((FormCombinationFloatingView) view).populateAndShow(formCombinationInfo, false);
            // Reporting happens only inside the type check, so a layout whose root is some other
            // view shows nothing and reports nothing.
            LauncherReporterUtils.reportLongClickFormCombination(launcher, info, 1, 0);
        }
    }

    @Override
    public boolean isNeedCloseImmediately() {
        return false;
    }
}
