/*
 * Builds the options offered after a long press on a recent task card: split screen and pin. Each
 * option overrides the TaskView form of getOnClickListener and returns null when the option cannot
 * act on that card, so null means no action. SplitScreen's listener launches the task from recents
 * with basic options, notifies the recents model, reports the event and sends the launcher back to
 * NORMAL state. It also keeps a weak reference to the card, which onLayoutChange later dismisses.
 * Pin's listener launches the task, then asks the system UI proxy to pin it once the launch
 * succeeds.
 */
package com.huawei.android.launcher.quickstep;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.SystemShortcut;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.decision.DecisionManager;

import java.lang.ref.WeakReference;

/**
 * Contains options shown after long pressing a task
 */
public class TaskSystemShortcut<T extends SystemShortcut> extends SystemShortcut {
    private static final String TAG = "TaskSystemShortcut ";

    protected TaskSystemShortcut(int iconResId, int textResId) {
        super(iconResId, textResId);
    }

    /**
     * Recent task no supported the View.OnClickListener
     */
    @Override
    public View.OnClickListener getOnClickListener(
            Activity activity, ItemInfo itemInfo) {
        // Always returns null for an ItemInfo; task options are bound through the TaskView
        // overload instead.
        return null;
    }

    /**
     * Sets the onClick listener.
     */
    public View.OnClickListener getOnClickListener(
            Activity activity, TaskView taskView) {
        // The base type gives no listener and throws here; only the subclass overrides return a
        // listener or null.
        throw new NullPointerException();
    }

    /**
     * Option to open a task in split screen
     */
    public static class SplitScreen extends TaskSystemShortcut implements View.OnLayoutChangeListener {
        /**
         * A weak reference, so this shortcut does not keep a card alive on its own. It is replaced
         * on each successful getOnClickListener call and read by onLayoutChange.
         */
        private WeakReference<TaskView> mTaskViewRef;

        public SplitScreen() {
            super(R.drawable.ic_split_screen, R.string.recent_task_option_split_screen);
        }

        /**
         * Get the onClick listener
         * @param activity is the parameter of the recent activity
         * @param taskView the taskView
         * @return Return View.onClickListener
         */
        @Override
        public View.OnClickListener getOnClickListener(Activity activity, TaskView taskView) {
            // Returns null when the activity, the card, its task or the task's dockable flag is
            // missing. The weak reference is updated only after all of these checks pass.
            if (activity == null || taskView == null) {
                return null;
            }
            final Task mTask = taskView.getTask();
            if (mTask == null) {
                return null;
            }
            if (!mTask.isDockable) {
                return null;
            }
            mTaskViewRef = new WeakReference<>(taskView);

            View.OnClickListener listener = null;
            // Even for a dockable task the listener stays null unless MultiWindow reports support,
            // so the caller gets null in that case too.
            if (MultiWindow.isSupport()) {
                // The lambda captures the task and the card directly rather than the weak
                // reference, so a click acts on the card the listener was built for.
                listener = (v) -> {
                    getMultiWindowListener(mTask, taskView);
                };
            }
            return listener;
        }

        private void reportMultiWindowEvent(Task task, TaskView taskView) {
            if (taskView == null) {
                Logger.info(TAG, "mTaskView is null");
                return;
            }

            // The package falls back to an empty string when the task, its key or the key's
            // package name is null, so the formatted report never holds null.
            String packageName = "";
            if (task != null && task.key != null) {
                packageName = task.key.getPackageName();
            }
            if (packageName == null) {
                packageName = "";
            }

            int displayMode = FoldDeviceManager.getCurrentDisPlayMode();
            LauncherReporter.reportData(taskView.getContext(), 2038,
                    "{\"pkg\":\"%s\",\"DISPLAYMODE\":%s}", packageName, displayMode);
        }

