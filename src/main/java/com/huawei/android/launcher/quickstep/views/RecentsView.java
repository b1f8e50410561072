package com.huawei.android.launcher.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.os.Vibrator;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.huawei.android.launcher.AppMultiTaskAnimController;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.OverviewContainer;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.devices.P2pBusinessConflict;
import com.huawei.android.launcher.superrecents.move.ConflictCallback;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.anim.SwitchDeviceAnimator;
import com.huawei.android.launcher.animutils.SpringTransition;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutCalculator;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.hwtransition.HwTransition;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SettingsObserver;
import com.huawei.android.launcher.BlurWithIconDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.io.PrintWriter;
import java.util.Optional;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * The recents view of the home activity: one page a task card (TaskView), loaded from the recent
 * tasks of the selected device. It scrolls like a paged view, follows the gesture's progress from
 * the app window to the cards, and removes, launches and updates cards.
 *
 * @param <T> the activity that holds it
 */
public abstract class RecentsView<T extends BaseActivity> extends PagedView {
    private static final String TAG = "RecentsView";
    private static final int DISMISS_DURATION = 300;
    private static final int HIDE_TASKS_DURATION = 200;
    private static final int OSD_SUPPORTED = 29360180;
    private static final int VIBRATE_DURATION = 35;

    public static final FloatProperty<RecentsView> CONTENT_ALPHA =
            new FloatProperty<RecentsView>("contentAlpha") {
                @Override
                public void setValue(RecentsView view, float alpha) {
                    view.setContentAlpha(alpha);
                }

                @Override
                public Float get(RecentsView view) {
                    return view.mContentAlpha;
                }
            };

    public static final Property<RecentsView, Float> FULLSCREEN_PROGRESS =
            new FloatProperty<RecentsView>("fullscreenProgress") {
                @Override
                public void setValue(RecentsView view, float progress) {
                    view.setFullscreenProgress(progress);
                }

                @Override
                public Float get(RecentsView view) {
                    return view.mFullscreenProgress;
                }
            };

