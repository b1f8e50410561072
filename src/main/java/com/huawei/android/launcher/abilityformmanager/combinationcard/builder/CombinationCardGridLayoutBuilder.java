/*
 * Builds the grid that lists combination cards in the card manager by chaining builder calls into
 * a single GridLayout. constructLayoutConfigAndCellInfo fills a TemplateConfig from the column
 * system and dimension resources; initColumnCount and initPadding then copy that config onto the
 * grid, so they do nothing if called first. initAllElements supplies the cards, and addAllViews
 * groups them by form layout and hands the groups, listeners, config and grid to
 * CombinationCardsLayoutAlgorithm, which places the views. build() returns the grid, which stays
 * null when the two-argument constructor is used.
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.builder;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.builder.BaseGridLayoutBuilder;
import com.huawei.android.launcher.abilityformmanager.combinationcard.calculator.CombinationCardsLayoutAlgorithm;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * define layout rule of combination cards to layout mAllElementList list into combination layout
 */
public class CombinationCardGridLayoutBuilder extends BaseGridLayoutBuilder {
    /**
     * Set by initAllElements; addAllViews does nothing while it is null.
     */
    private List<FormCombinationInfo> mAllElementList;
    private TemplateConfig mLayoutConfig;

    /**
     * Rebuilt from scratch on each addAllViews call, keyed by each card's form layout value.
     */
    private HashMap<Integer, List<FormCombinationInfo>> mCardSizeInfoMap;

    public CombinationCardGridLayoutBuilder(Context context) {
        super(context);
    }

    public CombinationCardGridLayoutBuilder(Context context, CombinationCardItemView view, int mainGridLayoutId) {
        this(context);
        // Returns with mGridLayout unset on a null context or view, so later steps skip the grid
        // and build() returns null.
        if (context == null || view == null) {
            return;
        }
        // A non-positive id means there is no grid in the item view, so a fresh GridLayout is
        // created instead of looked up.
        if (mainGridLayoutId <= 0) {
            mGridLayout = new GridLayout(mContext);
        } else {
            mGridLayout = view.findViewById(mainGridLayoutId);
        }
    }

    /**
     * init columnCount
     *
     * @return builder
     */
    public CombinationCardGridLayoutBuilder initColumnCount() {
        // Leaves the grid's column count untouched when no config exists yet or its count is zero
        // or negative.
        if (mLayoutConfig == null || mLayoutConfig.getColumnCount() <= 0) {
            return this;
        }
        // The base setter's result is returned only when it is this builder type; otherwise the
        // builder itself is returned so chaining keeps working.
        if (!(setColumnCount(mLayoutConfig.getColumnCount()) instanceof CombinationCardGridLayoutBuilder)) {
            return this;
        }
        return (CombinationCardGridLayoutBuilder) setColumnCount(mLayoutConfig.getColumnCount());
    }

    /**
     * init padding
     *
     * @return builder
     */
    public CombinationCardGridLayoutBuilder initPadding() {
        if (mLayoutConfig != null && mGridLayout != null) {
            mGridLayout.setPadding(mLayoutConfig.getLeftPadding(), mLayoutConfig.getTopPadding(),
                    mLayoutConfig.getRightPadding(), mLayoutConfig.getBottomPadding());
        }
        return this;
    }

    /**
     * init LayoutConfig and cellInfo
     *
     * @return builder
     */
    public CombinationCardGridLayoutBuilder constructLayoutConfigAndCellInfo() {
        // Replaces any earlier config, so padding and column count must be applied after this call
        // to take effect.
        mLayoutConfig = new TemplateConfig();

        Context context = Launcher.getLauncher();
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        // Column type 0 is used both here and in CombinationManagerCalculator.getSize, keeping the
        // grid's column count and gutter consistent with card sizes.
        hwColumnSystem.setColumnType(0);

        mLayoutConfig.setColumnCount(ColumnSystemUtils.getRequireColumnCount(hwColumnSystem));

        // the same margin resource is used for row margin and vertical paddings
        int marginResourceId = com.huawei.android.launcher.R.dimen.service_card_vertical_margin;
        // The same pixel value serves as row margin and as top and bottom padding, while left and
        // right padding stay zero.
        int rowMargin = context.getResources().getDimensionPixelSize(marginResourceId);

        mLayoutConfig.setColumnMargin(hwColumnSystem.getGutter());
        mLayoutConfig.setRowMargin(rowMargin);

        int topPadding = context.getResources().getDimensionPixelSize(marginResourceId);
        int bottomPadding = context.getResources().getDimensionPixelSize(marginResourceId);
        mLayoutConfig.setTopPadding(topPadding);
        mLayoutConfig.setBottomPadding(bottomPadding);
        mLayoutConfig.setLeftPadding(0);
        mLayoutConfig.setRightPadding(0);
        return this;
    }

    /**
     * add all combinationCards to layout
     *
     * @param onClickListener onclick accept listener
     * @param onLongClickListener longClick accept listener
     * @return builder
     */
    public CombinationCardGridLayoutBuilder addAllViews(View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener) {
        if (mGridLayout != null && mAllElementList != null && mLayoutConfig != null) {
            // Grouping runs right before layout so the algorithm sees the current element list.
            constructSizeInfoMap();
            new CombinationCardsLayoutAlgorithm(mContext).setCardSizeInfoMap(mCardSizeInfoMap)
                    .setFormHostViewClickListener(onClickListener).setFormHostViewLongClickListener(
                    onLongClickListener)
                    .setLayoutConfig(mLayoutConfig).setGridLayout(mGridLayout).standardLayoutCards();
        }
        return this;
    }

    /**
     * classify list by cardSize : Example: 1*1, fill other info
     */
    private void constructSizeInfoMap() {
        int formLayout;
        // Example: cards with layouts 1, 2 and 1 give {1: [first, third], 2: [second]}, keeping
        // list order inside each group.
        mCardSizeInfoMap = new HashMap<>(8);
        for (FormCombinationInfo info : mAllElementList) {
            formLayout = info.getFormLayout();
            // A null entry in the element list would fail on getFormLayout here; addAllViews only
            // guards against a null list.
            if (mCardSizeInfoMap.containsKey(formLayout)) {
                mCardSizeInfoMap.get(formLayout).add(info);
            } else {
                List<FormCombinationInfo> subList =
                        new ArrayList<FormCombinationInfo>(8);
                subList.add(info);
                mCardSizeInfoMap.put(formLayout, subList);
            }
        }
    }

    /**
     * get GridLayout
     *
     * @return GridLayout
     */
    public GridLayout build() {
        // Returns the same grid instance that addAllViews filled, or null when construction bailed
        // out.
        return mGridLayout;
    }

    public CombinationCardGridLayoutBuilder initAllElements(List<FormCombinationInfo> allElementList) {
        mAllElementList = allElementList;
        return this;
    }
}
