/*
 * Lays the items out in pages side by side, each page a grid of mRows by mColumns cells filled row
 * by row, and scrolls them through the one pixel offset mOffsetX. Layout and scrolling both keep
 * that offset between 0 and the start of the last page, then call fill, which places only the
 * cells that overlap the view. When scrolling stops, the offset is rounded to the nearest page and
 * a smooth scroll takes it there. The listener then hears the page count and page index, but only
 * when they change. smoothScrollToPage does nothing until onAttachedToWindow has stored the
 * recycler view.
 */
package com.huawei.android.launcher.productive.allapp;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items of a recycler view out in pages side by side, each page a grid of rows by
 * columns filled row by row; the list scrolls horizontally and settles on a page. The page
 * listener hears the number of pages and the page shown.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    /**
     * Rows and columns are at least 1, so the divisions by mRows * mColumns below never divide by
     * zero.
     */
    private final int mRows;

    private final int mColumns;

    private RecyclerView mRecyclerView;

    private PageListener mPageListener;

    /**
     * Pixels scrolled from the left edge of page 0, kept from 0 to getMaxOffsetX().
     */
    private int mOffsetX;

    /**
     * Page width at the last layout, kept so a width change can hold the same page; it is 0 before
     * the first layout.
     */
    private int mLastPageWidth;

    /**
     * -1 differs from any real count or index, so the first notifyPages always calls the listener.
     */
    private int mPageCount = -1;

    private int mPageIndex = -1;

    /** Told of the number of pages and of the page shown. */
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    public PagerGridLayoutManager(int rows, int columns) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        // Reset so a new listener hears the current values at the next notifyPages.
        mPageCount = -1;
        mPageIndex = -1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageOfPosition(int position) {
        // With 3 rows and 4 columns a page holds 12 items, so position 25 falls on page 2.
        return position / (mRows * mColumns);
    }

    private int getMaxOffsetX() {
        // A count of 0 pages would give a negative width, so the result is floored at 0.
        return Math.max(0, (getPageCount() - 1) * getPageWidth());
    }

    private int getPageCount() {
        // Rounds up: 25 items at 12 per page give (25 + 11) / 12 = 3 pages, and 0 items give 0.
        return (getItemCount() + mRows * mColumns - 1) / (mRows * mColumns);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            notifyPages();
            return;
        }
        int pageWidth = getPageWidth();
        if (mLastPageWidth > 0 && pageWidth > 0 && pageWidth != mLastPageWidth) {
            // Holds the page shown: offset 2000 at width 1000 is page 2, which becomes 1600 at
            // width 800.
            mOffsetX = Math.round(mOffsetX / (float) mLastPageWidth) * pageWidth;
        }
        mLastPageWidth = pageWidth;
        // Fewer items can mean fewer pages, so the offset is clamped to the new last page.
        mOffsetX = Math.min(mOffsetX, getMaxOffsetX());
        fill(recycler);
        notifyPages();
    }

    /** Lays out the items of the pages that show at the current offset. */
    private void fill(RecyclerView.Recycler recycler) {
        // Every view is detached and the visible ones are added back; views left in scrap are
        // recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int pageWidth = getPageWidth();
        int cellWidth = pageWidth / mColumns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
        for (int position = 0; position < getItemCount(); position++) {
            int indexInPage = position % (mRows * mColumns);
            int left = getPaddingLeft() + getPageOfPosition(position) * pageWidth
                    + (indexInPage % mColumns) * cellWidth - mOffsetX;
            // Skips cells wholly outside the view, from 0 up to getWidth().
            if (left + cellWidth <= 0 || left >= getWidth()) {
                continue;
            }
            int top = getPaddingTop() + (indexInPage / mColumns) * cellHeight;
            View child = recycler.getViewForPosition(position);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
        }
        // The scrap list is copied because recycleView takes holders out of it while the loop
        // runs.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(getMaxOffsetX(), mOffsetX + dx));
        // At either edge less than dx is consumed, which tells RecyclerView the scroll stopped
        // there.
        int consumed = target - mOffsetX;
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && getPageWidth() > 0) {
            int page = Math.round(mOffsetX / (float) getPageWidth());
            // At width 1000, offset 1400 rounds to page 1 and is off by 400, so it settles there;
            // an aligned offset only reports the page.
            if (page * getPageWidth() != mOffsetX) {
                smoothScrollToPage(page);
            } else {
                notifyPages();
            }
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int targetOffset = getPageOfPosition(targetPosition) * getPageWidth();
        // Only the sign is given: the smooth scroller needs the direction to scroll toward the
        // item.
        return new PointF(Integer.signum(targetOffset - mOffsetX), 0);
    }

    /**
     * How far the list must scroll for the page of the item to show.
     *
     * @return the distance in x and y
     */
    public int[] getSnapOffset(int position) {
        return new int[] {getPageOfPosition(position) * getPageWidth() - mOffsetX, 0};
    }

    @Override
    public void scrollToPosition(int position) {
        // The offset is set directly and laid out again, with no animation.
        mOffsetX = Math.min(getMaxOffsetX(), getPageOfPosition(position) * getPageWidth());
        requestLayout();
    }

    /** Scrolls to the page with its animation. */
    public void smoothScrollToPage(int page) {
        if (mRecyclerView == null || getItemCount() == 0) {
            return;
        }
        // The page is clamped to the range that exists, and the target is the first item of that
        // page.
        int target = Math.max(0, Math.min(getPageCount() - 1, page));
        PagerGridSmoothScroller scroller = new PagerGridSmoothScroller(mRecyclerView);
        scroller.setTargetPosition(target * mRows * mColumns);
        startSmoothScroll(scroller);
    }

    private void notifyPages() {
        if (mPageListener == null) {
            return;
        }
        int pageCount = getPageCount();
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            mPageListener.onPageSizeChanged(pageCount);
        }
        int pageIndex = getPageWidth() > 0 ? Math.round(mOffsetX / (float) getPageWidth()) : 0;
        if (pageIndex != mPageIndex) {
            mPageIndex = pageIndex;
            mPageListener.onPageSelect(pageIndex);
        }
    }
}
