/*
 * Static helpers that wire the launcher's input and state plumbing: an ordered touch-controller
 * array chosen by dock layout and launcher type, a fixed set of three state handlers, and
 * back-button alpha updates through OverviewInteractionState. The back-button path runs from
 * onLauncherStateOrFocusChanged into setConfigurationOfBackButtonAnim, and sIsNeedBackButtonAnim
 * can suppress the animation for exactly one such call. The other methods forward to the swipe
 * shared state, the recents model's memory trimming, or the blur cleanup.
 */
package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.content.Context;
import android.view.MotionEvent;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.drawer.AllAppTouchController;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.globalsearch.GlobalSearchTouchController;
import com.huawei.android.launcher.quickstep.OverviewInteractionState;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.uioverrides.BackButtonAlphaHandler;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TouchController;
import com.huawei.android.launcher.quickstep.views.WorkspaceHandler;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 创建Launcher的触摸控制器和状态处理器
 */
public class UiFactory {
    /**
     * TouchController数量
     */
    private static final int TOUCH_CONTROLLER_SIZE = 4;
    private static final String TAG = "UiFactory ";
    private static final int SHELF_HEIGHT = 270;
    /**
     * One-shot switch: once set to false, the next onLauncherStateOrFocusChanged runs without
     * animation and sets it back to true.
     */
    private static boolean sIsNeedBackButtonAnim = true;

