/*
 * Lays out RecyclerView items at absolute grid cells looked up per adapter position, and scrolls
 * by shifting the views it has already placed. onLayoutChildren first rebuilds the
 * position-to-cell map and the total span count. With no children it then resets the viewport
 * state, computes the centering space and fills; otherwise it recomputes that space and lays out
 * every item again from position 0. The add, remove and change callbacks only record values in
 * LayoutState and mRemoveItemSpace, which updateExtraSpace consumes on the next layout pass.
 * Scrolling never adds or recycles views.
 */
package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CardGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Mutable state shared by layout passes, scrolling, the item-change callbacks and the scroll
     * bar methods; each manager holds one instance.
     */
    static class LayoutState {
        /**
         * Offset along the scroll axis before the first cell: half the free space when content is
         * centered and smaller than the viewport, otherwise the first row or column margin.
         */
        int mExtraSpace;
        int mCellFirstRowMargin;
        int mCellFirstColumnMargin;
        int mExtraItemViewSpace;
        /**
         * Adapter position of the latest add or remove; updateExtraSpace sets it back to 0 after
         * it uses an add.
         */
        int mPositionStart;
        /**
         * Distance scrolled from the start; scrollBy never lets it drop below 0.
         */
        int mScrollingOffset;
        int mTotalWidth;
        int mTotalHeight;
        /**
         * Next adapter position for fill to lay out; fill stops once it reaches the item count.
         */
        int mCurrentPosition;
        int mCellHeight;
        int mCellWidth;
        int mCellColumnMargin;
        int mCellRowMargin;
        int mVerticalSpace;
        int mHorizontalSpace;
        int mLayoutDirection;
        /**
         * Largest cell index plus span along the scroll axis, taken over all cards.
         */
        int mTotalSpanCount;
        boolean mIsRefreshExtraSpace;
        boolean mIsUpdateChange;
        boolean mIsAddingItem;
        boolean mIsHorizontal;
        boolean mIsGravityCenter;

        boolean hasMore(RecyclerView.State state) {
            return mCurrentPosition < state.getItemCount();
        }
    }

    /**
     * Supplies the grid cell for each adapter position; a null result is replaced with
     * CardGridCell.INVALID_CARD_GRID_CELL.
     */
    public interface CardGridCellLookup {
        CardGridCell getCardGridCell(int position);
    }

    /**
     * 0 enables horizontal scrolling and 1 vertical scrolling; any other value enables neither.
     */
    private int mOrientation;

    private LayoutState mLayoutState = new LayoutState();

    /**
     * By default every position maps to the invalid cell at row 0, column 0 with zero span.
     */
    private CardGridCellLookup mCardGridCellLookup = position -> CardGridCell.INVALID_CARD_GRID_CELL;

    private SparseArray<CardGridCell> mCardGridCells;

    /**
     * Space of removed items, summed across removals until updateExtraSpace reads it and sets it
     * back to 0.
     */
    private AtomicInteger mRemoveItemSpace = new AtomicInteger();

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        // Reports 0 while nothing is laid out, so a stale offset is never shown.
        if (this.getChildCount() == 0 || this.getItemCount() == 0) {
            return 0;
        }
        return this.mLayoutState.mScrollingOffset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return this.mLayoutState.mHorizontalSpace;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return this.mLayoutState.mTotalWidth;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return this.mLayoutState.mVerticalSpace;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (this.getChildCount() == 0 || this.getItemCount() == 0) {
            return 0;
        }
        return this.mLayoutState.mScrollingOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return this.mLayoutState.mTotalHeight;
    }

    @Override
    public boolean canScrollHorizontally() {
        return this.mOrientation == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return this.mOrientation == 1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new CardGridLayoutParams(CardGridLayoutParams.WRAP_CONTENT,
                CardGridLayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new CardGridLayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return new CardGridLayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        }
        return new CardGridLayoutParams(layoutParams);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        return layoutParams instanceof CardGridLayoutParams;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            return;
        }
        // Must come first: fill and calculateExtraItemViewSpace read the cell map, and
        // updateExtraSpace reads the span count it sets.
        calculateCardGridCellPositions(recycler, state);

        if (state.getItemCount() == 0) {
            this.detachAndScrapAttachedViews(recycler);
            return;
        }

        // No attached children means a fresh layout, so the scroll offset and viewport sizes are
        // reset before filling.
        if (this.getChildCount() == 0) {
            this.detachAndScrapAttachedViews(recycler);
            this.resetLayoutParams();
            this.fill(recycler, state);
        } else {
            itemChangeUpdate(recycler, state);
        }
    }

    /**
     * Keeps the current scroll offset, so fill places every item from position 0 shifted by that
     * offset and by the recomputed extra space.
     */
    private void itemChangeUpdate(RecyclerView.Recycler recycler, RecyclerView.State state) {
        boolean isAddingItem = mLayoutState.mIsAddingItem;
        int positionStart = mLayoutState.mPositionStart;
        this.updateExtraSpace();
        this.detachAndScrapAttachedViews(recycler);
        this.mLayoutState.mCurrentPosition = 0;
        this.fill(recycler, state);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int position, int itemCount) {
        Logger.info("CardGridLayoutManager", "onItemsRemoved: " + position);
        // The cell map still holds the previous pass's cells here, so the removed item's span can
        // still be read; its space is measured for the cell at position only.
        this.mLayoutState.mPositionStart = position;
        this.calculateExtraItemViewSpace(position);
        this.mRemoveItemSpace.addAndGet(this.mLayoutState.mExtraItemViewSpace);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int position, int itemCount) {
        Logger.info("CardGridLayoutManager", "onItemsAdded: " + position);
        // The added item's space is measured later in updateExtraSpace, once the rebuilt map
        // contains the new cell.
        this.mLayoutState.mIsAddingItem = true;
        this.mLayoutState.mPositionStart = position;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        this.mLayoutState.mIsUpdateChange = true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return this.getChildCount() == 0 || dy == 0 ? 0 : this.scrollBy(dy);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return this.getChildCount() == 0 || dx == 0 ? 0 : this.scrollBy(dx);
    }

    /**
     * Clamps the delta to the content. Backward: with offset 30 and dy -50 it moves only 30 and
     * returns -30. Forward: the end border is offset plus viewport, and the limit is the total
     * size minus the extra space when that exceeds the first margin. With total 1000, viewport
     * 400, offset 550 and dy 100, it moves only 50.
     */
    private int scrollBy(int offset) {
        int layoutDir = offset > 0 ? 1 : -1;
        this.mLayoutState.mLayoutDirection = layoutDir;
        int absDelta = Math.abs(offset);
        if (this.mLayoutState.mLayoutDirection == -1) {
            int amountToScroll = this.mLayoutState.mScrollingOffset - absDelta;
            if (amountToScroll < 0) {
                absDelta = this.mLayoutState.mScrollingOffset;
            }
        } else {
            int endBorder;
            int maxBorder;
            if (this.mLayoutState.mIsHorizontal) {
                endBorder = this.mLayoutState.mScrollingOffset + this.mLayoutState.mHorizontalSpace;
                maxBorder = this.mLayoutState.mTotalWidth - (this.mLayoutState.mExtraSpace > this.mLayoutState.mCellFirstColumnMargin ? this.mLayoutState.mExtraSpace : 0);
            } else {
                endBorder = this.mLayoutState.mScrollingOffset + this.mLayoutState.mVerticalSpace;
                maxBorder = this.mLayoutState.mTotalHeight - (this.mLayoutState.mExtraSpace > this.mLayoutState.mCellFirstRowMargin ? this.mLayoutState.mExtraSpace : 0);
            }
            if (endBorder + absDelta > maxBorder) {
                absDelta = maxBorder - endBorder;
            }
        }
        if (absDelta <= 0) {
            return 0;
        }
        if (this.mLayoutState.mIsHorizontal) {
            // Children move opposite to the scroll, hence the negated delta.
            this.offsetChildrenHorizontal(-absDelta * layoutDir);
        } else {
            this.offsetChildrenVertical(-absDelta * layoutDir);
        }
        this.mLayoutState.mScrollingOffset += absDelta * layoutDir;
        return absDelta * layoutDir;
    }

    /**
     * Lays out every remaining item in one loop, whether or not it falls inside the viewport.
     * Example: column 2, cell width 100, column margin 10 and left padding 8 give left = 8 + 2 ×
     * 110 = 228 before the scroll-axis shift.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        while (this.mLayoutState.hasMore(state)) {
            View view = recycler.getViewForPosition(this.mLayoutState.mCurrentPosition);
            this.addView(view);
            this.measureChildWithMargins(view, 0, 0);
            CardGridCell cardGridCell = this.mCardGridCells.get(this.mLayoutState.mCurrentPosition,
                    CardGridCell.INVALID_CARD_GRID_CELL);
            // place the child at its grid cell, shifted along the scroll axis by the centering space
            int left = this.getPaddingLeft()
                    + cardGridCell.getCellColumn() * (this.mLayoutState.mCellWidth + this.mLayoutState.mCellColumnMargin);
            int top = this.getPaddingTop()
                    + cardGridCell.getCellRow() * (this.mLayoutState.mCellHeight + this.mLayoutState.mCellRowMargin);
            if (this.mLayoutState.mIsHorizontal) {
                left += this.mLayoutState.mExtraSpace - this.mLayoutState.mScrollingOffset;
            } else {
                top += this.mLayoutState.mExtraSpace - this.mLayoutState.mScrollingOffset;
            }
            this.layoutDecoratedWithMargins(view, left, top, left + this.getDecoratedMeasuredWidth(view),
                    top + this.getDecoratedMeasuredHeight(view));
            this.mLayoutState.mCurrentPosition++;
        }
    }

    private void resetLayoutParams() {
        this.mLayoutState.mCurrentPosition = 0;
        this.mLayoutState.mScrollingOffset = 0;
        this.mLayoutState.mIsRefreshExtraSpace = false;
        this.mLayoutState.mExtraItemViewSpace = 0;
        this.mLayoutState.mLayoutDirection = 1;
        this.mLayoutState.mHorizontalSpace = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        this.mLayoutState.mVerticalSpace = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
        // Must follow the viewport size updates above, because updateExtraSpace compares content
        // size against them.
        this.updateExtraSpace();
    }

    /**
     * Space of one card along the scroll axis: span × (cell size + margin). With span 2, cell 100
     * and margin 10 it is 220, or 210 when mPositionStart is 0. A position outside the map leaves
     * the previous value unchanged.
     */
    private void calculateExtraItemViewSpace(int position) {
        if (position < 0 || position > mCardGridCells.size() - 1) {
            return;
        }
        int occupiedCount =
                (this.mLayoutState.mIsHorizontal ? this.mCardGridCells.get(position).getSpanColumn() : this.mCardGridCells.get(position).getSpanRow());
        int itemSpace =
                (this.mLayoutState.mIsHorizontal ? this.mLayoutState.mCellColumnMargin + this.mLayoutState.mCellWidth : this.mLayoutState.mCellRowMargin + this.mLayoutState.mCellHeight);
        this.mLayoutState.mExtraItemViewSpace = occupiedCount * itemSpace;
        if (this.mLayoutState.mPositionStart == 0) {
            this.mLayoutState.mExtraItemViewSpace -= (this.mLayoutState.mIsHorizontal ? this.mLayoutState.mCellColumnMargin : this.mLayoutState.mCellRowMargin);
        }
    }

    /**
     * Does nothing unless centering is on. The base content size is total span × (cell + margin) −
     * 2 × margin: 3 spans, cell 100 and margin 10 give 310. In a 400 viewport the extra space is
     * (400 − 310) / 2 = 45.
     */
    private void updateExtraSpace() {
        if (!this.mLayoutState.mIsGravityCenter) {
            return;
        }
        int totalSpace =
                (this.mLayoutState.mIsHorizontal ? this.mLayoutState.mHorizontalSpace : this.mLayoutState.mVerticalSpace);
        int singleSpanSpace = (this.mLayoutState.mIsHorizontal ? this.mLayoutState.mCellColumnMargin + this.mLayoutState.mCellWidth : this.mLayoutState.mCellRowMargin + this.mLayoutState.mCellHeight);
        int spanMargin = this.mLayoutState.mIsHorizontal ? this.mLayoutState.mCellColumnMargin : this.mLayoutState.mCellRowMargin;
        int minSize =
                this.mLayoutState.mTotalSpanCount * singleSpanSpace - spanMargin * 2;
        // While children are attached, this takes the size from the laid-out total minus padding,
        // margin and the old extra space, unless this is an item change whose span-based size
        // still fits. On a fresh layout there are no children, so the span-based size stays.
        if ((!this.mLayoutState.mIsUpdateChange || minSize >= totalSpace) && this.getChildCount() != 0) {
            minSize = this.mLayoutState.mIsHorizontal ?
                    this.mLayoutState.mTotalWidth - this.getPaddingLeft() - this.mLayoutState.mCellColumnMargin - this.mLayoutState.mExtraSpace :
                    this.mLayoutState.mTotalHeight - this.getPaddingTop() - this.mLayoutState.mCellRowMargin - this.mLayoutState.mExtraSpace;
        }
        this.mLayoutState.mIsUpdateChange = false;

        int occupiedSpace;
        // An add enlarges the content by the new card's space; otherwise the summed removed space
        // is subtracted and the counter is set back to 0.
        if (this.mLayoutState.mIsAddingItem) {
            this.calculateExtraItemViewSpace(this.mLayoutState.mPositionStart);
            occupiedSpace = minSize + this.mLayoutState.mExtraItemViewSpace;
            this.mLayoutState.mIsAddingItem = false;
            this.mLayoutState.mExtraItemViewSpace = 0;
            this.mLayoutState.mPositionStart = 0;
        } else {
            occupiedSpace = minSize - this.mRemoveItemSpace.getAndSet(0);
        }
        if (occupiedSpace < totalSpace) {
            this.mLayoutState.mExtraSpace = (totalSpace - occupiedSpace) / 2;
            this.mLayoutState.mIsRefreshExtraSpace = true;
        } else {
            // Content fills the viewport, so no centering; only the first margin leads.
            this.mLayoutState.mExtraSpace = this.mLayoutState.mIsHorizontal ? this.mLayoutState.mCellFirstColumnMargin : this.mLayoutState.mCellFirstRowMargin;
        }
        Logger.info("CardGridLayoutManager", String.format(Locale.ENGLISH,
                "occupiedSpace: %d,totalSpace: %d,extraSpace: %d",
                occupiedSpace, totalSpace, this.mLayoutState.mExtraSpace));
    }

    /**
     * Rebuilds the map from scratch on every pass. Example: a card at row 2 with row span 2 raises
     * the vertical span count to at least 4.
     */
    private void calculateCardGridCellPositions(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int cardCount = state.getItemCount();
        if (mCardGridCells != null) {
            this.mCardGridCells.clear();
        } else {
            this.mCardGridCells = new SparseArray<>(cardCount);
        }

        this.mLayoutState.mTotalSpanCount = 0;
        for (int i = 0; i < cardCount; ++i) {
            CardGridCell cardGridCell = this.mCardGridCellLookup.getCardGridCell(i);
            if (cardGridCell == null) {
                cardGridCell = CardGridCell.INVALID_CARD_GRID_CELL;
            }

            Logger.dbg("CardGridLayoutManager", " calculateCardGridCellPositions cellX: " + cardGridCell.getCellColumn() +
                    " cellY: " + cardGridCell.getCellRow() + " spanX(): " +
                    cardGridCell.getSpanColumn() + " spanY(): " + cardGridCell.getSpanRow());
            this.mCardGridCells.put(i, cardGridCell);

            int cellSideLength = this.mLayoutState.mIsHorizontal ? cardGridCell.getCellColumn() : cardGridCell.getCellRow();
            int spanSideLength = this.mLayoutState.mIsHorizontal ? cardGridCell.getSpanColumn() : cardGridCell.getSpanRow();
            if (cellSideLength + spanSideLength > this.mLayoutState.mTotalSpanCount) {
                this.mLayoutState.mTotalSpanCount = cellSideLength + spanSideLength;
            }
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (this.getChildCount() == 0) {
            return null;
        }
        // Direction is judged only against the first attached child; a target before it scrolls
        // back.
        int firstChildPosition = this.getPosition(this.getChildAt(0));
        boolean isBackDirection = targetPosition < firstChildPosition;
        int direction = isBackDirection ? -1 : 1;
        if (this.mOrientation == 0) {
            return new PointF(direction, 0.0f);
        }
        return new PointF(0.0f, direction);
    }
}
