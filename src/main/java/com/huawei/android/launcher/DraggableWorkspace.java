package com.huawei.android.launcher;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.OneShotPreDrawListener;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.DropToFormCombinationAnimation;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormCombinationRingAnimator;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abstract base class that implements drag and drop.
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {
    private static final int ADJACENT_SCREEN_DROP_DURATION = 300;
    private static final int REORDER_TIMEOUT = 350;
    private static final int HOTSEAT_REORDER_TIMEOUT = 200;
    private static final long DELAY_ON_DRAG_OVER = 300;
    private static final int NOT_WORKSPACE_ICON = -1;

    private static final int CREATE_FORM_GROUP_TIMEOUT = 100;
    private static final int CRITICAL_CELL_NUM_X_CREATE_FOLDER = 5;
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    protected float mMaxDistanceForFolderCreation;
    protected float mMaxDistanceForFolderCreationFactor;
    protected float mMaxDistanceForFolderCreationFactor5;
    protected float mMaxHotseatDistanceForFolderCreationFactor;

    protected ViewParent mDragCellParent;
    protected DragController mDragController;
    protected CellLayout mDragTargetLayout = null;
    protected CellLayout mNearDragTargetLayout = null;
    protected CellLayout mDropToLayout = null;
    protected FolderIcon mDragOverFolderIcon = null;
    protected CellLayout mDragOverlappingLayout = null;
    protected Bitmap mDragOutline = null;
    protected boolean mIsDragOccurring = false;
    protected boolean mIsCreateUserFolderOnDrop = false;
    protected boolean mIsAddToExistingFolderOnDrop = false;
    protected boolean mIsFolderAnimation = false;
    protected boolean mIsDragStk = false;
    protected boolean mIsAnimatingViewIntoPlace = false;
    protected boolean mIsNeedAddScreenAfterScroll;
    protected int[] mTargetCell = new int[2];
    protected boolean mIsInsertSuccess = true;
    protected Handler mHandler = new Handler();
    protected GridCell mDragInfo;

    private final Alarm mSlideAlarm = new Alarm();
    private final Alarm mReorderAlarm = new Alarm();
    private final Alarm mFolderCreationAlarm = new Alarm();
    private final Alarm mFormGroupCreationAlarm = new Alarm();
    private FolderRingAnimator mDragFolderRingAnimator = null;
    private FormGroupRingAnimatorController mRingAnimatorController = null;
    private CellLayout mDragOverCellLayout = null;
    private float[] mDragViewCenter = new float[2];
    private SpringLoadedDragController mSpringLoadedDragController;
    private Runnable mOnDragOverRunnable;
    private final float[] mTempCellLayoutCenterCoordinates = new float[2];
    private final Matrix mTempInverseMatrix = new Matrix();
    private int mDragOverX = -1;
    private int mDragOverY = -1;
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    private int mLastSlideX = -1;
    private int mLastSlideY = -1;
    private boolean mIsInScrollArea = false;
    private boolean mIsDockCurrent = false;
    private boolean mIsInsertIconToDock = false;
    private boolean mIsReservedFolder = false;
    private boolean mIsCurrentChildOverSpace = false;
    private boolean mIsDragToOriginFolder = false;
    private int mDockSizeOnDragOver = 0;
    private View mOriginalDragView;
    private int mSavedScrollX;
    private float mSavedTranslationX;
    private AbilityFormStackGroup mStackGroup;
    private AbilityFormStackGroup mFormStackGroup;

    private boolean mIsResetHotseatDeferred;
    private boolean mIsFirstDragEnterHotSeat;

    private boolean mIsDragEnterHotSeat;

    private int mFormRingAnimatorType = NOT_WORKSPACE_ICON;

    private int mAddToFormStackDownX = Integer.MIN_VALUE;
    private int mAddToFormStackDownY = Integer.MIN_VALUE;
    private int mDragViewSourceCellX = NOT_WORKSPACE_ICON;

    private final Runnable mResetHotseatTask = () -> {
        if (mIsResetHotseatDeferred) {
            resetHotSeat();
            mIsResetHotseatDeferred = false;
        }
    };

    private FormStackInfo mStackInfo;
    private boolean mIsAddingFormStack;
    private boolean mIsCreatingFormCombination;
    private boolean mIsAddingToFormCombination;
    private boolean mIsCreatingFormStack;
    private View tempFormCombinationDragOverView;
    private CellAndSpan mTempCellAndSpanWhenCreateFormComb;

    /**
     * Used to inflate the Workspace from XML.
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     * @param defStyle The default style.
     */
    public DraggableWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used to inflate the Workspace from XML.
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     */
    public DraggableWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDrop(DragObject dragObject) {
        // Drop state is reset before the null check, so a null drag object still leaves no stale
        // flags from this drag.
        resetValueAfterDrop();
        if (dragObject == null) {
            return;
        }
        cancelAlarmOnDrop();
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);
        CellLayout dropTargetLayout = mDropToLayout;
        handleDropTargetOnDrop(dropTargetLayout, dragObject);

        final boolean isDragMultiIcons = dragObject.getIsDragMultiIcons();
        final ArrayList<ComponentName> multiIcons = new ArrayList<ComponentName>(8);
        // Drops from another source are finished by handleNotSameSource; everything below assumes
        // mDragInfo describes a cell owned by this workspace.
        if (dragObject.dragSource != this) {
            handleNotSameSource(dragObject, dropTargetLayout, isDragMultiIcons, multiIcons);
            return;
        }

        View cellView = mDragInfo == null ? null : mDragInfo.getCell();
        if (cellView == null) {
            return;
        }

        boolean hasMovedLayouts = false;
        boolean singleIconDrop = false;
        int screenIndex = -1;

        if (dropTargetLayout != null) {
            CellLayout sourceCellLayout = getParentCellLayoutForView(cellView);
            hasMovedLayouts = (sourceCellLayout != dropTargetLayout);
            boolean isHotseat = mLauncher.isHotseatLayout(dropTargetLayout);
            long container = isHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    : LauncherSettings.Favorites.CONTAINER_DESKTOP;

            // A negative target cell means no cell was found while dragging, so the item keeps its
            // original screen id.
            long targetScreenId = getScreenIdAndSetResetDock(dropTargetLayout, isHotseat,
                    (mTargetCell[0] < 0) ? mDragInfo.getScreenId() : getScreenIdByCellLayout(dropTargetLayout));

            /* compute mTargetCell */
            Spans findNearestVacantAreaParam = new Spans(mDragInfo.getSpanX(), mDragInfo.getSpanY());
            mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                    findNearestVacantAreaParam, dropTargetLayout);

            // Distance from the drag view center to the target cell
            float distance = mDragTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

            // The folder animation flag is only raised while folder and form-group handling may
            // take the drop, and is cleared again below if neither does.
            setDoFolderAnimation(true);

            /* add icon to folder */
            GridCellIndex targetParam = new GridCellIndex(mTargetCell[0], mTargetCell[1]).setContainer(container);
            // Folder handling is tried before form groups. Either one returning early skips
            // reportDragInfo, so those paths report on their own.
            boolean addIconToFolder = handleAddIconToFolder(dragObject, dropTargetLayout, cellView, distance, targetParam);
            if (addIconToFolder) {
                return;
            }

            boolean isAddFormToGroup = handleAddFormToGroupView(dragObject, dropTargetLayout, cellView, targetParam);
            if (isAddFormToGroup) {
                return;
            }

            setDoFolderAnimation(false);

            /* compute whether a icon has been occupied, if yes, to find nearest empty cell */
            if (!(dragObject.dragInfo instanceof ItemInfo)) {
                return;
            }
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            int[] spanInfo = new int[2];
            GridCell pos = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], findNearestVacantAreaParam);
            Spans minSpans = getMinSpans(itemInfo);
            // createArea returns negative coordinates when no area of at least minSpans fits;
            // spanInfo receives the spans actually used.
            mTargetCell = dropTargetLayout.createArea(pos, minSpans, mDragInfo, spanInfo, 1);

            singleIconDrop = (mTargetCell[0] >= 0) && (mTargetCell[1] >= 0);

            // apply the spans of the area that was found
            resetItemSpanXy(singleIconDrop, itemInfo, spanInfo);

            // A snap is only needed when the drop page lies outside the visible page group and the
            // target is not the hotseat; -1 tells the later handler that no snap happened.
            screenIndex = indexOfChild(dropTargetLayout);
            if ((getLeftmostVisiblePageForIndex(mCurrentPage) !=
                    getLeftmostVisiblePageForIndex(screenIndex)) && !isHotseat) {
                snapToPage(screenIndex);
            } else {
                screenIndex = -1;
            }

            // Multi-icon drops end here, so reportDragInfo is not reached for them.
            if (isDragMultiIcons) {
                handleMultiIconDrop(dropTargetLayout, container, cellView, dragObject, multiIcons);
                return;
            } else if (singleIconDrop) {
                addInScreen(dropTargetLayout, cellView, hasMovedLayouts, container, targetScreenId, itemInfo);
                addIntersectViewsInNearScreen(dropTargetLayout, container);
            } else {
                handleSingleIconDrop(dropTargetLayout, cellView, itemInfo);
            }
        }

        // This also runs when there was no drop target layout; singleIconDrop is then false and
        // screenIndex stays -1.
        if (!isDragMultiIcons) {
            handleSingleIconDrop(dragObject, dropTargetLayout, screenIndex, cellView, singleIconDrop);
        }

        reportDragInfo(dragObject);
    }

    /**
     * Widgets always keep their current spans. Other items may shrink to their minimum spans only
     * when both minimums are positive; a 2x2 item with a 1x1 minimum can then land in a 1x1 gap.
     */
    private Spans getMinSpans(ItemInfo itemInfo) {
        boolean isWidget = itemInfo instanceof LauncherAppWidgetInfo;
        Spans minSpans;
        if (itemInfo.mMinSpanX > 0 && itemInfo.mMinSpanY > 0 && !isWidget) {
            minSpans = new Spans(itemInfo.mMinSpanX, itemInfo.mMinSpanY);
        } else {
            minSpans = new Spans(itemInfo.getSpanX(), itemInfo.getSpanY());
        }
        return minSpans;
    }

    private void reportDragInfo(DragObject dragObject) {
        reportDragFolder(dragObject);
        reportDragFormCombination(dragObject);
        reportDragFormStack(dragObject);
        reportDragAbilityForm(dragObject, true);
    }

    /**
     * Views pushed aside by the drop are moved to the neighbouring screen only when a position was
     * found and came from that screen. The occupancy of the neighbour is then copied back so both
     * grids agree.
     */
    private void addIntersectViewsInNearScreen(CellLayout dropTargetLayout, long container) {
        if (dropTargetLayout == null || mNearDragTargetLayout == null) {
            return;
        }
        if ((mTargetCell[0] >= 0) && (mTargetCell[1] >= 0)) {
            boolean isFoundPositionFromNear = dropTargetLayout.isFoundPositionFromNear();
            if (!isFoundPositionFromNear) {
                return;
            }
            for (View view : dropTargetLayout.getNearIntersectingViews()) {
                addInNearScreen(mNearDragTargetLayout, view, container, getScreenIdByCellLayout(mNearDragTargetLayout));
            }
            dropTargetLayout.setNearGridOccupyStatus(mNearDragTargetLayout.getOccupy());
        }
    }

    private void reportDragFormStack(DragObject dragObject) {
        // Nothing is reported while the drag controller is deferring the drag, because the drop is
        // not final yet.
        if (dragObject.dragInfo instanceof FormStackInfo && !mDragController.isDeferringDrag()) {
            FormStackInfo stackInfo = (FormStackInfo) dragObject.dragInfo;
            AbilityFormReporterUtil.reportDragFormStack(getContext(), stackInfo);
        } else if (dragObject.dragSource instanceof FormStackEditSheet
                && dragObject.dragInfo instanceof ItemInfo) {
            // Drag from FormStackEditSheet to launcher, report the drag intent
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            AbilityFormReporterUtil.reportDragItemtoLauncher(getContext(), item);
        } else {
            Logger.info("Workspace", "no thing");
        }
    }

    private void reportDragFormCombination(DragObject dragObject) {
        if (dragObject.dragInfo instanceof FormCombinationInfo && !mDragController.isDeferringDrag()) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) dragObject.dragInfo;
            LauncherReporterUtils.reportDragFormCombination(getContext(), formCombinationInfo);
        }
    }

    /**
     * Spans are only written back when an area was found and its size differs, so a failed
     * placement never changes the item's size.
     */
    private void resetItemSpanXy(boolean isFindNearestVacantCell, ItemInfo itemInfo, int[] spanInfo) {
        if (!isFindNearestVacantCell || (spanInfo[0] == itemInfo.getSpanX() && spanInfo[1] == itemInfo.getSpanY())) {
            return;
        }
        itemInfo.setSpanX(spanInfo[0]).setSpanY(spanInfo[1]);
    }

    private boolean handleAddFormToGroupView(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        // The first handler that returns true consumes the drop, in this order: create a stack,
        // add to a stack, add to a combination, create a combination.
        if (handleCreateFormStackGroup(dragObject, dropTargetLayout, cellView, targetParam)) {
            return true;
        }
        if (handleAddToFormStackGroup(dragObject, dropTargetLayout, targetParam)) {
            return true;
        }
        if (handleAddToFormCombination(dragObject, dropTargetLayout, cellView, targetParam)) {
            return true;
        }
        return handleCreateFormCombination(dragObject, dropTargetLayout, cellView, targetParam);
    }

    private boolean handleAddToFormCombination(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        // Only the flag set during drag-over allows this path; without it the drop falls through
        // to the next handler.
        if (!mIsAddingToFormCombination || dragObject == null || dropTargetLayout == null || targetParam == null) {
            Logger.info("Workspace", "handleAddToFormCombination(), params is invalid");
            return false;
        }

        ItemInfo addItem = (ItemInfo) dragObject.dragInfo;
        int[] dropPos = { targetParam.getCellX(), targetParam.getCellY() };
        View dragOverView = getDragOverView(addItem, dropTargetLayout, dropPos);
        if (!(dragOverView instanceof FormCombinationGroupView) || !willAddToFormCombination(addItem, dragOverView)) {
            Logger.info("Workspace", "handleCreateFormCombination(), will not create Form combination");
            return false;
        }

        // Edit mode is left before the combination is rebuilt.
        if (mLauncher.isInEditMode()) {
            mLauncher.exitEditMode(false);
        }

        if (!(dragOverView.getTag() instanceof FormCombinationInfo)) {
            return false;
        }

        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return false;
        }

        FormCombinationInfo combinationInfo = (FormCombinationInfo) dragOverView.getTag();
        FormCombinationGroupView groupView = (FormCombinationGroupView) dragOverView;
        // The size before the drag-in is recorded on the old group view before the new combination
        // info replaces it.
        groupView.updateDragInCombinationBeforeSize(combinationInfo);
        addItem = (ItemInfo) dragObject.dragInfo;
        CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(combinationInfo, addItem);
        Map<ItemInfo, View> childrenAnimateViews;

        FormCombinationInfo formCombinationItem = createFormCombinationInfo(addItem, combinationInfo, dropTargetLayout,
                cellAndSpan);
        Optional<FormCombinationGroupView> inflatedCombinationView = createAnimateView(dropTargetLayout, cellAndSpan,
                formCombinationItem);
        FormCombinationGroupView inflatedView = inflatedCombinationView.orElse(null);
        if (inflatedView == null) {
            return false;
        }

        groupView.reportDragInFormCombination(addItem, formCombinationItem, true);

        // The animate views are read from the old group view before it is released and removed;
        // afterwards they could no longer be collected.
        childrenAnimateViews = combinationInfo.getGroupView().getChildrenAnimateViews();
        removeViewFromCellLayout(cellView);
        groupView.release();
        dropTargetLayout.removeView(dragOverView);
        Logger.info("Workspace",
                "handleAddToFormCombination: addItem=" + addItem + ", formCombinationItem=" + formCombinationItem);
        addChildToFormCombinationAnim(dragObject, formCombinationItem, dropTargetLayout, childrenAnimateViews);
        return true;
    }

    /**
     * Builds the replacement combination from the old children plus the added item. It reuses the
     * old id, so the new info overwrites the old entries in the id maps and takes its place in the
     * workspace item list.
     */
    private FormCombinationInfo createFormCombinationInfo(ItemInfo addItem, FormCombinationInfo combinationInfo,
            CellLayout dropTargetLayout, CellAndSpan cellAndSpan) {
        int toLayout = AbilityFormCalculator.getCombinationFormLayout(combinationInfo, addItem);
        FormCombinationInfo formCombinationItem = new FormCombinationInfo(toLayout);
        formCombinationItem.initTitle(
                Optional.ofNullable(combinationInfo.getDbTitle()).map(CharSequence::toString).orElse(""));
        formCombinationItem.setContainer(LauncherSettings.Favorites.CONTAINER_DESKTOP);
        // Child cells are recomputed for the target layout before the children are copied, so the
        // new info receives updated positions.
        DragUtils.updateChildCellAndSpan(toLayout, combinationInfo, addItem, dropTargetLayout.getOutLineCellXy());
        combinationInfo.getChildList().forEach(formCombinationItem::onItemAdded);
        formCombinationItem.onItemAdded(addItem);
        // A dynamic shortcut of item type 7 moving into a combination counts as one more pinned
        // use of its shortcut key.
        if (addItem.getItemType() == 7
                && addItem instanceof ShortcutInfo
                && DynamicIconManager.isDynamicIcon((ShortcutInfo) addItem)) {
            ModelWriter.incrementPinnedShortcutCount(ShortcutKey.fromItemInfo(addItem), true);
        }
        formCombinationItem.setScreenId(combinationInfo.getScreenId())
                .setCellX(cellAndSpan.getCellX())
                .setCellY(cellAndSpan.getCellY());
        // The id must be set before the model maps are keyed by it below.
        formCombinationItem.setId(combinationInfo.getId());
        LauncherModel.getFormCombinations().put(combinationInfo.getId(), formCombinationItem);
        LauncherModel.getItemsIdMap().put(combinationInfo.getId(), formCombinationItem);
        // The old info is removed before the new one is added, so the list never holds both.
        LauncherModel.getWorkspaceItems().remove(combinationInfo);
        LauncherModel.getWorkspaceItems().add(formCombinationItem);
        return formCombinationItem;
    }

    private void addChildToFormCombinationAnim(DragObject dragObject, FormCombinationInfo formCombinationItem,
            CellLayout dropTargetLayout, Map<ItemInfo, View> childrenAnimateViews) {
        final FormCombinationGroupView groupView = formCombinationItem.getGroupView();
        // This runs when the drag view's animation finishes, or at once when no child needs to
        // animate. The drag layer's combination flag is only set for the duration of the final
        // placement.
        Runnable endAction = () -> {
            mLauncher.getDragLayer().setIsAddToFormCombination(mIsAddingToFormCombination);
            clearFormCombinationTempStatus();
            AnimatorConfig config = getAnimatorConfig(formCombinationItem, groupView, dragObject, dropTargetLayout);
            config.setIsUseOriginalPosition(true);
            if (mLauncher instanceof HwLauncher) {
                ((HwLauncher) mLauncher).setInCombinationFormAnimation(true);
            }
            mLauncher.getDragLayer().dropChildViewToAvailableArea(groupView, config,
                formCombinationItem, null);
            mLauncher.getDragLayer().setIsAddToFormCombination(false);
        };
        // With nothing to animate, the final placement runs straight away and no ring animation is
        // played.
        if (childrenAnimateViews.isEmpty()) {
            endAction.run();
            return;
        }

        Optional<FormCombinationRingAnimator> formCombinationRingAnimator = getFormCombinationRingAnimator(
                dropTargetLayout);
        // Outer rings are cleared before the combination ring animation is started on the content
        // view.
        dropTargetLayout.clearContainerOuterRings();

        final DragView dragView = dragObject.dragView;
        Logger.info("Workspace", "addChildToFormCombinationAnim");
        List<Pair<View, View>> childPairs = formCombinationItem.getChildList().stream()
                .map(childInfo -> genChildPair(groupView.getAllChildren(), childrenAnimateViews, childInfo, dragView))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        View contentView = groupView.getContentView();
        // The animations wait for the next pre-draw so the new group view has been laid out and
        // the target child positions are measured.
        OneShotPreDrawListener.add(contentView, () -> {
            for (Pair<View, View> childPair : childPairs) {
                View animView = childPair.first;
                animView.bringToFront();
                // Only the dragged view's animation carries endAction; existing children animate
                // with no end action, so endAction runs once per drop.
                if (animView == dragView) {
                    new DropToFormCombinationAnimation().animateViewIntoPosition(dragObject,
                            childPair.second,  groupView.getDropLayout(), endAction);
                } else {
                    new DropToFormCombinationAnimation().animateViewIntoPosition(
                        Launcher.getLauncher().getDragLayer(), animView, childPair.second, groupView.getFormLayout(),
                        null);
                }
            }

            formCombinationRingAnimator.ifPresent(
                    ringAnim -> playCombinationRingAnim(contentView, ringAnim,
                            DropToFormCombinationAnimation.getDropAbilityAnimDuration()));
        });
    }

    // Pairs the view that animates (existing child view or the drag view) with its target child view
    private Optional<Pair<View, View>> genChildPair(Map<ItemInfo, View> targetChildViews,
            Map<ItemInfo, View> childrenAnimateViews, ItemInfo childInfo, DragView dragView) {
        View targetChildView = targetChildViews.get(childInfo);
        if (targetChildView == null) {
            return Optional.empty();
        }
        View animView = childrenAnimateViews.get(childInfo);
        if (animView == null) {
            return Optional.of(new Pair<View, View>(dragView, targetChildView));
        } else {
            return Optional.of(new Pair<View, View>(animView, targetChildView));
        }
    }

    private boolean handleCreateFormCombination(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        // Creating a combination is turned off entirely by this feature flag.
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info("Workspace", "form combination feature is not enable");
            return false;
        }
        // Only the flag set during drag-over allows this path.
        if (!isCreatingFormCombination() || dragObject == null || dropTargetLayout == null || targetParam == null) {
            Logger.info("Workspace", "handleCreateFormCombination(), params is invalid");
            return false;
        }

        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return false;
        }

        ItemInfo addItem = (ItemInfo) dragObject.dragInfo;
        int[] dropPos = { targetParam.getCellX(), targetParam.getCellY() };
        View dragOverView = getDragOverView(addItem, dropTargetLayout, dropPos);
        if (dragOverView == null || !willCreateFormCombination(addItem, dragOverView)) {
            Logger.info("Workspace", "handleCreateFormCombination(), will not create Form combination");
            return false;
        }

        Object itemInfo = dragOverView.getTag();
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        // Edit mode is left before the form host view is replaced.
        mLauncher.exitEditMode(false);
        removeViewFromCellLayout(cellView);
        View dragOverAnimateView = null;
        if (dragOverView instanceof AbilityFormHostView) {
            dragOverAnimateView = createDragOverAnimateView((AbilityFormHostView) dragOverView).orElse(null);
            dragOverAnimateView.setTag(itemInfo);
        }
        dropTargetLayout.removeView(dragOverView);
        LauncherAbilityFormInfo dragOverFormInfo = (LauncherAbilityFormInfo) itemInfo;
        CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(dragOverFormInfo, addItem);
        FormCombinationInfo formCombinationItem = createFormCombinationInfo(addItem, dropTargetLayout, dragOverView,
                cellAndSpan);
        FormCombinationGroupView formCombinationGroupView = createAnimateView(dropTargetLayout, cellAndSpan,
                formCombinationItem).orElse(null);
        addCreateFormCombinationAnim(dragObject, formCombinationGroupView, formCombinationItem, dropTargetLayout,
                dragOverAnimateView);
        LauncherReporterUtils.reportCreatFormCombination(getContext(), addItem, dragOverFormInfo, formCombinationItem);
        // The data service is told about the stack and combination changes after the new
        // combination has been created and reported.
        notifyStackAndCombinationsOfflineToDs();
        return true;
    }
}