    public final FloatPropertyCompat<RecentsView> mPropertyY = new FloatPropertyCompat<RecentsView>("translationY") {
        @Override
        public float getValue(RecentsView view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(RecentsView view, float value) {
            view.setTranslationY(value);
        }
    };

    public final FloatPropertyCompat<RecentsView> mScaleProperty = new FloatPropertyCompat<RecentsView>("scale") {
        @Override
        public float getValue(RecentsView view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(RecentsView view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };

    /** The activity that holds this view. */
    protected final WeakReference<T> mActivityRef;
    /** The orientation the cards are laid out in. */
    protected final RecentsOrientedState mOrientationState = new RecentsOrientedState();
    /** The recent tasks. */
    protected final RecentsModel mModel;
    /** The overview that holds this view, when there is one. */
    protected OverviewContainer mContainer;
    /** The app whose tasks alone are shown (app multi-task mode), or null for all. */
    protected Task mFilterTask;
    /** Drives the launcher's part of an app-to-recents gesture while it runs. */
    protected AnimatorPlaybackController mLauncherTransitionController;
    /** Clips the cards back when a touch speeds the entry up. */
    protected ValueAnimator actionDownClipAnim;
    private final Rect mTempRect = new Rect();
    private final List<TaskView> mIgnoreResetTaskViews = new ArrayList<>();
    private final SwitchDeviceAnimator mSwitchDeviceAnimator = new SwitchDeviceAnimator(this);
    private float mContentAlpha = 1f;
    private float mFullscreenProgress;
    private float mBeforeScale = 1f;
    private int mRunningTaskId = -1;
    private boolean mIsRunningTaskHidden;
    private boolean mIsStartFromApp;
    private boolean mIsTaskDismissAniming;
    private boolean mIsFreeScroll;
    private boolean mIsNeedReturn;
    private boolean mIsNeedDoVibrator;
    private boolean mIsFadeInAnimRunning;
    private boolean mIsCancelLaunchTaskView;
    private boolean mIsLoading;
    private boolean mIsLoadFailed;
    /** A reload asked for whose cards are not bound yet. */
    private boolean mIsReloadPending;
    private int mMinScrollPage;
    private int mTmpPageAfterRotate = -1;
    private float mLastBlurValue;
    private float mLastBlurProgress;
    private View mSelectedTaskView;
    private Runnable mOnExitListener;
    private OtherActivityCallback mOtherActivityCallback;
    private RecentsAssistantView mAssistantView;
    private RecentsLayoutCalculator mLayoutCalculator;
    private EnhancedDeviceBasicInfo mDeviceInfo;
    private SpringAnimation mSpringScale;
    private SpringAnimation mSpringY;
    private ValueAnimator mBlurAnim;
    private BlurWithIconDrawable mBlurWithScaledIcon;
    private final HwTransition mHwTransition;
    private final SpringTransition mSpringTransition;
    private boolean mIsFirstAnim;
    private boolean mIsOverviewStateEnabled;
    private boolean mIsChangeOrien;
    private int mRecentsPageSpacing;
    private float mLastVibrateValue;
    /** The user's app-pinning setting, followed while the view is attached (the card's pin option reads it). */
    private final SettingsObserver mScreenPinningObserver = new SettingsObserver.System(getContext().getContentResolver()) {
        @Override
        public void onSettingChanged(boolean isEnabled) {
            RecentsAnimUtils.setScreenPinningEnabled(isEnabled);
            // The shown cards' pin buttons follow it: bound again as a card's bind sets them, shown where they may.
            if (getVisibility() == VISIBLE) {
                loadVisibleTaskData(false);
            }
            for (int i = 0; i < getChildCount(); i++) {
                TaskView taskView = getTaskViewAt(i);
                if (taskView != null && !isEnabled) {
                    taskView.hideActionButton(false, 0);
                } else {
                    TaskViewUtils.showFixScreenButton(taskView);
                }
            }
        }
    };

    /** A task the system removes (another app, the system itself) takes its card along. */
    private final TaskStackChangeListener mTaskRemovedListener = new TaskStackChangeListener() {
        @Override
        public void onTaskRemoved(int taskId) {
            dismissTask(getTaskView(taskId), false, false);
        }
    };

    @SuppressWarnings("unchecked")
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityRef = new WeakReference<>((T) BaseActivity.fromContext(context));
        mModel = RecentsModel.INSTANCE.get(context);
        mDeviceInfo = RecentsModel.getLocalDeviceInfo();
        mHwTransition = new HwTransition(this, "Normal", mPageSpacing);
        mSpringTransition = new SpringTransition(this);
        mLayoutCalculator = RecentsLayoutManager.getRecentsViewCal(context, this);
        // The cards stand the calculator's page spacing apart from the start (LauncherRecentsView.reloadRecents
        // sets it again when the rows change).
        setPageSpacing(mLayoutCalculator.getPageSpace(context));
        setRecentsPageSpacing(mPageSpacing);
        mHwTransition.setPageSpacing(mPageSpacing);
        // The cards are measured and laid out as pages from the start, as the workspace's are.
        setDataIsReady();
        // The cards beside the centred one show (each card follows its scroll in onPageScroll).
        mFadeInAdjacentScreens = false;
    }

    /** The gesture from an app that the recents view shows up in: where it would end, and its speed. */
    public interface OtherActivityCallback {
        GestureEndTarget calculateEndTarget(PointF velocity);

        float getVelocityX();
    }

    /** Told of the scroll of the page a card is on. */
    public interface PageCallbacks {
        void onPageScroll(ScrollState scrollState);
    }

    /** How far a page is from the centre: 0 in the centre, 1 a page away. */
    public static class ScrollState {
        private float mLinearInterpolation;

        public float getLinearInterpolation() {
            return mLinearInterpolation;
        }

        public void setLinearInterpolation(float linearInterpolation) {
            mLinearInterpolation = linearInterpolation;
        }
    }

    /** Whether this device takes part in the tasks of other devices (the distributed task kit says so). */
    public static boolean isSupportOsd() {
        EnhancedDeviceBasicInfo local = RecentsModel.getLocalDeviceInfo();
        return local != null && DTaskManagerKit.getInstance().isSupportOsd(local.getDeviceId()) == OSD_SUPPORTED;
    }

    // ---- tasks and their cards ----

    /** A card added after it was bound (the "+" card of one app's tasks) takes the cards' size. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof TaskView) {
            ((TaskView) child).setOrientationState(mOrientationState);
        }
    }

    public TaskView inflateTaskView() {
        return (TaskView) LayoutInflater.from(getContext()).inflate(R.layout.task, this, false);
    }

    public TaskView getTaskViewAt(int index) {
        View child = getChildAt(index);
        return child instanceof TaskView ? (TaskView) child : null;
    }

    public TaskView getTaskView(int taskId) {
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null && taskView.isContainsSpecificTaskId(taskId)) {
                return taskView;
            }
        }
        return null;
    }

    public TaskView getTaskView(ComponentName topActivity) {
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null && taskView.isContainsSpecificTopActivity(topActivity)) {
                return taskView;
            }
        }
        return null;
    }

    public TaskView getLastChildView() {
        return getChildCount() == 0 ? null : getTaskViewAt(getChildCount() - 1);
    }

    public int getRunningTaskIndex() {
        TaskView taskView = getRunningTaskView();
        return taskView == null ? -1 : indexOfChild(taskView);
    }

    public TaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
    }

    public void setCurrentTask(int taskId) {
        setRunningTaskId(taskId);
        TaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            setCurrentPage(indexOfChild(taskView));
        }
    }

    public void setRunningTaskHidden(boolean isHidden) {
        mIsRunningTaskHidden = isHidden;
        TaskView runningTask = getRunningTaskView();
        if (runningTask != null) {
            runningTask.setAlpha(isHidden ? 0f : mContentAlpha);
        }
    }

    public int getVisibleTaskCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            count += getChildAt(i).getVisibility() == VISIBLE ? 1 : 0;
        }
        return count;
    }

    public boolean isShowEmptyMessage() {
        return getChildCount() == 0;
    }

    public boolean isLastPage() {
        return getCurrentPage() == getChildCount() - 1;
    }

    public boolean isCenter(TaskView taskView) {
        return taskView != null && indexOfChild(taskView) == getCurrentPage();
    }

    /** Loads the tasks of the selected device and binds them to cards, newest last. */
    public void reloadTasks(String reason) {
        reloadTasks(reason, () -> { });
    }

    /** As above; then runs what waits for the cards. */
    public void reloadTasks(String reason, Runnable onBound) {
        Logger.info(TAG, "reloadTasks " + reason);
        mIsReloadPending = true;
        RecentsModel.INSTANCE.get(getContext()).getTasks(mDeviceInfo, tasks -> {
            applyLoadPlan(tasks);
            onBound.run();
        });
    }

    public void reloadRecents() {
        reloadTasks("reloadRecents");
    }

    public void reloadIfNeeded(String reason) {
        if (!mIsLoading) {
            reloadTasks(reason);
        }
    }

    /** The chosen device's cards, once bound, grow and fade in (SwitchDeviceAnimator's way in). */
    public void reloadTasksAndReport() {
        reloadTasks("reloadTasksAndReport", () -> mSwitchDeviceAnimator.startShowTasksAnimator(null, null));
    }

    protected void applyLoadPlan(List<Task> tasks) {
        mIsLoading = false;
        mIsReloadPending = false;
        mIsLoadFailed = tasks == null;
        // The page chosen before the load (the last, or the one before it) keeps its place from the end.
        int pageFromEnd = Math.max(0, getChildCount() - 1 - getCurrentPage());
        removeAllViews();
        if (tasks != null) {
            for (Task task : tasks) {
                TaskView taskView = inflateTaskView();
                // A new card takes the cards' alpha (0 while they are not shown beside an app's window).
                taskView.setAlpha(mContentAlpha);
                addView(taskView);
                taskView.bind(mDeviceInfo, java.util.Collections.singletonList(task), mOrientationState);
            }
        }
        // The running task's card stays hidden while its window still stands in for it.
        setRunningTaskHidden(mIsRunningTaskHidden);
        setCurrentPage(getChildCount() - 1 - pageFromEnd);
        // The new cards are laid out at the next layout: the scroll follows the page then.
        setNeedUpdateScrollOnlayout(true);
        onTaskStackUpdated();
        updateEmptyMessage();
        // Cards bound while the overview already shows load their icon, title and thumbnail now.
        if (getVisibility() == VISIBLE) {
            loadVisibleTaskData(false);
        }
    }

    public boolean isReloadPending() {
        return mIsReloadPending;
    }

    public void setLoadingTasksState() {
        mIsLoading = true;
        mIsLoadFailed = false;
    }

    public void setLoadTasksFailedState() {
        mIsLoading = false;
        mIsLoadFailed = true;
        updateEmptyMessage();
    }

    /** The overview shows a note when there are no cards, or when loading failed. */
    public void updateEmptyMessage() {
        if (mAssistantView != null) {
            mAssistantView.setVisibility(isShowEmptyMessage() || mIsLoadFailed ? VISIBLE : GONE);
        }
    }

    protected void onTaskStackUpdated() {
        if (mTmpPageAfterRotate >= 0 && mTmpPageAfterRotate < getChildCount()) {
            setCurrentPage(mTmpPageAfterRotate);
            mTmpPageAfterRotate = -1;
        } else if (getRunningTaskIndex() >= 0) {
            // Opened by the key over an app (or Alt+Tab), the card before the running one stays centred
            // (switchToRecentsIfVisible's page), the one Alt's release starts.
            setCurrentPage(getRunningTaskIndex() - (mModel.isFromApp() ? 1 : 0));
        }
    }

    protected void onAllTasksRemoved(boolean animate) {
        updateEmptyMessage();
    }

    public void loadVisibleTaskData(boolean isForce) {
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null) {
                taskView.onTaskListVisibilityChanged(isForce || Math.abs(i - getCurrentPage()) <= 1);
            }
        }
    }

