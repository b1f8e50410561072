/*
 * Turns a swipe that starts over an app window into a gesture that ends at home, in the recents
 * overview, on a new task or back in the same app. Each DOWN builds a fresh
 * WindowTransformSwipeHandler and either starts a recents animation or joins the one still running
 * from the previous gesture. MOVE events must first pass a slop check; after that they feed
 * displacement to the handler, while two small state machines, State and FlingMode, decide whether
 * the task list is shown, hidden or skipped in favour of a fling home. UP or CANCEL goes through
 * finishTouchTracking, which picks an end target from velocity, position, device-management limits
 * and launcher state, then runs the matching animation path. Much of the state lives in static
 * launcher helpers and in SwipeSharedState, and onInteractionGestureFinished hands the consumer
 * back through the completion callback.
 */
package com.huawei.android.launcher.quickstep;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.huawei.android.launcher.utils.PerfTestUtils.beginTraceForBeta;
import static com.huawei.android.launcher.utils.PerfTestUtils.endTraceForBeta;
import static com.huawei.android.launcher.utils.PerfTestUtils.traceOnceForBeta;
import static com.huawei.android.launcher.utils.system.SystemTraceHelper.traceOnce;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.android.systemui.shared.system.QuickStepContract;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppTransitionManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.QuickstepAppTransitionManagerImpl;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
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
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.oscarwindow.OscarWindowExUtils;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.quickstep.anim.AnimConstants;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserver;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserverFactory;
import com.huawei.android.launcher.quickstep.customize.RoundImageViewObserver;
import com.huawei.android.launcher.quickstep.customize.WindowTransformSwipeHandlerObserver;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.singlehand.MotionSingleHandDetector;
import com.huawei.android.launcher.quickstep.singlehand.OtherActivityPauseListener;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandAnimCallBack;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.CachedEventDispatcher;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.EnterOverviewStateDetector;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.MotionPauseDetector;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimationListenerSet;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.RoundCornerProcessUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.UserHandleEx;
import com.huawei.decision.DecisionManager;
import com.huawei.hsl.HslAppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Input consumer for gestures that start over an app, handling return home, recents and quick switch.
 */
