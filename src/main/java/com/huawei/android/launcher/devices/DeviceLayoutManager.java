/*
 * Lays out device cards in one horizontal row for a RecyclerView, placing every view itself
 * instead of using LinearLayoutManager's own fill. Each layout pass first calls calLayoutParams,
 * which picks a start adapter position, a start x and a pixel budget. If at least the configured
 * maximum number of cards is already shown, it keeps the current leftmost card as the anchor;
 * otherwise it starts from item 0 with an inset from getLeft. layoutScrap then lays cards end to
 * end from that point until the budget is spent. On scroll, fillChild adds at most one card at the
 * leading edge, recylerUnVisiableView drops at most one card that has left the view, and all
 * children shift by the consumed distance.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.common.utils.MathUtils;

/**
 * DeviceLayoutManager 负责布局排列
 */
public class DeviceLayoutManager extends LinearLayoutManager {
    // 锚点
    private int mPendingPosition = RecyclerView.NO_POSITION;

    // 显示时，偏移位置
    private int mOffset = 0;

    // 布局界面预留的宽度
    private int mAvailableWidth = 0;

    // 显示模式是否切换
    private boolean mDisplyModeChange = false;

    /**
     * Horizontal helper used for decorated card edges and for the total space between the left and
     * right padding.
     */
    private OrientationHelper mOrientationHelper;

    /**
     * Supplies the maximum shown count, the row width for a given item count, the screen width,
     * the start inset and the five-show flag.
     */
    private DeviceLayoutConfig mDeviceLayoutConfig;

    public DeviceLayoutManager(Context context, boolean reverseLayout, DeviceLayoutConfig layoutConfig) {
        // reverseLayout only reaches the base class; placement here depends on isLayoutRTL, not on
        // that flag.
        super(context, LinearLayoutManager.HORIZONTAL, reverseLayout);
        mDeviceLayoutConfig = layoutConfig;
        mOrientationHelper = OrientationHelper.createOrientationHelper(this, HORIZONTAL);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() < 0) { // 无数据
            return;
        }
        if ((null == recycler) || (null == state)) {
            return;
        }

        // The pre-layout pass returns without placing any views.
        if (state.isPreLayout()) {
            return;
        }

        // An empty adapter recycles every card so that no stale card stays on screen.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // This must run before detaching, because it reads the current children (the anchor's
        // position and left edge), and getChildCount drops to zero once they are scrapped.
        calLayoutParams(state);

        detachAndScrapAttachedViews(recycler);
        // Refills from mPendingPosition at mOffset, using mAvailableWidth as the budget.
        layoutScrap(recycler, state, mOffset, mAvailableWidth);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    private void calLayoutParams(RecyclerView.State state) {
        if (isLayoutRTL() == false) {
            calLayoutParamsLtr(state);
            return;
        }
        calLayoutParamsRtl(state);
    }

    private void calLayoutParamsLtr(RecyclerView.State state) {
        mAvailableWidth = mOrientationHelper.getTotalSpace();

        // Keeps the current scroll on relayout: the leftmost card supplies both the start position
        // and the start x, so the row does not jump back to item 0.
        if (getChildCount() >= mDeviceLayoutConfig.getShowCountMax()) { // 显示的个数不小于规定的最大值
            View topView = getChildAt(0);
            if (mDisplyModeChange) {
                mOffset = 0;
            } else {
                mOffset = mOrientationHelper.getDecoratedStart(topView); // item 的left 值
            }
            // The budget runs from the anchor's left edge to the end padding. For example, an end
            // of 980 and an offset of -120 give 1100, so a card scrolled partly off the left still
            // leaves the right side filled.
            mAvailableWidth = mOrientationHelper.getEndAfterPadding() - mOffset;
            mPendingPosition = getPosition(topView);
            return;
        }

        // 显示个数小于规定的最大值
        mPendingPosition = 0;
        // With fewer cards than the maximum, layout starts at item 0 and the budget is the config
        // width for this item count.
        int itemCount = state.getItemCount();
        int deviceWidth = mDeviceLayoutConfig.getDeviceWidth(itemCount);
        int left = (int) getLeft(itemCount);
        mOffset = getPaddingLeft() + left;
        mAvailableWidth = deviceWidth;
    }

