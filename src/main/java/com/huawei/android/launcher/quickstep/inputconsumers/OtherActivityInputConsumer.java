/*
 * Tracks a touch gesture that starts over an app other than the launcher and turns it into a
 * window transform. On down it creates a WindowTransformSwipeHandler, starts or joins the recents
 * animation and, in snapshot mode, captures the task thumbnails. Each move is measured against the
 * down point and passed to the handler as displacement. On up or cancel it picks an end target
 * (home, recents, last task or new task) and hands the finish to the handler. The fields mState,
 * mShowTaskScale and the two slop flags carry the gesture's progress from the move path to the up
 * path. setParams must run before the first event, because the down path reads the shared swipe
 * state it supplies.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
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
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.android.systemui.shared.system.QuickStepContract;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppTransitionManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.QuickstepAppTransitionManagerImpl;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.oscarwindow.OscarWindowExUtils;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.quickstep.ClipImageInfo;
import com.huawei.android.launcher.quickstep.LowPerfAnimationContainer;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.OverviewComponentObserver;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.SwipeSharedState;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.anim.AnimConstants;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserver;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserverFactory;
import com.huawei.android.launcher.quickstep.customize.RoundImageViewObserver;
import com.huawei.android.launcher.quickstep.customize.WindowTransformSwipeHandlerObserver;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.dto.EventInfo;
import com.huawei.android.launcher.quickstep.enums.FlingMode;
import com.huawei.android.launcher.quickstep.enums.State;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.singlehand.MotionSingleHandDetector;
import com.huawei.android.launcher.quickstep.singlehand.OtherActivityPauseListener;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandAnimCallBack;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.CachedEventDispatcher;
import com.huawei.android.launcher.quickstep.util.EnterOverviewStateDetector;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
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
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Touch consumer for gestures started from an activity not belonging to the
 * Launcher.
 */