@TargetApi(Build.VERSION_CODES.P)
public class OtherActivityInputConsumer extends ContextWrapper implements InputConsumer, RecentsView.OtherActivityCallback,
        EnterOverviewStateDetector.OnEnterOverviewListener, SingleHandAnimCallBack, SingleHandManager.SingleHandCallback {
    private static final String TAG = "OtherActivityInputConsumer";

    // Minimum vertical velocity that keeps the fling-to-home mode going.
    private static final double FLING_LANDSCAPE_VELOCITY = LayoutUtil.getDensityDpi(LauncherApplication
            .getActiveInstance()) * 1.5;

    /**
     * Launcher activity class names with one special rule: when one of them is the top activity of
     * the running task, isNeedStartHomeActivity launches home instead of tracking the swipe. The
     * list holds a single entry.
     */
    private static List<String> sClassList = new ArrayList<>(1);
    static {
        sClassList.add("com.huawei.android.launcher.splitscreen.SplitScreenAppActivity");
    }

    /**
     * Phase of the task list during one gesture. It is NONE until doStartRecents or
     * processMoveIfRecentEnable first shows the list, SHOW_TASK_MODE while the list is shown, and
     * HIDE_TASK_MODE after startRecentOrHideTask hides it or processGestureWhenUp runs.
     * handleActionDown resets it to NONE.
     */
    public enum State {
        NONE,
        SHOW_TASK_MODE,
        HIDE_TASK_MODE;
    }

    private final MotionPauseDetector mMotionPauseDetector;
    private final InputMonitorCompat mInputMonitorCompat;
    private final InputConsumerController mInputConsumer;
    /**
     * Fixed at construction. While it is false, handleActionDown starts tracking at once, and
     * actionFirstMove and prepareInterruptAnimationAndSoftInput skip their deferred branches.
     */
    private final boolean mIsDeferredDownTarget;
    /**
     * When set, a first move that passes the slop more sideways than upward is cancelled through
     * forceCancelGesture instead of starting the gesture.
     */
    private final boolean mIsDisableHorizontalSwipe;
    private final float mTouchSlop;
    /**
     * Compared with DataProcessUtil.squaredHypot, so the diagonal slop check needs no square root.
     * A 24 px slop gives 576.
     */
    private final float mSquaredTouchSlop;
    private final float mMotionPauseMinDisplacement;
    private final OverviewComponentObserver mOverviewComponentObserver;
    private final RecentsModel mRecentsModel;
    private final SwipeSharedState mSwipeSharedState;
    private final Consumer<OtherActivityInputConsumer> mOnCompleteCallback;
    private final EnterOverviewStateDetector mDetector;

    /**
     * Derived from the visible tasks by MultiWindow.getRunningTasks.
     * windowsImageFromSnapshotHandler reads its first one or two entries, and setMultiWindowsInfo
     * scans all of them.
     */
    private final List<ActivityManagerWrapperEx.RunningTaskInfo> mRunningTasks;
    private final ActivityManager.RunningTaskInfo mRunningTask;
    private final List<ActivityManagerWrapperEx.RunningTaskInfo> mVisibleTasks;
    /**
     * Touch origin of the active pointer. handleActionPointerUp moves it when the active pointer
     * changes, so that last minus down, the displacement, stays continuous.
     */
    private final PointF mDownPos = new PointF();
    private final PointF mLastPos = new PointF();
    /**
     * Gets each event except UP and CANCEL from onMotionEvent, and the final UP from
     * handleActionUp, but only when quick switch is on. Its consumer is attached once the window
     * slop has been passed.
     */
    private final CachedEventDispatcher mRecentsViewDispatcher = new CachedEventDispatcher();

    /**
     * Replaced on every tracked DOWN by startTouchTrackingForWindowAnimation. Thumbnail, callback
     * and animation code null-check it because it can run when no handler exists.
     */
    private WindowTransformSwipeHandler mInteractionHandler;

    /**
     * Obtained once in the constructor and released by recycleVelocity when the gesture finishes.
     * onMotionEvent drops every later event once this is null, so one consumer serves a single
     * gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * -1 until ACTION_DOWN records the id of pointer 0. handleActionPointerUp may switch it to the
     * other pointer.
     */
    private int mActivePointerId = -1;

    /**
     * Displacement at the moment the slop was passed. Later displacements subtract it, so the
     * window starts following from the slop point instead of jumping by the slop distance.
     */
    private float mStartDisplacement;
    private float mStartDisplacementEx;
    /**
     * Written by runTaskThumbnailExThread and by the callable it hands to
     * ThreadPoolManager.executeBinderMethod. Read by move and animation code; volatile makes the
     * writes visible if those run on other threads.
     */
    private volatile boolean mIsGetThumbnailSuccess;
    /**
     * Both slop flags are set together in actionFirstMove. The pilfer flag gates the first-move
     * checks; the window flag gates displacement updates and decides which UP path runs. Both
     * start true when the previous gesture is being continued.
     */
    private boolean mIsPassedPilferInputSlop;
    private boolean mIsPassedWindowMoveSlop;
    /**
     * Touch Y when the task list was first shown. shouldHideTask measures how far the finger has
     * risen above it.
     */
    private float mShowTaskY = 0.0f;
    /**
     * Window centre from getCentreY divided by screen height, taken when the task list was first
     * shown. 0 means not recorded yet, and handleActionDown resets it to 0.
     */
    private float mShowTaskScale = 0.0f;

    private boolean mIsEmuiRounderSolution;
    /**
     * Set by EnterOverviewStateDetector through onEnterOverviewChanged. While it is false,
     * onMotionEvent keeps asking the detector on each event.
     */
    private boolean mIsGotoOverState;
    private boolean mIsFromHiboard = false;
    /**
     * Makes sure the SingleHandManager callback is registered only once per tracked gesture;
     * startTouchTrackingForWindowAnimation clears it.
     */
    private boolean mIsExistSingleHandCallBack = false;
    private boolean mIsAlreadyShowNaviDisabled;
    private boolean mIsFirstShow;
    private boolean isSingleHandAnimDone = false;
    private boolean isLauncherStartSuccess;

    /**
     * Kept so that handleClear and processForReturnHomeAnimEnd can strip its listeners after it is
     * started.
     */
    private Animator mWindowReturnHomeAnim;

    private boolean mIsNeedQuickSwitch;
    private boolean mIsLauncherSelfSupportQuickSwitch;

    /**
     * Read by shouldHideTask, calculateEndTarget, checkOutHandBackToHome and the lite UP path to
     * tell a shown task list from a hidden or never-shown one.
     */
    private State mState = State.NONE;
    private FlingMode mFlingMode = FlingMode.FLING_MODE_INITIAL;
    /**
     * Becomes true once isNeedStartHomeActivity has launched home. From then on every event for
     * this consumer is dropped unless a home-gesture animation is running.
     */
    private boolean mIsStarted;
    /**
     * Counts the first moves after the slop, from 1 up to 5. It stops there, so the value 1 marks
     * only the first displacement update.
     */
    private int mMoveSteps;

    /**
     * Run at once or posted with a 100 ms delay by recentsAnimationCancel.
     * removeRecentAnimationRunnable drops any pending copy.
     */
    private Runnable mCancelRecentsAnimationRunnable = () -> {
        Logger.info(TAG, "cancelRecentsAnimation in runnable");
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
    };

    /**
     * Cancels the recents animation first, then returns the launcher to NORMAL, requests the home
     * activity, drops the snapshot and clears the back-home flag. Finishing the gesture comes
     * last, so the completion callback runs only after home has been requested.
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

    /**
     * Set by finishTouchTracking for magic or multi windows. The cancel listener from
     * startListenRecentsAnimationCancel runs it at most once, and that listener is added for magic
     * or multi windows and for the running-task window mode checked there. onConsumerAboutToBeSwitched drops it.
     */
    private Runnable mSetDragLayerVisibilityRunnable;
    /**
     * True between gestures. It is false from startTouchTrackingForWindowAnimation until
     * onInteractionGestureFinished or startHomeForLowPerfAnim. onConsumerAboutToBeSwitched and
     * useSharedSwipeState use it to tell a live gesture from a finished one.
     */
    private boolean mIsGestureFinished = true;
    /**
     * Set on DOWN and cleared on the first MOVE, so the animation-begin notice is sent once per
     * gesture. finishTouchTracking sends the matching end notice.
     */
    private boolean mIsWillFirstTpMove = false;
    /**
     * -2 means no orientation has been saved, and restoreOrientationIfNeed then does nothing.
     * setRequestedOrientationIfNeed overwrites it.
     */
    private int mPreviousOrientation = -2;
    /**
     * Main-looper handler for the delayed cancel and start-home runnables. Both are removed
     * together by removeRecentAnimationRunnable.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private boolean mIsMultiWindows;
    private boolean mIsMagicWindow;
    private Vibrator mVibrator;
    private ISystemUiProxy mSysUiProxy;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Wall-clock time of the last single-hand animation end. onSingleHandChanged reports the time
     * elapsed since then.
     */
    private long mSingleAnimEndTime;
    /**
     * Created lazily in doAnimatorToRecent and reused for later overview blurs by this consumer.
     */
    private UnifiedBlurDrawable mBlurDrawable;

    /**
     * Captures the running and visible tasks, pushes the multi-window flags and this task's window
     * capabilities into OscarWindowMgr, and reads slop and screen metrics. No per-gesture state
     * exists until the first DOWN arrives. mIsEmuiRounderSolution is true on fold double-screen or
     * auxiliary displays, or when RoundCornerProcessUtil requires it. It decides whether window
     * snapshots are captured and used in place of the plain window animation.
     */
    public OtherActivityInputConsumer(Context base, List<ActivityManagerWrapperEx.RunningTaskInfo> visibleTasks,
            ActivityManager.RunningTaskInfo runningTaskInfo, RecentsModel recentsModel,
            OverviewComponentObserver overviewComponentObserver, InputConsumerController inputConsumer,
            Consumer<OtherActivityInputConsumer> onCompleteCallback, SwipeSharedState swipeSharedState,
            InputMonitorCompat inputMonitorCompat, boolean disableHorizontalSwipe) {
        super(base);
        mVisibleTasks = visibleTasks;
        // Must come before the multi-window and magic-window checks, because both of them inspect
        // this derived list.
        mRunningTasks = MultiWindow.getRunningTasks(mVisibleTasks);
        mRunningTask = runningTaskInfo;
        mIsMultiWindows = MultiWindow.isRunningTaskMultiWindow(mRunningTasks);
        OscarWindowMgr.getInstance().setIsMultiWindows(mIsMultiWindows);
        setMultiWindowSupport(runningTaskInfo);

        // report the multi window state with the gesture
        TouchInterationManager.getGestureReporter().setIsMultiWindow(mIsMultiWindows);

        mIsMagicWindow = MultiWindow.isRunningTaskMagicWindow(mRunningTasks);
        boolean isFoldDisplayMode = FoldDeviceManager.isDoubleScreenMode()
                || FoldDeviceManager.isAuxiliaryDisplayMode();
        boolean isDeviceUseSnapshot = RoundCornerProcessUtil.IS_EMUI_ROUNDER_SOLUTION;
        mIsEmuiRounderSolution = isFoldDisplayMode || isDeviceUseSnapshot;

        dumpOtherConsumerConstructor(isDeviceUseSnapshot);
        mRecentsModel = recentsModel;
        mVelocityTracker = VelocityTracker.obtain();
        mOverviewComponentObserver = overviewComponentObserver;
        mInputMonitorCompat = inputMonitorCompat;
        mInputConsumer = inputConsumer;
        mSwipeSharedState = swipeSharedState;
        // the down event is never deferred here
        mIsDeferredDownTarget = false;
        // The system UI proxy and vibrator are looked up once and reused for every gesture this
        // consumer handles.
        mSysUiProxy = RecentsModel.INSTANCE.get(base).getSystemUiProxy();
        mVibrator = base.getSystemService(Vibrator.class);
        Point screenSize = LayoutUtil.getCacheScreenSize(base);
        mScreenHeight = screenSize.y;
        mScreenWidth = screenSize.x;
        mMotionPauseDetector = new MotionPauseDetector(base);
        mTouchSlop = QuickStepContract.getQuickStepDragSlopPx();
        mSquaredTouchSlop = mTouchSlop * mTouchSlop * 1.0f;
        mMotionPauseMinDisplacement = base.getResources()
                .getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);
        mOnCompleteCallback = onCompleteCallback;
        // if the previous gesture has been continued, consider the slop has passed, just move the
        // window
        mIsPassedPilferInputSlop = mSwipeSharedState.isGestureBeContinued();
        mIsPassedWindowMoveSlop = mSwipeSharedState.isGestureBeContinued();

        // A continued gesture counts the slop as already passed, so the first-move check never
        // runs and the horizontal restriction is dropped.
        mIsDisableHorizontalSwipe = !mIsPassedPilferInputSlop && disableHorizontalSwipe;

        // Only cancelRecentsAnimCallBack clears this. While it is false, a NEW_TASK end target is
        // replaced by LAST_TASK.
        isLauncherStartSuccess = true;
        // The detector gets this consumer as its callback and, on the next line, also as its
        // overview listener, so onEnterOverviewChanged receives its results.
        mDetector = new EnterOverviewStateDetector(base, this);
        mDetector.setListener(this);
        mIsNeedQuickSwitch = RecentsAnimUtils.isNeedQuickSwitch();
        mIsLauncherSelfSupportQuickSwitch = RecentsAnimUtils.isLauncherSelfSupportQuickSwitch();
        initOtherActivityInputObserver();
        mMoveSteps = 0;
    }

    /**
     * Copies the running task's free-form and split-screen capabilities into the shared
     * OscarWindowMgr singleton, so later window-state logic for this gesture sees this task's
     * flags. Each new consumer overwrites every one of these flags.
     */
    private void setMultiWindowSupport(ActivityManager.RunningTaskInfo runningTaskInfo) {
        OscarWindowMgr oscarWindowMgr = OscarWindowMgr.getInstance();
        oscarWindowMgr.setSupportFreeForm(OscarWindowExUtils.isTaskSupportFreeForm(runningTaskInfo));
        oscarWindowMgr.setSupportLandscapeFreeForm(OscarWindowExUtils
                .isTaskSupportLandscapeFreeForm(runningTaskInfo));
        oscarWindowMgr.setSupportsPortraitHwSplitScreen(OscarWindowExUtils
                .isTaskSupportPortraitHwSplitScreen(runningTaskInfo));
        oscarWindowMgr.setSupportsOneStepLandscapeHwSplitScreen(OscarWindowExUtils
                .isTaskSupportOneStepLandscapeHwSplitScreen(runningTaskInfo));
        oscarWindowMgr.setIsSupportSplitScreen(OscarWindowExUtils.isTaskSupportSplitScreen(runningTaskInfo));
    }

    private void dumpOtherConsumerConstructor(boolean isDeviceUseSnapshot) {
        String format = String.format(Locale.ENGLISH, "isMultiWindows:%b isMagicWindow:%b isDoubleScreen:%b"
                + " isAuxiliaryDisplay:%b isDeviceUseSnapshot:%b", mIsMultiWindows,
                mIsMagicWindow, FoldDeviceManager.isDoubleScreenMode(),
                FoldDeviceManager.isAuxiliaryDisplayMode(), isDeviceUseSnapshot);
        Logger.info(TAG, format);
    }

    /**
     * Starts thumbnail capture, but only in snapshot mode. A continued gesture that still has a
     * snapshot view reuses it and counts as a success. Otherwise windowsImageFromSnapshotHandler
     * runs through ThreadPoolManager.executeBinderMethod. A null result leaves
     * mIsGetThumbnailSuccess as it was; the handler method also writes it itself. Move and
     * animation code fall back to the plain window animation when the flag stays false.
     */
    private void runTaskThumbnailExThread() {
        if (!mIsEmuiRounderSolution) {
            return;
        }
        // if current gesture is continued, use last thumbnail, not need get snapshot again
        if (mSwipeSharedState.isGestureBeContinued() && mInteractionHandler != null
                && mSwipeSharedState.getWinSnapshotView() != null) {
            Logger.info(TAG, "isGestureBeContinued is true, use last thumbnail.");
            mIsGetThumbnailSuccess = true;
            return;
        }
        // The method reference is tagged with a name for ThreadPoolManager; its Boolean result is
        // used below only when it is non-null.
        Boolean result = ThreadPoolManager.executeBinderMethod(
                this::windowsImageFromSnapshotHandler, "getTaskThumbnailEx");
        if (result != null) {
            mIsGetThumbnailSuccess = result;
        }
    }

    /**
     * Public cleanup: drops the snapshot and strips the listeners of a stored return-home
     * animation without cancelling it.
     */
    public void handleClear() {
        cleanWindowSnapshot();
        if (mWindowReturnHomeAnim != null) {
            Logger.info(TAG, "handleClear, remove WindowReturnHomeAnim listeners");
            mWindowReturnHomeAnim.removeAllListeners();
        }
    }

    /**
     * Chooses which task id to fetch a thumbnail for. With multi-window support and either split
     * windows or a free-form running task, each entry's own id (defaultId) is used; in every other
     * case the running task's id is used.
     */
    private int getRunningTaskId(int defaultId) {
        if (MultiWindow.isSupport()) {
            if (mIsMultiWindows || MultiWindow.isRunningTaskFreedom(mRunningTask)) {
                return defaultId;
            }
            return mRunningTask.id;
        } else {
            return mRunningTask.id;
        }
    }

    /**
     * Builds the snapshot image list: one thumbnail, or two when the running tasks are split
     * windows. A null thumbnail falls back to the handler's existing snapshot. If that is missing
     * too, the loop stops and the capture fails. Success needs no failure and a live handler. The
     * handler then receives the ClipImageInfo list and RecentsModel receives the id-to-thumbnail
     * map; otherwise the handler is told of the failure. The same result is stored in
     * mIsGetThumbnailSuccess.
     */
    private boolean windowsImageFromSnapshotHandler() {
        List<ClipImageInfo> infos = new CopyOnWriteArrayList<>();
        boolean hasThumbnailFailed = false;
        Map<Integer, ThumbnailData> thumbnailDataMap = new HashMap<>(0);

        // Relies on mRunningTasks holding at least this many entries: two in multi-window mode,
        // one otherwise.
        int thumbNailSize = mIsMultiWindows ? 2 : 1;
        for (int i = 0; i < thumbNailSize; i++) {
            ActivityManagerWrapperEx.RunningTaskInfo taskInfo = mRunningTasks.get(i);
            int runningTaskId = getRunningTaskId(taskInfo.id);

            ThumbnailData thumbnailData = getThumbnailData(runningTaskId);
            if (thumbnailData.thumbnail == null) {
                // With no handler, a null thumbnail is still stored. The missing handler alone
                // marks the capture as failed below.
                if (mInteractionHandler != null) {
                    thumbnailData = mInteractionHandler.getExistSnapshot(taskInfo.id);
                    if (thumbnailData == null || thumbnailData.thumbnail == null) {
                        Logger.warn(TAG, "one thumbnail is null");
                        hasThumbnailFailed = true;
                        break;
                    }
                }
            }
            thumbnailDataMap.put(runningTaskId, thumbnailData);
            // A thumbnail in window mode 103 for a task in window mode 100 is inserted at index 0
            // when magic windows are enabled. Other entries keep loop order.
            if (isAddingMagicWinTaskToTop(thumbnailData.windowingMode, taskInfo.windowMode)) {
                // put the magic window task first
                infos.add(0, new ClipImageInfo(thumbnailData));
            } else {
                infos.add(new ClipImageInfo(thumbnailData));
            }
        }

        // A missing handler counts as failure even when every thumbnail was found, since there is
        // nothing to deliver the images to.
        boolean needCleanSnapshot = hasThumbnailFailed || mInteractionHandler == null;
        boolean isGetTaskThumbnailExSuccess = !needCleanSnapshot;
        if (isGetTaskThumbnailExSuccess) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                    "runTaskThumbnailExThread success.");
            mInteractionHandler.onTaskThumbnailCaptureSuccess(infos);
            // store into RecentsModel
            mRecentsModel.setThumbnailDataInfoMap(thumbnailDataMap);
        } else {
            Logger.warn(TAG, " runTaskThumbnailExThread fail.");
            if (mInteractionHandler != null) {
                mInteractionHandler.onTaskThumbnailCaptureFail();
            }
        }

        mIsGetThumbnailSuccess = isGetTaskThumbnailExSuccess;
        return isGetTaskThumbnailExSuccess;
    }

    /**
     * Fetches the task's thumbnail with the second argument false. Callers read .thumbnail
     * straight from the result.
     */
    private ThumbnailData getThumbnailData(int taskId) {
        return ActivityManagerWrapperEx.getInstance().getTaskThumbnailEx(taskId, false);
    }

    /**
     * Decides whether the shown task list should be hidden now. Without quick switch it only
     * follows the float or split hot-zone state. In the upper half of the screen it follows
     * whether the handler is attached to the app window. Otherwise it hides only in
     * SHOW_TASK_MODE, and only when the finger rose at least 10% of the screen height above
     * mShowTaskY while the window centre passed mShowTaskScale plus the hide delta, or when the
     * touch is in the top 15%. On a 2400 px screen that is 240 px of rise, or touch Y at most 360.
     */
    private boolean shouldHideTask(float screenCenterY, float touchPosY) {
        if (!mIsNeedQuickSwitch) {
            return OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot();
        }
        if (isInTaskHideRegion(touchPosY) && mInteractionHandler != null) {
            return mInteractionHandler.isAttachedToAppWindow();
        }

        // Positive when the finger is above the point where the list was shown, since screen Y
        // grows downward.
        boolean meetDistanceThreshold = Float.compare((mShowTaskY - touchPosY),
                (mScreenHeight * 0.1f)) >= 0;
        boolean meetLocationThreshold = screenCenterY >= mScreenHeight * (mShowTaskScale + getRecentHideDelta());
        boolean approachTopOfScreen = Float.compare(touchPosY,
                (mScreenHeight * 0.15f)) <= 0;

        if ((meetLocationThreshold && meetDistanceThreshold) || approachTopOfScreen) {
            return mState == State.SHOW_TASK_MODE;
        }
        // Any move that does not hide the list clears the first-show flag.
        if (mIsFirstShow) {
            mIsFirstShow = false;
        }
        return false;
    }

    /**
     * Upper half of the screen: for example, touch Y below 1200 on a 2400 px screen.
     */
    private boolean isInTaskHideRegion(float touchPosY) {
        return touchPosY < (mScreenHeight * 0.5f);
    }

    private boolean isShouldLastTaskWhenNewTask() {
        return !isLauncherStartSuccess;
    }

    /**
     * The order of checks matters. Without launcher-owned quick switch, a gesture that the handler
     * declines to end (finishTouchTracking() false) outside fling-home mode goes to LAST_TASK.
     * Next, anything not in SHOW_TASK_MODE, or a hard fling according to checkOutHandBackToHome,
     * goes HOME. Only then is the handler asked. The result is HOME when no launcher exists, and
     * null when no handler exists. Calling finishTouchTracking() here also calls the handler's
     * onGestureEnded.
     */
    @Override
    public GestureEndTarget calculateEndTarget(PointF velocity) {
        if (!mIsLauncherSelfSupportQuickSwitch && getFlingMode() != FlingMode.FLING_MODE_GO
                && !finishTouchTracking()) {
            return GestureEndTarget.LAST_TASK;
        }

        if (!mIsLauncherSelfSupportQuickSwitch && (mState != State.SHOW_TASK_MODE || checkOutHandBackToHome())) {
            return GestureEndTarget.HOME;
        }

        // A fling means the absolute vertical speed exceeds the quickstep_fling_threshold_velocity
        // dimension.
        boolean isFling = false;
        if (Launcher.getLauncher() != null) {
            isFling = Math.abs(velocity.y) > Launcher.getLauncher().getResources()
                    .getDimension(R.dimen.quickstep_fling_threshold_velocity);
        }
        if (Launcher.getLauncher() == null) {
            return GestureEndTarget.HOME;
        }
        GestureEndTarget gestureEndTarget = null;
        if (mInteractionHandler != null) {
            gestureEndTarget = mInteractionHandler.calculateEndTarget(velocity, isFling, false);
        }
        // While the launcher start has failed, switching to a new task is replaced by staying on
        // the last task.
        if (gestureEndTarget == GestureEndTarget.NEW_TASK && isShouldLastTaskWhenNewTask()) {
            Logger.info(TAG, "launcher start fail, use LAST_TASK.");
            gestureEndTarget = GestureEndTarget.LAST_TASK;
        }
        return gestureEndTarget;
    }

    /**
     * Applies device-management limits to a target. HOME with home disabled becomes RECENTS, and a
     * tip is shown. RECENTS with recents disabled becomes HOME. NEW_TASK with either one disabled
     * becomes LAST_TASK, with the tip. With both disabled, HOME still becomes RECENTS, because
     * each check compares the original target and the first match returns.
     */
    private GestureEndTarget modifyTarget(GestureEndTarget target) {
        boolean isHomeDisabled = MdmManager.getInstance().isHomeDisabled();
        boolean isRecentDisabled = MdmManager.getInstance().isRecentDisabled();
        if (isHomeDisabled && target == GestureEndTarget.HOME) {
            MdmManager.showNavDisabledTip();
            return GestureEndTarget.RECENTS;
        }

        if (isRecentDisabled && target == GestureEndTarget.RECENTS) {
            return GestureEndTarget.HOME;
        }

        if ((isHomeDisabled || isRecentDisabled) && target == GestureEndTarget.NEW_TASK) {
            MdmManager.showNavDisabledTip();
            return GestureEndTarget.LAST_TASK;
        }

        return target;
    }

    /**
     * Negative for an upward swipe, because screen Y grows downward.
     */
    private float getDisplacement(MotionEvent ev) {
        return ev.getY() - mDownPos.y;
    }

    /**
     * Rewrites the action to CANCEL only for the finishTouchTracking call, so the cancel path
     * runs: back to the app and LAST_TASK. The action is restored afterwards because the caller
     * still owns this event.
     */
    private void forceCancelGesture(MotionEvent ev, float dy, float dx) {
        int action = ev.getAction();
        ev.setAction(ACTION_CANCEL);
        finishTouchTracking(new EventInfo(dx - mStartDisplacementEx, dy - mStartDisplacement,
                new PointF(ev.getX(), ev.getY()), ev.getAction(), ev.getEventTime()));
        ev.setAction(action);
    }

    /**
     * Normalised speed for the turbo animation switch. Each velocity axis in px/s is divided by
     * the screen size and combined as v. Then f = max(0, (atan(sqrt v) × 0.6366 − 0.5) × 2), where
     * 0.6366 is 2/π and maps atan to [0, 1). The result is 0 for v at or below 1 and approaches 1
     * as v grows. Example with v = 4: atan(2) = 1.107; × 0.637 = 0.705; − 0.5 = 0.205; × 2 = 0.41.
     */
    private float calculateSpeed() {
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity(mActivePointerId);
        float yVelocity = mVelocityTracker.getYVelocity(mActivePointerId);
        float velocity = (float) Math.sqrt(
                Math.pow(Math.abs(xVelocity / mScreenWidth), 2.0)
                        + Math.pow(Math.abs(yVelocity / mScreenHeight), 2.0));
        return DataProcessUtil.getMaxValue(
                ((float) (Math.atan(Math.sqrt(velocity)) * 0.6366197723675814) - 0.5f) * 2.0f, 0.0f);
    }

    /**
     * Entry point for every event. Everything is dropped once the velocity tracker is gone, which
     * means the gesture has finished. Also dropped: events after home was launched for the
     * launcher's own split-screen activity (unless a home-gesture animation runs) and non-DOWN
     * events during a single-hand gesture. UP is not forwarded to recents here; handleActionUp
     * forwards it after applying the release velocity.
     */
    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            Logger.warn(TAG, "onMotionEvent, mVelocityTracker is null");
            LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
            return;
        }
        // Evaluated before the early returns below, so the detector sees these events even when
        // they are dropped afterwards.
        boolean isInOverviewState = !mIsGotoOverState && mDetector.detectToOverview(ev);
        if (isNeedStartHomeActivity() && !RecentsAnimUtils.isHomeGestureAnimDoing()) {
            LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
            return;
        }

        // single hand gesture has process the event, here just consume the event
        if (LauncherAnimUtils.isSingleHandGestureDoing() && ev.getActionMasked() != ACTION_DOWN) {
            Logger.info(TAG, "single hand mode doing event,return");
            return;
        }
        // The tracker is fed before any handling, so velocity computed on UP includes the final
        // sample.
        mVelocityTracker.addMovement(ev);
        if (ev.getActionMasked() != ACTION_CANCEL && ev.getActionMasked() != ACTION_UP) {
            dispatchEventToRecent(ev);
        }

        switch (ev.getActionMasked()) {
            case ACTION_DOWN:
                beginTraceForBeta("handleActionDown");
                handleActionDown(ev);
                endTraceForBeta();
                break;
            case ACTION_POINTER_UP:
                handleActionPointerUp(ev);
                break;
            case ACTION_UP:
            case ACTION_CANCEL:
                traceOnceForBeta("handleActionUp start");
                handleActionUp(ev);
                traceOnceForBeta("handleActionUp end");
                break;
            case ACTION_MOVE:
                beginTraceForBeta("doActionMove");
                // When the detector reports an entry into overview on this move, and overview blur
                // is supported, the blur animation toward recents starts with false as its flag.
                if (isInOverviewState && UnifiedBlurUtils.isSupportOverViewBlur()) {
                    doAnimatorToRecent(false);
                }
                doActionMove(ev);
                endTraceForBeta();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a secondary pointer lifting. It acts only when the lifted pointer is the active one,
     * and switches to the other of the first two pointers. mDownPos moves so that last minus down
     * stays the same: down (100,1000) and last (100,700) give −300; a new pointer at (300,800)
     * makes down (300,1100), still −300. The local named pointerId actually holds the action
     * index.
     */
    private void handleActionPointerUp(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int pointerId = ev.getActionIndex();
        if (ev.getPointerId(pointerId) != mActivePointerId) {
            return;
        }
        // Only pointer indices 0 and 1 are considered. With three or more fingers, whichever of
        // the two was not lifted becomes active.
        int newPointerIndex = pointerId == 0 ? 1 : 0;
        mDownPos.set(ev.getX(newPointerIndex) - (mLastPos.x - mDownPos.x),
                ev.getY(newPointerIndex) - (mLastPos.y - mDownPos.y));
        mLastPos.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
        mActivePointerId = ev.getPointerId(newPointerIndex);
    }

    /**
     * Ends the gesture on UP or CANCEL. It computes velocity in px/s, reports it, and gives it to
     * RecentsView, registering this consumer as its callback when quick switch is on. It caps the
     * magnitude at MAX_GESTURE_SPEED_TOTAL and passes the result to the handler. Displacements are
     * taken relative to the start displacements, as in moves.
     */
    private void handleActionUp(MotionEvent ev) {
        LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher, a leftover snapshot view is dropped right away.
        if (launcher == null && getWindowImageView() != null) {
            cleanWindowSnapshot();
        }

        if (launcher != null) {
            launcher.recoverReturnHomeAniStatus();
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            float velX = mVelocityTracker.getXVelocity(mActivePointerId);
            float velY = mVelocityTracker.getYVelocity(mActivePointerId);

            // report gesture up speed
            TouchInterationManager.getGestureReporter().setGestureUpSpeed(velX, velY);

            // RecentsView gets the raw velocity; only the handler below gets the capped one.
            if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                recentsView.setVelocity(velX, velY);
                if (mIsNeedQuickSwitch) {
                    recentsView.setOtherActivityCallback(OtherActivityInputConsumer.this);
                }
            }

            // limit the total speed
            float velocity = (float) Math.sqrt(velX * velX + velY * velY);
            // The cap keeps the direction. A speed twice the cap halves both components.
            if (Float.compare(velocity, AnimConstants.MAX_GESTURE_SPEED_TOTAL) > 0) {
                float ratio = AnimConstants.MAX_GESTURE_SPEED_TOTAL / velocity;
                velX *= ratio;
                velY *= ratio;
            }
            if (mInteractionHandler != null) {
                mInteractionHandler.setTransSpeedX(velX);
                mInteractionHandler.setTransSpeedY(velY);
            }
        }
        // Release displacement measured from the down point; the start displacements are
        // subtracted below, as in moves.
        float dy = ev.getY() - mDownPos.y;
        float dx = ev.getX() - mDownPos.x;
        dispatchEventToRecent(ev);
        finishTouchTracking(new EventInfo(dx - mStartDisplacementEx, dy - mStartDisplacement,
                new PointF(ev.getX(), ev.getY()), ev.getAction(), ev.getEventTime()));
    }

    /**
     * Resets per-gesture state and starts tracking. The order matters. The orientation request and
     * down position come first. startTouchTrackingForWindowAnimation then creates the handler,
     * before resetWindowImage and runTaskThumbnailExThread, because both need it; thumbnail
     * capture counts as failed without one. State, fling mode and vibration flags go back to their
     * initial values.
     */
    private void handleActionDown(MotionEvent ev) {
        traceOnce("TouchInt");

        closeHiboardIfNeeded();

        TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(true);

        LowPerfAnimationHelper.setClearSnapshotActionInterrupt(true);
        mShowTaskScale = 0.0f;
        mIsAlreadyShowNaviDisabled = false;

        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.removeResetNormalMsg();
            launcher.removeReturnHomeAniStatus();
        }

        // Pins the launcher to the app's orientation before tracking starts;
        // restoreOrientationIfNeed undoes this when the gesture ends.
        setRequestedOrientationIfNeed();

        mActivePointerId = ev.getPointerId(0);
        mDownPos.set(ev.getX(), ev.getY());
        mLastPos.set(mDownPos);

        // Always taken here, since the down target is never deferred, so every DOWN creates a new
        // handler.
        if (!mIsDeferredDownTarget) {
            startTouchTrackingForWindowAnimation(ev.getEventTime());
        }
        // Resets snapshot mode, animation duration and cached thumbnails before new thumbnails are
        // requested on the next line.
        resetWindowImage();
        runTaskThumbnailExThread();

        mState = State.NONE;
        mIsFirstShow = false;
        setFlingMode(FlingMode.FLING_MODE_INITIAL);
        LauncherAnimUtils.setIsHaveVibrated(false);
        // Only a fresh gesture resets the first-display flag. A continued one also turns off the
        // first-frame report set above.
        if (!mSwipeSharedState.isGestureBeContinued()) {
            LauncherAnimUtils.setIsFirstDisplayTask(false);
        } else {
            TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(false);
        }
        // When the launcher is absent or stopped, or the app is in a magic or multi window, and
        // overview blur is not supported, the launcher background alpha is zeroed. On some fold
        // devices a fully transparent drag layer is also restored to opaque.
        boolean isLauncherStop = launcher == null || launcher.isStoped() || mIsMagicWindow || mIsMultiWindows;
        if (!UnifiedBlurUtils.isSupportOverViewBlur() && mInteractionHandler != null && isLauncherStop) {
            resetDragLayerAlpha(launcher);
            LauncherVisibleUtils.setBackgroundAlpha(0.0f, "ACTION_DOWN", LauncherState.NORMAL);
        }

        // OscarWindowMgr is told about the DOWN only when the base activity has a non-empty
        // package name.
        if (mRunningTask != null && mRunningTask.baseActivity != null
                && !TextUtils.isEmpty(mRunningTask.baseActivity.getPackageName())) {
            String packageName = mRunningTask.baseActivity.getPackageName();
            OscarWindowMgr.getInstance().motionEventDown(packageName, mRunningTasks);
        }
        LauncherAnimUtils.setIsSingleHandGestureDoing(false);
        mIsWillFirstTpMove = true;
        PerfUtil.delayGcTask(9);
    }

    /**
     * Acts only on devices where FoldableState.isBalLikeDevice is true. A drag layer left at alpha
     * exactly 0 is restored to 1; any other alpha is left alone.
     */
    private void resetDragLayerAlpha(Launcher launcher) {
        if (FoldableState.isBalLikeDevice() && launcher != null) {
            DragLayer dragLayer = launcher.getDragLayer();
            if (dragLayer != null && Float.compare(dragLayer.getAlpha(), 0) == 0) {
                Logger.info(TAG, "reset drag layer alpha");
                dragLayer.setAlpha(1);
            }
        }
    }

    /**
     * set Orientation base on ActivityInfo Orientation
     */
    private void setRequestedOrientationIfNeed() {
        // Acts only on pads or full-display devices while a launcher exists.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        if (!Utilities.isPadOrFullDisplay()) {
            return;
        }

        // When fake recents rotation is off, the launcher's current request is saved into
        // mPreviousOrientation, and the launcher is made to follow this orientation.
        int currentActivityInfoOrientation = DisplayRotationListener.getCurrentActivityInfoOrientation();
        if (!RecentsOrientedState.isRecentsFakeRotateEnable()) {
            mPreviousOrientation = launcher.getRequestedOrientation();
            Logger.info(TAG, String.format(Locale.ENGLISH, "setRequestedOrientationIfNeed" +
                            " currentActivityInfoOrientation=%d, launcherOrientation=%d",
                    currentActivityInfoOrientation, mPreviousOrientation));
            launcher.setRequestedOrientation(currentActivityInfoOrientation, true);
        }
    }

    /**
     * Restores the saved orientation when launcher rotation is enabled, the gesture did not end in
     * RECENTS and an orientation was saved. On pads or full displays, a saved portrait lock is
     * restored as UNSPECIFIED instead. mPreviousOrientation is not reset, so every call in the
     * same gesture restores the same value.
     */
    private void restoreOrientationIfNeed() {
        if (Launcher.getLauncher() == null) {
            return;
        }
        boolean isEndTargetIsRecents = (mInteractionHandler != null ? mInteractionHandler.getGestureEndTarget() :
                null) == GestureEndTarget.RECENTS;
        // The end target is read from the handler; with no handler it compares null and counts as
        // not RECENTS.
        if (Settings.getLauncherRotate() && !isEndTargetIsRecents && mPreviousOrientation != -2) {
            if (Utilities.isPadOrFullDisplay()
                    && mPreviousOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "restoreOrientationIfNeed"
                    + " restoreOrientationIfNeed=%d", mPreviousOrientation));
            Launcher.getLauncher().setRequestedOrientation(mPreviousOrientation, true);
        }
    }

    /**
     * Per-MOVE work. It stops a running background spring animation, sends the animation-begin
     * notice once, and updates the turbo speed. It then computes displacement, damped to 80% with
     * the soft-light animation (−500 px counts as −400) and clamped at minus the screen height.
     * Next it runs the slop checks, which may start or cancel the gesture, updates fling mode, and
     * finally moves the window unless a fling home is under way.
     */
    private void doActionMove(MotionEvent ev) {
        // stop the background start animation when moving
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.VIEW).isRunning()) {
            HwSpringAnimationUtils.getInstance().stopBackgroundStartAnim();
        }

        // The active pointer can be missing from this event, for example after a pointer change.
        // Such moves are ignored.
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            return;
        }
        // The first move of a gesture sends the animation-begin notice with the same tag that
        // finishTouchTracking closes.
        if (mIsWillFirstTpMove) {
            mIsWillFirstTpMove = false;
            Logger.info(TAG, "onMotionEvent, first move");
            ApsServiceHelper.notifyAnimationBegin("H_FH", 0);
        }

        setSingleHandDirectly();
        // The speed-derived switch value is passed on every move, but only when the turbo option
        // without a host view is on.
        if (mInteractionHandler != null && RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            mInteractionHandler.setActionMoveSwitch(calculateSpeed());
        }
        mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
        float dy = getDisplacement(ev);
        float dx = mLastPos.x - mDownPos.x;

        // soft light slide move
        dy = LauncherAnimUtils.isSupportSoftLightAnim() ? dy * 0.8f : dy;
        Logger.dbg(TAG,
                String.format(Locale.ENGLISH, "onMotionEvent, displacementY=%f displacementX=%f", dy, dx));

        // get displacementY maybe error
        if (Float.compare(dy, 0.0f) < 0) {
            float displacementY = Math.abs(dy);
            if (displacementY > mScreenHeight) {
                // 过滤当前垂直滑动距离为负数且绝对值大于屏幕高度的情况
                dy = -mScreenHeight;
            }
        }

        // Runs first, so a vertical move past the slop starts the gesture here. The diagonal check
        // below then catches only moves that pass the slop sideways or diagonally, and only with
        // horizontal switch support. With a 24 px slop, dx = 20 and dy = −20 fail the |dy| > 24
        // test, but the squared hypot of 800 reaches 576.
        prepareInterruptAnimationAndSoftInput(ev, dy, dx);
        if (!mIsPassedPilferInputSlop && DataProcessUtil.squaredHypot(dx, dy) >= mSquaredTouchSlop
                && (RecentsAnimUtils.isSupportHorizontalSwitch())) {
            // Moves mostly upward already started above, so this cancel only hits moves whose |dx|
            // exceeds |dy|.
            if (mIsDisableHorizontalSwipe && Math.abs(dx) > Math.abs(dy)) {
                // force to cancel this gesture when it not a vertical swipe.
                Logger.warn(TAG, "Horizontal gesture is not allowed in this region");
                forceCancelGesture(ev, dy, dx);
                return;
            }

            // Starts the gesture for a move that passed the slop diagonally or sideways.
            actionFirstMove(ev, dx, dy);
        }

        // Runs on every move, including moves before the slop; the mode stays INITIAL until
        // actionFirstMove sets it.
        doTrackWindowWithFling();
        if (getFlingMode() == FlingMode.FLING_MODE_GO) {
            Logger.warn(TAG, "getFlingMode() == FlingMode.FLING_MODE_GO, move break");
            return;
        }
        // In fling-home mode the window does not follow the finger, so this update is reached only
        // in other modes.
        doUpdateDisplacement(dx, dy, ev);

        // Tells the window manager helper about each tracked move, together with the current
        // snapshot view, which may be null.
        OscarWindowMgr.getInstance().motionEventMove(ev, getWindowImageView());
    }

    /**
     * Runs only after the window slop and while a handler exists.
     */
    private void doUpdateDisplacement(float dx, float dy, MotionEvent ev) {
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null) {
            // Low-perf devices subtract the fixed slop here instead of the recorded start
            // displacement.
            if (LowPerfAnimationHelper.needLowPerfAnimation()) {
                doUpdateDisplacement(new EventInfo(dx - mStartDisplacementEx, dy - mTouchSlop,
                        mLastPos, ev.getAction(), ev.getEventTime()));
            } else {
                doUpdateDisplacement(new EventInfo(dx - mStartDisplacementEx, dy - mStartDisplacement,
                        mLastPos, ev.getAction(), ev.getEventTime()));
            }
        }
    }

    /**
     * Runs only before the window slop has been passed. When the launcher and handler exist and
     * the turbo option without a host view is on, it copies the app transition manager's
     * isAnimateRun() into the handler's interrupt flag.
     */
    private void prepareInterruptAnimationAndSoftInput(MotionEvent ev, float dy, float dx) {
        if (mIsPassedWindowMoveSlop || mIsDeferredDownTarget) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        // Set interrupt animation flag
        if (launcher != null && mInteractionHandler != null && RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            LauncherAppTransitionManager manager = launcher.getAppTransitionManager();
            if (manager instanceof QuickstepAppTransitionManagerImpl) {
                mInteractionHandler.setInterruptAnimation(
                        ((QuickstepAppTransitionManagerImpl) manager).isAnimateRun());
            }
        }

        // A vertical move strictly beyond the slop starts the gesture, and hides the soft keyboard
        // when the forcing property is set.
        if (Float.compare(Math.abs(dy), mTouchSlop) > 0) {
            actionFirstMove(ev, dx, dy);
            hideSoftInputMethod();
        }
    }

    private void hideSoftInputMethod() {
        if (RoPropConstant.IS_LAUNCHER_FORCE_HIDE_SOFT && Launcher.getLauncher() != null) {
            Launcher.getLauncher().hideSoftInputMethod();
        }
    }

    /**
     * Each move copies the handler's isGoLazyWithoutAnim into the lazy pause listener's direct
     * flag.
     */
    private void setSingleHandDirectly() {
        if (mLazyPauseListener != null && mInteractionHandler != null) {
            mLazyPauseListener.setGoSingleHandDirectly(mInteractionHandler.isGoLazyWithoutAnim());
        }
    }

    /**
     * Decides when to show the task list; it needs a non-null handler. On low-perf devices it
     * queues doStartRecents asynchronously and returns. Without quick switch, once the current
     * rect is initialised, it starts recents when overview is entered with the launcher started,
     * when the re-show conditions hold, or whenever the list is not in SHOW. With quick switch it
     * records the show point once, enters SHOW_TASK_MODE, and re-attaches recents when re-showing
     * from HIDE.
     */
    private void processMoveIfRecentEnable(float screenCenterY, float touchPosY) {
        boolean needStartOrShowTask = mState == State.NONE && mIsGotoOverState
                && mInteractionHandler.getLauncherStarted();
        boolean isNeedHideTask = mState == State.HIDE_TASK_MODE
                && RecentsAnimUtils.withinDistanceLimit(mScreenHeight, touchPosY)
                && screenCenterY <= mScreenHeight * (mShowTaskScale + getRecentShowDelta())
                && !LauncherAnimUtils.getHideTaskAnimStatus();
        boolean isCurrentRectfInit = mInteractionHandler.isCurrentRectfInit();
        // The queued task runs doStartRecents, not the full decision below.
        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            LowPerfAnimationContainer.getInstance().addStartOrHideRecentAsyncTask(() -> doStartRecents(touchPosY));
            return;
        }
        // In this branch doStartRecents is reached repeatedly while the state is not SHOW.
        if (!mIsNeedQuickSwitch) {
            if (isCurrentRectfInit && (needStartOrShowTask || isNeedHideTask || mState != State.SHOW_TASK_MODE)) {
                doStartRecents(touchPosY);
            }
            return;
        }

        // Either the overview detector reports an entry with the launcher started, or a hidden
        // list comes back into range.
        if (isCurrentRectfInit && ((mIsGotoOverState && mInteractionHandler.getLauncherStarted()) || isNeedHideTask)) {
            if (Float.compare(mShowTaskScale, 0f) == 0) {
                // Records the show point once. For example, a window centre of 1800 on a 2400 px
                // screen gives 0.75.
                mShowTaskScale = getCentreY(mInteractionHandler.getCurrentRectF()) / mScreenHeight;
                mShowTaskY = touchPosY;
            }
            if (mState == State.NONE || isNeedHideTask) {
                mState = State.SHOW_TASK_MODE;
            }
        }
        // Re-showing a hidden list also re-attaches recents, with the third argument true.
        if (isNeedHideTask) {
            mInteractionHandler.maybeUpdateRecentsAttachedState(true, true, true);
        }
    }

    /**
     * Fling-home mode applies on low-perf devices, or when isReturnHomeForFlingLandscape holds.
     */
    private boolean isReturnHomeForFling() {
        return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation() || isReturnHomeForFlingLandscape();
    }

    private float getRecentShowDelta() {
        return getRecentDelta(0.03f);
    }

    private void cleanWindowSnapshot() {
        if (mInteractionHandler != null) {
            mInteractionHandler.cleanWindowSnapshot();
        }
    }

    /**
     * Prepares a new gesture. In snapshot mode the handler's window animation and the turbo option
     * are turned off; with multi-windows, turbo is also off. The return-home duration resets to
     * 400 ms. Cached thumbnails and the back-home block flag are cleared, and on low-perf devices
     * cached recents animations are cancelled.
     */
    private void resetWindowImage() {
        if (mInteractionHandler != null) {
            mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
            // emui rounder solution, do not use windowAnimation of homeGesture.
            mInteractionHandler.setIsNeedWindowAnim(!mIsEmuiRounderSolution);
            RecentsAnimUtils.closeAnimationTurboForSnapshotAnimation((mIsEmuiRounderSolution || mIsMultiWindows));
            mInteractionHandler.setReturnHomeAnimDuration(400L);
        }

        mRecentsModel.clearThumbnailData();
        LauncherAnimUtils.setIsBlockBackHomeAnim(false);
        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            // cancel cachedRecentView anim
            LowPerfAnimationContainer.getInstance().clearAllAnimationOfRecentView();
        }
    }

    private View getWindowImageView() {
        return mInteractionHandler != null ? mInteractionHandler.getWinImageView() : null;
    }

    /**
     * Requires a non-null handler, and passes the current snapshot view, which may be null, as the
     * fallback.
     */
    private View getWindowImageView(int hyalineWidth, boolean isCreate) {
        return mInteractionHandler.getAnimationWinView(hyalineWidth, isCreate, getWindowImageView());
    }

    private void setFromAppBottomSuccess() {
        LauncherAnimUtils.setIsFromBottomSuccess(true);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.recoverFromAppBottomStatus();
        }
    }

    /**
     * Distance from the bottom of the screen to the rect centre: (2H − top − bottom) / 2, which is
     * H minus the centre Y. With H = 2400, a rect from 600 to 1800 gives 1200; moved up to
     * 200..1000 it gives 1800. So the value grows as the window rises.
     */
    private float getCentreY(RectF rectF) {
        return (mScreenHeight * 2 - rectF.top - rectF.bottom) / 2.0f;
    }

    /**
     * In portrait, adds 0.03 on low-perf devices; in landscape, doubles the delta. Show delta 0.03
     * becomes 0.03, 0.06 or 0.06; hide delta 0.06 becomes 0.06, 0.09 or 0.12.
     */
    private float getRecentDelta(float delta) {
        if (!DisplayRotationListener.isLandscape()) {
            return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()
                    ? delta + 0.03f : delta;
        } else {
            float landRatio = 2f;
            return delta * landRatio;
        }
    }

    private float getRecentHideDelta() {
        return getRecentDelta(0.06f);
    }

    /**
     * Shows or hides the launcher drag layer; does nothing without a launcher or drag layer. When
     * showing, with a handler and the flag set, it first sets background alpha to 1, tagged with
     * callFun.
     */
    private void setDragLayerVisibility(int hideOrShow, boolean isNeedSetBackgrundAlpha, String callFun) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        // The alpha is raised before the visibility change.
        if (hideOrShow == View.VISIBLE && mInteractionHandler != null && isNeedSetBackgrundAlpha) {
            LauncherVisibleUtils.setBackgroundAlpha(1.0f, callFun, LauncherState.NORMAL);
        }
        String format = String.format(Locale.ENGLISH, "setDragLayerVisibility visibility:%d"
                + " callFun=%s isNeedSetAlpha=%b", hideOrShow, callFun, isNeedSetBackgrundAlpha);
        Logger.info(TAG, format);
        LauncherVisibleUtils.setVisibility(dragLayer, hideOrShow,
                "OtherActivityInputConsumer:setDragLayerVisibility");
    }

    private void setDragLayerVisibility(int hideOrShow, String callFun) {
        setDragLayerVisibility(hideOrShow, true, callFun);
    }

    /**
     * Releases the velocity tracker, so later events are ignored in onMotionEvent, and clears the
     * pause detector. Repeated calls are harmless because recycleVelocity null-checks.
     */
    private void recycleWhenFinishTouch() {
        recycleVelocity();
        mMotionPauseDetector.clear();
    }

    /**
     * Sends the gesture back to the app. The drag layer is shown even when there is no handler;
     * the handler steps are skipped in that case. Otherwise the handler runs returnHome(30), the
     * snapshot fades with 1.0f, and LAST_TASK plus its end state are applied on the UI thread.
     */
    private void actionLastTask() {
        setDragLayerVisibility(View.VISIBLE, "doActionUp-LAST_TASK");
        if (mInteractionHandler == null) {
            return;
        }
        mInteractionHandler.returnHome(30);
        // hide the WinSnapshotView during LAST_TASK.
        mInteractionHandler.cleanWinSnapshotWithAnim(1.0f);
        GestureEndTarget endTarget = GestureEndTarget.LAST_TASK;

        mInteractionHandler.setGestureEndTarget(endTarget);
        mInteractionHandler.setStateOnUiThread(endTarget.getEndState());
    }

    /**
     * Central end of a gesture. In snapshot mode the frame commit callback is dropped, and the
     * animation-end notice is always sent. If the window moved, CANCEL goes back to the app as
     * LAST_TASK; otherwise the matching UP path runs. If the window never moved, the launcher is
     * reset: for magic or multi windows this waits for the recents animation cancel, and at most
     * one such runnable is pending. Then flags are cleared and the recents animation is cancelled.
     */
    private void finishTouchTracking(EventInfo eventInfo) {
        String format = String.format(Locale.ENGLISH, "finishTouchTracking! "
                        + "action=%d FlingMode=%s mIsPassedWindowMoveSlop=%b",
                eventInfo.mAction, getFlingMode(), mIsPassedWindowMoveSlop);
        Logger.info(TAG, format);

        // remove the frame commit callback of the emui rounder solution.
        if (mInteractionHandler != null && mIsEmuiRounderSolution) {
            mInteractionHandler.unregisterFrameCommitCallback();
        }

        ApsServiceHelper.notifyAnimationEnd("H_FH", 0);
        // Requires both that the window passed its slop and that a handler exists; otherwise the
        // launcher-reset branch below runs.
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null) {
            if (eventInfo.mAction == ACTION_CANCEL) {
                actionBackToApp();
                actionLastTask();
            } else {
                // The low-perf task runs the lite UP path and recycles on its own, and the return
                // skips the orientation restore and recycling at the end of this method.
                if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
                    LowPerfAnimationContainer.getInstance().addActionUpAsyncTask(() -> {
                        doActionUpForLite(eventInfo);
                        recycleWhenFinishTouch();
                    });
                    return;
                }
                // Without quick switch the lite path decides between home and recents itself; with
                // quick switch the full path asks the handler.
                if (!mIsNeedQuickSwitch) {
                    doActionUpForLite(eventInfo);
                } else {
                    doActionUp(eventInfo);
                }
            }
        } else {
            // Covers taps and short moves that never moved the window; the app stays as it was.
            GestureUtil.sendBroadcastToVisual("back_application_nochange");
            // for magic or multi windows, wait for the recents animation cancel before showing the drag layer
            if ((mIsMagicWindow || mIsMultiWindows) && mSetDragLayerVisibilityRunnable == null) {
                mSetDragLayerVisibilityRunnable = () -> {
                    setDragLayerVisibility(View.VISIBLE, "delayed doActionUp-mPassedInitialSlop false");
                    resetLauncherState();
                };
            } else {
                setDragLayerVisibility(View.VISIBLE, "doActionUp-mPassedInitialSlop false");
                resetLauncherState();
            }
            // These resets run immediately even when the drag layer runnable is deferred.
            LauncherAnimUtils.setIsLastGestureEffective(false);
            cleanWindowSnapshot();
            cleanBlurAnim();
            LauncherAnimUtils.setBackHomeAnimationStatus(false);
            RecentsAnimUtils.clearOnScrollChangeListener();
            // false selects the plain cancel, not start-home.
            recentsAnimationCancel(false);
        }

        restoreOrientationIfNeed();
        recycleWhenFinishTouch();
    }

    /**
     * Asks the handler whether the gesture should complete, given the vertical velocity capped at
     * the maximum fling velocity. Returns true when the window never moved or when the handler or
     * tracker is missing. Each call invokes the handler's onGestureEnded.
     */
    private boolean finishTouchTracking() {
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null && mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
            float velocity = mVelocityTracker.getYVelocity(mActivePointerId);
            return mInteractionHandler.onGestureEnded(velocity);
        }
        return true;
    }

    /**
     * Returns the launcher to NORMAL without animation unless a new task is being switched. It
     * then treats the consumer as switched out and finishes the gesture, which runs the completion
     * callback.
     */
    private void resetLauncherState() {
        Launcher launcher = Launcher.getLauncher();
        // The launcher is left alone while a new task is changing, so that switch is not undone.
        if (launcher != null && !LauncherAnimUtils.isNewTaskChanging()) {
            RecentsAnimUtils.cancelRecentsFadeAnim();
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
        onConsumerAboutToBeSwitched();
        onInteractionGestureFinished();
    }

    /**
     * Full UP path for quick switch. Velocity in px/s is capped at the maximum fling velocity. The
     * target comes from calculateEndTarget, then modifyTarget. NEW_TASK while the launcher start
     * has failed takes the back-to-app path. LAST_TASK makes sure the recents panel is visible and
     * cleans up back to the app. Unless the launcher owns quick switch, LAST_TASK ends here;
     * otherwise it continues like other targets.
     */
    private void processForUpWhenHomeEnable(EventInfo eventInfo) {
        // create endVelocity
        float velocityX = 0;
        float velocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
            velocityX = mVelocityTracker.getXVelocity(mActivePointerId);
            velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
        }
        PointF velocity = new PointF(velocityX, velocityY);
        GestureEndTarget gestureEndTarget = calculateEndTarget(velocity);
        gestureEndTarget = modifyTarget(gestureEndTarget);
        Logger.info(TAG, String.format(Locale.ENGLISH, "processForUpWhenHomeEnable gestureEndTarget:%s",
                gestureEndTarget));
        Launcher launcher = Launcher.getLauncher();

        boolean lastTaskLaunchStart = isShouldLastTaskWhenNewTask();
        if (gestureEndTarget == GestureEndTarget.NEW_TASK && launcher != null && lastTaskLaunchStart) {
            Logger.info(TAG, "launcher start fail, processForBackAppNochanges.");
            backAppNoChangeForStartFail();
            return;
        }

        // The panel is made visible before the back-to-app steps, so it is shown when the gesture
        // returns to the app.
        if (gestureEndTarget == GestureEndTarget.LAST_TASK) {
            if (launcher != null && launcher.getRecentOverviewPanel() != null) {
                if (launcher.getRecentOverviewPanel().getVisibility() != View.VISIBLE) {
                    launcher.getRecentOverviewPanel().setVisibility(View.VISIBLE);
                }
            }
            actionBackToApp();
            // With launcher-owned quick switch, LAST_TASK also goes through processGestureWhenUp
            // instead of actionLastTask.
            if (!mIsLauncherSelfSupportQuickSwitch) {
                actionLastTask();
                return;
            }
        }
        setRecentsViewAlpha(gestureEndTarget);
        processGestureWhenUp(gestureEndTarget, eventInfo, velocity);
    }

    /**
     * For HOME while the split hot zone is active, hides the recents panel through alpha 0. Other
     * targets, or a missing launcher or panel, leave it unchanged.
     */
    private void setRecentsViewAlpha(GestureEndTarget gestureEndTarget) {
        if (gestureEndTarget == GestureEndTarget.HOME
                && OscarWindowMgr.getInstance().isInSplitWindowHot()) {
            if (Launcher.getLauncher() == null) {
                return;
            }
            View recentOverviewPanel = Launcher.getLauncher().getRecentOverviewPanel();
            if (recentOverviewPanel == null) {
                return;
            }
            recentOverviewPanel.setAlpha(0.0f);
        }
    }

    /**
     * Common end for the quick-switch UP paths and the lite HOME path; does nothing without a
     * handler. A shown list becomes HIDE. returnHomeWithAnimation is registered as the handler's
     * return-home animation before onGestureEnded, so the handler can call it. HOME sends
     * broadcasts, marks the threshold passed and clears blur. RECENTS blurs toward overview and
     * reports. Any non-null target is reported.
     */
    private void processGestureWhenUp(GestureEndTarget gestureEndTarget, EventInfo eventInfo,
                                PointF velocity) {
        if (mInteractionHandler == null) {
            Logger.warn(TAG, "processGestureWhenUp, mInteractionHandler is null");
            return;
        }
        // The list counts as hidden once the finger lifts, whatever the target.
        if (mState == State.SHOW_TASK_MODE) {
            mState = State.HIDE_TASK_MODE;
        }
        PerfUtil.delayGcTask(2);

        // Registered before onGestureEnded below, which may use it for HOME.
        mInteractionHandler.setReturnHomeAnim(this::returnHomeWithAnimation);

        // Update the window position unless flinging home.
        if (getFlingMode() != FlingMode.FLING_MODE_GO) {
            // On the normal path this equals raw dy plus slop, matching move updates: dy −400 with
            // slop 24 gives −376.
            float winY = eventInfo.mDispPointF.y + mStartDisplacement + mTouchSlop;
            mInteractionHandler.updateDisplacement(winY, eventInfo.mEventPointF.y, eventInfo.mDispPointF.x);
        }

        mInteractionHandler.onGestureEnded(velocity.y, velocity, gestureEndTarget);

        // HOME clears blur at once and cancels the last unified blur animation.
        if (gestureEndTarget == GestureEndTarget.HOME) {
            GestureUtil.sendBroadcastToVisual("return_home");
            ViewUtils.setVisibleFromHomeUp();
            mInteractionHandler.setPassedThreshold(true);
            cleanBlurAnim();
            UnifiedBlurAnimationHelper.cancelLastAnim();
        } else if (gestureEndTarget == GestureEndTarget.RECENTS) {
            doAnimatorToRecent(true);

            ViewUtils.setVisibleFromHomeUp();
            GestureUtil.sendBroadcastToVisual("enter_recent");
            // report Enter recents
            TouchInterationManager.getGestureReporter().setIsToRecents(true);
        }
        if (gestureEndTarget != null) {
            LauncherReporter.reportData(this, gestureEndTarget.getTypeGestureToReport(),
                    "{\"SUCCESS\":\"%s\"}", "true");
        }
        mInteractionHandler.resetHideCurrentPageState();
    }

    /**
     * Runs only with overview blur support and a launcher drag layer. It lazily creates the large
     * blur drawable, sets it as the drag layer background and starts a 300 ms overview animator.
     * The flag is passed through unchanged: moves pass false, and the RECENTS end passes true.
     */
    private void doAnimatorToRecent(boolean isGotoOverState) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.err(TAG, "doAnimatorToRecent launcher or dragLayer is null");
            return;
        }
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            if (mBlurDrawable == null) {
                Logger.warn(TAG, "mBlurDrawable is null");
                mBlurDrawable =
                        UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.BIG, false, false);
            }
            AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
            launcher.getDragLayer().setBackground(mBlurDrawable);
            UnifiedBlurAnimationHelper
                    .createAppOverviewAnimator(animatorSet, isGotoOverState, 300L);
            animatorSet.start();
        }
    }

    /**
     * Used when NEW_TASK was chosen but the launcher start has failed. Flags are cleared, the drag
     * layer is shown and blur is cleared. A stopped launcher goes to NORMAL now, and the runnable
     * then stops recents scrolling, moves recents to its last page, hides it and clears blur and
     * snapshot. A running launcher schedules its normal reset and drops the snapshot. It then
     * either marks the gesture ineffective during a task change, or waits for the next onStop to
     * run the same transition.
     */
    private void backAppNoChangeForStartFail() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        RecentsAnimUtils.clearOnScrollChangeListener();
        LauncherAnimUtils.setGestureEndTarget(null);
        Runnable setDragLayerRunnable = () -> {
            RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView != null) {
                recentsView.abortScrollerAnim();
                recentsView.setCurrentPage(recentsView.getChildCount() - 1);
                recentsView.setVisibility(View.INVISIBLE);
            }
            RecentsAnimUtils.cleanBlurAnimAndBackground(launcher);
            cleanWindowSnapshot();
        };
        setDragLayerVisibility(View.VISIBLE, "doActionUp-BackAppNochanges");
        cleanBlurAnim();
        // Stopped launcher: NORMAL without animation, with the cleanup runnable, immediately.
        if (launcher.isStoped()) {
            boolean goNoAnim = false;
            launcher.getStateManager()
                    .goToState(LauncherState.NORMAL, goNoAnim, 0L, setDragLayerRunnable, false);
        } else {
            // The onStop callback is registered only when no new task is changing.
            launcher.resetStateNormalDelayMsg();
            cleanWindowSnapshot();
            if (LauncherAnimUtils.isNewTaskChanging()) {
                LauncherAnimUtils.setIsLastGestureEffective(false);
            } else {
                Launcher.getLauncher().setOnStopCallback(() -> {
                    boolean goNoAnim = false;
                    launcher.getStateManager()
                            .goToState(LauncherState.NORMAL, goNoAnim, 0L, setDragLayerRunnable, false);
                });
            }
        }
    }

    private void cleanBlurAnim() {
        RecentsAnimUtils.cleanBlurAnimAndBackground(Launcher.getLauncher());
    }

    /**
     * Recycles once. Nulling the field makes repeated calls harmless and makes onMotionEvent stop
     * using a released tracker.
     */
    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Back-to-app cleanup shared by the CANCEL, LAST_TASK, snapshot-back and single-hand paths.
     * The broadcast is sent only if the window moved. The FSB runnable gets true, the mirror of
     * the false sent at first move. A snapshot RoundImageView that should not show is replaced by
     * the window animation and dropped.
     */
    private void actionBackToApp() {
        if (mIsPassedWindowMoveSlop) {
            GestureUtil.sendBroadcastToVisual("back_application_transation");
        }
        runUpdateFsbRunnable(mSysUiProxy, true);
        if (mInteractionHandler != null) {
            mInteractionHandler.resetHideCurrentPageState();
        }

        // Checks that the snapshot view is a RoundImageView whose isShouldShow() is false; other
        // view types, or no view, leave the snapshot in place.
        boolean notShowWinImageView = (getWindowImageView() instanceof RoundImageView)
                && !((RoundImageView) getWindowImageView()).isShouldShow();
        if (notShowWinImageView) {
            Logger.info(TAG, "window imageView isShouldShow is false, do not need roundImage view.");
            if (mInteractionHandler != null) {
                mInteractionHandler.setIsNeedWindowAnim(true);
            }
            cleanWindowSnapshot();
        }
    }

    /**
     * Quick-switch UP; requires a handler, which finishTouchTracking has checked. Marks the
     * from-bottom success, closes system windows off the calling thread, and clears the
     * rect-initialised flag. Tells OscarWindowMgr where the finger lifted, shows icons again when
     * the spring animation is reversing, then chooses the end target.
     */
    private void doActionUp(EventInfo eventInfo) {
        setFromAppBottomSuccess();
        ThreadPoolManager.executeRunnable(ActivityUtil::closeSystemWindowsForHomeKey,
                "OtherActivityInputConsumer.doActionUp");

        // clear mCurrentRectf
        mInteractionHandler.setCurrentRectfInit(false);
        OscarWindowMgr.getInstance().motionEventUp(eventInfo.mEventPointF.x, eventInfo.mEventPointF.y);

        if (HwSpringAnimationManager.getSpringAnimationSwitch() && HwSpringAnimationManager.getInstance()
                .isReverseAnimation()) {
            // when reverse surfaceAnim alpha to show
            HwSpringAnimationUtils.getInstance().showIconWhenReverse();
        }
        processForUpWhenHomeEnable(eventInfo);
    }

    /**
     * UP path without quick switch, or the low-perf async task. Low-perf fling-home skips the
     * from-bottom success. If the handler declines to end the gesture outside fling-home, it goes
     * back to the app. Not in SHOW, or a hard fling, goes HOME. With home disabled it shows the
     * tip and falls through to recents. Without a handler it goes straight to recents.
     */
    private void doActionUpForLite(EventInfo eventInfo) {
        // True only on low-perf devices in fling-home mode.
        boolean isLowMemAnimation = isLowPerfReturnHomeAnim();
        if (!isLowMemAnimation) {
            setFromAppBottomSuccess();
        }
        ThreadPoolManager.executeRunnable(ActivityUtil::closeSystemWindowsForHomeKey,
                "OtherActivityInputConsumer.doActionUpForLite");

        OscarWindowMgr.getInstance().motionEventUp(eventInfo.mEventPointF.x, eventInfo.mEventPointF.y);

        if (mInteractionHandler != null) {
            mInteractionHandler.setCurrentRectfInit(false);
            // Back to the app only when the handler declines to end and no fling home is under
            // way.
            if (!finishTouchTracking() && getFlingMode() != FlingMode.FLING_MODE_GO) {
                doAppSnapShotBackToApp();
                return;
            }
            // A list never shown, or a hard fling while shown, heads for home.
            if (mState != State.SHOW_TASK_MODE || checkOutHandBackToHome()) {
                if (!MdmManager.getInstance().isHomeDisabled()) {
                    processForUpWhenHomeEnableForLite(eventInfo);
                    return;
                }
                MdmManager.showNavDisabledTip();
            }
        }
        // Everything that reaches this point, including home-disabled gestures, ends in recents.
        GestureUtil.sendBroadcastToVisual("enter_recent");
        // Shows the task list first when the moves never reached SHOW, so the recents animation
        // has tasks to land on.
        if (mState != State.SHOW_TASK_MODE) {
            doStartRecents(eventInfo.mEventPointF.y);
        }
        backToRecents();

        // report EnterRecents
        TouchInterationManager.getGestureReporter().setIsToRecents(true);
        LauncherReporter.reportData(this, 853, "{\"SUCCESS\":\"%s\"}", "true");
    }

    /**
     * Back-to-app when the handler declines to end the gesture. On low-perf devices the snapshot
     * animates back first and the callback runs afterwards; otherwise the callback runs now.
     * Requires a handler.
     */
    private void doAppSnapShotBackToApp() {
        actionBackToApp();
        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            mInteractionHandler.doAppSnapShotBackToAppAnimation(this::constructBackToAppCallback);
        } else {
            constructBackToAppCallback();
        }
    }

    /**
     * Same steps as actionLastTask, plus restoring the wallpaper animation; requires a non-null
     * handler.
     */
    private void constructBackToAppCallback() {
        setDragLayerVisibility(View.VISIBLE, "doActionUp-finishTouchTracking false");
        mInteractionHandler.returnHome(30);
        // hide the WinSnapshotView and Wallpaper during LAST_TASK.
        mInteractionHandler.cleanWinSnapshotWithAnim(1.0f);
        HwWallpaperAnimation.restoreWallpaperAnimation();
        GestureEndTarget endTarget = GestureEndTarget.LAST_TASK;

        mInteractionHandler.setGestureEndTarget(endTarget);
        mInteractionHandler.setStateOnUiThread(endTarget.getEndState());
    }

    private void removeRecentAnimationRunnable() {
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.removeCallbacks(mStartHomeRunnable);
    }

    /**
     * Cancels the recents animation, or cancels and starts home when isStartHome is true. Pending
     * copies are removed first, so at most one is queued. If the handler reports the recents
     * animation as started, the runnable runs at once. Otherwise the active listener set's
     * listener is cancelled and the runnable is posted with a 100 ms delay.
     */
    private void recentsAnimationCancel(boolean isStartHome) {
        removeRecentAnimationRunnable();
        boolean hasStart = false;
        // Without a handler the recents animation counts as not started, so the delayed branch is
        // taken.
        if (mInteractionHandler != null && mInteractionHandler.isRecentAnimStart()) {
            hasStart = true;
        }
        Runnable runnable = isStartHome ? mStartHomeRunnable : mCancelRecentsAnimationRunnable;
        if (hasStart) {
            runnable.run();
        } else {
            // The delayed runnable still runs even when there is no active listener set to cancel.
            if (mSwipeSharedState != null && mSwipeSharedState.getActiveListener() != null) {
                mSwipeSharedState.getActiveListener().cancelListener();
            }
            mMainThreadHandler.postDelayed(runnable, 100);
        }
    }

    /**
     * Lite HOME. Velocity comes from getVelocityX and getVelocityY rather than from the active
     * pointer. The target is fixed to HOME, and modifyTarget is not applied, because the caller
     * has already checked whether home is disabled.
     */
    private void processForUpWhenHomeEnableForLite(EventInfo eventInfo) {
        float velocityX = getVelocityX();
        float velocityY = getVelocityY();
        PointF velocity = new PointF(velocityX, velocityY);
        GestureEndTarget gestureEndTarget = GestureEndTarget.HOME;
        processGestureWhenUp(gestureEndTarget, eventInfo, velocity);
    }

    /**
     * Recents end. The drag layer is shown, with background alpha raised only when overview blur
     * is on. The target is set to RECENTS and the drawer is closed. The multi-row change returns
     * early without snapping. Low-perf devices move the snapshot to the end; others start the
     * handler's back-recents animation, which restores page alpha when it ends. A null animation
     * returns before snapping.
     */
    private void backToRecents() {
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            setDragLayerVisibility(View.VISIBLE, true, "backToRecents");
        } else {
            setDragLayerVisibility(View.VISIBLE, false, "backToRecents");
        }
        if (mInteractionHandler == null) {
            return;
        }

        Utilities.startEAS(4416);

        mInteractionHandler.setGestureEndTarget(GestureEndTarget.RECENTS);
        Launcher launcher = Launcher.getLauncher();
        // close drawer
        if (launcher instanceof DrawerLauncher) {
            Logger.info(TAG, "backToRecents, close all apps");
            launcher.shouldShowDrawerWorkSpace(false);
        }
        // The multi-row change is used only on devices needing quick switch when RecentsViewUtil
        // asks for it.
        if (!RecentsAnimUtils.isDeviceNeedQuickSwitch()
                || !RecentsViewUtil.isNeedChangeToMultiRow(launcher, mInteractionHandler)) {
            // Low-perf devices skip the back-recents animator and finish the recents animation
            // directly.
            if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
                // lite low mem device, do appSnapShotAnim to overview.
                mInteractionHandler.moveAppSnapshotToEnd();
                mInteractionHandler.doAfterRecentAnimationEnd(true);
            } else {
                Animator backRecentsAnimation = mInteractionHandler.backRecentsAnimation();
                if (backRecentsAnimation == null) {
                    return;
                }
                backRecentsAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInteractionHandler.setCurrentPageAlpha();
                    }
                });
                backRecentsAnimation.start();
            }
        } else {
            RecentsViewUtil.changeRecentToMultiRow(launcher, mInteractionHandler,
                    view -> mInteractionHandler.doAfterRecentAnimationEnd(true));
            return;
        }
        // Reached only by the two single-row branches.
        mInteractionHandler.recentViewSnap();
        DisplayRotationListener.setUnloadStatus(false);
    }

    /**
     * Hard-fling check, only in SHOW_TASK_MODE: total speed above 3000 px/s. It reads the last
     * computeCurrentVelocity result and does not recompute. Example: vx = 1800 and vy = −2500 give
     * about 3081, which is above 3000, so true.
     */
    private boolean checkOutHandBackToHome() {
        if (mState != State.SHOW_TASK_MODE || mVelocityTracker == null) {
            return false;
        }
        float yVelocity = mVelocityTracker.getYVelocity(mActivePointerId);
        float xVelocity = mVelocityTracker.getXVelocity(mActivePointerId);
        // Compared in px/s, the unit of the computeCurrentVelocity(1000) calls elsewhere.
        int backhomeThreshold = 3000;
        float velocityTotal = (float) Math.sqrt(yVelocity * yVelocity + xVelocity * xVelocity);
        return Float.compare(velocityTotal, backhomeThreshold) > 0;
    }

    /**
     * Per-move update after the slop. It counts the first five moves; after that, a failed
     * thumbnail switches the handler to the plain window animation. mMoveSteps equals 1 only on
     * the first call, which runs the first-move work. With quick switch it estimates new-task
     * intent, feeds the pause detector, and checks the vibration. Once the launcher has started,
     * the single-hand callback is registered once.
     */
    private void doUpdateDisplacement(EventInfo eventInfo) {
        startRecentOrHideTask(eventInfo.mEventPointF.y);
        // count the first move steps; after them fall back to the window animation if no thumbnail was got
        final int firstFrameTimes = 4;
        // Steps 0 through 4 increment the counter to 1 through 5. The fallback is checked only
        // after that, so the thumbnail has five moves to arrive.
        if (mMoveSteps <= firstFrameTimes) {
            mMoveSteps++;
        } else if (!mIsGetThumbnailSuccess) {
            mInteractionHandler.setIsNeedWindowAnim(true);
            mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
        }

        Launcher launcher = Launcher.getLauncher();
        // first move do something
        if (mMoveSteps == 1) {
            doFirstMoveStep(launcher, eventInfo);
        }

        // On the normal path these add the start displacement back, giving raw displacement from
        // the down point.
        float dispExX = eventInfo.mDispPointF.x + mStartDisplacementEx;
        float dispY = eventInfo.mDispPointF.y + mStartDisplacement;
        mInteractionHandler.updateDisplacement(mTouchSlop + dispY, eventInfo.mEventPointF.y, eventInfo.mDispPointF.x);

        if (mIsNeedQuickSwitch) {
            boolean likelyToStartNewTask = checkIsLikelyToStartNewTask(dispExX, dispY, mMoveSteps);
            // Pause detection stays off until the finger has risen mMotionPauseMinDisplacement,
            // and whenever a new task looks likely.
            mMotionPauseDetector.setDisallowPause(
                    -dispY < mMotionPauseMinDisplacement || likelyToStartNewTask);
            // Positions in the upper half are not fed to the pause detector.
            if (!isInTaskHideRegion(eventInfo.mEventPointF.y)) {
                mMotionPauseDetector.addPosition(dispY, eventInfo.mEventTime);
            }
            mInteractionHandler.setIsLikelyToStartNewTask(likelyToStartNewTask);
            doVibratorIfNeed(eventInfo);
        }

        // The single-hand callback is registered only after the launcher has started.
        if (mInteractionHandler.getLauncherStarted() && launcher != null && !mIsExistSingleHandCallBack) {
            Logger.info(TAG, "set single hand callback");
            SingleHandManager.getInstance().setCallBack(OtherActivityInputConsumer.this);
            mIsExistSingleHandCallBack = true;
        }
    }

    /**
     * Vibrates once per gesture when the first-display flag is set, no vibration has happened yet,
     * and touch Y is at most 82% of the screen height, which is 1968 on a 2400 px screen.
     */
    private void doVibratorIfNeed(EventInfo eventInfo) {
        boolean isDoVibrate = LauncherAnimUtils.isFirstDisplayTask()
                && !LauncherAnimUtils.isHaveVibrated()
                && Float.compare(eventInfo.mEventPointF.y, mScreenHeight * 0.82f) <= 0;
        if (isDoVibrate) {
            VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
            LauncherAnimUtils.setIsHaveVibrated(true);
        }
    }

    // first move do something
    private void doFirstMoveStep(Launcher launcher, EventInfo eventInfo) {
        if (launcher == null) {
            return;
        }
        // Finishes any remote app transition the launcher is still running before the window
        // follows the finger.
        if (launcher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) launcher.getAppTransitionManager()).finishRemoteAnim();
        }

        String dumpString = String.format(Locale.ENGLISH, "first move displacementX=%f",
                eventInfo.mDispPointF.x);
        Logger.info(TAG, dumpString);
        JLogUtil.logCpu(5, "doFirstMoveStep", 1000L);
        JLogUtil.enterForeground(2);

        RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView != null) {
            recentsView.dumpWindowTransX();
        }
    }

    /**
     * Decides whether the motion looks like a sideways quick switch: |dx| × ratio greater than the
     * upward travel. The ratio ramps over the first four moves, 0.18, 0.40, 0.62 and 0.84, then
     * stays at 1, so early moves need much more sideways motion. With dx = 100 and dy = −50, step
     * 1 gives 18 > 50, false; step 5 gives 100 > 50, true. The parameter mMoveSteps shadows the
     * field of the same name.
     */
    private boolean checkIsLikelyToStartNewTask(float dx, float dy, int mMoveSteps) {
        float dispExX = Math.abs(dx);
        boolean isDownMotion = Float.compare(dy, 0.0f) == 0;
        float dispY = isDownMotion ? 0.0f : -dy;
        float compareRatio = 1;
        // Linear ramp: 0.18 + (step − 1) × 0.22; step 4 gives 0.84.
        if (mMoveSteps >= 1 && mMoveSteps <= 4) {
            compareRatio = 0.18f + (mMoveSteps - 1) * 0.65999997f / 3;
        }

        // Downward travel counts as zero, so any sideways motion then qualifies.
        boolean isQuickSwitchRightSide = dispExX * compareRatio > dispY;

        // swiping left while the running task is the last one only counts when mostly horizontal
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getRecentOverviewPanel() instanceof RecentsView
                && isQuickSwitchRightSide) {
            // When the running task is the last recents child, a leftward swipe counts only if
            // |dx| is at least three times the upward travel.
            RecentsView recentsView = (RecentsView) Launcher.getLauncher().getRecentOverviewPanel();
            boolean isLastView = recentsView.getLastChildView() != null && mRunningTask != null
                    && recentsView.getLastChildView().getTaskId() == mRunningTask.id;
            isQuickSwitchRightSide = !isLastView || Float.compare(dx, 0.0f) >= 0
                    || Float.compare(dispExX, dispY * 3) >= 0;
        }

        return isQuickSwitchRightSide;
    }

    /**
     * Per-move decision to show or hide the list. Showing is considered only when recents is
     * allowed, the touch is in the lower half, and either quick switch is on or no float or split
     * hot zone is active. The disabled tip is shown once per gesture. Hiding: quick switch
     * detaches recents; otherwise hideTask runs once, and an already hidden list returns without
     * changes.
     */
    private void startRecentOrHideTask(float touchPosY) {
        if (mInteractionHandler == null) {
            return;
        }
        float screenCenterY = getCentreY(mInteractionHandler.getCurrentRectF());
        // Moves in the upper half never show the list; they are handled by the hide check below.
        if (!MdmManager.getInstance().isRecentDisabled() && !isInTaskHideRegion(touchPosY)
                && (mIsNeedQuickSwitch || !OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot())) {
            processMoveIfRecentEnable(screenCenterY, touchPosY);
        }

        // The tip flag is reset on DOWN, so the tip appears once per gesture.
        if (!mIsAlreadyShowNaviDisabled && MdmManager.getInstance().isRecentDisabled()) {
            mIsAlreadyShowNaviDisabled = true;
            MdmManager.showNavDisabledTip();
        }
        // May hide the list right after it was shown on the same move.
        if (shouldHideTask(screenCenterY, touchPosY)) {
            if (mIsNeedQuickSwitch) {
                mInteractionHandler.maybeUpdateRecentsAttachedState(true, true, false);
            } else if (mState != State.HIDE_TASK_MODE) {
                mInteractionHandler.hideTask();
            } else {
                return;
            }
            mState = State.HIDE_TASK_MODE;
        }
    }

    // Starts home when the gesture begins over the launcher's own split screen activity.
    private boolean isNeedStartHomeActivity() {
        if (mIsStarted) {
            return true;
        }
        // Proceeds only when the top activity belongs to the launcher package and is listed in
        // sClassList. With no running task or top activity, the check does not return false and
        // falls through.
        boolean hasTopActivity = mRunningTask != null && mRunningTask.topActivity != null;
        if (hasTopActivity && (!"com.huawei.android.launcher".equals(mRunningTask.topActivity.getPackageName())
                || !sClassList.contains(mRunningTask.topActivity.getClassName()))) {
            return false;
        }
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher is null, Can't go back to the desktop.");
            return false;
        }
        // Set before the launch, so the launch happens once. Later events return true even if
        // startActivity threw.
        mIsStarted = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage("com.huawei.android.launcher");
        try {
            launcher.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info(TAG, "isNeedStartHomeActivity ActivityNotFoundException");
        }
        return true;
    }

    /**
     * On DOWN, records whether the hiboard page was showing and hides it at once. mIsFromHiboard
     * later makes the return home go to the screen centre.
     */
    private void closeHiboardIfNeeded() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        mIsFromHiboard = launcher.isHiboardShowing();
        Logger.info(TAG, String.format(Locale.ENGLISH, "closeHiboardAndAllAppsIfNeeded isFromHiboard=%b",
                mIsFromHiboard));
        if (mIsFromHiboard) {
            launcher.hideHiboardIfNecessary(0, "closeHiboard");
        }
    }

    /**
     * Does not close the all-apps view. When a launcher exists, it only removes the view's blur.
     */
    private void closeAllAppsIfNeeded() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        clearAllAppsBlur(launcher);
    }

    /**
     * Acts only when all-apps is visible and a drag layer exists: removes the blur effect and
     * zeroes the background alpha.
     */
    private void clearAllAppsBlur(Launcher launcher) {
        if (launcher.isAppsViewVisible() && launcher.getDragLayer() != null) {
            Logger.info(TAG, "clearAllAppsBlur, clear DragLayer BlurEffect");
            launcher.getDragLayer().setBlurEffect(null, false);
            launcher.getDragLayer().setBackgroundAlpha(0.0f);
        }
    }

    /**
     * Asks the handler to show the task list, with a callback that shows the drag layer without
     * touching the alpha. false means nothing happens. The first show records the scale and Y,
     * skipped when the screen height is 0. It vibrates at once when recents has at most one child,
     * otherwise it flags a gesture vibration; later shows only set the flag. Requires a handler.
     */
    private void doStartRecents(float touchPosY) {
        if (!mInteractionHandler.showTask(() -> setDragLayerVisibility(View.VISIBLE, false, "doStartRecents"))) {
            return;
        }
        // A zero scale means no show point has been recorded yet for this gesture.
        if (Float.compare(mShowTaskScale, 0.0f) == 0 && Float.compare(mScreenHeight, 0.0f) != 0) {
            mShowTaskScale = getCentreY(mInteractionHandler.getCurrentRectF()) / mScreenHeight;
            mShowTaskY = touchPosY;
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                if (recentsView != null && recentsView.getChildCount() <= 1) {
                    VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
                } else {
                    VibratorUtil.setNeedDoGestureVibrate(true);
                }
            }
        } else {
            VibratorUtil.setNeedDoGestureVibrate(true);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "we should show Task. mShowTaskScale=%f", mShowTaskScale));
        // The first-show flag becomes true only when coming from NONE, not when re-showing from
        // HIDE.
        mIsFirstShow = mState == State.NONE;
        mState = State.SHOW_TASK_MODE;
    }

    /**
     * Fling-home rule. It is false with fake recents rotation. It is true in landscape with
     * launcher rotation off, or when the current orientation differs from the launcher's last
     * orientation.
     */
    private boolean isReturnHomeForFlingLandscape() {
        if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
            return false;
        }
        boolean isReturnHome = false;
        Launcher launcher = Launcher.getLauncher();
        if ((DisplayRotationListener.getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE
                && !Settings.getLauncherRotate())
                || (launcher != null
                && DisplayRotationListener.getCurrentOrientation() != launcher.getLastOrientation())) {
            isReturnHome = true;
        }
        return isReturnHome;
    }

    private void setFlingMode(FlingMode mode) {
        mFlingMode = mode;
    }

    private FlingMode getFlingMode() {
        return mFlingMode;
    }

    /**
     * Does nothing without free-form tasks among the visible ones; otherwise hides them on the
     * executor's thread pool.
     */
    private void hideFreeFromWindow() {
        if (MultiWindow.getRunningTaskFreedomNum(mVisibleTasks) == 0) {
            // for normal app, do not hide freedom window
            return;
        }
        Runnable runnable = () -> MultiWindow.setFreeformVisibility(false);
        TaskWrapper task = new TaskWrapper(runnable, "OtherActivityInputConsumer.hideFreeFromWindow");
        Executors.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Quick switch only. Once the window slop has been passed, the handler's recents dispatcher is
     * attached a single time.
     */
    private void dispatchEventToRecent(MotionEvent event) {
        if (!mIsNeedQuickSwitch) {
            return;
        }
        // The consumer is set once; later handlers from new gestures get a new consumer instance,
        // since each DOWN builds a new handler.
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null && !mRecentsViewDispatcher.hasConsumer()) {
            mRecentsViewDispatcher.setConsumer(mInteractionHandler.getRecentsViewDispatcher());
        }
        int edgeFlags = event.getEdgeFlags();
        // Bit 0x100 is ORed into the edge flags only while recents handles the event, then the
        // original flags are restored because the event is shared.
        event.setEdgeFlags(edgeFlags | 0x100);
        mRecentsViewDispatcher.dispatchEvent(event);
        event.setEdgeFlags(edgeFlags);
    }

    /**
     * Marks both slops passed, records the start displacement and chooses the fling mode. It
     * starts tracking if the target was deferred. It then pilfers pointers and starts the
     * handler's gesture, hides the twice-swipe toast, clears all-apps blur, sends the FSB false
     * signal, hides free-form windows and reports that the threshold was reached.
     */
    private void actionFirstMove(MotionEvent ev, float dx, float dy) {
        traceOnceForBeta("actionFirstMove");
        mIsPassedPilferInputSlop = true;
        mStartDisplacementEx = dx;
        mIsPassedWindowMoveSlop = true;
        // Never closer to zero than −slop. With a 24 px slop, dy = −50 stays −50, while dy = 10
        // gives −24.
        mStartDisplacement = Math.min(dy, -mTouchSlop);
        // Fling-home mode starts only at first move; doTrackWindowWithFling may later move it to
        // STOP.
        if (isReturnHomeForFling()) {
            setFlingMode(FlingMode.FLING_MODE_GO);
        } else {
            setFlingMode(FlingMode.FLING_MODE_NONE);
        }
        if (mIsDeferredDownTarget) {
            // Deferred gesture, start the animation and gesture tracking once we pass the actual touch
            // slop
            startTouchTrackingForWindowAnimation(ev.getEventTime());
        }

        // Pilfering happens only once the slop is passed, so short taps still reach the app.
        notifyGestureStarted();
        // hide the retry toast of twice swipe.
        TwiceSwipeHelper.getInstance().hideRetryToast(Launcher.getLauncher());
        closeAllAppsIfNeeded();

        GestureUtil.sendBroadcastToVisual("start_motion");
        runUpdateFsbRunnable(mSysUiProxy, false);
        hideFreeFromWindow();
        traceOnce("FirstMove");
        TouchInterationManager.getGestureReporter().setIsReachedThreshold(true);
        endTraceForBeta();
    }

    /**
     * Fling state of the current gesture.
     */
    private enum FlingMode {
        // Initial Mode
        FLING_MODE_INITIAL,
        /**
         * actionFirstMove sets NONE or GO. doTrackWindowWithFling turns NONE into NONE_STOP on the
         * next move, and GO into STOP once the fling slows or reverses. Only GO stops window
         * updates in doActionMove.
         */
        FLING_MODE_NONE,
        FLING_MODE_NONE_STOP,
        FLING_MODE_GO,
        FLING_MODE_GOING_TO_STOP,
        FLING_MODE_STOP
    }

    /**
     * NONE becomes NONE_STOP after one further move. GO becomes STOP when the absolute vertical
     * speed drops below FLING_LANDSCAPE_VELOCITY, which is density dpi × 1.5, for example 720 px/s
     * at 480 dpi. GO also becomes STOP when the finger moves down while the fling-home conditions
     * still hold. After STOP, later moves update the window again.
     */
    private void doTrackWindowWithFling() {
        if (getFlingMode() == FlingMode.FLING_MODE_NONE) {
            setFlingMode(FlingMode.FLING_MODE_NONE_STOP);
        } else if (getFlingMode() == FlingMode.FLING_MODE_GO && mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
            float yvelocity = mVelocityTracker.getYVelocity(mActivePointerId);
            String format = String.format(Locale.ENGLISH, "velocityY:%f, Threshold:%f",
                    yvelocity, FLING_LANDSCAPE_VELOCITY);
            Logger.dbg(TAG, format);
            // Vertical speed in px/s, capped at the maximum fling velocity.
            if (Math.abs(yvelocity) < FLING_LANDSCAPE_VELOCITY
                    || (Float.compare(yvelocity, 0f) > 0 && isReturnHomeForFling())) {
                setFlingMode(FlingMode.FLING_MODE_STOP);
            }
        }
    }

    /**
     * True only on low-perf devices in fling-home mode; returnHomeWithAnimation then starts home
     * directly.
     */
    private boolean isLowPerfReturnHomeAnim() {
        return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()
                && getFlingMode() == FlingMode.FLING_MODE_GO;
    }

    private void recoveryToNormalState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * Low-perf return home: the launcher goes to NORMAL, the recents animation is cancelled and
     * home is started, possibly after a 100 ms delay, and the snapshot is dropped. The gesture is
     * marked finished here; the start-home runnable calls onInteractionGestureFinished when it
     * runs.
     */
    private void startHomeForLowPerfAnim() {
        recoveryToNormalState();
        recentsAnimationCancel(true);
        cleanWindowSnapshot();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        // Set before the observer call, so useSharedSwipeState reports false from here on.
        mIsGestureFinished = true;
        if (mInputObserver != null) {
            mInputObserver.postStartHomeForLowPerfAnim();
        }
    }

    /**
     * A configuration change on an outward-folding device skips the animation.
     */
    private boolean animConfigConflict(boolean isConfigChanging) {
        return isConfigChanging && FoldableState.isOutwardDevice();
    }

    /**
     * Return-home callback, invoked by the handler. It counts and reports the gesture. With spring
     * animations on and no surface animation running, it finishes the gesture early if the shared
     * state says it is going to the launcher. It needs a handler and a launcher. It closes folders
     * and the drawer, closes blur, restores the background, resets the system UI state and pauses
     * task threads. Low-perf fling or a fold configuration change starts home directly. Otherwise
     * an icon or capsule animation runs.
     */
    private void returnHomeWithAnimation() {
        GestureUtil.increaseHomeGestureTimes();
        DecisionManager.reportHomeGesture();
        if (HwSpringAnimationManager.getSpringAnimationSwitch() &&
                !HwSpringAnimationManager.getInstance().isSurfaceAnimationRunning()) {
            // Only checked when spring animations are on and no surface animation is running.
            boolean isGoingToLauncher = mSwipeSharedState.getIsGoingToLauncher();
            if (isGoingToLauncher) {
                Logger.info(TAG, "reset Gesture state in case of gesture always run");
                onInteractionGestureFinished();
            }
        }

        Launcher launcher = Launcher.getLauncher();
        if (!isInitHandlerAndLauncher(launcher)) {
            return;
        }

        // Close any open folder.
        launcher.closeFolder(false);
        // close drawer when return home
        if (launcher instanceof DrawerLauncher) {
            Logger.info(TAG, "returnHomeWithAnimation, close all apps");
            launcher.shouldShowDrawerWorkSpace(false);
        }
        doUnifiedAnim();

        LauncherVisibleUtils.restoreBackgroundAplha();
        LauncherAnimUtils.resetSysUiState(4);

        GestureUtil.pauseAdvanceInThreadWhenReturnHome(mRunningTasks);

        // Both cases skip the animated window and start home.
        if (isLowPerfReturnHomeAnim() || animConfigConflict(launcher.isConfigChanging())) {
            startHomeForLowPerfAnim();
            return;
        }

        // A copy that may be shifted up and recentred; the handler's own rect is not changed.
        RectF currentRectF = getCurrentRectF();
        ExitAppAnimationManager animationManager = ExitAppAnimationManager.getInstance();
        // The icon or capsule animation runs when isReturnHomeToScreenCenter did not handle the
        // return itself, or whenever the capsule animation is supported.
        if (!isReturnHomeToScreenCenter(currentRectF) || animationManager.isSupportExitToCapsuleAnim()) {
            animationManager.setIsBack(false);
            Bundle bundle = prepareAppSwitch(true);
            ExitAnimationInfo animationInfo = getExitAnimationInfo(currentRectF, animationManager);
            if (animationInfo == null) {
                return;
            }
            // −1 when the bundle lacks a width, for example when prepareAppSwitch returned an
            // empty bundle.
            int iconHyalineWidth = bundle.getInt("iconHyalineWidth", -1);
            if (animationInfo.getShortcut() != null) {
                animationInfo.getShortcut().setIconHyalineWidth(iconHyalineWidth);
            }
            checkAndDoWindowAnimation(animationInfo, currentRectF, launcher);
        }
    }

    /**
     * Returns false silently without a handler. Without a launcher it returns home with no
     * animation and returns false.
     */
    private boolean isInitHandlerAndLauncher(Launcher launcher) {
        if (mInteractionHandler == null) {
            return false;
        }
        if (launcher == null) {
            Runnable runnable = () -> returnHomeWithNoAnimation("launcher is null");
            runnable.run();
            return false;
        }
        return true;
    }

    /**
     * Without capsule support, a missing info or view, or a target that must go to the screen
     * centre while soft-light is off, starts the centre animation and returns null. && binds
     * tighter than ||, so soft-light only qualifies the centre case. With capsule support, a
     * missing info is replaced by a placeholder holding an empty View.
     */
    private ExitAnimationInfo getExitAnimationInfo(RectF currentRectF, ExitAppAnimationManager animationManager) {
        ExitAnimationInfo animationInfo = animationManager.getCurrentAnimationInfo();
        if (!animationManager.isSupportExitToCapsuleAnim()) {
            if (animationInfo == null
                    || animationInfo.getView() == null
                    || animationManager.isNeedToScreenCenter(animationInfo)
                    && !LauncherAnimUtils.isSupportSoftLightAnim()) {
                Logger.warn(TAG, "returnHomeWithAnimation, get target icon null, just do window return home anim.");
                returnHomeToScreenCenter(currentRectF);
                return null;
            }
        } else if (animationManager.isSupportExitToCapsuleAnim() && animationInfo == null) {
            // The placeholder keeps the capsule path going without a launcher icon.
            animationInfo = new ExitAnimationInfo();
            animationInfo.setView(new View(Launcher.getLauncher()));
        }
        return animationInfo;
    }

    /**
     * While a folder is open, only clears blur. Otherwise, with overview blur support, it starts a
     * 300 ms close-depth animation.
     */
    private void doUnifiedAnim() {
        if (HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            Logger.info(TAG, "folder is open, do not do blur anim");
            RecentsAnimUtils.cleanBlurAnim();
            return;
        }
        if (UnifiedBlurUtils.isSupportOverViewBlur() && !HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
            AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
            UnifiedBlurAnimationHelper.createCloseDepthAnimator(set, 300L, false);
            set.start();
        }
    }

    /**
     * Copies the handler's rect and shifts it up by the reset height only when its top lies below
     * that height. updateCurrentRectF may then recentre it horizontally.
     */
    private RectF getCurrentRectF() {
        RectF currentRectF = new RectF(mInteractionHandler.getCurrentRectF());
        float resetCurrentRectHeight = mInteractionHandler.getResetCurrentRectHeight();
        // For example, a top of 900 with a reset height of 300 moves the rect up by 300.
        if (Float.compare(currentRectF.top, resetCurrentRectHeight) > 0) {
            currentRectF.offset(0, -resetCurrentRectHeight);
        }
        updateCurrentRectF(currentRectF);
        String dumpStr = String.format(Locale.ENGLISH, "returnHomeWithAnimation,currentRectF=%s"
                + " resetCurrentRectHeight=%f", currentRectF, resetCurrentRectHeight);
        Logger.info(TAG, dumpStr);
        return currentRectF;
    }

    /**
     * Returns true when it has already handled the return, so the caller skips the icon animation.
     * Checks in order: launcher's own task goes to the screen centre; a loading launcher returns
     * without animation; an off-screen or interrupted continued gesture in background-app state
     * goes to the last new task; widget apps or a hiboard start go to the centre; a split-screen
     * move returns without animation. Assumes a non-null launcher.
     */
    private boolean isReturnHomeToScreenCenter(RectF currentRectF) {
        // launcher self
        if (mRunningTask != null && mRunningTask.baseActivity != null
                && "com.huawei.android.launcher".equals(mRunningTask.baseActivity.getPackageName())) {
            Logger.warn(TAG, "launcher self do not show app exit animation");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }

        Launcher launcher = Launcher.getLauncher();
        // Either the workspace or the model loader still working counts as loading.
        boolean isLauncherLoading = launcher.isWorkspaceLoading() || launcher.getModel().isLoaderTaskRunning();
        if (isLauncherLoading) {
            returnHomeWithNoAnimation("workspace loading");
            return true;
        }
        mInteractionHandler.endShiftAnim();
        ExitAppAnimationManager.getInstance().setIsHomePressed(true);
        // Off screen means the left edge is past the right screen edge or the right edge is past
        // the left one.
        boolean needReturnHomeDirectly = currentRectF.left > mScreenWidth || currentRectF.right < 0 || mSwipeSharedState.getIsRecentsAnimationInterrupted();
        // All three must hold: off screen or interrupted, continued gesture, and background-app
        // state.
        if (needReturnHomeDirectly && mSwipeSharedState.isGestureBeContinued() && RecentsAnimUtils.isBackGroundAppState()) {
            returnHomeForLastNewTask(currentRectF);
            return true;
        }
        // A widget app or a hiboard start goes straight to the centre animation.
        if (ExitAppAnimationManager.getInstance().isExitAppEqualsCurrentWidgetApp() || mIsFromHiboard) {
            Logger.warn(TAG, "returnHomeWithAnimation widgetActivity or from hiboard");
            returnHomeToScreenCenter(currentRectF);
            return true;
        }
        // Returns home without animation when the rect's top is above the screen.
        if (checkSplitScreenMove(currentRectF)) {
            returnHomeWithNoAnimation("splite screen");
            return true;
        }
        return false;
    }

    /**
     * Immediate return home: returnHome(0), OscarWindowMgr set to gone, snapshot removed without
     * fade, end notice sent. Requires a handler.
     */
    private void returnHomeWithNoAnimation(String reason) {
        Logger.warn(TAG, "returnHomeWithAnimation, for:" + reason);
        mInteractionHandler.returnHome(0);

        if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
            OscarWindowMgr.getInstance().setUpGone();
        }
        mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
        mInteractionHandler.returnHomeAnimationEnd();
    }

    private void returnHomeToScreenCenter(RectF currentRectF) {
        returnHomeWindowAnim(currentRectF, getWindowImageView(0, false));
    }

    /**
     * Animates to a centred rect of the same size after loading the last new task's thumbnail into
     * the view and clearing exit info. On a 1080×2400 screen a 540×1200 rect ends at (270, 600,
     * 810, 1800).
     */
    private void returnHomeForLastNewTask(RectF currentRectF) {
        View winImageView = getWindowImageView(0, false);
        updateWinSnapshotBitmap(winImageView);
        // Half the free space on each axis, so the rect is centred.
        float endX = (mScreenWidth - currentRectF.width()) / 2.0f;
        float endY = (mScreenHeight - currentRectF.height()) / 2.0f;
        Logger.warn(TAG, String.format(Locale.ENGLISH, "returnHomeWithAnimation, for last new task. winView=%s",
                winImageView));
        AppSwitchUtil.clearExitInfo();
        returnHomeWindowAnim(new RectF(endX, endY, endX + currentRectF.width(), endY + currentRectF.height()),
                winImageView);
    }

    /**
     * Icon animation. Sets the icon size first. Without capsule support it requires the window
     * icon bitmap, or starts the fallback and stops. The end rect is the snapshot target when a
     * window view exists, else the icon rect. A null animation returns home immediately with
     * cancel and start-home. The listener duration is 1.4 × the handler's duration, so 400 ms
     * gives 560 ms.
     */
    private void checkAndDoWindowAnimation(ExitAnimationInfo info, RectF currentRectF, Launcher launcher) {
        if (mInteractionHandler == null) {
            return;
        }
        View view = info.getView();
        setIconSizeIfNeed(view);
        // The capsule path skips the icon bitmap check.
        if (!ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()
                && !checkWinImageViewAvailable(currentRectF, info, view)) {
            return;
        }

        RectF winImageRectF = mInteractionHandler.getWinSnapshotToRectF(info);
        RectF toRectF = mInteractionHandler.getToRectF(info, 0);
        mInteractionHandler.setIconToRectF(toRectF);
        View viewForWindowsAnim = getViewForWindowsAnim(info);
        // The icon rect is used only when no animation view exists.
        RectF endRectF = viewForWindowsAnim == null ? toRectF : winImageRectF;
        AnimatorSet windowReturnHomeAnim = buildWindowAnim(viewForWindowsAnim, currentRectF, endRectF);
        if (windowReturnHomeAnim == null) {
            Logger.warn(TAG, "returnHomeWithAnimation,windowReturnHomeAnim is null.");
            mInteractionHandler.returnHome(0);
            recentsAnimationCancel(true);
            cleanWindowSnapshot();
            return;
        }
        // Stored for handleClear and processForReturnHomeAnimEnd.
        mWindowReturnHomeAnim = windowReturnHomeAnim;
        Utilities.startEAS(4416);
        // set EndListener to do things after windowReturnHomeAnim
        long returnHomeAnimDuration = (long) (mInteractionHandler.getReturnHomeAnimDuration() * 1.4f);
        // The listeners are added before the start below, so onAnimationStart is seen.
        addListenerOnWindowReturnAnim(launcher, windowReturnHomeAnim, returnHomeAnimDuration);

        // start windowReturnHomeAnimator
        processReturnHomeAnim(windowReturnHomeAnim);
    }

    /**
     * Two listeners: the duration-aware LauncherAnimatorListenerAdapter with a null completion
     * callback, and a tracing one whose end clears the launch app name and runs
     * processForReturnHomeAnimEnd.
     */
    private void addListenerOnWindowReturnAnim(Launcher launcher, AnimatorSet windowReturnHomeAnim,
            long returnHomeAnimDuration) {
        LauncherAnimatorListenerAdapter returnHomeAnimationListener = getReturnHomeAnimationListener(launcher,
                null, returnHomeAnimDuration);

        windowReturnHomeAnim.addListener(returnHomeAnimationListener);
        windowReturnHomeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                beginTraceForBeta("windowReturnHomeAnim");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                endTraceForBeta();
                Logger.info(TAG, "checkAndDoWindowAnimation onAnimationEnd");
                if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                    HwSpringAnimationUtils.getInstance().setLaunchAppName(null);
                }
                processForReturnHomeAnimEnd();
            }
        });
    }

    /**
     * With spring animations, saves the animation and a back-finish task with
     * HwSpringAnimationManager. If the launcher is not visible and the event is APP_BACK_EVENT,
     * the start waits for the window-visible callback. Otherwise the animation starts now.
     */
    private void processReturnHomeAnim(AnimatorSet windowReturnHomeAnim) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.getInstance().saveBackHomeAnimation(windowReturnHomeAnim);

            TaskWrapper task = new TaskWrapper(this::doBackFinishRunnable,
                    "OtherActivityInputConsumer.processReturnHomeAnim");
            HwSpringAnimationManager.getInstance().saveBackHomeAnimRunnable(task);
            Launcher launcher = Launcher.getLauncher();
            String msg = "hwspringAnimation processReturnHomeAnim isVisible:" + !launcher.isLauncherVisible()
                    + " event:" + HwSpringAnimationManager.getInstance().getAnimationEvent();
            Logger.info(TAG, msg);
            // The log above prints the negated visibility; this check uses it too.
            boolean isLauncherNotVisible = !launcher.isLauncherVisible()
                    && HwSpringAnimationManager.getInstance().getAnimationEvent()
                    == HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT;
            if (isLauncherNotVisible) {
                Logger.info(TAG, "hwSpringAnimation launcher is not ready, startReturnHomeAnim when window "
                + "visible");
                launcher.addOnWindowVisibleCallback(() -> returnHomeAnimationStart(windowReturnHomeAnim));
                return;
            }
        }
        windowReturnHomeAnim.start();
    }

    /**
     * Saved as a task for the spring manager: sets the resume-last-task state if a handler exists,
     * then finishes the gesture.
     */
    private void doBackFinishRunnable() {
        if (mInteractionHandler != null) {
            mInteractionHandler.setStateOnUiThread(MultiStateCallback.STATE_RESUME_LAST_TASK);
        }
        onInteractionGestureFinished();
    }

    private void returnHomeAnimationStart(AnimatorSet windowReturnHomeAnim) {
        Logger.info(TAG, "returnHomeAnimationStart\uff0c windowReturnHomeAnim\uff1a" + windowReturnHomeAnim);
        if (windowReturnHomeAnim != null) {
            windowReturnHomeAnim.start();
        }
    }

    /**
     * BubbleTextView sets the icon size; CardFolderIcon sets its preview item width and marks the
     * card-folder scene. Other views leave the size unchanged. Requires a handler for non-null
     * views.
     */
    private void setIconSizeIfNeed(View windowImageView) {
        if (windowImageView == null) {
            return;
        }
        if (windowImageView instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) windowImageView;
            mInteractionHandler.setIconSize(bubbleTextView.getIconSize());
        } else if (windowImageView instanceof CardFolderIcon) {
            CardFolderIcon folderIcon = (CardFolderIcon) windowImageView;
            mInteractionHandler.setIconSize(folderIcon.getPreViewItemWidth());
            mInteractionHandler.setIsCardFolderIconScene(true);
        }
    }

    /**
     * −1 means the width is unknown. It uses the shortcut's cached width, or asks the handler and
     * caches the answer on the shortcut, then gets or creates the animation view.
     */
    private View getViewForWindowsAnim(ExitAnimationInfo animationInfo) {
        int hyalineWidth = -1;
        if (animationInfo.getShortcut() != null) {
            hyalineWidth = animationInfo.getShortcut().getIconHyalineWidth();
        }
        // Asked only when the shortcut had no width or there is no shortcut.
        if (hyalineWidth == -1) {
            hyalineWidth = mInteractionHandler.getIconHyalineWidth(animationInfo);
            if (animationInfo.getShortcut() != null) {
                animationInfo.getShortcut().setIconHyalineWidth(hyalineWidth);
            }
        }
        return getWindowImageView(hyalineWidth, true);
    }

    /**
     * Float or split hot zones use "back_recent" with false and take precedence over the capsule.
     * A capsule with info builds a RoundImageView sized from the capsule, with its bitmap and the
     * capsule destination as target. Otherwise the default is "return_home" with true.
     */
    private AnimatorSet buildWindowAnim(View viewForWindowsAnim, RectF currentRectF, RectF endRectF) {
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        AnimatorSet animatorSet;
        // Float and split hot zones build the same animation.
        if (OscarWindowMgr.getInstance().getState() == OscarWindowState.IN_FLOAT_HOT) {
            animatorSet = mInteractionHandler.createWindowAnimationToHome(viewForWindowsAnim, currentRectF, endRectF,
                    false, "back_recent");
        } else if (OscarWindowMgr.getInstance().getState() == OscarWindowState.IN_SPILT_HOT) {
            animatorSet = mInteractionHandler.createWindowAnimationToHome(viewForWindowsAnim, currentRectF, endRectF,
                    false, "back_recent");
        } else if (exitAppAnimationManager.isSupportExitToCapsuleAnim()
                && exitAppAnimationManager.getCapsuleInfo() != null) {
            // Width and height are truncated to int for the view.
            CapsuleInfoWrapper capsuleInfo = exitAppAnimationManager.getCapsuleInfo();
            int ratio = capsuleInfo.getIconHyalineWidth();
            int width = (int) capsuleInfo.getWidth();
            int height = (int) capsuleInfo.getHeight();
            RoundImageView roundImageView = new RoundImageView(Launcher.getLauncher().getBaseContext(),
                    ratio, width, height, true);
            roundImageView.setScreenSize(mScreenWidth, mScreenHeight);
            RectF tempRectF = exitAppAnimationManager.getCapsuleDestination();
            roundImageView.setIconBitmap(capsuleInfo.getCapsuleBitmap());
            animatorSet = mInteractionHandler.createWindowAnimationToHome(roundImageView, currentRectF,
                    tempRectF, true, "return_home");
        } else {
            animatorSet = mInteractionHandler.createWindowAnimationToHome(viewForWindowsAnim,
                    currentRectF, endRectF, true, "return_home");
        }
        return animatorSet;
    }

    /**
     * Returns true when the handler could set the icon bitmap. Otherwise it starts the fallback
     * centre animation and returns false. A card folder gets a target sized from its preview item
     * width and a newly created view.
     */
    private boolean checkWinImageViewAvailable(RectF currentRectF, ExitAnimationInfo animationInfo, View windowImageView) {
        if (mInteractionHandler == null) {
            return false;
        }
        // A null result means no window view could take the icon bitmap.
        if (mInteractionHandler.setWinImageViewIconBitmap(animationInfo) == null) {
            Logger.warn(TAG, "returnHomeWithAnimation, winImageView is null");
            CardFolderIcon folderIcon;
            if (windowImageView instanceof CardFolderIcon) {
                folderIcon = (CardFolderIcon) windowImageView;
                RectF toRectF = mInteractionHandler.getToRectF(animationInfo,
                        folderIcon.getPreViewItemWidth());
                returnHomeWindowAnim(currentRectF, getWindowImageView(0, true), toRectF);
            } else {
                returnHomeWindowAnim(currentRectF, getWindowImageView(0, false));
            }
            return false;
        }
        return true;
    }

    /**
     * Listener for the icon return-home animation. Start: jank scene 58 begins, the handler is
     * told, the back-home flag is set, hiboard reconnects with false, returnHome(0, true) runs,
     * snapshot mode without a thumbnail falls back to the window animation, a missing snapshot
     * view is created, magic-window rotation status is set and OscarWindowMgr is hidden. End: the
     * handler is told, then jank scene 58 ends.
     */
    private LauncherAnimatorListenerAdapter getReturnHomeAnimationListener(final Launcher launcher,
            LauncherAnimatorListenerAdapter.AnimationCompleteCallBack callBack, final long returnHomeAnimDuration) {
        return new LauncherAnimatorListenerAdapter(callBack, returnHomeAnimDuration) {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "returnHomeWithAnimation.onAnimationEnd");
                if (mInteractionHandler != null) {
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
                LauncherAnimUtils.setBackHomeAnimationStatus(true);
                boolean reconnectIfNeed = false;
                HiBoardClientManager.getInstance().reconnectIfNeed(reconnectIfNeed);
                super.onAnimationStart(animation);
                if (mInteractionHandler == null) {
                    return;
                }
                // Steps below need a handler, so the method returns above when it is missing.
                mInteractionHandler.returnHome(0, true);
                // fall back to the window animation when no thumbnail was got.
                if (mIsEmuiRounderSolution && !mIsGetThumbnailSuccess) {
                    mInteractionHandler.setIsNeedWindowAnim(true);
                    mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
                }

                if (getWindowImageView() == null) {
                    // create the window snapshot view if it is missing.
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

    /**
     * Runs on animation end. It drops the snapshot, notifies the handler, clears flags, resets the
     * parallel manager, and strips and forgets the stored animation so handleClear does not touch
     * it. Requires a handler.
     */
    private void processForReturnHomeAnimEnd() {
        cleanWindowSnapshot();
        mInteractionHandler.returnHomeAnimationEnd();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        LauncherAnimUtils.setIsLandscapeBackHomeAnimDoing(false);
        ReturnHomeParallelManager.getInstance().reset();
        // Listeners are stripped only from the stored animation; other animations built here keep
        // theirs.
        if (mWindowReturnHomeAnim != null) {
            Logger.info(TAG, "processForReturnHomeAnimEnd, remove WindowReturnHomeAnim listeners");
            mWindowReturnHomeAnim.removeAllListeners();
            mWindowReturnHomeAnim = null;
        }
    }

    /**
     * Builds the bundle for the app-switch provider. The package comes from the base intent's
     * component, else from the base activity. With no component, or no running task or top
     * activity, it returns an empty bundle without calling the provider. userId comes from the
     * last resumed activity's uid, or 0. Split-screen keys are added, then the provider is called
     * with isHomeReturn.
     */
    private Bundle prepareAppSwitch(boolean isHomeReturn) {
        ComponentName originalComponentName = null;
        if (mRunningTask != null && mRunningTask.topActivity != null) {
            if (mRunningTask.baseIntent != null) {
                originalComponentName = mRunningTask.baseIntent.getComponent();
            }
            // fall back to the base activity
            if (originalComponentName == null) {
                originalComponentName = mRunningTask.baseActivity;
            }
            if (originalComponentName == null) {
                Logger.warn(TAG, "prepareAppSwitch componentName is null");
                return new Bundle();
            }
            // For this top package, the task label, or an empty string, is passed to
            // HslAppManager.
            if ("com.huawei.hsl".equals(mRunningTask.topActivity.getPackageName())) {
                String exitLinuxAppLabel = "";
                if (mRunningTask.taskDescription != null) {
                    exitLinuxAppLabel = mRunningTask.taskDescription.getLabel();
                }
                HslAppManager.setExitLinuxAppLabel(exitLinuxAppLabel);
            }

            Bundle bundle = new Bundle();
            bundle.putString("package", originalComponentName.getPackageName());
            bundle.putString("topPackage", mRunningTask.topActivity.getPackageName());
            bundle.putString("topActivity", mRunningTask.topActivity.getClassName());

            // The user id falls back to 0 when there is no last resumed activity.
            ActivityInfo activityInfo = ActivityManagerEx.getLastResumedActivity();
            int userId = activityInfo != null ? UserHandleEx.getUserId(activityInfo.applicationInfo.uid) : 0;
            bundle.putInt("userId", userId);

            // Adds primary and secondary package and user keys for split windows.
            setMultiWindowsInfo(bundle);

            ProviderCallUtils.prepareAppSwitch(bundle, false, isHomeReturn);
            return bundle;
        } else {
            Logger.warn(TAG, "prepareAppSwitch mRunningTask is null or topActivity is null");
            return new Bundle();
        }
    }

    /**
     * Window mode 100 writes the primary keys and 101 the secondary keys. A missing base activity
     * gives an empty package, and a later matching entry overwrites an earlier one.
     */
    private void setMultiWindowsInfo(Bundle bundle) {
        if (null == mRunningTasks) {
            Logger.warn(TAG, "the RunningTask is null");
            return;
        }
        for (ActivityManagerWrapperEx.RunningTaskInfo taskInfo : mRunningTasks) {
            if (null == taskInfo) {
                continue;
            }
            // Null entries are skipped above; other window modes add nothing.
            if (taskInfo.windowMode == 100) {
                ComponentName name = taskInfo.baseActivity;
                bundle.putString("prim_package_name", name != null ? name.getPackageName() : "");
                bundle.putInt("prim_user_id", taskInfo.userId);
            }
            if (taskInfo.windowMode == 101) {
                ComponentName name = taskInfo.baseActivity;
                bundle.putString("sec_package_name", name != null ? name.getPackageName() : "");
                bundle.putInt("sec_user_id", taskInfo.userId);
            }
        }
    }

    /**
     * Recentres horizontally for fresh gestures, when the launcher is in BACKGROUND_APP with a
     * RecentsView and an edge case holds. Edge cases: off screen with |left| at least the task
     * width and the swipe at most the task width; moving right with left below 0; or moving left
     * with left above 0 and right past the screen width. The new left is (W − w) / 2: W = 1080 and
     * w = 540 give 270. Only x changes.
     */
    private void updateCurrentRectF(RectF currentRectF) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || mSwipeSharedState.isGestureBeContinued()) {
            return;
        }

        // Off screen means the left edge is at or past the screen width, or the right edge is at
        // or before 0.
        boolean isCurrentRectFOffScreen = Float.compare(currentRectF.left, mScreenWidth) >= 0
                || Float.compare(currentRectF.right, 0f) <= 0;
        ClipAnimationHelper.TransformParams transformParams = mInteractionHandler.getTransformParams();
        if (isCurrentRectFOffScreen) {
            String logInfo = String.format(Locale.ENGLISH, "updateCurrentRectF currentRectF=%s offsetX=%f",
                    currentRectF, transformParams.getOffsetX());
            Logger.info(TAG, logInfo);
        }
        float velocityX = mInteractionHandler.getTransSpeedX();
        float displaceX = mLastPos.x - mDownPos.x;
        // Both the rect and the swipe are compared with the task width.
        boolean isEdge = Float.compare(Math.abs(currentRectF.left), LayoutUtils.getTaskWidth()) >= 0
                && Float.compare(Math.abs(displaceX), LayoutUtils.getTaskWidth()) <= 0
                && isCurrentRectFOffScreen;
        boolean isRightEdge = Float.compare(velocityX, 0.0f) > 0 && Float.compare(displaceX, 0.0f) > 0
                && Float.compare(currentRectF.left, 0.0f) < 0;
        boolean isLeftEdge = Float.compare(velocityX, 0.0f) < 0 && Float.compare(displaceX, 0.0f) < 0
                && Float.compare(currentRectF.left, 0.0f) > 0
                && Float.compare(currentRectF.right, mScreenWidth) > 0;
        boolean shouldUpdate = isEdge || isRightEdge || isLeftEdge;
        // Any missing condition leaves the rect unchanged.
        if (!launcher.isInState(LauncherState.BACKGROUND_APP) || !(launcher.getRecentOverviewPanel()
                instanceof RecentsView) || !shouldUpdate) {
            return;
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        float offset = recentsView.getScrollOffset(true);
        // Half the free width, so the rect ends up centred.
        float newLeft = (mScreenWidth - currentRectF.width()) / 2.0f;
        String format = String.format(Locale.ENGLISH, "updateCurrentRectF offset=%f runIndex=%d"
                + " curPage=%d newLeft=%f swipeDistanceX=%f", offset, recentsView.getRunningTaskIndex(),
                recentsView.getCurrentPage(), newLeft, displaceX);
        Logger.info(TAG, format);
        currentRectF.offset(newLeft - currentRectF.left, 0);
    }

    /**
     * Loads the last new task's primary thumbnail into the RoundImageView as a new RGB_565 bitmap,
     * makes the view opaque and hides recents. Any missing piece along the way returns with
     * nothing changed.
     */
    private void updateWinSnapshotBitmap(View winImageView) {
        if (!(winImageView instanceof RoundImageView)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(launcher.getRecentOverviewPanel() instanceof RecentsView)) {
            return;
        }
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        TaskView lastTaskView = recentsView.getTaskView(LauncherAnimUtils.getLastNewTaskId());
        if (lastTaskView == null || lastTaskView.isMultiWindows() || lastTaskView.getThumbnail() == null
                || lastTaskView.getThumbnail().getPrimaryThumbData() == null) {
            return;
        }
        Bitmap bitmap = lastTaskView.getThumbnail().getPrimaryThumbData().thumbnail;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // A recycled or failed copy stops here, leaving the view as it was.
        bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Logger.info(TAG, "updateWinSnapshotBitmap");
        List<ClipImageInfo> clipImageInfos = new CopyOnWriteArrayList<>();
        clipImageInfos.add(new ClipImageInfo(bitmap));
        RoundImageView roundImageView = (RoundImageView) winImageView;
        roundImageView.setClipImageInfoList(clipImageInfos);
        roundImageView.setAlpha(1);
        recentsView.setVisibility(View.INVISIBLE);
    }

    /**
     * && binds tighter than ||, so this is top < 0 || (left < 0 && isSplitMode()). With
     * isSplitMode() returning false, only a negative top returns true.
     */
    private boolean checkSplitScreenMove(RectF currentRectF) {
        if (currentRectF == null) {
            return false;
        }

        return currentRectF.top < 0 || currentRectF.left < 0 && isSplitMode();
    }

    private boolean isSplitMode() {
        return false;
    }

    /**
     * Uses the handler's default target rect.
     */
    private void returnHomeWindowAnim(RectF currentRectF, View winImageView) {
        returnHomeWindowAnim(currentRectF, winImageView, mInteractionHandler.getDefaultToRectF());
    }

    /**
     * Screen-centre animation. With spring animations on, records the target. The soft-light flag
     * decides whether recents stays visible. A null animation returns home immediately. Start:
     * trace, clear blur, set flags, set magic-window rotation status, returnHome(0), hide
     * OscarWindowMgr. End: remove the snapshot without fade, send the end notice, clear the flags.
     */
    private void returnHomeWindowAnim(RectF currentRectF, View winImageView, RectF toRectF) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationUtils.getInstance().setScreenCenterTo(toRectF);
        }
        // The soft-light animation keeps recents visible during this animation.
        boolean isRecentViewVisible = LauncherAnimUtils.isSupportSoftLightAnim();
        AnimatorSet windowReturnHomeAnim = mInteractionHandler.getWindowReturnHomeAnimatorWithToRect(currentRectF,
                winImageView, toRectF, isRecentViewVisible);
        if (windowReturnHomeAnim == null) {
            Logger.warn(TAG, " returnHomeWindowAnim is null");
            mInteractionHandler.returnHome(0);
            mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
            mInteractionHandler.returnHomeAnimationEnd();
            return;
        }

        // The listener is added before start so onAnimationStart runs.
        windowReturnHomeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "returnHomeWindowAnim.onAnimationEnd");
                mInteractionHandler.cleanWinSnapshotWithAnim(0.0f);
                mInteractionHandler.returnHomeAnimationEnd();
                LauncherAnimUtils.setBackHomeAnimationStatus(false);
                LauncherAnimUtils.setIsLandscapeBackHomeAnimDoing(false);
                endTraceForBeta();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                beginTraceForBeta("homeCenterGestureAnim");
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
        });
        windowReturnHomeAnim.start();
    }

    /**
     * Does nothing without a handler. Pilfering makes the system cancel the touch stream for the
     * other windows receiving it; then the handler's gesture starts.
     */
    private void notifyGestureStarted() {
        if (mInteractionHandler == null) {
            return;
        }
        // Pointers are pilfered only when an input monitor was supplied.
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.pilferPointers();
        }
        mInteractionHandler.onGestureStarted();
    }

    /**
     * Creates the handler for a new gesture. Tasks are loaded first. The gesture continues the
     * previous one when an active listener set exists. In that case it joins that set, applies the
     * shared recents state and starts the gesture at once, since the slop already counts as
     * passed. Otherwise it registers the launcher start-failure callback, makes a new listener
     * set, adds the cancel listener for window mode 103 or magic or multi windows, and starts the
     * recents activity.
     */
    private void startTouchTrackingForWindowAnimation(long touchTimeMs) {
        // Called with null before the handler is built, so task data loading starts early.
        mRecentsModel.getTasks(null);
        RecentsAnimationListenerSet listenerSet = mSwipeSharedState.getActiveListener();
        // A non-null active set means the previous gesture's recents animation is still running.
        boolean continuingLastGesture = listenerSet != null;

        WindowTransformSwipeHandler interactionHandler = new WindowTransformSwipeHandler(mRunningTask,
                OtherActivityInputConsumer.this, touchTimeMs, mOverviewComponentObserver,
                continuingLastGesture, mInputConsumer, mIsEmuiRounderSolution);

        interactionHandler.setRunningTasks(mRunningTasks);
        interactionHandler.setGestureEndCallback(() -> OtherActivityInputConsumer.this.onInteractionGestureFinished());
        mInteractionHandler = interactionHandler;
        mIsGestureFinished = false;
        mIsExistSingleHandCallBack = false;
        mMotionPauseDetector.setOnMotionPauseListener(interactionHandler::onMotionPauseChanged);
        setSingleHandListener();

        // Init after mInteractionHandler set
        interactionHandler.initWhenReady();
        initWindowTransformSwipeObserver();

        String format = String.format(Locale.ENGLISH, "startTouchTrackingForWindowAnimation, listenerSet=%s",
                listenerSet);
        Logger.info(TAG, format);

        if (continuingLastGesture) {
            // If the previous gesture is still running, continue to use the existing remote animation
            // target
            listenerSet.addListener(interactionHandler);
            mSwipeSharedState.applyActiveRecentsAnimationState(interactionHandler);
            notifyGestureStarted();
        } else {
            // Only a fresh recents animation registers the start-failure callback.
            interactionHandler.setCancelRecentsAnimCallBack(this::cancelRecentsAnimCallBack);
            listenerSet = mSwipeSharedState.newRecentsAnimationListenerSet();
            listenerSet.addListener(interactionHandler);
            int runningTaskWindowMode = MultiWindow.getRunningTaskWindowMode(mRunningTask);
            // Only these window types need the deferred drag layer runnable that
            // finishTouchTracking may set.
            if (runningTaskWindowMode == 103 || mIsMagicWindow || mIsMultiWindows) {
                startListenRecentsAnimationCancel(listenerSet);
            }
            startRecentActivity(listenerSet);
        }
    }

    /**
     * With the spring switch on, it clears any saved start. If the icon open animation is not
     * remote yet, it saves the start for later and returns. Otherwise it clears the icon flag and
     * starts the recents activity now.
     */
    private void startRecentActivity(RecentsAnimationListenerSet listenerSet) {
        if (HwSpringAnimationManager.getIsSwitchOpen()) {
            HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
            manager.saveStartRecentRunnable(null);
            // defer starting recents while the icon open animation is not remote yet
            if (!manager.isAlreadyRemote() && manager.isIconOpenAnim()) {
                // The icon flag is cleared on both branches, so the deferral applies once.
                manager.setIsIconOpenAnim(false);
                Logger.info(TAG, "hwSpringAnimation anim not remote, save startRecentsActivityAsync");
                manager.saveStartRecentRunnable(() -> TouchInterationManager.startRecentsActivityAsync(
                        mOverviewComponentObserver.getOverviewIntent(), listenerSet));
                return;
            }
            manager.setIsIconOpenAnim(false);
        }
        TouchInterationManager.startRecentsActivityAsync(mOverviewComponentObserver.getOverviewIntent(), listenerSet);
    }

    /**
     * A new listener is created each time tracking starts; SingleHandAnimCallBack calls come back
     * to this consumer.
     */
    private OtherActivityPauseListener mLazyPauseListener;

    /**
     * Needs an active application instance. The listener starts in direct mode and is registered
     * with the single-hand detector.
     */
    private void setSingleHandListener() {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application != null) {
            mLazyPauseListener = new OtherActivityPauseListener(application);
            mLazyPauseListener.setAnimCallBack(this);
            mLazyPauseListener.setGoSingleHandDirectly(true);
            MotionSingleHandDetector.getInstance().setSingleHandPauseListener(mLazyPauseListener, application);
        }
    }

    /**
     * Only the cancel callback matters: it runs the pending drag-layer runnable once and then
     * forgets it.
     */
    private void startListenRecentsAnimationCancel(RecentsAnimationListenerSet listenerSet) {
        listenerSet.addListener(new RemoteAnimationTargetSet.SwipeAnimationListener() {
            @Override
            public void onRecentsAnimationStart(RemoteAnimationTargetSet targets) {
            }

            @Override
            public void onRecentsAnimationCanceled() {
                if (mSetDragLayerVisibilityRunnable != null) {
                    mSetDragLayerVisibilityRunnable.run();
                    mSetDragLayerVisibilityRunnable = null;
                }
            }
        });
    }

    /**
     * Called by the handler when the recents animation is cancelled. From then on, NEW_TASK
     * targets become LAST_TASK for this consumer.
     */
    public void cancelRecentsAnimCallBack() {
        isLauncherStartSuccess = false;
    }

    /**
     * Requires magic windows to be enabled, a thumbnail in mode 103 and a task in mode 100.
     */
    private boolean isAddingMagicWinTaskToTop(int thumbnailWindowMode, int taskWindowMode) {
        return MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE && thumbnailWindowMode == 103
                && taskWindowMode == 100;
    }

    /**
     * Called when input moves to another consumer. It always clears the last new task id, pending
     * runnables, the deferred drag-layer runnable and state animations. With a handler: it returns
     * early during a multi-window task change, and an unfinished gesture detaches and hands off
     * the shared state. The reset-for-launch flag is set in every case that reaches the end.
     */
    @Override
    public void onConsumerAboutToBeSwitched() {
        LauncherAnimUtils.setLastNewTaskId(-1);
        removeRecentAnimationRunnable();
        mSetDragLayerVisibilityRunnable = null;
        RecentsAnimUtils.endAllStateElementAnim();
        if (mInteractionHandler == null) {
            return;
        }
        // Returns before the hand-off, so the handler keeps its listener during the change.
        if (isMultiWinNewTaskChanging()) {
            Logger.info(TAG, "multi window task is changing.");
            return;
        }
        // A finished gesture has already detached, so only unfinished ones hand off.
        if (!mIsGestureFinished) {
            removeListener();
            mInteractionHandler.onConsumerAboutToBeSwitched(mSwipeSharedState);
        }
        mInteractionHandler.setIsShouldResetStateForLaunchTask();
    }

    /**
     * True only when the window moved past the slop, the gesture is unfinished and no return-home
     * animation is pending.
     */
    @Override
    public boolean useSharedSwipeState() {
        return mInteractionHandler != null && !mInteractionHandler.isReturnHomeAnimPending()
                && mIsPassedWindowMoveSlop && !mIsGestureFinished;
    }

    /**
     * Finishes a gesture: report, detach the listener, recycle, restore orientation, hand back
     * through the callback, mark finished. The flag is set after the callback, so the callback
     * still sees an unfinished gesture.
     */
    private void onInteractionGestureFinished() {
        Logger.info(TAG, "onInteractionGestureFinished");
        reportGesture();
        removeListener();
        recycleWhenFinishTouch();
        restoreOrientationIfNeed();
        mOnCompleteCallback.accept(this);
        mIsGestureFinished = true;
    }

    private void reportGesture() {
        TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(false);
        if (Launcher.getLauncher() != null) {
            TouchInterationManager.getGestureReporter().reportGesture(Launcher.getLauncher());
        }
    }

    /**
     * Detaches the handler from the active set; does nothing when there is none.
     */
    private void removeListener() {
        RecentsAnimationListenerSet listenerSet = mSwipeSharedState.getActiveListener();
        if (listenerSet != null) {
            listenerSet.removeListener(mInteractionHandler);
        }
    }

    /**
     * Set by the overview detector; gates further detector calls in onMotionEvent.
     */
    @Override
    public void onEnterOverviewChanged(boolean isGotoOverState) {
        mIsGotoOverState = isGotoOverState;
    }

    /**
     * Uses the no-argument getter, not the active pointer id. Capped at the maximum fling
     * velocity, and 0 once the tracker is released.
     */
    @Override
    public float getVelocityX() {
        if (mVelocityTracker != null) {
            int maxVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
            mVelocityTracker.computeCurrentVelocity(1000, maxVelocity);
            return mVelocityTracker.getXVelocity();
        }
        return 0.0f;
    }

    /**
     * Same rules as getVelocityX, for the vertical axis.
     */
    public float getVelocityY() {
        if (mVelocityTracker != null) {
            int maxVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
            mVelocityTracker.computeCurrentVelocity(1000, maxVelocity);
            return mVelocityTracker.getYVelocity();
        }
        return 0.0f;
    }

    /**
     * −1 without a handler.
     */
    public int getFinishingRecentsAnimationForNewTaskId() {
        return mInteractionHandler != null ? mInteractionHandler.getFinishingRecentsAnimationForNewTaskId() : -1;
    }

    /**
     * 判断是否双窗口切换
     *
     * @return true: 双窗口窗口切换
     */
    public boolean isMultiWinNewTaskChanging() {
        return mInteractionHandler != null && mInteractionHandler.isMultiWindowsForNewTaskId()
                && LauncherAnimUtils.isNewTaskChanging();
    }

    /**
     * Records when the single-hand animation ended, for delay reporting. For the folder package
     * checked here it tells the launcher not to close folders in lazy mode; this assumes a
     * launcher exists. The wallpaper animation is restored.
     */
    @Override
    public void singleHandAnimEnd() {
        isSingleHandAnimDone = true;
        mSingleAnimEndTime = System.currentTimeMillis();
        // Only this base package changes the launcher flag.
        if (mRunningTask != null && mRunningTask.baseActivity != null
                && "com.huawei.hifolder".equals(mRunningTask.baseActivity.getPackageName())) {
            Launcher.getLauncher().setNeedCloseFolderWhenGoingLazyMode(false);
        }
        HwWallpaperAnimation.restoreWallpaperAnimation();
    }

    /**
     * Without animation, only switches the lazy listener to direct mode; otherwise moves the
     * window by progress.
     */
    @Override
    public void updateCurrentWindow(float progress, boolean setOperate) {
        if (mInteractionHandler == null) {
            Logger.err(TAG, "updateCurrentWindow mInteractionHandler is null");
            return;
        }
        if (mInteractionHandler.isGoLazyWithoutAnim()) {
            if (mLazyPauseListener != null) {
                mLazyPauseListener.setGoSingleHandDirectly(true);
            }
        } else {
            mInteractionHandler.updateWindow(progress, setOperate);
        }
    }

    /**
     * Acts when side is non-empty or the animation has finished, consuming the finished flag. The
     * delay is the time since singleHandAnimEnd, reported as 0 unless both horizontal switch and
     * quick switch are supported. It clears the drag layer background, reports, sends the gesture
     * back to the app as LAST_TASK, clears the single-hand flag and unregisters.
     */
    @Override
    public void onSingleHandChanged(String side) {
        String format = String.format(Locale.ENGLISH, "onSingleHandChanged:%s, isSingleHandAnimDone:%b", side,
                isSingleHandAnimDone);
        Logger.info(TAG, format);
        // An empty side with no finished animation means nothing to act on.
        if (!TextUtils.isEmpty(side) || isSingleHandAnimDone) {
            isSingleHandAnimDone = false;
        } else {
            return;
        }
        long delay = System.currentTimeMillis() - mSingleAnimEndTime;
        LauncherReporterUtils.setSingleHandSide(side, !RecentsAnimUtils.isSupportHorizontalSwitch()
                || !RecentsAnimUtils.isNeedQuickSwitch() ? 0L : delay);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            if (launcher.getDragLayer() != null) {
                launcher.getDragLayer().setBackgroundAlpha(0.0f);
            }
            if (mRunningTask != null && mRunningTask.baseActivity != null) {
                LauncherReporterUtils.reportSingleHandGesture(launcher, 1,
                        mRunningTask.baseActivity.getPackageName());
            }
        }
        // Single-hand mode always ends back in the app, as LAST_TASK.
        actionBackToApp();
        actionLastTask();
        LauncherAnimUtils.setIsSingleHandGestureDoing(false);
        SingleHandManager.getInstance().setCallBack(null);
    }

    /**
     * Chosen by the factory for the running task at construction; null when the factory offers
     * none.
     */
    private OtherActivityInputObserver mInputObserver;
    private void initOtherActivityInputObserver() {
        mInputObserver = OtherActivityInputObserverFactory.getInstance()
                .createOtherActivityGestureObserver(mRunningTask).orElse(null);
    }

    /**
     * Links the handler and RoundImageView with their observers both ways. This needs the
     * observer, both sub-observers and a RoundImageView window view.
     */
    private void initWindowTransformSwipeObserver() {
        if (mInputObserver == null || mInteractionHandler == null) {
            return;
        }
        WindowTransformSwipeHandlerObserver handlerObserver =
                mInputObserver.getWindowTransformSwipeHandlerObserver()
                        .orElse(null);
        RoundImageViewObserver roundImageViewObserver =
                mInputObserver.getRoundImageViewObserver().orElse(null);
        View view = getWindowImageView();
        // Any missing piece leaves the handler and view without observers.
        if (handlerObserver == null || roundImageViewObserver == null
                || !(view instanceof RoundImageView)) {
            Logger.info(TAG, "initWindowTransformSwipeObserver handlerObserver round image view maybe null");
            return;
        }
        mInteractionHandler.setWindowTransformSwipeHandlerObserver(handlerObserver);
        handlerObserver.setWindowTransformSwipeHandler(mInteractionHandler);
        RoundImageView roundImageView = (RoundImageView) view;
        roundImageView.setRoundImageViewObserver(roundImageViewObserver);
        roundImageViewObserver.setRoundImageView(roundImageView);
    }

    @Override
    public boolean isFromLauncherBottom() {
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Carries one event's displacement from the start point, its position, action and time.
     * mEventPointF is stored as given, and the move path passes mLastPos itself, so that instance
     * reflects later moves.
     */
    private static class EventInfo {
        private final PointF mDispPointF;
        private final PointF mEventPointF;
        private final int mAction;
        private final long mEventTime;

        /**
         * The displacement goes into a new PointF; the event point is kept by reference.
         */
        EventInfo(float dispX, float dispY, PointF eventPointF, int action, long eventTime) {
            mDispPointF = new PointF(dispX, dispY);
            mEventPointF = eventPointF;
            mAction = action;
            mEventTime = eventTime;
        }
    }
}
