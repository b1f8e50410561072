/*
 * Implements the clear-all control of the recents screen: a button that removes the listed tasks
 * in the background while an animation dismisses the task views, plus a line showing free and
 * total memory. A click first runs startRemoveTask, which starts a RemoveTaskThread, and then
 * dismissTaskAnimation, which builds and starts one AnimatorSet. The thread either removes
 * explicit task ids or asks the system to remove all tasks and blocks on a static latch. A static
 * broadcast receiver counts that latch down when the reply arrives. A global in-remove flag in
 * HwRecentsTaskUtils blocks a second removal until the thread's afterClear releases it, and
 * setRecentsView must be called before a click can do anything.
 */
package com.huawei.android.launcher.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.OtherActivityInputConsumer;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.superrecents.move.HiWindowUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.EmulatorUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.system.RunningState;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.android.launcher.widget.MemoryManager;
import com.huawei.android.os.UserHandleEx;
import com.huawei.launcher.cust.CustUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 自定义任务列表清空按钮
 * @param <T>
 */
public class HwRecentsClearBox<T extends RecentsView> extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, Insettable {
    /**
     * Exposes the box's alpha as an animatable property named "clearViewAlpha"; both accessors
     * delegate straight to the view's own alpha.
     */
    public static final FloatProperty<HwRecentsClearBox> CONTENT_ALPHA = new FloatProperty<HwRecentsClearBox>("clearViewAlpha") {
        @Override
        public void setValue(HwRecentsClearBox object, float value) {
            object.setAlpha(value);
        }

        @Override
        public Float get(HwRecentsClearBox object) {
            return object.getAlpha();
        }
    };

    /**
     * Free memory in bytes from the last refreshMemInfo(); RemoveTaskThread uses it as the
     * "before" baseline for released memory, and it stays 0 until the first refresh runs.
     */
    private long mCachedFreeSize = 0;
    /**
     * Total memory in bytes from the last refreshMemInfo(); only read back through
     * getTotalMemSize().
     */
    private long mTotalMemSize = 0;

