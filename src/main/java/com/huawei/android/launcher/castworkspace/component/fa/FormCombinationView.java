/*
 * Lays out a group of apps and forms on a fixed grid drawn over a group background. The
 * constructor derives one cell's pixel size from the group's span and the workspace cell size. It
 * then builds each member as an app view or a form view and stores that member's CellLayoutParams
 * as the view's tag. onMeasure sizes each child exactly from its span, and onLayout places it from
 * its cell coordinates. Both rely on the tag and on the cell sizes computed during construction.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;

/**
 * Combination form view
 *
 */
public class FormCombinationView extends FrameLayout {
    /**
     * Gap in pixels around and between cells. It is counted once more than the number of cells on
     * each axis.
     */
    private int mGridCellGap;
    /**
     * Number of columns, taken from the group span and capped at 4. A value of 0 or less makes
     * onLayout skip every child.
     */
    private int mMaxCellX;
    private int mMaxCellY;
    /**
     * The cell size stays 0 until addFormView computes it. measureChild refuses to measure while
     * it is 0 or less.
     */
    private int mSingleCellWidth;
    private int mSingleCellHeight;

    /**
     * Pass isStack as true when the view sits under a stack's top bar; that bar's height is then
     * taken off the usable height.
     */
    public FormCombinationView(Context context, List<CastMetaData> metaDataList, CastMetaData groupMetaData,
            boolean isStack) {
        super(context);
        setBackgroundResource(R.drawable.cast_combination_form_bg);
        addFormView(metaDataList, groupMetaData, isStack);
    }

