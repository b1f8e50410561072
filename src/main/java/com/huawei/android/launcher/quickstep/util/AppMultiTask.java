/*
 * Keeps a per-package cache of whether an app declares multi-instance support in its meta-data, at
 * what level, and which activity to launch, plus how many of its tasks are in the recent list.
 * updateAppTask fills the cache from PackageManager. notifyCountChange recounts tasks per package
 * and then tells registered callbacks, and updateCurAppTask records the task the overview is
 * filtered on and tells the same callbacks. Static helpers build a new-task intent for the cached
 * target activity and make placeholder tasks marked by id -1. Most methods do nothing when
 * multi-window support was false at construction.
 */
package com.huawei.android.launcher.quickstep.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Application multitasking.<p>
 */

public class AppMultiTask {

    /**
     * Mode values passed to onAppTaskModeChange through updateCurAppTask; this class only forwards
     * them and never interprets them.
     */
    public static final int MODE_CHANGE_CLICK_HEADER = 1;

    public static final int MODE_CHANGE_BACKPRESS = 2;

    public static final int MODE_CHANGE_STATE_EXIT = 3;

    private static final String TAG = "AppMultiTask";

    private static final boolean IS_DEBUG = false;

    private static final int FLAG_HW_ACTIVITY_MULTIPLE_TASK = 131072;

    private static final int LEVEL_SUPPORT_NEW = 1;

    private static final int DEFAULT_LEVEL = 0;

    /**
     * Id given to placeholder tasks built by newEmptyTask; isEmptyTask recognises them by this id
     * alone.
     */
    private static final int TASK_ADD_ID = -1;

    /**
     * support multi task, enable or not
     */
    private static final String META_SUPPORT = "com.huawei.android.multiwindow.multiinstance.enable";

    /**
     * multi task level, 1 means a new task can be opened
     */
    private static final String META_LEVEL = "com.huawei.android.multiwindow.multiinstance.level";

    /**
     * Activity meta-data key whose string value replaces the launcher activity as the class
     * started for a new instance.
     */
    private static final String META_TARGET = "com.huawei.android.multiwindow.multiinstance.targetactivity";

    /**
     * Created lazily by the synchronized getInstance, so only one instance exists per process.
     */
    private static AppMultiTask sInstance;

    /**
     * Package name to cached info; every map read and write holds this map's lock, but the
     * AppTaskInfo objects themselves are changed outside it.
     */
    private final Map<String, AppTaskInfo> mTaskMap = new HashMap<>(8);

    /**
     * Guarded by its own lock; notifiers copy it before calling out, so a callback may add or
     * remove itself during a notification.
     */
    private final List<AppTaskCallback> mModeChangedCallbacks = new ArrayList<>(8);

    /**
     * Read once at construction; when false the cache stays empty and the notification paths
     * return early.
     */
    private boolean mIsMultiWindowSupport;

    /**
     * Task the overview is currently narrowed to, set by updateCurAppTask; null means no filter.
     */
    private Task mFilterTask;

    private AppMultiTask() {
        mIsMultiWindowSupport = MultiWindow.isSupport();
    }

    public static synchronized AppMultiTask getInstance() {
        if (sInstance == null) {
            sInstance = new AppMultiTask();
        }
        return sInstance;
    }

    /**
     * True only with multi-window support, a live launcher in the overview state and a filter task
     * set; all three must hold.
     */
    public boolean isInAppMultiMode() {
        if (!mIsMultiWindowSupport) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        return launcher != null && launcher.getStateManager().getState() == LauncherState.OVERVIEW
                && mFilterTask != null;
    }

    /**
     * Having no filter task or an empty package name counts as not locked; otherwise the answer
     * comes from HwRecentsTaskUtils for that package.
     */
    public boolean isAppMultiHwLocked() {
        if (mFilterTask == null) {
            return false;
        }
        String taskPackageName = getTaskPackageName(mFilterTask);
        if (TextUtils.isEmpty(taskPackageName)) {
            return false;
        }
        return HwRecentsTaskUtils.isHwTaskLocked(taskPackageName, false);
    }

