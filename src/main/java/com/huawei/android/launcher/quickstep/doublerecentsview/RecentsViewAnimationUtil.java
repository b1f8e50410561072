/*
 * Builds and applies the recents-page animations that differ between the single-row and double-row
 * layouts, asking RecentsLayoutManager.isSceneSupportDouble which form applies. The task-launch
 * closing animation and the clip animation's target window rectangle each take a double-row or
 * single-row path. Entering double rows first shifts task views by translation, or in lite mode
 * scales thumbnails to fill the screen, before RecentsViewUtil.setRecentsToMulti runs. A static
 * flag is raised only while a fold mode change re-applies the multi layout, readable through
 * getIsChangingToMulti.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.systemui.shared.system.ViewRootImplCompat;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.GestureUtil;

/**
 * 简介： 处理与动画相关的逻辑 <br>
 */
public class RecentsViewAnimationUtil {
    /**
     * True only between the two assignments in initAnimForConfigChange, around its
     * setRecentsToMulti call.
     */
    private static boolean sIsChangingToMulti = false;

    /**
     * The pad interpolator applies to a tablet in landscape or to any display that looks like a
     * pad; the second check can only switch to the pad curve, never back.
     */
    private static Interpolator getInterpolator() {
        Interpolator interpolator = Interpolators.TOUCH_RESPONSE_INTERPOLATOR_BS;
        if (RoPropConstant.IS_TABLET && !DisplayRotationListener.isPortrait()) {
            interpolator = Interpolators.TOUCH_RESPONSE_INTERPOLATOR_BS_PAD;
        }

        if (FoldDeviceManager.isDisplayLikePad()) {
            interpolator = Interpolators.TOUCH_RESPONSE_INTERPOLATOR_BS_PAD;
        }
        return interpolator;
    }

