/*
 * Builds the popup header entry that adds a widget to the screen. It is offered only when the
 * popup was opened from a WidgetLinearLayout, and it takes its item info from that view's tag. Its
 * action is a WidgetAddScreenCommand whose title resource is the same string returned as the
 * identify key.
 */
package com.huawei.android.launcher.abilityformmanager.widget.popup;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetLinearLayout;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

/**
 * this is cards sheet widget add screen header view builder
 *
 */
public class WidgetAddScreenBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        // The command carries only a title and an icon; it reads the widget to add from the open
        // customize sheet's operator, not from this builder.
        return new WidgetAddScreenCommand(R.string.widget_add_screen, R.drawable.ic_add_widget_to_screen);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable, PopupContainerWithArrow popupContainer) {
        if (!(popupable instanceof WidgetLinearLayout)) {
            return false;
        }
        return true;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        if (popupable instanceof WidgetLinearLayout) {
            View widgetLinearLayout = (WidgetLinearLayout) popupable;
            // A tag that is not an ItemInfo, including a null tag, yields null rather than a cast
            // failure.
            if (widgetLinearLayout.getTag() instanceof ItemInfo) {
                return (ItemInfo) widgetLinearLayout.getTag();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getIdentifyKey() {
        return R.string.widget_add_screen;
    }
}
