/*
 * Handles the recents key and related overview commands. onOverviewToggle passes through a chain
 * of guards: dispatcher result, screen pinning, device management, app multi mode, interception,
 * power-save launcher, folder animation, and task-launch state. It then hides floating windows,
 * closes system dialogs and posts a RecentsActivityCommand to the main thread. That command
 * records running-task information when it is constructed. When it runs, it either advances an
 * already visible recents view, ignores a repeat press inside the double-tap timeout, or registers
 * an init listener and starts the overview activity with a remote window animation from
 * AppToOverviewAnimationProvider. ShowRecentsCommand reuses this flow with a different early-exit
 * rule, and onQuickSwipe and launchTaskDelayed call showNextTask on the recents view directly.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppTransitionManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.MainThreadExecutor;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.decouple.navigation.NavigationEventDispatcher;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.ReportToIawareUtil;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;

/**
 * Utility class to handle overview (recents) key interaction events.
 */
@TargetApi(Build.VERSION_CODES.P)
public class OverviewCommandHelper {
    private final Context mContext;
    private final ActivityManagerWrapper mActivityManager;
    private final MainThreadExecutor mMainThreadExecutor;
    private final RecentsModel mRecentsModel;
    private final OverviewComponentObserver mOverviewComponentObserver;

    /**
     * Elapsed-realtime stamp of the last command run, shared by all commands; it starts at 0, so
     * the first press always clears the double-tap check.
     */
    private long mLastToggleTime;

    public OverviewCommandHelper(Context context, OverviewComponentObserver observer) {
        mContext = context;
        mActivityManager = ActivityManagerWrapper.getInstance();
        mMainThreadExecutor = new MainThreadExecutor();
        mRecentsModel = RecentsModel.INSTANCE.get(context);
        mOverviewComponentObserver = observer;
    }

    public void onOverviewToggle() {
        int recentEventResult = NavigationEventDispatcher.getInstance().dispatchRecentEvent();
        // A dispatcher result of 1 ends handling here; any other value continues to the guards
        // below.
        if (recentEventResult == 1) {
            return;
        }
        // If currently screen pinning, do not show recents.
        if (mActivityManager.isScreenPinningActive()) {
            return;
        }

        if (MdmManager.isRecentDisabledRaw()) {
            MdmManager.showNavDisabledTip();
            return;
        }

        if (AppMultiTask.getInstance().isInAppMultiMode()) {
            Logger.info("OverviewCommandHelper", " onOverviewToggle in app multi mode ignore");
            return;
        }

        if (TaskUtils.isShouldInterceptGoToOverview()) {
            Logger.info("OverviewCommandHelper", "onOverviewToggle locate animation is running, return.");
            return;
        }

        // 不允许在省电桌面切换多任务
        if (LauncherApplication.isInPowerSaveLauncher()) {
            Logger.info("OverviewCommandHelper", " onOverviewToggle in power save launcher, return");
            return;
        }
        // 文件夹动画过程中拦截多任务键点击
        if (Launcher.getLauncher() != null && FolderManager.getInstance().isFolderAnimating()) {
            Logger.info("OverviewCommandHelper", "onOverviewToggle() folder animation is running, return.");
            return;
        }
        // Proceeds only when no task launch and no new-task change animation is in progress;
        // otherwise the press is only logged.
        if (!LauncherAnimUtils.isLaunchingTask()
                && !LauncherAnimUtils.isNewTaskChanging()) {
            PerfTestUtils.traceOnceForBeta("overViewClick");
            hideMultiWindow();
            mActivityManager.closeSystemWindows("recentapps");
            // The command's constructor runs right here on the calling thread and captures task
            // state now, while run() executes later on the main thread.
            mMainThreadExecutor.execute(new RecentsActivityCommand());
        } else {
            Logger.info("OverviewCommandHelper", "onOverviewToggle() return"
                + " isLaunchingTask=" + LauncherAnimUtils.isLaunchingTask()
                + " isNewTaskChanging=" + LauncherAnimUtils.isNewTaskChanging());
        }
    }

    /**
     * Does nothing when no freeform task is visible; otherwise all freeform windows are made
     * invisible before recents appears.
     */
    public static void hideMultiWindow() {
        // 是否有脱离态任务
        List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfos = ActivityManagerWrapperEx.getInstance().getVisibleTasks();
        int nRunningTask = MultiWindow.getRunningTaskFreedomNum(runningTaskInfos);
        if (nRunningTask == 0) {
            return;
        }

        MultiWindow.setFreeformVisibility(false);
    }

    /**
     * After a 100 ms delay on the main handler, it either closes recents with a back press when it
     * has no pages, or advances to the next task; it does nothing while a task dismiss animation
     * is running.
     */
    public void launchTaskDelayed() {
        mMainThreadExecutor.getHandler().postDelayed(() -> {
            ActivityControlHelper activityControlHelper = mOverviewComponentObserver.getActivityControlHelper();
            RecentsView recentsView = activityControlHelper.getVisibleRecentsView();
            if (recentsView != null) {
                if (recentsView.getTaskDissmissAniming()) {
                    Logger.info("OverviewCommandHelper", "task dismiss animation is doing, it needs not response.");
                    return;
                }
                if (recentsView.getPageCount() < 1) {
                    // With zero pages there is no task to switch to, so the created activity
                    // handles a back press instead.
                    activityControlHelper.getCreatedActivity().onBackPressed();
                } else {
                    recentsView.showNextTask();
                }
            } else {
                Logger.dbg("OverviewCommandHelper", " onOverviewHide : recents is null ! ");
            }
        }, 100); // 100ms delay
    }

