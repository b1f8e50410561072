/*
 * On low-performance devices, orders the animations of an app returning to recents. Animators
 * added through addAnimationTask are batched and played together with one interpolator and a 250
 * ms duration. Two runnables, a center stage task and an action-up task, are polled every 10 ms by
 * a handler on the offload looper. The center task runs once mIsAppToCenterAnimationRunning is
 * true; the action-up task waits until that flag is false, then runs and is cleared. All state
 * lives in the single INSTANCE, and the handler exists only if low-performance animation was
 * needed at construction.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 针对低端机返回最近任务的场景，调度动画之间的关系
 */
public class LowPerfAnimationContainer {
    private static final String TAG = "LowPerfAnimationContainer ";

    private static final LooperExecutor MAIN_THREAD_EXECUTOR = Executors.MAIN_EXECUTOR;

    private static final int MSG_ANIMATION_RECENT_VIEW_TO_CENTER = 0x01;

    private static final int MSG_ANIMATION_RECENT_VIEW_TO_RIGHT = 0x02;

    private static final LowPerfAnimationContainer INSTANCE = new LowPerfAnimationContainer();

    /**
     * Animators waiting to be batched; the list is emptied when a batch starts, when the show
     * animation finishes, or on clear.
     */
    private final List<Animator> mAnimators = new ArrayList<>(2);

    /**
     * Set when a center stage animator is added, and reset by finishShowRecentViewAnimation and
     * the clear methods; it lets the center task run and holds back the action-up task.
     */
    private final AtomicBoolean mIsAppToCenterAnimationRunning = new AtomicBoolean(false);

    /**
     * Holds at most one pending center stage task; a second add is ignored while one is set, and a
     * null value stops its polling.
     */
    private final AtomicReference<Runnable> mStartOrHideRecentAsyncTask = new AtomicReference<>(null);

    private AtomicReference<Runnable> mDoActionUpAsyncTask = new AtomicReference<>(null);

    /**
     * Loaded from friction25 on first use and shared by both animator sets.
     */
    private Interpolator mInterpolator = null;

    private boolean mIsClearSnapShotInterrupt = false;

    /**
     * Set on the offload thread just before the action-up task is run, and reset only by
     * clearAllAnimationOfRecentView.
     */
    private boolean mIsAppToRecentAnimationDone = false;

    /**
     * Stays null unless needLowPerfAnimation returned true when INSTANCE was built, since the
     * constructor runs only once.
     */
    private Handler mAnimationHandler;

    private LowPerfAnimationContainer() {
        if (LowPerfAnimationHelper.needLowPerfAnimation()) {
            mAnimationHandler = new LowPerformanceLiteAnimationHandler(
                    Executors.OFFLOAD_EXECUTOR.getLooper());
        }
    }

    /**
     * APP回最近任务的时候，添加相关的动画
     * @param context 上下文
     * @param animation 动画
     * @param isAppToCenterStage 是否是App to 最近任务第一阶段：居中动画显示
     */
    public void addAnimationTask(Context context, Animator animation, boolean isAppToCenterStage) {
        // A null context or animation is logged and dropped, leaving the batch and the flag
        // unchanged.
        if (context == null || animation == null) {
            Logger.err(TAG, "context or animation is invalid");
            return;
        }
        Logger.info(TAG, "addAnimationTask fromAppToCenter " + isAppToCenterStage
                + ", count " + (mAnimators.size() + 1));
        mAnimators.add(animation);
        // The flag is set before the batch check, so a waiting center task may run even while this
        // animator still waits for a partner.
        if (isAppToCenterStage) {
            mIsAppToCenterAnimationRunning.set(true);
        }

        if (isNeedStartRecentViewAnimationTogether()) {
            Logger.info(TAG, "start recent view animation together");
            final AnimatorSet animationSet = new AnimatorSet();
            // playTogether reads the list at the call, so clearing mAnimators right after leaves
            // the set intact; the set's interpolator and 250 ms duration override those of each
            // child.
            animationSet.playTogether(mAnimators);
            if (mInterpolator == null) {
                mInterpolator = AnimationUtils.loadInterpolator(context, com.huawei.android.launcher.R.interpolator.friction25);
            }
            animationSet.setInterpolator(mInterpolator);
            animationSet.setDuration(250L);
            mAnimators.clear();
            // 延迟启动，预留一个时间窗
            MAIN_THREAD_EXECUTOR.getHandler().postDelayed(animationSet::start, 50);
        }
    }

