package com.huawei.android.launcher.abilityformmanager.recommend.calculator;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.AbilityFormHostViewBuilder;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityformmanager.helper.CardManagerCursor;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardManagerCalculator;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This utils class form the cards to grid layout.
 */
public class CardsLayoutAlgorithm {
    /**
     * Keys are layout styles (1, 2 and 3 are placed here), each mapped to its cards in placement
     * order. A missing key counts as zero cards.
     */
    private HashMap<Integer, List<LauncherAbilityFormInfo>> mCardSizeInfoMap;

    private AbilityFormCalculator mAbilityFormCalculator;

    private View.OnClickListener mOnClickListener;

    private View.OnLongClickListener mLongClickListener;

    private TemplateConfig mLayoutConfig;

    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    private GridLayout mGridLayout;

    private Context mContext;

    private FormCombinationParentEditSheet mEditSheet;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public CardsLayoutAlgorithm(Context context) {
        this.mContext = context;
    }

    /**
     * layout cards to grid in the card manager style.
     */
    public void standardLayoutCards() {
        // construct card cursor
        CardManagerCursor managerCursor = new CardManagerCursor(mContext, 0, 0,
            mLayoutConfig.getColumnCount(), RecommendUtils.getRecommendCardRow());
        // Medium cards go first, then small, then tiny, so larger cards get the earliest cursor
        // positions.
        addMediumViewInTurn(managerCursor);
        addSmallViewInTurn(managerCursor);
        addTinyCardView(managerCursor);
    }


    private void addTinyCardView(CardManagerCursor managerCursor) {
        // check if tiny card is enough for pair in turn
        int tinyCount = getCardsCountBySizeType(1);
        int smallCount = getCardsCountBySizeType(2);
        // The two conditions are complementary, so exactly one branch runs. Tiny cards are placed
        // singly when there are no tiny or no small cards, and in pairs only when both exist.
        if (tinyCount < 1 || smallCount == 0) {
            addTinyViewInTurn(managerCursor);
        }
        if (tinyCount >= 1 && smallCount >= 1) {
            addDoubleTinyCard(managerCursor);
        }
    }

    /**
     * Returns 0 both for a missing style and for a null list.
     */
    private int getCardsCountBySizeType(int cardLayoutStyle) {
        if (mCardSizeInfoMap.containsKey(cardLayoutStyle)) {
            List<LauncherAbilityFormInfo> itemList = mCardSizeInfoMap.get(cardLayoutStyle);
            return itemList == null ? 0 : itemList.size();
        }
        return 0;
    }

    private void addDoubleTinyCard(CardManagerCursor managerCursor) {
        Logger.info("CardsLayoutAlgorithm", "addDoubleTinyCard");
        List<LauncherAbilityFormInfo> infoList = mCardSizeInfoMap.get(1);
        if (infoList == null) {
            return;
        }
        int tinySize = infoList.size();
        int tinyIndex = 0;
        // number of tiny cards that can be placed in pairs
        int pureTinySize = tinySize / 2 * 2;
        while (tinyIndex < pureTinySize) {
            // A pair that does not fit is skipped, but the index still moves on by 2, so those two
            // cards are not placed.
            addPureDoubleTinyCardCore(infoList, tinyIndex, managerCursor);
            tinyIndex += 2; // per tiny card box
        }
        Logger.info("CardsLayoutAlgorithm", "addDoubleTinyCard : tinyIndex = "
            + tinyIndex + " tinyCount = " + tinySize);
        if (tinyIndex < tinySize) {
            LauncherAbilityFormInfo itemInfo = infoList.get(tinyIndex);
            addTheLastTinyCardForDoubleCase(itemInfo, managerCursor);
        }
    }