    public void onQuickSwipe(boolean cancel, boolean quickSwipe) {
        Launcher launcher = Launcher.getLauncher();
        // Requires a live launcher whose overview panel is a RecentsView; otherwise the swipe is
        // ignored.
        if (launcher == null || !(launcher.getRecentOverviewPanel() instanceof RecentsView)) {
            return;
        }

        hideMultiWindow();
        mActivityManager.closeSystemWindows("recentapps");
        // The task used before the running one, both as the system has them now.
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        // The running task id is read before reloadTasks, so the callback uses the id from the
        // moment of the swipe, not from when the reload ends.
        int runningTaskId = mActivityManager.getRunningTask().id;
        recentsView.reloadTasks("onQuickSwipe", () -> {
            recentsView.setRunningTaskId(runningTaskId);
            recentsView.showNextTask(cancel, quickSwipe);
        });
    }

    public void onOverviewShown() {
        // As with the toggle, the command's constructor runs immediately on the calling thread.
        mMainThreadExecutor.execute(new ShowRecentsCommand());
    }

    private class RecentsActivityCommand<T extends BaseDraggingActivity> implements Runnable {
        protected final ActivityControlHelper<T> mHelper;
        /**
         * Time the command was created, used in run() to measure the gap since the previous
         * command.
         */
        private final long mCreateTime;
        private final int mRunningTaskId;
        private final ComponentName mRunningTaskCN;
        private final ComponentName mRunningTaskExceptFreeFormCN;
        private final AppToOverviewAnimationProvider<T> mAnimationProvider;
        private ActivityControlHelper.ActivityInitListener mListener;

        RecentsActivityCommand() {
            mHelper = mOverviewComponentObserver.getActivityControlHelper();
            mCreateTime = SystemClock.elapsedRealtime();

            mRecentsModel.getTasks(null);
            mRunningTaskId = mActivityManager.getRunningTask().id;
            mRunningTaskCN = mActivityManager.getRunningTask(true).topActivity;
            // A second candidate used so that the home check still succeeds when a freeform window
            // is the top running task.
            mRunningTaskExceptFreeFormCN = getRunningTaskExceptFreeFormCN();
            mAnimationProvider = new AppToOverviewAnimationProvider<>(
                    mContext, mHelper, mRunningTaskId);
            //将上次保存的缩略图清空，使最近任务界面内容实时刷新
            RecentsModel.INSTANCE.get(mContext).clearThumbnailData();
            mHelper.setIsFromThreeKey(true);
            LauncherAnimUtils.setIsFromThreeKey(true);
        }

