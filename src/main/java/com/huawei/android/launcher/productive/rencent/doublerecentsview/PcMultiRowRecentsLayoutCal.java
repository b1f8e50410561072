/*
 * Lays out recent-task cards in two rows inside a paged recents view, pairing children into
 * columns that fill from the last child toward the left. init supplies the recents view and screen
 * size, and getTaskSize caches the card width, height (header included) and spacings; onMeasure,
 * onLayout and the scroll and visible-range helpers read these values, so both calls must come
 * first. Layout rects are rebuilt into mDoubleRects by calTaskViewLayoutDouble. Page scrolls,
 * child offsets and visible ranges decide which children share a column from index parity relative
 * to the child count. Two animations are also built here: a single-row to two-row transition that
 * slides and scales thumbnails from the rects passed in through reloadRecents, and a staggered
 * slide-out of columns when leaving the overview.
 */
package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.FixFPSScroller;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcProductivityUtilities;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskThumbnailView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskViewHeader;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.doublerecentsview.DoubleRecentsViewAnimationUtil;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.ActivityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * multi row recent task layouter.
 */
public class PcMultiRowRecentsLayoutCal implements PcRecentsLayoutCalculator {
    private static final String TAG = "PcMultiRowRecentsLayoutCal ";

    /**
     * Set by init; most methods cast it to PagedView or ViewGroup and dereference it without a
     * null check, so init must have received a non-null view first.
     */
    private PcRecentsView mRecentsView;
    private Context mContext;
    /**
     * Only ever set to false in this class, so the RTL branches of the start/end/delta setups
     * below are not taken.
     */
    private boolean mIsRtl = false;
    /**
     * Left edge of the task rect from getTaskSize; calTaskViewLayoutDouble puts the leftmost
     * column here, and getPageScrolls measures scrolls from it.
     */
    private int mTaskLeft;
    private int mSpaceOfTaskX; // 横向间距
    private int mSpaceOfTaskY; // 纵向间距
    /**
     * Card width from getTaskSize; until that runs it is zero, so onMeasure would measure children
     * with a size of zero.
     */
    private int taskWidth;
    private int taskHeight; // 包含header高度
    /**
     * Keyed by child index and, after calTaskViewLayoutDouble, holding entries only for non-GONE
     * children; onLayout and doAnimSingleToDouble look up the same indices after the same
     * visibility check.
     */
    private Map<Integer, Rect> mDoubleRects = new HashMap<Integer, Rect>(20); // 双行界面卡布局
    /**
     * Filled by init; its x is read as the screen width by calculateLauncherTaskSize, getFromX and
     * the exit animation.
     */
    private Point mScreenSize;
    /**
     * Single-row card rects keyed by child index, replaced wholesale by reloadRecents; they are
     * the start positions for the single-to-double animation.
     */
    private Map<Integer, Rect> mPcSingleRects = new HashMap<Integer, Rect>(20);
    /**
     * Single-row card width from reloadRecents; its ratio to taskWidth sets the starting X scale
     * of each thumbnail.
     */
    private float mPcSingleWidth = 0;
    // 单行切换到双行动画状态量
    private AnimatorSet mSingleToDoubleAnimSet = null;

    /**
     * The screen size is read only here and reused by every later size calculation. Null arguments
     * only log and leave any earlier state as it was.
     */
    @Override
    public void init(Context context, PcRecentsView view) {
        if (context == null || view == null) {
            Logger.warn(TAG, "Init with null param.");
            return;
        }

        mRecentsView = view;
        mContext = context;

        mIsRtl = false;
        mScreenSize = CellNumCalculator.getScreenSize(context);
    }

    /**
     * Every child, visible or not, is measured at the cached card size with the parent's measure
     * modes. The returned size is the parent spec sizes unchanged.
     */
    @Override
    public int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = mRecentsView.getChildCount();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        for (int j = 0; j < childCount; j++) {
            View child = mRecentsView.getChildAt(j);
            final int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(taskWidth,
                View.MeasureSpec.getMode(widthMeasureSpec));

            final int childheightMeasureSpec = View.MeasureSpec.makeMeasureSpec(taskHeight,
                View.MeasureSpec.getMode(heightMeasureSpec));
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        // Max scroll is the last child's offset minus its relative offset; getChildOffset clamps
        // the index and caches the offset in the paged view as a side effect.
        if (childCount > 0) {
            final int index = childCount - 1;
            final int lastChildCenter = getChildOffset(index) - mRecentsView.getRelativeChildOffset(index);
            ((PagedView) mRecentsView).setMaxScrollX(lastChildCenter);
        } else {
            ((PagedView) mRecentsView).setMaxScrollX(0);
        }

        return new int[] {width, height};
    }

    /**
     * Page scrolls are refreshed before the two-row rects are recomputed and applied; GONE
     * children are not laid out at all.
     */
    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        int taskCount = mRecentsView.getChildCount();

        int pageSpacing = mRecentsView.getPageSpacing();

