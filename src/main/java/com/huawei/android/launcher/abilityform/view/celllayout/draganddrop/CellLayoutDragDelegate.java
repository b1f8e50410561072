package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.BaseCellLayout;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.animutils.InterruptibleInOutAnimator;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Helper class for a cell layout to handle drag/drop.
 */
public class CellLayoutDragDelegate {
    /**
     * One reorder animator per child, keyed by its layout params; starting a new one cancels the
     * old.
     */
    private final Map<CellLayoutParams, Animator> mReorderAnimators = new ArrayMap<>(8);
    private final Map<Reorderable, ReorderPreviewAnimation> mShakeAnimators = new ArrayMap<>(8);
    private final BaseCellLayout mContainer;
    private final int[] mDirectionVector = new int[2];
    /**
     * Direction from the last computed drag; -100 marks it as unset.
     */
    private final int[] mPreviousReorderDirection = new int[2];
    // When a drag operation is in progress, holds the cell currently being dragged over.
    private final Point mDragCell = new Point(-1, -1);
    private final Paint mDragOutlinePaint = new Paint();
    // The drag outline arrays are used as circular arrays, indexed by mDragOutlineCurrent.
    private final Rect[] mDragOutlines = new Rect[4];
    private final float[] mDragOutlineAlphas = new float[mDragOutlines.length];
    private final Rect mTmpRect = new Rect();
    private final List<InterruptibleInOutAnimator<Bitmap>> mDragOutlineAnimasList =
        new ArrayList<>(mDragOutlines.length);
    /**
     * Pool of Rects for findNearestArea, filled up to the cell count on demand.
     */
    private final Stack<Rect> mTempRectStack = new Stack<>();
    /**
     * Scratch list shared by several methods; each use clears it first.
     */
    private final List<View> mIntersectingViews = new ArrayList<>(8);
    private final Rect mOccupiedRect = new Rect();
    // Index into the drag outline arrays; indicates which is the most current value.
    private int mDragOutlineCurrent = 0;
    // Whether some items have been temporarily moved to make room for the dragged item.
    private boolean mIsItemPlacementDirty = false;

    /**
     * Default constructor
     *
     * @param layout layout
     */
    public CellLayoutDragDelegate(BaseCellLayout layout) {
        mContainer = layout;
        mPreviousReorderDirection[0] = -100;
        mPreviousReorderDirection[1] = -100;
    }

    /**
     * Computes a reorder solution for the dragged item and applies it according to the mode.
     * Mode 1 previews the reorder while dragging, modes 2 and 3 commit it.
     *
     * @param span drag location and span of the dragged item
     * @param dragView the dragged view
     * @param resultCell receives the cell of the solution, or -1 if none
     * @param resultSpan receives the span of the solution, or -1 if none
     * @param mode reorder mode
     * @return resultCell
     */
    public int[] performReorder(CellAndSpan span, View dragView, int[] resultCell, int[] resultSpan, int mode) {
        // resultCell first receives the nearest cell to the drag point. It is overwritten below by
        // the solution's cell or by -1.
        findNearestArea(span, resultCell, false);
        calculateDragDirection(mode, span, dragView);
        ItemConfiguration solution = getReorderSolution(span, dragView);
        boolean foundSolution = true;
        // Children lay out at their temp cells while a solution applies. The flag is turned off
        // after a commit or when no solution exists, and it stays on otherwise.
        setUseTempCoords(true);
        if (solution != null) {
            resultCell[0] = solution.getCellX();
            resultCell[1] = solution.getCellY();
            resultSpan[0] = solution.getSpanX();
            resultSpan[1] = solution.getSpanY();
            // Only modes 1 to 3 apply the solution; other modes only fill in resultCell and
            // resultSpan.
            if (mode == 1 || mode == 2 || mode == 3) {
                copySolutionToTempState(solution, dragView);
                setItemPlacementDirty(true);
                animateItemsToSolution(solution, dragView, mode == 2);
                if (mode != 2 && mode != 3) {
                    beginOrAdjustReorderPreviewAnimations(solution, dragView, 1);
                } else {
                    // The temp cells become the committed cells first, then preview animations
                    // finish, then the dirty flag clears so revertTempState has nothing to undo.
                    commitTempPlacement();
                    completeAndClearReorderPreviewAnimations();
                    setItemPlacementDirty(false);
                }
            }
        } else {
            resultCell[0] = -1;
            resultCell[1] = -1;
            resultSpan[0] = -1;
            resultSpan[1] = -1;
            foundSolution = false;
        }
        if (mode == 2 || mode == 3 || !foundSolution) {
            setUseTempCoords(false);
        }
        mContainer.getCellViewContainer().requestLayout();
        return resultCell;
    }

    private void calculateDragDirection(int mode, CellAndSpan span, View dragView) {
        // Modes 2, 3 and 4 reuse the stored direction when one is set. Modes 2 and 3 also clear
        // it, so the next drag computes a fresh one.
        if (mode == 2 || mode == 3 || mode == 4) {
            // Reuse the previous direction, -100 marks it as unset
            if (mPreviousReorderDirection[0] != -100) {
                mDirectionVector[0] = mPreviousReorderDirection[0];
                mDirectionVector[1] = mPreviousReorderDirection[1];
                if (mode == 2 || mode == 3) {
                    mPreviousReorderDirection[0] = -100;
                    mPreviousReorderDirection[1] = -100;
                }
                return;
            }
        }
        // The fresh direction is remembered for later reuse.
        getDirectionVectorForDrop(span, dragView, mDirectionVector);
        mPreviousReorderDirection[0] = mDirectionVector[0];
        mPreviousReorderDirection[1] = mDirectionVector[1];
    }

    private ItemConfiguration getReorderSolution(CellAndSpan span, View dragView) {
        ItemConfiguration swapSolution = findReorderSolution(span, mDirectionVector, dragView, true,
            new ItemConfiguration());
        ItemConfiguration noShuffleSolution = findConfigurationNoShuffle(span, dragView, new ItemConfiguration());
        // The reorder solution is kept unless it failed or has a smaller area than the one placed
        // without moving anything. Null means neither is valid.
        if (!swapSolution.isSolutionValid() || swapSolution.area() < noShuffleSolution.area()) {
            if (noShuffleSolution.isSolutionValid()) {
                swapSolution = noShuffleSolution;
            } else {
                swapSolution = null;
            }
        }
        return swapSolution;
    }

