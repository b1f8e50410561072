package com.huawei.android.launcher;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.animation.Interpolator;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorHelper;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;
import java.util.List;
import java.util.Optional;

/**
 * 表示的是桌面上的可拖拽 Workspace
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace implements DropTarget, DragSource,
        DragScroller, DragController.DragListener {

    protected CellLayout mDragTargetLayout = null;

    protected DragController mDragController;

    protected float mMaxDistanceForFolderCreation;

    protected Bitmap mDragOutline = null;

    /**
     * 决定是否在完成放置操作时创建用户文件夹
     */
    protected boolean mIsCreateUserFolderOnDrop = false;

    // 标识是否为 Stk 类型图标拖拽
    protected boolean mIsDragStk = false;

    /**
     * The target cell as {x, y}. Alarm listeners replace this array instead of writing into it.
     */
    protected int[] mTargetCell = new int[2];
    protected boolean mIsInsertSuccess = true;
    protected GridCell mDragInfo;

    private FolderRingAnimator mDragFolderRingAnimator = null;

    private FormGroupRingAnimatorController mRingAnimatorController = null;

    // 记录dragview的位置
    private float[] mDragViewCenter = new float[2];

    /**
     * -1 means no reorder has been recorded yet.
     */
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    /**
     * -1 means no slide position has been recorded yet.
     */
    private int mLastSlideX = -1;
    private int mLastSlideY = -1;

    // 判断当前是否在dock上
    private boolean mIsDockCurrent = false;

    // 判断当前拖拽的元素是否要放在dock栏上
    private boolean mIsInsertIconToDock = false;

    // 判断文件夹是否需要删除
    private boolean mIsReservedFolder = false;

    // 判断当前屏拖拽是否越界
    private boolean mIsCurrentChildOverSpace = false;

    // 文件夹拖回源文件夹
    private boolean mIsDragToOriginFolder = false;

    /**
     * -1 means no form group ring applies.
     */
    private int mFormRingAnimatorType = -1;

    private View mOriginalDragView;

    private boolean mIsCreatingFormStack;

    private boolean mIsAddingFormStack;

    private boolean mIsCreatingFormCombination;

    private boolean mIsAddingToFormCombination;

    // 保存的workspace scrollX值
    private int mSavedScrollX;

    // 保存的page translationX值
    private float mSavedTranslationX;

    /**
     * Integer.MIN_VALUE means no position is recorded. resetValueAfterDrop restores it.
     */
    private int mAddToFormStackDownX = Integer.MIN_VALUE;

    private int mAddToFormStackDownY = Integer.MIN_VALUE;

    public abstract void showFolderPreviewAnim(final int cellX);

    protected abstract CellLayout getParentCellLayoutForView(View v);

    protected abstract void addInNearScreen(CellLayout layout, View v, long nearScreenId, long nearCellId);

    public abstract Folder getOpenFolder();

    public abstract void updateChildrenLayersEnabled(boolean inSpringLoadedMode);

    protected abstract void addInScreen(CellLayout layout, View v, boolean animate, long container, long screenId,
                                        ItemInfo itemInfo);

    public abstract Optional<CellLayout> getLeftCellLayout();

    public abstract Optional<CellLayout> getRightCellLayout();

    public abstract void removeViewFromCellLayout(View v);

    public abstract void removeViewFromNearCellLayout(View view);

    public abstract CellLayout getCurrentDropLayout();

    public abstract void addPendingAddItemInfoToDesktop(PendingAddItemInfo pendingAddItemInfo, long container,
                                                        long screenId, int[] position);

    public abstract long findNextVacantScreenId(int[] position, ItemInfo itemInfo, boolean showOuterWorkspace);

    public abstract boolean addInScreen(View tempView, GridCell itemInfo);

    public abstract boolean addInScreen(GridCell itemInfo, boolean isAnimal);

    public abstract void refreshStkIcon(CellLayout parentCell, CellLayout.LayoutParams lp, View view);

    protected abstract void handleSingleIconDrop(CellLayout cellLayout, View view, ItemInfo checkTemplateItemInfo);

    /**
     * Subclasses override this. The base class is never in an animation state.
     */
    protected boolean isInAnimationState() {
        return false;
    }

    /**
     * Collects the visible hotseat icons that may shift to make room for the dragged icon. It
     * returns false, with the list emptied, when a dock-recent icon sits on the drag side or when
     * one more icon would exceed the dock maximum. Only the capacity failure also clears
     * mIsInsertIconToDock.
     */
    private boolean getProNeedMoveView(List<View> list, CellLayout hotseatCell, int itemCount) {
        int[] illegacyPos = {0, 0};
        // 收集需要移动的图标；添加新图标后超过dock栏允许的最大数量时返回false
        boolean supportPro = true;
        int[] recordHotseatX = new int[LauncherApplication.getDockMaxIconNum()];
        for (int j = 0; j < itemCount; j++) {
            View child = hotseatCell.getInnerChildAt(j);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() == View.VISIBLE && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams childLp = (CellLayout.LayoutParams) child.getLayoutParams();
                hotseatCell.cellToCenterPoint(childLp.cellX, 0, illegacyPos);
                /*存储元素的x坐标值*/
                recordHotseatX[j] = illegacyPos[0];
                /*位于拖拽位置一侧的dock最近使用图标不允许被移动，
                 *其余图标加入待移动列表*/
                if (isCheckDock(recordHotseatX[j])) {
                    // A non-BubbleTextView on the drag side neither blocks the insert nor joins
                    // the move list. supportPro is reassigned for each such icon, but the first
                    // false returns at once.
                    if (child instanceof BubbleTextView) {
                        supportPro = !((BubbleTextView) child).isDockRecent();
                    }
                } else {
                    list.add(child);
                }
                if (!supportPro) {
                    list.clear();
                    return false;
                }
            }
        }
        if (itemCount + 1 > LauncherApplication.getDockMaxIconNum()) {
            list.clear();
            mIsInsertIconToDock = false;
            return false;
        }
        return true;
    }

    private boolean isCheckDock(int iconX) {
        // In RTL, icons at or right of the drag center count as the drag side. Otherwise it is
        // icons at or left of it. An icon exactly at the center counts in both directions.
        if (mIsSupportedRtl) {
            return iconX >= mDragViewCenter[0];
        }
        return iconX <= mDragViewCenter[0];
    }

    /**
     * 检查给定的拖拽view和目标view，以决定是否需要创建用户文件夹。
     *
     * @return 如果目标view是快捷方式图标且不是卡片、拖拽项为应用、快捷方式或指定类型，并且距离满足条件，返回true
     */
    private boolean willCreateUserFolder(Object info, CellLayout target, int[] targetCell, float distance,
                                         boolean considerTimeout) {
        // Checked first, so a drag that is too far away never looks up the view under the target
        // cell.
        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }
        View dropOverView = null;
        if ((targetCell != null) && (target != null)) {
            dropOverView = target.getChildAt(targetCell[0], targetCell[1]);
        }

        if (DragUtils.isLayoutParamsInvalid(dropOverView)) {
            return false;
        }

        // Dropping back onto the dragged item's own cell never creates a folder.
        boolean hasntMoved = false;
        if (this.mDragInfo != null) {
            hasntMoved = dropOverView == this.mDragInfo.getCell();
        }

        // With considerTimeout, a folder is only created once an earlier hover has set
        // mIsCreateUserFolderOnDrop.
        if (hasntMoved || (considerTimeout && !mIsCreateUserFolderOnDrop)) {
            return false;
        }

        if (!(info instanceof ItemInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo) info;

        // Only the listed item types may merge with a shortcut. Form host views are refused even
        // when their tag is a ShortcutInfo.
        boolean isAllowDrop = dropOverView.getTag() instanceof ShortcutInfo;
        isAllowDrop = isAllowDrop && ((item.mItemType == 0) || (item.mItemType == 1)
                || (item.mItemType == 6) || (item.mItemType == 7) || (item.mItemType == 14));

        boolean isForm = dropOverView instanceof AbilityFormHostView;
        return isAllowDrop && !isForm;
    }

    /**
     * 确定是否将项目添加到已有的文件夹
     *
     * @param info 拖拽图标信息
     * @param targetLayout 目标布局
     * @param target target iconPosition
     * @param distance finger distance from target
     * @return 是否允许把拖拽图标放在这个文件夹上
     */
    private boolean willAddToExistingUserFolder(Object info, CellLayout targetLayout, int[] target, float distance) {
        if (targetLayout == null) {
            Logger.warn("Workspace", "willAddToExistingUserFolder target is null");
            return false;
        }
        // target must hold at least two entries, read as x then y. Only targetLayout is checked
        // for null.
        View dropOverView = targetLayout.getChildAt(target[0], target[1]);
        if (!isDistanceSatisfy(targetLayout, dropOverView, distance)) {
            return false;
        }
        if (DragUtils.isLayoutParamsInvalid(dropOverView)) {
            return false;
        }

        if (dropOverView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOverView;
            return fi.acceptDrop(info);
        }
        return false;
    }

    /**
     * 当拖拽图标位于文件夹上方时，判断是否满足条件以将其放入文件夹中。
     *
     * @param targetLayout 目标布局
     * @param dropOverView 拖拽图标所在位置的View
     * @param distance 手指距离目标中心的距离
     * @return 距离是否满足文件夹接受图标放入的条件
     */
    private boolean isDistanceSatisfy(CellLayout targetLayout, View dropOverView, float distance) {
        // Card folders accept a drop only while the drag view center lies inside the folder's
        // rect, and distance is ignored. A card folder whose tag is not a FolderInfo never
        // accepts.
        if (dropOverView instanceof CardFolder) {
            if (!(dropOverView.getTag() instanceof FolderInfo)) {
                return false;
            }
            CardFolder cardFolder = (CardFolder) dropOverView;
            FolderInfo info = (FolderInfo) dropOverView.getTag();
            Rect rect = targetLayout.getCardFolderPositionRect(info.getCellX(), info.getCellY(),
                    info.getSpanX(), cardFolder);
            return rect.contains((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
        } else {
            // For other views, a distance equal to the limit still qualifies.
            return Float.compare(distance, mMaxDistanceForFolderCreation) > 0 ? false : true;
        }
    }

    private void setFolderDescription(ShortcutInfo info1, ShortcutInfo info2, FolderIcon fi) {
        // The folder description uses the combined unread count of both merged shortcuts.
        Utilities.setContentDescriptionFolder(fi,
                info1.getUnreadCount() + info2.getUnreadCount(),
                fi.mInfo.getFolderShortcutCount(), mLauncher, fi.mInfo.mTitle);
    }

    /**
     * 拖拽完成时，对拖拽元素源布局进行重新排版
     * @param target 拖拽完成时所在的DragSource
     * @param object 拖拽元素信息
     */
    private void rearrangeWhenDropCompletedSuccess(View target, final DragObject object) {
        // Drops that land back on this workspace leave the source cell untouched here.
        if (target == this) {
            return;
        }
        if (mDragInfo == null || mDragInfo.getCell() == null) {
            return;
        }
        final View cell = mDragInfo.getCell();
        Object tag = cell.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }
        final ItemInfo info = (ItemInfo) tag;
        final boolean oldClonAppShortcut = CloneAppManager.getInstance().isOldClonAppShortcut(info);
        // When the rearrange is ignored, the dragged view stays in its layout. It is still
        // unregistered as a drop target below.
        if (!isNeedIgnoreRearrange(target, object, info, oldClonAppShortcut)) {
            CellLayout parentCell = getParentCellLayoutForView(cell);
            removeViewFromCellLayout(cell);
            // Items of type 4 are only removed. Other items close the gap only when dropped on a
            // DeleteDropTarget.
            if (info.mItemType != 4) {
                if (parentCell != null && (target instanceof DeleteDropTarget)) {
                    parentCell.rearrangeAfterRmItem(info.getScreenId(), info.getCellX(), info.getCellY(),
                            info.getContainer(), null);
                }
            }
        }
        if (cell instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) cell);
        }
    }

    /**
     * 是否可以忽略拖拽图标后的重新布局
     * @param target 拖拽目标所在View
     * @param object 拖拽信息
     * @param info 拖拽图标信息
     * @param oldClonAppShortcut 是否是老版本的克隆应用图标
     * @return isNeedIgnoreRearrange 是否忽略重新布局
     */
    private boolean isNeedIgnoreRearrange(View target, final DragObject object, ItemInfo info,
            boolean oldClonAppShortcut) {
        // 处理多选拖拽
        if (object.getIsDragMultiIcons() || (target instanceof QuickNavigationView)) {
            return true;
        }
        boolean isRemoveApp = (info != null && info.mItemType == 0)
                || oldClonAppShortcut;
        boolean isRemoveAppToTarget = target instanceof DeleteDropTarget && isRemoveApp;
        return isRemoveAppToTarget;
    }

    /**
     * 拖拽结束上报拖拽万象卡片结果
     *
     * @param object 拖拽信息
     * @param success 表示当前是否拖动成功
     */
    private void reportDragAbilityForm(final DragObject object, boolean success) {
        if (object == null) {
            return;
        }
        if (object.dragInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) object.dragInfo;
            // The result code is 1 on success and 2 on failure.
            int dragResult = 1;
            if (!success) {
                Logger.info("Workspace", "Failed to drag the form to the screen.");
                dragResult = 2;
            }
            DragSource dragSource = object.dragSource;
            // The source is checked in this order: card item view, form container, then the
            // manage-card flag. If none matches, nothing is reported.
            if (dragSource instanceof CardItemView) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 3);
            } else if (dragSource instanceof AbilityFormContainer) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 1);
            } else if (AbilityFormReporter.getIsDragFromManageCard()) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 2);
            }
        }
    }

    private void clearCellDragIcon() {
        // Only CellLayout pages are cleared. Other children are skipped.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                ((CellLayout) getChildAt(i)).clearTagCellInfo();
            }
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    private void handleWithStkIcon(CellLayout dropTargetLayout, View child) {
        if (child != null && child.getLayoutParams() instanceof CellLayout.LayoutParams && mIsDragStk) {
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) child.getLayoutParams();
            refreshStkIcon(dropTargetLayout, params, child);
            // Cleared after one refresh, so the stk icon is refreshed at most once per drag.
            mIsDragStk = false;
        }
    }

    /**
     * 图标拖拽松手后，恢复保存的滚动位置和page平移位置
     *
     * @param pageSize int.
     */
    public void resetFinalScrollForPageChange(int pageSize) {
        // A negative index skips both restores. A non-negative one restores the scroll even when
        // that child is not a CellLayout.
        if (pageSize >= 0) {
            setScrollX(mSavedScrollX);
            View cellLayout = getChildAt(pageSize);
            // 栅格布局恢复平移位置
            if (cellLayout instanceof CellLayout) {
                CellLayout mCellLayout = (CellLayout) cellLayout;
                mCellLayout.setTranslationX(mSavedTranslationX);
            }
        }
    }

    private void resetValueAfterDrop() {
        // Integer.MIN_VALUE marks that no down position is recorded, which matches the initial
        // field values.
        mAddToFormStackDownX = Integer.MIN_VALUE;
        mAddToFormStackDownY = Integer.MIN_VALUE;
    }

    public boolean isCurrentChildNoSpace() {
        return mIsCurrentChildOverSpace;
    }

    public boolean isCurrentDock() {
        return mIsDockCurrent;
    }

    public boolean isInsertSuccess() {
        return mIsInsertSuccess;
    }

    /**
     * True means the folder is kept rather than deleted.
     */
    public boolean isNotDeleteFolder() {
        return mIsReservedFolder;
    }

    public void setNotDeleteFolder(boolean notDeleteFolder) {
        mIsReservedFolder = notDeleteFolder;
    }

    public void setDragToOriginFolder(boolean isDragToOriginFolder) {
        mIsDragToOriginFolder = isDragToOriginFolder;
    }

    public boolean isDragToOriginFolder() {
        return mIsDragToOriginFolder;
    }

    public boolean isCreatingOrAddingFormStack() {
        // True while either a new form stack is being created or a form is being added to an
        // existing stack.
        return mIsAddingFormStack || mIsCreatingFormStack;
    }

    public boolean isCreatingFormCombination() {
        return mIsCreatingFormCombination;
    }

    public boolean isCreatingOrAddingFormCombination() {
        return mIsCreatingFormCombination || mIsAddingToFormCombination;
    }

    public boolean isCreatingOrAddingFormGroup() {
        return mIsAddingFormStack || mIsCreatingFormStack || mIsAddingToFormCombination || mIsCreatingFormCombination;
    }

    public void setOriginalDragView(View originalDragView) {
        mOriginalDragView = originalDragView;
    }

    public View getOriginalDragView() {
        return mOriginalDragView;
    }

    public void setCreateFormStack(boolean isCreatingFormStack) {
        mIsCreatingFormStack = isCreatingFormStack;
    }

    private void setAddingFormStack(boolean addingFormStack) {
        mIsAddingFormStack = addingFormStack;
    }

    /**
     * 重置创建或添加栈式卡片的临时状态
     */
    public void cleanFormStackTempState() {
        mIsCreatingFormStack = false;
        mIsAddingFormStack = false;
    }

    public void setCreateFormCombination(boolean creatingFormCombination) {
        mIsCreatingFormCombination = creatingFormCombination;
    }

    /**
     * 闹钟触发时重新排列布局，为拖拽视图腾出位置
     */
    private class ReorderAlarmListener implements OnAlarmListener {

        int spanX;

        int spanY;

        int minSpanX;

        int minSpanY;

        View child;

        DragView dragView;

        DragSource dragSource;

        ReorderAlarmListener(Spans minSpans, Spans spans, DragView dragged, View originalChild, DragSource ds) {
            minSpanX = minSpans.getSpanX();
            minSpanY = minSpans.getSpanY();
            spanX = spans.getSpanX();
            spanY = spans.getSpanY();
            child = originalChild;
            dragView = dragged;
            dragSource = ds;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            Spans spans = new Spans(spanX, spanY);
            // This nearest-area result is what gets recorded as the last reorder position.
            // createArea then replaces mTargetCell with a new array, so any earlier reference to
            // the old array no longer tracks it.
            mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                    spans, mDragTargetLayout);
            mLastReorderX = mTargetCell[0];
            mLastReorderY = mTargetCell[1];

            final int[] resultSpan = new int[2];
            Spans minSpans = new Spans(minSpanX, minSpanY);

            GridCell cell = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], spans);
            // The minimum spans let createArea fit a smaller area when the full span has no room.
            mTargetCell = mDragTargetLayout.createArea(cell, minSpans, mDragInfo, resultSpan, 0);

            // A negative cell from createArea means the dragged item does not fit, so the
            // temporary layout is reverted. resultSpan is still passed on to
            // visualizeDropLocation.
            if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
                // 可以在目标单元上布局视图
                if (mDragTargetLayout.isReorderSucess()) {
                    setDragMode(3);
                } else {
                    cleanupReorder(false);
                }
            } else {
                mDragTargetLayout.revertTempState();
            }

            boolean isCardForm = false;
            // Form cards dragged from any of these three sources are shown as card forms in the
            // drop preview.
            if ((dragSource instanceof CardItemView) || (dragSource instanceof CombinationCardItemView) ||
                    (dragSource instanceof AbsFormCombinationDragParentView)) {
                isCardForm = true;
            }
            final CellAndSpan dropTargetInfo = new CellAndSpan(mTargetCell[0], mTargetCell[1],
                    resultSpan[0], resultSpan[1]);
            final Point dragCenter = new Point((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
            Pair<Point, CellAndSpan> dropLocationPair = new Pair<>(dragCenter, dropTargetInfo);
            mDragTargetLayout.visualizeDropLocation(child, mDragOutline, dropLocationPair, dragView, isCardForm);
            announceDragReorder();
        }
    }

    /**
     * 闹钟触发时在目标单元格上显示创建文件夹的接受动画。
     */
    private class FolderCreationAlarmListener implements OnAlarmListener {

        CellLayout layout;

        int cellX;

        int cellY;

        int[] location;

        FolderCreationAlarmListener(CellLayout l, int cellX, int cellY, int[] location) {
            this.layout = l;
            this.cellX = cellX;
            this.cellY = cellY;
            this.location = location;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            // Created on the first alarm and reused for later hovers.
            if (mDragFolderRingAnimator == null) {
                mDragFolderRingAnimator = new FolderRingAnimator(mLauncher, null);
            }
            // The folder ring always covers a single 1x1 cell.
            CellAndSpan cellAndSpan = new CellAndSpan(cellX, cellY, 1, 1);
            mDragFolderRingAnimator.setCellAndSpan(cellAndSpan);
            mDragFolderRingAnimator.setCellLayout(layout);
            mDragFolderRingAnimator.setLocationOnScreen(location);
            mDragFolderRingAnimator.animateToAcceptState();
            layout.showContainerAccept(mDragFolderRingAnimator);
            // Clears the drag outline so it does not show next to the accept ring.
            layout.clearDragOutlines();
            setDragMode(1);
        }
    }

    /**
     * 闹钟触发时记录当前目标单元格位置。
     */
    private class SlideAlarmListener implements OnAlarmListener {

        @Override
        public void onAlarm(Alarm alarm) {
            // Snapshots mTargetCell as it is when the alarm fires.
            mLastSlideX = mTargetCell[0];
            mLastSlideY = mTargetCell[1];
        }
    }

    // 拖拽时并更新onDragOver
    private class OnDragOverRunnable implements Runnable {

        private final DragObject mDragObject;

        private OnDragOverRunnable(DragObject dragObject) {
            mDragObject = dragObject;
        }

        @Override
        public void run() {
            // The drag may have ended between posting and running, so onDragOver only runs while a
            // drag is still active.
            if (mDragController.isDragging()) {
                onDragOver(mDragObject);
            }
        }
    }

    private class FormGroupCreationAlarmListener implements OnAlarmListener {

        DragObject mDragObject;

        /**
         * This shadows the outer GridCell mDragInfo. Inside this listener it is the dragged
         * ItemInfo, and it stays null when dragInfo is not an ItemInfo.
         */
        ItemInfo mDragInfo;

        View mDragOverView;

        FormGroupCreationAlarmListener(DragObject dragObject) {
            mDragObject = dragObject;
            if (dragObject.dragInfo instanceof ItemInfo) {
                mDragInfo = (ItemInfo) dragObject.dragInfo;
            }
        }

        @Override
        public void onAlarm(Alarm alarm) {
            if (mDragInfo == null || mDragObject.dragView == null) {
                return;
            }
            // Reads mTargetCell when the alarm fires, not when the alarm was set, so the latest
            // drag-over target is used.
            mDragOverView = getDragOverView(mDragInfo, mDragTargetLayout, mTargetCell);
            if (mDragOverView == null) {
                return;
            }
            mFormRingAnimatorType = getRingAnimatorType(mDragInfo, mDragOverView);
            // -1 means the hovered view cannot form a group with the dragged item, and no ring is
            // shown.
            if (mFormRingAnimatorType == -1) {
                return;
            }
            if (mRingAnimatorController == null) {
                mRingAnimatorController = new FormGroupRingAnimatorController(mLauncher);
            }
            // The layout, drag view and hovered view must all be set before buildRingAnimator.
            // start then runs the animator that was just built.
            mRingAnimatorController
                    .setCellLayout(mDragTargetLayout)
                    .setDragView(mDragObject)
                    .setOverView(mDragOverView)
                    .buildRingAnimator();
            mRingAnimatorController.start(mFormRingAnimatorType);
            setCreateFormGroupTempValue(
                    mFormRingAnimatorType,
                    FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(mFormRingAnimatorType, mDragOverView,
                            mDragInfo),
                    mDragOverView);
        }
    }

    private static class DragIntoStackDropAnimation extends DefaultDropAnimation {

        @Override
        public Optional<Interpolator> getMoveAnimatorInterpolator() {
            // The move into a stack uses a spring interpolator with a 700 ms move duration.
            return Optional.of(new HwSpringInterpolator(1.2f, 1.2f));
        }

        @Override
        public long getMoveAnimatorDuration() {
            return 700;
        }
    }
}
