package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;

import java.util.Map;

/**
 *Combine two layout algorithms to define interfaces
 */
public interface PcRecentsLayoutCalculator {
    /**
     * init calculator
     * @param context Context
     * @param recentsView RecentsView
     */
    void init(Context context, PcRecentsView recentsView);

    /**
     * calculate the launcher task size
     * @param context Context
     * @param outRect rect receiving the task size
     */
    void calculateLauncherTaskSize(Context context, Rect outRect);

    /**
     * get offset
     * @param index Child index
     * @return int offset of the child
     */
    default int getChildOffset(int index) {
        // Default for implementations without per-child offsets: every index gives 0.
        return 0;
    }

    /**
     * get  minimum x value of scrollView
     * @return int minimum x value of scrollView
     */
    default int getMinScrollX() {
        return 0;
    }

    /**
     * get return x of the view
     * @return int return x value of the view
     */
    default int getReturnX() {
        return 0;
    }

    /**
     * update the current page scroll
     */
    default void updateCurrentPageScroll() {
    }

    /**
     * get task view
     * @return RectF task view
     */
    default RectF getTaskViewRect() {
        // The default gives no rectangle, so callers of this default receive null and must handle
        // it.
        return null;
    }

    /**
     * get the horizontal page scrolls
     * @param outPageScrolls array receiving the page scrolls
     * @param isLayoutRtl whether the layout is right to left
     * @param logic page scroll logic
     * @return boolean result of the calculation
     */
    default boolean getPageScrolls(int[] outPageScrolls, boolean isLayoutRtl,
        PagedView.ComputePageScrollsLogic logic) {
        // The default reports true but writes nothing into outPageScrolls, so the array keeps
        // whatever the caller put in it.
        return true;
    }

    /**
     * get the vertical page scrolls
     * @param outPageScrolls array receiving the page scrolls
     * @param isLayoutRtl whether the layout is right to left
     * @param logic page scroll logic
     */
    default void getPageScrollsY(int[] outPageScrolls, boolean isLayoutRtl,
            PagedView.ComputePageScrollsLogic logic) {
    }

    /**
     * get visible page
     * @param pageRange page range to get visible page
     * @param page page number
     */
    default void getVisiblePages(int[] pageRange, int page) {
    }

    /**
     * check whether the task view is visible or not
     * @param tv task view
     */
    default boolean isTaskViewVisible(PcTaskView tv) {
        // By default no task view counts as visible.
        return false;
    }

    /**
     * get the pages shown in recents
     * @param recentsShowPages array showpages
     * @param page Number of page
     */
    default void getRecentsShowPages(int[] recentsShowPages, int page) {
    }

    /**
     * get visible page
     * @param pageRange page range to get visible page
     * @param visiblePageIndex visible page index
     * @param nextPage next page
     */
    default void getRecentsVisiblePages(int[] pageRange, int visiblePageIndex, int nextPage) {
    }

    /**
     * layout view with specified location
     * @param left left value of layout
     * @param top top value of layout
     * @param right right value of layout
     * @param bottom bottom value of layout
     */
    default void onLayout(int left, int top, int right, int bottom) {
    }

    /**
     * get the task size
     * @param outRect rect receiving the task size
     */
    default void getTaskSize(Rect outRect) {
    }

    /**
     * measure the view with specified width and height
     * @param widthMeasureSpec width value of layout
     * @param heightMeasureSpec height value of layout
     * @return int[] measured result
     */
    default int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default returns an empty array, not a width and height pair. Callers should check
        // the length before reading from it.
        return new int[0];
    }

    /**
     * reload recents.
     * @param recentRect Rect of the recents view
     * @param recentScale scale of the recents view
     */
    default void reloadRecents(Map<Integer, Rect> recentRect, float recentScale) {
    }

    /**
     * do the animation for the task view single to double mode in PCMode.
     * @param animatorSet animation for setting the animation conditions
     * @param isFirstViewDouble first flag of the animation
     * @param isSecondViewDouble second flag of the animation
     */
    default void doAnimSingleToDouble(AnimatorSet animatorSet, boolean isFirstViewDouble,
            boolean isSecondViewDouble) {
    }

    /**
     * The animation for existing overview in PCMode.
     * @param builder set the animation parameters
     * @param activity the activity
     */
    default void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
    }
}
