/*
 * Singleton registry of a fixed set of header builders, filled once by the static block when the
 * class loads. Builders are keyed by getIdentifyKey in a LinkedHashMap, so getBuilders hands them
 * out in registration order. Each call returns a fresh list that the caller may reorder.
 */
package com.huawei.android.launcher.decouple.popup;

import com.huawei.android.launcher.abilityform.popup.CustomizationFormCombinationViewBuilder;
import com.huawei.android.launcher.abilityform.popup.DeleteFormCombinationPopupHeaderViewBuilder;
import com.huawei.android.launcher.abilityform.popup.FormStackEditViewBuilder;
import com.huawei.android.launcher.abilityform.popup.FormStackRecommendViewBuilder;
import com.huawei.android.launcher.abilityform.popup.RenameFormCombinationPopupHeaderViewBuilder;
import com.huawei.android.launcher.abilityformmanager.combinationcard.popup.CombinationCardAddScreenBuilder;
import com.huawei.android.launcher.abilityformmanager.widget.popup.WidgetAddScreenBuilder;
import com.huawei.android.launcher.cardfolder.CardFolderRenamePopupHeaderViewBuilder;
import com.huawei.android.launcher.cardfolder.CardFolderToFolderPopupHeaderViewBuilder;
import com.huawei.android.launcher.cardfolder.CreateCardFolderPopupHeaderViewBuilder;
import com.huawei.android.launcher.continuityfolder.CreateRemoveFolderIconPopupHeaderViewBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopupHeaderViewBuilderCache {
    private static final PopupHeaderViewBuilderCache INSTANCE = new PopupHeaderViewBuilderCache();

    /**
     * Initialised before the static block runs because it comes first in the text; moving the
     * block above this line would leave the map null when addBuilder is called.
     */
    private static Map<Integer, PopupHeaderViewBuilder> mBuildersMap = new LinkedHashMap<>(32);

    private PopupHeaderViewBuilderCache() { }

    private static void addBuilder(PopupHeaderViewBuilder builder) {
        // Keys of zero or less are ignored. A repeated key replaces the earlier builder, but
        // because LinkedHashMap keeps first-insertion order, the replacement takes the earlier
        // builder's position.
        if (builder == null || builder.getIdentifyKey() <= 0) {
            return;
        }
        mBuildersMap.put(builder.getIdentifyKey(), builder);
    }

    static {
        addBuilder(new CreateRemoveFolderIconPopupHeaderViewBuilder());
        addBuilder(new CardFolderToFolderPopupHeaderViewBuilder());
        addBuilder(new CreateCardFolderPopupHeaderViewBuilder());
        addBuilder(new CardFolderRenamePopupHeaderViewBuilder());
        addBuilder(new CustomizationFormCombinationViewBuilder());
        addBuilder(new RenameFormCombinationPopupHeaderViewBuilder());
        addBuilder(new DeleteFormCombinationPopupHeaderViewBuilder());
        addBuilder(new FormStackEditViewBuilder());
        addBuilder(new FormStackRecommendViewBuilder());
        addBuilder(new WidgetAddScreenBuilder());
        addBuilder(new CombinationCardAddScreenBuilder());
    }

    public List<PopupHeaderViewBuilder> getBuilders() {
        // Returning a new list each call leaves the map untouched when
        // PopupHeaderViewBuilderManager reverses the result.
        List<PopupHeaderViewBuilder> buildersList = new ArrayList<>(32);
        if (mBuildersMap.size() > 0) {
            buildersList.addAll(mBuildersMap.values());
        }
        return buildersList;
    }

    public static PopupHeaderViewBuilderCache getInstance() {
        return INSTANCE;
    }
}