    /**
     * close launcher anim when refresh task list or click task view
     *
     * @param taskView taskView
     * @param openAnimation openAnimation
     * @param recentsView recents view
     * @param removeLiveTileAnimationDuration anim duration
     * @return anim
     */
    public static Animator getClosingLauncherAnim(TaskView taskView, AnimatorSet openAnimation,
        RecentsView recentsView, int removeLiveTileAnimationDuration) {

        AnimatorSet closeAnimation = new AnimatorSet();
        // A null recents view yields an empty, unconfigured set rather than null.
        if (recentsView == null) {
            return closeAnimation;
        }

        if (RecentsLayoutManager.isSceneSupportDouble()) {
            // Double rows: the clicked card animates with the value pairs 1.0 to 0.7 and 1.0 to
            // 0.0 over a fixed 350 ms, and the layout returns to single row when it ends. The
            // passed duration is used only on the single-row path.
            DoubleRecentsViewAnimationUtil.startClickScaleAnim(recentsView, new float[] {1.0f, 0.7f},
                closeAnimation, new float[] {1.0f, 0.0f}, taskView);

            closeAnimation.setDuration(350L);
            closeAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RecentsViewUtil.setRecentsToSingleByJudge();
                }
            });
        } else {
            // Single row replaces the empty set with the adjacent-page animation built by the
            // recents view, then applies the chosen interpolator and the caller's duration.
            closeAnimation = recentsView.createAdjacentPageAnimForTaskLaunch(taskView, openAnimation);
            closeAnimation.setInterpolator(getInterpolator());
            closeAnimation.setDuration(removeLiveTileAnimationDuration);
        }
        return closeAnimation;
    }

    /**
     * 进入双层时初始化动画
     *
     * @param isLiteMode 是否是轻量模式
     * @param shouldCheckTransparentAfter 为false时发送进入最近任务广播并开启振动
     * @param recentsView 最近任务view
     * @param isFourTaskCard 是否是四卡模式
     */
    public static void doInitAnimForDouble(boolean isLiteMode, boolean shouldCheckTransparentAfter,
        RecentsView recentsView, boolean isFourTaskCard) {
        if (recentsView == null) {
            return;
        }
        Logger.info("RecentsViewAnimationUtil ", "init anim for double");

        // The broadcast and vibration flag are applied only when the transparency check is not
        // deferred.
        if (!shouldCheckTransparentAfter) {
            GestureUtil.sendBroadcastToVisual("enter_recent");
            recentsView.setNeedDoVibrator(true);
        }
        // 进入多页时，检测是否需要置于屏幕右侧
        boolean overLeft = isFourTaskCard;
        // Outside lite mode, only the last card's visible rect can change overLeft; with no
        // children it stays equal to isFourTaskCard.
        int taskCount = recentsView.getChildCount();
        if (!isLiteMode) {
            Rect rect = new Rect();
            View taskView;
            for (int index = 0; index < taskCount; index++) {
                taskView = recentsView.getPageAt(index);
                // Shifts each card left by two card widths plus spacing, or four in four-card
                // mode. Example: a width of 300 and spacing of 20 give -640, or -1280. The visible
                // rect is read after the shift.
                taskView.setTranslationX(-(LayoutUtils.getTaskWidth() + recentsView.getPageSpacing()) * (isFourTaskCard ? 4 : 2));
                taskView.getGlobalVisibleRect(rect);
                if (index == taskCount - 1) {
                    // If the last card's visible right edge is still above 0 after the shift,
                    // every card is given the four-width offset.
                    overLeft = rect.right > 0;
                }
            }
            if (overLeft) {
                // 置于屏幕右侧
                for (int index = 0; index < recentsView.getChildCount(); index++) {
                    recentsView.getPageAt(index).setTranslationX(-(LayoutUtils.getTaskWidth()
                        + recentsView.getPageSpacing()) * 4);
                }
            }
        } else {
            setTaskThumbnailView(recentsView, taskCount);
        }
        RecentsViewUtil.setRecentsToMulti(recentsView);
    }

    /**
     * 使任务截图覆盖在页面上
     *
     * @param recentsView 最近任务view
     * @param taskCount 任务数量
     */
    private static void setTaskThumbnailView(RecentsView recentsView, int taskCount) {
        int offsetX = 0;
        // Walks from the last task to the first, placing each thumbnail one screen width further
        // left than the one after it, so the last task lands at x 0 relative to the scroll.
        for (int index = taskCount - 1; index >= 0; index--) {
            TaskView taskView = recentsView.getPageAt(index);
            if (taskView == null || taskView.getThumbnail() == null) {
                continue;
            }
            View thumbView = taskView.getThumbnail();
            // The translation cancels the thumbnail's and card's own offsets and adds the scroll,
            // so offsetX becomes a screen coordinate; the 0,0 pivots keep scaling anchored at that
            // corner.
            thumbView.setTranslationX(offsetX - thumbView.getLeft()
                - taskView.getLeft() + recentsView.getScrollX());
            thumbView.setTranslationY(0 - thumbView.getTop() - taskView.getTop());
            thumbView.setPivotX(0);
            thumbView.setPivotY(0);

            float taskWidth = thumbView.getWidth();
            float taskHeight = thumbView.getHeight();
            // A zero size, as before layout, falls back to the standard task size so the scale
            // division below never divides by zero.
            if (Float.compare(taskWidth, 0) == 0) {
                taskWidth = LayoutUtils.getTaskWidth();
            }
            if (Float.compare(taskHeight, 0) == 0) {
                taskHeight = LayoutUtils.getTaskHeight();
            }

            // Scales the thumbnail to span the full screen. Example: a 1080-pixel screen width and
            // a 360-pixel thumbnail give scaleX 3.
            thumbView.setScaleX(recentsView.getScreenSize().x / taskWidth);
            thumbView.setScaleY(recentsView.getScreenSize().y / taskHeight);

            offsetX -= recentsView.getScreenSize().x;
        }
    }

    /**
     * 初始化 ConfigChanged
     *
     * @param recentsView recentsView
     */
    public static void initAnimForConfigChange(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }
        // Only a fold mode change triggers this rebuild: reset to single row, take a fresh
        // calculator, recompute page scrolls, then switch to multi with the flag raised.
        if (FoldDeviceManager.getIsModeChange()) {
            // 模式切换时，最近任务页先恢复单层
            RecentsViewUtil.setRecentsToSingle(recentsView);
            recentsView.setRecentsViewCalInterface(
                RecentsLayoutManager.getRecentsViewCal(recentsView.getContext(), recentsView));
            Rect taskSize = new Rect();
            recentsView.getTaskSize(taskSize);
            // 手动重新计算多页布局
            recentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
            sIsChangingToMulti = true;
            RecentsViewUtil.setRecentsToMulti(recentsView);
            sIsChangingToMulti = false;
        }
    }

    /**
     * 设置动画的目标窗口区域
     *
     * @param recentsView 最近任务view
     * @param tmpClip 缩略图具体信息
     * @param curTaskView 点击的任务动画所影响的任务view
     */
    public static void setRecentsTargetRectF(RecentsView recentsView, ClipAnimationHelper tmpClip,
        TaskView curTaskView) {
        if (recentsView == null || tmpClip == null) {
            return;
        }
        Point screenSize = recentsView.getScreenSize();
        // Set the final window application window size.
        Rect tmpWindowRect = new Rect();
        // Double rows: the target starts as the standard task size and is replaced by the clicked
        // card's running-task rect when one exists; only this path also calls updateTargetRect.
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            // 默认使用卡片的通常大小
            recentsView.getTaskSize(tmpWindowRect);

            if (curTaskView != null) {
                Rect rect = recentsView.getRunningTaskRect(curTaskView);
                if (rect != null) {
                    tmpWindowRect = rect;
                }
                updateMidGridViewsRectMap(curTaskView, tmpClip);
            }

            recentsView.getOrientationHandler().transitionRect(tmpWindowRect, screenSize, false);
            tmpClip.setTargetAppRectF(new RectF(tmpWindowRect));
            tmpClip.updateTargetRect(tmpWindowRect);
        } else {
            // 进入单页时，先更新位置参数再设置目标位置
            recentsView.updateParamsOnly(false);
            recentsView.getTaskViewRect().round(tmpWindowRect);
            recentsView.getOrientationHandler().transitionRect(tmpWindowRect, screenSize, false);
            tmpClip.setTargetAppRectF(new RectF(tmpWindowRect));
        }
    }

    private static void updateMidGridViewsRectMap(TaskView curTaskView, ClipAnimationHelper tmpClip) {
        // Runs only with a thumbnail and in the middle-ground state. The rect map is set now and
        // again on the next render frame, when layout may have changed it.
        if (curTaskView.getThumbnail() != null && MiddleGroundManager.getInstance().isInMiddleGroundState()) {
            tmpClip.setTargetMiddleAppRect(curTaskView.getThumbnail().getMidGridViewsRectMap());
            // 下一帧绘制时再刷新一次
            ViewRootImplCompat viewRootImplCompat = new ViewRootImplCompat(curTaskView);
            viewRootImplCompat.registerRtFrameCallback(frame -> tmpClip.setTargetMiddleAppRect(
                curTaskView.getThumbnail().getMidGridViewsRectMap()));
        }
    }

    /**
     * 是否在更新最近任务为大窗口布局
     *
     * @return 是否在转为大窗口布局
     */
    public static boolean getIsChangingToMulti() {
        return sIsChangingToMulti;
    }
}
