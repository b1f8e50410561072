/*
 * Maps the paged view's orientation-neutral calls onto the x axis: the primary value of each pair,
 * size, scroll, velocity and translation is the horizontal one, and y is the secondary.
 * SimplePagedView asks it for child bounds and page centres during layout and routes scrolling
 * through it, so LandscapePagedViewHandler can turn the same code vertical. The one-axis scroller
 * receives only the primary position.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.huawei.android.launcher.abilityform.view.pagedview.scroller.BaseOverScroller;

/**
 * Pages laid out side by side and scrolled along x.
 */
public class PortraitPageViewHandler implements PagedOrientationHandler {
    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredWidth();
    }

    @Override
    public float getPrimaryDirection(MotionEvent ev, int pointerIndex) {
        return ev.getX(pointerIndex);
    }

    @Override
    public float getPrimaryValue(float x, float y) {
        return x;
    }

    @Override
    public int getPrimaryValue(int x, int y) {
        return x;
    }

    @Override
    public int getSecondaryValue(int x, int y) {
        return y;
    }

    @Override
    public float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerId) {
        return velocityTracker.getXVelocity(pointerId);
    }

    @Override
    public void scrollerStartScroll(BaseOverScroller scroller, int scrolls) {
        // The scroller works on one axis, so the x position is its position; delta 0 and duration
        // 0 only place it there.
        scroller.startScroll(scrolls, 0, 0);
    }

    @Override
    public void setTranslation(View v, float value) {
        v.setTranslationX(value);
    }

    @Override
    public void delegateScrollTo(SimplePagedView pagedView, int offset) {
        // y keeps the current scroll, so only the horizontal page offset changes.
        pagedView.superScrollTo(offset, pagedView.getScrollY());
    }

    @Override
    public void delegateScrollTo(SimplePagedView pagedView, int secondary, int primary) {
        // Primary is x here, so the arguments already match superScrollTo's (x, y) order once
        // swapped back from (secondary, primary).
        pagedView.superScrollTo(primary, secondary);
    }

    @Override
    public void delegateScrollBy(SimplePagedView pagedView, int unboundedScroll, int x, int y) {
        // The x target comes from unboundedScroll plus x, not from getScrollX, while y adds to the
        // view's actual scroll.
        pagedView.scrollTo(unboundedScroll + x, pagedView.getScrollY() + y);
    }

    @Override
    public int getPrimaryScroll(View v) {
        return v.getScrollX();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        return insets.left + view.getPaddingLeft();
    }

    @Override
    public int getScrollOffsetEnd(View view, Rect insets) {
        // The end edge is the width less right padding and inset, e.g. width 1080, padding 20,
        // inset 60 gives 1000.
        return view.getWidth() - view.getPaddingRight() - insets.right;
    }

    /**
     * The child starts at childStart along x and is centred on pageCenter along y.
     */
    @Override
    public ChildBounds getChildBounds(View child, int childStart, int pageCenter, boolean layoutChild) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Integer halving rounds down: centre 500 and height 301 give top 350 and bottom 651, half
        // a pixel below centre.
        int top = pageCenter - height / 2;
        // With layoutChild false the bounds are only computed and the child is not moved.
        if (layoutChild) {
            child.layout(childStart, top, childStart + width, top + height);
        }
        // Arguments go primary first: width, height, right, bottom, mirroring the landscape
        // handler's height, width, bottom, right.
        return new ChildBounds(width, height, childStart + width, top + height);
    }

    @Override
    public int getChildStart(View child) {
        return child.getLeft();
    }

    @Override
    public int getCenterForPage(View pageView, Rect insets) {
        // Centre of the height inside padding and insets, e.g. height 2000, padding 10 each side,
        // top inset 80 gives (10 + 2000 + 80 - 0 - 10) / 2 = 1040.
        return (pageView.getPaddingTop() + pageView.getMeasuredHeight() + insets.top - insets.bottom
                - pageView.getPaddingBottom()) / 2;
    }

    @Override
    public <T> void set(T target, Int2dAction<T> action, int value) {
        // Primary is x, so the value fills the first slot and y gets 0.
        action.call(target, value, 0);
    }

    @Override
    public <T> void set(T target, Float2dAction<T> action, float value) {
        action.call(target, value, 0);
    }
}
