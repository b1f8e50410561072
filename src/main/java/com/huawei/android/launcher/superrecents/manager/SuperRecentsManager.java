/*
 * Singleton that coordinates syncing recent tasks from remote devices. It builds start, stop and
 * select commands bound to one registered ITaskChangedListener and hands them to a Dispatcher. It
 * reads cached remote tasks and snapshots from DTaskManagerKit and converts them into launcher
 * types. It also offers small UI helpers for toasts and for hiding recents notices.
 * setTaskChangedListener must be called before the sync and select methods, which otherwise log
 * and return; onDestroy clears that listener, and the only other shared state is the last toast
 * shown.
 */
package com.huawei.android.launcher.superrecents.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RecentsViewBottomNotifyView;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.devices.DeviceRecycleView;
import com.huawei.android.launcher.devices.DeviceRecycleViewAdapter;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.views.RecentsAssistantView;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.superrecents.command.SelectDeviceCommandImpl;
import com.huawei.android.launcher.superrecents.command.StartSyncTaskCommand;
import com.huawei.android.launcher.superrecents.command.StopSyncTaskCommand;
import com.huawei.android.launcher.superrecents.executor.Dispatcher;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;
import ohos.distributedschedule.dtaskmanagerkit.SnapshotWrapper;

/**
 * 超级任务回顾入口类
 *
 */
public class SuperRecentsManager {
    private static final String TAG = SuperRecentsManager.class.getSimpleName();

    /**
     * Created eagerly at class load; the private constructor makes this the only instance, reached
     * through getInstance.
     */
    private static final SuperRecentsManager INSTANCE = new SuperRecentsManager();

    /**
     * Every command and background job from this class passes through this single dispatcher,
     * using either its sync-all queue, its per-device sync queue, its select paths or its common
     * executor.
     */
    private final Dispatcher mDispatcher = new Dispatcher();

    /**
     * Set once by setTaskChangedListener and cleared by onDestroy. Each public method reads it
     * once into a local, so the null check and the later use see the same value even if the field
     * changes in between.
     */
    private ITaskChangedListener mTaskChangedListener;

    /**
     * Written only inside the DISPLAY_HELPER_EXECUTOR task in showToast, so each new toast can
     * cancel the one shown before it.
     */
    private Toast mSuperRecentsToast;

    /**
     * 构造方法
     *
     */
    private SuperRecentsManager() {
    }

    /**
     * 根据设备Id获取设备对象
     *
     * @param deviceId 目标设备Id
     * @return 设备对象
     */
    public Optional<EnhancedDeviceBasicInfo> getRemoteDevice(String deviceId) {
        // A null or empty id returns empty without querying the device service.
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        // The remote list is fetched from the service on every call; nothing is cached here.
        List<EnhancedDeviceBasicInfo> deviceLists =
            LauncherDeviceManagerService.getInstance().getAllRemoteDevices(null);
        if (CollectionUtil.isListEmpty(deviceLists)) {
            return Optional.empty();
        }
        // If several entries share the id, the first one in service order is returned.
        return deviceLists.stream()
            .filter(remoteDeviceInfo -> deviceId.equals(remoteDeviceInfo.getDeviceId()))
            .findFirst();
    }

