/*
 * Lets the user drag child cards within a combination card on the workspace, drag items in from
 * outside it, and drag children out of it. It acts as drop target, drag listener and drag source
 * at once. beginDragShared hides a child and starts the drag. onDragEnter caches the workspace's
 * drag data and outline. onDragOver either highlights a free cell or schedules a delayed reorder
 * through ReorderAlarmListener. acceptDrop checks item type and room, then onDrop places the item
 * through either the internal (reorder) path or the external (new child view) path. onDragExit
 * removes a child that leaves, and onDropCompleted reports the result and restores a failed drag.
 * The callbacks share scratch state, chiefly mTargetCell and mDragViewVisualCenter, and subclasses
 * supply child lookup and creation, resizing, removal callbacks and the form layout.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragUtils;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.DropToFormCombinationAnimation;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * Drag parent view of a form combination.
 *
 */
public abstract class AbsFormCombinationDragParentView extends LinearLayout
    implements DropTarget, DragController.DragListener, DragSource {
    private static final String TAG = "AbsFormCombinationDragParentView";

    /**
     * Milliseconds the reorder alarm waits in onDragOver before ReorderAlarmListener shifts
     * children, so a pointer resting on an occupied cell for 350 ms triggers a reorder there.
     */
    private static final long REORDER_DELAY = 350;

    /**
     * Scratch pair filled by mDragLayer.getLocationInDragLayer in beginDragShared with the dragged
     * child's x and y in drag-layer coordinates.
     */
    protected final int[] mTempXY = new int[2];

    /**
     * Pixel padding around drag bitmaps and outlines, read from resources in initParamsForDrag;
     * beginDragShared also subtracts it, scaled and halved, from the initial drag y.
     */
    protected int mDragBitmapPadding = 0;

    /**
     * Horizontal mark offset handed to the icon helper in beginDragShared; it stays 0 here unless
     * a subclass sets it.
     */
    protected int mMarkIconOffsetX = 0;

    /**
     * Vertical mark offset; besides going to the icon helper, it is subtracted, scaled and halved,
     * from the initial drag-layer y.
     */
    protected int mMarkIconOffsetY = 0;

    /**
     * DragLayer which contains current dragged view.
     */
    protected DragLayer mDragLayer;

    /**
     * DragController used for controller drag process, including drag-in, drag-out, drop and so on.
     */
    protected DragController mDragController;

    /**
     * Bitmap which used in draw outline of view when user start drag.
     */
    protected Bitmap mDragOutline;

    /**
     * Description of formtype, such as with group, stack or replacement card.
     */
    protected String mFormTypeDescription;

    /**
     * Which item has been dragged out from formCombination.
     */
    protected ItemInfo mItemDraggedOut;

    /**
     * Save the spans before resize for reporting and canceling.
     */
    protected Spans mFormCombSpanBeforeResize =
        new Spans();

    /**
     * Save the cell xy which item is dragged from formCombination.
     */
    protected int[] mDraggedOutItemLocation = new int[2];

    /**
     * true: this composite card is removed from workspace, no longer being used, false: normal
     */
    protected boolean isRemoving = false;

    /**
     * Animates a dropped view into its grid cell on both the internal and the external drop path.
     */
    private final DropToFormCombinationAnimation mDropAnimation =
        new DropToFormCombinationAnimation();

    /**
     * Target cell (x, y) shared by findNearestArea, performReorder, the announcements and the
     * alarm. A negative coordinate means no place was found. Every drag callback overwrites it, so
     * it only reflects the latest computation.
     */
    private final int[] mTargetCell = new int[2];

    /**
     * Centre of the drag view, first in this view's coordinates and then mapped into mDropLayout's
     * by mapPointFromSelfToChild. The reorder alarm reads whatever value the last callback stored
     * here.
     */
    private float[] mDragViewVisualCenter = new float[2];

    /**
     * Last close-to-border text; a border is not announced again while the drag stays at that
     * border.
     */
    private String mLastAnnounceContentForCloseToBorder;

    /**
     * Inner grid found in onFinishInflate; every placement, highlight and reorder call in this
     * class goes to it.
     */
    private FormCombinationCellLayout mDropLayout;

    /**
     * Workspace drag cell captured on drag enter. While it is set, getSpanXy prefers its spans
     * over the item's own.
     */
    private GridCell mDragInfo;

    /**
     * Original drag view from the workspace, passed to the grid as the view whose own cells do not
     * count as occupied; cleared on drag exit.
     */
    private View mLongClickedView;

    /**
     * Combination data taken from the view tag in onAttachedToWindow; null until then.
     */
    private FormCombinationInfo mCombinationInfo;

    /**
     * Column last announced on hover; -1 means nothing has been announced, so the first hover of a
     * new item always speaks.
     */
    private int mDragOverX = -1;

    /**
     * Row last announced on hover, paired with mDragOverX.
     */
    private int mDragOverY = -1;

    /**
     * When true, drags exiting this view keep their child, and the accessibility texts use the
     * temp-edit wording.
     */
    private boolean isTempEditMode = false;

    /**
     * Child hidden by beginDragShared. onDragExit only removes a child while this is non-null, and
     * releaseDataWhenDragExit clears it.
     */
    private View mDragView;

    /**
     * Counter that is only incremented and read through the public accessors below.
     */
    private int mEnterTempEditCount = 0;

    /**
     * Delays reordering while a drag hovers over an occupied cell; it is cancelled on drop and on
     * exit.
     */
    private final Alarm mReorderAlarm = new Alarm();

    /**
     * Cell where the last reorder ran, so onDragOver schedules no second reorder for the same
     * cell; cleanupReorder resets it to (-1, -1).
     */
    private final int[] mLastReorderCell = new int[2];

    /**
     * Constructor of AbsFormCombinationDragParentView
     *
     * @param context context
     * @param attrs attrs
     */
    public AbsFormCombinationDragParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content description changes wording in temp edit mode, so it is rebuilt here;
     * postInvalidate lets the redraw be requested from any thread.
     */
    public void setTempEditMode(boolean isTempEditMode) {
        this.isTempEditMode = isTempEditMode;
        setAnnounceContentDescription();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view forgets temp edit mode, so a reattached one starts in the normal state.
        isTempEditMode = false;
    }

    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete,
        boolean success) {
        // Whatever the result, the workspace's drag outline and other-source drag view set up for
        // this drag are cleared.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null) {
            Launcher.getLauncher().getWorkspace().setDragOutline(null);
            Launcher.getLauncher().getWorkspace().setDragViewFromOtherSource(null);
        }
        // Reports only for cancelled item drags or drops on the workspace. cancelType is 0 on
        // success, 1 on a cancelled failure and -1 on any other failure.
        if ((dragObject.dragInfo instanceof ItemInfo && dragObject.getIsCancelled())
            || target instanceof Workspace) {
            int cancelType = success ? 0 : (dragObject.getIsCancelled() ? 1 : -1);
            LauncherReporterUtils.reportDragOutFromFormCombination(success,
                (ItemInfo) dragObject.dragInfo,
                mCombinationInfo, mFormCombSpanBeforeResize, cancelType);
        }
        // Successful drops were already placed by their target, so only failures are recovered.
        if (success) {
            // if drop to workspace,do nothing, if drop to formCombination, also do nothing
            return;
        }
        // A failed drag either shows the hidden child again or animates the drag view to a free
        // area.
        recoverDragItem(dragObject);
    }

    /**
     * If cancel drag operation, need modify child icon clear state.
     *
     * @param dragObject dragObject
     */
    private void recoverDragItem(DragObject dragObject) {
        // The child is null when the drag did not start here or the item is no longer a child. In
        // that case, or while this combination is being removed, the drag view is animated to a
        // free workspace area instead of reshowing a child.
        View dragItem = findChildByDragObject(dragObject);
        if (dragItem == null || isRemoving) {
            Logger.warn(TAG, "onDropCompleted: failed, animateDropToAvailableArea, cancel="
                + dragObject.getIsCancelled());
            animateDropToAvailableArea(dragObject);
        } else {
            // Undoes the INVISIBLE set in beginDragShared.
            dragItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner grid is looked up once, and the drag callbacks below use it directly.
        mDropLayout = findViewById(R.id.form_combination_celllayout);
        initParamsForDrag();
    }

    @Override
    protected void onAttachedToWindow() {
        // The combination's data comes from the view tag. Its spans are snapshotted so later
        // reports can compare against the size before any resize.
        Object tag = this.getTag();
        if (tag instanceof FormCombinationInfo) {
            mCombinationInfo = (FormCombinationInfo) tag;
            //save the spans info before resize, for report and cancel
            mFormCombSpanBeforeResize.setSpanX(mCombinationInfo.getSpanX())
                .setSpanY(mCombinationInfo.getSpanY());
        }
        // Runs once mCombinationInfo is known, because setAnnounceContentDescription returns early
        // while it is null.
        setAnnounceContentDescription();
        super.onAttachedToWindow();
    }

    private void initParamsForDrag() {
        // Padding is read even without a Launcher. The drag layer and controller then stay null,
        // and registerDragParams and unRegisterDragParams do nothing.
        mDragBitmapPadding = getResources().getDimensionPixelSize(R.dimen.drag_bitmap_padding);
        if (Launcher.getLauncher() == null) {
            return;
        }
        mDragLayer = Launcher.getLauncher().getDragLayer();
        mDragController = Launcher.getLauncher().getDragController();
    }

    /**
     * Register this view as drag listener and drop target.
     */
    protected void registerDragParams() {
        // Without a controller from initParamsForDrag there is nothing to register with.
        if (mDragController == null) {
            return;
        }
        // This view is registered both to hear drag start and end and to be offered drops; the
        // listener callbacks onDragStart and onDragEnd are empty here.
        mDragController.addDragListener(this);
        mDragController.addDropTarget(this);
    }

    /**
     * Unregister this view as drag listener and drop target.
     */
    protected void unRegisterDragParams() {
        if (mDragController == null) {
            return;
        }
        mDragController.removeDragListener(this);
        mDragController.removeDropTarget(this);
    }

    /**
     * judge composite is enable to drop composite card
     *
     * @return composite card is enable to drop.
     */
    @Override
    public boolean isDropEnabled() {
        // The cheap state checks run first. A drop is then allowed only for item drags outside
        // combination edit whose overlap lies within the allowed bounds and that either qualify as
        // a large form or find enough free cells.
        if (!isDropEnable() || isRemoving) {
            return false;
        }
        DragObject dragObj = mDragController.getDragObject();
        // A non-item drag or a missing drag view can never drop here.
        if (dragObj == null || !(dragObj.dragInfo instanceof ItemInfo) || dragObj.dragView == null) {
            return false;
        }

        // While a combination is being edited, no combination accepts drops.
        if (FormContainerDragHelper.isInCombinationEdit()) {
            return false;
        }

        // The drag view's hit rect is only used to detect the empty case below.
        Rect bound = new Rect();
        dragObj.dragView.getHitRect(bound);
        // an empty hit rect is accepted in temp edit mode
        if (bound.isEmpty() && isTempEditMode) {
            return true;
        }

        ItemInfo dragItem = (ItemInfo) dragObj.dragInfo;
        // Rejects drags whose overlap with this view is too small, or large enough for a stack
        // instead.
        if (!isAreaSatisfiedForCombination(mCombinationInfo, dragItem, dragObj.dragView, this)) {
            return false;
        }

        // For example, a 2x2 item needs at least 4 remaining cells, unless it is already a child
        // or isLargeForm holds.
        return isLargeForm(dragItem) || hasVacantCells(dragItem);
    }

    /**
     * True only when this combination's form layout is 4, the dragged item is not this combination
     * itself, and the item's layout is not 4. That layout is read only from combination or
     * ability-form items; for other items it counts as 0.
     */
    private boolean isLargeForm(ItemInfo dragItem) {
        int dragItemFormLayout = 0;
        if (dragItem instanceof IFormLayout
            && (dragItem instanceof FormCombinationInfo
            || dragItem instanceof LauncherAbilityFormInfo)) {
            dragItemFormLayout = ((IFormLayout) dragItem).getFormLayout();
        }
        return dragItem != mCombinationInfo && dragItemFormLayout != 4
            && getFormLayout() == 4;
    }

    /**
     * judge  composite card has vacant cells left
     *
     * @param dragItem dragItem
     * @return composite card has vacant cells left of dragItem type
     */
    public boolean hasVacantCells(ItemInfo dragItem) {
        // An item that is already a child always passes, because moving it reuses its own cells.
        // Otherwise its area spanX * spanY must not exceed the remaining cells, so a 2x1 item fits
        // when 2 or more cells remain.
        return getChildByItemInfo(dragItem).orElse(null) != null
            || (dragItem.getSpanX() * dragItem.getSpanY() <= mCombinationInfo.getRemainCells());
    }

    private boolean isAreaSatisfiedForCombination(IFormLayout combInfo, ItemInfo dragItem,
        DragView dragView, View recognizeView) {
        // Item type 9 is the stack condition for items that are not ability forms.
        boolean isTypeStack = dragItem.getItemType() == 9;
        boolean isFormStack = dragItem instanceof LauncherAbilityFormInfo
            && RoPropConstant.isSupportFormStack()
            && combInfo.getFormLayout() == ((LauncherAbilityFormInfo) dragItem).getFormLayout();
        // For ability-form items, a stack is possible only when stacks are supported and the
        // item's form layout equals the combination's.
        boolean isBigFormStack = dragItem instanceof LauncherAbilityFormInfo ? isFormStack : isTypeStack;

        // Overlap share of the drag view over this view, compared against the two minimum shares
        // below.
        float draggedOutCardCover = DragUtils.getOverlapAreaPercent(dragView, recognizeView);
        float formCombMinPercent = DragUtils.getCreateFormCombPercent(dragItem,
            combInfo.getFormLayout());
        float formStackMinPercent = DragUtils.getCreateFormStackPercent(combInfo);

        // When a stack is possible, the overlap must lie strictly between the combination minimum
        // and the stack minimum. With bounds of 0.3 and 0.6, an overlap of 0.5 passes and 0.7
        // fails. Otherwise only the lower bound applies.
        return isBigFormStack ? Float.compare(draggedOutCardCover,
            formStackMinPercent) < 0
            && Float.compare(draggedOutCardCover, formCombMinPercent) > 0
            : Float.compare(draggedOutCardCover, formCombMinPercent) > 0;
    }

    /**
     * judge composite card can enable to use
     *
     * @return composite card can enable to use
     */
    private boolean isDropEnable() {
        // Drops are refused while a combination is being created or added, in edit mode, without
        // tagged data, for any container other than -100, or off the current page.
        if (mDragController == null || Launcher.getLauncher() == null
            || Launcher.getLauncher().getWorkspace() == null) {
            return false;
        }
        if (Launcher.getLauncher().getWorkspace().isCreatingOrAddingFormCombination()) {
            return false;
        }
        if (Launcher.getLauncher().isInEditMode()) {
            return false;
        }
        Object tag = this.getTag();
        if (!(tag instanceof FormCombinationInfo)) {
            return false;
        }
        // Only combinations whose container id is -100 accept drops.
        if (((FormCombinationInfo) tag).getContainer() != -100L) {
            return false;
        }
        return isInCurrentScreen();
    }

    /**
     * Whether the cell layout holding this view is the current page of workspace.
     *
     * @return true: can support drag operation, false: can't support drag operation.
     */
    protected boolean isInCurrentScreen() {
        //judge the composite card whether is in the current screen
        CellLayout layout =
            Optional.of(this).map(View::getParent).map(ViewParent::getParent)
                .orElse(null) instanceof CellLayout
                ? (CellLayout) Optional.of(this).map(View::getParent).map(ViewParent::getParent)
                .orElse(null)
                : null;
        // The grandparent of this view must be a CellLayout for the view to count as on screen.
        boolean isInCurrentScreen = false;
        // A missing grandparent, or one that is not a CellLayout, means off screen.
        if (layout == null) {
            return false;
        }

        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return false;
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        CellLayout currentLayout = null;
        // With only a left page present, that page must be the grandparent; with both pages
        // present, either page matches. In any other case the result stays false.
        if (!workspace.getRightCellLayout().isPresent() && workspace.getLeftCellLayout()
            .isPresent()) {
            currentLayout = workspace.getLeftCellLayout().get();
            isInCurrentScreen = currentLayout == layout ? true : false;
        } else if (workspace.getLeftCellLayout().isPresent() && workspace.getRightCellLayout()
            .isPresent()) {
            isInCurrentScreen = workspace.getLeftCellLayout().get() == layout
                || workspace.getRightCellLayout().get() == layout;
        }
        return isInCurrentScreen;
    }

    @Override
    public void onDrop(DragObject dragObject) {
        Logger.info(TAG, "onDrop");
        //cancel reorder when drop composite card
        mReorderAlarm.cancelAndClear();
        // The alarm is cancelled first, so a pending reorder cannot move children after the drop.
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }
        /*
         * Check whether this drag result is from dragging inside of formcombination or drag from outside.
         * If we find there is a child item is same as this item info, then recognized this drag result from
         * dragged inside of formcombination, or it's from outside.
         */
        ItemInfo dragItem = (ItemInfo) dragObject.dragInfo;
        // findChildByDragObject returns a child only when this view is the drag source, so a drag
        // from another combination always takes the external path.
        View dragView = findChildByDragObject(dragObject);
        if (dragView == null) {
            // A child of another combination, kept there until its drop, leaves it first (as a drag out of it does).
            if (dragObject.dragSource instanceof FormCombinationGroupView && dragObject.dragSource != this) {
                ((FormCombinationGroupView) dragObject.dragSource).removeDraggedOutItem(dragItem);
            }
            // The item is not a child here, so a new view is built and placed.
            onDropExternal(dragItem, dragObject);
        } else {
            // The item is already a child, so its existing view is moved.
            onDropInternal(dragView, dragItem, dragObject);
        }
    }

    /**
     * When drag item is from outside.
     *
     * @param dragItem dragItem
     * @param dragObject dragObject
     */
    private void onDropExternal(ItemInfo dragItem, DragObject dragObject) {
        // The subclass builds the new child. If it cannot, nothing is placed, reported or
        // announced.
        View dragSourceView = generateChildView(dragItem, true).orElse(null);
        if (dragSourceView == null) {
            return;
        }
        // The item is stored as the tag, which announcePositionDropped reads for ability forms.
        dragSourceView.setTag(dragItem);

        // The drop point is computed in this view's coordinates and then mapped into the grid's
        // space before any cell search.
        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
            mDragViewVisualCenter);
        mapPointFromSelfToChild(mDropLayout, mDragViewVisualCenter, null);
        // The span may be narrowed by getSpanXy, and the minimum spans let the grid shrink the
        // item.
        CellAndSpan cellAndSpan = generateCellAndSpanForReorder(dragItem);

        Logger.dbg(TAG, "dropToCellLayout cellAndSpan:" + cellAndSpan);
        // findNearestArea seeds mTargetCell. performReorder with mode 2 may then shift children
        // and rewrite it, and a negative result falls back to the cell in the view's own
        // CellLayoutParams.
        findNearestArea(mDragViewVisualCenter, dragItem.getSpanX(), dragItem.getSpanY(), mDropLayout,
            mTargetCell);
        int[] direction = new int[2];
        mDropLayout.performReorder(cellAndSpan, dragSourceView, mTargetCell, direction, 2);
        if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
            resetTargetCellWithChild(dragSourceView);
        }

        Logger.info(TAG,
            "onDropExternal: targetCell=(" + mTargetCell[0] + ", " + mTargetCell[1] + ")");

        //add into formCombinationGroup
        GridCell gridCell = new GridCell();
        // The span comes from cellAndSpan, so it can differ from the item's own spans, for example
        // the sub-card width from getSpanXy.
        gridCell.setCell(dragSourceView);
        gridCell.setCellX(mTargetCell[0]);
        gridCell.setCellY(mTargetCell[1]);
        gridCell.setSpanX(cellAndSpan.getSpanX());
        gridCell.setSpanY(cellAndSpan.getSpanY());
        // An item dragged out of this combination and dropped back at the cell it left counts as a
        // reorder, reported as 3 instead of 0.
        boolean isReorder = (dragItem == mItemDraggedOut
            && (Arrays.equals(mDraggedOutItemLocation, mTargetCell)));
        int reportValue = isReorder ? 3 : 0;
        // The view is added at the target cell, then marked as dropped and measured so it has a
        // size before the drop animation runs.
        addIntoFormCombinationGroup(mDropLayout, gridCell);
        mDropLayout.onDropChild(dragSourceView);
        mDropLayout.getCellViewContainer().measureChild(dragSourceView);
        // The animation is told whether the drag started in this view.
        mDropAnimation.animateViewIntoPosition(dragObject, dragSourceView, mDropLayout,
            dragObject.dragSource == this, null);
        LauncherReporterUtils.reportDragInFormCombination(dragItem, mCombinationInfo,
            mFormCombSpanBeforeResize, true,
            reportValue);
        // The announcement uses the drag-in wording with a 1-based row and column.
        announcePositionDropped(dragSourceView, true);
    }

    /**
     * When drag item is from inside, reorder current formCombination child items.
     *
     * @param dragView dragView
     * @param dragItem dragItem
     * @param dragObject dragObject
     */
    private void onDropInternal(View dragView, ItemInfo dragItem, DragObject dragObject) {
        // The drop point is mapped into grid space the same way as in onDropExternal.
        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
            mDragViewVisualCenter);
        mapPointFromSelfToChild(mDropLayout, mDragViewVisualCenter, null);
        findNearestArea(mDragViewVisualCenter, dragItem.getSpanX(), dragItem.getSpanY(), mDropLayout,
            mTargetCell);
        // The reorder must settle mTargetCell before the item's cell is overwritten below.
        finishReorder(dragView, dragItem);
        Logger.info(TAG,
            "onDropInternal: targetCell=(" + mTargetCell[0] + ", " + mTargetCell[1] + ")");

        // Despite its name, the pair holds the item's previous cell x and y, which the reorder
        // report receives.
        Pair<Integer, Integer> oldSpan = new Pair<>(dragItem.getCellX(), dragItem.getCellY());
        dragItem.setCellX(mTargetCell[0]);
        dragItem.setCellY(mTargetCell[1]);
        // The view's layout params are made to match the new cell so the grid lays the view out
        // there.
        updateChildItemToView(dragItem, dragView);

        // The child positions are written to the database first, and then the view's cells are
        // marked taken in the grid.
        mCombinationInfo.updateChildInfoToDb();
        mDropLayout.markCellsAsOccupiedForView(dragView);
        //update the spans info after reorder, for report and delete
        mFormCombSpanBeforeResize.setSpanX(mCombinationInfo.getSpanX())
            .setSpanY(mCombinationInfo.getSpanY());

        // Once the animation ends, the combination may resize, the reorder is reported against the
        // snapshot, and the snapshot is refreshed so the next report starts from the new size.
        mDropAnimation.animateViewIntoPosition(dragObject, dragView, mDropLayout, true, () -> {
            resizeIfNeedAfterChildRemoved(mCombinationInfo, true);
            LauncherReporterUtils.reportDragReorderInTempEditMode(getContext(), mCombinationInfo,
                dragItem, oldSpan,
                mFormCombSpanBeforeResize);
            mFormCombSpanBeforeResize.setSpanX(mCombinationInfo.getSpanX())
                .setSpanY(mCombinationInfo.getSpanY());
        });

        // Internal drops use the row and column wording for the announcement.
        announcePositionDropped(dragView, false);
    }

    /**
     * Reorder mode 2 moves other children aside for dragView. When it fails, the view's current
     * cell becomes the target, so the item stays in place.
     */
    private void finishReorder(View dragView, ItemInfo dragItem) {
        CellAndSpan cellAndSpan = generateCellAndSpanForReorder(dragItem);
        int[] direction = new int[2];
        mDropLayout.performReorder(cellAndSpan, dragView, mTargetCell, direction, 2);
        if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
            Logger.info(TAG, "onDropInternal: reorder failed, reset targetCell");
            resetTargetCellWithChild(dragView);
        }
    }

    /**
     * Copies the item's cell and span into the view's CellLayoutParams, temporary cell included,
     * so the next layout pass places the view there.
     */
    private void updateChildItemToView(ItemInfo dragItem, View dragView) {
        ViewGroup.LayoutParams childLayoutParams = dragView.getLayoutParams();
        CellLayoutParams layoutParams =
            childLayoutParams instanceof CellLayoutParams ? (CellLayoutParams) childLayoutParams
                : new CellLayoutParams(dragItem.getCellX(), dragItem.getCellY(),
                    dragItem.getSpanX(),
                    dragItem.getSpanY());
        layoutParams.setCellX(dragItem.getCellX());
        layoutParams.setCellY(dragItem.getCellY());
        layoutParams.setHorizontalSpan(dragItem.getSpanX());
        layoutParams.setVerticalSpan(dragItem.getSpanY());
        layoutParams.setTmpCellX(dragItem.getCellX());
        layoutParams.setTmpCellY(dragItem.getCellY());
        // Both spans negative releases the params from grid locking.
        if (dragItem.getSpanX() < 0 && dragItem.getSpanY() < 0) {
            layoutParams.setLockedToGrid(false);
        }
    }

    /**
     * Has an effect only when the view already carries CellLayoutParams; otherwise mTargetCell
     * keeps its value.
     */
    private void resetTargetCellWithChild(View dragView) {
        ViewGroup.LayoutParams childLayoutParams = dragView.getLayoutParams();
        if (childLayoutParams instanceof CellLayoutParams) {
            CellLayoutParams layoutParams = ((CellLayoutParams) childLayoutParams);
            mTargetCell[0] = layoutParams.getCellX();
            mTargetCell[1] = layoutParams.getCellY();
        }
    }

    /*Create a String to describe how the item is dropped and announce for TalkBack */
    private void announcePositionDropped(View dragChild, boolean isDragIn) {

        // Nothing is announced without TalkBack or a state announcer.
        if (!TalkBackUtils.isTalkbackEnabled() || mDragController.getStateAnnouncer() == null
            || getResources() == null) {
            return;
        }

        // The spoken name depends on the child type. A folder that is still being created gives
        // null, which ends the method silently.
        CharSequence dragDescription = null;
        if (dragChild instanceof BubbleTextView) {
            BubbleTextView btvApp = (BubbleTextView) dragChild;
            dragDescription = btvApp.getAppName();
        } else if (dragChild instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) dragChild;
            dragDescription = !folderIcon.getIsFolderCreating() ? folderIcon.mInfo.getTitle() : null;
        } else if (dragChild instanceof LauncherAppWidgetHostView) {
            dragDescription = dragChild.getContentDescription();
        } else {
            if (dragChild != null && dragChild.getTag() instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo dragItem = (LauncherAbilityFormInfo) dragChild.getTag();
                dragDescription = dragItem.getAbilityFormDescription();
            }
        }

        if (dragDescription == null) {
            return;
        }

        // The drag-in wording adds 1 to each index, so mTargetCell (2, 0) is spoken as row 1,
        // column 3. Internal drops instead pass the raw cell to TalkBackUtils.getQuantityArray and
        // stay silent if the result is not valid.
        String announcement;
        if (isDragIn) {
            Resources res = getResources();
            int r = mTargetCell[1] + 1;
            int c = mTargetCell[0] + 1;
            announcement = String.format(Locale.ROOT,
                res.getString(R.string.accessibility_combo_card_drag_element_at),
                dragDescription, r, c);
        } else {
            Context context = getContext();
            String[] xyCells =
                TalkBackUtils.getQuantityArray(context, mTargetCell[0], mTargetCell[1]);
            if (!TalkBackUtils.isValidArray(xyCells)) {
                return;
            }
            announcement = String
                .format(Locale.ROOT, getResources()
                        .getString(R.string.accessibility_view_drop_on_row_column), dragDescription,
                    xyCells[0], xyCells[1]);
        }
        // completeAction is used here, while hover updates use announce.
        mDragController.getStateAnnouncer().completeAction(announcement);
    }

    /**
     * add a cell into formCombinationGroup
     *
     * @param layout FormCombinationCellLayout where we are trying to drop the item
     * @param cell GridCell including Spans when we using the dimension
     * @return boolean
     */
    protected boolean addIntoFormCombinationGroup(FormCombinationCellLayout layout, GridCell cell) {
        //add the cell into celllayout
        if (layout != null && cell != null) {
            // A cell without a view cannot be added.
            final View child = cell.getCell();
            if (child == null) {
                Logger.warn(TAG, " addInScreen failed for cell is null");
                return false;
            }
            // Existing CellLayoutParams are reused, and other params are replaced by new ones
            // built from the cell. Both get the cell, span and temporary cell from the GridCell.
            ViewGroup.LayoutParams genericLp = child.getLayoutParams();
            CellLayoutParams lp =
                genericLp instanceof CellLayoutParams ? (CellLayoutParams) genericLp
                    : new CellLayoutParams(cell.getCellX(), cell.getCellY(), cell.getSpanX(),
                        cell.getSpanY());
            lp.setCellX(cell.getCellX());
            lp.setCellY(cell.getCellY());
            lp.setHorizontalSpan(cell.getSpanX());
            lp.setVerticalSpan(cell.getSpanY());
            lp.setTmpCellX(cell.getCellX());
            lp.setTmpCellY(cell.getCellY());
            // Both spans negative releases the params from grid locking.
            if (cell.getSpanX() < 0 && cell.getSpanY() < 0) {
                lp.setLockedToGrid(false);
            }

            int formCombinationGroupId = -1;
            // A refusal by the grid is logged with the cell and reported as false to the caller.
            if (!layout.addViewToCellLayout(child, formCombinationGroupId, 0, lp, true)) {
                Logger.err(TAG,
                    String.format(Locale.ENGLISH, "Failed to add to item at (%d,%d) to CellLayout",
                        lp.getCellX(), lp.getCellY()));
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * judge the drag item is a child item in this formCombinationGroup
     *
     * @param dragObject Object being dragged the drag object
     * @return the child view of the dragged item, or null if it is not a child of this container.
     */
    private View findChildByDragObject(DragObject dragObject) {
        // Only drags this view started can map to a child. A drag from elsewhere returns null even
        // if the same item is also a child here.
        Object dragInfo = dragObject.dragInfo;
        if (!(dragInfo instanceof ItemInfo) || dragObject.dragSource != this) {
            return null;
        }
        ItemInfo itemInfo = (ItemInfo) dragInfo;
        return getChildByItemInfo(itemInfo).orElse(null);
    }

    /**
     * Do some status monitor when a drag enter into formCombinationGroup
     *
     * @param dragObject Object being dragged
     */
    @Override
    public void onDragEnter(DragObject dragObject) {
        // Drag entry builds the cached drag data and, with TalkBack on, announces where the item
        // would land.
        Logger.info(TAG, "onDragEnter");
        // This runs first, so mLongClickedView and mDragInfo are ready for the span and occupancy
        // checks below.
        initDataWhenDragEnter(dragObject);

        if (!TalkBackUtils.isTalkbackEnabled() || !(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }

        ItemInfo dragItem = (ItemInfo) dragObject.dragInfo;

        // A new item starts with no announced cell (-1), so its first hover speaks. An existing
        // child starts at its own cell, so hovering there stays silent.
        boolean isNewItem = !getChildByItemInfo(dragItem).isPresent();
        mDragOverX = isNewItem ? -1 : dragItem.getCellX();
        mDragOverY = isNewItem ? -1 : dragItem.getCellY();
        int[] spanXy = getSpanXy((ItemInfo) dragObject.dragInfo);
        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
            mDragViewVisualCenter);
        mapPointFromSelfToChild(mDropLayout, mDragViewVisualCenter, null);
        // The nearest free spot is preferred; if it is occupied, any cell that fits the span is
        // tried.
        boolean foundCell =
            !mDropLayout.isNearestDropLocationOccupied(new CellAndSpan((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanXy[0], spanXy[1]), mLongClickedView, mTargetCell);
        if (!foundCell) {
            foundCell = mDropLayout.findSuitableCellWithSpanXy(spanXy, mLongClickedView, mTargetCell);
        }

        // With no room at all, the user hears that space is lacking.
        if(!foundCell && TalkBackUtils.isTalkbackEnabled()
            && mDragController.getStateAnnouncer() != null && getResources() != null) {
            mDragController.getStateAnnouncer().announce(
                getResources().getString(R.string.form_combination_not_enough_space));
        }

        // Only a new item that found a place hears the enter text, with the combination title, the
        // type description and a 1-based row and column.
        if (isNewItem && foundCell) {
            String announcement = String.format(
                getContext().getString(R.string.accessibility_combo_card_drag_element_enter),
                mCombinationInfo.getTitle(),
                mFormTypeDescription,
                mTargetCell[1] + 1,
                mTargetCell[0] + 1);
            Utilities.sendAccessibilityEvent(announcement);
        }

    }

    /**
     * Do some status monitor when a drag over formCombinationGroup
     *
     * @param dragObject Object being dragged
     */
    @Override
    public void onDragOver(DragObject dragObject) {
        // Hover updates are skipped without an item and a drag view.
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)
            || dragObject.dragView == null) {
            return;
        }

        ItemInfo dragItem = (ItemInfo) dragObject.dragInfo;
        // Items with invalid spans or an unsupported type never highlight or reorder.
        if (!dragItem.getGridCell().isSpanValueValid() || !isItemTypeSupported(dragItem)) {
            Logger.warn(TAG, "onDragOver. Illegal spans or unsupported itemType");
            return;
        }
        // The centre is recomputed on every move, and the reorder alarm reads this latest value.
        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
            mDragViewVisualCenter);
        mapPointFromSelfToChild(mDropLayout, mDragViewVisualCenter, null);
        findNearestArea(mDragViewVisualCenter, dragItem.getSpanX(), dragItem.getSpanY(), mDropLayout,
            mTargetCell);

        int[] spanXy = getSpanXy(dragItem);
        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0],
            (int) mDragViewVisualCenter[1], spanXy[0], spanXy[1]);

        // Three outcomes follow: a free cell is highlighted, an occupied one schedules a reorder,
        // and otherwise the move is ignored.
        boolean nearestCellOccupied = mDropLayout
            .isNearestDropLocationOccupied(cellAndSpan, mLongClickedView, mTargetCell);
        Logger.dbg(TAG, "targetCellX:" + mTargetCell[0] + ", targetCellY:" + mTargetCell[1] +
            ", isCellOccupied:" + nearestCellOccupied);

        // The free cell is highlighted with the cached outline at the item's span.
        if (!nearestCellOccupied) {
            mDropLayout.visualizeDropLocation(dragObject,
                new CellAndSpan(mTargetCell[0], mTargetCell[1], spanXy[0], spanXy[1]), false,
                mDragOutline, getFormLayout());
            // Records for reporting that the drag is inside this combination.
            if (dragItem.getItemType() == 9 || dragItem.getItemType() == 7
                || dragItem.getItemType() == 13
                ) {
                // record whether drag in formcombination in group or stack area
                LauncherReporterUtils.setIsDragInCombination(true);
                LauncherReporterUtils.setFormCombination(mCombinationInfo);
            }
            announceHoverMoveLocation(dragObject);
        } else if (!mReorderAlarm.alarmPending() && !Arrays.equals(mLastReorderCell, mTargetCell)) {
            // A reorder is scheduled only when none is pending and the last reorder did not
            // already run at this cell. When it fires, it recomputes the target from the latest
            // centre, not from this one.
            ReorderAlarmListener listener = new ReorderAlarmListener(dragItem, dragObject,
                mLongClickedView);
            mReorderAlarm.setOnAlarmListener(listener);
            mReorderAlarm.setAlarm(REORDER_DELAY);
        } else {
            // A reorder is already pending or has already run for this cell.
            Logger.info(TAG, "onDragOver ignore");
        }
    }

    /**
     * Find a suitable cell in formCombination for the item which be dragged.
     *
     * @param visualCenter visualCenter
     * @param spanX spanX
     * @param spanY spanY
     * @param dropLayout dropLayout
     * @param resultCell resultCell
     */
    private void findNearestArea(float[] visualCenter, int spanX, int spanY,
        FormCombinationCellLayout dropLayout, int[] resultCell) {
        // The float centre is truncated to whole pixels before the grid searches for the nearest
        // cell that fits the span.
        dropLayout.findNearestArea(new CellAndSpan((int) visualCenter[0], (int) visualCenter[1],
                spanX, spanY),
            resultCell, false);
    }

    /**
     * After drop in formCombination, report these statistics
     *
     * @param dragItem dragItem
     * @param combInfo combInfo
     * @param dropSuc drop suc
     */
    public void reportDragInFormCombination(ItemInfo dragItem, FormCombinationInfo combInfo,
        boolean dropSuc) {
        // Unlike onDropExternal, this compares against the item's current cell, so callers must
        // update the item before reporting. A return to the cell the item was dragged from reports
        // 3.
        boolean isReorder = (dragItem == mItemDraggedOut
            && (mDraggedOutItemLocation[0] == dragItem.getCellX()
            && mDraggedOutItemLocation[1] == dragItem.getCellY()));
        int reportValue = isReorder ? 3 : 0;
        // for reporting, when reorder or replace item  within formcombination, we need report them together
        LauncherReporterUtils.reportDragInFormCombination(dragItem, combInfo,
            mFormCombSpanBeforeResize, dropSuc, reportValue);
    }

    /**
     * The pending alarm is cancelled only when asked. The last reorder cell is always reset, so
     * the next overlap can schedule again.
     */
    private void cleanupReorder(boolean cancel) {
        if (cancel) {
            mReorderAlarm.cancelAndClear();
        }
        mLastReorderCell[0] = -1;
        mLastReorderCell[1] = -1;
    }

    private void announceHoverMoveLocation(DragObject dragObject) {
        // Hover announcements need TalkBack and resources.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }

        if (getResources() == null) {
            return;
        }
        FormCombinationInfo info = mCombinationInfo;
        // The border check runs before the same-cell check, so border hints still speak when the
        // cell has not changed.
        announceDragCloseToBorder(dragObject, info);
        // No need to announce if target cell are the same with cell last time dragged over
        if (mTargetCell[0] == mDragOverX && mTargetCell[1] == mDragOverY) {
            return;
        }
        Resources res = getResources();
        // For example, mTargetCell (0, 1) is spoken as row 2, column 1.
        String announcement = String.format(Locale.ROOT,
            res.getString(R.string.accessibility_combo_card_drag_element_move),
            mTargetCell[1] + 1, mTargetCell[0] + 1);
        // The last cell is updated only when something was spoken, so a missed announcement is
        // retried on the next move.
        if (mDragController.getStateAnnouncer() != null) {
            mDragController.getStateAnnouncer().announce(announcement);
            mDragOverX = mTargetCell[0];
            mDragOverY = mTargetCell[1];
        }
    }

    private void announceDragCloseToBorder(DragObject dragObject, FormCombinationInfo info) {
        String announcement = null;

        // Each test asks whether one edge of the region lies strictly inside the drag rect while
        // the opposite drag edge stays inside the region. With a region from top 100 to bottom
        // 500, a drag rect from 80 to 200 matches the top case.
        Rect dragLocation = dragObject.dragView.getCurrentLocation();
        Rect currentScreen = getCurrentRegion(this, info);
        if (dragLocation.top < currentScreen.top && currentScreen.top < dragLocation.bottom && dragLocation.bottom < currentScreen.bottom) {
            announcement = getContext().getString(R.string.accessibility_comb_card_drag_from_top);
        } else if (dragLocation.top < currentScreen.bottom && currentScreen.bottom < dragLocation.bottom && currentScreen.top < dragLocation.top) {
            announcement = getContext().getString(R.string.accessibility_comb_card_drag_from_bottom);
        } else if (dragLocation.left < currentScreen.left && currentScreen.left < dragLocation.right && dragLocation.right < currentScreen.right) {
            announcement = getContext().getString(R.string.accessibility_comb_card_drag_close_to_left);
        } else if (dragLocation.left < currentScreen.right && currentScreen.right < dragLocation.right && currentScreen.left < dragLocation.left) {
            announcement = getContext().getString(R.string.accessibility_comb_card_drag_close_to_right);
        }

        // A border is announced only when it differs from the last one and the drag is not flagged
        // as first dragged.
        if (announcement != null && !announcement.equals(mLastAnnounceContentForCloseToBorder)
            && !dragObject.getIsFirstDragged()) {
            Utilities.sendAccessibilityEvent(announcement);
        }
        // The flag silences just one call, so the next border change can be heard.
        if (dragObject.getIsFirstDragged()) {
            dragObject.setIsFirstDragged(false);
        }
        // Null is stored too, so after leaving every border the same border can be announced
        // again.
        mLastAnnounceContentForCloseToBorder = announcement;
    }

    private Rect getCurrentRegion(AbsFormCombinationDragParentView parent,
        FormCombinationInfo info) {
        // The region is this view's position in the drag layer plus padding, sized by
        // AbilityFormCalculator for the combination's form layout.
        Location2D position = ViewUtils
            .getChildLocation(Launcher.getLauncher().getDragLayer(), parent);
        AbilityFormCalculator formCalculator = new AbilityFormCalculator(
            Launcher.getLauncher(), info.getFormLayout());
        int[] dimensions = formCalculator.getSize();
        int calLeftPadding = this.getPaddingLeft();
        int calTopPadding = parent.getPaddingTop();
        return new Rect(position.getX() + calLeftPadding, position.getY() + calTopPadding,
            position.getX() + dimensions[0] + calLeftPadding,
            position.getY() + dimensions[1] + calTopPadding);
    }

    /**
     * When drag is out of the drop region of drop target or drag out the item, animateDropToAvailableArea.
     *
     * @param dragObj dragObj
     */
    private void animateDropToAvailableArea(DragObject dragObj) {
        // Without a Launcher, a drag layer or an item drag, the drag view is left as it is.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null || dragObj == null
            || !(dragObj.dragInfo instanceof ItemInfo)) {
            return;
        }
        View dragView = dragObj.dragView;
        // The controller keeps the drag view alive until the end callback clears the flag and
        // removes the view from the drag layer.
        Launcher.getLauncher().getDragController().setIsNeedKeepDragView(true);
        AnimatorConfig animatorConfig = AbilityFormUtil
            .getPinAnimatorConfig(launcher, () -> {
                Launcher.getLauncher().getDragController().setIsNeedKeepDragView(false);
                launcher.getDragLayer().removeView(dragView);
            });

        ItemInfo itemInfo = (ItemInfo) dragObj.dragInfo;
        // Ability-form items mark the animation as having a different source and destination.
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            animatorConfig.setIsSrcDstDifferent(true);
        }
        launcher.getDragLayer().dropChildViewToAvailableArea(dragView, animatorConfig,
            itemInfo, null);
    }

    /**
     * Shifts a point from this view's space into a child's by adding the scroll and subtracting
     * the child's left and top, then undoes the child's transform with its inverse matrix. With
     * zero scroll and the child at (20, 40), the point (300, 120) becomes (280, 80) before that
     * inverse. Every caller here passes null, so the inverse is computed on each call.
     */
    private void mapPointFromSelfToChild(View view, float[] point, Matrix cachedInverseMatrix) {
        point[0] = point[0] + getScrollX() - view.getLeft();
        point[1] = point[1] + getScrollY() - view.getTop();

        if (cachedInverseMatrix == null) {
            Matrix matrix = new Matrix();
            view.getMatrix().invert(matrix);
            matrix.mapPoints(point);
        } else {
            cachedInverseMatrix.mapPoints(point);
        }
    }

    /**
     * Do some status monitor when drag out item from formCombinationGroup
     *
     * @param dragObject Object being dragged
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        // A child leaves only for a live drag this view started with beginDragShared outside temp
        // edit mode.
        Logger.info(TAG, "onDragExit");
        // Drags that did not start from this view, or that have already completed, only need the
        // layout's highlight cleared and the cached data released. Nothing is removed: a child
        // dragged in the temporary edit mode leaves only where the page or another combination takes its drop.
        if (dragObject == null || mDragView == null || dragObject.dragSource != this
            || dragObject.isDragComplete || isTempEditMode) {
            mDropLayout.onDragExit();
            //release cache data when drag exit
            releaseDataWhenDragExit();
            cleanupReorder(true);
            return;
        }
        // Non-item drags only release the cached data.
        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            releaseDataWhenDragExit();
            cleanupReorder(true);
            return;
        }
        // The first border announcement after leaving is suppressed.
        dragObject.setIsFirstDragged(true);
        ItemInfo dragInfo = (ItemInfo) dragObject.dragInfo;
        // save drag item before drag out for canceling, after drag out spans changed
        recordDataBeforeDragOut(dragInfo, mCombinationInfo);
        // The grid is settled and the child positions are stored before the child is removed.
        View dragView = findChildByDragObject(dragObject);
        if (dragView != null) {
            finishReorder(dragView, dragInfo);
            mCombinationInfo.updateChildInfoToDb();
        }

        // this composite card is removing, no longer being used
        isRemoving = true;
        // The grid removes the item, and its callback clears the highlight and then runs the
        // subclass removal callback.
        Runnable removeCallback = getRemoveCallback(dragInfo, mCombinationInfo, true, true);
        getDropLayout().onItemRemoved(dragInfo, false, () -> {
            mDropLayout.onDragExit();
            removeCallback.run();
        });

        // The dragged item's span is widened now, before it lands on the workspace.
        updateChildItemBeforeAddingToWorkspace(dragInfo);
        //release cache data when drag exit
        releaseDataWhenDragExit();
        cleanupReorder(true);
    }

    /**
     * Stores the item, its cell and the combination's spans, so a cancel or a later report can
     * compare against the state before the drag out.
     */
    private void recordDataBeforeDragOut(ItemInfo dragInItem, FormCombinationInfo combInfo) {
        mItemDraggedOut = dragInItem;
        mDraggedOutItemLocation[0] = dragInItem.getCellX();
        mDraggedOutItemLocation[1] = dragInItem.getCellY();
        mFormCombSpanBeforeResize.setSpanX(combInfo.getSpanX()).setSpanY(combInfo.getSpanY());
    }

    /**
     * If drag item is LauncherAbilityFormInfo, need to modify the span when
     * drag out from subCardViewGroup to workspaceViewGroup
     *
     * @param dragItem dragItem
     */
    public void updateChildItemBeforeAddingToWorkspace(ItemInfo dragItem) {
        // Only ability-form items are resized. If the device size for the layout is 4 columns and
        // spanX is 2, both spanX and minSpanX become 4, while spanY is left alone.
        if (!(dragItem instanceof LauncherAbilityFormInfo)) {
            return;
        }
        int cardLayout = ((LauncherAbilityFormInfo) dragItem).getFormLayout();
        int[] size = DeviceResourceManager.getDeviceResource(getContext()).getAbilityFormSize(cardLayout);
        if (dragItem.getSpanX() == size[0]) {
            return;
        }
        //for item dragged out from subCardViewGroup to workspaceViewGroup
        //Modify span, make span fit to workspaceViewGroup
        dragItem.setSpanX(size[0]);
        dragItem.setMinSpanX(size[0]);
    }

    /**
     * Lets callers refresh the span snapshot used in reports.
     */
    public void updateDragInCombinationBeforeSize(FormCombinationInfo combinationInfo) {
        mFormCombSpanBeforeResize.setSpanX(combinationInfo.getSpanX())
            .setSpanY(combinationInfo.getSpanY());
    }

    /**
     * getDropTargetDelegate
     *
     * @param dragObject dragObject
     * @return Optional DropTarget
     */
    @Override
    public Optional<DropTarget> getDropTargetDelegate(DragObject dragObject) {
        // No other target handles drops for this view.
        return Optional.empty();
    }

    /**
     * Monitor whether drag item can drop in formCombinationGroup
     *
     * @param dragObject Object being dragged
     * @return boolean
     */
    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // Checks, in order, whether the item is already a child, the item type, suggestion forms,
        // combination support and free room, and reports each rejection.
        Logger.info(TAG, "acceptDrop");
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            return false;
        }

        ItemInfo dragItem = (ItemInfo) dragObject.dragInfo;
        View dragView = findChildByDragObject(dragObject);
        // A child dragged within this combination is accepted at once, without a room check.
        if (dragView != null && dragView.getTag() == dragItem) { // drag item in same group
            return true;
        }

        // Unsupported types get a type-specific toast when one exists, and are always reported.
        if (!isItemTypeSupported(dragItem)) {
            int resId = getToastId(dragItem.getItemType());
            if (resId != -1) {
                LauncherApplication.showToast(resId, Toast.LENGTH_SHORT);
            }
            LauncherReporterUtils
                .reportNotSupportDragInFormCombination(getContext(), dragItem, mCombinationInfo);
            return false;
        }
        // Items that AbilityFormUtil flags as suggestion forms get their own toast.
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(dragItem)) {
            LauncherApplication.showToast(
                R.string.form_combination_not_support_drop_suggestion, Toast.LENGTH_SHORT);
            LauncherReporterUtils
                .reportNotSupportDragInFormCombination(getContext(), dragItem, mCombinationInfo);
            return false;
        }
        // Ability forms that do not support combination are refused without a toast.
        if (dragItem instanceof LauncherAbilityFormInfo
            && !((LauncherAbilityFormInfo) dragItem).isSupportCombination()) {
            LauncherReporterUtils
                .reportNotSupportDragInFormCombination(getContext(), dragItem, mCombinationInfo);
            return false;
        }

        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
            mDragViewVisualCenter);
        mapPointFromSelfToChild(mDropLayout, mDragViewVisualCenter, null);
        CellAndSpan cellAndSpan = generateCellAndSpanForReorder(dragItem);

        int[] direction = new int[2];
        // Mode 4 with a null view asks the grid whether a place exists, writing the result to
        // mTargetCell. A negative coordinate means no room, which toasts and reports the drop with
        // 2.
        mDropLayout.performReorder(cellAndSpan, null, mTargetCell, direction, 4);
        boolean isFoundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
        Logger.info(TAG, "acceptDrop, isFoundCell:" + isFoundCell
            + ", cellX:" + mTargetCell[0] + ", cellY:" + mTargetCell[1]);
        if (!isFoundCell) {
            LauncherApplication
                .showToast(R.string.form_combination_not_enough_space, Toast.LENGTH_SHORT);
            LauncherReporterUtils
                .reportDragInFormCombination(dragItem, mCombinationInfo,
                    mFormCombSpanBeforeResize, false, 2);
        }
        return isFoundCell;
    }

    /**
     * Builds the cell and span that reorders work with. The cell is the mapped centre in pixels,
     * the span comes from getSpanXy, and the minimum spans let the grid shrink the item.
     */
    private CellAndSpan generateCellAndSpanForReorder(ItemInfo dragItem) {
        int[] spanXy = getSpanXy(dragItem);
        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0],
            (int) mDragViewVisualCenter[1], spanXy[0], spanXy[1]);

        // The item may shrink only when both minimum spans are positive. An item with minimum
        // spans of 0 keeps its full span as the minimum.
        boolean canShrink = dragItem.getMinSpanX() > 0 && dragItem.getMinSpanY() > 0;
        int minSpanX = canShrink ? dragItem.getMinSpanX() : spanXy[0];
        int minSpanY = canShrink ? dragItem.getMinSpanY() : spanXy[1];

        cellAndSpan.setMinSpanX(minSpanX);
        cellAndSpan.setMinSpanY(minSpanY);
        return cellAndSpan;
    }

    private boolean isItemTypeSupported(ItemInfo dragItem) {
        // The same three item types that onDragOver treats as supported.
        return dragItem.getItemType() == 9
            || dragItem.getItemType() == 7
            || dragItem.getItemType() == 13;
    }

    private int[] getSpanXy(ItemInfo dragItem) {
        int spanX;
        int spanY;
        // The workspace's cached drag cell wins over the item's spans while a drag is in progress.
        if (mDragInfo != null) {
            spanX = mDragInfo.getSpanX();
            spanY = mDragInfo.getSpanY();
        } else {
            spanX = dragItem.getSpanX();
            spanY = dragItem.getSpanY();
        }

        // For ability forms with layout 3, the width comes from FormCombSubCardCalculator for this
        // combination's layout, while the height is kept.
        if (dragItem instanceof LauncherAbilityFormInfo &&
            ((LauncherAbilityFormInfo) dragItem).getFormLayout() == 3) {
            FormCombSubCardCalculator subCardCalculator = new FormCombSubCardCalculator(
                getContext(), getFormLayout());
            spanX = subCardCalculator.getSpanX();
        }
        return new int[]{spanX, spanY};
    }

    /**
     * Get the location in drag layer of current formCombination.
     *
     * @param offset offset
     */
    @Override
    public void getLocationInDragLayer(int[] offset) {
        // Without a drag layer, offset keeps its incoming values.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        Launcher.getLauncher().getDragLayer().getLocationInDragLayer(this, offset);
    }

    private void initDataWhenDragEnter(DragObject dragObject) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Caches the workspace's drag cell and original view, and builds the outline the grid uses
        // to highlight drop cells.
        mDragInfo = Launcher.getLauncher().getWorkspace().getDragInfo();
        mLongClickedView = Launcher.getLauncher().getWorkspace().getOriginalDragView();
        // Without the original view, no outline is built and mDragOutline keeps its previous
        // value.
        if (mLongClickedView == null) {
            Logger.err(TAG, "mLongClickedView is null, can't create outline");
            return;
        }
        mDragOutline = FormContainerDragHelper
            .createDragOutline(mLongClickedView, new Canvas(), mDragBitmapPadding, getFormLayout())
            .orElse(null);
    }

    /**
     * Start dag and put the dragged item in it.
     *
     * @param child child
     * @param dragObj dragObj
     * @param dragOptions dragOptions
     * @param downPoint downPoint
     * @return boolean
     */
    public boolean beginDragShared(View child, Object dragObj, DragOptions dragOptions,
        Point downPoint) {
        // Refuses to drag this view itself or to start without a child, data, options or a touch
        // point.
        if (child == this || child == null || dragObj == null || dragOptions == null
            || downPoint == null) {
            return false;
        }
        mDragView = child;
        // The child is hidden while its bitmap moves. onDropCompleted or recoverDragItem makes it
        // visible again after a failed drop.
        mDragView.setVisibility(View.INVISIBLE);
        mDragView.clearFocus();
        mDragView.setPressed(false);

        // composite card child Bitmap
        Bitmap bmp = FormContainerDragHelper
            .createDragBitmap(child, new Canvas(), mDragBitmapPadding).orElse(null);
        // Without a bitmap the child is shown again and no drag starts.
        if (bmp == null) {
            mDragView.setVisibility(View.VISIBLE);
            return false;
        }
        // The workspace must know the original view, because initDataWhenDragEnter reads it back
        // as mLongClickedView.
        Launcher.getLauncher().getWorkspace().setOriginalDragView(child);

        //Calculate position and Scale
        int bitmapWidth = bmp.getWidth();
        int bitmapHeight = bmp.getHeight();
        // Returns the child's scale relative to the drag layer and fills mTempXY with its
        // position.
        float scale = this.mDragLayer.getLocationInDragLayer(child, mTempXY);

        // Example: with downPoint.y 10, y 200, bitmap height 100, scale 0.8, padding 10 and mark
        // offset 0, the result is 10 + round(200 - 10 - 4) = 196.
        int initialDragLayerY = downPoint.y + Math.round(
            mTempXY[1] - (bitmapHeight - bitmapHeight * scale) / 2.0F
                - mDragBitmapPadding * scale / 2.0F - mMarkIconOffsetY * scale / 2.0F);
        int ownDraggedHeight = child.getPaddingTop();
        int dragLayerY = IconHelperManager.get().getIconHelper(child, null)
            .getDragSharedY(initialDragLayerY, ownDraggedHeight, scale);

        // Centres the bitmap over the child's scaled width. A 120-pixel bitmap over a 100-pixel
        // child at scale 1 starts 10 pixels left of the child.
        int dragLayerX =
            downPoint.x + Math.round(mTempXY[0] - (bitmapWidth - child.getWidth() * scale) / 2.0F);
        Point offsetPoint = IconHelperManager.get().getIconHelper(child, null)
            .getOffsetForDragShared(mDragBitmapPadding, new Point(mMarkIconOffsetX, mMarkIconOffsetY));

        Rect dragRegion = IconHelperManager.get().getIconHelper(child, null)
            .getDragRectForDragShared(mDragBitmapPadding, bitmapWidth);
        // Start dag and put the dragged item in it
        DragView.DragParam dragParam = new DragView.DragParam();
        dragParam.setBitmap(bmp).setDragLayerX(dragLayerX).setDragLayerY(dragLayerY)
            .setDragSource(this).setDragInfo(dragObj).setDragOffset(offsetPoint)
            .setDragRegion(dragRegion).setInitScale(scale).setDragOptions(dragOptions);
        // The bitmap is recycled as soon as startDrag returns.
        mDragController.startDrag(dragParam);
        bmp.recycle();
        return true;
    }

    /**
     * Set composite card name as description
     */
    public void setAnnounceContentDescription() {
        // No description is set before the combination's data is attached.
        if (mCombinationInfo == null) {
            return;
        }

        // Temp edit mode uses a formatted string containing the title, while normal mode joins the
        // group label, the title and the type description.
        String announcement = isTempEditMode
            ? String.format(getContext()
                .getString(R.string.accessibility_comb_card_enter_temp_edit_mode),
            mCombinationInfo.getTitle().toString())
            : getContext()
                .getString(R.string.accessibility_form_combination_group_view)
                + mCombinationInfo.getTitle()
                + mFormTypeDescription;

        this.setContentDescription(announcement);
    }

    public String getAbilityFormContentDescription(AbilityFormHostView appWidgetHostView,
        LauncherAbilityFormInfo info) {
        // In temp edit mode both parts fill a format string; otherwise they are joined directly.
        String formDescription = getContext().getString(
            R.string.accessibility_comb_card_select_element);
        return isTempEditMode ? String
            .format(formDescription, info.getAbilityFormDescription(),
                appWidgetHostView.getFormHostViewDescription())
            : info.getAbilityFormDescription()
                + appWidgetHostView.getFormHostViewDescription();
    }

    public String getShortcutContentDescription(ShortcutInfo info) {
        // Without shortcut info, only the shortcuts label is used.
        if (info == null) {
            return getContext().getString(R.string.form_combination_shortcuts);
        }

        // A missing title becomes empty rather than "null".
        String title = "";
        if (info.getTitle() != null) {
            title = info.getTitle().toString();
        }
        String shortcutDescription = getContext()
            .getString(R.string.accessibility_comb_card_select_element);
        return isTempEditMode
            ? String.format(shortcutDescription, title,
            getContext().getString(R.string.form_combination_shortcuts))
            : title + getContext().getString(R.string.form_combination_shortcuts);
    }

    /**
     * get the toast tip when cannot place the drag item
     *
     * @param itemType dragitem type
     * @return the toast tip resouse id
     */
    private int getToastId(int itemType) {
        // Maps an unsupported item type to its toast text. Type 12 is a combination, and types 0
        // and 1 share one text, as do 2, 3 and 10.
        int toastResId;
        switch (itemType) {
            case 0:
            case 1:
                toastResId = R.string.form_combination_not_support_drop_application;
                break;
            case 2:
            case 3:
            case 10:
                toastResId = R.string.form_combination_not_support_drop_folder;
                break;
            case 4:
                toastResId = R.string.form_combination_not_support_drop_appwidget;
                break;
            case 12:
                toastResId = R.string.form_combination_not_support_drop_form_combination;
                break;
            case 11:
                toastResId = R.string.form_combination_not_support_drop_stack;
                break;
            // Other types return -1, so acceptDrop only reports and shows no toast.
            default:
                toastResId = -1;
                break;
        }
        return toastResId;
    }

    /**
     * Release cache data when drag exit
     */
    private void releaseDataWhenDragExit() {
        // Clearing mDragView means a later onDragExit removes no child until beginDragShared runs
        // again.
        mDragInfo = null;
        mLongClickedView = null;
        mDragOutline = null;
        mDragView = null;
    }

    /**
     * Called after an internal drop's animation, with isChildDragEvent true.
     */
    protected abstract void resizeIfNeedAfterChildRemoved(FormCombinationInfo info,
        boolean isChildDragEvent);

    /**
     * onDragExit passes true for both flags and runs the result after the grid removes the item.
     */
    protected abstract Runnable getRemoveCallback(ItemInfo draggedOutItem,
        FormCombinationInfo combInfo, boolean isReorder, boolean isDrag);

    /**
     * Resolves the child view for an item; empty means the item is not a child here.
     */
    protected abstract Optional<View> getChildByItemInfo(ItemInfo dragItem);

    /**
     * onDropExternal calls this with true and tags the result with the item.
     */
    public abstract Optional<View> generateChildView(ItemInfo dragItemInfo,
        boolean fromExternalDrop);

    public abstract void getVisibleContentRect(Rect rect);

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
    }

    @Override
    public void onDragEnd() {
    }

    public FormCombinationCellLayout getDropLayout() {
        return mDropLayout;
    }

    public boolean isRemoving() {
        return isRemoving;
    }

    public boolean isTempEditMode() {
        return isTempEditMode;
    }

    public void increaseEnterTempEditCount() {
        ++mEnterTempEditCount;
    }

    public int getEnterTempEditCount() {
        return mEnterTempEditCount;
    }

    /**
     * get the formlayout
     *
     * @return formlayout
     */
    public abstract int getFormLayout();

    /**
     * Fires after REORDER_DELAY to push children aside for the hovered item and show the resulting
     * spot.
     */
    private class ReorderAlarmListener implements OnAlarmListener {

        ItemInfo dragInfo;

        DragObject dragObject;

        View child;

        ReorderAlarmListener(ItemInfo dragInfo, DragObject dragObject, View child) {
            this.dragInfo = dragInfo;
            this.child = child;
            this.dragObject = dragObject;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            // Recomputes the target from the centre stored by the most recent onDragOver, not the
            // one from when the alarm was set.
            findNearestArea(mDragViewVisualCenter, dragInfo.getSpanX(), dragInfo.getSpanY(),
                mDropLayout, mTargetCell);
            // Stored before reordering, so a failed reorder is not retried at the same cell; a
            // successful one resets it through cleanupReorder.
            mLastReorderCell[0] = mTargetCell[0];
            mLastReorderCell[1] = mTargetCell[1];
            Logger.info(TAG,
                "onAlarm nearest area x:" + mTargetCell[0] + " y:" + mTargetCell[1]);
            CellAndSpan cellAndSpan = generateCellAndSpanForReorder(dragInfo);
            int[] direction = new int[2];
            // Mode 1 moves children aside for the item. direction receives the spans actually
            // used, and a negative target means no fit.
            mDropLayout.performReorder(cellAndSpan, child, mTargetCell, direction, 1);
            if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
                // Without a fit, the grid's temporary moves are undone and nothing is highlighted.
                mDropLayout.revertTempState();
                return;
            }
            cellAndSpan.setCellX(mTargetCell[0]);
            cellAndSpan.setCellY(mTargetCell[1]);
            cellAndSpan.setSpanX(direction[0]);
            cellAndSpan.setSpanY(direction[1]);
            boolean reorder;
            // True when the resulting spans differ from the item's own, for example when the item
            // had to shrink.
            reorder = !(direction[0] == dragInfo.getSpanX()
                && direction[1] == dragInfo.getSpanY());

            mDropLayout.visualizeDropLocation(dragObject, cellAndSpan, reorder, mDragOutline,
                getFormLayout());
            // The alarm has already fired, so it is not cancelled; only the last reorder cell is
            // reset.
            cleanupReorder(false);
            announceHoverMoveLocation(dragObject);
        }
    }
}
