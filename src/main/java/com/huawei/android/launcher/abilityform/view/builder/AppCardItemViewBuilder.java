/*
 * Builds an AppCardItemView whose grid is filled for one package name.
 * setPreviewAreaCellLayoutInfo must come before initGridLayout, because initGridLayout passes the
 * field as it is at that moment. If the grid ends up with no children, build returns null instead
 * of the view.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppCardItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

/**
 * AppCardItemView 构建类
 */
public class AppCardItemViewBuilder {
    private final AppCardItemView mAppCardItemView;
    private Context mContext;
    /**
     * Null until setPreviewAreaCellLayoutInfo is called. In that case initGridLayout passes null.
     */
    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    public AppCardItemViewBuilder(Context context) {
        mContext = context;
        mAppCardItemView = new AppCardItemView(mContext);
    }

    public AppCardItemViewBuilder initGridLayout(String packageName, View.OnClickListener onClickListener,
        View.OnLongClickListener onLongClickListener, FormCombinationParentEditSheet dragSourceView) {
        mAppCardItemView.initGridLayout(packageName, mPreviewAreaCellLayoutInfo, onClickListener, onLongClickListener,
            dragSourceView);
        return this;
    }

    public AppCardItemView build() {
        // A grid with zero children means no cards were added for the package, so callers get null
        // and must check for it.
        if (mAppCardItemView.getPureCardsGridLayout().getChildCount() == 0) {
            return null;
        }
        return mAppCardItemView;
    }

    public AppCardItemViewBuilder setPreviewAreaCellLayoutInfo(CellLayoutInfo layoutInfo) {
        mPreviewAreaCellLayoutInfo = layoutInfo;
        return this;
    }
}
