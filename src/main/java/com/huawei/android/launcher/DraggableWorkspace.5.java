package com.huawei.android.launcher;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;

import java.util.ArrayList;
import java.util.Locale;

public abstract class DraggableWorkspace extends GridPagedWorkspace implements DropTarget, DragSource, DragScroller,
        DragController.DragListener {
    protected int mDisplayHeight;

    protected int mDisplayWidth;

    protected ViewParent mDragCellParent;

    protected DragController mDragController;

    protected GridCell mDragInfo;

    protected float mMaxDistanceForFolderCreation;

    private Runnable mOnDragOverRunnable;

    private View mOriginalDragView;

    private SpringLoadedDragController mSpringLoadedDragController;

    protected CellLayout mDragTargetLayout = null;

    protected CellLayout mDropToLayout = null;

    protected CellLayout mDragOverlappingLayout = null;

    protected Bitmap mDragOutline = null;

    protected boolean mIsDragOccurring = false;

    protected boolean mIsCreateUserFolderOnDrop = false;

    protected boolean mIsAddToExistingFolderOnDrop = false;

    protected int[] mTargetCell = new int[2];

    protected boolean mIsInsertSuccess = true;

    protected Handler mHandler = new Handler();

    private final Alarm mFormGroupCreationAlarm = new Alarm();

    private boolean mIsAddingToFormCombination;

    private boolean mIsCreatingFormCombination;

    private boolean mIsCreatingFormStack;

    private float[] mDragViewCenter = new float[2];

    private boolean mIsDragEnterHotSeat;

    private boolean mIsFirstDragEnterHotSeat;

    private boolean mIsInScrollArea = false;

    private boolean mIsInsertIconToDock = false;

    private boolean mIsResetHotseatDeferred;

    private boolean mIsReservedFolder = false;

    private int mFormRingAnimatorType = -1;

    private int mDragViewSourceCellX = -1;

    // Runs the hotseat reset that was postponed until the folder creation animation ends.
    private final Runnable mResetHotseatTask = () -> {
        // The flag check keeps the reset from running twice. It also skips the reset if it was
        // already cleared.
        if (mIsResetHotseatDeferred) {
            resetHotSeat();
            mIsResetHotseatDeferred = false;
        }
    };

    private boolean isMovedPosition(DragObject dragObject) {
        if (dragObject != null && this.mLauncher != null) {
            // A drag from the app drawer after the drawer has closed always counts as moved.
            // Otherwise an item that is still on its own cell in the same layout has not moved.
            if (dragObject.dragSource instanceof AllAppsContainerView && !this.mLauncher.isAppsViewVisible()) {
                return true;
            }
            if (this.mDragInfo != null && this.mDragInfo.getCell() != null && this.mTargetCell[0] == this.mDragInfo
                    .getCellX() && this.mTargetCell[1] == this.mDragInfo.getCellY()
                    && this.mDragCellParent.getParent() == this.mDragTargetLayout) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        // While in the scroll area, a page that is still settling makes the next page the drop
        // layout. Otherwise the overlapping neighbour is used. Outside the scroll area the last
        // hovered layout is used.
        if (this.mIsInScrollArea) {
            if (isPageMoving() && getPageAt(getNextPage()) instanceof CellLayout) {
                this.mDropToLayout = (CellLayout) getPageAt(getNextPage());
            } else {
                this.mDropToLayout = this.mDragOverlappingLayout;
            }
        } else {
            this.mDropToLayout = this.mDragTargetLayout;
        }
        setNearCellLayoutStatus(this.mDropToLayout);
        // Mode 1 arms folder creation and mode 2 arms adding to an existing folder.
        // createUserFolderIfNecessary later reads and clears the first of these.
        if (DragMode.getDragMode() == 1) {
            this.mIsCreateUserFolderOnDrop = true;
        } else if (DragMode.getDragMode() == 2) {
            this.mIsAddToExistingFolderOnDrop = true;
        }
        onResetFormStackState(dragObject);
        onResetScrollArea();
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
        this.mSpringLoadedDragController.cancel();
        doDragExit();
        // A pending drag-over callback is removed so it cannot act on a layout the drag has
        // already left.
        if (this.mOnDragOverRunnable != null) {
            this.mHandler.removeCallbacks(this.mOnDragOverRunnable);
            this.mOnDragOverRunnable = null;
        }
    }

    private void onResetFormStackState(DragObject dragObject) {
        Object mDragItemInfo = dragObject.dragInfo;
        if (!(mDragItemInfo instanceof ItemInfo)) {
            return;
        }
        ItemInfo item = (ItemInfo) mDragItemInfo;
        View dragOverView = getDragOverView(item, this.mDragTargetLayout, this.mTargetCell);
        // The stack flags are cleared when the current target no longer qualifies. The adding flag
        // is also cleared when the drop target has switched.
        if (!willAddToFormStack(item, dragOverView) || this.mDragController.getDropTargetIsSwitch()) {
            setAddingFormStack(false);
        }
        if (!willCreateFormStack(item, dragOverView)) {
            setCreateFormStack(false);
        }
    }

    private void setNotDeleteFolder(FolderInfo folderInfo, View dragOver) {
        if (folderInfo == null || !(dragOver instanceof FolderIcon)) {
            this.mIsReservedFolder = false;
            return;
        }
        // The folder is kept only when the drag is over that same folder, matched by id.
        boolean z = ((FolderIcon) dragOver).mInfo.mId == folderInfo.mId;
        this.mIsReservedFolder = z;
        setNotDeleteFolder(z);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        if (!isAcceptDropParamsValid(dragObject)) {
            return false;
        }
        int spanner;
        int spany;
        // Spans come from the drag record for moves inside the workspace and from the item itself
        // for external drags.
        if (this.mDragInfo != null) {
            spanner = this.mDragInfo.getSpanX();
            spany = this.mDragInfo.getSpanY();
        } else {
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            spanner = item.getSpanX();
            spany = item.getSpanY();
        }
        Object obj = dragObject.dragInfo;
        int minSpanner = spanner;
        int minSpany = spany;
        // Pending widgets may be placed at their minimum span when the full span does not fit.
        if (obj instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo mWidgetInfo = (PendingAddWidgetInfo) obj;
            minSpanner = mWidgetInfo.mMinSpanX;
            minSpany = mWidgetInfo.mMinSpanY;
        }
        CellLayout mCurLayout = this.mDropToLayout;
        // External drops are decided only by available space and then reported. The folder, stack
        // and combination checks below apply only to items dragged within the workspace.
        if (dragObject.dragSource != this) {
            boolean mAcceptDrop = isAcceptDrop(dragObject, minSpanner, minSpany, spanner, spany);
            reportDragAbilityForm(dragObject, mAcceptDrop);
            AbilityFormReporter.setIsDragFromManageCard(false);
            return mAcceptDrop;
        }
        float distance = 0.0f;
        if (mCurLayout != null) {
            // The distance from the drag view centre to the target cell decides between a folder
            // drop and a plain move.
            distance = mCurLayout.getDistanceFromCell(this.mDragViewCenter[0], this.mDragViewCenter[1], this.mTargetCell);
        }
        if (willAddItemToContainer(dragObject, mCurLayout, distance)) {
            return true;
        }
        Object mDragItemInfo = dragObject.dragInfo;
        if (mDragItemInfo instanceof ItemInfo) {
            View mDragOverView = getDragOverView((ItemInfo) mDragItemInfo, mCurLayout, this.mTargetCell);
            // Creating or extending a combination needs a page with enough free room, and -1 from
            // getTargetPageForCombination means there is none.
            if (isAcceptCreateOrAddingFormCombination((ItemInfo) dragObject.dragInfo, mDragOverView)) {
                return isCreateFormCombinationSpaceEnough(dragObject, this.mDropToLayout, mDragOverView);
            }
        }
        AbilityFormReporter.setIsDragFromManageCard(false);
        return true;
    }

    private boolean isCreateFormCombinationSpaceEnough(DragObject dragObject, CellLayout mCurLayout, View mDragOverView) {
        if (getTargetPageForCombination(dragObject, mDragOverView, mCurLayout) != -1) {
            return true;
        }
        Logger.info("Workspace", "acceptDrop(), no enough space for creating or adding to FormCombination");
        this.mLauncher.showOutOfSpaceMessage();
        return false;
    }

    private boolean isAcceptDropParamsValid(DragObject dragObject) {
        if (dragObject == null || Utilities.alarmPending(dragObject.dragSource, 0)) {
            Logger.warn("Workspace", "acceptDrop() params is invalid, so return");
            return false;
        } else if (!(dragObject.dragInfo instanceof GridCellIndex) && !this.mLauncher.isAppsViewVisible() && !isDragAbilityFormInFolder(dragObject)) {
            return true;
        } else {
            Logger.warn("Workspace", "cceptDrop() params is invalid, so return");
            return false;
        }
    }

    private boolean willAddItemToContainer(DragObject dragObject, CellLayout mCurLayout, float distance) {
        if (dragObject != null) {
            Object mDragItemInfo = dragObject.dragInfo;
            if (mDragItemInfo instanceof ItemInfo) {
                // The checks run in order: new user folder, existing folder, new form stack, then
                // adding to a stack. The first match accepts the drop.
                if (willCreateUserFolder(mDragItemInfo, mCurLayout, this.mTargetCell, distance, true)) {
                    Logger.info("Workspace", "acceptDrop(), willCreateUserFolder");
                    return true;
                } else if (willAddToExistingUserFolder(dragObject.dragInfo, mCurLayout, this.mTargetCell, distance)) {
                    Logger.info("Workspace", "acceptDrop(), willAddToExistingUserFolder");
                    return true;
                } else {
                    View dragOverView = getDragOverView((ItemInfo) dragObject.dragInfo, mCurLayout, this.mTargetCell);
                    if (willCreateFormStack((ItemInfo) dragObject.dragInfo, dragOverView)) {
                        Logger.info("Workspace", "acceptDrop(), willCreateAbilityFormStackGroup");
                        return true;
                    } else if (willAddToFormStack((ItemInfo) dragObject.dragInfo, dragOverView)) {
                        Logger.info("Workspace", "acceptDrop(), willAddToAbilityFormStackGroup");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean createUserFolderIfNecessary(View newView, GridCellIndex target, CellLayout targetLayout, float distance, boolean external, DragObject d) {
        // Farther from the cell centre than the folder creation radius means a plain move, not a
        // folder.
        if (target == null || targetLayout == null || distance > this.mMaxDistanceForFolderCreation) {
            return false;
        }
        View dragOver = targetLayout.getChildAt(target.getCellX(), target.getCellY());
        // The drop is refused when the item is still at its own cell or when onDragExit did not
        // arm folder creation.
        if (dragOver == null || isHasNotMoved(targetLayout, target) || !this.mIsCreateUserFolderOnDrop) {
            return false;
        }
        // The flag is cleared before the tag checks, so it only allows one folder creation attempt
        // per drop, even when that attempt then fails.
        this.mIsCreateUserFolderOnDrop = false;
        Object dragOverTag = dragOver.getTag();
        Object dragTag = newView == null ? null : newView.getTag();
        if (!(dragOverTag instanceof ShortcutInfo) || !(dragTag instanceof ShortcutInfo) || dragOver instanceof AbilityFormHostView) {
            return false;
        }
        // For an internal drag, the source cell is freed before the folder is placed. External
        // items have no source cell on this workspace.
        if (!external && this.mDragInfo != null) {
            removeViewFromCellLayout(this.mDragInfo.getCell());
        }
        target.setScreenId(getScreenIdByCellLayout(targetLayout));
        ArrayList<Integer> isNeedMergeInfo = new ArrayList<>();
        boolean isNeedMerge = PresetAppTypeUtils.getInstance().checkIsNeedOpenFolder(this.mLauncher, d, (ShortcutInfo) dragOverTag, (ShortcutInfo) dragTag, isNeedMergeInfo);
        FolderIcon fi = getFolderIcon(targetLayout, target, isNeedMerge, isNeedMergeInfo);
        ((ShortcutInfo) dragOverTag).setCellX(-1).setCellY(-1);
        ((ShortcutInfo) dragTag).setCellX(-1).setCellY(-1);
        if (fi == null) {
            Logger.warn("Workspace", "createUserFolderIfNecessary cannot create folder,folderIcon is null");
            return false;
        }
        LauncherReporterUtils.reportCreateFolder(this.mLauncher, targetLayout.isHotseat(), fi.getInfo());
        DragView dragView = d == null ? null : d.dragView;
        Rect folderPreviewRect = new Rect();
        float scale = CellLayoutUtils.getDescendantRectOfFolderIconPreview(dragOver, this.mLauncher.getDragLayer(), folderPreviewRect);
        // The hovered view is removed before its cell is marked, so the cell is freed first and
        // then claimed by the new folder icon.
        targetLayout.removeView(dragOver);
        targetLayout.markCellsAsOccupiedForView(fi);
        if (dragView != null) {
            // The hotseat is reset only after the create animation has finished.
            this.mIsResetHotseatDeferred = true;
            fi.performCreateAnimation((ShortcutInfo) dragOverTag, dragOver, (ShortcutInfo) dragTag, dragView, folderPreviewRect, scale, this.mResetHotseatTask, isNeedMerge, targetLayout.isHotseat());
        } else {
            addItemToFolder((ShortcutInfo) dragTag, (ShortcutInfo) dragOverTag, fi);
        }
        setFolderDescription((ShortcutInfo) dragTag, (ShortcutInfo) dragOverTag, fi);
        announceDropInFolder(newView, dragOver, fi, new int[]{target.getCellX(), target.getCellY()});
        return true;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (outRect != null) {
            // The hit area extends below the display height by the navigation bar so drops over
            // that strip still reach the workspace.
            outRect.set(0, 0, this.mDisplayWidth, this.mDisplayHeight + BaseActivity.getNavigationBarSize());
        }
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        this.mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete, boolean success) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            Logger.warn("Workspace", "onDropCompleted. dragObject is null or dragInfo is invalid");
            return;
        }
        Hotseat hot = this.mLauncher.getHotseat();
        // A fling-to-delete of an item of type 0 that was inserted successfully leaves the hotseat
        // layout as it is.
        if (!(hot == null || !isFlingToDelete || !this.mIsInsertSuccess)) {
            if (((ItemInfo) dragObject.dragInfo).mItemType == 0) {
                hot.setResetDockLayout(false);
                Logger.info("Workspace", "onDropCompleted isFlingToDelete hotseat not reset");
            }
        }
        if (success) {
            rearrangeWhenDropCompletedSuccess(target, dragObject);
        } else {
            relayoutWhenDropCompletedFail(dragObject);
        }
        this.mDragOutline = null;
        this.mDragInfo = null;
        this.mFormGroupCreationAlarm.cancelAndClear();
        this.mFormRingAnimatorType = -1;
        hideScrollingIndicator(false);
        this.mLauncher.clearFolderDragIcon();
        clearCellDragIcon();
        // Blank screens are kept while a form combination or stack is being built, since that work
        // may still use a page that looks empty.
        if (!this.mIsCreatingFormCombination && !this.mIsCreatingFormStack && !this.mIsAddingToFormCombination) {
            findAndRemoveBlankScreens();
        }
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int scrollDirection) {
        // With a folder open in normal mode, edge scrolling is disabled.
        if (this.mState == State.NORMAL_MODE && getOpenFolder() != null) {
            return false;
        }
        View view;
        CellLayout layout;
        // Direction 0 steps back by a whole panel group, and any other value steps forward. With
        // next page 0 and two panels, direction 0 gives -2, which wraps to the last page when
        // cyclic scroll is on.
        int screen = getNextPage() + (scrollDirection == 0 ? -getPanelCount() : getPanelCount());
        this.mIsInScrollArea = true;
        cleanFormStackTempState();
        setCurrentDropLayout(null);
        if (screen < 0 && isCycleScrollEnableNormalMode()) {
            screen = getChildCount() - 1;
        } else if (screen > getChildCount() - 1 && isCycleScrollEnableNormalMode()) {
            screen = 0;
        }
        // A target that is still out of range, or that is not a CellLayout, leaves the overlapping
        // layout unchanged.
        if (screen >= 0 && screen < getChildCount()) {
            view = getChildAt(screen);
            if (view instanceof CellLayout) {
                layout = (CellLayout) view;
                if (this.mDragTargetLayout != null) {
                    this.mDragTargetLayout.setIsDragOverlapping(false);
                    this.mDragTargetLayout.onDragExit();
                }
                setCurrentDragOverlappingLayout(layout);
                invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onExitScrollArea() {
        if (!this.mIsInScrollArea) {
            return false;
        }
        invalidate();
        CellLayout layout = getCurrentDropLayout();
        // The drop layout is set again from the current value and also becomes the overlapping
        // layout, which ends the scroll-area state.
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
        this.mIsInScrollArea = false;
        return true;
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        DragSource source = dragObject.dragSource;
        Object info = dragObject.dragInfo;
        this.mIsDragOccurring = true;
        if (info instanceof ShortcutInfo) {
            if (!(source instanceof Folder)) {
                showFolderPreviewAnim(1);
            }
        }
        updateChildrenLayersEnabled(false);
        this.mLauncher.lockScreenOrientation("Workspace.onDragStart");
        boolean isNeedFullScreen = HwNotchUtils.needFullScreen(this.mLauncher, info);
        boolean includeDeleteApp = this.mLauncher.getAppsBatchUninstaller().includeDeleteApp();
        Logger.info("Workspace", String.format(Locale.ENGLISH, "onDragStart, isNeedFullScreen = %b ,includeDeleteApp = %b", Boolean.valueOf(isNeedFullScreen), Boolean.valueOf(includeDeleteApp)));
        // The cancel animation is enabled only when the drag needs neither full screen nor the
        // batch-uninstall delete target.
        this.mLauncher.getHatDropTargetBar().setCancelAnimOnDragStart(true ^ (isNeedFullScreen || includeDeleteApp));
        if (!this.mLauncher.isMultiChoiceMode()) {
            this.mLauncher.enterSpringLoadedDragMode(isNeedFullScreen);
        }
        if (info instanceof FormCombinationInfo) {
            LauncherReporterUtils.reportStartDragPosition((FormCombinationInfo) info);
        }
        if (info instanceof FormStackInfo) {
            AbilityFormReporterUtil.reportStartDragPosition((FormStackInfo) info);
        }
        if (info instanceof ItemInfo) {
            ItemInfo mItem = (ItemInfo) info;
            // The drag starts from the hotseat.
            if (mItem.getContainer() == -101) {
                this.mIsDragEnterHotSeat = true;
                // The source column is kept so that a cancelled drag can put the view back in its
                // slot in resetDragViewCellIfNeed.
                this.mDragViewSourceCellX = mItem.getCellX();
            }
        }
    }

    @Override
    public void onDragEnd() {
        // A pending folder creation animation owns the hotseat reset, and mResetHotseatTask runs
        // it when the animation ends. Resetting here as well would rebuild the dock while the
        // animation is still playing.
        if (!this.mIsResetHotseatDeferred) {
            resetHotSeat();
        }
        this.mIsDragOccurring = false;
        showFolderPreviewAnim(0);
        updateChildrenLayersEnabled(false);
        this.mDragViewSourceCellX = -1;
        this.mLauncher.unlockScreenOrientation("Workspace.onDragEnd");
    }

    private void resetHotSeat() {
        this.mIsDragEnterHotSeat = false;
        this.mIsFirstDragEnterHotSeat = false;
        Hotseat hotseat = this.mLauncher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null && hotseat.getLayout().getShortcutsAndWidgets() != null) {
            int dockSize = hotseat.getLayoutChildCount();
            int cellCount = hotseat.getHotSeatCellCount();
            boolean isResetDockLayout = this.mLauncher.getHotseat().isResetDockLayout();
            // The layout is rebuilt only if the dock is within its maximum icon count, and only
            // when a reset was requested or the child count no longer matches the cell count.
            boolean isNeedResetHotSeat = dockSize <= LauncherApplication.getDockMaxIconNum() && (isResetDockLayout || dockSize != cellCount);
            printDragEndInfo(dockSize, cellCount, isNeedResetHotSeat);
            // A valid coordinate on either axis means the drop landed on a cell, so the current
            // dock size is kept. Both negative means no cell was found, and the dock size from
            // before the drag is restored.
            if (this.mTargetCell[0] >= 0 || this.mTargetCell[1] >= 0) {
                Settings.setHotseatCellcountX(dockSize);
            } else {
                Settings.setHotseatCellcountX(this.mLauncher.getDockSizeDragBefore());
            }
            // The insert flag goes back to true here so the next drag starts from the default
            // state used in onDropCompleted.
            this.mIsInsertSuccess = true;
            if (Settings.isProductivityDockEnable()) {
                this.mIsInsertIconToDock = false;
            }
            LauncherApplication.getActiveInstance().getSettings().save();
            View shortcutsAndWidgets = hotseat.getLayout().getShortcutsAndWidgets();
            if (dockSize > 0 && shortcutsAndWidgets.getVisibility() != 0) {
                shortcutsAndWidgets.setVisibility(0);
            }
            Runnable runnable = () -> {
                if (isNeedResetHotSeat) {
                    this.mLauncher.resetHotseatLayout(true);
                }
                HotseatManager.getInstance().changeDockIconSize(hotseat.getLayout());
            };
            boolean isDragCancel = this.mDragController != null && this.mDragController.getDragObject() != null && this.mDragController.getDragObject().getIsCancelled();
            int cellX = hotseat.getLayout().getCountX();
            Logger.info("Workspace", "drag end getCountX:" + cellX + " dockSize:" + dockSize + " isDragCancel:" + isDragCancel);
            // When the dock size differs from the grid width, the resize animation runs first and
            // the layout reset is posted to run after it. The early return also skips
            // resetDragViewCellIfNeed, which only matters for cancelled drags that never reach
            // this branch.
            if (dockSize != cellX && dockSize > 1 && !isDragCancel) {
                CellLayoutUtils.resetHotSeatChildCellX(null);
                hotseat.getLayout().getLayoutInfo().setCellNumX(dockSize);
                CellLayoutUtils.changeDockCellLayoutSizeAnim("drop_end_to_hotseat_anim", hotseat.getLayout(), dockSize, Settings.getShowCountOfRecents());
                post(() -> CellLayoutUtils.executeDragEndRunner(runnable));
                return;
            }
            resetDragViewCellIfNeed(isDragCancel, dockSize, cellX, hotseat.getLayout());
            runnable.run();
        }
    }

    private void printDragEndInfo(int dockSize, int cellCount, boolean isNeedResetHotSeat) {
        Logger.info("Workspace", String.format(Locale.ENGLISH, "onDragEnd dockSize:%d cellCount:%d isNeedResetHotSeat:%b cellCountX:%d mIsInsertSuccess:%b", Integer.valueOf(dockSize), Integer.valueOf(cellCount), Boolean.valueOf(isNeedResetHotSeat), Integer.valueOf(Settings.getHotSeatCellCountX()), Boolean.valueOf(this.mIsInsertSuccess)));
    }

    private void resetDragViewCellIfNeed(boolean isDragCancel, int dockSize, int cellX, CellLayout layout) {
        if (isDragCancel && dockSize > cellX && this.mOriginalDragView != null && (this.mOriginalDragView.getTag() instanceof ItemInfo) && ((ItemInfo) this.mOriginalDragView.getTag()).getContainer() == -101 && (this.mOriginalDragView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            CellLayout.LayoutParams mParams = (CellLayout.LayoutParams) this.mOriginalDragView.getLayoutParams();
            if (mParams.cellX >= 0) {
                return;
            }
            if (this.mDragViewSourceCellX < 0) {
                mParams.cellX = cellX;
                return;
            }
            // Shift the following icons right to free the source cell of the dragged view.
            for (int xPos = 0; xPos < cellX; xPos++) {
                View child = layout.getChildAt(xPos, 0);
                if (child != null && (child.getLayoutParams() instanceof CellLayout.LayoutParams) && child != this.mOriginalDragView) {
                    if (xPos >= this.mDragViewSourceCellX) {
                        ((CellLayout.LayoutParams) child.getLayoutParams()).cellX = xPos + 1;
                    }
                }
            }
            mParams.cellX = this.mDragViewSourceCellX;
        }
    }
}