    private UiFactory() {
        // 空构造函数
    }
    /**
     * 创建触摸控制器
     * @param launcher Launcher
     * @return TouchController[]
     */
    public static TouchController[] createTouchControllers(Launcher launcher) {
        // A null launcher yields an empty array, not null.
        if (launcher == null) {
            return new TouchController[0];
        }
        // The size is only an initial capacity; the portrait drawer case ends with 6 controllers
        // (4 + search + drawer) and the vertical dock drawer case with 4.
        List<TouchController> listControllers = new ArrayList<TouchController>(TOUCH_CONTROLLER_SIZE);

        // A vertical dock gets only the landscape states controller and the task view controller;
        // quick switch and the recents interrupt controller exist only in the other layout.
        if (Utilities.isVerticalDock(launcher)) {
            listControllers.add(new LandscapeStatesTouchController(launcher));
            // TaskView滑动切换应用控制器
            listControllers.add(new LauncherTaskViewController(launcher));
        } else {
            // 竖屏状态切换控制器
            listControllers.add(new PortraitStatesTouchController(launcher));
            // TaskView滑动切换应用控制器
            listControllers.add(new LauncherTaskViewController(launcher));
            // 快速切换
            listControllers.add(new QuickSwitchTouchController(launcher));
            // 最近任务界面打断动画的控制器
            listControllers.add(new HwSpringRecentInterruptController(launcher));
        }
        // 控制全局搜索界面的控制器
        listControllers.add(new GlobalSearchTouchController(launcher));

        // 抽屉TouchController
        if (launcher instanceof DrawerLauncher) {
            Logger.info(TAG, "in drawer launcher, add AllAppTouchController");
            listControllers.add(new AllAppTouchController((DrawerLauncher) launcher));
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "createTouchControllers launcher:%s controllers:%s", launcher, listControllers.toString()));
        // The array keeps insertion order: layout-specific controllers first, then global search,
        // then the drawer controller.
        return listControllers.toArray(new TouchController[listControllers.size()]);
    }

    /**
     * 触摸状态处理
     *
     * @param launcher Launcher
     * @return StateHandler[]
     */
    public static LauncherStateManager.StateHandler[] getStateHandler(Launcher launcher) {
        return new LauncherStateManager.StateHandler[]{
            new WorkspaceHandler(),
            new RecentsViewStateController(launcher),
            new BackButtonAlphaHandler(launcher),
        };
    }

    /**
     * Updates the back-button alpha for the current state and focus. It returns with the alpha
     * unchanged while the back-home animation or a gesture is running.
     */
    public static void onLauncherStateOrFocusChanged(Launcher launcher, boolean animate) {
        OverviewInteractionState interactionHelper = OverviewInteractionState.INSTANCE.get(launcher);
        if (interactionHelper == null || launcher == null) {
            Logger.warn(TAG, " Overview interaction state or launcher is null.");
            return;
        }
        // 返回桌面动画或手势移动中时直接返回
        if (LauncherAnimUtils.getBackHomeAnimatioStatus()
                || LauncherAnimUtils.isGestureMoving()) {
            return;
        }

        // The button hides only when the state asks for it, the launcher has been resumed and no
        // floating view is open.
        boolean shouldHide = launcher.getStateManager().getState().isHideBackButton()
                && launcher.hasBeenResumed();
        if (shouldHide) {
            if (AbstractFloatingView.getTopOpenView(launcher) == null) {
                shouldHide = true;
            } else {
                shouldHide = false;
            }
        }

        // Example: with animate true and the flag false, needAnim is false for this call and the
        // flag returns to true, so the next call animates again.
        boolean needAnim = animate && sIsNeedBackButtonAnim;
        if (!sIsNeedBackButtonAnim) {
            sIsNeedBackButtonAnim = true;
        }
        // Alpha is 0 when hidden and 1 when shown.
        setConfigurationOfBackButtonAnim(launcher, needAnim, shouldHide ? 0 : 1);
    }

    /**
     * 设置配置好后退键的动画
     *
     * @param launcher Launcher
     * @param animate boolean true代表需要执行动画false代表不用执行动画
     * @param alpha 目标透明度
     */
    public static void setConfigurationOfBackButtonAnim(Launcher launcher, boolean animate, float alpha) {
        OverviewInteractionState interactionHelper = OverviewInteractionState.INSTANCE.get(launcher);
        if (interactionHelper == null || launcher == null) {
            Logger.warn(TAG, " Overview interaction state or launcher is null.");
            return;
        }
        interactionHelper.setBackButtonAlpha(alpha, animate);
    }

    /**
     * 处理后退键背景
     */
    public static void processBackButtonBackGround() {
        // Hides the back button, without animation, only when the launcher is the last one
        // resumed; with no launcher it does nothing.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // 只有launcher界面回到最顶层时,后退键背景进行隐藏
        if (launcher.isLastResumedLauncher()) {
            setConfigurationOfBackButtonAnim(launcher, false, 0f);
        }
    }

    /**
     * 重置Overview执行的动画和背景
     * @param launcher 桌面主体
     */
    public static void resetOverview(Launcher launcher){
        RecentsAnimUtils.cleanBlurAnimAndBackground(launcher);
    }

    public static void clearSwipeSharedState(boolean finishAnimation) {
        TouchInteractionService.getSwipeSharedState().clearAllState(finishAnimation);
    }

    /**
     * 移除等待中的inputConsumer
     */
    public static void disableLastInputConsumer() {
        TouchInteractionService.getSwipeSharedState().disableLastInputConsumer();
    }

    public static void onTrimMemory(Context context, int level) {
        // Skips trimming when no recents model is available for this context.
        RecentsModel recentsModel = RecentsModel.INSTANCE.get(context);
        if (recentsModel != null) {
            recentsModel.onTrimMemory(level);
        }
    }

    /**
     * 设置是否需要进行返回键透明度动画
     *
     * @param isNeedBackButtonAnim 是否需要进行返回键透明度动画
     */
    public static void setIsNeedBackButtonAnim(boolean isNeedBackButtonAnim) {
        sIsNeedBackButtonAnim = isNeedBackButtonAnim;
    }

    /**
     * Launcher TaskView滑动手势
     */
    private static class LauncherTaskViewController extends TaskViewTouchController<Launcher> {
        LauncherTaskViewController(Launcher launcher) {
            super(launcher);
        }

        @Override
        protected boolean isRecentsInteractive() {
            // True only when the activity is a Launcher currently in OVERVIEW.
            BaseDraggingActivity activity = mBaseActivity;
            if (activity instanceof Launcher) {
                return ((Launcher) activity).isInState(LauncherState.OVERVIEW);
            }
            return false;
        }

        @Override
        protected boolean canInterceptTouch(MotionEvent ev) {
            // All three checks must pass; evaluation stops at the first that fails, so the task
            // view and header checks run only after the base check allows the touch.
            return super.canInterceptTouch(ev) && isTaskViewTouchable(ev) && isLocalTaskExceptHeader(ev);
        }

    }
}
