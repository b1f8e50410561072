/*
 * Ends a swipe-home gesture that starts over another app: it picks how the app window returns to
 * the launcher and tears the gesture down afterwards. returnHomeWithAnimation runs a fixed chain
 * of checks and takes the first path that applies: start home plainly on low-performance or
 * conflicting configurations, no animation, a window animation to the screen center or a
 * recentered rect, or a window animation into the target icon or capsule built by buildWindowAnim.
 * Most paths read the subclass-owned mInteractionHandler, mSwipeSharedState and screen size. The
 * icon or capsule animation is kept in mWindowReturnHomeAnim until its end listener or handleClear
 * strips its listeners. Recents-animation cancellation and start-home work go through two
 * runnables on mMainThreadHandler, which are run at once or posted after 100 ms.
 * onInteractionGestureFinished resets per-gesture state and marks the gesture finished.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.BaseBundle;
import android.os.Handler;
import android.view.VelocityTracker;
import android.view.View;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.hwaps.ApsServiceHelper;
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
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.quickstep.ClipImageInfo;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.MultiStateCallback;
import com.huawei.android.launcher.quickstep.SwipeSharedState;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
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
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.decision.DecisionManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps a Context so subclasses can use it as one; subclasses are expected to fill the protected
 * fields before any return-home method runs, because several private helpers dereference them
 * without checks.
 */
public abstract class AbstractOtherActivityInputConsumer extends ContextWrapper {

    /**
     * Produces the current and target rects, builds the window animations and owns the window
     * snapshot view; getCurrentRectF, clearObserverIfNeed, processForReturnHomeAnimEnd and the
     * window-animation helpers dereference it directly, so it must be set before they run.
     */
    protected WindowTransformSwipeHandler mInteractionHandler;

    /**
     * Tag for logging
     */
    private static final String TAG = "OtherActivityInputConsumerHelper ";

    /**
     * Receives the low-performance start-home notification and is detached and nulled by
     * clearObserverIfNeed when the ability form id is negative.
     */
    protected OtherActivityInputObserver mInputObserver;

    /**
     * Cleared at gesture end by recycleWhenFinishTouch, which assumes it is non-null.
     */
    protected MotionPauseDetector mMotionPauseDetector;

    /**
     * Runs the delayed cancel and start-home runnables; removeRecentAnimationRunnable takes both
     * off this handler so at most one queued copy survives each new request.
     */
    protected Handler mMainThreadHandler;

    /**
     * Recycled and set to null when the touch ends, so a subclass has to obtain a new tracker for
     * the next gesture.
     */
    protected VelocityTracker mVelocityTracker;

    /**
     * Supplies the active recents listener and the flags for a continued gesture, an interrupted
     * recents animation and heading to the launcher; removeListener and updateCurrentRectF read it
     * without a null check.
     */
    protected SwipeSharedState mSwipeSharedState;

    /**
     * Used to test whether the window rect lies off screen horizontally and to center rects; for
     * example, with a width of 1080 a rect whose left is 1100 counts as off screen.
     */
    protected int mScreenWidth;

    protected int mScreenHeight;

    /**
     * Passed to prepareAppSwitch together with the running task and task list.
     */
    protected boolean mIsOpenAnimRunning;

    /**
     * The foreground task: its base activity package makes the launcher's own tasks return to the
     * center, and its window mode is checked for the value 110.
     */
    protected ActivityManager.RunningTaskInfo mRunningTask;

    protected List<ActivityManagerWrapperEx.RunningTaskInfo> mRunningTasks;

    /**
     * Starts true and is set back to true by onInteractionGestureFinished and by the
     * low-performance start-home path.
     */
    protected boolean mIsGestureFinished = true;

    /**
     * When set and no thumbnail was obtained, the return-home listener forces the handler to run a
     * window animation instead of relying on a snapshot.
     */
    protected boolean mIsEmuiRounderSolution;

    /**
     * whether has got thumbnail of the app which return home from
     */
    protected volatile boolean mIsGetThumbnailSuccess;

    /**
     * Created lazily in doAnimatorToRecent and then reused as the drag layer background on later
     * calls.
     */
    private UnifiedBlurDrawable mBlurDrawable;

    /**
     * When true, the return home goes to the screen center instead of an icon.
     */
    protected boolean mIsFromHiboard = false;

    /**
     * -2 means there is no saved orientation to restore
     */
    protected int mPreviousOrientation = -2;

    /**
     * Compared with FLING_MODE_GO in isLowPerfReturnHomeAnim; starts in the initial mode until a
     * subclass sets it.
     */
    private FlingMode mFlingMode = FlingMode.FLING_MODE_INITIAL;

    /**
     * Together with mLastPos, gives the horizontal swipe distance mLastPos.x minus mDownPos.x used
     * in updateCurrentRectF.
     */
    protected final PointF mDownPos = new PointF();

    protected final PointF mLastPos = new PointF();

    /**
     * Held from the start of the icon or capsule animation so processForReturnHomeAnimEnd and
     * handleClear can strip its listeners.
     */
    private Animator mWindowReturnHomeAnim;

    /**
     * Cancels the recents animation through ActivityManagerWrapper, passing true.
     */
    private final Runnable mCancelRecentsAnimationRunnable = () -> {
        Logger.info(TAG, "cancelRecentsAnimation in runnable");
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
    };

    /**
     * Order matters: the recents animation is cancelled before the launcher is forced to NORMAL
     * and home is started, and gesture state is reset only after the snapshot is cleaned and the
     * back-home flag is cleared.
     */
    private final Runnable mStartHomeRunnable = () -> {
        Logger.info(TAG, "start home in runnable");
        mCancelRecentsAnimationRunnable.run();
        recoveryToNormalState();
        ActivityUtil.startHome(LauncherApplication.getActiveInstance());
        cleanWindowSnapshot();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        onInteractionGestureFinished();
    };


