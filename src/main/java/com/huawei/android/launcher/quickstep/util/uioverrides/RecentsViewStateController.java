/*
 * Drives the recents view when the launcher changes state, either at once or through an animator
 * set. setState is the instant path: after the base class applies the state, overview-type states
 * reset task visuals, show the task children, raise the recents view and the clear view, start the
 * blur and load visible task data, while NORMAL hides the view and clears the blur background.
 * setStateWithAnimation is the animated path: it fades content alpha in for overview-type states,
 * queues a visual reset for other targets, runs exit and blur-out handling for NORMAL, and for
 * overview-type states adds an animator that keeps loading visible task data during the
 * transition. Both paths do nothing when the recents view is null.
 */
package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.util.FloatProperty;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.LowPerfAnimationContainer;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

/**
 * Provides for LauncherRecentsView
 */
@TargetApi(26)
public class RecentsViewStateController extends BaseRecentsViewStateController<LauncherRecentsView> {
    private static final String TAG = "RecentsViewStateController";

    // 毛玻璃动画消失时长
    private static final int BLUR_OUT_DURATION = 100;

    /**
     * View taken from the launcher once, at construction; it is raised after the recents view so
     * it ends up drawn above it.
     */
    private final View mRecentClear;

    public RecentsViewStateController(Launcher launcher) {
        super(launcher);
        mRecentClear = launcher.getRecentClearView();
    }

    @Override
    public void setState(LauncherState state) {
        // The guard also skips super.setState, so with no recents view the base class never sees
        // this state.
        if (mRecentsView == null) {
            Logger.warn(TAG, " mRecentsView is null, setState state = " + state);
            return;
        }
        Logger.dbg(TAG, " setState state =" + state
            + ",childrenCount =" + mRecentsView.getChildCount()
            + ",contentAlpha:" + mRecentsView.getContentAlpha()
            + ",alpha:" + mRecentsView.getAlpha()
            + ",Visibility:" + mRecentsView.getVisibility());
        super.setState(state);
        // 非NORMAL状态下同步设置全屏进度
        if (state != LauncherState.NORMAL) {
            mRecentsView.setFullscreenProgress(state.getOverviewFullscreenProgress());
        }
        // 处理在overviewUI的情况
        if (state.isOverviewUi()) {
            processStateForOverView(state);
        } else if (state == LauncherState.NORMAL) {
            processStateForNormal();
        }
    }

    /**
     * Picks how task visuals are reset: a finished low-performance app-to-recents animation under
     * gesture navigation skips the reset; quick switch refreshes the empty message and resets with
     * visible false; a configuration change resets with false; any other case resets with true.
     */
    private void processStateForOverView(LauncherState state) {
        if (LowPerfAnimationHelper.needLowPerfAnimation() && GestureUtil.isGestureNav() &&
                LowPerfAnimationContainer.getInstance().isAppToRecentAnimationDone()) {
            Logger.info(TAG, "low performance animation finish, no need to reset task view");
        } else if (RecentsAnimUtils.isNeedQuickSwitch()) {
            mRecentsView.updateEmptyMessage();
            resetTaskVisuals(state, false);
        } else if (mLauncher.isConfigChanging()) {
            resetTaskVisuals(state, false);
        } else  {
            resetTaskVisuals(state, true);
        }
        // 忽略最近任务可见性的状态不设置recentsView的alpha
        if (!state.isIgnoreRecentVisible()) {
            mRecentsView.setAlpha(1f);
        }
        // 横屏或方向未变化且不是BACKGROUND_APP、QUICK_SWITCH时显示最近任务子视图
        TaskViewUtils.changeRecentViewChildVisibility(
            (DisplayRotationListener.isLandscape()
                || mLauncher.getLastOrientation() == DisplayRotationListener.getCurrentOrientation())
                && state != LauncherState.BACKGROUND_APP && state != LauncherState.QUICK_SWITCH);
        // 设置层级关系
        mRecentsView.bringToFront();
        // Raised after the recents view, so the clear view stays on top of it.
        mRecentClear.bringToFront();
        Logger.info(TAG, " setState overviewUI mRecentsView visbile : "
                + (mRecentsView.getVisibility() == View.VISIBLE) + " bg is null : "
                + (mLauncher.getDragLayer().getBackground() == null));

        // 设置添加毛玻璃效果
        if (mRecentsView.getVisibility() == View.VISIBLE
                && mLauncher.getDragLayer().getBackground() == null
                && (state != LauncherState.BACKGROUND_APP || mRecentsView.getChildCount() <= 0)) {
            if (LowPerfAnimationHelper.needLowPerfAnimation()) {
                // On low-performance devices the blur is applied directly, posted to the main
                // thread, instead of animated.
                Executors.MAIN_EXECUTOR.post(() -> mRecentsView.doBlurDirect(mLauncher, true, false));
            } else {
                mRecentsView.doBlurAnim(true, false, null);
            }
        }

        // 加载可见的任务数据
        mRecentsView.loadVisibleTaskData(true);

        // BACKGROUND_APP或QUICK_SWITCH状态下隐藏任务头部
        if (state == LauncherState.BACKGROUND_APP || state == LauncherState.QUICK_SWITCH) {
            mRecentsView.hideTaskHeader();
        }
    }

