/*
 * A drag-and-drop workspace for a form-combination editor that both starts drags of cells in the
 * preview's cell layout and receives drops on it. startDrag frees the dragged cell's grid slots,
 * records mDragInfo and hands a drag bitmap to the DragController. onDragEnter, onDragOver and
 * onDragExit then track the drag's visual center, the cell layout under it and the nearest grid
 * area, and schedule a delayed reorder through mReorderAlarm when that area is occupied.
 * onDragExit copies the current target into mDropToLayout, which acceptDrop and onDrop require,
 * before onDrop places either the existing cell or a new view built by the subclass.
 * onDropCompleted restores the cell on failure and clears the shared drag state.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.IDropAnimation;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.draganddrop.DraggableCellLayout;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

import java.util.Optional;

/**
 * Being both DropTarget and DragSource lets onDrop compare dragObject.dragSource with this,
 * telling a rearrangement of its own cells apart from an item brought in from another source.
 */
public abstract class AbsFormCombinationWorkspace extends ConstraintLayout implements DropTarget, DragSource {
    private static final String TAG = "AbsFormCombinationWorkspace ";

    /**
     * Looked up in onFinishInflate and dereferenced without checks by the drag methods, so it must
     * be inflated before any drag reaches this view.
     */
    protected FormCombinationPreview mPreviewArea;

    /**
     * Set by startDrag and cleared by onDropCompleted, so it is non-null only while a drag that
     * began here is in flight; its spans then win over the drag object's item spans.
     */
    protected GridCell mDragInfo;

    /**
     * Outline bitmap made in beginDragShared and passed to every visualizeDropLocation call; may
     * be null if the helper produced none.
     */
    protected Bitmap mDragOutline = null;

    /**
     * Cell layout currently under the drag center, or null while the center is outside it; changed
     * only through setCurrentDropLayout so the old layout is always reset first.
     */
    protected FormCombinationCellLayout mDragTargetLayout = null;

    /**
     * Shared output buffer for findNearestArea and performReorder; a negative entry means no place
     * was found, and after an internal drop it holds the cell written back to the item.
     */
    protected int[] mTargetCell = new int[2];

    protected DragLayer mDragLayer;

    protected DragController mDragController;

    /**
     * Snapshot of mDragTargetLayout taken on drag exit and reset to null on drag enter, so
     * acceptDrop and onDrop see the layout the drag was last over.
     */
    private FormCombinationCellLayout mDropToLayout = null;

    private IDropAnimation mDropAnimation = new DefaultDropAnimation();

    /**
     * Delays a reorder by 350 ms while the drag hovers over an occupied area; cancelled on drop
     * and whenever the target layout changes.
     */
    private final Alarm mReorderAlarm = new Alarm();

    private final int[] mTempXY = new int[2];

    private Matrix mTempInverseMatrix = new Matrix();

    private int mDragBitmapPadding = 0;

    /**
     * Last hovered cell; -1 in both means no cell, as set when the target layout changes.
     */
    private int mDragOverX = -1;

    private int mDragOverY = -1;

    /**
     * Cell where the last reorder ran, kept so onDragOver does not schedule a second reorder for
     * the same cell; reset by cleanupReorder.
     */
    private int mLastReorderX = -1;

    private int mLastReorderY = -1;

    /**
     * Only written through setDragMode: set back to 0 whenever the hovered cell changes and to 3
     * after a reorder that found a cell.
     */
    private int mDragMode = 0;

    /**
     * Recycled center buffer; it holds coordinates of this view until mapPointFromSelfToChild
     * rewrites it in place into the preview's coordinates.
     */
    private float[] mDragViewVisualCenter = new float[2];

