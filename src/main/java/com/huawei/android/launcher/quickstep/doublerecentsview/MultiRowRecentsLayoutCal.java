/*
 * Lays out the recent-task cards in two rows, pairing consecutive cards into columns so that
 * horizontal scrolling moves one column at a time. getTaskSize caches the card size and the gaps;
 * onMeasure, onLayout, the page-scroll methods and the rect builder all read these cached values,
 * so it must run after init and before measurement. The page-scroll, child-offset and
 * visible-range methods advance the position only on every other card, using a parity test against
 * the card count. reloadRecents supplies the single-row rects, and doAnimSingleToDouble animates
 * each thumbnail from those rects to the double-row rects rebuilt by calTaskViewLayoutDouble.
 * calculateConfig fills the shared Config with the column counts that the range, scroll and
 * exit-animation methods read.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.FixFPSScroller;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskThumbnailView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 双行的layout实现类。
 */
public class MultiRowRecentsLayoutCal implements RecentsLayoutCalculator {
    private static final String TAG = "MultiRowRecentsLayoutCal ";

    /**
     * Holds the counts and horizontal spacing used here; calculateConfig fills the counts, and
     * getPageSpace and setPageSpace read and write the spacing.
     */
    protected Config mViewConfig;

    protected RecentsView mRecentsView;

    protected Context mContext;

    /**
     * Screen size taken once in init; it feeds the vertical gap fractions and the orientation
     * handler's Y and start-offset calculations.
     */
    private Point mScreenSize;

    /**
     * Refreshed on each getPageScrolls call; getPageScrollsY and calculateScrollDiffOffset read
     * the value from the last such call instead of querying the view.
     */
    private boolean mIsRtl = false;

    /**
     * Captured once in init, so the portrait or landscape vertical gap is chosen by the
     * orientation at that time.
     */
    private boolean mIsLand;

    /**
     * Card size along each axis including the task header, set by getTaskSize; it stays 0 until
     * then, so onMeasure would give every child a zero size.
     */
    private int taskWidth;

    private int taskHeight;

    /**
     * Horizontal gap between columns, copied from Config.getSpaceX in getTaskSize; onLayout also
     * uses it to replace a negative page spacing.
     */
    private int mSpaceOfTaskX;

    /**
     * Vertical gap between the two rows, with the header height already subtracted.
     */
    private int mSpaceOfTaskY;

    /**
     * Left edge of the launcher task rect; it is the start point for the double-row rect
     * calculation.
     */
    private int mTaskLeft;

    /**
     * Target rect for each non-GONE child, keyed by child index; rebuilt from scratch on every
     * calTaskViewLayoutDouble call.
     */
    private Map<Integer, Rect> mDoubleRects = new HashMap<>(20);
    /**
     * Single-row rects keyed by child index, replaced wholesale by reloadRecents; they are the
     * start positions of the single-to-double animation.
     */
    private Map<Integer, Rect> mSingleRects = new HashMap<>(20);
    /**
     * Width of one single-row card, used as the start width of the scale animation.
     */
    private float mSingleWidth = 0f;
    /**
     * Set built by the last doAnimSingleToDouble call; a new call cancels it first, and the end
     * listener clears it.
     */
    private AnimatorSet mSingleToDoubleAnimSet = null;

    @Override
    public void init(final Context context, final RecentsView recentsView, final Config viewConfig) {
        // An early return leaves every field unset, and later methods dereference mRecentsView and
        // mViewConfig without checks, so init must succeed before anything else is called.
        if (context == null || recentsView == null || viewConfig == null) {
            Logger.warn(TAG, "Init with null param.");
            return;
        }
        mViewConfig = viewConfig;
        mRecentsView = recentsView;
        mContext = context;
        mScreenSize = CellNumCalculator.getScreenSize(mContext);
        // The handler gets the screen size before it does any rect or scroll maths;
        // calculateLauncherTaskSize later overwrites this with the display size.
        mRecentsView.getOrientationHandler().updatePointSize(mScreenSize);
        mIsLand = LayoutUtils.isLandscape();
    }

    @Override
    public int[] onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int childCount = mRecentsView.getChildCount();