    /**
     * Gives the first card's left inset. With five-show support, the total space minus the row
     * width and both paddings goes to MathUtils.half (1000-600-20-20 = 360). Without it, only one
     * or two items get an inset: screen width minus row width through half, minus the start inset.
     * Three or more items start at 0.
     */
    private float getLeft(int itemCount) {
        int totalSpace = mOrientationHelper.getTotalSpace();
        int deviceWidth = mDeviceLayoutConfig.getDeviceWidth(itemCount);
        int screenWidth = mDeviceLayoutConfig.getScreenWidth();
        boolean isSupportFiveShow = mDeviceLayoutConfig.isSupportFiveShow();
        if (isSupportFiveShow) {
            int withOutPadding = totalSpace - deviceWidth - getPaddingLeft() - getPaddingRight();
            return MathUtils.half(withOutPadding);
        }
        if (itemCount <= 2) {
            // The half value is truncated to int before the start inset is subtracted.
            return (int) MathUtils.half(screenWidth - deviceWidth) - mDeviceLayoutConfig.getDeviceViewStart();
        }
        return 0.0f;
    }

    /**
     * Mirror of the left-to-right case. It anchors on the last child's right edge and measures
     * offsets back from the right side.
     */
    private void calLayoutParamsRtl(RecyclerView.State state) {
        mAvailableWidth = mOrientationHelper.getTotalSpace();

        if (getChildCount() >= mDeviceLayoutConfig.getShowCountMax()) {
            View topView = getChildAt(getChildCount() - 1);
            if (mDisplyModeChange) { // 显示模式切换时，偏移初始值
                mOffset = mOrientationHelper.getTotalSpace();
            } else {
                mOffset = mOrientationHelper.getDecoratedEnd(topView); //  item的right 值
            }
            mPendingPosition = getPosition(topView);
            return;
        }

        // 显示个数小于规定的最大值
        mPendingPosition = 0;
        int itemCount = state.getItemCount();
        int totalSpace = mOrientationHelper.getTotalSpace();
        int deviceWidth = mDeviceLayoutConfig.getDeviceWidth(itemCount);
        int right = (int) getLeft(itemCount);
        // The right-hand inset is subtracted from the total space, so placement starts from the
        // right edge and moves left.
        mOffset = totalSpace - right - getPaddingRight();
        mAvailableWidth = deviceWidth;
    }

    /**
     * 布局处理
     *
     * @param recycler       缓存
     * @param state          当前状态
     * @param startOffsetPox 开始偏移位置
     * @param availableSpace 预留宽
     */
    private void layoutScrap(RecyclerView.Recycler recycler, RecyclerView.State state, int startOffsetPox,
        int availableSpace) {
        if (isLayoutRTL() == false) {
            layoutScrapLtr(recycler, state, startOffsetPox, availableSpace);
            return;
        }
        layoutScrapRtl(recycler, state, startOffsetPox, availableSpace);
    }

    /**
     * Each pass lays one card at offset, subtracts its decorated width from the budget and moves
     * offset right by that width. With a 600 budget and 250-wide cards it places three (600, 350,
     * 100, -150), so the last card may run past the budget.
     */
    private void layoutScrapLtr(RecyclerView.Recycler recycler, RecyclerView.State state, int startOffsetPox,
        int availableSpace) {
        int adapterPosition = mPendingPosition;
        int tempAvailableSpace = availableSpace;
        int offset = startOffsetPox;

        while ((adapterPosition < state.getItemCount()) && (tempAvailableSpace > 0)) {
            // availableSpace is reused here to hold the width of the card just placed.
            availableSpace = layoutScrapRight(recycler, adapterPosition, offset);
            tempAvailableSpace -= availableSpace;
            offset += availableSpace;
            adapterPosition++;
        }
    }

