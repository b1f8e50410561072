/*
 * Shows the rename dialog for a form combination and reports the long click. It does nothing when
 * the launcher or the item is null. It keeps the popup open after the click.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.view.RenameFormCombinationGroupView;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.LauncherReporterUtils;

/**
 * 服务卡片管理器 修改名称
 */
public class RenameFormCombinationCommand extends DropActionCommand<ItemInfo> {
    /**
     * 构造函数
     *
     * @param titleId 标题id
     * @param iconId 图标id
     */
    public RenameFormCombinationCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo item) {
        if (launcher == null || item == null) {
            return;
        }

        // 展示重命名弹窗
        RenameFormCombinationGroupView.fromXml(launcher).ifPresent(RenameFormCombinationGroupView::show);
        // 上报重命名弹窗
        LauncherReporterUtils.reportLongClickFormCombination(launcher, item, 2, 0);
    }

    @Override
    public boolean isNeedCloseImmediately() {
        // 点击后不立即关闭弹窗
        return false;
    }
}