    /**
     * 开启所有设备的任务同步（此操作可能耗时，异步消费命令队列中的命令）
     * 执行过程中会回调osdEnabledDevicesConsumer
     *
     * @param osdEnabledDevicesConsumer osd开启设备的回调
     */
    public void startSyncAllTasks(Consumer<List<EnhancedDeviceBasicInfo>> osdEnabledDevicesConsumer) {
        Logger.info(TAG, "startSyncAllTasks:");
        // All work is deferred into this runnable, so the caller returns at once; it runs when the
        // dispatcher's sync-all queue reaches it.
        Runnable runnable = () -> {
            List<EnhancedDeviceBasicInfo> deviceLists =
                LauncherDeviceManagerService.getInstance().getAllRemoteDevices(null);
            // On an empty result the consumer still receives that same list so the caller can
            // update its UI, and no sync commands are queued.
            if (CollectionUtil.isListEmpty(deviceLists)) {
                if (osdEnabledDevicesConsumer != null) {
                    osdEnabledDevicesConsumer.accept(deviceLists);
                }
                return;
            }

            // Only PHONE and PAD devices go into this list, which feeds the report alone; the sync
            // loops below use the unfiltered deviceLists.
            List<EnhancedDeviceBasicInfo> availableDevicesList = new ArrayList<>(8);
            for (EnhancedDeviceBasicInfo device : deviceLists) {
                DeviceBasicInfo.DeviceType type = device.getDeviceType();
                if (type == DeviceBasicInfo.DeviceType.PHONE || type == DeviceBasicInfo.DeviceType.PAD) {
                    availableDevicesList.add(device);
                }
            }

            // 上报获取设备的情况
            int returnValue = LauncherDeviceManagerService.getInstance().getDeviceReturnValue();
            MultiDevicesTaskCenterReporter.reportGetDevicesList(
                Launcher.getLauncher(), availableDevicesList, null, returnValue, 2);

            List<EnhancedDeviceBasicInfo> osdEnabledDevices = new ArrayList<>(8);
            List<EnhancedDeviceBasicInfo> osdCheckRequiredDevices = new ArrayList<>(8);
            // The two output lists are filled in place, which is why they are created fresh just
            // above.
            SuperRecentsDeviceFilter.filterCachedOsdDevice(deviceLists, osdEnabledDevices, osdCheckRequiredDevices);

            // The consumer runs before any start command is queued, so the UI receives its device
            // list first.
            if (osdEnabledDevicesConsumer != null) {
                osdEnabledDevicesConsumer.accept(osdEnabledDevices);
            } else {
                Logger.warn(TAG, "startSyncAllTasks osdEnabledDevicesConsumer null");
            }

            // A start command is issued for every device the service returned, whatever its type
            // or osd state. Each call re-reads mTaskChangedListener, so if onDestroy has run by
            // then, each device is logged and skipped.
            for (EnhancedDeviceBasicInfo device : deviceLists) {
                startSyncTask(device.getDeviceId());
            }
            // Osd checks are started only after all start commands are queued; each check then
            // runs on its own on the common executor.
            for (EnhancedDeviceBasicInfo device : osdCheckRequiredDevices) {
                checkRemoteDeviceOsdState(device);
            }
        };

        mDispatcher.offerSyncAllTasksCommand(runnable);
    }

    /**
     * 开启单个设备的任务同步
     *
     * @param deviceId 远端设备Id
     */
    public void startSyncTask(String deviceId) {
        // Null or empty ids are rejected before the listener is even checked.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "startSyncTask: single device call, input parameters invalid");
            return;
        }