    /**
     * 非忽略最近任务可见性的状态下重置任务视图
     * @param state
     * @param visible
     */
    private void resetTaskVisuals(LauncherState state, boolean visible) {
        // States that ignore recents visibility leave the task views exactly as they are.
        if (!state.isIgnoreRecentVisible()) {
            mRecentsView.resetTaskVisuals(visible);
        } else {
            Logger.info(TAG, "resetTaskVisuals ignore");
        }
    }

    /**
     * Safety net for reaching NORMAL while the recents view is still visible: content alpha goes
     * to 0 before the view turns INVISIBLE, and the blur background is cleared in every case.
     */
    private void processStateForNormal() {
        // 设置recentsView为不可见
        if (mRecentsView.getVisibility() == View.VISIBLE) {
            mRecentsView.setContentAlpha(0f, true);
            mRecentsView.setVisibility(View.INVISIBLE);
            if (isShouldCancelFadeAnim()) {
                // 取消淡入淡出动画
                mLauncher.getStateManager().cancelStateElementAnimation(1);
            }
            Logger.info(TAG, "goto normal,but recentsView also is Visibility,set InVisibility!");
        }
        // 隐藏最近任务子视图并清除毛玻璃背景
        TaskViewUtils.changeRecentViewChildVisibility(false);
        RecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
    }

    /**
     * True unless the gesture ended at HOME and the running task view is the last child. With 5
     * children and the running task at index 4 ending at HOME, the result is false and the fade is
     * kept; at index 2 it is true. With no running task, runningTask stays -1; on an empty view
     * childCount - 1 is also -1, but the third clause still makes it true.
     */
    private boolean isShouldCancelFadeAnim() {
        TaskView taskView = mRecentsView.getRunningTaskView();
        int runningTask = -1;
        if (taskView != null) {
            runningTask = mRecentsView.indexOfChild(taskView);
        }

        return LauncherAnimUtils.getGestureEndTarget() != GestureEndTarget.HOME
            || runningTask != mRecentsView.getChildCount() - 1
            || runningTask == -1;
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
        LauncherStateManager.AnimationConfig config) {
        // Any null argument or missing recents view turns the call into a no-op.
        if (toState == null || builder == null || config == null || mRecentsView == null) {
            return;
        }

        // Going from QUICK_SWITCH to NORMAL adds nothing to the builder here.
        if (mLauncher.isInState(LauncherState.QUICK_SWITCH) && toState == LauncherState.NORMAL) {
            Logger.info(TAG, "setStateWithAnimation isInState QUICK_SWITCH and toState is NORMAL");
            return;
        }

        Logger.info(TAG, "setStateWithAnimation toState:" + toState);
        // When the state handles the recents animation itself and returns true, none of the steps
        // below run.
        boolean disableRestore = toState.processStateInRecentAnimation(builder, config);
        if (disableRestore) {
            return;
        }

        // QUICK_SWITCH must be visible before the base class builds its animation, and the method
        // then continues with the shared steps.
        if (toState == LauncherState.QUICK_SWITCH) {
            mRecentsView.setVisibility(View.VISIBLE);
            super.setStateWithAnimationInternal(toState, builder, config);
        }

        // Non-overview targets that show the empty message get the no-animation setter, so their
        // changes apply at once.
        PropertySetter setter =
            toState.isOverviewUi() || !mRecentsView.isShowEmptyMessage() ? config.getProperSetter(builder)
                : PropertySetter.NO_ANIM_PROPERTY_SETTER;

        // 设置recentsView的alpha动画
        if (Settings.isEnhancedLiteDevice()) {
            // 精简设备不执行动画，直接设置alpha
            if(toState.isOverviewUi()) {
                // Lite devices jump straight to full content alpha instead of fading.
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(
                    mRecentsView, RecentsView.CONTENT_ALPHA, 1f, Interpolators.AGGRESSIVE_EASE_IN_OUT);
            }
        } else if (toState.isOverviewUi()) {
            setter.setFloat(mRecentsView, RecentsView.CONTENT_ALPHA, 1f, Interpolators.AGGRESSIVE_EASE_IN_OUT);
        }
        // 在goto normalUi时将回调函数添加到builder中
        if (!toState.isOverviewUi()) {
            // 把resetTaskVisuals()添加到OnFinishRunnable队列中，动画结束后调用
            builder.addOnFinishRunnable(mRecentsView::resetTaskVisuals);
        }
        // Only acts when the target is NORMAL.
        dealGoNormalState(toState, builder);
        // 执行回到overViewUI的动画
        if (toState.isOverviewUi()) {
            processStateForOverviewUi(toState, builder, config);
        }
    }


