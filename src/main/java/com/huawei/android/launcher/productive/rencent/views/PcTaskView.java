/*
 * A recents card for one task, or for a primary task with combined multi-window tasks. It shows a
 * header icon, a thumbnail, a round pin button, and an add image for empty tasks. bind takes the
 * first task of its list as mTask and the rest as mCombindedTasks. onTaskListVisibilityChanged
 * starts background thumbnail and icon loads, tracked per task id so they can be skipped or
 * cancelled. onDestroy cancels them and marks the view invalid so later binds are refused. A click
 * launches the tasks and returns the launcher to NORMAL; touch drives a press-scale animation, and
 * page scroll drives the pin button.
 */
package com.huawei.android.launcher.productive.rencent.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.PcRecentsAnimationInterpolator;
import com.huawei.android.launcher.productive.rencent.PcTaskSystemShortcut;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcAppMultiTaskAnimController;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcProductivityUtilities;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.LowPerfAnimationContainer;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.TaskIconCache;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.superrecents.ui.HandlerRunnable;
import com.huawei.android.launcher.superrecents.ui.IconLoadRequest;
import com.huawei.android.launcher.superrecents.ui.ThumbnailLoadRequest;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.VibratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * The parent PcRecentsView calls onPageScroll on each card through PageCallbacks. Several methods
 * also expect that parent for page spacing, dismissal and the multi-task animation controller.
 */
public class PcTaskView extends FrameLayout implements PcRecentsView.PageCallbacks {
    /**
     * Shared pin shortcut whose click listener goes on the action button in bind, and again in
     * onTaskListVisibilityChanged for tasks that are not app-locked.
     */
    public static final PcTaskSystemShortcut SCREEN_PIN = new PcTaskSystemShortcut.Pin();
    /**
     * ALPHA_IN eases the action button in, in showActionButton; ALPHA_OUT eases it out, in
     * hideActionButton.
     */
    public static final Interpolator ALPHA_IN = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public static final Interpolator ALPHA_OUT = new PathInterpolator(0f, 0f, 0.8f, 1f);
    /**
     * Shortcuts offered as accessibility actions. Each is added only when its getOnClickListener
     * returns non-null, and it is matched back by its label resource id in
     * performAccessibilityAction.
     */
    private static final PcTaskSystemShortcut[] MENU_OPTIONS = new PcTaskSystemShortcut[]{
            new PcTaskSystemShortcut.SplitScreen(), new PcTaskSystemShortcut.Pin()
    };
    /**
     * Half-cosine ease: -cos(pi*x)/2 + 0.5 maps 0 to 0, 0.5 to 0.5 and 1 to 1, flat at both ends.
     * onPageScroll uses it to shrink the card slightly as it scrolls off-centre.
     */
    private static final TimeInterpolator CURVE_INTERPOLATOR =
            input -> ((float) -Math.cos(input * Math.PI) / 2.0f) + 0.5f;

    static {
        new FloatProperty<PcTaskView>("focusTransition") {
            @Override
            public void setValue(PcTaskView pcTaskView, float v) {
                if (pcTaskView == null) {
                    Logger.warn("PcTaskView ", "setValue input param is null.");
                    return;
                }
                pcTaskView.setIconAndDimTransitionProgress(v, false);
            }

            @Override
            public Float get(PcTaskView pcTaskView) {
                if (pcTaskView == null) {
                    Logger.warn("PcTaskView ", "get input param is null.");
                    return 0.0f;
                }

                return pcTaskView.mFocusTransitionProgress;
            }
        };
    }

    /**
     * Header child looked up in onFinishInflate. setIcon binds it to a task, and the focus
     * progress scales it.
     */
    private PcTaskViewHeader mIconView;

    /**
     * Thumbnail child. It receives snapshots, cached thumbnails or blank data for empty tasks, and
     * is released when the task list hides.
     */
    private PcTaskThumbnailView mSnapshotView;

    /**
     * Round pin button. onPageScroll shows or hides it, and its click listener is swapped
     * depending on whether the task is app-locked.
     */
    private View mActionButtonView;

    /**
     * Elevation the button had after inflation, stored so showActionButton can put it back after
     * the button was hidden.
     */
    private float mActionButtonTranslationZ;

    /**
     * Set from index 0 of the list given to bind; null before the first bind and after onDestroy.
     */
    private Task mTask; // first or only task

    /**
     * Pending thumbnail loads keyed by task id, at most one per id. Added in
     * loadThumbnailInBackground and removed in cancelPendingLoadTask, when a cached thumbnail is
     * used, or in onDestroy.
     */
    private Map<Integer, ThumbnailLoadRequest> mPcThumbnailLoadRequest = new HashMap<>(2);

    /**
     * Pending icon loads keyed by task id, added when a task becomes visible and cancelled on
     * rebind or destroy.
     */
    private Map<Integer, IconLoadRequest> mPcIconLoadRequest = new HashMap<>(2);

    /**
     * Cleared by onDestroy; once false, bind returns without touching any state.
     */
    private AtomicBoolean mIsValid = new AtomicBoolean(true);

    /**
     * Release animation that scales back to 1. It is kept so it can be cancelled on a new press,
     * and so a second start is refused while one is running.
     */
    private AnimatorSet mClickUpAnim;

    /**
     * True from ACTION_UP until the next ACTION_DOWN. The press animation reads it when it ends,
     * to decide whether to start the release animation.
     */
    private boolean mIsActionUp;

    /**
     * Set on ACTION_CANCEL and cleared on ACTION_DOWN; callers read it through isCanceled.
     */
    private boolean mIsActionCanceled;

    /**
     * Press animation scaling the card from 1 to 0.95.
     */
    private AnimatorSet mClickDownAnim;

    /**
     * Set when the press animation is cancelled. The animator still calls onAnimationEnd after
     * onAnimationCancel, so this flag stops that end callback from starting the release animation.
     */
    private boolean mIsAnimCanceled;

    /**
     * 1 minus 0.03 times the curved scroll fraction. For a fraction between 0 and 1 it lies
     * between 0.97 and 1.
     */
    private float mCurveScale;

    /**
     * Every task after the first in bind's list. When empty, the view holds a single task and
     * isMultiWindows is false.
     */
    private List<Task> mCombindedTasks = new ArrayList<>();

    /**
     * While true, the click listener logs and ignores clicks.
     */
    private boolean mIsRemoving = false;

    /**
     * Used for the single haptic tick during the slide-in animation in resetVisualProperties.
     */
    private Vibrator mVibrator;

    /**
     * Translation and alpha of the previous animation frame. isNeedToVibrate compares them with
     * the current frame, and both are reset when the slide-in starts.
     */
    private float mLastTransX;

    private float mLastAlpha;

    /**
     * Always kept within 0 to 1 by setFullscreenProgress.
     */
    private float mFullscreenProgress;

    /**
     * Starts at 1; updated by setIconAndDimTransitionProgress after any inversion.
     */
    private float mFocusTransitionProgress = 1f;

