/*
 * Lays the items of one ItemInfoGroup onto ScreenLayoutInfo grids of mCellNumX by mCellNumY cells.
 * layoutItems2Screen chooses between two paths. In the combined path the group and its partner
 * share a single screen: one group's layout goes on top and the other group's items continue from
 * the cell after its last occupied point. In the non-combined path screens are filled one after
 * another until the items are used up. calculateLayoutStatusByColor separately sorts the group
 * into a GroupLayoutStatus from the rows its forms need and the area its apps take.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Calculate the layout for each group in screen
 */
public class GroupLayoutHelper {

    /**
     * Grid width in cells; multiplied by the row count to give screen areas in
     * calculateLayoutStatusByColor.
     */
    private int mCellNumX;

    private int mCellNumY;

    private ItemInfoGroup mGroup;

    public GroupLayoutHelper(ItemInfoGroup group, int cellnumX, int cellnumY) {
        this.mGroup = group;
        this.mCellNumX = cellnumX;
        this.mCellNumY = cellnumY;
    }

    public List<ScreenLayoutInfo> layoutItems2Screen() {
        if (mGroup.hasCombinedGroup()) {
            return layoutItems4Combined(mGroup.getCombinedGroup());
        } else {
            return layoutItems4NotCombined();
        }
    }

    public List<ScreenLayoutInfo> layoutItems4Combined(ItemInfoGroup combinedGroup) {
        if (combinedGroup == null) {
            Logger.warn("GroupLayoutHelper ", "layoutItems4Combined null group");
            return Collections.emptyList();
        }

        // Each group's items are laid out on its own fresh screen before the weight comparison, so
        // both candidate top layouts exist and only one is kept.
        List<PreviewItemInfo> firstItems = new ArrayList<>(mGroup.getColorAndSpanSortedItems(true));
        ScreenLayoutInfo firstScreenLayout = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        firstScreenLayout.layoutItem(mGroup, firstItems, false);

        List<PreviewItemInfo> secondHalfItems = new ArrayList<>(combinedGroup.getColorAndSpanSortedItems(true));
        ScreenLayoutInfo secondHalfLayout = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        secondHalfLayout.layoutItem(combinedGroup, secondHalfItems, false);

        ItemInfoGroup secondHalfScreenGroup = combinedGroup;
        // Example: with weights 3 and 5 and mGroup not the first-screen group, the partner's
        // layout goes on top and mGroup fills the lower part. With equal weights, or when mGroup
        // is the first-screen group, mGroup stays on top.
        if (mGroup.getUseWeight() < combinedGroup.getUseWeight() && !mGroup.isFirstScreenGroup()) {
            // swap the roles of the two groups: the combined group's layout comes first
            secondHalfScreenGroup = mGroup;
            firstScreenLayout = secondHalfLayout;
        }

        // A failed second half drops the whole combined result as an empty list rather than
        // returning a partly filled screen.
        if (!layoutCombinedHalfScreen(firstScreenLayout, secondHalfScreenGroup)) {
            Logger.err("GroupLayoutHelper ", "layoutItems4Combined some items not layout");
            return Collections.emptyList();
        }

        // The combined case always yields exactly one screen.
        List<ScreenLayoutInfo> layoutInfos = new ArrayList<>(1);
        layoutInfos.add(firstScreenLayout);
        return layoutInfos;
    }

    private boolean layoutCombinedHalfScreen(ScreenLayoutInfo screenLayoutInfo, ItemInfoGroup combinedGroup) {
        // Read before the second group is added, because layoutItemFromPoint places items below
        // this row.
        int startRowOfSecondHalfScreen = screenLayoutInfo.getCurMaxRow();
        // The second group starts at the cell after the last occupied one; if no such cell exists
        // the screen is full and nothing can be added.
        Optional<LayoutPoint> nextPointOptional = screenLayoutInfo.getLastOccupiedPoint().getNextLayoutPoint();
        if (!nextPointOptional.isPresent()) {
            Logger.warn("GroupLayoutHelper ", "layoutCombinedHalfScreen no position to layout");
            return false;
        }

        List<PreviewItemInfo> combinedGroupItems;
        // Mixed-colour groups are ordered by span only, others by colour and span, with false here
        // where the top half used true.
        if (combinedGroup.isMixedColorGroup()) {
            combinedGroupItems = new ArrayList<>(combinedGroup.getSpanSortedItems());
        } else {
            combinedGroupItems = new ArrayList<>(combinedGroup.getColorAndSpanSortedItems(false));
        }
        boolean isLayoutSuccess = screenLayoutInfo
            .layoutItemFromPoint(combinedGroup, combinedGroupItems, nextPointOptional.get(), false);

        // Flags are set even on failure; the caller then discards this screen.
        screenLayoutInfo.setIsCombinedScreen(true);
        screenLayoutInfo.setCombinedStartRow(startRowOfSecondHalfScreen - 1);

        return isLayoutSuccess;
    }

