/*
 * Maps the paged view's orientation-neutral calls onto the y axis: the primary value of each pair,
 * size, scroll, velocity and translation is the vertical one, and x is the secondary.
 * SimplePagedView asks it for child bounds and page centres during layout and routes scrolling
 * through it, so PortraitPageViewHandler can turn the same code horizontal. The one-axis scroller
 * receives only the primary position.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.huawei.android.launcher.abilityform.view.pagedview.scroller.BaseOverScroller;

/**
 * Pages laid out one above the other and scrolled along y.
 */
public class LandscapePagedViewHandler implements PagedOrientationHandler {
    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredHeight();
    }

    @Override
    public float getPrimaryDirection(MotionEvent ev, int pointerIndex) {
        return ev.getY(pointerIndex);
    }

    @Override
    public float getPrimaryValue(float x, float y) {
        return y;
    }

    @Override
    public int getPrimaryValue(int x, int y) {
        return y;
    }

    @Override
    public int getSecondaryValue(int x, int y) {
        return x;
    }

    @Override
    public float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getYVelocity(pointerId);
    }

    @Override
    public void scrollerStartScroll(BaseOverScroller scroller, int scrolls) {
        // The scroller works on one axis, so the y position is its position; delta 0 and duration
        // 0 only place it there.
        scroller.startScroll(scrolls, 0, 0);
    }

    @Override
    public void setTranslation(View v, float value) {
        v.setTranslationY(value);
    }

    @Override
    public void delegateScrollTo(SimplePagedView pagedView, int offset) {
        // x keeps the current scroll, so only the vertical page offset changes.
        pagedView.superScrollTo(pagedView.getScrollX(), offset);
    }

    @Override
    public void delegateScrollTo(SimplePagedView pagedView, int secondary, int primary) {
        // Primary is y here, so the arguments are swapped into superScrollTo's (x, y) order.
        pagedView.superScrollTo(secondary, primary);
    }

    @Override
    public void delegateScrollBy(SimplePagedView pagedView, int unboundedScroll, int x, int y) {
        // The y target comes from unboundedScroll plus y, not from getScrollY, while x adds to the
        // view's actual scroll.
        pagedView.scrollTo(pagedView.getScrollX() + x, unboundedScroll + y);
    }

    @Override
    public int getPrimaryScroll(View v) {
        return v.getScrollY();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        return insets.top + view.getPaddingTop();
    }

    @Override
    public int getScrollOffsetEnd(View view, Rect insets) {
        // The end edge is the height less bottom padding and inset, e.g. height 1000, padding 20,
        // inset 40 gives 940.
        return view.getHeight() - view.getPaddingBottom() - insets.bottom;
    }

    /**
     * The child starts at childStart along y and is centred on pageCenter along x.
     */
    @Override
    public ChildBounds getChildBounds(View child, int childStart, int pageCenter, boolean layoutChild) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Integer halving rounds down: centre 500 and width 301 give left 350 and right 651, half
        // a pixel right of centre.
        int left = pageCenter - width / 2;
        // With layoutChild false the bounds are only computed and the child is not moved.
        if (layoutChild) {
            child.layout(left, childStart, left + width, childStart + height);
        }
        // Arguments go primary first: height, width, bottom, right, mirroring the portrait
        // handler's width, height, right, bottom.
        return new ChildBounds(height, width, childStart + height, left + width);
    }

    @Override
    public int getChildStart(View child) {
        return child.getTop();
    }

    @Override
    public int getCenterForPage(View pageView, Rect insets) {
        // Centre of the width inside padding and insets, e.g. width 1000, padding 10 each side,
        // left inset 20 gives (10 + 1000 + 20 - 0 - 10) / 2 = 510.
        return (pageView.getPaddingLeft() + pageView.getMeasuredWidth() + insets.left - insets.right
                - pageView.getPaddingRight()) / 2;
    }

    @Override
    public <T> void set(T target, Int2dAction<T> action, int value) {
        // Primary is y, so the value fills the second slot and x gets 0.
        action.call(target, 0, value);
    }

    @Override
    public <T> void set(T target, Float2dAction<T> action, float value) {
        action.call(target, 0, value);
    }
}
