/*
 * Gives recents and launcher code one place to reach task state in the activity manager and window
 * manager, and to act on tasks. One instance is created when the class loads, and getInstance
 * returns it. Queries read task lists or snapshots and turn framework task info into the flat
 * RunningTaskInfo holder. The visible and running lists keep only tasks on this process's display,
 * and the running lists also drop window modes 2, 5 and 102. Removal and the multi-task launch are
 * sent to the background executor, while the single-task launch runs on the caller's thread. In
 * both launches the result is posted to a caller-supplied handler as a Boolean.
 */
package com.android.systemui.shared.system;

import static android.app.WindowConfiguration.WINDOWING_MODE_UNDEFINED;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.utils.HwLog;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwActivityTaskManager;
import com.huawei.android.view.HwTaskSnapshotWrapper;
import com.huawei.android.view.HwWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class ActivityManagerWrapperEx {
    private static final String TAG = "ActivityManagerWrapperEx";
    /**
     * Built eagerly, so every caller shares this instance and its context and package manager.
     */
    private static final ActivityManagerWrapperEx sInstance = new ActivityManagerWrapperEx();

    private final ActivityTaskManager mAtm = ActivityTaskManager.getInstance();
    /**
     * The context is the application that AppGlobals reports when this class is first loaded; it
     * supplies the display id and is passed to the removal helpers.
     */
    private Context mContext = AppGlobals.getInitialApplication();
    private final BackgroundExecutor mBackgroundExecutor = BackgroundExecutor.get();
    /**
     * Fields initialize in declaration order, so mContext must stay above this line or the package
     * manager would always be null.
     */
    private final PackageManager mPackageManager =
            mContext != null ? mContext.getPackageManager() : null;

    /**
     * Holds the framework task fields the recents code reads. The constructor stores references,
     * so bounds is shared with the source info, not copied. The platform's task info names no
     * combined tasks, so combinedTaskIds is null.
     */
    public static class RunningTaskInfo {
        public ComponentName baseActivity;
        public int windowMode;
        public Rect bounds;
        public int userId;
        public int[] combinedTaskIds;
        public ComponentName topActivity;
        public int id;

        public RunningTaskInfo(int id, ComponentName baseActivity, ComponentName topActivity,
                int[] combinedTaskIds, int windowMode, Rect bounds, int userId) {
            this.id = id;
            this.baseActivity = baseActivity;
            this.topActivity = topActivity;
            this.combinedTaskIds = combinedTaskIds;
            this.windowMode = windowMode;
            this.bounds = bounds;
            this.userId = userId;
        }
    }

    /**
     * Forwards maxNum, a flags value of 3 and userId to ActivityTaskManager.getRecentTasks
     * unchanged.
     */
    public List<ActivityManager.RecentTaskInfo> getRecentTasksForLauncher(int maxNum, int userId) {
        return mAtm.getRecentTasks(maxNum, 3, userId);
    }

    /**
     * Returns at once; the removal runs later on the background executor and reads mContext at
     * that point.
     */
    public void removeHwTask(final Task task) {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveTaskToSystemManager(ActivityManagerWrapperEx.this.mContext, task);
            }
        });
    }

    public void removeHwAllTask() {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveAllTask(ActivityManagerWrapperEx.this.mContext);
            }
        });
    }

    /**
     * A null array returns without queuing anything, but an empty array is still sent and excludes
     * no task.
     */
    public void removeHwAllTask(final int[] excludeTaskIds) {
        if (excludeTaskIds == null) {
            return;
        }
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveAllTask(ActivityManagerWrapperEx.this.mContext, excludeTaskIds);
            }
        });
    }

    /**
     * Reads a snapshot of the foreground task. A null wrapper or a wrapper with no snapshot both
     * produce an empty ThumbnailData, so callers never get null. Every call is logged at warning
     * level.
     */
    public ThumbnailData getTaskThumbnailEx(boolean refresh) {
        HwTaskSnapshotWrapper snapshot = HwWindowManager.getForegroundTaskSnapshotWrapper(refresh);
        TaskSnapshot tempSnapshot = null;
        if (snapshot != null) {
            tempSnapshot = snapshot.getTaskSnapshot();
        }
        HwLog.w(TAG, "getTaskThumbnailEx HwWindowManager snapshot =" + tempSnapshot + ",refresh=" + refresh);
        return tempSnapshot != null ? new ThumbnailData(tempSnapshot) : new ThumbnailData();
    }

    /**
     * Same null-to-empty rule as above, but for a given task id, and with no logging.
     */
    public ThumbnailData getTaskThumbnailEx(int taskId, boolean refresh) {
        TaskSnapshot tempSnapshot = HwActivityTaskManager.getTaskSnapshot(taskId, refresh);
        return tempSnapshot != null ? new ThumbnailData(tempSnapshot) : new ThumbnailData();
    }

    /**
     * The visible tasks come from the system. Only those whose displayId equals this context's
     * display are kept, in the system's order. A null list is logged as an error and gives an
     * empty list.
     */
    public List<RunningTaskInfo> getVisibleTasks() {
        List<RunningTaskInfo> tasks = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> infoList = ActivityManagerEx.getVisibleTasks();
        if (infoList == null) {
            HwLog.e(TAG, "Running tasks is null");
            return tasks;
        }
        for (ActivityManager.RunningTaskInfo info : infoList) {
            if (info.displayId == mContext.getDisplayId()) {
                tasks.add(new RunningTaskInfo(info.id, info.baseActivity, info.topActivity,
                        null, info.getWindowingMode(), info.configuration.windowConfiguration.getBounds(), info.userId));
            }
        }
        return tasks;
    }

    /**
     * Applies the same display filter as getVisibleTasks, but to a list the caller already holds.
     */
    public List<RunningTaskInfo> getVisibleTasks(List<ActivityManager.RunningTaskInfo> infoList) {
        List<RunningTaskInfo> tasks = new ArrayList<>();
        if (infoList == null) {
            HwLog.e(TAG, "Running tasks is null");
            return tasks;
        }
        for (ActivityManager.RunningTaskInfo info : infoList) {
            if (info.displayId == mContext.getDisplayId()) {
                tasks.add(new RunningTaskInfo(info.id, info.baseActivity, info.topActivity,
                        null, info.getWindowingMode(), info.configuration.windowConfiguration.getBounds(), info.userId));
            }
        }
        return tasks;
    }

    /**
     * The size check runs after each add, so a list with a match always yields at least one task.
     * For example, with maxNum 0 and a first matching task, the result holds 1 task. Scanning
     * stops once the cap is reached, so later tasks are never read.
     */
    public List<RunningTaskInfo> getRunningTasks(int maxNum, List<ActivityManager.RunningTaskInfo> runningTasks) {
        if (runningTasks == null || runningTasks.size() <= 0) {
            return new ArrayList<>(0);
        }
        List<RunningTaskInfo> tasks = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo info : runningTasks) {
            // Window modes 2, 5 and 102 are left out of the running list
            if (info.displayId == mContext.getDisplayId()
                    && info.getWindowingMode() != 2
                    && info.getWindowingMode() != 5
                    && info.getWindowingMode() != 102) {
                tasks.add(new RunningTaskInfo(info.id, info.baseActivity, info.topActivity,
                        null, info.getWindowingMode(), info.configuration.windowConfiguration.getBounds(), info.userId));
                if (tasks.size() >= maxNum) {
                    break;
                }
            }
        }
        return tasks;
    }

    /**
     * Converts one framework task without any display or window mode filter; null input gives an
     * empty Optional rather than throwing.
     */
    public static Optional<RunningTaskInfo> getRunningTaskInfo(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return Optional.empty();
        }
        return Optional.of(new RunningTaskInfo(taskInfo.id, taskInfo.baseActivity,
                taskInfo.topActivity, null, taskInfo.getWindowingMode(),
                taskInfo.configuration.windowConfiguration.getBounds(), taskInfo.userId));
    }

    /**
     * A null task is treated as if it were on the default display.
     */
    public static int getTaskDisplayId(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return Display.DEFAULT_DISPLAY;
        }
        return taskInfo.displayId;
    }

    public static int getTaskWindowMode(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return WINDOWING_MODE_UNDEFINED;
        }
        return taskInfo.getWindowingMode();
    }

    /**
     * Applies the same window mode exclusion as the capped overload, but to the display-filtered
     * visible tasks and with no limit on the count.
     */
    public List<RunningTaskInfo> getRunningTasks() {
        List<RunningTaskInfo> infos = getVisibleTasks();
        List<RunningTaskInfo> tasks = new ArrayList<>();
        for (RunningTaskInfo info : infos) {
            if (info.windowMode != 2
                    && info.windowMode != 5
                    && info.windowMode != 102) {
                tasks.add(info);
            }
        }
        return tasks;
    }

    /**
     * The launch runs on the background executor. A NoSuchMethodError, which is thrown when the
     * platform lacks the call, is reported as false; any other exception ends the task with no
     * callback. If either the callback or the handler is null, the result is dropped.
     */
    public void startActivitiesFromRecents(int[] taskIds, List<Bundle> options,
            boolean divideSplitScreen, final Consumer<Boolean> resultCallback,
            final Handler resultCallbackHandler) {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    ActivityManagerEx.startActivitiesFromRecents(taskIds, options, divideSplitScreen, 0);
                    result = true;
                } catch (NoSuchMethodError e) {
                }
                if (resultCallback != null && resultCallbackHandler != null) {
                    final boolean finalResult = result;
                    resultCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.accept(Boolean.valueOf(finalResult));
                        }
                    });
                }
            }
        });
    }

    public void removeTasks(final int[] taskIds) {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ActivityManagerEx.removeTasks(taskIds);
            }
        });
    }

    /**
     * Despite the name, the launch runs on the calling thread and only the result is posted. A
     * caller's options object is changed in place, not copied.
     */
    public void startActivityFromRecentsAsync(Task.TaskKey taskKey, ActivityOptions options,
            int launchWindowingMode, int launchActivityType,
            final Consumer<Boolean> resultCallback, final Handler resultCallbackHandler) {
        ActivityOptions options2 = options;
        // A task in windowing mode 3 is always relaunched with launch mode 4, and the launch mode
        // and type arguments are ignored.
        if (taskKey.windowingMode == 3) {
            if (options == null) {
                options2 = ActivityOptions.makeBasic();
            } else {
                options2 = options;
            }
            options2.setLaunchWindowingMode(4);
        } else if (!(launchWindowingMode == 0 && launchActivityType == 0)) {
            if (options == null) {
                options2 = ActivityOptions.makeBasic();
            } else {
                options2 = options;
            }
            options2.setLaunchWindowingMode(launchWindowingMode);
            options2.setLaunchActivityType(launchActivityType);
        }
        boolean result = false;
        try {
            result = startActivityFromRecents(taskKey.id, options2);
        } catch (Exception e) {
        }
        if (resultCallback == null || resultCallbackHandler == null) {
            Log.w(TAG, "resultCallback is null or resultCallbackHandler is null");
            return;
        }
        final boolean finalResult = result;
        resultCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.accept(Boolean.valueOf(finalResult));
            }
        });
    }

    private boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        return ActivityManagerWrapper.getInstance().startActivityFromRecents(taskId, options);
    }

    /**
     * Loads the activity's label and badges it for the given user.
     */
    public String getBadgedActivityLabel(ActivityInfo info, int userId) {
        return getBadgedLabel(info.loadLabel(mPackageManager).toString(), userId);
    }

    /**
     * The label comes from the task description when it has one, or else from the activity. If
     * that label equals the application label, only the badged application label is returned.
     * Otherwise the two are joined with a space, so an app "Mail" with task label "Inbox" gives
     * "Mail Inbox", where "Mail" may carry a badge.
     */
    public String getBadgedContentDescription(ActivityInfo info, int userId,
            ActivityManager.TaskDescription td) {
        String label;
        if (td == null || td.getLabel() == null) {
            label = info.loadLabel(mPackageManager).toString();
        } else {
            label = td.getLabel();
        }
        String applicationLabel = info.applicationInfo.loadLabel(mPackageManager).toString();
        String badgedApplicationLabel = getBadgedLabel(applicationLabel, userId);
        if (applicationLabel.equals(label)) {
            return badgedApplicationLabel;
        }
        return badgedApplicationLabel + " " + label;
    }

    /**
     * Only a user other than this process's own gets a badge, and only when a package manager
     * exists; in every other case the label is returned as is.
     */
    private String getBadgedLabel(String label, int userId) {
        if (userId != UserHandle.myUserId() && mPackageManager != null) {
            return mPackageManager.getUserBadgedLabel(label, new UserHandle(userId)).toString();
        }
        return label;
    }

    public static ActivityManagerWrapperEx getInstance() {
        return sInstance;
    }
}
