/*
 * Gives callers access to a remote distributed scheduling service over IPC: it fetches cached task
 * lists, snapshots and per-device switch values, and starts or stops task syncing for a device.
 * Every request follows the same sequence: obtain two parcels, bind the data parcel to the service
 * proxy, write the interface token and arguments, send a numbered request, read the reply, then
 * reclaim both parcels. The service proxy is fetched lazily and cleared when the service dies, so
 * the next call fetches it again. Callers register an ITaskChangedNotify per device, and one
 * listener stub passed to the service forwards each callback to the notify registered for that
 * device.
 */
package ohos.distributedschedule.dtaskmanagerkit;

import android.os.SystemClock;

import com.huawei.ohos.foundation.TaskInfoConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ohos.distributedschedule.task.TaskInfo;
import ohos.hiviewdfx.HiLog;
import ohos.hiviewdfx.HiLogLabel;
import ohos.rpc.IRemoteObject;
import ohos.rpc.MessageOption;
import ohos.rpc.MessageParcel;
import ohos.rpc.RemoteException;
import ohos.sysability.samgr.SysAbilityManager;

/**
 * Provides interfaces for obtaining tasks and snapshots of remote devices.
 */
public final class DTaskManagerKit {
    private static final HiLogLabel TAG = new HiLogLabel(3, 0xD001800, "DTaskManagerKit");
    /**
     * Three separate locks guard the singleton, the service proxy and the notify map, so a thread
     * updating one does not block threads using another.
     */
    private static final Object INSTANCE_LOCK = new Object();
    private static final Object PROXY_LOCK = new Object();
    private static final Object NOTIFY_LOCK = new Object();
    private static DTaskManagerKit instance = null;
    /**
     * Guarded by PROXY_LOCK; set by initDmsProxy and set back to null by the death recipient when
     * the service process dies.
     */
    private IRemoteObject distributedManagerProxy = null;
    /**
     * Maps a device ID to the caller's notify for that device; a later startSyncTask for the same
     * ID replaces the earlier entry. Always accessed under NOTIFY_LOCK because the service's
     * callbacks read it on other threads.
     */
    private Map<String, ITaskChangedNotify> taskNotifyMap = new HashMap<>();
    private int retryTimes = 0;

    private DTaskManagerKit() {
    }

