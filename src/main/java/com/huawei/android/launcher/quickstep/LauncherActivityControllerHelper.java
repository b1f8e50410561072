/*
 * Drives the launcher side of the recents gesture: prepareRecentsUi moves the launcher into a
 * start state and, when a quick switch is needed, returns a LauncherAnimationFactory whose
 * controller scales and translates the RecentsView from that state toward OVERVIEW as the gesture
 * progresses. The gesture handler feeds shared state in through setEndTarget, setIsFromThreeKey
 * and setLauncherTransitionController. The per-frame update listeners read mEndTarget, the
 * transition controller's window matrix and the last-move scale and translation, and switch from
 * gesture-driven values to window-derived or spring-driven ones once the target is RECENTS. The
 * factory also fades and slides the recents panel in or out as it attaches to or detaches from the
 * app window, with a one-time blur and a vibration. The remaining methods handle cancel, task
 * launch success, and the recents-button path that jumps straight to OVERVIEW after closing open
 * launcher views.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.HatPanelAbility;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSearchSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AnimationSuccessListener;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherInitListener;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.TransformedRect;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.quickstep.views.TaskViewHeader;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * ActivityControlHelper for the Launcher activity.
 */
public class LauncherActivityControllerHelper implements ActivityControlHelper<Launcher> {

    /**
     * Log tag shared by the helper and its inner factory.
     */
    private static final String TAG = "LauncherActivityControllerHelper";

    // 隐藏overview的阈值
    private static final float HIDE_RECENTS_THRESHOLD = UnifiedBlurUtils.isSupportRecentBlur()
            ? 0.8f : 0.9f;

    /**
     * Progress of the delayed app-to-recents fraction below which task headers stay hidden; header
     * scale runs from here to 1 over the remaining 0.52, and header alpha reaches 1 at 0.78.
     */
    private final static float END_RECENTS_PROGRESS = 0.48f;

    /**
     * Length value passed to VibratorUtil.doVibrateExMutiTask when recents attaches within the
     * velocity range checked in setRecentsAttachedToAppWindow.
     */
    private final static int VIBRATE_TIME = 35;

    // 判断Bounds有效范围
    private static final float BOUNDS_DIFF_RANGE = 0.1f;

    // 处理是否显示recents view
    private boolean mIsFirstShowRecents = true;

    /**
     * Where the current gesture will end, set from outside through setEndTarget and cleared by
     * prepareRecentsUi. The frame listeners use RECENTS to switch to window-driven and spring
     * values, and HOME to stop a forced attach and to restore recents after the fade.
     */
    private GestureEndTarget mEndTarget;

    // recents view缩放动画，Animator controller 由launcher进行维护
    private AnimatorPlaybackController mLauncherTransitionController;

    /**
     * Built by playScaleDownAnim to widen the overshoot of the translation animator; run at most
     * once and then dropped by adjustActivityControllerInterpolators.
     */
    private Runnable mAdjustInterpolatorsRunnable;

    /**
     * Fetched in prepareRecentsUi only when a factory is returned; while null, doVibrator does
     * nothing.
     */
    private Vibrator mVibrator;

    // 上次手势移动到最后一帧的scale值
    private float mLastMoveScale = 0f;

    // 上次手势移动到最后一帧的y坐标
    private float mLastMoveTransY = 0f;

    /**
     * Translation and time captured on each RECENTS frame while not in speed-up mode;
     * calculateLastFrameTransY decays this translation back to 0 from that time.
     */
    private float mActionDownMoveTransY = 0f;
    private long mActionDownTime = 0L;

    /**
     * Scale and time captured the same way for the scale path; calculateScaleValue springs this
     * scale back to 1 from that time.
     */
    private float mActionDownMoveScale = 0f;
    private long mActionDownScaleTime = 0L;

    // 是否来自三键导航
    private boolean mIsFromThreeKey;

    /**
     * Handed to the gesture handler by prepareRecentsUi; builds the user-controlled recents
     * controller and owns the attached-to-window state, changing it only through
     * setRecentsAttachedToAppWindow.
     */
    private class LauncherAnimationFactory implements AnimationFactory {
        /**
         * Holds the launcher state that was current when prepareRecentsUi ran, since that method
         * passes it as toState; onTransitionCancelled returns here.
         */
        private final LauncherState mStartState;
        /**
         * Holds the start state chosen by prepareRecentsUi (BACKGROUND_APP or OVERVIEW), from
         * which the scale-down animation begins.
         */
        private final LauncherState mFromState;
        /**
         * Receives the controller once createActivityControllerInternal has built it.
         */
        private final Consumer<AnimatorPlaybackController> mCallback;
        /**
         * Current attach state; compared with each request in isShouldFadeAnim so a repeated
         * animated request with the same value is dropped.
         */
        private boolean mIsAttachedToWindow;
        /**
         * Set once a fade request has passed all checks in setRecentsAttachedToAppWindow, even if
         * the fade animator then turns out to be null.
         */
        private boolean mIsHaveExecuted;

        /**
         * The argument order is kept as given: prepareRecentsUi passes its start state first and
         * the prior launcher state second, and they land in mFromState and mStartState as assigned
         * below.
         */
        LauncherAnimationFactory(LauncherState fromState, LauncherState toState,
                Consumer<AnimatorPlaybackController> callback) {
            mFromState = fromState;
            mStartState = toState;
            mCallback = callback;
            mIsHaveExecuted = false;
        }

