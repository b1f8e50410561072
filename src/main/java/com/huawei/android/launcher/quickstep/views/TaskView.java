/*
 * A card in the recents screen that shows one task, or a primary task (mTask) with extra tasks
 * (mCombindedTasks), as a header and a thumbnail, and launches, moves and animates them. bind()
 * sets the device info and tasks after cancelling pending loads for them.
 * onTaskListVisibilityChanged then starts background thumbnail and icon loads, tracked per task id
 * in two maps, and a result is applied only if its id is still bound to this card. A click either
 * launches local tasks through the activity manager wrappers or pulls a remote task's window
 * through a MoveWindowSession. Touch events drive a press-scale animation, and the layout and
 * orientation methods place the header, snapshot, add-task icon and pin button. After onDestroy
 * clears mIsValid, later bind calls are ignored.
 */
package com.huawei.android.launcher.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.huawei.android.launcher.AppMultiTaskAnimController;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.devices.P2pBusinessConflict;
import com.huawei.android.launcher.devices.move.MoveWindowToast;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.oscarwindow.OscarWindowReporter;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.LowPerfAnimationContainer;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.TaskIconCache;
import com.huawei.android.launcher.quickstep.TaskSystemShortcut;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.anim.RecentsAnimationInterpolator;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.ProjectingTaskUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.superrecents.move.ConflictCallback;
import com.huawei.android.launcher.superrecents.move.HiWindowUtils;
import com.huawei.android.launcher.superrecents.move.MoveTaskViewWindowListener;
import com.huawei.android.launcher.superrecents.move.MoveWindowListener;
import com.huawei.android.launcher.superrecents.move.MoveWindowSession;
import com.huawei.android.launcher.superrecents.ui.HandlerRunnable;
import com.huawei.android.launcher.superrecents.ui.IconLoadRequest;
import com.huawei.android.launcher.superrecents.ui.TaskConfig;
import com.huawei.android.launcher.superrecents.ui.ThumbnailLoadRequest;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.external.AwarenessNotifier;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Implements RecentsView.PageCallbacks so the parent list can report scroll progress to each card
 * through onPageScroll, which drives mCurveScale and the pin button's visibility.
 */
public class TaskView extends FrameLayout implements RecentsView.PageCallbacks {
    /**
     * Supplies the click listener for the pin action button in both bind overloads and in
     * onTaskListVisibilityChanged, unless the task is app-locked.
     */
    public static final TaskSystemShortcut SCREEN_PIN = new TaskSystemShortcut.Pin();

    /**
     * Curve for the pin button's fade-in in showActionButton; ALPHA_OUT below is used by
     * hideActionButton.
     */
    public static final Interpolator ALPHA_IN = new PathInterpolator(0.4f, 0, 1, 1);
    public static final Interpolator ALPHA_OUT = new PathInterpolator(0, 0, 0.8f, 1);

    private static final String TAG = "TaskView ";

    /**
     * Shortcuts offered as accessibility actions. onInitializeAccessibilityNodeInfo adds one only
     * when its getOnClickListener returns non-null, and performAccessibilityAction matches the
     * action id against each label resource id.
     */
    private static final TaskSystemShortcut[] MENU_OPTIONS = new TaskSystemShortcut[] {
        new TaskSystemShortcut.SplitScreen(), new TaskSystemShortcut.Pin()
    };

    /**
     * Size of the combined-task list at which the mid-grid code takes its two-item path, both in
     * the accessibility description and in updateCurrentTaskView.
     */
    private static final int GRID_COUNT_TWO = 2;

    /**
     * Compared with the class name of the running task's top activity in resetViewTransforms, to
     * decide whether alpha is restored in overview with soft-light animation.
     */
    private static final String APP_LOCKED_ACTIVITY =
            "com.huawei.securitycenter.applock.password.AuthLaunchLockedAppActivity";

    /**
     * Cosine ease mapping t in [0, 1] to (1 - cos(pi * t)) / 2, so t = 0 gives 0, t = 0.5 gives
     * 0.5 and t = 1 gives 1, with flat slopes at both ends.
     */
    private static final TimeInterpolator CURVE_INTERPOLATOR = t -> (float) -Math.cos(t * Math.PI) / 2f + .5f;

    /**
     * Spring curves for the card fade-in and the grid fade-ins in updateCurrentTaskView; each
     * one's getDuration also sets its animator's duration.
     */
    private static final SpringInterpolator FIRST_INTERPOLATOR = new SpringInterpolator(158, 25);
    private static final SpringInterpolator OTHER_INTERPOLATOR = new SpringInterpolator(81, 18);

    /**
     * Shared by every TaskView. launchTask sets it to true after handing off a launch, and other
     * code reads it through getClickTask.
     */
    private static boolean sIsClickTask = false;

    /**
     * Capabilities given to the header and the thumbnail in onFinishInflate. Each method is
     * evaluated on every call, so the answer follows whatever mDeviceInfo is bound at that moment.
     * Most reduce to "is this the local device". Lock-task also excludes tasks that
     * HiWindowUtils.isHiWindowTask accepts, and multi-window is refused while split screen is
     * active.
     */
    private final TaskConfig mTaskConfig = new TaskConfig() {
        @Override
        public boolean isSupportLockTask() {
            return isLocalDevice() && !HiWindowUtils.isHiWindowTask(mTask);
        }

        @Override
        public boolean isSupportMultiTask() {
            return isLocalDevice();
        }

        @Override
        public boolean isSupportMultiWindow() {
            return isLocalDevice() && !SplitScreenMgr.getInstance().isInSplitScreenState();
        }

        @Override
        public boolean isSupportLockToApp() {
            return isLocalDevice();
        }

        @Override
        public boolean isSupportAppLock() {
            return isLocalDevice();
        }

        @Override
        public boolean isSupportIconClick() {
            return isLocalDevice();
        }

        @Override
        public boolean isSupportIconLongClick() {
            return isLocalDevice();
        }

        @Override
        public boolean isRemoteTask() {
            return !isLocalDevice();
        }
    };

    /**
     * Header bar holding the task icons and buttons; found in onFinishInflate and named "icon
     * view" throughout.
     */
    private TaskViewHeader mIconView;
    /**
     * Primary task; index 0 of whatever list was bound, and always first in getAllTask.
     */
    private Task mTask;

    private View mActionButtonView;
    private ImageView mAddTask;
    private TaskThumbnailView mSnapshotView;

    /**
     * Elevation captured right after inflation, so that the immediate path of showActionButton can
     * restore it.
     */
    private float mActionButtonTranslationZ;

    /**
     * Clamped to [0, 1] by setFullscreenProgress; any value above 0 turns child clipping off.
     */
    private float mFullscreenProgress;
    private ValueAnimator mClickDownAnim;
    private ValueAnimator mClickUpAnim;

    /**
     * Scale factor from the last onPageScroll, between 0.97 and 1; read through getCurveScale.
     */
    private float mCurveScale;
    /**
     * Press-state flags shared by the touch handlers and the listener of the press-down animation:
     * whether the gesture was cancelled, whether the finger is up, whether the down animation
     * finished, and whether it was cancelled.
     */
    private boolean mIsActionCanceled;
    private boolean mIsActionUp;
    private boolean mIsDownAnimEnd;
    private boolean mIsAnimCanceled;

    /**
     * In-flight background loads keyed by task id, so that cancelPendingLoadTask and the
     * de-duplication in isShouldFilterLoadThumbnail can find them. The capacity of 2 matches the
     * usual one or two tasks per card.
     */
    private Map<Integer, ThumbnailLoadRequest> mThumbnailLoadRequest = new HashMap<>(2);

    private Map<Integer, IconLoadRequest> mIconLoadRequest = new HashMap<>(2);

    /**
     * Starts as the local device, and isLocalDevice dereferences it. bind overloads may replace it
     * with a remote device's info.
     */
    private EnhancedDeviceBasicInfo mDeviceInfo = RecentsModel.getLocalDeviceInfo();
    /**
     * Set to false only by onDestroy, after which both bind overloads return without changing
     * anything.
     */
    private AtomicBoolean mIsValid = new AtomicBoolean(true);
    /**
     * Secondary tasks of a combined card. Element 0 is the associate task in window moves and the
     * second title in descriptions.
     */
    private List<Task> mCombindedTasks = new ArrayList<>();

    /**
     * when user try to sencond click when recents finish animation,the time of recents has be removed.
     * we can use this flag to avoid.
     */
    private boolean mIsRemoving;

    /**
     * While true, onPageScroll returns at once, so scrolling neither rescales the card nor toggles
     * the pin button.
     */
    private boolean mIsLongPressed = false;

    /**
     * Computed by executeVisibleDistance each time an animated add starts with gesture vibration;
     * mVisibleDistance bounds the first case of isNeedToVibrate.
     */
    private float mScreenWidth;
    private float mVisibleDistance;
    private boolean mIsGestureNav;
    /**
     * -1 means no key-control animation. Any other value makes getActivityOptions skip the
     * activity's launch options, and on tablets executeOptionsForSwipeRecent picks custom
     * animations by whether it is 0.
     */
    private int mKeyControlState = -1;
    private Vibrator mVibrator;
    /**
     * Previous animation frame's position and alpha, plus whether this animation has already
     * vibrated; reset in onAnimationStart of the add animation.
     */
    private float mLastTransX;
    private float mLastAlpha;
    private boolean mIsVibrate;
    private boolean mIsRtl;

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Used only for the one-shot vibration during the animated add in resetVisualProperties.
        mVibrator = context.getSystemService(Vibrator.class);

