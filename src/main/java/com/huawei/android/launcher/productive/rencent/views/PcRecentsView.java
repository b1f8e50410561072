package com.huawei.android.launcher.productive.rencent.views;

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
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcAppMultiTaskAnimController;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcDoubleRecentsViewAnimationUtil;
import com.huawei.android.launcher.BaseActivity;

import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.views.RecentsAssistantView;
import com.huawei.android.launcher.productive.rencent.animutils.PcSpringTransition;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutCalculator;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.hwtransition.HwTransition;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.BlurWithIconDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.io.PrintWriter;
import java.util.Optional;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * The recents view of the PC desktop, as the recents view of the home screen (RecentsView): one
 * page a task card (PcTaskView), loaded from the recent tasks of the selected device. It scrolls like a paged view, follows the gesture's progress from
 * the app window to the cards, and removes, launches and updates cards.
 *
 * @param <T> the activity that holds it
 */
public abstract class PcRecentsView<T extends BaseActivity> extends PagedView {
    private static final String TAG = "PcRecentsView";
    private static final int DISMISS_DURATION = 300;
    private static final int HIDE_TASKS_DURATION = 200;
    private static final int OSD_SUPPORTED = 29360180;
    private static final int VIBRATE_DURATION = 35;

    public static final FloatProperty<PcRecentsView> CONTENT_ALPHA =
            new FloatProperty<PcRecentsView>("contentAlpha") {
                @Override
                public void setValue(PcRecentsView view, float alpha) {
                    view.setContentAlpha(alpha);
                }

                @Override
                public Float get(PcRecentsView view) {
                    return view.mContentAlpha;
                }
            };

    public static final Property<PcRecentsView, Float> FULLSCREEN_PROGRESS =
            new FloatProperty<PcRecentsView>("fullscreenProgress") {
                @Override
                public void setValue(PcRecentsView view, float progress) {
                    view.setFullscreenProgress(progress);
                }

                @Override
                public Float get(PcRecentsView view) {
                    return view.mFullscreenProgress;
                }
            };