    /**
     * Add image, visible only on an empty task view whose colorBackground is 0. updateViewCenter
     * shifts it down to the card centre.
     */
    private ImageView mAddTask;

    private float mScreenWidth;

    /**
     * Pixel distance the slide-in must come within, measured from its resting position, before the
     * haptic tick may fire. Computed in executeVisibleDistance.
     */
    private float mVisibleDistance;

    /**
     * Makes sure at most one vibration fires per slide-in animation; cleared in onAnimationStart.
     */
    private boolean mIsVibrate;

    /**
     * Gesture-navigation state sampled when a slide-in starts, so the vibration setup uses one
     * value for the whole animation.
     */
    private boolean mIsGestureNav;

    /**
     * Delegates with a default style attribute of 0.
     */
    public PcTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A click is dropped while the view is removing. An empty task view asks the parent's
     * animation controller to animate a new task; any other view launches its tasks. The outline
     * provider rounds the card below a top margin.
     */
    public PcTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVibrator = context.getSystemService(Vibrator.class);
        setOnClickListener(v -> {
            if (mIsRemoving) {
                Logger.info("PcTaskView ", "current task is removing");
                return;
            }
            if (isEmptyTaskView()) {
                animateNewTask();
            } else {
                launchTaskFromClick();
            }
        });
        setOutlineProvider(new TaskOutlineProvider(getResources()));
    }

    public PcTaskViewHeader getTaskViewHeader() {
        return mIconView;
    }

    /**
     * Only a PcHomeLauncher host gets resized; other hosts keep the inflated layout. The header
     * height is read once and shared by the snapshot and the header so both use the same value.
     */
    public void updateLayout() {
        if (!(BaseActivity.fromContext(getContext()) instanceof PcHomeLauncher)) {
            return;
        }
        updateViewCenter();
        int height = PcLayoutUtils.getTaskHeaderHeight();
        updateSnapshot(height);
        updateHeader(height);
    }

    /**
     * The thumbnail sits under the header, so its top margin equals the header height. A height of
     * 0, or a margin that already matches, skips setLayoutParams and avoids an extra layout pass.
     */
    private void updateSnapshot(int layoutHeight) {
        if (!(mSnapshotView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSnapshotView.getLayoutParams();
        if (params.topMargin != layoutHeight && layoutHeight != 0) {
            params.topMargin = layoutHeight;
            mSnapshotView.setLayoutParams(params);
        }
    }

    /**
     * When this card's own layout height differs from a non-zero header height, the header does a
     * full relayout; otherwise it only repositions its buttons.
     */
    private void updateHeader(int drawerHeight) {
        if (getLayoutParams().height != drawerHeight && drawerHeight != 0) {
            mIconView.updateLayout(drawerHeight);
        } else {
            mIconView.updateButtonLayout();
        }
    }

    /**
     * Example: header height 48 and offset 16 move the add image down by (48 - 16) / 2 = 16 px. In
     * portrait the button's bottom margin is the offset plus a fixed dimension; in landscape it is
     * only another fixed dimension, with no offset.
     */
    private void updateViewCenter() {
        int layoutHeight = PcLayoutUtils.getTaskHeaderHeight();
        float offsetY = PcLayoutUtils.getTaskViewOffsetY();
        // 计算距离task中心需要往下偏移的高度
        mAddTask.setTranslationY((layoutHeight - offsetY) / 2);

        if (!(mActionButtonView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mActionButtonView.getLayoutParams();
        int bottomMargin = (int) offsetY + getResources().getDimensionPixelSize(2131166964);
        if (PcDisplayRotationListener.isLandscape()) {
            bottomMargin = getResources().getDimensionPixelSize(2131166965);
        }
        if (params.bottomMargin != bottomMargin) {
            params.bottomMargin = bottomMargin;
            mActionButtonView.setLayoutParams(params);
        }
    }

    /**
     * True only with a keyed primary task and at least one combined task. startActivityFromRecents
     * uses it to pick the launch path.
     */
    public boolean isMultiWindows() {
        return mTask != null && mTask.key != null && mCombindedTasks != null && !mCombindedTasks.isEmpty();
    }

    /**
     * Children must be looked up before updateLayout, which reads mAddTask and mActionButtonView.
     * The button's oval outline runs from (1,1) to its size with full alpha, so its shadow is a
     * full-opacity circle.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = (PcTaskViewHeader) findViewById(R.id.task_view_header);
        mSnapshotView = (PcTaskThumbnailView) findViewById(R.id.task_view_thumbnail);
        mActionButtonView = findViewById(R.id.action_button);
        mActionButtonView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    Logger.warn("PcTaskView ", "getOutline input param is null.");
                    return;
                }

                outline.setOval(1, 1, mActionButtonView.getWidth(), mActionButtonView.getHeight());
                outline.setAlpha(1.0f);
            }
        });
        mActionButtonTranslationZ = mActionButtonView.getTranslationZ();
        mAddTask = (ImageView) findViewById(R.id.experience_apps_view_multi_window_add_task);
        updateLayout();
    }

    /**
     * Returns 0 when unbound, unlike getTaskId, which returns -1.
     */
    public int getPrimaryTaskId() {
        return (mTask != null && mTask.key != null) ? mTask.key.id : 0;
    }

    /**
     * Binds this task view to the task.
     *
     * @param pcTasks the main task and multi tasks
     */
    public void bind(List<Task> pcTasks) {
        // Binding is refused after onDestroy. The combined list is cleared before the emptiness
        // check, so an empty list drops the combined tasks but leaves mTask as it was.
        if (pcTasks == null || !mIsValid.get()) {
            Logger.warn("PcTaskView ", "bind input param is null or mIsValid is false.");
            return;
        }

        // 清空所有分屏task列表
        mCombindedTasks.clear();
        if (CollectionUtil.isListEmpty(pcTasks)) {
            return;
        }
        // Any load still tracked for each incoming id is cancelled before the view takes the task.
        // Example: [A, B, C] gives mTask A and combined tasks [B, C], in order.
        for (int i = 0; i < pcTasks.size(); i++) {
            cancelPendingLoadTask(pcTasks.get(i));
            if (i == 0) {
                mTask = pcTasks.get(i);
            } else {
                mCombindedTasks.add(pcTasks.get(i));
            }
        }

        mSnapshotView.bind();
        // Requires the view's context to be a ContextWrapper whose base is an Activity; otherwise
        // these casts throw.
        Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        mActionButtonView.setOnClickListener(SCREEN_PIN.getOnClickListener(activity, this));
        // The add-image and blank-thumbnail state is set before the primary icon refresh is
        // requested.
        updateAppTaskView();
        updateAppTaskInfo();
    }

    /**
     * unload mTask and mCombindedTask.
     */
    public void unloadTask() {
        // Recycles every bound task but keeps the references and any tracked load requests.
        for (Task pcTask : getAllTask()) {
            if (pcTask != null) {
                pcTask.recycle();
            }
        }
    }

    /**
     * onDestroy, clear mThumbnail, title, icon.
     */
    public void onDestroy() {
        // Invalidation comes first so no rebind can happen during teardown. Then tasks and view
        // resources are released, every tracked request is cancelled, both maps are emptied and
        // the primary reference is dropped.
        mIsValid.set(false);
        for (Task pcTask : getAllTask()) {
            if (pcTask != null) {
                pcTask.recycle();
            }
        }
        mSnapshotView.releaseThumbnailOnDestroy();
        mIconView.clearResourceOnDestroy();
        for (ThumbnailLoadRequest request : mPcThumbnailLoadRequest.values()) {
            if (request != null) {
                request.cancel();
            }
        }
        for (IconLoadRequest request : mPcIconLoadRequest.values()) {
            if (request != null) {
                request.cancel();
            }
        }
        mPcThumbnailLoadRequest.clear();
        mPcIconLoadRequest.clear();
        if (mTask != null) {
            mTask.recycle();
            mTask = null;
        }
    }

    public Task getTask() {
        return mTask;
    }

    /**
     * Never matches the -1 sentinel or a task without a key.
     */
    private boolean checkTaskId(Task pcTask, int taskId) {
        return taskId != -1 && pcTask != null && pcTask.key != null && pcTask.key.id == taskId;
    }

    /**
     * -1 means unbound, the same sentinel that checkTaskId rejects.
     */
    public int getTaskId() {
        if (mTask != null && mTask.key != null) {
            return mTask.key.id;
        }
        return -1;
    }

    /**
     * Searches the primary task first, then the combined tasks in bind order; returns null when
     * the id is not held.
     */
    public Task getTaskById(int taskId) {
        if (checkTaskId(mTask, taskId)) {
            return mTask;
        }

        for (Task task : mCombindedTasks) {
            if (checkTaskId(task, taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the literal text "null", not a null reference, when unbound.
     */
    public String getTaskName() {
        if (mTask != null && mTask.key != null) {
            return mTask.key.getPackageName();
        }
        return "null";
    }

    public PcTaskThumbnailView getThumbnail() {
        return mSnapshotView;
    }

    /**
     * Acts only for a valid freedom-window task that AppLockedManager reports as locked.
     */
    private void goToNormalForFreedomWindow() {
        if (TaskUtils.isValidTaskKey(mTask) && (MultiWindow.isFreedomWindowMode(mTask.key.windowingMode))
                && AppLockedManager.getAppLockedState(mTask)) {
            PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
            if (launcher != null) {
                launcher.getStateManager().goToState(PcLauncherState.NORMAL);
            }
        }
    }

    /**
     * applocked dialog interrupted launching action then go to normal state.
     */
    public void launchTaskFromClick() {
        // launchTask already moves to NORMAL without animation for a valid task. The follow-up
        // requests NORMAL again, with the default animation, for locked freedom-window tasks.
        launchTask(true);
        goToNormalForFreedomWindow();
    }

    /**
     * Launches the tasks of this view.
     *
     * @param freezeRecents keep the recent task list frozen while launching.
     */
    public void launchTask(boolean animate, Consumer<Boolean> callback, Handler handler, boolean freezeRecents) {
        // One task goes through launchOneTask, and an invalid key returns before any state change.
        // Several tasks go through launchMultiTask. Either path then sends the launcher to NORMAL
        // without animation.
        List<Task> pcTasks = getAllTask();
        if (CollectionUtil.isListEmpty(pcTasks)) {
            return;
        }

        if (pcTasks.size() == 1) {
            launchOneTask(pcTasks.get(0), animate, callback, handler, freezeRecents);
            if (!TaskUtils.isValidTaskKey(pcTasks.get(0))) {
                return;
            }
        } else if (pcTasks.size() > 1) {
            launchMultiTask(pcTasks, animate, callback, handler, freezeRecents);
        } else {
            Logger.warn("PcTaskView  Get no task info!");
        }
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().goToState(PcLauncherState.NORMAL, false);
        }
    }

    /**
     * No completion callback and no freezing of the recents list.
     */
    public void launchTask(boolean animate) {
        launchTask(animate, null, null);
    }

    /**
     * Launches the tasks of this view.
     */
    public void launchTask(boolean animate, Consumer<Boolean> callback, Handler handler) {
        launchTask(animate, callback, handler, false);
    }

    /**
     * Locked apps record their package with the exit-animation manager. On a display id above 0,
     * the options also carry the task's windowing mode and task id, so the task reopens on that
     * display in the same mode.
     */
    public void launchOneTask(Task task, boolean animate, Consumer<Boolean> callback, Handler handler,
            boolean freezeRecents) {
        if (!TaskUtils.isValidTaskKey(task)) {
            return;
        }

        Logger.info("PcTaskView ",
                "launchTask Component=" + task.key.getComponent() + " id=" + task.key.id
                + " displayId=" + task.key.displayId + " windowingMode=" + task.key.windowingMode);
        if (AppLockedManager.getAppLockedState(task)) {
            ExitAppAnimationManager.getInstance().setSecondLastExitAppPackageName(task.key.getPackageName());
        }
        ActivityOptions options;
        if (task.key.displayId > 0) {
            options = getActivityOptions(animate, callback, handler, freezeRecents);
            ActivityManagerEx.setLaunchWindowingMode(options, task.key.windowingMode, PcHomeLauncher.getLauncher());
            ActivityManagerEx.setLaunchTaskId(options, task.key.id, PcHomeLauncher.getLauncher());
        } else {
            options = getActivityOptions(animate, callback, handler, freezeRecents);
        }
        startActivityFromRecents(task, animate, callback, handler, options);
        notifyTaskChangeIdChanged(task);
    }

    /**
     * With animation, the hosting activity builds launch options from this view. Without it, a
     * custom animation with no enter or exit resources is used, and its finish callback posts
     * accept(true) on the handler, so a non-null callback needs a non-null handler. The freeze
     * flag is added only to non-null options.
     */
    private ActivityOptions getActivityOptions(boolean animate, Consumer<Boolean> callback, Handler handler,
            boolean freezeRecents) {
        ActivityOptions options;
        if (animate) {
            options = BaseActivity.fromContext(getContext()).getActivityLaunchOptions(this);
        } else {
            options = ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0, () -> {
                if (callback == null) {
                    return;
                }

                handler.post(() -> callback.accept(true));
            }, handler);
        }

        if (freezeRecents && options != null) {
            ActivityOptionsCompat.setFreezeRecentTasksList(options);
        }
        return options;
    }

    /**
     * Every task gets a launch-options bundle, but only the last bundle carries the caller's
     * callback. Example: with three tasks, bundles 0 and 1 get none and bundle 2 gets it.
     */
    private void launchMultiTask(List<Task> tasks, boolean animate, Consumer<Boolean> callback, Handler handler,
            boolean freezeRecents) {
        if (tasks == null || tasks.isEmpty()) {
            Logger.warn("PcTaskView ", "launchMultiTask input param tasks is null.");
            return;
        }
        int[] taskIds = new int[tasks.size()];
        List<Bundle> bundles = new ArrayList<>();

        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (!TaskUtils.isValidTaskKey(task)) {
                continue;
            }

            if (AppLockedManager.getAppLockedState(task)) {
                ExitAppAnimationManager.getInstance().setSecondLastExitAppPackageName(task.key.getPackageName());
            }
            taskIds[i] = task.key.id;
            if (i == tasks.size() - 1) {
                // 所有task在启动过程中均不需要callback，统一在最后一次启动完成时处理
                bundles.add(getActivityOptions(animate, callback, handler, freezeRecents).toBundle());
            } else {
                bundles.add(getActivityOptions(animate, null, null, freezeRecents).toBundle());
            }

            Logger.info("PcTaskView ", "launchMultiTask Component=" + task.key.getComponent() + " id=" + task.key.id);
        }
        // The same callback wrapper as single-task launches, so a failed start is reported the
        // same way.
        final Consumer<Boolean> startActivityCallback = getStartActivityCallback(animate, callback, handler);
        try {
            ActivityManagerWrapperEx.getInstance().startActivitiesFromRecents(taskIds, bundles, false,
                    startActivityCallback, handler);
        } catch (NoSuchMethodError e) {
            Logger.warn("PcTaskView launchMultiTask interface error");
            launchOneTask(tasks.get(0), animate, callback, handler, freezeRecents);
        }
        // Every task passed in is notified, valid or not; notifyTaskChangeIdChanged filters them
        // itself.
        for (Task pcTask : tasks) {
            notifyTaskChangeIdChanged(pcTask);
        }
    }

    /**
     * With animation, the callback passes through unchanged and may be null. Without animation,
     * start result false posts accept(false), while true posts nothing here, because success comes
     * from the custom-animation finish callback in getActivityOptions.
     */
    private Consumer<Boolean> getStartActivityCallback(boolean animate, Consumer<Boolean> callback, Handler handler) {
        // Without animation, only a failed start is reported to the callback.
        return !animate ? result -> {
            if (callback != null && !result) {
                handler.post(() -> callback.accept(false));
            }
        } : callback;
    }

    /**
     * Only valid tasks in freedom-window mode tell the recents model that task ids changed.
     */
    private void notifyTaskChangeIdChanged(Task pcTask) {
        if (TaskUtils.isValidTaskKey(pcTask) && MultiWindow.isFreedomWindowMode(pcTask.key.windowingMode)) {
            PcRecentsModel model = PcRecentsModel.INSTANCE.get(getContext());
            if (model != null) {
                model.notifyTaskChangeIdChanged();
            }
        }
    }

    /**
     * Sets a global flag when the task's component matches either settings component, including
     * the alias.
     */
    private void checkToHomeMoreSettings(Task pcTask) {
        if (pcTask == null || pcTask.key == null || pcTask.key.getComponent() == null) {
            Logger.warn("PcTaskView task is null");
            return;
        }

        if (PackageManagerHelper.isSameComponentName(pcTask.key.getComponent(), LauncherConstants.HOME_MORE_SETTINGS)
                || PackageManagerHelper.isSameComponentName(pcTask.key.getComponent(),
                        LauncherConstants.HOME_MORE_SETTINGS_ALIAS)) {
            PcLauncherAnimUtils.setIsFromRecentToSettings(true);
        }
    }

    /**
     * A task in primary or secondary window mode, launched from a single-task view, goes through
     * the extended wrapper with extra arguments 1 and 0. Every other case uses the standard async
     * start from recents.
     */
    private void startActivityFromRecents(Task pcTask, boolean animate, Consumer<Boolean> callback, Handler handler,
            ActivityOptions options) {
        checkToHomeMoreSettings(pcTask);

        boolean startSingleTaskWindow =
                MultiWindow.isPriOrSecWindowMode(pcTask.key.windowingMode) && !isMultiWindows();
        final Consumer<Boolean> startActivityCallback = getStartActivityCallback(animate, callback, handler);
        if (startSingleTaskWindow) {
            ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(pcTask.key, options,
                    1, 0, startActivityCallback, handler);
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(pcTask.key, options,
                    startActivityCallback, handler);
        }
    }

    // 预览场景-APP退到后台第一次进入后，强制设置缩略图为缓存缩略图
    private boolean checkCurrentTaskDataValid(Task pcTask) {
        // Returns true only when a cached thumbnail was applied. That needs the model to report
        // coming from an app, gesture navigation, this view being the last child of its parent,
        // and a cached entry with a bitmap. The parent is assumed to be a ViewGroup.
        if (pcTask == null || pcTask.key == null) {
            Logger.warn("PcTaskView ", "checkCurrentTaskDataValid input param pcTask or pcTask.key is null.");
            return false;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int currentTaskIndex = parent.indexOfChild(this);
        boolean isLastTaskFromAppHide = PcRecentsModel.INSTANCE.get(getContext()).isFromApp() && GestureUtil.isGestureNav()
                && currentTaskIndex == parent.getChildCount() - 1 && currentTaskIndex >= 0;

        if (isLastTaskFromAppHide) {
            ThumbnailData thumbnailData = null;
            Map<Integer, ThumbnailData> thumbnailDataInfoMap =
                    PcRecentsModel.INSTANCE.get(getContext()).getThumbnailDataInfoMap();
            if (thumbnailDataInfoMap != null && thumbnailDataInfoMap.containsKey(pcTask.key.id)) {
                thumbnailData = thumbnailDataInfoMap.get(pcTask.key.id);
            }

            if (thumbnailData != null && thumbnailData.thumbnail != null) {
                Logger.info("PcTaskView ", new StringBuilder().append("set thumbnail from cache taskId:")
                        .append(TaskUtils.isValidTaskKey(pcTask) ? pcTask.key.id : 0)
                        .append(" package:")
                        .append(TaskUtils.isValidTaskKey(pcTask) ? pcTask.key.getPackageName() : null)
                        .toString());
                mSnapshotView.setThumbnail(pcTask, thumbnailData);
                return true;
            }
        }
        return false;
    }

    /** Sets the visibility of the underlying task in PcTaskView. */
    public void onTaskListVisibilityChanged(boolean visible) {
        for (Task task : getAllTask()) {
            onTaskListVisibilityChanged(task, visible);
        }
    }

    /**
     * A new snapshot is ignored when the cached thumbnail path applies instead.
     */
    public void onSnapshotChanged(Task pcTask, ThumbnailData thumbnailData) {
        if (!checkCurrentTaskDataValid(pcTask)) {
            mSnapshotView.setThumbnail(pcTask, thumbnailData);
        }
    }

    /**
     * Sets the visibility of the underlying task in PcTaskView.
     */
    private void onTaskListVisibilityChanged(Task pcTask, boolean visible) {
        // Pending loads for the task are cancelled first, so stale callbacks from an earlier
        // visibility change are dropped. When the list hides, a combined task keeps its thumbnail
        // and any other task's thumbnail is released; the header icon is cleared in both cases.
        if (pcTask == null) {
            return;
        }
        cancelPendingLoadTask(pcTask);
        if (visible) {
            // 可见时，更新并设置缩略图和图标
            TaskIconCache iconCache = PcRecentsModel.INSTANCE.get(getContext()).getIconCache();
            if (checkCurrentTaskDataValid(pcTask)) {
                // The cached thumbnail is already shown, so no thumbnail request is tracked for
                // this id.
                mPcThumbnailLoadRequest.remove(pcTask.key.id);
            } else {
                loadThumbnailInBackground(pcTask);
            }
            // The icon callback sets both the accessibility description and the header icon for
            // the loaded task.
            IconLoadRequest iconLoadRequest = iconCache.updateIconInBackground(pcTask, pTask -> {
                setContentDescription(pTask);
                setIcon(pTask, this);
            });

            // Tracked so a later rebind, visibility change or destroy can cancel it.
            mPcIconLoadRequest.put(pcTask.key.id, iconLoadRequest);
            Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();

            // A locked app can't be pinned, so the pin button only shows a toast
            if (AppLockedManager.getAppLockedState(pcTask)) {
                mActionButtonView.setOnClickListener(
                        (view) -> LauncherApplication.showToast(activity,
                                activity.getString(2131755800), Toast.LENGTH_SHORT));
            } else {
                mActionButtonView.setOnClickListener(SCREEN_PIN.getOnClickListener(activity, this));
            }
        } else {
            // The thumbnail is kept when the task is one of the combined tasks
            if (pcTask.key == null || !isCombindedTaskId(pcTask.key.id)) {
                mSnapshotView.releaseThumbnailResource();
            }
            setIcon(null, this);
        }
    }

    /**
     * Asks for a background icon refresh of the primary task with no callback; the request is not
     * tracked in the map.
     */
    private void updateAppTaskInfo() {
        TaskIconCache iconCache = PcRecentsModel.INSTANCE.get(getContext()).getIconCache();
        iconCache.updateIconInBackground(mTask, null);
    }

    /**
     * Looks only at the primary task's thumbnail request; false when unbound or nothing is
     * tracked.
     */
    public boolean isThumbnailLoadRunning() {
        if (!TaskUtils.isValidTaskKey(mTask)) {
            return false;
        }
        HandlerRunnable pcThumbnailLoadRequest = mPcThumbnailLoadRequest.get(getTaskId());
        if (pcThumbnailLoadRequest == null) {
            return false;
        }
        return pcThumbnailLoadRequest.isRunning();
    }

    /**
     * An empty multi-task placeholder gets blank ThumbnailData at once. A load already running for
     * this task is not repeated. A new request replaces any tracked request for the same id.
     */
    private void loadThumbnailInBackground(Task pcTask) {
        if (PcAppMultiTask.isEmptyTask(pcTask)) {
            mSnapshotView.setThumbnail(pcTask, new ThumbnailData());
            return;
        }

        if (isShouldFilterLoadThumbnail(pcTask)) {
            return;
        }

        // 设置缩略图
        ThumbnailLoadRequest thumbnailLoadRequest = PcRecentsModel.INSTANCE.get(getContext())
                .getThumbnailCache()
                .updateThumbnailInBackground(pcTask, thumbnailData -> {
                    // The view may have been rebound while the load ran, so the result is applied
                    // only if this task still belongs here; otherwise both tasks are logged.
                    if (TaskUtils.isValidTaskKey(pcTask) && isContainsSpecificTaskId(pcTask.key.id)) {
                        if (thumbnailData.thumbnail == null) {
                            Logger.warn("PcTaskView ", "ActivityTaskManager.getService().getTaskSnapshot is null,task id="
                                    + pcTask.key.id
                                    + ",cmp:"
                                    + pcTask.key.sourceComponent);
                        }
                        mSnapshotView.setThumbnail(pcTask, thumbnailData);
                    } else {
                        Logger.warn(new StringBuilder().append("PcTaskView  onTaskListVisibilityChanged wrong mTask:")
                                .append(TaskUtils.isValidTaskKey(mTask)
                                        ? mTask.key.getPackageName() + " id:"
                                                + mTask.key.id
                                        : null)
                                .append(" specificTask:")
                                .append(TaskUtils.isValidTaskKey(pcTask)
                                        ? pcTask.key.getPackageName() + " id:"
                                                + pcTask.key.id
                                        : null)
                                .toString());
                    }
                });
        mPcThumbnailLoadRequest.put(pcTask.key.id, thumbnailLoadRequest);
    }

    /**
     * True when a tracked request for this id is running for a task this view still holds. Null
     * input returns false.
     */
    private boolean isShouldFilterLoadThumbnail(Task pcTask) {
        if (pcTask == null || pcTask.key == null) {
            Logger.warn("PcTaskView ", "isShouldFilterLoadThumbnail input param pcTask or pcTask.key is null.");
            return false;
        }
        // Skip when a load for a task of this view is still running
        int key = pcTask.key.id;
        return mPcThumbnailLoadRequest.containsKey(key) && mPcThumbnailLoadRequest.get(key) != null
                && mPcThumbnailLoadRequest.get(key).isRunning()
                && isContainsSpecificTaskId(mPcThumbnailLoadRequest.get(key).getTaskId());
    }

    /**
     * A skipped running request is still removed from the map, so it finishes untracked. Its
     * callback then checks ownership before applying the result. Icon requests are always
     * cancelled and removed.
     */
    private void cancelPendingLoadTask(Task pcTask) {
        if (pcTask == null || pcTask.key == null) {
            return;
        }
        int taskKey = pcTask.key.id;
        if (mPcThumbnailLoadRequest.containsKey(taskKey)) {
            if (mPcThumbnailLoadRequest.get(taskKey) != null) {
                // A running load for a task of this view is not cancelled
                if (!(mPcThumbnailLoadRequest.get(taskKey).isRunning()
                        && isContainsSpecificTaskId(mPcThumbnailLoadRequest.get(taskKey).getTaskId()))) {
                    mPcThumbnailLoadRequest.get(taskKey).cancel();
                }
            }
            mPcThumbnailLoadRequest.remove(taskKey);
        }

        if (mPcIconLoadRequest.containsKey(taskKey)) {
            if (mPcIconLoadRequest.get(taskKey) != null) {
                mPcIconLoadRequest.get(taskKey).cancel();
            }
            mPcIconLoadRequest.remove(taskKey);
        }
    }

    /**
     * Only the primary task and the first combined task can receive a title.
     */
    private void setTaskTitleDescription(int taskId, String titleDescription) {
        if (checkTaskId(mTask, taskId)) {
            mTask.titleDescription = titleDescription;
            return;
        }

        final Task combinedTask = getCombinedTask();
        if (checkTaskId(combinedTask, taskId)) {
            combinedTask.titleDescription = titleDescription;
        }
    }

    /**
     * Tasks no longer held are ignored. The title is stored on the matching task. With a combined
     * task, both titles fill a format resource, primary first; otherwise the task's own title is
     * used. Locale.ENGLISH keeps the formatting locale-independent.
     */
    private void setContentDescription(Task pcTask) {
        if (pcTask == null || pcTask.key == null || !isContainsSpecificTaskId(pcTask.key.id)) {
            return;
        }

        setTaskTitleDescription(pcTask.key.id, pcTask.titleDescription);
        final Task combinedTask = getCombinedTask();
        if (mTask != null && combinedTask != null) {
            final String multiWindowDescriptionFormat = this.getContext().getString(2131756002);
            setContentDescription(String.format(Locale.ENGLISH, multiWindowDescriptionFormat,
                            mTask.titleDescription, combinedTask.titleDescription));
        } else {
            setContentDescription(pcTask.titleDescription);
        }
    }

    /**
     * The header shows the task as focused unless it is a combined task; a null task unbinds the
     * header.
     */
    private void setIcon(Task pcTask, PcTaskView pcTaskView) {
        if (mIconView == null) {
            return;
        }

        boolean isFocused = true;
        if (pcTask != null && pcTask.key != null && isCombindedTaskId(pcTask.key.id)) {
            isFocused = false;
        }
        mIconView.bindToTask(pcTask, pcTaskView, isFocused);
    }

    public View getActionButton() {
        return mActionButtonView;
    }

    public PcTaskViewHeader getViewHeader() {
        return mIconView;
    }

    public void resetVisualProperties() {
        resetVisualProperties(false);
    }

    /**
     * Vibrates in two cases. First, while sliding right from the left, within the visible
     * distance: with distance 300, last -500 and now -250, -250 > -500 and -250 > -300, so true.
     * Second, on two consecutive frames at rest at 0 with alpha 1.
     */
    private boolean isNeedToVibrate(float transX, float lastTransX, float alpha, float lastAlpha) {
        if (Float.compare(transX, 0.0f) < 0
                && Float.compare(lastTransX, 0.0f) < 0
                && Float.compare(transX, lastTransX) > 0
                && Float.compare(transX, -mVisibleDistance) > 0) {
            return true;
        } else if (Float.compare(transX, 0.0f) == 0
                && Float.compare(alpha, 1.0f) == 0
                && Float.compare(lastTransX, 0.0f) == 0
                && Float.compare(lastAlpha, 1.0f) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Restores scale, translation, elevation, alpha and pivot on the card, and resets the
     * thumbnail transforms and the header alpha.
     */
    private void resetViewTransforms() {
        setScaleY(1);
        setScaleX(1);
        setTranslationY(0);
        setTranslationZ(0);
        setTranslationX(0);
        setAlpha(1.0f);
        resetPivot();
        getThumbnail().resetViewTransforms();
        getViewHeader().setAlpha(1.0f);
    }

    /**
     * Does anything only when low-performance animation is needed. Then it resets transforms and
     * hands a slide-in from one task width to the left to the shared container instead of starting
     * it here.
     */
    public void resetEmptyVisualProperties() {
        if (LowPerfAnimationHelper.needLowPerfAnimation()) {
            resetViewTransforms();
            final ObjectAnimator taskAnimator =
                    ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
                                    -PcLayoutUtils.getTaskWidth(), 0.0f);
            LowPerfAnimationContainer.getInstance().addAnimationTask(getContext(),
                    taskAnimator, false);
        }
    }

    /**
     * Without animation the card is placed at rest. With animation it starts one task width to the
     * left and slides to 0, either queued in the low-performance container or run directly for 200
     * ms. The haptic listener is attached only under gesture navigation while the global vibrate
     * flag is set.
     */
    public void resetVisualProperties(boolean needAnimation) {
        resetViewTransforms();
        if (!needAnimation) {
            setTranslationX(0.0f);
        } else {
            setTranslationX(-PcLayoutUtils.getTaskWidth());
            mIsGestureNav = GestureUtil.isGestureNav();
            final ObjectAnimator taskAnimator =
                    ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
                                    -PcLayoutUtils.getTaskWidth(), 0.0f);
            if (mIsGestureNav && VibratorUtil.needDoGestureVibrate()) {
                executeVisibleDistance();
                taskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float transX = getTranslationX();
                        if (!mIsVibrate && isNeedToVibrate(transX, mLastTransX, getAlpha(), mLastAlpha)) {
                            VibratorUtil.doVibrateExMutiUpSmartly(mVibrator, 35);
                            mIsVibrate = true;
                            // Clearing the global flag here, and at end or cancel, limits the tick
                            // to once per gesture even across several cards.
                            VibratorUtil.setNeedDoGestureVibrate(false);
                        }
                        mLastTransX = transX;
                        mLastAlpha = getAlpha();
                    }
                });

                taskAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Last alpha starts at 0, so the at-rest case in isNeedToVibrate cannot
                        // match on the first frame.
                        mIsVibrate = false;
                        mLastTransX = 0;
                        mLastAlpha = 0;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        VibratorUtil.setNeedDoGestureVibrate(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        VibratorUtil.setNeedDoGestureVibrate(false);
                    }
                });
            }

            if (LowPerfAnimationHelper.needLowPerfAnimation()) {
                LowPerfAnimationContainer.getInstance().addAnimationTask(getContext(), taskAnimator, false);
            } else {
                taskAnimator.setDuration(200);
                taskAnimator.start();
            }
        }
    }

    /**
     * Example: screen width 2000, task width 800 and page spacing 100 give (2000 - 800 - 200) / 2
     * = 500. A non-positive result falls back to half the task width. Without a PcRecentsView
     * parent only the screen width is updated.
     */
    private void executeVisibleDistance() {
        Point screenSize = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), true, true);
        mScreenWidth = screenSize.x;
        if (!(getParent() instanceof PcRecentsView)) {
            return;
        }

        mVisibleDistance = (mScreenWidth - PcLayoutUtils.getTaskWidth()
                - 2 * ((PcRecentsView) getParent()).getPageSpacing()) / 2;
        if (mVisibleDistance <= 0) {
            mVisibleDistance = PcLayoutUtils.getTaskWidth() / 2.0f;
        }
    }

    /**
     * Example: fraction 0 gives scale 1, so the button shows if pinning is enabled and allowed.
     * Fraction 0.5 gives 1 - 0.5 * 0.03 = 0.985, below 0.9999, so it hides. Both calls pass
     * animate false, so the duration has no effect.
     */
    @Override
    public void onPageScroll(PcRecentsView.ScrollState scrollState) {
        mCurveScale = 1.0f - CURVE_INTERPOLATOR.getInterpolation(scrollState.linearInterpolation) * 0.03f;
        final boolean isPinned = ActivityManagerWrapper.getInstance().isScreenPinningEnabled();
        if (Float.compare(mCurveScale, 0.9999f) >= 0 && isPinned && isShouldShowActionButton()) {
            showActionButton(false, 10);
        } else {
            hideActionButton(false, 10);
        }
    }

    /**
     * A third-party home always shows the button. Otherwise the shared utility must allow it, and
     * the launcher must exist, be in OVERVIEW and not be in app multi-task mode.
     */
    private boolean isShouldShowActionButton() {
        if (TouchInteractionService.isThirdHome()) {
            return true;
        }
        if (!PcRecentsAnimUtils.isShouldShowActionButton()) {
            return false;
        }

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(PcLauncherState.OVERVIEW)
                && !PcAppMultiTask.getInstance().isInAppMultiMode();
    }

    /**
     * Return whether the TaskView is locked.
     */
    public boolean isLocked() {
        // Reports the primary task's lock flag; false when unbound.
        if (mTask != null) {
            return mTask.isHwTaskLocked;
        }
        return false;
    }

    public boolean isCanceled() {
        return mIsActionCanceled;
    }

    /**
     * Under the performance preference no press animations are created, so cancelling is skipped
     * too.
     */
    public void cancelClickDownAnim() {
        if (PcRecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (mClickDownAnim != null) {
            mClickDownAnim.cancel();
        }
    }

    /**
     * cancel click up anim.
     */
    public void cancelClickUpAnim() {
        if (PcRecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (mClickUpAnim != null) {
            mClickUpAnim.cancel();
        }
    }

    /**
     * start click up anim, scale from the current scale to 1.0.
     */
    public void startClickUpAnim() {
        // Skipped under the performance preference, while the recents view is not free-scrolling,
        // or while a release is already running. It starts from the current scaleX, so releasing
        // partway through a press continues smoothly. The listener marks a task launch in progress
        // only while the animation runs.
        if (PcRecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (getRecentsView() != null && !getRecentsView().getIsFreeScroll()) {
            return;
        }

        if (mClickUpAnim != null && mClickUpAnim.isRunning()) {
            Logger.warn("PcTaskView startClickUpAnim already running");
            return;
        }

        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PcLauncherAnimUtils.setIsLaunchingTask(true);
                Logger.info("PcTaskView ", "startClickUpAnim start.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PcLauncherAnimUtils.setIsLaunchingTask(false);
                Logger.info("PcTaskView ", "startClickUpAnim end.");
            }
        };
        mClickUpAnim = PcRecentsAnimUtils.startClickAnim(this, getScaleX(), 1.0f, animatorListenerAdapter);
    }

    /**
     * On a quick tap, ACTION_UP arrives before this press animation finishes. Its end callback
     * then starts the release, unless a cancel happened.
     */
    private void startClickDownAnim() {
        if (PcRecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (getRecentsView() != null && !getRecentsView().getIsFreeScroll()) {
            return;
        }
        mIsAnimCanceled = false;
        mClickDownAnim = PcRecentsAnimUtils.startClickAnim(this, 1.0f, 0.95f,
                new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsActionUp && !mIsAnimCanceled) {
                    startClickUpAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimCanceled = true;
            }
        });
    }

    /**
     * Only the press animation is cancelled; the card's scale is left as the cancel found it.
     */
    private void actionCancel() {
        // cancel the task view scale down anim
        mIsActionCanceled = true;
        cancelClickDownAnim();
    }

    /**
     * The release animation is cancelled before the press starts, so the two never animate scale
     * at the same time.
     */
    private void actionDown() {
        mIsActionCanceled = false;
        mIsActionUp = false;
        cancelClickUpAnim();
        startClickDownAnim();
    }

    /**
     * Tells the framework that alpha on this card can be applied without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Hover events are taken here and never reach the child views.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Secondary-button events skip press tracking. Every path still calls the superclass, so click
     * detection and the click listener keep working. ACTION_UP only records the release; the press
     * animation's end starts the scale-back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcTaskView ", "onTouchEvent input param is null.");
            return false;
        }

        if (PcProductivityUtilities.needIgnoreButtonSecondaryEvent(event)) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mIsActionUp = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                actionCancel();
                break;
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startClickUpAnim();
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public float getCurveScale() {
        return mCurveScale;
    }

    /**
     * The card's bounds are measured relative to the activity's drag layer, and the full screen
     * rect is the target. If the context is not a ContextWrapper, the bounds stay an empty rect at
     * 0,0.
     */
    public PcRecentsAnimationInterpolator getRecentsInterpolator() {
        final Rect thumbnailBounds = new Rect();
        if (getContext() instanceof ContextWrapper) {
            ((BaseActivity) ((ContextWrapper) this.getContext()).getBaseContext()).getDragLayer()
                    .getDescendantRectRelativeToSelf(this, thumbnailBounds);
        }
        final Point screenSize = CellNumCalculator.getScreenSize(getContext());
        return new PcRecentsAnimationInterpolator(new Rect(0, 0, screenSize.x, screenSize.y),
                thumbnailBounds, this);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }

        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                2131755077, getContext().getText(2131755077)));
        Context context = getContext();
        if (!(context instanceof ContextWrapper)) {
            return;
        }
        ContextWrapper contextWrapper = (ContextWrapper) context;
        if (!(contextWrapper.getBaseContext() instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) contextWrapper.getBaseContext();
        for (PcTaskSystemShortcut menuOption : MENU_OPTIONS) {
            if (menuOption.getOnClickListener(activity, this) != null) {
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        menuOption.getLabelResId(), context.getText(menuOption.getLabelResId())));
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // The fixed action dismisses this card through its PcRecentsView parent. A shortcut action
        // returns true even when its listener is null. Unknown actions go to the superclass.
        if (action == 2131755077) {
            if (!(getParent() instanceof PcRecentsView)) {
                return false;
            }
            ((PcRecentsView) getParent()).dismissTask(this, true, true);
            return true;
        }
        for (PcTaskSystemShortcut menuOption : MENU_OPTIONS) {
            if (action == menuOption.getLabelResId()) {
                Context context = getContext();
                if (!(context instanceof ContextWrapper)) {
                    return false;
                }
                ContextWrapper contextWrapper = (ContextWrapper) context;
                if (!(contextWrapper.getBaseContext() instanceof Activity)) {
                    return false;
                }

                View.OnClickListener listener
                        = menuOption.getOnClickListener((Activity) contextWrapper.getBaseContext(), this);
                if (listener != null) {
                    listener.onClick(this);
                }
                return true;
            }
        }
        return super.performAccessibilityAction(action, arguments);
    }

    /**
     * Only a partly transparent button is animated. Otherwise scale, alpha and elevation are set
     * to their final values at once.
     */
    public void showActionButton(boolean animate, int duration) {
        mActionButtonView.setVisibility(View.VISIBLE);
        if (animate && mActionButtonView.getAlpha() < 1) {
            mActionButtonView.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .alpha(1)
                    .setDuration(duration)
                    .setInterpolator(ALPHA_IN).start();
        } else {
            mActionButtonView.setScaleY(1);
            mActionButtonView.setScaleX(1);
            mActionButtonView.setAlpha(1f);
            mActionButtonView.setTranslationZ(mActionButtonTranslationZ);
        }
    }

    /**
     * The button becomes INVISIBLE, not GONE, so the layout keeps its space; with animation this
     * happens after the fade ends.
     */
    public void hideActionButton(boolean animate, int duration) {
        if (animate && mActionButtonView.getAlpha() > 0) {
            mActionButtonView.animate().alpha(0).setDuration(duration).setInterpolator(ALPHA_OUT).withEndAction(
                    () -> {
                        mActionButtonView.setVisibility(View.INVISIBLE);
                    }).start();
        } else {
            mActionButtonView.setAlpha(0f);
            mActionButtonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null unless the direct parent is a PcRecentsView.
     */
    public PcRecentsView getRecentsView() {
        if (!(this.getParent() instanceof PcRecentsView)) {
            return null;
        }
        return (PcRecentsView) this.getParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Sets the focus transition progress and scales the header view by it.
     */
    private void setIconAndDimTransitionProgress(float progress, boolean invert) {
        if (invert) {
            progress = 1 - progress;
        }
        mFocusTransitionProgress = progress;

        float iconInterpolatorStart = invert ? 0.82857144f : 0f;
        float iconInterpolatorEnd = invert ? 1f : 0.17142858f;
        TimeInterpolator iconAlphaInterpolator = com.huawei.android.launcher.anim.Interpolators.clampToProgress(
                Interpolators.FAST_OUT_SLOW_IN, iconInterpolatorStart, iconInterpolatorEnd);
        float iconAlpha = iconAlphaInterpolator.getInterpolation(progress);
        mIconView.setScaleX(iconAlpha);
        mIconView.setScaleY(iconAlpha);
    }

    /**
     * Sets the fullscreen progress and passes it to the thumbnail.
     */
    public void setFullscreenProgress(float fullscreenProgress) {
        // While any fullscreen progress is above 0, clipping is turned off so the thumbnail can
        // draw beyond the card. The outline is re-queried after the change.
        mFullscreenProgress = AnimationUtil.boundToRange(fullscreenProgress, 0, 1);
        boolean hasFullscreenProgress = mFullscreenProgress > 0;
        setClipChildren(!hasFullscreenProgress);
        setClipToPadding(!hasFullscreenProgress);

        PcTaskThumbnailView snapshotView = getThumbnail();
        snapshotView.setFullScreenProgress(mFullscreenProgress);
        invalidateOutline();
    }

    /**
     * Sets the quick switch animation fraction of the thumbnail.
     */
    public void setQuickSwitchAnimFraction(float quickSwitchAnimFraction) {
        // Out-of-range fractions are clamped to 0 to 1 before reaching the thumbnail.
        float value = AnimationUtil.boundToRange(quickSwitchAnimFraction, 0, 1);
        mSnapshotView.setQuickSwitchAnimFraction(value);
    }

    public void setIsRemoving(boolean isRemoving) {
        mIsRemoving = isRemoving;
    }

    /**
     * Matches only the combined tasks, not the primary task.
     */
    private boolean isCombindedTaskId(int taskId) {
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

    public boolean isRemoving() {
        return mIsRemoving;
    }

    /**
     * Load callbacks use this to confirm that a result still belongs to this view.
     */
    public boolean isContainsSpecificTaskId(int taskId) {
        if (checkTaskId(mTask, taskId)) {
            return true;
        }
        return isCombindedTaskId(taskId);
    }

    /**
     * Whether the top activity of the task has the class name of the given component.
     *
     * @param componentName the specific component
     * @return return true if the class names match
     */
    public boolean isContainsSpecificTopActivity(ComponentName componentName) {
        // Only class names are compared, so components with the same class name in different
        // packages also match. Null or empty names return false.
        if (componentName == null || TextUtils.isEmpty(componentName.getClassName())) {
            return false;
        }

        Task task = getTask();
        if (task == null || task.getTopComponent() == null
                || TextUtils.isEmpty(task.getTopComponent().getClassName())) {
            return false;
        }
        return task.getTopComponent().getClassName().equals(componentName.getClassName());
    }

    /**
     * Builds a new list each call, primary first and then the combined tasks, so callers can
     * change it without affecting the view.
     */
    public List<Task> getAllTask() {
        List<Task> pcTasks = new ArrayList<>();
        if (mTask != null) {
            pcTasks.add(mTask);
        }
        if (!CollectionUtil.isListEmpty(mCombindedTasks)) {
            pcTasks.addAll(mCombindedTasks);
        }
        return pcTasks;
    }

    /**
     * An empty task gets a blank thumbnail, and the add image shows only when its colorBackground
     * is 0.
     */
    private void updateAppTaskView() {
        if (isEmptyTaskView()) {
            mSnapshotView.setThumbnail(mTask, new ThumbnailData());
            mAddTask.setVisibility(mTask.colorBackground == 0 ? View.VISIBLE : View.GONE);
        } else {
            mAddTask.setVisibility(View.GONE);
        }
    }

    /**
     * Returns only the first combined task, or null when there is none.
     */
    public Task getCombinedTask() {
        if (CollectionUtil.isListEmpty(mCombindedTasks)) {
            return null;
        }

        return mCombindedTasks.get(0);
    }

    public boolean isEmptyTaskView() {
        return PcAppMultiTask.isEmptyTask(mTask);
    }

    /**
     * Does nothing without a PcRecentsView parent or an animation controller.
     */
    private void animateNewTask() {
        PcRecentsView recentsView = getRecentsView();
        if (recentsView == null) {
            return;
        }

        PcAppMultiTaskAnimController animController = recentsView.getAnimController();
        if (animController == null) {
            return;
        }

        animController.animateNewTask(this);
    }

    /**
     * Starts the primary task's package as a new activity in windowing mode 1, the platform's
     * fullscreen mode, using this view's launch options.
     */
    public void launchNewTask() {
        Logger.info("PcTaskView ", "launchNewTask:" + mTask + " with fullscreen mode");
        ActivityOptions activityOptions = getActivityOptions(true, null, null, false);
        ActivityManagerEx.setLaunchWindowingMode(activityOptions, 1, getContext());
        PcAppMultiTask.newTargetActivity(getContext(), PcAppMultiTask.getTaskPackageName(mTask),
                activityOptions != null ? activityOptions.toBundle() : null);
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the output the same on every device locale.
        return String.format(Locale.ENGLISH, "mTask:%s mIsRemoving:%b", mTask, mIsRemoving);
    }

    /**
     * Rounds the card from mMarginTop down to its bottom, so the strip above the margin falls
     * outside the outline used for clipping and shadow.
     */
    private static final class TaskOutlineProvider extends ViewOutlineProvider {
        private final float mRadius;
        private final int mMarginTop;

        TaskOutlineProvider(Resources res) {
            mMarginTop = res.getDimensionPixelSize(2131167100);
            mRadius = res.getDimension(2131167098);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, mMarginTop, view.getWidth(), view.getHeight(), mRadius);
        }
    }
}