    /**
     * For NORMAL: hides the view at once when it shows the empty message, clears the overview
     * scroll status and adds the exit animation to the builder. The blur then fades out over
     * BLUR_OUT_DURATION (100 ms, linear) when a background exists or recents blur is supported and
     * the view is still visible; lite devices clear it at once, and every other case clears it
     * directly.
     */
    private void dealGoNormalState(LauncherState toState, AnimatorSetBuilder builder) {
        if (toState == LauncherState.NORMAL) {
            if (mRecentsView.isShowEmptyMessage()) {
                setRecentsViewInvisible(toState);
            }
            LauncherAnimUtils.setOverViewScrollStatus(false);
            mRecentsView.doExitOverViewStateAnim(builder, mLauncher);
            // 毛玻璃效果进行淡出动画
            if ((mLauncher.getDragLayer().getBackground() != null || UnifiedBlurUtils.isSupportRecentBlur())
                    && mRecentsView.getVisibility() == View.VISIBLE) {
                // 精简设备直接清除毛玻璃背景，不执行淡出动画
                if (Settings.isEnhancedLiteDevice()) {
                    RecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
                } else {
                    Executors.MAIN_EXECUTOR.execute(() -> mRecentsView.doBlurOutAnim(BLUR_OUT_DURATION, Curves.LINEAR));
                }
            } else {
                RecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
            }
            // Covers a view hidden earlier in this method, such as by setRecentsViewInvisible, so
            // no blur background is left behind it.
            if (mRecentsView.getVisibility() != View.VISIBLE) {
                RecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
            }
        }
    }

    /**
     * Builds the animated entry into an overview-type state. When the state asks for animation,
     * the drag-layer blur cache is dropped and captured again while the recents view is at alpha
     * 0, then the blur animation starts; its apply step is needed only when not entering from
     * three-key navigation and tasks exist. Failures in the capture are logged and the entry goes
     * on.
     */
    private void processStateForOverviewUi(final LauncherState toState, AnimatorSetBuilder builder,
            LauncherStateManager.AnimationConfig config) {
        RecentsView recentsView = mRecentsView;
        ((LauncherRecentsView)recentsView).loadVisibleTaskData(true);

        // 只有需要执行动画时才执行下方动画
        if (toState.isShouldDoAnimation()) {
            // 先指定getBlurDraglayerCache不能使用cache中的bitmap
            Utilities.recycleBlurDraglayerCache();
            try {
                // 直接先把recentsView隐藏，再去指定getBlurDraglayerCache
                mRecentsView.setAlpha(0f);
                Utilities.getBlurDraglayerCache(mLauncher);
            } catch (java.lang.Exception e) {
                Logger.err(TAG, " getBlurDraglayerCache throw error");
            }
            // Read before the flag is cleared below, since the blur setup depends on it.
            boolean fromThreeKeyNavi = toState.getFromThreeKeyNavigation();
            if (Utilities.isPad() && RecentsLayoutManager.isDeviceSupportDouble()) {
                Utilities.startEAS(4416);
            }
            // 添加毛玻璃动画
            mRecentsView.doBlurAnim(true, // intoOverView
                !fromThreeKeyNavi && mRecentsView.getChildCount() > 0, // needBlurApply
                null);
        }
        // 从Normal到Overview进行动画插入
        toState.doAnimationForRecentsView((RecentsView) mRecentsView);

        // 如果是三键重置flag
        toState.setFromThreeKeyNavigation(false);
        // 重置从负一屏进入的flag
        if (toState instanceof OverviewState) {
            ((OverviewState) toState).setFromNegativeScreen(false);
        }
        // 设置完动画后重置是否需要执行动画标志为false
        toState.setDoAnimation(false);

        // 动画过程中持续加载可见的任务数据
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // The 0 to 1 values are unused: the animator only reloads visible task data each frame and
        // calls onStateEnabled when it starts, lasting as long as the config duration inside the
        // same builder.
        animator.addUpdateListener(animation -> mRecentsView.loadVisibleTaskData(false));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 动画开始时通知状态已启用
                toState.onStateEnabled(mLauncher);
            }
        });
        animator.setDuration(config.getDuration());
        builder.play(animator);
        // 把recentsView设为可见
        mRecentsView.setAlpha(1f);
        mRecentsView.setVisibility(View.VISIBLE);
        mRecentsView.bringToFront();
        // 显示包裹最近任务view的容器
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            // With soft-light animation supported, child visibility of the task container is left
            // unchanged.
            return;
        }
        TaskViewUtils.changeRecentViewChildVisibility(toState != LauncherState.QUICK_SWITCH);
    }

    @Override
    FloatProperty<RecentsView> getContentAlphaProperty() {
        return RecentsView.CONTENT_ALPHA;
    }

    /**
     * 在离开overview或无overviewUI设置recentsView和背景为invisible
     * @param toState
     */
    @Override
    public void setRecentsViewInvisible(LauncherState toState) {
        // Does nothing for a null state or an overview-type state, so the view is hidden only when
        // leaving overview.
        if (mRecentsView != null && toState != null && !toState.isOverviewUi()) {
            mRecentsView.setContentAlpha(0f, true);
            mRecentsView.setVisibility(View.INVISIBLE);
        }
    }
}