    public AbstractOtherActivityInputConsumer(Context base) {
        super(base);
    }

    /**
     * Starts the render-thread blur animation with the values 0.6f and 300, the same call
     * doAnimatorToRecent makes when recent blur is supported.
     */
    protected void doAnimatorToAppBack() {
        UnifiedBlurAnimationHelper.startRtBlurAnim(0.6f, 300);
    }

    /**
     * Returns early without a launcher or drag layer; otherwise the overview-blur and recent-blur
     * branches are independent, so on a device that supports both, both animations start.
     */
    protected void doAnimatorToRecent(boolean isScaleContent) {
        Launcher launcherInstance = Launcher.getLauncher();
        if (launcherInstance == null || launcherInstance.getDragLayer() == null) {
            Logger.err(TAG, "doAnimatorToRecent launcher or dragLayer is null");
            return;
        }

        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            // Fetched once and then kept, so later calls reuse the same drawable instead of
            // requesting another.
            if (mBlurDrawable == null) {
                Logger.warn(TAG, "mBlurDrawable is null");
                mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(
                        UnifiedBlurUtils.BlurLevel.BIG, false, false);
            }
            AnimatorSet animator = LauncherAnimUtils.createAnimatorSet();
            launcherInstance.getDragLayer().setBackground(mBlurDrawable);
            UnifiedBlurAnimationHelper.createAppOverviewAnimator(animator,
                    isScaleContent, 300);
            animator.start();
        }

        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            UnifiedBlurAnimationHelper.startRtBlurAnim(0.6f, 300);
            UnifiedBlurAnimationHelper.startRtScaleAnim(0.8f, 300);
        }
    }

    /**
     * Delegates to RecentsAnimUtils with the current launcher, which may be null.
     */
    protected void cleanBlurAnim() {
        RecentsAnimUtils.cleanBlurAnimAndBackground(Launcher.getLauncher());
    }

    /**
     * start home for low performance device
     */
    private void startHomeForLowPerfAnim() {
        recoveryToNormalState();
        recentsAnimationCancel(true);
        cleanWindowSnapshot();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        mIsGestureFinished = true;
        if (mInputObserver != null) {
            mInputObserver.postStartHomeForLowPerfAnim();
        }
    }

    /**
     * cancel recents animation
     *
     * @param shouldStartHome whether start home after cancel animation
     */
    protected void recentsAnimationCancel(boolean shouldStartHome) {
        removeRecentAnimationRunnable();
        boolean isStartOrFinish = mInteractionHandler != null
                && mInteractionHandler.isRecentAnimStart();
        Runnable runnable = shouldStartHome ? mStartHomeRunnable : mCancelRecentsAnimationRunnable;
        if (isStartOrFinish) {
            runnable.run();
        } else {
            if (mSwipeSharedState != null && mSwipeSharedState.getActiveListener() != null) {
                mSwipeSharedState.getActiveListener().cancelListener();
            }
            mMainThreadHandler.postDelayed(runnable, 100);
        }
    }

    /**
     * remove recent anim runnable
     */
    protected void removeRecentAnimationRunnable() {
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.removeCallbacks(mStartHomeRunnable);
    }

    /**
     * in return home case, switch app using window animation
     */
    protected void returnHomeWithAnimation() {
        GestureUtil.increaseHomeGestureTimes();
        DecisionManager.reportHomeGesture();

        // Resets the previous gesture when springs are enabled, no surface animation is running
        // and the shared state still says the gesture is heading to the launcher.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()
                && !HwSpringAnimationManager.getInstance().isSurfaceAnimationRunning()
                && mSwipeSharedState.getIsGoingToLauncher()) {
            Logger.info(TAG, "reset Gesture state in case of gesture always run");
            onInteractionGestureFinished();
        }

        Launcher l = Launcher.getLauncher();
        // Returns silently with no handler; with a handler but no launcher it performs a return
        // home without animation first.
        if (!isInitHandlerAndLauncher(l)) {
            return;
        }

        // The open folder is closed and a drawer launcher shows its workspace before any exit
        // animation looks for a target icon.
        l.closeFolder(false);
        if (l instanceof DrawerLauncher) {
            Logger.info(TAG, "returnHomeWithAnimation, close all apps");
            l.shouldShowDrawerWorkSpace(false);
        }

        doUnifiedAnim();
        LauncherVisibleUtils.restoreBackgroundAplha();
        LauncherAnimUtils.resetSysUiState(4);
        GestureUtil.pauseAdvanceInThreadWhenReturnHome(this.mRunningTasks);
        // Low-performance fling-to-go or a configuration change on an outward foldable skips every
        // window animation and starts home directly.
        if (isLowPerfReturnHomeAnim() || animConfigConflict(l.isConfigChanging())) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            startHomeForLowPerfAnim();
            return;
        }

        RectF currentRectF = getCurrentRectF();
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        // A center return already started its own animation; only when exit-to-capsule is
        // supported does the flow carry on to the capsule animation as well.
        if (isReturnHomeToScreenCenter(currentRectF)) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            if (!manager.isSupportExitToCapsuleAnim()) {
                return;
            }
        }

        manager.setIsBack(false);
        // The returned bundle is read only for iconHyalineWidth, which defaults to -1 when absent.
        BaseBundle prepareAnimInfo
                = ProviderCallUtils.prepareAppSwitch(mRunningTask, mIsOpenAnimRunning,
                mRunningTasks);
        ExitAnimationInfo animationInfo = getExitAnimationInfo(currentRectF, manager);
        // getExitAnimationInfo returns null only after it has started the center animation itself,
        // so here only the float view and background blur are turned off.
        if (animationInfo == null) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            UnifiedBlurUtils.startBackgroundBlurAnimation(false, "NullInfoReturn");
            return;
        }

        clearObserverIfNeed();
        int iconHyalineWidth = prepareAnimInfo.getInt("iconHyalineWidth", -1);
        // Only a positive width is copied into the shortcut, so 0 or the -1 default leaves the
        // shortcut's value for getViewForWindowsAnim to compute.
        if (animationInfo.getShortcut() != null && iconHyalineWidth > 0) {
            animationInfo.getShortcut().setIconHyalineWidth(iconHyalineWidth);
        }

        checkAndDoWindowAnimation(animationInfo, currentRectF);
    }

    /**
     * Returns false silently when the handler is null; with a handler but no launcher it runs
     * returnHomeWithNoAnimation, which relies on that handler, then returns false.
     */
    private boolean isInitHandlerAndLauncher(Launcher activeLauncher) {
        if (mInteractionHandler == null) {
            return false;
        }

        if (activeLauncher == null) {
            returnHomeWithNoAnimation("launcher is null");
            return false;
        }
        return true;
    }

    /**
     * Applies only when the ability form id is negative. It detaches the observer from the
     * observer itself, from the window image view when that is a RoundImageView, and from the
     * handler, so none of them holds it after this.
     */
    private void clearObserverIfNeed() {
        if (mInputObserver != null && ExitAppAnimationManager.getInstance().getAbilityFormId() < 0) {
            mInputObserver.setRoundImageViewObserver(null);
            mInputObserver = null;
            View winImageView = mInteractionHandler.getWinImageView();
            if (winImageView instanceof RoundImageView) {
                ((RoundImageView) winImageView).setRoundImageViewObserver(null);
            }

            mInteractionHandler.setWindowTransformSwipeHandlerObserver(null);
        }
    }

    /**
     * Both conditions are needed: a config change on other devices, or an outward device without a
     * change, keeps the animated path.
     */
    private boolean animConfigConflict(boolean isConfigChanging) {
        return isConfigChanging && FoldableState.isOutwardDevice();
    }

    /**
     * Without capsule support, a missing info or view, or an info that needs the screen center
     * when soft-light animation is unsupported, starts the center animation and returns null; the
     * && binds before the ||. With capsule support, a null info is replaced by an empty one
     * holding a plain View; a non-null info is returned unchanged even when its view is null.
     */
    private ExitAnimationInfo getExitAnimationInfo(RectF currentRectF, ExitAppAnimationManager manager) {
        ExitAnimationInfo animationInfo = manager.getCurrentAnimationInfo();
        boolean useless = animationInfo == null || animationInfo.getView() == null;
        if (useless) {
            Logger.info(TAG, "getExitAnimationInfo animationInfo is null"
                    + " or animationInfo.getView() is null");
        }

        if (!manager.isSupportExitToCapsuleAnim()) {
            if (useless || manager.isNeedToScreenCenter(animationInfo)
                    && !LauncherAnimUtils.isSupportSoftLightAnim()) {
                Logger.warn(TAG, "returnHomeWithAnimation, get target icon null,"
                        + " just do window return home anim.");
                returnHomeToScreenCenter(currentRectF);
                return null;
            }
        } else if (manager.isSupportExitToCapsuleAnim() && animationInfo == null) {
            animationInfo = new ExitAnimationInfo();
            animationInfo.setView(new View(Launcher.getLauncher()));
        }

        return animationInfo;
    }

    /**
     * With a folder open, blur is cleared and nothing else runs. Otherwise the overview depth
     * animation and the recent-blur spring back to 0 can both start, the spring only when the
     * current blur progress is not exactly 0.
     */
    private void doUnifiedAnim() {
        if (HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            Logger.info(TAG, "folder is open, do not do blur anim");
            RecentsAnimUtils.cleanBlurAnim();
            if (UnifiedBlurUtils.isSupportRecentBlur()) {
                UnifiedBlurUtils.cleanBlurAttr();
            }
            return;
        }

        if (UnifiedBlurUtils.isSupportOverViewBlur()
                && !HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            AnimatorSet animator = LauncherAnimUtils.createAnimatorSet();
            UnifiedBlurAnimationHelper.createCloseDepthAnimator(animator, 300, false);
            animator.start();
        }

        if (UnifiedBlurUtils.isSupportRecentBlur()
                && !HwSpringAnimationUtils.getInstance().getIsFolderOpen()
                && Float.compare(UnifiedBlurUtils.getCurrentBlurProgress(), 0.0f) != 0) {
            UnifiedBlurAnimationHelper.startRtBlurSpringAnim(0.0f, 632.0f, 1.0f);
        }
    }

    /**
     * get currentRectF for current action
     *
     * @return rectF of currentRectF
     */
    protected RectF getCurrentRectF() {
        RectF currentRectF = new RectF(mInteractionHandler.getCurrentRectF());
        float resetCurrentRectHeight = mInteractionHandler.getResetCurrentRectHeight();
        if (Float.compare(currentRectF.top, resetCurrentRectHeight) > 0) {
            currentRectF.offset(0.0f, -resetCurrentRectHeight);
        }
        updateCurrentRectF(currentRectF);
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "returnHomeWithAnimation,currentRectF=%s resetCurrentRectHeight=%f",
                        currentRectF, resetCurrentRectHeight));
        return currentRectF;
    }

    /**
     * Returns true when it has already finished the return itself, checking in this order: a task
     * from the launcher's own package, a loading workspace or model, an off-screen or interrupted
     * continued gesture, a widget app or a gesture from the minus-one screen, a split-screen move,
     * and window mode 110. It reads the launcher without a null check, relying on the earlier
     * check in returnHomeWithAnimation.
     */
    private boolean isReturnHomeToScreenCenter(RectF currentRectF) {
        if (mRunningTask != null && mRunningTask.baseActivity != null
                && "com.huawei.android.launcher".equals(mRunningTask.baseActivity.getPackageName())) {
            Logger.warn(TAG, "launcher self do not show app exit animation");
            UnifiedBlurUtils.startBackgroundBlurAnimation(false,
                    "returnHomeToScreenCenter");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }

        Launcher activeLauncher = Launcher.getLauncher();
        if (activeLauncher.isWorkspaceLoading() || activeLauncher.getModel().isLoaderTaskRunning()) {
            returnHomeWithNoAnimation("workspace loading");
            return true;
        }

        // The shift animation is ended and the home-pressed flag is set even when the method goes
        // on to return false.
        mInteractionHandler.endShiftAnim();
        ExitAppAnimationManager.getInstance().setIsHomePressed(true);
        if (currentRectF.left > mScreenWidth || currentRectF.right < 0
                || mSwipeSharedState.getIsRecentsAnimationInterrupted()) {
            // Recentering for the last new task applies only when the gesture was continued and
            // the launcher is in the background-app state; otherwise the later checks still run.
            if (mSwipeSharedState.isGestureBeContinued() && RecentsAnimUtils.isBackGroundAppState()) {
                returnHomeForLastNewTask(currentRectF);
                return true;
            }
        }

        if (ExitAppAnimationManager.getInstance().isExitAppEqualsCurrentWidgetApp() || mIsFromHiboard) {
            Logger.warn(TAG, "returnHomeWithAnimation widgetActivity or from hiboard");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }

        if (checkSplitScreenMove(currentRectF)) {
            returnHomeWithNoAnimation("splite screen");
            return true;
        }

        if (ActivityManagerWrapperEx.getTaskWindowMode(mRunningTask) == 110) {
            Logger.info(TAG, "returnHomeWithAnimation InMiddleGroundMode");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }
        return false;
    }

    /**
     * Shows home through the handler with value 0 and hides the floating window if it is visible.
     * The snapshot is cleared with a 0 value before returnHomeAnimationEnd, so no animation end
     * listener is involved.
     */
    private void returnHomeWithNoAnimation(String tag) {
        Logger.warn(TAG, "returnHomeWithAnimation, for:" + tag);
        UnifiedBlurUtils.startBackgroundBlurAnimation(false, "returnHomeWithNoAnimation");
        mInteractionHandler.returnHome(0);
        if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
            OscarWindowMgr.getInstance().setUpGone();
        }
        mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
        mInteractionHandler.returnHomeAnimationEnd();
    }

    /**
     * Play the window return home animation toward the default target rect
     */
    private void returnHomeToScreenCenter(RectF currentRectF) {
        // Uses a hyaline width of 0 and no bitmap, so the view animates toward the handler's
        // default target rect.
        View winImageView = getWindowImageView(0, false);
        returnHomeWindowAnim(currentRectF, winImageView);
    }

    /**
     * Keeps the rect's size but centers it on screen, after swapping in the last new task's
     * thumbnail. For example, on a 1080 by 2340 screen a 540 by 1170 rect becomes (270, 585, 810,
     * 1755).
     */
    private void returnHomeForLastNewTask(RectF currentRectF) {
        View winImageView = getWindowImageView(0, false);
        updateWinSnapshotBitmap(winImageView);
        float fromLeft = (mScreenWidth - currentRectF.width()) / 2.0f;
        float fromTop = (mScreenHeight - currentRectF.height()) / 2.0f;
        Logger.warn(TAG, String.format(Locale.ENGLISH,
                "returnHomeWithAnimation, for last new task. winView=%s", winImageView));
        AppSwitchUtil.clearExitInfo();
        returnHomeWindowAnim(new RectF(fromLeft, fromTop,
                fromLeft + currentRectF.width(), fromTop + currentRectF.height()), winImageView);
    }

    /**
     * Sizes the icon, verifies the window image view unless exiting to a capsule, computes the
     * snapshot and icon target rects, builds the animation and hands it to processReturnHomeAnim.
     * A null animation falls back to returnHome, cancelling recents with a start home, and
     * cleaning the snapshot.
     */
    private void checkAndDoWindowAnimation(ExitAnimationInfo animationInfo, RectF currentRectF) {
        if (mInteractionHandler == null) {
            return;
        }

        View view = animationInfo.getView();
        setIconSizeIfNeed(view);
        if (!ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()
                && !checkWinImageViewAvailable(currentRectF, animationInfo, view)) {
            return;
        }

        RectF winSnapshotToRectF = mInteractionHandler.getWinSnapshotToRectF(animationInfo);
        RectF toRectF = mInteractionHandler.getToRectF(animationInfo, 0);
        mInteractionHandler.setIconToRectF(toRectF);
        View iconAnimationView = getViewForWindowsAnim(animationInfo);
        // With no view to animate, the snapshot aims straight at the icon rect instead of its own
        // target.
        if (iconAnimationView == null) {
            winSnapshotToRectF = toRectF;
        }

        AnimatorSet windowReturnHomeAnim = buildWindowAnim(iconAnimationView, currentRectF, winSnapshotToRectF);
        if (windowReturnHomeAnim == null) {
            Logger.warn(TAG, "returnHomeWithAnimation,windowReturnHomeAnim is null.");
            mInteractionHandler.returnHome(0);
            recentsAnimationCancel(true);
            cleanWindowSnapshot();
            return;
        }

        mWindowReturnHomeAnim = windowReturnHomeAnim;
        Utilities.startEAS(4416);
        addListenerOnWindowReturnAnim(windowReturnHomeAnim,
                (long) (mInteractionHandler.getReturnHomeAnimDuration() * 1.4f));
        processReturnHomeAnim(windowReturnHomeAnim);
    }

    /**
     * The return-home listener from getReturnHomeAnimationListener is added before the trace
     * listener, so it receives the start and end callbacks first.
     */
    private void addListenerOnWindowReturnAnim(AnimatorSet windowReturnHomeAnim, long duration) {
        windowReturnHomeAnim.addListener(getReturnHomeAnimationListener(null, duration));
        windowReturnHomeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.beginTraceForBeta("windowReturnHomeAnim");
                AnimationFrameUtils.notifySfAnimatorStart(58);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PerfTestUtils.endTraceForBeta();
                Logger.info(TAG, "checkAndDoWindowAnimation onAnimationEnd");
                if (HwSpringAnimationManager.getSpringAnimationSwitch()){
                    HwSpringAnimationUtils.getInstance().setLaunchAppName(null);
                }
                AbstractOtherActivityInputConsumer.this.processForReturnHomeAnimEnd();
                AnimationFrameUtils.notifySfAnimatorEnd(58);
            }
        });
    }

    /**
     * With springs enabled, the animation and a finish runnable are stored in the spring manager.
     * If the launcher window is not yet visible during an app-back event, starting is deferred to
     * addInvisibleCallback; in every other case the animation starts at once.
     */
    private void processReturnHomeAnim(AnimatorSet windowReturnHomeAnim) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.getInstance().saveBackHomeAnimation(windowReturnHomeAnim);
            TaskWrapper wrapper = new TaskWrapper(() -> doBackFinishRunnable(),
                    "OtherActivityInputConsumer.processReturnHomeAnim");
            HwSpringAnimationManager.getInstance().saveBackHomeAnimRunnable(wrapper);
            Launcher activeLauncher = Launcher.getLauncher();
            Logger.info(TAG, "hwspringAnimation processReturnHomeAnim isVisible:"
                    + !activeLauncher.isLauncherVisible()
                    + " event:" + HwSpringAnimationManager.getInstance().getAnimationEvent());
            if (!activeLauncher.isLauncherVisible()
                    && HwSpringAnimationManager.getInstance().isAppBackEvent()) {
                Logger.info(TAG, "hwSpringAnimation launcher is not ready,"
                        + " startReturnHomeAnim when window visible");
                addInvisibleCallback(activeLauncher, windowReturnHomeAnim);
                return;
            }
        }

        windowReturnHomeAnim.start();
    }

    private void addInvisibleCallback(Launcher activeLauncher, AnimatorSet windowReturnHomeAnim) {
        activeLauncher.addOnWindowVisibleCallback(() -> {
            // On foldables and pads the start is posted to the main executor rather than run
            // inside the visibility callback.
            if (FoldDeviceManager.isFoldable() || Utilities.isProductPropertyPad()) {
                Executors.MAIN_EXECUTOR.getHandler().post(() -> returnHomeAnimationStart(windowReturnHomeAnim));
            } else {
                returnHomeAnimationStart(windowReturnHomeAnim);
            }
        });
    }

    /**
     * Moves the handler to STATE_RESUME_LAST_TASK before the gesture is marked finished.
     */
    private void doBackFinishRunnable() {
        if (mInteractionHandler != null) {
            mInteractionHandler.setStateOnUiThread(MultiStateCallback.STATE_RESUME_LAST_TASK);
        }
        this.onInteractionGestureFinished();
    }

    private void returnHomeAnimationStart(AnimatorSet windowReturnHomeAnim) {
        Logger.info(TAG, "returnHomeAnimationStart,windowReturnHomeAnim:" + windowReturnHomeAnim);
        if (windowReturnHomeAnim != null) {
            windowReturnHomeAnim.start();
        }
    }

    /**
     * A BubbleTextView supplies its icon size, while a CardFolderIcon supplies its preview item
     * width and flags the card-folder scene; other views leave the handler's size unchanged.
     */
    private void setIconSizeIfNeed(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof BubbleTextView) {
            mInteractionHandler.setIconSize(((BubbleTextView) view).getIconSize());
        } else if (view instanceof CardFolderIcon) {
            mInteractionHandler.setIconSize(((CardFolderIcon) view).getPreViewItemWidth());
            mInteractionHandler.setIsCardFolderIconScene(true);
        }
    }

    /**
     * -1 means no width is known, either because there is no shortcut or because none was stored.
     * The handler then computes it and the shortcut caches it, so a later call reads the stored
     * value.
     */
    private View getViewForWindowsAnim(ExitAnimationInfo animationInfo) {
        int iconHyalineWidth;
        if (animationInfo.getShortcut() != null) {
            iconHyalineWidth = animationInfo.getShortcut().getIconHyalineWidth();
        } else {
            iconHyalineWidth = -1;
        }
        if (iconHyalineWidth == -1) {
            iconHyalineWidth = mInteractionHandler.getIconHyalineWidth(animationInfo);
            if (animationInfo.getShortcut() != null) {
                animationInfo.getShortcut().setIconHyalineWidth(iconHyalineWidth);
            }
        }
        return getWindowImageView(iconHyalineWidth, true);
    }

    /**
     * In the three hot floating-window states the animation goes back to recents with the label
     * back_recent. Otherwise it returns home, into a new RoundImageView built from the capsule's
     * bitmap, size and destination when a capsule is available, or else into the icon view and
     * snapshot target.
     */
    private AnimatorSet buildWindowAnim(View iconAnimationView,
                                        RectF currentRectF,
                                        RectF winSnapshotToRectF) {
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        OscarWindowState state = OscarWindowMgr.getInstance().getState();
        AnimatorSet windowReturnHomeAnim;
        if (state != OscarWindowState.IN_FLOAT_HOT && state != OscarWindowState.IN_SPILT_HOT
                && state != OscarWindowState.IN_MID_HOT) {
            if (manager.isSupportExitToCapsuleAnim() && manager.getCapsuleInfo() != null) {
                CapsuleInfoWrapper capsuleInfo = manager.getCapsuleInfo();
                int iconHyalineWidth = capsuleInfo.getIconHyalineWidth();
                int width = (int) capsuleInfo.getWidth();
                int height = (int) capsuleInfo.getHeight();
                RoundImageView view = new RoundImageView(Launcher.getLauncher().getBaseContext(),
                        iconHyalineWidth, width, height, true);
                view.setScreenSize(mScreenWidth, mScreenHeight);
                RectF currentRect = manager.getCapsuleDestination();
                view.setIconBitmap(capsuleInfo.getCapsuleBitmap());
                windowReturnHomeAnim =
                        mInteractionHandler.createWindowAnimationToHome(view, currentRectF, currentRect, true, "return_home");
            } else {
                windowReturnHomeAnim =
                        mInteractionHandler.createWindowAnimationToHome(iconAnimationView, currentRectF, winSnapshotToRectF, true, "return_home");
            }
        } else {
            windowReturnHomeAnim =
                    mInteractionHandler.createWindowAnimationToHome(iconAnimationView, currentRectF, winSnapshotToRectF, false, "back_recent");
        }

        return windowReturnHomeAnim;
    }

    /**
     * When the handler cannot set an icon bitmap, a fallback window animation runs at once: a card
     * folder aims at a rect sized from its preview width with a bitmap, any other view goes to the
     * default rect. The method then returns false so the caller stops.
     */
    private boolean checkWinImageViewAvailable(RectF currentRectF, ExitAnimationInfo animationInfo, View view) {
        if (mInteractionHandler == null) {
            return false;
        }

        if (mInteractionHandler.setWinImageViewIconBitmap(animationInfo) == null) {
            Logger.warn(TAG, "returnHomeWithAnimation, winImageView is null");
            if (view instanceof CardFolderIcon) {
                RectF targetRectToLauncher = mInteractionHandler.getToRectF(animationInfo,
                        ((CardFolderIcon) view).getPreViewItemWidth());
                returnHomeWindowAnim(currentRectF, getWindowImageView(0, true), targetRectToLauncher);
            } else {
                returnHomeWindowAnim(currentRectF, getWindowImageView(0, false));
            }
            return false;
        }

        return true;
    }

    private LauncherAnimatorListenerAdapter getReturnHomeAnimationListener(
            LauncherAnimatorListenerAdapter.AnimationCompleteCallBack callback,
            long timeDuration) {
        // On end, the handler is notified before the base listener and the animation-end state
        // report. On start, base-listener work and launcher flags run even without a handler, and
        // only the handler-dependent steps are skipped.
        return new LauncherAnimatorListenerAdapter(callback, timeDuration) {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "returnHomeWithAnimation.onAnimationEnd");
                if (mInteractionHandler != null) {
                    mInteractionHandler.onAnimationEnd();
                }

                super.onAnimationEnd(animation);
                AbstractOtherActivityInputConsumer.this.notifyAnimationEndState();
                AnimationFrameUtils.setJankSceneEnd(58);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                AnimationFrameUtils.setJankSceneStart(58);
                Logger.info(TAG, "returnHomeWithAnimation.onAnimationStart");
                if (mInteractionHandler != null) {
                    mInteractionHandler.onAnimationStart();
                }
                LauncherAnimUtils.setBackHomeAnimationStatus(true);
                HiBoardClientManager.getInstance().reconnectIfNeed(false);
                super.onAnimationStart(animation);
                if (mInteractionHandler == null) {
                    Logger.info(TAG, "returnHomeWithAnimation.onAnimationStart return");
                    return;
                }

                // Starts the home return on the handler with value 0 and true, unlike the fallback
                // paths that pass only 0.
                mInteractionHandler.returnHome(0, true);
                if (mIsEmuiRounderSolution && !mIsGetThumbnailSuccess) {
                    mInteractionHandler.setIsNeedWindowAnim(true);
                    mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
                }

                // Creates a snapshot view when the handler has none, so the animation has a
                // surface to draw.
                if (AbstractOtherActivityInputConsumer.this.getWindowImageView() == null) {
                    mInteractionHandler.createWindowSnapshotView();
                }

                if (MagicWindowUtils.isSupportMagicWindowOfRotation() && !mInteractionHandler.isRecentAnimCancel()) {
                    mInteractionHandler.setGestureAnimStatus(1);
                }

                if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
                    OscarWindowMgr.getInstance().setUpGone();
                }

                // Background blur is turned off unless this is an app-back event or the effect
                // blur progress is already exactly 0.
                if (HwSpringAnimationManager.getInstance().getAnimationEvent()
                        != HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT
                        && Float.compare(UnifiedBlurUtils.getCurrentEffectBlurProgress(), 0.0f) != 0) {
                    UnifiedBlurUtils.startBackgroundBlurAnimation(false, "returnHomeWithAnimation");
                }
            }
        };
    }

    /**
     * When forced FPS limiting is enabled, the end is reported through ApsServiceHelper as
     * APP_BACK_ANIMATION; otherwise the gesture animation state is set to false.
     */
    private void notifyAnimationEndState() {
        if (LauncherApplication.getActiveInstance().isAppForcedLmitFpsEnable()) {
            ApsServiceHelper.notifyAnimationEnd("APP_BACK_ANIMATION", 0);
        } else {
            LauncherAnimUtils.notifyGestureAnimationState(false);
        }
    }

    /**
     * Clears the snapshot, ends the return on the handler, resets the back-home and landscape
     * flags and the parallel manager. It then strips and drops the stored animation so a later
     * handleClear does nothing to it.
     */
    private void processForReturnHomeAnimEnd() {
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

    /**
     * Skipped for continued gestures or without a launcher. velocityX is really the horizontal
     * distance from down to last touch. The rect is recentered only in BACKGROUND_APP with a
     * RecentsView and when one case holds: off screen and at least a task width away while the
     * swipe is at most a task width, a rightward swipe and speed with a negative left, or a
     * leftward swipe and speed with the rect past the right edge.
     */
    private void updateCurrentRectF(RectF currentRectF) {
        Launcher l = Launcher.getLauncher();
        if (l != null && !mSwipeSharedState.isGestureBeContinued()) {
            int screenWidth = mScreenWidth;
            boolean showOffScreen = (Float.compare(currentRectF.left, screenWidth) >= 0 ||
                    Float.compare(currentRectF.right, 0) <= 0);
            ClipAnimationHelper.TransformParams params = mInteractionHandler.getTransformParams();
            if (showOffScreen) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "updateCurrentRectF currentRectF=%s offsetX=%f",
                        currentRectF, params.getOffsetX()));
            }

            float transSpeedX = mInteractionHandler.getTransSpeedX();
            float velocityX = mLastPos.x - mDownPos.x;
            boolean outOfOneHalf = Float.compare(Math.abs(currentRectF.left), LayoutUtils.getTaskWidth()) >= 0
                    && Float.compare(Math.abs(velocityX), LayoutUtils.getTaskWidth()) <= 0 && showOffScreen;
            boolean fromLeftEdge = Float.compare(transSpeedX, 0.0f) > 0 && Float.compare(velocityX, 0.0f) > 0
                    && Float.compare(currentRectF.left, 0.0f) < 0;
            boolean endRightEdge = Float.compare(transSpeedX, 0.0f) < 0 && Float.compare(velocityX, 0.0f) < 0
                    && Float.compare(currentRectF.left, 0.0f) > 0 && Float.compare(currentRectF.right, screenWidth) > 0;
            boolean amendOffset = outOfOneHalf || fromLeftEdge || endRightEdge;
            if (l.isInState(LauncherState.BACKGROUND_APP) && l.getRecentOverviewPanel() instanceof RecentsView
                    && amendOffset) {
                RecentsView recentsView = (RecentsView) l.getRecentOverviewPanel();
                float curFloat = recentsView.getScrollOffset(true);
                int runningIndex = recentsView.getRunningTaskIndex();
                int curIndex = recentsView.getCurrentPage();
                // For example, with a 1080 screen and an 800 wide rect at left -900, newLeft is
                // 140 and the rect moves right by 1040; the recents offsets and indexes are only
                // logged.
                float newLeft = (screenWidth - currentRectF.width()) / 2.0f; // 2.0f center
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "updateCurrentRectF offset=%f runIndex=%d curPage=%d newLeft=%f swipeDistanceX=%f", curFloat,
                        runningIndex, curIndex, newLeft, velocityX));
                currentRectF.offset(newLeft - currentRectF.left, 0.0f);
            }
        }
    }

    /**
     * Any missing piece, such as a non-RoundImageView, no RecentsView, a multi-window task or a
     * null or recycled thumbnail, leaves the view unchanged. Otherwise an RGB_565 copy of the last
     * new task's thumbnail becomes the single clip image, the view is made opaque and the recents
     * view is hidden behind it.
     */
    private void updateWinSnapshotBitmap(View winImageView) {
        if (!(winImageView instanceof RoundImageView)) {
            return;
        }

        Launcher l = Launcher.getLauncher();
        if (l == null || !(l.getRecentOverviewPanel() instanceof RecentsView)) {
            return;
        }

        RecentsView recentsView = (RecentsView) l.getRecentOverviewPanel();
        TaskView taskView = recentsView.getTaskView(LauncherAnimUtils.getLastNewTaskId());
        if (taskView == null || taskView.isMultiWindows()) {
            return;
        }

        if (taskView.getThumbnail() == null || taskView.getThumbnail().getPrimaryThumbData() == null) {
            return;
        }

        Bitmap bitmap = taskView.getThumbnail().getPrimaryThumbData().thumbnail;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        Bitmap resultBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }

        Logger.info(TAG, "updateWinSnapshotBitmap");
        List<ClipImageInfo> clipImageInfoList = new CopyOnWriteArrayList<>();
        clipImageInfoList.add(new ClipImageInfo(resultBitmap));
        RoundImageView snapShotView = (RoundImageView) winImageView;
        snapShotView.setClipImageInfoList(clipImageInfoList);
        snapShotView.setAlpha(1.0f);
        recentsView.setVisibility(View.INVISIBLE);
    }

    /**
     * True when the rect's top is above the screen, or when its left is negative while isSplitMode
     * reports split mode; a null rect gives false.
     */
    private boolean checkSplitScreenMove(RectF currentRectF) {
        if (currentRectF == null) {
            return false;
        }

        boolean needJust = currentRectF.top < 0 ||
                (currentRectF.left < 0 && isSplitMode());

        if (needJust) {
            return true;
        }

        return false;
    }

    private boolean isSplitMode() {
        return false;
    }

    /**
     * Targets the handler's default rect, which is where the center and last-new-task returns end.
     */
    private void returnHomeWindowAnim(RectF currentRectF, View winImageView) {
        returnHomeWindowAnim(currentRectF, winImageView,
                mInteractionHandler.getDefaultToRectF());
    }

    /**
     * A null animator returns home at once and clears the snapshot. Otherwise the start listener
     * clears overview blur, sets the back-home flag and hides the floating window, and the end
     * listener clears the snapshot and resets the flags; none of this touches
     * mWindowReturnHomeAnim.
     */
    private void returnHomeWindowAnim(RectF currentRectF,
                                      View winImageView, RectF toRect) {
        AnimatorSet windowReturnHomeAnimatorWithToRect
                = mInteractionHandler.getWindowReturnHomeAnimatorWithToRect(currentRectF, winImageView,
                toRect, LauncherAnimUtils.isSupportSoftLightAnim());

        if (windowReturnHomeAnimatorWithToRect == null) {
            Logger.warn(TAG, " returnHomeWindowAnim is null");
            mInteractionHandler.returnHome(0);
            mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
            mInteractionHandler.returnHomeAnimationEnd();
            return;
        }

        windowReturnHomeAnimatorWithToRect.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                PerfTestUtils.beginTraceForBeta("homeCenterGestureAnim");
                AnimationFrameUtils.setJankSceneStart(58);
                Logger.info(TAG, "returnHomeWindowAnim.onAnimationStart");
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

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "returnHomeWindowAnim.onAnimationEnd");
                mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
                mInteractionHandler.returnHomeAnimationEnd();
                LauncherAnimUtils.setBackHomeAnimationStatus(false);
                LauncherAnimUtils.setIsLandscapeBackHomeAnimDoing(false);
                AnimationFrameUtils.setJankSceneEnd(58);
                PerfTestUtils.endTraceForBeta();
            }
        });
        windowReturnHomeAnimatorWithToRect.start();
    }

    /**
     * clean window snapshot
     */
    protected void cleanWindowSnapshot() {
        if (mInteractionHandler != null) {
            mInteractionHandler.cleanWindowSnapshot();
        }
    }

    /**
     * Moves the launcher to NORMAL with false passed as the second argument; does nothing without
     * a launcher.
     */
    private void recoveryToNormalState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * Reports the gesture, detaches the handler from the active listener, recycles touch tracking
     * and restores orientation before mIsGestureFinished is set, so the flag is set only after
     * cleanup.
     */
    protected void onInteractionGestureFinished() {
        Logger.info(TAG, "onInteractionGestureFinished");
        reportGesture();
        removeListener();
        recycleWhenFinishTouch();
        restoreOrientationIfNeed();
        mIsGestureFinished = true;
    }

    /**
     * Clears the first-frame flag even when there is no launcher to report to.
     */
    private void reportGesture() {
        TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(false);
        final Launcher launcherAct = Launcher.getLauncher();
        if (launcherAct != null) {
            TouchInterationManager.getGestureReporter().reportGesture(launcherAct);
        }
    }

    /**
     * Removes only this consumer's handler from the shared listener set, if one is active.
     */
    protected void removeListener() {
        RecentsAnimationListenerSet listenerSet = mSwipeSharedState.getActiveListener();
        if (listenerSet != null) {
            listenerSet.removeListener(mInteractionHandler);
        }
    }

    /**
     * mMotionPauseDetector must be non-null here.
     */
    protected void recycleWhenFinishTouch() {
        recycleVelocity();
        mMotionPauseDetector.clear();
    }

    /**
     * Nulling after recycle makes a second call do nothing.
     */
    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Skipped when the gesture ends in recents or no orientation was saved (-2). On a pad or full
     * display a saved portrait is replaced by unspecified, so the launcher may rotate freely.
     */
    protected void restoreOrientationIfNeed() {
        if (Launcher.getLauncher() != null) {
            boolean isStartRecents = false;
            if (mInteractionHandler != null) {
                GestureEndTarget endTarget = mInteractionHandler.getGestureEndTarget();
                isStartRecents = endTarget == GestureEndTarget.RECENTS;
            }

            if (Settings.getLauncherRotate() && !isStartRecents && mPreviousOrientation != -2) {
                if (Utilities.isPadOrFullDisplay() && mPreviousOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "restoreOrientationIfNeed restoreOrientationIfNeed=%d", mPreviousOrientation));
                Launcher.getLauncher().setRequestedOrientation(mPreviousOrientation, true);
            }
        }
    }

    /**
     * Requires both the low-performance gesture mode and a fling in the GO mode.
     */
    protected boolean isLowPerfReturnHomeAnim() {
        return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation() && getFlingMode() == FlingMode.FLING_MODE_GO;
    }

    /**
     * Clean the window snapshot and detach the return home animation listeners
     */
    public void handleClear() {
        cleanWindowSnapshot();
        if (mWindowReturnHomeAnim != null) {
            Logger.info(TAG, "handleClear, remove WindowReturnHomeAnim listeners");
            mWindowReturnHomeAnim.removeAllListeners();
        }
    }

    /**
     * Passes the handler's current window image view along with the width and bitmap flag;
     * requires a non-null handler.
     */
    private View getWindowImageView(int iconHyalineWidth, boolean needBitmap) {
        return mInteractionHandler.getAnimationWinView(iconHyalineWidth, needBitmap, getWindowImageView());
    }

    /**
     * Returns null when there is no handler, which the start listener uses to decide whether to
     * create a snapshot view.
     */
    protected View getWindowImageView() {
        return mInteractionHandler != null ? mInteractionHandler.getWinImageView() : null;
    }

    protected FlingMode getFlingMode() {
        return mFlingMode;
    }

    protected void setFlingMode(FlingMode flingMode) {
        this.mFlingMode = flingMode;
    }
}