        PagedView recentsView = mRecentsView;
        final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Every child gets the same cached card size and keeps the parent's measure modes, so both
        // cards of a column measure identically.
        for (int i = 0; i < childCount; i++) {
            final View child = recentsView.getChildAt(i);
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    taskWidth,
                    View.MeasureSpec.getMode(widthMeasureSpec));
            int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    taskHeight,
                    View.MeasureSpec.getMode(heightMeasureSpec));
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // The last child's column offset minus its relative offset gives the maximum scroll;
        // because getChildOffset advances only on alternate cards, this spans columns, not
        // individual cards.
        if (childCount > 0) {
            recentsView.setMaxScrollX(getChildOffset(childCount - 1)
                    - recentsView.getRelativeChildOffset(childCount - 1));
        } else {
            recentsView.setMaxScrollX(0);
        }
        // The parent keeps the size it was offered; only the children are resized.
        return new int[] {measuredWidth, measuredHeight};
    }

    @Override
    public void onLayout(final int left, final int top, final int right, final int bottom) {
        final int spacing = mRecentsView.getPageSpacing();
        int childCount = mRecentsView.getChildCount();
        if (childCount > 0) {
            // Refresh the page scrolls before the pages are laid out
            mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);

            // A negative spacing is treated as unset and replaced by the cached column gap, which
            // getChildOffset and updateCurrentPageScroll then read.
            if (spacing < 0) {
                mRecentsView.setPageSpacing(mSpaceOfTaskX);
            }
        }

        // Calculate all the task view rects
        calTaskViewLayoutDouble();

        for (int i = 0; i < childCount; ++i) {
            final View child = mRecentsView.getPageAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // calTaskViewLayoutDouble stores a rect under the index of each non-GONE child, so the
            // lookup is keyed by the same index as the loop.
            Rect locationRect = mDoubleRects.get(i);

            final int childLeft = locationRect.left;
            final int childRight = locationRect.right;
            final int childTop = locationRect.top;
            final int childBottom = locationRect.bottom;

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Widens the base range from getRecentsPages by two cards (one column) toward the scroll
     * direction: direction 1 lowers the start, -1 raises the end, and any other value leaves the
     * range as is. Example: base [4,7], direction 1 gives [2,7]; with 9 children and direction -1
     * the end becomes min(9, 8) = 8.
     */
    private void setTaskVisiblePages(int[] visiblePagesRange, int direction, int currentPage, int childCount) {
        getRecentsPages(visiblePagesRange, currentPage);

        if (direction != -1) {
            if (direction == 1) {
                visiblePagesRange[0] = DataProcessUtil.getMaxValue(visiblePagesRange[0] - 2, 0);
            }
        } else {
            visiblePagesRange[1] = DataProcessUtil.getMinValue(visiblePagesRange[1] + 2, childCount - 1);
        }
    }

    @Override
    public void getVisiblePages(int[] visiblePagesRange, int direction) {
        if (visiblePagesRange == null || visiblePagesRange.length < 2 || mRecentsView == null) return;

        final int childCount = mRecentsView.getChildCount();
        PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        // The primary scroll is multiplied by the rotation factor so the comparison below works in
        // the same sign as the offsets.
        int scrollX = orientationHandler.getPrimaryValue(
                mRecentsView.getScrollX(), mRecentsView.getScrollY()) * orientationHandler.getTaskRotationFactor();
        int offset = 0;
        int currentPage = 0;
        // One column step is the card's primary size plus the column gap.
        int pageCardWidth = orientationHandler.getPrimaryValue(taskWidth, taskHeight) + mSpaceOfTaskX;
        // Finds the first child whose column offset reaches the scroll; if none does, currentPage
        // stays 0. Example: 5 children, step 300, scroll 600 gives offsets 0, 300, 300, 600 at
        // i=0..3, so currentPage becomes 3.
        for (int i = 0; i < childCount; ++i) {
            if (offset >= scrollX) {
                currentPage = i;
                break;
            }
            // The same parity rule as getPageScrolls: with an odd count the first card stands
            // alone and the rest pair up; with an even count cards pair from index 0.
            if (childCount % 2 != i % 2) {
                offset += pageCardWidth;
            }
        }
        setTaskVisiblePages(visiblePagesRange, direction, currentPage, childCount);
    }

    @Override
    public void getRecentsVisiblePages(int[] visiblePagesRange, int currentPage, int direction) {
        if (visiblePagesRange == null || visiblePagesRange.length < 2 || mRecentsView == null) return;

        // Unlike getVisiblePages, the current page is supplied by the caller, so no scroll walk is
        // needed.
        final int childCount = mRecentsView.getChildCount();
        setTaskVisiblePages(visiblePagesRange, direction, currentPage, childCount);
    }

    @Override
    public void getTaskSize(final Rect outRect) {
        if (outRect == null || mRecentsView == null) return;

        // Fills outRect with the launcher task rect; this also updates the task size stored in
        // LayoutUtils.
        calculateLauncherTaskSize(mContext, outRect);
        // The header height goes onto whichever axis the orientation handler maps it to, so in one
        // orientation it adds to the width and in the other to the height.
        int taskHeaderWidth = mRecentsView.getOrientationHandler().getPrimaryValue(
                0, LayoutUtils.getTaskHeaderHeight());
        int taskHeaderHeight = mRecentsView.getOrientationHandler().getSecondaryValue(
                0, LayoutUtils.getTaskHeaderHeight());
        taskWidth = taskHeaderWidth + outRect.width();

        taskHeight = taskHeaderHeight + outRect.height();

        // These cached values are read by onMeasure, onLayout and the rect builder, so this method
        // must run before they do.
        mSpaceOfTaskX = getPageSpace(mContext);

        mTaskLeft = outRect.left;

        mSpaceOfTaskY = getSpaceY();
    }

    /**
     * 获取任务纵向间距，已扣除任务头高度
     */
    public int getSpaceY() {
        int taskHeaderHeight = LayoutUtils.getTaskHeaderHeight();
        return (FoldDeviceManager.isFoldable() ? getFlodSpaceOfTaskY() : getSpaceOfTaskY()) - taskHeaderHeight;
    }

    /**
     * 获取折叠屏空间纵向高度
     *
     * @return 折叠屏空间纵向高度
     */
    private int getFlodSpaceOfTaskY() {
        // Foldable devices use 8% of the screen height in both orientations.
        return (int) (mScreenSize.y * 0.08f);
    }

    /**
     * 获取sapceYSize
     *
     * @return sapceYSize
     */
    private int getSpaceOfTaskY() {
        // 8% of the screen height in landscape and 6% in portrait, with the orientation taken from
        // init.
        return (int) (mScreenSize.y * (mIsLand ? 0.08f : 0.06f));
    }

    /**
     * Updates the page that we should currently be on.
     */
    @Override
    public void updateCurrentPageScroll() {
        int newPage = mRecentsView.getCurrentPage();
        int childCount = mRecentsView.getChildCount();

        if (newPage >= 0 && newPage < mRecentsView.getPageCount()) {
            int currentPage = getCurrentPage();
            // With an odd card count the first card has its own column, so odd ordinals round up:
            // with 5 cards ordinal 3 becomes column 2, while with 4 cards it becomes column 1.
            if ((childCount & 1) == 1 && (currentPage & 1) == 1) {
                currentPage /= 2;
                currentPage++;
            } else {
                currentPage /= 2;
            }
            int newX = mRecentsView.getScrollForPage(newPage);
            // Despite its name, this value is the start offset of the column: column number times
            // (primary card size plus page spacing).
            int halfMaxTaskWidth =
                    currentPage * (mRecentsView.getOrientationHandler().getPrimaryValue(taskWidth, taskHeight)
                            + mRecentsView.getPageSpacing());
            // When the page-scroll value differs from the column offset by more than the
            // HwRecentTaskCustomUtils.getMaxRecentTasks() threshold, the column offset wins.
            if (Math.abs(halfMaxTaskWidth - newX) > HwRecentTaskCustomUtils.getMaxRecentTasks()) {
                newX = halfMaxTaskWidth;
            }
            mRecentsView.scrollAndForceFinish(newX);
        } else {
            mRecentsView.scrollAndForceFinish(0);
        }
    }

    /**
     * Counts the non-GONE children up to and including the current page and returns that count
     * minus one, which is the page's ordinal among visible cards; it returns -1 when none of them
     * is visible.
     */
    private int getCurrentPage() {
        int newPage = mRecentsView.getCurrentPage();

        int currentPage = 0;
        for (int i = 0; i <= newPage; ++i) {
            final View child = mRecentsView.getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            currentPage++;
        }

        return currentPage - 1;
    }

    /**
     * @param pageScrolls the array to be filled with the results.  Should be the same size as the
     *                    number of pages.
     * @return whether the pageScrolls were changed.
     */
    @Override
    public boolean getPageScrolls(final int[] pageScrolls, final boolean layoutChildren, final PagedView.ComputePageScrollsLogic scrollLogic) {
        if (pageScrolls == null) {
            return false;
        }

        RecentsView view = mRecentsView;
        final int childCount = view.getChildCount();
        // Cached here for getPageScrollsY and calculateScrollDiffOffset, which read the field
        // rather than the view.
        mIsRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final boolean isRtl = mIsRtl;
        final int start = isRtl ? childCount - 1 : 0;
        final int end = isRtl ? -1 : childCount;
        final int delta = isRtl ? -1 : 1;
        final int height = view.getRealMeasureValue(view.getMeasuredWidth(), view.getMeasuredHeight(), false);
        // Page height adjusted by padding and insets; each child is centred vertically within it.
        final int availableHeight = height + view.getPaddingTop() + view.getInsets().top
                - (view.getInsets().bottom) - view.getPaddingBottom();

        boolean pageScrollChanged = false;
        // Initialize our start primary position by the padding start + any insets.
        PagedOrientationHandler orientationHandler = view.getOrientationHandler();
        int startPrimaryPosition = orientationHandler.getScrollOffsetStart(view, view.getInsets());
        int primaryPosition = startPrimaryPosition + view.offsetForPageScrolls();
        // Advances only for included views (the continue skips its increment), so the parity below
        // counts included cards, not raw indices.
        int recentPageIndex = start;
        for (int i = start; i != end; i += delta) {
            final View child = view.getPageAt(i);

            if (scrollLogic == null || !scrollLogic.shouldIncludeView(child)) continue;

            int childHeight = view.getRealChildMeasureValue(child,
                    child.getMeasuredWidth(), child.getMeasuredHeight(), false);
            final int topPadding = (availableHeight / 2) - (childHeight / 2);
            int childWidth = view.getRealChildMeasureValue(child,
                    child.getMeasuredWidth(), child.getMeasuredHeight(), true);
            if (layoutChildren) {
                child.layout(primaryPosition, topPadding, primaryPosition + childWidth,
                        topPadding + childHeight);
            }

            // Each page scroll is the distance from the start position, so both cards of a column
            // get the same scroll. Example (LTR, 4 cards, size 300, spacing 20, gap 0): scrolls
            // are 0, 0, 320, 320; with 5 cards they are 0, 320, 320, 640, 640.
            if (pageScrolls[i] != (primaryPosition - startPrimaryPosition)) {
                pageScrolls[i] = primaryPosition - startPrimaryPosition;
                pageScrollChanged = true;
            }
            int pageSize = orientationHandler.getPrimaryValue(childWidth, childHeight);
            // Two task cards share one column, so only every other card advances the position
            if (childCount % 2 != recentPageIndex % 2) {
                primaryPosition += pageSize +
                        view.getPageSpacing() + view.getChildGap();
            }
            recentPageIndex += delta;
        }
        // Returns true only if at least one entry changed value.
        return pageScrollChanged;
    }

    @Override
    public int getChildOffset(int index) {
        if (mRecentsView == null || mRecentsView.getChildCount() == 0) {
            return 0;
        }

        int childOffsetsLength = mRecentsView.getChildOffsetsLength();
        // An out-of-range index is clamped into [0, length-1] so the cached offset array can be
        // written.
        if (index >= childOffsetsLength || index < 0) {
            index = DataProcessUtil.getMaxValue(0, DataProcessUtil.getMinValue(index, childOffsetsLength - 1));
        }

        // Starts from child 0's relative offset and adds one column step for each visible card
        // before the index whose position parity differs from the visible-task count's parity.
        int offset = mRecentsView.getRelativeChildOffset(0);
        int visibleTaskCount = mRecentsView.getVisibleTaskCount();
        // Uses the visible-task count's parity rather than the child count used by getPageScrolls.
        // Example: 5 visible tasks and index 3 add steps at visible positions 0 and 2, which is
        // two columns.
        int firstOffset = visibleTaskCount % 2;
        PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        for (int i = 0, visibleItemCount = 0; i < index; i++) {
            View pageAt = mRecentsView.getPageAt(i);
            if (pageAt == null || pageAt.getVisibility() == View.GONE) {
                continue;
            }
            if (firstOffset != visibleItemCount % 2) {
                offset += orientationHandler.getPrimaryValue(taskWidth, taskHeight)
                        + mRecentsView.getPageSpacing();
            }
            visibleItemCount++;
        }

        // The offset is written back into the view's cache as well as being returned.
        mRecentsView.setChildOffsets(index, offset);
        Logger.dbg(TAG, "index: " + index + " getChildOffset: " + offset);
        return offset;
    }

    @Override
    public void getPageScrollsY(final int[] pageScrollsY, final boolean layoutChildren, final PagedView.ComputePageScrollsLogic scrollLogic) {
        if (pageScrollsY == null || mRecentsView == null) {
            return;
        }
        final int childCount = mRecentsView.getChildCount();

        final boolean isRtl = mIsRtl;
        final int start = isRtl ? childCount - 1 : 0;
        final int end = isRtl ? -1 : childCount;
        final int delta = isRtl ? -1 : 1;

        // Walks from the far end back toward the start, so in LTR the last card gets ordinal 1 and
        // ordinals grow toward the first card; skipped views do not consume an ordinal.
        for (int i = end - delta, count = 0; i != start - delta; i -= delta) {
            TaskView view = mRecentsView.getPageAt(i);
            if (scrollLogic == null || !scrollLogic.shouldIncludeView(view)) {
                continue;
            }
            count++;
            // The handler turns the ordinal, screen size and row gap into a vertical scroll for
            // each card.
            pageScrollsY[i] = mRecentsView.getOrientationHandler().calPageScrollY(
                    count, mScreenSize, mRecentsView, mSpaceOfTaskY);
        }
    }

    /**
     * Builds mDoubleRects by walking the children from last to first: the last non-GONE child
     * takes the handler's base rect, and each later one is offset by a (slot, pair) step.
     */
    private void calTaskViewLayoutDouble() {
        mDoubleRects.clear();

        if (mRecentsView == null) return;

        int maxCount = mRecentsView.getVisibleTaskCount();

        // With no visible tasks the map is left empty.
        if (maxCount <= 0) return;

        int left = mTaskLeft;
        int top = mRecentsView.getPaddingTop();
        PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        Point size = new Point(taskWidth, taskHeight);
        Point space = new Point(mSpaceOfTaskX, mSpaceOfTaskY);
        // Base rect for the first-placed card, computed from the start point, the card size, the
        // visible count and the column gap.
        Rect maxRect = orientationHandler.calMaxRect4MultiRow(
                new Point(left, top), size, maxCount, mSpaceOfTaskX);

        int childCount = mRecentsView.getChildCount();
        int height = 0;
        int startIndex = 0;
        for (int i = childCount - 1; i >= 0; i--) {
            View view = mRecentsView.getPageAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            Rect rect = new Rect(maxRect);
            // startIndex counts non-GONE children in reverse order; index 0 keeps the base rect
            // unchanged.
            if (startIndex == 0) {
                mDoubleRects.put(i, rect);
            } else {
                int width = 0;
                // Odd startIndex moves to slot 1 of the current pair; even startIndex goes back to
                // slot 0 of the next pair. So startIndex 1..4 map to (1,0), (0,1), (1,1), (0,2).
                if (startIndex % 2 == 0) {
                    width = 0;
                    height++;
                } else {
                    width = 1;
                }
                orientationHandler.offsetMaxRect4MultiRow(
                        rect, size, new Point(width, height), space);
                mDoubleRects.put(i, rect);
            }
            startIndex++;
        }
    }

    @Override
    public void doAnimSingleToDouble(AnimatorSet animatorSet, boolean set, boolean start) {
        // Cancelling an Android AnimatorSet also fires its end callbacks, so the previous run's
        // thumbnails are reset before the new set is built.
        if (mSingleToDoubleAnimSet != null) {
            mSingleToDoubleAnimSet.cancel();
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        // Target rects are rebuilt so each card animates toward its current double-row slot.
        calTaskViewLayoutDouble();
        addTaskAnim(animatorSet);
        animatorSet.addListener(singleToDoubleListener);
        // When start is false the caller owns starting the set; the set is still stored so a later
        // call can cancel it.
        if (start) animatorSet.start();
        mSingleToDoubleAnimSet = animatorSet;
    }

    private void addTaskAnim(AnimatorSet set) {
        int count = mRecentsView.getChildCount();
        float singleHeight = getSingleHeight();
        Logger.info(TAG, String.format(Locale.ENGLISH, "doAnimSingleToDouble count:%d", count));
        // Read once, so every per-card animator in this pass uses the same value.
        final boolean fromApp = isFromApp();
        for (int i = 0; i < count; i++) {
            final int countChildren = i;
            TaskView view = mRecentsView.getTaskViewAt(i);
            if (view == null || view.getVisibility() == View.GONE || view.getThumbnail() == null) {
                continue;
            }
            TaskThumbnailView viewChild = view.getThumbnail();
            view.setTranslationX(0);
            // Pivot at the top-left corner so the scale is anchored there, matching the rect-based
            // translation values.
            viewChild.setPivotX(0);
            viewChild.setPivotY(0);

            PointF transFromValue = getTransFromValue(i);
            float transFromValueX = transFromValue.x;
            float transFromValueY = transFromValue.y;

            PointF transToValue = getTransToValue(i);
            float transToValueX = transToValue.x;
            float transToValueY = transToValue.y;

            PointF initScaleValue = getInitScaleValue(singleHeight);
            float initScaleValueScaleX = initScaleValue.x;
            float initScaleValueScaleY = initScaleValue.y;
            final TaskThumbnailView thumbnailView = viewChild;
            // Runs from 1 to 0: at 1 the thumbnail sits at (from - to) offset and scale 1 + init,
            // and at 0 it has no offset and scale 1, that is, at its double-row layout position.
            // Example: with an initial X scale of 0.4, the scale is 1.2 halfway through.
            ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
            anim.addUpdateListener(animator -> {
                // When entering from an app, the last card's thumbnail is kept invisible on every
                // frame and shown again only when its animator ends.
                if (fromApp && countChildren == count - 1) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                }
                if (GestureUtil.isGestureNav() && thumbnailView.getVisibility() != View.VISIBLE) {
                    Logger.warn(TAG, "TaskThumbnailView is INVISIBLE");
                }
                float value = (Float) animator.getAnimatedValue();
                float currentScaleX = 1 + initScaleValueScaleX * value;
                float currentScaleY = 1 + initScaleValueScaleY * value;
                thumbnailView.setTranslationY((transFromValueY - transToValueY) * value);
                thumbnailView.setTranslationX((transFromValueX - transToValueX) * value);
                thumbnailView.setScaleY(currentScaleY);
                thumbnailView.setScaleX(currentScaleX);
                // Resets the whole recents view to scale 1 whenever the thumbnail is scaled, so
                // only the thumbnail carries the scale.
                setResentsViewScale(currentScaleX, currentScaleY);
                thumbnailView.invalidate();
            });
            if (fromApp && i == count - 1) {
                addAnimListener(anim, viewChild);
            }
            addChildAnimListener(anim, view, set);
        }
    }

    private void addAnimListener(ValueAnimator anim, final TaskThumbnailView child) {
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                child.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * True only when the recents model reports entry from an app and gesture navigation is off; it
     * is false when no launcher or application context exists.
     */
    private boolean isFromApp() {
        BaseActivity activity = Launcher.getLauncher();
        if (activity == null || activity.getApplicationContext() == null) return false;
        boolean isFromApp = RecentsModel.INSTANCE.get(activity).isFromApp()
                && !GestureUtil.isGestureNav();
        return isFromApp;
    }

    private void setResentsViewScale(float currentScaleX, float currentScaleY) {
        if (Float.compare(currentScaleX, 1f) != 0) {
            mRecentsView.setScaleX(1f);
        }
        if (Float.compare(currentScaleY, 1f) != 0) {
            mRecentsView.setScaleY(1f);
        }
    }

    /**
     * A card with no single-row rect gets a zero start point, so its offset is just the negated
     * target value.
     */
    private PointF getTransFromValue(int index) {
        if (mRecentsView == null || !mSingleRects.containsKey(index)) {
            return new PointF();
        }
        return mRecentsView.getOrientationHandler().calTransFromValue4SingleToDoubleAnim(
                mSingleRects.get(index), mScreenSize, mRecentsView, mSingleWidth);
    }

    /**
     * A card with no double-row rect gets a zero target point.
     */
    private PointF getTransToValue(int index) {
        if (mRecentsView == null || !mDoubleRects.containsKey(index)) {
            return new PointF();
        }
        return mRecentsView.getOrientationHandler().calTransToValue4SingleToDoubleAnim(mDoubleRects.get(index));
    }

    private PointF getInitScaleValue(float singleHeight) {
        if (mRecentsView == null) {
            return new PointF();
        }
        // The handler derives the initial scale delta from the single-row size and the cached
        // double-row card size; a single height of 0 is passed when no single rects exist.
        return mRecentsView.getOrientationHandler().calInitScale4SingleToDoubleAnim(mSingleWidth, singleHeight,
                taskWidth, taskHeight);
    }

    /**
     * The rect at index 0 supplies the height for every card; the result is 0 when the map is
     * empty or holds nothing at key 0.
     */
    private float getSingleHeight() {
        if (mSingleRects.isEmpty() || mSingleRects.get(0) == null) {
            return 0f;
        }
        return mSingleRects.get(0).height();
    }

    private void addChildAnimListener(ValueAnimator anim, final TaskView child, AnimatorSet set) {
        // The movement uses the friction curve and the single-to-double duration.
        addAnim(anim, DoubleRecentsViewAnimationUtil.getSingleToDoubleAnimTime(mContext),
                DoubleRecentsViewAnimationUtil.FRICTION_CURVES, set);
        // The header fade starts after the movement's duration and lasts 100 ms linearly, so in a
        // playTogether set it follows the movement.
        ValueAnimator animFade = ValueAnimator.ofFloat(0f, 1f);
        animFade.addUpdateListener(animator -> {
            float value = (Float) animator.getAnimatedValue();
            child.getViewHeader().setAlpha(value);
        });
        animFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator, boolean isReverse) {
                // The running task card is made fully opaque when its header fade starts, so it is
                // visible before the header shows.
                if (child.equals(mRecentsView.getRunningTaskView())) {
                    child.setAlpha(1f);
                }
                child.getViewHeader().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                child.getViewHeader().setAlpha(1f);
            }
        });
        animFade.setStartDelay(DoubleRecentsViewAnimationUtil.getSingleToDoubleAnimTime(mContext));
        addAnim(animFade, 100, Interpolators.LINEAR, set);
    }

    /**
     * playTogether adds each animator to the shared set, so all cards' movements and fades run
     * together with their own delays.
     */
    private void addAnim(ValueAnimator anim, long duration, TimeInterpolator interpolator, AnimatorSet set) {
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        set.playTogether(anim);
    }

    @Override
    public boolean isTaskViewVisible(TaskView taskView) {
        if (taskView == null) {
            return false;
        }
        boolean result = false;
        int[] visiblePage = new int[2];
        // The range comes from getRecentsPages around the current page, not the next page.
        getRecentsPages(visiblePage, mRecentsView.getCurrentPage());

        // A card counts as visible if it is within one index of the next page, or if it falls
        // inside that range.
        if (Math.abs(mRecentsView.indexOfChild(taskView) - mRecentsView.getNextPage()) <= 1) {
            result = true;
        } else if (visiblePage[0] <= mRecentsView.indexOfChild(taskView) && mRecentsView.indexOfChild(taskView) <= visiblePage[1]) {
            result = true;
        }
        return result;
    }

    /**
     * Plays every exit animator together under one interpolator chosen by device tier, then hands
     * the set to the builder.
     */
    private void playTaskViewsAnim(final Collection<Animator> taskViewsDismissAnimation, AnimatorSetBuilder builder) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(taskViewsDismissAnimation);
        animatorSet.setInterpolator(
                Settings.isEnhancedLiteDevice() ? Interpolators.DISSMISS_TASKVIEWS_TRANSION_Y : Interpolators.EXIT_OVERVIEWSTATE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                PerfTestUtils.beginTraceForBeta("exitMultiOverviewAnim");
                // Child visibility is changed through TaskViewUtils both when the set starts and
                // when it is cancelled.
                TaskViewUtils.changeRecentViewChildVisibility(false);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Only the end callback clears the dismiss flag and closes the trace; Android also
                // calls end after a cancel.
                mRecentsView.setTaskDismissAniming(false);
                PerfTestUtils.endTraceForBeta();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                TaskViewUtils.changeRecentViewChildVisibility(false);
            }
        });
        builder.play(animatorSet);
    }

    /**
     * Moves a page to the higher index of its column pair. With 5 cards (pairs 1-2 and 3-4) page 1
     * becomes 2; with 4 cards (pairs 0-1 and 2-3) page 0 becomes 1, while page 1 stays.
     */
    protected int getFocusPage(int currentPage) {
        if (mRecentsView.getChildCount() % 2 == currentPage % 2) {
            currentPage++;
        }
        return currentPage;
    }

    protected Collection<Animator> getTaskViewExitOverAnim(int currentPage, PropertySetter setter, int focusTaskLayoutDirection) {
        ArrayList<Animator> exitOverAnims = new ArrayList<Animator>(20);
        // focusRowLow is the higher index of the focus column; minus 1 is its partner, minus 2 and
        // 3 are the previous column, and minus 4 and 5 the column before that.
        final int focusRowLow = getFocusPage(currentPage);
        final int focusRowUp = focusRowLow - 2;
        ExitAnimatorBuilder builder = new ExitAnimatorBuilder(mRecentsView);
        // start delay of the columns closer to the focus column
        int hasNextLayout = 0;
        final int focusRowNextNextUp = focusRowLow - 4;
        final int focusRowNextNextLow = focusRowLow - 5;
        // The column two back starts with no delay; the previous column is delayed 50 only if
        // either call for the column two back returned true.
        boolean hasNextNextUp = builder.addNextLeftFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(
                        focusRowNextNextUp, focusTaskLayoutDirection, 0));
        boolean hasNextNextLow = builder.addNextLeftFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(
                        focusRowNextNextLow, focusTaskLayoutDirection, 0));
        if (hasNextNextUp || hasNextNextLow) {
            hasNextLayout = 50;
        }
        final int focusRowNextUp = focusRowUp;
        final int focusRowNextLow = focusRowUp - 1;
        boolean hasNextUp = builder.addLeftFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(focusRowNextUp, focusTaskLayoutDirection, hasNextLayout));
        boolean hasNextLow = builder.addLeftFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(focusRowNextLow, focusTaskLayoutDirection, hasNextLayout));
        // The focus column gets a further 50 when either call for the previous column returned
        // true. Example: focus index 6 gives delays 0 for 2 and 1, 50 for 4 and 3, and 100 for 6
        // and 5.
        if (hasNextUp || hasNextLow) {
            hasNextLayout += 50;
        }

        builder.addFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(focusRowLow, focusTaskLayoutDirection, hasNextLayout));
        builder.addFocusTaskViewAnim(exitOverAnims, setter,
                new ExitAnimatorConfig(focusRowLow - 1, focusTaskLayoutDirection, hasNextLayout));
        return exitOverAnims;
    }

    /**
     * 双行退出overViewState动画
     *
     * @param builder AnimatorSetBuilder
     * @param activity BaseActivity
     */
    @Override
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
        if (builder == null || activity == null) {
            return;
        }
        int currentPage;
        int fixScrollX;
        int curTaskWidth = LayoutUtils.getTaskWidth();
        FixFPSScroller scroller = mRecentsView.getScroller();
        // During a fling the scroll is stopped and the page nearest the centre is used with the
        // full side margin; at rest the current page and half that margin are used.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            currentPage = mRecentsView.getPageNearestToCenterOfScreen();
            fixScrollX = mScreenSize.x - curTaskWidth;
        } else {
            currentPage = mRecentsView.getCurrentPage();
            fixScrollX = (mScreenSize.x - curTaskWidth) / (2);
        }

        long duration = 100;
        PropertySetter setter = new PropertySetter.AnimatedPropertySetter(duration, builder);
        // The clear-all view fades out over 100 ms; this is added to the builder even when the
        // method returns early below.
        setter.setFloat(activity.getRecentClearView(), View.ALPHA, 0f, Interpolators.LINEAR);
        // hide the notify on bottom
        SuperRecentsManager.getInstance().hideBottomNotify();
        int gapX = mRecentsView.getPageSpacing();
        // Exit distance is the margin plus half the max column count times (task width plus gap),
        // signed by layout direction. Example: screen 1080, task 324, at rest: margin 378; with
        // max count 6 and gap 40 this gives -(378 + 3*364) = -1470.
        int fixedDistance = -(fixScrollX + (mViewConfig.getMaxCount()
                / (2)) * (curTaskWidth + gapX));
        int focusTaskLayoutDirection = mRecentsView.getOrientationHandler().getTaskLayoutDirection(false);
        fixedDistance *= focusTaskLayoutDirection;
        Collection<Animator> exitOverAnims = getTaskViewExitOverAnim(currentPage, setter, fixedDistance);

        // 如果没有AnimatorSet执行，直接改变RecentView的显示状态
        if (exitOverAnims.size() == 0) {
            // With nothing to animate, the children are hidden directly instead.
            TaskViewUtils.changeRecentViewChildVisibility(false);
            return;
        }

        // In the background-app state no exit animation runs; the recents view is hidden and the
        // drag layer's background removed.
        if (RecentsAnimUtils.isBackGroundAppState()) {
            mRecentsView.setVisibility(View.INVISIBLE);
            if (activity.getDragLayer() != null) {
                activity.getDragLayer().setBackground(null);
            }
            Logger.info(TAG, "is BackGroundState, set dragLayer INVISIBLE, return.");
            return;
        }
        playTaskViewsAnim(exitOverAnims, builder);
    }

    /**
     * Visible range around a page, using the low-row counts when the page's parity matches the
     * child count's and the up-row counts otherwise, clamped into [0, childCount-1]. Example with
     * the calculateConfig values for ratio 2.22: 8 children and page 4 give [max(4-6,0),
     * min(7,4+3)] = [0,7].
     */
    private void getRecentsPages(int[] visiblePagesRange, int currentPage) {
        final int childCount = mRecentsView.getChildCount();

        if (childCount % 2 == currentPage % 2) {
            visiblePagesRange[0] = DataProcessUtil.getMaxValue(
                    currentPage - mViewConfig.getTaskCountShowLeftLow(), 0);
            visiblePagesRange[1] = DataProcessUtil.getMinValue(childCount - 1,
                    currentPage + mViewConfig.getTaskCountShowRightLow());
        } else {
            visiblePagesRange[0] = DataProcessUtil.getMaxValue(
                    currentPage - mViewConfig.getTaskCountShowLeftUp(), 0);
            visiblePagesRange[1] = DataProcessUtil.getMinValue(childCount - 1,
                    currentPage + mViewConfig.getTaskCountShowRightUp());
        }
    }

    @Override
    public void reloadRecents(Map<Integer, Rect> singleRects, float singleWidth) {
        // The caller's map is kept, not copied, so later changes to it affect the animation.
        mSingleRects = singleRects;
        mSingleWidth = singleWidth;
        // A NaN width falls back to the cached double-row card width.
        if (Float.isNaN(mSingleWidth)) {
            mSingleWidth = taskWidth;
        }
    }

    @Override
    public RectF getTaskViewRect() {
        // Converts the launcher task rect to float; as a side effect this also updates the task
        // size stored in LayoutUtils.
        Rect rect = new Rect();
        calculateLauncherTaskSize(mContext, rect);
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public int getMinScrollX() {
        if (mRecentsView == null) {
            return 0;
        }
        // updateMinScrollPage also writes the min scroll page into the view as a side effect.
        int minScrollPage = updateMinScrollPage();
        int minScrollXDistance =
                getChildOffset(minScrollPage) - mRecentsView.getRelativeChildOffset(minScrollPage);
        return minScrollXDistance;
    }

    @Override
    public void calculateLauncherTaskSize(Context context, Rect outRect) {
        if (context == null || outRect == null) {
            return;
        }
        final Resources res = context.getResources();
        // The rect's right edge is inset from the display edge by this horizontal padding.
        final float headerWidth = res.getDimensionPixelSize(R.dimen.task_padding_horizontal);
        final boolean isLand = LayoutUtils.isLandscape();
        float offsetY = 0;
        if (!isLand) {
            offsetY = LayoutUtils.getTaskViewOffsetY();
        }
        final Point displaySize = CellNumCalculator.getScreenSize(context, false, true);
        // Dereferences mRecentsView, so init must have succeeded even though the context is passed
        // in.
        PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        orientationHandler.updatePointSize(displaySize);
        // The rect is 30% of the display on each axis, with its bottom at 45% (landscape) or 48%
        // (portrait, plus an offset) of the height. Example: 1080x2400 portrait, padding 40,
        // offset 0 gives (716, 432, 1040, 1152).
        final float displayCenterY = displaySize.y * (isLand ? 0.45f : 0.48f) + offsetY;
        final float displayW = displaySize.x * 0.3f;
        final float displayH = displaySize.y * 0.3f;
        final RectF taskRect = new RectF(
                displaySize.x - headerWidth - displayW,
                displayCenterY - displayH,
                displaySize.x - headerWidth,
                displayCenterY);
        outRect.set(Math.round(taskRect.left), Math.round(taskRect.top),
                Math.round(taskRect.right), Math.round(taskRect.bottom));
        // The handler then rotates the rect for the current orientation.
        orientationHandler.transitionRect(outRect, displaySize, true);
        // The stored task width and height are mapped through the handler so they follow the
        // rotated axes.
        LayoutUtils.setTaskWidth(orientationHandler.getPrimaryValue(
                Math.round(displayW), Math.round(displayH)));
        LayoutUtils.setTaskHeight(orientationHandler.getSecondaryValue(
                Math.round(displayW), Math.round(displayH)));
    }

    @Override
    public Rect getRunningTaskRect(TaskView taskView) {
        Rect runningTaskRect = new Rect();
        if (taskView != null && mRecentsView != null) {
            // The rects are rebuilt so the lookup matches the current children.
            calTaskViewLayoutDouble();
            int indexOfChild = mRecentsView.indexOfChild(taskView);
            Rect taskViewRect = mDoubleRects.get(indexOfChild);
            // An index without a rect (for example a GONE child) yields an empty rect.
            if (taskViewRect == null) {
                return runningTaskRect;
            }
            int scrollX = mRecentsView.getScrollX();
            int scrollY = mRecentsView.getScrollY();
            // The handler converts the layout rect into a snapshot rect using the current scroll.
            taskViewRect = mRecentsView.getOrientationHandler().getSnapshotRectByTaskViewRect(taskViewRect, scrollX,
                    scrollY);
            runningTaskRect = taskViewRect;
        }
        return runningTaskRect;
    }

    @Override
    public int getReturnX() {
        // Walks visible cards with a 1-based ordinal; once any ordinal equals the configured
        // last-page count, the result is padding start minus the column gap. Example: last-page
        // count 4 with 5 visible cards returns that value; with 3 cards it falls back to
        // getMinScrollX. A count of 0 or less never matches.
        if (mRecentsView == null) return getMinScrollX();
        int secondPage = 1;
        int childCount = mRecentsView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View pageAt = mRecentsView.getPageAt(i);
            if (pageAt == null || pageAt.getVisibility() == View.GONE) continue;
            if (secondPage == getLastValuePageCount()) {
                return mRecentsView.getOrientationHandler().getPaddingStart(mRecentsView) - mSpaceOfTaskX;
            }
            secondPage++;
        }
        return getMinScrollX();
    }

    @Override
    public void getRecentsShowPages(int[] visiblePagesRange, int currentPage) {
        if (visiblePagesRange == null || visiblePagesRange.length < 2 || mRecentsView == null) {
            return;
        }

        final int childCount = mRecentsView.getChildCount();

        // Same parity-based range as getRecentsPages but using the exit-animation counts. Example
        // with the ratio 2.22 config: 8 children and page 3 give [max(3-3,0), min(7,3)] = [0,3].
        if (childCount % 2 == currentPage % 2) {
            visiblePagesRange[0] = DataProcessUtil.getMaxValue(
                    currentPage - mViewConfig.getExitAnimCountLeftLow(), 0);
            visiblePagesRange[1] = DataProcessUtil.getMinValue(childCount - 1,
                    currentPage + mViewConfig.getExitAnimCountRightLow());
        } else {
            visiblePagesRange[0] = DataProcessUtil.getMaxValue(
                    currentPage - mViewConfig.getExitAnimCountLeftUp(), 0);
            visiblePagesRange[1] = DataProcessUtil.getMinValue(childCount - 1,
                    currentPage + mViewConfig.getExitAnimCountRightUp());
        }
    }

    @Override
    public int getScrollForPage(int index) {
        int sMadeUpPageCount = mRecentsView.getMinScrollPage();
        float rotationFactor = mRecentsView.getOrientationHandler().getTaskRotationFactor();
        // While moving in the positive direction (after the rotation factor) at or before the min
        // scroll page, either now or as the target, the scroll snaps to the return position rather
        // than the page's own scroll.
        if (mRecentsView.getVelocityX() * rotationFactor > 0f
                && (mRecentsView.getCurrentPage() <= sMadeUpPageCount || index <= sMadeUpPageCount)) {
            return getReturnX();
        } else {
            return mRecentsView.getScrollFromPageScrolls(index);
        }
    }

    @Override
    public boolean interceptOverScroll(boolean negDelta) {
        // Only negative deltas are intercepted, and only while the current page is at or before
        // the min scroll page.
        return !negDelta ? false : (mRecentsView.getCurrentPage() <= mRecentsView.getMinScrollPage());
    }

    @Override
    public int calculateScrollDiffOffset(int lastScroll, int scrollRef, int space, int direction) {
        int currentScroll = mRecentsView.getPageNearestToCenterOfScreen();
        int sMadeUpPageCount = mRecentsView.getMinScrollPage();
        int childCount = mRecentsView.getChildCount();
        // First branch: LTR starts from +space and subtracts it when direction is negative, or
        // when direction is non-negative and lastScroll >= scrollRef; RTL subtracts it only when
        // direction is non-negative and lastScroll < scrollRef. Example LTR: direction -1 gives 0,
        // direction +1 with lastScroll < scrollRef gives space.
        if (currentScroll > sMadeUpPageCount || sMadeUpPageCount % 2 != 0 || childCount <= 6) {
            return (mIsRtl ? 0 : space) +
                    ((direction < 0 ? !mIsRtl : lastScroll < scrollRef ? mIsRtl : !mIsRtl)
                            ? -space : 0)
                    + ((childCount == 5) ? (mRecentsView.getOrientationHandler().getPrimaryScroll(mRecentsView)
                    == getReturnX()) ? (mRecentsView.getOrientationHandler().getPrimaryScroll(mRecentsView)
                    - getMinScrollX()) : 0 : 0);
        }
        // Second branch, used at or before an even min page with more than 6 children: LTR gives 0
        // for a positive direction and -space otherwise; RTL gives 0 for a positive direction and
        // space otherwise.
        return (mIsRtl ? 0 : -space) +
                (((direction > 0 ? mIsRtl : !mIsRtl)) ? 0 : space);
    }

    @Override
    public int getFinalScrollByPage(int whichPage, int childWidth, int snapSlop, boolean updatePageIndex) {
        int newX;
        // With an even child count, this specific page index jumps to the min scroll unless the
        // scroll already sits at the return position.
        if (whichPage == mViewConfig.getExitAnimCountLeftUp() && mRecentsView.getUnboundedScrollX() != getReturnX()
                && mRecentsView.getChildCount() % 2 == 0) {
            newX = getMinScrollX();
        } else {
            newX = getChildOffset(whichPage) - mRecentsView.getRelativeChildOffset(whichPage);
            // Pages at or before the min scroll page snap to the return position when updating the
            // index with a positive width, or to the min scroll when not updating; updating with a
            // non-positive width keeps the column offset.
            if (whichPage <= mRecentsView.getMinScrollPage()) {
                if (updatePageIndex && childWidth > 0) {
                    newX = getReturnX();
                }
                if (!updatePageIndex) {
                    newX = getMinScrollX();
                }
            }
        }
        int lastScroll = mRecentsView.getOrientationHandler().getPrimaryScroll(mRecentsView);
        // With no width, a target within one task width of the current scroll is replaced by the
        // current scroll, but only when the unbounded scroll differs from it.
        if (childWidth <= 0 && Math.abs(lastScroll - newX) < LayoutUtils.getTaskWidth()
                && mRecentsView.getUnboundedScrollX() != lastScroll) {
            newX = lastScroll;
        }
        return newX;
    }

    @Override
    public int updateMinScrollPage() {
        int visibleTaskCount = mRecentsView.getVisibleTaskCount();
        int maxCount = mViewConfig.getLastPageFullTaskCountMax();
        int minCount = mViewConfig.getLastPageFullTaskCountMin();
        // An odd visible-task count selects the min full-page count and an even one the max.
        visibleTaskCount %= 2;
        maxCount = (visibleTaskCount != 0 ? minCount : maxCount);
        int mLastPageScrollPage = 0;
        int count = mRecentsView.getChildCount();
        int validCount = 0;
        // Records the index of the maxCount-th non-GONE child, or of the last non-GONE child if
        // there are fewer. Example: maxCount 3 and all children visible stops at index 2; maxCount
        // 0 never breaks.
        for (int i = 0; i < count; i++) {
            View child = mRecentsView.getPageAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            mLastPageScrollPage = i;
            if (validCount == maxCount - 1) {
                break;
            }
            validCount++;
        }
        int pageCount = mRecentsView.getChildCount();
        // The min scroll page stored in the view is maxCount clamped to the last index, which can
        // differ from the returned page. Example: 8 children and maxCount 3 store 3 but return 2.
        int minScrollPage = DataProcessUtil.getMinValue(maxCount,
                DataProcessUtil.getMaxValue(pageCount - 1, 0));
        mRecentsView.setMinScrollPage(minScrollPage);
        int finalPage = mLastPageScrollPage;
        int scrollPage = DataProcessUtil.getMinValue(finalPage, DataProcessUtil.getMaxValue(pageCount - 1, 0));
        return scrollPage;
    }

    @Override
    public int getMaxCount() {
        return mViewConfig.getMaxCount();
    }

    @Override
    public int getPageSpace(Context context) {
        // The context is ignored; the spacing always comes from Config.
        return mViewConfig.getSpaceX();
    }

    @Override
    public void setPageSpace(int spaceSize) {
        mViewConfig.setSpaceX(spaceSize);
    }

    public int getLastValuePageCount() {
        return mViewConfig.getLastPageCount();
    }

    public void calculateConfig(final float width, final float height) {
        if (Float.compare(width, 0f) <= 0) {
            Logger.err(TAG, "calculateConfig: width<=0");
            return;
        }
        // All counts derive from the height-to-width ratio. Example: 324x720 gives a ratio of
        // 2.22, max count 6, last-page count 4, exit counts 4/3/1/0, full-page counts 3/2 and show
        // counts 6/5/3/2.
        final float ratio = height / width;
        // Rounding here, but truncation for the last-page count, so 2.6 gives max count 8 while
        // the last-page count stays 4.
        final int perMaxCount = Math.round(ratio);
        final int lastPageCount = 2 * (int) ratio;
        mViewConfig.setMaxCount(2 * perMaxCount + 2);
        mViewConfig.setLastPageCount(lastPageCount);
        int floor = 2 * (int) Math.floor(ratio);
        mViewConfig.setExitAnimCountLeftLow(DataProcessUtil.getMaxValue(floor, 0));
        mViewConfig.setExitAnimCountLeftUp(DataProcessUtil.getMaxValue(floor - 1, 0));
        mViewConfig.setExitAnimCountRightLow(1);
        mViewConfig.setExitAnimCountRightUp(0);
        mViewConfig.setLastPageFullTaskCountMax(DataProcessUtil.getMaxValue(lastPageCount - 1, 0));
        mViewConfig.setLastPageFullTaskCountMin(DataProcessUtil.getMaxValue(lastPageCount - 2, 0));
        // Each show count is the matching exit count widened by one column (two cards).
        mViewConfig.setTaskCountShowLeftLow(mViewConfig.getExitAnimCountLeftLow() + 2);
        mViewConfig.setTaskCountShowLeftUp(mViewConfig.getExitAnimCountLeftUp() + 2);
        mViewConfig.setTaskCountShowRightLow(mViewConfig.getExitAnimCountRightLow() + 2);
        mViewConfig.setTaskCountShowRightUp(mViewConfig.getExitAnimCountRightUp() + 2);
    }

    @Override
    public int getScreenCenter(final RecentsView recentsView, final int scrollX) {
        if (recentsView == null) {
            return 0;
        }
        PagedOrientationHandler orientationHandler = recentsView.getOrientationHandler();
        int paddingStart = orientationHandler.getPaddingStart(recentsView);
        // Centre is the scroll plus the start padding plus half the primary task size taken from
        // LayoutUtils, not the cached card size.
        int primaryTaskWidth = orientationHandler.getPrimaryValue(LayoutUtils.getTaskWidth(), LayoutUtils.getTaskHeight()) / 2;
        return scrollX + paddingStart + primaryTaskWidth;
    }

    @Override
    public float getBottomLandScale() {
        return 0.26f;
    }

    @Override
    public float getBottomPortraitScale() {
        return 0.2f;
    }

    @Override
    public float getLandScale() {
        return 0.3f;
    }

    @Override
    public float getPortraitScale() {
        return 0.3f;
    }

    /**
     * Returns the landscape scale when isLand is true and the portrait scale otherwise.
     */
    protected float getTaskScale(final boolean isLand, float landScale, float portScale) {
        return isLand ? landScale : portScale;
    }

    @Override
    public boolean isSceneSupportDouble() {
        return true;
    }

    /**
     * Shared by every single-to-double set; it brackets the animation with the running flag, a
     * jank scene and transform resets.
     */
    private final AnimatorListenerAdapter singleToDoubleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {
            BaseActivity launcher = Launcher.getLauncher();
            // The orientation is locked at start unless fake recents rotation is enabled.
            if (launcher != null && !RecentsOrientedState.isRecentsFakeRotateEnable()) {
                Logger.info(TAG, "singleToDouble onAnimationStart lock screen orientation!");
                launcher.setRequestedOrientationForce(
                        DisplayRotationListener.getCurrentActivityInfoOrientation());
            }
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "singleToDouble onAnimationStart isReverse=%b", isReverse));
            AnimationFrameUtils.setJankSceneStart(68);
            RecentsAnimUtils.setIsSingleToDoubleAnimRunning(true);
            // The header is hidden here and restored by each card's fade animator after the
            // movement.
            mRecentsView.hideTaskHeader();
            // The whole recents view is reset to identity so that only the thumbnails move and
            // scale.
            mRecentsView.setScaleX(1f);
            mRecentsView.setScaleY(1f);
            mRecentsView.setTranslationY(0f);
            mRecentsView.setTranslationX(0f);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ProductivityUtilities.setFocusEffectWhenTriggerdFromAltTab(mRecentsView);
            RecentsAnimUtils.setIsSingleToDoubleAnimRunning(false);
            // Every visible thumbnail is reset to identity, which also clears any partial
            // transform left by a cancel.
            for (int i = 0; i < mRecentsView.getChildCount(); i++) {
                View child = mRecentsView.getTaskViewAt(i);
                TaskThumbnailView childThumbnail = mRecentsView.getTaskViewAt(i).getThumbnail();
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                childThumbnail.setTranslationX(0f);
                childThumbnail.resetViewTransforms();
                childThumbnail.setScaleX(1f);
                childThumbnail.setScaleY(1f);
            }
            // The reference is cleared so the next doAnimSingleToDouble does not cancel a finished
            // set.
            mSingleToDoubleAnimSet = null;
            mRecentsView.updateCurveProperties();
            super.onAnimationEnd(animator);
            // Closes the jank scene with the same id that was opened at start.
            AnimationFrameUtils.setJankSceneEnd(68);
            Logger.info(TAG, "singleToDouble onAnimationEnd");
        }
    };
}
