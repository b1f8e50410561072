package com.huawei.android.launcher.abilityform.view.pagedview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.huawei.android.launcher.abilityform.view.pagedview.scroller.BaseOverScroller;

/**
 * The PagedOrientationHandler interface
 *
 */
public interface PagedOrientationHandler {
    /**
     * Each orientation is one shared instance, so any field an implementation holds is shared by
     * every paged view that uses it.
     */
    PagedOrientationHandler PORTRAIT = new PortraitPageViewHandler();
    PagedOrientationHandler LANDSCAPE = new LandscapePagedViewHandler();

    /**
     * Method references let set() pass a single value into an (x, y) call; the handler decides
     * which of the two axes receives it and what the other gets.
     */
    Int2dAction<View> VIEW_SCROLL_BY = View::scrollBy;
    Int2dAction<View> VIEW_SCROLL_TO = View::scrollTo;

    /**
     * Float counterparts for canvas and matrix translation, used with the float overload of set().
     */
    Float2dAction<Canvas> CANVAS_TRANSLATE = Canvas::translate;
    Float2dAction<Matrix> MATRIX_POST_TRANSLATE = Matrix::postTranslate;

    /** Int2dAction */
    interface Int2dAction<T> {
        /**
         * call
         *
         * @param target target
         * @param x x
         * @param y y
         */
        void call(T target, int x, int y);
    }

    /** Float2dAction */
    interface Float2dAction<T> {
        /**
         * call
         *
         * @param target target
         * @param x x
         * @param y y
         */
        void call(T target, float x, float y);
    }

    /** ChildBounds */
    class ChildBounds {
        /**
         * Sizes of the child on the primary and secondary axis, as chosen by the orientation
         * handler.
         */
        private final int mPrimaryDimension;
        private final int mSecondaryDimension;

        /**
         * End coordinates of the child on the primary and secondary axis.
         */
        private final int mChildPrimaryEnd;
        private final int mChildSecondaryEnd;

        /**
         * Package-private, so only code in this package builds bounds; everyone else reads them
         * through the getters.
         */
        ChildBounds(int primaryDimension, int secondaryDimension, int primaryEnd, int secondaryEnd) {
            mPrimaryDimension = primaryDimension;
            mSecondaryDimension = secondaryDimension;
            mChildPrimaryEnd = primaryEnd;
            mChildSecondaryEnd = secondaryEnd;
        }

        /**
         * getChildPrimaryEnd
         *
         * @return int
         */
        public int getChildPrimaryEnd() {
            return mChildPrimaryEnd;
        }

        /**
         * getPrimaryDimension
         *
         * @return int
         */
        public int getPrimaryDimension() {
            return mPrimaryDimension;
        }
    }

    /**
     * getMeasuredSize
     *
     * @param view view
     * @return int
     */
    int getMeasuredSize(View view);

    /**
     * getPrimaryDirection
     *
     * @param ev ev
     * @param pointerIndex pointerIndex
     * @return float
     */
    float getPrimaryDirection(MotionEvent ev, int pointerIndex);

    /**
     * getPrimaryValue
     *
     * @param x x
     * @param y y
     * @return float
     */
    float getPrimaryValue(float x, float y);

    /**
     * getPrimaryValue
     *
     * @param x x
     * @param y y
     * @return int
     */
    int getPrimaryValue(int x, int y);

    /**
     * getSecondaryValue
     *
     * @param x x
     * @param y y
     * @return int
     */
    int getSecondaryValue(int x, int y);

    /**
     * getPrimaryVelocity
     *
     * @param velocityTracker velocityTracker
     * @param pointerId pointerId
     * @return float
     */
    float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerId);

    /**
     * scrollerStartScroll
     *
     * @param scroller scroller
     * @param scrolls scrolls
     */
    void scrollerStartScroll(BaseOverScroller scroller, int scrolls);

    /**
     * setTranslation
     *
     * @param v v
     * @param value value
     */
    void setTranslation(View v, float value);

    /**
     * delegateScrollTo
     *
     * @param pagedView pagedView
     * @param offset offset
     */
    void delegateScrollTo(SimplePagedView pagedView, int offset);

    /**
     * delegateScrollTo
     *
     * @param pagedView pagedView
     * @param x x
     * @param y y
     */
    void delegateScrollTo(SimplePagedView pagedView, int x, int y);

    /**
     * delegateScrollBy
     *
     * @param pagedView pagedView
     * @param x x
     * @param y y
     * @param overScrollAmount overScrollAmount
     */
    void delegateScrollBy(SimplePagedView pagedView, int x, int y, int overScrollAmount);

    /**
     * getPrimaryScroll
     *
     * @param v v
     * @return int
     */
    int getPrimaryScroll(View v);

    /**
     * getScrollOffsetStart
     *
     * @param view view
     * @param insets insets
     * @return int
     */
    int getScrollOffsetStart(View view, Rect insets);

    /**
     * getScrollOffsetEnd
     *
     * @param view view
     * @param insets insets
     * @return int
     */
    int getScrollOffsetEnd(View view, Rect insets);

    /**
     * getChildBounds
     *
     * @param child child
     * @param pageStart pageStart
     * @param insets insets
     * @param layoutChild layoutChild
     * @return ChildBounds
     */
    ChildBounds getChildBounds(View child, int pageStart, int insets, boolean layoutChild);

    /**
     * getChildStart
     *
     * @param child child
     * @return int
     */
    int getChildStart(View child);

    /**
     * getCenterForPage
     *
     * @param pageView pageView
     * @param insets insets
     * @return int
     */
    int getCenterForPage(View pageView, Rect insets);

    /**
     * set
     *
     * @param target target
     * @param action action
     * @param value value
     * @param <T> T
     */
    <T> void set(T target, Int2dAction<T> action, int value);

    /**
     * set
     *
     * @param target target
     * @param action action
     * @param value value
     * @param <T> T
     */
    <T> void set(T target, Float2dAction<T> action, float value);
}
