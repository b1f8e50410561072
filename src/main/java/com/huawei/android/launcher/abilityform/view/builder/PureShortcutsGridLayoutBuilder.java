/*
 * Builds a GridLayout of shortcut items for the form-combination choose panel and hands their
 * placement to PureShortcutsLayoutAlgorithm. Paddings and margins are read once in the
 * constructor. setEditSheet records the panel's measured width and the icon size, and
 * constructLayoutConfig uses them to work out how many icons fit in a row and the gap between
 * them. initColumnCount and initPadding copy the config onto the grid, and addAllViews passes the
 * items, listeners, config and grid to the algorithm. Order matters: setEditSheet before
 * constructLayoutConfig, and both before the init and add steps.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.helper.PureShortcutsLayoutAlgorithm;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppShortcutItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;

import java.util.List;

public class PureShortcutsGridLayoutBuilder extends BaseGridLayoutBuilder {
    private final int mLeftPadding;

    private final int mRightPadding;

    private final int mTopPadding;

    private final int mBottomPadding;

    private final int mListMargin;

    private final int mDefaultColumnMargin;

    /**
     * Zero until setEditSheet runs; it is the choose panel's measured width, which is still zero
     * if the panel has not been measured yet.
     */
    private int mEditSheetWidth;

    /**
     * Zero until setEditSheet runs; used as the width of one column in the fit and gap
     * calculations.
     */
    private int mIconSize;

    private List<BaseRecyclerViewItem> mAllElementList;

    /**
     * Null until constructLayoutConfig runs; initColumnCount, initPadding and addAllViews return
     * early while it is null.
     */
    private TemplateConfig mLayoutConfig;

    private FormCombinationParentEditSheet mEditSheet;

    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    public PureShortcutsGridLayoutBuilder(Context context) {
        super(context);
        mLeftPadding = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_shortcut_grid_layout_padding_left);
        mRightPadding = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_shortcut_grid_layout_padding_right);
        mTopPadding = context.getResources().
                getDimensionPixelSize(R.dimen.form_combination_choose_panel_grid_layout_shortcut_padding_top);
        mBottomPadding = context.getResources().
                getDimensionPixelSize(R.dimen.form_combination_choose_panel_grid_layout_shortcut_padding_bottom);
        mListMargin = context.getResources().getDimensionPixelSize(R.dimen.form_combination_list_margin);
        mDefaultColumnMargin = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_shortcut_item_column_margin);
    }

    public PureShortcutsGridLayoutBuilder(Context context, AppShortcutItemView chooseItemView, int resId) {
        this(context);
        // A missing view or non-positive id gives a detached new grid. Otherwise the grid is
        // looked up by id and may be null, so the later steps skip their work.
        if (resId <= 0 || chooseItemView == null) {
            mGridLayout = new GridLayout(mContext);
        } else {
            mGridLayout = (GridLayout) chooseItemView.findViewById(resId);
        }
    }

    /**
     * initialize column count
     *
     * @return this builder
     */
    public PureShortcutsGridLayoutBuilder initColumnCount() {
        if (mLayoutConfig == null) {
            return this;
        }
        int columnCount = mLayoutConfig.getColumnCount();
        // A zero or negative count can come from getColumnCount when the measured width is too
        // small; the grid's column count is then left as is.
        if (columnCount <= 0) {
            return this;
        }
        super.setColumnCount(columnCount);
        return this;
    }

    /**
     * Initialize the padding settings.
     *
     * @return this builder
     */
    public PureShortcutsGridLayoutBuilder initPadding() {
        if (mLayoutConfig == null || mGridLayout == null) {
            return this;
        }
        mGridLayout.setPadding(mLayoutConfig.getLeftPadding(), mLayoutConfig.getTopPadding(),
                mLayoutConfig.getRightPadding(), mLayoutConfig.getBottomPadding());
        return this;
    }

    /**
     * Reset the config container of the grid layout.
     *
     * @return this builder
     */
    public PureShortcutsGridLayoutBuilder constructLayoutConfig() {
        mLayoutConfig = new TemplateConfig();
        // Uses the edit sheet's width only when setEditSheet ran earlier; otherwise four columns
        // are assumed.
        int columnCount = getColumnCount();
        mLayoutConfig.setColumnCount(columnCount);
        int columnMargin;
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(mContext);
        // The leftover width is spread evenly between the icons. For example, with width 1000,
        // list margin 24, paddings 16 and 16, icon 100 and 7 columns: (1000-48-32-700)/6 = 36.
        // This needs at least two columns; otherwise the fixed group gap is used.
        if (mEditSheet != null && columnCount > 1) {
            columnMargin = (mEditSheetWidth - mListMargin * 2 - mLeftPadding
                    - mRightPadding - mIconSize * columnCount) / (columnCount - 1);
        } else {
            // Without an edit sheet, or with fewer than two columns, the device's fixed group gap is used.
            columnMargin = deviceResource.getFormCombinationGroupWidthGap();
        }
        mLayoutConfig.setColumnMargin(columnMargin);
        // The row gap is always the device's fixed shortcut group height gap, whatever the column
        // count.
        int rowMargin = deviceResource.getFormCombinationShortcutGroupHeightGap();
        mLayoutConfig.setRowMargin(rowMargin);
        mLayoutConfig.setTopPadding(mTopPadding);
        mLayoutConfig.setBottomPadding(mBottomPadding);
        mLayoutConfig.setLeftPadding(mLeftPadding);
        mLayoutConfig.setRightPadding(mRightPadding);
        return this;
    }

    private int getColumnCount() {
        int columnCount = 4;
        if (mEditSheet != null) {
            // Fits n icons and n-1 default gaps into the usable width, giving n = (usable + gap) /
            // (icon + gap) with truncation. For example, width 1000, list margin 24, paddings 16
            // and 16, gap 20 and icon 100 give (1000-48-32+20)/120 = 940/120 = 7.
            columnCount = (mEditSheetWidth - mListMargin * 2 - mLeftPadding - mRightPadding
                    + mDefaultColumnMargin) / (mIconSize + mDefaultColumnMargin);
        }
        return columnCount;
    }

    /**
     * Add edit sheet
     *
     * @param editSheet edit sheet to settings
     * @return this builder
     */
    public PureShortcutsGridLayoutBuilder setEditSheet(FormCombinationParentEditSheet editSheet) {
        this.mEditSheet = editSheet;
        // editSheet must be non-null, as it is dereferenced here. The width is read once, so a
        // later resize of the panel is not picked up.
        mEditSheetWidth = editSheet.getFormCombinationChoosePanel().getMeasuredWidth();
        // The icon size is stored together with the width so that getColumnCount and the
        // column-margin formula use the same values.
        mIconSize = ShortcutListUtils.getCorrectedIconSize(mContext);
        return this;
    }

    /**
     * Add all views to gridLayout
     */
    public PureShortcutsGridLayoutBuilder addAllViews(final View.OnClickListener clickListener,
                                                      final View.OnLongClickListener longClickListener) {
        // Needs a grid, initAllElements with a non-null list, and constructLayoutConfig; if any of
        // these is missing, no views are added.
        if (mGridLayout == null || mAllElementList == null
                || mLayoutConfig == null) {
            return this;
        }
        PureShortcutsLayoutAlgorithm layoutAlgorithm = new PureShortcutsLayoutAlgorithm(mContext);
        layoutAlgorithm.setCardSizeInfoMap(mAllElementList)
                .setFormHostViewClickListener(clickListener)
                .setFormHostViewLongClickListener(longClickListener)
                .setLayoutConfig(mLayoutConfig)
                .setGridLayout(mGridLayout)
                .setPreviewAreaCellLayoutInfo(mPreviewAreaCellLayoutInfo)
                .setEditSheet(mEditSheet)
                .standardLayoutShortcuts();
        return this;
    }

    /**
     * Return the grid layout builded.
     *
     * @return grid layout builded
     */
    public GridLayout build() {
        // Returns the grid in whatever state the earlier calls left it, which is null if the id
        // lookup failed.
        return mGridLayout;
    }

    public PureShortcutsGridLayoutBuilder initAllElements(List<BaseRecyclerViewItem> allElementList) {
        this.mAllElementList = allElementList;
        return this;
    }

    public PureShortcutsGridLayoutBuilder setPreviewAreaCellLayoutInfo(CellLayoutInfo cellLayoutInfo) {
        this.mPreviewAreaCellLayoutInfo = cellLayoutInfo;
        return this;
    }
}
