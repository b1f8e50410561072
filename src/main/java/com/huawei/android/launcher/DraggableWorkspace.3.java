package com.huawei.android.launcher;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorHelper;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * workspace supports drag.
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace implements DropTarget, DragSource,
    DragScroller, DragController.DragListener {

    protected DragController mDragController;
    // the drag layout is the current dropping layout
    protected CellLayout mDragTargetLayout = null;
    protected CellLayout mDropToLayout = null;
    protected ViewParent mDragCellParent;
    protected boolean mIsCreateUserFolderOnDrop = false;
    protected boolean mIsAddToExistingFolderOnDrop = false;
    protected boolean mIsFolderAnimation = false;
    // true while a dropped view is animating into its place
    protected boolean mIsAnimatingViewIntoPlace = false;
    protected int[] mTargetCell = new int[2];
    protected boolean mIsInsertSuccess = true;
    protected GridCell mDragInfo;
    private final Alarm mFormGroupCreationAlarm = new Alarm();
    private FormGroupRingAnimatorController mRingAnimatorController = null;
    private float[] mDragViewCenter = new float[2];
    private View mOriginalDragView;
    private View tempFormCombinationDragOverView;
    private AbilityFormStackGroup mFormStackGroup;
    private boolean mIsCreatingFormCombination;
    private boolean mIsDragEnterHotSeat;
    private boolean mIsFirstDragEnterHotSeat;
    private boolean mIsInsertIconToDock = false;
    private int mDockSizeOnDragOver = 0;
    private int mFormRingAnimatorType = -1;
    private int mAddToFormStackDownX = Integer.MIN_VALUE;
    private int mAddToFormStackDownY = Integer.MIN_VALUE;

    /**
     * Maps the drag view centre into hotseat coordinates or into the target page's coordinates,
     * depending on where the drop lands.
     */
    private void handleDropTargetOnDrop(CellLayout layout, DropTarget.DragObject dragObject) {
        if (layout == null) {
            return;
        }
        if (mLauncher.isHotseatLayout(layout)) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            // A workspace page that receives a drop is marked as a removable blank screen.
            if (!layout.isRemovableBlankScreen()) {
                layout.setRemovableBlankScreen(true);
            }
            mapPointFromSelfToChild(layout, mDragViewCenter, null);
        }
        DragSource dragSource = dragObject.dragSource;
        // cards dragged from the form manager add a screen through the plus screen
        if (!(dragSource instanceof CombinationCardItemView) && !(dragSource instanceof CardItemView)) {
            handlePlusScreen(layout);
        } else {
            addNewScreenByPlusScreen(layout);
            mLauncher.getQuickNaviView().invalidate();
        }
    }

    private void handleSingleIconDrop(DropTarget.DragObject dragObject, CellLayout layout, int snapScreen,
        View cell, boolean isMovedLayout) {
        // Multi-icon drops return here and are handled by handleMultiIconDrop.
        if (dragObject == null || cell == null || cell.getParent() == null || dragObject.getIsDragMultiIcons()) {
            return;
        }
        final Runnable onCompleteRunnable = () -> {
            mIsAnimatingViewIntoPlace = false;
            updateChildrenLayersEnabled(false);
        };
        // Set before the animation starts and cleared only by onCompleteRunnable when it finishes.
        mIsAnimatingViewIntoPlace = true;
        // On a workspace page the drop animates from the same page when the layout changed or the
        // current page is the item's original screen. On the hotseat it does so only when the
        // layout did not change and the current page is the original screen.
        boolean isAnimateFromSamePage = !mLauncher.isHotseatLayout(layout)
            ? isMovedLayout || mCurrentPage == mDragInfo.getScreenId()
            : !isMovedLayout && mCurrentPage == mDragInfo.getScreenId();
        DragView dragView = dragObject.dragView;
        boolean hasDrawn = dragView != null && dragView.hasDrawn();
        // Page-change scroll is set only for a drag view that has been drawn, and it is reset
        // right after the animation starts. An undrawn drag view just makes the cell visible
        // again.
        if (hasDrawn) {
            setFinalScrollForPageChange(snapScreen);
        }
        LauncherAnimUtils.interruptFolderRingAnimator();
        // A negative snap screen passes -1 as the duration instead of 300.
        mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, cell, snapScreen < 0 ? -1 : 300,
            onCompleteRunnable, mDragCellParent, null, true, -1, isAnimateFromSamePage);
        if (hasDrawn) {
            resetFinalScrollForPageChange(snapScreen);
        } else {
            cell.setVisibility(View.VISIBLE);
        }
        // the cell may have been detached from its parent while animating
        CellLayout parentLayout;
        if (cell.getParent() == null && mDragCellParent.getParent() instanceof CellLayout) {
            parentLayout = (CellLayout) mDragCellParent.getParent();
        } else if (cell.getParent().getParent() instanceof CellLayout) {
            parentLayout = (CellLayout) cell.getParent().getParent();
        } else {
            parentLayout = null;
        }
        if (parentLayout != null) {
            parentLayout.onDropChild(cell);
        }
    }

    private void handleMultiIconDrop(CellLayout layout, long screenId, View cell, DropTarget.DragObject dragObject,
        List<ComponentName> componentNames) {
        // The selected icons are placed starting at the current target cell before the drop is
        // reported.
        mLauncher.getMutilSelectedIcons().dropAtWorkspace(layout, screenId, mTargetCell);
        ViewParent parent = cell.getParent();
        if (parent != null) {
            ViewParent grandParent = parent.getParent();
            if (grandParent instanceof CellLayout) {
                ((CellLayout) grandParent).onDropChild(cell);
            }
        }
        reportDragIconsMultiple(dragObject, componentNames);
        reportDragFolder(dragObject);
        addIntersectViewsInNearScreen(layout, screenId);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        // Every drag entry starts with no folder, combination or stack state carried over from an
        // earlier drag.
        mIsCreateUserFolderOnDrop = false;
        mIsAddToExistingFolderOnDrop = false;
        mDropToLayout = null;
        mIsFolderAnimation = false;
        clearFormCombinationTempStatus();
        cleanFormStackTempState();
        CellLayout layout = getCurrentDropLayout();
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo) || isNeedSkipDragOver(dragObject)) {
            Logger.warn("Workspace", "onDragOver. need skip drag over for these condition");
            return;
        }

        // Alarm is working, try again later
        if (Utilities.alarmPending(dragObject.dragSource, 1)) {
            postDragOverRunnable(dragObject);
            return;
        }

        final ItemInfo item = (ItemInfo) (dragObject.dragInfo);
        // Items with invalid spans are rejected before any position is computed.
        if (!item.getGridCell().isSpanValueValid()) {
            Logger.warn("Workspace", "onDragOver. Illegal spans found");
            return;
        }
        resetSpanXyForItem(item);
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);

        // Identify the current drag cell and destination CellLayout
        View dragCell = mDragInfo == null ? null : mDragInfo.getCell();

        CellLayout layout = getTargetCellLayout(dragObject, item);

        boolean isNeedInsertDock = processDragDockAnim(item, layout);
        Logger.verbose("Workspace", String.format(Locale.ENGLISH, "onDragOver isNeedInsertDock=%b", isNeedInsertDock));

        // now the drag layout is attached and we find the position for the item.
        if (layout != mDragTargetLayout) {
            cancelStateAndResetLayout(layout);
        }
        if (mDragTargetLayout == null) {
            return;
        }
        mappedPointToDragTarget();

        // This reads the target cell left over from the previous drag-over pass, because
        // mTargetCell is only recomputed on the next line; swapping the two lines would change
        // which cell the card-folder check sees.
        setDropCellConsiderCardFolder(mDragTargetLayout, mTargetCell[0], mTargetCell[1]);
        final Spans span = new Spans(item.getSpanX(), item.getSpanY());
        mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1], span,
            mDragTargetLayout);
        announceDragOutFromFormCombination(dragObject, mTargetCell);
        // Handle the drag over
        if (isMovedPosition(dragObject) && PopupContainerWithArrow.getOpen(mLauncher) == null) {
            dragObject.setIsFirstDragged(false);
        }
        float distance = mDragTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);
        View overlappingView = mDragTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);

        managerAbilityFormDragOver(item, mDragTargetLayout, mTargetCell, dragObject);
        manageFolderFeedback(item, mDragTargetLayout, mTargetCell, distance, overlappingView);

        startMagneticAnim(distance, item);

        boolean nearestDropOccupied = mDragTargetLayout.isNearestDropLocationOccupied(new GridCell(
            (int) mDragViewCenter[0], (int) mDragViewCenter[1], span), dragCell, mTargetCell);

        moveOnWorkspaceOrScheduleReorder(dragObject, item, dragCell, nearestDropOccupied);
        if (isNeedInsertDock) {
            insertIconToDockIfNeed(item);
        }
        if (isDragModeSatisfy(nearestDropOccupied)) {
            mDragTargetLayout.revertTempState();
        }
    }

    private CellLayout getTargetCellLayout(DropTarget.DragObject dragObject, ItemInfo item) {
        CellLayout dockLayout = null;
        // The hotseat is checked first, unless this is an external drag the dock rejects; the
        // workspace page under the pointer is used only when no hotseat layout matches.
        if (!isExternalDragDockReject(dragObject)) {
            dockLayout = findHotseatLayoutForDragOver(dragObject, item, null);
        }
        if (dockLayout == null) {
            return findMatchingPageForDragOver(dragObject.pointX, dragObject.pointY);
        }
        return dockLayout;
    }

    private boolean processDragDockAnim(ItemInfo item, CellLayout layout) {
        if (mLauncher == null) {
            return false;
        }
        boolean isHotseatLayout = mLauncher.isHotseatLayout(layout);
        if (!isHotseatLayout && mIsDragEnterHotSeat) {
            dragExitHotSeat(item);
        } else if (mIsInsertIconToDock && isHotseatLayout && !mIsDragEnterHotSeat) {
            mIsInsertSuccess = false;
            // Marks the insert as pending and asks the caller to insert into the dock only when
            // entering the hotseat did not resize the dock itself.
            return !dragEnterHotSeat(item.getContainer() == -101L);
        }
        return false;
    }

    private void insertIconToDockIfNeed(ItemInfo item) {
        if (mLauncher == null || mLauncher.getHotseat() == null) {
            return;
        }
        insertIconToDock(item, mLauncher.getHotseat().getLayout(), mDockSizeOnDragOver, mLauncher.isLand());
    }

    private boolean dragEnterHotSeat(boolean dragFromDock) {
        if (mLauncher == null) {
            return false;
        }
        mIsDragEnterHotSeat = true;
        mIsFirstDragEnterHotSeat = true;
        // An item dragged out of the dock (container -101) is already counted in the dock size, so
        // it is left out here. For example, 4 docked icons with one dragged from the dock give
        // useCount 3, and the dock then grows to 4 cells.
        int useCount = dragFromDock ? mDockSizeOnDragOver - 1 : mDockSizeOnDragOver;
        // The dock must have room for one more icon, and this path runs only in portrait on
        // two-panel devices; otherwise nothing is resized.
        if (LauncherApplication.getDockMaxIconNum() < useCount + 1 || mLauncher.isLand()
            || !FoldDeviceManager.isTwoPanels()) {
            return false;
        }
        if (useCount == 0) {
            return false;
        }
        List<View> viewList = new ArrayList<>(8);
        CellLayout hotseatLayout = mLauncher.getHotseat().getLayout();
        if (!getProNeedMoveView(viewList, hotseatLayout, mDockSizeOnDragOver)) {
            Logger.info("Workspace", "isCanDrop is false.");
            return false;
        }

        dropDockCellLayoutForPortrait(hotseatLayout, useCount, viewList);
        CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_anim",
                        hotseatLayout, useCount + 1, Settings.getShowCountOfRecents());

        return true;
    }

    private void dragExitHotSeat(ItemInfo item) {
        mIsDragEnterHotSeat = false;
        mIsFirstDragEnterHotSeat = false;
        final Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat == null || hotseat.getLayout() == null || hotseat.getLayout().getLayoutInfo() == null
            || !FoldDeviceManager.isTwoPanels()) {
            return;
        }
        int useCount = hotseat.getLayoutChildCount();
        // the item was dragged out of the hotseat, so it no longer counts
        if (item.getContainer() == -101L) {
            useCount = useCount - 1;
            View originalDragView = mOriginalDragView;
            if (originalDragView != null && originalDragView.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) originalDragView.getLayoutParams();
                lp.cellX = -1;
            }
        }
        CellLayoutUtils.resetHotSeatChildCellX(null);
        mIsInsertSuccess = true;
        // With no icons left the dock column count is left unchanged and no resize animation runs.
        if (useCount == 0) {
            return;
        }
        // The column count is written before the resize animation so the layout and the animation
        // use the same count.
        hotseat.getLayout().getLayoutInfo().setCellNumX(useCount);
        CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_anim",
                        hotseat.getLayout(), useCount, Settings.getShowCountOfRecents());
    }

    private void dropDockCellLayoutForPortrait(CellLayout layout, int currDockIconNum, List<View> childViews) {
        // The grid becomes one cell wider than the current icon count, so cells 0..currDockIconNum
        // are marked in the loop below, including the slot for the incoming icon.
        layout.setGridSize(currDockIconNum + 1, 1, false);
        setMoveViewCellCoordinates(childViews, true);
        for (int i = 0; i < currDockIconNum + 1; i++) {
            layout.markCellsAsOccupiedForView(layout.getChildAt(i, 0));
        }
        mIsInsertIconToDock = false;
    }

    private void cancelStateAndResetLayout(CellLayout layout) {
        cleanFormStackTempState();
        clearFormCombinationTempStatus();
        cleanupFolderCreationWhenCreate();
        if (mDragTargetLayout != null) {
            mDragTargetLayout.setIsDragOverlapping(false);
            mDragTargetLayout.onDragExit();
        }
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
    }

    private boolean isDragModeSatisfy(boolean nearestDropOccupied) {
        // Mode 5 always reverts the temporary reorder state, as do modes 1 and 2. Other modes
        // revert it only when the nearest drop cell is free.
        if (DragMode.getDragMode() == 5) {
            return true;
        }
        return (DragMode.getDragMode() == 1 || DragMode.getDragMode() == 2) || !nearestDropOccupied;
    }

    private void managerAbilityFormDragOver(ItemInfo item, CellLayout dragTarget, int[] targetCell,
        DropTarget.DragObject dragObject) {
        // velocity is not satisfied, and drag application or shortcut, do nothing
        if (!mDragController.isVelocitySatisfiedForFormGroup() && DragMode.getDragMode() == 0) {
            return;
        }
        View dragOverView = getDragOverView(item, dragTarget, targetCell);
        int type = getRingAnimatorType(item, dragOverView);
        notifyDragOverDelta(dragObject, type);
        // not restart alarm while the last form group creation alarm is pending
        if (type != -1 && (DragMode.getDragMode() == 0 || DragMode.getDragMode() == 3)
            && !mFormGroupCreationAlarm.alarmPending()) {
            setDragMode(4);
            mFormRingAnimatorType = type;
            mFormGroupCreationAlarm.setOnAlarmListener(new FormGroupCreationAlarmListener(dragObject));
            mFormGroupCreationAlarm.setAlarm(100L);
        } else if (DragMode.getDragMode() == 4 && type != -1 && mFormRingAnimatorType != type
            && mRingAnimatorController != null) {
            // change drop type, update ring status, notify up RingView to refresh display
            mFormRingAnimatorType = type;
            setCreateFormGroupTempValue(type,
                FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(type, dragOverView, item), dragOverView);
            mRingAnimatorController.notifyRingAnimatorChange(mFormRingAnimatorType);
        } else {
            // change drop type to none
            boolean addToStack = willAddToFormStack(item, dragOverView);
            if (isDragModeNone(addToStack, dragOverView, type)) {
                mFormRingAnimatorType = -1;
                clearFormCombinationTempStatus();
                cleanFormStackTempState();
                setDragMode(0);
            }
            // already hover on stackWidget
            if (addToStack && dragOverView instanceof AbilityFormStackGroup && DragMode.getDragMode() == 0
                && !PopupContainerWithArrow.isShowing(mLauncher)) {
                Logger.info("Workspace", "willAddToFormStack");
                setDragMode(5);
                mFormStackGroup = (AbilityFormStackGroup) dragOverView;
                setAddingFormStack(true);
                final ViewParent parent = mFormStackGroup.getParent().getParent();
                if (parent instanceof CellLayout) {
                    mFormStackGroup.onDragEnter((CellLayout) parent, dragOverView, dragObject);
                }
                dragTarget.clearDragOutlines();
            }
        }
    }

    private boolean isDragModeNone(boolean addToStack, View dragOverView, int type) {
        // Leaves stack-adding mode when the item no longer qualifies or hovers a different stack,
        // and leaves pending-creation mode when no group type applies.
        return (DragMode.getDragMode() == 5 && (!addToStack || dragOverView != mFormStackGroup))
            || (type == -1 && DragMode.getDragMode() == 4);
    }

    private void notifyDragOverDelta(DropTarget.DragObject dragObject, int type) {
        if (type == 0) {
            // Integer.MIN_VALUE marks "no start point yet", so the first stack-type drag over
            // records the start point and later deltas are relative to it. For example, a start of
            // (100, 200) and a current point of (130, 180) give a delta of (30, -20).
            if (mAddToFormStackDownX == Integer.MIN_VALUE || mAddToFormStackDownY == Integer.MIN_VALUE) {
                mAddToFormStackDownX = dragObject.pointX;
                mAddToFormStackDownY = dragObject.pointY;
            }
            final int moveDeltaX = dragObject.pointX - mAddToFormStackDownX;
            final int moveDeltaY = dragObject.pointY - mAddToFormStackDownY;
            if (mRingAnimatorController != null) {
                mRingAnimatorController.notifyDragOverDeltaFromStackStatus(moveDeltaX, moveDeltaY);
            }
        } else if (type == -1) {
            resetValueAfterDrop();
        } else {
            Logger.dbg("Workspace", "do nothing");
        }
    }

    private int getRingAnimatorType(ItemInfo item, View dragOverView) {
        // do not create form stack, form combination and adding form stack when PopupView isOpen
        if (PopupContainerWithArrow.isShowing(mLauncher)) {
            Logger.info("Workspace", "not create FormGroupCreationAlarm as the PopupContainerWithArrow is opened");
            return -1;
        }

        // mapping drag type to FormGroupRingAnimatorType
        int type;
        // Precedence is create stack (0), then create combination (1), then add to combination
        // (2), with -1 meaning none; only the first matching check sets the type.
        if (willCreateFormStack(item, dragOverView)) {
            type = 0;
        } else if (willCreateFormCombination(item, dragOverView)) {
            type = 1;
        } else if (willAddToFormCombination(item, dragOverView)) {
            type = 2;
        } else {
            type = -1;
        }
        return type;
    }

    private View getDragOverView(ItemInfo item, CellLayout layout, int[] cell) {
        View overlappingView;
        // View which is the dragged over view
        if (isCreatingOrAddingFormCombination() && tempFormCombinationDragOverView != null) {
            overlappingView = tempFormCombinationDragOverView;
        } else {
            overlappingView = (View) DragUtils.getNearestView(mDragViewCenter, item, layout, cell).orElse(null);
        }
        return overlappingView;
    }

    private boolean willCreateFormCombination(ItemInfo item, View overlappingView) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.dbg("Workspace", "form combination feature is not enable");
            return false;
        }
        if (overlappingView == null || !(overlappingView.getTag() instanceof LauncherAbilityFormInfo)
            || !isInfoValidForCombination(item)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), view not satisfied");
            return false;
        }
        final LauncherAbilityFormInfo overlappingAbilityFormInfo =
            (LauncherAbilityFormInfo) overlappingView.getTag();
        // the same form cannot be combined with itself
        if (overlappingAbilityFormInfo.getId() == item.getId()) {
            Logger.dbg("Workspace", "willCreateFormCombination(), the same form, not satisfied");
            return false;
        }
        // current drag page and drag over view are not on the same screen
        if (!isSameScreen(overlappingAbilityFormInfo, overlappingView)) {
            return false;
        }
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(item)
            || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(overlappingAbilityFormInfo)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), xiao yi form not support");
            return false;
        }
        // if target info (newItem) not satisfy with the previous form layout, we do not accept this newItem
        if (!isFormLayoutSatisfied(overlappingAbilityFormInfo, item)
            || DragUtils.isLayoutParamsInvalid(overlappingView)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), Layout Params Invalid");
            return false;
        }
        // if isInCombination, return true
        if (mIsCreatingFormCombination && isInCombination(item, overlappingAbilityFormInfo)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), formCombinationRect contains targetRect");
            return true;
        }
        // Failing the area check also drops any temporary combination state, so a stale ring is
        // not left behind.
        if (!isAreaSatisfiedForCombination(overlappingAbilityFormInfo, item, overlappingView)) {
            clearFormCombinationTempStatus();
            Logger.dbg("Workspace", "willCreateFormCombination(), distance is no satisfied");
            return false;
        }
        // formStackEditSheet is open, cannot create a combination
        if (mLauncher != null && mLauncher.isFormStackEditSheetOpen()) {
            Logger.dbg("Workspace", "willCreateFormCombination, formStackEditSheet is open.");
            return false;
        }
        return true;
    }

    private boolean isInfoValidForCombination(ItemInfo item) {
        if (item == null) {
            return false;
        }
        // Only item types 9 and 7 can take part in a form combination.
        return item.getItemType() == 9 || item.getItemType() == 7;
    }

    private boolean isSameScreen(LauncherAbilityFormInfo overlappingAbilityFormInfo, View overlappingView) {
        int dropPageIndex = indexOfChild(getParentCellLayoutForView(overlappingView));
        int dragOverIndex = indexOfChild(getCurrentDropLayout());
        // Pages are compared by their leftmost visible page, so two panels shown together count as
        // the same screen.
        if (getLeftmostVisiblePageForIndex(dropPageIndex) != getLeftmostVisiblePageForIndex(dragOverIndex)) {
            Logger.dbg("Workspace",
                "willCreateFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        }
        final int dragItemPageIndex = getScreenIndexById(overlappingAbilityFormInfo.getGridCell().getScreenId());
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(dragItemPageIndex)) {
            Logger.dbg("Workspace", "willCreateFormCombination, current and drag page is not same.");
            return false;
        }
        return true;
    }
}
