/*
 * Fills a GridLayout with card views for the card manager screen. A caller sets the card list with
 * initAllElements and builds the TemplateConfig and preview cell sizes with
 * constructLayoutConfigAndCellInfo. Those calls must come first, because initColumnCount,
 * initPadding and addAllViews do nothing while the config or list is null. initCalculator also
 * reads the list without a null check. addAllViews then groups the cards by form layout and hands
 * the groups, listeners, config and grid to CardsLayoutAlgorithm, which places them. build returns
 * the filled grid.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.builder;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.view.builder.BaseGridLayoutBuilder;
import com.huawei.android.launcher.abilityformmanager.recommend.calculator.CardsLayoutAlgorithm;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.io.ResourceUtil;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Card grid layout builder.
 */
public class CardsGridLayoutBuilder extends BaseGridLayoutBuilder {
    private List<LauncherAbilityFormInfo> mAllElementList;

    /**
     * Keys are form layout values. Each list keeps the cards of that layout in their order in the
     * input list.
     */
    private HashMap<Integer, List<LauncherAbilityFormInfo>> mCardSizeInfoMap;

    private View.OnClickListener mOnClickListener;

    private View.OnLongClickListener mLongClickListener;

    private AbilityFormCalculator mAbilityFormCalculator;

    private TemplateConfig mTemplateConfig;

    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    public CardsGridLayoutBuilder(Context context) {
        super(context);
    }

    /**
     * With a null context or view no grid is assigned here. A non-positive id creates a fresh
     * GridLayout; otherwise the grid is looked up inside the given view.
     */
    public CardsGridLayoutBuilder(Context context, CardItemView view, int id) {
        this(context);
        if (context == null || view == null) {
            return;
        }
        if (id <= 0) {
            mGridLayout = new GridLayout(mContext);
        } else {
            mGridLayout = view.findViewById(id);
        }
    }

    /**
     * Skips when there is no config or its column count is not positive. It returns the setter's
     * result cast to this type when it is one, and this builder otherwise.
     */
    public CardsGridLayoutBuilder initColumnCount() {
        if (mTemplateConfig == null) {
            return this;
        }
        if (mTemplateConfig.getColumnCount() <= 0) {
            return this;
        }
        BaseGridLayoutBuilder baseGridLayoutBuilder = setColumnCount(mTemplateConfig.getColumnCount());
        if (baseGridLayoutBuilder instanceof CardsGridLayoutBuilder) {
            return (CardsGridLayoutBuilder) setColumnCount(mTemplateConfig.getColumnCount());
        }
        return this;
    }

    /**
     * set grid layout padding.
     *
     * @return this builder instance
     */
    public CardsGridLayoutBuilder initPadding() {
        if (mTemplateConfig != null && mGridLayout != null) {
            mGridLayout.setPadding(mTemplateConfig.getLeftPadding(), mTemplateConfig.getTopPadding(),
                mTemplateConfig.getRightPadding(), mTemplateConfig.getBottomPadding());
        }
        return this;
    }