    private void addPureDoubleTinyCardCore(List<LauncherAbilityFormInfo> infoList, int index,
        CardManagerCursor managerCursor) {
        // The whole stacked pair, twice the first card's height, is checked against the cursor state.
        if (0 <= index && index < infoList.size()) {
            LauncherAbilityFormInfo info = infoList.get(index);
            int spanX = info.getSpanX();
            int spanY = info.getSpanY();
            boolean isValid = managerCursor.checkCurrentLocationState(managerCursor.getCursorX(),
                    managerCursor.getCursorY(), spanX, spanY * 2);
            Logger.info("CardsLayoutAlgorithm", String.format(Locale.ENGLISH, "before add view : cursorX = %d cursorY = %d",
                managerCursor.getCursorX(), managerCursor.getCursorY()));
            // If the pair does not fit, neither card is added and the cursor does not move.
            if (!isValid) {
                return;
            }
            AbilityFormHostView abilityFormHostView = constructAbilityFormHostView(info);
            // The cursor x is the grid row and the card's spanY is passed as the row span.
            addSpanViewForGridLayout(abilityFormHostView, managerCursor.getCursorX(), managerCursor.getCursorY(),
                    info.getSpanY(), info.getSpanX());
            Logger.info("CardsLayoutAlgorithm", String.format(Locale.ENGLISH, "after add view : cursorX = %d cursorY = %d",
                managerCursor.getCursorX(), managerCursor.getCursorY()));
            int nextIndex = index + 1;
            // This cannot trigger from addDoubleTinyCard, because pureTinySize is even.
            if (nextIndex >= infoList.size()) {
                Logger.warn("CardsLayoutAlgorithm", "add double tiny card next index invalid");
                return;
            }
            LauncherAbilityFormInfo info2 = infoList.get(nextIndex);
            AbilityFormHostView view2 = constructAbilityFormHostView(info2);
            int spanX2 = info2.getSpanX();
            int spanY2 = info2.getSpanY();
            Logger.info("CardsLayoutAlgorithm", String.format(Locale.ENGLISH, "before add view : cursorX = %d cursorY = %d",
                managerCursor.getCursorX(), managerCursor.getCursorY()));
            // The second card sits spanY rows further down in the same column, so the pair is
            // stacked. For example, two 2x1 cards fill a 2x2 block.
            addSpanViewForGridLayout(view2, managerCursor.getCursorX() + info2.getSpanY(), managerCursor.getCursorY(),
                    spanY2, spanX2);
            // occupy the cursor location and move past the tiny card pair
            managerCursor.setState(managerCursor.getCursorX(), managerCursor.getCursorY(), info2.getSpanX(), info2.getSpanY());
            // The cursor advances past the whole stacked pair, which is twice the card height.
            managerCursor.updateCursorCommon(info2.getSpanX(), info2.getSpanY() * 2);
            Logger.info("CardsLayoutAlgorithm", String.format(Locale.ENGLISH, "after add view : cursorX = %d cursorY = %d",
                managerCursor.getCursorX(), managerCursor.getCursorY()));
        } else {
            Logger.warn("CardsLayoutAlgorithm", "add double tiny card index invalid");
        }
    }

    /**
     * Places the odd tiny card left over after pairing, using the same check, mark and advance
     * steps as addTypeView.
     */
    private void addTheLastTinyCardForDoubleCase(LauncherAbilityFormInfo itemInfo, CardManagerCursor managerCursor) {
        int spanX = itemInfo.getSpanX();
        int spanY = itemInfo.getSpanY();
        Logger.info("CardsLayoutAlgorithm", "addTypeViewInTurn : span info = " + spanX + " " + spanY);
        boolean isValid = managerCursor.checkCurrentLocationState(managerCursor.getCursorX(),
            managerCursor.getCursorY(), spanX, spanY);
        Logger.info("CardsLayoutAlgorithm", "before add view : cursorX = "
            + managerCursor.getCursorX() + " cursorY = " + managerCursor.getCursorY());
        if (!isValid) {
            return;
        }
        AbilityFormHostView abilityFormHostView = constructAbilityFormHostView(itemInfo);
        addSpanViewForGridLayout(abilityFormHostView, managerCursor.getCursorX(),
            managerCursor.getCursorY(), spanY, spanX);
        Logger.info("CardsLayoutAlgorithm", "before add view : cursorX = "
            + managerCursor.getCursorX() + " cursorY = " + managerCursor.getCursorY());
        managerCursor.setState(managerCursor.getCursorX(), managerCursor.getCursorY(),
            itemInfo.getSpanX(), itemInfo.getSpanY());
        managerCursor.updateCursorCommon(itemInfo.getSpanX(), itemInfo.getSpanY());
        Logger.info("CardsLayoutAlgorithm", "after add view : cursorX = "
            + managerCursor.getCursorX() + " cursorY = " + managerCursor.getCursorY());
    }

    private void addMediumViewInTurn(CardManagerCursor managerCursor) {
        // medium card at leftmost at first
        addTypeView(managerCursor, 3);
    }

    private void addSmallViewInTurn(CardManagerCursor managerCursor) {
        // small card at leftmost at first
        addTypeView(managerCursor, 2);
    }

    private void addTinyViewInTurn(CardManagerCursor managerCursor) {
        // tiny card at leftmost at first
        addTypeView(managerCursor, 1);
    }

