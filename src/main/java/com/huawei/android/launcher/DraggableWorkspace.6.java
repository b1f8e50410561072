package com.huawei.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds drag and drop to the paged workspace. It tracks the target layout and drop cell, plus the
 * folder, stack group and reorder feedback, of which setDragMode keeps one kind active.
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace implements
        DropTarget, DragSource, DragScroller, DragController.DragListener {
    protected CellLayout mDragTargetLayout = null;
    protected CellLayout mDropToLayout = null;
    protected FolderIcon mDragOverFolderIcon = null;
    protected CellLayout mDragOverlappingLayout = null;
    protected boolean mIsCreateUserFolderOnDrop = false;
    protected boolean mIsFolderAnimation = false;
    // parameter for drop a view
    protected int[] mTargetCell = new int[2];
    protected DragController mDragController;
    private SpringLoadedDragController mSpringLoadedDragController;
    private final Alarm mReorderAlarm = new Alarm();
    private final Alarm mFolderCreationAlarm = new Alarm();
    private final Alarm mFormGroupCreationAlarm = new Alarm();
    private FolderRingAnimator mDragFolderRingAnimator = null;
    private FormGroupRingAnimatorController mRingAnimatorController = null;
    private CellLayout mDragOverCellLayout = null;
    private float[] mDragViewCenter = new float[2];
    private final float[] mTempCellLayoutCenterCoordinates = new float[2];
    private final Matrix mTempInverseMatrix = new Matrix();
    /**
     * -1 in both means no drag-over cell.
     */
    private int mDragOverX = -1;
    private int mDragOverY = -1;
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    private boolean mIsInScrollArea = false;

    // for insert icon to dock
    private boolean mIsInsertIconToDock = false;
    private boolean mIsDragToOriginFolder = false;
    private boolean mIsFirstDragEnterHotSeat;
    private AbilityFormStackGroup mFormStackGroup;

    /**
     * setup, create  SpringLoadedDragController
     *
     * @param dragController drag controller
     */
    public void setup(DragController dragController) {
        // Must run before any drag exit, which calls cancel on this controller.
        mSpringLoadedDragController = new SpringLoadedDragController(mLauncher);
        mDragController = dragController;
    }

    /**
     * add Item To Folder
     *
     * @param dragInfo   drag Info
     * @param dropInfo   drop Info
     * @param targetFolder targetFolder Info
     */
    private void addItemToFolder(ShortcutInfo dragInfo, ShortcutInfo dropInfo, FolderIcon targetFolder) {
        if (targetFolder == null) {
            return;
        }
        // The item already in place is added before the dragged one.
        targetFolder.addItem(dropInfo);
        targetFolder.addItem(dragInfo);
        targetFolder.setIsFolderCreating(false);

        setDoFolderAnimation(false);
    }

    /**
     * reset scroll area
     */
    private void onResetScrollArea() {
        setCurrentDragOverlappingLayout(null);

        mIsInScrollArea = false;
    }

    /**
     * estimateItemPosition
     *
     * @param cl CellLayout
     * @param pendingInfo pendingInfo
     * @param cell cell
     * @return r Item position
     */
    public Rect estimateItemPosition(CellLayout cl, ItemInfo pendingInfo, GridCell cell) {
        Rect r = new Rect();
        // A null cell gives an empty rect.
        if (cell == null) {
            return r;
        }

        if (cl != null) {
            r = cl.cellToRect(cell);
        }

        // Widgets are inset by the host view's default padding, e.g. a cell rect 0..200 with
        // padding 8 becomes 8..192.
        if (pendingInfo instanceof PendingAddWidgetInfo) {
            PendingAddItemInfo addWidgetInfo = (PendingAddWidgetInfo) pendingInfo;
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(getContext(), addWidgetInfo.componentName,
                    null);
            r.top += padding.top;
            r.left += padding.left;
            r.right -= padding.right;
            r.bottom -= padding.bottom;
        }
        return r;
    }

    /**
     * setDoFolderAnimation
     *
     * @param hasFolderAnim flag for folder do anim or not
     */
    public void setDoFolderAnimation(boolean hasFolderAnim) {
        // Applies only on foldable devices with a drop layout. Turning it on is accepted only for
        // the hotseat, while turning it off always passes.
        if (!FoldDeviceManager.isFoldable()) {
            return;
        }
        if (mDropToLayout == null) {
            return;
        }
        if (!mDropToLayout.isHotseat() && hasFolderAnim) {
            return;
        }
        mIsFolderAnimation = hasFolderAnim;
    }

    /**
     * set current drop layout
     *
     * @param cl target CellLayout
     */
    void setCurrentDropLayout(CellLayout cl) {
        // The old layout always reverts its temporary state and exits, even for a null argument.
        // It is replaced only by a non-null one, so null keeps the old reference.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit();
        }
        if (cl != null) {
            mDragTargetLayout = cl;
            setNearCellLayoutStatus(cl);
        }

        cleanupReorder(true);

        // Resetting to (-1, -1) also resets the drag mode to 0 unless the cell was already (-1,
        // -1).
        setCurrentDropOverCell(-1, -1);
    }

    /**
     * set CurrentDragOverlappingLayout
     * @param layout Drag Overlapping Layout
     */
    private void setCurrentDragOverlappingLayout(CellLayout layout) {
        // At most one layout is flagged overlapping. The previous one is cleared first, then the
        // view is redrawn.
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }

        mDragOverlappingLayout = layout;
        if (layout != null) {
            layout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    /**
     * setCurrentDropOverCell
     *
     * @param x position x on dragend
     * @param y position y on dragend
     */
    void setCurrentDropOverCell(int x, int y) {
        // The mode resets only when the cell actually changes.
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(0);
        }
    }

    /**
     * setDropCellConsiderCardFolder
     *
     * @param dropGridLayout Grid layout when drop
     * @param x position x on dragend
     * @param y position y on dragend
     */
    void setDropCellConsiderCardFolder(CellLayout dropGridLayout, int x, int y) {
        // dropGridLayout must not be null. On the first call the previous cell is (-1, -1).
        if (x != mDragOverX || y != mDragOverY) {
            View newDragOverView = dropGridLayout.getChildAt(x, y);
            View dragOverView = dropGridLayout.getChildAt(mDragOverX, mDragOverY);

            mDragOverX = x;
            mDragOverY = y;
            // Moving between cells covered by the same card folder keeps the mode. Moving to a
            // different card folder resets it.
            if (newDragOverView instanceof CardFolder && dragOverView instanceof CardFolder) {
                if (newDragOverView != dragOverView) {
                    setDragMode(0);
                }
            } else {
                // drag modes 4 and 5 are kept while moving to another cell
                if (DragMode.getDragMode() != 5 && DragMode.getDragMode() != 4) {
                    setDragMode(0);
                }
            }
        }
    }

    /**
     * DragMode holds a single shared mode. The cleanups run only on a real change, so setting the
     * same mode twice leaves all feedback in place.
     */
    public void setDragMode(int dragMode) {
        if (dragMode != DragMode.getDragMode()) {
            DragMode.setDragMode(dragMode);
            clearOtherState(dragMode);
        }
    }

    // clears the feedback of every drag state other than the given one
    private void clearOtherState(int dragMode) {
        // Each mode cancels the feedback of the others. Mode 0 resets the last reorder cell but
        // leaves its alarm pending. Mode 3 leaves reorder alone, 1 keeps folder creation, 2 keeps
        // add-to-folder, 4 keeps form group creation and 5 keeps the stack group.
        switch (dragMode) {
            case 0:
                cleanupReorder(false);
                clearOtherStateForReorder();
                break;
            case 1:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupAddToStackGroup();
                cleanupFormGroupCreation();
                break;
            case 2:
                cleanupReorder(true);
                cleanupFolderCreation();
                cleanupAddToStackGroup();
                cleanupFormGroupCreation();
                break;
            case 3:
                clearOtherStateForReorder();
                break;
            case 4:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupFolderCreation();
                cleanupAddToStackGroup();
                break;
            case 5:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupFolderCreation();
                cleanupFormGroupCreation();
                break;
            default:
                break;
        }
    }

    private void clearOtherStateForReorder() {
        cleanupAddToFolder();
        cleanupFolderCreation();
        cleanupAddToStackGroup();
        cleanupFormGroupCreation();
    }

    /**
     * The ring animator is stopped before its reference is dropped.
     */
    private void cleanupFormGroupCreation() {
        if (mRingAnimatorController != null) {
            mRingAnimatorController.stop();
        }
        mFormGroupCreationAlarm.cancelAndClear();
        mRingAnimatorController = null;
    }

    void insertIconToDock(ItemInfo dragInfo, CellLayout dockCellLayout, int dropDockLineCount, boolean isNeedInsert) {
        Logger.info("Workspace", String.format(Locale.ENGLISH, "itemInfo= %s, cellX= %d, container= %d", dragInfo,
                dragInfo.getCellX(), dragInfo.getContainer()));
        // Runs only if the dock can take one more icon, e.g. a maximum of 5 with 4 rows proceeds
        // and 5 rows skips. The layout request and icon size update happen either way.
        if (LauncherApplication.getDockMaxIconNum() >= dropDockLineCount + 1) {
            int[] temp = new int[2];
            // Sized to the dock maximum, so indices below dropDockLineCount always fit.
            int[] centerYs = new int[LauncherApplication.getDockMaxIconNum()];
            final List<View> views = new ArrayList<>(8);

            if (isNeedInsert) {
                handelDragOverMaxNum(dockCellLayout, dropDockLineCount, temp, centerYs, views);
            } else if (Settings.isProductivityDockEnable()) {
                // -101 is the hotseat container
                if ((dragInfo.getContainer() != -101L || dropDockLineCount > 1)
                        && getProNeedMoveView(views, dockCellLayout, dropDockLineCount)) {
                    dropDockCellLayoutForPortrait(dockCellLayout, dropDockLineCount, views);
                }
            } else {
                getNeedMoveView(views, dockCellLayout, dropDockLineCount);
                dropDockCellLayoutForPortrait(dockCellLayout, dropDockLineCount, views);
            }

            views.clear();
        }
        dockCellLayout.requestLayout();
        HotseatManager.getInstance().changeDockIconSize(dockCellLayout);
    }

    /**
     * Rows whose center lies below the drag view's center are collected, the dock grows by one
     * row, and those views shift down without animation. Centers come from mDragTargetLayout, so
     * it must be set. Occupancy is then re-marked across all rows, including the new one.
     */
    private void handelDragOverMaxNum(CellLayout dockCellLayout, int dropDockLineCount, int[] temp,
                                      int[] centerYs, List<View> views) {
        for (int i = 0; i < dropDockLineCount; i++) {
            // calculate cell center Y, ignore X
            mDragTargetLayout.cellToCenterPoint(0, i, temp);
            centerYs[i] = temp[1];

            // if cell center Y > drag view center Y, move cell
            if (centerYs[i] > mDragViewCenter[1]) {
                views.add(dockCellLayout.getChildAt(0, i));
            }
        }

        // The grid is enlarged before the views move so that the extra row exists to receive the
        // last one.
        dockCellLayout.setGridSize(1, dropDockLineCount + 1, false);
        setMoveViewCellCoordinates(views, false); // Animation:false
        mIsInsertIconToDock = false;
        for (int i = 0; i < dropDockLineCount + 1; i++) {
            dockCellLayout.markCellsAsOccupiedForView(dockCellLayout.getChildAt(0, i));
        }
    }

    private void initDragToOriginFolder(FolderInfo dragFolderInfo, View dropTargetView) {
        // check drag to origin folder
        if (dragFolderInfo != null && dropTargetView instanceof FolderIcon) {
            // Folders are matched by id, not by view.
            mIsDragToOriginFolder = (((FolderIcon) dropTargetView).mInfo.mId == dragFolderInfo.mId);
        } else {
            mIsDragToOriginFolder = false;
        }
    }

    private void cleanupFolderCreation() {
        if (mDragFolderRingAnimator != null) {
            Logger.info("Workspace", "cleanupFolderCreation animateToNaturalState");
            mDragFolderRingAnimator.animateToNaturalState();
        }
        mFolderCreationAlarm.cancelAndClear();
    }

    /**
     * The folder ring is restored only when a folder was to be created on drop. The alarm is
     * always cancelled.
     */
    private void cleanupFolderCreationWhenCreate() {
        if (mDragFolderRingAnimator != null && mIsCreateUserFolderOnDrop) {
            Logger.info("Workspace", "cleanupFolderCreationWhenCreate animateToNaturalState");
            mDragFolderRingAnimator.animateToNaturalState();
        }
        mFolderCreationAlarm.cancelAndClear();
    }

    private void cleanupAddToFolder() {
        Logger.info("Workspace", "cleanupAddToFolder animateToNaturalState mDragOverFolderIcon = "
                + mDragOverFolderIcon);
        if (mDragOverFolderIcon != null) {
            // Nulled after exit so that a second cleanup does nothing.
            mDragOverFolderIcon.onDragExit(null);
            mDragOverFolderIcon = null;
        }
    }

    private void cleanupAddToStackGroup() {
        if (mFormStackGroup != null) {
            mFormStackGroup.onDragExit();
            mFormStackGroup = null;
        }
    }

    /**
     * On the first drag into the hotseat, while mode 1 is set and a reorder is still pending, the
     * alarm is re-armed with zero delay so the reorder runs instead of being dropped. The flag is
     * cleared so this happens once, and the last reorder cell is kept.
     */
    private void cleanupReorder(boolean cancelAlarm) {
        // on the first drag into the hotseat a pending reorder is run at once instead of being cancelled
        if (mIsFirstDragEnterHotSeat
                && mReorderAlarm.alarmPending()
                && DragMode.getDragMode() == 1) {
            mIsFirstDragEnterHotSeat = false;
            mReorderAlarm.setAlarm(0);
            Logger.info("Workspace", "cleanupReorder, execute reorder task immediately");
            return;
        }

        if (cancelAlarm) {
            mReorderAlarm.cancelAndClear();
        }
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    /**
     * Finds the page that contains the given point or, when no page contains it, the page whose
     * center is nearest to it.
     *
     * @param originX x coordinate in this view
     * @param originY y coordinate in this view
     * @return the matching page, or the current drop layout when there is no page
     */
    private CellLayout findMatchingPageForDragOver(float originX, float originY) {
        final int count = getChildCount();
        CellLayout nearestDropLayout = null;
        float smallestDistSq = Float.MAX_VALUE;

        for (int i = 0; i < count; ++i) {
            if (getChildAt(i) instanceof CellLayout) {
                CellLayout cl = (CellLayout) getChildAt(i);

                float[] localXY = { originX, originY };
                // Each page's inverse matrix is used so scaled or translated pages hit-test at
                // their drawn position.
                cl.getMatrix().invert(mTempInverseMatrix);
                mapPointFromSelfToChild(cl, localXY, mTempInverseMatrix);

                // Edges are inclusive, so a point on a border between two pages goes to the
                // earlier child.
                if ((localXY[0] >= 0) && (localXY[0] <= cl.getWidth())
                        && (localXY[1] >= 0) && (localXY[1] <= cl.getHeight())) {
                    return cl;
                }
                mTempCellLayoutCenterCoordinates[0] = cl.getWidth() / 2.0f;
                mTempCellLayoutCenterCoordinates[1] = cl.getHeight() / 2.0f;
                mapPointFromChildToSelf(cl, mTempCellLayoutCenterCoordinates);
                // Mapping overwrote localXY, so it is restored. The distance is measured in this
                // view's coordinates.
                localXY[0] = originX;
                localXY[1] = originY;

                float distSq = squaredDistance(localXY, mTempCellLayoutCenterCoordinates);
                // Strictly less, so on a tie the earlier page wins.
                if (distSq < smallestDistSq) {
                    smallestDistSq = distSq;
                    nearestDropLayout = cl;
                }
            }
        }
        if (nearestDropLayout == null) {
            return getCurrentDropLayout();
        }
        return nearestDropLayout;

    }

    /**
     * Squared distance avoids a square root and keeps the ordering, e.g. (3, 4) to (0, 0) gives
     * 25.
     */
    private float squaredDistance(float[] point1, float[] point2) {
        float distanceX = point1[0] - point2[0];
        float distanceY = point1[1] - point2[1];
        return distanceX * distanceX + distanceY * distanceY;
    }

    /**
     * Maps a point from this view's coordinates, including the scroll offset, to the coordinates
     * of the given child.
     *
     * @param v the child view
     * @param pt the point, mapped in place
     */
    void mapPointFromSelfToChild(View v, float[] pt) {
        mapPointFromSelfToChild(v, pt, null);
    }

    /*
     * Same as above, using the given inverse matrix of the child, or the child's own one when it is null.
     */
    void mapPointFromSelfToChild(View v, float[] pt, Matrix cachedInverseMatrix) {
        // Without a matrix the shared temporary one is filled, so calls must not overlap.
        if (cachedInverseMatrix == null) {
            v.getMatrix().invert(mTempInverseMatrix);
            cachedInverseMatrix = mTempInverseMatrix;
        }

        // The scroll offset is added before the child's offset is removed, e.g. x 100 with scrollX
        // 1080 and left 1080 gives 100 before the matrix.
        pt[0] = pt[0] + getScrollX() - v.getLeft();
        pt[1] = pt[1] + getScrollY() - v.getTop();
        cachedInverseMatrix.mapPoints(pt);
    }

    /**
     * Only the position is removed. No scroll or matrix is applied.
     */
    void mapPointFromSelfToSibling(View v, float[] pt) {
        pt[0] -= v.getLeft();
        pt[1] -= v.getTop();
    }

    /*
     * Maps a point from the given child's coordinates to this view's coordinates.
     */
    void mapPointFromChildToSelf(View v, float[] pt) {
        // This is the reverse of mapPointFromSelfToChild: the forward matrix is applied first,
        // then the offsets.
        v.getMatrix().mapPoints(pt);
        pt[0] -= (getScrollX() - v.getLeft());
        pt[1] -= (getScrollY() - v.getTop());
    }

    /**
     * Drops an object that comes from another drag source.
     *
     * @param dragObject the drag object
     * @param dropTargetLayout the drop target layout
     * @param isNotSameSource passed on to the drag report
     * @param oldPendingCNames component names passed on to the drag report
     */
    private void handleNotSameSource(DragObject dragObject, CellLayout dropTargetLayout,
                                     boolean isNotSameSource, List<ComponentName> oldPendingCNames) {
        FolderManager.getInstance().setNeedEmptyFolder(false);
        int[] pos = new int[2];
        pos[0] = (int) mDragViewCenter[0];
        pos[1] = (int) mDragViewCenter[1];
        int currentScreenIndex = indexOfChild(dropTargetLayout);

        // An open folder closes only when dropping onto a different, non-hotseat page.
        if (!mLauncher.isHotseatLayout(dropTargetLayout) && currentScreenIndex != mCurrentPage) {
            if (getOpenFolder() != null) {
                mLauncher.closeFolder();
            }
        }
        onDropExternal(pos, dragObject.dragInfo, dropTargetLayout, false, dragObject);

        // -101 for the hotseat, -100 for the desktop
        long container;
        if (mLauncher.isHotseatLayout(dropTargetLayout)) {
            container = -101L;
        } else {
            container = -100L;
        }

        addIntersectViewsInNearScreen(mDropToLayout, container);
        reportDragIconsSourceNotThis(isNotSameSource, dragObject, oldPendingCNames);
        reportDragFolder(dragObject);
        reportDragFormStack(dragObject);
    }

    private boolean isExternalDragDockReject(DragObject dragObject) {
        // The dock rejection applies only to drags from other sources.
        return dragObject.dragSource != this && isDragDockReject(dragObject);
    }

    private boolean isDragAbilityFormInFolder(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }
        return dragObject.dragInfo instanceof LauncherAbilityFormInfo && getOpenFolder() != null;
    }

    private void announceDragReorder() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        DragObject dragObject = mDragController.getDragObject();
        if (dragObject != null && mDragController.getStateAnnouncer() != null
                && !mLauncher.isAppsViewVisible() && !dragObject.getIsFirstDragged()) {
            mDragController.getStateAnnouncer().announce(
                    TalkBackHelper.getMoveDescription(dragObject, mDragTargetLayout,
                            mTargetCell));
        }
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    private void addViewToScreen(long container, long screenId, View child, boolean isDrop,
                                 ItemInfo dropInfo) {
        if (dropInfo == null) {
            return;
        }

        GridCellIndex toCell = new GridCellIndex(container, screenId, mTargetCell[0],
                mTargetCell[1]);
        GridCell item = new GridCell(toCell, child, dropInfo.getSpanX(), dropInfo.getSpanY());
        // Reported before addInScreen, using the item's previous cell.
        LauncherReporterUtils.reportMoveToHotseat(getContext(), container,
                dropInfo.getGridCell().getCellIndex(), toCell, dropInfo.getComponentName());
        addInScreen(item, isDrop);
        // Reported only for shortcuts whose container is -1. A null title is sent as an empty
        // string.
        if (dropInfo.getContainer() == -1L
                && dropInfo instanceof ShortcutInfo) {
            String title = (dropInfo.getTitle() != null) ? dropInfo.getTitle().toString() : "";
            LauncherReporter.reportData(mLauncher,
                    1073, "{\"title\":\"%s\"}", title);
        }
    }

    private void handlePendingInfoWhenDropExternal(PendingAddItemInfo pendingInfo,
                                                   CellLayout dropTargetLayout, DragObject dragObject, GridCell screenIndex) {
        // Any missing input drops the item with no animation.
        if (screenIndex == null || dragObject == null || pendingInfo == null || dropTargetLayout == null
                || !(dragObject.dragInfo instanceof ItemInfo)
                || mLauncher == null) {
            return;
        }

        ItemInfo info = (ItemInfo) dragObject.dragInfo;
        handleNearestVacantCellIfNeed(info, dropTargetLayout, screenIndex, pendingInfo);

        if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
            mLauncher.getHotseat().setResetDockLayout(false);
        }
        // The cell must hold the target coordinates before the rect is estimated from it.
        screenIndex.setCellCoord(mTargetCell[0], mTargetCell[1]);

        int[] pos = new int[2];
        Rect r = estimateItemPosition(dropTargetLayout, pendingInfo, screenIndex);
        pos[0] = r.left;
        pos[1] = r.top;
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        float scale = dragLayer.getDescendantCoordRelativeToSelf(dropTargetLayout, pos);
        DragView dragView = dragObject.dragView;
        if (dragView == null) {
            return;
        }
        // A zero measured size falls back to a ratio of 1 to avoid dividing by zero. The smaller
        // of the two ratios is used so the view fits both ways.
        float minScale = DataProcessUtil.getMinValue(
                dragView.getMeasuredWidth() == 0 ? 1 : r.width() / dragView.getMeasuredWidth(),
                dragView.getMeasuredHeight() == 0 ? 1 : r.height() / dragView.getMeasuredHeight());
        // Centers the drag view over the scaled rect, e.g. a view 200 wide over a rect 100 wide at
        // scale 1 moves left by 50.
        pos[0] -= (dragView.getMeasuredWidth() - r.width() * scale) / 2f;
        pos[1] -= (dragView.getMeasuredHeight() - r.height() * scale) / 2f;
        // The item is added only when the animation ends, and mTargetCell is read at that moment,
        // not when the animation starts.
        dragLayer.animateViewIntoPosition(dragView, pos, minScale * scale, () -> {
            if (screenIndex == null || dropTargetLayout == null) {
                return;
            }
            addPendingAddItemInfoToDesktop(pendingInfo, screenIndex.getContainer(),
                    screenIndex.getScreenId(), mTargetCell);
            dropTargetLayout.onDragExit();
        });
    }

    private void handleNearestVacantCellIfNeed(ItemInfo info, CellLayout dropTargetLayout, GridCell screenIndex,
                                               PendingAddItemInfo addInfo) {
        if (dropTargetLayout == null || screenIndex == null || info == null || addInfo == null) {
            return;
        }
        // For type 1 items a nearby folder target wins, and no area is created.
        if (addInfo.mItemType == 1) {
            mTargetCell = dropTargetLayout.findNearestArea(screenIndex);
            float distance = dropTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1],
                    mTargetCell);
            final boolean isYesForCardFolder = true;
            // dropping onto a folder needs no vacant area
            if (willCreateUserFolder(info, dropTargetLayout, mTargetCell, distance, isYesForCardFolder)
                    || willAddToExistingUserFolder(info, dropTargetLayout, mTargetCell, distance)) {
                return;
            }
        }
        int itemSpanX = info.getSpanX();
        int itemSpanY = info.getSpanY();
        // Minimum spans replace the preferred ones only when both are positive, so a smaller area
        // may be accepted.
        if (info.mMinSpanX > 0 && info.mMinSpanY > 0) {
            itemSpanX = info.mMinSpanX;
            itemSpanY = info.mMinSpanY;
        }
        int[] result = new int[2];
        mTargetCell = dropTargetLayout.createArea(new GridCell((int) mDragViewCenter[0],
                        (int) mDragViewCenter[1], new Spans(info.getSpanX(), info.getSpanY())),
                new Spans(itemSpanX, itemSpanY), null, result, 2);
        // result holds the spans actually granted. With preferred 4x2 and 3x2 granted, the widget
        // is marked for a 3x2 resize. Otherwise the resize info is reset.
        if (result[0] != info.getSpanX() || result[1] != info.getSpanY()) {
            info.mWidgetResizeInfo.setWidgetResizeInfo(true, result[0], result[1]);
        } else {
            info.mWidgetResizeInfo.resetDefault();
            info.setSpanX(result[0]).setSpanY(result[1]);
        }
    }

    /**
     * Clears the drag-over feedback when a drag leaves the workspace.
     */
    protected void doDragExit() {
        // Folder ring feedback is undone only if a folder was to be created. Stack group and form
        // group feedback always end.
        cleanupFolderCreationWhenCreate();
        cleanupAddToStackGroup();
        cleanupFormGroupCreation();
        onResetScrollArea();

        if (mDragTargetLayout != null) {
            mDragTargetLayout.setIsDragOverlapping(false);
            mDragTargetLayout.onDragExit();
        }
        mSpringLoadedDragController.cancel();
    }

    private void announceMoveOnWorkspace(DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        // Announces only when the target cell differs from the drag-over cell or the layout
        // changed. The layout is recorded only once an announcement is made.
        if (mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY
                || mDragOverCellLayout != mDragTargetLayout) {
            if (!dragObject.getIsFirstDragged()) {
                if (mDragController.getStateAnnouncer() != null) {
                    mDragController.getStateAnnouncer().announce(
                            TalkBackHelper.getMoveDescription(dragObject, mDragTargetLayout,
                                    mTargetCell));
                }
                mDragOverCellLayout = mDragTargetLayout;
            }
        }
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }
}