        if (taskCount > 0) {
            ((PagedView) mRecentsView).refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
            // A negative spacing is taken as unset and replaced by the horizontal task spacing.
            if (pageSpacing < 0) {
                ((PagedView) mRecentsView).setPageSpacing(mSpaceOfTaskX);
            }
        }

        // Must run after getTaskSize has set the card size, otherwise every rect has zero width
        // and height.
        calTaskViewLayoutDouble();

        for (int i = 0; i < taskCount; i++) {
            PcTaskView child = mRecentsView.getPageAt(i);
            if (child.getVisibility() != View.GONE) {
                Rect rect = mDoubleRects.get(i);
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /**
     * Starts from the range getRecentsPages gives for currentPage, then widens it by one column
     * (two indices) in the scroll direction: velocity -1 pushes the end forward, 1 pulls the start
     * back, anything else leaves it. Example: with 10 children, a range ending at 6 and velocity
     * -1, the end becomes min(8, 9) = 8.
     */
    private void setTaskVisiblePages(int[] pages, int velocityX, int currentPage, int viewCount) {
        getRecentsPages(pages, currentPage);

        switch (velocityX) {
            case -1:
                pages[1] = DataProcessUtil.getMinValue(pages[1] + 2, viewCount - 1);
                break;
            case 1:
                pages[0] = DataProcessUtil.getMaxValue(pages[0] - 2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first child whose column start reaches scrollX, adding one column width after each
     * child that closes a column, then widens the range around it. With an odd count the columns
     * are {0}, {1,2}, {3,4}..., with an even count {0,1}, {2,3}...; with 5 children, width 600,
     * spacing 40 and scrollX 640, left is 0 at i=0 and 640 at i=1, so startPos is 1. If no column
     * start reaches scrollX, startPos stays 0.
     */
    @Override
    public void getVisiblePages(int[] pages, int velocityX) {
        if (pages == null || pages.length < 2 || mRecentsView == null) {
            Logger.warn(TAG, "getVisiblePages param is null.");
            return;
        }

        final int viewCount = mRecentsView.getChildCount();
        int startPos = 0;
        int left = 0;
        final int scrollX = mRecentsView.getScrollX();
        final int wantedLeft = scrollX;
        // 奇偶行模运算
        boolean modParam = (viewCount % 2) == 1 ? true : false;
        int work = modParam ? 1 : 0;
        for (int i = 0; i < viewCount; i++, work += 1) {
            modParam = ((work % 2) == 1) ? true : false;
            int width = 0;
            if (modParam) {
                width = taskWidth + mSpaceOfTaskX;
            } else {
                width = 0;
            }

            if (left >= wantedLeft) {
                startPos = i;
                break;
            }
            left += width;
        }
        setTaskVisiblePages(pages, velocityX, startPos, viewCount);
    }

    /**
     * Uses the caller's start index directly instead of deriving it from scrollX.
     */
    @Override
    public void getRecentsVisiblePages(int[] pages, int visibleStart, int velocityX) {
        if (pages == null || pages.length < 2 || mRecentsView == null) {
            Logger.warn(TAG, "getRecentsVisiblePagesn warn, pages is invalid or mRecentsView is null.");
            return;
        }

        final int viewCount = mRecentsView.getChildCount();
        setTaskVisiblePages(pages, velocityX, visibleStart, viewCount);
    }

    /**
     * Besides filling outRect, caches the card size and spacings every layout method here reads,
     * so it must run before measure and layout. Example: a 600x900 task rect with a 48 px header
     * gives taskWidth 600 and taskHeight 948.
     */
    @Override
    public void getTaskSize(Rect outRect) {
        if (outRect == null) {
            Logger.warn(TAG, "getTaskSize input param outRect is null.");
            return;
        }
        calculateLauncherTaskSize(mContext, outRect);
        taskWidth = outRect.width();
        taskHeight = outRect.height() + PcLayoutUtils.getTaskHeaderHeight();
        mSpaceOfTaskX = (int) PcLayoutUtils.getSpaceOfTaskX(); // 横向间距
        mTaskLeft = outRect.left;
        mSpaceOfTaskY = (int) PcLayoutUtils.getSpaceOfTaskY(); // 纵向间距
    }

    /**
     * Recomputes the scroll for the current page from its column, counting only visible children;
     * an out-of-range current page scrolls to 0.
     */
    @Override
    public void updateCurrentPageScroll() {
        int currentPage = ((PagedView) mRecentsView).getCurrentPage();
        int scrollX = 0;
        int child = mRecentsView.getChildCount();
        if (currentPage >= 0 && currentPage < ((PagedView) mRecentsView).getPageCount()) {
            // Get the item only contain visible task.
            int visiblePage = getCurrentPage();
            // Two visible children per column, and with an odd count the first column holds one,
            // so odd positions sit one column further right. Example: 5 children and visible
            // position 3 give 3/2 + 1 = 2 columns, so with width 600 and spacing 40 scrollXn is
            // 1280.
            int childCountOfRow = visiblePage / 2;
            if ((child & 1) == 1 && (visiblePage & 1) == 1) {
                childCountOfRow++;
            }
            scrollX = ((PagedView) mRecentsView).getScrollForPage(currentPage);
            int scrollXn = (taskWidth + mRecentsView.getPageSpacing()) * childCountOfRow;
            // Up to 20 px of difference keeps the paged view's own scroll for the page; anything
            // larger is replaced by the column-based value.
            if (Math.abs(scrollXn - scrollX) > 20) {
                scrollX = scrollXn;
            }
        }
        mRecentsView.scrollAndForceFinish(scrollX);
    }

    /**
     * Position of the current page among non-GONE children up to and including it; if the current
     * child is GONE this is the previous visible child's position, and -1 when none is visible.
     */
    private int getCurrentPage() {
        int currentPage = ((PagedView) mRecentsView).getCurrentPage();
        int index = 0;
        for (int i = 0; i <= currentPage; i++) {
            View childView = mRecentsView.getChildAt(i);
            if (childView == null || childView.getVisibility() == View.GONE) {
                continue;
            }
            index++;
        }
        return index - 1;
    }

    /**
     * Produces each child's horizontal scroll and, when asked, lays children out in one vertically
     * centred row, with both children of a column at the same x. Returns true only if some stored
     * scroll changed; children rejected by scrollLogic, or every child when scrollLogic is null,
     * keep their old entries.
     */
    @Override
    public boolean getPageScrolls(int[] outPageScrolls, boolean layoutChildren,
        PagedView.ComputePageScrollsLogic scrollLogic) {
        if (outPageScrolls == null) {
            Logger.warn(TAG, "getPageScrolls input param outPageScrolls is null.");
            return false;
        }

        final int count = mRecentsView.getChildCount();

        final int start = mIsRtl ? count - 1 : 0;
        final int end = mIsRtl ? -1 : count;
        final int delta = mIsRtl ? -1 : 1;

        final int realMeasureValue =
            mRecentsView.getRealMeasureValue(mRecentsView.getMeasuredWidth(), mRecentsView.getMeasuredHeight(),
                false);

        // Half of this gives the vertical centre line each child is centred on.
        final int offsetY = ((ViewGroup) mRecentsView).getPaddingTop() + realMeasureValue
            + ((PagedView) mRecentsView).getInsets().top - ((PagedView) mRecentsView).getInsets().bottom
            - ((ViewGroup) mRecentsView).getPaddingBottom();
        final int top = offsetY / 2;

        // Scrolls are stored relative to this, so the first included child gets a scroll equal to
        // offsetForPageScrolls.
        final int padingLeft = mTaskLeft + ((PagedView) mRecentsView).getInsets().left;
        final int offsetX = padingLeft + ((PagedView) mRecentsView).offsetForPageScrolls();

        int xPos = offsetX;
        boolean actionChange = false;
        for (int i = start, viewIndex = start; i != end; i += delta) {
            final View child = mRecentsView.getPageAt(i);
            if (scrollLogic == null || !scrollLogic.shouldIncludeView(child)) {
                continue;
            }
            final int childMeasuredWidth = child.getMeasuredWidth();
            final int drawMeasuredHeight = child.getMeasuredHeight();

            int drawHeight = mRecentsView.getRealChildMeasureValue(child, childMeasuredWidth, drawMeasuredHeight,
                false);
            // Top of the child, chosen so its drawn height is centred on top.
            final int query = top - (drawHeight / 2);
            int innerMeasure = mRecentsView.getRealChildMeasureValue(child, childMeasuredWidth, drawMeasuredHeight, true);
            if (layoutChildren) {
                child.layout(xPos, query, xPos + innerMeasure, query + drawHeight);
            }
            if (outPageScrolls[i] != xPos - padingLeft) {
                outPageScrolls[i] = xPos - padingLeft;
                actionChange = true;
            }

            // 奇偶行模运算
            boolean modParam = (viewIndex % 2) == (count % 2) ? true : false;
            viewIndex += delta;
            if (modParam) {
                continue;
            }
            // Column step is card width plus page spacing plus child gap, whereas getChildOffset
            // adds no child gap.
            xPos += innerMeasure + mRecentsView.getPageSpacing() + mRecentsView.getChildGap();
        }
        return actionChange;
    }

    /**
     * 计算子视图的横向偏移量, 只统计可见的TaskView, 并缓存到PagedView中
     *
     * @param index
     *            子视图的索引
     * @return 子视图的横向偏移量
     */
    @Override
    public int getChildOffset(int index) {
        if (mRecentsView == null || mRecentsView.getChildCount() == 0) {
            Logger.warn(TAG, "getChildOffset warn, mRecentsView is null or has no child.");
            return 0;
        }
        // Parity below is taken against the visible-task count, not the raw child count that
        // getPageScrolls uses.
        final int viewCount = mRecentsView.getVisibleTaskCount();
        final int offsetsLength = ((PagedView) mRecentsView).getChildOffsetsLength();
        // 容错，index必须为合理下标
        if (index >= offsetsLength || index < 0) {
            // Clamps into 0..offsetsLength-1, e.g. 9 with 6 slots becomes 5 and -2 becomes 0; with
            // no slots the result is 0.
            index = DataProcessUtil.getMaxValue(0, DataProcessUtil.getMinValue(index, offsetsLength - 1));
        }

        int offset = mRecentsView.getRelativeChildOffset(0);
        // 奇偶行模运算
        int work = 0;
        // Only non-GONE children before index are counted, and a width is added after each child
        // that closes a column. With 4 visible children, index 2 gets one column of offset and
        // index 1 none.
        for (int i = 0; i < index; i++) {
            View child = mRecentsView.getPageAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            boolean modParam = (work % 2) == (viewCount % 2) ? true : false;
            if (!modParam) {
                offset += mRecentsView.getRealChildMeasureValue(child, child.getMeasuredWidth(),
                    child.getMeasuredHeight(), true) + mRecentsView.getPageSpacing();
            }
            work++;
        }

        ((PagedView) mRecentsView).setChildOffsets(index, offset);
        Logger.info(TAG, "index: " + index + " getChildOffset: " + offset);
        return offset;
    }

    /**
     * Walks children from the last down, counting included ones; the first, third and so on get
     * the top padding, the rest the bottom of the view's temp rect plus vertical spacing. This
     * matches calTaskViewLayoutDouble putting the last child in the top row. Children rejected by
     * scrollLogic keep their entries.
     */
    @Override
    public void getPageScrollsY(int[] outPageScrolls, boolean layoutChildren,
        PagedView.ComputePageScrollsLogic scrollLogic) {
        if (outPageScrolls == null || mRecentsView == null) {
            Logger.warn(TAG, "getPageScrollsY warn, outPageScrolls or mRecentsView is null.");
            return;
        }

        final int count = mRecentsView.getChildCount();
        final int start = mIsRtl ? count - 1 : 0;
        final int end = mIsRtl ? -1 : count;
        final int delta = mIsRtl ? -1 : 1;
        int posY = 0;
        Rect rect = null;
        int viewCount = 0;
        for (int i = end - delta; i != start - delta; i -= delta) {
            PcTaskView child = mRecentsView.getPageAt(i);
            if (scrollLogic == null || !scrollLogic.shouldIncludeView(child)) {
                continue;
            }

            posY = ((ViewGroup) mRecentsView).getPaddingTop();

            boolean modParam = (((++viewCount) & 1) == 1) ? true : false;
            if (modParam) {
                outPageScrolls[i] = posY;
                continue;
            }
            // The temp rect is used as the recents view holds it; this method does not fill it.
            rect = mRecentsView.getTempRect();
            posY = rect.bottom + mSpaceOfTaskY;
            outPageScrolls[i] = posY;
        }
    }

    /**
     * calculate layout rect of taskView in double recents view. Visible task views are placed from the last one
     * backwards, alternating between the top and the bottom row.
     */
    private void calTaskViewLayoutDouble() {
        // Cleared first so indices of children that became GONE no longer resolve to stale rects.
        mDoubleRects.clear();
        if (mRecentsView == null) {
            Logger.warn(TAG, "calTaskViewLayoutDouble warn, mRecentsView is null.");
            return;
        }
        int childCount = mRecentsView.getVisibleTaskCount();
        if (childCount <= 0) {
            return;
        }
        int posY = ((ViewGroup) mRecentsView).getPaddingTop();

        // reset taskLeft by childCount(即便显示到行尾也就是右边缘，略去空白区域)
        int taskLeft = mTaskLeft;
        // Moves the start to the rightmost column so the leftmost one lands on mTaskLeft: an even
        // count needs n/2 - 1 columns of offset, an odd one n/2 because its first child stands
        // alone. Example: 5 visible cards, width 600, spacing 40 give 2 * 640 = 1280.
        int taskLeftOffset =
            (childCount % 2 == 0) ? (childCount / 2 - 1) * (mSpaceOfTaskX + taskWidth) : (childCount / 2) * (mSpaceOfTaskX + taskWidth);
        taskLeft += taskLeftOffset;

        int tempViewCounts = 0; // 跳过隐藏的taskView
        // 倒序遍历task排位
        int deltaX = 0;
        int deltaY = 0;
        int visibleChildCount = 0;
        for (int i = ((ViewGroup) mRecentsView).getChildCount() - 1; i >= 0; i--) {
            PcTaskView taskView = mRecentsView.getPageAt(i);
            if (taskView.getVisibility() == View.GONE) {
                continue;
            }

            Rect rect = new Rect(taskLeft, posY, taskLeft + taskWidth, posY + taskHeight);
            if (visibleChildCount != 0) {
                // 移到对应行
                boolean modParam = (((++tempViewCounts) & 1) == 1) ? true : false;
                if (modParam) {
                    deltaY = 1;
                } else {
                    deltaX++;
                    deltaY = 0;
                }
                // 增加卡片间距偏移量
                rect.offset(-1 * deltaX * (mSpaceOfTaskX + taskWidth), deltaY
                    * (mSpaceOfTaskY + taskHeight));
                mDoubleRects.put(i, rect);
            } else {
                mDoubleRects.put(i, rect);
            }
            visibleChildCount++;
        }
    }

    /**
     * Builds, into the given set or a new one, per-card animations from single-row rects to the
     * two-row rects: each thumbnail starts offset and scaled toward its single-row size and eases
     * to no translation and scale 1, then its header fades in. Any set from an earlier call is
     * cancelled first; the new one starts only when start is true but is always kept for the next
     * cancel.
     */
    @Override
    public void doAnimSingleToDouble(AnimatorSet animSet, boolean isReversed, boolean start) {
        // stop mSingleToDoubleAnimSet
        if (mSingleToDoubleAnimSet != null) {
            // If that set is running, cancelling it also delivers its end callback, which resets
            // thumbnails and clears the stored set.
            mSingleToDoubleAnimSet.cancel();
        }

        AnimatorSet set = animSet != null ? animSet : new AnimatorSet();
        // Refreshes mDoubleRects from current visibility so each target lookup below finds its
        // rect.
        calTaskViewLayoutDouble();
        final int scrollX = ((ViewGroup) mRecentsView).getScrollX();
        final int mCount = ((ViewGroup) mRecentsView).getChildCount();

        float singleHeight = getSingleHeight();

        for (int i = 0; i < mCount; i++) {
            PcTaskView taskView = mRecentsView.getTaskViewAt(i);
            if (taskView == null || taskView.getVisibility() == View.GONE || taskView.getThumbnail() == null) {
                continue;
            }

            PcTaskThumbnailView tv = taskView.getThumbnail();
            float fromX = getFromX(i, scrollX);
            float toX = mDoubleRects.get(i).left;
            float fromY = mDoubleRects.get(i).top + PcLayoutUtils.getTaskHeaderHeight();
            float toY = mDoubleRects.get(i).top + PcLayoutUtils.getTaskHeaderHeight();
            taskView.setTranslationX(0); // 去除X轴偏移量
            // A top-left pivot keeps each scaled thumbnail anchored at its top-left corner.
            tv.setPivotX(0);
            tv.setPivotY(0);
            int headerHeight = PcLayoutUtils.getTaskHeaderHeight();
            // Scale offsets at v = 1: with a single width of 480 and taskWidth 600, initScaleX is
            // -0.2, so X scale runs from 0.8 to 1; when no single height is known, initScaleY is
            // -1 and Y scale starts from 0.
            float initScaleX = mPcSingleWidth / taskWidth - 1;
            float initScaleY = singleHeight / (taskHeight - headerHeight) - 1;
            Logger.info(TAG, " doAnimSingleToDouble index:" + i + " fromX:" + fromX
                + " fromY:" + fromY + " toX:" + toX + " toY:" + toY + " scrollX:" + scrollX + " translationX:"
                + tv.getTranslationX() + " initScaleX:" + initScaleX + " initScaleY:" + initScaleY);
            // Runs from 1 to 0, so translation and extra scale shrink to the final two-row state.
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
            anim.addUpdateListener((ValueAnimator valueAnimator) -> {
                float v = (float) valueAnimator.getAnimatedValue();
                tv.setTranslationY((fromY - toY) * v);
                tv.setTranslationX((fromX - toX) * v);
                tv.setScaleY(1 + initScaleY * v);
                tv.setScaleX(1 + initScaleX * v);
                tv.invalidate();
            });
            addChildAnimListener(anim, taskView, set);
        }
        // The shared listener hides headers and resets the container when the set starts, and
        // resets thumbnails when it ends.
        set.addListener(SINGLE_TO_DOUBLE_LISTENER);
        if (start) {
            set.start();
        }
        mSingleToDoubleAnimSet = set;
    }

    /**
     * Takes the single-row height from the rect keyed 0 only, so every card starts from that one
     * height; 0 when none is stored.
     */
    private float getSingleHeight() {
        if (mPcSingleRects.isEmpty() || mPcSingleRects.get(0) == null) {
            return 0;
        }
        return mPcSingleRects.get(0).height();
    }

    /**
     * The first parameter is a child index. A card flush with the screen's right edge starts from
     * its left edge; any other starts at its right edge minus mPcSingleWidth. scrollX is then
     * added to move into scrolled content coordinates. Example: right 1800, width 480, scrollX 640
     * give 1960.
     */
    private float getFromX(int taskCount, int scrollX) {
        if (mPcSingleRects.isEmpty()) {
            return 0;
        }
        Rect rect = mPcSingleRects.get(taskCount);
        float fromX = 0;
        float offsetX = 0;
        if (rect != null) {
            if (rect.right == mScreenSize.x) {
                // 贴屏幕右边缘的卡片
                offsetX = rect.left;
                fromX = offsetX + scrollX;
            } else {
                offsetX = rect.right - mPcSingleWidth;
                fromX = offsetX + scrollX;
            }
        }
        return fromX;
    }

    /**
     * Adds the card's motion with the single-to-double duration and friction curve, plus a 100 ms
     * linear header fade delayed by that same duration so it begins as the motion ends. Start
     * makes the header visible, and end or cancel also force alpha 1.
     */
    private void addChildAnimListener(ValueAnimator valueAnimator, PcTaskView child, AnimatorSet set) {
        addAnim(valueAnimator, DoubleRecentsViewAnimationUtil.getSingleToDoubleAnimTime(mContext),
            DoubleRecentsViewAnimationUtil.FRICTION_CURVES, set);
        ValueAnimator headerAlphaAnim = ValueAnimator.ofFloat(0, 1);
        PcTaskViewHeader header = child.getViewHeader();
        headerAlphaAnim.addUpdateListener((alphaAnim) -> header.setAlpha((float) alphaAnim.getAnimatedValue()));
        headerAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator, boolean isReverse) {
                header.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                header.setVisibility(View.VISIBLE);
                header.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info(TAG, " doAnimSingleToDouble header alpha onAnimationCancel");
                header.setVisibility(View.VISIBLE);
                header.setAlpha(1);
            }
        });
        headerAlphaAnim
            .setStartDelay(DoubleRecentsViewAnimationUtil.getSingleToDoubleAnimTime(mContext));
        addAnim(headerAlphaAnim, 100, Interpolators.LINEAR, set);
    }

    /**
     * playTogether adds to the set's existing animations, so repeated calls gather every card's
     * animators into one set.
     */
    private void addAnim(ValueAnimator anim, long duration, TimeInterpolator interpolator, AnimatorSet set) {
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        set.playTogether(anim);
    }

    /**
     * Treats a card as visible when its index is within one of the next page or inside the
     * getRecentsPages range around the current page.
     */
    @Override
    public boolean isTaskViewVisible(PcTaskView tv) {
        if (tv == null) {
            Logger.warn(TAG, "isTaskViewVisible input param tv is null.");
            return false;
        }
        int[] visiblePages = new int[2];
        getRecentsPages(visiblePages, ((PagedView) mRecentsView).getCurrentPage());
        final int taskViewIndex;

        taskViewIndex = ((ViewGroup) mRecentsView).indexOfChild(tv);
        if (Math.abs(taskViewIndex - ((PagedView) mRecentsView).getNextPage()) <= 1
            || (visiblePages[0] <= taskViewIndex && taskViewIndex <= visiblePages[1])) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when the child at index is not a PcTaskView, which includes an index outside
     * the child list since the lookup then yields null, or when anims is null. Otherwise fades the
     * header through propertySetter and adds a 400 ms slide from the current translation to
     * deleteX on enhanced lite devices, or to deleteX minus the current translation minus two card
     * widths elsewhere.
     */
    private boolean addNextLeftFocusTaskViewAnim(int index, Collection<Animator> anims, PropertySetter propertySetter,
        int deleteX, int taskViewAnimDelay) {
        if (!(((ViewGroup) mRecentsView).getChildAt(index) instanceof PcTaskView)) {
            return false;
        }
        if (anims != null) {
            PcTaskView taskView = (PcTaskView) ((ViewGroup) mRecentsView).getChildAt(index);
            propertySetter.setFloat(taskView.getViewHeader(), View.ALPHA, 0, Interpolators.LINEAR);

            int translationX = (int) taskView.getTranslationX();
            Animator animator =
                (Animator) ObjectAnimator.ofFloat(taskView, View.TRANSLATION_X, translationX,
                    Settings.isEnhancedLiteDevice() ? deleteX
                        : (deleteX - translationX - PcLayoutUtils.getTaskWidth() * 2));
            animator.setDuration(400);
            animator.setStartDelay(taskViewAnimDelay);
            anims.add(animator);
            return true;
        }
        return false;
    }

    /**
     * Merges the card animators into one set handed to the builder. Start hides the clear button,
     * end and cancel reset task visuals without reloading tasks, and only end clears the
     * dismissing flag.
     */
    private void playTaskViewsAnim(BaseActivity launcher, Collection<Animator> launcherAnims, AnimatorSetBuilder builder) {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(launcherAnims);
        anim.setInterpolator(Settings.isEnhancedLiteDevice() ? Interpolators.DISSMISS_TASKVIEWS_TRANSION_Y
            : (Interpolators.EXIT_OVERVIEWSTATE));
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 隐藏顶部按钮区域一键清理
                if (launcher != null && launcher.getRecentClearView() != null) {
                    launcher.getRecentClearView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // do not load tasks;
                mRecentsView.resetTaskVisualsWithoutLoadTasks(false);
                mRecentsView.setTaskDismissAniming(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mRecentsView.resetTaskVisualsWithoutLoadTasks(false);
                // 隐藏顶部按钮区域一键清理
                if (launcher != null && launcher.getRecentClearView() != null) {
                    launcher.getRecentClearView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        builder.play(anim);
    }

    /**
     * In the two-row placement an index sharing the child count's parity is in the bottom row; it
     * is moved up by one to its column's top-row partner, so the result always has the opposite
     * parity. Example: with 6 children page 2 becomes 3, and page 3 stays.
     */
    private int getFocusPage(int currentPage) {
        int childCountIsOdd = ((ViewGroup) mRecentsView).getChildCount() % 2;
        int targetPageIsOdd = currentPage % 2;

        if (childCountIsOdd == targetPageIsOdd) {
            ++currentPage;
        }
        return currentPage;
    }

    /**
     * From the focus column's top-row index, steps back two at a time over getScreenMaxShowTask -
     * 2 indices, animating each top/bottom pair, and the delay grows by 50 ms for each column that
     * produced an animator, so lower indices leave first. Example: max 8 and focus 9 give indices
     * 3, 5, 7, 9 with partners 2, 4, 6, 8; negative indices add nothing.
     */
    private Collection<Animator> getTaskViewExitOverAnim(int focusedTaskViewIndex,
        PropertySetter propertySetter, int randomLeftX) {
        ArrayList<Animator> outLauncherAnims = new ArrayList<>(20);
        focusedTaskViewIndex = getFocusPage(focusedTaskViewIndex);
        int childIndex = focusedTaskViewIndex - (PcLayoutUtils.getScreenMaxShowTask() - 2);
        int taskViewAnimDelay = 0;

        for (int index = childIndex; index <= focusedTaskViewIndex; index += 2) {
            boolean isUpTaskAnim = addNextLeftFocusTaskViewAnim(index, outLauncherAnims, propertySetter, randomLeftX, taskViewAnimDelay);
            boolean isDownTaskAnim = addNextLeftFocusTaskViewAnim(index - 1, outLauncherAnims, propertySetter, randomLeftX, taskViewAnimDelay);
            if (isUpTaskAnim || isDownTaskAnim) {
                taskViewAnimDelay += 50; // 两两一组消失 TaskView, delay 按步长50叠加
            }
        }
        return outLauncherAnims;
    }

    /**
     * A running scroll is stopped and the page nearest the screen centre is used, with a base of
     * screen width minus card width; otherwise the current page with half that base. The target is
     * then pushed two more columns left and negated. Example at rest: screen 2560, card 600,
     * spacing 40 give (2560 - 600) / 2 = 980, then -(980 + 1280) = -2260.
     */
    @Override
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity launcher) {
        if (builder == null || launcher == null) {
            Logger.warn(TAG, "doExitOverViewStateAnim input param builder or launcher is null.");
            return;
        }

        int cardWidth = PcLayoutUtils.getTaskWidth();
        PagedView pagedView = (PagedView) mRecentsView;
        int portTaskTapIndex;
        int randomLeftX;
        FixFPSScroller overScroller = mRecentsView.getScroller();
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
            portTaskTapIndex = mRecentsView.getPageNearestToCenterOfScreen();
            randomLeftX = mScreenSize.x - cardWidth;
        } else {
            portTaskTapIndex = pagedView.getCurrentPage();
            randomLeftX = (mScreenSize.x - cardWidth) / 2;
        }

        randomLeftX = -(randomLeftX
            + (cardWidth + mRecentsView.getPageSpacing()) * 2);

        PropertySetter propertySetter = new PropertySetter.AnimatedPropertySetter(100, builder);
        propertySetter.setFloat(launcher.getRecentClearView(), View.ALPHA, 0, Interpolators.LINEAR);
        Collection<Animator> taskViewAnims = getTaskViewExitOverAnim(portTaskTapIndex, propertySetter, randomLeftX);
        // With no card animators, nothing more is added to the builder.
        if (taskViewAnims.size() == 0) {
            return;
        }
        // In the background-app state the recents view is hidden and the drag layer background
        // cleared instead of playing the slide-out.
        if (PcRecentsAnimUtils.isBackGroundAppState()) {
            mRecentsView.setVisibility(View.INVISIBLE);
            if (((ActivityContext) launcher).getDragLayer() != null) {
                ((FrameLayout) ((ActivityContext) launcher).getDragLayer()).setBackground(null);
            }
            Logger.info(TAG, "is BackGroundState, setVisibility INVISIBLE, return.");
            return;
        }

        playTaskViewsAnim(launcher, taskViewAnims, builder);
    }

    /**
     * Range of indices taken as on screen around currentPage, clamped to 0..count-1: a bottom-row
     * page (same parity as the count) looks back getScreenMaxShowTask and three ahead, a top-row
     * page nine back and two ahead. Example: 10 children, page 4 and a max of 8 give 0..7.
     */
    private void getRecentsPages(int[] pages, int currentPage) {
        final int viewCount = ((ViewGroup) mRecentsView).getChildCount();
        if (currentPage % 2 == viewCount % 2) {
            pages[0] = DataProcessUtil.getMaxValue(currentPage - PcLayoutUtils.getScreenMaxShowTask(), 0);
            pages[1] = DataProcessUtil.getMinValue(viewCount - 1, currentPage + 3);
        } else {
            pages[0] = DataProcessUtil.getMaxValue(currentPage - 9, 0);
            pages[1] = DataProcessUtil.getMinValue(viewCount - 1, currentPage + 2);
        }
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in getFromX and
     * getSingleHeight. A NaN width falls back to taskWidth, which makes the starting X scale
     * exactly 1.
     */
    @Override
    public void reloadRecents(Map<Integer, Rect> mPcSingleRects, float mPcSingleWidth) {
        this.mPcSingleRects = mPcSingleRects;
        this.mPcSingleWidth = mPcSingleWidth;
        if (Float.isNaN(this.mPcSingleWidth)) {
            this.mPcSingleWidth = taskWidth;
        }
    }

    @Override
    public RectF getTaskViewRect() {
        Rect outRect = new Rect();
        calculateLauncherTaskSize(mContext, outRect);
        return new RectF(outRect.left, outRect.top, outRect.right, outRect.bottom);
    }

    /**
     * updateMinScrollPage supplies the index; the result mirrors onMeasure's max scroll (offset
     * minus relative offset) and also caches that child offset.
     */
    @Override
    public int getMinScrollX() {
        if (mRecentsView == null) {
            Logger.warn(TAG, "getMinScrollX warn, mRecentsView is null.");
            return 0;
        }

        int childCount = mRecentsView.updateMinScrollPage();
        return getChildOffset(childCount) - mRecentsView.getRelativeChildOffset(childCount);
    }

    @Override
    public void calculateLauncherTaskSize(Context context, Rect outRect) {
        if (context == null || outRect == null) {
            Logger.warn(TAG, "calculateLauncherTaskSize input param context or outRect is null.");
            return;
        }
        float cardHeight = PcLayoutUtils.getTaskHeight();
        float cardWidth = PcLayoutUtils.getTaskWidth();
        float cardTop = PcLayoutUtils.getTaskTop();
        float cardSpace = PcLayoutUtils.getSpaceOfTaskX();
        outRect.set(Math.round(mScreenSize.x - cardSpace - cardWidth), Math.round(cardTop),
            Math.round(mScreenSize.x - cardSpace), Math.round(cardTop + cardHeight));
    }

    @Override
    public int getReturnX() {
        return getMinScrollX();
    }

    @Override
    public void getRecentsShowPages(int[] visiblePages, int visibleStartPage) {
        if (visiblePages == null || visiblePages.length < 2 || mRecentsView == null) {
            return;
        }
        final int taskViewCount = mRecentsView.getChildCount();
        final int maxShowTaskViewCount = PcLayoutUtils.getScreenMaxShowTask();

        if (taskViewCount % 2 == visibleStartPage % 2) {
            visiblePages[0] = DataProcessUtil
                .getMaxValue(visibleStartPage - (maxShowTaskViewCount - 4), 0);
            visiblePages[1] = DataProcessUtil.getMinValue(taskViewCount - 1,
                visibleStartPage + 1);
        } else {
            visiblePages[0] = DataProcessUtil
                .getMaxValue(visibleStartPage - maxShowTaskViewCount + 1, 0);
            visiblePages[1] = DataProcessUtil.getMinValue(taskViewCount - 1, visibleStartPage + 0);
        }

    }

    /**
     * Shared by every single-to-double set. At start it flags the animation as running, hides task
     * headers and resets the recents view's own scale and translation; at end it applies the
     * Alt-Tab focus effect, clears the flag, resets thumbnail transforms on visible children and
     * refreshes curve properties.
     */
    private final AnimatorListenerAdapter SINGLE_TO_DOUBLE_LISTENER = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {
            PcRecentsAnimUtils.setIsSingleToDoubleAnimRunning(true);
            mRecentsView.hideTaskHeader();
            ((ViewGroup) mRecentsView).setScaleX(1);
            ((ViewGroup) mRecentsView).setScaleY(1);
            ((ViewGroup) mRecentsView).setTranslationY(0);
            ((ViewGroup) mRecentsView).setTranslationX(0);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            PcProductivityUtilities.setFocusEffectWhenTriggerdFromAltTab(mRecentsView);
            PcRecentsAnimUtils.setIsSingleToDoubleAnimRunning(false);
            for (int i = 0; i < ((ViewGroup) mRecentsView).getChildCount(); i++) {
                View childView = mRecentsView.getTaskViewAt(i);
                PcTaskThumbnailView tv = mRecentsView.getTaskViewAt(i).getThumbnail();
                if (childView.getVisibility() != View.GONE) {
                    tv.setTranslationX(0);
                    tv.resetViewTransforms();
                    tv.setScaleX(1);
                    tv.setScaleY(1);
                }
            }
            // Once cleared, a later doAnimSingleToDouble has no set to cancel.
            mSingleToDoubleAnimSet = null;
            mRecentsView.updateCurveProperties();
            super.onAnimationEnd(animation);
        }
    };
}