    /**
     * Get DTaskManagerKit instance.
     *
     * @return DTaskManagerKit instance
     */
    public static DTaskManagerKit getInstance() {
        // Lazy creation under INSTANCE_LOCK makes every thread get the same instance, which also
        // means one notify map and one listener stub for the whole process.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new DTaskManagerKit();
            }
            return instance;
        }
    }

    /**
     * Returns true when a proxy is already held, otherwise fetches it from the system ability
     * manager and registers a death recipient on it. Callers must hold PROXY_LOCK, which both
     * updateMessageParcel and sendRequest do.
     */
    private boolean initDmsProxy() {
        if (distributedManagerProxy == null) {
            distributedManagerProxy = SysAbilityManager.getSysAbility(1401);
            if (distributedManagerProxy == null) {
                HiLog.error(TAG, "initDmsProxy DMS not started", new Object[] {});
                return false;
            }
            // Once the proxy is cleared on service death, the next request goes through the null
            // branch above and fetches a fresh proxy instead of using a dead one.
            boolean isAddSuccess = distributedManagerProxy.addDeathRecipient(new IRemoteObject.DeathRecipient() {
                @Override
                public void onRemoteDied() {
                    // onRemoteDied runs on an IPC thread, so it takes the same lock as request
                    // threads before clearing the shared field.
                    synchronized (PROXY_LOCK) {
                        distributedManagerProxy = null;
                    }
                }
            }, 0);
            if (!isAddSuccess) {
                HiLog.error(TAG, "initDmsProxy add death recipient failed", new Object[] {});
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the data parcel to the current proxy before anything is written to it; each public
     * request calls this first and gives up early with its failure value if no proxy can be
     * obtained.
     */
    private boolean updateMessageParcel(MessageParcel data) {
        synchronized (PROXY_LOCK) {
            if (initDmsProxy()) {
                data.updateDataVersion(distributedManagerProxy);
                return true;
            } else {
                HiLog.error(TAG, "updateMessageParcel get proxy failed", new Object[] {});
                return false;
            }
        }
    }

    /**
     * The proxy is copied to a local under PROXY_LOCK and the blocking IPC call runs outside the
     * lock, so concurrent requests are not serialized by it and a death notification that nulls
     * the field cannot affect a request already in flight.
     */
    private boolean sendRequest(MessageParcel data, MessageParcel reply, int code) {
        IRemoteObject proxy;
        synchronized (PROXY_LOCK) {
            if (!initDmsProxy()) {
                HiLog.error(TAG, "sendRequest get proxy failed", new Object[] {});
                return false;
            }
            proxy = distributedManagerProxy;
        }
        try {
            // A false result or a RemoteException both come back to callers as false; callers
            // cannot tell the two apart.
            return proxy.sendRequest(code, data, reply, new MessageOption());
        } catch (RemoteException e) {
            HiLog.error(TAG, "sendRequest remote exception", new Object[] {});
            return false;
        }
    }

    /**
     * Obtains the remote task list from the cache.
     *
     * @param deviceId device ID
     * @param maxNum maximum number of tasks that can be obtained
     * @return {@link List} of tasks list
     */
    public List<Object> getCachedTasks(String deviceId, int maxNum) {
        HiLog.info(TAG, "[PerformanceTest] getCachedTasks called, deviceId = %{public}s, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
        // An empty list is returned, never null, for invalid arguments, an unavailable service, a
        // failed send or a service error code.
        List<Object> resultList = new ArrayList<Object>();
        if (deviceId == null || maxNum <= 0) {
            HiLog.warn(TAG, "getCachedTasks invaild param", new Object[] {});
            return resultList;
        }
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        // These early returns happen before the try block, so they reclaim both parcels
        // themselves; past this point the finally block does it.
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return resultList;
        }
        try {
            // The service reads these fields in this order, so the token, device ID and maximum
            // count must be written in exactly this sequence.
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            data.writeString(deviceId);
            data.writeInt(maxNum);
            long curTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 80);
            HiLog.info(TAG, "[PerformanceTest] getCachedTasks spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!ret) {
                HiLog.error(TAG, "getCachedTasks send request failed", new Object[] {});
                return resultList;
            } else {
                int retCode = reply.readInt();
                // The reply starts with a status int; only a value of 1 means a TaskInfo list
                // follows, and any other value leaves the result empty.
                if (retCode == 1) {
                    List<TaskInfo> taskList = reply.readSequenceableList(TaskInfo.class);
                    HiLog.debug(TAG, "getCachedTasks result length is %{public}d", new Object[] {taskList.size()});
                    for (TaskInfo ohosTask : taskList) {
                        HiLog.debug(TAG, "getCachedTasks ohosTaskInfo is %{public}s", new Object[] {ohosTask});
                        // Tasks whose conversion yields an empty Optional are skipped, so the
                        // result can be shorter than the reply: for three tasks where one fails to
                        // convert, two entries are returned.
                        TaskInfoConverter.createRecentTaskInfo(ohosTask).ifPresent(info -> resultList.add(info));
                    }
                } else {
                    HiLog.error(TAG, "getCachedTasks native error", new Object[] {});
                }
            }
        } finally {
            data.reclaim();
            reply.reclaim();
        }
        return resultList;
    }

    /**
     * Check whether OSD is supported or not.
     *
     * @param deviceId device ID
     * @return A interger whether OSD is supported or not
     */
    public int isSupportOsd(String deviceId) {
        HiLog.info(TAG, "[PerformanceTest] isSupportOsd called, deviceId = %{public}s, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
        // A null or empty device ID and an unavailable service both return 29360128, while a
        // failed send returns 29360178 below; a successful send returns whatever int the service
        // wrote.
        if (deviceId == null || deviceId.isEmpty()) {
            return 29360128;
        }
        final int notSupportOsd = 29360178;
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return 29360128;
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            data.writeString(deviceId);
            long curTime = SystemClock.elapsedRealtime();
            boolean hasRet = sendRequest(data, reply, 88);
            HiLog.info(TAG, "[PerformanceTest] isSupportOsd spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!hasRet) {
                HiLog.error(TAG, "the given device %{private}s not support osd", new Object[] {deviceId});
                return notSupportOsd;
            } else {
                return reply.readInt();
            }
        } finally {
            data.reclaim();
            reply.reclaim();
        }
    }

    /**
     * Obtains cached OSD Switch data
     *
     * @return {@link Map<String, Integer>} the data of cached OSD Switch
     */
    public Map<String, Integer> getCachedOsdSwitch() {
        HiLog.info(TAG, "[PerformanceTest] getCachedOsdSwitch called, IPC begin = %{public}s",
                new Object[] {SystemClock.elapsedRealtime()});
        // Returns an empty map when the service is unavailable, the send fails, or the two reply
        // arrays differ in length.
        Map<String, Integer> result = new HashMap<>();
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return result;
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            long curTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 96);
            HiLog.info(TAG, "[PerformanceTest] getCachedOsdSwitch spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!ret) {
                HiLog.error(TAG, "getCachedOsdSwitch not support", new Object[] {});
                return result;
            } else {
                // The reply holds two parallel arrays, device IDs first and then their int values,
                // and they must be read in that order.
                List<String> osdSwitchList = reply.readStringList();
                List<Integer> osdSwitchValueList =
                        Arrays.stream(reply.readIntArray()).boxed().collect(Collectors.toList());
                int deviceSize = osdSwitchList.size();
                if (deviceSize != osdSwitchValueList.size()) {
                    HiLog.error(TAG, "deviceIds size not match values size", new Object[] {});
                    return result;
                }
                // Pairs entries by index: IDs ["a", "b"] with values [1, 0] give {a=1, b=0}; a
                // repeated device ID keeps only its last value.
                for (int i = 0; i < deviceSize; i++) {
                    String deviceId = osdSwitchList.get(i);
                    int osdSwitchValue = osdSwitchValueList.get(i);
                    HiLog.info(TAG, "deviceId: %{public}s, value: %{public}d",
                            new Object[] {anonymizeDeviceId(deviceId), osdSwitchValue});
                    result.put(deviceId, osdSwitchValue);
                }
            }
        } finally {
            data.reclaim();
            reply.reclaim();
        }
        return result;
    }

    /**
     * Obtains the remote task snapshot from the cache.
     *
     * @param deviceId device ID
     * @param taskId task ID
     * @return wrapper of {@link SnapshotWrapper}
     */
    public Optional<SnapshotWrapper> getCachedSnapshot(String deviceId, int taskId) {
        HiLog.info(TAG,
                "[PerformanceTest] getCachedSnapshot called, deviceId = %{public}s, taskId = %{public}d, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), taskId, SystemClock.elapsedRealtime()});
        // A task ID of zero is accepted; only negative IDs and a null device ID are rejected.
        if (deviceId == null || taskId < 0) {
            HiLog.warn(TAG, "getCachedSnapshot invaild param", new Object[] {});
            return Optional.empty();
        }
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return Optional.empty();
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            data.writeString(deviceId);
            data.writeInt(taskId);
            long beforeTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 82);
            HiLog.info(TAG, "[PerformanceTest] getCachedSnapshot spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - beforeTime});
            if (!ret) {
                HiLog.error(TAG, "getCachedSnapshot send request failed", new Object[] {});
                return Optional.empty();
            } else {
                // Decoding the reply, including any status check, is left to
                // SnapshotWrapper.readSnapshot, whose Optional is returned as is.
                return SnapshotWrapper.readSnapshot(reply);
            }
        } finally {
            data.reclaim();
            reply.reclaim();
        }
    }

    /**
     * Starts synchronizing tasks of the remote device.
     *
     * @param deviceId device ID
     * @param notify task change notification
     * @return execution result
     */
    public int startSyncTask(String deviceId, ITaskChangedNotify notify) {
        HiLog.info(TAG, "[PerformanceTest] startSyncTask called, deviceId = %{public}s, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
        // Null checks happen before the map is touched, so a null key or value is never stored.
        if (deviceId == null || notify == null) {
            HiLog.warn(TAG, "startSyncTask invaild param", new Object[] {});
            return 29360128;
        }
        synchronized (NOTIFY_LOCK) {
            // The notify is stored before the request is sent, so a callback the service makes as
            // soon as syncing starts already finds it.
            taskNotifyMap.put(deviceId, notify);
        }
        return startSyncTaskToDms(deviceId);
    }

    /**
     * Registers the shared listener stub with the service for one device. Returns 29360128 if no
     * proxy is available, 29360127 if the send fails, otherwise the service's int result, which is
     * logged as success only when it is 0.
     */
    private int startSyncTaskToDms(String deviceId) {
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return 29360128;
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            data.writeString(deviceId);
            // The same stub is sent for every device; callbacks carry the device ID, which is how
            // the stub finds the right notify.
            data.writeRemoteObject(taskChangedListener.asObject());
            long curTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 84);
            HiLog.info(TAG, "[PerformanceTest] startSyncTask spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!ret) {
                HiLog.error(TAG, "startSyncTask send request failed", new Object[] {});
                return 29360127;
            }
            int result = reply.readInt();
            HiLog.warn(TAG, "startSyncTask result:%s!", new Object[] {result == 0 ? "success" : "failed"});
            return result;
        } finally {
            data.reclaim();
            reply.reclaim();
        }
    }

    /**
     * Stop synchronizing task to DMS.
     *
     * @param deviceId device ID
     * @return execution result
     */
    public int stopSyncTask(String deviceId) {
        HiLog.info(TAG, "[PerformanceTest] stopSyncTask called, deviceId = %{public}s, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
        if (deviceId == null) {
            HiLog.warn(TAG, "stopSyncTask invaild param", new Object[] {});
            return 29360128;
        }
        synchronized (NOTIFY_LOCK) {
            // A device with no registered notify is treated as already stopped: 0 is returned and
            // no request is sent.
            ITaskChangedNotify notifyObject = taskNotifyMap.get(deviceId);
            if (notifyObject == null) {
                HiLog.warn(TAG, "stopSyncTask notify object not exist!", new Object[] {});
                return 0;
            }
            // The entry is removed before the request, so callbacks for this device are dropped
            // from here on even if the request then fails.
            taskNotifyMap.remove(deviceId);
        }
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return 29360128;
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            data.writeString(deviceId);
            // The same stub object sent by startSyncTaskToDms goes here as well, so the service
            // can match it to the earlier registration.
            data.writeRemoteObject(taskChangedListener.asObject());
            long curTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 85);
            HiLog.info(TAG, "[PerformanceTest] stopSyncTask spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!ret) {
                HiLog.error(TAG, "stopSyncTask send request failed", new Object[] {});
                return 29360127;
            }
            int result = reply.readInt();
            HiLog.warn(TAG, "stopSyncTask result:%s!", new Object[] {result == 0 ? "success" : "failed"});
            return result;
        } finally {
            data.reclaim();
            reply.reclaim();
        }
    }

    /**
     * Select device for task sync.
     *
     * @param deviceId device ID
     * @param isChecked selected status of selected device
     * @param primaryDevId primary device ID
     * @return execution result
     */
    public int selectDevice(String deviceId, boolean isChecked, long primaryDevId) {
        HiLog.info(TAG, "[PerformanceTest] selectDevice called, deviceId = %{public}s, IPC begin = %{public}s",
                new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
        // Uses the same return codes as startSyncTaskToDms: 29360128 for a null device ID or no
        // proxy, 29360127 for a failed send, otherwise the service's result.
        if (deviceId == null) {
            HiLog.warn(TAG, "selectDevice invaild param", new Object[] {});
            return 29360128;
        }
        MessageParcel data = MessageParcel.obtain();
        MessageParcel reply = MessageParcel.obtain();
        if (!updateMessageParcel(data)) {
            data.reclaim();
            reply.reclaim();
            return 29360128;
        }
        try {
            data.writeInterfaceToken("ohos.distributedschedule.accessToken");
            // Written in the order the service reads them: device ID, selected flag, then primary
            // device ID.
            data.writeString(deviceId);
            data.writeBoolean(isChecked);
            data.writeLong(primaryDevId);
            long curTime = SystemClock.elapsedRealtime();
            boolean ret = sendRequest(data, reply, 92);
            HiLog.info(TAG, "[PerformanceTest] selectDevice spend %{public}d ms",
                    new Object[] {SystemClock.elapsedRealtime() - curTime});
            if (!ret) {
                HiLog.error(TAG, "selectDevice send request failed", new Object[] {});
                return 29360127;
            }
            int result = reply.readInt();
            HiLog.warn(TAG, "selectDevice result:%s!", new Object[] {result == 0 ? "success" : "failed"});
            return result;
        } finally {
            data.reclaim();
            reply.reclaim();
        }
    }

    /**
     * Keeps the first six characters and appends six asterisks for logging, so "ABCDEFGH12"
     * becomes "ABCDEF******". A null or shorter ID gives an empty string.
     */
    private static String anonymizeDeviceId(String deviceId) {
        StringBuilder anonymizeId = new StringBuilder("");
        if (deviceId == null || deviceId.length() < 6) {
            HiLog.warn(TAG, "anonymizeDeviceId invalid deviceId!", new Object[] {});
            return anonymizeId.toString();
        }
        return anonymizeId.append(deviceId.substring(0, 6)).append("******")
                          .toString();
    }

    /**
     * One stub per kit instance receives every callback from the service and forwards it to the
     * notify registered for the callback's device ID; callbacks for unregistered devices are
     * logged and dropped.
     */
    private IDistributedTaskChangedListener.Stub taskChangedListener = new IDistributedTaskChangedListener.Stub() {
        /**
         * Set the notify task changed
         *
         * @param deviceId device ID
         */
        @Override
        public void notifyTasksChanged(String deviceId) throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "[PerformanceTest] notifyTasksChanged called, deviceId = %{public}s, IPC end = %{public}s",
                    new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
            ITaskChangedNotify notify = null;
            // Only the lookup holds NOTIFY_LOCK; the caller's notify runs after the lock is
            // released, so slow caller code does not block threads starting or stopping sync.
            synchronized (NOTIFY_LOCK) {
                notify = taskNotifyMap.get(deviceId);
            }
            if (notify == null) {
                HiLog.warn(IDistributedTaskChangedListener.TAG, "notifyTasksChanged notify not found!", new Object[] {});
                return;
            }
            notify.notifyTasksChanged(deviceId);
        }

        /**
         * Set notify snapshot
         *
         * @param deviceId device ID
         * @param taskId task ID
         */
        @Override
        public void notifySnapshot(String deviceId, int taskId) throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "[PerformanceTest] notifySnapshot called, deviceId = %{public}s, taskId = %{public}d, IPC end = %{public}s",
                    new Object[] {anonymizeDeviceId(deviceId), taskId, SystemClock.elapsedRealtime()});
            ITaskChangedNotify notify = null;
            synchronized (NOTIFY_LOCK) {
                notify = taskNotifyMap.get(deviceId);
            }
            if (notify == null) {
                HiLog.warn(IDistributedTaskChangedListener.TAG, "notifySnapshot notify not found!", new Object[] {});
                return;
            }
            notify.notifySnapshot(deviceId, taskId);
        }

        /**
         * Notify the device disconnection.
         *
         * @param deviceId device ID
         * @param reason device disconnection reason
         */
        @Override
        public void notifyNetDisConnect(String deviceId, int reason) throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "[PerformanceTest] notifyNetDisConnect called, deviceId = %{public}s, IPC end = %{public}s",
                    new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
            // Same lookup-then-forward pattern as the other callbacks; the reason code is passed
            // through unchanged.
            ITaskChangedNotify notify = null;
            synchronized (NOTIFY_LOCK) {
                notify = taskNotifyMap.get(deviceId);
            }
            if (notify == null) {
                HiLog.warn(IDistributedTaskChangedListener.TAG, "notifyNetDisConnect notify not found!", new Object[] {});
                return;
            }
            notify.notifyNetDisConnect(deviceId, reason);
        }

        @Override
        public void notifyOsdSwitchChange(String deviceId, boolean isOsdSwitchOn) throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "[PerformanceTest] notifyOsdSwitchChange called, deviceId = %{public}s, IPC end = %{public}s",
                    new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
            ITaskChangedNotify notify = null;
            synchronized (NOTIFY_LOCK) {
                notify = taskNotifyMap.get(deviceId);
            }
            if (notify == null) {
                HiLog.warn(IDistributedTaskChangedListener.TAG, "notifyOsdSwitchChange notify not found!", new Object[] {});
                return;
            }
            notify.notifyOsdSwitchChange(deviceId, isOsdSwitchOn);
        }

        @Override
        public void notifyBusinessConflict(String deviceId, String businessId, long businessType)
                throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "[PerformanceTest] notifyBusinessConflict called, deviceId = %{private}s, IPC end = %{public}s",
                    new Object[] {anonymizeDeviceId(deviceId), SystemClock.elapsedRealtime()});
            // The business ID and type are forwarded unchanged, just as Stub decoded them.
            ITaskChangedNotify notify = null;
            synchronized (NOTIFY_LOCK) {
                notify = taskNotifyMap.get(deviceId);
            }
            if (notify == null) {
                HiLog.warn(IDistributedTaskChangedListener.TAG, "notifyBusinessConflict notify not found!", new Object[] {});
                return;
            }
            notify.notifyBusinessConflict(deviceId, businessId, businessType);
        }
    };
}