public class OtherActivityInputConsumer extends AbstractOtherActivityInputConsumer implements InputConsumer,
        RecentsView.OtherActivityCallback, EnterOverviewStateDetector.OnEnterOverviewListener,
        SingleHandAnimCallBack, SingleHandManager.SingleHandCallback {
    private static final String TAG = "OtherActivityInputConsumer";

    /**
     * Activity class names inside the launcher's own package. When one of these is on top,
     * isNeedStartHomeActivity launches the home activity instead of tracking the gesture.
     */
    private static final List<String> CLASS_LIST = new ArrayList<String>(1) {
        {
            add("com.huawei.android.launcher.splitscreen.SplitScreenAppActivity");
        }
    };

    // Minimum vertical velocity that keeps a return-home fling going.
    private static final double FLING_LANDSCAPE_VELOCITY = LayoutUtil.getDensityDpi(LauncherApplication
        .getActiveInstance()) * 1.5;
    /**
     * Supplies the overview intent used when the recents activity is started.
     */
    protected final OverviewComponentObserver mOverviewComponentObserver;
    protected InputConsumerController mInputConsumer;
    protected int mActivePointerId = -1;
    /**
     * Always false here, so the window animation starts on ACTION_DOWN. The deferred start in
     * actionFirstMove therefore never runs, and the pre-slop branch in
     * prepareInterruptAnimationAndSoftInput always runs.
     */
    private final boolean mIsDeferredDownTarget;
    /**
     * Kept for hideFreeFromWindow, which counts freeform windows among these tasks.
     */
    private final List<ActivityManagerWrapperEx.RunningTaskInfo> mVisibleTasks;
    private final RecentsModel mRecentsModel;
    private final EnterOverviewStateDetector mDetector;
    /**
     * Receives events from dispatchEventToRecent and forwards them to the recents view once a
     * consumer is bound after the window-move slop.
     */
    private final CachedEventDispatcher mRecentsViewDispatcher = new CachedEventDispatcher();
    private final float mTouchSlop;
    /**
     * The square of the slop, compared with DataProcessUtil.squaredHypot so the move path needs no
     * square root. With a 24 px slop this is 576, and a move of (15, -20) has a squared length of
     * 625 and passes.
     */
    private final float mSquaredTouchSlop;
    private InputMonitorCompat mInputMonitorCompat;
    private ISystemUiProxy mSysUiProxy;
    private Consumer<OtherActivityInputConsumer> mOnCompleteCallback;
    private Vibrator mVibrator;
    /**
     * Upward displacement below which doUpdateDisplacement keeps motion-pause detection disabled.
     */
    private float mMotionPauseMinDisplacement;
    /**
     * Vertical displacement at the moment the window started following the finger. It is never
     * above minus the slop, and it is subtracted from later displacements so that the window
     * starts from zero.
     */
    private float mStartDisplacement;
    /**
     * Horizontal displacement captured at the same moment, with no clamp applied.
     */
    private float mStartDisplacementEx;
    /**
     * Set by actionFirstMove. Once true, the move path no longer runs the diagonal slop test. It
     * starts true when setParams reports a continued gesture.
     */
    private boolean mIsPassedPilferInputSlop;
    /**
     * Gates displacement updates, the binding of the recents dispatcher, and whether
     * finishTouchTracking plays an end animation or resets the launcher.
     */
    private boolean mIsPassedWindowMoveSlop;
    /**
     * Limits the recents-disabled tip to one showing per gesture.
     */
    private boolean mIsAlreadyShowNaviDisabled;
    private boolean mIsDisableHorizontalSwipe;
    /**
     * Sticky. Once the home activity has been launched, isNeedStartHomeActivity returns true and
     * later events are dropped.
     */
    private boolean mIsStarted;
    private boolean mIsMultiWindows;
    private boolean mIsMagicWindow;
    /**
     * Set by onEnterOverviewChanged. Once true, onMotionEvent stops asking the detector, and
     * processMoveIfRecentEnable may show the task.
     */
    private boolean mIsGotoOverState;
    private boolean mIsFirstShow;
    /**
     * Height of the window rect's centre above the bottom edge, as a fraction of the screen height
     * (see getCentreY), recorded when the task view was first shown. A value of 0 means no show
     * has been recorded in this gesture.
     */
    private float mShowTaskScale = 0;
    /**
     * Finger y recorded together with mShowTaskScale. shouldHide uses it to measure how far the
     * finger has moved up since the show.
     */
    private float mShowTaskY = 0;
    /**
     * Makes doUpdateDisplacement register the single-hand callback only once per handler. It is
     * reset whenever a new handler is created.
     */
    private boolean mIsExistSingleHandCallBack = false;
    private boolean isSingleHandAnimDone = false;
    /**
     * Time of the last single-hand animation end, used to report an interval in
     * onSingleHandChanged.
     */
    private long mSingleAnimEndTime;
    /**
     * Moves from NONE to SHOW_TASK_MODE when the task view is shown, and to HIDE_TASK_MODE when it
     * is hidden or the finger lifts. It is reset to NONE on every down.
     */
    private State mState = State.NONE;
    /**
     * One-shot flag that lets the first move after a down send the animation-begin notice.
     */
    private boolean mIsWillFirstTpMove = false;
    private OtherActivityPauseListener mLazyPauseListener;
    /**
     * Cleared by cancelRecentsAnimCallBack. While false, a NEW_TASK end target falls back to
     * LAST_TASK.
     */
    private boolean isLauncherStartSuccess;
    private boolean mIsNeedQuickSwitch;
    private boolean mIsLauncherSelfSupportQuickSwitch;
    /**
     * Deferred drag-layer and launcher reset for multi or magic windows. The recents-animation
     * cancel listener runs it and then clears it.
     */
    private Runnable mSetDragLayerVisibilityRunnable;
    /**
     * Counts displacement updates up to 5. Step 1 triggers doFirstMoveStep, and steps 1 to 4
     * tighten the horizontal test.
     */
    private int mMoveSteps;

    /**
     * Runs from handleActionDown after startTouchTrackingForWindowAnimation, so
     * mInteractionHandler is normally set by then. When recent blur is supported, nothing is
     * hidden.
     */
    protected void hideBackGroundWhenDown() {
        BaseActivity baseActivity = Launcher.getLauncher();
        boolean isStopped = baseActivity == null || baseActivity.isStoped() || mIsMagicWindow || mIsMultiWindows;
        if (!UnifiedBlurUtils.isSupportRecentBlur() && mInteractionHandler != null && isStopped) {
            // Hide the background when launcher is not in front or a multi/magic window is running
            LauncherVisibleUtils.setBackgroundAlpha(0.0f, "ACTION_DOWN", LauncherState.NORMAL);
        }
    }

    /**
     * OtherActivityInputConsumer init.
     *
     * @param context Object
     * @param visibleTasks List<RunningTaskInfo>
     * @param runningTask RunningTaskInfo
     * @param recentsModel RecentsModel
     * @param overviewComponentObserver OverviewComponentObserver
     */
    public OtherActivityInputConsumer(Context context, List<ActivityManagerWrapperEx.RunningTaskInfo> visibleTasks,
        ActivityManager.RunningTaskInfo runningTask, RecentsModel recentsModel,
        OverviewComponentObserver overviewComponentObserver) {
        super(context);

        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mVisibleTasks = visibleTasks;
        // mRunningTasks is derived from the visible tasks. windowsImageFromSnapshotHandler later
        // indexes its first one or two entries.
        mRunningTasks = MultiWindow.getRunningTasks(visibleTasks);
        mRunningTask = runningTask;
        mIsMultiWindows = MultiWindow.isRunningTaskMultiWindow(mRunningTasks);
        // Publishes the multi-window flag and the running task's capabilities to the shared
        // OscarWindowMgr singleton, which the move and up paths query.
        OscarWindowMgr.getInstance().setIsMultiWindows(mIsMultiWindows);
        setMultiWindowSupport(mRunningTask);
        TouchInterationManager.getGestureReporter().setIsMultiWindow(mIsMultiWindows);
        mIsMagicWindow = MultiWindow.isRunningTaskMagicWindow(mRunningTasks);

        boolean isDeviceUseSnapshot = RoundCornerProcessUtil.IS_EMUI_ROUNDER_SOLUTION;

        // Snapshot mode is on for double-screen or auxiliary display, or when the rounder solution
        // constant is set. It enables thumbnail capture on down, and resetWindowImage turns the
        // handler's own window animation off.
        mIsEmuiRounderSolution = FoldDeviceManager.isDoubleScreenMode()
                || FoldDeviceManager.isAuxiliaryDisplayMode() || isDeviceUseSnapshot;

        dumpOtherConsumerConstructor(isDeviceUseSnapshot);

        mRecentsModel = recentsModel;
        mVelocityTracker = VelocityTracker.obtain();

        mOverviewComponentObserver = overviewComponentObserver;
        mIsDeferredDownTarget = false;

        mSysUiProxy = RecentsModel.INSTANCE.get(context).getSystemUiProxy();
        mVibrator = context.getSystemService(Vibrator.class);

        Point displaySize = LayoutUtil.getCacheScreenSize(context);
        mScreenHeight = displaySize.y;
        mScreenWidth = displaySize.x;

        mMotionPauseDetector = new MotionPauseDetector(context);

        mTouchSlop = QuickStepContract.getQuickStepDragSlopPx();
        float slop = mTouchSlop * 1.0f;
        mSquaredTouchSlop = slop * slop;

        mMotionPauseMinDisplacement = context.getResources()
                .getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);
        isLauncherStartSuccess = true;
        // The detector gets this consumer both as context and as listener, and it reports through
        // onEnterOverviewChanged.
        mDetector = new EnterOverviewStateDetector(context, this);
        mDetector.setListener(this);
        // Both quick-switch flags are read once per consumer. They choose between doActionUp and
        // doActionUpForLite, gate event forwarding to recents, and decide whether
        // calculateEndTarget decides the end target itself.
        mIsNeedQuickSwitch = RecentsAnimUtils.isNeedQuickSwitch();
        mIsLauncherSelfSupportQuickSwitch = RecentsAnimUtils.isLauncherSelfSupportQuickSwitch();
        initOtherActivityInputObserver();
        mMoveSteps = 0;
        mIsOpenAnimRunning = AnimationManager.isAnimationRunning("launcher_anim");
    }

    /**
     * Must be called before the first event, because handleActionDown reads mSwipeSharedState. For
     * a continued gesture both slops count as passed, so the window follows from the first move
     * and horizontal swipes are never blocked.
     */
    public void setParams(InputConsumerController inputConsumer, Consumer<OtherActivityInputConsumer> onCompleteCb,
        SwipeSharedState swipeSharedState, InputMonitorCompat inputMonitor, boolean disableHorizontalSwipe) {
        mInputConsumer = inputConsumer;
        mOnCompleteCallback = onCompleteCb;
        mInputMonitorCompat = inputMonitor;
        mSwipeSharedState = swipeSharedState;
        mIsPassedPilferInputSlop = mSwipeSharedState.isGestureBeContinued();
        mIsPassedWindowMoveSlop = mSwipeSharedState.isGestureBeContinued();
        mIsDisableHorizontalSwipe = !mIsPassedPilferInputSlop && disableHorizontalSwipe;
    }

    /**
     * Copies the running task's freeform, split-screen and middle-ground capabilities into
     * OscarWindowMgr before any event arrives.
     */
    private void setMultiWindowSupport(ActivityManager.RunningTaskInfo taskInfo) {
        OscarWindowMgr mgr = OscarWindowMgr.getInstance();
        mgr.setSupportFreeForm(OscarWindowExUtils.isTaskSupportFreeForm(taskInfo));
        mgr.setSupportLandscapeFreeForm(OscarWindowExUtils.isTaskSupportLandscapeFreeForm(taskInfo));
        mgr.setSupportsPortraitHwSplitScreen(OscarWindowExUtils.isTaskSupportPortraitHwSplitScreen(taskInfo));
        mgr.setSupportsOneStepLandscapeHwSplitScreen(
                OscarWindowExUtils.isTaskSupportOneStepLandscapeHwSplitScreen(taskInfo));
        mgr.setIsSupportSplitScreen(OscarWindowExUtils.isTaskSupportSplitScreen(taskInfo));
        mgr.setSupportsHwMiddleGround(OscarWindowExUtils.isTaskSupportsHwMiddleGround(taskInfo));
    }

    private void dumpOtherConsumerConstructor(boolean isDeviceUseSnapshot) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "isMultiWindows:%b isMagicWindow:%b isDoubleScreen:%b isAuxiliaryDisplay:%b isDeviceUseSnapshot:%b",
                mIsMultiWindows, mIsMagicWindow, FoldDeviceManager.isDoubleScreenMode(),
                FoldDeviceManager.isAuxiliaryDisplayMode(), isDeviceUseSnapshot));
    }

    /**
     * Captures the task thumbnails and records whether it succeeded.
     */
    private void runTaskThumbnailExThread() {
        if (!mIsEmuiRounderSolution) {
            return;
        }
        // A continued gesture that already has a handler and a snapshot view reuses that snapshot
        // instead of capturing again.
        if (mSwipeSharedState.isGestureBeContinued() && mInteractionHandler != null
                && mSwipeSharedState.getWinSnapshotView() != null) {
            Logger.info(TAG, "isGestureBeContinued is true, use last thumbnail.");
            mIsGetThumbnailSuccess = true;
            return;
        }
        // The capture runs through ThreadPoolManager.executeBinderMethod. A null result leaves
        // mIsGetThumbnailSuccess as it was; windowsImageFromSnapshotHandler also sets the flag
        // itself.
        Boolean isGetThumbnailSucceed = ThreadPoolManager.executeBinderMethod(
                this::windowsImageFromSnapshotHandler, "getTaskThumbnailEx");
        if (isGetThumbnailSucceed != null) {
            mIsGetThumbnailSuccess = isGetThumbnailSucceed;
        }
    }

    /**
     * Picks the task id for the thumbnail lookup. The passed id is used only when multi-window is
     * supported and the task is in multi-window or freeform mode. Otherwise mRunningTask's id is
     * used, so every lookup in single-window mode targets the foreground task.
     */
    private int getRunningTaskId(int id) {
        if (MultiWindow.isSupport()) {
            if (!mIsMultiWindows && !MultiWindow.isRunningTaskFreedom(mRunningTask)) {
                return mRunningTask.id;
            }
            return id;
        }
        return mRunningTask.id;
    }

    /**
     * Captures one thumbnail, or two in multi-window mode. When a capture has no bitmap, it falls
     * back to the handler's existing snapshot for that task. Success is decided only on the last
     * iteration and needs a handler, so a break on a missing bitmap leaves it false and reports
     * failure to the handler.
     */
    private boolean windowsImageFromSnapshotHandler() {
        List<ClipImageInfo> pics = new CopyOnWriteArrayList<>();
        boolean isSuccess = false;
        Map<Integer, ThumbnailData> taskThumbnailData = new HashMap<>(0);
        int size = mIsMultiWindows ? 2 : 1;
        for (int i = 0; i < size; i++) {
            ActivityManagerWrapperEx.RunningTaskInfo task = mRunningTasks.get(i);
            int key = getRunningTaskId(task.id);
            ThumbnailData thumbnailData = getThumbnailData(key);
            if (thumbnailData.thumbnail == null) {
                if (mInteractionHandler != null) {
                    thumbnailData = mInteractionHandler.getExistSnapshot(task.id);
                    if (thumbnailData == null || thumbnailData.thumbnail == null) {
                        Logger.warn(TAG, "one thumbnail is null");
                        break;
                    }
                }
            }
            taskThumbnailData.put(key, thumbnailData);
            // Put the magic window task at the head of the list
            if (isAddingMagicWinTaskToTop(thumbnailData.windowingMode, task.windowMode)) {
                pics.add(0, new ClipImageInfo(thumbnailData));
            } else {
                pics.add(new ClipImageInfo(thumbnailData));
            }

            // Reaching the last index means every capture produced a bitmap, or a handler was
            // absent and no fallback check ran.
            if (i == size - 1) {
                isSuccess = mInteractionHandler != null;
            }
        }

        if (isSuccess) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                "runTaskThumbnailExThread success.");
            mInteractionHandler.onTaskThumbnailCaptureSuccess(pics);
            // The captured thumbnails are also cached in the recents model, keyed by the ids
            // chosen in getRunningTaskId.
            mRecentsModel.setThumbnailDataInfoMap(taskThumbnailData);
        } else {
            Logger.warn(TAG, " runTaskThumbnailExThread fail.");
            if (mInteractionHandler != null) {
                mInteractionHandler.onTaskThumbnailCaptureFail();
            }
        }
        mIsGetThumbnailSuccess = isSuccess;
        return isSuccess;
    }

    private ThumbnailData getThumbnailData(int taskId) {
        return ActivityManagerWrapperEx.getInstance().getTaskThumbnailEx(taskId, false);
    }

    /**
     * Makes the same hide decision as shouldHideTask but without the SHOW_TASK_MODE requirement or
     * the mIsFirstShow update. doUpdateDisplacement uses it to decide whether to feed pause
     * detection. Without quick switch, only the float-or-split hot zone counts; in the upper half
     * it hides while the handler is attached to the app window.
     */
    private boolean shouldHideTaskIgnoreState(float currentRectCenterY, float moveY) {
        if (!mIsNeedQuickSwitch) {
            return OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot();
        }
        if (isInTaskHideRegion(moveY) && mInteractionHandler != null) {
            return mInteractionHandler.isAttachedToAppWindow();
        }
        return shouldHide(currentRectCenterY, moveY);
    }

    /**
     * Used by startRecentOrHideTask. A hide counts only while the task is shown. The first time
     * the hide test fails after a show, mIsFirstShow is cleared.
     */
    private boolean shouldHideTask(float currentRectCenterY, float moveY) {
        if (!mIsNeedQuickSwitch) {
            return OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot();
        }
        if (isInTaskHideRegion(moveY) && mInteractionHandler != null) {
            return mInteractionHandler.isAttachedToAppWindow();
        }
        boolean result = shouldHide(currentRectCenterY, moveY);
        if (mIsFirstShow && !result) {
            mIsFirstShow = false;
        }
        return mState == State.SHOW_TASK_MODE && result;
    }

    /**
     * With the recents interrupt switch on, this forces a hide while the task is shown inside the
     * float or split hot zone, even though the distance test in shouldHide fails.
     */
    private boolean inHwSpringHideTask(float currentRectCenterY, float moveY) {
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return false;
        }
        boolean showState = mState == State.SHOW_TASK_MODE;
        boolean result = shouldHide(currentRectCenterY, moveY);
        if (OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot() && showState && !result
                && mInteractionHandler != null) {
            Logger.info(TAG,
                    "HwSpringRecentAnim TaskView is displayed and no distance is met,"
                    + " while also in the Floating or Splitting the Zone; It is should be Hide");
            return mInteractionHandler.isAttachedToAppWindow();
        }
        return false;
    }

    /**
     * Hides when the rect centre has risen past the show baseline plus the hide delta and the
     * finger has moved up by 10% of the screen since the show, or when the finger is in the top
     * 15%. Example: H = 2000, baseline 0.4, delta 0.06 gives a threshold of 920; with mShowTaskY
     * 1200 and moveY 1000 the rise is 200 ≥ 200, so the task hides.
     */
    private boolean shouldHide(float currentRectCenterY, float moveY) {
        float recentHideDelta = getRecentHideDelta();
        float hideThresholdY = mScreenHeight * (mShowTaskScale + recentHideDelta);
        boolean isOverHideThreshold = currentRectCenterY >= hideThresholdY;
        boolean isMoveUpEnough = Float.compare(mShowTaskY - moveY, mScreenHeight * 0.1f) >= 0;
        boolean isCloseToTop = Float.compare(moveY, mScreenHeight * 0.15f) <= 0;
        return (isOverHideThreshold && isMoveUpEnough) || isCloseToTop;
    }

    /**
     * When the launcher does not handle quick switch itself, the choice is made here. A non-fling
     * gesture that finishTouchTracking() rejects returns to the last task. A gesture whose task
     * view is not shown, or that is released faster than 3000 px/s while shown, goes home.
     * Otherwise the handler decides, told whether |vy| passes the fling threshold. With no
     * launcher the result is HOME; with no handler it is null.
     */
    @Override
    public GestureEndTarget calculateEndTarget(PointF velocity) {
        if (!mIsLauncherSelfSupportQuickSwitch && getFlingMode() != FlingMode.FLING_MODE_GO
                && !finishTouchTracking()) {
            return GestureEndTarget.LAST_TASK;
        }
        if (!mIsLauncherSelfSupportQuickSwitch
                && (mState != State.SHOW_TASK_MODE || checkOutHandBackToHome())) {
            return GestureEndTarget.HOME;
        }
        boolean isLauncherNotNull = Launcher.getLauncher() != null;
        boolean isFling = isLauncherNotNull && Math.abs(velocity.y) > Launcher.getLauncher().getResources()
                .getDimension(R.dimen.quickstep_fling_threshold_velocity);
        GestureEndTarget endTarget = isLauncherNotNull ? (mInteractionHandler != null
                ? mInteractionHandler.calculateEndTarget(velocity, isFling, false) : null) : GestureEndTarget.HOME;

        // A NEW_TASK result after the recents-animation cancel callback has fired is downgraded to
        // LAST_TASK.
        if (endTarget == GestureEndTarget.NEW_TASK && isShouldLastTaskWhenNewTask()) {
            Logger.info(TAG, "launcher start fail, use LAST_TASK.");
            endTarget = GestureEndTarget.LAST_TASK;
        }

        return endTarget;
    }

    /**
     * Applies device-management policy. With home disabled, HOME becomes RECENTS; with recents
     * disabled, RECENTS becomes HOME; with either disabled, NEW_TASK becomes LAST_TASK. The first
     * matching rule wins, so with both disabled HOME still maps to RECENTS.
     */
    private GestureEndTarget modifyTarget(GestureEndTarget target) {
        boolean homeDisabled = MdmManager.getInstance().isHomeDisabled();
        boolean recentsDisabled = MdmManager.getInstance().isRecentDisabled();
        if (homeDisabled && target == GestureEndTarget.HOME) {
            MdmManager.showNavDisabledTip();
            return GestureEndTarget.RECENTS;
        } else if (recentsDisabled && target == GestureEndTarget.RECENTS) {
            return GestureEndTarget.HOME;
        } else if (((homeDisabled || recentsDisabled) && target == GestureEndTarget.NEW_TASK)) {
            MdmManager.showNavDisabledTip();
            return GestureEndTarget.LAST_TASK;
        } else {
            return target;
        }
    }

    /**
     * Negative for upward movement, since screen y grows downward.
     */
    private float getDisplacement(MotionEvent ev) {
        return ev.getY() - mDownPos.y;
    }

    /**
     * Temporarily rewrites the action to CANCEL so that finishTouchTracking takes its cancel
     * branch. It then restores the action so the caller still holds the original event.
     */
    private void forceCancelGesture(MotionEvent ev, float dY, float dX) {
        int action = ev.getAction();
        ev.setAction(MotionEvent.ACTION_CANCEL);
        finishTouchTracking(new EventInfo(dX - mStartDisplacementEx, dY - mStartDisplacement,
            new PointF(ev.getX(), ev.getY()), ev.getAction(), ev.getEventTime()));
        ev.setAction(action);
    }

    /**
     * calculate the move speed
     *
     * @return effect rate
     */
    private float calculateSpeed() {
        // Divides each velocity component by the screen size it crosses, takes the norm of the two
        // screens-per-second rates, square-roots that norm, and maps the result through atan.
        mVelocityTracker.computeCurrentVelocity(1000);
        float xSpeed = mVelocityTracker.getXVelocity(mActivePointerId);
        float ySpeed = mVelocityTracker.getYVelocity(mActivePointerId);

        double scaleX = Math.abs(xSpeed / mScreenWidth);
        double scaleY = Math.abs(ySpeed / mScreenHeight);
        double r = (float) Math.sqrt(Math.pow(scaleX, 2) + Math.pow(scaleY, 2));
        r = Math.sqrt(r);

        // 0.6366197723675814 is 2/π, so atan(r) for r in [0, ∞) lands in [0, 1), and the next line
        // maps 0.5 to 0. One screen height per second gives r = 1, atan·2/π = 0.5 and a final
        // value of 0. Four screens per second give r = 2, about 0.705, and about 0.41.
        float effectValue = (float) (Math.atan(r) * 0.6366197723675814);
        float finalValue = 2.0f * (effectValue - 0.5f);
        return DataProcessUtil.getMaxValue(finalValue, 0.0f);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            Logger.warn(TAG, "onMotionEvent, mVelocityTracker is null");
            LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
            return;
        }
        // The detector is asked on every event until it reports entry to overview. After that,
        // mIsGotoOverState stays true and skips it.
        boolean shouldMoveToRecent = !mIsGotoOverState && mDetector.detectToOverview(ev);
        // Once the home activity has been started for a launcher-internal activity, events are
        // swallowed unless the home gesture animation is running.
        if (isNeedStartHomeActivity() && !RecentsAnimUtils.isHomeGestureAnimDoing()) {
            LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
            return;
        }

        // While a single-hand gesture runs, only a new down is processed.
        if (LauncherAnimUtils.isSingleHandGestureDoing() && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            Logger.info(TAG, "single hand mode doing event,return");
            return;
        }

        mVelocityTracker.addMovement(ev);
        // UP and CANCEL are forwarded later by handleActionUp, after the release velocity has been
        // pushed to the recents view.
        if (ev.getActionMasked() != MotionEvent.ACTION_CANCEL && ev.getActionMasked() != MotionEvent.ACTION_UP) {
            dispatchEventToRecent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PerfTestUtils.beginTraceForBeta("handleActionDown");
                handleActionDown(ev);
                PerfTestUtils.endTraceForBeta();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handleActionPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                PerfTestUtils.beginTraceForBeta("doActionMove");
                // Entering overview during a move starts the recent blur animation when overview
                // blur is supported.
                if (shouldMoveToRecent && UnifiedBlurUtils.isSupportOverViewBlur()) {
                    doAnimatorToRecent(false);
                }
                doActionMove(ev);
                PerfTestUtils.endTraceForBeta();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                PerfTestUtils.traceOnceForBeta("handleActionUp start");
                handleActionUp(ev);
                PerfTestUtils.traceOnceForBeta("handleActionUp end");
                break;
            default:
                break;
        }
    }

    /**
     * Keeps tracking when the active pointer lifts while another stays down.
     */
    private void handleActionPointerUp(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == mActivePointerId) {
            // Next best pointer
            final int newPointerIndex = index == 0 ? 1 : 0;
            // mDownPos is shifted so the current displacement survives the switch. With down (100,
            // 1000), last (100, 700) and the new pointer at (300, 800), down becomes (300, 1100),
            // and the Y displacement stays -300.
            mDownPos.set(ev.getX(newPointerIndex) - (mLastPos.x - mDownPos.x),
                    ev.getY(newPointerIndex) - (mLastPos.y - mDownPos.y));
            mLastPos.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Ends the gesture for UP or CANCEL. It pushes the release velocity to the gesture reporter,
     * the recents view and the handler, forwards the event to recents, then calls
     * finishTouchTracking with displacements measured against the same baselines as the move path.
     */
    public void handleActionUp(MotionEvent ev) {
        LowPerfAnimationHelper.setClearSnapshotActionInterrupt(false);
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher, a leftover window snapshot is removed right away.
        if (launcher == null && getWindowImageView() != null) {
            cleanWindowSnapshot();
        }
        if (launcher != null) {
            launcher.recoverReturnHomeAniStatus();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocityX = mVelocityTracker.getXVelocity(mActivePointerId);
            float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);

            TouchInterationManager.getGestureReporter().setGestureUpSpeed(velocityX, velocityY);

            if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                recentsView.setVelocity(velocityX, velocityY);
                if (mIsNeedQuickSwitch) {
                    // Registering this consumer lets the recents view call back through
                    // OtherActivityCallback in quick-switch mode.
                    recentsView.setOtherActivityCallback(this);
                }
            }

            // Caps the combined speed at AnimConstants.MAX_GESTURE_SPEED_TOTAL while keeping the
            // direction. A speed twice the cap halves both components.
            float speedInPixels = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            float maxSpeed = AnimConstants.MAX_GESTURE_SPEED_TOTAL;
            if (Float.compare(speedInPixels, maxSpeed) > 0) {
                float changeRate = maxSpeed / speedInPixels;
                velocityX *= changeRate;
                velocityY *= changeRate;
            }
            if (mInteractionHandler != null) {
                mInteractionHandler.setTransSpeedX(velocityX);
                mInteractionHandler.setTransSpeedY(velocityY);
            }
        }
        float finishProgress = ev.getY() - mDownPos.y;
        float finishProgressX = ev.getX() - mDownPos.x;
        dispatchEventToRecent(ev);
        finishTouchTracking(new EventInfo(finishProgressX - mStartDisplacementEx,
                finishProgress - mStartDisplacement, new PointF(ev.getX(), ev.getY()), ev.getAction(),
                ev.getEventTime()));
    }

    /**
     * Resets per-gesture state, then creates the handler and starts the recents animation at
     * touch-down, before any move arrives. The thumbnail capture and OscarWindowMgr are also
     * prepared here.
     */
    private void handleActionDown(MotionEvent ev) {
        SystemTraceHelper.traceOnce("TouchInt");
        closeHiboardIfNeeded();

        TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(true);
        LowPerfAnimationHelper.setClearSnapshotActionInterrupt(true);
        mShowTaskScale = 0;
        mIsAlreadyShowNaviDisabled = false;
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.removeResetNormalMsg();
            launcher.removeReturnHomeAniStatus();
        }
        setRequestedOrientationIfNeed();
        mActivePointerId = ev.getPointerId(0);
        mDownPos.set(ev.getX(), ev.getY());
        mLastPos.set(mDownPos);
        if (!mIsDeferredDownTarget) {
            // Start the window animation on down to give launcher more time to draw
            startTouchTrackingForWindowAnimation(ev.getEventTime());
        }
        // resetWindowImage and runTaskThumbnailExThread both act on mInteractionHandler, so they
        // must follow its creation above.
        resetWindowImage();
        runTaskThumbnailExThread();

        mState = State.NONE;
        mIsFirstShow = false;
        setFlingMode(FlingMode.FLING_MODE_INITIAL);
        LauncherAnimUtils.setIsHaveVibrated(false);
        // A fresh gesture clears the first-task-display flag. A continued one skips the
        // first-frame wait instead.
        if (!mSwipeSharedState.isGestureBeContinued()) {
            LauncherAnimUtils.setIsFirstDisplayTask(false);
        } else {
            TouchInterationManager.getGestureReporter().setNeedWithFirstFrame(false);
        }

        hideBackGroundWhenDown();

        // OscarWindowMgr is told about the down only when the running task has a non-empty base
        // package.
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
     * Saves the launcher's requested orientation in mPreviousOrientation and applies the
     * orientation of the current activity.
     */
    private void setRequestedOrientationIfNeed() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !Utilities.isPadOrFullDisplay()) {
            return;
        }
        int orientation = DisplayRotationListener.getCurrentActivityInfoOrientation();
        // Applies only when fake recents rotation is off. The saved mPreviousOrientation is for
        // restoreOrientationIfNeed, which runs at the end of finishTouchTracking.
        if (!RecentsOrientedState.isRecentsFakeRotateEnable()) {
            mPreviousOrientation = launcher.getRequestedOrientation();
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "setRequestedOrientationIfNeed" + " currentActivityInfoOrientation=%d, " + "launcherOrientation=%d",
                    orientation, mPreviousOrientation));
            launcher.setRequestedOrientation(orientation, true);
        }
    }

    /**
     * doActionMove
     *
     * @param ev event
     */
    public void doActionMove(MotionEvent ev) {
        doHwSpringInterruptThingsOnActionMove();
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        // The active pointer may be absent from this event, for example after a pointer switch;
        // such moves are ignored.
        if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
            return;
        }

        // The animation-begin notice is sent once per down, on the first move that has the active
        // pointer.
        if (mIsWillFirstTpMove) {
            mIsWillFirstTpMove = false;
            Logger.info(TAG, "onMotionEvent, first move");
            if (LauncherApplication.getActiveInstance().isAppForcedLmitFpsEnable()) {
                ApsServiceHelper.notifyAnimationBegin("APP_BACK_ANIMATION", 0);
            } else {
                ApsServiceHelper.notifyAnimationBegin("H_FH", 0);
            }
        }

        setSingleHandDirectly();
        if (mInteractionHandler != null && RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
            mInteractionHandler.setActionMoveSwitch(calculateSpeed());
        }
        mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
        float displacementY = getDisplacement(ev);
        float displacementX = mLastPos.x - mDownPos.x;
        // Soft-light animation damps vertical travel, so a 500 px move counts as 400.
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            displacementY *= 0.8f;
        }

        Logger.dbg(TAG, String.format(Locale.ENGLISH, "onMotionEvent, displacementY=%f displacementX=%f", displacementY,
                displacementX));

        // Clamp the upward displacement to the screen height
        if (Float.compare(displacementY, 0.0f) < 0 && Math.abs(displacementY) > mScreenHeight) {
            displacementY = -mScreenHeight;
        }
        // The vertical slop test runs first. When it fires it calls actionFirstMove and sets
        // mIsPassedPilferInputSlop, so the diagonal test below is skipped for the same event.
        prepareInterruptAnimationAndSoftInput(ev, displacementY, displacementX);
        // Diagonal slop test, only with horizontal switch support. With a 24 px slop, a move of
        // (-20, -15) has a squared length of 625 ≥ 576 and passes even though |dY| alone is under
        // the slop.
        if (!mIsPassedPilferInputSlop
                && DataProcessUtil.squaredHypot(displacementX, displacementY) >= mSquaredTouchSlop
                && RecentsAnimUtils.isSupportHorizontalSwitch()) {
            // When setParams disabled horizontal swipes, a horizontal-dominant move ends the
            // gesture through the cancel path.
            if (mIsDisableHorizontalSwipe
                    && Math.abs(displacementX) > Math.abs(displacementY)) {
                Logger.warn(TAG, "Horizontal gesture is not allowed in this region");
                forceCancelGesture(ev, displacementY, displacementX);
                return;
            } else {
                actionFirstMove(ev, displacementX, displacementY);
            }
        }

        // The fling mode is advanced before it is checked, so a fling that has slowed down can
        // resume window tracking on the same event.
        doTrackWindowWithFling();
        // While a return-home fling is kept, the window is not moved and OscarWindowMgr gets no
        // move.
        if (getFlingMode() == FlingMode.FLING_MODE_GO) {
            Logger.warn(TAG, "getFlingMode() == FlingMode.FLING_MODE_GO, move break");
            return;
        }
        doUpdateDisplacement(displacementX, displacementY, ev);
        OscarWindowMgr.getInstance().motionEventMove(ev, getWindowImageView());
    }

    private void doHwSpringInterruptThingsOnActionMove() {
        // A running background start spring animation is stopped so it does not fight the finger.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()
                && HwSpringAnimationManager.getInstance()
                    .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.VIEW)
                    .isRunning()) {
            HwSpringAnimationUtils.getInstance().stopBackgroundStartAnim();
        }

        if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            Animator sideTaskViewAnimator = HwSpringAnimationManager.getInstance().getSideTaskViewAnim();
            if (sideTaskViewAnimator != null && sideTaskViewAnimator.isRunning()) {
                sideTaskViewAnimator.cancel();
            }
        }
    }

    /**
     * Forwards a move only after the window-move slop. The low-perf path measures Y from the slop
     * itself instead of mStartDisplacement; X is always measured from mStartDisplacementEx.
     */
    private void doUpdateDisplacement(float displacementX, float displacementY, MotionEvent ev) {
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null) {
            if (LowPerfAnimationHelper.needLowPerfAnimation()) {
                doUpdateDisplacement(new EventInfo(displacementX - mStartDisplacementEx,
                        displacementY - mTouchSlop, mLastPos, ev.getAction(), ev.getEventTime()));
            } else {
                doUpdateDisplacement(new EventInfo(displacementX - mStartDisplacementEx,
                        displacementY - mStartDisplacement, mLastPos, ev.getAction(), ev.getEventTime()));
            }
        }
    }

    /**
     * Until the window has moved, this copies whether the launcher's app transition animation is
     * running into the handler. It starts the gesture once |dY| exceeds the slop and hides the
     * soft input.
     */
    private void prepareInterruptAnimationAndSoftInput(MotionEvent ev, float displacementY, float displacementX) {
        // Interrupt here while the displacement threshold has not been reached yet
        if (!mIsPassedWindowMoveSlop && !mIsDeferredDownTarget) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null && mInteractionHandler != null
                    && RecentsAnimUtils.getAnimationTurboSwitchNoHostView()) {
                LauncherAppTransitionManager appTransitionManager = launcher.getAppTransitionManager();
                if (appTransitionManager instanceof QuickstepAppTransitionManagerImpl) {
                    mInteractionHandler.setInterruptAnimation(
                            ((QuickstepAppTransitionManagerImpl) appTransitionManager).isAnimateRun());
                }
            }
            if (Float.compare(Math.abs(displacementY), mTouchSlop) > 0) {
                actionFirstMove(ev, displacementX, displacementY);
                hideSoftInputMethod();
            }
        }
    }

    private void hideSoftInputMethod() {
        if (RoPropConstant.IS_LAUNCHER_FORCE_HIDE_SOFT && Launcher.getLauncher() != null) {
            Launcher.getLauncher().hideSoftInputMethod();
        }
    }

    /**
     * Keeps the pause listener in step with the handler's single-hand-without-animation state on
     * every move.
     */
    private void setSingleHandDirectly() {
        if (mLazyPauseListener != null && mInteractionHandler != null) {
            mLazyPauseListener.setGoSingleHandDirectly(mInteractionHandler.isGoLazyWithoutAnim());
        }
    }

    /**
     * Decides whether moving the window shows the recents task view. Low-perf devices queue
     * doStartRecents asynchronously on every call. Without quick switch, the task is shown when
     * the rect is initialised and the overview detector fired on a fresh gesture with the launcher
     * started, the re-show test passes, or the task is hidden. With quick switch only mState and
     * the baseline change, and maybeUpdateRecentsAttachedState does the showing.
     */
    private void processMoveIfRecentEnable(float currentRectCenterY, float moveY) {
        boolean isHomeToShowTask = mState == State.NONE && mIsGotoOverState && mInteractionHandler.getLauncherStarted();
        boolean isNonFirstShow = checkIsNonFirstShow(currentRectCenterY, moveY);
        boolean isRectfInit = mInteractionHandler.isCurrentRectfInit();
        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            LowPerfAnimationContainer.getInstance()
                    .addStartOrHideRecentAsyncTask(() -> doStartRecents(moveY));
            return;
        }
        if (!mIsNeedQuickSwitch) {
            if (isRectfInit && (isHomeToShowTask || isNonFirstShow || mState == State.HIDE_TASK_MODE)) {
                doStartRecents(moveY);
            }
            return;
        }
        if (isRectfInit && ((mIsGotoOverState && mInteractionHandler.getLauncherStarted()) || isNonFirstShow)) {
            // The first show records the baseline that shouldHide and checkIsNonFirstShow measure
            // from.
            if (Float.compare(mShowTaskScale, 0) == 0) {
                mShowTaskScale = getCentreY(mInteractionHandler.getCurrentRectF()) / mScreenHeight;
                mShowTaskY = moveY;
            }
            if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
                // With the interrupt switch on, no re-show happens inside the float or split hot
                // zone, and the early return below then skips the attach update.
                isNonFirstShow = isNonFirstShow && !OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot();
            }
            if (mState == State.NONE || isNonFirstShow) {
                mState = State.SHOW_TASK_MODE;
            }
        }

        if (isNonFirstShow) {
            if (HwSpringAnimationManager.isRecentInterruptSwitchOn() && mState != State.SHOW_TASK_MODE) {
                return;
            }
            mInteractionHandler.maybeUpdateRecentsAttachedState(true, true, true);
        }
    }

    /**
     * True when a hidden task should be shown again. This needs HIDE_TASK_MODE, a finger within
     * RecentsAnimUtils.withinDistanceLimit, no hide animation running, and a rect centre no more
     * than the show delta above the baseline. With a 2000 px screen, baseline 0.4 and portrait
     * delta 0.03, the centre must be at most 860 px from the bottom.
     */
    private boolean checkIsNonFirstShow(float currentRectCenterY, float moveY) {
        boolean isHideTaskMode = mState == State.HIDE_TASK_MODE;
        boolean isWithinDistanceLimit = RecentsAnimUtils.withinDistanceLimit(mScreenHeight, moveY);
        boolean isUnderShowThreshold = currentRectCenterY <= mScreenHeight * (mShowTaskScale + getRecentShowDelta());
        boolean isHideTaskAnimating = LauncherAnimUtils.getHideTaskAnimStatus();
        return isHideTaskMode && isWithinDistanceLimit && isUnderShowThreshold && !isHideTaskAnimating;
    }

    /**
     * A return-home fling is used on low-perf gesture animation or in the landscape cases of
     * isReturnHomeForFlingLandscape.
     */
    private boolean isReturnHomeForFling() {
        return LowPerfAnimationHelper.isNeedLowPerfGestureAnimation() || isReturnHomeForFlingLandscape();
    }

    private float getRecentShowDelta() {
        return getRecentDelta(0.03f);
    }

    /**
     * Prepares the handler for this gesture. Snapshot mode disables the real window animation, and
     * turbo is turned off for snapshot or multi-window runs. The return-home duration is reset to
     * 400 ms, and thumbnails cached by an earlier gesture are dropped before new ones are
     * captured.
     */
    private void resetWindowImage() {
        if (mInteractionHandler != null) {
            mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
            mInteractionHandler.setIsNeedWindowAnim(!mIsEmuiRounderSolution);
            RecentsAnimUtils.closeAnimationTurboForSnapshotAnimation(
                    mIsEmuiRounderSolution || mIsMultiWindows);
            mInteractionHandler.setReturnHomeAnimDuration(400L);
        }
        mRecentsModel.clearThumbnailData();
        LauncherAnimUtils.setIsBlockBackHomeAnim(false);
        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            LowPerfAnimationContainer.getInstance().clearAllAnimationOfRecentView();
        }
    }

    private void setFromAppBottomSuccess() {
        LauncherAnimUtils.setIsFromBottomSuccess(true);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.recoverFromAppBottomStatus();
        }
    }

    /**
     * Distance of the rect centre from the bottom edge: (2H − top − bottom) / 2 equals H minus the
     * centre y. With H = 2000, a rect from 200 to 600 gives 1600, so larger values mean higher on
     * screen.
     */
    private float getCentreY(RectF rect) {
        return (mScreenHeight * 2 - rect.top - rect.bottom) / 2.0f;
    }

    /**
     * Portrait uses the given delta, plus 0.03 on low-perf gesture animation. Landscape doubles
     * the delta and adds no extra. The hide delta 0.06 thus becomes 0.09 on a low-perf portrait
     * device and 0.12 in landscape.
     */
    private float getRecentDelta(float forDefaultOrientation) {
        if (!DisplayRotationListener.isLandscape()) {
            if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
                return forDefaultOrientation + 0.03f;
            }
            return forDefaultOrientation;
        } else {
            return forDefaultOrientation * 2f;
        }
    }

    private float getRecentHideDelta() {
        return getRecentDelta(HwSpringAnimationManager.isRecentInterruptSwitchOn() ? 0.13f : 0.06f);
    }

    /**
     * Shows or hides the launcher's drag layer. When making it visible with a handler present, it
     * also restores full background alpha unless the caller opts out. It does nothing without a
     * launcher or a drag layer.
     */
    private void setDragLayerVisibility(int visibility, boolean isNeedSetBackgroundAlpha, String callFun) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        if (visibility == View.VISIBLE && mInteractionHandler != null && isNeedSetBackgroundAlpha) {
            LauncherVisibleUtils.setBackgroundAlpha(1.0f, callFun, LauncherState.NORMAL);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "setDragLayerVisibility visibility:%d callFun=%s isNeedSetAlpha=%b",
                visibility, callFun, isNeedSetBackgroundAlpha));
        LauncherVisibleUtils.setVisibility(dragLayer, visibility,
            "OtherActivityInputConsumer:setDragLayerVisibility");
    }

    private void setDragLayerVisibility(int visibility, String callFun) {
        setDragLayerVisibility(visibility, true, callFun);
    }

  /**
   * back to last task
   */
    private void actionLastTask() {
        // The drag layer is shown even when there is no handler. The handler then returns, fades
        // the window snapshot and moves to LAST_TASK's end state.
        setDragLayerVisibility(View.VISIBLE, "doActionUp-LAST_TASK");
        if (mInteractionHandler == null) {
            return;
        }
        mInteractionHandler.returnHome(30);
        mInteractionHandler.cleanWinSnapshotWithAnim(1.0f);
        GestureEndTarget target = GestureEndTarget.LAST_TASK;
        mInteractionHandler.setGestureEndTarget(target);
        mInteractionHandler.setStateOnUiThread(target.getEndState());
    }

    /**
     * Single exit for up, cancel and forced-cancel events. It always ends with the orientation
     * restore and recycling, except on the low-perf path described below.
     */
    private void finishTouchTracking(EventInfo eventInfo) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "finishTouchTracking! action=%d FlingMode=%s mIsPassedWindowMoveSlop=%b", eventInfo.getmAction(),
                getFlingMode(), mIsPassedWindowMoveSlop));

        // The frame-commit callback is only registered in snapshot mode, so it is only removed
        // then.
        if (mInteractionHandler != null && mIsEmuiRounderSolution) {
            mInteractionHandler.unregisterFrameCommitCallback();
        }

        if (!LauncherApplication.getActiveInstance().isAppForcedLmitFpsEnable()) {
            ApsServiceHelper.notifyAnimationEnd("H_FH", 0);
        }
        // Only a gesture that moved the window, its recents animation not cancelled by the system, gets an end
        // animation. Otherwise the launcher is reset and the recents animation is canceled.
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null && !mInteractionHandler.isRecentAnimCancel()) {
            // A cancelled gesture always returns to the app that was running.
            if (eventInfo.getmAction() == MotionEvent.ACTION_CANCEL) {
                actionBackToApp();
                actionLastTask();
            } else {
                // On low-perf devices the up handling and recycling run later as a queued task.
                // This method returns before the OscarWindowMgr and orientation steps below.
                if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
                    LowPerfAnimationContainer.getInstance().addActionUpAsyncTask(() -> {
                        doActionUpForLite(eventInfo);
                        recycleWhenFinishTouch();
                    });
                    return;
                }
                if (!mIsNeedQuickSwitch) {
                    doActionUpForLite(eventInfo);
                } else {
                    doActionUp(eventInfo);
                }
            }
            // Any OscarWindowMgr window state left open by the gesture is closed.
            if (OscarWindowMgr.getInstance().getState() != OscarWindowState.GONE) {
                Logger.info(TAG, "finishTouchTracking, getState is not gone, call setUpGone.");
                OscarWindowMgr.getInstance().setUpGone();
            }
        } else {
            GestureUtil.sendBroadcastToVisual("back_application_nochange");
            // For multi or magic windows, defer the reset until the recents animation is canceled, unless it already is
            if ((mIsMagicWindow || mIsMultiWindows) && mSetDragLayerVisibilityRunnable == null
                    && (mInteractionHandler == null || !mInteractionHandler.isRecentAnimCancel())) {
                mSetDragLayerVisibilityRunnable = () -> {
                    setDragLayerVisibility(View.VISIBLE, "delayed doActionUp-mPassedInitialSlop false");
                    resetLauncherState();
                };
            } else {
                setDragLayerVisibility(View.VISIBLE, "doActionUp-mPassedInitialSlop false");
                resetLauncherState();
            }
            // Whichever way the drag layer is handled, the snapshot, blur and back-home state are
            // cleared and the recents animation is cancelled at once.
            LauncherAnimUtils.setIsLastGestureEffective(false);
            cleanWindowSnapshot();
            cleanBlurAnim();
            LauncherAnimUtils.setBackHomeAnimationStatus(false);
            RecentsAnimUtils.clearOnScrollChangeListener();
            recentsAnimationCancel(false);
        }
        restoreOrientationIfNeed();
        recycleWhenFinishTouch();
    }

    /**
     * Asks the handler whether the gesture ended, using the Y velocity capped at the system
     * maximum fling velocity. It returns true when the window never moved or there is no handler
     * or tracker.
     */
    private boolean finishTouchTracking() {
        if (mIsPassedWindowMoveSlop && mInteractionHandler != null) {
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000,
                        ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
                float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
                return mInteractionHandler.onGestureEnded(velocityY);
            }
        }
        return true;
    }

    /**
     * Returns the launcher to NORMAL unless a new task is being switched to. It then hands off the
     * consumer and reports the gesture finished, which runs the completion callback.
     */
    private void resetLauncherState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && !LauncherAnimUtils.isNewTaskChanging()) {
            RecentsAnimUtils.cancelRecentsFadeAnim();
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
        onConsumerAboutToBeSwitched();
        onInteractionGestureFinished();
    }

    /**
     * Full up path. It computes the release velocity (0 without a tracker), picks and
     * policy-adjusts the end target, and corrects it for launcher start failure and split screen
     * before running the end animation. calculateEndTarget's fast-release check reads the velocity
     * computed here.
     */
    private void processForUpWhenHomeEnable(EventInfo eventInfo) {
        float endVelocityX = 0;
        float endVelocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity());

            endVelocityX = mVelocityTracker.getXVelocity(mActivePointerId);
            endVelocityY = mVelocityTracker.getYVelocity(mActivePointerId);
        }
        GestureEndTarget gestureEndTarget = modifyTarget(calculateEndTarget(new PointF(endVelocityX, endVelocityY)));
        Logger.info(TAG, String.format(Locale.ENGLISH, "processForUpWhenHomeEnable gestureEndTarget:%s",
            gestureEndTarget));

        Launcher launcher = Launcher.getLauncher();
        if (gestureEndTarget == GestureEndTarget.NEW_TASK && launcher != null
                && isShouldLastTaskWhenNewTask()) {
            Logger.info(TAG, "launcher start fail, processForBackAppNochanges.");
            backAppNoChangeForStartFail();
            return;
        }
        // Split screen allows neither a new task nor recents; the fallbacks are LAST_TASK and
        // HOME.
        if (gestureEndTarget == GestureEndTarget.NEW_TASK
                && SplitScreenMgr.getInstance().isInSplitScreenState()) {
            Logger.info(TAG, "is in split, can not go NEW_TASK");
            gestureEndTarget = GestureEndTarget.LAST_TASK;
        }
        if (gestureEndTarget == GestureEndTarget.RECENTS
                && SplitScreenMgr.getInstance().isInSplitScreenState()) {
            Logger.info(TAG, "is in split, can not go RECENTS");
            gestureEndTarget = GestureEndTarget.HOME;
        }

        if (gestureEndTarget == GestureEndTarget.LAST_TASK) {
            // The recents panel is made visible before returning to the app, so later recents
            // states start visible.
            if (launcher != null && launcher.getRecentOverviewPanel() != null
                    && launcher.getRecentOverviewPanel().getVisibility() != View.VISIBLE) {
                launcher.getRecentOverviewPanel().setVisibility(View.VISIBLE);
            }
            actionBackToApp();
            // Without launcher-side quick switch, LAST_TASK finishes here, and
            // processGestureWhenUp is skipped.
            if (!mIsLauncherSelfSupportQuickSwitch) {
                actionLastTask();
                return;
            }
        } else if (gestureEndTarget == GestureEndTarget.HOME) {
            AnimationManager.interrupt(Integer.valueOf(65536));
        }
        setRecentsViewAlpha(gestureEndTarget);
        processGestureWhenUp(gestureEndTarget, eventInfo, new PointF(endVelocityX, endVelocityY));
    }

    /**
     * Going home from the split hot zone makes the recents panel fully transparent. Other targets
     * leave its alpha unchanged.
     */
    private void setRecentsViewAlpha(GestureEndTarget gestureEndTarget) {
        boolean backHomeAndInSplit = gestureEndTarget == GestureEndTarget.HOME
                && OscarWindowMgr.getInstance().isInSplitWindowHot();
        if (backHomeAndInSplit) {
            if (Launcher.getLauncher() == null) {
                return;
            }
            View recentsView = Launcher.getLauncher().getRecentOverviewPanel();
            if (recentsView == null) {
                return;
            }
            recentsView.setAlpha(0.0f);
        }
    }

    /**
     * Hands the chosen target to the handler. A shown task view is marked hidden and the
     * return-home animation is registered. Unless a return-home fling was kept, the last
     * displacement is replayed. Per-target side effects then run, and the result is reported with
     * the middle-ground package.
     */
    private void processGestureWhenUp(GestureEndTarget gestureEndTarget, EventInfo eventInfo,
            PointF velocity) {
        if (mInteractionHandler == null) {
            Logger.warn(TAG, "processGestureWhenUp, mInteractionHandler is null");
            return;
        }
        if (mState == State.SHOW_TASK_MODE) {
            mState = State.HIDE_TASK_MODE;
        }

        PerfUtil.delayGcTask(2);
        mInteractionHandler.setReturnHomeAnim(() -> returnHomeWithAnimation());
        if (getFlingMode() != FlingMode.FLING_MODE_GO) {
            // Reverses EventInfo's baseline: displacement y plus mStartDisplacement is the raw Y
            // displacement, and the slop is added as doUpdateDisplacement does.
            float updateY = eventInfo.getmDispPointF().y + mStartDisplacement + mTouchSlop;
            mInteractionHandler.updateDisplacement(updateY, eventInfo.getmEventPointF().y,
                    eventInfo.getmDispPointF().x);
        }
        mInteractionHandler.onGestureEnded(velocity.y, velocity, gestureEndTarget);
        if (gestureEndTarget == GestureEndTarget.HOME) {
            GestureUtil.sendBroadcastToVisual("return_home");
            ViewUtils.setVisibleFromHomeUp();
            mInteractionHandler.setPassedThreshold(true);
            cleanBlurAnim();
            UnifiedBlurAnimationHelper.cancelLastAnim();
        } else if (UnifiedBlurUtils.isSupportRecentBlur()
                && gestureEndTarget == GestureEndTarget.LAST_TASK) {
            doAnimatorToAppBack();
        } else if (gestureEndTarget == GestureEndTarget.RECENTS) {
            doAnimatorToRecent(true);
            ViewUtils.setVisibleFromHomeUp();
            GestureUtil.sendBroadcastToVisual("enter_recent");
            TouchInterationManager.getGestureReporter().setIsToRecents(true);
        }

        if (gestureEndTarget != null) {
            LauncherReporter.reportData(this, gestureEndTarget.getTypeGestureToReport(),
                    "{\"SUCCESS\":\"%s\", \"PACKAGENAME\":\"%s\"}",
                    "true", getMiddleModePkg());
        }
        mInteractionHandler.resetHideCurrentPageState();
    }

    /**
     * Empty unless the middle-ground state is active and the running task has a base package name.
     */
    private String getMiddleModePkg() {
        if (!MiddleGroundManager.getInstance().isInMiddleGroundState()) {
            return "";
        }

        if (mRunningTask != null && mRunningTask.baseActivity != null
                && !TextUtils.isEmpty(mRunningTask.baseActivity.getPackageName())) {
            return mRunningTask.baseActivity.getPackageName();
        }
        return "";
    }

    /**
     * Used when the target was NEW_TASK but the launcher failed to start. It clears back-home
     * state, shows the drag layer, then resets the launcher to NORMAL with a callback that resets
     * the recents view. A stopped launcher resets at once; a running one resets when it next
     * stops, or not at all while a new task is changing.
     */
    private void backAppNoChangeForStartFail() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        RecentsAnimUtils.clearOnScrollChangeListener();
        LauncherAnimUtils.setGestureEndTarget(null);

        // back to normal
        Runnable callback = () -> {
            RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView != null) {
                recentsView.abortScrollerAnim();
                // The last page, childCount − 1, becomes current before the recents view is
                // hidden.
                recentsView.setCurrentPage(recentsView.getChildCount() - 1);
                recentsView.setVisibility(View.INVISIBLE);
            }
            RecentsAnimUtils.cleanBlurAnimAndBackground(launcher);
            cleanWindowSnapshot();
        };
        setDragLayerVisibility(View.VISIBLE, "doActionUp-BackAppNochanges");
        cleanBlurAnim();
        if (launcher.isStoped()) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, false, 0, callback, false);
        } else {
            launcher.resetStateNormalDelayMsg();
            cleanWindowSnapshot();
            if (LauncherAnimUtils.isNewTaskChanging()) {
                LauncherAnimUtils.setIsLastGestureEffective(false);
            } else {
                Launcher.getLauncher().setOnStopCallback(() -> {
                    launcher.getStateManager().goToState(LauncherState.NORMAL, false, 0, callback, false);
                });
            }
        }
    }

    /**
     * Common to every return-to-app path. If the window snapshot view reports that it should not
     * be shown, the handler falls back to the real window animation and the snapshot is removed.
     */
    private void actionBackToApp() {
        if (mIsPassedWindowMoveSlop) {
            GestureUtil.sendBroadcastToVisual("back_application_transation");
        }
        runUpdateFsbRunnable(mSysUiProxy, true);
        if (mInteractionHandler != null) {
            mInteractionHandler.resetHideCurrentPageState();
        }
        if (getWindowImageView() instanceof RoundImageView
                && !((RoundImageView) getWindowImageView()).isShouldShow()) {
            Logger.info(TAG, "window imageView isShouldShow is false, do not need roundImage view.");
            if (mInteractionHandler != null) {
                mInteractionHandler.setIsNeedWindowAnim(true);
            }
            cleanWindowSnapshot();
        }
    }

    /**
     * Quick-switch up path. It clears the rect-initialised flag, passes the up point to
     * OscarWindowMgr, and continues in processForUpWhenHomeEnable. Closing system windows runs on
     * a pool thread.
     */
    private void doActionUp(EventInfo eventInfo) {
        setFromAppBottomSuccess();
        ThreadPoolManager.executeRunnable(ActivityUtil::closeSystemWindowsForHomeKey,
            "OtherActivityInputConsumer.doActionUp");
        mInteractionHandler.setCurrentRectfInit(false);
        OscarWindowMgr.getInstance().motionEventUp(eventInfo.getmEventPointF().x, eventInfo.getmEventPointF().y);
        if (HwSpringAnimationManager.getSpringAnimationSwitch()
                && HwSpringAnimationManager.getInstance().isReverseAnimation()) {
            RtFloatViewUtils.getInstance().showOrHideIcon(true, "doActionUp");
        }
        processForUpWhenHomeEnable(eventInfo);
    }

    /**
     * Up path without quick switch, also used on low-perf devices. If the handler rejects the
     * gesture end and no return-home fling is kept, the window animates back to the app. Home is
     * chosen when no task is shown or the release is fast. With home disabled, or a shown task and
     * a slow release, the gesture goes to recents, which is also the path without a handler.
     */
    private void doActionUpForLite(EventInfo eventInfo) {
        if (!isLowPerfReturnHomeAnim()) {
            setFromAppBottomSuccess();
        }
        ThreadPoolManager.executeRunnable(ActivityUtil::closeSystemWindowsForHomeKey,
            "OtherActivityInputConsumer.doActionUpForLite");
        OscarWindowMgr.getInstance().motionEventUp(eventInfo.getmEventPointF().x, eventInfo.getmEventPointF().y);
        if (mInteractionHandler != null) {
            mInteractionHandler.setCurrentRectfInit(false);

            if (finishTouchTracking() || getFlingMode() == FlingMode.FLING_MODE_GO) {
                if (mState != State.SHOW_TASK_MODE || checkOutHandBackToHome()) {
                    if (!MdmManager.getInstance().isHomeDisabled()) {
                        processForUpWhenHomeEnableForLite(eventInfo);
                        return;
                    } else {
                        MdmManager.showNavDisabledTip();
                    }
                }
            } else {
                doAppSnapShotBackToApp();
                return;
            }
        }

        GestureUtil.sendBroadcastToVisual("enter_recent");
        // The task view is shown first if it is not already showing, so recents always opens from
        // a shown task.
        if (mState != State.SHOW_TASK_MODE) {
            doStartRecents(eventInfo.getmEventPointF().y);
        }
        backToRecents();
        TouchInterationManager.getGestureReporter().setIsToRecents(true);
        LauncherReporter.reportData(this, 853, "{\"SUCCESS\":\"%s\"}", "true");
    }

    /**
     * Low-perf devices animate the app snapshot back first and run the callback when that
     * animation ends. Other devices run the callback at once.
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
     * Same finish as actionLastTask, plus restoring the wallpaper animation.
     */
    private void constructBackToAppCallback() {
        setDragLayerVisibility(View.VISIBLE, "doActionUp-finishTouchTracking false");

        mInteractionHandler.returnHome(30);
        mInteractionHandler.cleanWinSnapshotWithAnim(1.0f);
        HwWallpaperAnimation.restoreWallpaperAnimation();
        mInteractionHandler.setGestureEndTarget(GestureEndTarget.LAST_TASK);
        mInteractionHandler.setStateOnUiThread(GestureEndTarget.LAST_TASK.getEndState());
    }

    /**
     * HOME target, using the tracker's current velocity for the default pointer.
     */
    private void processForUpWhenHomeEnableForLite(EventInfo event) {
        processGestureWhenUp(GestureEndTarget.HOME, event, new PointF(getVelocityX(), getVelocityY()));
    }

    /**
     * Shows the drag layer, with background alpha only under overview blur, then finishes toward
     * RECENTS in one of three ways: a switch to multiple rows, a direct jump on low-perf devices,
     * or the handler's back-to-recents animator. The multi-row path and a null animator both skip
     * the snap and unload reset at the end.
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
        if (launcher instanceof DrawerLauncher) {
            Logger.info(TAG, "backToRecents, close all apps");
            launcher.shouldShowDrawerWorkSpace(false);
        }
        if (RecentsAnimUtils.isDeviceNeedQuickSwitch()
                && RecentsViewUtil.isNeedChangeToMultiRow(launcher, mInteractionHandler)) {
            RecentsViewUtil.changeRecentToMultiRow(launcher, mInteractionHandler,
                view -> mInteractionHandler.doAfterRecentAnimationEnd(true));
            return;
        }

        if (LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            mInteractionHandler.moveAppSnapshotToEnd();
            mInteractionHandler.doAfterRecentAnimationEnd(true);
        } else {
            ValueAnimator animator = mInteractionHandler.backRecentsAnimation();
            if (animator == null) {
                return;
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mInteractionHandler.setCurrentPageAlpha();
                }
            });
            animator.start();
        }
        mInteractionHandler.recentViewSnap();
        DisplayRotationListener.setUnloadStatus(false);
    }

    /**
     * Fast-release test while the task view is shown. It reads the last computed velocity without
     * recomputing it and needs a combined speed above 3000 px/s. For example, (1800, -2600) gives
     * about 3162 and counts.
     */
    private boolean checkOutHandBackToHome() {
        boolean isOutHandDoingBackHome = false;
        if (mState == State.SHOW_TASK_MODE && mVelocityTracker != null) {
            float yVelocity = mVelocityTracker.getYVelocity(mActivePointerId);
            float xVelocity = mVelocityTracker.getXVelocity(mActivePointerId);
            float speedInPixels = (float) Math.sqrt(yVelocity * yVelocity + xVelocity * xVelocity);
            if (Float.compare(speedInPixels, 3000.0f) > 0) {
                isOutHandDoingBackHome = true;
            }
        }
        return isOutHandDoingBackHome;
    }

    /**
     * doUpdateDisplacement
     *
     * @param event EventInfo
     */
    public void doUpdateDisplacement(EventInfo event) {
        startRecentOrHideTask(event.getmEventPointF().y);
        // After the first five move steps, fall back to the window animation if no snapshot was captured
        if (mMoveSteps <= 4) {
            mMoveSteps++;
        } else if (!mIsGetThumbnailSuccess) {
            mInteractionHandler.setIsNeedWindowAnim(true);
            mInteractionHandler.setIsWindowHideOrMovedOffScreen(false);
        }
        Launcher launcher = Launcher.getLauncher();
        if (mMoveSteps == 1) {
            doFirstMoveStep(launcher, event);
        }
        float mDisplacementX = event.getmDispPointF().x + mStartDisplacementEx;
        float mDisplacementY = event.getmDispPointF().y + mStartDisplacement;
        mInteractionHandler.updateDisplacement(mDisplacementY + mTouchSlop, event.getmEventPointF().y,
                event.getmDispPointF().x);
        if (mIsNeedQuickSwitch) {
            boolean handlingAtCurrentTask = checkIsLikelyToStartNewTask(mDisplacementX, mDisplacementY, mMoveSteps);
            // Pause detection is disallowed until the finger has moved up by
            // mMotionPauseMinDisplacement, and while the move looks horizontal.
            mMotionPauseDetector.setDisallowPause(-mDisplacementY < mMotionPauseMinDisplacement
                    || handlingAtCurrentTask);
            boolean shouldHideTask = false;
            if (mInteractionHandler != null) {
                shouldHideTask = shouldHideTaskIgnoreState(getCentreY(mInteractionHandler.getCurrentRectF()),
                        event.getmEventPointF().y);
            }
            boolean isInHideTaskArea = isInTaskHideRegion(event.getmEventPointF().y);
            // Pause samples are fed only when both hide tests agree the task stays. When both say
            // hide, a pending pause timeout is dropped; mixed results do neither.
            if (isInHideTaskArea && shouldHideTask) {
                mMotionPauseDetector.clearTimeoutCallback();
            } else if (!isInHideTaskArea && !shouldHideTask) {
                mMotionPauseDetector.addPosition(mDisplacementY, event.getmEventTime());
            }
            mInteractionHandler.setIsLikelyToStartNewTask(handlingAtCurrentTask);
            doVibratorIfNeed(event);
        }

        // The single-hand callback is registered once per handler, and only after the launcher has
        // started.
        if (mInteractionHandler.getLauncherStarted() && launcher != null && !mIsExistSingleHandCallBack) {
            Logger.info(TAG, "set single hand callback");
            SingleHandManager.getInstance().setCallBack(this);
            mIsExistSingleHandCallBack = true;
        }
    }

    /**
     * Vibrates once per gesture, after the first-task-display flag is set, when the finger reaches
     * y ≤ 82% of the screen height. With a 2000 px screen that is y ≤ 1640.
     */
    private void doVibratorIfNeed(EventInfo event) {
        if (!LauncherAnimUtils.isFirstDisplayTask() || LauncherAnimUtils.isHaveVibrated()) {
            return;
        }

        // enter recent Task view
        if (Float.compare(event.getmEventPointF().y, mScreenHeight * 0.82f) <= 0) {
            VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
            LauncherAnimUtils.setIsHaveVibrated(true);
        }
    }

    private void doFirstMoveStep(Launcher launcher, EventInfo event) {
        if (launcher == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "first move displacementX=%f", event.getmDispPointF().x));
        JLogUtil.logCpu(5, "doFirstMoveStep", 1000L);
        JLogUtil.enterForeground(2);
    }

    /**
     * Classifies the move as aimed at switching tasks sideways when the scaled horizontal distance
     * exceeds the upward distance.
     */
    private boolean checkIsLikelyToStartNewTask(float mDisplacementX, float mDisplacementY, int mMoveSteps) {
        float absDx = Math.abs(mDisplacementX);
        // Turns upward movement into a positive distance. A zero displacement stays positive zero.
        float dY = mDisplacementY == 0 ? 0 : -mDisplacementY;
        float horizontalFactor = 1;
        if (mMoveSteps >= 1 && mMoveSteps <= 4) {
            // Over steps 1 to 4 the factor ramps 0.18, 0.40, 0.62, 0.84, and after that it is 1,
            // so early moves need a clearly horizontal slope. At step 2, dx 100 with dy -30 gives
            // 40 > 30 and counts.
            horizontalFactor = (mMoveSteps - 1) * 0.65999997f / 3.0f + 0.18f;
        }
        boolean handlingAtCurrentTask = horizontalFactor * absDx > dY;
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getRecentOverviewPanel()
            instanceof RecentsView && handlingAtCurrentTask) {
            RecentsView recentsView = (RecentsView) Launcher.getLauncher().getRecentOverviewPanel();
            // handle switch to nearby
            if (recentsView.getLastChildView() != null && mRunningTask != null
                    && recentsView.getLastChildView().getTaskId() == mRunningTask.id
                    && Float.compare(mDisplacementX, 0) < 0) {
                // When the running task is the last card and the swipe goes left, |dx| must be at
                // least three times the upward distance. For example, dx -100 with an upward
                // distance of 40 fails.
                handlingAtCurrentTask = Float.compare(absDx, dY * 3.0f) >= 0;
            }
        }
        return handlingAtCurrentTask;
    }

    /**
     * Runs the show logic first and the hide logic second, so a single move can show and then
     * immediately hide the task.
     */
    private void startRecentOrHideTask(float moveY) {
        if (mInteractionHandler == null) {
            return;
        }
        float currentRectCenterY = getCentreY(mInteractionHandler.getCurrentRectF());
        // Show processing needs recents allowed, a finger in the lower half, and either quick
        // switch or a position outside the float or split hot zone.
        if (!MdmManager.getInstance().isRecentDisabled() && !isInTaskHideRegion(moveY)
                && (mIsNeedQuickSwitch || !OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot())) {
            processMoveIfRecentEnable(currentRectCenterY, moveY);
        }
        if (!mIsAlreadyShowNaviDisabled && MdmManager.getInstance().isRecentDisabled()) {
            mIsAlreadyShowNaviDisabled = true;
            MdmManager.showNavDisabledTip();
        }
        if (shouldHideTask(currentRectCenterY, moveY) || inHwSpringHideTask(currentRectCenterY, moveY)) {
            // Quick switch detaches recents through the handler. Otherwise hideTask runs only on
            // the transition into HIDE_TASK_MODE.
            if (mIsNeedQuickSwitch) {
                mInteractionHandler.maybeUpdateRecentsAttachedState(true, true, false);
            } else if (mState == State.HIDE_TASK_MODE) {
                return;
            } else {
                mInteractionHandler.hideTask();
            }
            mState = State.HIDE_TASK_MODE;
        }
    }

    /**
     * Only in quick-switch mode. The dispatcher is bound to the handler's recents dispatcher once
     * the window has moved. The extra edge flag is set only for this dispatch and then restored,
     * so the rest of onMotionEvent sees the event unchanged.
     */
    private void dispatchEventToRecent(MotionEvent ev) {
        if (!mIsNeedQuickSwitch) {
            return;
        }

        if (mIsPassedWindowMoveSlop && mInteractionHandler != null && !mRecentsViewDispatcher.hasConsumer()) {
            mRecentsViewDispatcher.setConsumer(mInteractionHandler.getRecentsViewDispatcher());
        }
        int edgeFlags = ev.getEdgeFlags();
        ev.setEdgeFlags(edgeFlags | 0x100);
        mRecentsViewDispatcher.dispatchEvent(ev);
        ev.setEdgeFlags(edgeFlags);
    }

    /**
     * Returns false for tasks outside the listed launcher activities, and when there is no
     * launcher to start from. When the running task or its top activity is unknown, it still
     * launches home. Once launched, it keeps returning true even if the start threw
     * ActivityNotFoundException.
     */
    private boolean isNeedStartHomeActivity() {
        if (mIsStarted) {
            return true;
        }

        if (mRunningTask != null) {
            ComponentName component = mRunningTask.topActivity;

            if (component != null && (!"com.huawei.android.launcher".equals(component.getPackageName())
                    || !CLASS_LIST.contains(mRunningTask.topActivity.getClassName()))) {
                return false;
            }
        }

        Context context = Launcher.getLauncher();
        if (context == null) {
            Logger.warn(TAG, "launcher is null, Can't go back to the desktop.");
            return false;
        }

        mIsStarted = true;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_HOME);
        startIntent.setPackage("com.huawei.android.launcher");
        try {
            context.startActivity(startIntent);
        } catch (ActivityNotFoundException e) {
            Logger.info(TAG, "isNeedStartHomeActivity ActivityNotFoundException");
        }
        return true;
    }

    /**
     * Hides the Hiboard if it is showing when the gesture starts.
     */
    private void closeHiboardIfNeeded() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // mIsFromHiboard is recorded on every down, whether or not the Hiboard was showing.
        mIsFromHiboard = launcher.isHiboardShowing();
        Logger.info(TAG, String.format(Locale.ENGLISH, "closeHiboardAndAllAppsIfNeeded isFromHiboard=%b",
                mIsFromHiboard));
        if (mIsFromHiboard) {
            launcher.hideHiboardIfNecessary(0, "closeHiboard");
        }
    }

    /**
     * Clears the all apps blur if all apps is visible.
     */
    private void closeAllAppsIfNeeded() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        clearAllAppsBlur(launcher);
    }

    /**
     * Clears the drag layer blur and background only when all apps is visible and recent blur is
     * not supported.
     */
    private void clearAllAppsBlur(Launcher launcher) {
        if (launcher.isAppsViewVisible()
                && launcher.getDragLayer() != null && !UnifiedBlurUtils.isSupportRecentBlur()) {
            Logger.info(TAG, "clearAllAppsBlur, clear DragLayer BlurEffect");
            launcher.getDragLayer().setBlurEffect(null, false);
            launcher.getDragLayer().setBackgroundAlpha(0.0f);
        }
    }

    /**
     * Asks the handler to show the task. When the handler declines, state is left unchanged. The
     * first show in a gesture records the baseline and vibrates at once when recents holds at most
     * one card; otherwise, and on later shows, it leaves the vibration to the gesture vibrate
     * flag.
     */
    private void doStartRecents(float moveY) {
        if (!mInteractionHandler.showTask(() -> setDragLayerVisibility(View.VISIBLE, false, "doStartRecents"))) {
            return;
        }
        if (Float.compare(mShowTaskScale, 0) == 0 && Float.compare(mScreenHeight, 0) != 0) {
            mShowTaskScale = getCentreY(mInteractionHandler.getCurrentRectF()) / mScreenHeight;
            mShowTaskY = moveY;
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                if (recentsView == null || recentsView.getChildCount() > 1) {
                    VibratorUtil.setNeedDoGestureVibrate(true);
                } else {
                    VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
                }
            }
        } else {
            VibratorUtil.setNeedDoGestureVibrate(true);
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "we should show Task. mShowTaskScale=%f", mShowTaskScale));
        // mIsFirstShow is true only for a show that comes straight from NONE.
        mIsFirstShow = mState == State.NONE;
        mState = State.SHOW_TASK_MODE;
    }

    /**
     * Never with fake recents rotation. Otherwise true when the current orientation is 2 and
     * launcher rotation is off in Settings, or when the current orientation differs from the
     * launcher's last one.
     */
    private boolean isReturnHomeForFlingLandscape() {
        if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
            return false;
        }
        boolean isRotateSwitchOff = DisplayRotationListener.getCurrentOrientation() == 2
                && !Settings.getLauncherRotate();
        Launcher launcher = Launcher.getLauncher();
        boolean isInLauncherPortraitByRotating = launcher != null
                && DisplayRotationListener.getCurrentOrientation() != launcher.getLastOrientation();
        return isRotateSwitchOff || isInLauncherPortraitByRotating;
    }

    /**
     * Hides the freeform windows if any are running.
     */
    private void hideFreeFromWindow() {
        // Freeform windows are hidden on a pool thread, and only when at least one is visible.
        if (MultiWindow.getRunningTaskFreedomNum(mVisibleTasks) == 0) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> MultiWindow.setFreeformVisibility(false),
                "OtherActivityInputConsumer.hideFreeFromWindow"));
    }

    /**
     * Marks both slops passed and fixes the baselines with mStartDisplacement = min(dY, −slop).
     * With a 24 px slop, a first move at −30 keeps −30, while one at −5 or +10 becomes −24. It
     * then picks the fling mode, pilfers the pointers and notifies the handler.
     */
    private void actionFirstMove(MotionEvent ev, float downX, float downY) {
        PerfTestUtils.traceOnceForBeta("actionFirstMove");
        mIsPassedPilferInputSlop = true;
        mStartDisplacementEx = downX;
        mIsPassedWindowMoveSlop = true;
        mStartDisplacement = Math.min(downY, -mTouchSlop);
        if (isReturnHomeForFling()) {
            setFlingMode(FlingMode.FLING_MODE_GO);
        } else {
            setFlingMode(FlingMode.FLING_MODE_NONE);
        }
        // With a deferred down target the animation starts on the first real movement
        if (mIsDeferredDownTarget) {
            startTouchTrackingForWindowAnimation(ev.getEventTime());
        }
        notifyGestureStarted();
        TwiceSwipeHelper.getInstance().hideRetryToast(Launcher.getLauncher());
        closeAllAppsIfNeeded();
        GestureUtil.sendBroadcastToVisual("start_motion");
        runUpdateFsbRunnable(mSysUiProxy, false);
        hideFreeFromWindow();
        SystemTraceHelper.traceOnce("FirstMove");
        TouchInterationManager.getGestureReporter().setIsReachedThreshold(true);
        PerfTestUtils.endTraceForBeta();
    }

    /**
     * Advances the fling mode on each move: NONE becomes NONE_STOP, and GO becomes STOP once |vy|
     * drops below FLING_LANDSCAPE_VELOCITY or the finger moves down while the
     * return-home-for-fling condition holds. At 480 dpi the threshold is 720 px/s.
     */
    private void doTrackWindowWithFling() {
        if (getFlingMode() == FlingMode.FLING_MODE_NONE) {
            setFlingMode(FlingMode.FLING_MODE_NONE_STOP);
        } else if (getFlingMode() == FlingMode.FLING_MODE_GO) {
            if (mVelocityTracker == null) {
                return;
            }
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
            final float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "velocityY:%f, Threshold:%f", velocityY,
                    FLING_LANDSCAPE_VELOCITY));
            if (Math.abs(velocityY) < FLING_LANDSCAPE_VELOCITY
                    || (Float.compare(velocityY, 0.0f) > 0 && isReturnHomeForFling())) {
                setFlingMode(FlingMode.FLING_MODE_STOP);
            }
        }
    }

    /**
     * Pilfers the pointers and notifies the swipe handler that the gesture started.
     */
    private void notifyGestureStarted() {
        if (mInteractionHandler == null) {
            return;
        }
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.pilferPointers();
        }
        mInteractionHandler.onGestureStarted();
    }

    /**
     * Creates a fresh handler on every down and wires its gesture-end callback, pause listener,
     * single-hand listener and observers. An active listener set means an earlier recents
     * animation is still running, so the handler joins it and the gesture starts at once.
     * Otherwise a new listener set is created and the recents activity is started.
     */
    private void startTouchTrackingForWindowAnimation(long touchTimeMs) {
        mRecentsModel.getTasks(null);
        RecentsAnimationListenerSet listenerSet = mSwipeSharedState.getActiveListener();

        boolean alreadyOnHome = listenerSet != null;
        WindowTransformSwipeHandler swipeHandler = createSwipeHandler(touchTimeMs);
        swipeHandler.setParams(alreadyOnHome, mIsEmuiRounderSolution);
        swipeHandler.setRunningTasks(mRunningTasks);
        swipeHandler.setGestureEndCallback(this::onInteractionGestureFinished);
        mInteractionHandler = swipeHandler;
        mIsGestureFinished = false;
        mIsExistSingleHandCallBack = false;
        mMotionPauseDetector.setOnMotionPauseListener(hasPaused -> swipeHandler.onMotionPauseChanged(hasPaused));
        setSingleHandListener();
        swipeHandler.initWhenReady();
        initWindowTransformSwipeObserver();

        Logger.info(TAG, String.format(Locale.ENGLISH, "startTouchTrackingForWindowAnimation, listenerSet=%s",
            listenerSet));
        if (alreadyOnHome) {
            listenerSet.addListener(swipeHandler);
            mSwipeSharedState.applyActiveRecentsAnimationState(swipeHandler);
            notifyGestureStarted();
        } else {
            // The cancel callback that clears isLauncherStartSuccess is attached only when a new
            // recents animation is started.
            swipeHandler.setCancelRecentsAnimCallBack(this::cancelRecentsAnimCallBack);
            listenerSet = mSwipeSharedState.newRecentsAnimationListenerSet();
            listenerSet.addListener(swipeHandler);
            // For window mode 103, a listener runs the deferred drag-layer reset when the recents
            // animation is cancelled.
            if (MultiWindow.getRunningTaskWindowMode(mRunningTask) == 103) {
                startListenRecentsAnimationCancel(listenerSet);
            }
            startRecentActivity(listenerSet);
        }
    }

    public WindowTransformSwipeHandler createSwipeHandler(long touchTimeMs) {
        return new WindowTransformSwipeHandler(mRunningTask, this, touchTimeMs, mOverviewComponentObserver,
            mInputConsumer);
    }

    /**
     * With the spring switch on, an icon-open animation that is not yet remote gets the start
     * stored in the manager instead of run now. Otherwise any stored start is cleared, and the
     * recents activity starts asynchronously.
     */
    public void startRecentActivity(RecentsAnimationListenerSet listenerSet) {
        if (HwSpringAnimationManager.getIsSwitchOpen()) {
            HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
            manager.saveStartRecentRunnable(null);
            if (!manager.isAlreadyRemote() && manager.isIconOpenAnim()) {
                manager.setIsIconOpenAnim(false);
                Logger.info(TAG, "hwSpringAnimation anim not remote, save startRecentsActivityAsync");
                manager.saveStartRecentRunnable(() -> TouchInterationManager
                    .startRecentsActivityAsync(mOverviewComponentObserver.getOverviewIntent(), listenerSet));
                return;
            }
            manager.setIsIconOpenAnim(false);
        }

        TouchInterationManager.startRecentsActivityAsync(
                mOverviewComponentObserver.getOverviewIntent(), listenerSet);
    }

    /**
     * A new pause listener is created for each handler. It starts in go-directly mode, which
     * setSingleHandDirectly then keeps in step with the handler.
     */
    private void setSingleHandListener() {
        LauncherApplication active = LauncherApplication.getActiveInstance();
        if (active != null) {
            mLazyPauseListener = new OtherActivityPauseListener(active);
            mLazyPauseListener.setAnimCallBack(this);
            mLazyPauseListener.setGoSingleHandDirectly(true);
            MotionSingleHandDetector.getInstance().setSingleHandPauseListener(mLazyPauseListener, active);
        }
    }

    /**
     * Only the cancel callback acts. It runs the deferred drag-layer reset at most once and then
     * clears it.
     */
    private void startListenRecentsAnimationCancel(RecentsAnimationListenerSet listenerSet) {
        listenerSet.addListener(new RemoteAnimationTargetSet.SwipeAnimationListener() {
            @Override
            public void onRecentsAnimationStart(RemoteAnimationTargetSet targetSet) {
                return;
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

    private boolean isAddingMagicWinTaskToTop(int windowingMode, int otherWindowMode) {
        return MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE && windowingMode == 103
                && otherWindowMode == 100;
    }

    /**
     * Drops the deferred drag-layer reset and ends state animations. Unless a multi-window new
     * task is being switched, an unfinished handler is detached and given the shared swipe state
     * so the next consumer can continue from it.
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
        if (isMultiWinNewTaskChanging()) {
            Logger.info(TAG, "multi window task is changing.");
            return;
        }

        if (!mIsGestureFinished) {
            removeListener();
            mInteractionHandler.onConsumerAboutToBeSwitched(mSwipeSharedState);
        }
        mInteractionHandler.setIsShouldResetStateForLaunchTask();
    }

    /**
     * The next gesture may reuse this gesture's swipe state only while the window has moved, the
     * gesture is unfinished and no return-home animation is pending.
     */
    @Override
    public boolean useSharedSwipeState() {
        return mInteractionHandler != null && !mInteractionHandler.isReturnHomeAnimPending()
                && mIsPassedWindowMoveSlop && !mIsGestureFinished;
    }

    /**
     * Unlike the other velocity reads here, getVelocityX and getVelocityY query the tracker's
     * default pointer rather than mActivePointerId. Both return 0 without a tracker.
     */
    @Override
    public float getVelocityX() {
        if (mVelocityTracker == null) {
            return 0;
        }
        mVelocityTracker.computeCurrentVelocity(1000,
                ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
        return mVelocityTracker.getXVelocity();
    }

    /**
     * get velocity y
     *
     * @return float velocity y
     */
    public float getVelocityY() {
        if (mVelocityTracker == null) {
            return 0;
        }
        mVelocityTracker.computeCurrentVelocity(1000,
                ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
        return mVelocityTracker.getYVelocity();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean isFromLauncherBottom() {
        return false;
    }

    /**
     * Returns -1 when no handler exists yet.
     */
    public int getFinishingRecentsAnimationForNewTaskId() {
        if (mInteractionHandler != null) {
            return mInteractionHandler.getFinishingRecentsAnimationForNewTaskId();
        }
        return -1;
    }

    /**
     * True only when a handler exists and reports a multi-window new task while a new task change
     * is running. onConsumerAboutToBeSwitched then leaves the handler attached.
     */
    public boolean isMultiWinNewTaskChanging() {
        return mInteractionHandler != null
                && (mInteractionHandler.isMultiWindowsForNewTaskId() && LauncherAnimUtils.isNewTaskChanging());
    }

    /**
     * single hand animation end
     */
    @Override
    public void singleHandAnimEnd() {
        // The end time recorded here feeds the interval reported by onSingleHandChanged.
        isSingleHandAnimDone = true;
        mSingleAnimEndTime = System.currentTimeMillis();
        if (mRunningTask != null && mRunningTask.baseActivity != null
                && "com.huawei.hifolder".equals(mRunningTask.baseActivity.getPackageName())) {
            Launcher.getLauncher().setNeedCloseFolderWhenGoingLazyMode(false);
        }
        HwWallpaperAnimation.restoreWallpaperAnimation();
    }

    /**
     * When the handler goes to single-hand mode without animation, the window is not moved, and
     * the pause listener is told to switch directly.
     */
    @Override
    public void updateCurrentWindow(float translationX, boolean isDetectPause) {
        if (mInteractionHandler == null) {
            Logger.err(TAG, "updateCurrentWindow mInteractionHandler is null");
            return;
        }
        if (mInteractionHandler.isGoLazyWithoutAnim()) {
            if (mLazyPauseListener != null) {
                mLazyPauseListener.setGoSingleHandDirectly(true);
            }
            return;
        }
        mInteractionHandler.updateWindow(translationX, isDetectPause);
    }

    /**
     * An empty side before the single-hand animation has finished is ignored. Otherwise the
     * gesture ends back in the app, and the interval since the animation end is reported (0 unless
     * horizontal and quick switch are both on). This consumer then unregisters itself from
     * SingleHandManager.
     */
    @Override
    public void onSingleHandChanged(final String singleHandSide) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onSingleHandChanged:%s, isSingleHandAnimDone:%b",
                singleHandSide, isSingleHandAnimDone));
        if (TextUtils.isEmpty(singleHandSide) && !isSingleHandAnimDone) {
            return;
        }
        isSingleHandAnimDone = false;
        long intervalTime = 0;
        if (RecentsAnimUtils.isSupportHorizontalSwitch() && RecentsAnimUtils.isNeedQuickSwitch()) {
            intervalTime = System.currentTimeMillis() - mSingleAnimEndTime;
        }
        LauncherReporterUtils.setSingleHandSide(singleHandSide, intervalTime);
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
        actionBackToApp();
        actionLastTask();
        LauncherAnimUtils.setIsSingleHandGestureDoing(false);
        SingleHandManager.getInstance().setCallBack(null);
    }

    /**
     * mInputObserver stays null when the factory has no observer for the running task.
     * initWindowTransformSwipeObserver then does nothing.
     */
    private void initOtherActivityInputObserver() {
        mInputObserver = OtherActivityInputObserverFactory.getInstance()
            .createOtherActivityGestureObserver(mRunningTask).orElse(null);
    }

    /**
     * Links the observers in both directions only when the handler observer, the image view
     * observer and a RoundImageView window view all exist. Otherwise none of them is linked.
     */
    private void initWindowTransformSwipeObserver() {
        if (mInputObserver != null && mInteractionHandler != null) {
            WindowTransformSwipeHandlerObserver handlerObserver =
                    mInputObserver.getWindowTransformSwipeHandlerObserver().orElse(null);
            RoundImageViewObserver roundImageViewObserver =
                    mInputObserver.getRoundImageViewObserver().orElse(null);
            View windowImageView = getWindowImageView();
            if (handlerObserver == null
                    || roundImageViewObserver == null
                    || !(windowImageView instanceof RoundImageView)) {
                Logger.info(TAG,
                    "initWindowTransformSwipeObserver handlerObserver round image view maybe null");
                return;
            }
            mInteractionHandler.setWindowTransformSwipeHandlerObserver(handlerObserver);
            handlerObserver.setWindowTransformSwipeHandler(mInteractionHandler);
            RoundImageView roundImageView = (RoundImageView) windowImageView;
            roundImageView.setRoundImageViewObserver(roundImageViewObserver);
            roundImageViewObserver.setRoundImageView(roundImageView);
        }
    }

    /**
     * The completion callback from setParams runs after the base class finishes the gesture. This
     * is reached through resetLauncherState and the handler's gesture-end callback.
     */
    @Override
    protected void onInteractionGestureFinished() {
        super.onInteractionGestureFinished();
        mOnCompleteCallback.accept(this);
    }

    /**
     * Upper half of the screen. With a 2000 px screen, y < 1000 counts.
     */
    private boolean isInTaskHideRegion(float moveY) {
        return moveY < mScreenHeight * 0.5f;
    }

    private boolean isShouldLastTaskWhenNewTask() {
        return !isLauncherStartSuccess;
    }

    /**
     * Called only by handlers that started a new recents animation. Once called, a NEW_TASK end
     * falls back to LAST_TASK for the rest of this consumer.
     */
    public void cancelRecentsAnimCallBack() {
        isLauncherStartSuccess = false;
    }

    /**
     * Listener for EnterOverviewStateDetector, set on every change that the detector reports.
     */
    @Override
    public void onEnterOverviewChanged(boolean enter) {
        mIsGotoOverState = enter;
    }
}
