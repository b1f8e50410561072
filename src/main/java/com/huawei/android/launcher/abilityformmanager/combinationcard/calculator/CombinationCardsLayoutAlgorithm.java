/*
 * Places combination card views into a GridLayout in the card manager, walking a shared cursor
 * over the grid size group by size group. Cards are grouped by size type in a map supplied through
 * the chained setters, and standardLayoutCards places types 4, 3 and 2 first, then handles the
 * tiny cards (type 1) last. Tiny cards are laid out one after another unless small cards also
 * exist, in which case they are placed side by side in pairs. Each card gets a new
 * FormCombinationGroupView wired to the supplied click and long-click listeners, with layout
 * params built from the shared TemplateConfig. All setters must be called before
 * standardLayoutCards, since it reads the map, config and grid without null checks.
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.calculator;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.abilityform.view.builder.helper.Cursor;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityformmanager.combinationcard.builder.CombinationManagerCalculator;
import com.huawei.android.launcher.abilityformmanager.combinationcard.model.CombinationCardDataModel;
import com.huawei.android.launcher.abilityformmanager.helper.CardManagerCursor;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * CombinationCardsLayoutAlgorithm : providing a layout algorithm
 */
public class CombinationCardsLayoutAlgorithm {
    private static final String TAG = "CombinationCardsLayoutAlgorithm";

    private Context mContext;

    /**
     * Keys are size types (1 tiny, 2 small, 3 medium, 4 large as used below); values keep the
     * order in which cards were supplied.
     */
    private HashMap<Integer, List<FormCombinationInfo>> mCombinationCardSizeInfoMap;

    private View.OnClickListener mOnClickListener;

    private View.OnLongClickListener mLongClickListener;

    private GridLayout mGridLayout;

    private TemplateConfig mLayoutConfig;

    public CombinationCardsLayoutAlgorithm(Context context) {
        mContext = context;
    }

    /**
     * standardLayoutCards
     */
    public void standardLayoutCards() {
        // The cursor covers columnCount columns of the config; one cursor instance is shared by
        // every size group so later groups continue from where earlier ones left off.
        CardManagerCursor managerCursor =
                new CardManagerCursor(mContext, 0, 0,
                        mLayoutConfig.getColumnCount(), 50);
        // Larger types go first so big cards claim grid space before smaller ones fill the
        // remainder.
        addLargeCombinationViewInTurn(managerCursor);
        addMediumCombinationViewInTurn(managerCursor);
        addSmallCombinationViewInTurn(managerCursor);
        addTinyCombinationView(managerCursor);
    }

    private void addTinyCombinationView(CardManagerCursor managerCursor) {
        int tinyCardCount = getTinyCardsCount();
        // size type 2 is the small card
        int smallCardCount = getCardsCountBySizeType(2);
        // The two conditions are complements, so exactly one branch runs: no tiny cards or no
        // small cards gives one-by-one placement, otherwise tiny cards are paired.
        if (tinyCardCount < 1 || smallCardCount == 0) {
            addTinyViewInTurn(managerCursor);
        }
        if (tinyCardCount >= 1 && smallCardCount >= 1) {
            addDoubleTinyCard(managerCursor);
        }
    }

    private int getTinyCardsCount() {
        // size type 1 is the tiny card
        if (mCombinationCardSizeInfoMap.containsKey(1)) {
            // A key mapped to a null list counts as zero, the same as an absent key.
            List<FormCombinationInfo> infoElements = mCombinationCardSizeInfoMap.get(1);
            if (infoElements != null) {
                return infoElements.size();
            }
        }
        return 0;
    }

    private int getCardsCountBySizeType(int sizeType) {
        // Same counting rule as getTinyCardsCount, for any size type.
        if (mCombinationCardSizeInfoMap.containsKey(sizeType)) {
            List<FormCombinationInfo> infoElements = mCombinationCardSizeInfoMap.get(sizeType);

            if (infoElements == null) {
                return 0;
            }
            return infoElements.size();
        }
        return 0;
    }

