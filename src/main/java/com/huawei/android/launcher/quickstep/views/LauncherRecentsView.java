/*
 * Hosts the launcher's recent-tasks card strip and adapts it to several layout modes,
 * touch-interrupt animations and launcher state changes. Most layout, scroll and measuring calls
 * go to the calculator that getRecentsViewCalInterface returns. Some calls go there only when that
 * calculator is a MultiRowRecentsLayoutCal or a RemoteSingleRowCal, and the rest fall back to
 * RecentsView. Touch handling runs a small state machine in flagFling, shared by
 * dispatchTouchEvent, onTouchEvent and their helpers, to speed up, cut short or abandon the
 * home-to-recents animation. The view also listens to LauncherStateManager so it can reset on the
 * NORMAL state and hand keyboard focus to a card for Alt+Tab openings.
 */
package com.huawei.android.launcher.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.AppMultiTaskAnimController;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.doublerecentsview.MultiRowRecentsLayoutCal;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewAnimationUtil;
import com.huawei.android.launcher.quickstep.doublerecentsview.RemoteSingleRowCal;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to launcher state transitions through the listener registered in the constructor, and
 * follows activity lifecycle callbacks as an ActivityFollower.
 */
@TargetApi(26)
public class LauncherRecentsView extends RecentsView<Launcher> implements LauncherStateManager.StateListener,
        ActivityFollower {
    /**
     * Log tag; the trailing space separates it from the message in log lines.
     */
    private static final String TAG = "LauncherRecentsView ";

    // flagFling values
    private static final int FLAG_HOME_RECENT_ENTER_RECENT = -2;
    /**
     * flagFling takes these values plus 0 (idle, no interrupt gesture in progress) and -1 (a touch
     * went down while the home-overview animation switch was open). Each MOVE or UP handler reads
     * the value left by the earlier events of the same gesture.
     */
    private static final int FLAG_HOME_RECENT_ANIMATING_DOWN = 1;
    private static final int FLAG_HOME_RECENT_ANIMATING_RIGHT = 4;

    // type of animator views moving from home to recents
    private static final int TYPE_TASKVIEWS_HOME_TO_RECENT = 3;

    // base duration of the speed up animation, in milliseconds
    private static final int SCALE_MILLIS = 75;

    // moves shorter than this are treated as a click
    private static final double THRESHOLD_DISTANCE = 15.0;

    /**
     * Down x and Down y.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Raw screen coordinates of the last ACTION_UP. They are compared with mDownX and mDownY to
     * tell a tap from a slide.
     */
    private float mUpX;
    private float mUpY;

    /**
     * Maps a page index to that card's on-screen rect. getWidthForReloadRecents clears and refills
     * it on every reload, and the calculator's reloadRecents receives it. 20 is only the initial
     * capacity; more cards simply grow the map.
     */
    private Map<Integer, Rect> mSingleRects = new HashMap<>(20);
    /**
     * Touch-interrupt state for the gesture in progress. dispatchTouchEvent resets it to 0 on
     * ACTION_DOWN outside the interrupt scene and on ACTION_CANCEL inside it, so the value never
     * outlives its gesture there.
     */
    private int flagFling = 0;

    public LauncherRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Content starts fully transparent, so cards stay invisible until a transition fades them in.
     * Registering as a state listener is what makes onStateTransitionStart and
     * onStateTransitionComplete fire. If the activity reference is already cleared, no listener is
     * added.
     */
    public LauncherRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentAlpha(0);
        Launcher activity = mActivityRef.get();
        if (activity != null) {
            activity.getStateManager().addStateListener(this);
        }
    }

    @Override
    protected boolean isThirdHomeRecentsView() {
        return false;
    }

    @Override
    public boolean isSupportAppMultiTask() {
        return true;
    }

    /**
     * Forwards the single-row/double-row switch animation to the current calculator, which adds
     * its animators to the given set.
     */
    public void doAnimSingleToDouble(AnimatorSet set, boolean isPortHome, boolean enter) {
        getRecentsViewCalInterface().doAnimSingleToDouble(set, isPortHome, enter);
    }

    @Override
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
        notifyRecentsExit();
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal) {
            setCurrentPageDirectly(validateNewPage(mCurrentPage));
            getRecentsViewCalInterface().doExitOverViewStateAnim(builder, activity);
        } else if (getRecentsViewCalInterface() instanceof RemoteSingleRowCal) {
            setCurrentPageDirectly(validateNewPage(mCurrentPage));
            getRecentsViewCalInterface().doExitOverViewStateAnim(builder, activity);
        } else {
            super.doExitOverViewStateAnim(builder, activity);
        }
    }

    @Override
    public void refreshByOrientation() {
        // After the base refresh, page scrolls are recomputed for the new orientation. The
        // wallpaper blur cache is then rebuilt unless an official live theme is shown with fake
        // rotation enabled.
        super.refreshByOrientation();
        refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
        if (WallpaperUtil.isLiveWallpaper() && WallpaperUtil.isOfficialTheme()
                && RecentsOrientedState.isRecentsFakeRotateEnable()) {
            Logger.info(TAG, "not change wallpaper blur cache when official live theme");
            return;
        }
        // The old blur caches and the blurred bitmap are dropped first. The new wallpaper blur is
        // then built on the offload thread half a second later, which keeps that work off the main
        // thread.
        Utilities.recycleBlurWallpaperCache();
        Utilities.recycleBlurDrawableCache();
        final Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getLauncherWallpaperManager() != null) {
            launcher.getLauncherWallpaperManager().clearBlurBitmap(false);
            resetBlurSize();
            Handler handler = Executors.OFFLOAD_EXECUTOR.getHandler();
            handler.postDelayed(() -> Utilities.getBlurWallpaperCache(launcher), 500);
        }
    }

    @Override
    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        return LayoutUtil.isSplitMode();
    }

    @Override
    protected void onAllTasksRemoved() {
        if (getDeviceInfo().isLocalDevice()) {
            Launcher launcher = mActivityRef.get();
            if (launcher != null) {
                launcher.getStateManager().goToState(LauncherState.NORMAL);
            }
        }
    }

    @Override
    protected void onAllTasksRemoved(boolean animate) {
        super.onAllTasksRemoved(animate);
        Launcher launcher = mActivityRef.get();
        if (launcher != null) {
            if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                RecentsAnimUtils.cleanBlurAnim();
            }
            launcher.getStateManager().goToState(LauncherState.NORMAL, animate);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The empty message is drawn before the children, so any cards paint over it.
        maybeDrawEmptyMessage(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onViewAdded(View child) {
        // Every added child and every removed child (see onViewRemoved) refreshes the empty
        // message, keeping it in step with the card count.
        super.onViewAdded(child);
        updateEmptyMessage();
    }

    @Override
    protected void onTaskStackUpdated() {
        super.onTaskStackUpdated();
        notifyCountChange();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        AppMultiTaskAnimController controller = getAnimController();
        if (RecentsLayoutManager.isSceneSupportDouble()
                && controller != null && controller.isAnimating()) {
            // Don't pass any event if MultiTaskControll is running.
            return true;
        }
        int action = ev.getAction();
        if (flagFling == 0 && (ev.getEdgeFlags() & 0x100) != 0) {
            Logger.info(TAG, "edge event return true");
            return true;
        }
        if (flagFling == 0 && (ev.getEdgeFlags() & 0x200) != 0) {
            Logger.info(TAG, "no gestures event return true");
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // With no cards there is nothing to scroll, so the touch state is cleared and a
                // stale scroll state cannot affect this gesture.
                if (getChildCount() <= 0) {
                    // 0: rest touch state
                    mTouchState = 0;
                }
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                if (RecentsAnimUtils.isOverviewState()) {
                    RecentsAnimUtils.clearOnScrollChangeListener();
                }
                // HwSpringRecentInterrupt
                if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
                    // -1 marks a gesture that started during the home-overview animation.
                    // doTouchMoveActionInHomeOverviewState acts only from this value, so a gesture
                    // already in another state is left alone.
                    if (flagFling == 0) {
                        flagFling = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With the switch open, MOVE events are consumed here and never reach the base
                // class scrolling code.
                if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
                    doTouchMoveActionInHomeOverviewState(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The UP is consumed without any tap handling if the multi-task controller
                // animates or the task-view launch must be cancelled.
                if (checkCondition(controller)) {
                    return true;
                }
                doTouchUpAction(ev);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides what an ACTION_UP means; super.onTouchEvent still runs afterwards. A gesture in
     * state 1 or 4 clears the speed-up mark and returns to idle. Otherwise a short tap with no
     * scroll in progress (mTouchState 1) and no dismiss animation either hits a card or, on empty
     * space, goes home. Example: down (100, 200), up (109, 212) gives sqrt(81 + 144) = 15, which
     * is not below THRESHOLD_DISTANCE, so it counts as a slide and does nothing here.
     */
    private void doTouchUpAction(MotionEvent ev) {
        mUpX = ev.getRawX();
        mUpY = ev.getRawY();
        final double distance = Math.sqrt(Math.abs(mDownX - mUpX) * Math.abs(mDownX - mUpX)
                + Math.abs(mDownY - mUpY) * Math.abs(mDownY - mUpY));
        if (isNeedResetFlag()) {
            HwSpringAnimationManager.getInstance().setIsRecentSpeedUp(false);
            flagFling = 0;
        } else if (distance < THRESHOLD_DISTANCE && mTouchState != 1
                && !getTaskDissmissAniming()) {
            // When the interrupt switch is on and the tap landed on a card, that card is launched
            // after a short delay instead of leaving recents.
            if (isHitOnTaskView(ev)) {
                return;
            }
            final Launcher launcher = mActivityRef.get();
            // return to Home means finished Overview
            if (launcher != null) {
                doBlurOutOverview();
                launcher.getStateManager().goToState(LauncherState.NORMAL);
            }
            ExitAppAnimationManager.getInstance().clearAbilityFormId();
        }
    }

    /**
     * Uses the same Euclidean distance as a tap check. Once the finger has moved at least 15 px,
     * mostly horizontally, from state -1, the state becomes 1 and the card views are reset at once
     * (quick path of finishTaskView). A mostly vertical move leaves the state at -1.
     */
    private void doTouchMoveActionInHomeOverviewState(MotionEvent ev) {
        final double distance = Math.sqrt(Math.abs(mDownX - ev.getRawX()) * Math.abs(mDownX - ev.getRawX())
                + Math.abs(mDownY - ev.getRawY()) * Math.abs(mDownY - ev.getRawY()));
        /*
         * Abandon this click event if the user is detected sliding
         */
        if (distance >= THRESHOLD_DISTANCE) {
            if (Math.abs(ev.getRawX() - mDownX) > Math.abs(ev.getRawY() - mDownY) && flagFling == -1) {
                Logger.info(TAG, "set flingFlag = HOME_RECENT_ANIMATING_DOWN; "
                        + "downXY [" + mDownX + ", " + mDownY
                        + "], NOW MOVE xy[" + ev.getRawX() + ", " + ev.getRawY() + "]");
                // 1 is HOME_RECENT_ANIMATING_DOWN, judge user slide down
                flagFling = 1;
                finishTaskView(flagFling, true);
            }
        }
    }

    /**
     * Returns true when the UP must be consumed without tap handling: the multi-task controller is
     * animating, or, with the home-overview switch open, the base class asks to cancel the
     * task-view launch.
     */
    private boolean checkCondition(AppMultiTaskAnimController controller) {
        if (controller != null && controller.isAnimating()) {
            return true;
        }
        // HwSpringRecentInterrupt - prevent TaskView app launch.
        if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            if (isCancelLaunchTaskView()) {
                Logger.info(TAG, "Do not need to launch taskView.");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false at once when the interrupt switch is off, so the caller treats the tap as
     * empty space and goes home.
     */
    private boolean isHitOnTaskView(MotionEvent ev) {
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return false;
        }
        final TaskView taskView = HwSpringAnimationUtils.getCurrentTaskView(ev);
        if (taskView != null) {
            delayLaunchTask(taskView);
            if (taskView.getTask() != null) {
                Logger.info(TAG, "target taskView has been resumed. TaskId: " + taskView.getTask().packageName);
            }
            return true;
        } else {
            Logger.info(TAG, "Touch event missed any task area");
            return false;
        }
    }

    /**
     * The card is launched from the main thread's handler after 100 ms rather than inline, so the
     * launch runs after the current touch event has finished dispatching.
     */
    private void delayLaunchTask(final TaskView taskView) {
        final Handler delayHandler = Executors.MAIN_EXECUTOR.getHandler();
        // launch the task after a 100ms delay
        delayHandler.postDelayed(() -> {
            if (taskView != null) {
                taskView.launchTask(true);
            }
        }, 100);
    }

    /**
     * Plays the closing blur for whichever blur kinds the device supports; each block is
     * independent, so both can run. The overview depth blur closes over 300 ms; the recent blur
     * animates to 0 and its scale to 1 over the same 300 ms.
     */
    private static void doBlurOutOverview() {
        PerfUtil.delayGcTask(14);
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            AnimatorSet animatorSet = new AnimatorSet();
            UnifiedBlurAnimationHelper.createCloseDepthAnimator(animatorSet, 300, false);
            animatorSet.start();
        }
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            // Blur out animation.
            UnifiedBlurAnimationHelper.startRtBlurAnim(0.0f, 300);
            // Scale out animation.
            UnifiedBlurAnimationHelper.startRtScaleAnim(1.0f, 300);
        }
    }

    @Override
    public void getVisiblePages(int[] outRange) {
        super.getVisiblePages(outRange);
        getRecentsViewCalInterface().getVisiblePages(outRange, getIsChangeOrien());
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        if (toState == null) {
            return;
        }
        if (!mModel.isFromApp()) {
            if (toState.isOverviewUi()) {
                refreshAndUpdateOrientation(true);
            }
        }
        setOverviewStateEnabled(toState.isOverviewUi());
        setFreezeViewVisibility(true);
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        if (finalState == LauncherState.NORMAL) {
            //clean recentView states
            reset(false);
            TalkBackUtils.setDragLayerAccessibility();
            // Recents closed before an Alt+Tab opening's cards came: the next opening is no Alt+Tab's.
            ProductivityUtilities.setTriggeredRecentsFromAltTab(false);
        }
        setFreezeViewVisibility(false);
        if (finalState == LauncherState.OVERVIEW && !isReloadPending()) {
            // Opened by Alt+Tab, the centred card takes the keyboard's mark (as the two-row opening's end gives it);
            // with the opening's cards still loading, their binding gives it (applyLoadPlan).
            ProductivityUtilities.setFocusEffectWhenTriggerdFromAltTab(this);
        }
    }

    /** Cards bound once recents are opening: an Alt+Tab opening's mark goes on the card now centred. */
    @Override
    protected void applyLoadPlan(List<Task> tasks) {
        // The base class binds the tasks first, so the centred card already exists when the
        // Alt+Tab focus mark is placed, and only when the launcher is already in OVERVIEW.
        super.applyLoadPlan(tasks);
        Launcher launcher = mActivityRef.get();
        if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
            ProductivityUtilities.setFocusEffectWhenTriggerdFromAltTab(this);
        }
    }

    @Override
    public void bringToFront() {
        if (mContainer != null) {
            mContainer.bringToFront();
        } else {
            super.bringToFront();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateEmptyMessage();
        notifyCountChange();
    }

    /**
     * Multi-window functions.
     */
    public void notifyCountChange() {
        // Counts only visible TaskViews, and each of them may add several tasks through
        // getAllTask. Nothing is sent when multi-window is not supported.
        if (!MultiWindow.isSupport()) {
            return;
        }
        final int taskCount = getChildCount();
        List<Task> allTasks = new ArrayList<>();
        for (int i = 0; i < taskCount; i++) {
            final View page = getChildAt(i);
            if (page instanceof TaskView && page.getVisibility() == VISIBLE) {
                allTasks.addAll(((TaskView) page).getAllTask());
            }
        }
        AppMultiTask.getInstance().notifyCountChange(allTasks, getContext().getPackageManager());
    }

    @Override
    public boolean backPress() {
        if (!MultiWindow.isSupport()) {
            return false;
        }
        if (mFilterTask != null) {
            AppMultiTask.getInstance().updateCurAppTask(null, 2);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void removeCurrentTaskApp(TaskView mTaskView) {
        super.removeCurrentTaskApp(mTaskView);
        AppMultiTaskAnimController controller = getAnimController();
        if (controller != null) {
            controller.removeCurrentView(mTaskView);
        }
    }

    @Override
    public AppMultiTaskAnimController getAnimController() {
        if (mContainer != null) {
            return mContainer.getAnimController();
        } else {
            return super.getAnimController();
        }
    }

    @Override
    public void doBlurOutAnim(final long duration, final TimeInterpolator timeInterpolator) {
        super.doBlurOutAnim(duration, timeInterpolator);
        AppMultiTaskAnimController controller = getAnimController();
        if (controller != null) {
            controller.doBlurOutAnim();
        }
    }

    @Override
    public void drawVisibleChild(Canvas canvas, int scrollPos,
                                 int pageScroll, long drawingTime) {
        // While the multi-task controller animates, every page is drawn, not just the visible
        // range, since cards may move through positions the base visibility range does not cover.
        AppMultiTaskAnimController controller = getAnimController();
        if (controller != null && controller.isAnimating()) {
            for (int i = 0; i < getPageCount(); i++) {
                final View view = getPageAt(i);
                drawChild(canvas, view, drawingTime);
            }
        } else {
            super.drawVisibleChild(canvas, scrollPos, pageScroll, drawingTime);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * 强制reset边界, 用实际的Rect来更新边界, 当前仅折叠屏适用该判断
         */
        if (FoldDeviceManager.isFoldable()) {
            // The task rect is compared with the current padding along the primary axis. A
            // mismatch means the insets are stale, and resetting them before super.onMeasure makes
            // this pass measure with fresh bounds.
            Rect rect = new Rect();
            getTaskSize(rect);
            int paddingStart = mOrientationHandler.getPrimaryValue(getPaddingLeft(), getPaddingTop());
            if (paddingStart != mOrientationHandler.getPrimaryValue(rect.left, rect.top)) {
                resetInsets(new Rect());
                Logger.info(TAG, " need remeasure resetInsets"
                        + " paddingStart:" + paddingStart
                        + " left:" + rect.left);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The calculator may override the size: a non-null result is taken as [width, height] and
        // replaces what super.onMeasure set; null keeps the base size.
        int[] size = getRecentsViewCalInterface().onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (size != null) {
            setMeasuredDimension(size[0], size[1]);
        }
    }

    @Override
    public void dump(String prefix, PrintWriter writer) {
        super.dump(prefix, writer);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof TaskView) {
                writer.print(prefix + "\tChildAt:" + i);
                ((TaskView) child).dump(prefix, writer);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout is skipped completely until the data is ready. Children therefore keep their last
        // positions and the calculator's onLayout is not called.
        if (!isDataReady) {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        getRecentsViewCalInterface().onLayout(left, top, right, bottom);
    }

    @Override
    public void getRecentsVisiblePages(int[] visiblePages, int pageScroll) {
        // The base class fills the visible pages first, then the calculator adjusts them for the
        // scroll position and any orientation change.
        super.getRecentsVisiblePages(visiblePages, pageScroll);
        getRecentsViewCalInterface().getRecentsVisiblePages(visiblePages, pageScroll, getIsChangeOrien());
    }

    @Override
    public boolean getPageScrolls(int[] dests, boolean isLeftToRight,
                                  PagedView.ComputePageScrollsLogic scrollLogic) {
        // Only the multi-row calculator computes its own page scrolls; every other layout keeps
        // the base paging logic.
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getPageScrolls(dests, isLeftToRight, scrollLogic);
        }
        return super.getPageScrolls(dests, isLeftToRight, scrollLogic);
    }

    @Override
    public int getChildOffset(final int index) {
        // The multi-row calculator places cards in a grid, so it supplies their offsets; otherwise
        // the base linear offset applies.
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getChildOffset(index);
        }
        return super.getChildOffset(index);
    }

    @Override
    public int getPageNearestToCenterOfScreen(int limitPage) {
        int screenCenter = getRecentsViewCalInterface().getScreenCenter(this, limitPage);
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getPageAt(i);
            if (child != null) {
                final int childWidth = mOrientationHandler.getTaskWidth();
                final int halfChildWidth = childWidth / 2;
                final int childCenter = getChildOffset(i) + halfChildWidth;
                final int distanceFromScreenCenter = Math.abs(childCenter - screenCenter);
                if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                    minDistanceFromScreenCenter = distanceFromScreenCenter;
                    minDistanceFromScreenCenterIndex = i;
                }
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    @Override
    public void getPageScrollsY(int[] dests,
                                boolean isLeftToRight, PagedView.ComputePageScrollsLogic scrollLogic) {
        // Vertical page scrolls always come from the calculator, whatever the layout.
        getRecentsViewCalInterface().getPageScrollsY(dests, isLeftToRight, scrollLogic);
    }

    /**
     * A fresh calculator is chosen on every reload, so the layout follows the current scene. The
     * double-row scene records each card's rect and a starting width for the transition; otherwise
     * only the scale is set and the width stays 0.
     */
    private void resetScaleAndReloadRecents() {
        setRecentsViewCalInterface(RecentsLayoutManager.getRecentsViewCal(getContext(), this));
        float width = 0;
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            width = getWidthForReloadRecents();
        } else {
            setScale();
        }
        getRecentsViewCalInterface().reloadRecents(mSingleRects, width);
    }

    /**
     * The calculator's scales are pushed to LayoutUtils first. The code then records a rect for
     * every card that has a thumbnail, clearing each card's scale on the way. isClickedRecent
     * means recents was opened from an app and no multi-row switch is running; then each card
     * takes a full screen width, laid out left of the screen. Example: screen width 1080 with 3
     * cards gives an offset of -2160, so the rects start at -2160, -1080 and 0.
     */
    private float getWidthForReloadRecents() {
        LayoutUtils.setLandScale(getRecentsViewCalInterface().getLandScale());
        LayoutUtils.setPortraitScale(getRecentsViewCalInterface().getPortraitScale());
        mSingleRects.clear();
        boolean isClickedRecent = !RecentsViewAnimationUtil.getIsChangingToMulti() && mModel.isFromApp();
        Point size = CellNumCalculator.getScreenSize(getContext());
        Logger.info(TAG, String.format(Locale.ENGLISH, "getWidthForReloadRecents mOrientationHandler=%s",
                mOrientationHandler));
        mOrientationHandler.updatePointSize(size);
        int taskCount = getChildCount();
        int taskWidth;
        int offset;
        if (isClickedRecent) {
            taskWidth = size.x;
            offset = -taskWidth * (taskCount - 1);
        } else {
            taskWidth = LayoutUtils.getTaskWidth() + getPageSpacing();
            // Otherwise each slot is one task width plus page spacing, and the first card starts
            // one slot left of the scrolled range.
            offset = -computeMaxScrollX() - getPaddingLeft() - taskWidth;
        }

        RectF taskViewRect = getTaskViewRect();
        Rect rect = new Rect();
        for (int i = 0; i < taskCount; i++) {
            TaskView taskView = getPageAt(i);
            if (taskView == null || taskView.getThumbnail() == null) {
                continue;
            }
            // better than to new every time
            taskView.getThumbnail().getGlobalVisibleRect(rect);
            // The measured visible rect replaces a computed one only when it is usable. A width of
            // 1 px or less, a switch to multi-row, or landscape entered from three-key navigation
            // falls back to the rect computed from the running offset.
            if (rect.width() <= 1
                    || RecentsViewAnimationUtil.getIsChangingToMulti()
                    || (mOrientationState.isLandscape() && LauncherAnimUtils.isFromThreeKey())) {
                if (isClickedRecent) {
                    rect.set(offset, 0, offset + size.x, size.y);
                    mOrientationHandler.transitionRect(rect, size, true);
                } else {
                    rect.set(offset, (int) taskViewRect.top, offset + LayoutUtils.getTaskWidth(),
                            (int) taskViewRect.bottom);
                }
            }
            // The rect is copied because the same Rect instance is reused for every card. Every
            // card with a thumbnail advances the offset by one slot, whichever rect source it
            // used; cards without one are skipped and do not advance it.
            mSingleRects.put(i, new Rect(rect));
            taskView.setScaleX(1);
            taskView.setScaleY(1);
            offset += taskWidth;
        }

        return getInitSingleWidth(taskCount, isClickedRecent, size);
    }

    /**
     * Only the first card sets the starting width, which is 0 with no cards or no thumbnail. A
     * visible thumbnail keeps its aspect ratio at its on-screen height. Example: a 300x600
     * thumbnail (ratio 0.5) shown 800 px tall gives 400. Without a usable thumbnail, the primary
     * screen size is used when opened from an app, otherwise the layout's task width.
     */
    private float getInitSingleWidth(int size, boolean fromApp, Point point) {
        float width = 0;
        if (size >= 1) {
            TaskView taskView = getPageAt(0);
            if (taskView != null && taskView.getThumbnail() != null) {
                View view = taskView.getThumbnail();
                float scale;
                if (view.getWidth() != 0
                        && !RecentsViewAnimationUtil.getIsChangingToMulti()
                        && !(mOrientationState.isLandscape() && LauncherAnimUtils.isFromThreeKey())) {
                    Rect mRect = new Rect();
                    scale = (view.getWidth() / (float) view.getHeight());
                    view.getGlobalVisibleRect(mRect);
                    width = mRect.height() * scale;
                } else {
                    if (fromApp) {
                        width = mOrientationHandler.getPrimaryValue(point.x, point.y);
                    } else {
                        width = LayoutUtils.getTaskWidth();
                    }
                }
            }
        }

        return width;
    }

    @Override
    public void reloadRecents() {
        Logger.info(TAG, " reloadRecents");
        setIsNeedReturn(false);
        resetScaleAndReloadRecents();
        int pageSpace = getRecentsViewCalInterface().getPageSpace(getContext());
        // A negative spacing is stored back into the calculator as 0 as well, so later
        // getPageSpace calls also return 0.
        if (pageSpace < 0) {
            Logger.warn(TAG, "reloadRecents: pageSpace is wrong, pageSpace=%d", pageSpace);
            getRecentsViewCalInterface().setPageSpace(0);
            pageSpace = 0;
        }
        setPageSpacing(pageSpace);
        setRecentsPageSpacing(pageSpace);

        // In the overview state only the insets are reset; otherwise the orientation handler is
        // updated for the current rotation.
        if (RecentsAnimUtils.isOverviewState()) {
            resetInsets(new Rect());
        } else {
            updateOrientationHandler();
        }
        updateChildLayout();
        getMinScrollX();
        resetBlurSize();

        stopSpringAnimation();
        if (getSpringTransition() != null) {
            getSpringTransition().initSpringAnimation();
        }

        invalidateCachedOffsets();
        refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
        // Clamps the page to the new page count; for example, current page 5 with 3 pages becomes
        // page 2.
        setCurrentPage(AnimationUtil.boundToRange(mCurrentPage, 0, getPageCount() - 1));
        getHwTranslation().setPageSpacing(mPageSpacing);
        forceLayout();
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean isTaskViewVisible(TaskView tv) {
        return getRecentsViewCalInterface().isTaskViewVisible(tv);
    }

    @Override
    public RectF getTaskViewRect() {
        // Only the multi-row calculator has its own card rect; the base rect serves every other
        // layout.
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getTaskViewRect();
        }
        return super.getTaskViewRect();
    }

    @Override
    public int getMinScrollX() {
        return getRecentsViewCalInterface().getMinScrollX();
    }

    @Override
    public int resetFinalPageFromLastToFirst(int spingToPage) {
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            if (spingToPage != mCurrentPage) {
                spingToPage = mCurrentPage + mOrientationHandler.getTaskRotationFactor();
            }
            if (getMinScrollPage() >= spingToPage) {
                return getMinScrollPage();
            }
        }
        return resetFinalPageFromLastToFirst(spingToPage, false);
    }

    @Override
    public int resetFinalPageFromFirstToLast(int spingToPage) {
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            // Double
            if (spingToPage != mCurrentPage) {
                spingToPage = mCurrentPage - mOrientationHandler.getTaskRotationFactor();
            }
            if (getMinScrollPage() >= spingToPage) {
                return getMinScrollPage();
            }
        }
        return super.resetFinalPageFromFirstToLast(spingToPage);
    }

    @Override
    public Rect getRunningTaskRect(TaskView runningTaskView) {
        return getRecentsViewCalInterface().getRunningTaskRect(runningTaskView);
    }

    @Override
    public int getReturnX() {
        return getRecentsViewCalInterface().getReturnX();
    }

    @Override
    public void getRecentsShowPages(int[] recentsPages, int pageScroll) {
        // The base class fills the shown pages first, then the calculator adjusts them.
        super.getRecentsShowPages(recentsPages, pageScroll);
        getRecentsViewCalInterface().getRecentsShowPages(recentsPages, pageScroll);
    }

    @Override
    public int getScrollForPage(int index) {
        // Apply to ==>  Four Multi-Task & Right single scene
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal
                || getRecentsViewCalInterface() instanceof RemoteSingleRowCal) {
            return getRecentsViewCalInterface().getScrollForPage(index);
        }
        return super.getScrollForPage(index);
    }

    @Override
    protected boolean interceptOverScroll(boolean canFling) {
        return getRecentsViewCalInterface().interceptOverScroll(canFling);
    }

    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    public int getFinalScrollByPage(int finalPoint,
                                    int deltaScroll, int velocityX, boolean isRtl) {
        // Only the multi-row calculator computes where a fling stops; every other layout keeps the
        // base fling logic.
        if (getRecentsViewCalInterface() instanceof MultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getFinalScrollByPage(finalPoint,
                    deltaScroll, velocityX, isRtl);
        }
        return super.getFinalScrollByPage(finalPoint,
                deltaScroll, velocityX, isRtl);
    }

    @Override
    protected void doRequestChildFocusWork(View child) {
        if (child instanceof TaskView && RecentsLayoutManager.isSceneSupportDouble()) {
            /* TaskView focus is ignored in the double-row scene */
        } else {
            super.doRequestChildFocusWork(child);
        }
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onResume() {
        mOrientationState.setRotationWatcherEnabled(false);
    }

    @Override
    public void onPause() {
        mOrientationState.setRotationWatcherEnabled(true);
    }

    @Override
    public void onStop() {
        RecentsModel.INSTANCE.get(Launcher.getLauncher()).notifyTaskChangeIdChanged();
        RecentsModel.INSTANCE.get(Launcher.getLauncher()).getTasks(null);
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void getTaskSize(Rect outRect) {
        if (null == outRect) {
            return;
        }
        getRecentsViewCalInterface().getTaskSize(outRect);
    }

    /**
     * Get page rect for TaskView.
     * 
     * @param context The context.
     * @param bounds The bounds need to be calculated.
     */
    public static void getPageRect(Context context, final Rect bounds) {
        if (context == null || bounds == null) {
            return;
        }
        LayoutUtils.calculateLauncherTaskSize(bounds);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
                if (!isCancelLaunchTaskView()) {
                    endHomeSlideUpAnimation();
                    Logger.info(TAG, "Launcher is in HomeOverview state or task is null!");
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // HwSpringRecentInterrupt
        if (!isInHwSpringInterruptScene(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                flagFling = 0;
            }
            return super.dispatchTouchEvent(ev);
        }
        final int actionMasked = ev.getActionMasked();
        boolean isDispatched = false;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Without a transition controller there is nothing to speed up: isDispatched stays
                // false, so the DOWN is reported unhandled unless the state is positive.
                if (mLauncherTransitionController == null) {
                    break;
                }
                handleFasterActionDown(ev);
                /*
                 * must call super.dispatchTouchEvent for doing scroller.abortAnimation() and
                 * forceFinished() and clear loadAnimators for the completion of the next scroll
                 */
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                doDispatchMoveAction(ev);
                isDispatched = true;
                break;
            case MotionEvent.ACTION_UP:
                if (flagFling == FLAG_HOME_RECENT_ENTER_RECENT) {
                    if (!handleActionUp(ev)) {
                        return super.dispatchTouchEvent(ev);
                    }
                } else if (flagFling == FLAG_HOME_RECENT_ANIMATING_RIGHT) {
                    // if exist fling, scroll the next page.
                    return super.dispatchTouchEvent(ev);
                }
                flagFling = 0;
                isDispatched = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                flagFling = 0;
                isDispatched = true;
                break;
            default:
                isDispatched = true;
                break;
        }
        TouchMonitor.dumpTouchEvent(ev, TAG,
                "dispatchTouchEvent isDispatched " + isDispatched + ", flagFling " + flagFling);
        if (flagFling > 0) {
            return super.dispatchTouchEvent(ev);
        }
        return isDispatched;
    }

    private boolean isRecentAnimatingMotionStatus(int flag) {
        // True for the two states reached only through the interrupt dispatch path: -2 entering
        // recents and 4 sliding sideways.
        return flag == FLAG_HOME_RECENT_ENTER_RECENT || flag == FLAG_HOME_RECENT_ANIMATING_RIGHT;
    }

    private boolean isNeedResetFlag() {
        // True for the two slide states, 1 and 4, which an ACTION_UP in onTouchEvent clears back
        // to 0.
        return flagFling == FLAG_HOME_RECENT_ANIMATING_DOWN || flagFling == FLAG_HOME_RECENT_ANIMATING_RIGHT;
    }

    /**
     * Decides whether dispatchTouchEvent takes over the event. It is always false when the
     * interrupt switch is off. An UP in the overview UI qualifies in the background-app state, or
     * when the overview state was reached by a DOWN that entered recents (state -2). Any other
     * event qualifies only in the overview UI with the gesture ending in RECENTS, and either the
     * background-app state or state -2 or 4.
     */
    private boolean isInHwSpringInterruptScene(MotionEvent ev) {
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return false;
        }
        final boolean isRecentOrTask = RecentsAnimUtils.isBackGroundAppState();
        final boolean overViewUI = HwSpringAnimationUtils.getInstance().isOverViewUi();
        if (ev.getAction() == MotionEvent.ACTION_UP && overViewUI) {
            final boolean isSingleOverView = RecentsAnimUtils.isOverviewState()
                    && flagFling == FLAG_HOME_RECENT_ENTER_RECENT;
            return isRecentOrTask || isSingleOverView;
        }
        final boolean isRecentsTarget = LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.RECENTS;
        return (isRecentOrTask || isRecentAnimatingMotionStatus(flagFling)) && isRecentsTarget && overViewUI;
    }

    private void endHomeSlideUpAnimation() {
        // Animates every home-to-recents view, and this view itself, back to scale 1 and zero
        // translation over 75 ms; this duration is not scaled by the animation-duration setting.
        // When that finishes, the enter-recents animator is ended, if it is still running.
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return;
        }
        List<View> views = getAnimatorViews(TYPE_TASKVIEWS_HOME_TO_RECENT);
        if (views == null || views.isEmpty()) {
            Logger.warn("The TaskView List is Empty or Null, Cannot speedUp each TaskView");
            return;
        }
        AnimatorSet speedUpAnim = new AnimatorSet();
        views.forEach(sp -> speedUpAnim.play(getSpeedUpAnim(sp)));
        speedUpAnim.play(getSpeedUpAnim(this));
        speedUpAnim.setDuration(75);
        speedUpAnim.setInterpolator(getActionDownInterpolator());
        speedUpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                final Animator enterRecentAnimator = HwSpringAnimationManager.getInstance().getEnterRecentAnimator();
                if (enterRecentAnimator != null && enterRecentAnimator.isRunning()) {
                    enterRecentAnimator.end();
                }
            }
        });
        speedUpAnim.start();
    }

    /**
     * Animates from the view's current values; the scale property is set through
     * LauncherAnimUtils.SCALE_PROPERTY rather than separate X and Y properties.
     */
    private Animator getSpeedUpAnim(View view) {
        final PropertyValuesHolder scaleXValuesH = PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY,
                view.getScaleX(), 1.0f);
        final PropertyValuesHolder transXValuesH = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                view.getTranslationX(), 0);
        final PropertyValuesHolder transYValuesH = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                view.getTranslationY(), 0);
        return LauncherAnimUtils.ofPropertyValuesHolder(view, scaleXValuesH, transXValuesH, transYValuesH);
    }

    /**
     * Runs on the DOWN that interrupts the home-to-recents animation. It records the down point,
     * enters state -2, speeds up the cards and snaps to the next page in a time scaled by the
     * animation-duration setting. Example: a scale of 0.5 gives (int) 37.5 = 37 ms. The speed-up
     * and not-finished marks are set last, and launchTaskOrGoToHome later checks the speed-up
     * mark.
     */
    private void handleFasterActionDown(final MotionEvent ev) {
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return;
        }
        mDownX = ev.getRawX();
        mDownY = ev.getRawY();
        flagFling = FLAG_HOME_RECENT_ENTER_RECENT;

        // Recents faster speedUp
        speedUpTaskView();
        // fractionProgress
        ValueAnimator progressAnimator = null;
        if (mLauncherTransitionController != null) {
            progressAnimator = mLauncherTransitionController.getAnimationPlayer();
        }
        HwSpringAnimationManager.getInstance().initSpeedUpFractionFunction(progressAnimator);
        int speedUpTime = (int) (SCALE_MILLIS * LauncherAnimUtils.getAnimDurationSettingScale());
        snapToPage(getNextPage(), speedUpTime, false);
        // speedUp has been called
        HwSpringAnimationManager.getInstance().setIsRecentSpeedUp(true);
        // record recent is running
        HwSpringAnimationManager.getInstance().setIsRecentFinish(false);
    }

    /**
     * Moves are ignored once the state is positive. Otherwise each move is fed to the velocity
     * tracker, so a later fling has velocity data. A move of at least 15 px, mostly horizontal,
     * switches to state 4, marks recents finished and settles on the destination page.
     */
    private void doDispatchMoveAction(final MotionEvent ev) {
        if (flagFling > 0) {
            return;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        final double distance = Math.sqrt(Math.abs(mDownX - ev.getRawX()) * Math.abs(mDownX - ev.getRawX())
                + Math.abs(mDownY - ev.getRawY()) * Math.abs(mDownY - ev.getRawY()));
        /*
         * Abandon this click event if the user is detected sliding
         */
        if (distance < THRESHOLD_DISTANCE) {
            Logger.info(TAG, "distance for click");
            return;
        }
        if (Math.abs(ev.getRawX() - mDownX) > Math.abs(ev.getRawY() - mDownY)) {
            flagFling = FLAG_HOME_RECENT_ANIMATING_RIGHT;
            HwSpringAnimationManager.getInstance().setIsRecentFinish(true);
            finishTaskView(FLAG_HOME_RECENT_ANIMATING_RIGHT, false);
        }
    }

    /**
     * Returns false, so the caller passes the UP to the base class, when the switch is off, the
     * finger slid at least 15 px, or a dismiss animation runs. For a tap, it either launches the
     * tapped card or goes home. The enter-recents animator is ended after the same scaled speed-up
     * time used on DOWN, if it is still running.
     */
    private boolean handleActionUp(MotionEvent ev) {
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return false;
        }
        mUpX = ev.getRawX();
        mUpY = ev.getRawY();
        final double distance = Math.sqrt(Math.abs(mDownX - mUpX) * Math.abs(mDownX - mUpX)
                + Math.abs(mDownY - mUpY) * Math.abs(mDownY - mUpY));
        if (distance >= THRESHOLD_DISTANCE
                || getTaskDissmissAniming()) {
            Logger.info(TAG, "Abandon this click event if the user is detected sliding");
            return false;
        }

        operateActionUpEndTarget(ev);

        long speedUpTime = (long) (SCALE_MILLIS * LauncherAnimUtils.getAnimDurationSettingScale());
        final Handler finishAnimHandler = Executors.MAIN_EXECUTOR.getHandler();
        finishAnimHandler.postDelayed(() -> {
            final Animator enterRecentAnimator = HwSpringAnimationManager.getInstance().getEnterRecentAnimator();
            if (enterRecentAnimator != null && enterRecentAnimator.isRunning()) {
                Logger.info("Recent speed up animation is finished");
                enterRecentAnimator.end();
            }
        }, speedUpTime);

        return true;
    }

    /**
     * The card under the finger is looked up now, while the event is current. If the launcher has
     * not resumed yet, the decision waits for its resume callback.
     */
    private void operateActionUpEndTarget(final MotionEvent ev) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        final boolean hasBeenResumed = launcher.hasBeenResumed();
        final TaskView currentTaskView = HwSpringAnimationUtils.getCurrentTaskView(ev);
        Logger.info(TAG, "HwSpringRecent Does Launcher hasBeenResumed: " + hasBeenResumed);
        if (hasBeenResumed) {
            launchTaskOrGoToHome(currentTaskView);
        } else {
            launcher.addOnResumeCallback(() -> launchTaskOrGoToHome(currentTaskView));
        }
    }

    /**
     * Re-checks the switch, the speed-up mark and the overview UI, because this may run later from
     * a resume callback when any of them may have changed. A hit card is launched on the main
     * executor; otherwise the overview blur closes, the launcher goes home and the touch state is
     * reset.
     */
    private void launchTaskOrGoToHome(final TaskView currentTaskView) {
        final boolean switchOpen = HwSpringAnimationManager.isRecentInterruptSwitchOn();
        final boolean speedUpStatus = HwSpringAnimationManager.getInstance().isRecentSpeedUp();
        final boolean overViewUI = HwSpringAnimationUtils.getInstance().isOverViewUi();
        if (!switchOpen || !speedUpStatus || !overViewUI) {
            return;
        }

        if (currentTaskView != null) {
            Logger.info(TAG, "HwSpringRecentInterrupt launchTask");
            Executors.MAIN_EXECUTOR.execute(() -> currentTaskView.launchTask(true));
        } else {
            Logger.info(TAG, "HwSpringRecentInterrupt GoToHome");
            final Launcher launcher = mActivityRef.get();
            if (launcher != null) {
                doBlurOutOverview();
                launcher.getStateManager().goToState(LauncherState.NORMAL);
            }
            ExitAppAnimationManager.getInstance().clearAbilityFormId();
            resetTouchState();
        }
    }

    /**
     * Builds a 75 ms animator from the current fullscreen progress to 0 and keeps it in
     * actionDownClipAnim, so resetTaskVies can end it early. Ending it also ends the enter-recents
     * animator. Nothing happens when there are no home-to-recents views.
     */
    private void speedUpTaskView() {
        List<View> views = getAnimatorViews(TYPE_TASKVIEWS_HOME_TO_RECENT);
        if (views == null || views.isEmpty()) {
            Logger.warn("The TaskView List is Empty or Null, Cannot speedUp each TaskView");
            return;
        }

        AnimatorSet speedUpAnim = new AnimatorSet();
        actionDownClipAnim = ValueAnimator.ofFloat(getFullscreenProgress(), 0);
        speedUpAnim.playTogether(actionDownClipAnim);
        speedUpAnim.setDuration(SCALE_MILLIS);
        speedUpAnim.setInterpolator(getActionDownInterpolator());
        speedUpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishRecentAnim();
            }
        });
        speedUpAnim.start();
    }

    /**
     * A slow sideways slide (quickFling false) settles on the destination page and ends the enter
     * animation. The quick path first resets all card visuals, and resetTaskVies then ends the
     * animation.
     */
    private void finishTaskView(int flag, boolean quickFling) {
        Logger.info(TAG, "finishTaskView FOR slide left right, flagFling " + flag);
        if (!quickFling) {
            // disapper and exit recent task, finish recent anim
            setCurrentPage(getDestinationPage());
            finishRecentAnim();
        } else {
            // use overview to home anim, reset taskViews status
            resetTaskVies();
        }
    }

    /**
     * Ending the running clip animator, or setting the progress to 0 directly, leaves the
     * fullscreen progress finished either way. The speed-up fraction function then returns 1 for
     * any input. Every animated view gets identity scale and translation; TaskViews also get full
     * alpha on the card, thumbnail and header and identity scale on the header icons, before the
     * enter animation is ended.
     */
    private void resetTaskVies() {
        if (actionDownClipAnim != null && actionDownClipAnim.isRunning()) {
            actionDownClipAnim.end();
        } else {
            setFullscreenProgress(0f);
        }
        HwSpringAnimationManager.getInstance().setSpeedUpFractionFunction(input -> 1.0f);
        List<View> views = getAnimatorViews(TYPE_TASKVIEWS_HOME_TO_RECENT);
        views.forEach(view -> {
            // reset scale and translataion
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);

            if (!(view instanceof TaskView)) {
                return;
            }
            // reset alpha for TaskView
            final TaskView taskView = (TaskView) view;
            taskView.setAlpha(1.0f);
            taskView.getThumbnail().setAlpha(1.0f);
            final TaskViewHeader viewHeader = taskView.getViewHeader();
            viewHeader.setAlpha(1.0f);

            // reset scale for TaskView iconView
            viewHeader.getIconViews().forEach(iconView -> {
                iconView.setScaleY(1.0f);
                iconView.setScaleX(1.0f);
            });
        });

        finishRecentAnim();
    }

    private void finishRecentAnim() {
        // Ending a running enter animator jumps it to its final state; an animator that is absent
        // or already stopped is left alone.
        final Animator enterRecentAnimator = HwSpringAnimationManager.getInstance().getEnterRecentAnimator();
        if (enterRecentAnimator != null && enterRecentAnimator.isRunning()) {
            enterRecentAnimator.end();
        }
    }
}