    public final FloatPropertyCompat<PcRecentsView> mPropertyY = new FloatPropertyCompat<PcRecentsView>("translationY") {
        @Override
        public float getValue(PcRecentsView view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(PcRecentsView view, float value) {
            view.setTranslationY(value);
        }
    };

    public final FloatPropertyCompat<PcRecentsView> mScaleProperty = new FloatPropertyCompat<PcRecentsView>("scale") {
        @Override
        public float getValue(PcRecentsView view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(PcRecentsView view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };

    /** The activity that holds this view. */
    protected final WeakReference<T> mActivityRef;

    /** The activity that holds the view. */
    protected final T mActivity;
    /** The orientation the cards are laid out in. */
    protected final RecentsOrientedState mOrientationState = new RecentsOrientedState();
    /** The recent tasks. */
    protected final PcRecentsModel mModel;
    /** The overview that holds this view, when there is one. */
    protected PcOverviewContainer mContainer;
    /** The app whose tasks alone are shown (app multi-task mode), or null for all. */
    protected Task mFilterTask;
    /** Drives the launcher's part of an app-to-recents gesture while it runs. */
    protected AnimatorPlaybackController mLauncherTransitionController;
    /** Clips the cards back when a touch speeds the entry up. */
    protected ValueAnimator actionDownClipAnim;
    private final Rect mTempRect = new Rect();
    private final List<PcTaskView> mIgnoreResetTaskViews = new ArrayList<>();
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
    /** The change id of the task list that the cards were loaded from. */
    private int mTaskListChangeId = -1;
    private int mMinScrollPage;
    private int mTmpPageAfterRotate = -1;
    private float mLastBlurValue;
    private float mLastBlurProgress;
    private View mSelectedTaskView;
    private Runnable mOnExitListener;
    private OtherActivityCallback mOtherActivityCallback;
    private RecentsAssistantView mAssistantView;
    private PcRecentsLayoutCalculator mLayoutCalculator;
    private EnhancedDeviceBasicInfo mDeviceInfo;
    private SpringAnimation mSpringScale;
    private SpringAnimation mSpringY;
    private ValueAnimator mBlurAnim;
    private BlurWithIconDrawable mBlurWithScaledIcon;
    private final HwTransition mHwTransition;
    private final PcSpringTransition mSpringTransition;
    private boolean mIsFirstAnim;
    private boolean mIsOverviewStateEnabled;
    private boolean mIsChangeOrien;
    private int mRecentsPageSpacing;
    private float mLastVibrateValue;

    @SuppressWarnings("unchecked")
    public PcRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (T) BaseActivity.fromContext(context);
        mActivityRef = new WeakReference<>(mActivity);
        mModel = PcRecentsModel.INSTANCE.get(context);
        mDeviceInfo = RecentsModel.getLocalDeviceInfo();
        // The columns of cards stand the task gap apart from the start, as the layout calculator lays
        // them out (PcLauncherRecentsView.reloadRecents sets it again when the rows change).
        setPageSpacing(PcDoubleRecentsViewAnimationUtil.getPageSpace(context));
        mHwTransition = new HwTransition(this, "Normal", mPageSpacing);
        mSpringTransition = new PcSpringTransition(this);
        mLayoutCalculator = PcRecentsLayoutManager.getRecentsViewCal(context, this);
        // The cards are measured and laid out as pages from the start, as the phone's recents' are.
        setDataIsReady();
        // The cards beside the current one show too.
        mFadeInAdjacentScreens = false;
        // An empty overview draws its note (onDraw, maybeDrawEmptyMessage).
        setWillNotDraw(false);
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
        /** The page's distance from the centre, 0 (centred) to 1 (a page away). */
        public float linearInterpolation;

        public float getLinearInterpolation() {
            return linearInterpolation;
        }

        public void setLinearInterpolation(float linearInterpolation) {
            this.linearInterpolation = linearInterpolation;
        }
    }

    /** Whether this device takes part in the tasks of other devices (the distributed task kit says so). */
    public static boolean isSupportOsd() {
        EnhancedDeviceBasicInfo local = RecentsModel.getLocalDeviceInfo();
        return local != null && DTaskManagerKit.getInstance().isSupportOsd(local.getDeviceId()) == OSD_SUPPORTED;
    }

    // ---- tasks and their cards ----

    public PcTaskView inflateTaskView() {
        return (PcTaskView) LayoutInflater.from(getContext()).inflate(R.layout.pc_task, this, false);
    }

    public PcTaskView getTaskViewAt(int index) {
        View child = getChildAt(index);
        return child instanceof PcTaskView ? (PcTaskView) child : null;
    }

    public PcTaskView getTaskView(int taskId) {
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null && taskView.isContainsSpecificTaskId(taskId)) {
                return taskView;
            }
        }
        return null;
    }