        // Without a registered listener no command can report results, so nothing is queued.
        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "startSyncTask: task changed listener must be set firstly");
            return;
        }

        startSyncTask(deviceId, taskChangedListener);
    }

    /**
     * Skips the guards, so callers must pass a non-empty id and a non-null listener, as both
     * public entry points do.
     */
    private void startSyncTask(String deviceId, ITaskChangedListener taskChangedListener) {
        Logger.info(TAG, "startSyncTask: " + AnonymizeUtils.anonymize(deviceId));
        StartSyncTaskCommand startSyncTaskCommand = new StartSyncTaskCommand(deviceId, taskChangedListener);
        // The command is offered together with its device id, keeping start and stop commands for
        // one device on the dispatcher's per-device path.
        mDispatcher.offerSyncTaskCommand(deviceId, startSyncTaskCommand);
    }

    /**
     * 停止所有设备的任务同步
     */
    public void stopSyncAllTasks() {
        Logger.info(TAG, "stopSyncAllTasks:");
        // Unlike startSyncAllTasks, the listener is checked before queuing and captured by the
        // runnable, so an onDestroy after this point does not stop the queued work from using it.
        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "stopSyncAllTasks: task changed listener must be set firstly");
            return;
        }

        Runnable runnable = () -> {
            List<EnhancedDeviceBasicInfo> availableOnlineDeviceList =
                LauncherDeviceManagerService.getInstance().getAllRemoteDevices(null);
            // Only devices of a valid type are kept, and collecting into a set merges duplicate
            // ids.
            Set<String> deviceIdsFromService = availableOnlineDeviceList.stream()
                .filter(SuperRecentsDeviceFilter::isValidDeviceType)
                .map(EnhancedDeviceBasicInfo::getDeviceId)
                .collect(Collectors.toSet());
            // The union covers devices the listener still tracks but the service no longer
            // reports. For example, service {A,B} plus registered {B,C} gives {A,B,C}; beforeSize
            // 2 and afterSize 3 trigger the warning.
            int beforeSize = deviceIdsFromService.size();
            deviceIdsFromService.addAll(taskChangedListener.getRegisteredDeviceIds());
            int afterSize = deviceIdsFromService.size();
            if (afterSize - beforeSize > 0) {
                LogCollectHelper.getInstance().writeTypeLogAndPrintLog("WARN", TAG,
                    "stopSyncAllTasks -> some deviceIds were removed early, before:" + beforeSize + ", after:"
                        + afterSize);
            }
            // Empty ids can come from either source and are skipped, since no command is built for
            // them.
            for (String deviceId : deviceIdsFromService) {
                if (TextUtils.isEmpty(deviceId)) {
                    continue;
                }
                stopSyncTask(deviceId, taskChangedListener);
            }
            // Called after all stop commands are offered, with the same merged id set, including
            // any empty id skipped above.
            mDispatcher.clearSyncTaskExecutors(deviceIdsFromService);
        };
        mDispatcher.offerSyncAllTasksCommand(runnable);
    }

    /**
     * 停止单个设备的任务同步
     *
     * @param deviceId 远端设备Id
     */
    public void stopSyncTask(String deviceId) {
        // Same guards as startSyncTask, so a stop without a registered listener is only logged.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "stopSyncTask: single device call, input parameters invalid");
            return;
        }

        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "stopSyncTask: task changed listener must be set firstly");
            return;
        }

        stopSyncTask(deviceId, taskChangedListener);
    }

    private void stopSyncTask(String deviceId, ITaskChangedListener taskChangedListener) {
        Logger.info(TAG, "stopSyncTask: " + AnonymizeUtils.anonymize(deviceId));
        // A stop command for one device goes through the same per-device path as a start command,
        // keyed by the same id.
        StopSyncTaskCommand stopSyncTaskCommand = new StopSyncTaskCommand(deviceId, taskChangedListener);
        mDispatcher.offerSyncTaskCommand(deviceId, stopSyncTaskCommand);
    }

    /**
     * 设备图标点击时选中或反选设备
     *
     * @param deviceId 远端设备Id
     * @param isAdded 添加的task是否已经添加到设备上
     * @param taskId 远端设备的taskId
     */
    public void selectDeviceOnDeviceClicked(String deviceId, boolean isAdded, long taskId) {
        // isAdded and taskId are not checked here; they pass unchanged into the command.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "selectDeviceOnDeviceClicked: input parameters invalid");
            return;
        }

        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "selectDeviceOnDeviceClicked: task changed listener must be set firstly");
            return;
        }

        // The command captures the listener read above, not the field, so it is unaffected if the
        // field is cleared later.
        SelectDeviceCommandImpl selectDeviceCommand =
            new SelectDeviceCommandImpl(deviceId, isAdded, taskChangedListener, taskId);
        mDispatcher.offerSelectDeviceCommandOnDeviceClicked(selectDeviceCommand);
    }

    /**
     * 网络变化时取消选中的设备
     *
     * @param deviceId 远端设备Id
     */
    public void selectDeviceOnNetChanged(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "selectDeviceOnNetChanged: input parameters invalid");
            return;
        }

        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "selectDeviceOnNetChanged: task changed listener must be set firstly");
            return;
        }

        // A network change always builds a deselect with isAdded false and the fixed task id -2L,
        // routed through a separate dispatcher entry that also takes the device id.
        mDispatcher.offerSelectDeviceCommandOnNetChanged(
            deviceId, new SelectDeviceCommandImpl(deviceId, false, taskChangedListener, -2L));
    }

    /**
     * 查询设备osd状态，然后通过回调通知启动器
     *
     * @param deviceBasicInfo 远端设备
     */
    private void checkRemoteDeviceOsdState(EnhancedDeviceBasicInfo deviceBasicInfo) {
        // The log text names a different method, but this guard only drops a null device.
        if (deviceBasicInfo == null) {
            Logger.info(TAG, "checkRemoteDeviceFeatureState: input parameters invalid");
            return;
        }
        ITaskChangedListener taskChangedListener = mTaskChangedListener;
        if (taskChangedListener == null) {
            Logger.err(TAG, "checkRemoteDeviceFeatureState: task changed listener must be set firstly");
            return;
        }
        // The validity query runs on the common executor, off the caller's thread. Its result goes
        // to the listener captured above, even if the field is cleared before the query ends.
        mDispatcher.getCommonExecutor().execute(() -> {
            boolean isOsdEnabled = SuperRecentsDeviceFilter.isDeviceValid(deviceBasicInfo);
            taskChangedListener.onCheckOsdResult(deviceBasicInfo, isOsdEnabled);
        });
    }

    /**
     * 获取远端设备裸任务信息
     *
     * @param deviceId 远端设备id
     * @return 返回获取的远端设备裸任务信息
     */
    public List<ActivityManager.RecentTaskInfo> getRemoteDeviceTasks(String deviceId) {
        // A new list is returned on every path, so callers get an empty list rather than null for
        // bad input or an empty cache.
        List<ActivityManager.RecentTaskInfo> remoteDeviceTasks = new ArrayList<>(32);
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "getRemoteDeviceTasks: input parameters invalid");
            return remoteDeviceTasks;
        }
        // The cache API returns an untyped list, so each element is type-checked below rather than
        // cast in bulk.
        List<?> rawTasks = DTaskManagerKit.getInstance().getCachedTasks(deviceId, 20);
        if (CollectionUtil.isListEmpty(rawTasks)) {
            Logger.info(TAG, "getRemoteDeviceTasks: getCachedTasks return empty");
            return remoteDeviceTasks;
        }
        Logger.info(TAG, "getRemoteDeviceTasks: cache size:" + rawTasks.size());
        for (Object rawTask : rawTasks) {
            // Entries that are not RecentTaskInfo are dropped with a log, so the result can be
            // shorter than the cache.
            if (!(rawTask instanceof ActivityManager.RecentTaskInfo)) {
                Logger.info(TAG, "getRemoteDeviceTasks: there is an invalid task in the cache");
                continue;
            }
            remoteDeviceTasks.add((ActivityManager.RecentTaskInfo) rawTask);
        }
        return remoteDeviceTasks;
    }

    /**
     * 获取远端设备裸截图
     *
     * @param deviceId 远端设备id
     * @param taskId 远端taskId
     * @return 缩略图信息封装
     */
    public Optional<ThumbnailDataWrapper> getRemoteDeviceSnapshot(String deviceId, int taskId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "getRemoteDeviceSnapshot: input parameters invalid");
            return Optional.empty();
        }
        Optional<SnapshotWrapper> snapshotWrapperOptional =
            DTaskManagerKit.getInstance().getCachedSnapshot(deviceId, taskId);
        // A missing snapshot gives empty, but a present snapshot always yields a wrapper, even if
        // some fields are invalid.
        if (!snapshotWrapperOptional.isPresent()) {
            Logger.info(TAG, "getRemoteDeviceSnapshot: getCachedSnapshot return null");
            return Optional.empty();
        }
        SnapshotWrapper snapshotWrapper = snapshotWrapperOptional.get();
        ThumbnailData thumbnailData = new ThumbnailData();
        // If the bitmap field is not a Bitmap, thumbnail keeps the default of a new ThumbnailData
        // and conversion goes on.
        if (snapshotWrapper.bitmap instanceof Bitmap) {
            thumbnailData.thumbnail = (Bitmap) snapshotWrapper.bitmap;
        } else {
            Logger.info(TAG, "getRemoteDeviceSnapshot: invalid thumbnail");
        }
        thumbnailData.orientation = snapshotWrapper.orientation;
        // A new Rect is built from the four edges so the thumbnail does not share the snapshot's
        // rect object; rect must be non-null here.
        thumbnailData.insets = new Rect(
            snapshotWrapper.rect.left, snapshotWrapper.rect.top, snapshotWrapper.rect.right,
            snapshotWrapper.rect.bottom);
        thumbnailData.reducedResolution = snapshotWrapper.reducedResolution;
        thumbnailData.scale = snapshotWrapper.scale;
        thumbnailData.isRealSnapshot = snapshotWrapper.isRealSnapshot;
        thumbnailData.isTranslucent = snapshotWrapper.isTranslucent;
        thumbnailData.windowingMode = snapshotWrapper.windowingMode;
        // The snapshot's systemUiVisibility value is stored in the appearance field.
        thumbnailData.appearance = snapshotWrapper.systemUiVisibility;
        // windowBounds is copied the same way as rect and must likewise be non-null.
        thumbnailData.bounds = new Rect(
            snapshotWrapper.windowBounds.left, snapshotWrapper.windowBounds.top,
            snapshotWrapper.windowBounds.right, snapshotWrapper.windowBounds.bottom);

        return createThumbnailDataWrapper(snapshotWrapper, thumbnailData);
    }

    /**
     * Always returns Optional.of. An invalid icon or empty labels or tips are only logged, and the
     * labels and tips are stored whether empty or not.
     */
    private Optional<ThumbnailDataWrapper> createThumbnailDataWrapper(
        SnapshotWrapper snapshotWrapper, ThumbnailData thumbnailData) {
        ThumbnailDataWrapper dataWrapper = new ThumbnailDataWrapper(thumbnailData);
        if (snapshotWrapper.icon instanceof Drawable) {
            dataWrapper.setRemoteTaskIcon((Drawable) snapshotWrapper.icon);
        } else {
            Logger.info(TAG, "getRemoteDeviceSnapshot: invalid icon");
        }
        dataWrapper.setRemoteTaskApplicationLabel(snapshotWrapper.applicationLabel);
        dataWrapper.setRemoteTaskActivityLabel(snapshotWrapper.activityLabel);
        dataWrapper.setSourceDeviceTips(snapshotWrapper.sourceDeviceTips);
        if (TextUtils.isEmpty(snapshotWrapper.applicationLabel)) {
            Logger.info(TAG, "getRemoteDeviceSnapshot: invalid application label");
        }
        if (TextUtils.isEmpty(snapshotWrapper.activityLabel)) {
            Logger.info(TAG, "getRemoteDeviceSnapshot: invalid activity label");
        }
        if (TextUtils.isEmpty(snapshotWrapper.sourceDeviceTips)) {
            Logger.info(TAG, "getRemoteDeviceSnapshot: source device tips empty");
        }
        return Optional.of(dataWrapper);
    }

    /**
     * 注册任务变更监听器
     *
     * @param taskChangedListener 变更监听器实例
     */
    public void setTaskChangedListener(ITaskChangedListener taskChangedListener) {
        // The first registration wins; later calls are ignored until onDestroy clears the field.
        // Passing null while no listener is set leaves the field null.
        if (mTaskChangedListener != null) {
            Logger.info(TAG, "mTaskChangedListener has been set");
            return;
        }
        mTaskChangedListener = taskChangedListener;
    }

    /**
     * 判断设备列表中是不是只有本机
     *
     * @return 结果
     */
    public boolean isOnlyLocalDevice() {
        // With no launcher, the answer is true: only the local device.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return true;
        }
        View deviceListView = launcher.getRecentDeviceListView();
        // Any other view or adapter type also gives true, so a remote device is reported only when
        // this adapter lists at least one.
        if (deviceListView instanceof DeviceRecycleView) {
            RecyclerView.Adapter viewAdapter = ((DeviceRecycleView) deviceListView).getAdapter();
            if (viewAdapter instanceof DeviceRecycleViewAdapter) {
                DeviceRecycleViewAdapter adapter = (DeviceRecycleViewAdapter) viewAdapter;
                List<EnhancedDeviceBasicInfo> deviceList = adapter.getAllShowRemoteDevices();
                Logger.info(TAG, "all show remote devices size is " + deviceList.size());
                // True when the adapter's shown remote device list is empty.
                return CollectionUtil.isListEmpty(deviceList);
            }
        }
        return true;
    }

    /**
     * 短时间显示Toast
     *
     * @param resId 资源id
     */
    public void showShortToast(int resId) {
        // getString returns an empty string when there is no context, and showToast then logs and
        // shows nothing.
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param text toast内容
     */
    public void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    private void showToast(String text, int duration) {
        // Empty text is dropped before anything is queued onto the display executor.
        if (TextUtils.isEmpty(text)) {
            Logger.warn(TAG, "showToast: text is empty.");
            return;
        }
        // Cancelling and showing run on DISPLAY_HELPER_EXECUTOR, and the previous toast is
        // cancelled before the new one is made, so a burst of calls leaves only the latest on
        // screen.
        Executors.DISPLAY_HELPER_EXECUTOR.execute(() -> {
            if (mSuperRecentsToast != null) {
                mSuperRecentsToast.cancel();
            }
            Toast toast = ToastUtil.makeToast(LauncherApplication.getActiveInstance(), text, duration);
            // The field is overwritten even when makeToast returns null, so the next call has no
            // stale toast to cancel.
            mSuperRecentsToast = toast;
            if (toast != null) {
                toast.show();
            }
        });
    }

    private String getString(int resId) {
        Context context = LauncherApplication.getActiveInstance();
        // The empty string is the no-context signal that showToast treats as nothing to show.
        if (context == null) {
            Logger.warn(TAG, "getString: context is null.");
            return "";
        }

        return context.getResources().getString(resId);
    }

    /**
     * 隐藏任务列表底部提示
     */
    public void hideBottomNotify() {
        // A missing launcher or missing view makes this a no-op rather than an error.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        RecentsViewBottomNotifyView bottomNotifyView = launcher.getBottomNotifyView();
        if (bottomNotifyView == null) {
            return;
        }
        // Only a VISIBLE view is changed to GONE; INVISIBLE or GONE views are left as they are.
        if (bottomNotifyView.getVisibility() == View.VISIBLE) {
            bottomNotifyView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏任务列表空视图提醒
     */
    public void hideEmptyMessage() {
        // A missing assistant view is treated as nothing to hide.
        RecentsAssistantView assistantView =
            RecentsViewUtil.getRecentsAssistantView().orElse(null);
        if (assistantView == null) {
            return;
        }
        assistantView.hideEmptyMessage();
    }

    public static SuperRecentsManager getInstance() {
        return INSTANCE;
    }

    /**
     * After this, sync and select calls log and return until a new listener is registered, and
     * setTaskChangedListener accepts a new one. Work already queued with a captured listener still
     * uses that listener.
     */
    public void onDestroy() {
        mTaskChangedListener = null;
    }
}
