package com.huawei.android.launcher;
import android.content.ComponentName;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.accessbilityutils.DragViewStateAnnouncer;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderViewHelper;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;
import java.util.List;
import java.util.Locale;

public abstract class DraggableWorkspace extends GridPagedWorkspace implements
        DropTarget, DragSource, DragScroller, DragController.DragListener {
    protected DragController mDragController;

    protected CellLayout mDragTargetLayout = null;

    protected CellLayout mNearDragTargetLayout = null;

    protected CellLayout mDropToLayout = null;

    protected FolderIcon mDragOverFolderIcon = null;

    protected boolean mIsAddToExistingFolderOnDrop = false;

    protected GridCell mDragInfo;

    protected int[] mTargetCell = new int[2];

    protected float mMaxDistanceForFolderCreation;

    protected float mMaxDistanceForFolderCreationFactor;

    protected float mMaxDistanceForFolderCreationFactor5;

    protected float mMaxHotseatDistanceForFolderCreationFactor;

    private final Alarm mSlideAlarm = new Alarm();

    private final Alarm mFolderCreationAlarm = new Alarm();

    private float[] mDragViewCenter = new float[2];

    /**
     * Both start at -1, so the first target cell always counts as a change.
     */
    private int mLastSlideX = -1;

    private int mLastSlideY = -1;

    private boolean mIsCurrentChildOverSpace = false;

    private int mDockSizeOnDragOver = 0;

    private boolean mIsResetHotseatDeferred;

    private int mSavedScrollX;

    private float mSavedTranslationX;

    /**
     * Runs resetHotSeat at most once per deferral: the flag is set just before a folder drop and
     * cleared here, so a second run of this task does nothing.
     */
    private final Runnable mResetHotseatTask = () -> {
        if (mIsResetHotseatDeferred) {
            resetHotSeat();
            mIsResetHotseatDeferred = false;
        }
    };

    /**
     * Converts mDragViewCenter in place into hotseat or drop-layout coordinates.
     */
    private void mapPointFromSelf() {
        if (mLauncher.isHotseatLayout(mDropToLayout)) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            mapPointFromSelfToChild(mDropToLayout, mDragViewCenter, null);
        }
    }

    /**
     * Returns -1 unless the target is item type 9 or 12. In that case the area searched has the
     * span of the combined form.
     */
    private int getTargetPageForCombination(DragObject embeddedDragObject, View targetIconView,
            CellLayout dragOverlayLayout) {
        if (dragOverlayLayout == null || !(embeddedDragObject.dragInfo instanceof ItemInfo)
                || targetIconView == null || !(targetIconView.getTag() instanceof ItemInfo)) {
            return -1;
        }
        ItemInfo targetInfo = (ItemInfo) targetIconView.getTag();
        if (targetInfo.getItemType() == 9 ||
                targetInfo.getItemType() == 12) {
            if (mLauncher == null || mLauncher.getWorkspace() == null) {
                return -1;
            }
            CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(targetInfo, (ItemInfo) embeddedDragObject.dragInfo);
            return mLauncher.getWorkspace().findNextVacantArea(new int[2], cellAndSpan.getSpanX(),
                    cellAndSpan.getSpanY(), targetIconView);
        }
        return -1;
    }

    /**
     * A single drag collects only a ShortcutInfo's component, and a multi-select collects every
     * selected icon. The report is sent only for ItemInfo drags, and the source folder is passed
     * when the drag came from one.
     */
    private void reportDragIconsSourceNotThis(boolean isDragSelected, final DragObject embeddedDragObject, final List<ComponentName> dragApps) {
        if (!isDragSelected) {
            if (embeddedDragObject.dragInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) embeddedDragObject.dragInfo;
                ComponentName component = shortcutInfo.componentName;
                dragApps.add(component);
            }
        } else {
            for (MutilSelectedIcons.SelectedObject currentObject
                    : mLauncher.getMutilSelectedIcons().getSelectedIconsForReporter()) {
                ShortcutInfo shortcutInfo = currentObject.getShortcutInfo();
                ComponentName component = shortcutInfo.componentName;
                dragApps.add(component);
            }
        }
        if (embeddedDragObject.dragInfo instanceof ItemInfo) {
            if (embeddedDragObject.dragSource instanceof Folder) {
                Folder sourceFolder = (Folder) embeddedDragObject.dragSource;
                CardFolderReporter.reportDragIconsInOutFolder(null, sourceFolder, dragApps, embeddedDragObject);
            } else {
                CardFolderReporter.reportDragIconsInOutFolder(null, null, dragApps, embeddedDragObject);
            }
        }
    }

    /**
     * Multi-icon drags skip the search and always succeed. When no cell is found, the checks run
     * in order. Folder drags off the hotseat show the out-of-space message. Hotseat targets fail
     * silently. Pending items from the widget customize containers are accepted with
     * mIsCurrentChildOverSpace set. Ability-form drags are reported without a message.
     */
    private boolean isFoundCell(DragObject object, int countX, int countY, int spanX, int spanY) {
        if (object.getIsDragMultiIcons()) {
            return true;
        }
        // The search starts from the drag view center, truncated to int, with the item's spans.
        GridCell cell = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                new Spans(spanX, spanY));
        // Find the top left corner of the rect the object will occupy
        final boolean isFoundCell = isFoundCell(cell, countX, countY);

        if (!isFoundCell) {
            if (object.dragSource instanceof Folder && !mLauncher.isHotseatLayout(mDragTargetLayout)) {
                mLauncher.showOutOfSpaceMessage();
                return false;
            }
            if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
                return false;
            }
            if ((object.dragSource  instanceof WidgetCustomizeContainer
                    || object.dragSource  instanceof WidgetCustomizeSheet) && (object.dragInfo instanceof PendingAddItemInfo)) {
                mIsCurrentChildOverSpace = true;
                return true;
            }
            boolean isFromAblity = object.dragSource instanceof CardItemView
                    || object.dragSource instanceof CombinationCardItemView;
            isFromAblity = isAbilityDragSource(object, isFromAblity);
            if (object.dragInfo instanceof IFormLayout && isFromAblity) {
                reportDragAbilityForm(object, false);
                return false;
            }
            mLauncher.showOutOfSpaceMessage();
            reportDragAbilityForm(object, false);
            return false;
        }
        return true;
    }

    /**
     * createArea writes the result into mTargetCell, and a negative coordinate means no room. On
     * failure, mDropToLayout is switched to the neighbouring page when that child is a CellLayout,
     * so callers see the changed layout. Otherwise the same layout is retried with its near-page
     * status set.
     */
    private boolean isFoundCell(GridCell targetCell, int cellX, int cellY) {
        int[] cellXY = new int[2];

        mTargetCell = mDropToLayout.createArea(targetCell, new Spans(cellX, cellY), null, cellXY, 3);
        if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
            return true;
        }
        // No room on the drop layout, retry on the neighbouring page
        View nearLayout = getChildAt(getNearPage(indexOfChild(mDropToLayout)));
        if (nearLayout instanceof CellLayout) {
            mDropToLayout = (CellLayout) nearLayout;
        }
        setNearCellLayoutStatus(mDropToLayout);
        mTargetCell = mDropToLayout.createArea(targetCell, new Spans(cellX, cellY), null, cellXY, 3);
        return mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
    }

    /**
     * Sharing the neighbour's occupancy lets the layout place items from the near page; the
     * hotseat never does. setFromLeft is true when this page is the leftmost visible page for the
     * neighbour's index.
     */
    private void setNearCellLayoutStatus(CellLayout cellLayout) {
        int parentLayoutIndex = indexOfChild(cellLayout);
        int nearPageIndex = getNearPage(parentLayoutIndex);
        if (!mLauncher.isHotseatLayout(cellLayout)
                && (getChildAt(nearPageIndex) instanceof CellLayout)) {
            mNearDragTargetLayout = (CellLayout) getChildAt(nearPageIndex);
            cellLayout.setNearGridOccupyStatus(mNearDragTargetLayout.getOccupy());
            cellLayout.setSupportFoundPositionFromNear(true);
        } else {
            cellLayout.setSupportFoundPositionFromNear(false);
        }
        if (parentLayoutIndex == getLeftmostVisiblePageForIndex(nearPageIndex)) {
            cellLayout.setFromLeft(true);
        } else {
            cellLayout.setFromLeft(false);
        }
    }

    private boolean isAbilityDragSource(DragObject object, boolean isFromAblity) {
        return object.dragSource instanceof AbilityFormContainer
                || object.dragSource instanceof AbilityFormFullSheet
                || object.dragSource instanceof FormStackEditSheet
                || isFromAblity
                || object.dragSource instanceof FormCombinationGroupView;
    }

    /**
     * Bubble indices are used only for same-type folders.
     */
    private FolderIcon getFolderIcon(CellLayout targetLayout, GridCellIndex cellIndex,
            boolean canCreateFolder, List<Integer> bubbleIconIndexList) {
        if (canCreateFolder) {
            return FolderViewHelper.addSameTypeFolder(mLauncher, targetLayout, cellIndex, bubbleIconIndexList);
        } else {
            return FolderViewHelper.addFolder(mLauncher, targetLayout, cellIndex);
        }
    }

    /**
     * True when the dragged item would land on its own cell in its own layout, meaning it has not
     * moved. False when there is no drag info.
     */
    private boolean isHasNotMoved(CellLayout targetLayout, GridCellIndex cellIndex) {
        boolean hasMoved = false;
        if (mDragInfo != null) {
            CellLayout parentLayout = getParentCellLayoutForView(mDragInfo.getCell());
            hasMoved = mDragInfo.getCellX() == cellIndex.getCellX() && mDragInfo.getCellY() == cellIndex
                    .getCellY() && parentLayout == targetLayout;
        }
        return hasMoved;
    }

    /**
     * Announces only while TalkBack is on and an announcer exists.
     */
    private void announceDropInFolder(View dragInfo, View targetInfo, FolderIcon folderIcon, int[] targetXY) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }

        DragViewStateAnnouncer dragViewStateAnnouncer = mDragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            String textToAnnounce = getDescriptionDropped(dragInfo, targetInfo, folderIcon, targetXY);
            dragViewStateAnnouncer.completeAction(textToAnnounce);
        }
    }

    private String getDescriptionDropped(View dragView, View targetView, FolderIcon targetFolderIcon, int[] targetXY) {
        if (dragView instanceof BubbleTextView && targetView instanceof BubbleTextView) {
            String dragInfoTxt = ((BubbleTextView) dragView).getAppName();
            String targetInfoText = ((BubbleTextView) targetView).getAppName();
            if (TextUtils.isEmpty(dragInfoTxt) || TextUtils.isEmpty(targetInfoText)) {
                return "";
            }

            if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
                // The dock position is 1-based, e.g. target cell x 0 is announced as position 1.
                String hoverDescription = String.format(Locale.ROOT, mLauncher.getString(R.string.mergged_folder_location_row_column),
                                dragInfoTxt,
                                targetInfoText,
                                targetFolderIcon.mInfo.mTitle,
                                mLauncher.getResources().getQuantityString(R.plurals.accessibility_view_drop_on_dock, mTargetCell[0] + 1,
                                        "",
                                        mTargetCell[0] + 1),
                                "");
                return hoverDescription;
            }

            // An invalid position array yields an empty announcement.
            String[] positions = TalkBackUtils.getQuantityArray(mLauncher, targetXY[0], targetXY[1]);
            if (!TalkBackUtils.isValidArray(positions)) {
                return "";
            }
            return String.format(Locale.ROOT, mLauncher.getString(R.string.mergged_folder_location_row_column),
                    dragInfoTxt,
                    targetInfoText,
                    targetFolderIcon.mInfo.mTitle,
                    positions[0], positions[1]);
        }
        return "";
    }

    /**
     * Order matters here. The distance check comes first. The one-shot
     * mIsAddToExistingFolderOnDrop flag is then consumed before acceptDrop runs, so a rejected or
     * null-view drop still clears it. Without the flag, a full target folder only shows the limit
     * toast.
     */
    boolean addToExistingFolderIfNecessary(View dragInfo, CellLayout targetLayout, int[] targetCell,
            float distance, DragObject dragObject, boolean isMove) {
        View targetView = targetLayout.getChildAt(targetCell[0], targetCell[1]);

        if (!isDistanceSatisfy(targetLayout, targetView, distance)) {
            return false;
        }
        if (!mIsAddToExistingFolderOnDrop) {
            if (targetView instanceof FolderIcon) {
                final FolderIcon fi = (FolderIcon) targetView;
                if (fi.toAddFullFolder(dragObject.dragInfo)) {
                    LauncherApplication.showToast(getContext().getString(R.string.folder_items_limit_toast),
                            Toast.LENGTH_SHORT);
                }
            }
            return false;
        } else {
            mIsAddToExistingFolderOnDrop = false;
        }
        if ((targetView instanceof FolderIcon)) {
            final FolderIcon fi = (FolderIcon) targetView;
            if (fi.acceptDrop(dragObject.dragInfo)) {
                if (dragInfo == null) {
                    return false;
                }
                // Set before onDrop receives mResetHotseatTask; if the flag were still false when
                // the task runs, the hotseat would not be reset.
                mIsResetHotseatDeferred = true;
                fi.onDrop(dragObject, mResetHotseatTask);
                // For a copy-style drop the original cell view is removed, which needs mDragInfo
                // to be set.
                if (!isMove) {
                    removeViewFromCellLayout(mDragInfo.getCell());
                }
                // The unread count is the folder's own count plus the dropped shortcut's, e.g. 3
                // in the folder and 2 on the icon gives 5.
                int bubbleCount = fi.mInfo.getUnreadCount();
                Object dragInfoObj = dragInfo.getTag();
                if (dragInfoObj instanceof ShortcutInfo) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfoObj;
                    bubbleCount += shortcutInfo.getUnreadCount();
                }
                int shortcutCount = fi.mInfo.getFolderShortcutCount();
                Utilities.setContentDescriptionFolder(fi, bubbleCount, shortcutCount, mLauncher,
                        fi.mInfo.mTitle);
                dropIntoExistFolder(dragInfo, fi);
                return true;
            }
        }
        return false;
    }

    private void dropIntoExistFolder(View dragInfo, FolderIcon fi) {
        if (dragInfo instanceof BubbleTextView) {
            String dragAppName = ((BubbleTextView) dragInfo).getAppName();
            if (TextUtils.isEmpty(dragAppName)) {
                return;
            }

            if (mDragController.getStateAnnouncer() != null) {
                String textToAnnounce = String.format(Locale.ROOT,
                        mLauncher.getString(R.string.icon_dropped_in_folder),
                        dragAppName,
                        fi.mInfo.mTitle);
                mDragController.getStateAnnouncer().completeAction(textToAnnounce);
            }
        }
    }

    private void reportDragIconsMultiple(final DragObject embeddedDragObject, final List<ComponentName> dragApps) {
        if (embeddedDragObject.dragSource instanceof Folder) {
            Folder sourceFolder = (Folder) embeddedDragObject.dragSource;
            CardFolderReporter.reportDragIconsInOutFolder(null, sourceFolder, dragApps, embeddedDragObject);
        } else {
            CardFolderReporter.reportDragIconsInOutFolder(null, null, dragApps, embeddedDragObject);
        }
    }

    private void reportDragFolder(final DragObject embeddedDragObject) {
        if (embeddedDragObject.dragInfo instanceof ItemInfo) {
            ItemInfo folderItemInfo = (ItemInfo) embeddedDragObject.dragInfo;
            CardFolderReporter.reportDragFolder(getContext(), mLauncher, folderItemInfo);
        }
    }

    private void manageFolderFeedback(ItemInfo info, CellLayout targetLayout, int[] targetCell,
            float distance, View overView) {
        // The folder-creation radius is a factor times the icon size, e.g. a factor of 0.5 and a
        // 100 px icon give 50 px. A pad hotseat uses the hotseat factor. A full phone dock and
        // grids of 5 or more columns use Factor5.
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        float iconSize = calculator.getIconSize(true);
        if (Utilities.isPad() && mLauncher.isHotseatLayout(targetLayout)) {
            mMaxDistanceForFolderCreation = mMaxHotseatDistanceForFolderCreationFactor * iconSize;
        } else if (mLauncher.isHotseatLayout(targetLayout)) {
            if (mDockSizeOnDragOver == LauncherApplication.getDockMaxIconNum()) {
                mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor5 * iconSize;
            } else {
                mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor * iconSize;
            }
        } else if (calculator.getCellNumX() >= 5) {
            mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor5 * iconSize;
        } else {
            mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor * iconSize;
        }

        boolean willCreateUserFolder = willCreateUserFolder(info, targetLayout,
                targetCell, distance, false);

        // The alarm is armed only in drag mode 0 and only when none is pending, and setAlarm(0)
        // fires it without delay. The early return skips the existing-folder check. touchXY stays
        // at 0,0 when there is no overView.
        if (DragMode.getDragMode() == 0 && willCreateUserFolder &&
                !mFolderCreationAlarm.alarmPending()) {
            int[] touchXY = new int[2];
            if (overView != null) {
                overView.getLocationOnScreen(touchXY);
            }

            mFolderCreationAlarm.setOnAlarmListener(
                    new FolderCreationAlarmListener(targetLayout, targetCell[0], targetCell[1],
                            touchXY));
            mFolderCreationAlarm.setAlarm(0);
            TalkBackHelper.announceCreateUserFolder(overView, mDragController, mDragViewCenter);
            return;
        }

        boolean willAddToExistingFolder = willAddToExistingUserFolder(info, targetLayout,
                targetCell, distance);

        if (willAddToExistingFolder && DragMode.getDragMode() == 0 &&
                overView instanceof FolderIcon) {
            Logger.ii("Workspace", "Drag item will add to folder");
            mDragOverFolderIcon = (FolderIcon) overView;
            mDragOverFolderIcon.onDragEnter(info);
            targetLayout.clearDragOutlines();
            setDragMode(2);
            TalkBackHelper.announceMoveInFolder(mDragOverFolderIcon, mDragController);
            return;
        }

        // Each mode falls back to 0 once the condition that entered it no longer holds.
        if (DragMode.getDragMode() == 2 && !willAddToExistingFolder) {
            setDragMode(0);
        }

        if (DragMode.getDragMode() == 1 && !willCreateUserFolder) {
            setDragMode(0);
        }

        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    /**
     * Check the distance to start magnetic animation. Only one-cell items support this feature.
     * @param distance the distance between view and center
     * @param info the item info
     */
    private void startMagneticAnim(float distance, ItemInfo info) {
        if (DragMode.getDragMode() != 0
                || !info.getGridCell().isOneCell()
                || mSlideAlarm.alarmPending()) {
            Logger.dbg("Workspace", "no need to start Magnetic Anim");
            return;
        }

        // The first branch bounds the distance by half a cell width and needs a new row. The
        // second bounds it by half a cell height and needs a new column. For example, a 200 px
        // wide cell allows up to 100 px. SlideAlarmListener records the cell so the same row or
        // column does not trigger again.
        if (distance > mMaxDistanceForFolderCreation &&
                distance < mDragTargetLayout.getCellWidth() / 2f &&
                (mLastSlideY != mTargetCell[1])) {
            mSlideAlarm.setOnAlarmListener(new SlideAlarmListener());
            mSlideAlarm.setAlarm(0);
        } else if (distance > mMaxDistanceForFolderCreation &&
                distance < mDragTargetLayout.getCellHeight() / 2f &&
                (mLastSlideX != mTargetCell[0])) {
            mSlideAlarm.setOnAlarmListener(new SlideAlarmListener());
            mSlideAlarm.setAlarm(0);
        } else {
            Logger.dbg("Workspace", "no need to start Magnetic Anim");
        }
    }

    /**
     * Scroll and translation are saved before being overridden. A negative index returns with
     * nothing saved. A non-CellLayout child leaves only the scroll saved and changes nothing.
     */
    private void setFinalScrollForPageChange(int screenCenter) {
        if (screenCenter < 0) {
            return;
        }

        mSavedScrollX = getScrollX();
        View currView = getChildAt(screenCenter);
        if (!(currView instanceof CellLayout)) {
            return;
        }
        CellLayout currentChild = (CellLayout) currView;
        mSavedTranslationX = currentChild.getTranslationX();
        int leftmostVisibleScreen = getLeftmostVisiblePageForIndex(screenCenter);
        // Scrolls so the leftmost visible page of the group sits at its start offset; the
        // translation is then zeroed.
        setScrollX(getChildOffset(leftmostVisibleScreen) - getRelativeChildOffset(leftmostVisibleScreen));
        currentChild.setTranslationX(0f);
    }

    /**
     * Widgets, pending widgets and item types 9 and 10 are rejected.
     */
    private boolean isDragDockReject(DragObject d) {
        boolean isDockItem = false;
        if (d.dragInfo instanceof ItemInfo) {
            final int type = ((ItemInfo) d.dragInfo).mItemType;
            isDockItem = type == 10 || type == 9;
        }
        return d.dragInfo instanceof LauncherAppWidgetInfo
                || d.dragInfo instanceof PendingAddWidgetInfo || isDockItem;
    }

    /**
     * Multi-icon drags first turn a plus screen into a real screen, then drop the selection with
     * container -100L. Other items return to the hotseat when their container is -101L, or to
     * their original screen otherwise. The drag view is hidden and animated back, and the cell is
     * marked occupied again.
     */
    private void relayoutWhenDropCompletedFail(DragObject dragObject) {
        if (mDragInfo == null) {
            return;
        }
        doDragExit();
        if (dragObject.getIsDragMultiIcons()) {
            CellLayout dropLayout = getCurrentDropLayout();
            if (dropLayout.isPlusScreen()) {
                addNewScreenByPlusScreen(dropLayout);
                mLauncher.getQuickNaviView().invalidate();
            }
            mLauncher.getMutilSelectedIcons().dropAtWorkspace(dropLayout,
                -100L, mTargetCell);
        } else {
            CellLayout cellLayout = null;
            if (dragObject.dragInfo instanceof ItemInfo
                    && ((ItemInfo) dragObject.dragInfo).getContainer()
                    == -101L) {
                cellLayout = mLauncher.getHotseat().getLayout();
            } else {
                cellLayout = getScreenById(mDragInfo.getScreenId());
            }
            if (cellLayout != null) {
                View cell = mDragInfo.getCell();
                cellLayout.onDropChild(cell);
                if (cell != null) {
                    dragObject.dragView.setVisibility(View.INVISIBLE);
                    mLauncher.getDragLayer().animateViewIntoPosition(
                            dragObject.dragView, cell, () -> {
                                // The drag view is removed at animation end only while a form
                                // group is being created or added to.
                                if (isCreatingOrAddingFormGroup()) {
                                    mDragController.removeDragView(dragObject);
                                }
                            });
                    cellLayout.markCellsAsOccupiedForView(cell);
                }
            }
        }
    }

    /**
     * Shifts each view one cell right or down, in both its layout params and its ItemInfo. The
     * temporary coordinates are updated only while in use. Views without CellLayout params or an
     * ItemInfo tag are skipped.
     */
    private void setMoveViewCellCoordinates(List<View> views, boolean isHorizontal) {
        for (View tmpView : views) {
            if (tmpView == null || !(tmpView.getLayoutParams() instanceof CellLayout.LayoutParams)
                    || !(tmpView.getTag() instanceof ItemInfo)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) tmpView.getLayoutParams();
            ItemInfo info = (ItemInfo) tmpView.getTag();
            int newCellCoord;
            if (isHorizontal) {
                newCellCoord = lp.cellX + 1;
                if (lp.useTmpCoords) {
                    lp.tmpCellX = newCellCoord;
                }
                lp.cellX = newCellCoord;
                info.setCellX(info.getCellX() + 1);
            } else {
                newCellCoord = lp.cellY + 1;
                if (lp.useTmpCoords) {
                    lp.tmpCellY = newCellCoord;
                }
                lp.cellY = newCellCoord;
                info.setCellY(info.getCellY() + 1);
            }
        }
    }

    // Now we only handle the hotseat view.
    private void getNeedMoveView(List<View> needMoveViews, CellLayout cellLayout, int xCount) {
        int[] coordinate = new int[2];
        int[] cellXs = new int[LauncherApplication.getDockMaxIconNum()];
        for (int x = 0; x < xCount; x++) {
            mDragTargetLayout.cellToCenterPoint(x, 0, coordinate);
            cellXs[x] = coordinate[0];
            View tmpView = cellLayout.getChildAt(x, 0);
            if (tmpView != null) {
                if (mIsSupportedRtl) {
                    if (cellXs[x] < mDragViewCenter[0]) {
                        needMoveViews.add(tmpView);
                    }
                } else {
                    if (cellXs[x] > mDragViewCenter[0]) {
                        needMoveViews.add(tmpView);
                    }
                }
            }
        }
    }

    private class SlideAlarmListener implements OnAlarmListener {
        @Override
        public void onAlarm(Alarm alarm) {
            mLastSlideX = mTargetCell[0];
            mLastSlideY = mTargetCell[1];
        }
    }
}
