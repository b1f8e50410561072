package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.content.ComponentCallbacks2;
import android.os.Handler;
import android.os.Looper;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.utils.DeviceStatusUtils;
import com.huawei.android.launcher.devices.tasks.LocalTaskList;
import com.huawei.android.launcher.devices.tasks.RemoteTaskList;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The recent tasks of this device and of the devices that share theirs, with their icons and
 * thumbnails, for the recents view and the productivity previews. Thumbnails the gesture already captured are handed in and served first.
 */
public class RecentsModel {
    public static final MainThreadInitializedObject<RecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(RecentsModel::new);
    private static final String TAG = "RecentsModel";
    private static EnhancedDeviceBasicInfo sLocalDeviceInfo;

    private final Context mContext;
    private final LocalTaskList mTaskList;
    private final RemoteTaskList mRemoteTaskList;
    private final TaskIconCache mIconCache;
    private final TaskThumbnailCache mThumbnailCache;
    private final List<TaskThumbnailChangeListener> mThumbnailChangeListeners = new ArrayList<>();
    private final Map<Integer, ThumbnailData> mThumbnailDataInfoMap = new HashMap<>();
    private ISystemUiProxy mSystemUiProxy;
    private int mTaskChangeId;
    private boolean mIsFromApp;

    private RecentsModel(Context context) {
        mContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Loads run one at a time: each one refills the task list that the callbacks are handed.
        mTaskList = new LocalTaskList(mContext, Executors.OFFLOAD_EXECUTOR, Executors.MAIN_EXECUTOR);
        mRemoteTaskList = new RemoteTaskList(Executors.OFFLOAD_EXECUTOR, Executors.MAIN_EXECUTOR);
        mIconCache = new TaskIconCache(mContext, mainHandler, mainHandler);
        mThumbnailCache = new TaskThumbnailCache(mContext, mainHandler, mainHandler);
    }

    /** Told when a task's thumbnail changes; returns the task it updated, if any. */
    public interface TaskThumbnailChangeListener {
        Optional<Task> onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData);

        /** Whether the listener is the recents view of another home app; the launcher's own are not. */
        default boolean isThirdLauncherRecentsView() {
            return false;
        }
    }

    public static synchronized EnhancedDeviceBasicInfo getLocalDeviceInfo() {
        if (sLocalDeviceInfo == null) {
            sLocalDeviceInfo = DeviceStatusUtils.getDefaultLocalDevice(android.app.AppGlobals.getInitialApplication());
        }
        return sLocalDeviceInfo;
    }

    public static void dumpCacheInfo(Context context) {
        Logger.info(TAG, "tasks: " + INSTANCE.get(context).mTaskList.dumpTaskList());
    }

    /** Loads the tasks and hands them to the callback (null: just refresh); returns the load's id. */
    public int getTasks(Consumer<List<Task>> callback) {
        return mTaskList.getTasks(getLocalDeviceInfo(), false, callback);
    }

    /** As above for the device's tasks: this device's, or those another device shares. */
    public int getTasks(EnhancedDeviceBasicInfo deviceInfo, Consumer<List<Task>> callback) {
        return deviceInfo == null || deviceInfo.isLocalDevice() ? getTasks(callback)
                : mRemoteTaskList.getTasks(deviceInfo, false, callback);
    }

    public void loadTasksForProRecent(Consumer<List<Task>> callback) {
        mTaskList.loadTasksForProRecent(getLocalDeviceInfo(), callback);
    }

    public boolean isTaskListValid(int changeId) {
        return mTaskList.isTaskListValid(getLocalDeviceInfo(), changeId);
    }

    public Task getTaskByKeyId(int keyId) {
        return mTaskList.getTaskByKeyId(getLocalDeviceInfo(), keyId).orElse(null);
    }

    public void notifyTaskChangeIdChanged() {
        mTaskChangeId++;
        mTaskList.notifyChanged(getLocalDeviceInfo());
    }

    public void setIgnoreStackChanged() {
        mTaskList.setIgnoreStackChanged();
    }

    public TaskIconCache getIconCache() {
        return mIconCache;
    }

    public TaskThumbnailCache getThumbnailCache() {
        return mThumbnailCache;
    }

    public void setFromApp(boolean isFromApp) {
        mIsFromApp = isFromApp;
    }

    public boolean isFromApp() {
        return mIsFromApp;
    }

    /** Thumbnails captured by the gesture; each is offered to the listeners. */
    public void setThumbnailDataInfoMap(Map<Integer, ThumbnailData> thumbnails) {
        mThumbnailDataInfoMap.clear();
        if (thumbnails == null) {
            return;
        }
        mThumbnailDataInfoMap.putAll(thumbnails);
        thumbnails.forEach((taskId, data) -> mThumbnailChangeListeners.forEach(l -> l.onTaskThumbnailChanged(taskId, data)));
    }

    /** The captured thumbnails of the device's tasks; other devices' tasks have none here. */
    public Map<Integer, ThumbnailData> getThumbnailDataInfoMap(EnhancedDeviceBasicInfo deviceInfo) {
        return deviceInfo == null || deviceInfo.isLocalDevice() ? mThumbnailDataInfoMap : new HashMap<>();
    }

    /** The system UI's binder, once the system UI connected to the overview service; null before. */
    public ISystemUiProxy getSystemUiProxy() {
        return mSystemUiProxy;
    }

    public void setSystemUiProxy(ISystemUiProxy systemUiProxy) {
        mSystemUiProxy = systemUiProxy;
    }

    public void clearThumbnailData() {
        mThumbnailDataInfoMap.clear();
    }

    public void addThumbnailChangeListener(TaskThumbnailChangeListener listener) {
        mThumbnailChangeListeners.add(listener);
    }

    public void removeThumbnailChangeListener(TaskThumbnailChangeListener listener) {
        mThumbnailChangeListeners.remove(listener);
    }

    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mThumbnailCache.clear();
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mIconCache.clear();
        }
    }
}
