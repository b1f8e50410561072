/*
 * Shows a stack of forms as an inset background card behind a single top item, the last entry in
 * the metadata list. Nothing is shown for fewer than two entries. The top item is a combination
 * view when its type is 12, with its members loaded from CastDataManager by id. Any other type
 * gets a form view, or an empty placeholder if creation fails. The top item is offset downward by
 * the stack top bar height.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;

/**
 * Stack form view
 *
 */
public class FormStackView extends FrameLayout {
    /**
     * The list is kept as passed in. Only its size and its last element are read.
     */
    private final List<CastMetaData> mMetaDataList;
    private final CastMetaData mGroupMetadata;

    public FormStackView(Context context, List<CastMetaData> metaDataList, CastMetaData groupMetaData) {
        super(context);
        mMetaDataList = metaDataList;
        mGroupMetadata = groupMetaData;
        addFormView();
    }

    private void addFormView() {
        // At least two entries are required; a stack of one is not drawn.
        if (CollectionUtil.isListEmpty(mMetaDataList) || mMetaDataList.size() < 2) {
            Logger.warn("FormStackView", "add form view to stack with less two item");
            return;
        }
        // 先清空，再添加缩放背景view和顶层组件
        removeAllViews();
        // The card must be added first: a FrameLayout draws later children on top, so the form
        // covers the card.
        addFirstZoomView();
        // 取最后一个作为顶层组件展示
        addOneFormToView(mMetaDataList.get(mMetaDataList.size() - 1));
    }

    // 添加带有缩放效果的view
    private void addFirstZoomView() {
        View scaleView = new View(getContext());
        scaleView.setBackgroundResource(R.drawable.cast_stack_form_scale_view_bg);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        // The card is inset on both sides while the top item is pushed down by the top bar. The
        // card therefore shows above the top item as a narrower layer behind it.
        layoutParams.leftMargin = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_stack_form_scale_margin);
        layoutParams.rightMargin =
                CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_stack_form_scale_margin);
        scaleView.setLayoutParams(layoutParams);
        addView(scaleView);
    }

    private void addOneFormToView(CastMetaData metaData) {
        if (metaData == null) {
            Logger.warn("FormStackView", "add form view with null metadata");
            return;
        }
        // 获取数据, 12: 组合卡片
        View view;
        if (metaData.getItemType() == 12) {
            // Members of a combination group are looked up by the group's id, converted to a
            // string.
            List<CastMetaData> metaDataList =
                    CastDataManager.getInstance().getFormCombinationItems(String.valueOf(metaData.getId()));
            // Passing true makes the combination view subtract the top bar height from its cells,
            // which matches the top margin set below.
            view = new FormCombinationView(getContext(), metaDataList, mGroupMetadata, true);
        } else {
            view = new FormManager(getContext()).createFormView(metaData, true).orElse(null);
            if (view == null) {
                Logger.warn("FormStackView", "add form view with null formView");
                // An empty placeholder still takes the top slot, so the stack keeps its shape when
                // the form cannot be created.
                view = new View(getContext());
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_stack_form_topbar_height);
        view.setLayoutParams(params);
        addView(view);
    }
}
