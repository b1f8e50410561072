/*
 * Drives the PC recents view as the launcher moves between the normal and overview states, acting
 * as a StateHandler for PcLauncherStateManager. setState applies a state at once: it sets scale,
 * translation and content alpha. It then either resets and shows the task views with the clear-all
 * button, or hides the view and clears the blur. setStateWithAnimation instead adds animators and
 * finish runnables to an AnimatorSetBuilder, first letting the target state handle everything
 * itself. Otherwise it fades content in for overview, or runs the exit and blur-out for normal.
 * The views are looked up once in the constructor, and the public entry points check mRecentsView
 * before use.
 */
package com.huawei.android.launcher.productive.rencent.utils.uioverrides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.util.FloatProperty;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.productive.rencent.views.PcLauncherRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.quickstep.LowPerfAnimationContainer;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.Objects;

/**
 * PcRecentsViewStateController
 *
 */
@TargetApi(26)
public class PcRecentsViewStateController implements PcLauncherStateManager.StateHandler {
    /**
     * Cast from the container's recent overview panel. It stays null when the constructor received
     * a null container.
     */
    protected PcLauncherRecentsView mRecentsView;

    /**
     * 清除全部按钮
     */
    private View mRecentClear;

    /**
     * pc模式的桌面
     */
    protected PcHomeLauncher mLauncher;

    /**
     * 构造函数
     *
     * @param pcRecentsViewContainer pcRecentsViewContainer pcRecentsViewContainer
     */
    public PcRecentsViewStateController(PcHomeLauncher pcRecentsViewContainer) {
        // Returning early leaves all three fields null, which turns setState and
        // setStateWithAnimation into no-ops.
        if (pcRecentsViewContainer == null) {
            Logger.warn("PcRecentsViewStateController", "PcRecentsViewStateController input param is null.");
            return;
        }

        mLauncher = pcRecentsViewContainer;
        // The cast requires the panel to be a PcLauncherRecentsView; any other type throws
        // ClassCastException here.
        mRecentsView = (PcLauncherRecentsView) mLauncher.getRecentOverviewPanel();
        mRecentClear = mLauncher.getRecentClearView();
    }

    /**
     * setState
     *
     * @param state state
     */
    @Override
    public void setState(PcLauncherState state) {
        if (mRecentsView == null) {
            Logger.warn("PcRecentsViewStateController mRecentsView is null, setState state = " + state);
            return;
        }
        // Logs the view's state before anything changes, so the log shows what the transition
        // started from.
        Logger.dbg("PcRecentsViewStateController setState state =" + state
                + ",childrenCount =" + ((ViewGroup) mRecentsView).getChildCount()
                + ",contentAlpha:" + ((PcRecentsView) mRecentsView).getContentAlpha()
                + ",alpha:" + ((ViewGroup) mRecentsView).getAlpha()
                + ",Visibility:" + ((ViewGroup) mRecentsView).getVisibility());
        // 调用基类
        setStateSuper(state);
        // NORMAL keeps its current fullscreen progress. Every other state takes its value from the
        // state object.
        if (state != PcLauncherState.NORMAL) {
            ((PcRecentsView) mRecentsView).setFullscreenProgress(state.getOverviewFullscreenProgress());
        }
        // Only overview UI states and NORMAL get further handling. Any other state stops after the
        // alpha and progress updates.
        boolean overviewUi = state.isOverviewUi();
        if (overviewUi) {
            processStateForOverView(state);
        } else if (state == PcLauncherState.NORMAL) {
            processStateForNormal();
        }
    }

