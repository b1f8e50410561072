/*
 * Single-row layout calculator for recents whose scrolling is bounded by a minimum scroll page.
 * calculateConfig turns the ratio of screen width to card width into the card counts held in the
 * shared Config, and the visible-range, minimum-scroll and return-position methods then read those
 * counts. updateMinScrollPage stores the minimum page on the RecentsView and also returns a card
 * index; getMinScrollX, getReturnX and getScrollForPage build on it. doExitOverViewStateAnim
 * builds staggered exit animators for the focused card and the cards to its left, and plays them
 * unless the app is in background state.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.graphics.Point;
import android.view.View;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.FixFPSScroller;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 单排最近任务子类
 *
 */
public class RemoteSingleRowCal extends SingleRowRecentsLayoutCal {
    private static final String TAG = "RemoteSingleRowCal";

    @Override
    public void onLayout(int wSize, int hSize, int wSpecMode, int hSpecMode) {
        if (mRecentsView == null) {
            return;
        }
        // The measure arguments are not used; only the page scroll positions are refreshed with
        // the simple scroll logic.
        mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
    }

    @Override
    public void getRecentsVisiblePages(int[] visiblePageRange, int snapPage, int scrollState) {
        // 1. 边界值检查
        if (visiblePageRange == null || visiblePageRange.length < 2 || mRecentsView == null) {
            return;
        }

        // 2. 获取卡片总数
        int childCount = mRecentsView.getChildCount();

        setTaskVisiblePages(visiblePageRange, scrollState, snapPage, childCount);
    }

