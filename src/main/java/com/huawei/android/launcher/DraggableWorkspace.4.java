package com.huawei.android.launcher;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Alarm;
import java.util.Optional;

/**
 * This workspace layer decides how a dragged item lands: stacking forms, combining forms,
 * inserting into the dock or reordering cells.
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {

    protected CellLayout mDragTargetLayout = null;
    protected Bitmap mDragOutline = null;
    protected int[] mTargetCell = new int[2];
    protected boolean mIsInsertSuccess = true;
    protected Handler mHandler = new Handler();
    private boolean mIsCreatingFormCombination = false;
    private boolean mIsAddingToFormCombination = false;
    private View tempFormCombinationDragOverView;
    private CellAndSpan mTempCellAndSpanWhenCreateFormComb;
    private Runnable mOnDragOverRunnable;
    private final Alarm mReorderAlarm = new Alarm();
    private FormGroupRingAnimatorController mRingAnimatorController = null;

    private float[] mDragViewCenter = new float[2];
    /**
     * -1 means no reorder cell has been recorded yet.
     */
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    private boolean mIsInScrollArea = false;
    private boolean mIsDockCurrent = false;
    private boolean mIsInsertIconToDock = false;
    private int mDockSizeOnDragOver = 0;

    private boolean willAddToFormCombination(ItemInfo dragInfo, View dragOverView) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.dbg("Workspace", "form combination feature is not enable");
            return false;
        }

        // The instanceof test here guards the FormCombinationInfo cast below.
        if (Launcher.getLauncher().isInEditMode()
                || !isDragOverViewValidForCombination(dragOverView, dragInfo)
                || !isInfoValidForCombination(dragInfo)
                || !(dragOverView.getTag() instanceof FormCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), view not satisfied");
            return false;
        }

        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) dragOverView.getTag();
        // Form layout 4 on either side rules out combining.
        if (((dragInfo instanceof IFormLayout) && (((IFormLayout) dragInfo).getFormLayout() == 4))
                || formCombinationInfo.getFormLayout() == 4) {
            Logger.dbg("Workspace", "willAddToFormCombination(), dragOverView in large size");
            return false;
        }

        if (!isDragOverViewInCurrentScreen(formCombinationInfo, dragOverView)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), dragOverView not in current Screen");
            return false;
        }

        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(dragInfo)
                || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(formCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), xiaoyi form not support");
            return false;
        }

        // Only a LauncherAbilityFormInfo is asked about combination support. Other drag infos skip
        // that check.
        if (((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportCombination())
                || DragUtils.isLayoutParamsInvalid(dragOverView)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), Layout Params Invalid");
            return false;
        }
        // While already adding, staying inside the combination returns true before the overlap
        // check, so the adding state holds as long as the target cells stay within the
        // combination.
        if (mIsAddingToFormCombination && isInCombination(dragInfo, formCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), formCombinationRect contains targetRect");
            return true;
        }

        if (!isAreaSatisfiedForCombination(formCombinationInfo, dragInfo, dragOverView)) {
            // A failed overlap drops any pending create or add state, so a later drop does not act
            // on a combination the drag has left.
            clearFormCombinationTempStatus();
            Logger.dbg("Workspace", "willAddToFormCombination(), distance is no satisfied");
            return false;
        }
        return true;
    }

    private boolean isDragOverViewInCurrentScreen(FormCombinationInfo formCombinationInfo, View dragOverView) {
        int screenIndex = getScreenIndexById(formCombinationInfo.getGridCell().getScreenId());
        // The combination's screen must be shown with the current screen as its leftmost visible
        // page.
        if (getCurrentScreen() != getLeftmostVisiblePageForIndex(screenIndex)) {
            Logger.info("Workspace", "willAddToFormCombination(), dragOverView not in current Screen");
            return false;
        }

        // The drag-over view must sit in the current drop layout, or in the right cell layout when
        // one exists. Otherwise the temporary state is cleared.
        if (getParentCellLayoutForView(dragOverView) != getCurrentDropLayout() && !getRightCellLayout().isPresent()) {
            Logger.dbg("Workspace", "willAddToFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        } else if (getParentCellLayoutForView(dragOverView) != getCurrentDropLayout()
                && getRightCellLayout().isPresent()
                && getParentCellLayoutForView(dragOverView) != getRightCellLayout().get()) {
            Logger.dbg("Workspace", "willAddToFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        }

        return true;
    }

    private boolean isDragOverViewValidForCombination(View dragOverView, ItemInfo info) {
        if (!(dragOverView instanceof FormCombinationGroupView)) {
            return false;
        }
        FormCombinationGroupView formCombinationGroupView = (FormCombinationGroupView) dragOverView;
        return !formCombinationGroupView.isRemoving() && !formCombinationGroupView.hasVacantCells(info);
    }

    private boolean isInCombination(ItemInfo dragInfo, ItemInfo formCombinationInfo) {
        if (dragInfo == null || formCombinationInfo == null) {
            return false;
        }
        CellAndSpan combinationCellAndSpan = DragUtils.getFormCombinationCellAndSpan(formCombinationInfo, dragInfo);
        Rect targetRect = new GridCell(mTargetCell[0], mTargetCell[1],
                new Spans(dragInfo.getSpanX(), dragInfo.getSpanY())).positionInRectForm();
        Rect formCombinationRect = new GridCell(combinationCellAndSpan.getCellX(), combinationCellAndSpan.getCellY(),
                new Spans(combinationCellAndSpan.getSpanX(), combinationCellAndSpan.getSpanY())).positionInRectForm();
        // A missing ring animator counts as inside the combination, so only the rectangle test
        // decides.
        boolean isDragInFormCombination = (Boolean) Optional.ofNullable(mRingAnimatorController)
                .map(FormGroupRingAnimatorController::isDragInFormCombination)
                .orElse(true);
        // The combination rectangle must fully contain the target rectangle. Partial overlap is
        // not enough.
        return formCombinationRect.contains(targetRect) && isDragInFormCombination;
    }

    private boolean isAreaSatisfiedForCombination(IFormLayout info, ItemInfo currDragInfo, View dragOverView) {
        if (mLauncher == null || mLauncher.getDragController() == null || info == null || currDragInfo == null) {
            return false;
        }

        boolean isDragFormStack = true;
        if (currDragInfo.getItemType() == 7) {
            isDragFormStack = false;
        }
        if (currDragInfo instanceof LauncherAbilityFormInfo) {
            // For a LauncherAbilityFormInfo this replaces the item-type result: it counts as
            // stackable only when stacks are enabled and its form layout matches the target's.
            isDragFormStack = RoPropConstant.isSupportFormStack()
                    && (info.getFormLayout() == ((LauncherAbilityFormInfo) currDragInfo).getFormLayout());
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormCombPercent(currDragInfo, info.getFormLayout());
        float createFormStackPercent = DragUtils.getCreateFormStackPercent(info);

        // A drag that can stack only combines inside a band: overlap above the combine percent but
        // below the stack percent. With a combine percent of 0.3 and a stack percent of 0.7,
        // overlap 0.5 passes and 0.8 fails. Other drags only need to pass the combine percent.
        return isDragFormStack
                ? Float.compare(distancePercent, createFormStackPercent) < 0
                && Float.compare(distancePercent, dragBeginToCombinePercent) > 0
                : Float.compare(distancePercent, dragBeginToCombinePercent) > 0;
    }

    /**
     * This resets both flags and both temporary references together, so no partial combination
     * state survives.
     */
    private void clearFormCombinationTempStatus() {
        setCreateFormCombination(false);
        setAddingToFormCombination(false);
        tempFormCombinationDragOverView = null;
        mTempCellAndSpanWhenCreateFormComb = null;
    }

    private boolean isFormLayoutSatisfied(LauncherAbilityFormInfo dragInfo, ItemInfo dragOverView) {
        if (dragInfo == null || dragOverView == null) {
            return false;
        }
        // large size layout is not supported
        if ((dragOverView instanceof IFormLayout)
                && ((IFormLayout) dragOverView).getFormLayout() == 4
                || dragInfo.getFormLayout() == 4) {
            Logger.dbg("Workspace", "willCreateFormCombination(), dragOverView or dragView is large size");
            return false;
        }
        // With an item type 7 target only the dragged form's support matters. Otherwise both sides
        // must be LauncherAbilityFormInfo that support combination.
        if (dragOverView.getItemType() == 7) {
            return dragInfo.isSupportCombination();
        }

        if (!dragInfo.isSupportCombination()) {
            return false;
        }
        return (dragOverView instanceof LauncherAbilityFormInfo)
                ? ((LauncherAbilityFormInfo) dragOverView).isSupportCombination()
                : false;
    }

    /**
     * check form can be stacked or not.
     */
    public boolean willAddToFormStack(ItemInfo dragInfo, View dragOverView) {
        if (!RoPropConstant.isSupportFormStack()) {
            Logger.dbg("Workspace", "form stack feature is not enable");
            return false;
        }

        // A FormStackInfo cannot be dropped onto a stack, and the drag info must be an IFormLayout
        // for the casts below.
        if (!(dragOverView instanceof AbilityFormStackGroup)
                || (dragInfo instanceof FormStackInfo)
                || !(dragInfo instanceof IFormLayout)) {
            Logger.dbg("Workspace", "willAddToFormStack, view no satisfied");
            return false;
        }

        if (!(dragOverView.getTag() instanceof FormStackInfo)) {
            return false;
        }
        FormStackInfo formStackInfo = (FormStackInfo) dragOverView.getTag();
        int screenIndex = getScreenIndexById(formStackInfo.getGridCell().getScreenId());
        // Both screens must resolve to the same leftmost visible page, so on two panels either
        // panel qualifies.
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(screenIndex)) {
            return false;
        }

        // the layout type must be the same.
        if (formStackInfo.getFormLayout() != ((IFormLayout) dragInfo).getFormLayout()) {
            Logger.dbg("Workspace", "willAddToFormStack, form layout no satisfied");
            return false;
        }

        // the dragged form does not support stack, return false
        if ((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportStack()) {
            Logger.dbg("Workspace", "willAddToFormStack(), form is not support stack");
            return false;
        }

        if (DragUtils.isLayoutParamsInvalid(dragOverView)) {
            return false;
        }
        if (mLauncher == null || mLauncher.getDragController() == null) {
            return false;
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormStackPercent(formStackInfo);
        // dragView must overlap dragOverView enough
        if (Float.compare(distancePercent, dragBeginToCombinePercent) < 0) {
            Logger.dbg("Workspace", "willAddToFormStack, distance is no satisfied");
            return false;
        }

        if (mLauncher.isFormStackEditSheetOpen()) {
            Logger.info("Workspace", "willAddToFormStack, formStackEditSheet is open.");
            return false;
        }

        // After every local check passes, the stack group makes the final decision.
        return ((AbilityFormStackGroup) dragOverView).acceptDrop((IFormLayout) dragInfo);
    }

    private boolean willCreateFormStack(ItemInfo dragInfo, View dragOverView) {
        if (!RoPropConstant.isSupportFormStack()) {
            Logger.dbg("Workspace", "form stack feature is not enable");
            return false;
        }
        if (dragOverView == null || !(dragOverView.getTag() instanceof ItemInfo)) {
            return false;
        }
        ItemInfo info = (ItemInfo) dragOverView.getTag();
        int screenIndex = getScreenIndexById(info.getGridCell().getScreenId());
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(screenIndex)) {
            return false;
        }
        if (!isCreateStackInfoValid(dragInfo, info)) {
            Logger.dbg("Workspace", "willCreateFormStack(), info no satisfied");
            return false;
        }
        // This compares ids, so a form cannot stack with itself.
        if (info.getId() == dragInfo.getId()) {
            // can not stack the same form.
            Logger.dbg("Workspace", "willCreateFormStack(), the same form, not satisfied");
            return false;
        }
        // the layout type must be the same.
        if (((IFormLayout) dragInfo).getFormLayout() != ((IFormLayout) info).getFormLayout()) {
            Logger.dbg("Workspace", "willCreateFormStack(), form layout no satisfied");
            return false;
        }

        // the src form or the target form not support stack, return false
        if (!isFormInfoSupportStack(dragInfo, info)) {
            Logger.dbg("Workspace", "willCreateFormStack(), info is not support stack");
            return false;
        }

        if (DragUtils.isLayoutParamsInvalid(dragOverView)) {
            return false;
        }
        if (mLauncher == null || mLauncher.getDragController() == null) {
            return false;
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormStackPercent((IFormLayout) dragInfo);
        // dragView must overlap dragOverView enough
        if (Float.compare(distancePercent, dragBeginToCombinePercent) < 0) {
            // Insufficient overlap drops the pending stack state along with the refusal.
            cleanFormStackTempState();
            Logger.dbg("Workspace", "willCreateFormStack(), distance is no satisfied");
            return false;
        }

        if (mLauncher.isFormStackEditSheetOpen()) {
            Logger.info("Workspace", "willCreateFormStack, formStackEditSheet is open.");
            return false;
        }

        return true;
    }

    private boolean isFormInfoSupportStack(ItemInfo dragInfo, ItemInfo dragOverView) {
        if (dragInfo == null || dragOverView == null) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, dragInfo or overInfo is null");
            return false;
        }
        if ((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportStack()) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, dragInfo is not support stack");
            return false;
        }

        if ((dragOverView instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragOverView).isSupportStack()) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, overInfo is not support stack");
            return false;
        }
        return true;
    }

    private boolean isCreateStackInfoValid(ItemInfo dragInfo, ItemInfo dragOverView) {
        return !(dragInfo instanceof FormStackInfo) && !(dragOverView instanceof FormStackInfo)
                && (dragInfo instanceof IFormLayout) && (dragOverView instanceof IFormLayout);
    }

    /**
     * Stack and combination temporary states exclude each other: selecting one clears the other.
     * Any groupType other than 0, 1 or 2 leaves all state unchanged.
     */
    private void setCreateFormGroupTempValue(int groupType, CellAndSpan cellAndSpan, View dragOverView) {
        // 0: form stack, 1: creating form combination, 2: adding to form combination
        if (groupType == 0) {
            clearFormCombinationTempStatus();
            setCreateFormStack(true);
            return;
        }
        if (groupType != 1 && groupType != 2) {
            return;
        }
        mTempCellAndSpanWhenCreateFormComb = cellAndSpan;
        tempFormCombinationDragOverView = dragOverView;
        setCreateFormCombination(groupType == 1);
        setAddingToFormCombination(groupType == 2);
        cleanFormStackTempState();
    }

    private void mappedPointToDragTarget() {
        // This converts mDragViewCenter into the hotseat's or the target layout's coordinates
        // before it is used as the drop center.
        boolean isDockLayout = mLauncher.isHotseatLayout(mDragTargetLayout);
        if (isDockLayout) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            mapPointFromSelfToChild(mDragTargetLayout, mDragViewCenter, null);
        }
    }

    private CellLayout findHotseatLayoutForDragOver(DropTarget.DragObject dragObject, ItemInfo dragInfo,
            CellLayout currentDragTarget) {
        if (mLauncher.getHotseat().getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            mLauncher.getHotseat().getHitRect(r);
            // The hit rect is extended down by the navigation bar size, so a drag below the
            // hotseat still counts as over it.
            r.bottom += BaseActivity.getNavigationBarSize();
            mLauncher.getHotseat()
                    .setResetDockLayout(mLauncher.getHotseat().getLayoutChildCount()
                            < LauncherApplication.getDockMaxIconNum());

            // dragging over the hotseat
            if (r.contains(dragObject.pointX, dragObject.pointY) && !isDragDockReject(dragObject)) {
                mIsDockCurrent = true;
                currentDragTarget = mLauncher.getHotseat().getLayout();
                mIsInsertIconToDock = isCanInsertToDock(currentDragTarget, dragInfo);
            } else {
                mIsDockCurrent = false;
                mLauncher.getHotseat()
                        .setResetDockLayout(dragInfo.getContainer() == -101L
                                || mLauncher.getHotseat().isResetDockLayout());
            }
        }
        // The caller's target comes back unchanged when the hotseat is hidden or not hit.
        return currentDragTarget;
    }

    private void resetSpanXyForItem(ItemInfo info) {
        if (info == null) {
            return;
        }

        // This clamps spans to the grid in place, e.g. spanX 6 on a 4-column grid becomes 4.
        if (info.getSpanX() > ModelWriter.getCellCountX()) {
            info.setSpanX(ModelWriter.getCellCountX());
        }
        if (info.getSpanY() > ModelWriter.getCellCountY()) {
            info.setSpanY(ModelWriter.getCellCountY());
        }
    }

    private void postDragOverRunnable(DropTarget.DragObject dragObject) {
        if (mOnDragOverRunnable == null) {
            // The runnable is created once and keeps the DragObject from the first call; later
            // calls only reschedule that same instance.
            mOnDragOverRunnable = new OnDragOverRunnable(dragObject);
        }
        // Removing before posting means only the last call in any 300 ms window runs, so rapid
        // drag-over events collapse into one delayed onDragOver.
        mHandler.removeCallbacks(mOnDragOverRunnable);
        mHandler.postDelayed(mOnDragOverRunnable, 300);
    }

    private boolean isNeedSkipDragOver(DragObject dragObject) {
        // Drag-over is skipped while the page moves or animates in the scroll area. In normal mode
        // the scroll area alone is enough to skip.
        if ((mIsInScrollArea && isPageMoving()) || isInAnimationState()) {
            return true;
        }
        if (mIsInScrollArea && mState == GridPagedWorkspace.State.NORMAL_MODE) {
            return true;
        }
        if (isDragAbilityFormInFolder(dragObject)) {
            return true;
        }
        if (dragObject.dragInfo instanceof GridCellIndex) {
            return true;
        }
        return false;
    }

    private boolean isCanInsertToDock(CellLayout currentDragTarget, ItemInfo dragInfo) {
        if (currentDragTarget == null) {
            return false;
        }

        mDockSizeOnDragOver = currentDragTarget.getShortcutsAndWidgets().getChildCount();
        // An item whose container is -101 is left out of the count. With 5 children it counts as 4
        // and still passes a limit of 5.
        int validDockSize = dragInfo.getContainer() == -101L
                ? mDockSizeOnDragOver - 1 : mDockSizeOnDragOver;
        // On two-panel fold devices both limits apply, so the smaller one decides.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE
                && validDockSize >= LauncherApplication.getFoldDockMaxIconNum()) {
            return false;
        }
        if (validDockSize >= LauncherApplication.getDockMaxIconNum()) {
            return false;
        }

        boolean isLauncherWidthMoreThanCellWidth = true;
        // Item types 4, 9, 11 and 12 are never inserted into the dock. The cases fall through to
        // the default break.
        switch (dragInfo.mItemType) {
            case 4:
            case 9:
            case 11:
            case 12:
                isLauncherWidthMoreThanCellWidth = false;
            default:
                break;
        }

        final boolean isInTwoPanelDock = dragInfo.getContainer() == -101L
                && FoldDeviceManager.isTwoPanels();
        // This passes for container -100, -1 or any positive id, and for -101 only on two panels.
        // Every other value of 0 or below fails.
        final boolean isValidContainer = !(dragInfo.getContainer() != -100L
                && dragInfo.getContainer() <= 0L
                && dragInfo.getContainer() != -1L
                && !isInTwoPanelDock);
        return isLauncherWidthMoreThanCellWidth && isValidContainer && mIsInsertSuccess;
    }

    private void moveOnWorkspaceOrScheduleReorder(DragObject dragObject, ItemInfo dragInfo,
            View dragView, boolean needReorder) {
        if (mDragTargetLayout == null || dragInfo == null || dragObject == null || dragObject.dragView == null) {
            return;
        }

        // A reorder is scheduled when the target cells overlap the temporary combination view, or
        // when no combination is being created or added. Otherwise the drop location is drawn
        // directly.
        if (needReorder
                && (isPositionOccupied(dragInfo, mTargetCell) || !isCreatingOrAddingFormCombination())) {
            // schedule a felicitous cellLayout finding to be executed in the near future
            if (mReorderAlarm != null && !mReorderAlarm.alarmPending()
                    && (DragMode.getDragMode() == 0
                            || DragMode.getDragMode() == 3)) {
                // This skips rescheduling when the target cell equals the last reorder cell.
                if (mLastReorderX != mTargetCell[0] || mLastReorderY != mTargetCell[1]) {
                    Spans spans = new Spans(dragInfo.getSpanX(), dragInfo.getSpanY());
                    // The minimum spans are used for the search only when both are positive. The
                    // full spans are passed alongside.
                    if (dragInfo.mMinSpanX > 0 && dragInfo.mMinSpanY > 0) {
                        spans.setSpanX(dragInfo.mMinSpanX);
                        spans.setSpanY(dragInfo.mMinSpanY);
                    }
                    ReorderAlarmListener listener = new ReorderAlarmListener(spans,
                            new Spans(dragInfo.getSpanX(), dragInfo.getSpanY()),
                            dragObject.dragView, dragView, dragObject.dragSource);
                    mReorderAlarm.setOnAlarmListener(listener);
                    // The hotseat on a pad reorders sooner (200 ms) than other layouts (350 ms).
                    long delay = Utilities.isPad() && mLauncher.isHotseatLayout(mDragTargetLayout)
                            ? 200 : 350;
                    mReorderAlarm.setAlarm(delay);
                }
            }
        } else {
            // When the dock holds exactly one fewer than its maximum (e.g. 4 of 5), the outlines
            // are cleared before the drop location is drawn.
            if (mIsInsertIconToDock
                    && LauncherApplication.getDockMaxIconNum() == mDockSizeOnDragOver + 1) {
                mDragTargetLayout.clearDragOutlines();
            }
            boolean isWidget = dragObject.dragSource instanceof CardItemView
                    || dragObject.dragSource instanceof CombinationCardItemView
                    || dragObject.dragSource instanceof AbsFormCombinationDragParentView;
            CellAndSpan cellAndSpan = new CellAndSpan(mTargetCell[0], mTargetCell[1],
                    dragInfo.getSpanX(), dragInfo.getSpanY());
            // The visual center is truncated to whole pixels.
            Point dragViewVisualCenter = new Point((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
            Pair<Point, CellAndSpan> dragCellInfo = new Pair<>(dragViewVisualCenter, cellAndSpan);
            mDragTargetLayout.visualizeDropLocation(dragView, mDragOutline, dragCellInfo, dragObject.dragView,
                    isWidget);

            announceMove(dragObject);
        }
    }

    private void announceMove(DropTarget.DragObject dragObject) {
        // Creating a combination takes precedence over adding to one, and either takes precedence
        // over a plain workspace move.
        if (mIsCreatingFormCombination) {
            announceMoveOnTempFormComb(dragObject);
        } else if (mIsAddingToFormCombination) {
            announceMoveOnExpandingFormComb(dragObject);
        } else {
            announceMoveOnWorkspace(dragObject);
        }
    }

    private boolean isPositionOccupied(ItemInfo dragInfo, int[] targetCell) {
        // Occupation is checked only against the temporary combination view. With no such view the
        // result is always false.
        if (tempFormCombinationDragOverView != null
                && (tempFormCombinationDragOverView.getTag() instanceof ItemInfo)) {
            ItemInfo overInfo = (ItemInfo) tempFormCombinationDragOverView.getTag();
            Rect overRect = new GridCell(overInfo.getCellX(), overInfo.getCellY(),
                    new Spans(overInfo.getSpanX(), overInfo.getSpanY())).positionInRectForm();
            Rect targetRect = new GridCell(targetCell[0], targetCell[1],
                    new Spans(dragInfo.getSpanX(), dragInfo.getSpanY())).positionInRectForm();
            // Rect.intersects needs positive-area overlap, so rectangles that only share an edge
            // do not count.
            return Rect.intersects(overRect, targetRect);
        }
        return false;
    }

    private class OnDragOverRunnable implements Runnable {
        private final DragObject mDragObject;

        private OnDragOverRunnable(DragObject dragObject) {
            mDragObject = dragObject;
        }

        @Override
        public void run() {
            // The drag can end during the 300 ms delay, so the deferred onDragOver runs only while
            // a drag is still active.
            if (mDragController.isDragging()) {
                onDragOver(mDragObject);
            }
        }
    }
}
