/*
 * Builds the popup header entry that opens form stack editing: it creates a FormStackEditCommand
 * with the edit title and manage icon. It leaves both the visibility check and the header item
 * lookup to AbilityFormStackViewUtils.
 */
package com.huawei.android.launcher.abilityform.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.utils.AbilityFormStackViewUtils;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

/**
 * Form stack edit builder
 */
public class FormStackEditViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable item) {
        return new FormStackEditCommand(R.string.form_stack_enter_edit, R.drawable.ic_ability_form_manage);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupableView, PopupContainerWithArrow popupContainer) {
        // Visibility depends only on the launcher and the popup view; the popup container is not
        // consulted.
        return AbilityFormStackViewUtils.isAvaiable(launcher, popupableView);
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupableView) {
        return AbilityFormStackViewUtils.getHeaderViewItemInfo(popupableView);
    }

    @Override
    public int getIdentifyKey() {
        // The edit title's string id also serves as this builder's identity key.
        return R.string.form_stack_enter_edit;
    }
}
