/*
 * Builds an AppShortcutItemView whose grid is filled from a list of recycler items. The preview
 * layout info is read when initGridLayout is called, so set it first. build returns null when the
 * grid ends up with no children, and the caller must handle that result.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppShortcutItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

import java.util.List;

/**
 * AppShortcutItemView 构建类
 */
public class AppShortcutItemViewBuilder {
    private final AppShortcutItemView mAppShortcutItemView;
    /**
     * Null until setPreviewAreaCellLayoutInfo runs. initGridLayout forwards it either way.
     */
    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    public AppShortcutItemViewBuilder(Context context) {
        mAppShortcutItemView = new AppShortcutItemView(context);
    }

    public AppShortcutItemViewBuilder initGridLayout(List<BaseRecyclerViewItem> itemList,
        View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener,
        FormCombinationParentEditSheet dragSourceView) {
        mAppShortcutItemView.initGridLayout(itemList, mPreviewAreaCellLayoutInfo, onClickListener, onLongClickListener,
            dragSourceView);
        return this;
    }

    public AppShortcutItemView build() {
        // An empty grid, for example from an empty item list, gives null rather than an empty
        // view.
        if (mAppShortcutItemView.getPureCardsGridLayout().getChildCount() == 0) {
            return null;
        }
        return mAppShortcutItemView;
    }

    public AppShortcutItemViewBuilder setPreviewAreaCellLayoutInfo(CellLayoutInfo layoutInfo) {
        mPreviewAreaCellLayoutInfo = layoutInfo;
        return this;
    }
}
