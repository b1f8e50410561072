package com.huawei.android.launcher.castworkspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.castworkspace.component.folderanim.FadeInOutAnimation;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.Optional;

/**
 * viewpager for dock and workspace in cast mode
 *
 *
 */
public class CastViewPager extends HwViewPager {
    // Whether to intercept finger touch on screen
    private boolean isCanScroll = true;

    public CastViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When isCanScroll is false, the pager neither intercepts nor handles touches, so paging
        // stops; children still receive events.
        return isCanScroll && super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * change alpha for workspace or dock
     *
     * @param isShowWorkspace only one page of pagedview was displayed
     */
    public void changeChildAlpha(boolean isShowWorkspace) {
        // Each call starts a new fade on every child, all with the same direction.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            FadeInOutAnimation fadeInOutAnimation = new FadeInOutAnimation(child, isShowWorkspace, false);
            fadeInOutAnimation.startAnimation();
        }
    }

    /**
     * get celllayout that covers the given x on screen
     *
     * @param end x coordinate on screen
     * @return CellLayout containing the x, empty if none is found
     */
    public Optional<View> getCellLayout(int end) {
        // Every child is measured with the workspace width, including a dock page. Bounds are
        // strict, so an x exactly on a page edge matches none. The first match wins.
        if (CastLayoutConfig.getInstance().getWorkspaceLayoutInfo() == null) {
            Logger.warn("CastViewPager", "getCellLayout: getWorkspaceLayoutInfo is null.");
            return Optional.empty();
        }
        int[] location = new int[2];
        // get celllayout by left and right margin x
        for (int i = 0; i < getChildCount(); i++) {
            View cellLayout = getChildAt(i);
            if (cellLayout == null) {
                continue;
            }
            // Positions are screen coordinates, so end must be a screen x as well.
            cellLayout.getLocationOnScreen(location);
            int cellLayoutEnd = location[0] + (int) CastLayoutConfig.getInstance().
                    getWorkspaceLayoutInfo().getWidth();
            if (location[0] < end && cellLayoutEnd > end) {
                return Optional.ofNullable(cellLayout);
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll && super.onTouchEvent(event);
    }
}