    private void addDoubleTinyCard(Cursor managerCursor) {
        Logger.info(TAG, "addDoubleTinyCard");
        // Tiny cards here keep the spans already stored on their info; unlike addTypeViewInTurn,
        // this path does not recompute them through the calculator.
        List<FormCombinationInfo> oneCountInfoElements = mCombinationCardSizeInfoMap.get(1);

        if (oneCountInfoElements == null) {
            return;
        }
        int tinyCount = oneCountInfoElements.size();
        int times;
        // place tiny cards in pairs, an odd last one is placed alone
        for (times = 0; times + 1 < tinyCount; times = times + 2) {
            addPureDoubleTinyCardCore(oneCountInfoElements, times, managerCursor);
        }
        Logger.info(TAG, "addDoubleTinyCard : tinyIndex = " + times + " tinyCount = " + tinyCount);
        // Example: 5 tiny cards pair indexes 0-1 and 2-3, the loop ends with times 4, and index 4
        // is placed alone; with 4 cards times ends at 4 and nothing is left over.
        if (times < tinyCount) {
            FormCombinationInfo lastTinyCardInfo = oneCountInfoElements.get(times);
            addTheLastTinyCardForDoubleCase(lastTinyCardInfo, managerCursor);
        }
    }

    private void addPureDoubleTinyCardCore(List<FormCombinationInfo> oneCountInfoElements,
            int oneCountIndex, Cursor managerCursor) {
        // Guards the list access; the pairing loop never passes an out-of-range index, so this
        // only protects other callers.
        if (oneCountIndex < 0 || oneCountIndex >= oneCountInfoElements.size()) {
            Logger.warn(TAG, "add double tiny card index invalid");
            return;
        }

        FormCombinationInfo info = oneCountInfoElements.get(oneCountIndex);
        FormCombinationGroupView combinationFormHostView = constructCombinationFormHostView(info);

        int spanX = info.getSpanX();
        int spanY = info.getSpanY();
        // The column check runs before reading the cursor so the first card of the pair uses the
        // position the cursor settles on.
        managerCursor.checkSucceedColumn(spanX, spanY);

        addSpanViewForGridLayout(combinationFormHostView,
                managerCursor.getCursorX(), managerCursor.getCursorY(), spanY, spanX);
        int nextIndex = oneCountIndex + 1;
        if (nextIndex >= oneCountInfoElements.size()) {
            Logger.warn(TAG, "add double tiny card next index invalid");
            return;
        }
        FormCombinationInfo formCombinationInfo = oneCountInfoElements.get(nextIndex);

        FormCombinationGroupView nextCombinationFormHostView = constructCombinationFormHostView(formCombinationInfo);
        spanX = formCombinationInfo.getSpanX();
        spanY = formCombinationInfo.getSpanY();
        // The second card goes in the same cursorY but offset on cursorX by its own spanY.
        // Example: spanX 2 and spanY 1 put the pair at (x, y) and (x + 1, y).
        addSpanViewForGridLayout(nextCombinationFormHostView, managerCursor.getCursorX()
                + formCombinationInfo.getSpanY(), managerCursor.getCursorY(), spanY, spanX);
        // The cursor advances once for the pair, by twice spanY, so the next card lands after both
        // tiny cards.
        managerCursor.updateCursorCommon(formCombinationInfo.getSpanX(),
                formCombinationInfo.getSpanY() * 2);
    }

    private void addTheLastTinyCardForDoubleCase(FormCombinationInfo formCombinationInfo,
            Cursor managerCursor) {
        // Handles the odd leftover from pairing, advancing the cursor by a single card's span.
        int spanX = formCombinationInfo.getSpanX();
        int spanY = formCombinationInfo.getSpanY();
        Logger.info(TAG, "addTypeViewInTurn : span info = " + spanX + " " + spanY);
        // Same column check as for a pair so the single card follows the pairs in the same grid
        // flow.
        managerCursor.checkSucceedColumn(spanX, spanY);

        addSpanViewForGridLayout(constructCombinationFormHostView(formCombinationInfo),
                managerCursor.getCursorX(), managerCursor.getCursorY(), spanY, spanX);
        managerCursor.updateCursorCommon(formCombinationInfo.getSpanX(),
                formCombinationInfo.getSpanY());
    }

    private void addLargeCombinationViewInTurn(CardManagerCursor managerCursor) {
        addTypeViewInTurn(managerCursor, 4);
    }

    private void addMediumCombinationViewInTurn(CardManagerCursor managerCursor) {
        addTypeViewInTurn(managerCursor, 3);
    }

    private void addSmallCombinationViewInTurn(CardManagerCursor managerCursor) {
        addTypeViewInTurn(managerCursor, 2);
    }

    private void addTinyViewInTurn(CardManagerCursor managerCursor) {
        addTypeViewInTurn(managerCursor, 1);
    }