        @Override
        public void run() {
            // Example: created at 5000 ms after the last run at 4800 ms gives 200 ms, below the
            // platform's default 300 ms double-tap timeout. The stamp is updated before
            // handleCommand, so even ignored presses restart the window.
            long elapsedTime = mCreateTime - mLastToggleTime;
            mLastToggleTime = mCreateTime;
            if (handleCommand(elapsedTime)) {
                return;
            }
            Launcher launcher = Launcher.getLauncher();
            // Home counts as visible if either the top task or the top non-freeform task is the
            // home component.
            final boolean homeVisible =
                mOverviewComponentObserver.isHome(mRunningTaskCN)
                        || mOverviewComponentObserver.isHome(mRunningTaskExceptFreeFormCN);
            if (mRecentsModel != null) {
                // 设置进入最近任务是来自桌面还是来自应用
                mRecentsModel.setFromApp(!homeVisible);
            }
            // 显示最近任务之前，恢复最近任务view的位移和缩放
            if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
                RecentsView recentsView = (RecentsView)launcher.getRecentOverviewPanel();
                recentsView.resetRecentsTransAndScale();
                // 恢复RunningTaskId
                recentsView.setRunningTaskId(-1);
            }
            // When recents is not already visible to switch to, the overview activity is started
            // below.
            if (!mHelper.switchToRecentsIfVisible(!homeVisible, mRunningTaskId, mRunningTaskCN)) {
                PerfUtil.delayGcTask(11);
                // The same id is passed to notifyAnimationEnd in animationFinished, pairing the
                // begin and end notifications.
                final int instanceId = hashCode();
                ApsServiceHelper.notifyAnimationBegin("MULTI_TASKING", instanceId);

                if (launcher != null) {
                    LauncherAppTransitionManager launcherAppTransitionManager = launcher.getAppTransitionManager();
                    if (launcherAppTransitionManager != null) {
                        // Back-home remote animations are unregistered here; remote animations are
                        // registered again in animationFinished when the window animation ends or
                        // is cancelled.
                        launcherAppTransitionManager.unregisterBackHomeRemoteAnimation();
                    }
                }

                // Otherwise, start overview
                mListener = mHelper.createActivityInitListener(this::onActivityReady);

                // The report runs on the thread pool so it does not delay starting the activity.
                Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(ReportToIawareUtil::reportData, "OverviewCommandHelper.run"));
                Utilities.startEAS(4416);
                mListener.registerAndStartActivity(mOverviewComponentObserver.getOverviewIntent(),
                        appTargets -> createWindowAnimation(appTargets, instanceId), mContext,
                        mMainThreadExecutor.getHandler(), mAnimationProvider.getRecentsLaunchDuration());
            }
            // Drag is cancelled on both branches above, but not when handleCommand returned early.
            if (launcher != null) {
                // 退出Drag操作
                launcher.cancelDrag();
            }
        }

        // 获取非悬浮窗的TopActivity
        private ComponentName getRunningTaskExceptFreeFormCN() {
            // Returns null when there are no visible tasks, no freeform tasks, or only freeform
            // tasks; otherwise it returns the entry at the index equal to the freeform count, so 2
            // freeform tasks among 3 visible tasks gives index 2.
            List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfos = ActivityManagerWrapperEx.getInstance().getVisibleTasks();
            if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
                return null;
            }

            int nRunningTask = MultiWindow.getRunningTaskFreedomNum(runningTaskInfos);
            if (nRunningTask <= 0 || nRunningTask >= runningTaskInfos.size()) {
                return null;
            }

            return runningTaskInfos.get(nRunningTask).topActivity;
        }

        /**
         * Returning true ends run() early. A visible recents view always returns true, either
         * doing nothing during a dismiss animation or advancing to the next task. With no recents,
         * it returns true only within the double-tap timeout.
         */
        protected boolean handleCommand(long elapsedTime) {
            RecentsView recentsView = mHelper.getVisibleRecentsView();
            if (recentsView != null) {
                if (recentsView.getTaskDissmissAniming()) {
                    Logger.info("OverviewCommandHelper", "task dismiss animation is doing, it needs not response.");
                    return true;
                } else {
                    recentsView.showNextTask();
                    return true;
                }
            } else {
                if (elapsedTime < ViewConfiguration.getDoubleTapTimeout()) {
                    return true;
                }
                Logger.warn("OverviewCommandHelper", "handleCommand. Show recent view. elapsedTime:" + elapsedTime);
                return false;
            }
        }

        /**
         * Passed as the init listener callback; the animation provider decides the result from the
         * activity and its previous visibility.
         */
        private boolean onActivityReady(T activity, Boolean wasVisible) {
            return mAnimationProvider.onActivityReady(activity, wasVisible);
        }

        /**
         * Called with the window targets when the activity starts; it builds the provider's
         * animation and attaches tracing, APS and remote-animation bookkeeping.
         */
        private AnimatorSet createWindowAnimation(
                RemoteAnimationTargetCompat[] appTargets, final int instanceId) {
            // Unregister the activity init listener
            if (mListener != null) {
                mListener.unregister();
            }
            AnimatorSet anim = mAnimationProvider.createWindowAnimation(appTargets);
            anim.addListener(new AnimatorListenerAdapter() {
                // Guards animationFinished so its work happens once per animation even though both
                // cancel and end lead to it.
                private boolean mFinished;

                @Override
                public void onAnimationStart(Animator animation) {
                    PerfTestUtils.beginTraceForBeta("overViewAnim");
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    // Android calls onAnimationEnd after onAnimationCancel, so on cancel
                    // animationFinished is reached from both callbacks but runs only once.
                    animationFinished();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);

                    animationFinished();
                }

                // Restores launcher remote animations, sends the APS end notification with the
                // same id as the begin, and closes the beta trace.
                private void animationFinished() {
                    if (mFinished) {
                        return;
                    }
                    mFinished = true;
                    registerLauncherRemoteAnim();
                    ApsServiceHelper.notifyAnimationEnd("MULTI_TASKING", instanceId);
                    PerfTestUtils.endTraceForBeta();
                }

                private void registerLauncherRemoteAnim() {
                    LauncherAppTransitionManager launcherAppTransitionManager =
                        Launcher.getLauncher() == null ? null : Launcher.getLauncher().getAppTransitionManager();
                    if (launcherAppTransitionManager != null) {
                        launcherAppTransitionManager.registerRemoteAnimations();
                    }
                }
            });
            return anim;
        }
    }

    /**
     * Inherits the constructor's task capture and the whole start flow, but replaces the
     * early-exit rule: it never advances tasks and has no double-tap check, though run() still
     * updates mLastToggleTime.
     */
    private class ShowRecentsCommand extends RecentsActivityCommand {
        @Override
        protected boolean handleCommand(long elapsedTime) {
            RecentsView recents = mHelper.getVisibleRecentsView();
            if (recents == null) {
                // The system's Alt+Tab opens recents: their opening marks the card Alt's release starts.
                ProductivityUtilities.setTriggeredRecentsFromAltTab(true);
            }
            // Returns true only when recents is already visible, so in that case nothing else
            // happens in run().
            return recents != null;
        }
    }
}