    private void addFormView(List<CastMetaData> metaDataList, CastMetaData groupMetaData, boolean isStack) {
        // 校验组件组信息, 无效时终止添加下面的fa或者ai应用
        if (CollectionUtil.isListEmpty(metaDataList) || groupMetaData == null) {
            return;
        }
        mGridCellGap = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_combination_form_gap);
        mMaxCellX = groupMetaData.getSpanX();
        mMaxCellY = groupMetaData.getSpanY();
        // Rejecting spans of 0 or less here also keeps the divisions in the cell-size calculation
        // from dividing by zero.
        if (mMaxCellX <= 0 || mMaxCellY <= 0) {
            Logger.warn("FormCombinationView", "add combination form view with invalid parent group info.");
            return;
        }
        BasicCellLayoutInfo layoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (layoutInfo == null) {
            Logger.warn("FormCombinationView", "add combination form view with null layout info.");
            return;
        }
        int topBarHeight = isStack
                ? CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_stack_form_topbar_height) : 0;
        // Example: a workspace cell 200 px wide, a span of 2 and an 8 px gap give 400 - 16 = 384
        // px of usable width.
        int width = layoutInfo.getCellWidth() * mMaxCellX - 2 * mGridCellGap;
        // The group title height and the icon padding are subtracted because FormGroupView gives
        // the title those same sizes below this view.
        int height = layoutInfo.getCellHeight() * mMaxCellY
                - CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_form_group_title_height)
                - CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.form_app_icon_drawable_padding)
                - topBarHeight;
        // 横向最多4格
        if (mMaxCellX > 4) {
            // The cap is applied after the width is computed, so a wider group spreads its full
            // width over 4 columns.
            mMaxCellX = 4;
        }
        // Example: (384 - 3 * 8) / 2 = 180 px per cell. Integer division drops any remainder, so a
        // few pixels may be left over at the right edge.
        mSingleCellWidth = (width - (mMaxCellX + 1) * mGridCellGap) / mMaxCellX;
        mSingleCellHeight = (height - (mMaxCellY + 1) * mGridCellGap) / mMaxCellY;

        // 逐个添加内部fa或者ai
        for (int i = 0; i < metaDataList.size(); i++) {
            CastMetaData metaData = metaDataList.get(i);
            if (metaData == null) {
                continue;
            }
            // Member positions and spans are used exactly as stored in the metadata. They are not
            // clamped to the capped grid.
            int cellX = metaData.getCellX();
            int cellY = metaData.getCellY();
            int spanX = metaData.getSpanX();
            int spanY = metaData.getSpanY();
            // The list index is passed as the preferred child position, which keeps the children
            // in list order.
            addOneFormToView(metaData, new CellLayoutParams(cellX, cellY, spanX, spanY), i);
        }
    }

    private void addOneFormToView(CastMetaData metaData, CellLayoutParams params, int count) {
        if (metaData == null || params == null) {
            Logger.warn("FormCombinationView", "add form view with null metadata");
            return;
        }
        // 7: 应用, 9: fa卡片
        if (metaData.getItemType() == 7) {
            // The view is inflated without a parent, so the layout root's own params are not
            // applied. Size and position come only from the tagged CellLayoutParams.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cast_application, null, false);
            if (view instanceof CastBubbleTextViewLayout) {
                CastBubbleTextViewLayout textView = (CastBubbleTextViewLayout) view;
                textView.updateView(metaData, 1);
                textView.setTag(params);
                // Clamping the index to the current child count keeps addView from throwing when
                // earlier members were skipped. Example: if member 0 was null, member 1 asks for
                // index 1 while there are no children yet, so it is added at index 0.
                addView(textView, Math.min(count, getChildCount()));
            }
        } else if (metaData.getItemType() == 9) {
            FormView formView = new FormManager(getContext()).createFormView(metaData, true).orElse(null);
            if (formView == null) {
                Logger.warn("FormCombinationView", "add form view with null formView");
                return;
            }
            formView.setTag(params);
            addView(formView, Math.min(count, getChildCount()));
        } else {
            // Members of any other item type are logged and left out.
            Logger.info("FormCombinationView", "add combination view with type = " + metaData.getItemType());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the full size offered by the specs, whatever their mode, and only
        // sizes its children.
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();

        // 设置本层布局的大小
        setMeasuredDimension(maxWidth, maxHeight);

        // 设置子view的大小
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                measureChild(child);
            }
        }
    }

    private void measureChild(View child) {
        if (mSingleCellHeight <= 0 || mSingleCellWidth <= 0) {
            Logger.warn("FormCombinationView", "measureChild. child width and height is 0.");
            return;
        }

        Object object = child.getTag();
        if (object instanceof CellLayoutParams) {
            CellLayoutParams itemLayoutParams = (CellLayoutParams) object;

            // 子view的宽高
            int itemInternalWidth = (itemLayoutParams.getHorizontalSpan() - 1) * mGridCellGap;
            int itemInternalHeight = (itemLayoutParams.getVerticalSpan() - 1) * mGridCellGap;
            itemLayoutParams.width = itemLayoutParams.getHorizontalSpan() * mSingleCellWidth + itemInternalWidth;
            itemLayoutParams.height = itemLayoutParams.getVerticalSpan() * mSingleCellHeight + itemInternalHeight;
            // The computed width and height are kept on the tag so that layoutChild can use them
            // without measuring again.
            child.setTag(itemLayoutParams);

            int childWidthSpec = MeasureSpec.makeMeasureSpec(itemLayoutParams.width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(itemLayoutParams.height, MeasureSpec.EXACTLY);
            try {
                // measure throws IllegalStateException when a child fails to set its measured
                // size. The exception is logged so the other children are still measured.
                child.measure(childWidthSpec, childHeightSpec);
            } catch (IllegalStateException ex) {
                Logger.err("FormCombinationView", " child did not set the measured dimension : " + child);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();

        // 子view布局
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            if (mMaxCellX <= 0 || mMaxCellY <= 0) {
                continue;
            }

            layoutChild(child);
        }
    }

    private void layoutChild(View child) {
        Object object = child.getTag();
        if (object instanceof CellLayoutParams) {
            CellLayoutParams params = (CellLayoutParams) object;

            // 子view的起始点(左上角点)坐标
            int cellStartX = params.getCellX() * mSingleCellWidth + (params.getCellX() + 1) * mGridCellGap;
            int cellStartY = params.getCellY() * mSingleCellHeight + (params.getCellY() + 1) * mGridCellGap;
            child.layout(cellStartX, cellStartY, cellStartX + params.width, cellStartY + params.height);
        }
    }
}