        // A click on a card with null device info is logged and dropped. Otherwise a local card
        // launches its tasks, and a remote card pulls its window to this device.
        setOnClickListener(view -> {
            if (mDeviceInfo == null) {
                Logger.warn(TAG, "mDeviceInfo is null");
                return;
            }

            PerfTestUtils.traceOnceForBeta("clickTaskView");
            if (mDeviceInfo.isLocalDevice()) {
                onLocalTaskClicked(context);
            } else {
                onRemoteTaskClicked();
            }
        });
        // Rounds the card's outline; see TaskOutlineProvider for the shape.
        setOutlineProvider(new TaskOutlineProvider(getResources()));
        mIsRtl = RtlUtil.isRtl(getResources());
    }

    private void onLocalTaskClicked(Context context) {
        // Set through setIsRemoving while the card is being dismissed, so a second tap during that
        // animation does not try to launch a task that is already gone.
        if (mIsRemoving) {
            Logger.info(TAG, "current task is removing");
            return;
        }
        // An empty placeholder card has no real task to launch, so the tap plays the add-new-task
        // animation instead.
        if (isEmptyTaskView()) {
            animateNewTask();
            return;
        }
        launchTaskFromClick();
        ViewParent parent = getParent();
        int idx = -1;
        if (parent instanceof ViewGroup) {
            ViewGroup containerTask = (ViewGroup) parent;
            // Position counted from the end of the parent list. With 5 children and this card at
            // index 4, idx is 5 - 4 = 1, so the last child reports 1. It stays -1 when the parent
            // is not a ViewGroup.
            idx = containerTask.getChildCount() - containerTask.indexOfChild(this);
        }

        // 0 when gesture navigation is on, 1 otherwise; sent in the report as "type".
        int taskLeftRightOrBottom = GestureUtil.isGestureNav() ? 0 : 1;
        // One report per bound task, so a card with two tasks sends two reports with the same idx
        // and type.
        for (Task task : getAllTask()) {
            LauncherReporter.reportData(context, 863, "{\"packageName\":\"%s\", \"idx\":%d, \"type\":%d}",
                getViewHeader().getTaskPackageName(task), idx, taskLeftRightOrBottom);
        }
    }

    private void onRemoteTaskClicked() {
        // Passes the local device as the other end of the move, with no extra listener; the
        // session's result still reaches the error toast through buildMoveWindowListener.
        pullWindow(RecentsModel.getLocalDeviceInfo(), null);
    }

    private void pullWindow(EnhancedDeviceBasicInfo srcDevice, MoveTaskViewWindowListener listener) {
        // pullWindow and pushWindow both pass mDeviceInfo first and the given device second. Only
        // the boolean differs, and it chooses a push or a pull session in moveWindow.
        moveWindow(mDeviceInfo, srcDevice, false, buildMoveWindowListener(listener));
    }

    public void pushWindow(EnhancedDeviceBasicInfo destDevice, MoveTaskViewWindowListener listener) {
        moveWindow(mDeviceInfo, destDevice, true, buildMoveWindowListener(listener));
    }

    /**
     * Wraps the caller's listener so that state changes and error toasts always run on the main
     * executor, and business conflicts are shown as a dialog.
     */
    private MoveWindowListener buildMoveWindowListener(MoveTaskViewWindowListener listener) {
        return new MoveWindowListener() {
            @Override
            public void onStateChanged(MoveWindowSession session, int state) {
                // Time since the session started moving, used below to hold back early results.
                long duration = SystemClock.elapsedRealtime() - session.getStartMoveTime();
                // Runs the caller's callback first, then the error toast if the session asks for
                // one; the caller's listener may be null.
                TaskWrapper taskRunnable = new TaskWrapper(() -> {
                    if (listener != null) {
                        listener.onStateChanged(session, TaskView.this, state);
                    }
                    if (session.isShowErrorToast()) {
                        new MoveWindowToast().handleResult(getContext(), session, state);
                    }
                }, "TaskView.onStateChanged");
                // Except for state -10000, results are delivered no sooner than one second after the move started
                if (state == -10000 || duration >= 1000) {
                    Executors.MAIN_EXECUTOR.execute(taskRunnable);
                } else {
                    // The delay fills the rest of one second. A result arriving 300 ms after the
                    // start is posted with a 1000 - 300 = 700 ms delay.
                    Executors.MAIN_EXECUTOR.execute(taskRunnable, 1000 - duration);
                }
            }

            @Override
            public boolean onBusinessConflict(MoveWindowSession session, String sourceDeviceId,
                List<String> businessTypes, ConflictCallback callback) {
                // With no business types, no dialog is shown and false is returned. Otherwise only
                // the first type is passed to the conflict dialog.
                if (CollectionUtil.isListEmpty(businessTypes)) {
                    Logger.info(TAG, "onShowBusinessConflictDialog: serviceTypes is empty");
                    return false;
                }
                return P2pBusinessConflict.getInstance().showDialog(getContext(), 1,
                    sourceDeviceId, businessTypes.get(0), callback);
            }
        };
    }

    private void moveWindow(EnhancedDeviceBasicInfo srcDevice, EnhancedDeviceBasicInfo destDevice,
        boolean isPushWindow, MoveWindowListener listener) {
        // The primary task is the one moved, and the first combined task, if any, travels with it
        // as the associate task.
        Task moveTask = mTask;
        Task associateTask = mCombindedTasks.isEmpty() ? null : mCombindedTasks.get(0);
        Optional<MoveWindowSession> session = isPushWindow
            ? MoveWindowSession.createPushSession(srcDevice, destDevice, moveTask, associateTask)
            : MoveWindowSession.createPullSession(srcDevice, destDevice, moveTask, associateTask);
        // Session creation can fail and return an empty Optional. The move is then abandoned after
        // a log line, and the listener is never called.
        if (!session.isPresent()) {
            Logger.info(TAG, "moveWindow: cannot create session");
            return;
        }
        // The listener must be attached before startMoveWindow, or state changes raised while
        // starting would have no receiver.
        session.get().setMoveWindowListener(listener);
        session.get().startMoveWindow();
        // Reported only for tasks HiWindowUtils.isHiWindowTask accepts, and only once a session
        // has been created and started.
        if (HiWindowUtils.isHiWindowTask(mTask)) {
            MultiDevicesTaskCenterReporter.reportCloseTransferType(3);
        }
    }

    public Optional<Drawable> getPrimaryIcon() {
        // Empty when no task is bound or the header is missing; otherwise the header decides.
        if (mTask == null || mIconView == null) {
            return Optional.empty();
        }
        return mIconView.getPrimaryIcon();
    }

    public void updateLayout() {
        // Layout depends on launcher-only metrics, so cards hosted by any other activity keep
        // their inflated layout.
        if (!(BaseActivity.fromContext(getContext()) instanceof Launcher)) {
            return;
        }
        // Centre first, then the snapshot margin, then the header, which compares its own layout
        // height against the same header height.
        updateViewCenter();
        final int snapshotMargin = LayoutUtils.getTaskHeaderHeight();
        updateSnapshot(snapshotMargin);
        updateHeader(snapshotMargin);
    }

    private void updateSnapshot(int snapshotMargin) {
        // A header height of 0 leaves the snapshot's params untouched, and so do params that are
        // not FrameLayout params.
        if (snapshotMargin == 0) {
            return;
        }
        ViewGroup.LayoutParams para = mSnapshotView.getLayoutParams();
        if (!(para instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) para;
        // The margin goes through the orientation handler, so in a rotated layout the header
        // height may land on a side other than the top.
        RecentsAnimUtils.getRecentsOrientationHandler().setMargins(layoutParams,
            new Rect(0, snapshotMargin, 0, 0));
        mSnapshotView.setLayoutParams(layoutParams);
    }

    private void updateHeader(int snapshotMargin) {
        // The header is fully re-laid out only when the card's height differs from a non-zero
        // header height. Otherwise only its buttons are repositioned.
        if (getLayoutParams().height != snapshotMargin && snapshotMargin != 0) {
            mIconView.updateLayout(snapshotMargin);
            return;
        }
        mIconView.updateButtonLayout();
    }

    public void updateViewCenter() {
        float snapshotMargin = (float) LayoutUtils.getTaskHeaderHeight();
        float offsetY = LayoutUtils.getTaskViewOffsetY();
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        orientationHandler.setTranslationX(mAddTask, 0f);
        // Moves the add-task icon half the gap between header height and Y offset, signed by the
        // layout direction. A header of 48 px and an offset of 8 px give 20 px times the
        // direction.
        orientationHandler.setTranslationY(mAddTask,
                orientationHandler.getTaskLayoutDirection(true) * (snapshotMargin - offsetY) / 2f);
        // Portrait margin is the Y offset plus the base dimension. In landscape, or in third-party
        // home on a landscape screen, the land dimension replaces the whole value and the offset
        // is not added.
        int marginBottom = (int) offsetY
            + getResources().getDimensionPixelSize(R.dimen.recents_lock_to_app_margin_bottom);
        if ((TouchInteractionService.isThirdHome() && Utilities.isLandscape(getContext()))
            || LayoutUtils.isLandscape()) {
            marginBottom = getResources().getDimensionPixelSize(R.dimen.recents_lock_to_app_margin_bottom_land);
        }
        ViewGroup.LayoutParams layoutParams = mActionButtonView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            // Only FrameLayout params can be updated; any other type leaves the button where it
            // is.
            orientationHandler.setActionButtonLayoutParams((FrameLayout.LayoutParams) layoutParams, marginBottom);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups have to happen here, after inflation, because every later method
        // dereferences these fields.
        super.onFinishInflate();

        mSnapshotView = (TaskThumbnailView) findViewById(R.id.snapshot);
        mIconView = (TaskViewHeader) findViewById(R.id.task_view_bar);
        mActionButtonView = findViewById(R.id.lock_to_app_fab);
        // Oval shadow outline for the pin button, inset by 1 px at the left and top edges. A null
        // outline is logged and skipped.
        mActionButtonView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (outline == null) {
                    Logger.warn(TAG, "getOutline outline is null.");
                    return;
                }
                outline.setOval(1, 1, mActionButtonView.getWidth(), mActionButtonView.getHeight());
                outline.setAlpha(1f);
            }
        });
        // Taken before any animation touches the button, so the value restored later is the
        // inflated elevation.
        mActionButtonTranslationZ = mActionButtonView.getTranslationZ();
        mAddTask = (ImageView) findViewById(R.id.add_task);

        // The config must be installed before updateLayout and before any bind, since both
        // children consult it when they draw and handle clicks.
        mIconView.setTaskConfig(mTaskConfig);
        mSnapshotView.setTaskConfig(mTaskConfig);
        updateLayout();
    }

    public boolean isMultiWindows() {
        // True only when a primary task with a key is bound together with at least one combined
        // task.
        return mTask != null && mTask.key != null && mCombindedTasks != null && !mCombindedTasks.isEmpty();
    }

    public int getPrimaryTaskId() {
        // Returns 0 when no task or key is bound, unlike getTaskId, which returns -1 in that case.
        return mTask != null && mTask.key != null ? mTask.key.id : 0;
    }

    public int getFocusedMiddleTaskId() {
        // For middle-ground tasks the first id in the primary's combinedTaskIds is taken as
        // focused. Other tasks, and empty or null arrays, give 0.
        int focusTaskId = 0;
        if (MiddleGroundUtils.isMiddleGroundTask(mTask)) {
            int[] combinedTaskIds = mTask.key.combinedTaskIds;
            if (combinedTaskIds != null && combinedTaskIds.length > 0) {
                focusTaskId = combinedTaskIds[0];
            }
        }
        return focusTaskId;
    }

    public void bind(EnhancedDeviceBasicInfo deviceInfo, Task task) {
        // After onDestroy the card is dead, and rebinding it would reload resources that nothing
        // will release.
        if (!mIsValid.get()) {
            Logger.warn(TAG, "bind mIsValid is false!");
            return;
        }

        // Cancels loads still keyed by the incoming task's id before the swap. This overload
        // leaves mCombindedTasks as it was.
        cancelPendingLoadTask(task);
        mDeviceInfo = deviceInfo;
        mTask = task;

        mSnapshotView.bind();
        // Assumes the view's context wraps an Activity; the cast fails otherwise.
        Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        mActionButtonView.setOnClickListener(SCREEN_PIN.getOnClickListener(activity, this));
    }

    /**
     * bind tasks of the local device
     *
     * @param combindedTasks allTasks
     */
    public void bind(List<Task> combindedTasks) {
        // Convenience form for the local device with no orientation change, because
        // setOrientationState ignores null.
        bind(RecentsModel.getLocalDeviceInfo(), combindedTasks, null);
    }

    /**
     * bind for multiple task as apps.
     *
     * @param deviceInfo deviceInfo
     * @param tasks      task list, the first one is the primary task
     * @param orientedState RecentsOrientedState
     */
    public void bind(EnhancedDeviceBasicInfo deviceInfo, List<Task> tasks, RecentsOrientedState orientedState) {
        // Same guard as the single-task bind: a destroyed card ignores the call.
        if (!mIsValid.get()) {
            Logger.warn(TAG, "bind mIsValid is false!");
            return;
        }

        mDeviceInfo = deviceInfo;
        // The combined list is cleared before the emptiness check, so an empty or null list leaves
        // the new device info with no combined tasks and mTask unchanged.
        mCombindedTasks.clear();
        if (CollectionUtil.isListEmpty(tasks)) {
            return;
        }

        int size = tasks.size();
        // Splits the list by position. For [A, B, C], A becomes mTask and B and C become combined
        // tasks, and pending loads for all three ids are cancelled first.
        for (int i = 0; i < size; i++) {
            cancelPendingLoadTask(tasks.get(i));
            if (i == 0) {
                mTask = tasks.get(i);
            } else {
                mCombindedTasks.add(tasks.get(i));
            }
        }

        mSnapshotView.bind();

        Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        mActionButtonView.setOnClickListener(SCREEN_PIN.getOnClickListener(activity, this));

        // Runs after the tasks are in place, because it reads mTask to decide on the empty-task
        // placeholder; the orientation layout then follows.
        updateAppTaskView();
        setOrientationState(orientedState);
    }

    public void unloadTask() {
        // Recycles the task data but keeps the references, so the card can still be queried and
        // rebound.
        for (Task task : getAllTask()) {
            if (task != null) {
                task.recycle();
            }
        }
    }

    public void onDestroy() {
        // Cleared first, so a bind racing with teardown sees the card as invalid.
        mIsValid.set(false);
        for (Task task : getAllTask()) {
            if (task != null) {
                task.recycle();
            }
        }
        mSnapshotView.releaseThumbnailOnDestroy();
        mIconView.clearResourceOnDestroy();
        // The maps are only cleared here, without cancelling the requests. mTask is then dropped,
        // so getTaskId returns -1 afterwards.
        mIconLoadRequest.clear();
        mThumbnailLoadRequest.clear();
        if (mTask != null) {
            mTask.recycle();
            mTask = null;
        }
    }

    /**
     * remove click listener for split screen button of the taskview
     */
    public void removeClickListener() {
        // Reads the header's split-screen button field directly; nothing happens when the header
        // or the button is null.
        Optional.ofNullable(mIconView).map(view -> view.mSplitScreenTaskButton).ifPresent(view -> {
            if (view != null) {
                view.setOnClickListener(null);
            }
        });
    }

    private boolean checkTaskId(final Task task, final int taskId) {
        // -1 never matches, so the -1 that getTaskId returns for an empty card cannot select a
        // task.
        return taskId != -1 && task != null && task.key != null && task.key.id == taskId;
    }

    public Task getTaskById(int id) {
        // Searches the primary task first, then the combined tasks in order; returns null when no
        // bound task has the id.
        if (checkTaskId(mTask, id)) {
            return mTask;
        }

        for (Task task : mCombindedTasks) {
            if (checkTaskId(task, id)) {
                return task;
            }
        }
        return null;
    }

    public int getTaskId() {
        // -1 signals that no task or key is bound.
        return mTask == null || mTask.key == null ? -1 : mTask.key.id;
    }

    public String getTaskName() {
        // Returns the literal text "null" rather than a null reference, so callers can put it
        // straight into log strings.
        return mTask == null || mTask.key == null ? "null" : mTask.key.getPackageName();
    }

    private void goToNormalForFreedomWindow() {
        if (!TaskUtils.isValidTaskKey(mTask)) {
            return;
        }

        // Only a freeform-mode task that is also app-locked sends the launcher back to its normal
        // state after launch.
        if (MultiWindow.isFreedomWindowMode(mTask.key.windowingMode) && AppLockedManager.getAppLockedState(mTask)) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                launcher.getStateManager().goToState(LauncherState.NORMAL);
            }
        }
    }

    public void launchTaskFromClick() {
        AwarenessNotifier.sendMessage(Launcher.getLauncher(), 8);
        // In the double-recents scene the launcher leaves full screen before the task starts.
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            Launcher.getLauncher().fullScreen(false, "launchTaskFromClick");
        }
        // The callback reports failure through a toast, delivered on this view's handler.
        launchTask(true, launched -> {
            if (!launched) {
                LauncherApplication.showToast(R.string.taskview_launch_failed, 0);
            }
        }, getHandler());
        // Runs after the launch request is issued, not after it completes.
        goToNormalForFreedomWindow();
    }

    public void launchTask(boolean animate) {
        launchTask(animate, null, null);
    }

    public void launchTask(boolean animate, Consumer<Boolean> resultCallback, Handler resultCallbackHandler) {
        launchTask(animate, resultCallback, resultCallbackHandler, false);
    }

    /**
     * launchTask
     *
     * @param animate       animate
     * @param consumer      consumer
     * @param handler       handler
     * @param freezeTasks   need freeze tasks or not
     */
    public void launchTask(boolean animate, Consumer<Boolean> consumer, Handler handler,
                           boolean freezeTasks) {
        // An empty card returns before any state or report is touched, and the static click flag
        // keeps its previous value.
        List<Task> allTasks = getAllTask();
        if (CollectionUtil.isListEmpty(allTasks)) {
            return;
        }
        MiddleGroundManager.getInstance().initLastMidOrSplitStatusForReport();
        ExitAppAnimationManager.getInstance().setIsTouchWidget(false);
        // One task goes through startActivityFromRecents; two or more are started together through
        // startActivitiesFromRecents. Both paths delay garbage collection first.
        if (allTasks.size() == 1) {
            PerfUtil.delayGcTask(3);
            launchOneTask(allTasks.get(0), animate, consumer, handler, freezeTasks);
            setClickTask(true);
        } else if (allTasks.size() > 1) {
            PerfUtil.delayGcTask(3);
            launchMultiTask(allTasks, animate, consumer, handler, freezeTasks);
            setClickTask(true);
        } else {
            Logger.warn(TAG, " Get no task info!");
            setClickTask(false);
        }
    }

    /**
     * launchOneTask
     *
     * @param task      task info
     * @param animate   animate
     * @param consumer  consumer
     * @param handler   handler
     * @param isClearWallpaperSurface need freeze tasks or not
     */
    public void launchOneTask(Task task, boolean animate, Consumer<Boolean> consumer, Handler handler,
                              boolean isClearWallpaperSurface) {
        // A task without a valid key cannot be launched and is silently skipped.
        if (!TaskUtils.isValidTaskKey(task)) {
            return;
        }
        // An uninstalled package cannot start, so the card is removed with a toast instead.
        if (isPackageUninstalled(task.key)) {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "The package was uninstalled：%s", task.key));
            removeTaskView(task.key);
            return;
        }

        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
            String.format(Locale.ENGLISH, "launchTask Component=%s, id= %d, displayId=%d, windowMode=%d",
                task.key.getComponent().toString(), task.key.id, task.key.displayId, task.key.windowingMode));

        OscarWindowReporter.reportSplitScreenClickTaskView(getContext(), task.packageName);
        if (AppLockedManager.getAppLockedState(task)) {
            ExitAppAnimationManager.getInstance().setSecondLastExitAppPackageName(task.key.getPackageName());
        }

        ActivityOptions options = null;
        // A task on a secondary display is relaunched on display 0 with non-animated options,
        // whatever the caller asked for.
        if (task.key.displayId > 0) {
            options = getActivityOptions(false, consumer, handler, isClearWallpaperSurface);
            options.setLaunchDisplayId(0);
        } else {
            options = getActivityOptions(animate, consumer, handler, isClearWallpaperSurface);
        }
        startActivityFromRecents(task, animate, consumer, handler, options);
        // Computed after the start request and stored globally for the exit-app animation.
        boolean isHostView = checkIsHostView(task);
        ExitAppAnimationManager.getInstance().setHostView(isHostView);
        notifyTaskChangeIdChanged(task);
    }

    /**
     * False unless an ability form id is set. With the fast-launch switch on, the result is a
     * plain package-name match with the exit package. Otherwise it is also true when the exit
     * package equals one fixed package and the task package equals the child icon's package.
     */
    private boolean checkIsHostView(Task task) {
        if (!TaskUtils.isValidTaskKey(task)) {
            return false;
        }
        boolean checkResult = false;
        if (ExitAppAnimationManager.getInstance().getAbilityFormId() > 0) {
            boolean isTaskPackageName = task.packageName != null && task.packageName
                    .equals(ExitAppAnimationManager.getInstance().getExitAppPackageName());
            if (HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
                return isTaskPackageName;
            }
            boolean isSuggestion = task.packageName != null
                    && ExitAppAnimationManager.getInstance().getExitAppPackageName() != null
                    && ExitAppAnimationManager.getInstance().getExitAppPackageName()
                    .equals("com.huawei.ohos.suggestion")
                    && task.packageName.equals(ExitAppAnimationManager.getInstance().getChildIconPackageName());
            checkResult = isTaskPackageName || isSuggestion;
        }
        return checkResult;
    }

    private void removeTaskView(Task.TaskKey taskKey) {
        // Only local cards are removed this way; for remote cards the call does nothing.
        if (getDeviceInfo().isLocalDevice()) {
            TaskUtils.toastTaskRemoved(getContext());
            RecentsView recentsView = getRecentsView();
            if (recentsView != null && taskKey != null) {
                // Removes the card by the task's id; the false flag is passed straight to
                // RecentsView.
                recentsView.removeTaskViewById(taskKey.id, false);
            }
        }
    }

    /**
     * getActivityOptions
     *
     * @param animate   animate
     * @param consumer  consumer
     * @param handler   handler
     * @param isClearWallpaperSurface need freeze tasks or not
     * @return options
     */
    private ActivityOptions getActivityOptions(boolean animate, Consumer<Boolean> consumer, Handler handler,
                                              boolean isClearWallpaperSurface) {
        // Set up the transition animation for the activity start
        ActivityOptions options = executeOptionsForSwipeRecent(animate && mKeyControlState == -1
            ? BaseActivity.fromContext(getContext()).getActivityLaunchOptions(this)
            : null);
        // The activity's launch options are only requested when animating with no key-control
        // state; executeOptionsForSwipeRecent may then replace them. If the result is null, empty
        // custom animations are built whose start callback posts true to the consumer on the
        // handler. The freeze flag is applied last, to whichever options were chosen.
        if (options == null) {
            options = ActivityOptionsCompat
                .makeCustomAnimation(getContext(), 0, 0, () -> {
                    if (consumer != null) {
                        handler.post(() -> consumer.accept(true));
                    }
                }, handler);
        }
        if (isClearWallpaperSurface) {
            ActivityOptionsCompat.setFreezeRecentTasksList(options);
        }
        return options;
    }

    private ActivityOptions executeOptionsForSwipeRecent(ActivityOptions options) {
        // Anything other than a tablet with a key-control state set passes the given options
        // through unchanged.
        if (!RoPropConstant.IS_TABLET || mKeyControlState == -1) {
            return options;
        }

        // enter and exit animations chosen by the key control state
        ActivityOptions activityOptions = ActivityOptionsCompat.makeCustomAnimation(getContext(),
                mKeyControlState == 0 ? 34209859 : 34209857,
                mKeyControlState == 0 ? 34209860 : 34209858, null,
                null);
        // The extra bundle asks the system to use the app's own animation. addExtraBundle is
        // looked up by reflection, and any failure is logged while the custom options are still
        // returned.
        Bundle bundle = new Bundle();
        bundle.putBoolean("use_self_anim", true);
        try {
            Method method = ActivityOptions.class.getMethod("addExtraBundle", Bundle.class);
            if (method != null) {
                method.invoke(activityOptions, bundle);
            }
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, "Can't get method.");
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "method fail.");
        } catch (Exception e) {
            Logger.err(TAG, "set task options fail.");
        }
        return activityOptions;
    }

    /**
     * launchMultiTask
     *
     * @param combindedTasks combindedTasks
     * @param animate        animate
     * @param consumer       consumer
     * @param handler        handler
     * @param isClearWallpaperSurface need freeze tasks or not
     */
    private void launchMultiTask(List<Task> combindedTasks, boolean animate, Consumer<Boolean> consumer,
                                 Handler handler, boolean isClearWallpaperSurface) {
        // Null or empty lists launch nothing.
        if (combindedTasks == null || combindedTasks.isEmpty()) {
            return;
        }

        int[] taskIds = new int[combindedTasks.size()];
        List<Bundle> bundles = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        String packageName = "";

        // Middle-ground groups are launched in reverse order. The list comes from getAllTask, so
        // reversing it in place does not reorder mTask or mCombindedTasks.
        if (MiddleGroundUtils.isMiddleGroundTask(combindedTasks.get(0))) {
            Collections.reverse(combindedTasks);
        }

        for (int i = 0; i < combindedTasks.size(); i++) {
            Task task = combindedTasks.get(i);
            // Builds a comma-terminated package list. Tasks from packages a and b give "a,b,",
            // which is reported once after the loop.
            sb.append(task.packageName);
            sb.append(",");
            packageName = sb.toString();

            if (!TaskUtils.isValidTaskKey(task)) {
                continue;
            }

            // One uninstalled package aborts the whole group launch, after removing the card.
            if (isPackageUninstalled(task.key)) {
                Logger.ii(TAG, "The package was uninstalled：" + task.key);
                removeTaskView(task.key);
                return;
            }

            if (AppLockedManager.getAppLockedState(task)) {
                ExitAppAnimationManager.getInstance().setSecondLastExitAppPackageName(task.key.getPackageName());
            }
            taskIds[i] = task.key.id;
            // Only the last task's options carry the caller's consumer, so a success callback
            // fires at most once per group.
            if (i == combindedTasks.size() - 1) {
                bundles.add(getActivityOptions(animate, consumer, handler, isClearWallpaperSurface).toBundle());
            } else {
                bundles.add(getActivityOptions(animate, null, null, isClearWallpaperSurface).toBundle());
            }
            Logger.info(TAG, "launchMultiTask Component=" + task.key.getComponent() + " id=" + task.key.id
                + " windowMode=" + task.key.windowingMode);
        }

        OscarWindowReporter.reportSplitScreenClickTaskView(getContext(), packageName);
        Consumer<Boolean> startActivityCallback = getStartActivityCallback(animate, consumer, handler);
        try {
            // If the group-start method is missing at runtime, the NoSuchMethodError is caught and
            // only the first task, in reversed order when middle-ground, is launched on its own.
            ActivityManagerWrapperEx.getInstance().startActivitiesFromRecents(taskIds,
                bundles, false, startActivityCallback, handler);
        } catch (NoSuchMethodError e) {
            Logger.warn(TAG, "launchMultiTask interface error");
            launchOneTask(combindedTasks.get(0), animate, consumer, handler, isClearWallpaperSurface);
        }

        // Runs for every task in the list, whether or not the group start succeeded.
        for (Task task : combindedTasks) {
            notifyTaskChangeIdChanged(task);
        }
    }

    private Consumer<Boolean> getStartActivityCallback(boolean animate, Consumer<Boolean> consumer, Handler handler) {
        // When animating, the caller's consumer, which may be null, receives the start result
        // directly. Otherwise only failures are forwarded, since success is already posted by the
        // custom animation's start callback in getActivityOptions.
        if (animate) {
            return consumer;
        }
        return result -> {
            if (consumer != null && !result) {
                handler.post(() -> consumer.accept(false));
            }
        };
    }

    private void notifyTaskChangeIdChanged(Task task) {
        // Only tasks in freeform windowing mode trigger the model's task-id-change notification.
        if (TaskUtils.isValidTaskKey(task) && MultiWindow.isFreedomWindowMode(task.key.windowingMode)) {
            RecentsModel model = RecentsModel.INSTANCE.get(getContext());
            if (model != null) {
                model.notifyTaskChangeIdChanged();
            }
        }
    }

    private void checkToHomeMoreSettings(Task task) {
        if (task == null || task.key == null || task.key.getComponent() == null) {
            Logger.warn(TAG, "task is null");
            return;
        }
        // Starting either the home-settings component or its alias records that settings was
        // opened from recents, for later animation choices.
        if (PackageManagerHelper.isSameComponentName(task.key.getComponent(),
            LauncherConstants.HOME_MORE_SETTINGS)
            || PackageManagerHelper.isSameComponentName(task.key.getComponent(),
            LauncherConstants.HOME_MORE_SETTINGS_ALIAS)) {
            LauncherAnimUtils.setIsFromRecentToSettings(true);
        }
    }

    private void startActivityFromRecents(Task task, boolean animate, Consumer<Boolean> consumer, Handler handler,
                                          ActivityOptions options) {
        PerfTestUtils.traceOnceForBeta("startActivityFromRecentsAsync");
        checkToHomeMoreSettings(task);
        boolean isTreatAsFullScreen = needTreatAsFullScreen(task);
        Consumer<Boolean> startActivityCallback = getStartActivityCallback(animate, consumer, handler);
        // Without a handler no result callback is registered at all, because the callback would
        // have no thread to run on.
        if (handler == null) {
            startActivityCallback = null;
        }
        // Tasks treated as full screen go through the extended wrapper with two extra integer
        // arguments; all other tasks use the standard async start.
        if (isTreatAsFullScreen) {
            ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(task.key, options,
                1, 0, startActivityCallback, handler);
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(task.key, options,
                startActivityCallback, handler);
        }
    }

    private boolean needTreatAsFullScreen(Task task) {
        // True for a primary or secondary split window while split screen is off, or for
        // middle-ground mode while not waiting for middle-ground state. Either way the card must
        // hold a single task; && binds tighter than ||, and the outer && applies to both.
        return (MultiWindow.isPriOrSecWindowMode(task.key.windowingMode)
            && !SplitScreenMgr.getInstance().isInSplitScreenState()
            || MiddleGroundUtils.isMiddleGroundMode(task.key.windowingMode)
            && !MiddleGroundManager.getInstance().isWaitingMiddleGroundState()) && !isMultiWindows();
    }

    private boolean checkCurrentTaskDataValid(final Task task) {
        // The cached snapshot applies only when this card is the last child and the user came from
        // an app with gesture navigation, as isShouldGetSnapshot checks.
        if (isShouldGetSnapshot(task)) {
            Map<Integer, ThumbnailData> thumbnailMap = RecentsModel.INSTANCE.get(this.getContext())
                .getThumbnailDataInfoMap(mDeviceInfo);
            ThumbnailData thumbnailData = null;
            if (thumbnailMap != null && thumbnailMap.containsKey(task.key.id)) {
                thumbnailData = thumbnailMap.get(task.key.id);
            }
            // The cached bitmap is applied only when one exists for this device and task id.
            // Returning true tells callers to skip both the incoming thumbnail and a background
            // load.
            if (thumbnailData != null && thumbnailData.thumbnail != null) {
                boolean isValid = TaskUtils.isValidTaskKey(task);
                Logger.info(TAG, "set thumbnail from cache taskId:" + (isValid ? task.key.id : 0) + " package:"
                    + (isValid ? task.key.getPackageName() : null));
                mSnapshotView.setThumbnail(task, thumbnailData);
                return true;
            }
        }
        return false;
    }

    boolean isShouldGetSnapshot(Task task) {
        boolean isShouldGetSnapshot = false;
        ViewParent viewParent = getParent();
        // Detached cards, or cards not found among their parent's children, never use the cache.
        // With 5 children, only the card at index 4 can qualify.
        if (task != null && task.key != null && viewParent instanceof ViewGroup) {
            int index = ((ViewGroup) viewParent).indexOfChild(this);
            if (index < 0) {
                return false;
            }
            int recentCount = ((ViewGroup) viewParent).getChildCount();
            isShouldGetSnapshot = RecentsModel.INSTANCE.get(this.getContext()).isFromApp()
                && GestureUtil.isGestureNav() && index == recentCount - 1;
        }
        return isShouldGetSnapshot;
    }

    public void onSnapshotChanged(final Task task, final ThumbnailData thumbnailData) {
        // A cached snapshot, when it applies, takes precedence over the one passed in.
        if (!checkCurrentTaskDataValid(task)) {
            mSnapshotView.setThumbnail(task, thumbnailData);
            Logger.dbg(TAG, "onSnapshotChanged " + task.packageName);
        }
    }

    public void onTaskListVisibilityChanged(boolean visible) {
        // Applies the change to each bound task, primary first, then combined ones.
        for (Task task : getAllTask()) {
            onTaskListVisibilityChanged(task, visible);
        }
    }

    private void onTaskListVisibilityChanged(Task task, boolean visible) {
        if (task == null) {
            return;
        }

        // Any earlier load for this task is cancelled or detached first, so requests from the
        // previous visibility state do not pile up.
        cancelPendingLoadTask(task);

        if (!visible) {
            // Clear any references to the thumbnail
            if (task.key == null || !isCombindedTaskId(task.key.id)) {
                mSnapshotView.releaseThumbnailResource();
            }
            setIcon(null, this);
        } else {
            final TaskIconCache cache = RecentsModel.INSTANCE.get(getContext()).getIconCache();

            // When the cache was used, the stale request entry for this id is dropped instead of
            // starting a new background load.
            if (checkCurrentTaskDataValid(task)) {
                mThumbnailLoadRequest.remove(task.key.id);
            } else {
                loadThumbnailInBackground(task);
            }
            // Icons are loaded only for local devices. The request is stored by task id so that
            // cancelPendingLoadTask can cancel it.
            if (isLocalDevice()) {
                IconLoadRequest iconLoadRequest = cache.updateIconInBackground(mDeviceInfo, task, t -> {
                    setContentDescription(t);
                    setIcon(t, this);
                });
                mIconLoadRequest.put(task.key.id, iconLoadRequest);
            }
            Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
            // App-locked tasks get a button that shows a not-supported toast instead of pinning.
            if (AppLockedManager.getAppLockedState(task)) {
                mActionButtonView.setOnClickListener(subView -> LauncherApplication.showToast(activity,
                    activity.getString(R.string.no_support_screen_fix), 0));
            } else {
                mActionButtonView.setOnClickListener(SCREEN_PIN.getOnClickListener(activity, this));
            }

            // A snapshot left invisible by an earlier animation is made visible again when the
            // list becomes visible.
            if (mSnapshotView != null && mSnapshotView.getVisibility() == INVISIBLE) {
                mSnapshotView.setVisibility(VISIBLE);
            }
        }
    }

    public boolean isThumbnailLoadRunning() {
        // Reports only on the primary task's request; loads for combined tasks are not considered.
        if (!TaskUtils.isValidTaskKey(mTask)) {
            return false;
        }
        HandlerRunnable thumbnailLoadThread = mThumbnailLoadRequest.get(getTaskId());
        if (thumbnailLoadThread == null) {
            return false;
        }
        return thumbnailLoadThread.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSnapshotView != null) {
            // Tip positions depend on the card's size, so they are recomputed on every size
            // change.
            mSnapshotView.updateTipsLocation();
        }
    }

    private void loadThumbnailInBackground(Task task) {
        // Empty placeholder tasks get a blank ThumbnailData immediately and never reach the cache.
        if (AppMultiTask.isEmptyTask(task)) {
            mSnapshotView.setThumbnail(task, new ThumbnailData());
            return;
        }

        // A load already running for an id still bound here is reused rather than started twice.
        if (isShouldFilterLoadThumbnail(task)) {
            return;
        }

        ThumbnailLoadRequest request = RecentsModel.INSTANCE.get(getContext()).getThumbnailCache()
            .updateThumbnailInBackground(mDeviceInfo, task, data -> {
                final boolean isValid = TaskUtils.isValidTaskKey(task);
                // Results arrive after a delay and the card may have been rebound in the meantime,
                // so they are applied only if the task's id is still bound here. Otherwise the
                // mismatch is logged.
                if (isValid && isContainsSpecificTaskId(task.key.id)) {
                    mSnapshotView.setThumbnail(task, data.getThumbnailData());
                    setContentDescription(task);
                    setIcon(task, this);
                } else {
                    final boolean isValidTask = TaskUtils.isValidTaskKey(mTask);
                    Logger.warn(TAG, " onTaskListVisibilityChanged wrong mTask:"
                        + (isValidTask ? mTask.key.getPackageName() + " id:" + mTask.key.id : null) + " specificTask:"
                        + (isValid ? task.key.getPackageName() + " id:" + task.key.id : null));
                }
            });
        // Replaces any earlier entry for the id. Only this latest request can be cancelled later.
        mThumbnailLoadRequest.put(task.key.id, request);
    }

    private boolean isShouldFilterLoadThumbnail(Task task) {
        if (task == null || task.key == null) {
            return false;
        }
        int taskId = task.key.id;
        if (!mThumbnailLoadRequest.containsKey(taskId)) {
            return false;
        }

        ThumbnailLoadRequest loadRequest = mThumbnailLoadRequest.get(taskId);
        // True only for a running request whose own task id is still bound here; missing, stopped
        // or foreign requests never block a new load.
        return loadRequest != null && loadRequest.isRunning()
            && isContainsSpecificTaskId(loadRequest.getTaskId());
    }

    private void cancelPendingLoadTask(Task task) {
        if (task == null || task.key == null) {
            return;
        }

        int taskKeyId = task.key.id;
        if (mThumbnailLoadRequest.containsKey(taskKeyId)) {
            ThumbnailLoadRequest loadRequest = mThumbnailLoadRequest.get(taskKeyId);
            // A thumbnail request is cancelled when it is not running, or when it belongs to a
            // task no longer bound here. A running load for a still-bound task is left to finish.
            // Either way the entry is removed.
            if (loadRequest != null
                && (!loadRequest.isRunning() || !isContainsSpecificTaskId(loadRequest.getTaskId()))) {
                loadRequest.cancel();
            }
            mThumbnailLoadRequest.remove(taskKeyId);
        }

        if (mIconLoadRequest.containsKey(taskKeyId)) {
            IconLoadRequest loadRequest = mIconLoadRequest.get(taskKeyId);
            // Icon requests are always cancelled, and their entries removed.
            if (loadRequest != null) {
                loadRequest.cancel();
            }
            mIconLoadRequest.remove(taskKeyId);
        }
    }

    private void setTaskTitleDescription(int id, String titleDescription) {
        // Only the primary task or the first combined task is updated; any other id, including
        // later combined tasks, is ignored.
        if (checkTaskId(mTask, id)) {
            mTask.titleDescription = titleDescription;
        } else {
            Task combindedTask = getCombindedTask();
            if (checkTaskId(combindedTask, id)) {
                combindedTask.titleDescription = titleDescription;
            }
        }
    }

    public void updateContentDescription() {
        Task task = mTask;
        if (task == null) {
            return;
        }
        setContentDescription(task);
    }

    public String getTitleDescription(final Task task) {
        Task srcTask = task;
        // With no argument and no primary task, an empty string is returned. A null argument
        // otherwise falls back to the primary task.
        if (mTask == null && srcTask == null) {
            Logger.warn(TAG, "getTitleDescription mTask is null and task is null");
            return "";
        }
        if (srcTask == null) {
            srcTask = mTask;
        }
        Task combinedTask = getCombindedTask();
        // Middle-ground cards describe every task in grid order. Other cards with a combined task
        // join the primary and first combined titles. A single task uses its own title.
        if (isNeedMidGridProcess()) {
            return processMidGridAccessibilityDescription();
        } else if (mTask != null && combinedTask != null) {
            return getContext().getString(R.string.text_title_description, mTask.titleDescription,
                combinedTask.titleDescription);
        }
        return srcTask.titleDescription;
    }

    private String processMidGridAccessibilityDescription() {
        List<Task> taskList = getAllTask();
        int[] combinedTaskIds = mTask.key.combinedTaskIds;
        // Orders the tasks by their position in the primary's combinedTaskIds. With ids [7, 3, 9],
        // tasks 7, 3 and 9 come out in that order.
        taskList.sort((task1, task2) -> {
            int task1Id = task1.key.id;
            int task2Id = task2.key.id;
            int index1 = MiddleGroundUtils.findArrayIndex(combinedTaskIds, task1Id);
            int index2 = MiddleGroundUtils.findArrayIndex(combinedTaskIds, task2Id);
            return index1 - index2;
        });
        // Two tasks fill the format string once. Otherwise the first two are joined and the result
        // is joined again with the third, so titles a, b and c become format(format(a, b), c).
        if (taskList.size() == GRID_COUNT_TWO) {
            return getContext().getString(R.string.text_title_description,
                taskList.get(0).titleDescription,
                taskList.get(1).titleDescription);
        } else {
            return getContext().getString(R.string.text_title_description,
                getContext().getString(R.string.text_title_description,
                    taskList.get(0).titleDescription,
                    taskList.get(1).titleDescription),
                taskList.get(2).titleDescription);
        }
    }

    private boolean isNeedMidGridProcess() {
        // Middle-ground grid text is used only for a middle-ground primary task with at least one
        // combined task and no null entries.
        if (!MiddleGroundUtils.isMiddleGroundTask(mTask)) {
            return false;
        }

        if (mCombindedTasks == null || mCombindedTasks.size() < 1) {
            Logger.warn(TAG, "mCombindedTasks is null or size < 1");
            return false;
        }

        if (mTask == null) {
            Logger.warn(TAG, "mTask == null");
            return false;
        }

        for (Task task : mCombindedTasks) {
            if (task == null) {
                Logger.warn(TAG, "task is null in mCombindedTasks");
                return false;
            }
        }
        return true;
    }

    private void setContentDescription(Task task) {
        // Ignores tasks that are no longer bound here, so late icon or thumbnail callbacks cannot
        // relabel a rebound card.
        if (task == null || task.key == null || !isContainsSpecificTaskId(task.key.id)) {
            return;
        }

        setTaskTitleDescription(task.key.id, task.titleDescription);
        String titleDescription = getTitleDescription(task);
        // Locked tasks wrap the title in the locked-only accessibility string.
        String contentDescription = task.isHwTaskLocked
            ? getResources().getString(R.string.accessibility_recents_item_locked_only, titleDescription)
            : titleDescription;
        setContentDescription(contentDescription);
    }

    private void setIcon(Task task, TaskView tv) {
        if (mIconView == null) {
            return;
        }
        // The flag is true for the primary task, for null tasks and for unknown ids, and false for
        // combined tasks, so the header can tell which slot to update.
        boolean icon = task == null || task.key == null || !isCombindedTaskId(task.key.id);
        mIconView.bindToTask(task, tv, icon);
    }

    public void onIconLabelChanged(Task task, TaskView tv) {
        setContentDescription(task);
        setIcon(task, tv);
    }

    public void hideTaskViewHeader() {
        // Fades only the header, over 150 ms; the thumbnail and the pin button keep their alpha.
        mIconView.animate().alpha(0f).setDuration(150L).start();
    }

    public void showTaskViewHeader() {
        mIconView.animate().alpha(1f).setDuration(150L).start();
    }

    private boolean isNeedToVibrate(float transX, float lastTransX, float alpha, float lastAlpha) {
        // First case: both frames are left of 0, the card moved right, and it is now within the
        // visible distance. With a distance of 100, moving from -150 to -90 gives true, and moving
        // from -150 to -120 gives false.
        if (Float.compare(transX, 0) < 0 && Float.compare(lastTransX, 0) < 0
            && Float.compare(transX, lastTransX) > 0 && Float.compare(transX, -mVisibleDistance) > 0) {
            return true;
        }
        // Second case: both frames are exactly at rest and opaque. The start listener sets the
        // last alpha to 0, so this cannot fire on the first frame.
        if (Float.compare(transX, 0f) == 0 && Float.compare(alpha, 1f) == 0
            && Float.compare(lastTransX, 0f) == 0 && Float.compare(lastAlpha, 1f) == 0) {
            return true;
        }

        return false;
    }

    public void resetVisualProperties() {
        resetVisualProperties(false);
    }

    private void resetViewTransforms() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setTranslationZ(0f);
        // Scale, translation and pivot are reset unconditionally. The rest waits until a
        // RecentsView exists and no dismiss animation is running.
        resetPivot();
        RecentsView recentsView = getRecentsView();
        if (recentsView == null || recentsView.getTaskDissmissAniming()) {
            return;
        }
        // In overview with soft-light animation, alpha is restored only when the running top
        // activity is APP_LOCKED_ACTIVITY. In every other state it is restored to 1.
        if (RecentsAnimUtils.isOverviewState() && LauncherAnimUtils.isSupportSoftLightAnim()) {
            ActivityManager.RunningTaskInfo taskInfo = ActivityManagerWrapper.getInstance().getRunningTask();
            if (taskInfo != null && taskInfo.topActivity != null
                    && APP_LOCKED_ACTIVITY.equals(taskInfo.topActivity.getClassName())) {
                Logger.info(TAG, "when runningTask is ACTIVITY_APPLOCK setAlpha 1");
                setAlpha(1f);
            }
        } else {
            setAlpha(1f);
        }
        getThumbnail().resetViewTransforms();
        getViewHeader().setAlpha(1f);
        // With spring animation on, the header icons may have been scaled individually, so each
        // non-null one is reset too.
        if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn()) {
            getViewHeader().getIconViews().stream().filter(Objects::nonNull).forEach(view -> {
                view.setScaleX(1f);
                view.setScaleY(1f);
            });
        }
    }

    void resetEmptyVisualProperties() {
        // Only low-performance devices get this slide-in, queued in the shared container rather
        // than started directly.
        if (LowPerfAnimationHelper.needLowPerfAnimation()) {
            resetViewTransforms();

            // Slides in from one task width to the left, scaled by the rotation factor, along the
            // orientation's primary axis.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this,
            RecentsAnimUtils.getRecentsOrientationHandler()
                .getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y),
            -LayoutUtils.getTaskWidth() * RecentsAnimUtils.getRecentsOrientationHandler().getTaskRotationFactor(),
            0);

            LowPerfAnimationContainer.getInstance().addAnimationTask(getContext(), objectAnimator, false);
        }
    }

    ObjectAnimator getTaskViewFadeOutAnimation() {
        // Animates translation X only, from 0 to one task width to the left; alpha is not touched.
        return ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, -LayoutUtils.getTaskWidth());
    }

    public void resetVisualProperties(boolean aniamteNewAddTask) {
        resetViewTransforms();
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        // Without the add animation the card is simply placed at 0 on the primary axis.
        if (!aniamteNewAddTask) {
            orientationHandler.setTranslationX(this, 0f);
        } else {
            // The card starts one task width away and animates back to 0. For a width of 600 px
            // and a factor of 1, that is -600 to 0.
            float targetValue = -LayoutUtils.getTaskWidth() * orientationHandler.getTaskRotationFactor();
            orientationHandler.setTranslationX(this, targetValue);
            mIsGestureNav = GestureUtil.isGestureNav();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this,
            orientationHandler.getPrimaryValue(View.TRANSLATION_X, View.TRANSLATION_Y), targetValue, 0);
            // Gesture vibration is attached only under gesture navigation while the global flag
            // still asks for it.
            if (mIsGestureNav && VibratorUtil.needDoGestureVibrate()) {
                // Computed before the animator starts, since the update listener compares against
                // mVisibleDistance on every frame.
                executeVisibleDistance();
                objectAnimator.addUpdateListener(animation -> {
                    float transX = orientationHandler.getPrimaryValue(getTranslationX(), getTranslationY());
                    float alpha = getAlpha();
                    if (!mIsVibrate && isNeedToVibrate(transX, mLastTransX, alpha, mLastAlpha)) {
                        VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
                        mIsVibrate = true;
                        // Vibrates once per animation and clears the global flag, so no other card
                        // vibrates for the same add.
                        VibratorUtil.setNeedDoGestureVibrate(false);
                    }
                    mLastTransX = transX;
                    mLastAlpha = getAlpha();
                });
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Resetting the last values to 0 makes the first frame's comparison start
                        // from a known state.
                        mIsVibrate = false;
                        mLastTransX = 0f;
                        mLastAlpha = 0f;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the flag on both end and cancel keeps a later add from
                        // vibrating when this animation never triggered.
                        VibratorUtil.setNeedDoGestureVibrate(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        VibratorUtil.setNeedDoGestureVibrate(false);
                    }
                });
            }
            // Low-performance devices queue the animator with the container's timing, so the 200
            // ms duration is applied only on the direct path.
            if (LowPerfAnimationHelper.needLowPerfAnimation()) {
                LowPerfAnimationContainer.getInstance().addAnimationTask(getContext(), objectAnimator, false);
            } else {
                objectAnimator.setDuration(200L);
                objectAnimator.start();
            }
        }
    }

    private void executeVisibleDistance() {
        mScreenWidth = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), true, true).x;
        ViewParent recentsView = getParent();
        float pageSpacing = 0f;
        if (recentsView instanceof RecentsView) {
            pageSpacing = ((RecentsView) recentsView).getPageSpacing();
        }
        // Half the margin left beside a centred card, minus page spacing. A 1080 px screen, a 800
        // px task and 40 px spacing give (1080 - 800) / 2 - 40 = 100.
        mVisibleDistance = (mScreenWidth - LayoutUtils.getTaskWidth()) / 2f - pageSpacing;
        // A zero or negative result, for a task as wide as the screen, falls back to half the task
        // width.
        if (Float.compare(mVisibleDistance, 0f) <= 0) {
            mVisibleDistance = LayoutUtils.getTaskWidth() / 2f;
        }
    }

    @Override
    public void onPageScroll(RecentsView.ScrollState scrollState) {
        if (isLongPressed()) {
            return;
        }
        float linearInterpolate = scrollState.getLinearInterpolation();
        // Scale falls from 1 when centred toward 0.97 at full interpolation; at 0.5 it is 1 - 0.5
        // * 0.03 = 0.985.
        mCurveScale = 1 - CURVE_INTERPOLATOR.getInterpolation(linearInterpolate) * 0.03f;

        if (mTaskConfig.isSupportLockToApp()) {
            // The 0.9999 threshold holds only while the linear interpolation stays below about
            // 0.037, so the pin button appears just for the centred card.
            if (Float.compare(mCurveScale, 0.9999f) >= 0 && isShouldShowActionButton()) {
                showActionButton(false, 10);
            } else {
                hideActionButton(false, 10);
            }
        } else {
            // Cards that do not support lock-to-app, which are remote devices, never show the
            // button, and it is hidden without animation.
            mActionButtonView.setVisibility(INVISIBLE);
        }
    }

    public boolean isShouldShowActionButton() {
        // Checks in order: screen pinning must be enabled, third-party home always shows the
        // button, and otherwise the launcher must be in overview and not in app-multi mode.
        if (!RecentsAnimUtils.isScreenPinningEnabled()) {
            return false;
        }

        if (TouchInteractionService.isThirdHome()) {
            return true;
        }

        if (!RecentsAnimUtils.isShouldShowActionButton()) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(LauncherState.OVERVIEW) && !AppMultiTask.getInstance().isInAppMultiMode();
    }

    public boolean isLocked() {
        if (mTask == null) {
            return false;
        }
        // A card counts as locked when its primary task is locked or is being projected.
        if (mTask.isHwTaskLocked) {
            return true;
        }
        return ProjectingTaskUtils.isProjectingTask(mTask);
    }

    public void cancelClickDownAnim() {
        // In performance-preferred mode no press animations run, so there is nothing to cancel.
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        if (mClickDownAnim != null) {
            mClickDownAnim.cancel();
        }
    }

    public void cancelClickUpAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        if (mClickUpAnim != null) {
            mClickUpAnim.cancel();
        }
    }

    public void startClickUpAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        // Press scaling runs only while the RecentsView is free-scrolling, or when the card has no
        // RecentsView parent.
        if (getRecentsView() != null && !getRecentsView().getIsFreeScroll()) {
            return;
        }

        // A second request while one is running is ignored, so the card is not restarted from an
        // intermediate scale.
        if (mClickUpAnim != null && mClickUpAnim.isRunning()) {
            Logger.warn(TAG, "startClickUpAnim already running");
            return;
        }
        // The launching-task flag is raised at start and cleared at end, or by the completion
        // callback when the adapter calls it instead.
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack callBack = () -> {
            LauncherAnimUtils.setIsLaunchingTask(false);
            Logger.info(TAG, "set isLaunchingTask false by callback.");
        };
        AnimatorListenerAdapter mAnimatorListenerAdapter = new LauncherAnimatorListenerAdapter(callBack) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LauncherAnimUtils.setIsLaunchingTask(true);
                Logger.info(TAG, "startClickUpAnim start.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LauncherAnimUtils.setIsLaunchingTask(false);
                Logger.info(TAG, "startClickUpAnim end.");
            }
        };
        if (mClickUpAnim != null) {
            mClickUpAnim.cancel();
        }
        // Scales from wherever the press left the card back to 1.
        mClickUpAnim = RecentsAnimUtils.startClickAnim(this, getScaleX(), 1, mAnimatorListenerAdapter);
    }

    private void startClickDownAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        if (getRecentsView() != null && !getRecentsView().getIsFreeScroll()) {
            return;
        }

        // Reset per press, so the listener's decision uses this gesture's flags only.
        mIsAnimCanceled = false;
        mIsDownAnimEnd = false;
        AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the finger lifted and nothing cancelled the down animation, it flows straight
                // into the release animation. Otherwise the end is recorded for actionUp.
                if (mIsActionUp && !mIsAnimCanceled) {
                    Logger.info(TAG, "startClickUpAnim");
                    startClickUpAnim();
                } else {
                    mIsDownAnimEnd = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimCanceled = true;
            }
        };

        if (mClickDownAnim != null) {
            mClickDownAnim.cancel();
        }
        // Press shrinks the card from 1 to 0.95.
        mClickDownAnim = RecentsAnimUtils.startClickAnim(this, 1, 0.95f, mAnimatorListenerAdapter);
    }

    private void actionDown() {
        // When the interrupt switch is on, a new touch marks the recents transition as unfinished.
        if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            HwSpringAnimationManager.getInstance().setIsRecentFinish(false);
        }
        mIsActionCanceled = false;
        mIsActionUp = false;
        // A running release animation is cancelled before the press starts, so the two never fight
        // over scale.
        cancelClickUpAnim();
        startClickDownAnim();
    }

    private void actionCancel() {
        mIsActionCanceled = true;
        cancelClickDownAnim();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Secondary-button events bypass the press animations but still reach the default click
        // handling.
        if (ProductivityUtilities.needIgnoreButtonSecondaryEvent(event)) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_CANCEL:
                actionCancel();
                break;
            case MotionEvent.ACTION_UP:
                actionUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers restores the scale at once.
                startClickUpAnim();
                break;
            default:
                break;
        }
        // Always delegates, so the click listener from the constructor still fires after the
        // animation handling.
        return super.onTouchEvent(event);
    }

    private void actionUp() {
        mIsActionUp = true;
        // Only remote cards start the release here when the down animation already finished. A
        // local card's release is started from the down animation's end listener when it ends
        // after the finger lifts.
        if (mIsDownAnimEnd && !isLocalDevice()) {
            startClickUpAnim();
        }
    }

    public boolean isCanceled() {
        return mIsActionCanceled;
    }

    public RecentsAnimationInterpolator getRecentsInterpolator() {
        Rect taskViewBounds = new Rect();
        final Activity launcher = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        BaseActivity activity = (BaseActivity) launcher;
        // Card bounds in drag-layer coordinates, paired with a full-screen rect for the launch
        // interpolation.
        activity.getDragLayer().getDescendantRectRelativeToSelf(this, taskViewBounds);

        Point displaySize = CellNumCalculator.getScreenSize(getContext());
        return new RecentsAnimationInterpolator(new Rect(0, 0, displaySize.x, displaySize.y), taskViewBounds, this);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        // The string resource id doubles as the custom action id, which performAccessibilityAction
        // checks.
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.string.accessibility_close_task,
            getContext().getText(R.string.accessibility_close_task)));
        Context context = getContext();
        final Activity launcher = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        for (TaskSystemShortcut menuOption : MENU_OPTIONS) {
            if (menuOption.getOnClickListener(launcher, this) != null) {
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                    menuOption.getLabelResId(), context.getText(menuOption.getLabelResId())));
            }
        }
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.access_the_application)));
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        // The close action returns true even when the parent is not a RecentsView and nothing is
        // dismissed.
        if (action == R.string.accessibility_close_task) {
            ViewParent recentsView = getParent();
            if (recentsView instanceof RecentsView) {
                ((RecentsView) recentsView).dismissTask(this, true, true);
            }
            return true;
        }
        // A shortcut whose label id matches is consumed even if it offers no listener right now.
        for (TaskSystemShortcut menuOption : MENU_OPTIONS) {
            if (action == menuOption.getLabelResId()) {
                final Activity launcher = (Activity) ((ContextWrapper) getContext()).getBaseContext();
                View.OnClickListener onClickListener = menuOption.getOnClickListener(launcher, this);
                if (onClickListener != null) {
                    onClickListener.onClick(this);
                }
                return true;
            }
        }
        return super.performAccessibilityAction(action, args);
    }

    public void showActionButton(boolean fadeOutExistingIcon, int fadeInDuration) {
        mActionButtonView.setVisibility(VISIBLE);
        // Already-opaque buttons, or callers not asking for a fade, get the final state at once,
        // including the saved elevation. Otherwise alpha and scale animate over fadeInDuration ms.
        if (!fadeOutExistingIcon || Float.compare(mActionButtonView.getAlpha(), 1) >= 0) {
            mActionButtonView.setScaleX(1f);
            mActionButtonView.setScaleY(1f);
            mActionButtonView.setAlpha(1f);
            mActionButtonView.setTranslationZ(mActionButtonTranslationZ);
        } else {
            mActionButtonView.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(fadeInDuration)
                    .setInterpolator(ALPHA_IN)
                    .start();
        }
    }

    public void hideActionButton(boolean fadeOutIcon, int fadeOutDuration) {
        // Already-transparent buttons, or calls without a fade, hide immediately. Otherwise the
        // button fades and becomes INVISIBLE when the fade ends.
        if (!fadeOutIcon || mActionButtonView.getAlpha() <= 0) {
            mActionButtonView.setAlpha(0f);
            mActionButtonView.setVisibility(INVISIBLE);
        } else {
            mActionButtonView.animate()
                    .alpha(0f)
                    .setDuration(fadeOutDuration)
                    .setInterpolator(ALPHA_OUT)
                    .withEndAction(() -> {
                        if (mActionButtonView != null) {
                            mActionButtonView.setVisibility(INVISIBLE);
                        }
                    })
                    .start();
        }
    }

    public RecentsView getRecentsView() {
        final ViewParent parent = getParent();
        if (parent instanceof RecentsView) {
            return (RecentsView) parent;
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Tells the framework not to draw this view through an offscreen layer when its alpha is
        // below 1.
        return false;
    }

    /**
     * Set the progress of the task view into fullscreen mode.
     */
    public void setFullscreenProgress(float progress) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0. Any progress above 0 turns off child and
        // padding clipping, so the thumbnail can grow past the card. The outline is then
        // invalidated for the new state.
        mFullscreenProgress = AnimationUtil.boundToRange(progress, 0f, 1f);
        boolean isFullscreen = mFullscreenProgress > 0;
        setClipChildren(!isFullscreen);
        setClipToPadding(!isFullscreen);
        mSnapshotView.setFullScreenProgress(mFullscreenProgress, true);
        invalidateOutline();
    }

    public void setQuickSwitchAnimFraction(float fraction) {
        // Clamped the same way before reaching the thumbnail.
        float animationFraction = AnimationUtil.boundToRange(fraction, 0f, 1f);
        mSnapshotView.setQuickSwitchAnimFraction(animationFraction);
    }

    private boolean isCombindedTaskId(int taskId) {
        // Checks only combined tasks; the primary task's id does not count here.
        if (CollectionUtil.isListEmpty(mCombindedTasks)) {
            return false;
        }

        for (Task task : mCombindedTasks) {
            if (checkTaskId(task, taskId)) {
                return true;
            }
        }

        return false;
    }

    public boolean isContainsSpecificTaskId(final int taskId) {
        // True for the primary id or any combined id; -1 never matches.
        if (checkTaskId(mTask, taskId)) {
            return true;
        }
        return isCombindedTaskId(taskId);
    }

    /**
     * isContainsSpecificTopActivity
     *
     * @param topActivity top activity
     * @return boolean
     */
    public boolean isContainsSpecificTopActivity(final ComponentName topActivity) {
        // Compares only class names, and only against the primary task's top component; a null or
        // empty name on either side gives false.
        if (topActivity == null || TextUtils.isEmpty(topActivity.getClassName())) {
            return false;
        }
        Task task = getTask();
        if (task == null || task.getTopComponent() == null || TextUtils.isEmpty(task.getTopComponent().getClassName())) {
            return false;
        }
        return task.getTopComponent().getClassName().equals(topActivity.getClassName());
    }

    /**
     * getAllTask
     *
     * @return all tasks in the TaskView
     */
    public List<Task> getAllTask() {
        // Returns a new list each time, primary first, so callers such as launchMultiTask may sort
        // or reverse it without touching the card's fields.
        List<Task> tasks = new ArrayList<>();
        if (mTask != null) {
            tasks.add(mTask);
        }

        if (!CollectionUtil.isListEmpty(mCombindedTasks)) {
            tasks.addAll(mCombindedTasks);
        }

        return tasks;
    }

    public Task getCombindedTask() {
        // The first combined task, or null for single-task cards.
        if (CollectionUtil.isListEmpty(mCombindedTasks)) {
            return null;
        }
        return mCombindedTasks.get(0);
    }

    private void updateAppTaskView() {
        // Placeholder cards show a blank thumbnail, and the add icon appears only when the task
        // has no background colour.
        if (isEmptyTaskView()) {
            mSnapshotView.setThumbnail(mTask, new ThumbnailData());
            mAddTask.setVisibility(mTask.colorBackground == 0 ? VISIBLE : GONE);
        } else {
            mAddTask.setVisibility(GONE);
        }
    }

    public boolean isEmptyTaskView() {
        return AppMultiTask.isEmptyTask(mTask);
    }

    public boolean isLocalDevice() {
        // Dereferences mDeviceInfo, which starts as the local device info.
        return mDeviceInfo.isLocalDevice();
    }

    public void updateCurrentTaskView() {
        // The card fades in after 200 ms on the first spring, and the mid-grid alphas are reset at
        // its start.
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        oa.setInterpolator(FIRST_INTERPOLATOR);
        oa.setStartDelay(200L);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(TAG, "onGestureAnimationUp Start.");
                getThumbnail().resetMidGridAlpha();
                getThumbnail().setIsMidGridViewsFadeIn(true);
            }
        });
        oa.setDuration((long) FIRST_INTERPOLATOR.getDuration());

        // After 250 ms, grid slot size-1 fades in, and slot size snaps to 1 once the value passes
        // 0.8. With one combined task, slot 0 fades and slot 1 snaps.
        ValueAnimator oa2 = ValueAnimator.ofFloat(0, 1);
        oa2.setInterpolator(OTHER_INTERPOLATOR);
        oa2.setStartDelay(250);
        oa2.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float alpha = (float) value;
            getThumbnail().updateMidGridAlpha(mCombindedTasks.size() - 1, alpha);
            if (Float.compare(alpha, 0.8f) > 0) {
                getThumbnail().updateMidGridAlpha(mCombindedTasks.size(), 1f);
            }
        });
        oa2.setDuration((long) OTHER_INTERPOLATOR.getDuration());

        AnimatorSet animSet = new AnimatorSet();
        // With two combined tasks, slots 1 and 2 are handled by the animator above, and slot 0
        // fades after 300 ms in buildThirdAnimator, whose end reveals the grid. Otherwise the
        // second animator's end does the reveal.
        if (mCombindedTasks.size() == GRID_COUNT_TWO) {
            animSet.playTogether(oa, oa2, buildThirdAnimator());
        } else {
            oa2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.info(TAG, "onGestureAnimationUp End.");
                    getThumbnail().showMidGridAlpha();
                }
            });
            animSet.playTogether(oa, oa2);
        }

        animSet.start();
    }

    private Animator buildThirdAnimator() {
        // Fades grid slot 0 on the softer spring, then reveals the whole grid when done.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setInterpolator(OTHER_INTERPOLATOR);
        anim.setStartDelay(300);
        anim.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float alpha = (float) value;
            getThumbnail().updateMidGridAlpha(0, alpha);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, "onGestureAnimationUp End.");
                getThumbnail().showMidGridAlpha();
            }
        });
        anim.setDuration((long) OTHER_INTERPOLATOR.getDuration());
        return anim;
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "TaskView");
        writer.println("TaskView: " + this + ",transX = " + getTranslationX());
        // Lists all bound tasks, primary first, followed by the header's own dump.
        writer.println(prefix + "\t" + "tasks: " + getAllTask());

        if (mIconView != null) {
            mIconView.dump(prefix, writer);
        }
    }

    private void animateNewTask() {
        // Needs a RecentsView parent with an animation controller; without either the tap does
        // nothing.
        RecentsView recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }
        AppMultiTaskAnimController animController = recentsView.getAnimController();
        if (animController == null) {
            return;
        }
        animController.animateNewTask(this);
    }

    public void launchNewTask() {
        Logger.info(TAG, String.format(Locale.ENGLISH, "launchNewTask:%s", mTask));
        // Requests the activity's launch options with no result callback, then starts a new
        // activity for the placeholder task's package.
        ActivityOptions options = getActivityOptions(true, null, null, false);
        AppMultiTask.newTargetActivity(getContext(), AppMultiTask.getTaskPackageName(mTask), options.toBundle());
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "mTask:%s mIsRemoving:%b", mTask, mIsRemoving);
    }

    public void updateHeader() {
        if (mIconView == null) {
            return;
        }
        final int snapshotMargin = LayoutUtils.getTaskHeaderHeight();
        // Same rule as the private updateHeader, but null-safe on the header and reading the
        // header height itself.
        if (getLayoutParams().height != snapshotMargin && snapshotMargin != 0) {
            mIconView.updateLayout(snapshotMargin);
            return;
        }
        mIconView.updateButtonLayout();
    }

    public static boolean isPackageUninstalled(Task.TaskKey key) {
        // A null key counts as installed. Otherwise the package is treated as uninstalled when no
        // activity info exists for the component and user.
        if (key == null) {
            return false;
        }
        return PackageManagerWrapper.getInstance().getActivityInfo(key.getComponent(),
            key.userId) == null;
    }

    public void setOrientationState(RecentsOrientedState orientedState) {
        // A null state leaves the current layout untouched.
        if (orientedState == null) {
            return;
        }
        printfHandleIfNeed();
        PagedOrientationHandler orientationHandler = orientedState.getOrientationHandler();
        final int taskHeaderHeight = LayoutUtils.getTaskHeaderHeight();
        final int taskHeight = LayoutUtils.getTaskHeight();
        final int taskWidth = LayoutUtils.getTaskWidth();
        FrameLayout.LayoutParams snapshotLp = new LayoutParams(taskWidth, taskHeight);
        // The header spans the primary-axis size: the task width or height, depending on
        // orientation.
        FrameLayout.LayoutParams headerLp = new LayoutParams(
            orientationHandler.getPrimaryValue(taskWidth, taskHeight),
            taskHeaderHeight
        );
        float headerTranslateX = 0;
        float headerTranslateY = 0;
        // Places the header on the side the rotation brings to the top. For 90 degrees, the
        // snapshot gives up a right margin, and the header is moved by width plus header height
        // before rotating. For 270 degrees it takes a left margin and the header moves down by the
        // header height. The default puts the header above the snapshot.
        switch (orientationHandler.getRotation()) {
            case Surface.ROTATION_90:
                headerLp.gravity = Gravity.TOP | (mIsRtl ? Gravity.END : Gravity.START);
                snapshotLp.rightMargin = taskHeaderHeight;
                headerTranslateX = taskWidth + taskHeaderHeight;
                break;
            case Surface.ROTATION_180:
                headerLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case Surface.ROTATION_270:
                headerLp.gravity = Gravity.BOTTOM | (mIsRtl ? Gravity.END : Gravity.START);
                snapshotLp.leftMargin = taskHeaderHeight;
                headerTranslateY = taskHeaderHeight;
                break;
            default:
                headerLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                snapshotLp.topMargin = taskHeaderHeight;
                break;
        }
        if (mSnapshotView != null) {
            mSnapshotView.setLayoutParams(snapshotLp);
        }
        if (mIconView != null) {
            mIconView.setLayoutParams(headerLp);
            // Rotation is about the header's top-left corner, so the translations above put it
            // back along the snapshot's edge.
            mIconView.setPivotX(0);
            mIconView.setPivotY(0);
            mIconView.setTranslationX(headerTranslateX);
            mIconView.setTranslationY(headerTranslateY);
            mIconView.setRotation(orientationHandler.getDegreesRotated());
            mIconView.updateLayout(taskHeaderHeight);
        }
        if (mActionButtonView != null) {
            mActionButtonView.setRotation(orientationHandler.getDegreesRotated());
        }
        // Re-centres the add-task icon and the pin button for the new header and offsets.
        updateViewCenter();
    }

    private void printfHandleIfNeed() {
        RecentsView recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }
        RecentsOrientedState orientedState = recentsView.getOrientedState();
        PagedOrientationHandler rvHandle = recentsView.getOrientationHandler();
        if (rvHandle == null || orientedState == null) {
            return;
        }
        PagedOrientationHandler stateHandle = orientedState.getOrientationHandler();
        // Only logs when the RecentsView's handler differs from its state's handler; layout is
        // unaffected.
        if (rvHandle != stateHandle) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "recentsView handle=%s stateHandle=%s", rvHandle,
                stateHandle));
        }
    }

    public Task getTask() {
        return mTask;
    }

    public void setIsRemoving(boolean isRemoving) {
        // While true, onLocalTaskClicked ignores taps.
        mIsRemoving = isRemoving;
    }

    public boolean isRemoving() {
        return mIsRemoving;
    }

    public static boolean getClickTask() {
        return sIsClickTask;
    }

    public static void setClickTask(boolean mIsClickTask) {
        // Static, so it reflects the last launch from any card.
        sIsClickTask = mIsClickTask;
    }

    public View getActionButton() {
        return mActionButtonView;
    }

    public List<Task> getCombindedTasks() {
        return mCombindedTasks;
    }

    public float getCurveScale() {
        return mCurveScale;
    }

    public EnhancedDeviceBasicInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean isLongPressed() {
        return mIsLongPressed;
    }

    public TaskViewHeader getTaskViewHeader() {
        return mIconView;
    }

    public TaskThumbnailView getThumbnail() {
        return mSnapshotView;
    }

    public TaskViewHeader getViewHeader() {
        return mIconView;
    }

    public void setKeyControlState(int state) {
        // -1 restores the activity's own launch animation; see getActivityOptions.
        mKeyControlState = state;
    }

    public void setLongPressed(boolean longPressed) {
        mIsLongPressed = longPressed;
    }

    /**
     * The outline starts at the thumbnail's top margin, so the area above it casts no shadow and
     * is not clipped as part of the card; the corners use the task radius.
     */
    private static final class TaskOutlineProvider extends ViewOutlineProvider {
        private final int mMarginTop;
        private final float mRadius;

        TaskOutlineProvider(Resources res) {
            mMarginTop = res.getDimensionPixelSize(R.dimen.task_thumbnail_top_margin);
            mRadius = res.getDimension(R.dimen.task_corner_radius);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, mMarginTop, view.getWidth(), view.getHeight(), mRadius);
        }
    }
}
