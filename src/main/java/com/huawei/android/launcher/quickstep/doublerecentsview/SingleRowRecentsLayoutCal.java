/*
 * Base single-row layout calculator used through RecentsLayoutCalculator. init stores the view,
 * context and shared Config, and the other methods read them, so init must run first. Card size is
 * computed through the view's orientation handler and published to LayoutUtils. It also widens
 * visible ranges by one card, converts pages to scroll offsets and supplies fixed scale factors.
 * Minimum scroll is zero here; RemoteSingleRowCal overrides the scroll and range methods.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.RecentsActivity;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;

/**
 * 单排近任务布局计算
 *
 */
public class SingleRowRecentsLayoutCal implements RecentsLayoutCalculator {
    // Recents View
    protected RecentsView mRecentsView;

    // Context
    private Context mContext;

    // 布局配置项
    protected Config mViewConfig;

    /**
     * RecentsView布局布置初始化
     *
     * @param context Context
     * @param view RecentsView
     * @param viewConfig 数据配置项
     */
    @Override
    public void init(Context context, RecentsView view, Config viewConfig) {
        mRecentsView = view;
        mContext = context;
        mViewConfig = viewConfig;
    }

    @Override
    public boolean isSceneSupportDouble() {
        return false;
    }

    @Override
    public void getVisiblePages(int[] visiblePageRange, int scrollState) {
        // visiblePageRange must hold at least two entries; each end is widened by one only where
        // getPageAt returns a page beyond it.
        if (visiblePageRange == null || mRecentsView == null) {
            return;
        }

        // 存在相邻卡片时，可见范围两边各扩展一页
        if (mRecentsView.getPageAt(visiblePageRange[0] - 1) != null) {
            visiblePageRange[0] -= 1;
        }
        if (mRecentsView.getPageAt(visiblePageRange[1] + 1) != null) {
            visiblePageRange[1] += 1;
        }
    }

    @Override
    public void getTaskSize(Rect outRect) {
        calculateLauncherTaskSize(mContext, outRect);
    }

    @Override
    public boolean isTaskViewVisible(TaskView view) {
        if (view == null || mRecentsView == null) {
            return false;
        }
        // A card counts as visible when it is within one index of the next page; for example, next
        // page 3 makes cards 2, 3 and 4 visible.
        int control = 1;
        int indexOfChild = mRecentsView.indexOfChild(view);
        int visibleIndex = mRecentsView.getNextPage();
        if (Math.abs(indexOfChild - visibleIndex) <= control) {
            return true;
        }
        return false;
    }

    @Override
    public void calculateLauncherTaskSize(Context context, Rect outRect) {
        if (context == null || outRect == null) {
            return;
        }

        if (mRecentsView == null) {
            return;
        }

        // The last flag is true only outside RecentsActivity and while no fold or display mode
        // change is in progress.
        Point screenSize = LayoutUtil.getScreenSize(context, true, true, true,
                !(context instanceof RecentsActivity)
                        && !FoldDeviceManager.getIsModeChange()
                        && !FoldDeviceManager.isDisPlayModeChanged());
        final PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        Point taskSize = orientationHandler.calculateSingleRowTaskSize(outRect, screenSize, context.getResources());
        int w = taskSize.x;
        // The computed size is stored globally in LayoutUtils, where the subclass's exit animation
        // reads the card width.
        LayoutUtils.setTaskWidth(w);
        LayoutUtils.setTaskHeight(taskSize.y);
    }

    @Override
    public int getMinScrollX() {
        if (mRecentsView != null) {
            // Single row has no minimum scroll, so the minimum page is reset to 0 on each call.
            mRecentsView.setMinScrollPage(0);
        }
        return 0;
    }

    /**
     * 更新当前页面scroll
     */
    @Override
    public void updateCurrentPageScroll() {
        // 1. 边界值校验
        int pageLeft = 0;
        int currentPage = mRecentsView.getCurrentPage();
        if (currentPage >= 0 && currentPage < mRecentsView.getPageCount()) {
            // The estimate is card width plus spacing per page; for example, page 3 with width 400
            // and spacing 40 gives 1320. The view's own scroll for the page replaces it when the
            // two differ by at most getMaxRecentTasks(), and an out-of-range current page scrolls
            // to 0.
            pageLeft = (mRecentsView.getOrientationHandler().getTaskWidth()
                + mRecentsView.getPageSpacing()) * currentPage;
            int newPageLeft = mRecentsView.getScrollForPage(currentPage);
            // 如果差值很小则使用原逻辑计算出来的值
            if (Math.abs(pageLeft - newPageLeft) <= HwRecentTaskCustomUtils.getMaxRecentTasks()) {
                pageLeft = newPageLeft;
            }
        }
        mRecentsView.scrollAndForceFinish(pageLeft);
    }

    @Override
    public int calculateScrollDiffOffset(int pageFirst, int pageEnd, int pageDest, int diffOffset) {
        // 根据滚动参数计算滚动距离
        mIsRtl = mRecentsView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // LTR starts at diffOffset and RTL at 0; moving one page, or sitting at an end, then
        // subtracts or adds diffOffset. Example in LTR with diffOffset 100: the next page gives 0,
        // the previous page gives 100, and staying on pageFirst gives 0.
        int scrollStart = mIsRtl ? 0 : diffOffset;

        final int currentPage = mRecentsView.getCurrentPage();
        if (currentPage == pageDest) {
            if (currentPage == (mIsRtl ? pageFirst : pageEnd)) {
                scrollStart += mIsRtl ? -diffOffset : 0;
            }

            if (currentPage == (mIsRtl ? pageEnd : pageFirst)) {
                scrollStart += mIsRtl ? diffOffset : -diffOffset;
            }
        } else if (pageDest == currentPage - 1) {
            scrollStart += mIsRtl ? -diffOffset : 0;
        } else if (pageDest == currentPage + 1) {
            scrollStart += mIsRtl ? diffOffset : -diffOffset;
        }

        return scrollStart;
    }

    /**
     * 不同布局方式中底部横向的scale不一样。
     *
     * @return the bottom land scale.
     */
    @Override
    public float getBottomLandScale() {
        return 0.26F;
    }

    /**
     * 不同布局方式中底部竖向的scale不一样。
     *
     * @return the bottom portrait scale.
     */
    @Override
    public float getBottomPortraitScale() {
        return 0.2F;
    }

    @Override
    public float getLandScale() {
        return 0.5F;
    }

    @Override
    public float getPortraitScale() {
        return 0.6F;
    }

    @Override
    public void setPageSpace(int space) {
        // Page spacing lives in Config's spaceX, which getReturnX in the subclass also reads.
        mViewConfig.setSpaceX(space);
    }

    @Override
    public int getMaxCount() {
        return mViewConfig.getMaxCount();
    }

    /**
     * Written by calculateScrollDiffOffset on each call and read only there.
     */
    private boolean mIsRtl = false;

    @Override
    public int getPageSpace(Context context) {
        return mViewConfig.getSpaceX();
    }

    @Override
    public int getScreenCenter(RecentsView view, int scrollX) {
        if (view == null) {
            return 0;
        }
        final PagedOrientationHandler orientationHandler = view.getOrientationHandler();
        // The centre is half the measured view size past scrollX.
        return scrollX + orientationHandler.getMeasuredSize(view) / 2;
    }
}
