/*
 * Loads icons, titles, accessibility descriptions and package names for recent tasks on a
 * background handler, then writes them onto the Task objects through a separate publish executor.
 * updateIconInBackground returns early when the task already has an icon and a callback. Otherwise
 * it posts an IconLoadRequest, whose run method does every load and then hands the results to the
 * publish executor. Labels, descriptions and package names are memoised in task-keyed LRU caches
 * that clear() empties. Icons for the two package names checked in getIconWhenNonHiWindowTask go
 * through a DefaultIconLoader that shares the icon and activity-info caches.
 */
package com.huawei.android.launcher.devices.tasks;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.accessibility.AccessibilityManager;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.IconLoader;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskKeyLruCache;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.Preconditions;
import com.huawei.android.launcher.quickstep.util.ProjectingTaskUtils;
import com.huawei.android.launcher.superrecents.entity.HiWindowTask;
import com.huawei.android.launcher.superrecents.move.HiWindowTaskReader;
import com.huawei.android.launcher.superrecents.move.HiWindowUtils;
import com.huawei.android.launcher.superrecents.ui.IconFetcher;
import com.huawei.android.launcher.superrecents.ui.IconLoadRequest;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * 加载本地task数据
 *
 */
public class LocalIconFetcher implements IconFetcher {
    private static final String TAG_TASKS = "LocalIconFetcher";

    /**
     * Handed to mIconLoader, which fills and reads it; this class itself only evicts it in
     * clear().
     */
    private final TaskKeyLruCache<Drawable> mIconCache;
    private final TaskKeyLruCache<String> mContentDescriptionCache;
    private final TaskKeyLruCache<String> mActivityLabelCache;
    private final TaskKeyLruCache<String> mPackageNameCache;
    /**
     * Keyed by component rather than by task key, and passed only to mIconLoader.
     */
    private final LruCache<ComponentName, ActivityInfo> mActivityInfoCache;
    private final IconLoader.DefaultIconLoader mIconLoader;

    /**
     * Runs each IconLoadRequest's background loads; it is also given to the request itself.
     */
    private final Handler mLoadingHandler;
    /**
     * Applies loaded values to the Task and runs the callback, so this class writes task fields
     * only on this executor.
     */
    private final Executor mPublishExecutor;
    /**
     * Used only to skip building content descriptions while accessibility is off.
     */
    private final AccessibilityManager mAccessibilityManager;

    public LocalIconFetcher(Context context, Handler loadingHandler, Executor publishExecutor) {
        mLoadingHandler = loadingHandler;
        mPublishExecutor = publishExecutor;
        mAccessibilityManager = context.getSystemService(AccessibilityManager.class);
        // One integer sizes all five caches; with a value of 50, each holds up to 50 entries
        // before the least recently used one is evicted.
        int iconCacheSize = context.getResources().getInteger(R.integer.recentsIconCacheSize);
        mIconCache = new TaskKeyLruCache<>(iconCacheSize);
        mContentDescriptionCache = new TaskKeyLruCache<>(iconCacheSize);
        mActivityLabelCache = new TaskKeyLruCache<>(iconCacheSize);
        mPackageNameCache = new TaskKeyLruCache<>(iconCacheSize);
        mActivityInfoCache = new LruCache<>(iconCacheSize);
        mIconLoader = new IconLoader.DefaultIconLoader(context.getApplicationContext(), mIconCache, mActivityInfoCache);
    }

    @Override
    public IconLoadRequest updateIconInBackground(
            EnhancedDeviceBasicInfo deviceInfo, Task ityTask, Consumer<Task> callback) {
        // The UI-thread assertion is skipped while the launcher is in BACKGROUND_APP state. With
        // no launcher instance at all, the assertion still applies.
        if ((Launcher.getLauncher() == null) || !Launcher.getLauncher().isInState(LauncherState.BACKGROUND_APP)) {
            Preconditions.assertUiThread();
        }
        // A task without a key or a component returns null, and no callback runs.
        if ((ityTask == null) || (ityTask.key == null) || (ityTask.key.getComponent() == null)) {
            Logger.warn(TAG_TASKS, " updateIconInBackground invalid task");
            return null;
        }
        // A task that already has an icon goes straight to the callback and no request is
        // returned. When callback is null, the load is built and posted even if an icon is
        // present.
        if ((ityTask.icon != null) && (callback != null)) {
            // 说明缓存中已经有缓存，并直接并调用传入回调接口，返回null，不再重新发送命令
            callback.accept(ityTask);
            return null;
        }
        // 缓存中没有，重新加载缓存信息，并返回新的IconLoadRequest
        IconLoadRequest request = buildRequest(ityTask, callback, deviceInfo);
        // The returned request can be canceled; run checks isCanceled both after loading and again
        // inside the publish step.
        UiUtil.postAsyncCallback(mLoadingHandler, request);
        return request;
    }