    public void resetTaskVisuals() {
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null && !mIgnoreResetTaskViews.contains(taskView)) {
                taskView.resetVisualProperties();
            }
        }
    }

    /** As resetTaskVisuals(); the cards reset then show when visible, else stay hidden. */
    public void resetTaskVisuals(boolean visible) {
        resetTaskVisuals();
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null && !mIgnoreResetTaskViews.contains(taskView)) {
                taskView.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }
    }

    public void removeIgnoreResetTask(TaskView taskView) {
        mIgnoreResetTaskViews.remove(taskView);
    }

    public void removeTaskViewById(int taskId, boolean animate) {
        TaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            dismissTask(taskView, animate, true);
        }
    }

    /** Removes the card, and the task itself when asked. */
    public void dismissTask(TaskView taskView, boolean animate, boolean removeTask) {
        if (taskView == null || indexOfChild(taskView) < 0) {
            return;
        }
        Runnable remove = () -> {
            if (removeTask && taskView.getTask() != null) {
                com.android.systemui.shared.system.ActivityManagerWrapper.getInstance()
                        .removeTask(taskView.getTask().key.id);
            }
            int index = indexOfChild(taskView);
            removeView(taskView);
            // The centred card stays centred (a card left of it moves it one page back); the page stays
            // within the cards left (the last card's neighbour comes to the centre).
            setCurrentPage(index < getCurrentPage() ? getCurrentPage() - 1 : getCurrentPage());
            setNeedUpdateScrollOnlayout(true);
            // The cards follow their new places at the next drawing (the card now centred shows its pin button).
            mForceScreenScrolled = true;
            // The cards now near the centre load their icon, title and thumbnail.
            if (getVisibility() == VISIBLE) {
                loadVisibleTaskData(false);
            }
            mIsTaskDismissAniming = false;
            if (getChildCount() == 0) {
                onAllTasksRemoved(animate);
            }
        };
        if (!animate) {
            remove.run();
            return;
        }
        mIsTaskDismissAniming = true;
        taskView.animate().alpha(0f).translationY(-taskView.getHeight()).setDuration(DISMISS_DURATION)
                .withEndAction(remove).start();
    }

    protected void removeCurrentTaskApp(TaskView taskView) {
        dismissTask(taskView, true, true);
    }

    public void updateThumbnail(int taskId, ThumbnailDataWrapper snapshot) {
        TaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            taskView.onTaskListVisibilityChanged(true);
        }
    }

    public void updateIcon(int taskId, ThumbnailDataWrapper snapshot) {
        TaskView taskView = getTaskView(taskId);
        if (taskView != null && taskView.getTaskById(taskId) != null) {
            taskView.onIconLabelChanged(taskView.getTaskById(taskId), taskView);
        }
    }

    /** Shows only the filter task's app (null: all apps). */
    public void refreshAppMode(Task filterTask, boolean needReload) {
        mFilterTask = filterTask;
        if (needReload) {
            reloadTasks("refreshAppMode");
        }
    }

    public void refreshHeaderAppMode(boolean isShow) {
        if (isShow) {
            showTaskHeader();
        } else {
            hideTaskHeader();
        }
    }

    public void updateChildHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(TaskView::updateHeader);
        }
    }

    public void showTaskHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(TaskView::showTaskViewHeader);
        }
    }

    public void hideTaskHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(TaskView::hideTaskViewHeader);
        }
    }

    /** The cards near the page the scroll ended on load their data (a reload may have come while hidden). */
    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        if (getVisibility() == VISIBLE) {
            loadVisibleTaskData(false);
        }
    }

    @Override
    protected void screenScrolled(int screenCenter) {
        super.screenScrolled(screenCenter);
        updateCurveProperties();
    }

    public void updateCurveProperties() {
        ScrollState scrollState = new ScrollState();
        int center = getScrollX() + getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - center);
            scrollState.setLinearInterpolation(AnimationUtil.boundToRange(
                    distance / Math.max(1, child.getWidth()), 0f, 1f));
            if (child instanceof PageCallbacks) {
                ((PageCallbacks) child).onPageScroll(scrollState);
            }
        }
    }

    public void setTaskVisibleInfo() {
        setTaskVisibleInfo(false, mRunningTaskId);
    }

    /** Shows every card but the running task's while the gesture still shows its window. */
    public void setTaskVisibleInfo(boolean fromRecentsButton, int taskId) {
        mRunningTaskId = taskId;
        setRunningTaskHidden(!fromRecentsButton && taskId != -1);
    }

    // ---- geometry ----

    public com.huawei.android.launcher.touch.PagedOrientationHandler getOrientationHandler() {
        return mOrientationHandler;
    }

    public RecentsOrientedState getOrientedState() {
        return mOrientationState;
    }

    public void updateOrientationHandler() {
        mIsChangeOrien = mOrientationState.update();
        mOrientationHandler = mOrientationState.getOrientationHandler();
        requestLayout();
    }

    public void refreshByOrientation() {
        updateOrientationHandler();
    }

    public void refreshAndUpdateOrientation(boolean reload) {
        updateOrientationHandler();
        if (reload) {
            reloadTasks("refreshAndUpdateOrientation");
        }
    }

    public Point getScreenSize() {
        return LayoutUtil.getScreenSize(getContext(), false, true, true, false);
    }

    /** The rectangle of the centred card in this view. */
    public void getTaskSize(Rect outRect) {
        Point screen = getScreenSize();
        int left = (screen.x - LayoutUtils.getTaskWidth()) / 2;
        int top = (screen.y - LayoutUtils.getTaskHeight()) / 2 + (int) LayoutUtils.getTaskViewOffsetY();
        outRect.set(left, top, left + LayoutUtils.getTaskWidth(), top + LayoutUtils.getTaskHeight());
    }

    public RectF getTaskViewRect() {
        getTaskSize(mTempRect);
        return new RectF(mTempRect);
    }

    public Rect getRunningTaskRect(TaskView taskView) {
        Rect rect = new Rect();
        if (taskView != null) {
            taskView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public Rect getTempRect() {
        return mTempRect;
    }

    public int getScrollForOnePage() {
        return getChildCount() < 2 ? getWidth() : Math.abs(getScrollForPage(1) - getScrollForPage(0));
    }

    public int getScrollFromPageScrolls(int index) {
        return mPageScrolls == null || index < 0 || index >= mPageScrolls.length ? 0 : mPageScrolls[index];
    }

    /** How far the view is scrolled from the current page, in pages when asked. */
    public float getScrollOffset(boolean inPages) {
        float offset = getScrollX() - getScrollForPage(getCurrentPage());
        return inPages ? offset / Math.max(1, getScrollForOnePage()) : offset;
    }

    public void scrollAndForceFinish(int scrollX) {
        abortScrollerAnim();
        scrollTo(scrollX, getScrollY());
    }

    public void abortScrollerAnim() {
        if (getScroller() != null && !getScroller().isFinished()) {
            getScroller().abortAnimation();
        }
    }

    /** A Tab's turn: the cards around the page it turns to load their data now, not only at the scroll's end. */
    public void snapToPageCycle() {
        int page = getChildCount() == 0 ? 0 : (getNextPage() + 1) % getChildCount();
        snapToPage(page, DISMISS_DURATION);
        for (int i = page - 1; i <= page + 1; i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(taskView -> taskView.onTaskListVisibilityChanged(true));
        }
    }

    /** Launches the card the keyboard focused (Alt+Tab's selected card, Alt released), else the task before the running one. */
    public void showNextTask() {
        if (mSelectedTaskView instanceof TaskView && mSelectedTaskView.getParent() == this) {
            ((TaskView) mSelectedTaskView).launchTask(true);
        } else {
            showNextTask(false, false);
        }
    }

    /**
     * Unless cancelled, launches the task used before the running one: the card left of it (the
     * newest card is the last), the newest when none runs, the one right of it when it is the first.
     */
    public void showNextTask(boolean cancel, boolean quickSwipe) {
        int runningIndex = getRunningTaskIndex() < 0 ? getChildCount() : getRunningTaskIndex();
        TaskView next = getTaskViewAt(runningIndex > 0 ? runningIndex - 1 : Math.min(runningIndex + 1, getChildCount() - 1));
        if (next != null && !cancel) {
            next.launchTask(!quickSwipe);
        }
    }

    public int getMinScrollPage() {
        return mMinScrollPage;
    }

    public void setMinScrollPage(int minScrollPage) {
        mMinScrollPage = minScrollPage;
    }

    public void setTmpPageAfterRotate(int page) {
        mTmpPageAfterRotate = page;
    }

    public RecentsLayoutCalculator getRecentsViewCalInterface() {
        return mLayoutCalculator;
    }

    public void setRecentsViewCalInterface(RecentsLayoutCalculator layoutCalculator) {
        mLayoutCalculator = layoutCalculator;
        requestLayout();
    }

    public void updateParamsOnly(boolean requestLayout) {
        mOrientationState.update();
        if (requestLayout) {
            requestLayout();
        }
    }

    public void updateScrollToValue() {
        scrollTo(getScrollForPage(getCurrentPage()), getScrollY());
    }

    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        TaskView running = getRunningTaskView();
        return running != null && running.isMultiWindows();
    }

    // ---- look and animations ----

    public void setContentAlpha(float alpha) {
        setContentAlpha(alpha, false);
    }

    /** With isAllTasks, the hidden running card takes the alpha too, so no card keeps an old one. */
    public void setContentAlpha(float alpha, boolean isAllTasks) {
        mContentAlpha = AnimationUtil.boundToRange(alpha, 0f, 1f);
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null && (isAllTasks || !(mIsRunningTaskHidden && taskView == getRunningTaskView()))) {
                taskView.setAlpha(mContentAlpha);
            }
        }
        setVisibility(mContentAlpha > 0 ? VISIBLE : GONE);
    }

    public float getContentAlpha() {
        return mContentAlpha;
    }

    public void setFullscreenProgress(float progress) {
        mFullscreenProgress = progress;
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(view -> view.setFullscreenProgress(progress));
        }
    }

    public void setQuickSwitchAnimFraction(float fraction) {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(view -> view.setQuickSwitchAnimFraction(fraction));
        }
    }

    /** Moves every card by the finger's horizontal travel. */
    public void adjustTaskViewTranslate(float translationX) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(translationX);
        }
    }

    /** Cards fly in from (x, y) offsets to their places. */
    public AnimatorSet doTaskViewAnimation(int offsetX, int offsetY, long duration, boolean isReverse) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float fromX = isReverse ? 0 : offsetX;
            float toX = isReverse ? offsetX : 0;
            float fromY = isReverse ? 0 : offsetY;
            float toY = isReverse ? offsetY : 0;
            animators.add(ObjectAnimator.ofFloat(child, TRANSLATION_X, fromX, toX));
            animators.add(ObjectAnimator.ofFloat(child, TRANSLATION_Y, fromY, toY));
        }
        set.playTogether(animators);
        set.setDuration(duration);
        set.setInterpolator(Interpolators.DEACCEL_2);
        return set;
    }

    /** The cards beside the launched one move away while it opens. */
    public AnimatorSet createAdjacentPageAnimForTaskLaunch(TaskView taskView, Animator openAnimation) {
        AnimatorSet set = new AnimatorSet();
        int index = indexOfChild(taskView);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (i != index) {
                View child = getChildAt(i);
                animators.add(ObjectAnimator.ofFloat(child, TRANSLATION_X,
                        child.getTranslationX() + Integer.signum(i - index) * getScrollForOnePage()));
            }
        }
        set.playTogether(animators);
        if (openAnimation != null) {
            set.setDuration(openAnimation.getDuration());
        }
        return set;
    }

    public List<View> getAnimatorViews(int type) {
        List<View> views = new ArrayList<>();
        int current = getCurrentPage();
        for (int i = Math.max(0, current - 1); i <= Math.min(getChildCount() - 1, current + 1); i++) {
            if (type != 1 || i == current) {
                views.add(getChildAt(i));
            }
        }
        return views;
    }

    /** The cards shrink towards the middle and fade (SwitchDeviceAnimator), then the callback runs. */
    public void startHideTasksAnimation(Runnable endCallback) {
        mSwitchDeviceAnimator.startHideTasksAnimator(endCallback);
    }

    public void doAnimationInit(boolean isFromApp) {
        mIsStartFromApp = isFromApp;
        resetRecentsTransAndScale();
    }

    public void resetRecentsTransAndScale() {
        setTranslationX(0f);
        setTranslationY(0f);
        resetRecentScale();
    }

    public void resetRecentScale() {
        setScaleX(1f);
        setScaleY(1f);
    }

    public void recoveryRecents() {
        resetRecentsTransAndScale();
        setContentAlpha(1f);
        setRunningTaskHidden(false);
    }

    public void resetFastFinishAnimParams() {
        mIsCancelLaunchTaskView = false;
        cancelSpringScale();
        cancelSpringY();
    }

    public void setRecentPivot() {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
    }

    public float getBeforeScale() {
        return mBeforeScale;
    }

    public void setBeforeScale(float beforeScale) {
        mBeforeScale = beforeScale;
    }

    /** The part of the app-to-recents gesture after its delay, 0 to 1. */
    public float getAppToRecentDelayedFraction(boolean fromApp) {
        return fromApp ? AnimationUtil.boundToRange(1f - mFullscreenProgress, 0f, 1f) : 1f;
    }

    public ValueAnimator getActionDownClipAnim() {
        return actionDownClipAnim;
    }

    public TimeInterpolator getActionDownInterpolator() {
        return Interpolators.DEACCEL_2;
    }

    public SpringAnimation getSpringScale() {
        return mSpringScale;
    }

    public void setSpringScale(SpringAnimation springScale) {
        mSpringScale = springScale;
    }

    public SpringAnimation getSpringY() {
        return mSpringY;
    }

    public void setSpringY(SpringAnimation springY) {
        mSpringY = springY;
    }

    public void cancelSpringScale() {
        if (mSpringScale != null && mSpringScale.isRunning()) {
            mSpringScale.cancel();
        }
    }

    public void cancelSpringY() {
        if (mSpringY != null && mSpringY.isRunning()) {
            mSpringY.cancel();
        }
    }

    /** Blurs the wallpaper behind the overview in or out. */
    public void doBlurAnim(boolean isBlurIn, boolean isImmediate, Runnable endCallback, int duration) {
        cancelBlurAnim();
        float from = mLastBlurProgress;
        float to = isBlurIn ? 1f : 0f;
        if (isImmediate || duration <= 0) {
            setLastBlurValues(to, to);
            if (endCallback != null) {
                endCallback.run();
            }
            return;
        }
        mBlurAnim = ValueAnimator.ofFloat(from, to);
        mBlurAnim.setDuration(duration);
        mBlurAnim.addUpdateListener(anim -> setLastBlurValues((float) anim.getAnimatedValue(),
                (float) anim.getAnimatedValue()));
        if (endCallback != null) {
            mBlurAnim.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endCallback.run();
                }
            });
        }
        mBlurAnim.start();
    }

    public void doBlurAnim(boolean isBlurIn, boolean isImmediate, Runnable endCallback) {
        doBlurAnim(isBlurIn, isImmediate, endCallback, DISMISS_DURATION);
    }

    public void doBlurOutAnim(long duration, TimeInterpolator interpolator) {
        doBlurAnim(false, false, null, (int) duration);
        if (mBlurAnim != null) {
            mBlurAnim.setInterpolator(interpolator);
        }
    }

    /**
     * Blurs the wallpaper behind the overview at once, without animating: the drag layer's
     * background becomes the blurred wallpaper (with the pages' icons over it when isWithIcons),
     * or is cleared when blurring out.
     */
    public void doBlurDirect(Launcher launcher, boolean isBlurIn, boolean isWithIcons) {
        cancelBlurAnim();
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        if (!isBlurIn) {
            launcher.getDragLayer().setBackground(null);
            setLastBlurValues(0f, 0f);
            return;
        }
        android.graphics.drawable.BitmapDrawable wallpaper = Utilities.getBlurWallpaperCache(launcher);
        BlurWithIconDrawable blur = new BlurWithIconDrawable();
        if (wallpaper != null) {
            blur.setBlurWallpaper(wallpaper.getBitmap());
        }
        if (isWithIcons) {
            UnifiedBlurUtils.getIconViewsBitmap(launcher).ifPresent(blur::setDraglayerBmp);
        }
        blur.setFraction(1f, isWithIcons ? 1f : 0f, 1f);
        mBlurWithScaledIcon = blur;
        launcher.getDragLayer().setBackground(blur);
        setLastBlurValues(1f, 1f);
    }

    public void cancelBlurAnim() {
        if (mBlurAnim != null) {
            mBlurAnim.cancel();
            mBlurAnim = null;
        }
    }

    public void setLastBlurValues(float blurValue, float progress) {
        mLastBlurValue = blurValue;
        mLastBlurProgress = progress;
        if (mBlurWithScaledIcon != null) {
            mBlurWithScaledIcon.setAlpha(Math.round(blurValue * 255));
        }
    }

    public void resetBlurSize() {
        mBlurWithScaledIcon = null;
    }

    public BlurWithIconDrawable getBlurWithScaledIcon() {
        return mBlurWithScaledIcon;
    }

    /** Alt+Tab moved the focus: the focused card (the page Tab moved to) takes the keyboard's selected background. */
    public void setBackgroundForAltTab() {
        if (mSelectedTaskView != null) {
            mSelectedTaskView.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
        }
        mSelectedTaskView = getPageAt(getNextPage());
        if (mSelectedTaskView != null) {
            mSelectedTaskView.setBackgroundResource(R.drawable.keyboard_selected_background_shape);
        }
    }

    // ---- what the home activity's recents view builds on ----

    /** A recents view of a third-party home (the launcher is not the default home). */
    protected boolean isThirdHomeRecentsView() {
        return false;
    }

    /** Whether tapping an app icon in the overview filters the cards to that app. */
    public boolean isSupportAppMultiTask() {
        return false;
    }

    /** Back in the overview: true when the view handled it (e.g. left a filter). */
    public boolean backPress() {
        if (mFilterTask == null) {
            return false;
        }
        refreshAppMode(null, true);
        return true;
    }

    /** Leaving the overview: the cards move away and fade with the state animation. */
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
        notifyRecentsExit();
        for (View view : getAnimatorViews(0)) {
            builder.play(ObjectAnimator.ofFloat(view, ALPHA, view.getAlpha(), 0f));
        }
    }

    /** Tells the listeners that wait for the overview to close. */
    public void notifyRecentsExit() {
        if (mOnExitListener != null) {
            mOnExitListener.run();
        }
    }

    /** All cards were removed; the home activity decides what follows. */
    protected void onAllTasksRemoved() {
        onAllTasksRemoved(true);
    }

    protected int validateNewPage(int newPage) {
        return AnimationUtil.boundToRange(newPage, 0, Math.max(0, getPageCount() - 1));
    }

    @Override
    public TaskView getPageAt(int index) {
        View page = super.getPageAt(index);
        return page instanceof TaskView ? (TaskView) page : null;
    }

    /** The page set ends a snap left pending (an Alt+Tab's, whose scroll the closing of recents cut short). */
    @Override
    public void setCurrentPage(int currentPage) {
        mNextPage = INVALID_PAGE;
        super.setCurrentPage(currentPage);
    }

    @Override
    public int getVelocityX() {
        return super.getVelocityX();
    }

    @Override
    public void setVelocity(float velocityX, float velocityY) {
        super.setVelocity(velocityX, velocityY);
    }

    /** 1 when the orientation changed since the cards were laid out, else 0. */
    public int getIsChangeOrien() {
        return mIsChangeOrien ? 1 : 0;
    }

    /** The pages between the two that the scroll shows partly or fully. */
    public void getRecentsVisiblePages(int[] visiblePages, int pageScroll) {
        getRecentsShowPages(visiblePages, pageScroll);
    }

    /** Narrows [first, last] to the pages within one screen width of the scroll position. */
    public void getRecentsShowPages(int[] recentsPages, int pageScroll) {
        int first = recentsPages[0];
        int last = recentsPages[1];
        int screenScroll = getScrollFromPageScrolls(Math.max(0, Math.min(pageScroll, getChildCount() - 1)));
        while (first < last && Math.abs(getScrollFromPageScrolls(first) - screenScroll) > getWidth()) {
            first++;
        }
        while (last > first && Math.abs(getScrollFromPageScrolls(last) - screenScroll) > getWidth()) {
            last--;
        }
        recentsPages[0] = first;
        recentsPages[1] = last;
    }

    /** The page scrolls along the vertical axis of a turned layout: the same steps as horizontally. */
    public void getPageScrollsY(int[] dests, boolean isLeftToRight, ComputePageScrollsLogic scrollLogic) {
        getPageScrolls(dests, isLeftToRight, scrollLogic);
    }

    public boolean isTaskViewVisible(TaskView taskView) {
        return taskView != null && taskView.getLocalVisibleRect(mTempRect);
    }

    public float getFullscreenProgress() {
        return mFullscreenProgress;
    }

    /** Scales the cards to the card size of the current orientation. */
    public void setScale() {
        float scale = LayoutUtils.getRecentScale();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
        }
    }

    public void setRecentsPageSpacing(int pageSpacing) {
        mRecentsPageSpacing = pageSpacing;
    }

    /** Lays every card out at the card size. */
    public void updateChildLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null) {
                taskView.updateLayout();
            }
        }
    }

    /** The padding that keeps the centred card at its place. */
    public void resetInsets(Rect insets) {
        Rect taskRect = new Rect();
        getTaskSize(taskRect);
        setPadding(taskRect.left + insets.left, taskRect.top + insets.top,
                Math.max(0, getWidth() - taskRect.right) + insets.right,
                Math.max(0, getHeight() - taskRect.bottom) + insets.bottom);
    }

    public HwTransition getHwTranslation() {
        return mHwTransition;
    }

    public SpringTransition getSpringTransition() {
        return mSpringTransition;
    }

    /** Sets the page springs up again after the cards moved. */
    public void createSpringAnimation() {
        mSpringTransition.initSpringAnimation();
    }

    public boolean isRtl() {
        return mIsRtl;
    }

    /** Right to left the cards run from the right (child 0, the oldest, rightmost), as the page scrolls place them. */
    @Override
    public int getChildOffset(int index) {
        return super.getChildOffset(mIsRtl ? getChildCount() - 1 - index : index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mIsRtl && getChildCount() > 0) {
            // the scroll runs up to the first card's, at the right
            mMaxScrollX = getChildOffset(0) - getRelativeChildOffset(0);
        }
    }

    @Override
    protected void layoutChild(int offset) {
        super.layoutChild(offset);
        for (int i = 0; mIsRtl && i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(getChildOffset(i) - getChildAt(i).getLeft());
        }
    }

    /** Right to left the pages counted from the left are the cards from the last: the range is mirrored. */
    @Override
    public void getVisiblePages(int[] range) {
        super.getVisiblePages(range);
        if (mIsRtl && getChildCount() > 0) {
            int left = range[0];
            range[0] = getChildCount() - 1 - range[1];
            range[1] = getChildCount() - 1 - left;
        }
    }

    /** Right to left a move's page step is mirrored: a move to the right turns to the later card, at the left. */
    @Override
    protected void snapToPageWithVelocity(int whichPage, int velocityX, int direction) {
        super.snapToPageWithVelocity(mIsRtl ? 2 * getCurrentPage() - whichPage : whichPage, velocityX, direction);
    }

    @Override
    public int resetFinalPageFromFirstToLast(int destIndex) {
        return mIsRtl ? destIndex : super.resetFinalPageFromFirstToLast(destIndex);
    }

    @Override
    public int resetFinalPageFromLastToFirst(int destIndex, boolean isCreateScreenIfOutOfRange) {
        return mIsRtl ? destIndex : super.resetFinalPageFromLastToFirst(destIndex, isCreateScreenIfOutOfRange);
    }

    /** While a state change runs, the cards are not laid out again. */
    public void setFreezeViewVisibility(boolean isFrozen) {
        suppressLayout(isFrozen);
    }

    /** In the overview the cards take touches; out of it they are hidden from accessibility. */
    public void setOverviewStateEnabled(boolean isEnabled) {
        mIsOverviewStateEnabled = isEnabled;
        setImportantForAccessibility(isEnabled ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (isEnabled && mIsFirstAnim) {
            mIsFirstAnim = false;
            ObjectAnimator.ofFloat(this, CONTENT_ALPHA, 0f, 1f).setDuration(HIDE_TASKS_DURATION).start();
        }
    }

    /** The first entry into the overview fades the cards in. */
    public void setFirstAnim(boolean isFirstAnim) {
        mIsFirstAnim = isFirstAnim;
    }

    /** Back to the state of a new overview: first page, no filter, no selection. */
    public void reset(boolean reload) {
        mFilterTask = null;
        mSelectedTaskView = null;
        mIsRunningTaskHidden = false;
        setCurrentPage(0);
        resetRecentsTransAndScale();
        if (reload) {
            reloadTasks("reset");
        }
    }

    /** An empty overview draws its note in the middle. */
    protected void maybeDrawEmptyMessage(Canvas canvas) {
        if (isShowEmptyMessage() && mAssistantView == null) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(android.graphics.Color.WHITE);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            paint.setTextSize(getResources().getDimension(R.dimen.recents_empty_message_tiele_text_size));
            canvas.drawText(getContext().getString(R.string.recents_empty_message),
                    getScrollX() + getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    /** One vibration when the moving cards pass the threshold. */
    public void doVibrateExMutiUpSmartly(float value, int threshold) {
        if ((mLastVibrateValue - threshold) * (value - threshold) < 0) {
            VibratorUtil.doVibrateExMutiUpSmartly(getContext().getSystemService(Vibrator.class), VIBRATE_DURATION);
        }
        mLastVibrateValue = value;
    }

    /** The tasks of another device changed; shown when that device is the one selected. */
    public void onRemoteTaskChanged(EnhancedDeviceBasicInfo deviceInfo, List<Task> tasks) {
        if (deviceInfo != null && deviceInfo.equals(mDeviceInfo)) {
            applyLoadPlan(tasks);
        }
    }

    /** While "clear all" runs, other devices' task changes are not followed. */
    public void removeSuperTaskListener() {
        SuperRecentsManager.getInstance().setTaskChangedListener(null);
    }

    /** After "clear all": back to a new overview's state; the cards come at the next load, after the removal. */
    public void handleClear() {
        reset(false);
    }

    /** A card flies up and fades while "clear all" removes it. */
    public Animator getAllTaskDismissAnimator(TaskView taskView, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(taskView, TRANSLATION_Y, 0f, -taskView.getHeight()),
                ObjectAnimator.ofFloat(taskView, ALPHA, taskView.getAlpha(), 0f));
        set.setDuration(duration);
        return set;
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + TAG + ": pages=" + getChildCount() + " current=" + getCurrentPage()
                + " running=" + mRunningTaskId + " overview=" + mIsOverviewStateEnabled);
    }

    // ---- plain state ----

    public T getActivity() {
        return mActivityRef.get();
    }

    public OverviewContainer getOverviewContainer() {
        return mContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContainer = getParent() instanceof OverviewContainer ? (OverviewContainer) getParent() : null;
        mScreenPinningObserver.register(android.provider.Settings.System.LOCK_TO_APP_ENABLED);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskRemovedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mScreenPinningObserver.unregister();
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskRemovedListener);
        RecentsAnimUtils.clearScreenPinningInit();
    }

    /** The overview's other parts (clear box, device list, header) in its container show and hide with the cards. */
    @Override
    public void setVisibility(int visibility) {
        boolean isShowing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (mContainer != null) {
            mContainer.setVisibility(visibility);
        }
        // Cards bound while it was hidden load their icon, title and thumbnail as it shows.
        if (isShowing) {
            loadVisibleTaskData(false);
        }
    }

    public AppMultiTaskAnimController getAnimController() {
        return mContainer == null ? null : mContainer.getAnimController();
    }

    public void setAssistantView(RecentsAssistantView assistantView) {
        mAssistantView = assistantView;
    }

    public EnhancedDeviceBasicInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setDeviceInfo(EnhancedDeviceBasicInfo deviceInfo, boolean reload) {
        mDeviceInfo = deviceInfo;
        if (reload) {
            reloadTasks("setDeviceInfo");
        }
    }

    public boolean isLocalDevice() {
        return mDeviceInfo == null || mDeviceInfo.isLocalDevice();
    }

    /** Asks before a window moves to a device that is busy; false when no question is needed. */
    public boolean showBusinessConflictDialog(String deviceId, String serviceType, ConflictCallback callback) {
        return P2pBusinessConflict.getInstance().showDialog(getContext(), 0, deviceId, serviceType, callback);
    }

    public View getSelectedTaskView() {
        return mSelectedTaskView;
    }

    public void setSelectedTaskView(View selectedTaskView) {
        mSelectedTaskView = selectedTaskView;
    }

    public void setOnExitListener(Runnable onExitListener) {
        mOnExitListener = onExitListener;
    }

    protected Runnable getOnExitListener() {
        return mOnExitListener;
    }

    public void setOtherActivityCallback(OtherActivityCallback callback) {
        mOtherActivityCallback = callback;
    }

    public boolean getTaskDissmissAniming() {
        return mIsTaskDismissAniming;
    }

    public void setTaskDismissAniming(boolean isAniming) {
        mIsTaskDismissAniming = isAniming;
    }

    public boolean getIsFreeScroll() {
        return mIsFreeScroll;
    }

    public boolean getIsNeedReturn() {
        return mIsNeedReturn;
    }

    public void setIsNeedReturn(boolean isNeedReturn) {
        mIsNeedReturn = isNeedReturn;
    }

    public void setNeedDoVibrator(boolean isNeedDoVibrator) {
        mIsNeedDoVibrator = isNeedDoVibrator;
    }

    public void setIsStartFromApp(boolean isStartFromApp) {
        mIsStartFromApp = isStartFromApp;
    }

    public void setFadeInAnimRunning(boolean isRunning) {
        mIsFadeInAnimRunning = isRunning;
    }

    public boolean isCancelLaunchTaskView() {
        return mIsCancelLaunchTaskView;
    }

    public void dumpWindowTransX() {
        Logger.info(TAG, "translationX=" + getTranslationX() + " scrollX=" + getScrollX() + " page=" + getCurrentPage());
    }
}
