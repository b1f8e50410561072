/*
 * Pages an adapter's views vertically, one page a screen. setAdapter registers a data observer and
 * calls populate, which keeps an Item only for the current page and its neighbours, bracketing
 * adapter calls with startUpdate and finishUpdate. onLayout puts each page at its position times
 * the page height, so a scrollY of page × height shows that page. Touches flow from
 * onInterceptTouchEvent, which claims vertical drags, to onTouchEvent, which scrolls within the
 * neighbours and, on release, lets settle pick a page. setCurrentItem then runs the Scroller, and
 * computeScroll drives it each frame, while the listener hears every scroll, page change and state
 * change.
 */
package com.huawei.android.launcher.viewpagertools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pager whose pages, one a screen, are stacked top to bottom and paged through by vertical swipes.
 * The pages come from a VerticalPagerAdapter; only the current page and its neighbours are kept.
 */
public class VerticalViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Pages kept on each side of the current one: with page 3 current of 10, pages 2 to 4 exist.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    /**
     * Length of a smooth scroll to a page, in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    /**
     * Receives the scroll, the page changes and the scroll state of the pager.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs an adapter position with the object instantiateItem returned for it; children are
     * matched back to items through isViewFromObject.
     */
    private static final class Item {
        final int mPosition;

        final Object mObject;

        Item(int position, Object object) {
            mPosition = position;
            mObject = object;
        }
    }

    /**
     * Holds at most three items, in no set order, so lookups scan the list.
     */
    private final List<Item> mItems = new ArrayList<>();

    private final Scroller mScroller;

    private final int mTouchSlop;

    private final int mMinFlingVelocity;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private VerticalPagerAdapter mAdapter;

    private OnPageChangeListener mListener;

    private VelocityTracker mVelocityTracker;

    private int mCurItem;

    private int mScrollState = SCROLL_STATE_IDLE;

    private float mLastMotionX;

    /**
     * Updated on each drag move, so each move scrolls by the finger's change since the last event.
     */
    private float mLastMotionY;

    private boolean mIsBeingDragged;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(VerticalPagerAdapter adapter) {
        // The old adapter destroys every kept page in one update before the new adapter takes
        // over.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (Item item : mItems) {
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        // A new adapter always starts at its first page with no scroll.
        mCurItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Shows page item (clamped to the pages there are), scrolling to it when smoothScroll is set.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter or no pages there is nothing to show, and mCurItem is left as it was.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Clamps into the pages there are: with 5 pages, 7 becomes 4 and -2 becomes 0.
        int target = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Taken before mCurItem is overwritten; onPageSelected fires only for a real change,
        // whether or not a scroll follows.
        boolean isChanged = target != mCurItem;
        mCurItem = target;
        // Runs before scrolling so the target page already exists when it comes into view.
        populate();
        int destY = target * getPageHeight();
        // Before layout the page height is 0, so the pager jumps instead of animating.
        if (smoothScroll && getPageHeight() > 0) {
            int dy = destY - getScrollY();
            // When the pager already sits on the target, no animation starts and the state is left
            // as it is.
            if (dy != 0) {
                setScrollState(SCROLL_STATE_SETTLING);
                mScroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
                postInvalidateOnAnimation();
            }
        } else {
            // A jump stops any running animation first, so computeScroll will not move the view
            // away again.
            mScroller.abortAnimation();
            scrollTo(0, destY);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (isChanged && mListener != null) {
            mListener.onPageSelected(target);
        }
    }

    private int getPageHeight() {
        // Content height without vertical padding; 0 before the first layout.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void setScrollState(int state) {
        // Only real changes reach the listener.
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Called only through the observer, which is registered while mAdapter is set, so mAdapter is
     * not null here.
     */
    private void dataSetChanged() {
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        for (Iterator<Item> it = mItems.iterator(); it.hasNext();) {
            Item item = it.next();
            // Pages past the new count are dropped: from 5 pages to 3 with page 4 current, pages 3
            // and 4 go and page 2 becomes current without animation.
            if (item.mPosition >= count) {
                it.remove();
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            }
        }
        mAdapter.finishUpdate(this);
        // With no pages left, setCurrentItem returns at once and mCurItem keeps its old value.
        setCurrentItem(Math.min(mCurItem, Math.max(0, count - 1)), false);
        requestLayout();
    }

    /**
     * Keeps the pages within the offscreen limit of the current one and drops the others.
     */
    private void populate() {
        // With mCurItem 0 and 5 pages the window is 0 to 1; with no pages last is -1, so every
        // item is dropped and none is made.
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - OFFSCREEN_PAGE_LIMIT);
        int last = Math.min(count - 1, mCurItem + OFFSCREEN_PAGE_LIMIT);
        mAdapter.startUpdate(this);
        // Pages leaving the window are destroyed before new ones are made, all within one adapter
        // update.
        for (Iterator<Item> it = mItems.iterator(); it.hasNext();) {
            Item item = it.next();
            if (item.mPosition < first || item.mPosition > last) {
                it.remove();
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            }
        }
        for (int position = first; position <= last; position++) {
            if (findItem(position) == null) {
                mItems.add(new Item(position, mAdapter.instantiateItem(this, position)));
            }
        }
        Item current = findItem(mCurItem);
        // The adapter is told which object is now shown.
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.mObject);
        }
        mAdapter.finishUpdate(this);
    }

    private Item findItem(int position) {
        for (Item item : mItems) {
            if (item.mPosition == position) {
                return item;
            }
        }
        return null;
    }

    private Item itemForChild(View child) {
        for (Item item : mItems) {
            if (mAdapter.isViewFromObject(child, item.mObject)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the given size under EXACTLY or AT_MOST and 0 under UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is measured exactly to the padded content size, so each page fills one
        // screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageHeight = getPageHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item item = mAdapter == null ? null : itemForChild(child);
            // Children that match no kept page are left where they are.
            if (item == null) {
                continue;
            }
            // With top padding 10 and page height 1000, page 2 starts at 2010.
            int top = getPaddingTop() + item.mPosition * pageHeight;
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
        // After a size change the page height may differ, so the scroll is snapped back onto the
        // current page unless an animation is running.
        if (changed && mScroller.isFinished()) {
            scrollTo(0, mCurItem * pageHeight);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the scroll one animation step and asks for the next frame; once the
        // Scroller is done, a settling pager turns idle.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pageHeight = getPageHeight();
        if (mListener != null && pageHeight > 0) {
            // Splits the scroll into the page at the top and the pixels below it: a scroll of 2500
            // with page height 1000 gives page 2, 500 pixels, offset 0.5.
            int position = t / pageHeight;
            int offsetPixels = t - position * pageHeight;
            mListener.onPageScrolled(position, (float) offsetPixels / pageHeight, offsetPixels);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // A touch during a settle animation catches the page where it is and goes straight
                // to dragging.
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mLastMotionY);
                // A drag starts only when the vertical distance from the down point passes the
                // slop and outweighs the horizontal one, so sideways gestures stay with the
                // children.
                if (!mIsBeingDragged && dy > mTouchSlop && dy > Math.abs(ev.getX() - mLastMotionX)) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the children.
        return mIsBeingDragged;
    }

    private void startDrag(MotionEvent ev) {
        mIsBeingDragged = true;
        // Restarts the distance from here, so the slop already travelled is not applied as a
        // sudden scroll.
        mLastMotionY = ev.getY();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Keeps the parent from taking the gesture away once this pager has claimed it.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            // Made at the first event of a gesture and released in endDrag.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Here only the vertical distance is checked, because these events no longer
                // compete with the children.
                if (!mIsBeingDragged && Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mIsBeingDragged) {
                    // A drag reaches at most the pages next to the current one, which are kept.
                    int minScroll = Math.max(0, mCurItem - 1) * getPageHeight();
                    // With page 0 current, a page height of 1000 and 3 pages, the scroll stays
                    // between 0 and 1000.
                    int maxScroll = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * getPageHeight();
                    // A finger moving up lowers Y and so raises the scroll, bringing later pages
                    // into view.
                    int newY = (int) (getScrollY() + mLastMotionY - ev.getY());
                    scrollTo(0, Math.max(minScroll, Math.min(newY, maxScroll)));
                    mLastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity is computed in pixels per second, the unit compared with
                    // mMinFlingVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settle((int) mVelocityTracker.getYVelocity());
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag settles with no velocity, so it goes to the nearest page.
                    settle(0);
                }
                endDrag();
                break;
            default:
                break;
        }
        // Every event is consumed once the pager has pages, so the whole gesture keeps coming
        // here.
        return true;
    }

    /**
     * A fling moves one page in its direction; a slow release goes to the nearest page.
     */
    private void settle(int velocityY) {
        int pageHeight = getPageHeight();
        if (pageHeight <= 0) {
            return;
        }
        // position is the page at the top of the screen, offset the share of it scrolled past: a
        // scroll of 1300 with height 1000 gives page 1 and 0.3.
        int position = getScrollY() / pageHeight;
        float offset = (float) (getScrollY() - position * pageHeight) / pageHeight;
        int target;
        if (Math.abs(velocityY) > mMinFlingVelocity) {
            // A negative velocity is a fling upwards and goes to the next page; a positive one
            // keeps the upper page. In the example, an upward fling gives page 2, a downward fling
            // or a slow release page 1.
            target = velocityY < 0 ? position + 1 : position;
        } else {
            target = offset >= 0.5f ? position + 1 : position;
        }
        // setCurrentItem clamps a target past the last page and announces any change of page.
        setCurrentItem(target, true);
        // When the pager already sat on the target, no animation started, so the state is set to
        // idle here.
        if (mScroller.isFinished()) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            // The tracker goes back to the pool and is obtained anew for the next gesture.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