    /**
     * Decides when the batch is complete. With no launcher or recents view it waits; with an empty
     * recents view one animator is enough; otherwise it starts at exactly two. For example, with
     * task views present, the first animator waits and the second starts both.
     */
    private boolean isNeedStartRecentViewAnimationTogether() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        final RecentsView recentsView = launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            return false;
        }
        if (recentsView.getChildCount() == 0 && mAnimators.size() == 1) {
            return true;
        }
        if (mAnimators.size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * 添加App回最近任务，第一阶段居中动画执行完成后，需要执行的异步任务，即展示最近任务
     * @param startOrHideRecentTask the first phase task
     */
    public void addStartOrHideRecentAsyncTask(Runnable startOrHideRecentTask) {
        if (startOrHideRecentTask == null) {
            Logger.err(TAG, "startOrHideRecentTask is null");
            return;
        }

        // A second task is ignored while the first is pending, so the first caller wins until the
        // reference is cleared.
        if (mStartOrHideRecentAsyncTask.get() != null) {
            Logger.verbose(TAG, "addStartOrHideRecentAsyncTask exist");
            return;
        }

        Logger.info(TAG, "addStartOrHideRecentAsyncTask success");
        // Without the handler the task is neither stored nor scheduled.
        if (mAnimationHandler != null) {
            mStartOrHideRecentAsyncTask.compareAndSet(null, startOrHideRecentTask);

            Message msg = Message.obtain();
            msg.what = MSG_ANIMATION_RECENT_VIEW_TO_CENTER;
            // Starts the offload-thread polling, which runs the task once the center animation
            // flag is true.
            mAnimationHandler.sendMessage(msg);
        }
    }

    /**
     * 清除所有相关的UI动画逻辑和异步任务
     */
    public void clearAllAnimationOfRecentView() {
        // Drops both tasks, their queued messages, the flag, the batch and the done state; polling
        // also stops, because a cleared reference prevents a resend. Without a handler only the
        // log runs.
        Logger.info(TAG, "clearAllAnimationOfRecentView");
        if (mAnimationHandler != null) {
            mStartOrHideRecentAsyncTask.set(null);
            mDoActionUpAsyncTask.set(null);

            mAnimationHandler.removeMessages(MSG_ANIMATION_RECENT_VIEW_TO_CENTER);
            mAnimationHandler.removeMessages(MSG_ANIMATION_RECENT_VIEW_TO_RIGHT);
            mIsAppToCenterAnimationRunning.set(false);
            mAnimators.clear();
            mIsAppToRecentAnimationDone = false;
        }
    }

    /**
     * 当已经确定要启动新的最近任务，需要清除已有的异步任务
     */
    void clearAnimationBeforeStartNewRecentViewAnimation() {
        // Drops only the action-up task and its message and resets the flag; the center task and
        // batched animators stay.
        Logger.info(TAG, "clearAnimationBeforeStartNewRecentViewAnimation");
        if (mAnimationHandler != null) {
            mDoActionUpAsyncTask.set(null);

            mAnimationHandler.removeMessages(MSG_ANIMATION_RECENT_VIEW_TO_RIGHT);
            mIsAppToCenterAnimationRunning.set(false);
        }
    }

    /**
     * 当新的最近任务显示动画完成
     */
    void finishShowRecentViewAnimation() {
        // Resetting the flag releases a waiting action-up task at its next 10 ms poll.
        Logger.info(TAG, "finishShowRecentViewAnimation");
        mIsAppToCenterAnimationRunning.set(false);
        mAnimators.clear();
    }

    /**
     * 添加App回最近任务，手指抬起时执行过渡动画到预览界面后，需要执行的异步任务
     * @param actionUpFlowTask the last phase task
     */
    public void addActionUpAsyncTask(Runnable actionUpFlowTask) {
        // Mirrors addStartOrHideRecentAsyncTask for the action-up task, which is polled under
        // MSG_ANIMATION_RECENT_VIEW_TO_RIGHT.
        if (actionUpFlowTask == null) {
            Logger.err(TAG, "actionUpFlowTask is null");
            return;
        }

        if (mDoActionUpAsyncTask.get() != null) {
            Logger.verbose(TAG, "addActionUpAsyncTask exist");
            return;
        }

        Logger.info(TAG, "addDoActionUpAsyncTask success");
        if (mAnimationHandler != null) {
            mDoActionUpAsyncTask.compareAndSet(null, actionUpFlowTask);

            Message msg = Message.obtain();
            msg.what = MSG_ANIMATION_RECENT_VIEW_TO_RIGHT;
            mAnimationHandler.sendMessage(msg);
        }
    }

    /**
     * Plays the snapshot-to-app animator at once, together with the keyguard alpha animator when
     * one is given, using the shared interpolator and 250 ms; unlike addAnimationTask, there is no
     * batching or delay.
     */
    void postAnimationTogether(Context context, Animator keyguardAlphaAnimator,
            Animator needToAppAnimator) {
        if (needToAppAnimator == null) {
            Logger.err(TAG, "snapshot to app animation is null");
            return;
        }
        AnimatorSet set = new AnimatorSet();
        if (mInterpolator == null) {
            mInterpolator = AnimationUtils.loadInterpolator(context, com.huawei.android.launcher.R.interpolator.friction25);
        }
        set.setInterpolator(mInterpolator);
        set.setDuration(250L);

        List<Animator> postAnimaionList = new ArrayList<>(2);
        postAnimaionList.add(needToAppAnimator);
        if (keyguardAlphaAnimator != null) {
            postAnimaionList.add(keyguardAlphaAnimator);
        }
        set.playTogether(postAnimaionList);
        set.start();
    }

    /**
     * 单例模式，获取本类实例
     *
     * @return LowPerfAnimationContainer
     */
    public static LowPerfAnimationContainer getInstance() {
        return INSTANCE;
    }

    public boolean isAppToRecentAnimationDone() {
        return mIsAppToRecentAnimationDone;
    }

    boolean isClearSnapshotActionInterrupt() {
        return mIsClearSnapShotInterrupt;
    }

    void setClearSnapshotActionInterrupt(boolean isClearSnapshotActionInterrupt) {
        this.mIsClearSnapShotInterrupt = isClearSnapshotActionInterrupt;
    }

    /**
     * Runs on the offload looper and turns each message into a check of the center animation flag,
     * then either runs the matching task or polls again.
     */
    class LowPerformanceLiteAnimationHandler extends Handler {
        LowPerformanceLiteAnimationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANIMATION_RECENT_VIEW_TO_CENTER:
                    processDrawRecentViewToCenter();
                    break;
                case MSG_ANIMATION_RECENT_VIEW_TO_RIGHT:
                    processDrawRecentViewToRight();
                    break;
                default:
                    Logger.info(TAG, "not support msg " + msg.what);
                    break;
            }
        }

        private void processDrawRecentViewToCenter() {
            if (mIsAppToCenterAnimationRunning.get()) {
                Logger.info(TAG, "processDrawRecentViewToCenter");
                // The center task runs without its reference being cleared, so further center
                // tasks stay rejected until a clear.
                doTaskOnMainThread(mStartOrHideRecentAsyncTask, false);
            } else {
                Logger.verbose(TAG, "MSG_ANIMATION_RECENT_VIEW_TO_CENTER");
                // Not running yet, so it checks again in 10 ms while the task is still set.
                resendMessageForWait(MSG_ANIMATION_RECENT_VIEW_TO_CENTER,
                        mStartOrHideRecentAsyncTask);
            }
        }

        private void processDrawRecentViewToRight() {
            if (mIsAppToCenterAnimationRunning.get()) {
                Logger.verbose(TAG, "MSG_ANIMATION_RECENT_VIEW_TO_RIGHT");
                resendMessageForWait(MSG_ANIMATION_RECENT_VIEW_TO_RIGHT, mDoActionUpAsyncTask);
            } else {
                Logger.info(TAG, "processDrawRecentViewToRight");
                // The flag is false, so the done state is set, the start task is dropped, and the
                // action-up task runs once and is cleared.
                mIsAppToRecentAnimationDone = true;
                clearStartOrHideRecentTask();
                doTaskOnMainThread(mDoActionUpAsyncTask, true);
            }
        }

        /**
         * Re-posts the same message after 10 ms only while the task reference is non-null; once it
         * is cleared, polling ends.
         */
        private void resendMessageForWait(final int what,
                final AtomicReference<Runnable> taskRef) {
            Message msg = Message.obtain();
            msg.what = what;
            // 只有对应的任务不为空的时候，才进行等待
            if (taskRef.get() != null) {
                sendMessageDelayed(msg, 10L);
            }
        }

        /**
         * Reads the task before optionally clearing the reference, so a task cleared here still
         * runs this once; a null task is logged and skipped.
         */
        private void doTaskOnMainThread(final AtomicReference<Runnable> reference,
                boolean clearTask) {
            Runnable task = reference.get();
            if (clearTask) {
                reference.set(null);
            }

            if (task == null) {
                Logger.warn(TAG, "doTaskOnMainThread failed, task is null");
                return;
            }
            MAIN_THREAD_EXECUTOR.execute(task);
        }

        private void clearStartOrHideRecentTask() {
            Logger.info(TAG,
                    "clearStartOrHideRecentTask" + mIsAppToCenterAnimationRunning.get());
            // The batch list is cleared on the main thread rather than on this offload thread.
            MAIN_THREAD_EXECUTOR.execute(mAnimators::clear);
            // The start task and its queued message are dropped only if the flag is still false.
            if (!mIsAppToCenterAnimationRunning.get()) {
                if (mAnimationHandler != null) {
                    mAnimationHandler.removeMessages(MSG_ANIMATION_RECENT_VIEW_TO_CENTER);
                }
                mStartOrHideRecentAsyncTask.set(null);
            }
        }
    }
}
