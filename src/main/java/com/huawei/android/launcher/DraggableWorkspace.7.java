package com.huawei.android.launcher;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import java.util.Locale;
import java.util.Optional;

/**
 * Base workspace layer for drag and drop. It decides whether a drop is accepted, places items
 * dropped from outside, and gives TalkBack announcements while form combinations are built.
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {

    // ––––––––––––––––––––––––––––––– [M] 成员变量 ––––––––––––––––––––––––––––––––

    /**
     * 当前拖拽目标 CellLayout
     */
    protected CellLayout mDragTargetLayout = null;

    /**
     * 拖拽到某个 CellLayout
     */
    protected CellLayout mDropToLayout = null;

    /**
     * 是否在放下时创建用户文件夹
     */
    protected boolean mIsCreateUserFolderOnDrop = false;

    /**
     * 是否在放下时添加到已有文件夹
     */
    protected boolean mIsAddToExistingFolderOnDrop = false;

    /**
     * 拖拽目标单元格坐标（列，行）
     */
    protected int[] mTargetCell = new int[2];

    /**
     * 拖拽信息
     */
    protected GridCell mDragInfo;

    /**
     * 上一次拖拽到某个 CellLayout
     */
    private CellLayout mDragOverCellLayout = null;

    /**
     * 记录拖拽 View 的中心点，映射到 Workspace 中的横坐标及纵坐标
     */
    private float[] mDragViewCenter = new float[2];

    /**
     * 上次记录的拖拽目标 Cell X 坐标
     */
    private int mDragOverX = -1;

    /**
     * 上次记录的拖拽目标 Cell Y 坐标
     */
    private int mDragOverY = -1;

    /**
     * 创建表单组合时的临时位置及跨度
     */
    private CellAndSpan mTempCellAndSpanWhenCreateFormComb;

    /**
     * 是否当前正在创建表单组合过程中
     */
    private boolean mIsCreatingFormCombination;

    /**
     * 是否当前正在创建表单叠加过程中
     */
    private boolean mIsCreatingFormStack;

    /**
     * 是否当前正在添加表单到表单组合中
     */
    private boolean mIsAddingToFormCombination;

    /**
     * 是否当前正在添加表单到表单叠加中
     */
    private boolean mIsAddingFormStack;

    /**
     * 是否保留文件夹
     */
    private boolean mIsReservedFolder = false;

    /**
     * 判断是否拖拽到原始文件夹
     */
    private boolean mIsDragToOriginFolder = false;

    /**
     * 放下到 PlusScreen 时页面仍在滑动，滑动结束后是否需要添加新屏
     */
    protected boolean mIsNeedAddScreenAfterScroll;

    protected DragController mDragController;


    private void announceDragOutFromFormCombination(
            DropTarget.DragObject dragObject, int[] targetCell) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject != null
                && dragObject.dragSource instanceof FormCombinationGroupView
                && dragObject.getIsFirstDragged()) {
            // Clears the flag first, so the move-out message is spoken once per drag. Later moves
            // fall through to the per-cell announcements.
            dragObject.setIsFirstDragged(false);
            Utilities.sendAccessibilityEvent(
                    getContext().getString(
                            R.string.accessibility_comb_card_element_move_out,
                            targetCell[1] + 1, targetCell[0] + 1));
        }
    }

    private void announceMoveOnTempFormComb(DropTarget.DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject == null) {
            return;
        }
        // Announces only when the target cell or layout differs from the last recorded one. It
        // stays silent for the first drag move, which announceDragOutFromFormCombination covers.
        if ((mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY || mDragOverCellLayout != mDragTargetLayout) && !dragObject.getIsFirstDragged()) {
            // Without a temporary combination there is no origin to measure from. The early return
            // also skips the edge announcement below and leaves mDragOverCellLayout unchanged.
            if (mTempCellAndSpanWhenCreateFormComb == null) {
                return;
            }
            TalkBackHelper.announceForMoveDuringCreateFormComb(mTempCellAndSpanWhenCreateFormComb, mTargetCell, mDragController);
            mDragOverCellLayout = mDragTargetLayout;
        }
        // Runs on every move that reaches it, even when the cell is unchanged, so edge hints
        // repeat while the drag stays near the page edge.
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    private void announceMoveOnExpandingFormComb(DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject == null) {
            return;
        }
        if ((mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY || mDragOverCellLayout != mDragTargetLayout)
                && !dragObject.getIsFirstDragged()) {
            if (mTempCellAndSpanWhenCreateFormComb == null) {
                return;
            }
            mDragOverCellLayout = mDragTargetLayout;
            // The names are swapped on purpose: y holds the 1-based column offset and x the
            // 1-based row offset inside the temporary combination, and the string takes x (row)
            // before y (column). For example, target (4,2) with the combination at (3,1) gives y=2
            // and x=2.
            int y = mTargetCell[0] - mTempCellAndSpanWhenCreateFormComb.getCellX() + 1;
            int x = mTargetCell[1] - mTempCellAndSpanWhenCreateFormComb.getCellY() + 1;
            Utilities.sendAccessibilityEvent(getContext().getString(R.string.accessibility_combo_card_drag_element_move, x, y));
        }
    }

    public void announceExpandFormCombination(FormCombinationGroupView combinationView, int newLength, CellAndSpan cellAndSpan) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        // A negative cell means no target has been computed for this drag yet, so one is derived
        // from the live drag object.
        if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
            fillTargetCell();
        }
        Context context = mLauncher.getApplicationContext();
        AbilityFormCalculator calc = new AbilityFormCalculator(context, newLength);
        String newLengthDescription = AbilityFormUtil.getAppFormTypeDescription(context, calc);
        // Row and column are 1-based offsets from the combination's top-left cell. For example,
        // target (3,2) with the group at (2,2) gives row 1, column 2.
        int row = mTargetCell[1] - cellAndSpan.getCellY() + 1;
        int col = mTargetCell[0] - cellAndSpan.getCellX() + 1;
        String announceContent = context.getString(R.string.accessibility_combo_card_drag_element_expand);
        Utilities.sendAccessibilityEvent(String.format(announceContent, combinationView.getTitle(), newLengthDescription, row, col));
    }

    /**
     * Needs a drag in progress and mDragTargetLayout set for it. The centre must be mapped into
     * the target layout before the nearest-area search, or the cell would be computed in workspace
     * coordinates.
     */
    private void fillTargetCell() {
        DragObject dragObject = mDragController.getDragObject();
        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }
        View dragOriginCell = mDragInfo == null ? null : mDragInfo.getCell();
        ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);
        mappedPointToDragTarget();
        final Spans fullScreenSpan = new Spans(itemInfo.getSpanX(), itemInfo.getSpanY());
        mTargetCell = DragUtils.findNearestArea(
            (int) mDragViewCenter[0], (int) mDragViewCenter[1], fullScreenSpan, mDragTargetLayout);
        mDragTargetLayout.isNearestDropLocationOccupied(
            new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], fullScreenSpan), dragOriginCell, mTargetCell);
    }

    /**
     * 处理从外部拖入的条目在 Workspace 上的放下
     *
     * @param cell64
     *        放下位置的单元格坐标，可为 null
     * @param dragObject
     *        拖拽条目信息
     */
    protected void onDropExternal(int[] cell64, Object dragObject, CellLayout cellLayout, boolean hasEmptySpace,
            DropTarget.DragObject dragObject1) {
        // Drop flags are reset before any early return, so an ignored drop never leaves stale
        // folder or combination state behind.
        resetValueAfterDrop();

        if (cellLayout == null || dragObject1 == null || mLauncher.isConfigChanging()
                || !(dragObject instanceof ItemInfo)) {
            return;
        }

        handlePlusScreen(cellLayout);

        ItemInfo info = (ItemInfo) dragObject;
        Spans span = null;
        // A drag that started in this workspace keeps its original span, while other items use the
        // span stored in their info.
        if (mDragInfo != null) {
            span = new Spans(mDragInfo.getSpanX(), mDragInfo.getSpanY());
        } else {
            span = new Spans(info.getSpanX(), info.getSpanY());
        }

        // Clamps the minimum spans to the current grid. For example, mMinSpanX 6 on a 4-column
        // grid becomes 4.
        resetMinSpanXyForItem(info);

        // -101: hotseat container, -100: desktop container
        long container;
        if (mLauncher.isHotseatLayout(cellLayout)) {
            container = -101L;
        } else {
            container = -100L;
        }
        long screenId = getScreenIdByCellLayout(cellLayout);

        int page = indexOfChild(cellLayout);
        // Hotseat drops never move the workspace page.
        snapToPageIfNeed4Drop(cellLayout, page);

        // Pending items are handed off with the given cell and get no view here.
        if (dragObject instanceof PendingAddItemInfo) {
            GridCell cellInfo = new GridCell(container, screenId, cell64[0], cell64[1], span);
            handlePendingInfoWhenDropExternal((PendingAddItemInfo) dragObject, cellLayout, dragObject1, cellInfo);
            return;
        }

        // Shortcut-type items may be replaced by a new item from the launcher policy. Folders,
        // forms and combinations are used as they are.
        ItemInfo itemInfo = getTempItemInfo(info);
        View view = getViewForDropExternal(cellLayout, info, itemInfo, dragObject1).orElse(null);

        if (cell64 != null) {
            mTargetCell = DragUtils.findNearestArea(cell64[0], cell64[1], span, cellLayout);
            FolderInfo fInfo = LauncherModel.findFolderById(itemInfo.getContainer());
            View targetView = cellLayout.getChildAt(mTargetCell[0], mTargetCell[1]);
            setNotDeleteFolder(fInfo, targetView);
            // The distance uses the drag view centre recorded during drag-over, not the cell64
            // coordinates.
            float distanceFromCell = cellLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

            GridCellIndex targetIndex = new GridCellIndex(mTargetCell[0], mTargetCell[1], span).setContainer(container);

            // Try creating a user folder
            if (createUserFolderIfNecessary(view, targetIndex, cellLayout, distanceFromCell, true, dragObject1)) {
                return;
            }

            // Try adding to an existing folder
            if (addToExistingFolderIfNecessary(view, cellLayout, mTargetCell, distanceFromCell, dragObject1, true)) {
                // Only a successful add to an existing folder records the origin-folder state.
                // Every other path clears both flags below.
                initDragToOriginFolder(fInfo, targetView);
                return;
            }
            mIsDragToOriginFolder = false;
            mIsReservedFolder = false;

            // Handle the drop of a form to the FormGroupView
            if (handleAddFormToGroupView(dragObject1, cellLayout, null, targetIndex)) {
                return;
            }

            // Otherwise find an area for the item near the drag view center
            mTargetCell = cellLayout.createArea(
                new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], span), span, null, null, 2);
        } else {
            // No drop position given, find a vacant cell
            cellLayout.findCellForSpan(mTargetCell, 1, 1);
        }

        // A multi-icon drag places all selected icons at the target cell and skips the single-item
        // path.
        if (dragObject1.getIsDragMultiIcons()) {
            dropSelectedIcons(cellLayout, container);
            return;
        }

        // Service cards from the card manager get no view in getViewForDropExternal. The drag
        // layer places them in a free area instead.
        if (checkDragSourceWithAbility(dragObject1, screenId, itemInfo)) return;
        addViewToScreen(container, screenId, view, hasEmptySpace, itemInfo);

        cellLayout.onDropChild(view);

        // The database write happens only when a view was created with cell layout params, and it
        // uses the cell the view actually received rather than mTargetCell.
        if (view != null && view.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            cellLayout.getShortcutsAndWidgets().measureChild(view);

            // Runs before the database write, so the intent already carries the add-type extra
            // when the item is stored.
            addAbilitySourceReporter(dragObject1, itemInfo);

            ModelWriter.addOrUpdateItemInDatabase(mLauncher, itemInfo,
                new GridCell(container, screenId, lp.cellX, lp.cellY));

            // Child positions of a combination are corrected only after the group itself has a
            // cell.
            if (info instanceof FormCombinationInfo) {
                ((FormCombinationInfo) info).correctChildInfoToDb();
            }
        }

        handleDropExternalEnd(dragObject1, cellLayout, screenId, view);
    }

    private boolean checkDragSourceWithAbility(DropTarget.DragObject dragObject, long screenId, ItemInfo itemInfo) {
        if (!(dragObject.dragSource instanceof CombinationCardItemView ||
            dragObject.dragSource instanceof CardItemView)) {
            return false;
        }
        // 如果是拖动的服务卡片，要找到对应空间放下，而不是去拖动到对应为止看有没有卡片区域
        handleAbilityManagerDrop(dragObject, itemInfo, screenId);
        return true;
    }

    private void dropSelectedIcons(CellLayout cellLayout, long container) {
        MutilSelectedIcons multiSelectIcons = mLauncher.getMutilSelectedIcons();
        cellLayout.setUseTempCoords(false);
        multiSelectIcons.dropAtWorkspace(cellLayout, container, mTargetCell);
    }

    private void snapToPageIfNeed4Drop(CellLayout cellLayout, int page) {
        if (!mLauncher.isHotseatLayout(cellLayout) && page != mCurrentPage) {
            this.snapToPage(page);
        }
    }

    private void handleAbilityManagerDrop(DragObject dragObject, ItemInfo itemInfo, long screenId) {
        mLauncher.getDragLayer()
            .dragDropChildViewFromAbilityManagerToAvailableArea(new Pair<>(dragObject.dragView, null),
                ServiceCardAnimUtil.getDragCardAnimatorConfig(() -> {
                    if (mLauncher.getDragController() != null) {
                        mLauncher.getDragController().removeDragView(dragObject);
                    }
                }),
                itemInfo, screenId, mTargetCell);
        reportDragAbilityForm(dragObject, true);
    }

    private void handleDropExternalEnd(DragObject dragObject, CellLayout cellLayout, long screenId, View view) {
        if (dragObject.dragView != null) {
            int index = getScreenIndexById(screenId);
            // The final scroll is pointed at the drop page during the animation and then reset.
            setFinalScrollForPageChange(index);
            if (dragObject.dragSource instanceof AbsFormCombinationDragParentView
                    && view instanceof AbilityFormHostView) {
                new DefaultDropAnimation()
                        .animateViewIntoPosition(cellLayout, dragObject.dragView, (AbilityFormHostView) view, null);
            } else {
                mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, view, null);
            }

            resetFinalScrollForPageChange(getScreenIndexById(screenId));
        }
    }

    private Optional<View> getViewForDropExternal(
            CellLayout cellLayout, ItemInfo itemInfo, ItemInfo tempItemInfo, DragObject dragObject) {
        // 服务卡片放下时，不在这里创建 view
        if (dragObject.dragSource instanceof CombinationCardItemView
                || dragObject.dragSource instanceof CardItemView) {
            return Optional.empty();
        }
        View view = null;
        // The type list must match getTempItemInfo, which already throws for any other type. A
        // matching type with an unexpected info class yields an empty result.
        switch (itemInfo.mItemType) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 14:
                Optional<View> shortcutViewOpt = createIconViewForDropExternal(cellLayout, tempItemInfo);
                if (shortcutViewOpt.isPresent()) {
                    view = shortcutViewOpt.get();
                }
                break;
            case 2:
            case 3:
                if (tempItemInfo instanceof FolderInfo) {
                    view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, cellLayout, (FolderInfo) tempItemInfo);
                }
                break;
            case 9: {
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo;
                    view = mLauncher.createAbilityFormHostView(cellLayout, formInfo);
                }
                break;
            }
            case 12:
                if (itemInfo instanceof FormCombinationInfo) {
                    FormCombinationInfo groupFormInfo = (FormCombinationInfo) itemInfo;
                    view = new FormCombinationGroupBuilder(mLauncher, cellLayout, groupFormInfo)
                            .calculateSize()
                            .initViews()
                            .setOnLongClickListener(mLauncher)
                            .build();
                }
                break;
            default:
                throw new IllegalStateException("Unknown item type: " + itemInfo.mItemType);
        }
        return Optional.ofNullable(view);
    }

    private ItemInfo getTempItemInfo(ItemInfo itemInfo) {
        ItemInfo tempItemInfo;
        if (itemInfo.mItemType == 0
                || itemInfo.mItemType == 1
                || itemInfo.mItemType == 6
                || itemInfo.mItemType == 7
                || itemInfo.mItemType == 14) {
            // Shortcut-type items must be ShortcutInfo, otherwise the drop fails with an
            // exception.
            if (!(itemInfo instanceof ShortcutInfo)) {
                throw new IllegalStateException("Unknown info: " + itemInfo);
            }
            tempItemInfo = LauncherApplication.getLauncherPolicy()
                    .createNewItemIfNeeded((ShortcutInfo) itemInfo);
        } else if (itemInfo.mItemType == 3
                || itemInfo.mItemType == 2
                || itemInfo.mItemType == 9
                || itemInfo.mItemType == 12) {
            tempItemInfo = itemInfo;
        } else {
            throw new IllegalStateException("Unknown item type: " + itemInfo.mItemType);
        }
        return tempItemInfo;
    }

    private void resetMinSpanXyForItem(ItemInfo itemInfo) {
        int screenCellCountX = ModelWriter.getCellCountX();
        int screenCellCountY = ModelWriter.getCellCountY();

        if (itemInfo.mMinSpanX > screenCellCountX) {
            itemInfo.mMinSpanX = screenCellCountX;
        }
        if (itemInfo.mMinSpanY > screenCellCountY) {
            itemInfo.mMinSpanY = screenCellCountY;
        }
    }

    private void handlePlusScreen(CellLayout cellLayout) {
        if (cellLayout.isPlusScreen()) {
            // Adding a screen while the page scrolls is deferred: the flag asks for it after the
            // scroll ends.
            if (!isPageMoving()) {
                addNewScreenByPlusScreen(cellLayout);
                mLauncher.getQuickNaviView().invalidate();
            } else {
                mIsNeedAddScreenAfterScroll = true;
            }
        }

    }

    private Optional<View> createIconViewForDropExternal(CellLayout cellLayout, ItemInfo itemInfo) {
        View shortcutView = null;
        if (!(itemInfo instanceof ShortcutInfo)) {
            return Optional.empty();
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        // A dynamic icon is preferred and refreshed before use. Otherwise a plain shortcut view is
        // inflated.
        DynamicIcon dynIcon = mLauncher.tryCreateDynamiIcon(shortcutInfo, false);
        if (dynIcon == null) {
            shortcutView = mLauncher.createShortcut(R.layout.application, cellLayout, shortcutInfo);
        } else {
            dynIcon.callUpdateIcon();
            shortcutView = dynIcon;
        }
        if (shortcutView instanceof BubbleTextView) {
            CellNumCalculator.getInstance(mLauncher).setBubbleTextSize((BubbleTextView) shortcutView);
        }
        return Optional.ofNullable(shortcutView);
    }

    /**
     * Tags the intent with addtype 2 for the full sheet or 1 for the container, and adds nothing
     * for other sources. Missing inputs are logged, not thrown.
     */
    private void addAbilitySourceReporter(DragObject dragObject, ItemInfo itemInfo) {
        if (dragObject == null || itemInfo == null) {
            Logger.warn("Workspace", String.format(Locale.ENGLISH,
                "addAbilitySourceReporter dragObject: %s,tempInfo: %s", dragObject, itemInfo));
            return;
        }
        DragView dragView = dragObject.dragView;
        Intent intent = itemInfo.getIntent();
        if (dragView == null || intent == null) {
            Logger.warn("Workspace", String
                .format(Locale.ENGLISH, "addAbilitySourceReporter dragView: %s,intent: %s", dragView, intent));
            return;
        }
        if (dragView.getDragSource() instanceof AbilityFormFullSheet) {
            intent.putExtra("addtype", 2);
        }
        if (dragView.getDragSource() instanceof AbilityFormContainer) {
            intent.putExtra("addtype", 1);
        }
    }

    /**
     * The checks run in a fixed order: folder creation, existing folder, form stack, form
     * combination, then a free cell. The first one that matches decides the result.
     */
    private boolean isAcceptDrop(
            DragObject dragObject, int spanX, int spanY, int minSpanX, int minSpanY) {

        if (mDropToLayout == null) {
            return false;
        }
        // Do not allow drop once it enters in animation state
        if (isInAnimationState()) {
            return false;
        }
        // The group's animation is ended before the drop position is computed.
        if (dragObject.dragSource instanceof FormCombinationGroupView) {
            ((FormCombinationGroupView) dragObject.dragSource).endAnimation();
        }

        mDragViewCenter = DragUtils.getDragViewVisualCenter(
                getContext(), dragObject, mDragViewCenter);
        mapPointFromSelf();

        // A shortcut dragged out of a folder, other than a download item, is accepted only if
        // handleDragFromFolder allows it.
        if (dragObject.dragSource instanceof Folder) {
            if (dragObject.dragInfo instanceof ShortcutInfo
                    && !(dragObject.dragInfo instanceof DownloadCutInfo)
                    && !handleDragFromFolder(dragObject)) {
                return false;
            }
        }
        // Do not allow drop icons when popupContainer is showing
        if (dragObject.dragSource instanceof WidgetCustomizeSheet
                || dragObject.dragSource instanceof CombinationCardItemView) {
            if (mLauncher != null && PopupContainerWithArrow.isShowing(mLauncher)) {
                return false;
            }
        }
        mTargetCell = DragUtils.findNearestArea(
                (int) mDragViewCenter[0], (int) mDragViewCenter[1],
                new Spans(spanX, spanY),
                mDropToLayout);

        float distance = mDropToLayout.getDistanceFromCell(
                mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

        boolean forMainItem = true;

        if (mIsCreateUserFolderOnDrop && willCreateUserFolder(dragObject.dragInfo, mDropToLayout,
                        mTargetCell, distance, forMainItem)) {

            return true;
        }

        if (mIsAddToExistingFolderOnDrop && willAddToExistingUserFolder(dragObject.dragInfo,
                mDropToLayout, mTargetCell, distance)) {
            return true;
        }

        if (dragObject.dragInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            View dragOverView = getDragOverView(itemInfo, mDropToLayout, mTargetCell);

            if (isAcceptCreateOrAddingStack(itemInfo, dragOverView)) {
                return true;
            }

            // A combination match alone is not enough: the drop is refused when the layout lacks
            // room for the combination.
            if (isAcceptCreateOrAddingFormCombination(itemInfo, dragOverView)) {
                Logger.info("Workspace", "acceptDrop(), will Create or add to FormCombination");
                return isCreateFormCombinationSpaceEnough(dragObject, mDropToLayout, dragOverView);
            }
        }

        return isFoundCell(dragObject, spanX, spanY, minSpanX, minSpanY);
    }

    private boolean isAcceptCreateOrAddingFormCombination(ItemInfo itemInfo, View dragOverView) {
        // && binds tighter than ||, so each flag pairs with its own check.
        return mIsCreatingFormCombination && willCreateFormCombination(itemInfo, dragOverView)
                || mIsAddingToFormCombination && willAddToFormCombination(itemInfo, dragOverView);
    }

    private boolean isAcceptCreateOrAddingStack(ItemInfo itemInfo, View dragOverView) {
        if (mIsCreatingFormStack && willCreateFormStack(itemInfo, dragOverView)
                || mIsAddingFormStack && willAddToFormStack(itemInfo, dragOverView)) {
            Logger.info("Workspace", "acceptDrop(), will Create or add to Form stack");
            return true;
        }
        return false;
    }

    /**
     * 处理从文件夹内向外拖拽 ShortcutInfo 时的初始化工作
     *
     * @param dragObject
     *        拖拽信息
     * @return 是否处理后继续放下操作
     */
    private boolean handleDragFromFolder(DragObject dragObject) {
        // Returns false for a null drag, or for a drag that is not a shortcut from a folder.
        if (dragObject == null) {
            return false;
        }

        if (!(dragObject.dragInfo instanceof ShortcutInfo)
                || !(dragObject.dragSource instanceof Folder)) {
            return false;
        }

        ShortcutInfo sInfo = (ShortcutInfo) dragObject.dragInfo;
        Folder folder = (Folder) dragObject.dragSource;
        int action = sInfo.mIntent.getIntExtra("action", 0);
        if (folder.isLiveFolder()) {
            // A live-folder item with action 2 is refused. Other live-folder items get their icon
            // reloaded from the installed package, and the icon stays as it was if the package is
            // not found.
            if (action == 2) {
                return false;
            } else {
                PackageManager pm = mLauncher.getPackageManager();
                String packageName = sInfo.mIntent.getStringExtra("packagname");
                PackageManagerHelper.getPackageInfo(pm, packageName, 0)
                    .map(packageInfo -> packageInfo.applicationInfo)
                    .ifPresent(appInfo -> 
                    sInfo.setIcon(Utilities.createIconBitmap(appInfo.loadIcon(pm), getContext()))
                );
            }
        }

        // Items from ordinary folders are always accepted.
        return true;
    }

}
