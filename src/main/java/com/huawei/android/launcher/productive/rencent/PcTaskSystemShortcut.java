/*
 * Provides the PC recents card options for split screen and screen pinning. When the menu is
 * built, each subclass checks whether its option applies. It returns null to hide the option, or a
 * click listener that keeps the activity and task view. The split-screen listener relaunches the
 * task from recents and then leaves the overview. The pin listener first launches the task, and
 * only when that launch reports success does it ask the system UI proxy to pin the task.
 */
package com.huawei.android.launcher.productive.rencent;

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
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.SystemShortcut;
import com.huawei.android.launcher.utils.Logger;

/**
 * The options of a task of the PC recents: open it in split screen, pin it. An option is offered
 * when it gives a click listener for the task's view.
 */
public abstract class PcTaskSystemShortcut extends SystemShortcut {
    private static final String TAG = "PcTaskSystemShortcut ";

    protected PcTaskSystemShortcut(int iconResId, int textResId) {
        super(iconResId, textResId);
    }

    /**
     * This overload always returns null, so an option reaches the menu only through the task-view
     * overload below.
     */
    @Override
    public View.OnClickListener getOnClickListener(Activity activity, ItemInfo itemInfo) {
        // A recent task has no item info.
        return null;
    }

    public abstract View.OnClickListener getOnClickListener(Activity activity, PcTaskView taskView);

    /**
     * Opens a dockable task from the recents in split screen.
     */
    public static class SplitScreen extends PcTaskSystemShortcut {
        public SplitScreen() {
            super(R.drawable.ic_split_screen, R.string.recent_task_option_split_screen);
        }

        @Override
        public View.OnClickListener getOnClickListener(Activity activity, PcTaskView taskView) {
            // Hides split screen for a task that cannot be docked or when multi-window is
            // unsupported, as well as for a missing activity, view or task.
            if (activity == null || taskView == null || taskView.getTask() == null
                    || !taskView.getTask().isDockable || !MultiWindow.isSupport()) {
                return null;
            }
            final Task task = taskView.getTask();
            return v -> {
                // A card that is already being removed ignores the click, so a dismissed task is
                // not relaunched.
                if (taskView.isRemoving()) {
                    return;
                }
                ActivityOptions options = ActivityOptions.makeBasic();
                // A task on a secondary display is moved to the default display; a task already on
                // it keeps the basic options unchanged.
                if (task.key.displayId > Display.DEFAULT_DISPLAY) {
                    options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                }
                ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(task.key, options, 102, 0,
                        null, null);
                // Tells the shared recents model that the task list changed once the launch has
                // been requested.
                PcRecentsModel.INSTANCE.get(activity).notifyTaskChangeIdChanged();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).exitOverView();
                }
            };
        }
    }

    /**
     * Pins the task to the screen once it is launched.
     */
    public static class Pin extends PcTaskSystemShortcut {
        /**
         * Handler on the main looper, passed to launchTask along with the launch result callback.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public Pin() {
            super(R.drawable.ic_pin, R.string.recent_task_option_pin);
        }

        @Override
        public View.OnClickListener getOnClickListener(Activity activity, PcTaskView taskView) {
            // No pin option while screen pinning is disabled, or while a lock-to-app is already
            // active.
            if (activity == null || taskView == null || !RecentsAnimUtils.isScreenPinningEnabled()
                    || RecentsAnimUtils.isLockToAppActive()) {
                return null;
            }
            final ISystemUiProxy sysUiProxy = PcRecentsModel.INSTANCE.get(activity).getSystemUiProxy();
            // The pin request goes through the system UI binder, so without it the option is
            // hidden.
            if (sysUiProxy == null) {
                return null;
            }
            return v -> taskView.launchTask(true, success -> {
                if (!success) {
                    return;
                }
                try {
                    // The task id is read from the view when the launch completes, not when the
                    // menu was built.
                    sysUiProxy.startScreenPinning(taskView.getTask().key.id);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).exitOverView();
                    }
                } catch (RemoteException e) {
                    // A failed remote call is only logged. The task stays launched but unpinned,
                    // and the overview stays open because exitOverView is skipped.
                    Logger.warn(TAG, "Failed to start screen pinning");
                }
            }, mHandler);
        }
    }
}
