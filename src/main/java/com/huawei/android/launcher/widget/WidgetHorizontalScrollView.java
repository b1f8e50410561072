/*
 * Horizontal scroller that snaps between fixed-width sub-pages. init records the left offset of
 * each page. On touch-up the view snaps to the previous, next or current offset, based on how far
 * the finger moved from the down point captured in onInterceptTouchEvent. Moving past the first or
 * last page fires the edge listener instead. Layout can be suspended with setIsAllowLayout, and an
 * optional runnable runs after each allowed layout. The constructor replaces the scrollbar thumb
 * by reflecting into View internals.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.huawei.android.launcher.AccessibleAction;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WidgetHorizontalScrollView extends HorizontalScrollView {
    private int mSubPageCount = 0;
    /**
     * X of the last ACTION_DOWN seen by onInterceptTouchEvent, compared with the up position to
     * choose a direction.
     */
    private int mDownX = 0;
    private Runnable mOnLayoutListener;
    private boolean mIsAllowLayout = true;
    /**
     * Index into mPointList of the page the view is snapped to.
     */
    private int mCurrentPage = 0;
    private HorizontalScrollToEdgeListener mOnScrollToEdgeListner;
    public interface HorizontalScrollToEdgeListener {
        void onHorizontalScrollToEdge();
    }

    /**
     * Scroll offset of each sub-page, filled by init; the initial capacity of 8 is only a size
     * hint.
     */
    private List<Integer> mPointList;

    public WidgetHorizontalScrollView(Context context) {
        super(context);
        mPointList = new ArrayList<Integer>(8);
        // Always show the horizontal scrollbar with a custom thumb.
        setHorizontalScrollBarEnabled(true);
        setScrollBarFadeDuration(0);
        setScrollBarStyle(HorizontalScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollBarDefaultDelayBeforeFade(0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalThumbDrawable(R.drawable.launcher_edit_scroll_bar);
    }

    public void setOnLayoutListener(Runnable onLayoutListener) {
        this.mOnLayoutListener = onLayoutListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach so the detached view no longer holds or runs it.
        mOnLayoutListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When layout is disallowed, children are not laid out at all and the listener does not
        // run.
        if (mIsAllowLayout) {
            super.onLayout(changed, l, t, r, b);
            if (mOnLayoutListener != null) {
                mOnLayoutListener.run();
            }
        }
    }

    public void setIsAllowLayout(boolean isAllow) {
        this.mIsAllowLayout = isAllow;
    }

    public void setOnHorizontalScrollToEdgeListner(HorizontalScrollToEdgeListener listerner) {
        mOnScrollToEdgeListner = listerner;
    }

    /**
     * Resets to page 0. Example: 3 pages of width 720 give offsets 0, 720 and 1440. Until init
     * fills the list, every ACTION_UP falls through to default scrolling.
     */
    public void init(int subPageCount, int width) {
        mCurrentPage = 0;
        mSubPageCount = subPageCount;
        mPointList.clear();
        for (int i = 0; i < mSubPageCount; i += 1) {
            mPointList.add(i * width);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A page index outside the offset list, such as before init, is reset to 0 and the
            // event gets the default handling.
            if (mCurrentPage >= mPointList.size()) {
                mCurrentPage = 0;
                return super.onTouchEvent(ev);
            }

            // A move of more than 50 px changes page: rightward goes back, leftward goes forward,
            // and shorter moves snap back. Example: down at 400, up at 300 gives -100, so the next
            // page. Returning true keeps the default up handling from running.
            if (Math.abs(ev.getX() - mDownX) > 50) {
                if (ev.getX() - mDownX > 0) {
                    smoothScrollToPrePage();
                } else {
                    smoothScrollToNextPage();
                }
            } else {
                smoothScrollToCurrent();
            }
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private void smoothScrollToNextPage() {
        // On the last page the edge listener fires instead, so it must be set before the user can
        // swipe there.
        if (mCurrentPage < mSubPageCount - 1) {
            mCurrentPage += 1;
            Logger.info("WidgetHorizontalScrollView ", "smoothScrollToNextPage : page = " + mCurrentPage);
            smoothScrollTo(mPointList.get(mCurrentPage), 0);
        } else if (mCurrentPage == mSubPageCount - 1) {
            mOnScrollToEdgeListner.onHorizontalScrollToEdge();
        }
    }

    private void smoothScrollToCurrent() {
        Logger.info("WidgetHorizontalScrollView ", String.format(Locale.ENGLISH,
                "smoothScrollToCurrent : page = %d", mCurrentPage));
        // The bounds check keeps an out-of-range index from reaching mPointList.get.
        if (mCurrentPage >= mPointList.size() || mCurrentPage < 0) {
            return;
        }
        smoothScrollTo(mPointList.get(mCurrentPage), 0);
    }

    private void smoothScrollToPrePage() {
        // On the first page the edge listener is called instead, with the same precondition as in
        // smoothScrollToNextPage.
        if (mCurrentPage > 0) {
            mCurrentPage--;
            Logger.info("WidgetHorizontalScrollView ", "smoothScrollToPrePage : page = " + mCurrentPage);
            smoothScrollTo(mPointList.get(mCurrentPage), 0);
        } else if (mCurrentPage == 0) {
            mOnScrollToEdgeListner.onHorizontalScrollToEdge();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down X is recorded here because the parent sees ACTION_DOWN in
            // onInterceptTouchEvent even when a child later takes the gesture.
            mDownX = (int) ev.getX();
        }

        return super.onInterceptTouchEvent(ev);
    }

    // hidden api reflection
    private final void setHorizontalThumbDrawable(final int id) {
        try {
            // first get the mScrollCache field from View class
            View target = this;
            // Reads View's private scroll cache, then its scrollBar field, then calls that
            // object's setHorizontalThumbDrawable with the resource drawable. Each member is made
            // accessible through AccessibleAction run under doPrivileged.
            Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
            // set it accessible
            AccessibleAction accessibleAction = new AccessibleAction(mScrollCacheField, true);
            AccessController.doPrivileged(accessibleAction);
            Object mScrollCache = mScrollCacheField.get(target);
            // get the ScrollBarDrawable instance
            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
            // set it accessible
            AccessibleAction accessible = new AccessibleAction(scrollBarField, true);
            AccessController.doPrivileged(accessible);
            Object scrollBar = scrollBarField.get(mScrollCache);
            // get the setHorizontalThumbDrawable method
            Method setHorizontalThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod(
                    "setHorizontalThumbDrawable", Drawable.class);
            // set it accessible
            AccessibleAction accessMethod = new AccessibleAction(setHorizontalThumbDrawableMethod, true);
            AccessController.doPrivileged(accessMethod);
            setHorizontalThumbDrawableMethod.invoke(scrollBar, getResources().getDrawable(id));
        } catch (NoSuchFieldException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        } catch (NoSuchMethodException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        } catch (IllegalAccessException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        } catch (IllegalArgumentException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        } catch (InvocationTargetException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        } catch (Resources.NotFoundException e) {
            Logger.warn("WidgetHorizontalScrollView ", "setHorizontalThumbDrawable -> failed");
        }
    }
}
