package com.huawei.android.launcher.abilityform.view.observer;

import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

/**
 * Define template change observer's method
 */
public interface ITemplateChangeObserver {
    /**
     * When the cellLayout's template change, adjust the width and height for
     * cardEditSheet
     *
     * @param editSheet FormCombinationParentEditSheet
     */
    void fixWidthAndHeight(FormCombinationParentEditSheet editSheet);

    /**
     * When the cellLayoutInfo reset, adjust the width and height for cardEditSheet
     *
     * @param cellLayoutInfo CellLayoutInfo
     */
    void resetWidthAndHeight(CellLayoutInfo cellLayoutInfo);
}