        private void getMultiWindowListener(Task task, TaskView tempTaskView) {
            // A card that is already being removed is ignored entirely: no launch, no report and
            // no state change.
            if (tempTaskView != null && tempTaskView.isRemoving()) {
                Logger.info(TAG, "getMultiWindowListener mTaskView is removing");
                return;
            }
            ActivityOptions options = ActivityOptions.makeBasic();
            if (options != null) {
                DecisionManager.getInstance().executeStartRecentTaskAction();
                // A task on a secondary display (id above DEFAULT_DISPLAY, which is 0) is sent to
                // launch on the default display. A task already on display 0 keeps the basic
                // options.
                if (task.key.displayId > Display.DEFAULT_DISPLAY) {
                    options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                }
                ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(task.key,
                    options, 102,
                    0, null, null);
                if (tempTaskView != null) {
                    // After the async launch request, the recents model for the card's context is
                    // notified. This step is skipped when the card is null.
                    RecentsModel recentsModel = RecentsModel.INSTANCE.get(tempTaskView.getContext());
                    if (recentsModel != null) {
                        recentsModel.notifyTaskChangeIdChanged();
                    }
                }

                reportMultiWindowEvent(task, tempTaskView);
            }
            // Whether or not options were built, the launcher returns to NORMAL state unless the
            // launcher or its state manager is missing.
            final Launcher launcher = Launcher.getLauncher();
            if (launcher == null || launcher.getStateManager() == null) {
                Logger.info(TAG, "doRecentViewAnimation onAnimationEnd launcher or manager is null");
                return;
            }
            launcher.getStateManager().goToState(LauncherState.NORMAL);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Acts as a layout listener on the card's root view. Once both the card and the
            // recents panel exist, it removes itself first so the dismissal runs once. It then
            // drops the card from the panel's ignore-reset set and dismisses it with both flags
            // false.
            TaskView taskView =  mTaskViewRef.get();
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            RecentsView recentsView = (RecentsView)launcher.getRecentOverviewPanel();
            if (taskView != null && recentsView != null) {
                taskView.getRootView().removeOnLayoutChangeListener(this);
                recentsView.removeIgnoreResetTask(taskView);
                recentsView.dismissTask(taskView, false, false);
            }
        }
    }

    /**
     * Option to pin a task to the recent apps
     */
    public static class Pin extends TaskSystemShortcut {
        /**
         * A handler on the main looper, passed to launchTask together with the result callback.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        public Pin() {
            super(R.drawable.ic_pin, R.string.recent_task_option_pin);
        }

        @Override
        public View.OnClickListener getOnClickListener(Activity activity, TaskView taskView) {
            // No listener is built when screen pinning is disabled, the system UI proxy is missing
            // or lock-to-app is already active. These conditions are checked when the listener is
            // created, not when it is clicked.
            if (!RecentsAnimUtils.isScreenPinningEnabled()) {
                return null;
            }

            final ISystemUiProxy sysUiProxy = RecentsModel.INSTANCE.get(activity)
                    .getSystemUiProxy();
            if (sysUiProxy == null) {
                Logger.err(TAG, "Pinning sysUiProxy is null, return.");
                return null;
            }
            if (RecentsAnimUtils.isLockToAppActive()) {
                Logger.warn(TAG, "is already LockToAppActive return");
                return null;
            }
            // A click first launches the task. Pinning is requested only when the launch callback
            // reports success, so a failed launch pins nothing.
            return v -> taskView.launchTask(true,
                success -> {
                    if (!success) {
                        return;
                    }
                    recentClickFixApp(activity, taskView, sysUiProxy, v);
                },
                mHandler);
        }

        private void recentClickFixApp(Activity activity, TaskView taskView,
                ISystemUiProxy sysUiProxy, View v) {
            try {
                // Reports the package, then pins by task id. A RemoteException from the proxy is
                // only logged, and because exitOverView comes after the pin call, overview stays
                // open in that case.
                LauncherReporter.reportData(v.getContext(), 864,
                        "{\"packageName\":\"%s\"}",
                        taskView.getViewHeader().getTaskPackageName());
                sysUiProxy.startScreenPinning(taskView.getTask().key.id);

                // Only a BaseActivity host leaves overview after pinning.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).exitOverView();
                }
                Logger.info(TAG, "startScreenPinning");
            } catch (RemoteException e) {
                Logger.warn(TAG, "Failed to start screen pinning");
            }
        }

    }
}