    private void addTypeViewInTurn(CardManagerCursor cursor, int sizeType) {
        // Absent size types are skipped without touching the cursor.
        List<FormCombinationInfo> infoElements = mCombinationCardSizeInfoMap.get(sizeType);
        if (infoElements == null) {
            return;
        }
        // initCursor is called at the start of each size group before its cards are placed.
        cursor.initCursor();
        for (FormCombinationInfo formCombinationInfo : infoElements) {
            // The calculator writes its span into the info, setting both current and minimum
            // spans, before placement reads them.
            new CombinationManagerCalculator(mContext, formCombinationInfo)
                    .updateInfo(formCombinationInfo);

            int spanX = formCombinationInfo.getSpanX();
            int spanY = formCombinationInfo.getSpanY();
            Logger.info(TAG, "addTypeViewInTurn : span info = " + spanX + " " + spanY);

            // A card wider than the grid's column count is silently skipped, so not every supplied
            // card is shown.
            if (spanX > mLayoutConfig.getColumnCount()) {
                continue;
            }
            // Cards whose area fails the cursor's location check are also skipped, and the cursor
            // stays where it was for the next card.
            if (!cursor.checkCurrentLocationState(cursor.getCursorX(), cursor.getCursorY(), spanX, spanY)) {
                continue;
            }
            addSpanViewForGridLayout(constructCombinationFormHostView(formCombinationInfo),
                    cursor.getCursorX(), cursor.getCursorY(), spanY, spanX);
            // Marks the occupied cells before advancing, so later checks in this and following
            // groups see this card's area as taken.
            cursor.setState(cursor.getCursorX(), cursor.getCursorY(), spanX, spanY);
            cursor.updateCursorCommon(spanX, spanY);
        }
    }

    private FormCombinationGroupView constructCombinationFormHostView(FormCombinationInfo formCombinationInfo) {
        // The refresh flag comes from the shared CombinationCardDataModel, so every card built in
        // one layout pass uses the same setting.
        return new FormCombinationGroupBuilder(mContext, null, formCombinationInfo)
                .calculateSizeInCombinationManager()
                .setIsNeedRefresh(CombinationCardDataModel.getInstance().isRefreshFormCombination())
                .initViews()
                .setOnClickListener(mOnClickListener)
                .setOnLongClickListener(mLongClickListener)
                .build();
    }

    private void addSpanViewForGridLayout(View view, int cursorX, int cursorY, int spanY,
            int spanX) {
        // cursorX selects the row start and spans spanY rows, cursorY selects the column start and
        // spans spanX columns.
        GridLayout.Spec rowSpec = GridLayout.spec(cursorX, spanY);
        GridLayout.Spec columnSpec = GridLayout.spec(cursorY, spanX);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        FormCombinationLayoutUtils
                .setLayoutParamsForChildView(mContext, layoutParams, mLayoutConfig, cursorX, cursorY);
        mGridLayout.addView(view, layoutParams);
    }

    /**
     * setCardSizeInfoMap
     *
     * @param mCombinationCardSizeInfoMap map value size content info
     * @return object
     */
    public CombinationCardsLayoutAlgorithm setCardSizeInfoMap(
            HashMap<Integer, List<FormCombinationInfo>> mCombinationCardSizeInfoMap) {
        // The map is used as given, so the caller's later changes to it affect any following
        // layout pass.
        this.mCombinationCardSizeInfoMap = mCombinationCardSizeInfoMap;
        return this;
    }

    /**
     * interface click of card
     *
     * @param onClickListener onClickListener
     * @return object
     */
    public CombinationCardsLayoutAlgorithm setFormHostViewClickListener(
            View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * interface longClick for drag of card
     *
     * @param onLongClickListener onLongClickListener
     * @return object
     */
    public CombinationCardsLayoutAlgorithm setFormHostViewLongClickListener(
            View.OnLongClickListener onLongClickListener) {
        mLongClickListener = onLongClickListener;
        return this;
    }

    /**
     * setGridLayout
     *
     * @param mGridLayout mGridLayout
     * @return object
     */
    public CombinationCardsLayoutAlgorithm setGridLayout(GridLayout mGridLayout) {
        this.mGridLayout = mGridLayout;
        return this;
    }

    /**
     * layout config info
     *
     * @param mLayoutConfig mLayoutConfig
     * @return object
     */
    public CombinationCardsLayoutAlgorithm setLayoutConfig(TemplateConfig mLayoutConfig) {
        this.mLayoutConfig = mLayoutConfig;
        return this;
    }
}
