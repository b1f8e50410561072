/*
 * Stand-in for the phone flavour of Huawei's UI kit pager, com.huawei.uikit.phone.hwviewpager.widget.
 * HwViewPager: the kit's pager (listener and transformer types are the base kit pager's) that can page
 * vertically, and step to the previous or next page.
 */
package com.huawei.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    /** Pages move left and right. */
    public static final int PAGE_SCROLL_HORIZONTAL = 0;

    /** Pages move up and down. */
    public static final int PAGE_SCROLL_VERTICAL = 1;

    private int mPageScrollDirection = PAGE_SCROLL_HORIZONTAL;

    private PageTransformer mTransformer;

    private boolean mIsDynamicSpringAnimationEnabled = true;

    private boolean mIsSpringInterpolatorEnabled;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With PAGE_SCROLL_VERTICAL a vertical swipe pages, and each page is laid over the pager and
     * moved up or down by its position.
     */
    public void setPageScrollDirection(int direction) {
        mPageScrollDirection = direction;
        setPageTransformer(false, mTransformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mTransformer = transformer;
        if (mPageScrollDirection != PAGE_SCROLL_VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer);
            return;
        }
        super.setPageTransformer(reverseDrawingOrder, (View page, float position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
            if (mTransformer != null) {
                mTransformer.transformPage(page, position);
            }
        });
    }

    /** The dynamic spring of the kit's page scroll; the androidx pager keeps its own scroll curve. */
    public void setDynamicSpringAnimaitionEnabled(boolean isEnabled) {
        mIsDynamicSpringAnimationEnabled = isEnabled;
    }

    /** The spring curve of the kit's page scroll; the androidx pager keeps its own scroll curve. */
    public void setSpringInterpolatorEnable(boolean isEnabled) {
        mIsSpringInterpolatorEnabled = isEnabled;
    }

    public void prePage(boolean smoothScroll) {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, smoothScroll);
        }
    }

    public void nextPage(boolean smoothScroll) {
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, smoothScroll);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPageScrollDirection != PAGE_SCROLL_VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean isIntercepted = super.onInterceptTouchEvent(swapXy(ev));
        swapXy(ev);
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPageScrollDirection != PAGE_SCROLL_VERTICAL) {
            return super.onTouchEvent(ev);
        }
        boolean isHandled = super.onTouchEvent(swapXy(ev));
        swapXy(ev);
        return isHandled;
    }

    private MotionEvent swapXy(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return ev;
        }
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
