/*
 * Caches, per package, whether an app's manifest metadata enables multi-instance, its level, the
 * activity to launch for a new instance and how many of its tasks are in the recents list, and
 * tracks the task shown in app multi-task mode. updateAll, updateAppsTask and updateAppTask fill
 * the cache; notifyCountChange resets and recomputes the counts from a task list, then tells
 * registered callbacks. updateCurAppTask stores the shown task and notifies the same callbacks of
 * a mode change. Launch helpers turn the cached target activity into a multi-task intent or a
 * placeholder task with id -1.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用多任务辅助类
 */
public class PcAppMultiTask {
    /**
     * Created lazily by getInstance; the static helpers below also go through it to reach the
     * cache.
     */
    private static PcAppMultiTask sInstance;

    // 存储应用是否支持多任务的信息
    private final Map<String, AppTaskInfo> mTaskMap = new HashMap<>(8);

    // 应用多任务模式变化监听
    private final List<AppTaskCallback> mModeChangedCallbacks = new ArrayList<>(8);

    // 标记是否支持多窗口
    private boolean mIsMultiWindowSupport;

    // 过滤任务：当前展示的task
    private Task mFilterTask;

    private PcAppMultiTask() {
        // Read once, so a later change in multi-window support is not seen; when false, the update
        // methods, notifyCountChange, updateCurAppTask, callback registration and isInAppMultiMode
        // return early.
        mIsMultiWindowSupport = MultiWindow.isSupport();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PcAppMultiTask getInstance() {
        if (null == sInstance) {
            sInstance = new PcAppMultiTask();
        }
        return sInstance;
    }

    /**
     * 判断当前是否是应用多任务模式
     *
     * @return boolean 如果不支持多窗口，返回false；否则根据Launcher当前状态和过滤任务来判断
     */
    public boolean isInAppMultiMode() {
        if (!mIsMultiWindowSupport) {
            return false;
        }
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return false;
        }
        // Both conditions are needed: the launcher must be in the overview state and
        // updateCurAppTask must have set a non-null filter task, so setting the filter task to
        // null leaves multi mode even while overview stays open.
        return launcher.getStateManager().getState() == PcLauncherState.OVERVIEW && mFilterTask != null;
    }

    // 获取过滤任务
    public Task getFilterTask() {
        return mFilterTask;
    }

    /**
     * 判断应用多任务是否锁定
     *
     * @return boolean 应用多任务锁定状态，true：已锁定；false：未锁定
     */
    public boolean isAppMultiHwLocked() {
        // With no filter task there is no package to check, so the lock state is reported as
        // false.
        if (mFilterTask == null) {
            Logger.warn("PcAppMultiTask ", "mFilterTask is null.");
            return false;
        }
        // getTaskPackageName returns an empty string rather than null for a task without a key, so
        // the empty check below covers that case too.
        String packageName = getTaskPackageName(mFilterTask);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return HwRecentsTaskUtils.isHwTaskLocked(packageName, false);
    }