    /**
     * An IllegalArgumentException from the loader is logged and becomes a null icon; a null task
     * also yields null.
     */
    private Drawable getIconByTask(Task task) {
        // get Icon ourselves (host)
        Drawable icon = null;
        try {
            if (task != null) {
                icon = mIconLoader.getAndInvalidateIfModified(task.key, task.taskDescription, true);
            }
        } catch (IllegalArgumentException err) {
            Logger.err(TAG_TASKS, "getIconByTask with illegal task:" + task);
        }
        return icon;
    }

    private IconLoadRequest buildRequest(Task task, Consumer<Task> callback, EnhancedDeviceBasicInfo deviceInfo) {
        // make a request for icon loading
        return new IconLoadRequest(mLoadingHandler) {
            @Override
            public void run() {
                // The package name is resolved first because the lock lookup needs it. Projecting
                // tasks pass true in place of the looked-up lock state.
                String taskPackageName = loadPackageNameInBackground(task);
                boolean isProjectingTask = ProjectingTaskUtils.isProjectingTask(task);
                if (isProjectingTask) {
                    task.setPackageName(taskPackageName, true);
                } else {
                    task.setPackageName(taskPackageName, HwRecentsTaskUtils.isHwTaskLocked(taskPackageName, false));
                }
                Drawable loadedIcon;
                String title;
                String contentDescription;
                // HiWindow tasks read icon, label and description from HiWindowTaskReader, falling
                // back to null or empty strings when no entry is found. Projecting tasks take
                // their icon from ProjectingTaskUtils. All other tasks use
                // getIconWhenNonHiWindowTask; both of these last two paths use the shared title
                // and description loaders.
                boolean isHiWindowTask = HiWindowUtils.isHiWindowTask(task);
                // 是多窗加载信息
                if (isHiWindowTask) {
                    Optional<HiWindowTask> hiWindowTask =
                            new HiWindowTaskReader().getHiWindowTask(LauncherApplication.getActiveInstance(), task);
                    loadedIcon = hiWindowTask.map(HiWindowTask::getPrimaryIcon).orElse(null);
                    title = hiWindowTask.map(HiWindowTask::getPrimaryActivityLabel).orElse("");
                    contentDescription = hiWindowTask.map(HiWindowTask::getPrimaryDescription).orElse("");
                } else if (isProjectingTask) {
                    Optional<Drawable> iconDrawable = ProjectingTaskUtils.getProjectingTaskIcon(task);
                    loadedIcon = iconDrawable.isPresent() ? iconDrawable.get() : null;
                    title = loadActivityTitleInBackground(deviceInfo, task);
                    contentDescription = loadContentDescriptionInBackground(task);
                } else {
                    // isProjectingTask is false on this branch, so only the package-name check in
                    // getIconWhenNonHiWindowTask can produce an icon; every other package gets
                    // null.
                    loadedIcon = getIconWhenNonHiWindowTask(taskPackageName, task, isProjectingTask);
                    title = loadActivityTitleInBackground(deviceInfo, task);
                    contentDescription = loadContentDescriptionInBackground(task);
                }
                // Checked after all background loads and again when publishing. A canceled request
                // leaves the task untouched and never reaches onEnd.
                if (isCanceled()) {
                    return;
                }
                // The values are copied into effectively final locals so the publishing lambda can
                // capture them.
                Drawable iconToUpdate = loadedIcon;
                String descriptionToUpdate = contentDescription;
                String titleToUpdate = title;
                // A cancel that arrives after loading but before the executor runs this lambda
                // still drops the results, and the task stays unchanged.
                mPublishExecutor.execute(() -> {
                    if (isCanceled()) {
                        return;
                    }
                    // A null icon is stored as is, so a later updateIconInBackground call on this
                    // task skips the early return and loads again.
                    task.icon = iconToUpdate;
                    task.titleDescription = descriptionToUpdate;
                    task.title = titleToUpdate;
                    if (callback != null) {
                        callback.accept(task);
                    }
                    // onEnd runs only after the fields are set and the callback has run, and never
                    // for a canceled request.
                    onEnd();
                });
            }
        };
    }

