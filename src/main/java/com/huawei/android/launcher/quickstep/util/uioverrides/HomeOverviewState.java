/*
 * Runs the home-to-recents gesture. An enter animator first shrinks the workspace by elapsed time.
 * On the first frame where TouchInteractionService reports the gesture committed to overview, it
 * starts a fade-in set that blurs the background and slides recent task cards in. Later enter
 * frames reshape background and recents scale from curves anchored at mFadeInValue, the enter
 * progress saved when the fade-in ended. processStateOutRecentAnimation then blurs out and scales
 * and translates the recents toward OVERVIEW or NORMAL, reporting through its callback. reset()
 * clears the shared fields before each enter, and the recent blur, overview blur and spring switch
 * settings pick the branches.
 */
package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.BlurWithIconDrawable;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedViewTouchTracker;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSearchSheet;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.WorkspaceStateTransitionAnimation;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

public class HomeOverviewState extends BackgroundAppState {
    /**
     * Floor of the workspace shrink during the enter animation and the value reported by
     * getWorkspaceScaleAndTranslation; 0.8 when recent blur is supported, else 0.9.
     */
    private static final float WORKSPACE_SCALE = UnifiedBlurUtils.isSupportRecentBlur() ? 0.8f : 0.9f;
    private static final float WORKSPACE_ALPHA = 1f;
    /**
     * overview overlay 缩放开始值
     */
    private static final float OVERVIEW_SCALE_START = 1f;
    /**
     * overview overlay 缩放结束值
     */
    private static final float OVERVIEW_SCALE_END = 0.85f;
    /**
     * 图标放大值
     */
    private static final float ICON_SCALE_START = 1f;
    /**
     * 图标放大时的进度
     */
    private static final float SCALE_PROGRESS = 0.4f;
    /**
     * 放大的基准值
     */
    private static final float SLID_BASELINE = 500;
    /**
     * 放大值
     */
    private static final float SLID_SCALE = 0.7f;
    /**
     * Reported by getVerticalProgress as this state's vertical progress.
     */
    private static final float VERTICAL_PROGRESS_END = 0.9f;
    /**
     * Shortest exit duration from getResetDuration, used when the recents view is missing, for
     * targets other than OVERVIEW and NORMAL, and for a NORMAL exit with no rightward drag.
     */
    private static final int RESET_DURATION_MIN = 200;
    /**
     * Length of the fade-in blur animator and of the task card entry animation.
     */
    private static final long FADE_IN_DURATION = 300L;
    /**
     * Exit set duration applied under the spring switch.
     */
    private static final long LOOSE_DURATION = 600L;
    /**
     * Longest exit duration, used in getResetDuration for drags outside the ranges that are
     * scaled.
     */
    private static final int RESET_DURATION_MAX = 300;
    /**
     * Value MotionEvent.findPointerIndex returns when the pointer id is not in the event.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Upper bound on how many task views the entry and exit animations move, counting back from
     * the last child.
     */
    private static final int MAX_TRANSLATION_COUNT = 3;
    /**
     * Used both as the exponent 2 and as the factor 2 in the quadratic of calculateScale.
     */
    private static final int HALF_INT = 2;
    /**
     * Fade-out duration of an empty recents view on its way back to NORMAL.
     */
    private static final int RESET_RECENTS_DURATION_MIN = 150;
    private static final float HALF = 0.5f;
    private static final String TAG = "HomeOverviewState";
    /**
     * Duration of the startRtBlurAnim ramp to 0.2 that opens the fade-in when recent blur is
     * supported.
     */
    private static final int BLUR_START_DURATION = 450;
    /**
     * Fixed exit duration toward OVERVIEW when recent blur is supported.
     */
    private static final int BLUR_MAX_DURATION = 500;
    /**
     * Selectors for getFractionAlpha, getFractionBlur and getFractionScale: the two alpha types
     * pick alpha rules, TYPE_OVERVIEW_SCALE the recents scale curve, TYPE_BLUR_ICON_SCALE the
     * background icon scale and TYPE_BLUR_PROGRESS a blur progress curve.
     */
    private static final int TYPE_BLUR_ALPHA = 1;
    private static final int TYPE_BLUR_ICON_ALPHA = 2;
    private static final int TYPE_OVERVIEW_SCALE = 3;
    private static final int TYPE_BLUR_ICON_SCALE = 4;
    private static final int TYPE_BLUR_PROGRESS = 5;
    private static final boolean IS_DEBUG = PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED;
    /**
     * Drives the whole gesture; each frame dispatches to workspace scaling or post-fade-in
     * scaling, and its animated value is read when the fade-in ends.
     */
    private ValueAnimator mEnterAnimation;
    /**
     * Exit set; while it runs, touch dragging is refused under the spring switch.
     */
    private AnimatorSet mExitAnimation;
    /**
     * Fade-in set; isFadeInFinish treats it as finished only once it exists and is no longer
     * running, so every post-fade-in curve waits for it.
     */
    private AnimatorSet mFadeInSet;
    /**
     * Enter progress (0 to 1) recorded when the fade-in set ended; the curves in getFractionBlur
     * and getFractionScale measure progress from it, so scaling continues from where the fade-in
     * stopped.
     */
    private float mFadeInValue;
    /**
     * Static, so one async blur drawable is shared by all instances; reset() releases and nulls it
     * before any new enter.
     */
    private static UnifiedBlurDrawable mBlurDrawable;
    /**
     * Workspace scale captured at fade-in start, or tracked per frame by updateWorkspaceScale
     * under recent blur; the background curves start from it, and doOriginBlur divides by it when
     * it is positive.
     */
    private float mFadeScaleValue = 1;
    /**
     * Background icon scale reached so far; the exit animation interpolates from it.
     */
    private float mIconScale = 1f;
    /**
     * X of the first pointer at the first handled move, the anchor for mOffsetX.
     */
    private float mLastMotionX;
    /**
     * True until the first handled touch move after reset().
     */
    private boolean mIsFirstMove = true;
    /**
     * When true, the icon scale curve ends at 1, so background icons keep their size.
     */
    private boolean mIsIgnoreScaleIcon = false;
    /**
     * Whether recents had no children; empty recents skip translation and dragging and get an
     * alpha fade on a NORMAL exit.
     */
    private boolean mIsEmptyRecent = false;
    /**
     * Ease-out curve for the recents scale and translation on the way back to NORMAL under the
     * spring switch.
     */
    private Interpolator mRecentOutAnimInterpolator = new CubicBezierInterpolator(0.0f, 0f, 0.2f, 1f);
    /**
     * False when a folder was open at reset(), which zeroes the background icon alpha.
     */
    private boolean mIsShowIcon = true;
    /**
     * Last value of the fade-in blur animator; the exit without recent blur scales blur alpha from
     * it down to 0.
     */
    private float mLastBlurAnimValue = 0f;
    /**
     * Horizontal drag distance from the anchor, applied as recents translation and read by
     * getResetDuration to size the exit.
     */
    private float mOffsetX;
    /**
     * Set once the empty-recents message has been refreshed during this fade-in, so it is
     * refreshed only once per fade-in.
     */
    private boolean mIsShowEmptyMsg = false;
    /**
     * Set on the first enter frame after the gesture committed to overview; gates the fade-in,
     * post-fade-in scaling, the exit animation and, without the spring switch, touch handling.
     */
    private boolean mIsReachEnter;

    public HomeOverviewState(int id) {
        super(id, 13);
    }

