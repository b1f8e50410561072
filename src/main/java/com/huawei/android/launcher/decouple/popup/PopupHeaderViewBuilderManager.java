/*
 * Builds the extra header rows of a popup by running every registered builder in turn, optionally
 * in reverse order. It inflates one starting header, vertical or horizontal, and passes each
 * available builder the header returned by the previous one. For builders based on
 * AbsPopupHeaderViewBuilder, vertical mode therefore fills one shared view, so the list repeats
 * it, while horizontal mode gives each builder its own view. Successful headers are collected in
 * order, and the last one has its divider removed.
 */
package com.huawei.android.launcher.decouple.popup;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.popup.PopupContainerHeader;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PopupHeaderViewBuilderManager {
    private static final PopupHeaderViewBuilderManager INSTANCE = new PopupHeaderViewBuilderManager();

    private PopupHeaderViewBuilderManager() { }

    public List<PopupContainerHeader> addExtraPopupHeaderViews(Launcher launcher, Popupable touchView,
        PopupContainerWithArrow popupContainer, boolean isReverse) {
        List<PopupContainerHeader> headerList = new ArrayList<>(32);
        if (launcher == null || touchView == null || popupContainer == null) {
            return headerList;
        }
        try {
            List<PopupHeaderViewBuilder> viewBuilders = PopupHeaderViewBuilderCache.getInstance().getBuilders();
            if (CollectionUtil.isListEmpty(viewBuilders)) {
                return headerList;
            }
            if (isReverse) {
                Collections.reverse(viewBuilders);
            }
            // Counts all registered builders, not only available ones: with eleven registered
            // builders and a FolderIcon, this is true even if only one builder is available.
            boolean isMultiVertical = isShowVerticalHeader(viewBuilders.size(), touchView);
            PopupContainerHeader preHeader = (PopupContainerHeader) launcher.getLayoutInflater().inflate(
                    isMultiVertical ? R.layout.popup_container_vertical_header : R.layout.popup_container_header,
                    popupContainer, false);
            preHeader.setMultiVerticalView(isMultiVertical);
            for (PopupHeaderViewBuilder builder : viewBuilders) {
                if (!builder.isAvaiable(launcher, touchView, popupContainer)) {
                    continue;
                }
                // each builder receives the header produced by the previous one
                preHeader = builder.buildPopupContainerHeader(launcher, touchView,
                        popupContainer, isMultiVertical, preHeader);
                if (preHeader == null) {
                    Logger.info("PopupHeaderViewBuilderManager", String.format(Locale.ENGLISH,
                            "%s failed to build header view", builder.getClass().getName()));
                    // preHeader is now null and is passed to the next builder;
                    // AbsPopupHeaderViewBuilder subclasses only recover from that in horizontal
                    // mode, where they inflate their own header.
                    continue;
                }
                headerList.add(preHeader);
            }
            // Only the last result is trimmed, and if the final builder returned null, no divider
            // is removed.
            if (preHeader != null) {
                preHeader.deleteLastDividerView();
            }
        } catch (Exception e) {
            Logger.info("PopupHeaderViewBuilderManager", "addExtraPopupHeaderViews occured exception");
        }
        return headerList;
    }

    private boolean isShowVerticalHeader(int headerBuilderCount, Popupable touchView) {
        if (!(touchView instanceof FolderIcon) && !(touchView instanceof FormCombinationGroupView)
                && !(touchView instanceof AbilityFormHostView)) {
            return false;
        }
        return headerBuilderCount > 1;
    }

    public static PopupHeaderViewBuilderManager getInstance() {
        return INSTANCE;
    }
}
