/*
 * Places the cards of a combination template into a GridLayout. Callers configure it through the
 * chaining setters (size map by form type, grid, layout config, preview cell info, listeners),
 * then call standardLayoutCards. That method creates one GridPositionPointer and feeds each form
 * type's list through addTypeViewInTurn in a fixed order, so each type continues from where the
 * previous one left the pointer. For each card the pointer is wrapped if needed, an
 * AbilityFormHostView is built and added with row and column specs taken from the pointer, and the
 * pointer then advances.
 */
package com.huawei.android.launcher.abilityform.view.builder.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.AbilityFormHostViewBuilder;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * 卡片艺术字板块模板展示算法类
 * <p>
 * 管理卡片布局过程中，位置、顺序、span值是紧密相关的
 *
 */
public class PureCardsLayoutAlgorithm {
    private Context mContext = null;

    private GridLayout mGridLayout = null;

    private FormCombinationParentEditSheet mEditSheet = null;

    /**
     * 卡片艺术字布局配置
     */
    private TemplateConfig mLayoutConfig = null;

    /**
     * 卡片艺术字中间的大小
     */
    private CellLayoutInfo mPreviewAreaCellLayoutInfo = null;

    /**
     * 已有卡片尺寸布局信息
     */
    private HashMap<Integer, List<LauncherAbilityFormInfo>> mCardSizeInfoMap = null;

    /**
     * 卡片艺术字中卡片的点击回调接口类
     */
    private View.OnClickListener mOnClickListener = null;

    /**
     * 卡片艺术字中卡片的长按回调接口类
     */
    private View.OnLongClickListener mLongClickListener = null;

    /**
     * 卡片计算工具类
     */
    private AbilityFormCalculator mAbilityFormCalculator = null;

    public PureCardsLayoutAlgorithm(Context context) {
        mContext = context;
    }

    /**
     * Lists are read under keys 1, 2, 3 and 5. The map must be set before standardLayoutCards,
     * which reads it without a null check.
     */
    public PureCardsLayoutAlgorithm setCardSizeInfoMap(
        HashMap<Integer, List<LauncherAbilityFormInfo>> cardsMap) {
        mCardSizeInfoMap = cardsMap;
        return this;
    }

