/*
 * Template for popup header builders. buildPopupContainerHeader checks its inputs, asks the
 * subclass for the item to show and the drop action to attach, then fills a header and makes sure
 * it sits in the popup container. Any null along the way, or any exception, gives null.
 */
package com.huawei.android.launcher.decouple.popup;

import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerHeader;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.Logger;

public abstract class AbsPopupHeaderViewBuilder implements PopupHeaderViewBuilder {
    @Override
    public PopupContainerHeader buildPopupContainerHeader(Launcher launcher, Popupable touchView,
        PopupContainerWithArrow popupContainer, boolean isMultiVerticalHeader,
        PopupContainerHeader originHeaderContainer) {
        if (launcher == null || popupContainer == null || touchView == null) {
            Logger.err("AbsPopupHeaderViewBuilder", "buildPopupContainerHeader, input params invalid");
            return null;
        }
        try {
            ItemInfo itemInfo = getHeaderViewItemInfo(launcher, touchView);
            if (itemInfo == null) {
                Logger.err("AbsPopupHeaderViewBuilder", "buildPopupContainerHeader, getHeaderViewItemInfo null");
                return null;
            }
            DropActionCommand command = buildDropActionCommand(launcher, touchView);
            if (command == null) {
                Logger.err("AbsPopupHeaderViewBuilder", "buildPopupContainerHeader, buildDropActionCommand null");
                return null;
            }
            // In single-row mode each builder inflates its own header and ignores the one passed
            // in. In multi-vertical mode the passed header is reused, so several builders add
            // their actions to one shared view.
            if (!isMultiVerticalHeader) {
                LayoutInflater inflater = launcher.getLayoutInflater();
                View view = inflater.inflate(R.layout.popup_container_header, popupContainer, false);
                if (view instanceof PopupContainerHeader) {
                    originHeaderContainer = (PopupContainerHeader) view;
                }
            }
            // If inflation gives a view that is not a PopupContainerHeader, the passed-in header
            // is kept instead. Null at this point means there is nothing to fill, and null is
            // returned.
            if (originHeaderContainer != null) {
                originHeaderContainer.setSingleView(true);
                originHeaderContainer.bindItemInfo(itemInfo);
                originHeaderContainer.addDropActionView(command);
            } else {
                return originHeaderContainer;
            }
            // A shared header that an earlier builder already attached is not added again, because
            // addView rejects a child that already has a parent.
            if (originHeaderContainer.getParent() instanceof PopupContainerWithArrow) {
                return originHeaderContainer;
            }
            popupContainer.addView(originHeaderContainer);
            return originHeaderContainer;
        } catch (Exception e) {
            Logger.info("AbsPopupHeaderViewBuilder", "buildPopupContainerHeader occured exception");
            return null;
        }
    }

    protected abstract ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable touchView);

    protected abstract DropActionCommand buildDropActionCommand(Launcher launcher, Popupable touchView);
}
