/*
 * Takes the touch events of a navigation-bar swipe made while the launcher is up, moves the
 * launcher toward the overview (recents) state, and settles the final state when the finger lifts.
 * onMotionEvent is the entry point: it feeds each event to the EnterOverviewStateDetector and the
 * velocity tracker. It then routes the event to backHome while the hiboard is showing, and to
 * mEventReceiver otherwise. That receiver is either the drag layer's dispatchTouchEvent or
 * doTouchEvent, which runs preAccept and then doAccept. Nothing is forwarded through doTouchEvent
 * until a move leaves the hot area; after that, a synthetic down and the later events reach the
 * drag layer. Up or cancel ends the gesture: mHasInvalidated latches, and onMotionEvent ignores
 * every later event for this instance.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.animation.AnimatorSet;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.thirdhome.OverviewCallbacks;
import com.huawei.android.launcher.quickstep.util.EnterOverviewStateDetector;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.uioverrides.OverviewState;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Input consumer that forwards gesture events to the launcher drag layer and tracks
 * whether the gesture should enter overview.
 */
public class OverviewInputConsumer<T extends BaseDraggingActivity>
        implements InputConsumer, EnterOverviewStateDetector.OnEnterOverviewListener {
    private static final String TAG = "OverviewInputConsumer ";
    // When true, events are dispatched directly to the drag layer; otherwise they are
    // proxied through doTouchEvent.
    private final boolean mStartingInActivityBounds;
    // Only non null, if {@link #mStartingInActivityBounds} is false and hence this input consumer
    // is also reponsible for proxying all the events over to overview.
    private final Consumer<MotionEvent> mOnActionFinishEvent;
    /**
     * Screen position of the drag layer. It is subtracted from event coordinates before dispatch
     * and added back afterwards, so the drag layer sees its own coordinates. It is filled in the
     * constructor only on the proxy path, and refreshed when tracking starts.
     */
    private final int[] mLocationOnScreen = new int[2];
    /**
     * Both constructors set this to true, and it is final, so the early return on it in
     * onMotionEvent does not trigger with the constructors shown.
     */
    private final boolean mProxyTouch;
    /**
     * Returns whether the event was handled; onMotionEvent pilfers pointers only when this is true
     * and tracking has started.
     */
    private final Predicate<MotionEvent> mEventReceiver;
    private final PointF mDownPos = new PointF();
    /**
     * Scaled touch slop in pixels from the drag layer's context; passed to
     * isMoveOutHotAreaForQuick to decide when tracking starts.
     */
    private final int mTouchSlop;

    /**
     * Held weakly so this consumer does not keep the drag layer alive; sendEvent and the tracking
     * start check it for null before use.
     */
    private final WeakReference<BaseDragLayer> mTargetRef;
    private final InputMonitorCompat mInputMonitor;
    /**
     * Receives every accepted event and reports back through onEnterOverviewChanged, which writes
     * mGotoOverState.
     */
    private EnterOverviewStateDetector mDetector;
    /**
     * False at each down and set only in preAcceptWhenHasNotTrackingStarted; until it is true,
     * doAccept forwards nothing.
     */
    private boolean mHasTrackingStarted = false;
    private boolean mIsTargetHandledTouch; // 表示BaseDragLayer对本次的手势滑动事件处理结果
    private boolean mHasInvalidated = false; // mHasInvalidated 置true后,onMotionEvent不再处理后续事件

    /**
     * Milliseconds that must pass after the down before a move may try to hide the hiboard.
     */
    private static final long HIBOARD_HIDE_DELAY_TIME = 50L;
    private boolean mGotoOverState = false;
    /**
     * Obtained once in the constructor, recycled and set to null at gesture end; every user checks
     * it for null first.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Launcher state captured at the down; at up it tells whether the swipe began outside the
     * normal home states.
     */
    private LauncherState mLastLauncherState = null;
    /**
     * Latches true once the hiboard is seen, so the rest of the gesture stays on the backHome path
     * even if the hiboard hides.
     */
    private boolean mIsHiBoardShow = false;
    private long mDownTime = 0L;
    private boolean mHasDoneHide = false;
    private boolean mHasHidedHiboard = false;
    /**
     * Counts hide attempts; once it passes five, hiding is treated as done without calling the
     * launcher again.
     */
    private int mTryHidePnCount = 0;
    /**
     * Makes the switch to overview in handleBackHomeEventMove happen at most once per gesture;
     * cleared at down and at up.
     */
    private boolean mNeedShowTask = false;
    /**
     * Set when both recents and home are disabled at the down; onMotionEvent then drops every
     * later event.
     */
    private boolean mNeedRejectAccept = false;
    /**
     * Blur drawable created on first use and reused by later calls of doAnimatorToRecent.
     */
    private Drawable mBlurDrawable;
    /**
     * Optional floating views closed at gesture end; the list is cleared afterwards, so a later
     * close does nothing.
     */
    private List<AbstractFloatingView> mAbsFloatingViewList;

    public OverviewInputConsumer(T activity, InputMonitorCompat inputMonitor,
            boolean startingInActivityBounds) {
        // No floating views to close at gesture end.
        this(activity, inputMonitor, startingInActivityBounds, null);
    }

    public OverviewInputConsumer(T activity, InputMonitorCompat inputMonitor,
            boolean startingInActivityBounds, List<AbstractFloatingView> absFloatingViewList) {
        mInputMonitor = inputMonitor;
        mStartingInActivityBounds = startingInActivityBounds;
        // The activity must already have a drag layer: it is dereferenced below without a null
        // check.
        mTargetRef = new WeakReference<>(activity.getDragLayer());
        BaseDragLayer dragLayer = mTargetRef.get();

        // The choice here fixes routing for the whole gesture. Inside activity bounds, events go
        // straight to the drag layer. Otherwise they go through doTouchEvent, and up or cancel in
        // backHome also calls finishProxyEvent.
        if (startingInActivityBounds) {
            mOnActionFinishEvent = null;
            mEventReceiver = dragLayer::dispatchTouchEvent;
        } else {
            mOnActionFinishEvent = dragLayer::finishProxyEvent;
            mEventReceiver = this::doTouchEvent;
            dragLayer.getLocationOnScreen(mLocationOnScreen);
        }
        mProxyTouch = true;
        mTouchSlop = ViewConfiguration.get(dragLayer.getContext()).getScaledTouchSlop();

        // The detector gets this instance both as a constructor argument and through setListener.
        mDetector = new EnterOverviewStateDetector(activity, this);
        mDetector.setListener(this);
        mVelocityTracker = VelocityTracker.obtain();
        mAbsFloatingViewList = absFloatingViewList;
    }

    /**
     * 在Launcher已打开、又上拉导航栏的情况下，判断是否需要启动Launcher
     *
     * @return 是否需要启动home界面
     */
    private boolean isNeedStartHomeActivity() {
        // Once true, this stays true, so later events skip the launcher lookup.
        if (mIsHiBoardShow) {
            return true;
        }
        Launcher activity = Launcher.getLauncher();
        if (activity == null) {
            Logger.warn(TAG, " launcher null, Can't close the searchView");
            return false;
        }
        // 兼容hiboard状态
        if (activity.isHiboardShowing()) {
            mIsHiBoardShow = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 负一屏显示时处理上滑的MOVE事件：隐藏负一屏并在需要时进入overview
     */
    private void handleBackHomeEventMove(MotionEvent eventMove, Launcher launcher) {
        long timeNow = eventMove.getEventTime();
        long timeDelta = timeNow - mDownTime;
        // All of these must hold: hiding is not yet done; the swipe began in the swipe region and
        // has moved more than 100 px vertically; more than 50 ms have passed since the down. Home
        // must also not be MDM-disabled, unless the detector already allows overview. Example:
        // down at t=1000 ms and a move at t=1040 gives 40 ms, which is not above 50, so nothing
        // happens yet.
        if (!mHasDoneHide && shouldGotoOverState(eventMove) && timeDelta > HIBOARD_HIDE_DELAY_TIME
                && (!MdmManager.getInstance().isHomeDisabled()
                        || MdmManager.getInstance().isHomeDisabled() && mGotoOverState)) {
            // Short-circuit order matters: hideHiboardIfNecessary is called only while hiding is
            // neither done nor forced. With six failed calls the count reaches 6, so the seventh
            // qualifying move counts as hidden without a call.
            mHasHidedHiboard = mHasHidedHiboard || mTryHidePnCount > 5
                    || launcher.hideHiboardIfNecessary(200, "closeSearchView");
            mTryHidePnCount++;
            mHasDoneHide = mHasHidedHiboard;

            // Sent on every qualifying move until hiding succeeds, not just once.
            ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");

        }

        // 只有通过限速区上拉到overview状态，才需要启动last task
        if (mHasDoneHide && !mNeedShowTask && mGotoOverState
                && !MdmManager.getInstance().isRecentDisabled()) {
            boolean isFreeScroll = true;
            RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView != null) {
                // No task is marked as running, and the view jumps to its last page with any
                // scroll animation stopped before the state change.
                recentsView.setRunningTaskId(-1);
                recentsView.setCurrentPage(recentsView.getChildCount() - 1);
                recentsView.abortScrollerAnim();
                recentsView.setEnableFreeScroll(isFreeScroll);
                recentsView.resetRecentsTransAndScale();
            }

            // 切换到overview状态
            final LauncherState toState = LauncherState.OVERVIEW;
            ((OverviewState) toState).setFromNegativeScreen(true);
            launcher.getStateManager().goToState(toState);
            Logger.info(TAG, "handleBackHomeEventMove backHome and go to overView");

            // 进入overview时播放模糊动画
            if (recentsView != null && toState.isOverviewUi()) {
                if (UnifiedBlurUtils.isSupportOverViewBlur()) {
                    doAnimatorToRecent(launcher);
                } else if (UnifiedBlurUtils.isSupportRecentBlur()) {
                    UnifiedBlurAnimationHelper.startRtBlurAnim(0.6f, 300L);
                    UnifiedBlurAnimationHelper.startRtScaleAnim(0.8f, 300L);
                } else {
                    int duration = 200;
                    recentsView.doBlurAnim(false, false, null, duration);
                }
            }

            mNeedShowTask = true;
        }
    }

    private boolean shouldGotoOverState(MotionEvent eventMove) {
        // The vertical distance is taken as an absolute value, so either direction counts.
        // Example: down at y=2300 and a move at y=2150 gives 150, which is above 100.
        return TouchInteractionService.isInSwipeTouchRegion((int) mDownPos.x, (int) mDownPos.y)
                && Math.abs(eventMove.getY() - mDownPos.y) > 100;
    }

    // 上拉的时候执行开启blur动画，保证recentsview有响应的blur效果
    private void doAnimatorToRecent(Launcher activity) {
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            if (mBlurDrawable == null) {
                Logger.warn(TAG, "setDrawableForBlur");
                // create drawable, this may take some time
                mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.BIG, false, false);
            }
            AnimatorSet recentSet = LauncherAnimUtils.createAnimatorSet();
            // The drawable is set as the drag layer background before the animator set starts.
            activity.getDragLayer().setBackground(mBlurDrawable);
            UnifiedBlurAnimationHelper.createAppOverviewAnimator(recentSet, true, 200L);
            recentSet.start();
        }
    }

    /**
     * Handles the whole gesture while the hiboard is showing; events on this path never reach
     * mEventReceiver or doTouchEvent.
     */
    private void backHome(MotionEvent eventMove) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "backHome launcher null, Can't close the searchView");
            return;
        }
        switch (eventMove.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The tip shows when either recents or home is disabled, but unlike preAccept the
                // gesture is not rejected here.
                if (MdmManager.getInstance().isRecentDisabled()
                        || MdmManager.getInstance().isHomeDisabled()) {
                    MdmManager.showNavDisabledTip();
                }
                mDownPos.set(eventMove.getX(), eventMove.getY());
                mDownTime = eventMove.getEventTime();
                // Down resets all per-gesture hiboard, overview and tracking flags so nothing
                // carries over from an earlier gesture.
                resetHideSearchState();
                mGotoOverState = false;
                mNeedShowTask = false;
                mHasTrackingStarted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mOnActionFinishEvent != null) {
                    this.mOnActionFinishEvent.accept(eventMove);
                }

                resetHideSearchState();
                mNeedShowTask = false;
                // Must run before recycleVelocity, which nulls the tracker; exitOverViewByVelocity
                // returns early on a null tracker.
                exitOverViewByVelocity();
                recycleVelocity();
                break;
            case MotionEvent.ACTION_MOVE:
                handleBackHomeEventMove(eventMove, launcher);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMotionEvent(MotionEvent eventMove) {
        // Logs the current hiboard state too, or null when no launcher exists.
        TouchMonitor.dumpTouchEvent(eventMove, TAG, "onMotionEvent", "proxy=" + mProxyTouch,
                "reject=" + mNeedRejectAccept, "invalid=" + mHasInvalidated,
                "preHiBoard=" + mIsHiBoardShow, "curHiBoard=" + Optional.ofNullable(
                        Launcher.getLauncher()).map(Launcher::isHiboardShowing).orElse(null));
        if (!mProxyTouch) {
            return;
        }
        if (mNeedRejectAccept) {
            return;
        }
        if (mHasInvalidated) {
            return;
        }
        // The detector sees the event before routing, so mGotoOverState is current when the
        // hiboard path or doAccept reads it.
        mDetector.detectToOverview(eventMove);
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(eventMove);
        }

        if (isNeedStartHomeActivity()) { // 兼容hibord
            backHome(eventMove);
            return;
        }
        int edgeFlags = eventMove.getEdgeFlags();

        // 不是在activity范围内开始的手势，添加禁用长按的标志位(0x100)
        if (!mStartingInActivityBounds) {
            // The original edge flags are restored after dispatch, so the caller's event is left
            // as it was.
            eventMove.setEdgeFlags(edgeFlags | 0x100);
        }

        // 通过事件传递到touchcontroller进行overview的变换
        // onMotionEvent()->mEventReceiver.test()->doTouchEvent()
        if (mStartingInActivityBounds) {
            // Offset out and back around the receiver call, so the event's coordinates are
            // unchanged afterwards.
            eventMove.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);
        }
        final boolean result = mEventReceiver.test(eventMove);
        if (mStartingInActivityBounds) {
            eventMove.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        }
        eventMove.setEdgeFlags(edgeFlags);
        // On the direct path doAccept never runs, so the velocity tracker is recycled here at up
        // or cancel.
        if (mStartingInActivityBounds && (eventMove.getActionMasked() == MotionEvent.ACTION_UP
                || eventMove.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            recycleVelocity();
        }
        // Runs at most once per consumer because mIsTargetHandledTouch latches. After that,
        // allowInterceptByParent returns false.
        if (!mIsTargetHandledTouch && result && mHasTrackingStarted) {
            // handling touch
            Logger.info(TAG, "tracking started");
            mIsTargetHandledTouch = true;
            if (!mStartingInActivityBounds) {
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    OverviewCallbacks.get(launcher).closeAllWindows();
                }
                // Closing system windows is posted to the thread pool rather than done on the
                // calling thread.
                ThreadPoolManager.executeRunnable(() -> ActivityManagerWrapper.getInstance()
                        .closeSystemWindows("recentapps"),
                        "OverviewInputConsumer.onMotionEvent");
            }
            // 拦截后续指针事件，其他窗口不再接收
            if (mInputMonitor != null) {
                // Takes the remaining pointer stream away from other windows once the drag layer
                // is handling the swipe.
                mInputMonitor.pilferPointers();
            }
        }
    }

    private boolean doTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // preAccept runs first so that when a move starts tracking, doAccept forwards that same
        // move right after the synthetic down.
        preAccept(action, event);
        doAccept(action, event);
        // Always true, so the pilfer check in onMotionEvent depends only on tracking having
        // started.
        return true;
    }

    private void preAccept(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Clears any gesture end target left from an earlier gesture.
            LauncherAnimUtils.setGestureEndTarget(null);

            if (MdmManager.getInstance().isRecentDisabled()
                    && MdmManager.getInstance().isHomeDisabled()) { // 最近任务和返回首页都被禁用时拒绝本次手势
                MdmManager.showNavDisabledTip();
                // Rejecting at the down makes onMotionEvent drop every later event of this
                // gesture, so doAccept never runs for it.
                mNeedRejectAccept = true;
                recycleVelocity();
                return;
            }

            // Marks the home gesture animation as running; doAccept clears it at up or cancel.
            RecentsAnimUtils.setIsHomeGestureAnimDoing(true);
            mHasTrackingStarted = false;
            mDownPos.set(event.getX(), event.getY());
            mGotoOverState = false;
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                mLastLauncherState = launcher.getStateManager().getState();
            }
            if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
                RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
                recentsView.setRunningTaskId(-1);
                recentsView.resetRecentsTransAndScale();
                // A swipe that starts while the home overview state is shown first returns the
                // launcher to NORMAL.
                if ((RecentsAnimUtils.isHomeOverviewState())) {
                    launcher.getStateManager().goToState(LauncherState.NORMAL);
                }
            }
        } else if (!mHasTrackingStarted) {
            // Before tracking starts, moves decide whether to start it; after that, nothing more
            // is checked here.
            preAcceptWhenHasNotTrackingStarted(action, event);
        } else {
            Logger.dbg(TAG, "mTrackingStarted is true");
        }
    }

    private void preAcceptWhenHasNotTrackingStarted(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float displacement = event.getY() - mDownPos.y;
                // Uses the down-to-current offset on both axes, measured against the touch slop.
                boolean isMoveOutHotArea = RecentsAnimUtils.isMoveOutHotAreaForQuick(
                        event.getX() - mDownPos.x, displacement, mTouchSlop);

                if (isMoveOutHotArea) {
                    mHasTrackingStarted = true;
                    BaseDragLayer target = mTargetRef.get();
                    if (target != null) {
                        // Refreshes the screen position so sendEvent offsets by where the drag
                        // layer is now.
                        target.getLocationOnScreen(mLocationOnScreen);
                    }
                    // 开始跟踪时先补发一个down事件
                    MotionEvent cloneEvent = MotionEvent.obtain(event);
                    cloneEvent.setAction(MotionEvent.ACTION_DOWN);
                    sendEvent(cloneEvent);
                    cloneEvent.recycle();
                    TouchInterationManager.getGestureReporter().setIsReachedThreshold(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger before tracking starts drops handling of the rest of the
                // gesture.
                mHasInvalidated = true;
                break;
            default:
                break;
        }
    }

    private void doAccept(int action, MotionEvent event) {
        // Only events from the tracking start onward reach the drag layer.
        if (mHasTrackingStarted) {
            sendEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Latching this makes onMotionEvent ignore anything after the up or cancel.
            mHasInvalidated = true;
            mNeedRejectAccept = false;
            RecentsAnimUtils.setIsHomeGestureAnimDoing(false);
            // True when the state captured at the down was known and was neither NORMAL nor
            // NORMAL_SCALE.
            boolean isBackHomeFromOverView = mLastLauncherState != null
                    && mLastLauncherState != LauncherState.NORMAL
                    && mLastLauncherState != LauncherState.NORMAL_SCALE;
            if (mVelocityTracker != null) {
                // A unit of 1000 gives velocities in pixels per second.
                final int flag = 1000;
                mVelocityTracker.computeCurrentVelocity(flag);
                final float velocityX = mVelocityTracker.getXVelocity();
                final float velocityY = mVelocityTracker.getYVelocity();
                TouchInterationManager.getGestureReporter().setGestureUpSpeed(velocityX,
                        velocityY);
            }
            // 退出上一个app之后返回recent，然后从recent返回home，不需要滑动速度判断
            if (RecentsAnimUtils.isBackGroundAppState()
                    || (RecentsAnimUtils.isOverviewState() && isBackHomeFromOverView
                            && mHasTrackingStarted)) {
                // Posted to the main executor rather than run inline.
                Executors.MAIN_EXECUTOR.execute(() ->
                        Launcher.getLauncher().getStateManager().goToState(LauncherState.NORMAL));
            } else {
                exitOverViewByVelocity();
            }

            // Reporting reads mGotoOverState before anything else runs; the tracker is recycled
            // last so the earlier velocity reads still have it.
            reportData();
            closeFloatingView();
            recycleVelocity();
        }
    }

    // 关闭传入的悬浮视图并清空列表
    private void closeFloatingView() {
        // Each non-null view gets close(true).
        if (!CollectionUtil.isListEmpty(mAbsFloatingViewList)) {
            for (AbstractFloatingView view : mAbsFloatingViewList) {
                if (null != view) {
                    view.close(true);
                }
            }
            mAbsFloatingViewList.clear();
        }
    }

    private void reportData() {
        // The report sent depends on whether the detector allowed overview for this gesture.
        if (mGotoOverState) {
            TouchInterationManager.getGestureReporter().setIsToRecents(true);
            LauncherReporterUtils.reportGestureInterval(Launcher.getLauncher(),
                    GestureEndTarget.RECENTS, null, null, 0);
            LauncherReporter.reportData(Launcher.getLauncher(), 853,
                    "{\"SUCCESS\":\"%s\", \"PACKAGENAME\":\"%s\"}", "true", "");
        } else {
            LauncherReporter.reportData(Launcher.getLauncher(), 852,
                    "{\"SUCCESS\":\"%s\", \"PACKAGENAME\":\"%s\"}", "true", "");
        }
    }

    /**
     * Changes the event in place for dispatch and restores its edge flags and location afterwards.
     * If the drag layer is gone, the event is dropped; a false return from dispatch is only
     * logged.
     */
    private void sendEvent(MotionEvent event) {
        int edgeFlags = event.getEdgeFlags();
        event.setEdgeFlags(edgeFlags | 0x100);
        event.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);

        BaseDragLayer target = mTargetRef.get();
        if (target != null && !target.dispatchTouchEvent(event)) {

            Logger.info(TAG,
                    "sendEvent false!,target = " + target + ",mActivity = "
                            + Launcher.getLauncher());
        }
        event.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        event.setEdgeFlags(edgeFlags);
    }

    private void exitOverViewByVelocity() {
        // Acts only while in overview with a live tracker, launcher and workspace; otherwise the
        // launcher state is left unchanged.
        if (mVelocityTracker == null || !RecentsAnimUtils.isOverviewState()) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.getWorkspace() == null) {
            return;
        }

        final int velocity = 1000;
        mVelocityTracker.computeCurrentVelocity(velocity);
        float xVelocity = mVelocityTracker.getXVelocity();
        float yVelocity = mVelocityTracker.getYVelocity();
        // The squared speed is compared with the same function applied to 3000 px/s on each axis,
        // which avoids square roots.
        float velocitySquare = DataProcessUtil.squaredHypot(Math.abs(xVelocity), Math.abs(yVelocity));
        float thresholdSquare = DataProcessUtil.squaredHypot(3000.0f, 3000.0f);

        if (velocitySquare > thresholdSquare) {
            // mGotoOverState is cleared first, so isGoToOverviewState reports false after the
            // forced return to NORMAL.
            onEnterOverviewChanged(false);
            launcher.getStateManager().goToState(LauncherState.NORMAL);
            launcher.getWorkspace().moveToDefaultScreen(true);
        }
    }

    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            // Nulling after recycle makes later calls no-ops and makes every velocity user skip
            // its work.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

    }

    private void resetHideSearchState() {
        mHasDoneHide = false;
        mHasHidedHiboard = false;
        mTryHidePnCount = 0;
    }

    @Override
    public boolean allowInterceptByParent() {
        // The parent may take the gesture until the drag layer has started handling it.
        return !mIsTargetHandledTouch;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isGoToOverviewState() {
        return mGotoOverState;
    }

    @Override
    public void onEnterOverviewChanged(boolean canEnterOverviewState) {
        // Called by the detector and by exitOverViewByVelocity; the value is read by the hiboard
        // path, by reportData and by isGoToOverviewState.
        mGotoOverState = canEnterOverviewState;
    }
}
