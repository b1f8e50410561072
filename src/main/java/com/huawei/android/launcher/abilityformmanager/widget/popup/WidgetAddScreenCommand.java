/*
 * Drop action command that asks the open widget customize sheet's operator to add its current
 * widget to the desktop. It proceeds only when the launcher and its drag layer exist, the item is
 * a PendingAddItemInfo, and a sheet with an operator is open. Otherwise it logs and returns.
 */
package com.huawei.android.launcher.abilityformmanager.widget.popup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.Logger;

public class WidgetAddScreenCommand extends DropActionCommand<ItemInfo> {
    public WidgetAddScreenCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.info("WidgetAddScreenCommand ", "launcher state not valid, return");
            return;
        }
        // The item info is only checked here and is not passed on.
        if (!(itemInfo instanceof PendingAddItemInfo)) {
            Logger.info("WidgetAddScreenCommand ", "info state not valid, return");
            return;
        }
        WidgetCustomizeSheet cardsSheet = launcher.getDragLayer().getOpenWidgetCustomizeSheet();
        if (cardsSheet == null || cardsSheet.getOperator() == null) {
            Logger.warn("WidgetAddScreenCommand ", "doAction openWidgetCustomizeSheet is null or getOperator is null");
            return;
        }
        // The operator acts on the widget view it last recorded, which the sheet sets on long
        // click or tap.
        cardsSheet.getOperator().addWidgetToDesktop(launcher);
    }

    @Override
    public boolean isNeedCloseImmediately() {
        return true;
    }
}
