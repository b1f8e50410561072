/*
 * Vertical scroll container that pages between fixed offsets instead of scrolling freely. init
 * builds one scroll offset per sub-page. onInterceptTouchEvent records the Y where each gesture
 * starts, and onTouchEvent compares it with the release Y to move one page up, one page down, or
 * back to the current page with smoothScrollTo. At the first or last page, a further swipe goes to
 * the ScrollToEdgeListener instead. Layout can be suspended with setIsAllowLayout, and the
 * Runnable given to setOnLayoutListener runs after each layout that is allowed.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.huawei.android.launcher.AccessibleAction;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的ScrollView
 */
public class WidgetScrollView extends ScrollView {
    /**
     * Y of the last ACTION_DOWN, set in onInterceptTouchEvent and read on ACTION_UP in
     * onTouchEvent.
     */
    private int mDownY = 0;
    /**
     * Index into mPointList of the page now shown; init sets it back to 0.
     */
    private int mCurrentPage = 0;
    private int mSubPageCount = 0;
    private boolean mIsAllowLayout = true;
    private Runnable mOnLayoutListener;
    /**
     * Scroll Y of each sub-page: index i holds i times the step passed to init.
     */
    private List<Integer> mPointList = new ArrayList<>(8);
    private ScrollToEdgeListener mScrollToEdgeListener;

    /**
     * Sets up an overlay vertical scrollbar with no over-scroll effect, and swaps its thumb
     * drawable through setVerticalThumbDrawable.
     */
    public WidgetScrollView(Context context) {
        super(context);
        this.setVerticalScrollBarEnabled(true);
        this.setScrollBarFadeDuration(0);
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        this.setScrollBarDefaultDelayBeforeFade(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalThumbDrawable(R.drawable.launcher_edit_scroll_bar);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view no longer holds the Runnable after detaching, so it must be set again after the
        // view is reattached.
        mOnLayoutListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While layout is disallowed, the superclass layout is skipped, so children keep their
        // previous positions and the listener does not run.
        if (!mIsAllowLayout) {
            return;
        }
        super.onLayout(changed, l, t, r, b);
        if (null != mOnLayoutListener) {
            mOnLayoutListener.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is paged; down and move events keep the default ScrollView
        // handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // With no offsets (init not called, or called with zero pages), the page index is reset
        // and the default handling runs.
        if (mCurrentPage >= mPointList.size()) {
            mCurrentPage = 0;
            return super.onTouchEvent(event);
        }
        // Example: down at Y 400 and up at Y 300 gives -100, which is more than 50 px and
        // negative, so the next page is shown. Down at 300 and up at 330 stays within 50 and snaps
        // back to the current page.
        int touchSlop = 50;
        if (Math.abs(event.getY() - mDownY) > touchSlop) {
            if (event.getY() - mDownY > 0) {
                smoothScrollToPrePage();
            } else {
                smoothScrollToNextPage();
            }
        } else {
            smoothScrollToCurrent();
        }
        // Consuming the lift means the superclass never sees it, so it starts no fling of its own.
        return true;
    }

    /**
     * 初始化滚动小部件
     *
     * @param subPageCount 小部件页面数
     * @param layoutPaddingBottom 每个小部件占据位置
     */
    public void init(int subPageCount, int layoutPaddingBottom) {
        // Example: subPageCount 3 and layoutPaddingBottom 200 give offsets 0, 200 and 400.
        mCurrentPage = 0;
        mSubPageCount = subPageCount;
        mPointList.clear();
        for (int i = 0; i < mSubPageCount; i++) {
            mPointList.add(i * layoutPaddingBottom);
        }
    }

    private void smoothScrollToCurrent() {
        Logger.info("WidgetScrollView ", "smoothScrollToCurrent " + ": page = " + mCurrentPage);
        if (mCurrentPage < mPointList.size()  && mCurrentPage >= 0) {
            smoothScrollTo(0, mPointList.get(mCurrentPage));
        }
    }

    private void smoothScrollToNextPage() {
        // On the last page (index mSubPageCount - 1), nothing scrolls; the edge listener is told
        // instead.
        if (mCurrentPage < mSubPageCount - 1) {
            mCurrentPage++;
            Logger.info("WidgetScrollView ", "smoothScrollToNextPage " + ": page = " + mCurrentPage);
            smoothScrollTo(0, mPointList.get(mCurrentPage));
        } else if (mCurrentPage == mSubPageCount - 1) {
            mScrollToEdgeListener.onScrollToEdge();
        }
    }

    private void smoothScrollToPrePage() {
        // On page 0, nothing scrolls; the edge listener is told instead.
        if (mCurrentPage > 0) {
            mCurrentPage--;
            Logger.info("WidgetScrollView ", "smoothScrollToPrePage " + ": page = " + mCurrentPage);
            smoothScrollTo(0, mPointList.get(mCurrentPage));
        } else if (mCurrentPage == 0) {
            mScrollToEdgeListener.onScrollToEdge();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int page = 0;
        // The down Y is taken here and not in onTouchEvent, because a child may consume the down
        // event, and then onTouchEvent would never see it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mSubPageCount == page) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A single sub-page always reports that it can scroll in either direction, whatever the
        // content height.
        if (mSubPageCount == 1) {
            return true;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public void draw(Canvas canvas) {
        // The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every paint used while
        // drawing. It is removed and the canvas restored afterwards, so later drawing on the same
        // canvas is unaffected.
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        super.draw(canvas);
        canvas.setDrawFilter(null);
        canvas.restore();
    }

    /**
     * Reaches the View's scroll cache through reflection, then its scroll bar, and sets the thumb
     * drawable on it. Any failure along that chain is only logged, and the default thumb stays.
     */
    private final void setVerticalThumbDrawable(int resid) {
        try {
            Field field = View.class.getDeclaredField("mScrollCache");
            AccessController.doPrivileged(new AccessibleAction(field, true));
            Object scrollCache = field.get(this);
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            AccessController.doPrivileged(new AccessibleAction(scrollBarField, true));
            Object scrollBar = scrollBarField.get(scrollCache);
            Method method = scrollBar.getClass().getDeclaredMethod(
                    "setVerticalThumbDrawable", Drawable.class);
            AccessController.doPrivileged(new AccessibleAction(method, true));
            method.invoke(scrollBar, getResources().getDrawable(resid));
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                InvocationTargetException | Resources.NotFoundException e) {
            Logger.warn("WidgetScrollView ", "setVerticalThumbDrawable -> failed");
        }
    }

    /**
     * 重置小部件页面数
     */
    public void resetPageNums() {
        // Only the count is cleared; mPointList and mCurrentPage keep their values until the next
        // init.
        mSubPageCount = 0;
    }

    /**
     * 设置是否允许布局
     *
     * @param isAllowLayout 是否允许布局
     */
    public void setIsAllowLayout(boolean isAllowLayout) {
        this.mIsAllowLayout = isAllowLayout;
    }

    /**
     * 设置布局完成监听器
     *
     * @param onLayoutListener 布局完成监听器
     */
    public void setOnLayoutListener(Runnable onLayoutListener) {
        this.mOnLayoutListener = onLayoutListener;
    }

    /**
     * 添加边缘监听
     *
     * @param scrollToEdgeListener 边缘监听器
     */
    public void setOnScrollToEdgeListener(ScrollToEdgeListener scrollToEdgeListener) {
        mScrollToEdgeListener = scrollToEdgeListener;
    }

    /**
     * 滑动到边缘回调接口
     *
     */
    public interface ScrollToEdgeListener {
        void onScrollToEdge();
    }
}
