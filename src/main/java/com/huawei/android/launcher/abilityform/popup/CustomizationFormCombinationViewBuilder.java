/*
 * Builds the popup entry for a long-pressed form combination group that leads to
 * CustomizationFormCombinationCommand. isAvaiable decides whether the entry appears, and
 * buildDropActionCommand creates the command with the edit title and edit icon.
 * getHeaderViewItemInfo supplies the group's tag as the item the command receives.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * 编辑服务卡组合弹框项的创建类
 *
 */
public class CustomizationFormCombinationViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        return new CustomizationFormCombinationCommand(R.string.form_combination_edit_combo, R.drawable.ic_edit);
    }

    /**
     * 判断是否显示编辑组合入口
     *
     * @param launcher   Launcher
     * @param popupable  Popupable
     * @param popContainerWithArrow PopupContainerWithArrow
     * @return boolean
     */
    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable, PopupContainerWithArrow popContainerWithArrow) {
        // The entry is hidden when combination support is off, the source is not a
        // FormCombinationGroupView, the home screen is locked, the group sits in an ability stack
        // group, or it is a combination manager card. The checks stop at the first one that fails.
        if (!RoPropConstant.isSupportFormCombination()) {
            return false;
        }
        if (!(popupable instanceof FormCombinationGroupView)) {
            return false;
        }
        if (Settings.isHomeLock()) {
            return false;
        }
        if (AbilityFormUtil.isInAbilityStackGroup((FormCombinationGroupView) popupable)) {
            return false;
        }
        if (CombinationCardUtils.isCombinationManagerCard(popupable)) {
            return false;
        }

        // Only launcher type 5 is excluded here; every other type shows the entry.
        return Settings.getLauncherType() != 5;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        if (!(popupable instanceof FormCombinationGroupView)) {
            return null;
        }
        // Returns the group's tag only when it is an ItemInfo, so a null or other tag gives null.
        return ((FormCombinationGroupView) popupable).getTag() instanceof ItemInfo
                ? (ItemInfo) (((FormCombinationGroupView) popupable).getTag())
                : null;
    }

    /**
     * 弹框种类唯一键
     *
     * @return int
     */
    @Override
    public int getIdentifyKey() {
        // The key reuses the title string resource, so it matches the title passed to the command.
        return R.string.form_combination_edit_combo;
    }
}