        @Override
        public void createActivityController(long duration, boolean canLaunch) {
            // Without a launcher instance there is no recents view to animate, so neither the
            // controller nor the callback is produced.
            final Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            // 创建Controller控制recents view的动画
            createActivityControllerInternal(launcher, mFromState, duration, mCallback);
            // Whether recents gets attached right away depends on whether the gesture continues a
            // previous one and, with springs on, on the kind of event that started it.
            final boolean isGestureBeContinued =
                    TouchInteractionService.getSwipeSharedState().isGestureBeContinued();
            if (HwSpringAnimationManager.getSpringAnimationSwitch()
                    && HwSpringAnimationManager.getInstance().isReverseAnimation()) {
                // isReverseStart is true unless the gesture is continued and the event is neither
                // APP_QUICK_START_EVENT nor APP_START_EVENT; a fresh gesture, or a continued one
                // from an app start, attaches immediately.
                final HwSpringAnimationManager.AnimationEvent event =
                        HwSpringAnimationManager.getInstance().getAnimationEvent();
                final boolean isReverseStart = isGestureBeContinued
                        && event != HwSpringAnimationManager.AnimationEvent.APP_QUICK_START_EVENT
                        && event != HwSpringAnimationManager.AnimationEvent.APP_START_EVENT ? false : true;
                Logger.info(TAG, String.format(Locale.ENGLISH, "isReverseStart:%b "
                        + "mIsFromThreeKey:%b "
                        + "isShouldHideRecents:%b isGestureBeContinued:%b event:%s",
                        isReverseStart, mIsFromThreeKey, canLaunch,
                        isGestureBeContinued, event));
                if (!mIsFromThreeKey && isReverseStart && canLaunch) {
                    // The current attach value is passed again with animate false, so
                    // isShouldFadeAnim lets it through only while mIsFirstShowRecents is still
                    // true; this plays the first blur and fade without waiting for the gesture.
                    setRecentsAttachedToAppWindow(mIsAttachedToWindow, false, false, -1);
                }
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH, "isGestureBeContinued:%b "
                        + "mIsFromThreeKey:%b "
                        + "isShouldHideRecents:%b", isGestureBeContinued, mIsFromThreeKey,
                        canLaunch));
                // Without the reverse-spring mode, only a fresh (non-continued) gesture attaches
                // immediately.
                if (!mIsFromThreeKey && !isGestureBeContinued && canLaunch) {
                    setRecentsAttachedToAppWindow(mIsAttachedToWindow, false, false, -1);
                }
            }
        }

        @Override
        public void adjustActivityControllerInterpolators() {
            // Clearing the runnable after use stops the overshoot wrapper from being stacked onto
            // the same interpolator twice.
            if (mAdjustInterpolatorsRunnable != null) {
                mAdjustInterpolatorsRunnable.run();
                mAdjustInterpolatorsRunnable = null;
            }
        }

        @Override
        public void onTransitionCancelled() {
            // Returns to the state that was current before the gesture, without animation.
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                launcher.getStateManager().goToState(mStartState, false);
            }
        }

        @Override
        public void setRecentsAttachedToAppWindow(boolean attached, boolean animate,
                boolean shouldPlayAttachingAnim, float endVelocity) {
            // Flow: filter the request, correct it by the panel scale, run the first-time blur,
            // fade the panel with state element 1, vibrate if the velocity fits, then slide the
            // panel when the running task is the last page.
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "setRecentsAttachedToAppWindow mIsAttachedToWindow:%b isAttached:%b "
                            + "isAnimate:%b isForceAnim:%b",
                    mIsAttachedToWindow, attached, animate, shouldPlayAttachingAnim));
            Launcher launcher = Launcher.getLauncher();
            // Every rejection in isShouldFadeAnim leaves mIsAttachedToWindow untouched, so a later
            // request with the same value is judged against the old state.
            if (launcher == null
                    || !isShouldFadeAnim(attached, animate, shouldPlayAttachingAnim)) {
                return;
            }
            // 设置成动画在播放状态
            mIsHaveExecuted = true;
            LauncherRecentsView recentsView =
                    (LauncherRecentsView) launcher.getRecentOverviewPanel();
            // May flip a detach into an attach when the panel is still large; the stored state
            // follows the corrected value, not the requested one.
            boolean isAttached = modifyAttachedValue(endVelocity, recentsView, attached);
            mIsAttachedToWindow = isAttached;
            doRecentViewBlurAnimIfNeed(launcher, recentsView, mIsAttachedToWindow);

            // Fades state element 1 toward 1 when attached and toward 0 when detached; the state
            // manager may return null, which ends the request after the state has already changed.
            Animator fadeAnim = launcher.getStateManager().createStateElementAnimation(
                    1, mIsAttachedToWindow
                            ? 1f
                            : 0f);

            if (fadeAnim == null) {
                Logger.warn(TAG, "fadeAnim is null, index=1");
                return;
            }
            if (isAttached) {
                LauncherAnimUtils.setIsFirstDisplayTask(isAttached);
            }

            // The vibration range is measured against the cached screen height: with a height of
            // 2400 an end velocity in (1200, 2280] vibrates, while 0, a negative value or 2300
            // does not.
            Point point = LayoutUtil.getCacheScreenSize(launcher);
            doVibrator(shouldPlayAttachingAnim, isAttached, Float.compare(endVelocity,
                    point.y * 0.95f) <= 0
                    && Float.compare(endVelocity, point.y * 0.5f) > 0
                    && Float.compare(endVelocity, 0) > 0);
            if (recentsView == null) {
                Logger.warn(TAG, "setRecentsAttachedToAppWindow recent view is null");
                return;
            }
            // 运行中的任务位于最后一页时播放平移动画
            int runningTaskIndex = recentsView.getRunningTaskIndex();
            // The slide only applies when the running task is the last child; -1 means there is no
            // running task and falls through to the plain fade curve.
            if ((runningTaskIndex == recentsView.getChildCount() - 1)
                    && runningTaskIndex != -1) {
                doLastTaskTransAnim(recentsView, point, isAttached, animate, 0f);
                // When attaching next to the slide, the fade jumps at once to full alpha so only
                // the slide is seen; when detaching it fades linearly.
                fadeAnim.setInterpolator(isAttached
                        ? Interpolators.INSTANT
                        : Interpolators.LINEAR);
                // Prepares the recents view's own spring animation so it runs alongside the slide.
                recentsView.createSpringAnimation();
            } else {
                fadeAnim.setInterpolator(Interpolators.ACCEL_DEACCEL);
            }
            setFadeAnimAttribute(fadeAnim, animate);
        }

        /**
         * Runs once per prepareRecentsUi cycle, and only on an attach; it also skips when the drag
         * layer already has a background.
         */
        private void doRecentViewBlurAnimIfNeed(Launcher launcher, LauncherRecentsView recentsView,
                boolean isAttached) {
            if (recentsView == null || !mIsFirstShowRecents || !isAttached) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "doRecentViewBlurAnimIfNeed mIsFirstShowRecents:%b "
                                + "isShowRecent:%b", mIsFirstShowRecents,
                        isAttached));
                return;
            }
            if (launcher == null || launcher.getDragLayer() == null
                    || launcher.getDragLayer().getBackground() != null) {
                return;
            }
            // The workspace background alpha is forced to 0 only if the workspace is still
            // visible, so the blur starts from a clear backdrop.
            if (launcher.getWorkspace() != null
                    && Float.compare(launcher.getWorkspace().getAlpha(), 0f) > 0) {
                LauncherVisibleUtils.setBackgroundAlpha(0f, "doRecentViewBlurAnimIfNeed",
                        LauncherState.NORMAL);
            }
            if (RecentsLayoutManager.needChangeToDouble()) {
                // Called only when the recents layout is about to switch to the double layout.
                Utilities.startEAS(4416);
            }
            recentsView.doBlurAnim(true, false, null);
            // Clearing the flag here is what makes isShouldFadeAnim reject later unforced
            // requests.
            mIsFirstShowRecents = false;
        }

        private void doVibrator(boolean shouldPlayAttachingAnim, boolean isAttached,
                boolean isInRange) {
            // No vibrator means prepareRecentsUi did not hand out a factory, or the service was
            // unavailable.
            if (mVibrator == null) {
                return;
            }
            if (isAttached && isInRange) {
                // A forced attach always vibrates; otherwise the shared has-vibrated flag limits
                // it to once, and the flag is set either way.
                if (shouldPlayAttachingAnim || !LauncherAnimUtils.isHaveVibrated()) {
                    VibratorUtil.doVibrateExMutiTask(mVibrator, VIBRATE_TIME);
                    LauncherAnimUtils.setIsHaveVibrated(true);
                }
            }
        }

        private void setFadeAnimAttribute(Animator fadeAnim, boolean animate) {
            // The end target is read when the fade is built, so a later change of mEndTarget does
            // not alter whether recents is recovered at the end.
            final boolean isReturnHome = mEndTarget == GestureEndTarget.HOME;
            fadeAnim.addListener(new AnimationSuccessListener() {
                @Override
                public void onAnimationSuccess(Animator animator) {
                    // Recovery runs only when the fade completes without being cancelled.
                    RecentsView recentsView = Launcher.getRecentsView();
                    if (recentsView == null) {
                        return;
                    }
                    if (isReturnHome) {
                        recentsView.recoveryRecents();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.info(TAG, String.format(Locale.ENGLISH, "fadeAnim end, mEndTarget:%s",
                            mEndTarget));
                }
            });
            // Duration depends on whether the request was animated; with animate false
            // RecentsAnimUtils supplies the non-animated duration.
            fadeAnim.setDuration(RecentsAnimUtils.getRecentAttachFadingDuration(animate)).start();
        }

        private boolean modifyAttachedValue(float endVelocity, RecentsView recentsView,
                boolean attached) {
            // Only a non-negative end velocity with horizontal switching enabled is considered.
            // Example with a 0.9 threshold: recent scale 0.6 and panel scaleX 1.6 give 0.96, so a
            // detach is turned into an attach unless the gesture ends at HOME.
            boolean isAttached = attached;
            if (recentsView != null
                    && Float.compare(endVelocity, 0) >= 0
                    && RecentsAnimUtils.isSupportHorizontalSwitch()) {
                float scale = LayoutUtils.getRecentScale() * recentsView.getScaleX();
                if (Float.compare(scale, HIDE_RECENTS_THRESHOLD) >= 0
                        && !isAttached && mEndTarget != GestureEndTarget.HOME) {
                    isAttached = true;
                }
            }
            return isAttached;
        }

        private boolean isShouldFadeAnim(boolean isAttached, boolean isAnimate,
                boolean shouldPlayAttachingAnim) {
            // Rejects a repeat of the current attach value when animated and not forced, so an
            // ongoing fade is not restarted.
            if (mIsAttachedToWindow == isAttached && isAnimate && !shouldPlayAttachingAnim) {
                Logger.info(TAG, "mIsAttachedToWindow is same as isAttached and isAnimate is true, "
                        + "isForceAnim is false, return.");
                return false;
            }
            // After the first blur has run, only forced requests pass.
            if (!mIsFirstShowRecents && !shouldPlayAttachingAnim) {
                Logger.info(TAG, "mIsFirstShowRecents and isForceAnim is false, return.");
                return false;
            }
            RecentsView recentsView = Launcher.getRecentsView();
            if (recentsView == null) {
                Logger.warn(TAG, "recents view is null");
                return false;
            }
            // The fade is only valid while the visible page is the running task's page; a user who
            // scrolled away keeps the current state.
            if (recentsView.getCurrentPage() != recentsView.getRunningTaskIndex()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "currentPage:%d runningTaskIndex:%d",
                        recentsView.getCurrentPage(), recentsView.getRunningTaskIndex()));
                return false;
            }
            return true;
        }

        /**
         * Slides the recents panel so the last (running) task enters or leaves from the screen
         * edge; velocity only widens the start of a detach slide when negative.
         */
        private void doLastTaskTransAnim(LauncherRecentsView recentsView, Point point,
                boolean isAttached, boolean animate, float velocity) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            // Example for LTR: screen width 1080, task width 900, page spacing 60, panel scale 0.5
            // give scaled width 480 and end offset max(0, 1080 - 480 + 900 * -0.5 / 2) = 375,
            // negated to -375.
            final float scrimScale = recentsView.getScaleX();
            float left = point.x;
            float endTranslation = left;
            final PagedOrientationHandler orientationHandler =
                    recentsView.getOrientationHandler();
            int taskWidth = orientationHandler.getTaskWidth();
            float scaledTaskWidth = (taskWidth + recentsView.getPageSpacing()) * scrimScale;
            endTranslation = Math.max(0, endTranslation - scaledTaskWidth
                    + (taskWidth * (scrimScale - 1)) / 2);
            endTranslation = recentsView.isRtl() ? endTranslation : -endTranslation;
            float scrollOffset = recentsView.getScrollOffset(true);
            // An attach slides from the edge offset minus the scroll offset back to 0; a detach
            // slides from 0 out to the edge offset minus the scroll offset.
            float startTranslation = isAttached ? endTranslation - scrollOffset : 0;
            endTranslation = isAttached ? 0 : endTranslation - scrollOffset;
            // Both slide elements are cancelled first so an attach and a detach slide never run
            // against each other.
            launcher.getStateManager().cancelStateElementAnimation(2);
            launcher.getStateManager().cancelStateElementAnimation(3);
            // Only a hidden panel is placed at the computed start; a visible one continues from
            // wherever it currently is, which avoids a jump.
            if (!recentsView.isShown() && animate) {
                orientationHandler.setTranslationX(recentsView, startTranslation);
            } else {
                startTranslation = orientationHandler.getTranslationX(recentsView);
            }
            if (!animate) {
                // Without animation the panel simply snaps to no translation.
                orientationHandler.setTranslationX(recentsView, 0);
            } else {
                Animator recentTaskFadeOverviewAnim = null;
                if (isAttached) {
                    recentTaskFadeOverviewAnim =
                            launcher.getStateManager().createStateElementAnimation(
                                    2, startTranslation, endTranslation);
                } else {
                    // A negative velocity moves the start further along by the smaller of
                    // -velocity * 0.05 and half the end distance; velocity -2000 gives 100, capped
                    // at 187.5 when the end is -375.
                    float tempStartTranslation = Float.compare(velocity, 0.0f) < 0
                            ? startTranslation - DataProcessUtil
                            .getMinValue(-velocity * 0.05f, Math.abs(endTranslation) / 2)
                            : startTranslation;
                    recentTaskFadeOverviewAnim =
                            launcher.getStateManager().createStateElementAnimation(
                                    3, tempStartTranslation, endTranslation);
                }
                // The state manager may decline to create the animator, in which case nothing is
                // started.
                if (recentTaskFadeOverviewAnim == null) {
                    return;
                }
                startTransAnim(isAttached, recentTaskFadeOverviewAnim);
            }
        }

        private void startTransAnim(boolean isAttached, Animator transAnim) {
            // The attach and detach slides use different durations from RecentsAnimUtils.
            transAnim.setDuration(RecentsAnimUtils.getRecentAttachDuration(isAttached));
            transAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // The shared flag marks the slide as running from start to end so other code
                    // can avoid interfering with it.
                    LauncherAnimUtils.setAttachAnimDoing(true);
                    Logger.info(TAG, "startTransAnim start ");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LauncherAnimUtils.setAttachAnimDoing(false);
                    Logger.info(TAG, "startTransAnim end");
                }
            });
            transAnim.start();
        }

        /**
         * Shelf animations are not used by this factory, so requests are ignored.
         */
        @Override
        public void setShelfState(ShelfAnimState shelfState, Interpolator interpolator,
                long duration) {
        }

        @Override
        public boolean isAttachedToWindow() {
            return mIsAttachedToWindow;
        }

        @Override
        public boolean isHaveExecuted() {
            return mIsHaveExecuted;
        }
    }

    @Override
    public int getSwipeUpDestinationAndLength(Context context, TransformedRect targetRect) {
        // Fills the target rect with the launcher task size only when one is given; the tracking
        // distance is returned in both cases.
        if (targetRect != null) {
            LayoutUtils.calculateLauncherTaskSize(targetRect.getRect());
        }
        return LayoutUtils.getShelfTrackingDistance(context);
    }

    @Override
    public void onSwipeUpToRecentsComplete(Launcher activity) {
        if (activity == null) {
            Logger.warn(TAG, "onSwipeUpToRecentsComplete activity is null");
            return;
        }
        // Reapplying the current state settles the launcher views after the swipe reached recents.
        activity.getStateManager().reapplyState();
    }

    @Override
    public void onTransitionCancelled(Launcher activity, boolean activityVisible) {
        if (activity == null) {
            Logger.warn(TAG, "onTransitionCancelled activity is null");
            return;
        }
        // A cancel during a new-task change is ignored so the running change is not reset.
        if (LauncherAnimUtils.isNewTaskChanging()) {
            Logger.info(TAG, "onTransitionCancelled ignore because new task changing");
            return;
        }
        // The Oscar window is hidden before the state change so it does not remain above the
        // restored state.
        setOscarWindowGoneForAnimationCancel();
        LauncherState startState = activity.getStateManager().getRestState();
        activity.getStateManager().goToState(startState, false /* animated */);
    }

    private void setOscarWindowGoneForAnimationCancel() {
        // Oscar窗口非GONE状态时，将其置为GONE
        boolean gestureFrameCount = OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE;
        if (!gestureFrameCount) {
            return;
        }
        OscarWindowMgr.getInstance().setUpGone();
    }

    @Override
    public Optional<AnimationFactory> prepareRecentsUi(Launcher activity, boolean activityVisible,
            boolean animateActivity, Consumer<AnimatorPlaybackController> onControllerReceivedCallback) {
        if (activity == null) {
            return Optional.empty();
        }
        // A new gesture starts with no end target, which the frame listeners read as not yet
        // decided.
        mEndTarget = null;
        LauncherState fromState = activity.getStateManager().getState();
        // States marked isDisableRestore are not kept as the rest state; the previous rest state
        // is kept instead.
        LauncherState restState = fromState.isDisableRestore()
                ? activity.getStateManager().getRestState() : fromState;
        activity.getStateManager().setRestState(restState);

        final boolean isChangeRecent = RecentsAnimUtils.isNeedQuickSwitch();
        LauncherState startState = null;
        // The three candidate start states are shared constants, so their ignore-recent-visible
        // flag is cleared before one of them is set again.
        resetStateIgnoreRecentVisible();
        // A quick switch starts from BACKGROUND_APP when the activity is animated and from
        // OVERVIEW otherwise; without one the launcher only goes to HOME_PENDING and no factory is
        // returned.
        if (isChangeRecent) {
            if (animateActivity) {
                startState = LauncherState.BACKGROUND_APP;
            } else {
                startState = LauncherState.OVERVIEW;
            }
        } else {
            startState = LauncherState.HOME_PENDING;
        }

        // The state change is skipped for three-key navigation and while a pending start-recent
        // runnable exists, leaving the launcher state to those paths.
        if (!mIsFromThreeKey
                && HwSpringAnimationManager.getInstance().getStartRecentRunnable() == null) {
            startState.setIgnoreRecentVisible(activityVisible);
            activity.getStateManager().goToState(startState, false);
        }
        if (!isChangeRecent) {
            return Optional.empty();
        }
        // Each returned factory starts a fresh cycle, so the one-time blur may run again.
        mIsFirstShowRecents = true;
        mVibrator = activity.getApplicationContext().getSystemService(Vibrator.class);
        return Optional.of(new LauncherAnimationFactory(startState, fromState,
                onControllerReceivedCallback));
    }

    /**
     * Clears the flag on all three start states that prepareRecentsUi can choose, so a value from
     * an earlier gesture cannot leak into this one.
     */
    private void resetStateIgnoreRecentVisible() {
        LauncherState.BACKGROUND_APP.setIgnoreRecentVisible(false);
        LauncherState.OVERVIEW.setIgnoreRecentVisible(false);
        LauncherState.HOME_PENDING.setIgnoreRecentVisible(false);
    }

    /**
     * Creates a Controller to control the Recents View switch animation from start state.
     * @param activity the launcher activity.
     * @param startState the start state.
     * @param duration the base animation duration; the controller runs for twice this value.
     * @param callback the callback to call when the controller is ready to use.
     */
    private void createActivityControllerInternal(final Launcher activity, LauncherState startState,
            long duration, Consumer<AnimatorPlaybackController> callback) {
        // When the start state is already OVERVIEW, no controller is built and the callback is
        // never called.
        if (startState == LauncherState.OVERVIEW) {
            // Since the launcher is already in the over-view state, there is no animation to play.
            return;
        }

        AnimatorSet anim = new AnimatorSet();
        // playScaleDownAnim may add nothing when the current page is not a TaskView, leaving an
        // empty set that still gets a controller.
        playScaleDownAnim(anim, activity, startState, LauncherState.OVERVIEW);

        // A negative duration becomes 0, otherwise it is doubled: 250 gives a 500 controller
        // duration.
        final long recentsViewScale = duration < 0 ? 0 : duration * 2;
        anim.setDuration(recentsViewScale);
        anim.setInterpolator(Interpolators.LINEAR);

        final AnimatorPlaybackController controller =
                AnimatorPlaybackController.wrap(anim, recentsViewScale);

        // The state manager holds the controller as the user-controlled animation, so its own
        // state changes can cancel it.
        activity.getStateManager().setCurrentUserControlledAnimation(controller);
        if (callback != null) {
            callback.accept(controller);
        }
    }

    private void playScaleDownAnim(AnimatorSet anim, final Launcher activity,
            LauncherState startState, LauncherState endState) {
        // Requires a RecentsView whose current page is a TaskView; otherwise the set stays empty
        // and no interpolator adjustment is stored.
        if (!isDoPlayScaleDownAnim(activity)) {
            return;
        }
        RecentsView recentsView = (RecentsView) activity.getRecentOverviewPanel();
        final LauncherState.ScaleAndTranslation srcValues =
                startState.getOverviewScaleAndTranslation(activity);
        final LauncherState.ScaleAndTranslation dstValues =
                endState.getOverviewScaleAndTranslation(activity);
        Logger.info(TAG, String.format(Locale.ENGLISH, "playScaleDownAnim from:%s to:%s",
                srcValues, dstValues));
        // Parameters of a fast-finish spring from an earlier gesture are reset before new
        // animators are created.
        if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()) {
            recentsView.resetFastFinishAnimParams();
        }
        final Animator applyFullScreenAnimator = getApplyFullScreenAnimator(
                recentsView, startState, endState);

        Point size = LayoutUtil.getScreenRealSize(activity, true);
        ValueAnimator anim2 = getTransAnimForScaleDown(recentsView, size, activity);
        // Scale, translation and fullscreen progress run together on the controller's linear
        // timeline, each mapping the same fraction onto its own range.
        anim.playTogether(getScaleAnimForScaleDown(srcValues.getScale(), dstValues.getScale(), size),
                anim2, applyFullScreenAnimator);

        // The per-task horizontal spring animator is added only with the interrupt switch on.
        if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            anim.playTogether(getTaskViewXAnimForScaleDown(recentsView, size));
        }

        final float startTranslation = srcValues.getTranslationY();
        final float endTranslation = dstValues.getTranslationY();

        // The runnable reads the thumbnail's top inset only when run, and then wraps anim2's
        // interpolator so values past 1 overshoot further. Example: inset 40 over a 400
        // translation range gives ratio 0.1, so 1.2 becomes 1.2 + 0.1 * 0.2 = 1.22.
        mAdjustInterpolatorsRunnable = () -> {
            float expandHeight = getExtraTranslation();
            final TimeInterpolator interpolator = anim2.getInterpolator();
            final float ratio = expandHeight / (startTranslation - endTranslation);
            anim2.setInterpolator(input -> {
                float interpolatedValue = interpolator.getInterpolation(input);
                if (Float.compare(interpolatedValue, 1f) > 0) {
                    interpolatedValue = interpolatedValue + ratio * (interpolatedValue - 1f);
                }
                return interpolatedValue;
            });
        };
    }

    private Animator getApplyFullScreenAnimator(RecentsView recentsView, LauncherState startState,
            LauncherState endState) {
        // Any null input yields a bare 0 to 1 animator that drives nothing, so the set can still
        // be built.
        if (recentsView == null || startState == null || endState == null) {
            Logger.warn(TAG, "The input parameter of ApplyFullscreenProgress Animator is NULL");
            return ValueAnimator.ofFloat(0.0f, 1.0f);
        }

        final float fullscreenProgress = startState.getOverviewFullscreenProgress();
        final float endFullScreenProgress = endState.getOverviewFullscreenProgress();
        ValueAnimator applyFullScreenAnimator = null;
        // With the interrupt switch on, each frame writes the progress directly and, during
        // speed-up, takes it from the recents view's action-down clip animator instead, so a touch
        // on recents can take over the clip.
        if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            applyFullScreenAnimator = ValueAnimator.ofFloat(fullscreenProgress,
                    endFullScreenProgress);
            applyFullScreenAnimator.addUpdateListener(animation -> {
                float value = 0;
                if (animation.getAnimatedValue() instanceof Float) {
                    value = (Float) animation.getAnimatedValue();
                }
                if (HwSpringAnimationManager.getInstance().isRecentSpeedUp()
                        && recentsView.getActionDownClipAnim() != null
                        && recentsView.getActionDownClipAnim().getAnimatedValue() instanceof Float) {
                    float action = (float) recentsView.getActionDownClipAnim().getAnimatedValue();
                    recentsView.setFullscreenProgress(action);
                } else {
                    recentsView.setFullscreenProgress(value);
                }
            });
        } else {
            // Without the switch, a plain property animator drives FULLSCREEN_PROGRESS.
            applyFullScreenAnimator = ObjectAnimator.ofFloat(recentsView,
                    RecentsView.FULLSCREEN_PROGRESS, fullscreenProgress, endFullScreenProgress);
        }
        return applyFullScreenAnimator;
    }

    /**
     * Returns the top thumbnail inset of the running task view, or of the current page when there
     * is no running task; 0 when either is missing.
     */
    private static float getExtraTranslation() {
        final RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView == null) {
            return 0.0f;
        }
        TaskView firstTaskView = recentsView.getRunningTaskView();
        if (firstTaskView == null) {
            firstTaskView = recentsView.getTaskViewAt(recentsView.getCurrentPage());
        }
        return (firstTaskView == null || firstTaskView.getThumbnail() == null
                || firstTaskView.getThumbnail().getInsets() == null)
                ? 0.0f : firstTaskView.getThumbnail().getInsets().top;
    }

    private boolean isDoPlayScaleDownAnim(final Launcher activity) {
        final RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView == null) {
            Logger.warn(TAG, "playScaleDownAnim recent view is null.");
            return false;
        }
        final int currentPage = recentsView.getCurrentPage();
        // A current page outside the child range would make getChildAt return nothing usable, so
        // it is rejected first.
        if (currentPage < 0 || currentPage >= recentsView.getChildCount()) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "playScaleDownAnim currentPage=%d count=%d", currentPage,
                    recentsView.getChildCount()));
            return false;
        }
        View taskView = recentsView.getChildAt(currentPage);
        if (!(taskView instanceof TaskView)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "playScaleDownAnim taskView is null, currentPage:%d", currentPage));
            return false;
        }
        return true;
    }

    /**
     * Spreads up to three task views ending at the running task horizontally during the gesture.
     * Before the target is RECENTS it only records positions; after that it moves them by spring.
     */
    private ValueAnimator getTaskViewXAnimForScaleDown(RecentsView recentsView, Point size) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        if (recentsView == null || size == null) {
            return anim;
        }
        // Shared between frames: slots hold the recents scrollX, translationX and last-move scale
        // from the last frame before the target became RECENTS, and the map holds each task view's
        // start and end center.
        final float[] recentsSpringTransXBefore = new float[3];
        final Map<View, PointF> taskViewMap = new HashMap<View, PointF>(3);
        final float anchor = size.x * 0.5f;
        anim.addUpdateListener(valueAnimator -> {
            // With fewer than two children there is nothing to spread.
            if (recentsView.getChildCount() < 2) {
                return;
            }
            // Until the end target is RECENTS each frame only snapshots the view state and
            // refreshes the start and end centers.
            if (mEndTarget != GestureEndTarget.RECENTS) {
                recentsSpringTransXBefore[0] = recentsView.getScrollX();
                recentsSpringTransXBefore[1] = recentsView.getTranslationX();
                recentsSpringTransXBefore[2] = mLastMoveScale;
                updateCurrentTaskCenterX(recentsView, taskViewMap, anchor);
                return;
            }
            // The spread applies only when recents is on its last page, which is where the running
            // task sits.
            if (!recentsView.isLastPage()) {
                return;
            }
            float progress = recentsView.getAppToRecentDelayedFraction(false);
            //添加一些容错校验，防止startY和endY为0
            taskViewHwSpringAnimValidityCheck(recentsView, taskViewMap, anchor);
            setTaskViewHwSpringTransX(recentsView, progress, taskViewMap,
                                      recentsSpringTransXBefore);
        });
        return anim;
    }

    private void updateCurrentTaskCenterX(RecentsView recentsView,
            Map<View, PointF> taskViewMap, float anchor) {
        if (recentsView == null || taskViewMap == null) {
            return;
        }
        int runningTaskIndex = recentsView.getRunningTaskIndex();
        // Visits the running index and the two below it; a running index of 5 visits 5, 4 and 3,
        // and indices with no task view are skipped.
        int minIndex = runningTaskIndex - 3;
        // 仅计算当前页及其前两页的TaskView
        while (runningTaskIndex > minIndex) {
            final View taskView = recentsView.getTaskViewAt(runningTaskIndex);
            if (taskView != null) {
                final PointF pointF = calculateTaskViewStartAndEndPoint(recentsView,
                        taskView, runningTaskIndex, anchor);
                taskViewMap.put(taskView, pointF);
            }
            runningTaskIndex--;
        }
    }

    private void taskViewHwSpringAnimValidityCheck(RecentsView recentsView,
            Map<View, PointF> taskViewMap, float anchor) {
        if (recentsView == null || taskViewMap == null) {
            return;
        }
        int runningTaskIndex = recentsView.getRunningTaskIndex();
        // Same range as updateCurrentTaskCenterX, but existing entries are kept, so the snapshot
        // from before RECENTS is not overwritten.
        int minIndex = runningTaskIndex - 3;
        // 仅计算当前页及其前两页的TaskView
        while (runningTaskIndex > minIndex) {
            final View taskView = recentsView.getTaskViewAt(runningTaskIndex);
            if (taskView != null && !taskViewMap.containsKey(taskView)) {
                final PointF pointF = calculateTaskViewStartAndEndPoint(recentsView,
                        taskView, runningTaskIndex, anchor);
                taskViewMap.put(taskView, pointF);
            }
            runningTaskIndex--;
        }
    }

    /**
     * Packs two values into one PointF: x is the task's current on-screen center, y its target
     * center. Example: anchor 540 and one page of 600 give the running task 1140, the previous one
     * 540 and the one before that -60.
     */
    private PointF calculateTaskViewStartAndEndPoint(RecentsView recentsView,
            View taskView, int index, float anchor) {
        if (recentsView == null || taskView == null) {
            return new PointF(0.0f, 0.0f);
        }
        final int[] outLocation = new int[2];
        // 获取在屏幕上的left
        taskView.getLocationOnScreen(outLocation);
        // 计算缩放后的task宽度
        final float taskWidth = taskView.getWidth() * recentsView.getScaleX()
                * taskView.getScaleX();
        // startX要注意taskView的缩放范围
        float taskViewCenterX = outLocation[0] + taskWidth * 0.5f;
        // endX不用考虑缩放问题
        float spaceBetweenTasks = recentsView.getScrollForOnePage() * (index
                - (recentsView.getRunningTaskIndex() - 1));
        float endHeight = anchor + spaceBetweenTasks;
        return new PointF(taskViewCenterX, endHeight);
    }

    private void setTaskViewHwSpringTransX(RecentsView recentsView, float progress,
            Map<View, PointF> taskViewPointFMap, float[] recentsSpringTransX) {
        // All three snapshot slots are needed; a shorter array leaves the task views as they are.
        if (recentsView == null || taskViewPointFMap == null
                || recentsSpringTransX.length < 3) {
            return;
        }
        float recentsViewScrollX = recentsView.getScrollX();
        float recentsViewScale = recentsView.getScaleX();
        float recentsViewPivotX = recentsView.getPivotX();
        float recentsViewOldScrollX = recentsSpringTransX[0];
        float recentsViewTransX = recentsSpringTransX[1];
        float recentsViewOldScale = recentsSpringTransX[2];
        // Three corrections are combined: how far the recents scroll moved since the snapshot, how
        // the inverse scale changed around the pivot, and the snapshot translation that is taken
        // off the RecentsView below and put onto each task instead.
        float deltaRecentsViewScrollX = recentsViewOldScrollX - recentsViewScrollX;
        float deltaRecentsViewInvertScale = 1.0f / recentsViewOldScale - 1.0f / recentsViewScale;
        float deltaTransX = (0.0f - recentsViewTransX) / recentsViewScale;

        int runningTaskIndex = recentsView.getRunningTaskIndex();
        int minIndex = runningTaskIndex - 3;
        int taskIndex = runningTaskIndex;
        // 仅计算当前页及其前两页的TaskView
        while (taskIndex > minIndex) {
            final View taskView = recentsView.getTaskViewAt(taskIndex);
            if (taskView != null) {
                // Index 0 is the running task, 1 and 2 are the ones before it; each gets its own
                // spring curve from LauncherAnimUtils.
                int index = runningTaskIndex - taskIndex;
                float interpolatedValue = LauncherAnimUtils
                        .getSpringInterpolator(index, 0, 0).getInterpolation(progress);
                PointF startAndEndPointF = taskViewPointFMap.get(taskView);
                float startHeight = startAndEndPointF != null ? startAndEndPointF.x : 0.0f;
                float endHeight = startAndEndPointF != null ? startAndEndPointF.y : 0.0f;
                // The spring part covers the distance from start to end center in the recents
                // view's local units by dividing by its scale; the remaining terms keep the task
                // at its on-screen spot while scroll and scale change.
                float taskViewTransX = (endHeight - startHeight)
                        * interpolatedValue / recentsViewScale
                        + (recentsViewPivotX
                        - (startHeight - recentsViewTransX))
                        * deltaRecentsViewInvertScale
                        - (deltaRecentsViewScrollX + deltaTransX);
                // The RecentsView's own translation is reset so only the per-task translations
                // move the tasks.
                recentsView.setTranslationX(0.0f);
                PerfTestUtils.beginTraceForBeta(String.format(Locale.ENGLISH,
                        "setTaskViewHwSpringTransX TranslateX index: %d, fraction: %f, transX: %f",
                        index, progress, taskViewTransX));
                taskView.setTranslationX(taskViewTransX);
                PerfTestUtils.endTraceForBeta();
            }
            taskIndex--;
        }
    }

    private ValueAnimator getScaleAnimForScaleDown(float start, float end, Point size) {
        // Each frame picks one scale source: the window-derived scale when RECENTS is the target,
        // the scale spring when the turbo switch has a spring, the action-down rebound during
        // speed-up, or the animated value.
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        final RecentsView recentsView =  Launcher.getRecentsView();
        anim.addUpdateListener(valueAnimator -> {
            if (recentsView == null) {
                return;
            }

            // The cast relies on ValueAnimator.ofFloat producing Float values.
            float value = (float) valueAnimator.getAnimatedValue();

            if (isNeedCalcRecentScale()) {
                value = calculateRecentsScale(recentsView, size);
            }
            // With a scale spring present, the spring is retargeted instead of setting the scale
            // directly, so the extra task animations are skipped on this path.
            if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && recentsView.getSpringScale() != null) {
                animateToFinalPositionScale(recentsView, value);
            } else {
                if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                        && HwSpringAnimationManager.getInstance().isRecentSpeedUp()) {
                    float calculateScale = calculateScaleValue(recentsView);
                    value = calculateScale;
                }
                recentsView.setScaleX(value);
                recentsView.setScaleY(value);
                tryAddExtraScaleHwSpringAnim(recentsView, value);
            }
            // Stored so calculateRecentsTransY can use the scale of this frame.
            recentsView.setBeforeScale(value);
            // In portrait the scale actually on the view is stored, which may come from a spring;
            // otherwise the computed value is stored.
            if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                    && mEndTarget != GestureEndTarget.RECENTS) {
                mLastMoveScale = DisplayRotationListener.isPortrait()
                        ? recentsView.getScaleX() : value;
            }
        });

        // Turbo开关打开时，为缩放动画挂接弹簧动画
        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            // With the turbo switch on, the listener creates the scale spring at start and snaps
            // and cancels it at the end.
            addScaleAnimListener(anim);
        }

        return anim;
    }

    private void animateToFinalPositionScale(RecentsView recentsView, float value) {
        // While a spring attach is in progress the spring target is left alone.
        if (HwSpringAnimationUtils.getInstance().isInHwSpringAttachingState()) {
            return;
        }
        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && recentsView.getSpringScale() != null) {
            recentsView.getSpringScale().animateToFinalPosition(value);
        }
    }

    private void tryAddExtraScaleHwSpringAnim(RecentsView recentsView, float value) {
        // The extra task-view animations only run once the gesture is headed for RECENTS.
        if (mEndTarget != GestureEndTarget.RECENTS) {
            return;
        }
        if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()) {
            // A zero scale would make the ratio infinite, so the task scale and header animations
            // are skipped for that frame.
            if (Float.compare(value, 0.0f) != 0) {
                float scaleRatio = mLastMoveScale / value;
                addTaskViewScaleAnim(recentsView, scaleRatio);
                addTaskViewHeaderAnim(recentsView);
            }
            // Outside speed-up every frame records the current scale and time, so a later touch
            // rebounds from the most recent value.
            if (!HwSpringAnimationManager.getInstance().isRecentSpeedUp()) {
                mActionDownScaleTime = SystemClock.uptimeMillis();
                mActionDownMoveScale = value;
            }
        }
    }

    /**
     * True only when the target is RECENTS, the transition controller has a window matrix, and
     * either the spring switch is on or the display is not landscape.
     */
    private boolean isNeedCalcRecentScale() {
        boolean isNeedCalcScale = true;
        boolean xbetaVersionCheckFalg = HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                || !DisplayRotationListener.isLandscape();
        if (!xbetaVersionCheckFalg) {
            isNeedCalcScale = false;
        }
        if (mEndTarget != GestureEndTarget.RECENTS
                || !isNeedCalcScale
                || mLauncherTransitionController == null
                || mLauncherTransitionController.getWinMatrix() == null) {
            isNeedCalcScale = false;
        }
        return isNeedCalcScale;
    }

    /**
     * Rebounds the recents scale back to 1 after a touch. Example: animation scale 1 and 30
     * elapsed give progress 0.4, so scale = 1 + (s - 1) * (1 - f(0.4)) with f the recents
     * action-down interpolator.
     */
    private float calculateScaleValue(RecentsView recentsView) {
        // A finished recents animation, or an animation scale setting of 0, returns 1 immediately;
        // the 0 check also avoids dividing by zero below.
        if (HwSpringAnimationManager.getInstance().isRecentFinish()) {
            return 1.0f;
        }
        float animSettingScale = LauncherAnimUtils.getAnimDurationSettingScale();
        if (Float.compare(animSettingScale, 0.0f) == 0) {
            return 1.0f;
        }
        // 按下后的回弹以75ms为基准时长，并受动画时长缩放影响
        float linearProgress = (SystemClock.uptimeMillis() - mActionDownScaleTime)
                / 75.0f / animSettingScale;
        // Progress is capped at 1, so the result stops at 1 once the rebound time has passed.
        if (Float.compare(linearProgress, 1.0f) == 1) {
            linearProgress = 1.0f;
        }
        final TimeInterpolator interpolator = recentsView.getActionDownInterpolator();
        float newScale = 1.0f + (mActionDownMoveScale - 1.0f)
                * (1.0f - interpolator.getInterpolation(linearProgress));
        return newScale;
    }

    /**
     * Scales the tasks to the left of the running one so that, with res reaching 1, they return
     * from the last-move scale to full size. Example: last-move scale 0.5, res 0.5, ratio 1 give
     * (1 + 1 * 0.5) * 1 = 1.5.
     */
    private void addTaskViewScaleAnim(RecentsView recentsView, float ratio) {
        if (recentsView == null || mLauncherTransitionController == null) {
            Logger.warn(TAG, "recentsView or mLauncherTransitionController is null");
            return;
        }
        // A zero last-move scale would divide by zero below, and the effect only applies on the
        // last page.
        if (Float.compare(mLastMoveScale, 0f) == 0 || !recentsView.isLastPage()) {
            Logger.warn(TAG, "Invalid params");
            return;
        }
        List<View> allTasks = recentsView.getAnimatorViews(3);
        if (allTasks == null || allTasks.isEmpty()) {
            Logger.info(TAG, "Invalid Parameter, the TaskView List is Empty or NULL");
            return;
        }
        float progress = recentsView.getAppToRecentDelayedFraction(true);
        int index = 1;
        final int size = allTasks.size();
        // Starts at 1, so the first entry of the animator views list is not scaled here.
        for (; index < size; index++) {
            View task = allTasks.get(index);
            if (task != null) {
                float res = LauncherAnimUtils.getSpringInterpolator(index, 1, 0)
                        .getInterpolation(progress);
                // At the final progress the spring value is forced to 1 so the tasks end at
                // exactly the intended scale.
                if (Float.compare(progress, 1) == 0) {
                    // 保持scale最终保持初始状态
                    res = 1;
                }
                final float scale = (1.0f + (1 / mLastMoveScale - 1) * res) * ratio;
                if (scale > BOUNDS_DIFF_RANGE) {
                    task.setScaleX(scale);
                    task.setScaleY(scale);
                }
            }
        }
    }

    private void addTaskViewHeaderAnim(RecentsView recentsView) {
        if (recentsView == null || mLauncherTransitionController == null) {
            Logger.warn(TAG, "recentsView or mLauncherTransitionController is null");
            return;
        }
        List<View> allTasks = recentsView.getAnimatorViews(3);
        // Needs the last page and at least two animator views.
        if (!recentsView.isLastPage() || allTasks.size() <= 1) {
            return;
        }
        float progress = recentsView.getAppToRecentDelayedFraction(false);
        // Below 0.48 progress the running task's header is hidden and the others are left
        // unchanged.
        if (Float.compare(progress, END_RECENTS_PROGRESS) < 0) {
            trySetRunningTaskViewHeader(recentsView);
            return;
        }

        // Example at progress 0.63: header scale progress (0.63 - 0.48) / 0.52 ≈ 0.29 and alpha
        // (0.63 - 0.48) / 0.30 = 0.5.
        float literProgress = getTaskViewHeaderScale(progress);
        float headerAlpha = getTaskViewHeaderAlpha(progress);
        int index = 0;
        for (; index < allTasks.size(); index++) {
            View task = allTasks.get(index);
            if (task instanceof TaskView && ((TaskView) task).getViewHeader() != null) {
                TaskViewHeader viewHeader = ((TaskView) task).getViewHeader();
                // 按进度更新TaskView Header的透明度
                viewHeader.setAlpha(headerAlpha);

                // Icons grow from 0.6 to 1 along a per-index spring, then are divided by the
                // spring-driven task scale so the icon's on-screen size follows only its own
                // curve.
                float newIconScale = 0.6f + (1.0f - 0.6f)
                        * LauncherAnimUtils.getTaskViewHeaderSpringInterpolator(index)
                        .getInterpolation(literProgress);
                HwSpringInterpolator interpolator =
                        LauncherAnimUtils.getSpringInterpolator(index, 1, 0);
                float tempScale = mLastMoveScale + (1 - mLastMoveScale) * interpolator
                        .getInterpolation(progress);
                // A zero or negative task scale would flip or blow up the icons, so that header is
                // skipped.
                if (Float.compare(tempScale, 0f) <= 0) {
                    continue;
                }
                newIconScale = newIconScale / tempScale;
                final float finalIconScale = newIconScale;
                // Null icon views are filtered out before scaling.
                viewHeader.getIconViews().stream().filter(Objects::nonNull).forEach(
                        iconView -> {
                            iconView.setScaleX(finalIconScale);
                            iconView.setScaleY(finalIconScale);
                        });
            }
        }
    }

    private float getTaskViewHeaderScale(float progress) {
        // Maps 0.48..1 to 0..1 and caps values above 1; callers only reach it with progress of at
        // least 0.48.
        float result = (progress - END_RECENTS_PROGRESS) / 0.52f;
        if (Float.compare(result, 1f) > 0) {
            result = 1f;
        }
        return result;
    }

    private float getTaskViewHeaderAlpha(float progress) {
        // Maps 0.48..0.78 to 0..1 and holds 1 from 0.78 on; the only caller returns earlier below
        // 0.48, so the result is never negative there.
        float result = Float.compare(progress, 0.78f) >= 0
                ? 1.0f
                : (progress - END_RECENTS_PROGRESS) / (0.78f - END_RECENTS_PROGRESS);
        return result;
    }

    private void trySetRunningTaskViewHeader(RecentsView recents) {
        if (recents == null) {
            return;
        }
        TaskView runningTaskView = recents.getRunningTaskView();
        if (runningTaskView == null || runningTaskView.getTaskViewHeader() == null) {
            return;
        }
        View taskViewHeader = runningTaskView.getTaskViewHeader();
        // A visibility of 0 is View.VISIBLE; only a visible header that is not already transparent
        // is changed.
        boolean visibility = Float.compare(taskViewHeader.getVisibility(), 0) == 0;
        boolean alpha = Float.compare(taskViewHeader.getAlpha(), 0) != 0;
        if (visibility && alpha) {
            Logger.dbg(TAG, "HwSpringRecent runningTaskView Alpha was 1f before ExtraAnim start: "
                    + "set to 0f");
            taskViewHeader.setAlpha(0f);
        }
    }

    /**
     * Keeps a scale spring alive for one run of the scale animator.
     */
    private void addScaleAnimListener(ValueAnimator scaleAnimator) {
        scaleAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // 尚未创建时构造SpringAnimation
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView == null) {
                    return;
                }
                // The spring is created only once and then reused; damping 0.75 and stiffness 700
                // set its feel, and the tiny minimum visible change keeps small scale steps from
                // ending it early.
                if (recentsView.getSpringScale() == null) {
                    recentsView.setSpringScale(
                            new SpringAnimation(recentsView, recentsView.mScaleProperty)
                                    .setSpring(new SpringForce()
                                            .setDampingRatio(0.75f)
                                            .setStiffness(700.0f)));
                    recentsView.getSpringScale().setMinimumVisibleChange(1e-05f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RecentsView recentsView = Launcher.getRecentsView();
                if (recentsView == null) {
                    return;
                }
                // On end the scale snaps to the animator's final value before the spring is
                // cancelled, so the panel does not stay where the spring stopped.
                if(animation instanceof ValueAnimator) {
                    float value = (Float) ((ValueAnimator) animation).getAnimatedValue();
                    recentsView.setScaleX(value);
                    recentsView.setScaleY(value);
                    recentsView.invalidate();
                }
                recentsView.cancelSpringScale();
            }
        });
    }

    /**
     * Runs from the negated gesture start offset to 15% of the panel height upward, both mapped
     * through the orientation handler into the drag direction.
     */
    private ValueAnimator getTransAnimForScaleDown(RecentsView recentsView, Point size,
            Launcher activity) {
        Resources res = activity.getResources();
        final PagedOrientationHandler orientationHandler =
                recentsView.getOrientationHandler();
        float startTransValue = orientationHandler.getTaskDragDirection(
                LayoutUtil.getGestureStartPx(res.getDisplayMetrics()));

        Point recentOverviewPanelSize = new Point(size);
        // The orientation handler may swap the size so the 15% is taken along the drag axis.
        orientationHandler.updatePointSize(recentOverviewPanelSize);
        float endTransValue =
                orientationHandler.getTaskDragDirection(-recentOverviewPanelSize.y * 0.15f);

        final ValueAnimator anim = ValueAnimator.ofFloat(-startTransValue, endTransValue);

        anim.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();

            float fraction = valueAnimator.getAnimatedFraction();
            // The task view offset fades out as the fraction grows. Example: offset 100 at
            // fraction 0.25 subtracts 75, and at fraction 1 subtracts nothing.
            if (Float.compare(fraction, 1f) <= 0) {
                value -= LayoutUtils.getTaskViewOffsetY() * (1f - fraction);
            }
            // With no end target yet, middle-ground mode on a pad-like display shifts the panel by
            // the extra move-down.
            if (mEndTarget == null && MiddleGroundUtils.isMiddleGroundModeEnabled()
                    && FoldDeviceManager.isDisplayLikePad()) {
                value += Utilities.getMoveDown();
            }
            // A RECENTS target, or an undecided target once the widened interpolator pushes the
            // fraction past 1, switches to the window-derived translation.
            if (mEndTarget == GestureEndTarget.RECENTS
                    || (mEndTarget == null && valueAnimator.getAnimatedFraction() > 1f)) {
                value = calculateRecentsTransY(recentsView, recentOverviewPanelSize);
            }

            // With a Y spring present the spring is retargeted instead, and the task translation
            // animations are skipped.
            if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && recentsView.getSpringY() != null) {
                animateToFinalPositionY(recentsView, value);
            } else {
                if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                        && HwSpringAnimationManager.getInstance().isRecentSpeedUp()) {
                    float calculateValue = calculateLastFrameTransY(recentsView);
                    value = calculateValue;
                }
                orientationHandler.setTranslationY(recentsView, value);
                tryAddExtraTransYHwSpringAnim(recentsView, value);
            }
            // Tracks the translation for later RECENTS frames: in portrait the value on the view,
            // which may come from the spring, otherwise the computed value.
            if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                    && mEndTarget != GestureEndTarget.RECENTS) {
                mLastMoveTransY = DisplayRotationListener.isPortrait()
                        ? recentsView.getTranslationY() : value;
            }
        });
        addSpringForTransY(anim);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "playScaleDownAnim scale animation: startTransValue:%f endTransValue:%f",
                startTransValue, endTransValue));
        return anim;
    }

    /**
     * Like the scale path: task views are offset by the gap between the last move and now, and
     * each frame outside speed-up records a fresh action-down point.
     */
    private void tryAddExtraTransYHwSpringAnim(RecentsView recentsView, float value) {
        if (mEndTarget != GestureEndTarget.RECENTS) {
            return;
        }
        if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()) {
            addTaskViewTransYAnim(recentsView, mLastMoveTransY - value,
                    recentsView.getScaleY());
            if (!HwSpringAnimationManager.getInstance().isRecentSpeedUp()) {
                mActionDownMoveTransY = value;
                mActionDownTime = SystemClock.uptimeMillis();
            }
        }
    }

    private void animateToFinalPositionY(RecentsView recentsView, float value) {
        // While a spring attach is in progress the Y spring target is left alone.
        if (HwSpringAnimationUtils.getInstance().isInHwSpringAttachingState()) {
            return;
        }
        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && recentsView.getSpringY() != null) {
            recentsView.getSpringY().animateToFinalPosition(value);
        }
    }

    /**
     * Moves tasks after the first animator view vertically; the offset is divided by the recents
     * scale to convert it into the tasks' local units.
     */
    private void addTaskViewTransYAnim(RecentsView recentsView, float offset, float scaleY) {
        if (recentsView == null || mLauncherTransitionController == null) {
            return;
        }
        if (Float.compare(scaleY, 0f) == 0 || !recentsView.isLastPage()) {
            return;
        }

        List<View> allTasks = recentsView.getAnimatorViews(3);
        if (allTasks == null || allTasks.isEmpty()) {
            return;
        }
        final PagedOrientationHandler orientationHandler =
                recentsView.getOrientationHandler();
        float progress = recentsView.getAppToRecentDelayedFraction(false);
        // 进度超过0.75时重新校准scrollX
        if (Float.compare(progress, 0.75f) > 0) {
            recentsView.updateScrollToValue();
        }
        int index = 1;
        final int size = allTasks.size();
        for (; index < size; index++) {
            View task = allTasks.get(index);
            if (task != null) {
                float scale = mLastMoveTransY;
                float res = LauncherAnimUtils.getSpringInterpolator(index, 2, 0)
                        .getInterpolation(progress);
                // At the end any horizontal offset is cleared and the spring is forced to 1.
                if (Float.compare(progress, 1) == 0) {
                    // 动画结束时复位X方向平移
                    orientationHandler.setTranslationX(task, 0.0f);
                    res = 1;
                }
                // Example: last-move 200, current 50, scale 0.5 and res 1 give (150 - 200) / 0.5 =
                // -100.
                float animValue = (offset - scale * res) / scaleY;
                PerfTestUtils.beginTraceForBeta(String.format(Locale.ENGLISH,
                        "addTaskViewAnim TranslateY index: %d, animValue: %f", index, animValue));
                orientationHandler.setTranslationY(task, animValue);
                PerfTestUtils.endTraceForBeta();
            }
        }
    }

    /**
     * Decays the action-down translation to 0 over the same scaled 75 base as calculateScaleValue;
     * a finished animation, no view or an animation scale of 0 gives 0.
     */
    private float calculateLastFrameTransY(RecentsView recentsView) {
        if (HwSpringAnimationManager.getInstance().isRecentFinish()) {
            return 0.0f;
        }
        float animSettingScale = LauncherAnimUtils.getAnimDurationSettingScale();
        if (recentsView == null || Float.compare(animSettingScale, 0.0f) == 0) {
            return 0.0f;
        }
        // 按下后的回弹以75ms为基准时长，并受动画时长缩放影响
        float linearProgress = (SystemClock.uptimeMillis() - mActionDownTime)
                / 75.0f / animSettingScale;
        if (Float.compare(linearProgress, 1.0f) == 1) {
            linearProgress = 1.0f;
        }
        final TimeInterpolator interpolator = recentsView.getActionDownInterpolator();
        float newTransY = mActionDownMoveTransY * (1.0f - interpolator
                .getInterpolation(linearProgress));
        return newTransY;
    }

    /**
     * With the turbo switch off nothing is attached, so getSpringY stays whatever it was before.
     */
    private void addSpringForTransY(ValueAnimator transYAnim) {
        if (!RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            return;
        }
        if (transYAnim == null) {
            return;
        }
        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            transYAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // 每次构造新的SpringAnimation
                    RecentsView recentsView = Launcher.getRecentsView();
                    if (recentsView == null) {
                        return;
                    }
                    // Unlike the scale spring, a new Y spring is built on every start and replaces
                    // the previous one.
                    recentsView.setSpringY(
                            new SpringAnimation(recentsView, recentsView.mPropertyY)
                                    .setSpring(new SpringForce()
                                            .setDampingRatio(0.75f)
                                            .setStiffness(700.0f)));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    RecentsView recentsView = Launcher.getRecentsView();
                    if (recentsView == null) {
                        return;
                    }
                    // The spring is cancelled when the translation animator ends so it does not
                    // keep moving the panel.
                    recentsView.cancelSpringY();
                }
            });
        }
    }

    /**
     * 根据当前窗口rect和recentView，算出recentView应该在Y方向平移的距离
     *
     * @return result translationY
     */
    private float calculateRecentsTransY(RecentsView recentsView, Point size) {
        // Returns 0 when there is no window rect, or when an end target is set but no transition
        // controller exists; && binds before || here.
        if (mLauncherTransitionController == null && mEndTarget != null
                || Utilities.getWinCurrentRect() == null) {
            return 0;
        }
        // Uses the scale stored by setBeforeScale for the current frame.
        return recentsView.getOrientationHandler().calculateVerticalTransGestureToRecents(
                recentsView, size, Utilities.getWinCurrentRect(),
                recentsView.getBeforeScale());
    }

    /**
     * 根据窗口矩阵的缩放和recentView的尺寸，算出recentView应有的缩放值
     * 最后RecentsView的缩放值 = 窗口高度 /（recentScale * recentView高度）
     *
     * @return result scale
     */
    private float calculateRecentsScale(View recentsView, Point size) {
        // The window matrix fills a 3x3 array in which index 4 is the Y scale; callers check first
        // that the matrix exists. Example: height 2400 at Y scale 0.5, recent scale 0.6 and panel
        // height 2400 give 1200 / 1440 ≈ 0.83.
        float[] temp = new float[9];
        if (mLauncherTransitionController != null
                && mLauncherTransitionController.getWinMatrix() != null) {
            mLauncherTransitionController.getWinMatrix().getValues(temp);
        }
        float winHeight = size.y * temp[4];
        float recentHeight;
        if (recentsView != null && recentsView.getHeight() > 0 && recentsView.getWidth() > 0) {
            // With the spring switch on in landscape the panel width is used as the height.
            recentHeight = HwSpringAnimationManager.isRecentSpringAnimSwitchOn()
                    && DisplayRotationListener.isLandscape()
                    ? recentsView.getWidth() : recentsView.getHeight();
        } else {
            recentHeight = size.y;
            Logger.warn(TAG, "calculateRecentsScale recent view is null"
                    + " or height is wrong.");
        }

        float scale = winHeight / (LayoutUtils.getRecentScale() * recentHeight);
        // Results of 10 or more are treated as bad input and replaced by 1.
        if (Float.compare(scale, 10.0f) >= 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "calculateRecentsScale scale is wrong.winHeight:%f recentHeight:%f",
                    winHeight, recentHeight));
            scale = 1.0f;
        }
        return scale;
    }

    @Override
    public AnimatorPlaybackController createControllerForVisibleActivity(Launcher activity) {
        if (activity == null) {
            return null;
        }
        Point point = LayoutUtil.getCacheScreenSize(activity);
        // The duration is twice the longer screen side: a 1080 by 2400 screen gives 4800.
        long duration = 2 * DataProcessUtil.getMaxValue(point.x, point.y);
        return activity.getStateManager().createAnimationToNewWorkspace(
                LauncherState.OVERVIEW, duration);
    }

    @Override
    public boolean shouldMinimizeSplitScreen() {
        return true;
    }

    @Override
    public boolean deferStartingActivity() {
        return false;
    }

    @Override
    public ActivityInitListener createActivityInitListener(
            BiPredicate<Launcher, Boolean> onInitListener) {
        // The listener reports when the launcher activity is created, passing it to
        // onInitListener.
        return new LauncherInitListener(onInitListener);
    }

    @Override
    public Launcher getCreatedActivity() {
        return Launcher.getLauncher();
    }

    /**
     * A launcher counts as visible only when it is started and its window has focus.
     */
    private Launcher getVisibleLauncher() {
        final Launcher activity = getCreatedActivity();
        if (activity == null || !activity.isStarted() || !activity.hasWindowFocus()) {
            return null;
        }
        return activity;
    }

    @Override
    public RecentsView getVisibleRecentsView() {
        final Launcher activity = getVisibleLauncher();
        // Recents is returned only while the visible launcher is in OVERVIEW.
        return activity != null
                && activity.isInState(LauncherState.OVERVIEW)
                ? (RecentsView) activity.getRecentOverviewPanel() : null;
    }

    @Override
    public boolean switchToRecentsIfVisible(boolean fromRecentsButton, int taskId,
            ComponentName taskMgrPkgName) {
        // Uses the model's callback rather than Launcher.getLauncher; any callback that is not a
        // Launcher ends the switch.
        LauncherModel.Callbacks cb = LauncherApplication.getActiveInstance().getModel().getCallback();
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "switchToRecentsIfVisible cb = %s ,isFromApp = %b", cb, fromRecentsButton));
        if (!(cb instanceof Launcher)) {
            return false;
        }
        Launcher launcher = (Launcher) cb;
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            Logger.warn(TAG, "switchToRecentsIfVisible recentsView is null");
            return false;
        }
        // Reloads the task list before counting it so the page index reflects the current tasks.
        recentsView.reloadIfNeeded("switchToRecentsIfVisible");
        int childCount = recentsView.getChildCount();
        // Shows the last task, or the one before it from the recents button: 5 tasks give page 4,
        // or 3 from the button; no tasks give 0.
        int pageIndex = 0;
        if (childCount > 0) {
            pageIndex = childCount - 1;
        }
        if (fromRecentsButton) {
            recentsView.setIsStartFromApp(true);
            // 从应用进入时，显示为倒数第二个task
            if (pageIndex >= 1) {
                pageIndex--;
            }
        }
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(6, true);
        // Open folders, sheets and floating views are closed before the page is set, so they do
        // not cover recents.
        processView(launcher);
        recentsView.setCurrentPage(pageIndex);
        recentsView.setTaskVisibleInfo(fromRecentsButton, taskId);
        TaskViewUtils.changeRecentViewChildVisibility(true);

        if (TalkBackUtils.isTalkbackEnabled()) {
            TalkBackUtils.setDragLayerNoAccessibility();
        }
        if (Utilities.isPadOrFullDisplay()) {
            LauncherGenericMotionListener.getInstance().dismissHover();
        }
        boolean needAnimation = needAnimation(childCount, fromRecentsButton, recentsView,
                taskId, taskMgrPkgName);
        // The animation flags are set on the shared OVERVIEW constant before goToState reads them.
        if (needAnimation) {
            LauncherState targetState = LauncherState.OVERVIEW;
            targetState.setDoAnimation(true);
            targetState.setFromThreeKeyNavigation(true);
        }
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, needAnimation);
        blurIfNeed();
        // The result reports whether the launcher is now visible, regardless of whether the state
        // change animated.
        return getVisibleLauncher() != null;
    }

    private void processView(Launcher launcher) {
        // With recent blur support only specific floating views and editors are closed; without it
        // every sheet and floating view is closed and the drawer workspace is hidden.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            Optional.ofNullable(launcher.getWorkspace())
                    .map(Workspace::getOpenFolder)
                    .ifPresent(folder -> {
                        folder.closeFolderAdd();
                        folder.dismissEditingName();
                    });
            Optional.ofNullable(launcher)
                    .map(Launcher::getDragLayer)
                    .map(DragLayer::getOpenServiceCardSearchSheet)
                    .ifPresent(ServiceCardSearchSheet::closeEdits);
            // The closeOpenViews calls each pass their own type value to close only those floating
            // views.
            AbstractFloatingView.closeOpenViews(launcher, false, 4);
            AbstractFloatingView.closeOpenViews(launcher, false, 2);
            AbstractFloatingView.closeOpenViews(launcher, false, 32);
            launcher.closeRenameFormCombinationGroupView(false);
        } else {
            closeLauncherSheet(launcher);
            AbstractFloatingView.closeAllOpenViews(launcher, false);
        }
        launcher.hideHiboardIfNecessary(0, "SwitchToRecents");
        launcher.resetNaviState();
        if (!UnifiedBlurUtils.isSupportRecentBlur()) {
            launcher.shouldShowDrawerWorkSpace(false);
        }
    }

    // 虚化并缩小截图
    private void blurIfNeed() {
        // The soft keyboard is hidden only when the launcher window has a token, then the hat
        // bar's dialog is dismissed in edit mode if the bar is visible.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            if (Launcher.getLauncher() != null) {
                final IBinder windowToken =
                        Optional.ofNullable(Launcher.getLauncher().getWindow())
                                .map(Window::getDecorView)
                                .map(View::getWindowToken)
                                .orElse(null);

                if (windowToken != null) {
                    Optional.ofNullable(Launcher.getLauncher()
                                    .getSystemService(InputMethodManager.class))
                            .ifPresent(inputManager -> {
                                inputManager.hideSoftInputFromWindow(
                                        windowToken, 0);
                            });
                }
                Optional.ofNullable(Launcher.getLauncher())
                        .filter(LauncherModel.Callbacks::isInEditMode)
                        .map(HatPanelAbility::getWisdomLayoutHatBar)
                        .filter(bar -> bar.getVisibility() == View.VISIBLE)
                        .ifPresent(WisdomLayoutHatBar::dismissAlertDialog);
            }
            // The blur and scale animations start whenever recent blur is supported, even without
            // a launcher instance.
            UnifiedBlurAnimationHelper.startRtBlurAnim(1.0f, 300);
            UnifiedBlurAnimationHelper.startRtScaleAnim(0.8f, 300);
        }
    }

    /**
     * Closes each launcher sheet, folder and rename view without animation.
     */
    private void closeLauncherSheet(Launcher launcher) {
        launcher.closeLauncherView();
        launcher.closeServiceCardSheet(false, true, false);
        launcher.closeServiceCardSearchSheet(false, false);
        launcher.closeOtherCardSheet(false, false);
        launcher.closeCombinationCardSheet(false, false, true);
        launcher.closeWidgetCustomizeSheet(false, false);
        launcher.closeAbilityFormFullSheet(false);
        launcher.closeFolder(false);
        launcher.closeRenameFormCombinationGroupView(false);
    }

    private boolean needAnimation(int childCount, boolean fromRecentsButton, RecentsView recentsView,
            int taskId, ComponentName taskMgrPkgName) {
        // Under gesture navigation a recents-button switch whose task is not the last child is not
        // animated.
        if (GestureUtil.isGestureNav() && fromRecentsButton && recentsView.indexOfChild(
                recentsView.getTaskView(taskId)) != recentsView.getChildCount() - 1) {
            return false;
        }

        // The double layout always animates. Otherwise it animates with more than one task, with
        // one task when not from the button, or with one task from the button when neither the
        // task id nor the task-manager component has a task view.
        if (RecentsLayoutManager.needChangeToDouble()) {
            return true;
        } else {
            if (childCount > 1) {
                return true;
            }

            if (!fromRecentsButton && childCount == 1) {
                return true;
            }
            if (recentsView == null) {
                return false;
            }
            boolean taskHasRelated = recentsView.getTaskView(taskId) == null
                    && (taskMgrPkgName == null || recentsView.getTaskView(taskMgrPkgName) == null);
            if (fromRecentsButton && childCount == 1 && taskHasRelated) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLaunchTaskSuccess(Launcher activity) {
        if (activity != null && activity.getStateManager() != null) {
            // Goes to NORMAL without animation; the callback then hides a RecentsView that is
            // still visible so it does not show over the launched task.
            activity.getStateManager().goToState(
                    LauncherState.NORMAL, false /* animated */, 0, () -> {
                        if (activity.getRecentOverviewPanel() != null
                                && activity.getRecentOverviewPanel().getVisibility() == View.VISIBLE) {
                            // 隐藏仍然可见的RecentsView
                            activity.getRecentOverviewPanel().setVisibility(View.INVISIBLE);
                        }
                    }, false);
        }
    }

    /**
     * Set by the gesture handler once it knows where the gesture ends; it is read on every frame
     * of the scale and translation listeners.
     */
    void setEndTarget(GestureEndTarget endTarget) {
        mEndTarget = endTarget;
    }

    @Override
    public void setIsFromThreeKey(boolean isFromThreeKey) {
        // Read by both prepareRecentsUi and the factory's createActivityController, so it must be
        // set before prepareRecentsUi runs.
        mIsFromThreeKey = isFromThreeKey;
    }

    /**
     * Enables the window-derived scale and the task-view animations; null turns them off.
     */
    void setLauncherTransitionController(AnimatorPlaybackController transitionControllerCopy) {
        mLauncherTransitionController = transitionControllerCopy;
    }
}
