/*
 * Supplies the add-to-screen entry for a card's popup. The entry is offered only when the
 * combination feature is supported and the selection is a combination manager card. Its command
 * acts on the ItemInfo read from the selected view's tag.
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * combination card add screen builder
 *
 */
public class CombinationCardAddScreenBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable item) {
        // A new command is built on every call, using the add-to-screen title and icon resources.
        return new CombinationCardAddScreenCommand(
                R.string.widget_add_screen, R.drawable.ic_add_widget_to_screen);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable select, PopupContainerWithArrow popup) {
        // A disabled feature hides the entry whatever the selection is.
        if (!RoPropConstant.isSupportFormCombination()) {
            return false;
        } else {
            return CombinationCardUtils.isCombinationManagerCard(select);
        }
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable select) {
        ItemInfo itemInfo = null;
        // Yields null when the selection is not a FormCombinationGroupView or its tag is not an
        // ItemInfo.
        if ((select instanceof FormCombinationGroupView) && ((FormCombinationGroupView) select).getTag() instanceof ItemInfo) {
            itemInfo = (ItemInfo) ((FormCombinationGroupView) select).getTag();
        }
        return itemInfo;
    }

    @Override
    public int getIdentifyKey() {
        // A fixed view id resource serves as this entry's key.
        return R.id.combination_view_add_id;
    }
}
