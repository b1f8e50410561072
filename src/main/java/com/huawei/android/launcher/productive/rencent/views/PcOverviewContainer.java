/*
 * Hosts the PC-mode recents screen, made of a header, a recents content view, an operate area and
 * a task-menu icon that are looked up after inflation. A single-row or multi-row animation
 * controller is chosen depending on whether the device supports the double layout. Measuring gives
 * the header the height above the launcher task bounds and gives the operate area a scaled share
 * of the height with a floor; layout lifts the operate area above the dock. While attached, the
 * view listens to the shared PcAppMultiTask instance, and each change of active task updates the
 * icon and the content view, then either reloads or plays an enter or exit animation. Hiding the
 * container resets the current app task, and a touch-down ends any running animation.
 */
package com.huawei.android.launcher.productive.rencent.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcAppMultiTaskAnimController;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcMultiRowAppMultiTaskAnimController;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * 电脑版最近任务容器
 *
 */
public class PcOverviewContainer extends InsettableFrameLayout {
    private View mHeaderArea;
    private PcRecentsView mContentArea;
    private View mOperateArea;
    private PcAppMultiTaskAnimController mAnimController;
    /**
     * Active task that the recents content is filtered to; null means no task is filtered, which
     * refreshAppMode uses to tell entering from leaving that state.
     */
    private Task mFilterTask;
    private PcHwAppTaskIcon mAppMultiTaskIcon;
    /**
     * Kept in a field so the same callback object registered in onAttachedToWindow can be removed
     * in onDetachedFromWindow.
     */
    private PcAppMultiTask.AppTaskCallback mTaskModeCallback = new PcAppMultiTask.AppTaskCallback() {
        @Override
        public void onAppTaskModeChange(Task activeTask, int mode) {
            refreshAppMode(activeTask, mode);
        }
    };

    public PcOverviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcOverviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The measure passes and refreshAppMode use these views without null checks, so the
        // inflated layout must contain all four ids.
        mHeaderArea = findViewById(R.id.overview_task_header_view);
        mContentArea = findViewById(R.id.overview_content_area);
        mOperateArea = findViewById(R.id.overview_operate_area);
        mAppMultiTaskIcon = findViewById(R.id.hw_app_task_menu);
        // The clear box clears the tasks of this container's recents view (nothing else hands it one).
        ((PcHwRecentsClearBox<PcRecentsView>) findViewById(R.id.pc_recents_clear_box)).setRecentsView(mContentArea);

        // Decided once at inflation; getAnimController returns whichever controller was built
        // here.
        if (PcRecentsLayoutManager.isDeviceSupportDouble()) {
            mAnimController = new PcMultiRowAppMultiTaskAnimController(this);
        } else {
            mAnimController = new PcAppMultiTaskAnimController(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach, so the singleton calls refreshAppMode only while this
        // view is in a window.
        PcAppMultiTask.getInstance().addCallback(mTaskModeCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PcAppMultiTask.getInstance().removeCallback(mTaskModeCallback);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The margin is written after super.onLayout has already placed the children, so it only
        // takes effect on a later layout pass; it equals the dock height plus the dock's bottom
        // height, keeping the operate area above the dock.
        if (mOperateArea != null && mOperateArea.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) (mOperateArea.getLayoutParams())).bottomMargin =
                    PcDockLayoutInfo.getDockHeight() + PcDockLayoutInfo.getDockBottomHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child first; the header and the operate area are then measured
        // again with exact heights, replacing what super gave them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        meausreTopArea(widthMeasureSpec, heightMeasureSpec);
        meausreBottomArea(widthMeasureSpec, heightMeasureSpec);
    }

    private void meausreTopArea(int widthMeasureSpec, int heightMeasureSpec) {
        Rect taskBounds = new Rect();
        PcLayoutUtils.calculateLauncherTaskSize(taskBounds);
        // When the task top is no greater than the padding dimension, the navigation height is
        // taken off. For example, a top of 100 px with a threshold of 120 px and a navigation
        // height of 48 px gives a 52 px header.
        int taskTop = taskBounds.top
                <= getResources().getDimensionPixelSize(R.dimen.default_pading_recents_plus_navigation_bar)
                ? taskBounds.top - getResources().getDimensionPixelSize(R.dimen.default_navigation_height)
                : taskBounds.top;
        // On double-row devices the earlier result is discarded: the task header height is taken
        // off the raw top, and a different dimension is used as the threshold.
        if (PcRecentsLayoutManager.isDeviceSupportDouble()) {
            taskTop  = taskBounds.top - PcLayoutUtils.getTaskHeaderHeight();
            taskTop = taskTop <= getResources().getDimensionPixelSize(R.dimen.one_navigation_width)
                    ? taskTop - getResources().getDimensionPixelSize(R.dimen.default_navigation_height) : taskTop;
        }
        mHeaderArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(taskTop, MeasureSpec.EXACTLY));
    }

    private void meausreBottomArea(int widthMeasureSpec, int heightMeasureSpec) {
        // The int cast truncates. For example, a 2000 px height with a scale of 0.1 gives 200 px,
        // which a 240 px minimum would raise to 240.
        int bottomHeight = (int) (MeasureSpec.getSize(heightMeasureSpec) * PcLayoutUtils.getBottomScale());
        int minBottomHeight = (int) getResources().getDimension(R.dimen.workspace_min_bottom_area_height);
        bottomHeight = bottomHeight <= minBottomHeight ? minBottomHeight : bottomHeight;
        mOperateArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
    }

    private void refreshAppMode(Task activeTask, int mode) {
        // Reference comparison, so a repeated notification for the same task (including null after
        // null) changes nothing and replays no animation.
        boolean isTaskChanged = mFilterTask != activeTask;
        if (!isTaskChanged) {
            return;
        }

        mAppMultiTaskIcon.updateView();
        // Must be read before mFilterTask is overwritten below, since it records whether a task
        // was filtered before this change.
        boolean isEntering = mFilterTask == null;
        mFilterTask = activeTask;
        // Mode 3 makes the content view reload instead of animating.
        boolean needReload = isNeedReload(mode);
        mAppMultiTaskIcon.updateIcon(mFilterTask);
        mContentArea.refreshAppMode(mFilterTask, needReload);
        // The enter animation runs only when moving from no task to a task; moving to null or to a
        // different task both run the exit animation.
        if (!needReload) {
            if (isEntering) {
                mAnimController.animateModeEnter(mFilterTask);
            } else {
                mAnimController.animateModeExit();
            }
        }
    }

    public PcRecentsView getContentArea() {
        return mContentArea;
    }

    public PcAppMultiTaskAnimController getAnimController() {
        return mAnimController;
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared against the visibility before super changes it, so only a transition from
        // VISIBLE to a non-visible state counts.
        boolean isHiding = getVisibility() == View.VISIBLE && visibility != View.VISIBLE;
        super.setVisibility(visibility);
        if (isHiding) {
            // Clears the shared current app task using mode 3, the value that isNeedReload treats
            // as a reload.
            PcAppMultiTask.getInstance().updateCurAppTask(null, 3);
        }
    }

    @Override
    public void setInsets(Rect insets) {
        Logger.info("PcOverviewContainer ", "setInsets: " + insets);
        super.setInsets(insets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Logger.warn("PcOverviewContainer ", "onInterceptTouchEvent input param motionEvent is null.");
            return false;
        }

        // Ending animations on touch-down lets the gesture start from the final layout;
        // interception is still left to the superclass.
        if (mAnimController != null
                && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mAnimController.endAnimation();
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    private boolean isNeedReload(int mode) {
        return mode == 3;
    }
}