    private void animateItemsToSolution(ItemConfiguration solution, View dragView, boolean commitDragView) {
        GridOccupyStatus tempOccupyStatus = mContainer.getTempOccupyStatus();
        // The temp status is rebuilt from the solution. The dragged view's own area is marked only
        // when commitDragView is set.
        tempOccupyStatus.initStatus(GridOccupyStatus.Status.FREE);
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        int childCount = cellGridContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellGridContainer.getChildAt(i);
            if (child == dragView) {
                continue;
            }
            CellAndSpan cellAndSpan = solution.getCellAndSpan(child);
            if (cellAndSpan != null) {
                // Moves each child to its solution cell over 150 ms.
                animateChildToPosition(child, cellAndSpan.getCellX(), cellAndSpan.getCellY(), 150, 0, false);
                tempOccupyStatus.markGrid(cellAndSpan, GridOccupyStatus.Status.OCCUPIED);
            }
        }
        if (commitDragView) {
            tempOccupyStatus.markGrid(solution, GridOccupyStatus.Status.OCCUPIED);
        }
    }

    /**
     * Drag outline anaims
     * @param duration duration
     * @param delay delay
     */
    public void initDragOutlines(int duration, int delay) {
        // Set up all the drag outline animateinouts
        for (int i = 0; i < mDragOutlines.length; i++) {
            mDragOutlines[i] = new Rect();
        }

        Arrays.fill(mDragOutlineAlphas, 0);

        mDragOutlineAnimasList.clear();
        for (int i = 0; i < mDragOutlines.length; i++) {
            // Each slot has its own animator, indexed like mDragOutlines and mDragOutlineAlphas.
            final InterruptibleInOutAnimator<Bitmap> anim = new InterruptibleInOutAnimator<>(duration, 0, delay);
            anim.getAnimator().setInterpolator(new DecelerateInterpolator(2.5f));
            addInterruptAnimListener(i, anim);
            mDragOutlineAnimasList.add(anim);
        }
    }

    /**
     * Tracks the outline alpha while the animator runs and clears its tag once it has faded out.
     * @param index index
     * @param anim 动画
     */
    private void addInterruptAnimListener(final int index, final InterruptibleInOutAnimator<Bitmap> anim) {
        anim.getAnimator().addUpdateListener(animation -> {
            // An outline without a bitmap has nothing to draw, so its animation stops. The tag
            // must therefore be set before animateIn.
            if (anim.getTag() == null) {
                // No outline bitmap is set, so stop animating
                animation.cancel();
                return;
            }
            Object animatedValue = animation.getAnimatedValue();
            if (animatedValue instanceof Float) {
                // The alpha is stored per slot for drawDragOutlines to read.
                mDragOutlineAlphas[index] = (Float)animatedValue;
            }
        });
        anim.getAnimator().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setInterruptAnimTagNull(animation, anim);
                mContainer.invalidate();
            }
        });
    }

    private void setInterruptAnimTagNull(Animator animation, InterruptibleInOutAnimator<Bitmap> outline) {
        if (!(animation instanceof ValueAnimator)) {
            return;
        }
        Object animatedValue = ((ValueAnimator)animation).getAnimatedValue();
        // Only an animation that ended fully faded out (value 0) drops its bitmap. One that ended
        // faded in keeps it.
        if (animatedValue instanceof Float && Float.compare((Float)animatedValue, 0f) == 0) {
            outline.setTag(null);
        }
    }

    /**
     * Manually drag a view into a new position on the grid.
     *
     * @param view View to animate
     * @param cellX X cell position the view will be animated to
     * @param cellY Y cell position the view will be animated to
     * @param duration animation duration
     * @param delay animation start delay
     * @param adjustOccupied if true, occupied cells will be adjusted
     * @return true if the view is a child that can be positioned
     */
    public boolean animateChildToPosition(final View view, int cellX, int cellY, int duration, int delay,
        boolean adjustOccupied) {
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        if (cellGridContainer.indexOfChild(view) == -1) {
            return false;
        }

        Object childLayoutParams = view.getLayoutParams();
        if (!(childLayoutParams instanceof CellLayoutParams)) {
            return false;
        }

        final PositionPara paramsTmp = new PositionPara(cellX, cellY, adjustOccupied);

        final CellLayoutParams childLp = (CellLayoutParams) childLayoutParams;
        int[] childLocation = dealCellLayoutParams(childLp, paramsTmp, cellGridContainer, view);
        final int fromX = childLocation[0];
        final int fromY = childLocation[1];
        final int toX = childLocation[2];
        final int toY = childLocation[3];
        // A child already in place is locked to the grid at once, and no animator is created.
        if (fromX == toX && fromY == toY) {
            childLp.setLockedToGrid(true);
            return true;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        mReorderAnimators.put(childLp, anim);
        // Interpolates the pixel position linearly; at val 0.5, a move from x 100 to x 300 is at
        // 200.
        anim.addUpdateListener(animation -> {
            final float val = (Float)animation.getAnimatedValue();
            childLp.setX((int)(fromX * (1 - val) + toX * val));
            childLp.setY((int)(fromY * (1 - val) + toY * val));
            view.requestLayout();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            boolean isCancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the animation was cancelled, it means that another animation
                // has interrupted this one, and we don't want to lock the item into
                // place just yet.
                if (!isCancelled) {
                    childLp.setLockedToGrid(true);
                    view.requestLayout();
                }
                // The entry is removed whether the animation finished or was interrupted.
                mReorderAnimators.remove(childLp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancelled = true;
            }
        });
        anim.setStartDelay(delay);
        anim.start();
        return true;
    }

    private int[] dealCellLayoutParams(CellLayoutParams childLp, PositionPara paramsTmp,
        CellViewContainer cellGridContainer, View view) {
        final boolean adjustOccupied = paramsTmp.isAdjustOccupied();
        final int toCellX = paramsTmp.getCellX();
        final int toCellY = paramsTmp.getCellY();
        // Cancelling marks the earlier animator as interrupted, so its end listener does not lock
        // the child to the grid. Only one reorder animator per child is kept.
        if (mReorderAnimators.containsKey(childLp)) {
            Animator anim = mReorderAnimators.get(childLp);
            if (anim != null) {
                anim.cancel();
            }
            mReorderAnimators.remove(childLp);
        }
        // Frees the child's committed area and marks the target area in the temp status. The
        // committed cell, not the temp one, is taken as the old position.
        if (adjustOccupied) {
            GridOccupyStatus occupied = this.mContainer.getTempOccupyStatus();
            occupied.markGrid(new GridCell(childLp.getCellX(), childLp.getCellY(),
                new Spans(childLp.getHorizontalSpan(), childLp.getVerticalSpan())), GridOccupyStatus.Status.FREE);
            occupied.markGrid(new GridCell(toCellX, toCellY,
                new Spans(childLp.getHorizontalSpan(), childLp.getVerticalSpan())), GridOccupyStatus.Status.OCCUPIED);
        }
        // Locking to the grid with the new temp cell lets setupLayoutParams compute the target
        // pixel position. The original x and y are then restored and the lock released, so the
        // animator can move the child from where it is.
        childLp.setLockedToGrid(true);
        childLp.setTmpCellX(toCellX);
        childLp.setTmpCellY(toCellY);

        int fromX = childLp.getX();
        int fromY = childLp.getY();

        cellGridContainer.setupLayoutParams(view);
        int toX = childLp.getX();
        int toY = childLp.getY();
        childLp.setX(fromX);
        childLp.setY(fromY);
        childLp.setLockedToGrid(false);
        int[] pos = new int[4];
        pos[0] = fromX;
        pos[1] = fromY;
        pos[2] = toX;
        pos[3] = toY;
        return pos;
    }

    /**
     * This method returns true if the requested region could be occupied by an item in the process of being
     * dragged. 判断目标位置是否已经被占用
     */
    public boolean isNearestDropLocationOccupied(CellAndSpan span, View dragView, int[] result) {
        // The nearest cell is found without regard to occupancy. Any other view overlapping the
        // span there counts as occupied.
        result = findNearestArea(span, result, false);
        CellAndSpan cellAndSpan = new CellAndSpan(result[0], result[1], span.getSpanX(), span.getSpanY());
        getViewsIntersectingRegion(cellAndSpan, dragView, null, mIntersectingViews);
        return !mIntersectingViews.isEmpty();
    }

    /**
     * Finds the first cell, other than the given index, where an item of the given span fits inside the layout
     * without intersecting other views.
     */
    public boolean findSuitableCellWithSpanXy(int[] spanXY, View ignoreView, int[] index) {
        int xCount = mContainer.getCountX();
        int yCount = mContainer.getCountY();
        // Scans row by row from the top-left and takes the first fit, skipping the cell already in
        // index. Overlap is tested against the children's committed cells.
        for (int y = 0; y < yCount; y++) {
            for (int x = 0; x < xCount; x++) {
                if (x != index[0] || y != index[1]) {
                    CellAndSpan xy = new CellAndSpan(x, y, spanXY[0], spanXY[1]);
                    getViewsIntersectingRegion(xy, ignoreView, null, mIntersectingViews);
                    if (mIntersectingViews.isEmpty() && isCellAndSpanValid(xy)) {
                        index[0] = x;
                        index[1] = y;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isCellAndSpanValid(CellAndSpan xy) {
        int xCount = mContainer.getCountX();
        int yCount = mContainer.getCountY();
        // Cell rects have an exclusive right and bottom. Example: a 2x2 item at (3, 0) in a 4x4
        // grid needs (3, 0, 5, 2) and is rejected.
        Rect rect1 = new Rect(0, 0, xCount, yCount);
        Rect rect2 = new Rect(xy.getCellX(), xy.getCellY(), xy.getCellX() + xy.getSpanX(), xy.getCellY() + xy.getSpanY());
        return rect1.contains(rect2);
    }

    /**
     * Swap the temp state to the actual state and clear temporary variables.
     */
    private void commitTempPlacement() {
        // The temp status replaces the committed occupancy as a whole. Then each child's temp cell
        // becomes its committed cell and is copied, with its spans, into the item info.
        mContainer.getOccupyStatus().copyFrom(mContainer.getTempOccupyStatus());

        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        int childCount = cellGridContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = cellGridContainer.getChildAt(i);
            Object childLayoutParams = child.getLayoutParams();
            if (!(childLayoutParams instanceof CellLayoutParams)) {
                continue;
            }

            CellLayoutParams lp = (CellLayoutParams) childLayoutParams;
            int cellX = lp.getTmpCellX();
            int cellY = lp.getTmpCellY();
            lp.setCellX(cellX);
            lp.setCellY(cellY);
            Object object = child.getTag();
            if (object instanceof ItemInfo) {
                ((ItemInfo)object)
                    .setCellX(lp.getCellX())
                    .setCellY(lp.getCellY())
                    .setSpanX(lp.getHorizontalSpan())
                    .setSpanY(lp.getVerticalSpan());
                Logger.dbg("CellLayoutDragDelegate ",
                    " info:" + object + " cellX:" + lp.getCellX() + " cellY:" + lp.getCellY());
            }
        }
    }

    private void completeAndClearReorderPreviewAnimations() {
        for (ReorderPreviewAnimation a : mShakeAnimators.values()) {
            if (a == null) {
                continue;
            }
            a.finishAnimation();
        }
        mShakeAnimators.clear();
    }

    /**
     * Moves temporarily displaced items back to their committed cells.
     */
    public void revertTempState() {
        completeAndClearReorderPreviewAnimations();
        // Nothing has moved unless the placement is dirty. Otherwise, every child whose temp cell
        // differs goes back to its committed cell over 150 ms.
        if (isItemPlacementDirty()) {
            final int count = mContainer.getCellViewContainer().getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = mContainer.getCellViewContainer().getChildAt(i);
                if (null == child) {
                    continue;
                }
                if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                    continue;
                }

                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                if (lp.getTmpCellX() != lp.getCellX() || lp.getTmpCellY() != lp.getCellY()) {
                    lp.setTmpCellY(lp.getCellY());
                    lp.setTmpCellX(lp.getCellX());
                    animateChildToPosition(child, lp.getCellX(), lp.getCellY(), 150, 0, false);
                }
            }
            setItemPlacementDirty(false);
        }
    }

    /**
     * Grows the pool to one Rect per grid cell; it never shrinks.
     */
    private void lazyInitTempRectStack() {
        while (mTempRectStack.size() < getCountX() * getCountY()) {
            mTempRectStack.push(new Rect());
        }
    }

    private void recycleTempRect(Stack<Rect> tempRectStack) {
        while (!tempRectStack.isEmpty()) {
            mTempRectStack.push(tempRectStack.pop());
        }
    }

    /**
     * 获取与当前拖动图标位置最近的可用空位
     *
     * @param span 当前被拖动图标的占位信息
     * @param onEdge whether only vacant cells are considered
     * @param result cellXY
     * @param resultSpan receives the span found for the result, may be null
     * @param areSmallerDimAllowed whether the minimum span may be used
     * @return cellXY
     */
    private int[] findNearestArea(CellAndSpan span, boolean onEdge, int[] result, int[] resultSpan,
        boolean areSmallerDimAllowed) {
        lazyInitTempRectStack();
        final int spanX = span.getSpanX();
        final int spanY = span.getSpanY();
        // Here the span's cell position holds the drag point in pixels, since it is compared with
        // cell centers. Stepping back half of the extra spans gives the center of the item's
        // top-left cell. Example: with a cell width with gap of 100, spanX 3 and x 500, the result
        // is 400.
        int dragCenterX = (int)(span.getCellX() - mContainer.getCellWidthWithGap() * (spanX - 1) / 2f);
        int dragCenterY = (int)(span.getCellY() - mContainer.getCellHeightWithGap() * (spanY - 1) / 2f);
        // Keep track of best-scoring drop area
        Rect bestRect = new Rect(-1, -1, -1, -1);
        Stack<Rect> validRegions = new Stack<>();

        final int countX = getCountX();
        final int countY = getCountY();

        if (!span.isSpanValid()) {
            return result;
        }
        int minSpanX = areSmallerDimAllowed ? span.getMinSpanX() : span.getSpanX();
        int minSpanY = areSmallerDimAllowed ? span.getMinSpanY() : span.getSpanY();
        double bestDistance = Double.MAX_VALUE;

        for (int y = 0; y < countY - (minSpanY - 1); y++) {
            inner: for (int x = 0; x < countX - (minSpanX - 1); x++) {
                int[] occupiedSpan = new int[2];
                occupiedSpan[0] = -1;
                occupiedSpan[1] = -1;
                // Without onEdge the occupied span stays (-1, -1), so every candidate rect is
                // empty. Empty rects neither contain nor are contained, so the choice is simply
                // the nearest cell by distance, whether or not it is vacant.
                if (onEdge) {
                    // First, let's see if this thing fits anywhere
                    for (int i = 0; i < minSpanX; i++) {
                        for (int j = 0; j < minSpanY; j++) {
                            if (mContainer.isCellOccupied(x + i, y + j)) {
                                continue inner;
                            }
                        }
                    }
                    occupiedSpan[0] = minSpanX;
                    occupiedSpan[1] = minSpanY;

                    // We know that the item will fit at _some_ acceptable size, now let's see how big we
                    // can make it. We'll alternate between incrementing x and y spans until we hit a boundary.
                    boolean incX = true;
                    boolean hitMaxX = occupiedSpan[0] >= spanX;
                    boolean hitMaxY = occupiedSpan[1] >= spanY;
                    while (!hitMaxX || !hitMaxY) {
                        if (incX && !hitMaxX) {
                            for (int j = 0; j < occupiedSpan[1]; j++) {
                                if (x + occupiedSpan[0] > countX - 1 || mContainer.isCellOccupied(x + occupiedSpan[0], y + j)) {
                                    // We can't move out horizontally
                                    hitMaxX = true;
                                }
                            }
                            if (!hitMaxX) {
                                occupiedSpan[0]++;
                            }
                        } else if (!hitMaxY) {
                            for (int i = 0; i < occupiedSpan[0]; i++) {
                                if (y + occupiedSpan[1] > countY - 1 || mContainer.isCellOccupied(x + i, y + occupiedSpan[1])) {
                                    // We can't move out vertically
                                    hitMaxY = true;
                                }
                            }
                            if (!hitMaxY) {
                                occupiedSpan[1]++;
                            }
                        }
                        hitMaxX |= occupiedSpan[0] >= spanX;
                        hitMaxY |= occupiedSpan[1] >= spanY;
                        incX = !incX;
                    }
                }
                int[] currentRect = new int[2];
                cellToCenterPoint(x, y, currentRect);

                // Get the recycle rect from stack
                Rect cellRect = mTempRectStack.pop();
                cellRect.set(x, y, x + occupiedSpan[0], y + occupiedSpan[1]);
                boolean isContained4FindNearestArea = isContained4FindNearestArea(validRegions, cellRect);
                validRegions.push(cellRect);
                double distance = Math.hypot(currentRect[0] - dragCenterX, currentRect[1] - dragCenterY);
                // A candidate already inside an earlier valid region is skipped, while one that
                // encloses the current best always replaces it. With equal distance, the later
                // candidate wins.
                if (((distance <= bestDistance) && !isContained4FindNearestArea) || cellRect.contains(bestRect)) {
                    bestDistance = distance;
                    result[0] = x;
                    result[1] = y;
                    if (resultSpan != null) {
                        resultSpan[0] = occupiedSpan[0];
                        resultSpan[1] = occupiedSpan[1];
                    }
                    bestRect.set(cellRect);
                }
            }
        }
        // When there is no candidate at all, the result is (-1, -1). An invalid span returns
        // earlier with result unchanged.
        if (bestDistance == Double.MAX_VALUE) {
            result[0] = -1;
            result[1] = -1;
        }
        // Every popped Rect is pushed back, so the pool keeps its size for the next call.
        recycleTempRect(validRegions);
        return result;
    }

    /**
     * isContainedNearestArea
     *
     * @param validRegions validRegions
     * @param currentRect currentRect
     * @return true if one of the regions contains currentRect
     */
    private static boolean isContained4FindNearestArea(Stack<Rect> validRegions, Rect currentRect) {
        for (Rect validRegion : validRegions) {
            if (validRegion != null && validRegion.contains(currentRect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find a vacant area that will fit the given bounds nearest the requested cell location, and will also weigh in a
     * suggested direction vector of the desired location. This method computers distance based on unit grid distances
     * and ties are broken in favor of the best direction score.
     *
     * @param span information of current view or view waiting add to layout
     * @param direction drag direction
     * @param caches occupy status, current occupy status or temp occupy status
     * @param clusterStatus occupy status of a cluster of views, may be null
     * @param result occupy status for result
     * @return the top-left corner of a nearby vacant area
     */
    private int[] findNearestArea(CellAndSpan span, int[] direction, GridOccupyStatus caches,
        GridOccupyStatus clusterStatus, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        int bestX = 0;
        int bestY = 0;
        float minDistance = Float.MAX_VALUE;
        int bestDistance = Integer.MIN_VALUE;
        // In this overload the span's cell position is a grid cell, not a pixel point.
        int cellXSize = span.getCellX();
        int cellYSize = span.getCellY();
        int spanX = span.getSpanX();
        int spanY = span.getSpanY();
        final int countX = mContainer.getCountX();
        final int countY = mContainer.getCountY();
        // We loop through all possible cells
        for (int y = 0; y < countY - (spanY - 1); y++) {
            for (int x = 0; x < countX - (spanX - 1); x++) {
                boolean isSuitable = true;
                for (int xx = 0; xx < spanX && isSuitable; xx++) {
                    for (int yy = 0; yy < spanY; yy++) {
                        // A cell occupied in the status and by the cluster makes the area unsuitable
                        boolean requiredOccupied = caches.isOccupied(xx + x, yy + y);
                        // With a cluster mask, a cell blocks only when both the status and the
                        // mask mark it, so gaps inside a group may overlap occupied cells. A null
                        // mask treats every cell of the span as required.
                        boolean possibleOccupied = (clusterStatus == null) || clusterStatus.isOccupied(xx, yy);
                        if (requiredOccupied && possibleOccupied) {
                            isSuitable = false;
                            break;
                        }
                    }
                }
                if (isSuitable) {
                    float distance = (float) Math.hypot(x - cellXSize, y - cellYSize);
                    int[] curDirection = new int[2];
                    computeDirectionVector(x - cellXSize, y - cellYSize, curDirection);
                    // The direction score is just the dot product of the two candidate direction
                    // and that passed in.
                    int curDot = direction[0] * curDirection[0] + direction[1] * curDirection[1];
                    // Distance is measured in cells. Ties go to the larger dot product with the
                    // given direction: with direction (1, 0), a spot to the right (dot 1) beats
                    // one at the same distance to the left (dot -1).
                    if ((Float.compare(distance, minDistance) < 0)
                        || (Float.compare(distance, minDistance) == 0 && curDot > bestDistance)) {
                        minDistance = distance;
                        bestDistance = curDot;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
        }
        // If no spot is suitable, minDistance stays untouched and the result becomes (-1, -1).
        if (Float.compare(minDistance, Float.MAX_VALUE) == 0) {
            bestX = -1;
            bestY = -1;
        }
        result[0] = bestX;
        result[1] = bestY;
        return result;
    }

    /**
     * Find a vacant area that will fit the given bounds nearest the requested cell location.
     *
     * @param span information of the item being placed
     * @param result receives the top-left corner
     * @param areSmallerDimAllowed whether the minimum span may be used
     * @return the top-left corner of a nearby vacant area
     */
    public int[] findNearestArea(CellAndSpan span, int[] result, boolean areSmallerDimAllowed) {
        return findNearestArea(span, false, result, new int[2], areSmallerDimAllowed);
    }

    private void getDirectionVectorForDrop(CellAndSpan span, View dragView, int[] resultDirection) {
        int cellX = span.getCellX();
        int cellY = span.getCellY();
        int spanX = span.getSpanX();
        int spanY = span.getSpanY();
        int[] targetDestination = new int[2];
        findNearestArea(span, targetDestination, false);
        Rect dragRect = new Rect();
        regionToRect(targetDestination[0], targetDestination[1], spanX, spanY, dragRect);
        dragRect.offset(cellX - dragRect.centerX(), cellY - dragRect.centerY());
        Rect region = new Rect();
        getViewsIntersectingRegion(new CellAndSpan(targetDestination[0], targetDestination[1], spanX, spanY),
            dragView, region, mIntersectingViews);
        // Width and height are read while region is still in cells. The next call converts it to
        // pixels in place.
        int regionWidth = region.width();
        int regionHeight = region.height();
        regionToRect(region.left, region.top, region.width(), region.height(), region);
        // Points from the drag point toward the center of the views under the target, scaled per
        // spanned cell. An axis that the region or the item fills completely gets no push.
        int deltaX = (region.centerX() - cellX) / spanX;
        int deltaY = (region.centerY() - cellY) / spanY;
        if (regionWidth == mContainer.getCountX() || spanX == mContainer.getCountX()) {
            deltaX = 0;
        }
        if (regionHeight == mContainer.getCountY() || spanY == mContainer.getCountY()) {
            deltaY = 0;
        }
        // When neither axis gives a push, the direction defaults to (1, 0).
        if (deltaX == 0 && deltaY == 0) {
            resultDirection[0] = 1;
            resultDirection[1] = 0;
        } else {
            computeDirectionVector(deltaX, deltaY, resultDirection);
        }
    }

    /**
     * getCellCenterToPoint
     *
     * @param cellX cellX
     * @param cellY cellY
     * @param result result
     */
    public void cellToCenterPoint(int cellX, int cellY, int[] result) {
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    /**
     * 获取含有多个单格块(包含指定的起始第一个单格块)组成的多格块的中心点坐标
     *
     * @param cellX 第一个单格块的x
     * @param cellY 第一个单格块的y坐标
     * @param spanX span x
     * @param spanY span y
     * @param result 1*2的一位数组
     */
    void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        final int left = mContainer.getPaddingLeft();
        final int top = mContainer.getPaddingTop();
        final int cellWidth = (int) mContainer.getCellWidthWithGap();
        final int cellHeight = (int) mContainer.getCellHeightWithGap();
        result[0] = left + cellX * cellWidth + mContainer.getWholeWidth(spanX) / 2;
        result[1] = top + cellY * cellHeight + mContainer.getWholeHeight(spanY) / 2;
    }

    Point regionToCenterPoint(int cellX, int cellY, int spanX, int spanY) {
        final int left = mContainer.getPaddingLeft();
        final int top = mContainer.getPaddingTop();
        final int cellWidth = (int) mContainer.getCellWidthWithGap();
        final int cellHeight = (int) mContainer.getCellHeightWithGap();
        // Unlike the int[] overload, this one measures the span as whole cells including their
        // gaps.
        return new Point(left + cellX * cellWidth + spanX * cellWidth / 2,
            top + cellY * cellHeight + spanY * cellHeight / 2);
    }

    /**
     * Pixel rect of a cell region, with each spanned cell counted with its gap. Example: padding
     * 10 and 100 per cell put region (1, 2) of 2x1 at (110, 210, 310, 310).
     */
    void regionToRect(int cellX, int cellY, int spanX, int spanY, Rect result) {
        final int left = mContainer.getPaddingLeft();
        final int top = mContainer.getPaddingTop();
        final int cellWidth = (int) mContainer.getCellWidthWithGap();
        final int cellHeight = (int) mContainer.getCellHeightWithGap();
        final int rectLeft = left + cellX * cellWidth;
        final int rectTop = top + cellY * cellHeight;
        result.set(rectLeft, rectTop, rectLeft + spanX * cellWidth, rectTop + spanY * cellHeight);
    }

    /**
     * Computes a pair (x, y), where x,y are in {-1, 0, 1} corresponding to the vector between the provided point
     * and cellX, cellY.
     */
    private void computeDirectionVector(float deltaX, float deltaY, int[] result) {
        // atan loses the quadrant, so the signs come from the deltas. A component is kept when the
        // angle lies within 60 degrees of its axis: (3, 1) is about 18 degrees and gives (1, 0),
        // while (1, 1) is 45 degrees and gives (1, 1). For (0, 2) the division gives infinity and
        // the result is (0, 1); (0, 0) gives NaN and leaves (0, 0).
        double angle = Math.atan(deltaY / deltaX);
        result[0] = 0;
        result[1] = 0;
        if (Math.abs(Math.cos(angle)) > 0.5f) {
            result[0] = (int) Math.signum(deltaX);
        }
        if (Math.abs(Math.sin(angle)) > 0.5f) {
            result[1] = (int) Math.signum(deltaY);
        }
    }

    /**
     * Finds the best position for the dragged item, given the direction vector the item is being dragged in. It
     * computes a reordering of items and does not actually move any views.
     *
     * @param cellAndSpan drag location and span of the dragged item
     * @param direction drag direction
     * @param dragView DragView to drag
     * @param decX whether to reduce the span in x first
     * @param result result
     * @return ItemConfiguration 当前进程参数configuration
     */
    private ItemConfiguration findReorderSolution(CellAndSpan cellAndSpan, int[] direction,
        View dragView, boolean decX, ItemConfiguration result) {
        // Copy the current state into the solution. This solution will be manipulated as necessary.
        copyCurrentStateToSolution(result, false);

        // Copy the current occupied status into the temp occupied status. This will serve as a
        // board we can mutate as we place and reorder stuff during the course of this method.
        mContainer.copyToTempStatus();

        // This is the nearest top-left cell to the pixel drag point, whether or not it is vacant.
        final int[] cell = findNearestArea(cellAndSpan, new int[2], false);
        final int spanX = cellAndSpan.getSpanX();
        final int spanY = cellAndSpan.getSpanY();
        final int cellX = cellAndSpan.getCellX();
        final int cellY = cellAndSpan.getCellY();
        final int minSpanX = cellAndSpan.getMinSpanX();
        final int minSpanY = cellAndSpan.getMinSpanY();
        if (rearrangementExists(new CellAndSpan(cell[0], cell[1], spanX, spanY), direction,
            dragView, result)) {
            // Reset the values in the solution
            result.setIsSolutionValid(true);
            result.setCellX(cell[0]);
            result.setCellY(cell[1]);
            result.setSpanX(spanX);
            result.setSpanY(spanY);
        } else {
            // X shrinks first when decX is set or y is already at its minimum. Each recursion
            // flips decX, so x and y shrink in turn. Example: 3x2 with a minimum of 1x1 tries 3x2,
            // 2x2, 2x1, then 1x1.
            if (spanX > minSpanX && (minSpanY == spanY || decX)) {
                // Reduce span x
                CellAndSpan cellAndSpanNew = new CellAndSpan(cellX, cellY, new Spans(spanX - 1, spanY),
                    new Spans(minSpanX, minSpanY));
                return findReorderSolution(cellAndSpanNew, direction, dragView, false, result);
            }
            if (spanY > minSpanY) {
                // Reduce span y
                CellAndSpan cellAndSpanNew = new CellAndSpan(cellX, cellY, new Spans(spanX, spanY - 1),
                    new Spans(minSpanX, minSpanY));
                return findReorderSolution(cellAndSpanNew, direction, dragView, true, result);
            }
            result.setIsSolutionValid(false);
        }
        return result;
    }

    /**
     * Find a solution that places the dragged item in the nearest vacant area without moving other views.
     *
     * @param cellAndSpanCheck drag location and span of the dragged item
     * @param dragView DragView to drag
     * @param result 放置拖放item的对象
     * @return ItemConfiguration result
     */
    private ItemConfiguration findConfigurationNoShuffle(CellAndSpan cellAndSpanCheck, View dragView,
        ItemConfiguration result) {
        int[] finalPosition = new int[2];
        int[] spanXy = new int[2];
        // Only vacant cells count here. The span may shrink to the minimum or grow up to the
        // requested size.
        findNearestArea(cellAndSpanCheck, true, finalPosition, spanXy, true);
        if (finalPosition[0] < 0 || finalPosition[1] < 0) {
            result.setIsSolutionValid(false);
            return result;
        }

        // Copy the current state into the solution. This solution will be manipulated as necessary.
        copyCurrentStateToSolution(result, false);
        result.setCellX(finalPosition[0]);
        result.setCellY(finalPosition[1]);
        result.setSpanX(spanXy[0]);
        result.setSpanY(spanXy[1]);
        result.setIsSolutionValid(true);
        return result;
    }

    /**
     * Sets whether children are laid out at their temporary cells.
     *
     * @param useTempCoords true to use the temporary cells
     */
    private void setUseTempCoords(boolean useTempCoords) {
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        if (null != cellGridContainer) {
            final int count = cellGridContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                if (cellGridContainer.getChildAt(i).getLayoutParams() instanceof CellLayoutParams) {
                    ((CellLayoutParams)cellGridContainer.getChildAt(i).getLayoutParams()).setUseTmpCoords(useTempCoords);
                }
            }
        }
    }

    /**
     * 根据调整后的新的单格单格行列信息重新标记单格占位status
     *
     * @param result 调整后的结果
     * @param ignore 当前被拖动的item
     */
    private void copySolutionToTempState(ItemConfiguration result, View ignore) {
        // Rebuilt from scratch so that cells freed by the solution do not stay marked.
        mContainer.getTempOccupyStatus().initStatus(GridOccupyStatus.Status.FREE);

        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        if (null == cellGridContainer) {
            return;
        }
        final int count = cellGridContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = cellGridContainer.getChildAt(i);
            if (child == ignore) {
                continue;
            }

            if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                continue;
            }

            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            CellAndSpan cellAndSpan = result.getCellAndSpan(child);
            if (null != cellAndSpan) {
                lp.setTmpCellX(cellAndSpan.getCellX());
                lp.setTmpCellY(cellAndSpan.getCellY());
                // Spans are copied as well, so the layout params match the solution.
                lp.setHorizontalSpan(cellAndSpan.getSpanX());
                lp.setVerticalSpan(cellAndSpan.getSpanY());

                mContainer.getTempOccupyStatus().markGrid(cellAndSpan, GridOccupyStatus.Status.OCCUPIED);
            }
        }
        // The dragged item's own target area is marked last, from the solution's cell and span.
        mContainer.getTempOccupyStatus().markGrid(result, GridOccupyStatus.Status.OCCUPIED);
    }

    private void beginOrAdjustReorderPreviewAnimations(ItemConfiguration solution, View ignoreView, int mode) {
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        if (null == cellGridContainer) {
            return;
        }

        final int childCount = cellGridContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = cellGridContainer.getChildAt(i);
            if (child == ignoreView) {
                continue;
            }

            if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                continue;
            }

            CellAndSpan cellAndSpan = solution.getCellAndSpan(child);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            if (null == cellAndSpan) {
                continue;
            }

            if (child instanceof Reorderable) {
                // Preview the move from the current position to the position in the solution
                Point currentPos = regionToCenterPoint(lp.getCellX(), lp.getCellY(), cellAndSpan.getSpanX(),
                    cellAndSpan.getSpanY());
                Point solutionPos = regionToCenterPoint(cellAndSpan.getCellX(), cellAndSpan.getCellY(),
                    cellAndSpan.getSpanX(), cellAndSpan.getSpanY());
                ReorderPreviewAnimation mShakeAnimation = new ReorderPreviewAnimation((Reorderable) child, mode,
                    currentPos, solutionPos);
                // completeAndClearReorderPreviewAnimations finishes every animation in
                // mShakeAnimators and empties the map.
                mShakeAnimation.animate(mShakeAnimators);
            }
        }
    }

    private int getCountX() {
        if (null == mContainer) {
            return 0;
        }
        return mContainer.getCountX();
    }

    private int getCountY() {
        if (null == mContainer) {
            return 0;
        }
        return mContainer.getCountY();
    }

    /**
     * Tries to move the views intersecting the target region out of the way.
     *
     * @param cellAndSpan 当前点放拖动的图标信息
     * @param direction 拖动方向
     * @param dragView 当前拖动的图标
     * @param configuration 需要调整的结果
     * @return true if a rearrangement exists
     */
    private boolean rearrangementExists(CellAndSpan cellAndSpan, int[] direction, View dragView,
        ItemConfiguration configuration) {
        final int cellX = cellAndSpan.getCellX();
        final int cellY = cellAndSpan.getCellY();
        final int spanX = cellAndSpan.getSpanX();
        final int spanY = cellAndSpan.getSpanY();
        // Return early if get invalid cell positions
        if (cellX < 0 || cellY < 0) {
            return false;
        }
        mIntersectingViews.clear();
        mOccupiedRect.set(cellX, cellY, cellX + spanX, cellY + spanY);

        // The dragged item moves to the target cell in the solution
        if (dragView != null) {
            // The dragged item's entry in the configuration moves to the target cell before the
            // other views are checked.
            CellAndSpan cellAndSpanMember = configuration.getCellAndSpan(dragView);
            if (cellAndSpanMember != null) {
                cellAndSpanMember.setCellX(cellX);
                cellAndSpanMember.setCellY(cellY);
            }
        }

        // Get intersecting views, excluding the dragged one
        Rect targetRect = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
        Rect viewRect = new Rect();
        for (View view : configuration.getSolutionMap().keySet()) {
            if (view == dragView || !(view.getLayoutParams() instanceof CellLayoutParams)) {
                continue;
            }
            CellAndSpan cellAndSpanTmp = configuration.getCellAndSpan(view);
            if (cellAndSpanTmp == null) {
                continue;
            }

            CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
            viewRect.set(cellAndSpanTmp.getCellX(), cellAndSpanTmp.getCellY(),
                cellAndSpanTmp.getCellX() + cellAndSpanTmp.getSpanX(),
                cellAndSpanTmp.getCellY() + cellAndSpanTmp.getSpanY());

            if (Rect.intersects(targetRect, viewRect)) {
                // A single non-reorderable view under the target makes the whole rearrangement
                // fail.
                if (!lp.isCanReorder()) {
                    return false;
                }
                mIntersectingViews.add(view);
            }
        }
        // A copy is stored because mIntersectingViews is scratch space that later calls clear.
        configuration.setIntersectingViews(new ArrayList<>(mIntersectingViews));

        // First we try to find a solution which respects the push-in-direction vector.
        if (attemptPushInDirection(mIntersectingViews, mOccupiedRect, direction, dragView, configuration)) {
            return true;
        }
        // Next we try moving the intersecting views together, without bothering to match the push direction.
        if (addViewsToTempLocation(mIntersectingViews, mOccupiedRect, direction, configuration)) {
            return true;
        }

        // As a last resort, each view is moved on its own. The first one that finds no spot ends
        // the attempt.
        for (View child : mIntersectingViews) {
            if (!addViewToTempLocation(child, mOccupiedRect, direction, configuration)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Try to find a new spot for the view specified by v.
     *
     * @param v View to reposition
     * @param occupied Mark the desired location of the view as occupied status
     * @param direction The direction at the previous occupy location
     * @param result 返回结果，用于存放v新的位置信息
     * @return true if a spot was found
     */
    private boolean addViewToTempLocation(View v, Rect occupied, int[] direction, ItemConfiguration result) {
        CellAndSpan cellAndSpanMember = result.getCellAndSpan(v);
        boolean found = false;
        if (cellAndSpanMember == null) {
            return false;
        }
        mContainer.getTempOccupyStatus().markGrid(cellAndSpanMember, GridOccupyStatus.Status.FREE);
        mContainer.getTempOccupyStatus().markGrid(occupied, GridOccupyStatus.Status.OCCUPIED);

        final int[] result2 = new int[2];
        // Searches from the view's own cell, with ties broken by the push direction. The dragged
        // region is marked first, so the view cannot land there.
        findNearestArea(cellAndSpanMember, direction, mContainer.getTempOccupyStatus(), null, result2);
        if (result2[0] >= 0 && result2[1] >= 0) {
            cellAndSpanMember.setCellX(result2[0]);
            cellAndSpanMember.setCellY(result2[1]);
            found = true;
        }
        // The view is re-marked on failure too, so the temp status still shows it at its unchanged
        // cell.
        mContainer.getTempOccupyStatus().markGrid(cellAndSpanMember, GridOccupyStatus.Status.OCCUPIED);
        return found;
    }

    /**
     * Moves a group of views together, keeping their relative positions, to the nearest area where they fit.
     *
     * @param views 需要调整的一组view
     * @param newRegion 标注被拖动item所占的区域
     * @param dir 拖动方向
     * @param result 待调整结果
     * @return true if the group was moved
     */
    private boolean addViewsToTempLocation(List<View> views, Rect newRegion, int[] dir,
        ItemConfiguration result) {
        // An empty group has nothing to move and counts as solved.
        if (views.size() == 0) {
            return true;
        }

        Rect boundingRect = new Rect();
        result.getBoundingRectForViews(views, boundingRect);
        // Free the cells of the views in the group
        for (View v : views) {
            CellAndSpan cellAndSpanTmp = result.getCellAndSpan(v);
            if (cellAndSpanTmp == null) {
                continue;
            }
            mContainer.getTempOccupyStatus().markGrid(cellAndSpanTmp, GridOccupyStatus.Status.FREE);
        }

        // This mask holds the group's shape relative to its bounding rect. Example: views at (2,
        // 1) and (3, 2), both 1x1, give bounding rect (2, 1, 4, 3) and mask cells (0, 0) and (1,
        // 1).
        final GridOccupyStatus currentStatus = new GridOccupyStatus(boundingRect.width(), boundingRect.height());

        // Mark the cells of the group relative to its bounding rect
        int top = boundingRect.top;
        int left = boundingRect.left;
        for (View v : views) {
            CellAndSpan cellAndSpanTmp = result.getCellAndSpan(v);
            if (cellAndSpanTmp == null) {
                continue;
            }
            CellAndSpan cellAndSpanNew = new CellAndSpan(cellAndSpanTmp.getCellX() - left, cellAndSpanTmp.getCellY() - top,
                cellAndSpanTmp.getSpanX(), cellAndSpanTmp.getSpanY());
            currentStatus.markGrid(cellAndSpanNew, GridOccupyStatus.Status.OCCUPIED);
        }

        // Mark the region of the dragged item as occupied
        mContainer.getTempOccupyStatus().markGrid(newRegion, GridOccupyStatus.Status.OCCUPIED);

        final int[] returnPt = new int[2];
        CellAndSpan also = new CellAndSpan(boundingRect.left, boundingRect.top, boundingRect.width(),
            boundingRect.height());
        findNearestArea(also, dir, mContainer.getTempOccupyStatus(), currentStatus, returnPt);
        boolean foundSolution = true;
        if (returnPt[0] < 0 || returnPt[1] < 0) {
            foundSolution = false;
        } else {
            // Move every view of the group by the same offset
            final int deltaX = returnPt[0] - boundingRect.left;
            final int deltaY = returnPt[1] - boundingRect.top;
            for (View v : views) {
                CellAndSpan cellAndSpan = result.getCellAndSpan(v);
                if (cellAndSpan == null) {
                    continue;
                }
                cellAndSpan.setCellX(cellAndSpan.getCellX() + deltaX);
                cellAndSpan.setCellY(cellAndSpan.getCellY() + deltaY);
            }
        }

        // Mark the cells of the group as occupied again
        for (View v : views) {
            CellAndSpan cellAndSpan = result.getCellAndSpan(v);
            if (cellAndSpan == null) {
                continue;
            }
            mContainer.getTempOccupyStatus().markGrid(cellAndSpan, GridOccupyStatus.Status.OCCUPIED);
        }
        return foundSolution;
    }

    private boolean attemptPushInDirection(List<View> intersectingViews, Rect occupied, int[] direction,
        View ignoreView, ItemConfiguration result) {
        if ((Math.abs(direction[0]) + Math.abs(direction[1])) > 1) {
            // If the direction vector has two non-zero components, we try pushing
            // separately in each of the components, then in the opposite direction.
            if (checkPushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result)) {
                return true;
            }
            // The first call negated the direction in place, so this second call tries the
            // reversed components. For (1, 1) the order is (1, 0), (0, 1), (-1, 0), (0, -1), and a
            // final failure negates it back to (1, 1).
            return checkPushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result);
        } else {
            // If the direction vector has a single non-zero component, we push first in the
            // direction of the vector
            if (pushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result)) {
                return true;
            }

            // Then we try the opposite direction
            direction[0] *= -1;
            direction[1] *= -1;
            if (pushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result)) {
                return true;
            }
            // Switch the direction to the other axis
            int temp = -direction[1];
            direction[1] = -direction[0];
            direction[0] = temp;
            if (pushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result)) {
                return true;
            }

            // Then we try the opposite direction
            direction[0] *= -1;
            direction[1] *= -1;
            if (pushViewsToTempLocation(intersectingViews, occupied, direction, ignoreView, result)) {
                return true;
            }

            // Switch the direction back
            temp = -direction[1];
            direction[1] = -direction[0];
            direction[0] = temp;

        }
        return false;
    }

    /**
     * Pushes the views separately along each component of the direction; on failure the direction is reversed.
     */
    private boolean checkPushViewsToTempLocation(List<View> views, Rect occupied, int[] direction, View ignoreView,
        ItemConfiguration result) {
        // Each component is zeroed in turn and restored before the next try. When both fail, the
        // whole vector is negated, and attemptPushInDirection relies on that for its second pass.
        int theDirection = direction[1];
        direction[1] = 0;
        if (pushViewsToTempLocation(views, occupied, direction, ignoreView, result)) {
            return true;
        }
        direction[1] = theDirection;

        theDirection = direction[0];
        direction[0] = 0;

        if (pushViewsToTempLocation(views, occupied, direction, ignoreView, result)) {
            return true;
        }
        // Revert the direction
        direction[0] = theDirection;
        direction[0] *= -1;
        direction[1] *= -1;
        return false;
    }

    /**
     * Attempts to push the given views as a cluster in the given direction until they leave the occupied region.
     *
     * @param views views to push
     * @param occupied region of the dragged item
     * @param direction 需要调整的方向
     * @param ignoreView 被拖动的图标
     * @param result 调整结果result
     * @return true if the push succeeded
     */
    private boolean pushViewsToTempLocation(List<View> views, Rect occupied, int[] direction, View ignoreView,
        ItemConfiguration result) {
        ViewCluster vCluster = new ViewCluster(views, result, mContainer.getCountX(), mContainer.getCountY());
        Rect clusterRect = vCluster.getBoundingRect();
        // The distance is how far the cluster overlaps the dragged item's region along the push
        // axis. Zero or less means pushing this way cannot clear it.
        final Pair<Integer, Integer> info = calculatePushDirectionAndDistance(direction, clusterRect, occupied);
        int delta = info.second;
        boolean success = false;
        if (delta <= 0) {
            return false;
        }

        for (View view : views) {
            // The cluster's own cells are freed first so they do not block its own shift. The
            // snapshot taken next lets a failed push be undone.
            markOccupiedStatus(result, GridOccupyStatus.Status.FREE, view, true);
        }
        result.save();

        final int whichEdge = info.first;
        vCluster.sortConfigurationForEdgePush(whichEdge);
        boolean isBlocked = false;
        // Each pass shifts the cluster by exactly one cell, so delta passes clear the overlap
        // unless a fixed view blocks it.
        while (delta > 0 && !isBlocked) {
            // Views are visited in the order set by sortConfigurationForEdgePush. Any view
            // touching the leading edge joins the cluster and moves with it on later shifts.
            for (View tV : result.getSortedViews()) {
                // For each view that isn't in the current cluster, we see if there is an edge
                // contact with the cluster.
                if (tV == null || vCluster.isContainView(tV) || tV == ignoreView
                    || !(tV.getLayoutParams() instanceof CellLayoutParams)
                    || !vCluster.isViewTouchingEdge(tV, whichEdge)) {
                    continue;
                }

                // If the push won't be allowed, stop.
                CellLayoutParams lp = (CellLayoutParams) tV.getLayoutParams();
                if (!lp.isCanReorder()) {
                    isBlocked = true;
                    break;
                }
                vCluster.addView(tV);
                markOccupiedStatus(result, GridOccupyStatus.Status.FREE, tV, true);
            }
            delta--;
            vCluster.shift(whichEdge);
        }

        // Bounds are in cells with exclusive right and bottom. A cluster shifted past the grid
        // fails here, and the configuration is restored.
        if (!isBlocked && isClusterRectValid(vCluster.getBoundingRect())) {
            success = true;
        } else {
            // 失败结束，重置占位信息result到进程前状态
            result.restore();
        }

        // Mark the cluster views as occupied at their resulting positions
        for (View view : vCluster.getClusterViews()) {
            markOccupiedStatus(result, GridOccupyStatus.Status.OCCUPIED, view, true);
        }
        return success;
    }

    private boolean isClusterRectValid(Rect rect) {
        return rect.left >= 0 && rect.right <= getCountX() && rect.top >= 0 && rect.bottom <= getCountY();
    }

    private void markOccupiedStatus(ItemConfiguration result, GridOccupyStatus.Status occupied, View view,
        boolean temp) {
        CellAndSpan cellAndSpan = result.getCellAndSpan(view);
        if (null == cellAndSpan) {
            return;
        }
        if (temp) {
            mContainer.getTempOccupyStatus().markGrid(cellAndSpan, occupied);
        } else {
            mContainer.getOccupyStatus().markGrid(cellAndSpan, occupied);
        }
    }

    /**
     * Returns the edge code handed to ViewCluster and the number of one-cell shifts needed. A
     * non-zero x component always decides the axis, even for a diagonal.
     */
    private Pair<Integer, Integer> calculatePushDirectionAndDistance(int[] direction, Rect clusterRect,
        Rect occupied) {
        int whichEdge;
        int distance;
        if (direction[0] < 0) {
            // Push to the left
            whichEdge = 1;
            // Example: a cluster covering columns 1 to 2 (right 3) against a dragged region
            // starting at column 2 needs 1 shift to the left.
            distance = clusterRect.right - occupied.left;
        } else if (direction[0] > 0) {
            // Push to the right
            whichEdge = 4;
            distance = occupied.right - clusterRect.left;
        } else if (direction[1] < 0) {
            // Push up
            whichEdge = 2;
            distance = clusterRect.bottom - occupied.top;
        } else {
            // Push down
            whichEdge = 8;
            // Also reached with a zero direction vector.
            distance = occupied.bottom - clusterRect.top;
        }
        return new Pair<>(whichEdge, distance);
    }

    private void getViewsIntersectingRegion(CellAndSpan ccs, View ignoreView, Rect boundingRect, List<View> views) {
        int cellX = ccs.getCellX();
        int cellY = ccs.getCellY();
        int spanX = ccs.getSpanX();
        int spanY = ccs.getSpanY();
        if (boundingRect != null) {
            // The bounding rect starts as the query region and grows to cover every intersecting
            // view.
            boundingRect.set(cellX, cellY, cellX + spanX, cellY + spanY);
        }
        views.clear();
        final Rect r0 = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
        final Rect r1 = new Rect();
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        final int count = cellGridContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = cellGridContainer.getChildAt(i);
            if (child == ignoreView || !(child.getLayoutParams() instanceof CellLayoutParams)) {
                continue;
            }

            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            r1.set(lp.getCellX(), lp.getCellY(), lp.getCellX() + lp.getHorizontalSpan(),
                lp.getCellY() + lp.getVerticalSpan());
            if (Rect.intersects(r0, r1)) {
                // Results go into mIntersectingViews. Every caller in this class passes that same
                // list as views.
                mIntersectingViews.add(child);
                if (boundingRect != null) {
                    boundingRect.union(r1);
                }
            }
        }
    }

    /**
     * 获取所有view占位信息存放进result中
     */
    private void copyCurrentStateToSolution(ItemConfiguration result, boolean temp) {
        CellViewContainer cellGridContainer = mContainer.getCellViewContainer();
        if (null == cellGridContainer) {
            return;
        }
        int childCount = cellGridContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellGridContainer.getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                continue;
            }
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            CellAndSpan cellAndSpanMember = null;
            if (temp) {
                cellAndSpanMember = new CellAndSpan(lp.getTmpCellX(), lp.getTmpCellY(), lp.getHorizontalSpan(),
                    lp.getVerticalSpan());
            } else {
                cellAndSpanMember = new CellAndSpan(lp.getCellX(), lp.getCellY(), lp.getHorizontalSpan(),
                    lp.getVerticalSpan());
            }
            result.add(child, cellAndSpanMember);
        }
    }

    public void onDragExit() {
        clearDragOutlines();
    }

    /**
     * Clears any relic visualization left on the layout, and prepares it for the next drag operation.
     */
    public void clearDragOutlines() {
        // Fades the current outline and advances the slot. Resetting the drag cell lets the next
        // visualizeDropLocation draw even at the same cell.
        int outlineIndex = mDragOutlineCurrent;
        if (mDragOutlineAnimasList.size() > 0 && outlineIndex < mDragOutlineAnimasList.size()) {
            mDragOutlineAnimasList.get(outlineIndex).animateOut();
            // Increment the current pointer, modulo the number of available slots
            outlineIndex++;
            // The slot index wraps around; visualizeDropLocation wraps by mDragOutlines.length,
            // which matches this size once initDragOutlines has run.
            mDragOutlineCurrent = outlineIndex % mDragOutlineAnimasList.size();
        }
        mDragCell.set(-1, -1);
    }

    /**
     * Draws the area which the dragged item will land upon drop.
     *
     * @param canvas The canvas on which to draw the drag outline.
     */
    public void drawDragOutlines(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        Paint paint = mDragOutlinePaint;
        for (int i = 0; i < mDragOutlines.length; i++) {
            float alpha = mDragOutlineAlphas[i];
            // Slots with zero alpha are skipped, so only outlines still fading are drawn.
            if (Float.compare(alpha, 0) > 0) {
                // Before initDragOutlines runs, the animator list is empty and drawing stops here.
                if (i >= mDragOutlineAnimasList.size()) {
                    return;
                }
                Rect r = mDragOutlines[i];
                Bitmap bitmap = mDragOutlineAnimasList.get(i).getTag();
                if (!bitmap.isRecycled()) {
                    paint.setAlpha(Math.round(alpha));
                    canvas.drawBitmap(bitmap, null, r, paint);
                }
            }
        }
    }

    /**
     * Show an area where deviceItem will landed
     *
     * @param dragInfo DragObject that holding the view/info need drag drop
     * @param span Reference View span
     * @param partDrag whether need drag part bitmap
     * @param dragOutline Outline bitmap
     * @param totalWidth Cellview total width
     */
    public void visualizeDropLocation(DropTarget.DragObject dragInfo, CellAndSpan span, boolean partDrag,
        Bitmap dragOutline, int totalWidth) {
        if (null == dragInfo || null == span) {
            return;
        }

        if (dragOutline == null) {
            Logger.warn("CellLayoutDragDelegate ", "visualizeDropLocation: dragOutline is null");
            return;
        }

        int oldDragCellX = mDragCell.x;
        int oldDragCellY = mDragCell.y;
        int dragOutlineX = span.getCellX();
        int dragOutlineY = span.getCellY();
        // The same cell as last time needs no new outline, which keeps repeated drag events from
        // restarting the fade.
        if (dragOutlineX == oldDragCellX && dragOutlineY == oldDragCellY) {
            return;
        }
        mDragCell.set(dragOutlineX, dragOutlineY);

        // The old slot fades out while the next one fades in, so with four slots up to four
        // outlines can be fading at once.
        int index = mDragOutlineCurrent;
        if (index < mDragOutlineAnimasList.size()) {
            mDragOutlineAnimasList.get(index).animateOut();
        }
        index = index + 1;
        mDragOutlineCurrent = index % mDragOutlines.length;

        int width = span.getSpanX();
        int height = span.getSpanY();
        Rect r = mDragOutlines[mDragOutlineCurrent];
        regionToRect(dragOutlineX, dragOutlineY, width, height, r);
        if (dragInfo.dragView instanceof IDraggable) {
            ((IDraggable) dragInfo.dragView).getDestVisualDragBounds(mTmpRect);
        }
        int offsetY = 0;
        int offsetX = 0;
        // Items other than ability forms are offset by the shortcut padding computed from
        // totalWidth.
        if (!(dragInfo.dragInfo instanceof LauncherAbilityFormInfo)) {
            offsetX = FormCombinationLayoutUtils.calcShortcutViewPaddingForHorizontal(totalWidth);
            offsetY = FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(dragInfo.dragView.getContext(),
                totalWidth);
        }
        int newLeft = r.left + mTmpRect.left + offsetX;
        int newTop = r.top + mTmpRect.top + offsetY;
        int newWidth = dragOutline.getWidth();
        int newHeight = dragOutline.getHeight();

        // With partDrag, the outline takes the size of the target region instead of the bitmap's
        // size.
        if (partDrag) {
            newWidth = r.width();
            newHeight = r.height();
        }

        r.set(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
        if (mDragOutlineCurrent < mDragOutlineAnimasList.size()) {
            // The tag is set before animateIn so the update listener does not cancel the fade-in.
            mDragOutlineAnimasList.get(mDragOutlineCurrent).setTag(dragOutline);
            mDragOutlineAnimasList.get(mDragOutlineCurrent).animateIn();
        }
    }

    /**
     * Whether items have been temporarily moved to make room for the dragged item.
     * @return {@code true} if items are dirty.
     */
    boolean isItemPlacementDirty() {
        return mIsItemPlacementDirty;
    }

    void setItemPlacementDirty(boolean isDirty) {
        mIsItemPlacementDirty = isDirty;
    }

    /**
     * Bundles the target cell and whether the temp occupancy should be adjusted, for
     * dealCellLayoutParams.
     */
    class PositionPara {
        private final int cellX;
        private final int cellY;
        private final boolean isAdjustOccupied;

        public PositionPara(final int cellX, final int cellY, final boolean isAdjustOccupied) {
            this.cellX = cellX;
            this.cellY = cellY;
            this.isAdjustOccupied = isAdjustOccupied;
        }

        public int getCellX() {
            return cellX;
        }

        public int getCellY() {
            return cellY;
        }

        public boolean isAdjustOccupied() {
            return isAdjustOccupied;
        }
    }
}
