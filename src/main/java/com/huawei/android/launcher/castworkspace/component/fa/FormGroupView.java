/*
 * Stacks a content frame above a title line in a vertical layout. The frame takes whatever height
 * the fixed-height title leaves free. A group of item type 11 fills the frame with a stack view
 * and takes its title from the last member. Type 12 fills it with a combination view and uses the
 * group's own title. Any other type leaves the frame empty and the title blank.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;

/**
 * Form group view
 *
 */
public class FormGroupView extends LinearLayout {
    private FrameLayout mContentView;
    private TextView mTitleTextView;

    public FormGroupView(Context context, List<CastMetaData> metaDataList, CastMetaData groupMetaData) {
        super(context);
        initView(context, metaDataList, groupMetaData);
    }

    private void initView(Context context, List<CastMetaData> metaDataList, CastMetaData groupMetaData) {
        // If this check fails, nothing is added and both fields remain null.
        if (CollectionUtil.isListEmpty(metaDataList) || groupMetaData == null) {
            Logger.warn("FormGroupView", "init group view with null data list or group metadata");
            return;
        }
        setOrientation(VERTICAL);
        // 组成员view
        mContentView = new FrameLayout(context);
        // A height of 0 with weight 1 lets the frame fill the height left after the title and its
        // top margin.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        // The side margins match the combination gap so the grid lines up with the title edges.
        layoutParams.leftMargin = CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_combination_form_gap);
        layoutParams.rightMargin = CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_combination_form_gap);
        addView(mContentView, layoutParams);

        // 初始标题view
        mTitleTextView = new TextView(context);
        // The dimension is already converted to pixels, so the size is set in pixel units rather
        // than scaled again as sp.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_font_size));
        mTitleTextView.setTextColor(
                ResourcesCompat.getColor(getResources(), CastUtil.getTitleTextColor(context), null));
        mTitleTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_form_group_title_height));
        // The title height and this top margin are the same values FormCombinationView subtracts
        // from its cell height.
        textParams.topMargin = CalculatorUtils.getDimenPixelValue(context, R.dimen.form_app_icon_drawable_padding);
        addView(mTitleTextView, textParams);

        // 根据不同类型添加组view, 11: 堆叠卡片, 12: 组合卡片
        if (groupMetaData.getItemType() == 11) {
            FormStackView formStackView = new FormStackView(context, metaDataList, groupMetaData);
            mContentView.addView(formStackView);
            // The last member is the one FormStackView shows on top, so the title follows the
            // visible form.
            if (metaDataList.size() > 0 && !TextUtils.isEmpty(metaDataList.get(metaDataList.size() - 1).getTitle())) {
                mTitleTextView.setText(metaDataList.get(metaDataList.size() - 1).getTitle());
            }
        } else if (groupMetaData.getItemType() == 12) {
            FormCombinationView formCombinationView =
                    new FormCombinationView(context, metaDataList, groupMetaData, false);
            mContentView.addView(formCombinationView);
            if (!TextUtils.isEmpty(groupMetaData.getTitle())) {
                mTitleTextView.setText(groupMetaData.getTitle());
            }
        } else {
            Logger.info("FormGroupView", "group metadata type is not stack or combination form");
        }
    }
}