    /**
     * Same loop as the left-to-right one, but each card ends at offset and offset moves left.
     */
    private void layoutScrapRtl(RecyclerView.Recycler recycler, RecyclerView.State state, int startOffsetPox,
        int availableSpace) {
        int adapterPosition = mPendingPosition;
        int tempAvailableSpace = availableSpace;
        int offset = startOffsetPox;

        while ((adapterPosition < state.getItemCount()) && (tempAvailableSpace > 0)) {
            availableSpace = layoutScrapleft(recycler, adapterPosition, offset);
            tempAvailableSpace -= availableSpace;
            offset -= availableSpace;
            adapterPosition++;
        }
    }

    private int layoutScrapRight(RecyclerView.Recycler recycler, int position, int offset) {
        return layoutScrap(recycler, position, offset, 1);
    }

    private int layoutScrapleft(RecyclerView.Recycler recycler, int position, int offset) {
        return layoutScrap(recycler, position, offset, -1);
    }

    /**
     * 添加并布局单个视图
     *
     * @param recycler         缓存
     * @param adapterPosition  位置
     * @param offset           偏移值
     * @param layoutDirection  1 从左到右 -1 从右向左
     * @return 消耗的宽度
     */
    private int layoutScrap(RecyclerView.Recycler recycler, int adapterPosition, int offset, int layoutDirection) {
        // The recycler returns either a scrapped view or a newly bound view for this adapter
        // position.
        View child = recycler.getViewForPosition(adapterPosition);
        if (layoutDirection == 1) {
            // Appending when placing rightward and inserting at index 0 when placing leftward
            // keeps child order equal to screen order. fillChild and recylerUnVisiableView rely on
            // this, treating child 0 as the leftmost card and the last child as the rightmost.
            addView(child);
        } else {
            addView(child, 0);
        }
        measureChildWithMargins(child, 0, 0);
        int mDeviceWidth = getDecoratedMeasuredWidth(child); // 操作过margin，padding
        int mDeviceHeight = getDecoratedMeasuredHeight(child);
        if (layoutDirection == 1) {
            // Cards are top-aligned at y 0 with their measured height; there is no vertical
            // centring.
            layoutDecorated(child, offset, 0, offset + mDeviceWidth, mDeviceHeight);
        } else {
            // A leftward card ends at offset and starts one decorated width before it.
            layoutDecorated(child, offset - mDeviceWidth, 0, offset, mDeviceHeight);
        }
        // Returns the decorated width so that callers advance their offset and budget by it.
        return mDeviceWidth;
    }