    /**
     * Process-wide cache of the settings flag that selects the larger cached-memory reading; empty
     * means not read yet, and after the first read it holds "true" or "false", so the setting is
     * queried only once.
     */
    private static String sIsGetMoreCached = null;
    private Toast mRemoveToast;
    /**
     * Set when the result toast is built in landscape while launcher rotation is off; the toast is
     * then held back until showRemoveToast() is called.
     */
    private boolean mIsDelayShowToast;
    private T mRecentsView;
    private HwRecentsClearAllButton mClearAll;
    private LongClickEvent mLongClickEvent;
    /**
     * One-shot callback posted when the dismiss animation ends, then cleared so it never runs for
     * a later clear.
     */
    private Runnable mRecentsDismissCallBack = null;
    /**
     * Dismiss animator for this box, inflated once and played directly in every dismiss set.
     */
    private Animator mClearBoxAnimator;
    /**
     * Template for locked task views; it is cloned per task because one Animator instance can have
     * only one target.
     */
    private Animator mLockedTaskAnimator;
    private Animator mLockButtonAnimator;
    /**
     * Handshake between removeTaskProcess and the reply receiver: the thread installs a fresh
     * latch with count 1 before asking for removal and sets it to null after waiting, so a late
     * reply hits the null check instead of a stale latch.
     */
    private static CountDownLatch sCountDownLatch = new CountDownLatch(1);
    /**
     * Reacts only to the trim-all reply action; the request id is just logged and never compared,
     * so any reply releases whichever removal is currently waiting.
     */
    private static BroadcastReceiver sRemoveTaskOverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.err("HwRecentsClearBox ", "in sRemoveTaskOverReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                Logger.err("HwRecentsClearBox ", "in sRemoveTaskOverReceiver action is null");
                return;
            } else if ("com.huawei.systemmanager.action.REPLY_TRIM_ALL".equals(action)) {
                long rspId = IntentUtils.getIntentLongExtra(intent, "request_id", 0);
                Logger.info("HwRecentsClearBox ", " get a remove task finish rsp, rspId:" + rspId);
                if (sCountDownLatch != null) {
                    sCountDownLatch.countDown();
                }
            } else {
                Logger.info("HwRecentsClearBox ", "unKnow action in sRemoveTaskOverReceiver:" + action);
            }
        }
    };

    /**
     * Handler on the offload executor's looper that performs memory refreshes off the UI thread;
     * it exists only when memory info is shown, and message code 8 is the only one it handles.
     */
    private Handler mSubThreadHandler;
    private TextView mMemInfo;

    public HwRecentsClearBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwRecentsClearBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    public void bringToFront() {
        // When the parent is a ViewGroup, the parent is raised instead of this view, so the whole
        // container moves above its siblings.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).bringToFront();
        } else {
            super.bringToFront();
        }
    }

    /**
     * Must be registered before a clear-all, otherwise removeTaskProcess waits out its full
     * timeout; only senders holding the named permission can deliver the reply.
     */
    public static void registerRemoveTaskReceiver(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter("com.huawei.systemmanager.action.REPLY_TRIM_ALL");
        context.registerReceiver(sRemoveTaskOverReceiver, filter, "com.android.systemui.permission.removeTask", null);
    }

    /**
     * Unregistering a receiver that was never registered makes the platform throw
     * IllegalArgumentException, so calls must pair with registerRemoveTaskReceiver.
     */
    public static void unregisterRemoveTaskReceiver(Context context) {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(sRemoveTaskOverReceiver);
    }

    @Override
    public void setVisibility(final int visibility) {
        // A repeated visibility value returns early, so the memory refresh and fade-in run only on
        // a real change.
        if (visibility == getVisibility()) {
            return;
        }

        // In this customised-home gesture case the box only changes visibility, with no memory
        // refresh and no fade-in.
        if (CustUtils.isCustAppInfo() && GestureUtil.isGestureNav() && CustUtils.isCustHomeDefault(getContext())) {
            super.setVisibility(visibility);
            return;
        }

        if (visibility == VISIBLE) {
            // This flag check matches onFinishInflate, which creates the handler only when memory
            // info is shown, so the handler is never null here. Removing pending messages first
            // keeps at most one refresh queued.
            if (!RoPropConstant.HIDE_MEMORY_INFO) {
                mSubThreadHandler.removeMessages(8);
                mSubThreadHandler.sendEmptyMessage(8);
            }
            TaskViewUtils.doFadeInAnimation(this);
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Click starts the clear-all and long click opens app management; both are wired to the
        // inner button, not to the box.
        mClearAll = findViewById(R.id.clear_all_recents_image_button);
        mClearAll.setOnClickListener(this);
        mClearAll.setOnLongClickListener(this);

        mMemInfo = findViewById(R.id.tv_recent_meminfo);
        // With memory info hidden, the text view is dropped from the layout and no handler is
        // created; otherwise the handler is created once and the first refresh is queued.
        if (RoPropConstant.HIDE_MEMORY_INFO) {
            removeView(mMemInfo);
        } else {
            if (mSubThreadHandler == null) {
                Logger.info("HwRecentsClear_Handler Create");
                mSubThreadHandler = new SubThreadHandler(Executors.OFFLOAD_EXECUTOR.getLooper());
            }
            mSubThreadHandler.removeMessages(8);
            mSubThreadHandler.sendEmptyMessage(8);
        }

        // Must run before any click, because dismissTaskAnimation clones and plays these
        // animators.
        inflateAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("onDetachedFromWindow");

        // Pending refreshes are dropped so none reaches a detached view; the handler object itself
        // is kept.
        if (mSubThreadHandler != null) {
            Logger.info("HwRecentsClear_Handler Destroy");
            mSubThreadHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a recents view is set, while a dismiss animation runs (its
        // start listener sets that flag), and while the enter-overview spring animation is in
        // progress.
        if (mRecentsView == null || mRecentsView.getTaskDissmissAniming() || isEnterOverviewAnimating()) {
            Logger.info("HwRecentsClearBox ", "recent view is null or task dissmiss is animing");
            return;
        }

        PerfTestUtils.traceOnceForBeta("clickRecentsClearBox");
        Logger.info("HwRecentsClearBox ", "clear box onClick:" + v);
        // Removal starts before the animation so the system work runs in parallel with the
        // visuals.
        startRemoveTask();
        dismissTaskAnimation();
        LauncherReporter.reportData(v.getContext(), 858);

        ExitAppAnimationManager.getInstance().clearAbilityFormId();
    }

    private boolean isEnterOverviewAnimating() {
        // The enter-overview progress only counts as blocking when the recents interrupt switch is
        // on; otherwise clicks are never held back by it.
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return false;
        }
        return LauncherAnimUtils.isProgressInternalAnimDoing();
    }

    public void resetClearAllButton() {
        if (mClearAll != null) {
            mClearAll.setEnabled(true);
        }
    }

    /**
     * Runs at the end of the dismiss animation: it drops all task views, returns the scroll to the
     * start, clears the dismiss flag that blocks onClick and re-enables the button, then clears
     * cached adaptive icons and recycles memory.
     */
    private void resetAfterDismiss() {
        mRecentsView.removeAllViews();
        mRecentsView.onAllTasksRemoved(false);
        mRecentsView.setScrollX(0);
        mRecentsView.resetTaskVisuals();
        mRecentsView.setTaskDismissAniming(false);
        mClearAll.setEnabled(true);
        mRecentsView.handleClear();
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            LauncherModel launcherModel = launcher.getModel();
            if (launcherModel != null && launcherModel.getAllIdleAppsList() != null) {
                launcherModel.getAllIdleAppsList().clearAdaptiveicon();
            }
        }
        RunningState.recycleMemory(true, "HwRecentsClearBox ");
    }

    /**
     * The two task templates get targets later, per task; only the box animator is bound to this
     * view here.
     */
    private void inflateAnimator() {
        mLockedTaskAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.locked_task_dismiss);
        mLockButtonAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_button_dismiss);
        mClearBoxAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.clear_box_dismiss);
        mClearBoxAnimator.setTarget(this);
    }

    private AnimatorListenerAdapter getDismissListener(final int duration) {
        // The runnable that re-enables the button on the main executor is handed to the adapter
        // along with the total duration of the dismiss.
        return new LauncherAnimatorListenerAdapter(() -> {
            Executors.MAIN_EXECUTOR.execute(() -> mClearAll.setEnabled(true));
        }, duration) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.beginTraceForBeta("taskDismissAnim");
                // Disabling the button and setting the dismiss flag here makes repeated taps do
                // nothing until onAnimationEnd resets both.
                mClearAll.setEnabled(false);
                mRecentsView.setTaskDismissAniming(true);
                mRecentsView.invalidate();
                Logger.info("HwRecentsClearBox ", "DismissTask animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetAfterDismiss();
                if (mRecentsDismissCallBack != null) {
                    // Any earlier pending copy of the callback is removed before posting, so it
                    // runs once, on the binder helper executor's handler, and the field is cleared
                    // afterward.
                    Handler mainThreadHandler = ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler();
                    mainThreadHandler.removeCallbacks(mRecentsDismissCallBack);
                    mainThreadHandler.post(mRecentsDismissCallBack);
                    mRecentsDismissCallBack = null;
                }
                PerfTestUtils.endTraceForBeta();
                Logger.info("HwRecentsClearBox ", "DismissTask animation end");
            }
        };
    }

    /**
     * 添加后退首页动画
     * @param delay delay
     * @param dismissAnimatorSet dismissAnimatorSet
     */
    private void addHomeEnterAnimation(int delay, AnimatorSet dismissAnimatorSet) {
        // The workspace is first placed at the DISMISS_OVERVIEW alpha and scale, then animated to
        // NORMAL over 300 ms after the given delay, so home appears as the tasks leave.
        WorkspaceHandler workspaceHandler = new WorkspaceHandler();
        workspaceHandler.setAlphaAndScale(LauncherState.DISMISS_OVERVIEW);

        // 后退首页动画
        Animator workspaceAnim = workspaceHandler.getWorkSpaceAnimator(
            LauncherState.NORMAL, 300, Curves.STANDARD);
        workspaceAnim.setStartDelay(delay);
        dismissAnimatorSet.play(workspaceAnim);
    }

    /**
     * 添加全局动画
     * @param totalDuration totalDuration
     * @param dismissAnimatorSet dismissAnimatorSet
     */
    private void addTotalAnimation(int totalDuration, AnimatorSet dismissAnimatorSet) {
        // The 0-to-1 animator draws nothing; its duration marks the end of the whole dismiss, and
        // its listener carries the start and end work from getDismissListener.
        ValueAnimator totalAnim = new ValueAnimator();
        totalAnim = ValueAnimator.ofFloat(0f, 1f);
        totalAnim.setDuration(totalDuration);
        totalAnim.addListener(getDismissListener(totalDuration));
        // Recents blur is started directly for the full duration; otherwise, when overview blur is
        // supported, a close-depth animator is added to the same set.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            UnifiedBlurAnimationHelper.startRtBlurAnim(0f, totalDuration);
        } else if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            UnifiedBlurAnimationHelper.createCloseDepthAnimator(dismissAnimatorSet, totalDuration, false);
        }
        dismissAnimatorSet.play(totalAnim);
    }

    private void setTaskViewPivot(TaskView taskView) {
        // Pivot = drag-layer pivot minus the task's offset in the layer, so the task scales about
        // the layer's pivot point. Example: layer pivot (540, 1170) and task offset (100, 400)
        // give pivot (440, 770).
        BaseDragLayer dragLayer = BaseActivity.fromContext(this.getContext()).getDragLayer();
        if (dragLayer == null) {
            Logger.warn("HwRecentsClearBox ", "setTaskViewPivot dragLayer is null");
            return;
        }
        Location2D location2D = ViewUtils.getPivot(dragLayer);
        int[] descendantCoordRelativeToSelf = new int[2];
        dragLayer.getDescendantCoordRelativeToSelf(taskView, descendantCoordRelativeToSelf);
        taskView.setPivotX(location2D.getX() - descendantCoordRelativeToSelf[0]);
        taskView.setPivotY(location2D.getY() - descendantCoordRelativeToSelf[1]);
    }

    /**
     * 添加被锁定的任务动画
     * @param taskView 任务
     * @param dismissAnimatorSet 动画相关
     */
    private void addLockedTaskAnimation(final TaskView taskView, AnimatorSet dismissAnimatorSet, boolean hasHomeEnterAnim) {
        // Locked tasks are not dismissed: their lock button animation always plays, and the task
        // animation and action-button fade are added only when home enter animation is used.
        Animator lockButtonAnim = mLockButtonAnimator.clone();
        lockButtonAnim.setTarget(taskView.getViewHeader().getLockButton());
        dismissAnimatorSet.play(lockButtonAnim);

        if (!hasHomeEnterAnim) {
            return;
        }
        Animator lockeTaskAnim = mLockedTaskAnimator.clone();
        lockeTaskAnim.setTarget(taskView);
        lockeTaskAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The pivot is computed when the animation starts, so it uses the task's position
                // at that moment.
                setTaskViewPivot(taskView);
            }
        });

        dismissAnimatorSet.play(lockeTaskAnim);

        int taskTranslationDuration = getResources().getInteger(R.integer.all_task_dismiss_locked_duration);
        View actionButton = taskView.getActionButton();
        // A visible action button fades from 1 to 0 after 450 ms, matching the longer home delay
        // chosen in dismissTaskAnimation when a task is locked.
        if (actionButton.getVisibility() == VISIBLE) {
            Animator actionButtonAlphaAnim = ObjectAnimator.ofFloat(actionButton, View.ALPHA, 1.0f, 0.0f);
            actionButtonAlphaAnim.setDuration(taskTranslationDuration).setInterpolator(Curves.STANDARD);
            actionButtonAlphaAnim.setStartDelay(450);
            dismissAnimatorSet.play(actionButtonAlphaAnim);
        }
    }

    private void addUnlockedTaskAnimation(final TaskView taskView, int delay, AnimatorSet dismissAnimatorSet) {
        // Each unlocked task gets a 350 ms dismiss animator from the recents view, offset by the
        // stagger delay chosen by the caller.
        Animator recentView = mRecentsView.getAllTaskDismissAnimator(taskView, 350);
        recentView.setStartDelay(delay);
        dismissAnimatorSet.play(recentView);
    }

    private void doBlurAnimation(int delay) {
        // Blur-out runs outside the AnimatorSet, posted on the main handler for 150 ms linear
        // after the given delay.
        Handler mainThreadHandler = Executors.MAIN_EXECUTOR.getHandler();
        mainThreadHandler.postDelayed(() -> {
            mRecentsView.doBlurOutAnim(150, Curves.LINEAR);
        }, delay);
    }

    /**
     * 消除任务的动画
     */
    private void dismissTaskAnimation() {
        // Builds one AnimatorSet for the visible tasks, the box, optional home entry and a
        // total-duration marker, then starts it with a delayed blur-out.
        mRecentsView.removeSuperTaskListener();

        int childCount = mRecentsView.getChildCount();
        // With no task views nothing animates, so resetAfterDismiss and the dismiss callback do
        // not run, although the removal started in onClick still proceeds.
        if (childCount == 0) {
            return;
        }

        int currentPage;
        // While a fling is still scrolling, the target page is used, so the animation matches the
        // page where the list will stop.
        if (mRecentsView.getScroller() != null && !mRecentsView.getScroller().isFinished()) {
            currentPage = mRecentsView.getNextPage();
        } else {
            currentPage = mRecentsView.getCurrentPage();
        }

        // The visible window is the current page and one neighbour on each side, clamped to valid
        // indices, e.g. page 0 of 5 gives [0, 1] and page 4 gives [3, 4]; the array is then passed
        // to getRecentsShowPages with the page nearest the screen centre before the loop reads it.
        int[] visiblePageRange = new int[] {Math.max(currentPage - 1, 0), Math.min(childCount - 1, currentPage + 1)};
        mRecentsView.getRecentsShowPages(visiblePageRange, mRecentsView.getPageNearestToCenterOfScreen());

        AnimatorSet dismissAnimatorSet = new AnimatorSet();
        boolean hasHomeEnterAnim = LauncherStateManager.isHomeEnterAnimAvailable() && mRecentsView instanceof LauncherRecentsView;

        int unlockTaskId = 0;
        int lockedTaskNum = 0;
        int unlockTaskNum = 0;

        // Walking from the highest index down gives the first unlocked task found delay 0, the
        // next 20, then 40; unlockTaskId keeps the delay of the last one found.
        for (int i = visiblePageRange[1]; i >= visiblePageRange[0] && i >= 0 && i < childCount; i--) {
            TaskView taskView = mRecentsView.getPageAt(i);
            if (taskView == null || taskView.getTask() == null) {
                continue;
            }
            if (taskView.isLocked()) {
                lockedTaskNum++;
                addLockedTaskAnimation(taskView, dismissAnimatorSet, hasHomeEnterAnim);
            } else {
                unlockTaskId = unlockTaskNum * 20;
                addUnlockedTaskAnimation(taskView, unlockTaskId, dismissAnimatorSet);
                unlockTaskNum++;
            }
            // Marks every visited task view as being removed, locked or not.
            taskView.setIsRemoving(true);
        }

        dismissAnimatorSet.play(mClearBoxAnimator);
        TaskViewUtils.changeDeviceListViewVisible(GONE);

        int dismissAnimatorDuration = 0;
        int blurDelay = 0;
        // Timings with home entry: delay 450 ms when any task is locked, otherwise 250 ms; total =
        // delay + 300 and blur starts at 300 or 80 ms. Without it: locked gives 450 ms total with
        // blur at 300, and three unlocked tasks give 350 + 40 = 390 ms with blur at 240.
        if (hasHomeEnterAnim) {
            int dismissHomeDelay = lockedTaskNum > 0 ? 450 : 250;

            addHomeEnterAnimation(dismissHomeDelay, dismissAnimatorSet);

            dismissAnimatorDuration = dismissHomeDelay + 300;
            blurDelay = dismissHomeDelay - ((lockedTaskNum > 0) ? 150 : 170);
        } else {
            dismissAnimatorDuration = (lockedTaskNum > 0) ? 450 : (350 + unlockTaskId);
            blurDelay = dismissAnimatorDuration - 150;
        }

        addTotalAnimation(dismissAnimatorDuration, dismissAnimatorSet);

        startTaskAnimation(dismissAnimatorSet, blurDelay);
    }

    private void startTaskAnimation(AnimatorSet dismissAnimatorSet, int blurDelay) {
        dismissAnimatorSet.start();
        doBlurAnimation(blurDelay);
    }

    @Override
    public boolean onLongClick(View view) {
        // Opens the Settings app-management screen as a new task; a missing activity is only
        // logged, and the event callback and report still run.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info("HwRecentsClearBox ", "onLongClick ActivityNotFoundException :" + e.getMessage());
        }
        if (mLongClickEvent != null) {
            mLongClickEvent.doEvent();
        }
        LauncherReporter.reportData(view.getContext(), 866);

        // Returning true reports the long click as handled, so no click follows on release.
        return true;
    }

    private MemoryManager.HsmMemoryInfo getFixedMemoryInfo(Context context) {
        if (null == context) {
            ActivityManager.MemoryInfo memoryInfoNull = new ActivityManager.MemoryInfo();
            memoryInfoNull.availMem = 0;
            memoryInfoNull.totalMem = 0;
            return new MemoryManager.HsmMemoryInfo(memoryInfoNull);
        }
        MemoryManager.HsmMemoryInfo memInfo = MemoryManager.getMemoryInfo(context);
        fixMemoryInfo(memInfo);
        return memInfo;
    }

    private void fixMemoryInfo(MemoryManager.HsmMemoryInfo memInfo) {
        // Uses the internal MemInfoReader through reflection and replaces free with free + cached
        // + background-process memory. Example: 500 MB free, 1200 MB cached and 300 MB background
        // give 2000 MB. If reflection fails, the unadjusted value from MemoryManager stays.
        try {
            Class clazz = Class.forName("com.android.internal.util.MemInfoReader");

            Object MemReader = clazz.newInstance();

            Method readMemInfo = clazz.getMethod("readMemInfo");
            readMemInfo.invoke(MemReader);

            Method getFreeSize = clazz.getMethod("getFreeSize");
            final long freeSize = (Long) getFreeSize.invoke(MemReader);

            long cachedSize = 0;
            if (TextUtils.isEmpty(sIsGetMoreCached)) {
                sIsGetMoreCached = Settings.System.getString(getContext().getContentResolver(),
                    "hw_launcher_enable_getmorecached");
            }

            Method getCachedSize;
            // Only the exact string "true" selects the larger cached reading; anything else is
            // stored as "false", so the setting is not read again.
            if ("true".equals(sIsGetMoreCached)) {
                getCachedSize = clazz.getMethod("getCachedSizeMore");
            } else {
                sIsGetMoreCached = "false";
                getCachedSize = clazz.getMethod("getCachedSize");
            }
            cachedSize = (Long) getCachedSize.invoke(MemReader);

            RunningState runningState = new RunningState();
            ActivityManager am = getContext().getSystemService(ActivityManager.class);
            runningState.update(getContext(), am);
            Logger.dbg("HwRecentsClearBox ", "free" + freeSize + " cached:" + cachedSize + " bg-cached:" + runningState.getBackgroundProcessMemory());
            memInfo.setFree(freeSize + cachedSize + runningState.getBackgroundProcessMemory());
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException
            | InstantiationException | SecurityException e) {
            Logger.warn("HwRecentsClearBox ", "Fix memory exception:" + e.getMessage());
        }
    }

    private synchronized void startRemoveTask() {
        // Both timestamps are recorded before the re-entry check, so a repeated tap still
        // refreshes them even when it starts nothing.
        long clockTime = SystemClock.elapsedRealtime();
        HwRecentsTaskUtils.setRemoveTaskSystemTime(System.currentTimeMillis());
        HwRecentsTaskUtils.setRemoveTaskClockTime(clockTime);
        // The process-wide in-remove flag allows one removal at a time; releaseRemoveTask, called
        // from the thread's afterClear, is the only place here that clears it.
        if (HwRecentsTaskUtils.isInRemoveTask()) {
            Logger.info("HwRecentsClearBox ", "already in remove task!");
            return;
        } else {
            HwRecentsTaskUtils.setInRemoveTask(true);
        }
        HwRecentTaskCustomUtils.setRemoveTaskTime(clockTime);
        HwRecentTaskCustomUtils.setIsRemovingTask(true);
        mRemoveTaskThread = new RemoveTaskThread(getContext());
        // In multi-app mode explicit ids are removed; otherwise the ids stay null and the thread
        // takes the remove-all path.
        if (AppMultiTask.getInstance().isInAppMultiMode()) {
            mRemoveTaskThread.setTaskIds(getRemoveTaskIds());
        }
        mRemoveTaskThread.start();
    }

    private int[] getRemoveTaskIds() {
        // An empty array is returned when the multi-app lock is set or there are no task views,
        // and clearAppTasks then removes nothing but still releases the flag.
        if (AppMultiTask.getInstance().isAppMultiHwLocked()) {
            Logger.info("HwRecentsClearBox ", " startRemoveTask app multi is locked ignore");
            return new int[] {};
        }

        ViewGroup recentsView = mRecentsView;
        if (recentsView == null) {
            return new int[] {};
        }

        int count = recentsView.getChildCount();
        if (count == 0) {
            return new int[] {};
        }

        List<Integer> appTasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = mRecentsView.getChildAt(i);
            if (!(view instanceof TaskView)) {
                continue;
            }

            TaskView taskView = (TaskView) view;
            if (AppMultiTask.isEmptyTask(taskView.getTask())) {
                continue;
            }

            // One task view can hold several tasks, so every task id inside it is added, not just
            // the primary one.
            List<Task> taskList = taskView.getAllTask();
            for (Task task : taskList) {
                appTasks.add(task.key.id);
            }
        }
        return appTasks.stream().mapToInt(Integer::valueOf).toArray();
    }

    /**
     * Resets the timestamps and the in-remove flag and drops the thread reference, allowing the
     * next click to start a new removal.
     */
    private synchronized void releaseRemoveTask() {
        HwRecentsTaskUtils.setRemoveTaskSystemTime(0);
        HwRecentsTaskUtils.setRemoveTaskClockTime(0);
        HwRecentsTaskUtils.setInRemoveTask(false);
        mRemoveTaskThread = null;
    }

    /**
     * Background worker for a single clear-all; the name carries the start time for logs. The
     * three memory fields are written by calcMemoryRelease and read by the toast post.
     */
    private class RemoveTaskThread extends Thread {
        Context mContextInThread;
        int mReleasedMemorySize;
        int mFreeMemorySize;
        int mMemoryToastId;
        int[] mTaskIds;

        RemoveTaskThread(Context context) {
            super("RemoveTaskThread_" + new SimpleDateFormat("HH:mm:ss SSS",
                Locale.getDefault()).format(new Date()));
            mContextInThread = context;
        }

        @Override
        public void run() {
            // This reading only gates the later memory calculation and supplies the total; the
            // "before" baseline is mCachedFreeSize from the last refresh.
            MemoryManager.HsmMemoryInfo memoryInfo = null;
            if (!RoPropConstant.HIDE_MEMORY_INFO) {
                memoryInfo = MemoryManager.getMemoryInfo(mContextInThread);
                Logger.info("HwRecentsClearBox ", "before memoryInfo.getFree():" + memoryInfo.getFree()
                    + " memoryInfo.getTotal():" + memoryInfo.getTotal());
            }
            // On lite devices the toast is shown before removal, when mReleasedMemorySize is still
            // 0, so it always uses the plain no-recent-apps text; other devices show it after
            // calcMemoryRelease with the computed numbers.
            showToastResultForRemoveTask(com.huawei.android.launcher.Settings.isLiteDevice());
            if (mTaskIds == null) {
                removeTaskProcess();
            } else {
                if (EmulatorUtil.IS_EMULATOR) {
                    EmulatorUtil.stopPackageWithOutLockedByTaskIds(mContextInThread, mTaskIds);
                }
                clearAppTasks(mTaskIds);
            }
            // The removing flag is cleared only after the chosen removal path returns, which for
            // the remove-all path means after the reply or the timeout.
            HwRecentTaskCustomUtils.setIsRemovingTask(false);
            if (!RoPropConstant.HIDE_MEMORY_INFO && null != memoryInfo) {
                calcMemoryRelease(mCachedFreeSize, memoryInfo.getTotal());
            }
            HwRecentTaskCustomUtils.setRemoveTaskTime(0);
            showToastResultForRemoveTask(!com.huawei.android.launcher.Settings.isLiteDevice());
        }

        /**
         * 显示清理结果toast信息
         * @param isNeedShow 是否显示
         */
        private void showToastResultForRemoveTask(boolean isNeedShow) {
            // Lets run() pick the toast moment before or after removal from a single device check.
            if (isNeedShow) {
                showToastResultForRemoveTask();
            }
        }

        void showToastResultForRemoveTask() {
            // In factory mode no toast is shown at all.
            if (RoPropConstant.IS_FACTORY_MODE) {
                // 工厂模式不弹toast
                return;
            }
            // The toast is built on the UI thread; an older toast is cancelled first so results
            // never stack.
            HwRecentsClearBox.this.post(() -> {
                cancelRemoveToast();
                if (mReleasedMemorySize != 0 && !RoPropConstant.HIDE_MEMORY_INFO) {
                    mRemoveToast = ToastUtil.makeToast(mContextInThread, mContextInThread.getString(
                        mMemoryToastId, MemoryManager.getMemoryString(mReleasedMemorySize), MemoryManager.getMemoryString(mFreeMemorySize)), Toast.LENGTH_LONG);
                } else {
                    mRemoveToast = ToastUtil.makeToast(mContextInThread,
                        R.string.status_bar_remove_no_recent_apps, Toast.LENGTH_LONG);
                }

                if (null != mRemoveToast) {
                    // In landscape with launcher rotation off the toast is only stored, and
                    // showRemoveToast shows it later.
                    mIsDelayShowToast = DisplayRotationListener.isLandscape()
                        && !com.huawei.android.launcher.Settings.getLauncherRotate();
                    if (!mIsDelayShowToast) {
                        mRemoveToast.show();
                    }
                }
            });
        }

        private void removeTaskProcess() {
            // The fresh latch must be in place before the removal request, so the reply counts
            // down this latch and not an older one.
            sCountDownLatch = new CountDownLatch(1);
            long beginTime = System.currentTimeMillis();
            // Tasks on secondary displays are excluded from removal; an empty list means every
            // task is removed.
            Collection<Integer> taskIds = getExcludeTaskIds();
            if (EmulatorUtil.IS_EMULATOR) {
                Logger.info("HwRecentsClearBox ", taskIds.toString());
                clearAppTasks(EmulatorUtil.getExcludeTaskPackagesAfterClear());
            } else {
                // The system removes all tasks except the excluded ids and replies by broadcast;
                // the wait below ends on that reply or after 20000 ms.
                ActivityManagerWrapperEx.getInstance().removeHwAllTask(taskIds.stream().mapToInt(Integer::valueOf).toArray());
                try {
                    // 在CountDownLatch释放以前，调用这个方法的线程一直处于阻塞状态。
                    // 当计数值递减为 0 或者方法超时时返回。如果超时，await 方法返回 false
                    boolean result = sCountDownLatch.await(20000, TimeUnit.MILLISECONDS);
                    // Timeout and interruption are only logged, and afterClear runs in every case,
                    // so the in-remove flag is always released.
                    if (!result) {
                        Logger.err("HwRecentsClearBox wait for remove task timeout!! time:20000ms");
                    }
                } catch (InterruptedException e) {
                    Logger.info("HwRecentsClearBox ", "removeTaskProcess is interrupted.");
                }
                sCountDownLatch = null;

                afterClear();
                long afterTime = System.currentTimeMillis();
                Logger.info("HwRecentsClearBox ", "after remove all task, useTime:" + (afterTime - beginTime) + "ms");
            }
        }

        private void clearAppTasks(int[] taskIds) {
            // An empty id list skips the system call but still runs afterClear, so the in-remove
            // flag cannot stay set.
            if (taskIds.length <= 0) {
                Logger.info("HwRecentsClearBox ", "clearTasks removeTaskProcess no need to remove ");
                afterClear();
                return;
            }

            Logger.info("HwRecentsClearBox ", "removeTaskProcess app multi task " + taskIds.length);
            try {
                ActivityManagerWrapperEx.getInstance().removeTasks(taskIds);
            } catch (NoSuchMethodError e) {
                Logger.warn("HwRecentsClearBox ", "removeTaskProcess removeTasks error remove one by one " + taskIds.length);
                for (int taskId : taskIds) {
                    ActivityManagerWrapper.getInstance().removeTask(taskId);
                }
            }
            afterClear();
        }

        private void afterClear() {
            // Cleanup runs before the flag is released, so a new clear cannot start until
            // references are cleared.
            handleClear();
            releaseRemoveTask();
            Logger.info("HwRecentsClearBox ", "clear finish");
        }

        private void handleClear() {
            // Drops leftover references held by the gesture input consumer and by the folder
            // animation helper, the latter on the UI thread.
            InputConsumer inputConsumer = TouchInteractionService.getConsumer();
            Logger.info("HwRecentsClearBox ", "Clear unused refs. inputConsumer:" + inputConsumer);
            if (inputConsumer instanceof OtherActivityInputConsumer) {
                ((OtherActivityInputConsumer) inputConsumer).handleClear();
            }
            Executors.runOnUiThread(() -> FolderAnimationHelper.getInstance().handleClear());

            // 支持最近任务模糊且文件夹打开时，不在此回收屏幕模糊
            boolean isFolderOpen = Optional.ofNullable(Launcher.getLauncher())
                    .map(Launcher::getWorkspace)
                    .map(Workspace::getOpenFolder)
                    .map(Objects::nonNull)
                    .orElse(false);
            // The folder blur drawable is reset unless recents blur is supported and a folder is
            // open; a missing launcher or workspace counts as no folder open.
            if (!UnifiedBlurUtils.isSupportRecentBlur() || !isFolderOpen) {
                Folder.resetDrawableForBlur();
            }
        }

        /**
         * 计算已释放内存大小
         * @param beforeRemoveFreeSize beforeRemoveFreeSize
         * @param totalMemorySize totalMemorySize
         */
        private void calcMemoryRelease(long beforeRemoveFreeSize, long totalMemorySize) {
            // 初始化toast信息
            mContextInThread.setTheme(android.R.style.Theme_DeviceDefault_Light);
            // Only when both the baseline and the total are 0 or less is the result forced to 0
            // and the toast ids left untouched.
            if (beforeRemoveFreeSize <= 0 && totalMemorySize <= 0) {
                mReleasedMemorySize = 0;
                return;
            }

            MemoryManager.HsmMemoryInfo memoryInfo = getFixedMemoryInfo(mContextInThread);
            long newTotalMemorySize = memoryInfo.getTotal();
            long newFreeMemorySize = memoryInfo.getFree();

            Logger.info("HwRecentsClearBox ", "calcMemoryRelease newTotalMemorySize=" + newTotalMemorySize
                    + " newFreeMemorySize=" + newFreeMemorySize);

            // A free reading larger than the total is treated as invalid and reported as nothing
            // released.
            if (newFreeMemorySize > newTotalMemorySize) {
                Logger.info("HwRecentsClearBox ", "showMemoryToast:: available memory less than total memory exception!");
                mReleasedMemorySize = 0;
                return;
            }

            // 释放掉的内存  = 实际的可用内存 - 刚进入时的可用内存
            long releasedMemorySize = newFreeMemorySize - beforeRemoveFreeSize;
            // Bytes are divided into MiB. Example: before 2,097,152,000 bytes (2000 MiB) and after
            // 2,726,297,600 (2600 MiB) give 600 released and 2600 free, so the ClearMemory1 text
            // is used.
            mReleasedMemorySize = DataProcessUtil.getMaxValue((int) (releasedMemorySize / 1048576L), 0);
            mFreeMemorySize = (int) (newFreeMemorySize / 1048576L);
            mMemoryToastId = getReleasedMemoryId(mReleasedMemorySize, mFreeMemorySize);
        }

        public void setTaskIds(int[] taskIds) {
            // A non-null array switches run() to the explicit-id path, so it must be set before
            // start().
            this.mTaskIds = taskIds;
        }
    }

    private List<Integer> getExcludeTaskIds() {
        List<Integer> excludeIds = new ArrayList<>(8);
        List<Integer> taskDisplayIds = new ArrayList<>(8);
        // Recent tasks are loaded for the current user only, up to the configured maximum.
        int currentUserId = UserHandleEx.getIdentifier(android.os.Process.myUserHandle());
        List<ActivityManager.RecentTaskInfo> taskInfoList =
                HwRecentTaskCustomUtils.getRecentTasks(
                        HwRecentTaskCustomUtils.getMaxRecentTasks(), currentUserId, "loadTasksInBackground");

        // 上报流转任务的关闭
        List<Task> taskList = new ArrayList<>(HwRecentTaskCustomUtils.getMaxRecentTasks());
        for (ActivityManager.RecentTaskInfo info : taskInfoList) {
            Task.TaskKey taskKey = new Task.TaskKey(info);

            Task task = new Task(taskKey);
            taskList.add(task);

            // Each task that is a HiWindow task reports a transfer close of type 1 before any
            // filtering.
            if (HiWindowUtils.isHiWindowTask(task)) {
                MultiDevicesTaskCenterReporter.reportCloseTransferType(1);
            }
        }

        if (CollectionUtil.isListEmpty(taskList)) {
            Logger.info("HwRecentsClearBox ", "taskDisplayIds: excludeIds is empty");
            return excludeIds;
        }

        for (Task task : taskList) {
            if (task.key == null) {
                continue;
            }
            taskDisplayIds.add(task.key.displayId);
            // Excluded tasks sit on a valid non-default display that is not the PC display; tasks
            // on the default display, on an invalid display or on the PC display are removed.
            if (task.key.displayId != Display.DEFAULT_DISPLAY
                && task.key.displayId != Display.INVALID_DISPLAY
                && !isTaskNeedRemove(task.key.displayId)) {
                excludeIds.add(task.key.id);
            }
        }
        Logger.info("HwRecentsClearBox ", String.format(Locale.ROOT, "taskDisplayIds: %s, exclude TaskIds: %s",
                taskDisplayIds, excludeIds));
        return excludeIds;
    }

    private boolean isTaskNeedRemove(int displayId) {
        // A missing context or display returns false, which keeps the task excluded.
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // 流转到PC显示上的任务需要清除
        Display display = context.getSystemService(DisplayManager.class).getDisplay(displayId);
        if (display == null) {
            return false;
        }
        // Only a display whose name is exactly "HiSightPCDisplay" causes removal.
        return "HiSightPCDisplay".equals(display.getName());
    }

    private void refreshMemInfo() {
        // Runs on the sub-thread handler; storing the free size here makes it the baseline for the
        // next clear-all.
        MemoryManager.HsmMemoryInfo memoryInfo = getFixedMemoryInfo(getContext());
        mCachedFreeSize = memoryInfo.getFree();
        mTotalMemSize = memoryInfo.getTotal();
        refreshMemInfo(mCachedFreeSize, mTotalMemSize);
    }

    /**
     * refreshMemInfo
     * @param freeSize freeSize
     * @param totalSize totalSize
     */
    public void refreshMemInfo(long freeSize, long totalSize) {
        // Sizes go from bytes to MiB with a shift by 20, e.g. 3,221,225,472 bytes become 3072; the
        // string is formatted on the calling thread and only setText is posted to the UI thread.
        if (RoPropConstant.HIDE_MEMORY_INFO) { // 不显示清理信息
            return;
        }
        double usedFree = freeSize >> 20;
        double totalFree = totalSize >> 20;
        final int stringIdx = getMemoryId(usedFree, totalFree);
        final String usedMem = getContext().getString(stringIdx, MemoryManager.getMemoryString(usedFree),
            MemoryManager.getMemoryString(totalFree));
        post(() -> {
            mMemInfo.setText(usedMem);
        });
    }

    private int getMemoryId(double usedFree, double totalFree) {
        // Chooses the format resource using 1024 MiB thresholds. Example: free 800 and total 6144
        // give MemoryNew, while any free of 1024 or more gives MemoryNew2 whatever the total.
        if ((int) usedFree < 1024 && (int) totalFree < 1024) {
            return R.string.TaskManager_Other_MemoryNew1;
        } else if ((int) usedFree >= 1024 && (int) totalFree < 1024) {
            return R.string.TaskManager_Other_MemoryNew2;
        } else if ((int) usedFree < 1024 && (int) totalFree >= 1024) {
            return R.string.TaskManager_Other_MemoryNew;
        } else {
            return R.string.TaskManager_Other_MemoryNew2;
        }
    }

    private class SubThreadHandler extends Handler {
        SubThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 8 triggers a refresh; other codes are ignored.
            if (msg.what == 8) {
                refreshMemInfo();
            }
        }
    }

    /**
     * Worker of the current removal; set in startRemoveTask and cleared in releaseRemoveTask.
     */
    private RemoveTaskThread mRemoveTaskThread;

    /**
     * 根据已释放内存大小获取对应清理内存toast文案
     * @param releasedMemorySize 释放内存
     * @param freeMemorySize 可用内存
     * @return 文案id
     */
    private static int getReleasedMemoryId(int releasedMemorySize, int freeMemorySize) {
        int strRemoveId;
        // Released and free both under 1024 MiB give ClearMemory, released under 1024 with free at
        // or above it give ClearMemory1, and released at or above 1024 give ClearMemory2 whatever
        // the free size.
        if (releasedMemorySize < 1024 && freeMemorySize < 1024) {
            strRemoveId = R.string.TaskManager_Toast_ClearMemory;
        } else if (releasedMemorySize < 1024) {
            strRemoveId = R.string.TaskManager_Toast_ClearMemory1;
        } else {
            strRemoveId = R.string.TaskManager_Toast_ClearMemory2;
        }
        return strRemoveId;
    }

    /**
     * 取消删除任务的toast
     * */
    public void cancelRemoveToast() {
        // Also called from the toast post, so a new result always replaces the old one.
        if (mRemoveToast != null) {
            mRemoveToast.cancel();
            mRemoveToast = null;
        }
    }

    /**
     * 显示被延迟的删除任务toast
     */
    public void showRemoveToast() {
        // Shows only a toast that was held back, once; the flag is cleared so later calls do
        // nothing.
        if (mRemoveToast != null && mIsDelayShowToast) {
            mRemoveToast.show();
            mIsDelayShowToast = false;
        }
    }

    /**
     * 根据横竖屏调整清理按钮的位置和方向
     * */
    public void setOrientationState(RecentsOrientedState recentsOrientedState) {
        // The box is rotated to the handler's angle before the parent checks, so the rotation
        // applies even when the layout change below is skipped.
        if (recentsOrientedState == null) {
            return;
        }
        PagedOrientationHandler orientationHandler = recentsOrientedState.getOrientationHandler();
        setRotation(orientationHandler.getDegreesRotated());
        // The parent is resized only if it is a RelativeLayout inside a FrameLayout; otherwise the
        // method stops after rotating.
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }

        RelativeLayout parentLayout = (RelativeLayout) getParent();
        if (!(parentLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        int clearAllwidth = (int) getResources().getDimension(R.dimen.status_bar_recents_clear_all_recents_image_width);
        Rect clearRect = orientationHandler.getRecentsBottomAreaRect(LayoutUtil.getCacheScreenSize(getContext()), clearAllwidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
        // The width comes from the bottom-area rect computed for the button width, and the parent
        // keeps its current height.
        layoutParams.width = clearRect.width();
        layoutParams.height = parentLayout.getHeight();
        // Rotation 90 pins the parent to the left, 270 to the right, and every other rotation to
        // the bottom.
        switch (orientationHandler.getRotation()) {
            case Surface.ROTATION_90:
                layoutParams.gravity = Gravity.LEFT;
                break;
            case Surface.ROTATION_270:
                layoutParams.gravity =  Gravity.RIGHT;
                break;
            default:
                layoutParams.gravity = Gravity.BOTTOM;
                break;
        }
        parentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setInsets(Rect rect) {
        // Insets are only logged and do not change the layout.
        Logger.info("HwRecentsClearBox ", "setInsets:" + rect);
    }

    /**
     * Callback run after the long-click settings launch, whether or not that launch succeeded.
     */
    public interface LongClickEvent {
        void doEvent();
    }

    /** 获取缓存的可用内存大小 */
    public long getCachedFreeSize() {
        // Free bytes from the last memory refresh, 0 before the first one.
        return mCachedFreeSize;
    }

    public long getTotalMemSize() {
        return mTotalMemSize;
    }

    /**
     * set setLongClickDoEvent
     *
     * @param event event
     */
    public void setLongClickDoEvent(LongClickEvent event) {
        // The event runs on every long click after the settings launch attempt; null disables it.
        mLongClickEvent = event;
    }

    /**
     * 设置任务回调
     */
    public void setRecentDisMissCallBack(Runnable callBack) {
        // The callback runs only after the next dismiss animation ends; with no task views no
        // animation runs, so it stays pending.
        mRecentsDismissCallBack = callBack;
    }

    /**
     * 设置mRecentsView
     */
    public void setRecentsView(T recentsView) {
        // Must be set before clicks work; onClick ignores clicks while it is null.
        this.mRecentsView = recentsView;
    }
}
