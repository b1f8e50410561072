/*
 * Builds a GridLayout of ability-form cards for the form-combination choose panel and hands the
 * actual placement to PureCardsLayoutAlgorithm. The grid is either created fresh or looked up
 * inside a chooser item view. Callers chain the methods: initAllElements supplies the forms,
 * constructLayoutConfig fills a TemplateConfig with row count, gaps and paddings, and initRowCount
 * and initPadding copy that config onto the grid. initCalculator then derives a size calculator
 * from the first form, and addAllViews groups the forms by layout value and runs the algorithm.
 * build returns the grid.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.builder.helper.PureCardsLayoutAlgorithm;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppCardItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PureCardsGridLayoutBuilder extends BaseGridLayoutBuilder {
    /**
     * Keyed by each form's getFormLayout value; each list keeps the forms in input order. Rebuilt
     * from mAllElementList on every addAllViews call.
     */
    private HashMap<Integer, List<LauncherAbilityFormInfo>> mCardSizeInfoMap;

    private List<LauncherAbilityFormInfo> mAllElementList;

    /**
     * Set only by initCalculator; if that step is skipped or the list is empty, null is what gets
     * passed to the layout algorithm.
     */
    private AbilityFormCalculator mAbilityFormCalculator;

    /**
     * Null until constructLayoutConfig runs; initRowCount, initPadding and addAllViews do nothing
     * while it is null, so that call must come first.
     */
    private TemplateConfig mLayoutConfig;

    private FormCombinationParentEditSheet mEditSheet;

    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    public PureCardsGridLayoutBuilder(Context context) {
        super(context);
    }

    public PureCardsGridLayoutBuilder(Context context, AppCardItemView chooseItemView, int resId) {
        this(context);
        // A missing view or non-positive id gives a detached new grid. Otherwise the grid is
        // looked up by id, and if no view has that id the field is null, so initPadding and
        // addAllViews return early and build returns null.
        if (resId <= 0 || chooseItemView == null) {
            mGridLayout = new GridLayout(mContext);
        } else {
            mGridLayout = (GridLayout) chooseItemView.findViewById(resId);
        }
    }

    /**
     * initialize RowCount
     *
     * @return this builder
     */
    public PureCardsGridLayoutBuilder initRowCount() {
        // Leaves the grid's row count unchanged when no config exists or the configured count is
        // zero or negative.
        if (mLayoutConfig == null) {
            return this;
        }
        int rowCount = mLayoutConfig.getRowCount();
        if (rowCount <= 0) {
            return this;
        }
        super.setRowCount(rowCount);
        return this;
    }

    /**
     * Initialize the padding settings.
     *
     * @return this builder
     */
    public PureCardsGridLayoutBuilder initPadding() {
        if (mLayoutConfig == null || mGridLayout == null) {
            return this;
        }
        mGridLayout.setPadding(mLayoutConfig.getLeftPadding(), mLayoutConfig.getTopPadding(),
                mLayoutConfig.getRightPadding(), mLayoutConfig.getBottomPadding());
        return this;
    }

    /**
     * initialize AbilityForm Calculator
     *
     * @return this builder
     */
    public PureCardsGridLayoutBuilder initCalculator() {
        // Requires initAllElements with a non-null list beforehand, since size() is called here
        // without a null check.
        if (mAllElementList.size() <= 0) {
            return this;
        }
        // Only the first element's form layout sizes the calculator, so every card is measured
        // against that one layout; the element is wrapped in a new LauncherAbilityFormInfo before
        // use.
        LauncherAbilityFormInfo formInfo = new LauncherAbilityFormInfo(mAllElementList.get(0));
        mAbilityFormCalculator = new FormCombSubCardCalculator(mContext, formInfo.getFormLayout());
        return this;
    }

    /**
     * Reset the config container of the grid layout.
     *
     * @return this builder
     */
    public PureCardsGridLayoutBuilder constructLayoutConfig() {
        mLayoutConfig = new TemplateConfig();
        // Row count comes from this builder's context, while the gaps and paddings below come from
        // the launcher context.
        mLayoutConfig.setRowCount(FormCombinationLayoutUtils.getGridLayoutRowCount(mContext));
        Context context = Launcher.getLauncher();
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(context);
        // Only column and row margins are set; the column count is left to the config's default.
        int columnMargin = deviceResource.getFormCombinationGroupWidthGap();
        mLayoutConfig.setColumnMargin(columnMargin);
        int rowMargin = deviceResource.getFormCombinationGroupHeightGap();
        mLayoutConfig.setRowMargin(rowMargin);
        int paddingTop = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_grid_layout_padding_top);
        int paddingBottom = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_grid_layout_padding_bottom);
        int paddingLeft = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_grid_layout_padding_left);
        int paddingRight = context.getResources().getDimensionPixelSize
                (R.dimen.form_combination_choose_panel_grid_layout_padding_right);
        mLayoutConfig.setTopPadding(paddingTop);
        mLayoutConfig.setBottomPadding(paddingBottom);
        mLayoutConfig.setLeftPadding(paddingLeft);
        mLayoutConfig.setRightPadding(paddingRight);
        return this;
    }

    /**
     * Add all ability form host view to grid layout
     *
     * @param clickListener     click listener of the formHostView
     * @param longClickListener long click listener of the formHostView
     * @return this builder
     */
    public PureCardsGridLayoutBuilder addAllViews(final View.OnClickListener clickListener,
                                                  final View.OnLongClickListener longClickListener) {
        if (mGridLayout == null || mAllElementList == null
                || mLayoutConfig == null) {
            return this;
        }
        // Grouping is redone here so the map always reflects the current element list.
        constructSizeInfoMap();
        PureCardsLayoutAlgorithm layoutAlgorithm = new PureCardsLayoutAlgorithm(mContext);
        layoutAlgorithm.setCardSizeInfoMap(mCardSizeInfoMap)
                .setAbilityFormCalculator(mAbilityFormCalculator)
                .setFormHostViewClickListener(clickListener)
                .setFormHostViewLongClickListener(longClickListener)
                .setLayoutConfig(mLayoutConfig)
                .setGridLayout(mGridLayout)
                .setPreviewAreaCellLayoutInfo(mPreviewAreaCellLayoutInfo)
                .setEditSheet(mEditSheet)
                .standardLayoutCards();
        return this;
    }

    /**
     * construct size info map
     */
    private void constructSizeInfoMap() {
        // Null entries are skipped. For example, forms with layouts 2, 4, 2 give {2: [first,
        // third], 4: [second]}.
        mCardSizeInfoMap = new HashMap<>();
        for (LauncherAbilityFormInfo info : mAllElementList) {
            if (info == null) {
                continue;
            }
            int layout = info.getFormLayout();
            if (mCardSizeInfoMap.containsKey(layout)) {
                mCardSizeInfoMap.get(layout).add(info);
            } else {
                List<LauncherAbilityFormInfo> list = new ArrayList<>();
                list.add(info);
                mCardSizeInfoMap.put(layout, list);
            }
        }
    }

    /**
     * Return the grid layout builded.
     *
     * @return grid layout builded
     */
    public GridLayout build() {
        // Returns the grid as configured so far; no step is forced to have run.
        return mGridLayout;
    }

    public PureCardsGridLayoutBuilder initAllElements(List<LauncherAbilityFormInfo> allElementList) {
        this.mAllElementList = allElementList;
        return this;
    }

    public PureCardsGridLayoutBuilder setEditSheet(FormCombinationParentEditSheet editSheet) {
        this.mEditSheet = editSheet;
        return this;
    }

    public PureCardsGridLayoutBuilder setPreviewAreaCellLayoutInfo(CellLayoutInfo cellLayoutInfo) {
        this.mPreviewAreaCellLayoutInfo = cellLayoutInfo;
        return this;
    }
}