    public List<ScreenLayoutInfo> layoutItems4NotCombined() {
        List<ScreenLayoutInfo> layoutInfos = new ArrayList<>(8);

        List<PreviewItemInfo> layoutItems = new ArrayList<>(mGroup.getLayoutItems(true));
        ScreenLayoutInfo curLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);

        int screenNum = 0;
        // Each pass places what fits of the remaining items on curLayoutInfo. A FULL screen is
        // stored and replaced, while a non-full screen is reused on the next pass. screenNum caps
        // the passes at getMaxScreen so items that never fit cannot loop forever.
        while (!layoutItems.isEmpty()) {
            if (screenNum >= GridPagedWorkspace.getMaxScreen()) {
                Logger.err("GroupLayoutHelper ", "layoutItems4NotCombined some items can't layout");
                // On this early exit the current partly filled screen is not included.
                return layoutInfos;
            }

            curLayoutInfo.layoutItem(mGroup, layoutItems, false);
            if (curLayoutInfo.getLayoutStatus() == ScreenLayoutInfo.LayoutStatus.FULL) {
                layoutInfos.add(curLayoutInfo);
                curLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
            }
            screenNum++;
        }

        // the last layout has grid in it not full
        if (curLayoutInfo.getLayoutStatus() != ScreenLayoutInfo.LayoutStatus.EMPTY) {
            layoutInfos.add(curLayoutInfo);
        }
        return layoutInfos;
    }

    public int calculateFormOccupiedRows(List<PreviewItemInfo> forms) {
        if (CollectionUtil.isListEmpty(forms)) {
            return 0;
        }

        int rows = 0;
        // The loop ends only once findFormLayoutRows has removed every form, so the list passed in
        // is consumed; each call adds the rows used by the forms it took.
        while (!forms.isEmpty()) {
            rows += ScreenLayoutUtil.findFormLayoutRows(forms, mCellNumY, mCellNumX);
        }

        return rows;
    }

    public void calculateLayoutStatusByColor() {
        // Whatever list getSpanSortedFormsWidgets returns is emptied by this row count.
        int formOccupiedRows = calculateFormOccupiedRows(mGroup.getSpanSortedFormsWidgets());
        int totalAreaOccupiedByApps = mGroup.getTotalOccupiedSize();
        // Example on a 4 by 6 grid: halfSquare = (6 - 2) * 4 = 16 and oneSquare = 24, so two rows
        // are held back from the half-screen area.
        int halfSquare = (mCellNumY - 2) * mCellNumX;
        int oneSquare = mCellNumX * mCellNumY;

        // set screen layout status
        if (formOccupiedRows == 0) {
            // With no forms, an app area of 16 on the 4 by 6 grid gives ONE_SCREEN_ADD_FORM and 10
            // gives HALF_SCREEN_ADD_FORM.
            if (totalAreaOccupiedByApps >= halfSquare) {
                mGroup.setLayoutStatus(GroupLayoutStatus.ONE_SCREEN_ADD_FORM);
            } else {
                mGroup.setLayoutStatus(GroupLayoutStatus.HALF_SCREEN_ADD_FORM);
            }
        } else if (formOccupiedRows < mCellNumY) {
            // Half screen needs both conditions: on the 4 by 6 grid, 3 form rows with an app area
            // of 16 give HALF_SCREEN, but 4 form rows give ONE_WHOLE_SCREEN.
            if (formOccupiedRows < mCellNumY - 2 && totalAreaOccupiedByApps <= halfSquare) {
                mGroup.setLayoutStatus(GroupLayoutStatus.HALF_SCREEN);
            } else {
                mGroup.setLayoutStatus(GroupLayoutStatus.ONE_WHOLE_SCREEN);
            }
        } else if (formOccupiedRows == mCellNumY) {
            // forms occupy a whole screen
            if (totalAreaOccupiedByApps <= oneSquare) {
                // On the 4 by 6 grid, 6 form rows with an app area of 24 still give one screen,
                // while 25 move to SEVERAL_SCREENS.
                mGroup.setLayoutStatus(GroupLayoutStatus.ONE_WHOLE_SCREEN);
            } else {
                // forms occupy a whole screen and the items need more than one screen
                mGroup.setLayoutStatus(GroupLayoutStatus.SEVERAL_SCREENS);
            }
        } else {
            // forms occupy more than a whole screen
            mGroup.setLayoutStatus(GroupLayoutStatus.SEVERAL_SCREENS);
        }
    }

}