    /**
     * Keeps every workspace page fully opaque in this state, with DEACCEL_2 as the page alpha
     * interpolator.
     */
    @Override
    public LauncherState.PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return new LauncherState.PageAlphaProvider(Interpolators.DEACCEL_2) {
            @Override
            public float getPageAlpha(int pageIndex) {
                return WORKSPACE_ALPHA;
            }
        };
    }

    /**
     * Acts only when the launcher's recent overview panel is a RecentsView: resets task visuals,
     * refreshes orientation and resets the rotation pivot for HOME_OVERVIEW.
     */
    @Override
    public void onStateStart() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(launcher.getRecentOverviewPanel() instanceof  RecentsView)) {
            return;
        }
        RecentsView recentsView = (RecentsView)launcher.getRecentOverviewPanel();
        recentsView.resetTaskVisuals();
        recentsView.refreshAndUpdateOrientation(true);
        RotationHelper.resetPivotByRotation(LauncherState.HOME_OVERVIEW);
    }
    /**
     * Each frame loads visible task data and then follows one of two paths. Until the gesture
     * commits to overview, the workspace shrinks by elapsed time, but only while RecentsAnimUtils
     * reports the home-overview state. On the first committed frame the fade-in starts and
     * mIsReachEnter latches; after that, frames drive updateScaleAnimation. The animator always
     * goes into the builder and the method returns true.
     */
    @Override
    public boolean processStateInRecentAnimation(AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
       // reset() has to come before the new animator is created, because it ends and nulls
       // mEnterAnimation and zeroes mFadeInValue.
       reset();
        mEnterAnimation = ValueAnimator.ofFloat(0, 1f);
        mEnterAnimation.addUpdateListener((valueAnimator)-> {
            RecentsView recentViewPanel = getRecentsView();
            if (recentViewPanel != null) {
                    recentViewPanel.loadVisibleTaskData(false);
            }
            float value = (Float)valueAnimator.getAnimatedValue();
            boolean isGoToOverView = TouchInteractionService.isGoToOverView();
            if (IS_DEBUG) {
            Logger.info(TAG, "updateAnim " + this.mIsReachEnter + ",value =" + value + isGoToOverView);
            }
            // The latch makes the fade-in start at most once per enter animation, even though
            // isGoToOverView stays true on later frames.
            if (!this.mIsReachEnter && isGoToOverView) {
                this.fadeInRecentView();
                this.mIsReachEnter = true;
            }
            if (!this.mIsReachEnter) {
                if (recentViewPanel != null && RecentsAnimUtils.isHomeOverviewState()) {
                    this.updateWorkspaceScale(recentViewPanel.getContext());
                }
            } else {
                this.updateScaleAnimation(value);
            }
        });
        mEnterAnimation.addListener(getEnterAnimationListener());
        mEnterAnimation.setDuration(config.getDuration());
        builder.play(mEnterAnimation);
        return true;
    }

    /**
     * On start, records a one-time trace, turns off hat tip child clipping in edit mode, then
     * calls onStateEnabled; the end callback only logs.
     */
    private AnimatorListenerAdapter getEnterAnimationListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.traceOnceForBeta("gestureOverViewStart");
                Logger.info(TAG, " processStateInRecentAnimation mEnterAnimation onAnimationStart");
                Launcher launcher = Launcher.getLauncher();
                if (launcher == null) {
                    return;
                }
                if (launcher.isInEditMode()) {
                    launcher.setHatTipClipChildren(false);
                }
                HomeOverviewState.this.onStateEnabled(launcher);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, " processStateInRecentAnimation mEnterAnimation onAnimationEnd");
            }
        };
    }


    /**
     * Animates out only when the recents view exists and the enter reached overview. Otherwise it
     * logs, reports false to the callback and returns false. For OVERVIEW it also refreshes the
     * empty message and, when recent blur is off, closes open folders and sheets. For NORMAL it
     * closes a folder only when the workspace is in normal mode.
     */
    @Override
    public boolean processStateOutRecentAnimation(
            float transitionLength,
            LauncherState nextState,
            Consumer<Boolean> finishCallback) {
        RecentsView recentsView = getRecentsView();
        if (recentsView != null) {
            if (mIsReachEnter) {
                // The set is assigned before prepareStateOut, which hands mExitAnimation to
                // HwSpringAnimationManager.
                mExitAnimation = LauncherAnimUtils.createAnimatorSet();
                prepareStateOut();
                doStateOutAnimation(mExitAnimation, nextState);
                mExitAnimation.addListener(getExitAnimationListener(finishCallback));
                // Any fade-in still running is cancelled once the exit set is built; its cancel
                // listener clears the recents fade-in flag, and Android then runs its end listener
                // too, which captures mFadeInValue.
                if (mFadeInSet != null) {
                    mFadeInSet.cancel();
                }
                if (nextState == LauncherState.OVERVIEW) {
                    CloudFolderExposureEventDispatcher.dispatcherExposureEvent(6, true);
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher != null && !UnifiedBlurUtils.isSupportRecentBlur()) {
                        launcher.closeFolder(false);
                        removeFullSheetTranslateState(launcher);
                        launcher.closeAbilityFormFullSheet(true);
                        launcher.closeServiceCardSheet(false, true, false);
                        launcher.closeServiceCardSearchSheet(false, false);
                        launcher.closeOtherCardSheet(false, false);
                        launcher.closeWidgetCustomizeSheet(false, false);
                        launcher.closeCombinationCardSheet(false, false, true);
                        launcher.closeRenameFormCombinationGroupView(true);
                    }
                    updateEmptyMsgOfRecents(recentsView);
                } else if (nextState == LauncherState.NORMAL) {
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher != null && launcher.getWorkspace() != null) {
                        if (launcher.getWorkspace().getState() == GridPagedWorkspace.State.NORMAL_MODE) {
                            launcher.closeFolder(false);
                        }
                    }
                }
                // Started here rather than by the caller; the listener's end hook reports true to
                // the callback.
                mExitAnimation.start();
                return true;
            }
        }

        Logger.warn(TAG, String.format(Locale.ENGLISH, "processStateOut no animation "
                + "currentFraction=%f recentView=%s mIsReachEnter=%b", transitionLength, recentsView, mIsReachEnter));
        if (finishCallback != null) {
            finishCallback.accept(false);
        }
        return false;
    }

    /**
     * Clears the translate-animation flag of an open ability form full sheet before the sheets are
     * closed for OVERVIEW; does nothing when none is open.
     */
    private void removeFullSheetTranslateState(Launcher launcher) {
        if (launcher.getDragLayer() == null || launcher.getDragLayer().getOpenAbilityFormFullSheet() == null) {
            return;
        }
        AbilityFormFullSheet abilityFormSheet = launcher.getDragLayer().getOpenAbilityFormFullSheet();
        if (abilityFormSheet.isTranslateAnim()) {
            abilityFormSheet.setIsTranslateAnim(false);
        }
    }

    /**
     * Only under the spring switch: registers the exit set with HwSpringAnimationManager, marks
     * recents as not finished and cancels a running rt_blur_anim animation, so the exit can drive
     * the blur.
     */
    private void prepareStateOut() {
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            HwSpringAnimationManager.getInstance().setEnterRecentAnim(mExitAnimation);
            HwSpringAnimationManager.getInstance().setIsRecentFinish(false);
            if (AnimationManager.isAnimationRunning("rt_blur_anim")) {
                AnimationManager.cancelAnimation("rt_blur_anim");
            }
        }
    }

    /**
     * The callback is copied to a field and nulled after its first call, so it fires at most once
     * per listener. Animator.cancel() also calls onAnimationEnd after onAnimationCancel, so a
     * cancelled exit still reports true and resets the views; the cancel hook only closes the jank
     * scene and trace.
     */
    private AnimatorListenerAdapter getExitAnimationListener(Consumer<Boolean> finishCallback) {
        return new AnimatorListenerAdapter() {
            Consumer<Boolean> cb;
            {
                cb = finishCallback;
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (cb != null) {
                    cb.accept(true);
                    cb = null;
                }
                // Clears translation, scale and pivot left by the exit animations.
                HomeOverviewState.this.resetViews();
                Logger.info("HomeOverviewState", "processStateOut onAnimationEnd ");
                LauncherAnimUtils.setIsProgressInternalAnimDoing(false, false);
                AnimationFrameUtils.setJankSceneEnd(68);
                PerfTestUtils.endTraceForBeta();
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                PerfTestUtils.beginTraceForBeta("gestureOverViewAnim");
                AnimationFrameUtils.setJankSceneStart(68);
                RecentsView recentsView = HomeOverviewState.this.getRecentsView();
                LauncherAnimUtils.setIsProgressInternalAnimDoing(true, false);
                if (recentsView != null) {
                    recentsView.setCurrentTask(-1);
                    Logger.info("HomeOverviewState", "processStateOut onAnimationStart ");
                } else {
                    Logger.info("HomeOverviewState", "processStateOut onAnimationStart recentsView null");
                }
            }

            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                Logger.info("HomeOverviewState", "processStateOut onAnimationCancel ");
                AnimationFrameUtils.setJankSceneEnd(68);
                PerfTestUtils.endTraceForBeta();
            }
        };
    }

    /**
     * Runs the same full reset as the start of an enter: ends running animations, restores views
     * and releases the blur drawable.
     */
    @Override
    public void resetInternalAnimation() {
        reset();
    }

    /**
     * Without recent blur, first reads the current icon scale off the drag layer background so the
     * blur-out starts from it. Builds a 1-to-0 animator whose length comes from the drag distance
     * and whose frames drive updateBlurOutAnimation, then adds the recents motion through
     * playUpdateAnim. Leaving for a state other than OVERVIEW with recent blur also ramps the
     * startRtBlurAnim blur to 0 over the same duration.
     */
    private void doStateOutAnimation(AnimatorSet animatorSet, LauncherState nextState) {
        RecentsView recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }
        if (!UnifiedBlurUtils.isSupportRecentBlur()) {
            Drawable drawable = Launcher.getLauncher().getDragLayer().getBackground();
            if (drawable instanceof BlurWithIconDrawable) {
                mIconScale = ((BlurWithIconDrawable) drawable).getIconScale();
            }
            if (drawable instanceof UnifiedBlurDrawable) {
                mIconScale = ((UnifiedBlurDrawable) drawable).getIconScale();
            }
        }
        long duration = getResetDuration(nextState);
        Interpolator interpolator = AnimationUtils.loadInterpolator(recentsView.getContext(),
                R.interpolator.cubic_bezier_interpolator_type_20_80);
        // Runs from 1 down to 0, so value is the remaining share of the blur.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener((animation) -> {
            recentsView.loadVisibleTaskData(false);
            float value = (Float) animation.getAnimatedValue();
            this.updateBlurOutAnimation(value, nextState);
        });
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            valueAnimator.addListener(UnifiedBlurAnimationHelper.getOverwriteLiveListener(nextState));
        }
        playUpdateAnim(nextState, animatorSet, valueAnimator, recentsView);
        if (nextState != LauncherState.OVERVIEW && UnifiedBlurUtils.isSupportRecentBlur()) {
            UnifiedBlurAnimationHelper.startRtBlurAnim(0.0f, duration);
        }

    }

    /**
     * A switch to the double layout while heading to an overview-UI state replaces the usual out
     * animation with doAnimToDouble. With no launcher it returns before the blur animator is
     * added.
     */
    private void playUpdateAnim(
            LauncherState nextState,
            AnimatorSet animatorSet,
            ValueAnimator valueAnimator,
            RecentsView recentsView) {
        if (RecentsLayoutManager.needChangeToDouble() && nextState != null && nextState.isOverviewUi()) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            doAnimToDouble(animatorSet, launcher, recentsView);
        } else {
            addRecentsOutAnimation(animatorSet, nextState);
        }
        animatorSet.play(valueAnimator);
    }

    /**
     * Restores the per-gesture state. mIsShowIcon and mIsEmptyRecent are sampled now and kept
     * until the next reset, except that addRecentsOutAnimation resamples emptiness. Ending the old
     * animations runs their end listeners, so an exit still running reports true to its callback
     * before the views are restored.
     */
    private void reset() {
        Logger.info(TAG, "reset");
        mIsReachEnter = false;
        mIsFirstMove = true;
        mIsIgnoreScaleIcon = false;
        mIsShowIcon = this.isShowIcon();
        ViewGroup recentViewPanel = this.getRecentsView();
        mIsEmptyRecent = recentViewPanel != null && recentViewPanel.getChildCount() <= 0;
        mFadeInValue = 0f;
        mFadeScaleValue = 1;
        mIconScale = 1f;
        resetAnimation();
        resetViews();
        resetFolder();
        if (mBlurDrawable != null) {
            mBlurDrawable.release();
            mBlurDrawable = null;
        }
    }

    /**
     * Dismisses name editing in an open workspace folder; does nothing without a launcher,
     * workspace or open folder.
     */
    private void resetFolder() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        Folder openFolder = workspace.getOpenFolder();
        if (openFolder != null && openFolder.isEditingName()) {
            openFolder.dismissEditingName();
        }
    }

    /**
     * Each animator is ended if running and its field nulled, so the next gesture builds fresh
     * ones.
     */
    private void resetAnimation() {
        this.cancelAnimation(this.mFadeInSet);
        this.mFadeInSet = null;
        this.cancelAnimation(this.mEnterAnimation);
        this.mEnterAnimation = null;
        this.cancelAnimation(this.mExitAnimation);
        this.mExitAnimation = null;
    }

    /**
     * end() rather than cancel(): the animator jumps to its final values and its end listeners
     * run.
     */
    private void cancelAnimation(Animator anim) {
        if (anim == null) {
            return;
        }
        if (anim.isRunning()) {
            anim.end();
        }
    }

    /**
     * Puts recents back at zero translation with reset scale and pivot.
     */
    private void resetViews() {
        RecentsView recentViewPanel = this.getRecentsView();
        if (recentViewPanel == null) {
            return;
        }
        recentViewPanel.setTranslationX(0);
        recentViewPanel.setTranslationY(0);
        recentViewPanel.resetRecentScale();
        recentViewPanel.resetPivot();
    }

    private void setRecentPivot(){
        RecentsView recentsView = this.getRecentsView();
        if (recentsView == null) {
            return;
        }
        recentsView.setRecentPivot();
    }

    /**
     * Clears the empty-message latch, picks the icon scale rule, replaces any running fade-in and
     * starts a new set holding the background blur and the task card entry. mFadeInSet must be
     * assigned before doBlurAnimation, because the path without recent blur plays into it. The
     * recents view is made opaque and brought to front right after the start.
     */
    private void fadeInRecentView() {
        RecentsView recentViewPanel = getRecentsView();
        if (recentViewPanel == null) {
            return;
        }
        mIsShowEmptyMsg = false;
        mIsIgnoreScaleIcon = isIgnoreScaleIcon();
        Logger.info("HomeOverviewState", " fadeInRecentView start");
        if (mFadeInSet != null) {
            mFadeInSet.cancel();
        }

        mFadeInSet = new AnimatorSet();
        doBlurAnimation();
        doTaskViewAnim(mFadeInSet);
        mFadeInSet.addListener(getFadeInAnimListener());
        mFadeInSet.start();
        recentViewPanel.setAlpha(1f);
        recentViewPanel.bringToFront();
    }

    /**
     * While the set runs, the recents view is marked as fading in. On end the enter animator's
     * value is copied into mFadeInValue, the origin of all later curves. Without recent blur it
     * then restores launcher visibility when the launcher is already back in NORMAL, and otherwise
     * hides the background.
     */
    private AnimatorListenerAdapter getFadeInAnimListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView != null) {
                    recentsView.setFadeInAnimRunning(false);
                }
                if (mEnterAnimation != null) {
                    mFadeInValue = (Float) mEnterAnimation.getAnimatedValue();
                }

                if (UnifiedBlurUtils.isSupportRecentBlur()) {
                    return;
                }
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null && launcher.isInState(LauncherState.NORMAL)) {
                    LauncherVisibleUtils.restoreVisibleForLauncher();
                } else {
                    setBackgroundAlpha(0f, "fadeInRecentView");
                }

                Logger.info("HomeOverviewState", " fadeInRecentView finish " + mFadeInValue);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView != null) {
                    recentsView.setFadeInAnimRunning(true);
                }
                Logger.info("HomeOverviewState", " fadeInRecentView onAnimationStart " + isFadeInFinish());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Logger.warn("HomeOverviewState", " fadeInRecentView onAnimationCancel " + isFadeInFinish());
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView != null) {
                    recentsView.setFadeInAnimRunning(false);
                }
            }
        };
    }

    /**
     * With recent blur, dismisses any visible wisdom layout hat bar dialog in edit mode and ramps
     * the blur to 0.2 over BLUR_START_DURATION; otherwise builds the background blur animator
     * inside mFadeInSet.
     */
    private void doBlurAnimation() {
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            if (Launcher.getLauncher() != null && Launcher.getLauncher().isInEditMode()) {
                Optional.ofNullable(Launcher.getLauncher().getWisdomLayoutHatBar())
                        .filter(bar -> bar.getVisibility() == View.VISIBLE)
                        .ifPresent(WisdomLayoutHatBar::dismissAlertDialog);
            }
            UnifiedBlurAnimationHelper.startRtBlurAnim(0.2f, BLUR_START_DURATION);
        } else {
            doBlurBackgroundAnim(mFadeInSet);
        }
    }

    /**
     * Fetches a BIG-level blur drawable asynchronously into the shared static field; does nothing
     * when recent blur is supported.
     */
    private void setDrawableForBlur() {
        Logger.info(TAG, "setDrawableForBlur");
        if (!UnifiedBlurUtils.isSupportRecentBlur()) {
            mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.BIG, false, false);
        }
    }

    /**
     * Captures the workspace scale into mFadeScaleValue, installs a blur background on the drag
     * layer and adds a 300 ms 0-to-1 animator to the set. Does nothing when the launcher,
     * workspace, recents view or its scaled-icon blur drawable is missing.
     */
    private void doBlurBackgroundAnim(AnimatorSet animatorSet) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        RecentsView recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }
        mFadeScaleValue = launcher.getWorkspace().getScaleX();
        BlurWithIconDrawable blurDrawable = recentsView.getBlurWithScaledIcon();

        if (blurDrawable == null) {
            return;
        }

        // With overview blur, the shared async drawable replaces the scaled-icon drawable, and the
        // frames below update it instead.
        if (UnifiedBlurUtils.isSupportOverViewBlur() && launcher.getDragLayer() != null) {
            setDrawableForBlur();
            launcher.getDragLayer().setBackground(mBlurDrawable);
        } else {
            launcher.getDragLayer().setBackground(blurDrawable);
        }

        ValueAnimator.AnimatorUpdateListener listener = (animation) -> {
            float value = (Float) animation.getAnimatedValue();
            // With isFadeIn false and state HOME_OVERVIEW, getFractionAlpha returns value itself,
            // so blur rises with progress. The icon alpha call passes 1 and yields 1, or 0 when
            // icons are hidden or, without overview blur, recents is empty.
            float blur = this.getFractionAlpha(value, TYPE_BLUR_ALPHA, false, LauncherState.HOME_OVERVIEW);
            float iconAlpha = this.getFractionAlpha(1.0f, TYPE_BLUR_ICON_ALPHA, false, LauncherState.HOME_OVERVIEW);
            // The workspace fades out as blur rises: at value 0.3 alpha is 0.7, reshaped by the
            // increase interpolator when overview blur is on.
            float alpha = 1.0f - value;
            if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                if (mBlurDrawable != null) {
                    mBlurDrawable.setFraction(mFadeScaleValue * 1.0f, iconAlpha, blur);
                }
                alpha = UnifiedBlurAnimationHelper.BLUR_ALPHA_INCREASE_INTERPOLATOR.getInterpolation(alpha);
            } else {
                blurDrawable.setFraction(1.0f, iconAlpha, blur);
            }
            this.setBackgroundAlpha(alpha, "doBlurBackgroundAnim");
            // Saved so the exit blur can start from the last value reached.
            this.mLastBlurAnimValue = value;

            recentsView.setLastBlurValues(blur, value);
            // Refreshes the empty message once, on the first frame at or past 0.7 progress.
            if (!mIsShowEmptyMsg && Float.compare(value, 0.7F) >= 0) {
                this.updateEmptyMsgOfRecents(recentsView);
            }
        };
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.addUpdateListener(listener);
        // Icons of the neighbouring cell layouts are hidden during the fade only outside edit
        // mode, without overview blur, with the apps view hidden and no folder open.
        if (isNeedIconAlphaListener(launcher)) {
            valueAnimator.addListener(adjustScreenAlphaAdapter());
        }

        valueAnimator.setInterpolator(Curves.STANDARD);
        valueAnimator.setDuration(FADE_IN_DURATION);
        animatorSet.play(valueAnimator);
    }

    /**
     * True only outside edit mode, without overview blur, with the apps view hidden and no folder
     * open.
     */
    private static boolean isNeedIconAlphaListener(Launcher launcher) {
        if (launcher.isInEditMode()) {
            return false;
        }
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            return false;
        }
        if (launcher.isAppsViewVisible()) {
            return false;
        }
        return !ViewUtils.isFolderOpen();
    }

    /**
     * The left and right cell layouts are looked up when the listener is built, so it hides and
     * later shows the icons of those layouts; missing ones are passed as null.
     */
    private  AnimatorListenerAdapter adjustScreenAlphaAdapter() {
        Launcher launcher = Launcher.getLauncher();
        Workspace result = launcher == null ? null : Launcher.getLauncher().getWorkspace();
        CellLayout left = result == null ? null : result.getLeftCellLayout().orElse(null);
        CellLayout right = result == null ? null : result.getRightCellLayout().orElse(null);

        return new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                UnifiedBlurUtils.setScreenIconVisibleToOverview(false, left, right);
                super.onAnimationStart(animator);
            }
            public void onAnimationEnd(Animator animator) {
                UnifiedBlurUtils.setScreenIconVisibleToOverview(true, left, right);
                super.onAnimationEnd(animator);
            }
        };
    }
    /**
     * Refreshes the recents empty message and sets the latch that stops the fade-in from repeating
     * it.
     */
    private void updateEmptyMsgOfRecents(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }
        recentsView.updateEmptyMessage();
        mIsShowEmptyMsg = true;
    }

    /**
     * Lets RecentsViewUtil choose the single layout; with a pending switch to the double layout
     * the task header is hidden and task visibility info cleared, otherwise the header shows.
     */
    private void setTaskHeaderState(RecentsView recentsView) {
        RecentsViewUtil.setRecentsToSingleByJudge(recentsView);
        if (!RecentsLayoutManager.needChangeToDouble()) {
            recentsView.showTaskHeader();
        } else {
            recentsView.hideTaskHeader();
            recentsView.setTaskVisibleInfo(false, -1);
        }
    }

    /**
     * Prepares the recents view (running task shown, visible, last page current, header, animation
     * init) and merges the card entry animators into the fade-in set so they run alongside the
     * blur. Without the spring switch the cards enter from a fixed offset: a task width of 400
     * gives (-1200, -400).
     */
    private void doTaskViewAnim(AnimatorSet fadeInSet) {
        RecentsView recentViewPanel = getRecentsView();
        if (recentViewPanel == null) {
            return;
        }
        recentViewPanel.setRunningTaskHidden(false);
       recentViewPanel.setVisibility(View.VISIBLE);
       recentViewPanel.setCurrentPage(recentViewPanel.getChildCount() - 1);
       this.setTaskHeaderState(recentViewPanel);
       recentViewPanel.doAnimationInit(false);
       Point animParam;
        if (!HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            int fromX = -LayoutUtils.getTaskWidth() * MAX_TRANSLATION_COUNT;
            int fromY = -LayoutUtils.getTaskWidth();
            animParam = new Point(fromX, fromY);
        } else {
            animParam = this.getAnimTransParams(recentViewPanel);
            Logger.info(TAG, String.format(
                    Locale.ENGLISH,
                    "scaleX=%f, scaleY=%f, fromX=%d, toX=%d",
                    recentViewPanel.getScaleX(),
                    recentViewPanel.getScaleY(),
                    animParam.x,
                    animParam.y));
        }

        AnimatorSet set = recentViewPanel.doTaskViewAnimation(animParam.x, animParam.y, FADE_IN_DURATION, false);
        if (set != null) {
            fadeInSet.playTogether(set.getChildAnimations());
        }

    }

    /**
     * Enlarges recents to 1.6 about its reset pivot, the scale the spring recents curve in
     * getFractionScale starts from. It measures how far setRecentPivot moves the pivot and derives
     * the cards' start offset from screen width, that shift and task width. Example: screen width
     * 1080, no pivot shift, task width 600 and no translation give fromX = -(int)(540 × 0.625) -
     * 300 = -637 and fromY = (int)((-600 + 100) × 0.7692308) = -384. A view not yet laid out
     * (width 0) starts another half task width further left.
     */
    private Point getAnimTransParams(RecentsView recentViewPanel) {
        recentViewPanel.resetPivot();
        Point screenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        Logger.info(TAG, String.format(Locale.ENGLISH, "screenSize x=%d, y=%d", screenSize.x, screenSize.y));
        recentViewPanel.setScaleX(1.6f);
        recentViewPanel.setScaleY(1.6f);
        float pivotXBefore = recentViewPanel.getPivotX();
        this.setRecentPivot();
        float pivotXAfter = recentViewPanel.getPivotX();
        float diff = pivotXAfter - pivotXBefore;
        int fromX = -(int) ((screenSize.x / 2 - diff * 0.6f) * 0.625f)  - LayoutUtils.getTaskWidth() / 2 - (int) recentViewPanel.getTranslationX();
        if (recentViewPanel.getWidth() == 0) {
            fromX -= LayoutUtils.getTaskWidth() / 2;
        }
        int fromY = (int) ((- LayoutUtils.getTaskWidth() + LayoutUtils.getTaskWidth() / 6) * 0.7692308f);
        return new Point(fromX, fromY);
    }

    /**
     * Background blur fractions update only after the fade-in set has finished; recents scale also
     * updates during the fade-in when the spring switch is open.
     */
    private void updateScaleAnimation(float progress) {
        if (isFadeInFinish()) {
            updateBlurFractionByScale(progress);
        }

        if (isFadeInFinish() || HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            updateRecentScale(progress);
        }
    }

    /**
     * With recent blur, the background icon scale follows getFractionBlur and is kept in
     * mIconScale for the exit. Otherwise blur alpha resolves to 1 here because isFadeIn is true.
     * Icon alpha is 1 unless icons are hidden or, without overview blur, recents is empty. Only
     * the icon scale moves, and it is applied to whichever blur drawable is installed.
     */
    private void updateBlurFractionByScale(float progress) {
        RecentsView recentViewPanel = this.getRecentsView();
        if (recentViewPanel == null) {
            return;
        }

        float scale;
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            scale = this.getFractionBlur(progress, TYPE_BLUR_ICON_SCALE);
            this.setBackgroundScale(scale);
            this.mIconScale = scale;
        } else {
            Drawable drawable = Launcher.getLauncher().getDragLayer().getBackground();
            float blurAlpha = this.getFractionAlpha(progress, TYPE_BLUR_ALPHA, true, LauncherState.HOME_OVERVIEW);
            float iconAlpha = this.getFractionAlpha(progress, TYPE_BLUR_ICON_ALPHA, true, LauncherState.HOME_OVERVIEW);
            scale = this.getFractionScale(progress, true, TYPE_BLUR_ICON_SCALE);
            if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                if (mBlurDrawable != null) {
                    mBlurDrawable.setFraction(scale * this.mFadeScaleValue, iconAlpha, blurAlpha);
                }
            } else if (drawable instanceof BlurWithIconDrawable) {
                ((BlurWithIconDrawable) drawable).setFraction(scale, iconAlpha, blurAlpha);
            }
        }
    }

    /**
     * The spring switch overrides the recent blur curve with getFractionScale; the pivot is set
     * first, so the scale is taken about the recents pivot.
     */
    private void updateRecentScale(float progress) {
        View recentViewPanel = this.getRecentsView();
        if (recentViewPanel == null) {
            return;
        }

        float scale;
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            scale = this.getFractionBlur(progress, TYPE_OVERVIEW_SCALE);
        } else {
            scale = this.getFractionScale(progress, true, TYPE_OVERVIEW_SCALE);
        }

        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            scale = this.getFractionScale(progress, true, TYPE_OVERVIEW_SCALE);
        }

        setRecentPivot();
        recentViewPanel.setScaleX(scale);
        recentViewPanel.setScaleY(scale);
    }

    /**
     * Evaluates c + l·d + q·d², where d is the progress since mFadeInValue, and clamps the result
     * to the range of the two bound values; unknown types give 0. For TYPE_OVERVIEW_SCALE at d =
     * 0.5: 0.99779 − 0.19668 + 0.04889 ≈ 0.85, the lower bound. TYPE_BLUR_ICON_SCALE is linear
     * from mFadeScaleValue toward 0.8: with 0.9 and d = 0.2 it gives 0.88.
     */
    private float getFractionBlur(float currentValue, int type) {
        float value1;
        float value2;
        // constant, linear and quadratic terms of the curve
        float curveValue;
        float linearCoefficient;
        float quadraticCoefficient;
        switch (type) {
            case TYPE_BLUR_ICON_SCALE:
                value2 = mFadeScaleValue;
                value1 = 0.8f;
                curveValue = value2;
                linearCoefficient = value1 - value2;
                quadraticCoefficient = 0.0f;
                break;
            case TYPE_BLUR_PROGRESS:
                value1 = 0.6f;
                value2 = 0.2f;
                curveValue = 0.18316327F;
                quadraticCoefficient = -0.43367347F;
                linearCoefficient = 0.8505102F;
                break;
            case TYPE_OVERVIEW_SCALE:
                value1 = 0.85f;
                value2 = 1.0f;
                curveValue = 0.99778914F;
                quadraticCoefficient = 0.19557823F;
                linearCoefficient = -0.39336735F;
                break;
            default:
                return 0.0f;
        }

        float result = curveValue + linearCoefficient * (currentValue - this.mFadeInValue) + quadraticCoefficient * (currentValue - this.mFadeInValue) * (currentValue - this.mFadeInValue);
        float max = Math.max(value2, value1);
        if (result > max) {
            result = max;
        }

        float min = Math.min(value2, value1);
        if (result < min) {
            result = min;
        }
        return result;
    }

    /**
     * Runs each exit frame with value falling from 1 to 0. With recent blur toward OVERVIEW, icon
     * scale heads to 0.8 and blur progress rises from 0.2 to 0.6. Toward other states, icons head
     * to 1 and blur falls from the current progress to 0. Example toward OVERVIEW with mIconScale
     * 0.85 at value 0.5: icon 0.825, blur 0.4. Without recent blur, the overview blur setting
     * picks doUnifiedBlur or doOriginBlur.
     */
    private void updateBlurOutAnimation(float value, LauncherState nextState) {
        RecentsView recentsView = this.getRecentsView();
        if (recentsView == null) {
            return;
        }

        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            float icon;
            float blurProgress;
            if (nextState == LauncherState.OVERVIEW) {
                icon = this.mIconScale + (0.8f - this.mIconScale) * (1.0f - value);
                blurProgress = 0.2f + 0.40000004f * (1.0f - value);
            } else {
                icon = this.mIconScale + (1.0f - this.mIconScale) * (1.0f - value);
                blurProgress = value * UnifiedBlurUtils.getCurrentBlurProgress();
            }
            this.setBackgroundScale(icon);
            UnifiedBlurUtils.blurWallpaperWinByProgress(blurProgress);
            UnifiedBlurUtils.blurLauncherChild(blurProgress);
        } else {
            Launcher launcher = Launcher.getLauncher();
            Drawable drawable = launcher.getDragLayer().getBackground();
            if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                this.doUnifiedBlur(value, nextState, recentsView, drawable);
            } else {
                this.doOriginBlur(value, nextState, recentsView, drawable);
            }
        }
    }

    /**
     * Acts only on a BlurWithIconDrawable background. Blur alpha is mLastBlurAnimValue × value,
     * shrinking to 0. Icon alpha follows it, or is 0 for hidden icons or empty recents. Toward
     * OVERVIEW the blur value stays 1 and icons keep mIconScale. Toward other states icon scale
     * moves from mIconScale to 1/mFadeScaleValue. For NORMAL the workspace gets iconScale ×
     * mFadeScaleValue, exactly 1 at the end. Example: mFadeScaleValue 0.9, mIconScale 0.9, value
     * 0.5 give iconScale ≈ 1.006 and workspace ≈ 0.905.
     */
    private void doOriginBlur(float value, LauncherState nextState, RecentsView recentsView, Drawable drawable) {
        if (drawable instanceof BlurWithIconDrawable) {
            float blurAlpha = this.mLastBlurAnimValue - (1.0f - value) * this.mLastBlurAnimValue;
            float iconAlpha = this.getFractionAlpha(blurAlpha, TYPE_BLUR_ICON_ALPHA, false, nextState);
            float iconScale;
            if (nextState == LauncherState.OVERVIEW) {
                iconScale = this.mIconScale;
            } else {
                // The guard keeps a zero or negative captured scale out of the division and falls
                // back to 1.
                float startScaleValue = mFadeScaleValue > 0.0F ? 1.0F / this.mFadeScaleValue : 1.0F;
                iconScale = startScaleValue + (this.mIconScale - startScaleValue) * value;
            }

            float blurValue = this.getFractionAlpha(blurAlpha, TYPE_BLUR_ALPHA, false, nextState);
            ((BlurWithIconDrawable)drawable).setFraction(iconScale, iconAlpha, blurValue);
            recentsView.setLastBlurValues(blurValue, value);
            if (nextState == LauncherState.NORMAL) {
                this.setBackgroundAlpha(1.0F,"updateBlurOutAnimation");
                this.setBackgroundScale(iconScale * mFadeScaleValue);
            }

            if (IS_DEBUG) {
                Logger.info("HomeOverviewState", "updateBlurAnimation blur = " + blurValue + ",iconScale=" + iconScale + ",iconAlpha=" + iconAlpha);
            }

        }
    }

    /**
     * Acts only on a UnifiedBlurDrawable background. With overview blur on, toward OVERVIEW icon
     * scale moves from mIconScale to 0.94; toward other states it rises from 0.94 to 1. Blur alpha
     * is mLastBlurAnimValue × value. For NORMAL the workspace alpha rises through the increase
     * interpolator as icon alpha falls, and the workspace takes the icon scale directly; other
     * targets also multiply it by mFadeScaleValue.
     */
    private void doUnifiedBlur(float value, LauncherState nextState, RecentsView recentsView, Drawable drawable) {
        if (drawable instanceof UnifiedBlurDrawable) {
            float iconScale;
            if (nextState == LauncherState.OVERVIEW) {
                if (!UnifiedBlurUtils.isSupportOverViewBlur()) {
                    iconScale = this.mIconScale;
                } else {
                    iconScale = 0.94F + (this.mIconScale - 0.94F) * value;
                }
            } else {
                iconScale = 1.0F - 0.060000002F * value;
            }

            float blurAlpha = mLastBlurAnimValue * value;
            float iconAlpha = this.getFractionAlpha(blurAlpha, TYPE_BLUR_ICON_ALPHA, false, nextState);
            float blurValue = this.getFractionAlpha(blurAlpha, TYPE_BLUR_ALPHA, false, nextState);

            ((UnifiedBlurDrawable)drawable).setFraction(iconScale, iconAlpha, blurValue);
            recentsView.setLastBlurValues(blurValue, value);
            if (nextState == LauncherState.NORMAL) {
                float alpha = UnifiedBlurAnimationHelper.BLUR_ALPHA_INCREASE_INTERPOLATOR.getInterpolation(1.0F - iconAlpha);
                this.setBackgroundAlpha(alpha, "updateBlurOutAnimation");
                this.setBackgroundScale(iconScale);
            } else {
                this.setBackgroundScale(iconScale * this.mFadeScaleValue);
            }
        }

    }

    /**
     * Nothing is added without a recents view, set or target. Emptiness is resampled here, so the
     * out animators see the current child count rather than the one from reset(). The pivot is
     * settled before the scale and translation animators read their start values, and the
     * per-target extras come last.
     */
    private void addRecentsOutAnimation(AnimatorSet animatorSet, LauncherState nextState) {
        RecentsView recentsView = this.getRecentsView();
        if (recentsView == null) {
            return;
        }

        if (animatorSet != null && nextState != null) {
            this.mIsEmptyRecent = recentsView.getChildCount() <= 0;
            this.resetRecentViewPivot(recentsView);
            this.setUpRecentsOutScaleAnim(animatorSet, nextState, recentsView);
            this.setUpRecentsOutTransAnim(animatorSet, nextState, recentsView);
            this.addAnimationByTargetState(animatorSet, nextState, recentsView);
        }
    }

    /**
     * Scales recents on both axes from its start to end scale. Under the spring switch the whole
     * set gets LOOSE_DURATION unless isCancelLaunchTaskView reports true, and empty recents stop
     * there. Toward any state but NORMAL, recents restarts from scale 1. Each animated card is
     * first rescaled by the current recents scale to keep its on-screen size, then springs to 1:
     * recents at 0.85 turns a card of scale 1 into 0.85. Toward NORMAL the ease-out curve and
     * LOOSE_DURATION apply.
     */
    private void setUpRecentsOutScaleAnim(AnimatorSet animatorSet, LauncherState nextState, RecentsView recentViewPanel) {
        float startXScale = this.calculateStartScale(recentViewPanel.getScaleX(), nextState);
        float endXScale = this.calculateEndScale(nextState);
        ObjectAnimator animX = ObjectAnimator.ofFloat(recentViewPanel, View.SCALE_X, startXScale, endXScale);
        ObjectAnimator animY = ObjectAnimator.ofFloat(recentViewPanel, View.SCALE_Y, startXScale, endXScale);
        animatorSet.playTogether(animX, animY);
        if (!HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            return;
        }

        if (!recentViewPanel.isCancelLaunchTaskView()) {
            animatorSet.setDuration(LOOSE_DURATION);
        }

        if (mIsEmptyRecent) {
            return;
        }

        if (nextState != LauncherState.NORMAL) {
            adjustTaskViewScaleByRecentView(recentViewPanel, startXScale);
            this.addExtraSpringTaskScaleAnim(recentViewPanel, animatorSet);
        } else {
            animX.setInterpolator(mRecentOutAnimInterpolator);
            animY.setInterpolator(mRecentOutAnimInterpolator);
            animatorSet.setDuration(LOOSE_DURATION);
        }

    }

    /**
     * Animates recents translation from point.x to point.y and is skipped when recents is empty.
     * Under the spring switch, toward any state but NORMAL, recents restarts from translation 0,
     * so the cards first absorb its current offset and then spring back to 0; toward NORMAL the
     * ease-out curve and LOOSE_DURATION apply.
     */
    private void setUpRecentsOutTransAnim(AnimatorSet animatorSet, LauncherState nextState, RecentsView recentViewPanel) {
        if (mIsEmptyRecent) {
            return;
        }

        PointF point = this.getRecentOutTransParam(recentViewPanel, nextState);
        ObjectAnimator fromAnimX = ObjectAnimator.ofFloat(recentViewPanel, View.TRANSLATION_X, point.x, point.y);
        Logger.info(TAG, String.format(Locale.ENGLISH, " addRecentsOutAnimation recents view" + " from %f -> %f", point.x, point.y));
        if (!HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            animatorSet.play(fromAnimX);
            return;
        }

        if (nextState != LauncherState.NORMAL) {
            adjustTaskViewTransByRecentView(recentViewPanel, point.x);
            this.addExtraSpringTaskTransAnim(recentViewPanel, animatorSet);
        } else {
            fromAnimX.setInterpolator(mRecentOutAnimInterpolator);
            animatorSet.setDuration(LOOSE_DURATION);
        }

        animatorSet.play(fromAnimX);
    }

    /**
     * Multiplies each animated card's scale by recentToScale / recentInitScale, read before the
     * scale animator starts; null entries are skipped.
     */
    private void adjustTaskViewScaleByRecentView(RecentsView recentViewPanel, float recentInitScale) {
        float recentToScale = recentViewPanel.getScaleX();
        List<View> childViews = recentViewPanel.getAnimatorViews(MAX_TRANSLATION_COUNT);
        for (int k = 0; k < childViews.size(); ++k) {
            View child = childViews.get(k);
            if (child == null) {
                continue;
            }
            float initScaleValue = child.getScaleX();
            float endScaleValue = initScaleValue * recentToScale / recentInitScale;
            child.setScaleX(endScaleValue);
            child.setScaleY(endScaleValue);
        }
    }

    /**
     * For card i, folds the scale recents applies about its pivot (offset by i page scrolls) and
     * the recents translation relative to recentInitX into the card's own translation. The card
     * then stays where it was drawn when recents restarts from scale 1 and zero translation.
     * Example: centred pivots, i = 0, card translation 0, recents translation 100 and recentInitX
     * 0 give a card translation of 100.
     */
    private void adjustTaskViewTransByRecentView(RecentsView recentViewPanel, float recentInitX) {
        List<View> childViews = recentViewPanel.getAnimatorViews(MAX_TRANSLATION_COUNT);
        for (int i = 0; i < childViews.size(); ++i) {
            View child = childViews.get(i);
            if (child == null) {
                continue;
            }

            float recentHalfWidth = recentViewPanel.getWidth() / 2.0F;
            float taskPivot = child.getPivotX() - (child.getWidth() / 2.0F);
            float offset =  recentViewPanel.getPivotX() - (recentHalfWidth + taskPivot);
            float pivotMoveX = offset + recentViewPanel.getScrollForOnePage() * i;
            float initYPivot = recentViewPanel.getPivotY() - (recentViewPanel.getPaddingTop() + child.getPivotY());
            float initXPivot = pivotMoveX - (pivotMoveX - child.getTranslationX()) * recentViewPanel.getScaleX();
            initXPivot += recentViewPanel.getTranslationX() - recentInitX;

            float initYPivotValue = initYPivot - (initYPivot - child.getTranslationY()) * recentViewPanel.getScaleY();
            child.setTranslationX(initXPivot);
            child.setTranslationY(initYPivotValue + recentViewPanel.getTranslationY());
        }
    }

    /**
     * Returns the start and end translation packed as x and y. The start is the current
     * translation, or 0 under the spring switch when not heading to NORMAL. Only NORMAL moves: the
     * end is getRecentOutDelta, or the start if that is further left. Null input yields (0, 0).
     */
    private PointF getRecentOutTransParam(RecentsView recentsView, LauncherState nextState) {
        if (recentsView == null || nextState == null) {
            return new PointF(0f, 0f);
        }

        float dstX = 0.0f;
        float initX = recentsView.getTranslationX();
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() && nextState != LauncherState.NORMAL) {
            initX = 0.0F;
        }

        if (nextState == LauncherState.NORMAL) {
            dstX = getRecentOutDelta(recentsView);
            if (initX < dstX) {
                dstX = initX;
            }
        }
        return new PointF(initX, dstX);
    }

    /**
     * Moves left by half the width not covered by one page scroll; the spring switch adds width ×
     * (1.3 − scale) × 0.625. Example: width 1080, page scroll 600, scale 0.85 give -240, then -240
     * − 303.75 = -543.75.
     */
    private float getRecentOutDelta(RecentsView recentViewPanel) {
        if (recentViewPanel == null) {
            return 0f;
        }

        float distX = -(recentViewPanel.getWidth() - recentViewPanel.getScrollForOnePage()) * 0.5f;
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            distX -= recentViewPanel.getWidth() * (1.3f - recentViewPanel.getScaleX()) * 0.625f;
        }
        return distX;
    }

    /**
     * Under the spring switch, resetting the pivot of a scaled view would shift it on screen, so
     * the shift (p2 − p1) × (s − 1) / s goes to adjustTaskViewTranslate before each card's pivot
     * is reset too. Example: a pivot moving 100 at scale 0.8 gives -25. Without the switch the
     * recents pivot is just set.
     */
    private void resetRecentViewPivot(RecentsView recentViewPanel) {
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            float recentsScale = recentViewPanel.getScaleX();
            float recentsPivotXT1 = recentViewPanel.getPivotX();
            recentViewPanel.resetPivot();
            float recentsPivotXT2 = recentViewPanel.getPivotX();
            float recentsMovedX = (recentsPivotXT2 - recentsPivotXT1) * (recentsScale - 1.0F) * (1.0F / recentsScale);
            recentViewPanel.adjustTaskViewTranslate(recentsMovedX);
            this.resetTaskViewPivot(recentViewPanel);
        } else {
            this.setRecentPivot();
        }
    }

    /**
     * A view drawn at pivot + (x − pivot) × scale + translation moves by Δpivot × (1 − scale) when
     * its pivot changes, so adding Δpivot × (scale − 1) to the translation keeps it in place.
     * Example: a pivot moving 50 at scale 0.9 subtracts 5. Empty recents and null task views are
     * skipped.
     */
    private void resetTaskViewPivot(RecentsView recentViewPanel) {
        if (recentViewPanel == null) {
            return;
        }
        if (mIsEmptyRecent) {
            return;
        }

        int childCount = recentViewPanel.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View taskView = recentViewPanel.getTaskViewAt(i);
            if (taskView == null) {
                continue;
            }
            float pivotXT1 = taskView.getPivotX();
            float pivotYT1 = taskView.getPivotY();
            taskView.resetPivot();
            float pivotXT2 = taskView.getPivotX();
            float pivotYT2 = taskView.getPivotY();
            float movedX = (pivotXT2 - pivotXT1) * (taskView.getScaleX() - 1.0F);
            float movedY = (pivotYT2 - pivotYT1) * (taskView.getScaleY() - 1.0F);
            taskView.setTranslationX(taskView.getTranslationX() + movedX);
            taskView.setTranslationY(taskView.getTranslationY() + movedY);
        }
    }

    /**
     * The current scale, except 1 under the spring switch when not heading to NORMAL.
     */
    private float calculateStartScale(float originalScale, LauncherState nextState) {
        float scale = originalScale;
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() && nextState != LauncherState.NORMAL) {
            scale = OVERVIEW_SCALE_START;
        }
        return scale;
    }

    /**
     * 1, except 1.6 under the spring switch toward NORMAL, the same enlarged scale the entry
     * starts from.
     */
    private float calculateEndScale(LauncherState nextState) {
        float endScale = OVERVIEW_SCALE_START;
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() && nextState == LauncherState.NORMAL) {
            endScale = 1.6F;
        }
        return endScale;
    }

    /**
     * Adds a spring animator taking each animated card's translation to 0, with the interpolator
     * chosen by the card's index through LauncherAnimUtils; all play together within the set.
     */
    private void addExtraSpringTaskTransAnim(RecentsView recentsView, AnimatorSet animatorSet) {
        List<View> childViews = recentsView.getAnimatorViews(MAX_TRANSLATION_COUNT);
        if (childViews == null || childViews.isEmpty()) {
            return;
        }

        for (int i = 0; i < childViews.size(); ++i) {
            View view = childViews.get(i);
            if (view == null) {
                continue;
            }

            HwSpringInterpolator springInterpolator = LauncherAnimUtils.getSpringInterpolator(i, 0, 0);
            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), 0.0f);
            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0.0f);

            transAnimX.setInterpolator(springInterpolator);
            transAnimY.setInterpolator(springInterpolator);
            animatorSet.playTogether(transAnimX, transAnimY);
        }
    }

    /**
     * Same as the translation helper, but springs each card's scale back to 1.
     */
    private void addExtraSpringTaskScaleAnim(RecentsView recentsView, AnimatorSet animatorSet) {
        List<View> childViews = recentsView.getAnimatorViews(MAX_TRANSLATION_COUNT);
        if (childViews == null || childViews.isEmpty()) {
            return;
        }

        for (int i = 0; i < childViews.size(); ++i) {
            View view = childViews.get(i);
            if (view == null) {
                continue;
            }

            HwSpringInterpolator springInterpolator = LauncherAnimUtils.getSpringInterpolator(i, 1, 0);
            float startValue = view.getScaleX();
            float endValue = OVERVIEW_SCALE_START;
            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, View.SCALE_X, startValue, endValue);
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, View.SCALE_Y, startValue, endValue);
            scaleAnimX.setInterpolator(springInterpolator);
            scaleAnimY.setInterpolator(springInterpolator);
            animatorSet.playTogether(scaleAnimX, scaleAnimY);
        }
    }

    /**
     * Toward OVERVIEW, adds the origin card translation and fades the clear view in, showing it
     * only when recents has children; without a launcher the clear view is left alone. Toward
     * NORMAL with empty recents, hides the empty message and fades recents out over
     * RESET_RECENTS_DURATION_MIN.
     */
    private void addAnimationByTargetState(AnimatorSet animatorSet, LauncherState nextState, RecentsView recentViewPanel) {
        if (nextState == LauncherState.OVERVIEW) {
            addOriginTranslation(animatorSet, recentViewPanel);
            boolean isNotEmpty = recentViewPanel.getChildCount() > 0;
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
           View clearView = launcher.getRecentClearView();
           clearView.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
           ObjectAnimator animator = ObjectAnimator.ofFloat(clearView, View.ALPHA, clearView.getAlpha(), 1.0f);
           animatorSet.play(animator);
        }

        if (nextState == LauncherState.NORMAL && mIsEmptyRecent) {
            SuperRecentsManager.getInstance().hideEmptyMessage();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(recentViewPanel, View.ALPHA, 1.0f, 0.0f);
            alphaAnim.setDuration(RESET_RECENTS_DURATION_MIN);
            animatorSet.play(alphaAnim);
        }
    }

    /**
     * Skipped under the spring switch. Each of the last cards, at most three, animates back to 0
     * from its current translation, but starts no further left than getRecentOutDelta minus one
     * page scroll. Example: delta -240 and page scroll 600 give a floor of -840, so a card at
     * -1000 starts at -840. The first card also feeds its value to the vibration helper.
     */
    private void addOriginTranslation(AnimatorSet animatorSet, RecentsView recentViewPanel) {
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            return;
        }

        float minRecentX = getRecentOutDelta(recentViewPanel);
        List<View> childViews = this.initAnimationTaskViewsList(recentViewPanel);
        for (int i = 0; i < childViews.size(); ++i) {
            View view = childViews.get(i);
            float recentFromTs = view.getTranslationX();
            float recentEndTs = Math.max(minRecentX + -recentViewPanel.getScrollForOnePage(), recentFromTs);
            ValueAnimator toVerticalAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, recentEndTs, 0f);
            Logger.info(TAG, String.format(Locale.ENGLISH, "addRecentsOutAnimation %s from %f -> 0", view, recentEndTs));
            animatorSet.play(toVerticalAnim);
            if(i == 0) {
                toVerticalAnim.addUpdateListener((valueAnimator)-> {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    recentViewPanel.doVibrateExMutiUpSmartly(value, -LayoutUtils.getTaskWidth() / 2);
                });
            }
        }
    }

    /**
     * Collects up to MAX_TRANSLATION_COUNT children from the last one backward, so the list starts
     * with the last child; empty recents give an empty list.
     */
    private List<View> initAnimationTaskViewsList(RecentsView recentViewPanel) {
        List<View> tempViewList = new ArrayList<>(MAX_TRANSLATION_COUNT);
        int curRecentIndex = recentViewPanel.getChildCount() - 1;
        View child;
        int count = 0;
        for (; curRecentIndex >= 0 && count < MAX_TRANSLATION_COUNT; curRecentIndex--) {
            child = recentViewPanel.getChildAt(curRecentIndex);
            count++;
            tempViewList.add(child);
        }
        return tempViewList;
    }

    /**
     * isFadeIn or an OVERVIEW target forces the base alpha to 1, and TYPE_BLUR_ALPHA returns that
     * base. TYPE_BLUR_ICON_ALPHA with overview blur returns the base, or 0 when icons are hidden.
     * Without overview blur it returns 0 for hidden icons or empty recents, else 1 when fading in
     * and the raw value otherwise, ignoring the OVERVIEW override. Other types return the raw
     * value.
     */
    private float getFractionAlpha(float currentValue, int type, boolean isFadeIn, LauncherState nextState) {
        float alpha = currentValue;
        if (isFadeIn || nextState == LauncherState.OVERVIEW) {
            alpha = 1.0f;
        }
        switch (type) {
            case TYPE_BLUR_ALPHA:
                break;
            case TYPE_BLUR_ICON_ALPHA:
                if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                    alpha = mIsShowIcon ? alpha : 0.0f;
                } else if (mIsEmptyRecent || !mIsShowIcon) {
                    alpha = 0.0f;
                } else {
                    alpha = isFadeIn ? 1.0f : currentValue;
                }
                break;
            default:
                alpha = currentValue;
        }
        return alpha;
    }

    /**
     * Maps progress to a scale that holds the start scale up to the window start, follows
     * calculateScale inside the window and holds the end scale after it, capped at the larger
     * bound. The window starts at mFadeInValue (0 for the spring recents curve) and spans 0.25
     * under the spring switch, else 0.4, clipped at 1. Example without the switch, icon scale 1 to
     * 0.9 and mFadeInValue 0.3: the window is 0.3–0.7, so progress 0.5 gives 1 − 0.25 × 0.2 =
     * 0.95.
     */
    private float getFractionScale(float value, boolean isFadeIn, int type) {
        float startScaleValue = 1.0f;
        float endScaleValue = 1.0f;

        switch (type) {
            case TYPE_OVERVIEW_SCALE:
                if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
                    startScaleValue = 1.6F;
                }

                endScaleValue = OVERVIEW_SCALE_END;
                break;
            case TYPE_BLUR_ICON_SCALE:
                if (UnifiedBlurUtils.isSupportRecentBlur()) {
                    startScaleValue = mFadeScaleValue;
                } else {
                    startScaleValue = ICON_SCALE_START;
                }
                endScaleValue = mIsIgnoreScaleIcon ? ICON_SCALE_START : 0.9f;
                break;
            case TYPE_BLUR_PROGRESS:
                startScaleValue = 0.2f;
                endScaleValue = 0.6f;
                break;
            default:
        }

        float startValue = this.mFadeInValue;
        float tempStartValue = startValue;
        if (type == TYPE_OVERVIEW_SCALE && HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            tempStartValue = 0.0F;
        }
        // Named min, but it holds the window end before the clip to 1.
        float min = tempStartValue + (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() ? 0.25F : SCALE_PROGRESS);
        float endValue = Math.min(min, 1.0f);
        float maxScale = Math.max(startScaleValue, endScaleValue);
        float r = Math.min((value >= tempStartValue && value <= endValue && tempStartValue < endValue) ? this.calculateScale(value, type, tempStartValue, endValue, startScaleValue, endScaleValue) : value <= tempStartValue ? startScaleValue : endScaleValue, maxScale);

        if (IS_DEBUG) {
            Logger.info(TAG, String.format(
                    Locale.ENGLISH,
                    "getFractionScale isFadeIn %b,type=%d,value[%f,%f],scale[%f,%f],currentValue=%f,result=%f",
                    isFadeIn,
                    type,
                    tempStartValue,
                    endValue,
                    startScaleValue,
                    endScaleValue,
                    value,
                    r));
        }
        return r;
    }

    /**
     * initValue holds window start, window end, start scale and end scale, in that order; fewer
     * than four values return 1. The default path is the straight line between the two points, and
     * its divisor is non-zero because getFractionScale calls this only for a non-empty window.
     */
    private float calculateScale(float startValue, int type, float... initValue) {
        if (initValue == null || initValue.length < 4) {
            return 1.0F;
        }
        float startScaleValue = initValue[0];
        float endScaleValue = initValue[1];

        float startValueScale = initValue[2];
        float endValueScale = initValue[3];


        // Example with start scale 1.6, end scale 0.85 and a window of 0 to 0.25: a = 12 and b =
        // −6, so progress 0.125 gives 1.0375 and progress 0.25 gives 0.85 with zero slope.
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() && type == TYPE_OVERVIEW_SCALE) {
            // quadratic curve whose vertex lies at endScaleValue
            float squareEnd = (float)Math.pow(endScaleValue, HALF_INT);
            float a = (endValueScale - startValueScale) / (squareEnd - HALF_INT * squareEnd);
            float b = -HALF_INT * endScaleValue * a;
            float c = startValueScale;
            return a * (float)Math.pow((startValue - startScaleValue), HALF_INT) + b * (startValue - startScaleValue) + c;
        }

        float k = (endValueScale - startValueScale) / (endScaleValue - startScaleValue);
        float b = startValueScale;
        return k * (startValue - startScaleValue) + b;
    }

    /**
     * Drags recents sideways with the first pointer once the touch condition holds. The first
     * handled move anchors the X position. Each move stores the offset in mOffsetX, which becomes
     * the recents translation unless recents is empty and later sizes the exit in
     * getResetDuration.
     */
    @Override
    public void onExtraHandleTouchEvent(MotionEvent ev) {
        if (!this.isOnTouchCondition()) {
            return;
        }

        View recentViewPanel = this.getRecentsView();
        if (recentViewPanel == null) {
            return;
        }

        int pointerId = ev.getPointerId(0);
        int index = ev.findPointerIndex(pointerId);
        // findPointerIndex returns -1 when the pointer is not part of this event.
        if (index == INVALID_POINTER) {
            return;
        }

        if (mIsFirstMove) {
            mLastMotionX = ev.getX(index);
            mOffsetX = 0.0F;
            mIsFirstMove = false;
        }

        mOffsetX = ev.getX(index) - mLastMotionX;
        if (!mIsEmptyRecent) {
            recentViewPanel.setTranslationX(mOffsetX);
        }
    }

    @Override
    public void onStateTransitionEnd(Launcher launcher) {
    }

    /**
     * Sizes the exit from the drag offset. Toward OVERVIEW with recent blur it is 500. Without it,
     * taking s as page scroll × scale, an offset in (0, 2s) yields 150 + |offset − s| × 150 / s,
     * e.g. s 510 and offset 255 give 225 ms; other offsets give 300. Toward NORMAL, a rightward
     * offset below half the width adds up to 100 ms to 200, e.g. width 1080 and offset 270 give
     * 250; larger offsets give 300 and none gives 200.
     */
    private long getResetDuration(LauncherState nextState) {
        RecentsView recentViewPanel = getRecentsView();
        if (recentViewPanel == null) {
            return RESET_DURATION_MIN;
        }

        float recentHalfInitScale;
        float value = 0.0f;
        if (nextState == LauncherState.OVERVIEW) {
            if (UnifiedBlurUtils.isSupportRecentBlur()) {
                return BLUR_MAX_DURATION;
            }

            float recentInitScale = recentViewPanel.getScrollForOnePage() * recentViewPanel.getScaleX();
            if (Float.compare(this.mOffsetX, 0.0F) > 0 && Float.compare(this.mOffsetX, recentInitScale + recentInitScale) < 0) {
                value = Math.abs(this.mOffsetX - recentInitScale) * 150.0F / recentInitScale + 150.0F;
                return (long) value;
            }
            return RESET_DURATION_MAX;
        } else if (nextState == LauncherState.NORMAL) {
            recentHalfInitScale = recentViewPanel.getWidth() * HALF;
            if (Float.compare(this.mOffsetX, 0.0F) > 0) {
                if (!(this.mOffsetX < recentHalfInitScale)) {
                    return RESET_DURATION_MAX;
                }
                value = this.mOffsetX * 100.0F / recentHalfInitScale + 200.0F;
            } else {
                value = 200;
            }

            return (long) value;
        } else {
            return RESET_DURATION_MIN;
        }
    }

    /**
     * Null when there is no launcher; otherwise the launcher's recent overview panel cast to
     * RecentsView.
     */
    private RecentsView getRecentsView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        return (RecentsView) launcher.getRecentOverviewPanel();
    }

    /**
     * False before any fade-in has been created, so the post-fade-in curves wait for the first
     * committed frame.
     */
    private boolean isFadeInFinish() {
        return this.mFadeInSet != null && !this.mFadeInSet.isRunning();
    }

    /**
     * Without the spring switch, touch moves are handled only after the gesture reached overview
     * and the fade-in finished; with it, at any time except while the exit set runs.
     */
    private boolean isOnTouchCondition() {
        boolean r = true;
        if (!HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            r = this.mIsReachEnter && this.isFadeInFinish();
        } else if (mExitAnimation != null && mExitAnimation.isRunning()) {
            r = false;
        }
        return r;
    }

    /**
     * Applies the alpha to the launcher background for HOME_OVERVIEW and mirrors it onto the drag
     * layer's folder blur when a folder is open in edit mode.
     */
    private void setBackgroundAlpha(float value, String reason) {
        if (IS_DEBUG) {
            Logger.info(TAG, "set workspace alpha:" + value);
        }
        LauncherVisibleUtils.setBackgroundAlpha(value, reason, LauncherState.HOME_OVERVIEW);
        setFolderBlurAlpha(value);
    }

    private void setFolderBlurAlpha(float value) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !launcher.isInEditMode() || !ViewUtils.isFolderOpen()) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }

        dragLayer.setBlurAlpha(value);
    }

    /**
     * Scales every workspace view listed for HOME_OVERVIEW, skipping nulls and, in edit mode,
     * folders. With recent blur, nothing is scaled when UnifiedBlurUtils.isBlurSpecialView accepts
     * the value, and in edit mode the hat texts are removed from the list first.
     */
    private void setBackgroundScale(float value) {
        if (IS_DEBUG) {
            Logger.info(TAG, "set workspace scale:" + value);
        }
        if (UnifiedBlurUtils.isSupportRecentBlur() && UnifiedBlurUtils.isBlurSpecialView(value)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        List<View> workspaceList = WorkspaceStateTransitionAnimation.getViewsForWorkspaceProperty(LauncherState.HOME_OVERVIEW);
        if (UnifiedBlurUtils.isSupportRecentBlur() && launcher.isInEditMode()) {
            workspaceList.remove(launcher.getHatText());
            workspaceList.remove(launcher.getHatNumTipText());
            workspaceList.remove(launcher.getHatAddtionalText());
        }
        for (View view : workspaceList) {
            if (view != null) {
                if (launcher.isInEditMode()) {
                    if  (view instanceof Folder || view instanceof  HiFolder) {
                        continue;
                    }
                }
                view.setScaleX(value);
                view.setScaleY(value);
            }
        }
    }

    /**
     * Shrinks the workspace by elapsed enter time, scaled by screen height: scaleValue = 0.7 ×
     * height / 500. A 2000-pixel screen gives 2.8, so the scale reaches WORKSPACE_SCALE after
     * about 36% of the duration. Example: duration 400 ms, 100 ms played and WORKSPACE_SCALE 0.9
     * give a percent of 0.7 and a scale of 0.93. The duration guard avoids dividing by zero.
     */
    private void updateWorkspaceScale(Context context) {
        if (mEnterAnimation == null || mEnterAnimation.getDuration() <= 0L) {
            return;
        }

        float scaleValue = 0.7f * (CellNumCalculator.getScreenSize(context).y / 500.0f);
        float slidePercent = (mEnterAnimation.getCurrentPlayTime() * scaleValue / mEnterAnimation.getDuration());
        float scale = Math.min(1.0f, Math.max(WORKSPACE_SCALE, 1.0f + (WORKSPACE_SCALE - 1.0f) * slidePercent));
        setBackgroundScale(scale);

        // With recent blur, open service card search edits are closed, and the icon and fade
        // scales follow the workspace so the background curves start from it.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            Optional.ofNullable(Launcher.getLauncher())
                    .map(Launcher::getDragLayer)
                    .map(DragLayer::getOpenServiceCardSearchSheet)
                    .ifPresent(ServiceCardSearchSheet::closeEdits);
            mIconScale = scale;
            mFadeScaleValue = scale;
        }
    }


    /**
     * Icons are shown only when no folder is open.
     */
    private boolean isShowIcon() {
        if (ViewUtils.isFolderOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Icon scaling is skipped with no launcher, in edit mode, with the apps view visible or with a
     * folder open.
     */
    private boolean isIgnoreScaleIcon() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return true;
        }
        return launcher.isInEditMode() || launcher.isAppsViewVisible() || ViewUtils.isFolderOpen();
    }

    /**
     * Switches recents to the multi layout, shows the clear view only when there are tasks, fades
     * it in and lets its alpha drive the vibration helper, and for a LauncherRecentsView adds the
     * single-to-double animation to the same set.
     */
    private void doAnimToDouble(AnimatorSet resultSet, Launcher launcher, RecentsView recentsView) {
        RecentsViewUtil.setRecentsToMulti(recentsView);
        boolean isNotEmpty = recentsView.getChildCount() > 0;
        View clearView = launcher.getRecentClearView();
        clearView.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
        TaskViewUtils.changeRecentViewChildVisibility(true);
        ObjectAnimator animator = ObjectAnimator.ofFloat(clearView, View.ALPHA, clearView.getAlpha(), 1.0f);
        resultSet.play(animator);
        animator.addUpdateListener((valueAnimator -> {
            float value = (Float) valueAnimator.getAnimatedValue();
            recentsView.doVibrateExMutiUpSmartly(value, -LayoutUtils.getTaskWidth() / 2);
        }));

        if (recentsView instanceof LauncherRecentsView) {
            ((LauncherRecentsView) recentsView).doAnimSingleToDouble(resultSet, true, false);
        }
    }

    /**
     * Returns WORKSPACE_SCALE whatever the launcher.
     */
    @Override
    public float getWorkspaceScaleAndTranslation(Launcher launcher) {
        return WORKSPACE_SCALE;
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        return VERTICAL_PROGRESS_END;
    }
}
