/*
 * Builds the popup entry for removing a form combination, which is backed by
 * DeleteFormCombinationCommand. isAvaiable shows it only when combination support is on and the
 * home screen is not locked. The source must also be a FormCombinationGroupView that is not a
 * combination manager card, and the launcher type must not be 5. getHeaderViewItemInfo passes the
 * group's tag on as the command's item.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * “移除组合”弹窗的创建类
 *
 */
public class DeleteFormCombinationPopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        return new DeleteFormCombinationCommand(R.string.form_combination_remove_combo,
                R.drawable.ic_public_remove);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable,
            PopupContainerWithArrow popupContainerWithArrow) {
        // 功能没有打开
        if (!RoPropConstant.isSupportFormCombination()) {
            return false;
        }
        // home锁屏
        if (Settings.isHomeLock()) {
            return false;
        }
        // 不是服务卡组合
        if (!(popupable instanceof FormCombinationGroupView)) {
            return false;
        }
        if (CombinationCardUtils.isCombinationManagerCard(popupable)) {
            return false;
        }
        return Settings.getLauncherType() != 5;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        if (!(popupable instanceof FormCombinationGroupView)) {
            return null;
        }
        // Returns the tag only when it is an ItemInfo; any other tag, including null, gives null.
        return ((FormCombinationGroupView) popupable).getTag() instanceof ItemInfo ? (ItemInfo) (
                ((FormCombinationGroupView) popupable).getTag()) : null;
    }

    @Override
    public int getIdentifyKey() {
        // The key is the remove-title string resource, the same id given to the command as its
        // title.
        return R.string.form_combination_remove_combo;
    }
}
