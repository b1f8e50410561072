/*
 * Builds the rename entry for a form combination popup. The entry appears only when combination
 * support is on and the popup view is a FormCombinationGroupView that is not the combination
 * manager card; it also needs a launcher type other than 5. The header item is the view's tag when
 * that tag is an ItemInfo.
 */
package com.huawei.android.launcher.abilityform.popup;

import android.view.View;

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
 * 服务卡片管理器 修改名称
 */
public class RenameFormCombinationPopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable item) {
        return new RenameFormCombinationCommand(R.string.rename_folder, R.drawable.ic_popup_rename);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupableView, PopupContainerWithArrow popupContainer) {
        if (!RoPropConstant.isSupportFormCombination()) {
            return false;
        }

        if (!(popupableView instanceof FormCombinationGroupView)) {
            return false;
        }

        if (CombinationCardUtils.isCombinationManagerCard(popupableView)) {
            return false;
        }

        // 桌面类型为5时不展示
        return Settings.getLauncherType() != 5;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupableView) {
        if (popupableView instanceof FormCombinationGroupView) {
            // The item is taken from the view's tag; a null tag or one that is not an ItemInfo
            // gives null.
            View view = (FormCombinationGroupView) popupableView;
            if (view.getTag() instanceof ItemInfo) {
                return (ItemInfo) view.getTag();
            }
        }
        return null;
    }

    @Override
    public int getIdentifyKey() {
        // The identity key is a drawable id, separate from the title and icon ids given to the
        // command.
        return R.drawable.ic_public_edit_folder;
    }
}