    public PureCardsLayoutAlgorithm setFormHostViewClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
        return this;
    }

    public PureCardsLayoutAlgorithm setFormHostViewLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
        return this;
    }

    /**
     * addTypeViewInTurn replaces this with a new per-card calculator, so a value set here is
     * overwritten once any card is processed.
     */
    public PureCardsLayoutAlgorithm setAbilityFormCalculator(AbilityFormCalculator calculator) {
        mAbilityFormCalculator = calculator;
        return this;
    }

    public PureCardsLayoutAlgorithm setGridLayout(GridLayout gridLayout) {
        mGridLayout = gridLayout;
        return this;
    }

    public PureCardsLayoutAlgorithm setLayoutConfig(TemplateConfig config) {
        mLayoutConfig = config;
        return this;
    }

    public PureCardsLayoutAlgorithm setPreviewAreaCellLayoutInfo(CellLayoutInfo cellLayoutInfo) {
        mPreviewAreaCellLayoutInfo = cellLayoutInfo;
        return this;
    }

    public PureCardsLayoutAlgorithm setEditSheet(FormCombinationParentEditSheet editSheet) {
        mEditSheet = editSheet;
        return this;
    }

    /**
     * 卡片艺术字默认布局算法执行
     */
    public void standardLayoutCards() {
        // The pointer's X is bounded by this row count and indexes grid rows, while Y indexes
        // columns.
        int gridRowCount = FormCombinationLayoutUtils.getGridLayoutRowCount(mContext);
        GridPositionPointer gridPositionPointer = new GridPositionPointer(mContext, 0, 0, gridRowCount);

        // 只有2*1卡片时单独排布
        if (isOnlyTinyCard()) {
            addOnlyTinyViewInTurn(gridPositionPointer);
        } else {
            // Types run in the order 1, 5, 2, 3, all on one shared pointer.
            addTinyViewInTurn(gridPositionPointer);
            addZTinyViewInTurn(gridPositionPointer);
            addSmallViewInTurn(gridPositionPointer);
            addMediumViewInTurn(gridPositionPointer);
        }
    }

    /**
     * 判断是否只有2*1卡片
     *
     * @return 是否只有2*1卡片
     */
    private boolean isOnlyTinyCard() {
        // 没有2*1卡片
        if (CollectionUtil.isListEmpty(mCardSizeInfoMap.get(1))) {
            return false;
        }
        // 有ZTiny卡片
        if (!CollectionUtil.isListEmpty(mCardSizeInfoMap.get(5))) {
            return false;
        }
        // 有2*2卡片
        if (!CollectionUtil.isListEmpty(mCardSizeInfoMap.get(2))) {
            return false;
        }
        // 有4*2卡片
        return CollectionUtil.isListEmpty(mCardSizeInfoMap.get(3));
    }

    /**
     * 只有2*1卡片时
     *
     * @param gridPositionPointer 光标位置类
     */
    private void addOnlyTinyViewInTurn(GridPositionPointer gridPositionPointer) {
        // onlyTiny makes every card end its column, so each card occupies a column of its own.
        addTypeViewInTurn(gridPositionPointer, 1, true);
    }

    /**
     * 添加4*2的卡片
     *
     * @param gridPositionPointer 光标位置类
     */
    private void addMediumViewInTurn(GridPositionPointer gridPositionPointer) {
        addTypeViewInTurn(gridPositionPointer, 3, false);
    }

    /**
     * 添加1*1的卡片
     *
     * @param gridPositionPointer 光标位置类
     */
    private void addZTinyViewInTurn(GridPositionPointer gridPositionPointer) {
        addTypeViewInTurn(gridPositionPointer, 5, false);
    }

    /**
     * 添加2*2的卡片
     *
     * @param gridPositionPointer 光标位置类
     */
    private void addSmallViewInTurn(GridPositionPointer gridPositionPointer) {
        addTypeViewInTurn(gridPositionPointer, 2, false);
    }

    /**
     * 添加2*1的卡片
     *
     * @param gridPositionPointer 光标位置类
     */
    private void addTinyViewInTurn(GridPositionPointer gridPositionPointer) {
        addTypeViewInTurn(gridPositionPointer, 1, false);
    }

    /**
     * 按顺序排布某一卡片尺寸
     * <p>
     * span值按照顺序累加，超出时换到下一行/列
     *
     * @param gridPositionPointer 光标坐标对象
     * @param formType         卡片尺寸
     * @param onlyTiny         是否只有2*1卡片
     */
    private void addTypeViewInTurn(GridPositionPointer gridPositionPointer, int formType, boolean onlyTiny) {
        List<LauncherAbilityFormInfo> infoList = mCardSizeInfoMap.get(formType);
        // A missing key skips the type, and an empty list runs the loop zero times.
        if (infoList == null) {
            return;
        }
        boolean enableHorizontalEmptyCell = false;
        int sizeValue = infoList.size();
        // With an odd count above two, such as 3 or 5, the first card takes a column alone and the
        // rest fill the following columns. Counts of 1, 2 or any even number are not split this
        // way.
        if (formType == 1
            && sizeValue > 2 // 2*1卡片 大于2个
            && sizeValue % 2 != 0) { // 2*1卡片，且是奇数
            enableHorizontalEmptyCell = true;
        }
        for (int index = 0; index < infoList.size(); ++index) {
            LauncherAbilityFormInfo abilityFormInfo = infoList.get(index);
            // 根据卡片信息更新计算器
            mAbilityFormCalculator = new FormCombSubCardCalculator(mContext, abilityFormInfo);
            mAbilityFormCalculator.updateInfo(abilityFormInfo);

            int cardSpanX = abilityFormInfo.getSpanX();
            int cardSpanY = abilityFormInfo.getSpanY();
            Logger.dbg("PureCardsLayoutAlgorithm",
                "addTypeViewInTurn : span info = " + cardSpanX + " " + cardSpanY);
            // A card taller than the template's rows is skipped without moving the pointer.
            if (cardSpanY > mLayoutConfig.getRowCount()) {
                // 超过布局的行数，不显示
                continue;
            }
            // 如果加上本条卡片超过布局当前列时，新增光标需要在下一列
            gridPositionPointer.checkSucceedColumn(cardSpanX, cardSpanY);
            // The pointer is already wrapped at this point. checkSucceedColumn receives cardSpanX
            // then cardSpanY, so it tests X + cardSpanY against the row count. On overflow it
            // resets X to 0 and moves Y past the widest card in the column.
            Logger.dbg("PureCardsLayoutAlgorithm",
                "before add view : cursorX = " + gridPositionPointer.getCursorX()
                    + " cursorY = " + gridPositionPointer.getCursorY());
            View formView = constructAbilityFormHostView(abilityFormInfo);
            // Rows come from X and columns from Y, so the card spans cardSpanY rows and cardSpanX
            // columns.
            addSpanViewForGridLayout(formView,
                gridPositionPointer.getCursorX(),
                gridPositionPointer.getCursorY(),
                cardSpanY,
                cardSpanX);

            // 更新坐标，增加span值，判断是否需要新增到下一列
            if ((enableHorizontalEmptyCell && index == 0) || onlyTiny) {
                // The first card of an odd type-1 group, or any card in only-tiny mode, ends its
                // column. X resets to 0, and Y moves by the larger of the widest card in that
                // column and this card's cardSpanX.
                gridPositionPointer.updateCursorCommonWithNextColumn(cardSpanX);
            } else {
                // Otherwise X moves down by cardSpanY while the column's widest cardSpanX is
                // tracked. When X reaches the row count, Y jumps by that width. Example: with two
                // rows and cards 2 wide and 1 tall, the first goes at (0,0) leaving X at 1, and
                // the second at (1,0) leaving X at 2, so the pointer wraps to (0,2).
                gridPositionPointer.updateCursorCommon(cardSpanX, cardSpanY);
            }
            Logger.dbg("PureCardsLayoutAlgorithm",
                "after add view : cursorX = " + gridPositionPointer.getCursorX()
                    + " cursorY = " + gridPositionPointer.getCursorY());
        }
    }

    /**
     * 根据卡片信息构造卡片View
     *
     * @param abilityFormInfo 卡片信息类
     * @return 卡片View对象
     */
    private AbilityFormHostView constructAbilityFormHostView(LauncherAbilityFormInfo abilityFormInfo) {
        // 使用应用名作为卡片标题
        String formTitle = AppNameCache.getSupportAbilityFormAppName(abilityFormInfo.getInfoPackageName());
        // The cached app name is written onto the info object as its title before the view is
        // built.
        abilityFormInfo.setTitle(formTitle);
        AbilityFormHostViewBuilder abilityFormHostViewBuilder =
            new AbilityFormHostViewBuilder(mContext, mGridLayout, abilityFormInfo);
        abilityFormHostViewBuilder.setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // The view is built with a calculator for this form layout and with sizes from the preview
        // cell info. The listeners and the edit sheet come from this object's setters and may
        // still be null.
        abilityFormHostViewBuilder.initCalculator(new FormCombSubCardCalculator(mContext, abilityFormInfo.getFormLayout()));
        abilityFormHostViewBuilder.setViewWidthAndHeight(mPreviewAreaCellLayoutInfo);
        abilityFormHostViewBuilder.setContainerType(4);
        abilityFormHostViewBuilder.setClickListener(mOnClickListener);
        abilityFormHostViewBuilder.setLongClickListener(mLongClickListener);
        abilityFormHostViewBuilder.hideTitleView();
        abilityFormHostViewBuilder.acquireTempCard(true);
        abilityFormHostViewBuilder.registeredToObserveTemplateChange(mEditSheet);
        return abilityFormHostViewBuilder.build(false);
    }

    /**
     * 基于基本参数加入 GridLayout 的 View
     */
    private void addSpanViewForGridLayout(View view, int cursorX, int cursorY, int rowSpan, int columnSpan) {
        // GridLayout.LayoutParams takes the row spec first. So horSpec puts the view at row
        // cursorX spanning rowSpan rows, and verSpec puts it at column cursorY spanning columnSpan
        // columns.
        GridLayout.Spec horSpec = GridLayout.spec(cursorX, rowSpan);
        GridLayout.Spec verSpec = GridLayout.spec(cursorY, columnSpan);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(horSpec, verSpec);
        // For margins, cursorX acts as the row and cursorY as the column: a top gap from row 1
        // down and a side gap from column 1 on.
        FormCombinationLayoutUtils
            .setLayoutParamsForChildView(mContext, layoutParams, mLayoutConfig, cursorX, cursorY);
        mGridLayout.addView(view, layoutParams);
    }
}
