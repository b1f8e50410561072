/*
 * Drives what the user sees when a swipe gesture over another app's window ends: the window either
 * shrinks back to the home screen or the launcher blurs for recents. Window geometry, snapshots
 * and animators come from the WindowTransformSwipeHandler in mInteractionHandler.
 * returnHomeWithAnimation is the main path. It reports the gesture and closes folders and the
 * drawer. Then it picks one of four outcomes: an immediate home start for low-performance or
 * configuration-conflict cases, no animation, a centered window animation, or a flight of the
 * window snapshot toward the app icon or a capsule destination. Subclasses must set
 * mInteractionHandler, mMainThreadHandler, mSwipeSharedState and mMotionPauseDetector first,
 * because several methods dereference them without null checks.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.VelocityTracker;
import android.view.View;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.capsule.CapsuleInfoWrapper;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnHomeParallelManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserver;
import com.huawei.android.launcher.quickstep.enums.FlingMode;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.MotionPauseDetector;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimationListenerSet;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.UserHandleEx;
import com.huawei.decision.DecisionManager;
import com.huawei.hsl.HslAppManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends ContextWrapper around the context given to the constructor, so subclasses can make
 * context calls directly.
 */
public abstract class AbstractOtherActivityInputConsumer extends ContextWrapper {
    private static final String TAG = "OtherActivityInputConsumerHelper ";
    /**
     * Duration in milliseconds shared by the blur animator built in doAnimatorToRecent and the
     * close-depth animator built in doUnifiedAnim.
     */
    private static final int ANIMATION_DURATION_MILLS = 300;
    /**
     * Delay in milliseconds that recentsAnimationCancel uses to post the cancel or start-home
     * runnable when the recents animation has not started yet.
     */
    private static final int FROM_DRAWER_START_HOME_DELAY_MILLS = 100;
    /**
     * Supplies rects, snapshot views and animators for every return-home path; many private
     * methods here call it without checking for null.
     */
    protected WindowTransformSwipeHandler mInteractionHandler;

    /**
     * VelocityTracker from gestures
     */
    protected VelocityTracker mVelocityTracker;
    /**
     * Notified by startHomeForLowPerfAnim after the launcher has been sent home without a window
     * animation.
     */
    protected OtherActivityInputObserver mInputObserver;

    /**
     * Starts true; onInteractionGestureFinished and startHomeForLowPerfAnim set it back to true.
     */
    protected boolean mIsGestureFinished = true;
    /**
     * When true, isReturnHomeToScreenCenter plays the centered window animation instead of flying
     * the window to an icon.
     */
    protected boolean mIsFromHiboard = false;
    /**
     * Task under the gesture: its baseActivity marks the launcher-itself case, and its baseIntent,
     * topActivity and taskDescription feed prepareAppSwitch.
     */
    protected ActivityManager.RunningTaskInfo mRunningTask;

    /**
     * Declared volatile so that a write made on any thread is seen by the return-home start
     * listener. There, a false value together with mIsEmuiRounderSolution forces the handler back
     * to a window animation.
     */
    protected volatile boolean mIsGetThumbnailSuccess;

    /**
     * Checked only together with mIsGetThumbnailSuccess in the return-home start listener.
     */
    protected boolean mIsEmuiRounderSolution;

    /**
     * Supplies the going-to-launcher, interrupted and continued-gesture flags and the active
     * recents listener set.
     */
    protected SwipeSharedState mSwipeSharedState;
    /**
     * Cleared in recycleWhenFinishTouch at the end of every finished gesture.
     */
    protected MotionPauseDetector mMotionPauseDetector;
    // -2 means no orientation has been saved to restore
    protected int mPreviousOrientation = -2;

    /**
     * Must be non-null before recentsAnimationCancel or removeRecentAnimationRunnable run, since
     * both post to it or remove from it directly.
     */
    protected Handler mMainThreadHandler;
    /**
     * Forwarded to the app-switch provider as "isOpenAnimRunning" in prepareAppSwitch.
     */
    protected boolean mIsOpenAnimRunning;

    /**
     * Pointer position at touch down; updateCurrentRectF takes mLastPos.x minus this x as the
     * horizontal swipe distance.
     */
    protected final PointF mDownPos = new PointF();
    protected final PointF mLastPos = new PointF();
    /**
     * Scanned by setMultiWindowsInfo for split-screen window modes and handed to GestureUtil when
     * returning home.
     */
    protected List<ActivityManagerWrapperEx.RunningTaskInfo> mRunningTasks;
    /**
     * Pixel size used for off-screen tests and for recentering the window rect.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Created lazily by the first doAnimatorToRecent that needs it, then reused as the drag layer
     * background.
     */
    private UnifiedBlurDrawable mBlurDrawable;
    /**
     * isLowPerfReturnHomeAnim returns true only while this holds FLING_MODE_GO.
     */
    private FlingMode mFlingMode = FlingMode.FLING_MODE_INITIAL;
    /**
     * Kept so that processForReturnHomeAnimEnd and handleClear can strip its listeners.
     */
    private Animator mWindowReturnHomeAnim;
    private Runnable mCancelRecentsAnimationRunnable = () -> {
        Logger.info(TAG, "cancelRecentsAnimation in runnable");
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
    };
    /**
     * Cancels the recents animation first, then moves the launcher to NORMAL, starts home and
     * clears the snapshot and back-home flag. It ends with onInteractionGestureFinished, so
     * running this runnable also finishes the gesture.
     */
    private Runnable mStartHomeRunnable = () -> {
        Logger.info(TAG, "start home in runnable");
        mCancelRecentsAnimationRunnable.run();
        recoveryToNormalState();
        ActivityUtil.startHome(LauncherApplication.getActiveInstance());
        cleanWindowSnapshot();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        onInteractionGestureFinished();
    };