    /**
     * 设置状态基类调用
     *
     * @param state 待切换状态
     */
    public void setStateSuper(PcLauncherState state) {
        // Every non-NORMAL state resets the view to scale 1 and translation 0. The RTL negation
        // mirrors the translation, which has no effect on 0.
        if (state != PcLauncherState.NORMAL && mRecentsView != null) {
            PcLauncherState.ScaleAndTranslation scaleAndTranslation =
                    new PcLauncherState.ScaleAndTranslation(1f, 0f, 0f);
            float translation = scaleAndTranslation.getTranslationX();
            int direction = ((ViewGroup) mRecentsView).getLayoutDirection();
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                translation = -translation;
            }
            PcLauncherAnimUtils.SCALE_PROPERTY.set(mRecentsView, scaleAndTranslation.getScale());
            ((ViewGroup) mRecentsView).setTranslationX(translation);
        }
        // Content alpha becomes 1 for overview UI states and 0 for all others, NORMAL included.
        getContentAlphaProperty().set(mRecentsView, state.isOverviewUi() ? 1f : 0f);
    }

    private void processStateForOverView(PcLauncherState state) {
        // isReset is true only when low-performance animation is needed, gesture navigation is on,
        // and the app-to-recents animation has finished. In that case the task views keep their
        // current visuals.
        boolean isReset = LowPerfAnimationHelper.needLowPerfAnimation() && GestureUtil.isGestureNav()
            && LowPerfAnimationContainer.getInstance().isAppToRecentAnimationDone();
        if (isReset) {
            Logger.info("PcRecentsViewStateController", "low performance animation finish, no need to reset task view");
        } else {
            // Quick switch refreshes the empty message and does a full reset. Otherwise a
            // configuration change gets the full reset, and any other case gets the reset with
            // false.
            if (RecentsAnimUtils.isNeedQuickSwitch()) {
                ((PcRecentsView) mRecentsView).updateEmptyMessage();
                ((PcRecentsView) mRecentsView).resetTaskVisuals();
            } else {
                if (mLauncher.isConfigChanging()) {
                    ((PcRecentsView) mRecentsView).resetTaskVisuals();
                } else {
                    ((PcRecentsView) mRecentsView).resetTaskVisuals(false);
                }
            }
        }
        ((PcRecentsView) mRecentsView).setAlpha(1f);
        // The clear-all button shows only when at least one task view exists.
        boolean hasChild = ((ViewGroup) mRecentsView).getChildCount() > 0;
        mRecentClear.setVisibility(hasChild ? View.VISIBLE : View.GONE);
        // Bringing the recents view forward first and the button second keeps the button drawn
        // above the recents view.
        mRecentsView.bringToFront();
        mRecentClear.bringToFront();
        Logger.info("PcRecentsViewStateController setState overviewUI mRecentsView visbile : "
                    + (((ViewGroup) mRecentsView).getVisibility() == View.VISIBLE)
                    + " bg is null : " + (((FrameLayout) mLauncher.getDragLayer()).getBackground() == null));
        ((PcRecentsView) mRecentsView).loadVisibleTaskData(true);
    }

    /**
     * A view that is still visible has its content alpha and visibility cut at once rather than
     * faded.
     */
    private void processStateForNormal() {
        if (((ViewGroup) mRecentsView).getVisibility() == View.VISIBLE) {
            ((PcRecentsView) mRecentsView).setContentAlpha(0, true);
            ((PcRecentsView) mRecentsView).setVisibility(View.INVISIBLE);
            // The element animation is cancelled only when isShouldCancelFadeAnim reports that
            // this was not a home gesture ending on the last task.
            if (isShouldCancelFadeAnim()) {
                mLauncher.getStateManager().cancelStateElementAnimation(1);
            }
            Logger.info("PcRecentsViewStateController",
                    "goto normal,but recentsView also is Visibility,set InVisibility!");
        }
        // Runs whether or not the view was visible, so reaching NORMAL always hides the button and
        // clears the blur.
        mRecentClear.setVisibility(View.GONE);
        PcRecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);

    }

    /**
     * Returns false only when the gesture ended at HOME and the running task view is the last
     * child. Example: with 5 children, running task at index 4 and target HOME gives false. Index
     * 2, no running task (-1), or any other target gives true.
     */
    private boolean isShouldCancelFadeAnim() {
        boolean haveCancel = false;
        PcTaskView runningTaskView = ((PcRecentsView) mRecentsView).getRunningTaskView();
        int lastTaskViewNum = -1;
        if (runningTaskView != null) {
            lastTaskViewNum = ((ViewGroup) mRecentsView).indexOfChild(runningTaskView);
        }
        GestureEndTarget endTarget = PcLauncherAnimUtils.getGestureEndTarget();
        //手势终点不是桌面，或没有运行中的任务，或运行中的任务不是最后一个时，取消淡出动画
        haveCancel = (endTarget != GestureEndTarget.HOME) || lastTaskViewNum != ((ViewGroup) mRecentsView).getChildCount()
                - 1 || lastTaskViewNum == -1;
        return haveCancel;
    }

    /**
     * setStateWithAnimation
     *
     * @param toState       toState
     * @param setter        setter
     * @param configBuilder configBuilder
     */
    @Override
    public void setStateWithAnimation(PcLauncherState toState, AnimatorSetBuilder setter,
            PcLauncherStateManager.AnimationConfig configBuilder) {
        // A null argument or a missing recents view adds nothing to the builder.
        if (toState == null || setter == null || configBuilder == null
                || this.mRecentsView == null) {
            return;
        }
        Logger.info("PcRecentsViewStateController", "setStateWithAnimation toState:" + toState);
        // Override状态下处理属性动画
        if (toState.processStateInRecentAnimation(setter, configBuilder)) {
            return;
        }
        // 动画组装类处理属性动画
        PropertySetter propertySetter = !toState.isOverviewUi() && ((PcRecentsView) mRecentsView).isShowEmptyMessage()
                ? PropertySetter.NO_ANIM_PROPERTY_SETTER : configBuilder.getProperSetter(setter);
        if (Settings.isEnhancedLiteDevice()) {
            // 增强lite设备上直接设置透明度，不做动画
            if (toState.isOverviewUi()) {
                PcRecentsView launcherRecentsView = mRecentsView;
                PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(launcherRecentsView,
                        PcRecentsView.CONTENT_ALPHA, 1, Interpolators.AGGRESSIVE_EASE_IN_OUT);
            }
        } else {
            // Only overview targets get a content alpha animation to 1 here. Other targets get no
            // alpha change in this block.
            if (toState.isOverviewUi()) {
                PcRecentsView launcherRecentsView = mRecentsView;
                propertySetter.setFloat(launcherRecentsView, PcRecentsView.CONTENT_ALPHA, 1,
                        Interpolators.AGGRESSIVE_EASE_IN_OUT);
            }
        }
        //非OverviewUi状态下在所有动画播放完毕后重置RecentsView尺寸
        if (!toState.isOverviewUi()) {
            // The size reset runs only after every animation in the builder has finished, so the
            // view keeps its size during the exit.
            PcLauncherRecentsView recentsView = mRecentsView;
            Objects.requireNonNull(recentsView);
            setter.addOnFinishRunnable(recentsView::resetViewSize);
        }

        // Acts only when the target is NORMAL.
        dealGoNormalState(toState, setter);

        // 进入概览状态时处理任务动画
        if (toState.isOverviewUi()) {
            processStateForOverviewUi(toState, setter, configBuilder);
        }
    }

    private void dealGoNormalState(PcLauncherState toState, AnimatorSetBuilder setter) {
        if (toState == PcLauncherState.NORMAL) {
            boolean isShowEmptyMessage = ((PcRecentsView) mRecentsView).isShowEmptyMessage();
            // While the empty message shows, the view is hidden at once instead of taking part in
            // the exit animation.
            if (isShowEmptyMessage) {
                setRecentsViewInvisible(toState);
            }
            mRecentsView.doExitOverViewStateAnim(setter, mLauncher);
            // The blur-out animates only when the drag layer has a background, the view is still
            // visible, and the device is not enhanced lite. Otherwise the blur and background are
            // cleared immediately.
            final boolean showClose = ((FrameLayout) mLauncher.getDragLayer()).getBackground() != null
                    && ((ViewGroup) mRecentsView).getVisibility() == View.VISIBLE && !Settings.isEnhancedLiteDevice();
            if (showClose) {
                mRecentsView.doBlurOutAnim(100, Curves.LINEAR);
            } else {
                PcRecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
            }
            if (((ViewGroup) mRecentsView).getVisibility() != View.VISIBLE) {
                PcRecentsAnimUtils.cleanBlurAnimAndBackground(mLauncher);
            }
        }
    }

    private void processStateForOverviewUi(PcLauncherState toState, AnimatorSetBuilder setter,
            PcLauncherStateManager.AnimationConfig configBuilder) {

        // Task data is loaded before the state's own entry animation, so the animated views have
        // content.
        mRecentsView.loadVisibleTaskData(true);
        // When animation is requested, the view starts transparent and the drag layer blur cache
        // is prepared before the blur animation starts. The blur's third argument is true only for
        // a non-three-key entry with at least one task.
        if (toState.isShouldDoAnimation()) {
            ((PcRecentsView) mRecentsView).setAlpha(0f);
            PcUtilities.getBlurDraglayerCache(mLauncher);

            boolean isFromThreeKeyNavigation = toState.getFromThreeKeyNavigation();
            ((PcRecentsView) mRecentsView).doBlurAnim(mLauncher, true, !isFromThreeKeyNavigation && ((ViewGroup) mRecentsView).getChildCount() > 0, null);
        }
        // 调用子类重写doAnimationForRecentsView，做特定动画
        toState.doAnimationForRecentsView(mRecentsView);
        // The one-shot flags are cleared right after use, so the next entry uses defaults unless
        // the caller sets them again.
        toState.setFromThreeKeyNavigation(false);
        if (toState instanceof PcOverviewState) {
            ((PcOverviewState) toState).setFromNegativeScreen(false);
        }
        toState.setDoAnimation(false);

        // This 0-to-1 animator only supplies timing. Each frame reloads visible task data, and its
        // start hook calls onStateEnabled, so both follow the builder's schedule.
        ValueAnimator interpolator = ValueAnimator.ofFloat(0, 1f);
        interpolator.addUpdateListener(valueAnimator -> ((PcRecentsView) mRecentsView).loadVisibleTaskData(false));

        interpolator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 动画开启后做跳转状态处理
                toState.onStateEnabled(mLauncher);
            }
        });
        // Uses the duration configured for this transition.
        interpolator.setDuration(configBuilder.getDuration());
        setter.play(interpolator);
        ((PcRecentsView) mRecentsView).setAlpha(1f);
        ((PcRecentsView) mRecentsView).setVisibility(View.VISIBLE);
        // Same order as processStateForOverView: the clear button ends up above the recents view
        // and shows only when tasks exist.
        mRecentsView.bringToFront();
        mRecentClear.bringToFront();
        boolean hasChild = ((ViewGroup) mRecentsView).getChildCount() > 0;

        mRecentClear.setVisibility(hasChild ? View.VISIBLE : View.GONE);
    }

    /**
     * FloatProperty
     *
     * @return FloatProperty
     */
    FloatProperty<PcRecentsView> getContentAlphaProperty() {
        // setStateSuper writes content alpha through this property.
        return PcRecentsView.CONTENT_ALPHA;
    }

    /**
     * setRecentsViewInvisible
     *
     * @param nowToState 当前状态
     */
    @Override
    public void setRecentsViewInvisible(PcLauncherState nowToState) {
        // 如果目标状态不是recent状态，不用动画直接隐藏recentView
        if (mRecentsView != null && nowToState != null && !nowToState.isOverviewUi()) {
            ((PcRecentsView) mRecentsView).setContentAlpha(0, true);
            ((PcRecentsView) mRecentsView).setVisibility(View.INVISIBLE);
        }
    }
}
