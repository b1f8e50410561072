package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormCombinationInfoListener;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempEditModeAnimationController implements IFormCombinationInfoListener {
    /**
     * Animation during for single item
     */
    private static final Long EXIT_DURING = 150l;
    private static final Long SHAKING_DURING = 600l;
    private static final Long DELAY_CONST = 200l;

    /**
     * Shaking amplitude
     */
    private static final Float AMPLITUDE = 5f;

    /**
     * Interpolator for different scene
     */
    private final Interpolator mExitInterpolator;
    private final Interpolator mShakingInterpolator;

    /**
     * On temp edit mode flag
     */
    private boolean mShaking;

    /**
     * Exit temp edit mode before enter function call
     */
    private boolean mCallStopBeforeStart;

    /**
     * Animation map for temp edit mode exit
     */
    private final Map<View, ObjectAnimator> mExitAnimatorMap;

    /**
     * Animation map for temp edit mode on shaking
     */
    private final Map<View, ObjectAnimator> mShakingAnimatorMap;

    /**
     * Shaking start delay of each item
     */
    private final Map<ItemInfo, Long> mShakingDelayMap;

    /**
     * Cache the form combination view for exiting animation
     */
    private final FormCombinationGroupView mFormCombinationGroupView;

    /**
     * Cache the combination info for current temp edit model
     */
    private FormCombinationInfo mFormCombinationInfo;

    /**
     * Cache the grid layout for temp edit mode
     */
    private final FormCombinationCellLayout mDropLayout;

    /**
     * Cache the drag layer for recovering from view tree
     */
    private final DragLayer mDragLayer;

    /**
     * Constructor
     *
     * @param combinationGroupView FormCombinationGroupView
     * @param dragLayer Launcher drag layer
     */
    public TempEditModeAnimationController(FormCombinationGroupView combinationGroupView, DragLayer dragLayer) {
        mExitInterpolator = new CubicBezierInterpolator(0.33f, 0f, 0.67f, 1.0f);
        mShakingInterpolator = new CycleInterpolator(1);
        mShaking = false;
        mCallStopBeforeStart = false;

        mFormCombinationGroupView = combinationGroupView;
        // Only a FormCombinationInfo tag is stored, and initAnimation reads mFormCombinationInfo
        // right after this, so the group view must carry one as its tag.
        if (combinationGroupView.getTag() instanceof FormCombinationInfo) {
            mFormCombinationInfo = (FormCombinationInfo) combinationGroupView.getTag();
        }
        mDragLayer = dragLayer;
        mExitAnimatorMap = new HashMap<>();
        mShakingAnimatorMap = new HashMap<>();
        mShakingDelayMap = new HashMap<>();

        mDropLayout = combinationGroupView.getDropLayout();
        // Runs last because it needs mDropLayout and the three maps assigned above. Shaking
        // animators are built only here, so nothing refills mShakingAnimatorMap later.
        initAnimation();
    }

    private void initAnimation() {
        // calculateDelay sorts this list in place by row then column, so the forEach below visits
        // children in that order.
        List<ItemInfo> childList = mFormCombinationInfo.getChildList();

        calculateDelay(childList);
        childList.forEach(info -> {
            // An item with no view at its cell gets no animator and does not shake.
            View child = mDropLayout.getChildAt(info.getCellX(), info.getCellY());
            if (child != null) {
                buildAnimation(child, info);
            }
        });
    }

    /**
     * Calculate the shaking start delay for single item
     * This delay can make all shaking icons facing same direction in some cases.
     * <p>
     * Figure out what situations formula is effective
     * <p>
     * Case 1 : All icons shaking facing same direction shows as below
     * 1 1 2 2 3
     * 1 1 2 2 3
     * 4 5 6 7 3
     * 4 5 7 7 3
     * <p>
     * Case 2 : Icons facing different direction shows as below
     * 1 1 1 2 3
     * 1 1 1 2 3
     * 4 4 5 5 6
     * 4 4 6 6 6
     * <p>
     * Data prepare
     * We will store the cell layout as two-dimensional array -- cardArray[rows][columns]
     * Fill the elements of a two-dimensional map in ascending order.
     *
     * @param sortedItemList the item list of the group
     */
    private void calculateDelay(List<ItemInfo> sortedItemList) {
        // Ignore when the row or column count is 0 and reduce ArithmeticException weight.
        int cellWithSpan[] = DeviceResourceManager.getDeviceResource(Launcher.getLauncher()).getFormCombinationCell(
            mFormCombinationInfo.getFormLayout());
        // cellWithSpan holds the form layout size as {columns, rows}. A zero or negative size
        // leaves every delay unset, so buildShakingAnimator falls back to 0.
        int columnCount = cellWithSpan[0];
        if (columnCount <= 0) {
            return;
        }
        int rowCount = cellWithSpan[1];
        if (rowCount <= 0) {
            return;
        }
        // Store current group view's layout info
        int cardSize = rowCount * columnCount;
        // Empty cells get the id cardSize (rows * columns), which no card index reaches while
        // there are fewer cards than cells. An empty matrix means a card lies outside it, and then
        // no delays are stored.
        int[][] cardArr = buildCardMatrix(sortedItemList, cellWithSpan[1], cellWithSpan[0], cardSize);
        if (cardArr.length == 0) {
            return;
        }

        // Card ids in the matrix are indexes into this list after sorting, so a smaller id means a
        // card that comes earlier in row-major order.
        for (ItemInfo card : sortedItemList) {
            // Get the vertical cell position of the card
            int y1 = card.getCellY();

            // Get the horizontal cell position of the card
            int x1 = card.getCellX();

            // Initialize the last recorded cardID.
            int rowLastCardId = -1;

            // From the ID numbers in a specific cell,
            // Calculate the number of different cardsIDs and the number of IDs smaller than it
            int rowDiffCnt = 1;
            int rowSmallerCnt = 0;

            // Iterate over each element in this row.
            for (int row = 0; row < columnCount; row++) {
                // Despite its name, row walks the columns of row y1.
                int cardRow1 = cardArr[y1][x1];
                int cardRow2 = cardArr[y1][row];

                // Count this card if it differs from the current card and the last record, and is not empty.
                // Comparing with the last record keeps a wide card from being counted twice.
                if (cardRow1 != cardRow2 && cardRow2 != rowLastCardId && cardRow2 != cardSize) {
                    rowDiffCnt++;
                }

                // Check if this card is on the left of the current card position
                // If so, check if it is smaller than the current card.
                // If smaller, count this card if not equal card recorded
                if (row < x1 && cardRow1 > cardRow2 && cardRow2 != rowLastCardId) {
                    rowSmallerCnt++;
                }

                rowLastCardId = cardRow2;
            }

            // Initialize the last recorded cardID.
            int colLastCardId = -1;

            // From the ID numbers in a specific cell,
            // Calculate the number of different cardsIDs and the number of IDs smaller than it
            int colDiffCnt = 1;
            int colSmallerCnt = 0;

            // Iterate over each element in this column.
            for (int col = 0; col < rowCount; col++) {
                int cardCol1 = cardArr[y1][x1];
                int cardCol2 = cardArr[col][x1];

                // Count this card if it differs from the current card and the last record, and is not empty.
                // Comparing with the last record keeps a tall card from being counted twice.
                if (cardCol1 != cardCol2 && colLastCardId != cardCol2 && cardCol2 != cardSize) {
                    colDiffCnt++;
                }

                // Check if this card is above the current card position
                // If so, check if it is smaller than the current card.
                // If smaller, count this card if not equal card recorded
                if (col < y1 && cardCol1 > cardCol2 && colLastCardId != cardCol2) {
                    colSmallerCnt++;
                }

                colLastCardId = cardCol2;
            }

            // Each earlier distinct card in the row adds DELAY_CONST / (distinct cards in the
            // row), and the column is handled the same way, using long integer division. Example:
            // three 1x1 cards in one row have ids 0, 1, 2. Card 2 sees 3 distinct ids and 2
            // smaller ones, so 200 / 3 * 2 = 132 ms. Card 1 gets 66 ms and card 0 gets 0.
            Long delay = DELAY_CONST / rowDiffCnt * rowSmallerCnt + DELAY_CONST / colDiffCnt * colSmallerCnt;
            mShakingDelayMap.put(card, delay);
        }
    }

    /**
     * Fill the elements of a two-dimensional map in ascending order.
     *
     * @param cardList itemInfo list
     * @param row row count
     * @param column column count
     * @param defaultId id of the empty cells
     * @return int array, empty when a card lies outside the matrix
     */
    private int[][] buildCardMatrix(List<ItemInfo> cardList, int row, int column, int defaultId) {
        // Rank the item by y then x. (smaller y face first.)
        // If y coordinate is same, rank by less coordinate.
        cardList.sort((item1, item2) -> {
            // Sorts the caller's list in place. calculateDelay relies on this order matching the
            // ids written below.
            if (item1.getCellY() == item2.getCellY()) {
                return item1.getCellX() - item2.getCellX();
            }
            return item1.getCellY() - item2.getCellY();
        });

        // The matrix is at least as large as both the current grid and the form layout, so
        // in-range coordinates of either fit.
        int cellCountX = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getCellNumX();
        // Create the matrix to store the card ID
        int[][] cardArr = new int[Math.max(CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
            .getCellNumY(), row)][Math.max(cellCountX, column)];
        // Set all values to default id.
        for (int[] a : cardArr) {
            Arrays.fill(a, defaultId);
        }

        for (int cardIndex = 0; cardIndex < cardList.size(); cardIndex++) {
            ItemInfo card = cardList.get(cardIndex);
            int left = card.getCellX();
            int top = card.getCellY();
            int width = card.getSpanX();
            int height = card.getSpanY();

            // Fill the cardArr area of a card with its ID.
            for (int rowIndex = 0; rowIndex < height; rowIndex++) {
                // Bounds are checked row by row while filling. A card past the bottom or right
                // edge discards the partly filled matrix.
                if (top + rowIndex >= cardArr.length || top + rowIndex < 0 || left + width > cardArr[top + rowIndex].length
                    || left + width < 0) {
                    return new int[0][0];
                }
                // Where spans overlap, later cards overwrite earlier ones.
                Arrays.fill(cardArr[top + rowIndex], left, left + width, cardIndex);
            }
        }

        return cardArr;
    }


    /**
     * Build animation for edit mode shaking and exiting
     *
     * @param child icon need shaking
     * @param info shortcutInfo
     */
    private void buildAnimation(View child, ItemInfo info) {
        // Shaking the icon without layout change
        Animator shakingAnimator = buildShakingAnimator(child, info);
        shakingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancelling the shake, from stopShakeAnimation or item removal, eases the view
                // back from its current offset to 0 instead of leaving it displaced.
                ObjectAnimator exitAnimator = buildExitAnimator(child);

                Animator oldAni = mExitAnimatorMap.get(child);
                // Cancel before put: the old exit animator's cancel callback removes this view's
                // entry, which would otherwise drop the new animator.
                if (oldAni != null) {
                    oldAni.cancel();
                }
                mExitAnimatorMap.put(child, exitAnimator);
                exitAnimator.start();
            }
        });

        // A previous shaking animator for this view is cancelled, and if it was running its
        // listener starts an exit animation.
        Animator oldAni = mShakingAnimatorMap.get(child);
        if (oldAni != null) {
            oldAni.cancel();
        }
        mShakingAnimatorMap.put(child, (ObjectAnimator) shakingAnimator);
    }

    /**
     * Build shaking animator
     *
     * @param view The view to shake
     * @param info ItemInfo
     * @return Animator
     */
    private ObjectAnimator buildShakingAnimator(View view, ItemInfo info) {
        // CycleInterpolator(1) maps each 600 ms pass to one sine period, so the fraction runs 0,
        // 1, 0, -1, 0 and TRANSLATION_X swings between -5 and +5 px. Because each pass ends back
        // at 0, RESTART loops without a jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
            view, View.TRANSLATION_X, 0f, AMPLITUDE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(mShakingInterpolator);

        // An item with no computed delay starts at once.
        Long delay = mShakingDelayMap.getOrDefault(info, 0L);
        if (delay != null) {
            animator.setStartDelay(delay);
        }
        animator.setDuration(SHAKING_DURING);
        animator.addListener(new AnimStatusListenerAdapter("TempEditModeShakingAnimator"));
        return animator;
    }

    private ObjectAnimator buildExitAnimator(View view) {
        // Starts from the current offset, which can be anywhere in the shake range, and returns to
        // 0 in 150 ms.
        ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(
            view, View.TRANSLATION_X, view.getTranslationX(), 0f);
        exitAnimator.setInterpolator(mExitInterpolator);
        exitAnimator.setDuration(EXIT_DURING);
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The group view is put back from the drag layer only after edit mode has ended
                // and while its parent is still a DragLayer.
                if (!Launcher.getLauncher().isInEditMode() && mFormCombinationGroupView.getParent() instanceof DragLayer) {
                    restoreFormCombinationViewFromDragLayer();
                }
                mExitAnimatorMap.remove(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mExitAnimatorMap.remove(view);
            }
        });
        return exitAnimator;
    }

    @Override
    public void onItemAdd(ItemInfo itemInfo) {

    }

    @Override
    public void onItemLoaded(ItemInfo itemInfo, boolean needAnimation) {

    }

    @Override
    public void onItemRemove(ItemInfo itemInfo, boolean needAnimation) {
        // Cancel the related animation when icon removed from group view.
        int x = itemInfo.getCellX();
        int y = itemInfo.getCellY();
        // The animators are found by the item's cell. If no view sits there, they stay in the
        // maps.
        View cell = mDropLayout.getChildAt(x, y);
        if (cell != null) {
            ObjectAnimator shakignAnimator = mShakingAnimatorMap.remove(cell);
            ObjectAnimator exitAnimator = mExitAnimatorMap.remove(cell);
            if (shakignAnimator != null) {
                shakignAnimator.cancel();
            }
            if (exitAnimator != null) {
                exitAnimator.cancel();
            }
        }
    }

    public void startShakeAnimation() {
        // Every start clears the stop flag, even when shaking does not begin.
        mCallStopBeforeStart = false;
        // stopShakeAnimation clears the map, so once stopped this controller never shakes again.
        if (!mShaking && !mShakingAnimatorMap.isEmpty()) {
            mShaking = true;
            // The controller listens only while shaking, so onItemRemove acts only then.
            mFormCombinationInfo.addListener(this);
            for (ObjectAnimator shakingAnimator : mShakingAnimatorMap.values()) {
                shakingAnimator.start();
            }
            if (TalkBackUtils.isTalkbackEnabled()) {
                Utilities.sendAccessibilityEvent(
                    mFormCombinationGroupView.getEnterTempEditDescription());
            }
        }
    }

    public void stopShakeAnimation() {
        // Set on every call, including when nothing is shaking, so isCallStopBeforeStart reports
        // whether a stop came after the last start.
        mCallStopBeforeStart = true;
        if (!mShaking) {
            return;
        }
        mShaking = false;
        mFormCombinationInfo.removeListener(this);

        for (ObjectAnimator animator : mShakingAnimatorMap.values()) {
            // Cancelling a running shake fires its listener, which starts the exit animation back
            // to 0.
            animator.cancel();
        }

        mShakingAnimatorMap.clear();
        if (TalkBackUtils.isTalkbackEnabled()) {
            Utilities.sendAccessibilityEvent(
                mFormCombinationGroupView.getExitTempEditDescription());
        }
    }

    public void restoreFormCombinationViewFromDragLayer() {
        mDragLayer.restoreFormCombinationViewFromDragLayer(mFormCombinationGroupView);
    }

    public boolean isCallStopBeforeStart() {
        return mCallStopBeforeStart;
    }
}
