/*
 * Gives PC-mode views mouse hover and focus feedback, and filters right-button mouse events. A
 * single shared hover listener swaps view backgrounds on enter, move and exit. Task views get the
 * hover background only on their first move, and not while the animation flag or the
 * single-to-double recents animation is running. Static flags carry state between calls: whether
 * recents was opened by Alt+Tab, which the focus-effect method uses once, and whether a
 * right-button press is in progress across events.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.utils.Logger;

/**
 * 电脑模式相关工具
 *
 */
public class PcProductivityUtilities {
    /**
     * Set through setIsAnim; while it is true, hover moves do not restyle task views.
     */
    private static boolean sIsAnim;
    /**
     * Reset to true on enter and exit, so only the first move after entering restyles a task view.
     */
    private static boolean sIsFirstHoverMove = true;
    /**
     * 全局 corner注册HoverEvent事件
     */
    public static final View.OnHoverListener CORNER_HOVER_LISTENER = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            // Null input is consumed without any action.
            if (view == null || event == null) {
                return true;
            }
            boolean isTaskView = view instanceof PcTaskView;
            // During the single-to-double animation, task views return false so the hover event
            // stays unhandled.
            if (isTaskView && PcRecentsAnimUtils.isSingleToDoubleAnimRunning()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER: {
                    // Task views wait for their first move; other views dismiss any focus
                    // background and take the hover background right away.
                    if (isTaskView) {
                        sIsFirstHoverMove = true;
                    } else {
                        ProductivityFocusUtilities.dismissFocusViewBackground();
                        PcProductivityUtilities.setHoverBackground(view);
                    }
                    break;
                }
                case MotionEvent.ACTION_HOVER_MOVE: {
                    if (sIsFirstHoverMove && isTaskView && !sIsAnim) {
                        ProductivityFocusUtilities.dismissFocusViewBackground();
                        PcProductivityUtilities.setHoverBackground(view);
                        sIsFirstHoverMove = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (isTaskView) {
                        view.clearFocus();
                    }
                    // Every view, task or not, goes back to the transparent background on exit.
                    view.setBackgroundResource(R.drawable.pc_transparent_bg);
                    sIsFirstHoverMove = true;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private static boolean sIsTriggeredRecentsFromAltTab;
    private static boolean sIsRightButtonPressed;

    /**
     * 设置鼠标hover焦点背景
     *
     * @param view hoverView
     */
    public static void setHoverBackground(View view) {
        if (view == null) {
            Logger.warn("PcProductivityUtilities ", "setHoverBackground input param is null.");
            return;
        }
        Drawable drawable = view.getContext().getDrawable(R.drawable.pc_hover_bg);
        view.setBackground(drawable);
        // Each call attaches a new focus listener, which replaces any listener set before on that
        // view.
        ProductivityDeskFocusHelper.FocusChangeListener focusListener = new ProductivityDeskFocusHelper.FocusChangeListener();
        view.setOnFocusChangeListener(focusListener);
    }

    public static void setTriggeredRecentsFromAltTab(boolean value) {
        sIsTriggeredRecentsFromAltTab = value;
    }

    private static boolean isTriggeredRecentsFromAltTab() {
        return sIsTriggeredRecentsFromAltTab;
    }

    /**
     * 电脑模式，alt+Tab 唤起的最近任务视图，需要有焦点效果
     *
     * @param recentsView 最近任务view
     */
    public static void setFocusEffectWhenTriggerdFromAltTab(PcRecentsView recentsView) {
        // Acts once per Alt+Tab trigger: the flag is cleared at the end even when no current page
        // exists.
        if (recentsView == null || !PcProductivityUtilities.isTriggeredRecentsFromAltTab()) {
            return;
        }
        FrameLayout page = recentsView.getPageAt(recentsView.getCurrentPage());
        if (page != null) {
            page.setBackground(recentsView.getResources().getDrawable(R.drawable.pc_shortcut_drawable_focused));
            recentsView.setSelectedTaskView(page);
        }
        PcProductivityUtilities.setTriggeredRecentsFromAltTab(false);
    }

    /**
     * getActionButton -> isButtonPressed -> event.getActionMasked() 此方式下非hoverEvent 无法取值
     * 右键删除需要拦截onTouchEvent 与此ButtonPressEvent
     *
     * @param event ev
     *
     * @return true for broke
     */
    public static boolean needIgnoreButtonSecondaryEvent(MotionEvent event) {
        if (event != null) {
            // Tracks the right button across events. A press event while the flag is set but the
            // button is not down clears the flag and passes. An event after a right press with the
            // button released clears the flag and is ignored. Example: a press with state
            // BUTTON_SECONDARY is ignored, the release with state 0 is ignored too, and the next
            // event passes.
            boolean isButtonPressed = event.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
            if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS
                && sIsRightButtonPressed && !isButtonPressed) {
                sIsRightButtonPressed = false;
            }
            if (!isButtonPressed && sIsRightButtonPressed) {
                sIsRightButtonPressed = false;
                return true;
            }
            // A button state of BUTTON_SECONDARY alone marks a right-button press;
            // that event is ignored.
            if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                sIsRightButtonPressed = true;
                return true;
            }
        }
        return false;
    }

    public static void setIsAnim(boolean isAnim) {
        sIsAnim = isAnim;
    }
}
