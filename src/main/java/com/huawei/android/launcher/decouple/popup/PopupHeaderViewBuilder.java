/*
 * Contract for one popup header contributor.
 */
package com.huawei.android.launcher.decouple.popup;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.popup.PopupContainerHeader;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

public interface PopupHeaderViewBuilder {
    public PopupContainerHeader buildPopupContainerHeader(Launcher launcher, Popupable touchView,
        PopupContainerWithArrow popupContainer, boolean isMultiVerticalHeader,
        PopupContainerHeader originHeaderContainer);

    /**
     * Defaults to false, so a builder that keeps this default is skipped by
     * PopupHeaderViewBuilderManager.
     */
    default boolean isAvaiable(Launcher launcher, Popupable touchView, PopupContainerWithArrow popupContainer) {
        return false;
    }

    /**
     * PopupHeaderViewBuilderCache drops keys of zero or less, and a repeated key replaces the
     * earlier builder.
     */
    int getIdentifyKey();
}