    /**
     * A style with no group returns before initCursor, so the cursor is left as the previous group
     * set it.
     */
    private void addTypeView(CardManagerCursor managerCursor, int layoutStyle) {
        List<LauncherAbilityFormInfo> infoList = mCardSizeInfoMap.get(layoutStyle);
        if (infoList == null) {
            return;
        }
        managerCursor.initCursor();
        for (LauncherAbilityFormInfo itemInfo : infoList) {
            mAbilityFormCalculator = new CardManagerCalculator(mContext, itemInfo);
            mAbilityFormCalculator.updateInfo(itemInfo);
            int spanX = itemInfo.getSpanX();
            int spanY = itemInfo.getSpanY();
            // big card may be not able to add according to screen can not place
            Logger.info("CardsLayoutAlgorithm", "addTypeViewInTurn : span info = " + spanX + " " + spanY);
            // A card wider than the column count can never fit, e.g. a 4x2 card when the column
            // count is 2.
            if (spanX > mLayoutConfig.getColumnCount()) {
                continue;
            }
            boolean isValid = managerCursor.checkCurrentLocationState(managerCursor.getCursorX(),
                    managerCursor.getCursorY(), spanX, spanY);
            Logger.info("CardsLayoutAlgorithm", "before add view : cursorX = "
                + managerCursor.getCursorX() + " cursorY = " + managerCursor.getCursorY());
            // There is no search for another spot. A card that does not fit is dropped, and the
            // next card is tried at the same cursor position.
            if (!isValid) {
                // no room at the current cursor location
                continue;
            }
            AbilityFormHostView abilityFormHostView = constructAbilityFormHostView(itemInfo);
            addSpanViewForGridLayout(abilityFormHostView, managerCursor.getCursorX(),
                    managerCursor.getCursorY(), spanY, spanX);
            // current cursor location has been occupied
            managerCursor.setState(managerCursor.getCursorX(), managerCursor.getCursorY(), spanX, spanY);
            managerCursor.updateCursorCommon(spanX, spanY);
            Logger.info("CardsLayoutAlgorithm", "after add view : cursorX = "
                + managerCursor.getCursorX() + " cursorY = " + managerCursor.getCursorY());
        }
    }

    /**
     * Each view gets its own calculator for its layout style and is sized from the preview cell
     * info.
     */
    private AbilityFormHostView constructAbilityFormHostView(LauncherAbilityFormInfo info) {
        return new AbilityFormHostViewBuilder(mContext, mGridLayout, info)
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT))
                .initCalculator(new CardManagerCalculator(mContext, info.getFormLayout()))
                .setViewWidthAndHeight(mPreviewAreaCellLayoutInfo)
                .setContainerType(8)
                .setClickListener(mOnClickListener).setLongClickListener(mLongClickListener)
                .acquireTempCard(false)
                .registeredToObserveTemplateChange(mEditSheet)
                .build(false);
    }

    /**
     * x and spanX form the row spec, and y and spanY form the column spec. Callers pass the card's
     * spanY as spanX and its spanX as spanY.
     */
    private void addSpanViewForGridLayout(View child, int x, int y,
                                          int spanX, int spanY) {
        GridLayout.Spec row = GridLayout.spec(x, spanX);
        GridLayout.Spec col = GridLayout.spec(y, spanY);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(row, col);
        // Layout params are adjusted for the cell position before the child is added.
        FormCombinationLayoutUtils.setLayoutParamsForChildView(mContext, lp, mLayoutConfig, x, y);
        mGridLayout.addView(child, lp);
    }

    /**
     * Set AbilityForm's {@link AbilityFormCalculator}.
     *
     * @param calculator the calculator of the launcher ability form host view
     * @return the builder
     */
    public CardsLayoutAlgorithm setAbilityFormCalculator(AbilityFormCalculator calculator) {
        this.mAbilityFormCalculator = calculator;
        return this;
    }

    /**
     * Init card size info {@link HashMap} with grouping rule.
     *
     * @param cardSizeInfoMap the card size info {@link HashMap}
     * @return the builder
     */
    public CardsLayoutAlgorithm setCardSizeInfoMap(
        HashMap<Integer, List<LauncherAbilityFormInfo>> cardSizeInfoMap) {
        // This must be set before standardLayoutCards, which reads the map without a null check.
        this.mCardSizeInfoMap = cardSizeInfoMap;
        return this;
    }

    /**
     * Set {@link AbilityFormHostView}'s click listener.
     *
     * @param onClickListener the click listener of the ability form view
     * @return the builder
     */
    public CardsLayoutAlgorithm setFormHostViewClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        return this;
    }

    /**
     * Set {@link AbilityFormHostView}'s long click listener.
     *
     * @param longClickListener the long click listener of the ability form view
     * @return the builder
     */
    public CardsLayoutAlgorithm setFormHostViewLongClickListener(View.OnLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
        return this;
    }

    /**
     * Set the container {@link GridLayout}.
     *
     * @param gridLayout the grid layout
     * @return the builder
     */
    public CardsLayoutAlgorithm setGridLayout(GridLayout gridLayout) {
        this.mGridLayout = gridLayout;
        return this;
    }

    /**
     * Set the config of template for layout.
     *
     * @param config the config of template
     * @return the builder
     */
    public CardsLayoutAlgorithm setLayoutConfig(TemplateConfig config) {
        // This must be set before standardLayoutCards, which reads its column count straight away.
        this.mLayoutConfig = config;
        return this;
    }

    /**
     * Set the cell info of template preview area.
     *
     * @param previewAreaCellLayoutInfo the cell info of template preview area
     * @return the builder
     */
    public CardsLayoutAlgorithm setPreviewAreaCellLayoutInfo(CellLayoutInfo previewAreaCellLayoutInfo) {
        this.mPreviewAreaCellLayoutInfo = previewAreaCellLayoutInfo;
        return this;
    }

}
