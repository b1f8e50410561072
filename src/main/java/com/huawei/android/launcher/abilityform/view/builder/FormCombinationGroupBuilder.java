/*
 * Inflates a FormCombinationGroupView for a FormCombinationInfo and wires the info to it. The
 * constructor registers the view as the info's listener and group view. initViews passes each
 * child item to the view, then sets the title. Exactly one of the two calculate methods sizes the
 * view from the info's form layout, and build returns the configured instance. setIsNeedRefresh
 * has to be called before initViews, which reads the flag once per child.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.combinationcard.builder.CombinationManagerCalculator;

/**
 * 组合卡片
 */
public class FormCombinationGroupBuilder {
    private Context mContext;
    private FormCombinationInfo mOriginalInfo;
    private FormCombinationGroupView mParentView;
    /**
     * Defaults to true in the constructor. initViews passes it to each child as the refresh
     * request.
     */
    private boolean mIsNeedRefresh;

    public FormCombinationGroupBuilder(Context context, ViewGroup parent, FormCombinationInfo originalInfo) {
        mContext = context;
        mOriginalInfo = originalInfo;
        LayoutInflater inflater = LayoutInflater.from(context);
        mParentView = (FormCombinationGroupView) inflater.inflate(R.layout.form_combination_group_view, parent, false);
        mParentView.setTag(mOriginalInfo);
        mIsNeedRefresh = true;
        // 关联ItemInfo的数据变化到FormCombinationGroupView
        mOriginalInfo.clearListener();
        mOriginalInfo.addListener(mParentView);
        mOriginalInfo.setGroupView(mParentView);
    }

    public FormCombinationGroupBuilder initViews() {
        // Children are loaded in list order, each with the current refresh flag. An empty list
        // adds nothing but still sets the title.
        for (ItemInfo itemInfo : mOriginalInfo.getChildList()) {
            mParentView.onItemLoaded(itemInfo, mIsNeedRefresh);
        }
        // 设置title
        mParentView.setTitle(mOriginalInfo.getTitle());
        return this;
    }

    public FormCombinationGroupBuilder calculateSize() {
        // 确定组合卡片size of the combination card
        FormCombinationCalculator calculator = new FormCombinationCalculator(mContext, mOriginalInfo.getFormLayout());
        mParentView.updatePaddingAndSize(calculator);
        return this;
    }

    public FormCombinationGroupBuilder calculateSizeInCombinationManager() {
        // 确定组合卡片size of the combination card
        if (mOriginalInfo != null) {
            // Uses the combination manager's calculator on the same form layout. A null info skips
            // sizing entirely.
            CombinationManagerCalculator calculator = new CombinationManagerCalculator(mContext,
                    mOriginalInfo.getFormLayout());
            mParentView.updatePaddingAndSize(calculator);
        }
        return this;
    }

    public FormCombinationGroupBuilder setOnLongClickListener(View.OnLongClickListener listener) {
        mParentView.setOnLongClickListener(listener);
        return this;
    }

    public FormCombinationGroupBuilder setOnClickListener(View.OnClickListener onClickListener) {
        mParentView.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 生成组合卡片
     *
     * @return 组合卡片
     */
    public FormCombinationGroupView build() {
        return mParentView;
    }

    public FormCombinationGroupBuilder setIsNeedRefresh(boolean refresh) {
        mIsNeedRefresh = refresh;
        return this;
    }
}