    /**
     * Returns the loader icon for the two package names when the task is not projecting, or the
     * projecting icon when it is projecting and present. Every other case gives null.
     */
    private Drawable getIconWhenNonHiWindowTask(String packageName, Task task, boolean isProjectingTask) {
        if (!isProjectingTask) {
            boolean isFastApps =
                    TextUtils.equals(packageName, "com.huawei.fastapp") || TextUtils.equals(packageName, "com.huawei.hsl");
            Drawable drawable;
            // FastApps Loading
            if (isFastApps) {
                drawable = getIconByTask(task);
                return drawable;
            }
        } else {
            Optional<Drawable> iconDrawable = ProjectingTaskUtils.getProjectingTaskIcon(task);
            Drawable iconToUpdate;
            if (iconDrawable != null && iconDrawable.isPresent()) {
                iconToUpdate = iconDrawable.get();
                return iconToUpdate;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // Evicts the four task-keyed caches; the component-keyed activity-info cache shared with
        // mIconLoader is not touched.
        mIconCache.evictAll();
        mContentDescriptionCache.evictAll();
        mActivityLabelCache.evictAll();
        mPackageNameCache.evictAll();
    }

    /**
     * Returns the activity label of the given task
     *
     * @param deviceInfo device the task belongs to
     * @param task the task to resolve
     * @return task description label, or activity label, or an empty string if none can be resolved
     */
    @Override
    public String loadActivityTitleInBackground(EnhancedDeviceBasicInfo deviceInfo, Task task) {
        if (task == null) {
            return "";
        }
        ActivityManager.TaskDescription td = task.taskDescription;
        // A label set in the task description takes precedence over cached or package-manager
        // labels and is returned without being cached.
        String label = (td == null) ? null : td.getLabel();
        if (label != null) {
            Logger.info(TAG_TASKS,
                    String.format(Locale.ENGLISH, "loadActivityTitleInBackground taskDescription label:%s",
                            label));
            return label;
        }

        String loadedActivityTitle;
        // Check if we have a cached entry
        loadedActivityTitle = mActivityLabelCache.getAndInvalidateIfModified(task.key);
        if (loadedActivityTitle != null) {
            return loadedActivityTitle;
        }

        PackageManagerWrapper pmWrapper = PackageManagerWrapper.getInstance();
        ActivityInfo activityInfo = pmWrapper.getActivityInfo(task.key.getComponent(), task.key.userId);
        // Missing activity info returns an empty string that is not cached, so the next call
        // queries the package manager again.
        if (activityInfo == null) {
            Logger.info(TAG_TASKS, String.format(Locale.ENGLISH,
                    "loadActivityTitleInBackground activityInfo == null, task: %s", task.key));
            return "";
        }
        // The badged label goes through EvilAppHelper, keyed by the component and by the user of
        // the app's uid. A non-null fix replaces the label before it is cached under the task key.
        String badge = ActivityManagerWrapperEx.getInstance().getBadgedActivityLabel(activityInfo, task.key.userId);
        Logger.info(TAG_TASKS,
                String.format(Locale.ENGLISH,
                        "loadActivityTitleInBackground ActivityManagerWrapper.getBadgedActivityLabel, task: %s, label: %s",
                        task.key, badge));
        // 对应用的label进行补充处理EvilAppHelper
        ComponentName component = new ComponentName(activityInfo.packageName, activityInfo.name);
        final UserHandle userHandle = UserHandle.getUserHandleForUid(activityInfo.applicationInfo.uid);
        CharSequence fixTitle =
                EvilAppHelper.getEvilComponentFixTitleIfNeed(new ComponentKey(component, userHandle), badge);
        if (fixTitle != null) {
            badge = fixTitle.toString();
        }
        mActivityLabelCache.put(task.key, badge);
        return badge;
    }

    private String loadContentDescriptionInBackground(Task task) {
        String loadedContentDescription;
        // Check if we have a cached entry
        loadedContentDescription = mContentDescriptionCache.getAndInvalidateIfModified(task.key);
        if (loadedContentDescription != null) {
            return loadedContentDescription;
        }
        if (!mAccessibilityManager.isEnabled()) {
            return "";
        }
        PackageManagerWrapper pmWrapper = PackageManagerWrapper.getInstance();
        ActivityInfo activityInfo = pmWrapper.getActivityInfo(task.key.getComponent(), task.key.userId);
        // Missing activity info gives an empty, uncached description.
        if (activityInfo == null) {
            return "";
        }
        loadedContentDescription = ActivityManagerWrapperEx.getInstance().getBadgedContentDescription(
                activityInfo, task.key.userId, task.taskDescription);
        // Cache the content description
        mContentDescriptionCache.put(task.key, loadedContentDescription);
        return loadedContentDescription;
    }

    private String loadPackageNameInBackground(Task task) {
        String packageName;
        // Check if we have a cached entry
        packageName = mPackageNameCache.getAndInvalidateIfModified(task.key);
        if (packageName != null) {
            return packageName;
        }
        PackageManagerWrapper pmWrapper = PackageManagerWrapper.getInstance();
        ActivityInfo activityInfo = pmWrapper.getActivityInfo(task.key.getComponent(), task.key.userId);
        if (activityInfo == null) {
            return "";
        }
        packageName = activityInfo.packageName;
        // Cache the package name
        mPackageNameCache.put(task.key, packageName);
        return packageName;
    }
}