    public AbstractOtherActivityInputConsumer(Context context) {
        super(context);
    }

    /** Runs the overview blur animation when going to recents. **/
    protected void doAnimatorToRecent(boolean isAddRecent) {
        // Does nothing without a launcher and drag layer, or when overview blur is unsupported.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.err(TAG, "doAnimatorToRecent launcher or dragLayer is null");
            return;
        }

        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            // The big-level blur drawable is fetched only once, and the same instance is reused
            // for later recents transitions.
            if (mBlurDrawable == null) {
                Logger.warn(TAG, "mBlurDrawable is null");
                mBlurDrawable =
                    UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.BIG, false, false);
            }
            AnimatorSet depthAnimator = LauncherAnimUtils.createAnimatorSet();
            // The drawable becomes the drag layer background before the depth animator starts, so
            // the animator has a blurred background to drive. isAddRecent is passed through to
            // pick the animator built for the transition.
            launcher.getDragLayer().setBackground(mBlurDrawable);
            UnifiedBlurAnimationHelper.createAppOverviewAnimator(depthAnimator, isAddRecent, ANIMATION_DURATION_MILLS);
            depthAnimator.start();
        }
    }

    protected void cleanBlurAnim() {
        RecentsAnimUtils.cleanBlurAnimAndBackground(Launcher.getLauncher());
    }

    private void startHomeForLowPerfAnim() {
        // Skips the window animation and goes straight home. recentsAnimationCancel(true) either
        // runs mStartHomeRunnable now or posts it 100 ms later, and that runnable moves to NORMAL
        // and finishes the gesture once more.
        recoveryToNormalState();
        recentsAnimationCancel(true);
        cleanWindowSnapshot();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        // Set here at once, even when the start-home runnable is only posted with a delay.
        mIsGestureFinished = true;
        if (mInputObserver != null) {
            mInputObserver.postStartHomeForLowPerfAnim();
        }
    }

    protected void recentsAnimationCancel(boolean startHome) {
        // Removes both pending runnables first, so repeated calls never leave more than the one
        // chosen below waiting on the handler.
        removeRecentAnimationRunnable();
        // When the handler reports that the recents animation has started, the chosen runnable
        // runs synchronously. Otherwise, for example with startHome true, the active listener is
        // cancelled at once and mStartHomeRunnable runs 100 ms later.
        boolean recentsAnimStart = mInteractionHandler != null && mInteractionHandler.isRecentAnimStart();
        Runnable run = startHome ? mStartHomeRunnable : mCancelRecentsAnimationRunnable;
        if (recentsAnimStart) {
            run.run();
        } else {
            if (mSwipeSharedState != null && mSwipeSharedState.getActiveListener() != null) {
                mSwipeSharedState.getActiveListener().cancelListener();
            }
            mMainThreadHandler.postDelayed(run, FROM_DRAWER_START_HOME_DELAY_MILLS);
        }
    }

    protected void removeRecentAnimationRunnable() {
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.removeCallbacks(mStartHomeRunnable);
    }

    /**
     * 回到桌面动画
     */
    protected void returnHomeWithAnimation() {
        // Counts and reports the home gesture before any early return, so even a home start
        // without animation is recorded.
        GestureUtil.increaseHomeGestureTimes();
        DecisionManager.reportHomeGesture();
        // When spring animations are on, no surface animation is running and the shared state
        // still says the gesture is going to the launcher, the previous gesture state is finished
        // before the new return starts.
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && !HwSpringAnimationManager.getInstance().isSurfaceAnimationRunning()
            && mSwipeSharedState.getIsGoingToLauncher()) {
            Logger.info(TAG, "reset Gesture state in case of gesture always run");
            onInteractionGestureFinished();
        }
        Launcher launcher = Launcher.getLauncher();
        // Stops silently without a handler. Without a launcher, the helper has already returned
        // home with no animation.
        if (!isInitHandlerAndLauncher(launcher)) {
            return;
        }
        // Closes any open folder and, on a drawer launcher, hides the drawer workspace before the
        // window flies home.
        launcher.closeFolder(false);
        if (launcher instanceof DrawerLauncher) {
            Logger.info(TAG, "returnHomeWithAnimation, close all apps");
            launcher.shouldShowDrawerWorkSpace(false);
        }
        doUnifiedAnim();
        LauncherVisibleUtils.restoreBackgroundAplha();
        LauncherAnimUtils.resetSysUiState(4);
        GestureUtil.pauseAdvanceInThreadWhenReturnHome(mRunningTasks);
        boolean isLowPerfReturnHomeAnim = isLowPerfReturnHomeAnim();
        // Low-performance fling mode, or a configuration change on an outward foldable, skips all
        // window animation and disables the floating view.
        if (isLowPerfReturnHomeAnim || animConfigConflict(launcher.isConfigChanging())) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            startHomeForLowPerfAnim();
            return;
        }

        // The target rect is computed before isReturnHomeToScreenCenter, which may already have
        // started an animation or returned home when it answers true.
        RectF toRectF = getCurrentRectF();
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        boolean needReturnHome = isReturnHomeToScreenCenter(toRectF);
        // After a special case has been handled, the method stops here unless capsule exit
        // animation is supported; in that case it continues toward the capsule path.
        if (needReturnHome) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            if (!exitAppAnimationManager.isSupportExitToCapsuleAnim()) {
                return;
            }
        }

        exitAppAnimationManager.setIsBack(false);

        // Notifies the app-switch provider. The returned bundle is empty when task data is
        // missing, so iconHyalineWidth then defaults to -1.
        Bundle bundle = prepareAppSwitch(true);
        ExitAnimationInfo exitAnimationInfo = getExitAnimationInfo(toRectF, exitAppAnimationManager);
        // A null result means getExitAnimationInfo has already started the centered window
        // animation.
        if (exitAnimationInfo == null) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            return;
        }

        // The value -1 stored on the shortcut makes getViewForWindowsAnim ask the handler for the
        // width later.
        int iconHyalineWidth = bundle.getInt("iconHyalineWidth", -1);
        if (exitAnimationInfo.getShortcut() != null) {
            exitAnimationInfo.getShortcut().setIconHyalineWidth(iconHyalineWidth);
        }
        checkAndDoWindowAnimation(exitAnimationInfo, toRectF, launcher);
    }

    private boolean isInitHandlerAndLauncher(Launcher launcher) {
        // A null handler gives false with no action. A null launcher gives false after a
        // no-animation return home, which is safe here because the handler was checked first.
        if (mInteractionHandler == null) {
            return false;
        }
        if (launcher == null) {
            returnHomeWithNoAnimation("launcher is null");
            return false;
        }
        return true;
    }

    private boolean animConfigConflict(boolean isConfigChanging) {
        // Only on outward foldable devices while the launcher reports a configuration change.
        return isConfigChanging && FoldableState.isOutwardDevice();
    }

    private ExitAnimationInfo getExitAnimationInfo(
        RectF rectF, ExitAppAnimationManager exitAppAnimationManager) {
        // Without capsule support, a missing info, a missing view or an info flagged for screen
        // center triggers the centered animation and returns null. With capsule support and no
        // info, a placeholder holding a blank View is returned, so callers can call getView
        // safely.
        ExitAnimationInfo exitAnimationInfo = exitAppAnimationManager.getCurrentAnimationInfo();
        if (!exitAppAnimationManager.isSupportExitToCapsuleAnim()) {
            if (exitAnimationInfo == null || exitAnimationInfo.getView() == null || exitAppAnimationManager
                .isNeedToScreenCenter(exitAnimationInfo)) {
                Logger.warn(TAG, "returnHomeWithAnimation, get target icon null, just do window return home anim.");
                returnHomeToScreenCenter(rectF);
                return null;
            }
        } else if (exitAppAnimationManager.isSupportExitToCapsuleAnim() && exitAnimationInfo == null) {
            exitAnimationInfo = new ExitAnimationInfo();
            View dummyView = new View(Launcher.getLauncher());
            exitAnimationInfo.setView(dummyView);
        }
        return exitAnimationInfo;
    }

    private void doUnifiedAnim() {
        // An open folder clears the blur instead of animating it. Otherwise, if overview blur is
        // supported, a 300 ms close-depth animator runs.
        if (HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            Logger.info(TAG, "folder is open, do not do blur anim");
            RecentsAnimUtils.cleanBlurAnim();
        } else if (UnifiedBlurUtils.isSupportOverViewBlur() && !HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            AnimatorSet depthAnimator = LauncherAnimUtils.createAnimatorSet();
            UnifiedBlurAnimationHelper.createCloseDepthAnimator(depthAnimator, ANIMATION_DURATION_MILLS, false);
            depthAnimator.start();
        }
    }

    protected RectF getCurrentRectF() {
        // Copies the handler's rect, so the offset below does not move the handler's own rect.
        RectF toRectF = new RectF(mInteractionHandler.getCurrentRectF());
        float resetCurrentRectHeight = mInteractionHandler.getResetCurrentRectHeight();

        // 控制窗口位置
        if (Float.compare(toRectF.top, resetCurrentRectHeight) > 0) {
            toRectF.offset(0, -resetCurrentRectHeight);
        }
        updateCurrentRectF(toRectF);
        Logger.info(TAG, String.format(Locale.ENGLISH, "returnHomeWithAnimation,currentRectF=%s resetCurrentRectHeight=%f", toRectF, resetCurrentRectHeight));
        return toRectF;
    }

    private boolean isReturnHomeToScreenCenter(RectF currentRectF) {
        // Checks run in a fixed order: the launcher's own task, a loading workspace, a return for
        // the last new task, a widget app or hiboard source, and then a split-screen move. A true
        // result means the caller must not build its own icon animation.
        if (mRunningTask != null && mRunningTask.baseActivity != null && "com.huawei.android.launcher".equals(mRunningTask.baseActivity.getPackageName())) {
            Logger.warn(TAG, "launcher self do not show app exit animation");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }

        if (Launcher.getLauncher().isWorkspaceLoading() || Launcher.getLauncher().getModel().isLoaderTaskRunning()) {
            returnHomeWithNoAnimation("workspace loading");
            return true;
        }

        // Reached only after the first two checks pass, so the shift animation is ended and
        // home-pressed is flagged just for the remaining cases.
        mInteractionHandler.endShiftAnim();
        ExitAppAnimationManager.getInstance().setIsHomePressed(true);

        // Off screen means the whole rect lies past an edge. Example: with width 1080, left 1100
        // or right -20 qualifies, and so does an interrupted recents animation.
        boolean checkShouldReturnHomeAnimation =
            currentRectF.left > mScreenWidth || currentRectF.right < 0 || mSwipeSharedState.getIsRecentsAnimationInterrupted();
        // Recentering on the last new task also needs a continued gesture and the launcher in the
        // background-app state.
        if (checkShouldReturnHomeAnimation && mSwipeSharedState.isGestureBeContinued() && RecentsAnimUtils.isBackGroundAppState()) {
            returnHomeForLastNewTask(currentRectF);
            return true;
        } else if (ExitAppAnimationManager.getInstance().isExitAppEqualsCurrentWidgetApp() || mIsFromHiboard) {
            Logger.warn(TAG, "returnHomeWithAnimation widgetActivity or from hiboard");
            returnHomeToScreenCenter(currentRectF);
            return true;
        } else if (checkSplitScreenMove(currentRectF)) {
            returnHomeWithNoAnimation("splite screen");
            return true;
        }
        return false;
    }

    private void returnHomeWithNoAnimation(String msg) {
        // Returns home with zero duration, hides the floating or split window if shown, drops the
        // snapshot without a fade, and signals the end of the return-home animation.
        Logger.warn(TAG, "returnHomeWithAnimation, for:" + msg);
        mInteractionHandler.returnHome(0);
        if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
            OscarWindowMgr.getInstance().setUpGone();
        }
        mInteractionHandler.cleanWinSnapshotWithAnim(0f);
        mInteractionHandler.returnHomeAnimationEnd();
    }

    private void returnHomeToScreenCenter(RectF currentRectF) {
        // Animates the window view toward the handler's default target rect, passing width 0 and
        // false for the view request.
        View winImageView = getWindowImageView(0, false);
        returnHomeWindowAnim(currentRectF, winImageView);
    }

    private void returnHomeForLastNewTask(RectF currentRectF) {
        View winImageView = getWindowImageView(0, false);
        // Fills the window view with the last new task's thumbnail before it is recentered.
        updateWinSnapshotBitmap(winImageView);
        // Centers the rect at its current size. Example: screen 1080x2340 and rect 540x1170 give
        // left 270 and top 585, so the rect becomes (270,585,810,1755).
        float left = (mScreenWidth - currentRectF.width()) / 2f;
        float top = (mScreenHeight - currentRectF.height()) / 2f;
        Logger.warn(TAG, String.format(Locale.ENGLISH, "returnHomeWithAnimation, for last new task. winView=%s",
            winImageView));
        // Exit info is cleared so that later icon lookups do not target the app just left.
        AppSwitchUtil.clearExitInfo();
        returnHomeWindowAnim(new RectF(left, top, currentRectF.width() + left, currentRectF.height() + top),
            winImageView);
    }

    private void checkAndDoWindowAnimation(ExitAnimationInfo exitAnimationInfo, RectF currentRectF,
                                           Launcher launcher) {
        // Without capsule support, a failed icon bitmap stops here, and checkWinImageViewAvailable
        // has already started a fallback animation.
        if (mInteractionHandler == null) {
            return;
        }
        View targetView = exitAnimationInfo.getView();
        setIconSizeIfNeed(targetView);
        if (!ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim() && !checkWinImageViewAvailable(currentRectF, exitAnimationInfo, targetView)) {
            return;
        }
        RectF toRectF;
        // Both rects are computed. The icon rect is always given to the handler, and the
        // window-snapshot rect replaces it as the target only when a window view exists.
        RectF winRect = mInteractionHandler.getWinSnapshotToRectF(exitAnimationInfo);
        RectF previewSurfaceToRectF = mInteractionHandler.getToRectF(exitAnimationInfo, 0);
        mInteractionHandler.setIconToRectF(previewSurfaceToRectF);
        toRectF = previewSurfaceToRectF;
        View winImageView = getViewForWindowsAnim(exitAnimationInfo);
        if (winImageView != null) {
            toRectF = winRect;
        }

        AnimatorSet windowReturnHomeAnim = buildWindowAnim(winImageView, currentRectF, toRectF);
        // When no animator can be built, the code returns home instantly, cancels recents with a
        // home start and cleans the snapshot.
        if (windowReturnHomeAnim == null) {
            Logger.warn(TAG, "returnHomeWithAnimation,windowReturnHomeAnim is null.");
            mInteractionHandler.returnHome(0);
            recentsAnimationCancel(true);
            cleanWindowSnapshot();
            return;
        }

        mWindowReturnHomeAnim = windowReturnHomeAnim;
        Utilities.startEAS(4416);
        // Listener duration is 1.4 times the handler's return-home duration. Example: 350 ms gives
        // 490 ms.
        long duration = (long) (mInteractionHandler.getReturnHomeAnimDuration() * 1.4f);
        addListenerOnWindowReturnAnim(windowReturnHomeAnim, duration);
        processReturnHomeAnim(windowReturnHomeAnim);
    }

    private void addListenerOnWindowReturnAnim(AnimatorSet windowReturnHomeAnim, long duration) {
        // Two listeners are attached: the launcher adapter, which drives handler start and end,
        // and a second one that traces and runs the end cleanup.
        windowReturnHomeAnim.addListener(getReturnHomeAnimationListener(null, duration));
        windowReturnHomeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.beginTraceForBeta("windowReturnHomeAnim");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PerfTestUtils.endTraceForBeta();
                Logger.info(TAG, "checkAndDoWindowAnimation onAnimationEnd");
                if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                    HwSpringAnimationUtils.getInstance().setLaunchAppName(null);
                }

                // Runs the shared end cleanup, which also strips these listeners from the stored
                // animator.
                processForReturnHomeAnimEnd();
            }
        });
    }

    private void processReturnHomeAnim(AnimatorSet windowReturnHomeAnim) {
        // With spring animations on, the animator and a runnable that resumes the last task and
        // finishes the gesture are both handed to the spring manager.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.getInstance().saveBackHomeAnimation(windowReturnHomeAnim);
            TaskWrapper backgroundRunnable = new TaskWrapper(() -> {
                doBackFinishRunnable();
            }, "OtherActivityInputConsumer.processReturnHomeAnim");
            HwSpringAnimationManager.getInstance().saveBackHomeAnimRunnable(backgroundRunnable);
            Launcher launcher = Launcher.getLauncher();
            // Despite its name, launcherVisible is true when the launcher is not visible and the
            // spring event is an app-back event; in that case the start waits for the launcher
            // window to become visible.
            boolean launcherVisible =
                !launcher.isLauncherVisible() && HwSpringAnimationManager.getInstance().isAppBackEvent();
            Logger.info(TAG,
                "hwspringAnimation processReturnHomeAnim isVisible:" + !launcher.isLauncherVisible() + " event:"
                    + HwSpringAnimationManager.getInstance().getAnimationEvent());
            if (launcherVisible) {
                Logger.info(TAG,
                    "hwSpringAnimation launcher is not ready, startReturnHomeAnim when window visible");
                launcher.addOnWindowVisibleCallback(() -> returnHomeAnimationStart(windowReturnHomeAnim));
                return;
            }
        }
        windowReturnHomeAnim.start();
    }

    private void doBackFinishRunnable() {
        // Sets the resume-last-task state on the UI thread before finishing the gesture, and skips
        // the state step when no handler exists.
        if (mInteractionHandler != null) {
            mInteractionHandler.setStateOnUiThread(MultiStateCallback.STATE_RESUME_LAST_TASK);
        }
        onInteractionGestureFinished();
    }

    private void returnHomeAnimationStart(AnimatorSet windowReturnHomeAnim) {
        Logger.info(TAG, "returnHomeAnimationStart,windowReturnHomeAnim:" + windowReturnHomeAnim);
        if (windowReturnHomeAnim != null) {
            windowReturnHomeAnim.start();
        }
    }

    private void setIconSizeIfNeed(View targetView) {
        // A BubbleTextView gives its icon size, and a CardFolderIcon gives its preview item width
        // and sets the card-folder flag. Other views leave the handler unchanged.
        if (targetView == null) {
            return;
        }

        if (targetView instanceof BubbleTextView) {
            BubbleTextView iconView = (BubbleTextView) targetView;
            mInteractionHandler.setIconSize(iconView.getIconSize());
        } else if (targetView instanceof CardFolderIcon) {
            mInteractionHandler.setIconSize(((CardFolderIcon) targetView).getPreViewItemWidth());
            mInteractionHandler.setIsCardFolderIconScene(true);
        }
    }

    private View getViewForWindowsAnim(ExitAnimationInfo exitAnimationInfo) {
        // -1 means no width is known yet. The shortcut's cached width is used first; if it is
        // missing, the handler computes one and the result is cached back on the shortcut.
        int hyalineWidth = -1;
        if (exitAnimationInfo.getShortcut() != null) {
            hyalineWidth = exitAnimationInfo.getShortcut().getIconHyalineWidth();
        }

        if (hyalineWidth == -1) {
            hyalineWidth = mInteractionHandler.getIconHyalineWidth(exitAnimationInfo);
            if (exitAnimationInfo.getShortcut() != null) {
                exitAnimationInfo.getShortcut().setIconHyalineWidth(hyalineWidth);
            }
        }
        return getWindowImageView(hyalineWidth, true);
    }

    private AnimatorSet buildWindowAnim(View winImageView, RectF fromRectF, RectF toRectF) {
        AnimatorSet windowReturnHomeAnim;
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        // The floating and split window states both animate as "back_recent" with false. The
        // capsule case builds a RoundImageView from the capsule bitmap and flies it to the capsule
        // destination, ignoring winImageView and toRectF. Everything else animates as
        // "return_home" with true.
        if (OscarWindowMgr.getInstance().getState() == OscarWindowState.IN_FLOAT_HOT) {
            windowReturnHomeAnim = mInteractionHandler.createWindowAnimationToHome(winImageView, fromRectF, toRectF,
                false, "back_recent");
        } else if (OscarWindowMgr.getInstance().getState() == OscarWindowState.IN_SPILT_HOT) {
            windowReturnHomeAnim = mInteractionHandler.createWindowAnimationToHome(winImageView, fromRectF, toRectF,
                false, "back_recent");
        } else if (exitAppAnimationManager.isSupportExitToCapsuleAnim() && exitAppAnimationManager.getCapsuleInfo() !=
            null) {
            CapsuleInfoWrapper capsuleInfo = exitAppAnimationManager.getCapsuleInfo();
            int hyalineWidth = capsuleInfo.getIconHyalineWidth();
            int width = (int) capsuleInfo.getWidth();
            int height = (int) capsuleInfo.getHeight();
            RoundImageView view = new RoundImageView(Launcher.getLauncher().getBaseContext(), hyalineWidth, width,
                height, true);
            RectF capsuleDescination = exitAppAnimationManager.getCapsuleDestination();
            view.setIconBitmap(capsuleInfo.getCapsuleBitmap());
            windowReturnHomeAnim = mInteractionHandler.createWindowAnimationToHome(view, fromRectF,
                capsuleDescination, true, "return_home");
        } else {
            windowReturnHomeAnim = mInteractionHandler.createWindowAnimationToHome(winImageView, fromRectF, toRectF,
                true, "return_home");
        }
        return windowReturnHomeAnim;
    }

    private boolean checkWinImageViewAvailable(RectF fromRectF, ExitAnimationInfo exitAnimationInfo, View targetView) {
        if (mInteractionHandler == null) {
            return false;
        }
        // A null result from setting the icon bitmap starts a window animation instead. Card
        // folder icons go to a rect sized by their preview item width; other views go to the
        // default rect. Returning false tells the caller to stop.
        if (mInteractionHandler.setWinImageViewIconBitmap(exitAnimationInfo) == null) {
            Logger.warn(TAG, "returnHomeWithAnimation, winImageView is null");
            if (targetView instanceof CardFolderIcon) {
                RectF toRectF = mInteractionHandler.getToRectF(exitAnimationInfo,
                    ((CardFolderIcon) targetView).getPreViewItemWidth());
                returnHomeWindowAnim(fromRectF, getWindowImageView(0, true), toRectF);
            } else {
                returnHomeWindowAnim(fromRectF, getWindowImageView(0, false));
            }
            return false;
        }
        return true;
    }

    private LauncherAnimatorListenerAdapter getReturnHomeAnimationListener(
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack completCallBack, long duration) {
        // The one call here passes a null completion callback together with the stretched
        // duration.
        return new LauncherAnimatorListenerAdapter(completCallBack, duration) {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "returnHomeWithAnimation.onAnimationEnd");
                if (mInteractionHandler != null) {
                    // The handler's end hook runs before the adapter's own end handling; the jank
                    // scene is then closed.
                    mInteractionHandler.onAnimationEnd();
                }
                super.onAnimationEnd(animation);
                AnimationFrameUtils.setJankSceneEnd(58);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                AnimationFrameUtils.setJankSceneStart(58);
                Logger.info(TAG, "returnHomeWithAnimation.onAnimationStart");
                if (mInteractionHandler != null) {
                    mInteractionHandler.onAnimationStart();
                }
                // Start order matters: the back-home flag is set and hiboard reconnects before the
                // handler begins returning home.
                LauncherAnimUtils.setBackHomeAnimationStatus(true);
                HiBoardClientManager.getInstance().reconnectIfNeed(false);
                super.onAnimationStart(animation);

                if (mInteractionHandler == null) {
                    return;
                }
                mInteractionHandler.returnHome(0, true);
                // When the thumbnail failed under the rounder solution, the handler is told to use
                // the window animation and to treat the window as still on screen.
                if (mIsEmuiRounderSolution && !mIsGetThumbnailSuccess) {
                    mInteractionHandler.setIsNeedWindowAnim(true);
                    mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
                }
                // Creates a snapshot view if the handler has none yet, so the animation has a view
                // to move.
                if (getWindowImageView() == null) {
                    mInteractionHandler.createWindowSnapshotView();
                }
                if (MagicWindowUtils.isSupportMagicWindowOfRotation() && !mInteractionHandler.isRecentAnimCancel()) {
                    mInteractionHandler.setGestureAnimStatus(1);
                }
                if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
                    OscarWindowMgr.getInstance().setUpGone();
                }
            }
        };
    }

    private void processForReturnHomeAnimEnd() {
        // Cleans the snapshot, ends the handler's return, resets the back-home and landscape flags
        // and the parallel manager, and then drops the animator so a later handleClear finds
        // nothing.
        cleanWindowSnapshot();

        mInteractionHandler.returnHomeAnimationEnd();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        LauncherAnimUtils.setIsLandscapeBackHomeAnimDoing(false);
        ReturnHomeParallelManager.getInstance().reset();

        if (mWindowReturnHomeAnim != null) {
            Logger.info(TAG, "processForReturnHomeAnimEnd, remove WindowReturnHomeAnim listeners");
            mWindowReturnHomeAnim.removeAllListeners();
            mWindowReturnHomeAnim = null;
        }
    }

    private Bundle prepareAppSwitch(boolean isReturnHome) {
        // An empty Bundle is returned when the task, its top activity or any component is missing,
        // and the provider is then not called.
        if (mRunningTask == null || mRunningTask.topActivity == null) {
            Logger.warn(TAG, "prepareAppSwitch mRunningTask is null or topActivity is null");
            return new Bundle();
        }
        Intent baseIntent = mRunningTask.baseIntent;
        // The component comes from baseIntent and falls back to baseActivity.
        ComponentName componentName = (baseIntent == null) ? null : baseIntent.getComponent();
        if (componentName == null && null != mRunningTask.baseActivity) {
            componentName = mRunningTask.baseActivity;
        }

        if (componentName == null) {
            Logger.warn(TAG, "prepareAppSwitch componentName is null");
            return new Bundle();
        }

        if ("com.huawei.hsl".equals(mRunningTask.topActivity.getPackageName())) {
            // For the hsl top package, the task label is recorded as the exit label, or an empty
            // string when the task has no description.
            HslAppManager.setExitLinuxAppLabel(mRunningTask.taskDescription == null
                ? "" : mRunningTask.taskDescription.getLabel());
        }
        Bundle extras = new Bundle();
        extras.putString("package", componentName.getPackageName());
        extras.putString("topPackage", mRunningTask.topActivity.getPackageName());
        extras.putString("topActivity", mRunningTask.topActivity.getClassName());
        extras.putBoolean("isOpenAnimRunning", mIsOpenAnimRunning);
        ActivityInfo activityInfo = ActivityManagerEx.getLastResumedActivity();
        // User id comes from the last resumed activity's uid, and defaults to 0 when none is
        // found.
        extras.putInt("userId", activityInfo != null ? UserHandleEx.getUserId(activityInfo.applicationInfo.uid) : 0);
        setMultiWindowsInfo(extras);
        ProviderCallUtils.prepareAppSwitch(extras, false, isReturnHome);
        return extras;
    }

    private void setMultiWindowsInfo(Bundle extras) {
        if (mRunningTasks == null) {
            Logger.warn(TAG, "the RunningTask is null");
            return;
        }
        // Null entries are skipped. If several tasks share a split mode, the later one overwrites
        // the earlier keys, and a missing baseActivity is stored as an empty string.
        for (ActivityManagerWrapperEx.RunningTaskInfo info : mRunningTasks) {
            if (info == null) {
                continue;
            }
            // 100: primary split screen window
            if (info.windowMode == 100) {
                String packageName = (info.baseActivity != null) ? info.baseActivity.getPackageName() : "";
                extras.putString("prim_package_name", packageName);
                extras.putInt("prim_user_id", info.userId);
            }
            // 101: secondary split screen window
            if (info.windowMode == 101) {
                String packageName = (info.baseActivity != null) ? info.baseActivity.getPackageName() : "";
                extras.putString("sec_package_name", packageName);
                extras.putInt("sec_user_id", info.userId);
            }
        }
    }

    private void updateCurrentRectF(RectF currentRectF) {
        Launcher launcher = Launcher.getLauncher();
        // Adjusts the rect only with a launcher present and when the gesture is not a continued
        // one. The rect is always moved horizontally only.
        if (launcher != null && !mSwipeSharedState.isGestureBeContinued()) {
            boolean rectOutScreen = !((Float.compare(currentRectF.left, mScreenWidth) < 0 && Float.compare(currentRectF.right,
                0) > 0));
            ClipAnimationHelper.TransformParams endParams = mInteractionHandler.getTransformParams();
            boolean isNeedLog = rectOutScreen;
            if (isNeedLog) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "updateCurrentRectF currentRectF=%s offsetX=%f", currentRectF, endParams.getOffsetX()));
            }
            float taskWidth = LayoutUtils.getTaskWidth();
            float swipeDir = mInteractionHandler.getTransSpeedX();
            float swipeDistance = mLastPos.x - mDownPos.x;

            // Case one: the rect's left edge is at least a task width from zero, the swipe has
            // covered at most a task width, and the rect is off screen.
            boolean rectOutLeft = Float.compare(Math.abs(currentRectF.left), taskWidth) >= 0 &&
                Float.compare(Math.abs(swipeDistance), taskWidth) <= 0 && rectOutScreen;
            // Case two: the speed and distance both point right while the left edge is still
            // negative. Case three mirrors it to the left, with the rect also past the right
            // screen edge.
            boolean rectReturnRight =
                Float.compare(swipeDir, 0f) > 0 && Float.compare(swipeDistance, 0f) > 0 && Float.compare(currentRectF.left, 0f) < 0;
            boolean rectReturnLeft =
                Float.compare(swipeDir, 0f) < 0 && Float.compare(swipeDistance, 0f) < 0 && Float.compare(currentRectF.left, 0f) > 0 &&
                    Float.compare(currentRectF.right, mScreenWidth) > 0;
            boolean rectNeedAdjust = rectOutLeft || rectReturnRight || rectReturnLeft;

            // In the background-app state with a RecentsView, the rect is recentered. The scroll
            // offset is only logged. Example: screen 1080, width 540, left -300 gives newLeft 270,
            // a shift of 570.
            if (launcher.isInState(LauncherState.BACKGROUND_APP) && launcher.getRecentOverviewPanel() instanceof RecentsView
                && rectNeedAdjust) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                float offset = recentsView.getScrollOffset(true);
                float newLeft = (mScreenWidth - currentRectF.width()) / 2f;

                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "updateCurrentRectF offset=%f runIndex=%d curPage=%d newLeft=%f swipeDistanceX=%f", offset,
                    recentsView.getRunningTaskIndex(), recentsView.getCurrentPage(), newLeft, swipeDistance));
                currentRectF.offset(newLeft - currentRectF.left, 0);
            }
        }
    }

    private void updateWinSnapshotBitmap(View winImageView) {
        // Acts only on a RoundImageView with a RecentsView present, using the last new task.
        // Multi-window tasks and tasks without a live primary thumbnail are skipped.
        if (!(winImageView instanceof RoundImageView)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(launcher.getRecentOverviewPanel() instanceof RecentsView)) {
            return;
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        TaskView taskView = recentsView.getTaskView(LauncherAnimUtils.getLastNewTaskId());
        if (taskView != null && !taskView.isMultiWindows() && taskView.getThumbnail() != null && taskView.getThumbnail()
            .getPrimaryThumbData() != null) {
            Bitmap thumbnail = taskView.getThumbnail().getPrimaryThumbData().thumbnail;
            if (thumbnail != null && !thumbnail.isRecycled()) {
                // Works on an RGB_565 immutable copy; Bitmap.copy returns null when the conversion
                // fails, which leaves the view unchanged.
                Bitmap tempBitmap = thumbnail.copy(Bitmap.Config.RGB_565, false);
                if (tempBitmap == null || tempBitmap.isRecycled()) {
                    return;
                }
                Logger.info(TAG, "updateWinSnapshotBitmap");
                List<ClipImageInfo> clipImageInfoList = new CopyOnWriteArrayList<>();
                clipImageInfoList.add(new ClipImageInfo(tempBitmap));
                RoundImageView recentAppImageView = (RoundImageView) winImageView;
                // The copy becomes the only clip image, the view is made opaque, and the recents
                // view is hidden so the snapshot is the only thing visible.
                recentAppImageView.setClipImageInfoList(clipImageInfoList);
                recentAppImageView.setAlpha(1f);
                recentsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean checkSplitScreenMove(RectF rectF) {
        if (rectF == null) {
            return false;
        }
        // True when the rect is above the screen, or when it is left of the screen in split mode;
        // isSplitMode here returns false.
        return rectF.top < 0 || ((rectF.left < 0) && isSplitMode());
    }

    private void returnHomeWindowAnim(RectF currentRectF, View winImageView) {
        // Uses the handler's default target rect.
        returnHomeWindowAnim(currentRectF, winImageView, mInteractionHandler.getDefaultToRectF());
    }

    private void returnHomeWindowAnim(RectF currentRectF, View winImageView, RectF toRectF) {
        AnimatorSet anim = mInteractionHandler.getWindowReturnHomeAnimatorWithToRect(currentRectF, winImageView,
            toRectF, LauncherAnimUtils.isSupportSoftLightAnim());

        // Without an animator, the window returns home at once and the snapshot is dropped without
        // a fade.
        if (anim == null) {
            Logger.warn(TAG, " returnHomeWindowAnim is null");
            mInteractionHandler.returnHome(0);
            mInteractionHandler.cleanWinSnapshotWithAnim(0f);
            mInteractionHandler.returnHomeAnimationEnd();
            return;
        }

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.info(TAG, "returnHomeWindowAnim.onAnimationEnd");
                // End cleanup mirrors processForReturnHomeAnimEnd but leaves mWindowReturnHomeAnim
                // untouched, since this animator is never stored.
                mInteractionHandler.cleanWinSnapshotWithAnim(0f);
                mInteractionHandler.returnHomeAnimationEnd();
                LauncherAnimUtils.setBackHomeAnimationStatus(false);
                LauncherAnimUtils.setIsLandscapeBackHomeAnimDoing(false);
                AnimationFrameUtils.setJankSceneEnd(58);
                PerfTestUtils.endTraceForBeta();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                PerfTestUtils.beginTraceForBeta("homeCenterGestureAnim");
                AnimationFrameUtils.setJankSceneStart(58);
                Logger.info(TAG, "returnHomeWindowAnim.onAnimationStart");
                // The blur is cleared at the start, and returnHome(0) is called in the start
                // callback rather than before start().
                if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                    RecentsAnimUtils.cleanBlurAnim();
                }
                LauncherAnimUtils.setBackHomeAnimationStatus(true);
                if (MagicWindowUtils.isSupportMagicWindowOfRotation() && !mInteractionHandler.isRecentAnimCancel()) {
                    mInteractionHandler.setGestureAnimStatus(1);
                }
                mInteractionHandler.returnHome(0);
                if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
                    OscarWindowMgr.getInstance().setUpGone();
                }
            }
        });
        anim.start();
    }

    protected void cleanWindowSnapshot() {
        // Safe to call without a handler.
        if (mInteractionHandler != null) {
            mInteractionHandler.cleanWindowSnapshot();
        }
    }

    private void recoveryToNormalState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            // Passes false to goToState.
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * To be Called when the gesture is finished or interrupted.
     */
    protected void onInteractionGestureFinished() {
        // Reports first, then detaches listeners, recycles touch state and restores orientation;
        // the finished flag is set last.
        Logger.info(TAG, "onInteractionGestureFinished");
        reportGesture();
        removeListener();
        recycleWhenFinishTouch();
        restoreOrientationIfNeed();
        mIsGestureFinished = true;
    }

    private void reportGesture() {
        // The first-frame requirement is cleared even when no launcher exists to report to.
        TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(false);
        if (Launcher.getLauncher() != null) {
            TouchInterationManager.getGestureReporter().reportGesture(Launcher.getLauncher());
        }
    }

    protected void removeListener() {
        // Detaches the handler from the active recents listener set, so that set no longer
        // includes it.
        RecentsAnimationListenerSet localListeners = mSwipeSharedState.getActiveListener();
        if (localListeners != null) {
            localListeners.removeListener(mInteractionHandler);
        }
    }

    /**
     * Gesture finished and recycle variable
     **/
    protected void recycleWhenFinishTouch() {
        recycleVelocity();
        mMotionPauseDetector.clear();
    }

    /**
     * Nulling after recycle makes a second call a no-op; a recycled VelocityTracker must not be
     * reused.
     */
    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    protected void restoreOrientationIfNeed() {
        if (Launcher.getLauncher() != null) {
            // Restores orientation only when launcher rotation is enabled, the gesture is not
            // ending in recents, and an orientation was saved.
            boolean gotoRecents = mInteractionHandler != null
                && mInteractionHandler.getGestureEndTarget() == GestureEndTarget.RECENTS;
            if (Settings.getLauncherRotate() && !gotoRecents && mPreviousOrientation != -2) {
                // On pads and full displays, a saved portrait orientation is restored as unspecified
                if (Utilities.isPadOrFullDisplay() && (mPreviousOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                    mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "restoreOrientationIfNeed restoreOrientationIfNeed=%d",
                    mPreviousOrientation));
                Launcher.getLauncher().setRequestedOrientation(mPreviousOrientation, true);
            }
        }
    }

    protected boolean isLowPerfReturnHomeAnim() {
        // Both conditions are required: the low-performance helper must ask for it, and the fling
        // mode must be GO.
        return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation() && (getFlingMode() == FlingMode.FLING_MODE_GO);
    }

    public void handleClear() {
        // Strips the stored animator's listeners but keeps the field, so its end cleanup will not
        // run for that animator.
        cleanWindowSnapshot();
        if (mWindowReturnHomeAnim != null) {
            Logger.info(TAG, "handleClear, remove WindowReturnHomeAnim listeners");
            mWindowReturnHomeAnim.removeAllListeners();
        }
    }

    private View getWindowImageView(int width, boolean result) {
        // Forwards the width and flag together with the handler's current window view.
        return mInteractionHandler.getAnimationWinView(width, result, getWindowImageView());
    }

    protected View getWindowImageView() {
        // Returns null when there is no handler or no view; the return-home start listener then
        // creates a snapshot view.
        return mInteractionHandler != null ? mInteractionHandler.getWinImageView() : null;
    }

    protected FlingMode getFlingMode() {
        return mFlingMode;
    }

    protected void setFlingMode(FlingMode flingMode) {
        mFlingMode = flingMode;
    }

    private boolean isSplitMode() {
        return false;
    }
}