    /**
     * The range runs from snapPage minus the left count to snapPage plus the right count, clamped
     * to [0, childCount - 1]; scrollState -1 widens the end and 1 widens the start by two more
     * cards. Example: snapPage 10, left 5, right 4 and 20 children give [5, 14], and with state -1
     * this becomes [5, 16].
     */
    private void setTaskVisiblePages(int[] visiblePageRange, int scrollState, int snapPage, int childCount) {
        // 3. 设置可见范围
        visiblePageRange[0] = DataProcessUtil.getMaxValue(snapPage - mViewConfig.getTaskCountShowLeftUp(), 0);
        // With no children this is -1, so the range end becomes -1.
        int rightMaxValue = childCount - 1;
        visiblePageRange[1] = DataProcessUtil.getMinValue(rightMaxValue, snapPage + mViewConfig.getTaskCountShowRightUp());
        // 按滚动方向向对应一侧多扩展两张卡片
        switch (scrollState) {
            case -1:
                visiblePageRange[1] = DataProcessUtil.getMinValue(visiblePageRange[1] + 2, rightMaxValue);
                break;
            case 1:
                visiblePageRange[0] = DataProcessUtil.getMaxValue(visiblePageRange[0] - 2, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public int getScreenCenter(RecentsView view, int scrollX) {
        if (view == null) {
            return 0;
        }

        PagedOrientationHandler orientationHandler = view.getOrientationHandler();
        // The centre is measured from the padded start plus half a card width, not half the view
        // size as in the parent class.
        int start =scrollX + orientationHandler.getPaddingStart(view);
        return start + orientationHandler.getTaskWidth() / 2;
    }

    /**
     * 更新最小滚动页，并返回最小滚动位置对应的卡片索引
     *
     * @return 卡片索引
     */
    @Override
    public int updateMinScrollPage() {
        if (mRecentsView == null) {
            return 0;
        }
        // 1.最后一页的卡片数
        int fullPageTaskCount = mViewConfig.getLastPageFullTaskCountMax() - 1;

        // 2.获取最后一张卡片的索引
        int indexFullPage = 0;
        // The loop counts the first fullPageTaskCount non-GONE cards, recording each index, then
        // records the index of the next non-GONE card once. Example: LastPageFullTaskCountMax 3
        // gives a count of 2; with five cards and card 1 GONE, cards 0 and 2 are counted and card
        // 3 is recorded, so 3 is returned.
        int indexPartOfPage = 0;
        int lastIndex = mRecentsView.getChildCount();
        boolean firsMatch = true;
        // 对完整的页面和不完整的页面分别处理
        for (int i = 0; i < lastIndex; i++) {
            int visibility = mRecentsView.getPageAt(i).getVisibility();
            if (visibility == View.GONE) {
                // 视图不可见则不参与计算
                continue;
            }
            // firsMatch keeps only the first card past the counted ones, and later cards leave
            // indexPartOfPage alone; with fewer visible cards, it ends as the last visible index.
            if (indexFullPage != fullPageTaskCount) {
                indexFullPage++;
                // 保存最后一张卡片的Index
                indexPartOfPage = i;
                continue;
            }

            // 收集一页面对应的索引，只需要第一次相等时获取数据即可
            if (indexFullPage == fullPageTaskCount && firsMatch) {
                indexPartOfPage = i;
                firsMatch = false;
            }
        }
        // 最后一张卡片
        int lastCardIndex = mRecentsView.getChildCount() - 1;
        // With no children this is clamped to 0, so the returned index is 0.
        if (lastCardIndex < 0) {
            lastCardIndex = 0;
        }
        // 页数索引最大值以lastCardIndex为准
        fullPageTaskCount = DataProcessUtil.getMinValue(fullPageTaskCount, lastCardIndex);
        // As a side effect, the view's minimum scroll page becomes the counted total capped at the
        // last card index; in the example above that is min(2, 4) = 2.
        mRecentsView.setMinScrollPage(fullPageTaskCount);
        return Math.min(indexPartOfPage, lastCardIndex);
    }

    @Override
    public int getReturnX() {
        if (mRecentsView == null) {
            return getMinScrollX();
        }
        // With at least LastPageCount cards, returns the offset of card LastPageCount - 1, taking
        // one card width plus spacing per step; for example, 2 cards of width 400 with spacing 40
        // give 440. Otherwise it falls back to getMinScrollX.
        if (mRecentsView.getChildCount() >= mViewConfig.getLastPageCount()) {
            int offsetX = mRecentsView.getOrientationHandler().getTaskWidth()
                + mViewConfig.getSpaceX();
            return (mViewConfig.getLastPageCount() - 1) * offsetX;
        } else {
            return getMinScrollX();
        }
    }

    @Override
    public int getScrollForPage(int index) {
        if (mRecentsView == null) {
            return 0;
        }

        int minPage = mRecentsView.getMinScrollPage();
        float orientationFac = mRecentsView.getOrientationHandler().getTaskRotationFactor();

        // The page's own scroll is used when velocity times the rotation factor is at most zero,
        // or when both the current page and the target are past the minimum page; otherwise the
        // target goes to getReturnX.
        if ((mRecentsView.getVelocityX() * orientationFac <= 0)
            || ((mRecentsView.getCurrentPage() > minPage) && (index > minPage))) {
            return mRecentsView.getScrollFromPageScrolls(index);
        }
        return getReturnX();
    }

    @Override
    public int getMinScrollX() {
        if (mRecentsView == null) {
            return 0;
        }
        // Calls updateMinScrollPage, so reading the minimum X also refreshes the view's minimum
        // scroll page.
        int minPage = updateMinScrollPage();
        return mRecentsView.getChildOffset(minPage) - mRecentsView.getRelativeChildOffset(minPage);
    }

    @Override
    public boolean interceptOverScroll(boolean isLastPage) {
        if (!isLastPage) {
            return false;
        }
        if (mRecentsView == null) {
            return false;
        }
        // Over-scroll is intercepted only on the last page, and only while the current page is at
        // or before the minimum scroll page.
        return (mRecentsView.getCurrentPage() <= mRecentsView.getMinScrollPage());
    }

    public void calculateConfig(float taskWidth, float screeWidth) {
        // Float.compare treats zero and negative widths alike, which also guards the division
        // below.
        if (Float.compare(taskWidth, 0) <= 0) {
            Logger.err(TAG, "calculateConfig: width<=0");
            return;
        }
        // 最后一页卡片个数
        float pageNums = screeWidth / taskWidth;
        // The rounded and truncated ratios differ when the fraction is at least one half. Example:
        // screen 1080 and card 400 give 2.7, so rounded 3 and truncated 2; this yields max count
        // 5, last page count 2, left exit count 3, right exit count 2, left-up show count 5 and
        // right-up show count 4.
        final int last_page_full_task_count_min = Math.round(pageNums);
        // 最后一页卡片个数
        final int last_page_count = (int) pageNums;
        // 卡片总个数
        mViewConfig.setMaxCount(last_page_full_task_count_min + 2);
        // 最后一页卡片个数
        mViewConfig.setLastPageCount(last_page_count);
        // 左滑退出时需要额外增加负责动画的卡片个数
        mViewConfig.setExitAnimCountLeftUp(DataProcessUtil.getMaxValue(last_page_full_task_count_min, 0));
        // 右滑退出时需要额外增加负责动画的卡片个数
        mViewConfig.setExitAnimCountRightUp(2);
        // 判定为最后一页可以增加圆角的卡片个数
        mViewConfig.setLastPageFullTaskCountMax(last_page_count);

        // Each show count is its exit-animation count plus two; the low counts use whatever exit
        // values Config already holds, since this method does not set them.
        mViewConfig.setTaskCountShowLeftLow(mViewConfig.getExitAnimCountLeftLow() + 2);
        mViewConfig.setTaskCountShowLeftUp(mViewConfig.getExitAnimCountLeftUp() + 2);
        mViewConfig.setTaskCountShowRightLow(mViewConfig.getExitAnimCountRightLow() + 2);
        mViewConfig.setTaskCountShowRightUp(mViewConfig.getExitAnimCountRightUp() + 2);
    }

    @Override
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
        // 边界值检查
        if (builder == null || activity == null) {
            return;
        }
        // 获取卡片宽
        int taskViewWidth = LayoutUtils.getTaskWidth();

        // 计算向左滑动的基准值
        int startScroll;
        int changedPage;
        FixFPSScroller scroller = mRecentsView.getScroller();
        Point point = CellNumCalculator.getScreenSize(mRecentsView.getContext());
        // When idle, the base is the gap left of a centred card, e.g. (1080 - 400) / 2 = 340.
        // During a fling the scroller is stopped, the page nearest the centre is used, and the
        // base becomes 1080 - 400 = 680.
        if (scroller == null || scroller.isFinished()) {
            // 如果当前不是回弹状态
            changedPage = mRecentsView.getCurrentPage();
            startScroll = (point.x - taskViewWidth) / 2;
        } else {
            // 当前是回弹状态，停止动画
            scroller.abortAnimation();
            changedPage = mRecentsView.getPageNearestToCenterOfScreen();
            startScroll = point.x - taskViewWidth;
        }

        // Properties set through this setter are animated over 100 ms as part of the builder's
        // set.
        PropertySetter setter = new PropertySetter.AnimatedPropertySetter(100L, builder);
        // 后台卡片淡出
        setter.setFloat(activity.getRecentClearView(), View.ALPHA, 0f, Interpolators.LINEAR);

        SuperRecentsManager superRecentsManager = SuperRecentsManager.getInstance();
        superRecentsManager.hideBottomNotify();

        // The exit distance is the base plus LastPageCount card steps, e.g. 340 + 2 * (400 + 40) =
        // 1220, negated and multiplied by the layout direction.
        int leftScrollAmount = startScroll + mViewConfig.getLastPageCount()
                * (taskViewWidth + mRecentsView.getPageSpacing());
        final int exitAmount = -leftScrollAmount
                * mRecentsView.getOrientationHandler().getTaskLayoutDirection(false);

        Collection<Animator> allAnimator = getTaskViewExitOverAnim(changedPage, setter, exitAmount);

        // With no card animators, child visibility is switched off and no animation is played.
        if (allAnimator.size() == 0) {
            TaskViewUtils.changeRecentViewChildVisibility(false);
            return;
        }

        // In background app state the view is hidden and the drag layer background cleared instead
        // of playing the card animators; the alpha fade already added to the builder stays.
        if (RecentsAnimUtils.isBackGroundAppState()) {
            // 设置成InVisible，防止闪屏
            mRecentsView.setVisibility(View.INVISIBLE);
            // 设置成透明背景色
            if (activity.getDragLayer() != null) {
                activity.getDragLayer().setBackground(null);
            }
            Logger.info(TAG, "is BackGroundState, setVisibility INVISIBLE, return.");
            return;
        }

        new ExitAnimatorBuilder(mRecentsView).playTaskViewsAnim(allAnimator, builder);
    }

    private static final int EXIT_DELAY_PIXEL = 50;

    private Collection<Animator> getTaskViewExitOverAnim(final int pageIndex, final PropertySetter setter,
            final int exitAmount) {
        ArrayList<Animator> allAnimator = new ArrayList<>(8);

        // Cards from LastPageCount + 2 positions left of the left-focus card up to just before it
        // get animators in order. For example, page 5 with LastPageCount 2 covers indices 0 to 3,
        // then 4, then 5.
        int leftFocusIndex = pageIndex - 1;
        int leftNearIndex = leftFocusIndex
                - (mViewConfig.getLastPageCount() + 2);
        int count = 1;

        int delay = 0;
        final ExitAnimatorBuilder animatorBuilder = new ExitAnimatorBuilder(mRecentsView);
        for (int index = leftNearIndex; index < leftFocusIndex; index++) {
            ExitAnimatorConfig config = new ExitAnimatorConfig(index, exitAmount, delay);
            // count and delay advance only when the builder reports that it added an animator, so
            // skipped indices leave no gap in the 50-step stagger.
            if (animatorBuilder.addNextLeftFocusTaskViewAnim(allAnimator, setter, config, count)) {
                count++;
                delay += EXIT_DELAY_PIXEL;
            }
        }

        ExitAnimatorConfig config = new ExitAnimatorConfig(leftFocusIndex, exitAmount, delay);
        if (animatorBuilder.addLeftFocusTaskViewAnim(allAnimator, setter, config)) {
            delay += EXIT_DELAY_PIXEL;
        }

        // The focused card comes last and takes the largest accumulated delay.
        config = new ExitAnimatorConfig(pageIndex, exitAmount, delay);
        animatorBuilder.addFocusTaskViewAnim(allAnimator, setter, config);

        return allAnimator;
    }
}