    /**
     * Fills before recycling, then shifts all children by the consumed distance. A call recycles
     * at most one view and adds at most one.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // consume is either dx or 0. At an end with no further item, the scroll stops entirely
        // instead of being clamped to the remaining gap.
        int consume = fillChild(recycler, dx, state);
        // Edges are tested at their post-scroll position (edge minus consume), because children
        // have not been moved yet.
        recylerUnVisiableView(recycler, consume);
        // The shift is negative because a positive dx moves content to the left.
        offsetChildrenHorizontal(-consume);
        return consume;
    }

    private int fillChildRtl(RecyclerView.Recycler recycler, int dx, RecyclerView.State state) {
        if (dx > 0) { // 向左滑动，显示右边的内容
            View bottomView = getChildAt(getChildCount() - 1);
            int positon = getPosition(bottomView) - 1;
            int bottomOffset = mOrientationHelper.getDecoratedEnd(bottomView);

            // 右边剩余的布局空间不足支持一个item的空间
            if (bottomOffset - dx < getWidth() - getPaddingRight()) {
                if (positon < 0) { // 不支持继续滑动
                    return 0;
                }
                layoutScrapRight(recycler, positon, bottomOffset);
            }
        } else { // 向右滑动，显示左边的内容
            View topView = getChildAt(0);
            int positon = getPosition(topView) + 1;
            int topOffset = mOrientationHelper.getDecoratedStart(topView); // item 的left 值
            if (topOffset - dx > getPaddingLeft()) { // 布局空间不足支持一个view 的空间
                if (positon >= state.getItemCount()) { // 不支持继续滑动
                    return 0;
                } else {
                    layoutScrapleft(recycler, positon, topOffset);
                }
            }
        }
        return dx;
    }

    /**
     * Adds at most one card, and only when the scroll would open a gap at the leading edge. For
     * example, with a right edge at 900, width 1000, right padding 20 and dx 10, 890 < 980, so the
     * next item is placed starting at 900.
     */
    private int fillChildLtr(RecyclerView.Recycler recycler, int dx, RecyclerView.State state) {
        if (dx > 0) { // 向左滑动，显示右边的内容
            View bottomView = getChildAt(getChildCount() - 1);
            // getChildAt returns null when there are no children, so the scroll is refused.
            if (bottomView == null) { // 没有子视图
                return 0;
            }
            int position = getPosition(bottomView) + 1;
            int bottomOffset = mOrientationHelper.getDecoratedEnd(bottomView);

            // 右边剩余的布局空间不足支持一个item的空间
            if (bottomOffset - dx < getWidth() - getPaddingRight()) {
                if (position >= state.getItemCount()) { // 不支持继续滑动
                    return 0;
                }
                layoutScrapRight(recycler, position, bottomOffset);
            }
        } else { // 向右滑动，显示左边的内容
            View topView = getChildAt(0);
            if (topView == null) { // 没有子视图
                return 0;
            }
            int position = getPosition(topView) - 1;
            int topOffset = mOrientationHelper.getDecoratedStart(topView); // item 的left 值
            // Moving the leftmost card right past the left padding opens a gap, so the previous
            // item is placed ending at topOffset.
            if (topOffset - dx > getPaddingLeft()) { // 布局空间不足支持一个view 的空间
                if (position < 0) { // 不支持继续滑动
                    return 0;
                }
                layoutScrapleft(recycler, position, topOffset);
            }
        }
        return dx;
    }

    /**
     * (dx>0 Item Position+1方向添加Item; dx<0 添加 -1方向位置Item)
     *
     * @param recycler 缓存
     * @param dx       滑动
     * @param state    当前状态
     * @return 消耗的空间
     */
    private int fillChild(RecyclerView.Recycler recycler, int dx, RecyclerView.State state) {
        // The override below always returns false, so this choice always resolves to the
        // left-to-right path.
        if (isLayoutRTL() == true) { // 阿语
            return fillChildRtl(recycler, dx, state);
        }
        return fillChildLtr(recycler, dx, state);
    }

    /**
     * 回收一个移出可见区域的视图，dx>0 判断左边界，dx<0 判断右边界
     *
     * @param recycler 缓存
     * @param dx       滑动距离
     */
    private void recylerUnVisiableView(RecyclerView.Recycler recycler, int dx) {
        // Scans from the left, and stops after the first recycled card. A large jump therefore
        // leaves other off-screen cards for later scroll calls.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (dx > 0) {
                // 判断子item右边界和RecycleView左边界
                if (mOrientationHelper.getDecoratedEnd(childView) - dx < getPaddingLeft()) {
                    removeAndRecycleView(childView, recycler);
                    return;
                }
            } else {
                // 判断子item左边界和RecycleView右边界
                if (mOrientationHelper.getDecoratedStart(childView) - dx > getWidth() - getPaddingRight()) {
                    removeAndRecycleView(childView, recycler);
                    return;
                }
            }
        }
    }

    @Override
    protected boolean isLayoutRTL() {
        // Forces left-to-right placement whatever the view's layout direction; calLayoutParams,
        // layoutScrap and fillChild all branch on this value.
        return false;
    }
}