    public AbsFormCombinationWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsFormCombinationWorkspace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Everything below that touches mPreviewArea relies on this lookup having run.
        mPreviewArea = (FormCombinationPreview) findViewById(R.id.form_combination_preview_area);
        mDragBitmapPadding = getResources().getDimensionPixelSize(R.dimen.drag_bitmap_padding);
    }

    /**
     * setup
     *
     * @param dragController the drag controller
     * @param dragLayer the drag layer
     */
    public void setup(DragController dragController, DragLayer dragLayer) {
        // Must be called before a drag starts: beginDragShared and getLocationInDragLayer use both
        // without null checks.
        mDragController = dragController;
        mDragLayer = dragLayer;
    }

    @Override
    public void onDrop(DragObject dragObject) {
        Logger.info(TAG, "onDrop");
        // Cancelling first keeps a pending reorder from running after the item has been placed.
        mReorderAlarm.cancelAndClear();
        if (dragObject.dragView == null) {
            Logger.err(TAG, "onDrop: dragView is null");
            return;
        }

        // Uses the layout captured by onDragExit; if none was captured the drop is ignored.
        FormCombinationCellLayout dropToLayout = mDropToLayout;
        if (dropToLayout == null) {
            Logger.info(TAG, "onDrop: dropToLayout is null");
            return;
        }

        // Recomputed and mapped into the preview's coordinates because the nearest-area search in
        // both drop paths expects preview-local pixels.
        mDragViewVisualCenter = getDragViewVisualCenter(dragObject, mDragViewVisualCenter);
        mapPointFromSelfToChild(mPreviewArea, mDragViewVisualCenter, null);
        if (dragObject.dragSource != this) {
            onDropExternal(dragObject, dropToLayout);
        } else {
            onDropInternal(dragObject, dropToLayout);
        }
    }

    private void onDropInternal(DragObject dragObject, FormCombinationCellLayout dropToLayout) {
        // Reads mDragInfo, which startDrag sets before a drag from this source begins; the dragged
        // item must be an ItemInfo for its spans and cell to be read.
        View cell = mDragInfo.getCell();
        if (cell == null || dropToLayout == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            Logger.warn(TAG, " onDropInternal view state not valid");
            return;
        }

        if (dragObject.getIsCancelled()) {
            Logger.warn(TAG, " onDropInternal dragObject is cancelled");
            return;
        }

        DragView dragView = dragObject.dragView;
        if (dragView == null) {
            Logger.err(TAG, "onDropInternal: dragView is null");
            return;
        }

        // Finds the target, reorders the layout and reports whether the item landed on the cell it
        // came from, which picks the animation below.
        boolean droppedInPlace = dropToCellLayout(dropToLayout, cell, (ItemInfo) dragObject.dragInfo);
        // The dropped item takes the cell its view was given, as the reorder gave the pushed items theirs.
        ((ItemInfo) dragObject.dragInfo).setCellX(mTargetCell[0]).setCellY(mTargetCell[1]);
        // With no drawn drag view there is nothing to animate, so the cell that startDrag may have
        // hidden is simply shown again.
        if (dragView.hasDrawn()) {
            IDropAnimation dropAnimation = mDropAnimation;
            if (droppedInPlace) {
                Logger.info(TAG, "onDropInternal animate view to original position");
                dropAnimation.animateViewIntoOriginalPosition(mDragLayer, dragView, cell, dragObject, dropToLayout);
            } else {
                Logger.info(TAG, "onDropInternal animate view to new position");
                dropAnimation.animateViewIntoPosition(mDragLayer, dragView, cell, dragObject, dropToLayout);
            }
        } else {
            cell.setVisibility(VISIBLE);
        }

        dropToLayout.onDropChild(cell);
        onDropInternalSuccess((ItemInfo) dragObject.dragInfo);
    }

    private boolean dropToCellLayout(FormCombinationCellLayout dropToLayout, View cell, ItemInfo itemInfo) {
        int spanX = itemInfo.getSpanX();
        int spanY = itemInfo.getSpanY();
        // Minimum spans are honoured only when both are positive; for example min spans 0x2 on a
        // 4x2 item fall back to 4x2, so the reorder cannot shrink it.
        boolean isPealSpanLegal = itemInfo.getMinSpanX() > 0 && itemInfo.getMinSpanY() > 0;
        int minSpanX = isPealSpanLegal ? itemInfo.getMinSpanX() : spanX;
        int minSpanY = isPealSpanLegal ? itemInfo.getMinSpanY() : spanY;

        findNearestArea(mDragViewVisualCenter, spanX, spanY, dropToLayout, mTargetCell);

        // The reorder gets the pixel center, not the cell found above, plus the dragged view
        // itself so it can move the other views around it; it rewrites mTargetCell and puts the
        // resulting spans in result.
        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], spanX,
                spanY);
        cellAndSpan.setMinSpanX(minSpanX);
        cellAndSpan.setMinSpanY(minSpanY);

        final int[] result = new int[2];
        Logger.dbg(TAG, " dropToCellLayout cellAndSpan:" + cellAndSpan);
        dropToLayout.performReorder(cellAndSpan, cell, mTargetCell, result, 2);

        // The final position is pushed into the view's layout params through the GridCell
        // overload.
        GridCell gridCell = new GridCell();
        gridCell.setCell(cell);
        gridCell.setCellX(mTargetCell[0]);
        gridCell.setCellY(mTargetCell[1]);
        gridCell.setSpanX(spanX);
        gridCell.setSpanY(spanY);
        dropToCellLayout(gridCell, dropToLayout);

        // Compared against the item's cell before onDropInternal overwrites it with mTargetCell,
        // so this call must stay ahead of that write.
        return isDroppedOnOriginalCell(mTargetCell, itemInfo);
    }

    private void dropToCellLayout(GridCell gridCell, FormCombinationCellLayout dropToLayout) {
        View cell = gridCell.getCell();
        if (cell == null) {
            Logger.warn(TAG, " dropToCellLayout gridCell is null");
            return;
        }

        // A negative coordinate means the reorder found no room.
        boolean hasCellPosition = gridCell.getCellX() >= 0 && gridCell.getCellY() >= 0;
        ViewGroup.LayoutParams lp = cell.getLayoutParams();

        if (hasCellPosition) {
            // Final and temporary coordinates get the same value, so both agree on the new cell,
            // and the view is locked to the grid.
            if (lp instanceof CellLayoutParams) {
                CellLayoutParams cellLayoutParams = (CellLayoutParams) lp;
                cellLayoutParams.setCellX(gridCell.getCellX());
                cellLayoutParams.setCellY(gridCell.getCellY());
                cellLayoutParams.setTmpCellX(gridCell.getCellX());
                cellLayoutParams.setTmpCellY(gridCell.getCellY());
                cellLayoutParams.setHorizontalSpan(gridCell.getSpanX());
                cellLayoutParams.setVerticalSpan(gridCell.getSpanY());
                cellLayoutParams.setLockedToGrid(true);
            }
        } else {
            // With no new position the view keeps its old params; copying them into mTargetCell
            // makes onDropInternal write that same cell to the item, and the cells freed by
            // startDrag are marked occupied again.
            if (lp instanceof CellLayoutParams) {
                CellLayoutParams cellLayoutParams = (CellLayoutParams) lp;
                mTargetCell[0] = cellLayoutParams.getCellX();
                mTargetCell[1] = cellLayoutParams.getCellY();
            }
            dropToLayout.markCellsAsOccupiedForView(cell);
        }
    }

    /**
     * For example an item at (1,2) with target (1,2) gives true, while target (-1,-1) or a short
     * array gives false.
     */
    private boolean isDroppedOnOriginalCell(int[] targetCell, ItemInfo itemInfo) {
        return targetCell != null && targetCell.length >= 2 && itemInfo != null
                && itemInfo.getCellX() == targetCell[0] && itemInfo.getCellY() == targetCell[1];
    }

    private void onDropExternal(DragObject dragObject, FormCombinationCellLayout dropToLayout) {
        // The subclass builds the view for the incoming item; null aborts the drop before anything
        // is reordered.
        View cell = onCreateView(mDropToLayout, dragObject);
        if (cell == null) {
            Logger.info(TAG, "onDropExternal view is null");
            return;
        }

        int spanX;
        int spanY;
        // Spans come from a drag started here when mDragInfo is set, otherwise from the incoming
        // item.
        if (mDragInfo != null) {
            spanX = mDragInfo.getSpanX();
            spanY = mDragInfo.getSpanY();
        } else {
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            spanX = itemInfo.getSpanX();
            spanY = itemInfo.getSpanY();
        }
        findNearestArea(mDragViewVisualCenter, spanX, spanY, dropToLayout, mTargetCell);
        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], spanX,
                spanY);
        // Minimum spans equal the spans, so the reorder cannot shrink a newly added item.
        cellAndSpan.setMinSpanX(spanX);
        cellAndSpan.setMinSpanY(spanY);
        int[] result = new int[2];
        // No view is passed because the new view is not in the layout yet.
        dropToLayout.performReorder(cellAndSpan, null, mTargetCell, result, 3);
        GridCell gridCell = new GridCell();
        gridCell.setCell(cell);
        gridCell.setCellX(mTargetCell[0]);
        gridCell.setCellY(mTargetCell[1]);
        gridCell.setSpanX(spanX);
        gridCell.setSpanY(spanY);

        if (dragObject.dragInfo instanceof ItemInfo) {
            FormCombinationLayoutUtils.setViewCenterInParentCell(getContext(), mPreviewArea.getFormLayout(),
                    (ItemInfo) dragObject.dragInfo, cell);
        }
        // The view is added at the reordered cell, notified and measured before the drop animation
        // targets it.
        addInScreen(dropToLayout, gridCell);
        dropToLayout.onDropChild(cell);
        dropToLayout.getCellViewContainer().measureChild(cell);

        IDropAnimation dropAnimation = mDropAnimation;
        dropAnimation.animateViewIntoPosition(mDragLayer, dragObject.dragView, cell, dragObject, mDropToLayout);
    }

    /**
     * add the item view
     *
     * @param dropToLayout the layout to add the item to
     * @param gridCell   the item to add
     * @return true if add successfully
     */
    protected boolean addInScreen(FormCombinationCellLayout dropToLayout, GridCell gridCell) {
        View item = gridCell.getCell();
        if (item == null) {
            Logger.warn(TAG, " addInScreen failed for cell is null");
            return false;
        }

        final ViewGroup.LayoutParams lp = item.getLayoutParams();
        CellLayoutParams cellLayoutParams;
        // Existing cell params are updated in place so other fields they carry survive; any other
        // params type is replaced by fresh CellLayoutParams.
        if (lp instanceof CellLayoutParams) {
            cellLayoutParams = (CellLayoutParams) lp;
            cellLayoutParams.setCellX(gridCell.getCellX());
            cellLayoutParams.setCellY(gridCell.getCellY());
            cellLayoutParams.setHorizontalSpan(gridCell.getSpanX());
            cellLayoutParams.setVerticalSpan(gridCell.getSpanY());
        } else {
            cellLayoutParams = new CellLayoutParams(gridCell.getCellX(), gridCell.getCellY(), gridCell.getSpanX(),
                    gridCell.getSpanY());
        }

        // The temporary cell starts equal to the final cell.
        cellLayoutParams.setTmpCellX(gridCell.getCellX());
        cellLayoutParams.setTmpCellY(gridCell.getCellY());
        // Only when both spans are negative is the view released from the grid; a single negative
        // span leaves the lock as it was.
        if (gridCell.getSpanX() < 0 && gridCell.getSpanY() < 0) {
            cellLayoutParams.setLockedToGrid(false);
        }

        // Insert at the end
        if (!dropToLayout.addViewToCellLayout(item, -1, 0, cellLayoutParams, true)) {
            Logger.err(TAG, "Failed to add to item at (" + cellLayoutParams.getCellX() + "," + cellLayoutParams
                    .getCellY() + ") to CellLayout");
            return false;
        }

        return true;
    }

    /**
     * onDragEnter
     *
     * @param dragObject the drag object
     */
    @Override
    public void onDragEnter(DragObject dragObject) {
        Logger.info(TAG, "onDragEnter");

        // Cleared so a layout captured by an earlier exit is not used; acceptDrop refuses until
        // onDragExit sets it again.
        mDropToLayout = null;

        mDragViewVisualCenter = getDragViewVisualCenter(dragObject, mDragViewVisualCenter);
        // Seeds the hovered-cell record with the raw center; onDragOver replaces it with cell
        // coordinates.
        setCurrentDropOverCell((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1]);
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        // Only item drags with valid spans are tracked; anything else leaves all state untouched.
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            Logger.info(TAG, "onDragOver failed, dragObject info not valid");
            return;
        }

        ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
        if (!itemInfo.getGridCell().isSpanValueValid()) {
            Logger.warn(TAG, "onDragOver. Illegal spans found");
            return;
        }

        mDragViewVisualCenter = getDragViewVisualCenter(dragObject, mDragViewVisualCenter);
        Logger.info(TAG, "onDragOver visual center x:" + mDragViewVisualCenter[0] + " y:" + mDragViewVisualCenter[1]);
        // Picks the target layout from the unmapped center, before it is converted to preview
        // coordinates below.
        setDropLayoutForDragObject(mDragViewVisualCenter[0], mDragViewVisualCenter[1]);
        // Outside the preview's cell layout the previous layout has already been reset, so there
        // is nothing to show.
        if (mDragTargetLayout == null) {
            Logger.info(TAG, "onDragOver not in preview area");
            return;
        }

        mapPointFromSelfToChild(mPreviewArea, mDragViewVisualCenter, null);

        findNearestArea(mDragViewVisualCenter, itemInfo.getSpanX(), itemInfo.getSpanY(), mDragTargetLayout,
                mTargetCell);
        Logger.info(TAG, "onDragOver find Nearest area:" + mTargetCell[0] + " " + mTargetCell[1]);
        final int cellX = mTargetCell[0];
        final int cellY = mTargetCell[1];
        setCurrentDropOverCell(cellX, cellY);

        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1],
                itemInfo.getSpanX(), itemInfo.getSpanY());
        View dragOverView = mDragInfo != null ? mDragInfo.getCell() : null;
        // The dragged view is passed so its own cells are not counted as occupying the spot.
        boolean isCellOccupied = mDragTargetLayout.isNearestDropLocationOccupied(cellAndSpan, dragOverView, mTargetCell);
        Logger.info(TAG, "onDragOver isCellOccupied:" + isCellOccupied);
        // Three cases: a free area shows the outline at once; an occupied area with a reorder
        // already pending, or already reordered at this cell, is left alone; otherwise a reorder
        // is scheduled 350 ms ahead.
        if (!isCellOccupied) {
            cellAndSpan = new CellAndSpan(mTargetCell[0], mTargetCell[1], itemInfo.getSpanX(), itemInfo.getSpanY());
            mDragTargetLayout.visualizeDropLocation(dragObject, cellAndSpan, false, mDragOutline,
                    mPreviewArea.getFormLayout());
        } else if (mReorderAlarm.alarmPending() || (mLastReorderX == cellX && mLastReorderY == cellY)) {
            Logger.info(TAG, "onDragOver ignore");
        } else {
            int minSpanX = itemInfo.getSpanX();
            int minSpanY = itemInfo.getSpanY();
            // Same rule as on drop: minimum spans apply only when both are positive.
            if (itemInfo.getMinSpanX() > 0 && itemInfo.getMinSpanY() > 0) {
                minSpanX = itemInfo.getMinSpanX();
                minSpanY = itemInfo.getMinSpanY();
            }
            ReorderAlarmListener alarmListener = new ReorderAlarmListener(minSpanX, minSpanY, itemInfo.getSpanX(),
                    itemInfo.getSpanY(), dragObject, dragOverView);
            mReorderAlarm.setOnAlarmListener(alarmListener);
            mReorderAlarm.setAlarm(350L);
        }

        // Once the hovered area is free, the layout's temporary state from an earlier reorder is
        // reverted.
        if (!isCellOccupied) {
            mDragTargetLayout.revertTempState();
        }
    }

    /**
     * Wraps the float pixel center into a CellAndSpan; the result is written into targetCell.
     */
    private void findNearestArea(float[] dragViewCenter, int spanX, int spanY, FormCombinationCellLayout targetLayout,
            int[] targetCell) {
        CellAndSpan cellAndSpan = new CellAndSpan((int) dragViewCenter[0], (int) dragViewCenter[1], spanX, spanY);
        targetLayout.findNearestArea(cellAndSpan, targetCell, false);
    }

    /**
     * Called when drag has left this DropTarget.
     *
     * @param dragObject
     *            object that has left.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        Logger.info(TAG, "onDragExit");
        // Must run before setCurrentDropLayout(null) clears mDragTargetLayout, or acceptDrop and
        // onDrop would find no layout.
        mDropToLayout = mDragTargetLayout;
        setCurrentDropLayout(null);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        FormCombinationCellLayout dropToLayout = mDropToLayout;
        if (dropToLayout == null) {
            Logger.warn(TAG, "acceptDrop return false, for target is null");
            return false;
        }

        // The subclass can veto the drop before any reorder runs.
        if (!isCanAcceptDrop(dragObject)) {
            Logger.warn(TAG, "can not accept drop");
            return false;
        }

        int spanX;
        int spanY;
        if (mDragInfo != null) {
            spanX = mDragInfo.getSpanX();
            spanY = mDragInfo.getSpanY();
        } else {
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            spanX = itemInfo.getSpanX();
            spanY = itemInfo.getSpanY();
        }

        // Mirrors the drop path: center mapped into preview coordinates, nearest area searched,
        // then a reorder without a view.
        mDragViewVisualCenter = getDragViewVisualCenter(dragObject, mDragViewVisualCenter);
        mapPointFromSelfToChild(mPreviewArea, mDragViewVisualCenter, null);
        findNearestArea(mDragViewVisualCenter, spanX, spanY, dropToLayout, mTargetCell);

        CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], spanX,
                spanY);
        cellAndSpan.setMinSpanX(spanX);
        cellAndSpan.setMinSpanY(spanY);
        int[] result = new int[2];
        Logger.dbg(TAG, " acceptDrop cellAndSpan:" + cellAndSpan);
        dropToLayout.performReorder(cellAndSpan, null, mTargetCell, result, 4);

        Logger.info(TAG, "acceptDrop:" + (mTargetCell[0] >= 0 && mTargetCell[1] >= 0));
        // A negative cell means the spans do not fit; the user sees a not-enough-space toast and
        // the drop is refused.
        boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
        if (!foundCell) {
            LauncherApplication.showToast(R.string.form_combination_not_enough_space, Toast.LENGTH_SHORT);
        }
        return foundCell;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * getHitRect
     *
     * @param outRect the hit rect
     */
    @Override
    public void getHitRect(Rect outRect) {
        if (outRect == null) {
            return;
        }

        int measuredWidth;
        int measuredHeight;
        // With a drag layer the hit area is its full measured size from the origin, so this target
        // covers the whole drag layer rather than its own bounds.
        if (mDragLayer != null) {
            measuredWidth = mDragLayer.getMeasuredWidth();
            measuredHeight = mDragLayer.getMeasuredHeight();
            outRect.set(0, 0, measuredWidth, measuredHeight);
        } else {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
            outRect.set(0, 0, measuredWidth, measuredHeight);
        }
        Logger.dbg(TAG, "getHitRect:" + outRect);
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mDragLayer.getLocationInDragLayer(this, loc);
        Logger.dbg(TAG, "getLocationInDragLayer:" + loc[0] + " " + loc[1]);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    /**
     * Returns recycle unchanged when there is no drag view or drag region, so the previous center
     * is kept.
     */
    private float[] getDragViewVisualCenter(DragObject dragObject, float[] recycle) {
        float[] res = recycle;
        if (res == null) {
            res = new float[2];
        }

        if (dragObject == null) {
            return res;
        }

        Rect r = dragObject.dragView == null ? null : dragObject.dragView.getDragRegion();
        if (r == null) {
            return res;
        }

        // Worked example: pointX 300, offset dimension 10, xOffset 40 and a region 100 wide give
        // left 270 and center x 320.
        int dragLayerX = dragObject.pointX + getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX);
        int dragLayerY = dragObject.pointY + getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
        int left = dragLayerX - dragObject.xOffset;
        int top = dragLayerY - dragObject.yOffset;
        res[0] = left + r.width() / 2f;
        res[1] = top + r.height() / 2f;

        return res;
    }

    /**
     * startDrag
     *
     * @param dragInfo the info to drag
     */
    public void startDrag(GridCell dragInfo, DragSource dragSource) {
        if (dragInfo == null || dragSource == null) {
            return;
        }

        final View cell = dragInfo.getCell();
        // The cell must still be attached to a parent to be dragged.
        if (cell == null || cell.getParent() == null) {
            Logger.warn(TAG, "cell info invalid.");
            return;
        }

        if (dragSource.isNeedHideSourceItem()) {
            cell.setVisibility(INVISIBLE);
        }
        cell.clearFocus();
        cell.setPressed(false);
        // Freeing the dragged cell's slots lets the nearest-area search and reorder treat its old
        // spot as empty; a failed drop marks them again.
        mPreviewArea.getCellLayout().markCellsAsUnoccupiedForView(cell);

        // Recorded before the drag starts so the drag callbacks can read it.
        mDragInfo = dragInfo;
        beginDragShared(cell, dragSource);
    }

    /**
     * Initiate a drag from the given view.
     *
     * @param view the view to drag
     * @param source
     *            an object representing where the drag originated
     */
    public void beginDragShared(View view, DragSource source) {
        if (view == null) {
            return;
        }

        // The drag info is the view's tag; a null tag makes the full overload return without
        // dragging.
        Object dragInfo = view.getTag();
        DragOptions dragOptions = new DragOptions();
        final Point originPoint = new Point();
        beginDragShared(view, source, dragInfo, dragOptions, originPoint);
    }

    /**
     * beginDragShared
     *
     * @param view the view to drag
     * @param source
     *            an object representing where the drag originated
     * @param dragInfo the dragInfo came from view.getTag()
     * @param options dragOptions
     * @param originPoint the original point
     */
    public void beginDragShared(View view, DragSource source, Object dragInfo, DragOptions options, Point originPoint) {
        if (view == null || source == null || dragInfo == null || options == null || originPoint == null) {
            return;
        }

        view.clearFocus();
        view.setPressed(false);

        // Without a drag bitmap no drag starts and no state changes.
        Optional<Bitmap> bitmapOptional = FormContainerDragHelper.createDragBitmap(view, new Canvas(),
                mDragBitmapPadding);
        Bitmap b = bitmapOptional.orElse(null);
        if (b == null) {
            return;
        }

        int bWidth = b.getWidth();
        int bHeight = b.getHeight();

        mDragOutline = FormContainerDragHelper.createDragOutline(view, new Canvas(), mDragBitmapPadding).orElse(null);

        // Fills mTempXY with the view's position in the drag layer and returns its scale.
        float scaleDragView = mDragLayer.getLocationInDragLayer(view, mTempXY);
        // Centers the padded bitmap on the scaled view; for example x 200, bitmap 120 wide, scale
        // 1 and view 100 wide give 200 - (120 - 100) / 2 = 190.
        final int dragLayerX = originPoint.x
                + Math.round(mTempXY[0] - (bWidth - scaleDragView * view.getWidth()) / 2);
        final int dragLayerY = originPoint.y + Math.round(
                mTempXY[1] - (bHeight - scaleDragView * bHeight) / 2 - (mDragBitmapPadding * scaleDragView) / 2);
        final int iconPaddingTop = view.getPaddingTop();
        // The icon helper for this view adjusts the Y position and supplies the offset and drag
        // region used by the drag view.
        int dragSharedY = IconHelperManager.get().getIconHelper(view, null).getDragSharedY(dragLayerY, iconPaddingTop,
                scaleDragView);
        Point dragSharedOffset = IconHelperManager.get().getIconHelper(view, null)
                .getOffsetForDragShared(mDragBitmapPadding, new Point(0, 0));
        Rect dragSharedRegion = IconHelperManager.get().getIconHelper(view, null)
                .getDragRectForDragShared(mDragBitmapPadding, bWidth);

        DragView.DragParam param = new DragView.DragParam();
        param.setBitmap(b).setDragLayerX(dragLayerX).setDragLayerY(dragSharedY).setDragSource(source)
                .setDragInfo(dragInfo).setDragOffset(dragSharedOffset).setDragRegion(dragSharedRegion)
                .setInitScale(scaleDragView).setDragOptions(options);
        mDragController.startDrag(param);

        b.recycle();
    }

    /**
     * setDropLayoutForDragObject
     *
     * @param x the x coordinate in layout
     * @param y the y coordinate in layout
     */
    private void setDropLayoutForDragObject(float x, float y) {
        FormCombinationCellLayout parent = null;
        Rect rect = new Rect();
        // The cell layout's on-screen visible rect is tested against the center to decide whether
        // the drag is over it.
        mPreviewArea.getCellLayout().getGlobalVisibleRect(rect);
        Logger.info(TAG, "setDropLayoutForDragObject:" + rect);
        if (rect.contains((int) x, (int) y)) {
            parent = mPreviewArea.getCellLayout();
        }

        // Switching only when the layout changes avoids resetting the layout and reorder state on
        // every move.
        if (parent != mDragTargetLayout) {
            setCurrentDropLayout(parent);
        }
    }

    void setCurrentDropLayout(FormCombinationCellLayout layout) {
        // The old layout is reverted and told of the exit before the new one takes over.
        if (mDragTargetLayout != null) {
            // Reset the state of the current drop layout.
            DraggableCellLayout child = (DraggableCellLayout) mDragTargetLayout;
            child.revertTempState();
            mDragTargetLayout.onDragExit();
        }

        mDragTargetLayout = layout;

        // Changing layouts cancels any pending reorder, forgets the last reorder cell and clears
        // the hovered cell to -1.
        cleanupReorder(true);
        setCurrentDropOverCell(-1, -1);
    }

    private void cleanupReorder(boolean cancel) {
        // setDragMode passes false here, so a pending reorder survives a change of mode.
        if (cancel) {
            mReorderAlarm.cancelAndClear();
        }
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    void setCurrentDropOverCell(int x, int y) {
        // A new hovered cell sets mode 0, which clears the last reorder cell so that cell can be
        // reordered again later.
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(0);
        }
    }

    void setDragMode(int dragMode) {
        // Cleanup runs only on a transition to 0, not on every call with 0.
        if (dragMode == mDragMode) {
            return;
        }

        if (dragMode == 0) {
            cleanupReorder(false);
        }

        mDragMode = dragMode;
    }

    /**
     * Converts a point from this view's coordinates into view's: adds this view's scroll,
     * subtracts view's left and top, then applies the inverse of view's transform; for example
     * (300,400) with no scroll, left 20, top 100 and an identity matrix becomes (280,300).
     */
    void mapPointFromSelfToChild(View view, float[] xy, Matrix cachedInverseMatrix) {
        if (cachedInverseMatrix == null) {
            view.getMatrix().invert(mTempInverseMatrix);
            cachedInverseMatrix = mTempInverseMatrix;
        }
        xy[0] = xy[0] + getScrollX() - view.getLeft();
        xy[1] = xy[1] + getScrollY() - view.getTop();
        cachedInverseMatrix.mapPoints(xy);
    }

    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete,
                                boolean success) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            Logger.warn(TAG, "onDropCompleted. dragObject is null or dragInfo is invalid");
            return;
        }

        Logger.warn(TAG, "onDropCompleted: is Drop success:" + success);

        // A failed drop returns the dragged cell to its origin before the drag state is cleared.
        if (!success) {
            relayoutWhenDropCompletedFail(dragObject);
        }
        // Clearing both ends the drag; later drags from other sources then take spans from their
        // own item.
        mDragInfo = null;
        mDragOutline = null;
    }

    private void relayoutWhenDropCompletedFail(DragObject dragObject) {
        if (mDragInfo == null) {
            Logger.warn(TAG, "relayoutWhenDropCompletedFail return, for drag info is null");
            return;
        }

        FormCombinationCellLayout parent = mPreviewArea.getCellLayout();
        if (parent == null || mDragInfo.getCell() == null) {
            return;
        }
        View cell = mDragInfo.getCell();
        // The cell is put back, animated to its original position and its slots marked occupied
        // again, undoing what startDrag freed.
        parent.onDropChild(cell);
        mDropAnimation.animateViewIntoOriginalPosition(mDragLayer, dragObject.dragView, cell, dragObject, parent);
        parent.markCellsAsOccupiedForView(cell);
    }

    /**
     * Returns the view for an item dropped from another source, or null to cancel that drop.
     */
    protected abstract View onCreateView(FormCombinationCellLayout dropToLayout, DragObject dragObject);

    /**
     * Called after an internal drop has placed the cell and written the new cell back to the item.
     */
    protected abstract void onDropInternalSuccess(ItemInfo itemInfo);

    /**
     * Lets the subclass refuse a drop before acceptDrop searches for room.
     */
    protected abstract boolean isCanAcceptDrop(DragObject dragObject);

    /**
     * Captures spans, the drag object and the dragged view when scheduled, but reads the current
     * center and target layout when it fires; setCurrentDropLayout cancels it on a layout change,
     * so it runs against the layout that scheduled it.
     */
    private class ReorderAlarmListener implements OnAlarmListener {
        int minSpanX;

        int minSpanY;

        int spanX;

        int spanY;

        DragObject dragObject;

        View child;

        ReorderAlarmListener(int minSpanX, int minSpanY, int spanX, int spanY, DragObject dragObject, View child) {
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragObject = dragObject;
        }

        public void onAlarm(Alarm alarm) {
            findNearestArea(mDragViewVisualCenter, spanX, spanY, mDragTargetLayout, mTargetCell);
            // Recorded so onDragOver will not schedule another reorder while the drag stays on
            // this cell.
            mLastReorderX = mTargetCell[0];
            mLastReorderY = mTargetCell[1];
            Logger.info(TAG, "onAlarm nearest area x:" + mTargetCell[0] + " y:" + mTargetCell[1]);

            CellAndSpan cellAndSpan = new CellAndSpan((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], spanX, spanY);
            cellAndSpan.setMinSpanX(minSpanX);
            cellAndSpan.setMinSpanY(minSpanY);

            Logger.dbg(TAG, " onAlarm cellAndSpan:" + cellAndSpan);
            final int[] result = new int[2];
            mDragTargetLayout.performReorder(cellAndSpan, child, mTargetCell, result, 1);

            // A found cell sets mode 3; a failed reorder is reverted.
            boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
            if (foundCell) {
                setDragMode(3);
            } else {
                mDragTargetLayout.revertTempState();
            }

            // The same CellAndSpan is reused to show the result, with the cell found and the spans
            // the reorder chose; for example a 4x2 request answered with 2x2 sets isSpanChanged to
            // true.
            cellAndSpan.setCellX(mTargetCell[0]);
            cellAndSpan.setCellY(mTargetCell[1]);
            cellAndSpan.setSpanX(result[0]);
            cellAndSpan.setSpanY(result[1]);

            boolean isSpanChanged = result[0] != spanX || result[1] != spanY;
            mDragTargetLayout.visualizeDropLocation(dragObject, cellAndSpan, isSpanChanged, mDragOutline,
                    mPreviewArea.getFormLayout());
        }
    }
}