    /**
     * 更新应用多任务信息缓存<br>
     * 将应用是否支持多任务的信息更新到缓存中<br>
     *
     * @param pm PackageManager
     */
    public void updateAll(PackageManager pm) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();
        if (null == launcherModel) {
            Logger.warn("PcAppMultiTask ", "launcherModel is null.");
            return;
        }
        // The raw-List cast treats the model's app list as ShortcutInfo entries; every app is
        // refreshed with force set to true, so packages already cached are queried again.
        for (ShortcutInfo appShortcut : (List<ShortcutInfo>) (List) launcherModel.getAllAppData()) {
            ComponentName cn = appShortcut.getComponent();
            if (cn != null) {
                updateAppTask(cn.getPackageName(), pm, true);
            }
        }
    }

    /**
     * 更新应用多任务信息缓存<br>
     * 将应用是否支持多任务的信息更新到缓存中<br>
     *
     * @param pkgNames 需要更新的应用列表
     * @param pm PackageManager
     * @param isForceUpdate 是否强制更新
     */
    public void updateAppsTask(String[] pkgNames, PackageManager pm, boolean isForceUpdate) {
        // A null array or no multi-window support logs and returns; empty names inside the array
        // are skipped one by one.
        if (pkgNames == null || !mIsMultiWindowSupport) {
            Logger.warn("PcAppMultiTask ", " updateAppsTask not support multi window or packageName is null");
            return;
        }
        for (String packageName : pkgNames) {
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            updateAppTask(packageName, pm, isForceUpdate);
        }
    }

    /**
     * 根据应用的包名更新应用多任务App缓存信息
     *
     * @param packageName 应用包名
     * @param pm PackageManager
     * @param isForceUpdate 是否强制更新
     */
    public void updateAppTask(String packageName, PackageManager pm, boolean isForceUpdate) {
        if (!mIsMultiWindowSupport || TextUtils.isEmpty(packageName) || null == pm) {
            return;
        }
        try {
            // Without force, any cached entry is kept as it is, including one whose earlier lookup
            // failed; with force, the existing object is updated in place, so code already holding
            // it sees the new values.
            AppTaskInfo info = getAppTaskInfo(packageName);
            if (!isForceUpdate && info != null) {
                return;
            }
            if (info == null) {
                // The entry is stored before any lookup, so even when a lookup below throws, the
                // package keeps a cached entry and later non-forced calls skip it.
                info = new AppTaskInfo(packageName);
                setAppTaskInfo(packageName, info);
            }
            ApplicationInfo applicationInfo = PackageManagerHelper.getApplicationInfo(pm, packageName, PackageManager.GET_META_DATA);
            Bundle data = (applicationInfo != null) ? applicationInfo.metaData : null;
            // Support needs the application-level metadata flag to be true, and the level defaults
            // to 0 when its key is absent. Without the flag the entry is marked unsupported and
            // its target activity is left unchanged.
            if (data != null && data.getBoolean("com.huawei.android.multiwindow.multiinstance.enable", false)) {
                info.setSupportMultTask(true);
                info.setLevel(data.getInt("com.huawei.android.multiwindow.multiinstance.level", 0));
            } else {
                info.setSupportMultTask(false);
                return;
            }
            // A supported app with no launch intent keeps support set to true but gets no target
            // activity, so getTargetIntent later returns null for it.
            Intent intentInfo = pm.getLaunchIntentForPackage(packageName);
            if (intentInfo == null) {
                Logger.err("PcAppMultiTask ", "intentInfo is null for " + packageName);
                return;
            }
            ComponentName cn = intentInfo.getComponent();
            String targetActivity = cn.getClassName();
            Bundle activityData = pm.getActivityInfo(cn, PackageManager.GET_META_DATA).metaData;
            // The launch activity's own metadata may name another activity for new instances;
            // without that key, or without metadata, the launch component's class name is used.
            final String getTargetActivityName = (activityData != null) ? activityData.getString("com.huawei.android.multiwindow.multiinstance.targetactivity", targetActivity) : targetActivity;
            info.setTargetActivity(getTargetActivityName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("PcAppMultiTask ", "PackageManager not found " + packageName);
        }
    }

    /**
     * True only for packages already cached and marked supported; an uncached package counts as
     * unsupported and no lookup is started.
     */
    private boolean isAppMultiTaskSupport(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        AppTaskInfo info = getAppTaskInfo(packageName);
        if (info == null) {
            return false;
        }
        return info.isSupportMultiTask();
    }

    private AppTaskInfo getAppTaskInfo(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.warn("PcAppMultiTask ", "packageName is empty.");
            return null;
        }

        // mTaskMap is a plain HashMap, so reads and writes here, the recount and dump all lock on
        // the map itself.
        synchronized (mTaskMap) {
            return mTaskMap.get(pkgName);
        }
    }

    private void setAppTaskInfo(String packageName, AppTaskInfo appTaskInfo) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("PcAppMultiTask ", "packageName is empty.");
            return;
        }
        synchronized (mTaskMap) {
            mTaskMap.put(packageName, appTaskInfo);
        }
    }

    /**
     * 根据应用的包名获取应用的多任务activity的信息
     *
     * @param packageName 应用包名
     * @return String 应用的多任务activity名称
     */
    public String getTargetActivity(String packageName) {
        // Returns null for an empty name, an uncached package or a package whose target activity
        // was never resolved.
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("PcAppMultiTask ", "packageName is empty.");
            return null;
        }
        AppTaskInfo info = getAppTaskInfo(packageName);
        if (info == null) {
            return null;
        }
        return info.getTargetActivity();
    }

    /**
     * 跳转到应用的默认activity
     *
     * @param context context
     * @param packageName 应用包名
     * @param options 跳转参数
     */
    public static void newTargetActivity(Context context, String packageName,
        Bundle options) {
        // Checks MultiWindow.isSupport() directly rather than the cached flag, then requires the
        // app to be cached, supported and at level 1 through isSupportNewTarget.
        if (!MultiWindow.isSupport() || (context == null) || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!getInstance().isSupportNewTarget(packageName)) {
            Logger.warn("PcAppMultiTask ", " not support new target for " + packageName);
            return;
        }
        Intent startNewIntent = getTargetIntent(packageName);
        if (startNewIntent == null) {
            Logger.err("PcAppMultiTask ", "newTargetActivity target empty");
            return;
        }
        try {
            // An ActivityNotFoundException, such as when the cached target no longer resolves, is
            // logged and swallowed so the caller carries on.
            context.startActivity(startNewIntent, options);
        } catch (ActivityNotFoundException e) {
            Logger.err("PcAppMultiTask ", "newTargetActivity ActivityNotFoundException");
        }
    }

    /**
     * 获取目标应用的默认activity的Intent
     *
     * @param packageName 应用包名
     * @return Intent 传入对应包名获取到的intent
     */
    public static Intent getTargetIntent(String packageName) {
        if (!MultiWindow.isSupport() || TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Depends on an earlier update call having cached this package; an uncached package yields
        // null.
        String targetActivity = getInstance().getTargetActivity(packageName);
        if (TextUtils.isEmpty(targetActivity)) {
            return null;
        }
        Intent targetIntent = new Intent();
        targetIntent.setClassName(packageName, targetActivity);
        // NEW_TASK together with MULTIPLE_TASK makes the system start a separate task even when
        // one already exists for this activity; an extra vendor flag is then added through
        // IntentExEx.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        IntentExEx.addHwFlags(targetIntent, 131072);
        return targetIntent;
    }

    /**
     * 获取该应用多任务的空任务（id为-1）
     *
     * @param packageName 包名
     * @param userId 任务参数
     * @return Task 空任务
     */
    public static Task newEmptyTask(String packageName, int userId) {
        getInstance();
        // Without a cached target, the task carries an empty intent and a null component but still
        // gets the package name below.
        Intent targetIntent = getTargetIntent(packageName);
        if (null == targetIntent) {
            targetIntent = new Intent();
        }
        ComponentName componentName = targetIntent.getComponent();
        // The key id -1 is the marker that isEmptyTask checks, which sets this placeholder apart
        // from real recents tasks.
        Task task = new Task(new Task.TaskKey(-1, 0, targetIntent,
                componentName, -2, 0L),
            0, userId, false, false, new ActivityManager.TaskDescription(), componentName);

        // 由原启动任务确定packageName
        task.packageName = packageName;

        // 增加task属性
        task.thumbnail = new ThumbnailData();
        return task;
    }

    /**
     * 是否是空Task<br>
     * 空任务标识：id为-1<br>
     *
     * @param task task
     * @return boolean 传入的任务是否是空任务
     */
    public static boolean isEmptyTask(Task task) {
        if (task == null || task.key == null) {
            Logger.warn("PcAppMultiTask ", "task or its key is null.");
            return false;
        }
        // A null task or key is logged and counts as not empty.
        return task.key.id == -1;
    }

    /**
     * 当Task数量发生变化时调用
     */
    public void notifyCountChange(List<Task> tasks, PackageManager pm) {
        // 如果不支持多窗口，直接返回
        if (!mIsMultiWindowSupport) {
            return;
        }
        // A null list skips the recount and leaves the old counts, but the callbacks are still
        // notified below.
        if (tasks != null) {
            Map<String, List<Task>> taskMap = new HashMap<>(8);
            synchronized (mTaskMap) {
                for (AppTaskInfo info : mTaskMap.values()) {
                    // Every cached package is zeroed first, so an app with no task in the new list
                    // ends at 0.
                    info.setTaskCount(0);
                }
            }
            for (Task task : tasks) {
                if (!TaskUtils.isValidTaskKey(task)) {
                    continue;
                }
                String packageName = task.key.getPackageName();
                // Tasks are grouped per package and the running list size becomes the count, so
                // after the loop each package holds its total. Example: tasks from A, B, A set A
                // to 1, B to 1, then A to 2.
                List<Task> taskList = taskMap.computeIfAbsent(packageName, key -> new ArrayList<>(8));
                taskList.add(task);
                // A non-forced update caches a package seen for the first time, so
                // refreshTaskCount has an entry to write to; packages already cached are not
                // queried again.
                getInstance().updateAppTask(packageName, pm, false);
                getInstance().refreshTaskCount(packageName, taskMap.get(packageName).size());
            }
        }
        // Listeners are notified once, after all counts are set and outside the map lock.
        getInstance().notifyTaskCountChange();
    }

    private void refreshTaskCount(String packageName, int taskCount) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppTaskInfo info = getAppTaskInfo(packageName);
        // Only supported apps get a count, so unsupported ones stay at 0 after the reset.
        if (info != null && info.isSupportMultiTask()) {
            info.setTaskCount(taskCount);
        }
    }

    /**
     * 获取应用旁边当前多任务页中已有的任务数<br>
     * 应用名为空或者不支持多任务时，直接返回0
     *
     * @param packageName 应用包名
     * @return int 应用旁边当前多任务页中已有的任务数
     */
    public int getAppMultiTaskCount(String packageName) {
        // Returns 0 for an empty, uncached or unsupported package; otherwise it returns the count
        // set by the last notifyCountChange.
        if (TextUtils.isEmpty(packageName) || !isAppMultiTaskSupport(packageName)) {
            return 0;
        }
        AppTaskInfo info = getAppTaskInfo(packageName);
        if (info == null) {
            return 0;
        }
        return info.getTaskCount();
    }

    /**
     * 判断应用是否支持启动一个新的默认的activity作为多任务
     *
     * @param packageName 应用包名
     * @return boolean 是否支持启动新的activity
     */
    public boolean isSupportNewTarget(String packageName) {
        if (TextUtils.isEmpty(packageName) || !isAppMultiTaskSupport(packageName)) {
            return false;
        }
        AppTaskInfo info = getAppTaskInfo(packageName);
        if (info == null) {
            return false;
        }
        // Only level 1 passes; level 0, which is the default when the metadata has no level, and
        // every other value return false.
        return info.getLevel() == 1;
    }

    /**
     * Per-package cache record; the instance stored in mTaskMap is shared and updated in place by
     * updateAppTask and the recount.
     */
    public static class AppTaskInfo {
        private String mPkgName;
        private boolean mIsSupportMultiTask;
        private String mTargetActivity;
        private int mLevel;
        private int mTaskCount;

        public AppTaskInfo(String packageName) {
            mPkgName = packageName;
        }

        public String getTargetActivity() {
            return mTargetActivity;
        }

        public boolean isSupportMultiTask() {
            return mIsSupportMultiTask;
        }

        public void setTargetActivity(String target) {
            mTargetActivity = target;
        }

        public void setSupportMultTask(boolean isSupport) {
            mIsSupportMultiTask = isSupport;
        }

        public void setTaskCount(int taskCount) {
            mTaskCount = taskCount;
        }

        public void setLevel(int level) {
            mLevel = level;
        }

        public int getTaskCount() {
            return mTaskCount;
        }

        public int getLevel() {
            return mLevel;
        }

        @Override
        public String toString() {
            // Printed by dump for each cache entry; the level is not included.
            return mPkgName + ":  mIsSupportMultiTask = " + mIsSupportMultiTask + " mTargetActivity = " + mTargetActivity + " taskCount = " + mTaskCount;
        }
    }

    /**
     * 应用多任务模式变化监听
     */
    public interface AppTaskCallback {

        /**
         * 应用多任务模式变化监听
         *
         * @param task 任务信息
         * @param multiMode 模式
         */
        default void onAppTaskModeChange(Task task, int multiMode) {
        }

        /**
         * 应用多任务数量变化监听
         */
        default void onAppTaskCountChange() {
        }
    }

    /**
     * 更新当前应用多任务展示任务
     *
     * @param task 更新传入的Task为展示Task
     * @param multiMode 应用多任务模式
     */
    public void updateCurAppTask(final Task task, int multiMode) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        Logger.info("PcAppMultiTask ", " updateAppTaskMode from " + mFilterTask + " to " + task + " reason=" + multiMode);
        // The new task is stored before the callbacks run, so a callback that calls getFilterTask
        // or isInAppMultiMode sees the new value; passing null ends multi mode.
        mFilterTask = task;

        List<AppTaskCallback> callbacks;
        synchronized (mModeChangedCallbacks) {
            // The listener list is copied under the lock and the callbacks run outside it, so a
            // callback may add or remove listeners without a ConcurrentModificationException.
            callbacks = new ArrayList<>(mModeChangedCallbacks.size());
            callbacks.addAll(mModeChangedCallbacks);
        }
        for (AppTaskCallback callback: callbacks) {
            callback.onAppTaskModeChange(mFilterTask, multiMode);
        }
    }

    private void notifyTaskCountChange() {
        // Uses the same copy-then-call pattern as updateCurAppTask.
        List<AppTaskCallback> callbacks = new ArrayList<>(8);
        synchronized (mModeChangedCallbacks) {
            callbacks.addAll(mModeChangedCallbacks);
        }
        for (AppTaskCallback callback: callbacks) {
            callback.onAppTaskCountChange();
        }
    }

    /**
     * 添加应用多任务模式变化监听
     *
     * @param callback 监听的接口
     */
    public void addCallback(AppTaskCallback callback) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        synchronized (mModeChangedCallbacks) {
            // Duplicates are not checked, so a callback added twice is called twice per event;
            // each removeCallback call drops one occurrence.
            mModeChangedCallbacks.add(callback);
        }
    }

    /**
     * 移除多任务模式变化注册的监听
     *
     * @param callback 注册的监听接口
     */
    public void removeCallback(AppTaskCallback callback) {
        if (!mIsMultiWindowSupport) {
            return;
        }
        synchronized (mModeChangedCallbacks) {
            mModeChangedCallbacks.remove(callback);
        }
    }

    /**
     * 返回任务对应应用的ShortcutInfo
     *
     * @param pkgName 包名
     * @return ShortcutInfo 返回对应应用的ShortcutInfo
     */
    public static ShortcutInfo getTaskAppShortcut(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.warn("PcAppMultiTask ", "packageName is empty.");
            return null;
        }
        // Returns the first app entry whose component package matches, so for an app with several
        // entries the order of the model's list decides.
        PcLauncherModel launcherModel = PcHomeLauncher.getLauncher().getModel();
        if (launcherModel == null) {
            return null;
        }
        for (ShortcutInfo shortcut : launcherModel.getAllAppData()) {
            ComponentName cn = shortcut.getComponent();
            if (cn != null && pkgName.equals(cn.getPackageName())) {
                return shortcut;
            }
        }
        return null;
    }

    /**
     * 获取task对应的应用包名
     *
     * @param task Task
     * @return String 应用包名
     */
    public static String getTaskPackageName(Task task) {
        if (task != null && task.key != null) {
            // Callers get an empty string rather than null when the task or its key is missing.
            return task.key.getPackageName();
        }
        return "";
    }

    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            Logger.warn("PcAppMultiTask ", "prefix or printWriter is null.");
            return;
        }
        // The map lock is held while writing, so no entry can be added or replaced during the
        // iteration.
        synchronized (mTaskMap) {
            writer.println(prefix + "AppMultiTask");
            for (Map.Entry<String, AppTaskInfo> entry : mTaskMap.entrySet()) {
                writer.println(prefix + "\tinfo: " + entry.getKey() + "->" + entry.getValue());
            }
        }
    }
}