    /**
     * Refreshes the cache for the package of every app shortcut in the model, skipping shortcuts
     * without a component; a package on several shortcuts is looked up again each time.
     */
    public void updateAll(PackageManager pm) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        if (model == null) {
            return;
        }
        for (ShortcutInfo shortcutInfo : model.getAllAppData()) {
            ComponentName component = shortcutInfo.getComponent();
            if (component == null) {
                continue;
            }
            updateAppTask(component.getPackageName(), pm, true);
        }
    }

    /**
     * Updates the multitasking information for multiple apps.
     */
    public void updateAppsTask(String[] packageNames, PackageManager pm, boolean isRefresh) {
        if (!mIsMultiWindowSupport || packageNames == null) {
            Logger.warn(TAG, " updateAppsTask not support multi window or packageName is null");
            return;
        }
        // Empty entries are skipped silently, while a null array is logged above.
        for (String pkg : packageNames) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            updateAppTask(pkg, pm, isRefresh);
        }
    }

    /**
     * Updates the multitasking information for the given application.
     */
    public void updateAppTask(String packageName, PackageManager pm, boolean isRefresh) {
        // A cached entry is reused unless isRefresh is true; on a miss the entry is inserted
        // before the package lookups, so a package that lacks the flag stays cached with support
        // false and later non-refresh calls skip it.
        if (!mIsMultiWindowSupport || TextUtils.isEmpty(packageName) || pm == null) {
            return;
        }
        try {
            AppTaskInfo info = getAppTaskInfo(packageName);
            if (!isRefresh && info != null) {
                return;
            }
            if (info == null) {
                info = new AppTaskInfo(packageName);
                setAppTaskInfo(packageName, info);
            }

            ApplicationInfo applicationInfo = PackageManagerHelper.getApplicationInfo(pm,
                    packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo != null ? applicationInfo.metaData : null;

            // Missing meta-data or a missing key both give false.
            boolean supportTask = metaData != null && metaData.getBoolean(META_SUPPORT, false);
            if (!supportTask) {
                info.setSupportMultTask(false);
                return;
            }

            info.setSupportMultTask(true);
            // Only level 1 (LEVEL_SUPPORT_NEW) lets isSupportNewTarget return true; a missing key
            // gives 0.
            info.setLevel(metaData.getInt(META_LEVEL, DEFAULT_LEVEL));
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            // Support flag and level are kept, but the target activity is left as it was, which is
            // null for a fresh entry, so getTargetIntent then returns null.
            if (intent == null) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "intentInfo is null for %s", packageName));
                return;
            }
            ComponentName component = intent.getComponent();
            String activityName = component.getClassName();
            ActivityInfo activityInfo = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            Bundle metaData2 = activityInfo.metaData;
            // The launcher activity's own meta-data may name another class; for example launch
            // class ".Main" with a META_TARGET value of ".Second" stores ".Second".
            activityName = metaData2 != null ? metaData2.getString(META_TARGET, activityName) : activityName;
            info.setTargetActivity(activityName);
        } catch (PackageManager.NameNotFoundException nof) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "PackageManager not found %s", packageName));
        }
    }

    /**
     * Packages not yet cached count as unsupported, so updateAppTask must have run for them first.
     */
    private boolean isAppMultiTaskSupport(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        AppTaskInfo appTaskInfo = getAppTaskInfo(packageName);
        if (appTaskInfo == null) {
            return false;
        }
        return appTaskInfo.isSupportMultiTask();
    }

    private AppTaskInfo getAppTaskInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (mTaskMap) {
            return mTaskMap.get(key);
        }
    }

    private void setAppTaskInfo(String packageName, AppTaskInfo info) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (mTaskMap) {
            mTaskMap.put(packageName, info);
        }
    }

    public String getTargetActivity(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppTaskInfo appTaskInfo = getAppTaskInfo(packageName);
        if (appTaskInfo == null) {
            return null;
        }
        return appTaskInfo.getTargetActivity();
    }

    /**
     * Starts the multitasking target activity of the given application as a new task.
     */
    public static void newTargetActivity(Context context, String packageName, Bundle options) {
        // Checks multi-window support directly rather than through the instance flag, then
        // requires level 1 and a cached target; each failure returns without starting anything.
        if (!MultiWindow.isSupport() || context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        AppMultiTask appMulti = getInstance();
        if (!appMulti.isSupportNewTarget(packageName)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "not support new target for %s", packageName));
            return;
        }
        Intent targetIntent = AppMultiTask.getTargetIntent(packageName);
        if (targetIntent == null) {
            Logger.err(TAG, "newTargetActivity target empty");
            return;
        }
        try {
            // options are forwarded unchanged; a missing activity is logged, not rethrown.
            context.startActivity(targetIntent, options);
        } catch (ActivityNotFoundException ane) {
            Logger.err(TAG, "newTargetActivity ActivityNotFoundException");
        }
    }

    /**
     * Returns null when no target activity is cached for the package.
     */
    public static Intent getTargetIntent(String packageName) {
        if (!MultiWindow.isSupport() || TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppMultiTask appMulti = getInstance();
        String targetName = appMulti.getTargetActivity(packageName);
        if (TextUtils.isEmpty(targetName)) {
            return null;
        }
        Intent targetIntent = new Intent();
        targetIntent.setClassName(packageName, targetName);
        // NEW_TASK together with MULTIPLE_TASK makes Android start a separate task even when one
        // for this activity already exists.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        IntentExEx.addHwFlags(targetIntent, FLAG_HW_ACTIVITY_MULTIPLE_TASK);
        return targetIntent;
    }

    /**
     * Creates an empty placeholder task for the given package in the overview.
     */
    public static Task newEmptyTask(String packageName, int taskIndex) {
        // Falls back to an empty intent, so the key's component is null when no target is cached.
        Intent targetIntent = getTargetIntent(packageName);
        if (targetIntent == null) {
            targetIntent = new Intent();
        }
        ComponentName comp = targetIntent.getComponent();
        // The key's id is TASK_ADD_ID, which is what isEmptyTask later tests.
        Task.TaskKey key = new Task.TaskKey(TASK_ADD_ID, 0,
                targetIntent, comp, -2, 0L);
        Task task = new Task(key, 0, taskIndex, false, false,
                new ActivityManager.TaskDescription(), comp);
        task.packageName = packageName;
        // Given empty thumbnail data, since no real task exists behind this entry.
        task.thumbnail = new ThumbnailData();
        return task;
    }

    public static boolean isEmptyTask(Task task) {
        return task != null && task.key != null && task.key.id == TASK_ADD_ID;
    }

    /**
     * Updates multi-task information and task counts of the applications in the task list.
     */
    public void notifyCountChange(List<Task> tasks, PackageManager pm) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        // Counts are reset only when a list is given; with a null list the old counts stay and
        // callbacks are still notified below.
        if (tasks != null) {
            synchronized (mTaskMap) {
                for (AppTaskInfo info : mTaskMap.values()) {
                    info.setTaskCount(0);
                }
            }
            Map<String, List<Task>> queues = new HashMap<>(8);
            for (Task task : tasks) {
                if (!TaskUtils.isValidTaskKey(task)) {
                    continue;
                }
                // Packages not yet cached are looked up here without refresh, so already cached
                // entries are not re-read.
                String packName = task.key.getPackageName();
                List<Task> subTasks = queues.get(packName);
                if (subTasks == null) {
                    subTasks = new ArrayList<>(8);
                    queues.put(packName, subTasks);
                }
                subTasks.add(task);
                getInstance().updateAppTask(packName, pm, false);
                // The count is rewritten after each added task with the group's current size, so
                // the last write per package equals its total: for tasks from A, A, B the count
                // for A goes 1 then 2 and B ends at 1.
                getInstance().refreshTaskCount(packName, queues.get(packName).size());
            }
        }
        getInstance().notifyTaskCountChange();
    }

    private void refreshTaskCount(String packageName, int count) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppTaskInfo appTaskInfo = getAppTaskInfo(packageName);
        // Apps without support are never counted and keep the 0 set by the reset.
        if (appTaskInfo == null || !appTaskInfo.isSupportMultiTask()) {
            return;
        }
        appTaskInfo.setTaskCount(count);
    }

    /**
     * Get the number of multiple tasks of an application in the current recent tasks.
     */
    public int getAppMultiTaskCount(String packageName) {
        // Returns 0 for unknown or unsupported packages, otherwise the count last written by
        // notifyCountChange.
        if (TextUtils.isEmpty(packageName) || !isAppMultiTaskSupport(packageName)) {
            return 0;
        }
        AppTaskInfo appTaskInfo = getAppTaskInfo(packageName);
        if (appTaskInfo == null) {
            return 0;
        }
        return appTaskInfo.getTaskCount();
    }

    /**
     * Whether the application supports opening a new task page.
     */
    public boolean isSupportNewTarget(String packageName) {
        if (TextUtils.isEmpty(packageName) || !isAppMultiTaskSupport(packageName)) {
            return false;
        }

        AppTaskInfo appInfo = getAppTaskInfo(packageName);
        if (appInfo == null) {
            return false;
        }
        // Only an exact level of 1 qualifies; any other declared value gives false.
        return appInfo.getLevel() == LEVEL_SUPPORT_NEW;
    }

    /**
     * Ignored without multi-window support, so such callbacks never get notifications; the list
     * allows duplicates, which would be notified twice.
     */
    public void addCallback(AppTaskCallback callback) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        synchronized (mModeChangedCallbacks) {
            mModeChangedCallbacks.add(callback);
        }
    }

    public void removeCallback(AppTaskCallback callback) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        synchronized (mModeChangedCallbacks) {
            mModeChangedCallbacks.remove(callback);
        }
    }

    public void updateCurAppTask(Task filterTask, int mode) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        // Stored before notifying, so callbacks reading getFilterTask or isInAppMultiMode see the
        // new value; null clears the filter.
        mFilterTask = filterTask;
        List<AppTaskCallback> list;
        synchronized (mModeChangedCallbacks) {
            list = new ArrayList<>(mModeChangedCallbacks.size());
            list.addAll(mModeChangedCallbacks);
        }
        for (AppTaskCallback appTaskCallback : list) {
            appTaskCallback.onAppTaskModeChange(mFilterTask, mode);
        }
    }

    /**
     * Has no support check of its own and relies on notifyCountChange having made it.
     */
    private void notifyTaskCountChange() {
        List<AppTaskCallback> list = new ArrayList<>(8);
        synchronized (mModeChangedCallbacks) {
            list.addAll(mModeChangedCallbacks);
        }
        for (AppTaskCallback appTaskCallback : list) {
            appTaskCallback.onAppTaskCountChange();
        }
    }

    /**
     * Finds the shortcut of the application with the given package name.
     */
    public static ShortcutInfo getTaskAppShortcut(String packageName) {
        // Returns the first shortcut whose component package matches, in the model's list order.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        if (model == null) {
            return null;
        }
        for (ShortcutInfo shortcutInfo : model.getAllAppData()) {
            ComponentName component = shortcutInfo.getComponent();
            if (component != null && packageName.equals(component.getPackageName())) {
                return shortcutInfo;
            }
        }
        return null;
    }

    public static String getTaskPackageName(Task task) {
        // A null task or key gives an empty string rather than null.
        return task != null && task.key != null ? task.key.getPackageName() : "";
    }

    /**
     * dump information.
     */
    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            return;
        }
        // The map lock is held while printing so entries cannot be added mid-dump.
        synchronized (mTaskMap) {
            writer.println(prefix + "AppMultiTask");
            for (Map.Entry<String, AppTaskInfo> entry : mTaskMap.entrySet()) {
                writer.println(prefix + "\tinfo: " + entry.getKey() + "->" + entry.getValue());
            }
        }
    }

    public Task getFilterTask() {
        return mFilterTask;
    }

    /**
     * Both methods have logging defaults, so an implementer overrides only the event it needs.
     */
    public interface AppTaskCallback {
        default void onAppTaskModeChange(Task task, int mode) {
            Logger.verbose("AppMultiTask", "onAppTaskModeChange");
        }

        default void onAppTaskCountChange() {
            Logger.verbose("AppMultiTask", "onAppTaskCountChange");
        }
    }

    /**
     * AppTaskInfo
     */
    public static class AppTaskInfo {
        /**
         * False until application meta-data carries the support flag.
         */
        private boolean mIsSupportMultiTask;

        private int mLevel;

        /**
         * Reset for all apps and then counted for supported apps, by notifyCountChange.
         */
        private int mTaskCount;

        private String mTargetActivity;

        private String mPkgName;

        public AppTaskInfo(String pkgName) {
            mPkgName = pkgName;
        }

        /**
         * Presets the target activity; with the one-argument constructor it stays null until
         * updateAppTask resolves it.
         */
        public AppTaskInfo(String pkgName, String targetActivity) {
            this(pkgName);
            mTargetActivity = targetActivity;
        }

        @Override
        public String toString() {
            // Used by dump; the level is not included.
            return mPkgName + ":  mIsSupportMultiTask = " + mIsSupportMultiTask + " mTargetActivity"
                    + " = " + mTargetActivity + " taskCount = " + mTaskCount;
        }

        public int getLevel() {
            return mLevel;
        }

        public String getTargetActivity() {
            return mTargetActivity;
        }

        public int getTaskCount() {
            return mTaskCount;
        }

        public boolean isSupportMultiTask() {
            return mIsSupportMultiTask;
        }

        public void setLevel(int level) {
            mLevel = level;
        }

        public void setSupportMultTask(boolean isSupportMultTask) {
            mIsSupportMultiTask = isSupportMultTask;
        }

        public void setTargetActivity(String targetActivity) {
            mTargetActivity = targetActivity;
        }

        public void setTaskCount(int count) {
            mTaskCount = count;
        }
    }
}