    /**
     * init ability form calculator from list instead of a specific one.
     *
     * @return this builder instance
     */
    public CardsGridLayoutBuilder initCalculator() {
        // Requires initAllElements with a non-null list first. An empty list leaves the calculator
        // unchanged. Otherwise the first card's form layout picks the calculator, though
        // CardsLayoutAlgorithm replaces it with a per-card one while placing cards.
        if (mAllElementList.size() <= 0) {
            return this;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = new LauncherAbilityFormInfo(mAllElementList.get(0));
        mAbilityFormCalculator = new CardManagerCalculator(mContext, launcherAbilityFormInfo.getFormLayout());
        return this;
    }

    /**
     * construct layout config and cell layout info of preview area.
     *
     * @return this builder instance
     */
    public CardsGridLayoutBuilder constructLayoutConfigAndCellInfo() {
        // Each call replaces any earlier config. Column type 0 matches the one
        // CardManagerCalculator.getSize uses, so the grid columns agree with card sizes.
        mTemplateConfig = new TemplateConfig();
        Context context = Launcher.getLauncher();
        HwColumnSystem columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(0);
        mTemplateConfig.setColumnCount(ColumnSystemUtils.getRequireColumnCount(columnSystem));
        // One dimension serves as both the row margin and the top and bottom padding; the left and
        // right padding are zero.
        int id = com.huawei.android.launcher.R.dimen.service_card_vertical_margin;
        int mtVerticalMargin = context.getResources().getDimensionPixelSize(id);
        mTemplateConfig.setColumnMargin(columnSystem.getGutter());
        mTemplateConfig.setRowMargin(mtVerticalMargin);

        int cardTopPadding = context.getResources().getDimensionPixelSize(id);
        int cardBottomPadding = context.getResources().getDimensionPixelSize(id);
        int cardLeftPadding = 0;
        int cardRightPadding = 0;
        mTemplateConfig.setTopPadding(cardTopPadding);
        mTemplateConfig.setBottomPadding(cardBottomPadding);
        mTemplateConfig.setLeftPadding(cardLeftPadding);
        mTemplateConfig.setRightPadding(cardRightPadding);
        // Cell width and height are both the single column width, so the preview cells are square
        // and separated by the gutter in both directions.
        mPreviewAreaCellLayoutInfo = new CellLayoutInfo(
            columnSystem.getSingleColumnWidth(), columnSystem.getSingleColumnWidth(),
                columnSystem.getGutter(), columnSystem.getGutter());
        return this;
    }

    /**
     * add all card views to its grid layout.
     *
     * @param onClickListener on click listener
     * @param longClickListener long click listener
     * @return this builder instance
     */
    public CardsGridLayoutBuilder addAllViews(View.OnClickListener onClickListener,
        View.OnLongClickListener longClickListener) {
        // Returns without adding anything or storing the listeners when the grid, the card list or
        // the config is missing.
        if (mGridLayout == null) {
            return this;
        }
        if (mAllElementList == null) {
            return this;
        }
        if (mTemplateConfig == null) {
            return this;
        }
        mOnClickListener = onClickListener;
        mLongClickListener = longClickListener;
        // Rebuilds the map from the current list on every call, so the grouping always reflects
        // the latest initAllElements.
        constructSizeInfoMap();
        // The algorithm places layout style 3 cards first, then style 2, then style 1, moving a
        // cursor over the grid's columns.
        new CardsLayoutAlgorithm(mContext).setCardSizeInfoMap(mCardSizeInfoMap)
            .setAbilityFormCalculator(mAbilityFormCalculator)
            .setFormHostViewClickListener(mOnClickListener)
            .setFormHostViewLongClickListener(mLongClickListener)
            .setLayoutConfig(mTemplateConfig)
            .setGridLayout(mGridLayout)
            .setPreviewAreaCellLayoutInfo(mPreviewAreaCellLayoutInfo)
            .standardLayoutCards();
        return this;
    }

    private void constructSizeInfoMap() {
        // Null entries are skipped. For example, cards a, b and c with layouts 2, 1 and 2 give {2:
        // [a, c], 1: [b]}.
        mCardSizeInfoMap = new HashMap<>(8);
        for (LauncherAbilityFormInfo itemInfo : mAllElementList) {
            if (itemInfo == null) {
                continue;
            }
            int formLayout = itemInfo.getFormLayout();
            if (mCardSizeInfoMap.containsKey(formLayout)) {
                mCardSizeInfoMap.get(formLayout).add(itemInfo);
            } else {
                List<LauncherAbilityFormInfo> itemList = new ArrayList<>(8);
                itemList.add(itemInfo);
                mCardSizeInfoMap.put(formLayout, itemList);
            }
        }
    }

    /**
     * Returns null if the constructor had no context or view, or the base builder set no grid.
     */
    public GridLayout build() {
        return mGridLayout;
    }

    /**
     * init all installed card widget element.
     *
     * @param infoList the all view card widget element list
     * @return this builder instance
     */
    public CardsGridLayoutBuilder initAllElements(List<LauncherAbilityFormInfo> infoList) {
        // Keeps the caller's list reference; later changes to that list show up in initCalculator
        // and addAllViews.
        mAllElementList = infoList;
        return this;
    }

}
