package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ReturnToHomeSoftLightAnim;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.anim.RecentsAnimationWrapper;
import com.huawei.android.launcher.quickstep.customize.WindowTransformSwipeHandlerObserver;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.TransformedRect;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.function.Consumer;

/**
 * Moves the window of the app a swipe starts from: it follows the finger (shrinking towards the
 * recents card size as the finger goes up), and when the finger lifts it flies home onto its icon,
 * into the recents overview, back to full screen, or to the next task. The app's window is driven
 * through the recents animation that the system starts; once the launcher shows, a snapshot view
 * of the app stands in for the window on the way home.
 *
 * @param <T> the activity that shows home and recents
 */
public class WindowTransformSwipeHandler<T extends BaseDraggingActivity>
        implements RemoteAnimationTargetSet.SwipeAnimationListener {
    private static final String TAG = "WindowTransformSwipeHandler";
    private static final long DEFAULT_RETURN_HOME_DURATION = 350L;
    private static final long RECENTS_DURATION = 300L;
    private static final long SNAPSHOT_FADE_DURATION = 150L;
    private static final float RECENTS_THRESHOLD = 0.7f;
    private static final int DEFAULT_ICON_SIZE = 144;

    /** The recents animation that the system runs for this swipe. */
    protected final RecentsAnimationWrapper mRecentsAnimationWrapper;
    private final ActivityManager.RunningTaskInfo mRunningTask;
    private final Context mContext;
    private final long mTouchTimeMs;
    private final OverviewComponentObserver mOverviewComponentObserver;
    private final ClipAnimationHelper mClipAnimationHelper = new ClipAnimationHelper();
    private final ClipAnimationHelper.TransformParams mTransformParams = new ClipAnimationHelper.TransformParams();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RectF mCurrentRect = new RectF();
    private final Runnable mOnFrameCommitted = () -> setState(MultiStateCallback.STATE_LAUNCHER_DRAWN);
    private RemoteAnimationTargetSet mTargetSet;
    private AnimatorPlaybackController mLauncherTransitionController;
    private RoundImageView mWinImageView;
    private List<ClipImageInfo> mClipImageInfos;
    private List<ActivityManagerWrapperEx.RunningTaskInfo> mRunningTasks;
    private GestureEndTarget mGestureEndTarget;
    private WindowTransformSwipeHandlerObserver mObserver;
    private Runnable mGestureEndCallback;
    private Runnable mCancelRecentsAnimCallBack;
    private Runnable mReturnHomeAnim;
    private ValueAnimator mShiftAnim;
    private Animator mReturnHomeAnimator;
    private View mFrameCommitView;
    private RectF mIconToRect;
    private int mState;
    private int mGestureAnimStatus;
    private int mIconSize = DEFAULT_ICON_SIZE;
    private int mNewTaskId = -1;
    private long mReturnHomeAnimDuration = DEFAULT_RETURN_HOME_DURATION;
    private float mShift;
    private float mTransSpeedX;
    private float mTransSpeedY;
    private float mMoveSpeed;
    private boolean mIsRecentAnimStart;
    private boolean mIsRecentAnimCancel;
    private boolean mIsLauncherStarted;
    private boolean mIsAttachedToAppWindow = true;
    private boolean mIsPassedThreshold;
    private boolean mIsLikelyToStartNewTask;
    private boolean mIsMotionPaused;
    private boolean mIsCardFolderIconScene;
    private boolean mIsShouldResetStateForLaunchTask;
    private boolean mIsAlreadyOnHome;
    private boolean mIsReturnHomeAnimPending;

    public WindowTransformSwipeHandler(ActivityManager.RunningTaskInfo runningTask, Context context, long touchTimeMs,
            OverviewComponentObserver overviewComponentObserver, InputConsumerController inputConsumerController) {
        mRunningTask = runningTask;
        mContext = context;
        mTouchTimeMs = touchTimeMs;
        mOverviewComponentObserver = overviewComponentObserver;
        mRecentsAnimationWrapper = new RecentsAnimationWrapper(inputConsumerController,
                TouchInteractionService::getConsumer);
        // A new gesture has no end yet: the last one's (recents, before a clear all) would keep the
        // window's rect from being recorded, and recents from being shown.
        LauncherAnimUtils.setGestureEndTarget(null);
    }

    /** A gesture that continues the last one finds the launcher already on home. */
    public WindowTransformSwipeHandler(ActivityManager.RunningTaskInfo runningTask, Context context, long touchTimeMs,
            OverviewComponentObserver overviewComponentObserver, boolean continuingLastGesture,
            InputConsumerController inputConsumerController, boolean isEmuiRounderSolution) {
        this(runningTask, context, touchTimeMs, overviewComponentObserver, inputConsumerController);
        setParams(continuingLastGesture, isEmuiRounderSolution);
    }

    private RecentsView<?> getRecentsView() {
        Launcher launcher = Launcher.getLauncher();
        return launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView
                ? (RecentsView<?>) launcher.getRecentOverviewPanel() : null;
    }

    private int getRunningTaskId() {
        return mRunningTask == null ? -1 : mRunningTask.taskId;
    }

    private void setState(int state) {
        mState |= state;
    }

    // ---- setup ----

    /** With the system's rounded-corner solution the window corners are rounded already; else the card's radius. */
    public void setParams(boolean alreadyOnHome, boolean isEmuiRounderSolution) {
        mIsAlreadyOnHome = alreadyOnHome;
        mTransformParams.setRadius(isEmuiRounderSolution ? 0f
                : mContext.getResources().getDimension(R.dimen.task_corner_radius));
    }

    public void setRunningTasks(List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        mRunningTasks = runningTasks;
        mClipAnimationHelper.setMultiWindowsInfo(getRunningTaskId(), 1f, MultiWindow.isRunningTaskMultiWindow(runningTasks));
    }

    public void setWindowTransformSwipeHandlerObserver(WindowTransformSwipeHandlerObserver observer) {
        mObserver = observer;
        if (observer != null) {
            observer.setWindowTransformSwipeHandler(this);
        }
    }

    public void setGestureEndCallback(Runnable gestureEndCallback) {
        mGestureEndCallback = gestureEndCallback;
    }

    public void setCancelRecentsAnimCallBack(Runnable cancelRecentsAnimCallBack) {
        mCancelRecentsAnimCallBack = cancelRecentsAnimCallBack;
    }

    /** Once the launcher activity is there, the handler binds to it. */
    public void initWhenReady() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            onActivityInit(launcher, mIsAlreadyOnHome);
        }
    }

    /** The launcher shows under the app: its recents view takes the running task, and its first frame is awaited. */
    protected boolean onActivityInit(BaseDraggingActivity activity, boolean alreadyOnHome) {
        mIsLauncherStarted = true;
        setState(MultiStateCallback.STATE_LAUNCHER_STARTED);
        // A swipe is no press of the recents key over an app (whose entry loads its own cards): the
        // state's start loads the system's tasks as they are now.
        RecentsModel.INSTANCE.get(mContext).setFromApp(false);
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView != null) {
            recentsView.setRunningTaskId(getRunningTaskId());
            recentsView.setIsStartFromApp(!alreadyOnHome);
            recentsView.setTaskVisibleInfo(false, getRunningTaskId());
        }
        if (activity instanceof Launcher) {
            mLauncherTransitionController = ((Launcher) activity).getStateManager()
                    .createAnimationToNewWorkspace(LauncherState.OVERVIEW, RECENTS_DURATION);
            mClipAnimationHelper.setLauncherTransitionController(mLauncherTransitionController);
        }
        mFrameCommitView = activity.getWindow().getDecorView();
        mFrameCommitView.getViewTreeObserver().registerFrameCommitCallback(mOnFrameCommitted);
        // Until the system answers, the window's rectangle follows the finger from the whole screen to its card.
        Point screen = LayoutUtil.getScreenRealSize(mContext);
        mClipAnimationHelper.updateSource(new Rect(0, 0, screen.x, screen.y));
        updateTargetRect();
        return true;
    }

    public void unregisterFrameCommitCallback() {
        if (mFrameCommitView != null) {
            mFrameCommitView.getViewTreeObserver().unregisterFrameCommitCallback(mOnFrameCommitted);
            mFrameCommitView = null;
        }
    }

    public boolean getLauncherStarted() {
        return mIsLauncherStarted;
    }

    // ---- the recents animation ----

    @Override
    public void onRecentsAnimationStart(RemoteAnimationTargetSet targetSet) {
        mTargetSet = targetSet;
        mRecentsAnimationWrapper.setController(targetSet);
        mIsRecentAnimStart = true;
        mIsRecentAnimCancel = false;
        setState(MultiStateCallback.STATE_APP_CONTROLLER_RECEIVED);
        Point screen = LayoutUtil.getScreenRealSize(mContext);
        mClipAnimationHelper.updateSource(new Rect(0, 0, screen.x, screen.y), targetSet.findTask(getRunningTaskId()));
        updateTargetRect();
        updateWindow(0f, false);
        if (mIsReturnHomeAnimPending && mReturnHomeAnim != null) {
            mIsReturnHomeAnimPending = false;
            mReturnHomeAnim.run();
        }
    }

    @Override
    public void onRecentsAnimationCanceled() {
        if (mRecentsAnimationWrapper.getTargetSet() != null) {
            // The system cancelled the animation it answered: no end of this gesture finishes it.
            mRecentsAnimationWrapper.setController(null);
        }
        mIsRecentAnimCancel = true;
        mIsRecentAnimStart = false;
        mTargetSet = null;
        if (mCancelRecentsAnimCallBack != null) {
            mCancelRecentsAnimCallBack.run();
        }
        cleanWindowSnapshot();
        // Nor does the gesture reach onGestureFinished: the transition made for it (recents shown) goes now, also
        // where the lift sent it to recents (the animation there no longer ends).
        if (mGestureEndTarget == GestureEndTarget.RECENTS && mLauncherTransitionController != null) {
            setGestureEndTarget(null);
        }
        endLauncherTransitionController();
    }

    /** The window shrinks towards its card in recents. */
    private void updateTargetRect() {
        TransformedRect targetRect = new TransformedRect();
        mOverviewComponentObserver.getActivityControlHelper().getSwipeUpDestinationAndLength(mContext, targetRect);
        mClipAnimationHelper.updateTargetRect(targetRect.getRect());
    }

    public boolean isRecentAnimStart() {
        return mIsRecentAnimStart;
    }

    public boolean isRecentAnimCancel() {
        return mIsRecentAnimCancel;
    }

    /** Ends the recents animation with the launcher on top. */
    protected void finishCurrentTransitionToHome() {
        mRecentsAnimationWrapper.finish(true, () -> setState(MultiStateCallback.STATE_CURRENT_TASK_FINISHED));
    }

    // ---- following the finger ----

    /**
     * The window view follows the finger from here on (OscarWindowMgr reads it at each move); a fast launch's
     * handler makes it only on its way home (its turn-back springs the launch's float view back to the icon).
     */
    public void onGestureStarted() {
        setState(MultiStateCallback.STATE_GESTURE_STARTED);
        LauncherAnimUtils.notifyGestureAnimationState(true);
        if (!(this instanceof FastLaunchSwipeHandler)) {
            createWindowSnapshotView();
        }
    }

    /** The finger is displacementY (negative upward) from where the swipe began, and displacementX across. */
    public void updateDisplacement(float displacementY, float eventY, float displacementX) {
        int trackingDistance = Math.max(1, LayoutUtils.getShelfTrackingDistance(mContext));
        mShift = Math.max(0f, Math.min(1f, -displacementY / trackingDistance));
        mTransformParams.setOffsetX(displacementX);
        if (!mShiftAnimRunning()) {
            updateWindow(displacementX, false);
        }
    }

    private boolean mShiftAnimRunning() {
        return mShiftAnim != null && mShiftAnim.isRunning();
    }

    /** Applies the current progress to the app window; a paused finger shows the recents cards. */
    public void updateWindow(float translationX, boolean isDetectPause) {
        mTransformParams.setProgress(mShift).setOffsetX(translationX);
        mCurrentRect.set(mClipAnimationHelper.applyTransform(mTargetSet == null ? null : mTargetSet.getUnfilteredApps(),
                mTransformParams));
        if (isDetectPause && mIsMotionPaused) {
            maybeUpdateRecentsAttachedState(true, false, true);
        }
    }

    public void onMotionPauseChanged(boolean isPaused) {
        mIsMotionPaused = isPaused;
        maybeUpdateRecentsAttachedState(true, false, isPaused || mShift > RECENTS_THRESHOLD);
    }

    /** The recents cards show beside the window while it is attached to the app, and fade when not. */
    public void maybeUpdateRecentsAttachedState(boolean animate, boolean force, boolean isAttached) {
        if (!force && isAttached == mIsAttachedToAppWindow) {
            return;
        }
        mIsAttachedToAppWindow = isAttached;
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }
        float alpha = isAttached ? 1f : 0f;
        if (animate) {
            ObjectAnimator.ofFloat(recentsView, RecentsView.CONTENT_ALPHA, alpha).setDuration(RECENTS_DURATION).start();
        } else {
            recentsView.setContentAlpha(alpha);
        }
    }

    public boolean isAttachedToAppWindow() {
        return mIsAttachedToAppWindow;
    }

    public void setActionMoveSwitch(float moveSpeed) {
        mMoveSpeed = moveSpeed;
    }

    public void setTransSpeedX(float transSpeedX) {
        mTransSpeedX = transSpeedX;
    }

    public void setTransSpeedY(float transSpeedY) {
        mTransSpeedY = transSpeedY;
    }

    public float getTransSpeedX() {
        return mTransSpeedX;
    }

    public void setPassedThreshold(boolean isPassedThreshold) {
        mIsPassedThreshold = isPassedThreshold;
    }

    public void setIsLikelyToStartNewTask(boolean isLikelyToStartNewTask) {
        mIsLikelyToStartNewTask = isLikelyToStartNewTask;
    }

    public void setInterruptAnimation(boolean isInterrupt) {
        mTransformParams.setInterruptAnimation(isInterrupt);
    }

    public void setIsWindowHideOrMovedOffScreen(boolean isHide) {
        mTransformParams.setIsWindowHide(isHide);
    }

    /** Single-hand mode takes the swipe over without the window animation. */
    public boolean isGoLazyWithoutAnim() {
        return LauncherAnimUtils.isSingleHandGestureDoing();
    }

    /** Touches on the recents view during the gesture go to it. */
    public Consumer<MotionEvent> getRecentsViewDispatcher() {
        return event -> {
            RecentsView<?> recentsView = getRecentsView();
            if (recentsView != null) {
                recentsView.dispatchTouchEvent(event);
            }
        };
    }

    // ---- the end of the gesture ----

    /** Where the gesture ends: a fling up goes home, down back to the app, across to the next task. */
    public GestureEndTarget calculateEndTarget(PointF velocity, boolean isFling, boolean isCancel) {
        if (isCancel) {
            return GestureEndTarget.LAST_TASK;
        }
        boolean isHorizontal = Math.abs(velocity.x) > Math.abs(velocity.y);
        if (isFling) {
            if (isHorizontal) {
                return mIsLikelyToStartNewTask ? GestureEndTarget.NEW_TASK : GestureEndTarget.LAST_TASK;
            }
            return velocity.y < 0 ? GestureEndTarget.HOME : GestureEndTarget.LAST_TASK;
        }
        // A sideways flick that the consumer saw as a task switch starts the next task.
        if (mIsLikelyToStartNewTask && Math.abs(velocity.x)
                > mContext.getResources().getDimension(R.dimen.quickstep_fling_threshold_velocity)) {
            return GestureEndTarget.NEW_TASK;
        }
        if (mIsMotionPaused || mShift >= RECENTS_THRESHOLD) {
            return GestureEndTarget.RECENTS;
        }
        return mIsPassedThreshold ? GestureEndTarget.HOME : GestureEndTarget.LAST_TASK;
    }

    /** The finger lifted with this vertical speed; false when the gesture goes back to the app. */
    public boolean onGestureEnded(float endVelocity) {
        float flingThreshold = mContext.getResources().getDisplayMetrics().density * 1000f;
        boolean isFling = Math.abs(endVelocity) > flingThreshold;
        GestureEndTarget target = calculateEndTarget(new PointF(mTransSpeedX, endVelocity), isFling, false);
        endGesture(target);
        return target != GestureEndTarget.LAST_TASK;
    }

    /** The consumer hands over the ending: the window goes home, into its card, to the next task or back. */
    public void onGestureEnded(float endVelocity, PointF velocity, GestureEndTarget endTarget) {
        GestureEndTarget target = endTarget != null ? endTarget
                : calculateEndTarget(velocity, Math.abs(endVelocity)
                        > mContext.getResources().getDisplayMetrics().density * 1000f, false);
        endGesture(target);
        if (target == GestureEndTarget.RECENTS) {
            backRecentsAnimation().start();
        } else if (target == GestureEndTarget.NEW_TASK || target == GestureEndTarget.LAST_TASK) {
            setStateOnUiThread(target.getEndState());
        }
    }

    private void endGesture(GestureEndTarget target) {
        setGestureEndTarget(target);
        setState(MultiStateCallback.STATE_GESTURE_COMPLETED);
        if (target == GestureEndTarget.HOME && mReturnHomeAnim != null) {
            if (mIsRecentAnimStart) {
                mReturnHomeAnim.run();
            } else {
                mIsReturnHomeAnimPending = true;
            }
        }
    }

    public void setGestureEndTarget(GestureEndTarget gestureEndTarget) {
        mGestureEndTarget = gestureEndTarget;
        LauncherAnimUtils.setGestureEndTarget(gestureEndTarget);
    }

    public GestureEndTarget getGestureEndTarget() {
        return mGestureEndTarget;
    }

    public void setGestureAnimStatus(int gestureAnimStatus) {
        mGestureAnimStatus = gestureAnimStatus;
    }

    /** Runs the ending that the state flags ask for, on the main thread. */
    public void setStateOnUiThread(int state) {
        mMainHandler.post(() -> {
            setState(state);
            if ((state & MultiStateCallback.STATE_RESUME_LAST_TASK) != 0) {
                mRecentsAnimationWrapper.runOnInit(() -> mRecentsAnimationWrapper.finish(false, this::onGestureFinished));
            } else if ((state & MultiStateCallback.STATE_START_NEW_TASK) != 0) {
                startNewTask();
            } else if ((state & MultiStateCallback.STATE_SCREENSHOT_VIEW_SHOWN) != 0) {
                doAfterRecentAnimationEnd(true);
            } else if ((state & MultiStateCallback.STATE_SCALED_CONTROLLER_HOME) != 0) {
                returnHome(0);
            }
        });
    }

    private void startNewTask() {
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView == null) {
            startNewTask(null);
            return;
        }
        // The task used before the running one, as the system has them now: the card left of it (the
        // newest card is the last).
        recentsView.reloadTasks("startNewTask",
                () -> startNewTask(recentsView.getTaskViewAt(recentsView.getRunningTaskIndex() - 1)));
    }

    private void startNewTask(TaskView next) {
        if (next == null) {
            mRecentsAnimationWrapper.runOnInit(() -> mRecentsAnimationWrapper.finish(false, this::onGestureFinished));
            return;
        }
        mNewTaskId = next.getTaskId();
        mRecentsAnimationWrapper.runOnInit(() -> mRecentsAnimationWrapper.finish(true, () -> {
            next.launchTask(false);
            if (mIsShouldResetStateForLaunchTask && Launcher.getLauncher() != null) {
                Launcher.getLauncher().getStateManager().goToState(LauncherState.NORMAL, false);
            }
            mNewTaskId = -1;
            onGestureFinished();
        }));
    }

    public int getFinishingRecentsAnimationForNewTaskId() {
        return mNewTaskId;
    }

    public boolean isMultiWindowsForNewTaskId() {
        RecentsView<?> recentsView = getRecentsView();
        TaskView taskView = recentsView == null || mNewTaskId == -1 ? null : recentsView.getTaskView(mNewTaskId);
        return taskView != null && taskView.isMultiWindows();
    }

    public void setIsShouldResetStateForLaunchTask() {
        mIsShouldResetStateForLaunchTask = true;
    }

    private void onGestureFinished() {
        if (mGestureEndTarget != GestureEndTarget.RECENTS) {
            endLauncherTransitionController();
        }
        LauncherAnimUtils.notifyGestureAnimationState(false);
        if (mGestureEndCallback != null) {
            mGestureEndCallback.run();
        }
    }

    /** Hands what the next gesture continues with to the shared state. */
    public void onConsumerAboutToBeSwitched(SwipeSharedState swipeSharedState) {
        swipeSharedState.setWinSnapshotView(mWinImageView);
        mWinImageView = null;
        unregisterFrameCommitCallback();
    }

    // ---- going home ----

    public void setReturnHomeAnim(Runnable returnHomeAnim) {
        mReturnHomeAnim = returnHomeAnim;
    }

    public boolean isReturnHomeAnimPending() {
        return mIsReturnHomeAnimPending;
    }

    public long getReturnHomeAnimDuration() {
        return mReturnHomeAnimDuration;
    }

    public void setReturnHomeAnimDuration(long duration) {
        mReturnHomeAnimDuration = duration;
    }

    public void returnHome(int delay) {
        returnHome(delay, false);
    }

    /** Ends the recents animation with home on top, after the delay; a quick return skips the launcher's state change. */
    public void returnHome(int delay, boolean isQuick) {
        setGestureEndTarget(GestureEndTarget.HOME);
        setState(MultiStateCallback.STATE_SCALED_CONTROLLER_HOME);
        mMainHandler.postDelayed(() -> mRecentsAnimationWrapper.finish(true, () -> {
            Launcher launcher = Launcher.getLauncher();
            if (!isQuick && launcher != null) {
                launcher.getStateManager().goToState(LauncherState.NORMAL, false);
            }
        }), delay);
    }

    public void returnHomeAnimationEnd() {
        mReturnHomeAnimator = null;
        cleanWindowSnapshot();
        if (mObserver != null) {
            mObserver.returnHomeAnimationPostEnd();
        }
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        onGestureFinished();
    }

    public void onAnimationStart() {
        mIsReturnHomeAnimPending = false;
        LauncherAnimUtils.setBackHomeAnimationStatus(true);
    }

    public void onAnimationEnd() {
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
    }

    public void endShiftAnim() {
        if (mShiftAnim != null) {
            mShiftAnim.end();
            mShiftAnim = null;
        }
    }

    /**
     * Ends the transition to recents made for the gesture; a gesture that ends elsewhere drops it and
     * the launcher's own state applies again (the transition has shown recents).
     */
    public void endLauncherTransitionController() {
        Launcher launcher = Launcher.getLauncher();
        if (mLauncherTransitionController != null && mGestureEndTarget != GestureEndTarget.RECENTS && launcher != null) {
            launcher.getStateManager().cancelAnimation();
            launcher.getStateManager().reapplyState();
        } else if (mLauncherTransitionController != null) {
            mLauncherTransitionController.getAnimationPlayer().end();
        }
        mLauncherTransitionController = null;
    }

    public void endAllRunningAnim() {
        endShiftAnim();
        if (mReturnHomeAnimator != null) {
            mReturnHomeAnimator.end();
        }
    }

    /** The wallpaper zooms back in while the app window leaves. */
    public void startAppExitWallPaperAnimation(int duration) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(launcher);
        View decor = launcher.getWindow().getDecorView();
        ValueAnimator zoom = ValueAnimator.ofFloat(1f, 0f);
        zoom.setDuration(duration);
        zoom.addUpdateListener(anim -> {
            if (decor.getWindowToken() != null) {
                wallpaperManager.setWallpaperZoomOut(decor.getWindowToken(), (float) anim.getAnimatedValue());
            }
        });
        zoom.start();
    }

    // ---- the window snapshot and its targets ----

    public ClipAnimationHelper getClipAnimationHelper() {
        return mClipAnimationHelper;
    }

    public ClipAnimationHelper.TransformParams getTransformParams() {
        return mTransformParams;
    }

    public RectF getCurrentRectF() {
        return mCurrentRect;
    }

    public float getResetCurrentRectHeight() {
        return mClipAnimationHelper.getResetCurrentRectHeight();
    }

    public boolean isCurrentRectfInit() {
        return mClipAnimationHelper.isCurrentRectHasInit();
    }

    public void setCurrentRectfInit(boolean isInit) {
        mClipAnimationHelper.setIsCurrentRectHasInit(isInit);
    }

    public boolean isNeedWindowAnim() {
        return mClipAnimationHelper.isNeedWindowAnim();
    }

    public void setIsNeedWindowAnim(boolean isNeedWindowAnim) {
        mClipAnimationHelper.setIsNeedWindowAnim(isNeedWindowAnim);
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
    }

    public void setIconToRectF(RectF iconToRect) {
        mIconToRect = iconToRect;
    }

    public void setIsCardFolderIconScene(boolean isCardFolderIconScene) {
        mIsCardFolderIconScene = isCardFolderIconScene;
    }

    public boolean getIsCardFolderIconScene() {
        return mIsCardFolderIconScene;
    }

    /** The app's pictures, captured when the swipe began. */
    public void onTaskThumbnailCaptureSuccess(List<ClipImageInfo> clipImageInfos) {
        mClipImageInfos = clipImageInfos;
        setState(MultiStateCallback.STATE_SCREENSHOT_CAPTURED);
        if (mWinImageView != null) {
            mWinImageView.setClipImageInfoList(clipImageInfos);
        }
    }

    /** Without pictures of the app, its real window animates. */
    public void onTaskThumbnailCaptureFail() {
        mClipImageInfos = null;
        setIsNeedWindowAnim(true);
    }

    public ThumbnailData getExistSnapshot(int taskId) {
        return RecentsModel.INSTANCE.get(mContext).getThumbnailDataInfoMap(null).get(taskId);
    }

    /**
     * The view that shows the app's pictures over the launcher while the swipe lasts and on its way home;
     * none once the system cancelled the animation (its cancel removed the view).
     */
    public void createWindowSnapshotView() {
        Launcher launcher = Launcher.getLauncher();
        if (mWinImageView != null || launcher == null || mIsRecentAnimCancel) {
            return;
        }
        // A gesture begun before the last one ended takes over the picture that one handed on.
        SwipeSharedState sharedState = TouchInterationManager.getSwipeSharedState();
        if (sharedState.getWinSnapshotView() instanceof RoundImageView) {
            mWinImageView = (RoundImageView) sharedState.getWinSnapshotView();
            sharedState.setWinSnapshotView(null);
        } else {
            Point screen = LayoutUtil.getScreenRealSize(launcher);
            mWinImageView = new RoundImageView(launcher, 0, mIconSize, mIconSize, true);
            mWinImageView.setScreenSize(screen.x, screen.y);
            ((ViewGroup) launcher.getDragLayer()).addView(mWinImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mClipImageInfos != null) {
            mWinImageView.setClipImageInfoList(mClipImageInfos);
        }
        setState(MultiStateCallback.STATE_SCREENSHOT_VIEW_SHOWN);
    }

    public RoundImageView getWinImageView() {
        return mWinImageView;
    }

    public void cleanWindowSnapshot() {
        if (mWinImageView == null) {
            return;
        }
        if (mWinImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWinImageView.getParent()).removeView(mWinImageView);
        }
        mWinImageView.clearClipImageInfoList();
        mWinImageView = null;
    }

    /** Fades the snapshot view to the alpha, then removes it. */
    public void cleanWinSnapshotWithAnim(float toAlpha) {
        if (mWinImageView == null) {
            return;
        }
        mWinImageView.animate().alpha(toAlpha).setDuration(SNAPSHOT_FADE_DURATION)
                .withEndAction(this::cleanWindowSnapshot).start();
    }

    /** The snapshot view with the icon of the app drawn in, or null when there is none. */
    public View setWinImageViewIconBitmap(ExitAnimationInfo animationInfo) {
        if (mWinImageView == null) {
            return null;
        }
        if (mObserver != null) {
            View replaced = mObserver.setWinImageViewIconBitmap(mWinImageView, animationInfo).orElse(null);
            if (replaced != null) {
                return replaced;
            }
        }
        View iconView = animationInfo == null ? null : animationInfo.getView();
        if (iconView != null && iconView.getWidth() > 0 && iconView.getHeight() > 0) {
            Bitmap icon = Bitmap.createBitmap(iconView.getWidth(), iconView.getHeight(), Bitmap.Config.ARGB_8888);
            iconView.draw(new Canvas(icon));
            mWinImageView.setIconBitmap(icon);
        }
        return mWinImageView;
    }

    /** The view that flies home: the snapshot view when a picture is wanted, else the given view. */
    public View getAnimationWinView(int iconHyalineWidth, boolean needBitmap, View windowImageView) {
        if (mObserver != null) {
            View view = mObserver.getAnimationWinView(iconHyalineWidth, false, windowImageView).orElse(null);
            if (view != null) {
                return view;
            }
        }
        return needBitmap && mWinImageView != null ? mWinImageView : windowImageView;
    }

    /** The transparent border of an icon inside its view. */
    public int getIconHyalineWidth(ExitAnimationInfo animationInfo) {
        View view = animationInfo == null ? null : animationInfo.getView();
        return view == null ? 0 : Math.max(0, (view.getWidth() - mIconSize) / 2);
    }

    /** Where the window lands on an icon: the icon's place on screen, narrowed to the preview width if given. */
    public RectF getToRectF(ExitAnimationInfo animationInfo, int previewWidth) {
        View view = animationInfo == null ? null : animationInfo.getView();
        Rect rect = new Rect();
        if (view == null || !view.getGlobalVisibleRect(rect)) {
            return getDefaultToRectF();
        }
        RectF to = new RectF(rect);
        float size = previewWidth > 0 ? previewWidth : Math.min(mIconSize, Math.min(rect.width(), rect.height()));
        to.set(to.centerX() - size / 2, to.top, to.centerX() + size / 2, to.top + size);
        return to;
    }

    public RectF getWinSnapshotToRectF(ExitAnimationInfo animationInfo) {
        return mIconToRect != null ? new RectF(mIconToRect) : getToRectF(animationInfo, 0);
    }

    /** Without an icon the window shrinks into the middle of the screen. */
    public RectF getDefaultToRectF() {
        Point screen = LayoutUtil.getScreenRealSize(mContext);
        float half = mIconSize / 2f;
        return new RectF(screen.x / 2f - half, screen.y / 2f - half, screen.x / 2f + half, screen.y / 2f + half);
    }

    /** The view moves and scales from one rectangle to the other. */
    public AnimatorSet createWindowAnimationToHome(View view, RectF fromRect, RectF toRect, boolean isReturnToIcon,
            String sceneType) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
        RectF current = new RectF();
        move.addUpdateListener(anim -> {
            float progress = (float) anim.getAnimatedValue();
            current.set(fromRect.left + (toRect.left - fromRect.left) * progress,
                    fromRect.top + (toRect.top - fromRect.top) * progress,
                    fromRect.right + (toRect.right - fromRect.right) * progress,
                    fromRect.bottom + (toRect.bottom - fromRect.bottom) * progress);
            if (view instanceof RoundImageView) {
                ((RoundImageView) view).setValues(new RectF(current), new RectF(current), progress, sceneType);
                view.invalidate();
            } else {
                view.setPivotX(0f);
                view.setPivotY(0f);
                view.setTranslationX(current.left - view.getLeft());
                view.setTranslationY(current.top - view.getTop());
                view.setScaleX(current.width() / Math.max(1, view.getWidth()));
                view.setScaleY(current.height() / Math.max(1, view.getHeight()));
            }
            if (!isReturnToIcon) {
                view.setAlpha(1f - progress);
            }
        });
        set.play(move);
        set.setDuration(mReturnHomeAnimDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                WindowTransformSwipeHandler.this.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WindowTransformSwipeHandler.this.onAnimationEnd();
            }
        });
        mReturnHomeAnimator = set;
        return set;
    }

    /** On a soft-light device the window shrinks and fades where it is while the home grows in. */
    public AnimatorSet getWindowReturnHomeAnimatorWithToRect(RectF currentRect, View winImageView, RectF toRect,
            boolean isSoftLight) {
        if (winImageView != null && isSoftLight) {
            AnimatorSet softLight = new ReturnToHomeSoftLightAnim(mTransSpeedY, mTransSpeedX)
                    .createSoftLightAnimationToHome(winImageView, currentRect);
            mReturnHomeAnimator = softLight;
            return softLight;
        }
        return winImageView == null ? null : createWindowAnimationToHome(winImageView, currentRect, toRect, true,
                "return_home");
    }

    // ---- going to recents or back to the app ----

    /** The window settles onto its card in the recents view (not started). */
    public ValueAnimator backRecentsAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(mShift, 1f);
        animator.setDuration(RECENTS_DURATION);
        animator.addUpdateListener(anim -> {
            mShift = (float) anim.getAnimatedValue();
            updateWindow(mTransformParams.getOffsetX() * (1f - anim.getAnimatedFraction()), false);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                doAfterRecentAnimationEnd(true);
            }
        });
        mShiftAnim = animator;
        return animator;
    }

    /** Puts the window at once where the recents card is. */
    public void moveAppSnapshotToEnd() {
        mShift = 1f;
        updateWindow(0f, false);
    }

    /** The window is in the recents view: the animation ends with the launcher on top, in the overview. */
    public void doAfterRecentAnimationEnd(boolean isToRecents) {
        setGestureEndTarget(GestureEndTarget.RECENTS);
        mRecentsAnimationWrapper.runOnInit(() -> mRecentsAnimationWrapper.finish(isToRecents, () -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
            }
            setCurrentPageAlpha();
            onGestureFinished();
        }));
        cleanWindowSnapshot();
    }

    /** Switches the overview to two rows, then settles the window there. */
    public void recentView2Double(Consumer<RecentsView> callback) {
        RecentsView<?> recentsView = getRecentsView();
        ValueAnimator animator = backRecentsAnimation();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null && recentsView != null) {
                    callback.accept(recentsView);
                }
            }
        });
        if (recentsView != null) {
            recentsView.updateParamsOnly(true);
        }
        animator.start();
    }

    /** The snapshot grows back to full screen, then the callback resumes the app. */
    public void doAppSnapShotBackToAppAnimation(Runnable callback) {
        Point screen = LayoutUtil.getScreenRealSize(mContext);
        if (mWinImageView == null) {
            callback.run();
            return;
        }
        AnimatorSet set = createWindowAnimationToHome(mWinImageView, new RectF(mCurrentRect),
                new RectF(0, 0, screen.x, screen.y), true, "back_to_app");
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cleanWindowSnapshot();
                callback.run();
            }
        });
        set.start();
    }

    /** The recents view turns to the running task's card. */
    public void recentViewSnap() {
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView != null && recentsView.getRunningTaskIndex() >= 0) {
            recentsView.snapToPage(recentsView.getRunningTaskIndex(), (int) RECENTS_DURATION);
        }
    }

    public void setCurrentPageAlpha() {
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView != null) {
            recentsView.setRunningTaskHidden(false);
        }
    }

    public void hideTask() {
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView != null) {
            recentsView.setRunningTaskHidden(true);
        }
    }

    /** Shows the running task's card; false when there is no recents view yet. */
    public boolean showTask(Runnable onShown) {
        RecentsView<?> recentsView = getRecentsView();
        if (recentsView == null) {
            return false;
        }
        recentsView.setRunningTaskHidden(false);
        onShown.run();
        return true;
    }

    public void resetHideCurrentPageState() {
        setCurrentPageAlpha();
    }

    @Override
    public String toString() {
        return TAG + "(task=" + getRunningTaskId() + ", touch=" + mTouchTimeMs + ", state=" + mState
                + ", anim=" + mGestureAnimStatus + ")";
    }
}