    public PcTaskView getTaskView(ComponentName topActivity) {
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null && taskView.isContainsSpecificTopActivity(topActivity)) {
                return taskView;
            }
        }
        return null;
    }

    public PcTaskView getLastChildView() {
        return getChildCount() == 0 ? null : getTaskViewAt(getChildCount() - 1);
    }

    public int getRunningTaskIndex() {
        PcTaskView taskView = getRunningTaskView();
        return taskView == null ? -1 : indexOfChild(taskView);
    }

    public PcTaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
    }

    public void setCurrentTask(int taskId) {
        setRunningTaskId(taskId);
        PcTaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            setCurrentPage(indexOfChild(taskView));
        }
    }

    public void setRunningTaskHidden(boolean isHidden) {
        mIsRunningTaskHidden = isHidden;
        PcTaskView runningTask = getRunningTaskView();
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

    public boolean isCenter(PcTaskView taskView) {
        return taskView != null && indexOfChild(taskView) == getCurrentPage();
    }

    /** Loads the tasks of the selected device and binds them to cards, newest last. */
    public void reloadTasks(String reason) {
        Logger.info(TAG, "reloadTasks " + reason);
        mTaskListChangeId = PcRecentsModel.INSTANCE.get(getContext()).getTasks(this::applyLoadPlan);
    }

    public void reloadRecents() {
        reloadTasks("reloadRecents");
    }

    public void reloadIfNeeded() {
        reloadIfNeeded("reloadIfNeeded");
    }

    /** Whether a card of the package is shown (its title or icon would change). */
    public boolean shouldReloadRecentView(String packageName) {
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null && taskView.getTask() != null && taskView.getTask().key != null
                    && packageName != null && packageName.equals(taskView.getTask().key.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Reloads when the task list changed since the cards' load (the model counts each change, a removal too). */
    public void reloadIfNeeded(String reason) {
        if (!mIsLoading && !mModel.isTaskListValid(mTaskListChangeId)) {
            reloadTasks(reason);
        }
    }

    public void reloadTasksAndReport() {
        reloadTasks("reloadTasksAndReport");
    }

    protected void applyLoadPlan(List<Task> tasks) {
        mIsLoading = false;
        mIsLoadFailed = tasks == null;
        // The page chosen before the load (the newest when opened) keeps its place from the end.
        int pageFromEnd = Math.max(0, getChildCount() - 1 - getCurrentPage());
        removeAllViews();
        if (tasks != null) {
            for (Task task : tasks) {
                PcTaskView taskView = inflateTaskView();
                addView(taskView);
                taskView.bind(java.util.Collections.singletonList(task));
            }
        }
        setCurrentPage(getChildCount() - 1 - pageFromEnd);
        // The new cards' scroll bounds are measured at the next layout: the scroll follows the page then.
        setNeedUpdateScrollOnlayout(true);
        onTaskStackUpdated();
        updateEmptyMessage();
        // Cards bound while the recents show (or open) load their data now, and clear all shows with them; an
        // Alt+Tab opening that came before its cards (its two-row opening skipped) marks the focused card now.
        if (mIsOverviewStateEnabled) {
            loadVisibleTaskData(false);
            mActivity.getRecentClearView().setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
            PcProductivityUtilities.setFocusEffectWhenTriggerdFromAltTab(this);
        }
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
            setCurrentPage(getRunningTaskIndex());
        }
    }

    protected void onAllTasksRemoved(boolean animate) {
        updateEmptyMessage();
    }

    /** As the phone's recents when a scroll ends: the cards it (a Tab's turn) brought into the window load their data. */
    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (getVisibility() == VISIBLE && taskView != null && taskView.getRight() > getScrollX()
                    && taskView.getLeft() < getScrollX() + getWidth()) {
                taskView.onTaskListVisibilityChanged(true);
            }
        }
    }

    public void loadVisibleTaskData(boolean isForce) {
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null) {
                taskView.onTaskListVisibilityChanged(isForce || isTaskViewVisible(taskView));
            }
        }
    }

    /** Resets the cards' look, then, with isLoad, loads the data of the visible ones. */
    public void resetTaskVisuals(boolean isLoad) {
        resetTaskVisualsWithoutLoadTasks(isLoad);
    }

    /** Resets the cards' look; with isForce, the data of all cards near the current one is loaded. */
    public void resetTaskVisualsWithoutLoadTasks(boolean isForce) {
        resetTaskVisuals();
        loadVisibleTaskData(isForce);
    }

    public void resetTaskVisuals() {
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null && !mIgnoreResetTaskViews.contains(taskView)) {
                taskView.resetVisualProperties();
            }
        }
    }

    public void removeIgnoreResetTask(PcTaskView taskView) {
        mIgnoreResetTaskViews.remove(taskView);
    }

    public void removeTaskViewById(int taskId, boolean animate) {
        PcTaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            dismissTask(taskView, animate, true);
        }
    }

    /** Removes the card, and the task itself when asked. */
    public void dismissTask(PcTaskView taskView, boolean animate, boolean removeTask) {
        if (taskView == null || indexOfChild(taskView) < 0) {
            return;
        }
        Runnable remove = () -> {
            if (removeTask && taskView.getTask() != null) {
                com.android.systemui.shared.system.ActivityManagerWrapper.getInstance()
                        .removeTask(taskView.getTask().key.id);
            }
            removeView(taskView);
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

    protected void removeCurrentTaskApp(PcTaskView taskView) {
        dismissTask(taskView, true, true);
    }

    public void updateThumbnail(int taskId, ThumbnailDataWrapper snapshot) {
        PcTaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            taskView.onTaskListVisibilityChanged(true);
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
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(PcTaskView::updateLayout);
        }
    }

    public void showTaskHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(taskView -> taskView.getViewHeader().setVisibility(VISIBLE));
        }
    }

    public void hideTaskHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(taskView -> taskView.getViewHeader().setVisibility(INVISIBLE));
        }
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
        int left = (screen.x - PcLayoutUtils.getTaskWidth()) / 2;
        int top = (int) ((screen.y - PcLayoutUtils.getTaskHeight()) / 2 + PcLayoutUtils.getTaskViewOffsetY());
        outRect.set(left, top, left + PcLayoutUtils.getTaskWidth(), top + (int) PcLayoutUtils.getTaskHeight());
    }

    public RectF getTaskViewRect() {
        getTaskSize(mTempRect);
        return new RectF(mTempRect);
    }

    public Rect getRunningTaskRect(PcTaskView taskView) {
        Rect rect = new Rect();
        if (taskView != null) {
            taskView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public Rect getTempRect() {
        return mTempRect;
    }

    /** The scroll between the first two cards; the view's width while they are not laid out or share a column. */
    public int getScrollForOnePage() {
        int scroll = getChildCount() < 2 ? 0 : Math.abs(getScrollForPage(1) - getScrollForPage(0));
        return scroll == 0 ? getWidth() : scroll;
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

    /**
     * Alt+Tab moves the focus to the next card: the view turns to its page only when the card is not whole in the
     * window, and no further than the oldest card at the window's left, so the cards beside it stay in the window.
     */
    public void snapToPageCycle() {
        int page = getChildCount() == 0 ? 0 : (getNextPage() + 1) % getChildCount();
        View card = getPageAt(page);
        if (card != null && card.getLeft() >= getScrollX() && card.getRight() <= getScrollX() + getWidth()) {
            snapToPage(page, 0, DISMISS_DURATION);
        } else {
            int oldestAtLeft = card == null ? 0 : getPageAt(0).getLeft() - getPageSpacing();
            snapToPage(page, Math.max(getScrollForPage(page), oldestAtLeft) - getUnboundedScrollX(), DISMISS_DURATION);
        }
        // As the tablet's recents: the cards around the page a Tab turns to load their data now, not only at the scroll's end.
        for (int i = page - 1; i <= page + 1; i++) {
            Optional.ofNullable(getTaskViewAt(i)).ifPresent(taskView -> taskView.onTaskListVisibilityChanged(true));
        }
    }

    /** Alt released after Alt+Tab: launches the focused card, the page Tab moved to. */
    public void showNextTask() {
        PcTaskView focused = getTaskViewAt(getNextPage());
        if (focused != null) {
            focused.launchTask(true);
        }
    }

    /** Launches the card after the running one, or the running one's neighbour when cancelled. */
    public void showNextTask(boolean cancel, boolean quickSwipe) {
        int runningIndex = getRunningTaskIndex();
        PcTaskView next = getTaskViewAt(runningIndex + 1 < getChildCount() ? runningIndex + 1 : Math.max(runningIndex - 1, 0));
        if (next != null && !cancel) {
            next.launchTask(!quickSwipe);
        }
    }

    public int getMinScrollPage() {
        return mMinScrollPage;
    }

    /** The first card that is not an empty placeholder is the page scrolled to the least. */
    public int updateMinScrollPage() {
        int page = 0;
        while (page < getChildCount() - 1 && getTaskViewAt(page) != null && getTaskViewAt(page).isEmptyTaskView()) {
            page++;
        }
        mMinScrollPage = page;
        return mMinScrollPage;
    }

    /** Back to the view's own size and place once a state left it scaled or moved. */
    public void resetViewSize() {
        resetRecentsTransAndScale();
    }

    @Override
    public void invalidateCachedOffsets() {
        super.invalidateCachedOffsets();
    }

    @Override
    public void snapToPage(int whichPage) {
        super.snapToPage(whichPage);
    }

    public void setMinScrollPage(int minScrollPage) {
        mMinScrollPage = minScrollPage;
    }

    public void setTmpPageAfterRotate(int page) {
        mTmpPageAfterRotate = page;
    }

    public PcRecentsLayoutCalculator getRecentsViewCalInterface() {
        return mLayoutCalculator;
    }

    public void setRecentsViewCalInterface(PcRecentsLayoutCalculator layoutCalculator) {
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
        PcTaskView running = getRunningTaskView();
        return running != null && running.isMultiWindows();
    }

    // ---- look and animations ----

    public float getContentAlpha() {
        return mContentAlpha;
    }

    /** Sets the alpha of the cards, 0 to 255, and with isVisible shows the view. */
    public void setContentAlpha(int alpha, boolean isVisible) {
        setContentAlpha(alpha / 255f);
        if (isVisible) {
            setVisibility(VISIBLE);
        }
    }

    public void setContentAlpha(float alpha) {
        mContentAlpha = AnimationUtil.boundToRange(alpha, 0f, 1f);
        for (int i = 0; i < getChildCount(); i++) {
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null && !(mIsRunningTaskHidden && taskView == getRunningTaskView())) {
                taskView.setAlpha(mContentAlpha);
            }
        }
        setVisibility(mContentAlpha > 0 ? VISIBLE : GONE);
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
    /** Slides the cards from startX to targetX. */
    public AnimatorSet doTaskViewAnimation(int targetX, int startX, int duration) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            animators.add(ObjectAnimator.ofFloat(getChildAt(i), TRANSLATION_X, startX, targetX));
        }
        set.playTogether(animators);
        set.setDuration(duration);
        set.setInterpolator(Interpolators.DEACCEL_2);
        return set;
    }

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
    public AnimatorSet createAdjacentPageAnimForTaskLaunch(PcTaskView taskView, Animator openAnimation) {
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

    public void startHideTasksAnimation(Runnable endCallback) {
        animate().alpha(0f).setDuration(HIDE_TASKS_DURATION).withEndAction(() -> {
            setAlpha(1f);
            endCallback.run();
        }).start();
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

    /** The blur of the desktop behind the cards, in (or out) with its animation unless isImmediate. */
    public void doBlurAnim(BaseActivity activity, boolean isBlurIn, boolean isAnimate, Runnable endCallback) {
        doBlurAnim(isBlurIn, !isAnimate, endCallback);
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

    /** Alt+Tab moved the focus: the focused card (the page Tab moved to) takes the focus background. */
    public void setBackgroundForAltTab() {
        if (mSelectedTaskView != null) {
            mSelectedTaskView.setBackgroundResource(R.drawable.pc_transparent_bg);
        }
        mSelectedTaskView = getPageAt(getNextPage());
        if (mSelectedTaskView != null) {
            mSelectedTaskView.setBackgroundResource(R.drawable.pc_shortcut_drawable_focused);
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
    public PcTaskView getPageAt(int index) {
        View page = super.getPageAt(index);
        return page instanceof PcTaskView ? (PcTaskView) page : null;
    }

    /** The page set ends a snap left pending (one a click that closed recents started, whose scroll no frame ran). */
    @Override
    public void setCurrentPage(int currentPage) {
        mNextPage = INVALID_PAGE;
        super.setCurrentPage(currentPage);
    }

    /** The layout calculator scrolls to the current card's column. */
    @Override
    protected void updateCurrentPageScroll() {
        mLayoutCalculator.updateCurrentPageScroll();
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

    public boolean isTaskViewVisible(PcTaskView taskView) {
        return taskView != null && taskView.getLocalVisibleRect(mTempRect);
    }

    public float getFullscreenProgress() {
        return mFullscreenProgress;
    }

    /** Scales the cards to the card size of the current orientation. */
    public void setScale() {
        float scale = PcLayoutUtils.getRecentScale();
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
            PcTaskView taskView = getTaskViewAt(i);
            if (taskView != null) {
                taskView.updateLayout();
            }
        }
    }

    /** With no cards the view still takes the touch, so that its lift (a tap on empty space) is heard. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev) || getChildCount() == 0;
    }

    /** A lift snaps to the card nearest the card rectangle, by the layout calculator's offsets. */
    @Override
    public int getPageNearestToCenterOfScreen() {
        return getPageNearestToCenterOfScreen(getScrollX());
    }

    /** The cards stand side by side in the window: a touch on one is the card's, not a page margin's. */
    @Override
    protected boolean hitsPreviousPage(float x, float y) {
        return false;
    }

    @Override
    protected boolean hitsNextPage(float x, float y) {
        return false;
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

    public PcSpringTransition getSpringTransition() {
        return mSpringTransition;
    }

    /** Sets the page springs up again after the cards moved. */
    public void createSpringAnimation() {
        mSpringTransition.initSpringAnimation();
    }

    public boolean isRtl() {
        return mIsRtl;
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
    public void reset() {
        reset(false);
    }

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

    /** After "clear all": back to a new overview's state; the kept tasks come by the clear box's reloadIfNeeded. */
    public void handleClear() {
        reset();
    }

    /** A card flies up and fades while "clear all" removes it. */
    public Animator getAllTaskDismissAnimator(PcTaskView taskView, int duration) {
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

    public PcOverviewContainer getOverviewContainer() {
        return mContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContainer = getParent() instanceof PcOverviewContainer ? (PcOverviewContainer) getParent() : null;
        // The layout calculator takes the card's size (getTaskSize) before the cards are measured.
        resetInsets(new Rect());
    }

    public PcAppMultiTaskAnimController getAnimController() {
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
    public boolean showBusinessConflictDialog(String deviceId, String deviceName, Runnable callback) {
        return false;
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
