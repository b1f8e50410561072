/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.ActivityManagerWrapper
 * (not served by any registry): the launcher's calls on running and recent tasks, handed on to
 * ActivityTaskManager and ActivityManager.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.app.Application;
import android.app.TaskStackListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.IRecentsAnimationRunner;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Forwards the launcher's task calls to the framework's ActivityTaskManager and ActivityManager
 * services through one shared instance. Calls that may block, such as removing a task or closing
 * system dialogs, run on the shared background pool. Remote failures are logged or turned into
 * false or default results. Task stack events reach the registered listeners through one system
 * listener, which is registered along with the first listener and replays each event on the main
 * thread.
 */
public class ActivityManagerWrapper {
    private static final String TAG = "ActivityManagerWrapper";
    private static final ActivityManagerWrapper INSTANCE = new ActivityManagerWrapper();

    private final BackgroundExecutor mBackgroundExecutor = BackgroundExecutor.get();
    private final List<TaskStackChangeListener> mTaskStackListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TaskStackListener mSystemListener;

    public static ActivityManagerWrapper getInstance() {
        return INSTANCE;
    }

    public ActivityManager.RunningTaskInfo getRunningTask() {
        return getRunningTask(false);
    }

    /** The top task, or null when there is none. */
    public ActivityManager.RunningTaskInfo getRunningTask(boolean filterOnlyVisibleRecents) {
        List<ActivityManager.RunningTaskInfo> tasks =
                ActivityTaskManager.getInstance().getTasks(1, filterOnlyVisibleRecents);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Starts the recents (home) activity behind the current app; a runner, when given, drives the animation. */
    public void startRecentsActivity(Intent intent, long eventTime, IRecentsAnimationRunner runner) {
        startRecentsActivity(intent, eventTime, runner, null, null);
    }

    public void startRecentsActivity(Intent intent, long eventTime, IRecentsAnimationRunner runner,
            Consumer<Boolean> resultCallback, Handler resultCallbackHandler) {
        boolean started;
        try {
            ActivityTaskManager.getService().startRecentsActivity(intent, eventTime, runner);
            started = true;
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "Failed to start recents activity", e);
            started = false;
        }
        if (resultCallback != null) {
            boolean result = started;
            (resultCallbackHandler != null ? resultCallbackHandler : mMainHandler).post(() -> resultCallback.accept(result));
        }
    }

    public ThumbnailData getTaskThumbnail(int taskId, boolean isLowResolution) {
        TaskSnapshot snapshot = null;
        try {
            snapshot = ActivityTaskManager.getService().getTaskSnapshot(taskId, isLowResolution);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to retrieve task snapshot", e);
        }
        return snapshot != null ? new ThumbnailData(snapshot) : new ThumbnailData();
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        try {
            int result = ActivityTaskManager.getService().startActivityFromRecents(taskId,
                    options == null ? null : options.toBundle());
            return ActivityManager.isStartResultSuccessful(result);
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Starts the task off the calling thread; the result goes to the callback on the handler. */
    public void startActivityFromRecentsAsync(Task.TaskKey taskKey, ActivityOptions options,
            Consumer<Boolean> resultCallback, Handler resultCallbackHandler) {
        mBackgroundExecutor.submit(() -> {
            boolean result = startActivityFromRecents(taskKey.id, options);
            if (resultCallback != null && resultCallbackHandler != null) {
                resultCallbackHandler.post(() -> resultCallback.accept(result));
            }
        });
    }

    public void removeTask(int taskId) {
        mBackgroundExecutor.submit(() -> {
            if (!ActivityTaskManager.getInstance().removeTask(taskId)) {
                Log.w(TAG, "Failed to remove task=" + taskId);
            }
        });
    }

    public void cancelRecentsAnimation(boolean restoreHomeRootTaskPosition) {
        try {
            ActivityTaskManager.getService().cancelRecentsAnimation(restoreHomeRootTaskPosition);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to cancel recents animation", e);
        }
    }

    public void closeSystemWindows(String reason) {
        mBackgroundExecutor.submit(() -> {
            try {
                ActivityManager.getService().closeSystemDialogs(reason);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to close system windows", e);
            }
        });
    }

    /** Adds a listener of task stack changes; the first one registers with the system. */
    public synchronized void registerTaskStackListener(TaskStackChangeListener listener) {
        mTaskStackListeners.add(listener);
        if (mSystemListener == null) {
            mSystemListener = new SystemTaskStackListener();
            ActivityTaskManager.getInstance().registerTaskStackListener(mSystemListener);
        }
    }

    /**
     * Removing the last listener leaves the system listener registered in this stub, unlike the
     * system UI's class, which unregisters it from ActivityTaskManager once no listeners remain;
     * later events here are posted to an empty list.
     */
    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        mTaskStackListeners.remove(listener);
    }

    /** Hands the system's binder calls on to the listeners, on the main thread. */
    private class SystemTaskStackListener extends TaskStackListener {
        /**
         * This stub forwards only these five callbacks. The system UI's class also forwards
         * others, such as task snapshot and task-moved-to-front changes, which here fall to
         * TaskStackListener's empty defaults and reach no listener.
         */
        @Override
        public void onTaskStackChanged() {
            post(listener -> listener.onTaskStackChanged());
        }

        @Override
        public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
            post(listener -> listener.onActivityPinned(packageName, userId, taskId, stackId));
        }

        @Override
        public void onActivityUnpinned() {
            post(listener -> listener.onActivityUnpinned());
        }

        @Override
        public void onTaskDisplayChanged(int taskId, int newDisplayId) {
            post(listener -> listener.onTaskDisplayChanged(taskId, newDisplayId));
        }

        @Override
        public void onTaskRemoved(int taskId) {
            post(listener -> listener.onTaskRemoved(taskId));
        }

        private void post(Consumer<TaskStackChangeListener> call) {
            mMainHandler.post(() -> mTaskStackListeners.forEach(call));
        }
    }

    /** Whether a task is pinned to the screen now. */
    public boolean isScreenPinningActive() {
        return getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
    }

    /** Whether the user has turned screen pinning on in settings. */
    public boolean isScreenPinningEnabled() {
        Application app = AppGlobals.getInitialApplication();
        return app != null
                && Settings.System.getInt(app.getContentResolver(), Settings.System.LOCK_TO_APP_ENABLED, 0) != 0;
    }

    /** Whether any lock-task mode (pinning or kiosk) is on. */
    public boolean isLockToAppActive() {
        return getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    private int getLockTaskModeState() {
        try {
            return ActivityTaskManager.getService().getLockTaskModeState();
        } catch (RemoteException e) {
            return ActivityManager.LOCK_TASK_MODE_NONE;
        }
    }
}
