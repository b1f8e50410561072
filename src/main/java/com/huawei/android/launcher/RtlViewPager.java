/*
 * Wraps the adapter in a ReversingAdapter when the layout is right-to-left and maps page positions
 * between the adapter and the pager. getAdapter, getCurrentItem, setCurrentItem and the
 * page-change listener all pass through convert, so callers only ever see the adapter's own
 * positions. The mShownIndex flag stops positions from being mapped twice while ViewPager pages
 * through itself. The layout direction is read only in setAdapter.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose first page is at the right in right-to-left layouts: there the adapter's pages
 * are shown in reverse order, while callers keep the adapter's own positions.
 */
public class RtlViewPager extends ViewPager {
    /** Set while ViewPager's own key handling pages with shown positions. */
    private boolean mShownIndex;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Maps between the adapter's positions and the shown ones (the same map both ways); pages are
     * reversed only when setAdapter found the layout right-to-left.
     */
    private int convert(int position) {
        PagerAdapter adapter = super.getAdapter();
        // With five pages, adapter position 0 is shown at 4 and 4 at 0. Mapping twice gives back
        // the original position.
        return adapter instanceof ReversingAdapter ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter passes through unwrapped. A later change of layout direction does not
        // rewrap the adapter that is already set.
        super.setAdapter(adapter == null || !isRtl() ? adapter : new ReversingAdapter(adapter));
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Unwraps the adapter so callers get the instance they passed to setAdapter, not the
        // wrapper.
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).mDelegate : adapter;
    }

    @Override
    public int getCurrentItem() {
        // ViewPager tracks the shown position, so it is mapped back to the adapter's position
        // here.
        return convert(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // During key and arrow paging the item already comes from ViewPager's own shown position,
        // so mapping it again would move the pager the wrong way.
        super.setCurrentItem(mShownIndex ? item : convert(item), smoothScroll);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Saves the previous flag value instead of resetting it to false, because a nested call
        // (arrowScroll inside key handling) must not clear the flag of its outer call.
        boolean was = mShownIndex;
        mShownIndex = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            mShownIndex = was;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean was = mShownIndex;
        mShownIndex = true;
        try {
            return super.arrowScroll(direction);
        } finally {
            mShownIndex = was;
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only this single-listener setter is wrapped.
        super.setOnPageChangeListener(listener == null ? null : new ReversingListener(listener));
    }

    private final class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener mListener;

        ReversingListener(OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is mapped while the offset and pixel values pass through unchanged.
            mListener.onPageScrolled(convert(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mListener.onPageSelected(convert(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Serves the delegate's pages in reverse order, mapping every position-taking call through
     * reverse.
     */
    private static final class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter mDelegate;

        ReversingAdapter(PagerAdapter delegate) {
            mDelegate = delegate;
            // Forwards the delegate's data changes so ViewPager also rereads this wrapper's count
            // and positions.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * With three pages, position 0 becomes 2 and position 1 stays 1. This depends on the
         * current count, so it stays correct after the delegate's data changes.
         */
        private int reverse(int position) {
            return mDelegate.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mDelegate.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mDelegate.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mDelegate.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mDelegate.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mDelegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mDelegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = mDelegate.getItemPosition(object);
            // Negative results are PagerAdapter's POSITION_UNCHANGED and POSITION_NONE markers,
            // which must pass through unchanged. Only real indexes are reversed.
            return position < 0 ? position : reverse(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDelegate.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return mDelegate.getPageWidth(reverse(position));
        }
    }
}
