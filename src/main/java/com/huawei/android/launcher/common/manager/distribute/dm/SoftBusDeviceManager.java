/*
 * Tracks remote devices reported by the hwddmp DeviceManager SDK and passes their online, offline,
 * name, trust and network changes to registered OnDeviceStateChangeListener callbacks. SDK
 * callbacks arrive on SoftBusDeviceListener, which checks them and hands the work to mExecutor.
 * There, details and flags are fetched through one-key JSON selector queries and stored in
 * mDeviceMap (by nodeId) and mDeviceStateMap (by device info). bindService must come first: it
 * records the user id and registers the service-update receiver, and the SDK listener is added on
 * onServiceConnected only while bound. Work submitted before the connection waits in mSoftBusTasks
 * until connect; a disconnect drops the SDK listener and reports every cached device offline.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.android.launcher.common.manager.distribute.dm.nearby.NearbyDeviceManager;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.hwddmp.deviceinfo.DeviceInfoType;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;
import com.huawei.hwddmp.discover.DeviceType;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本端通过SoftDevice管理超级终端，用户注册监听设备状态变化
 */
public class SoftBusDeviceManager extends NearbyDeviceManager {
    private static final String TAG = "SoftBusDeviceManager";
    private static final String BRAODCAST_ACTION_DDMP_SERVICE_UPDATE = "com.huawei.hwddmp.serviceupdate";
    private static final String DDMP_SERVICE_UPDATE_PERMISSION = "com.huawei.hwddmp.servicebus.BIND_SERVICE";
    /**
     * Codes looked for in the CONN_CAP list from getNetworkFlag: a list containing 1 means
     * Bluetooth is enabled, and a list containing 2 means Wi-Fi is enabled.
     */
    private static final int NETWORK_FLAG_BR = 1;
    private static final int NETWORK_FLAG_WIFI = 2;

    /**
     * One callback instance: addOnDeviceListener and removeOnDeviceListener register and
     * unregister this same object, and checkoutDeviceNetworkInfo calls it directly.
     */
    private final DeviceManager.IDeviceListenerSdk mSoftBusDeviceListener = new SoftBusDeviceListener();
    /**
     * Copy-on-write, so listeners added or removed from another thread do not disturb a forEach
     * already running on the executor.
     */
    private final List<OnDeviceStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Remote devices keyed by nodeId; filled on online, emptied on offline or by the disconnect
     * sweep.
     */
    private final Map<String, EnhancedDeviceBasicInfo> mDeviceMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the same info object stored in mDeviceMap, so an offline event can drop both
     * entries from one lookup.
     */
    private final Map<EnhancedDeviceBasicInfo, SuperDeviceState> mDeviceStateMap = new ConcurrentHashMap<>();
    /**
     * Tasks waiting for the service connection; every access synchronizes on the list itself.
     */
    private final LinkedList<SoftBusTask> mSoftBusTasks = new LinkedList<>();

    private final Context mContext;
    /**
     * Last local device read from the SDK, refreshed on connect and by getRealtimeLocalDevice; may
     * hold null.
     */
    private final AtomicReference<EnhancedDeviceBasicInfo> mLocalDevice = new AtomicReference<>();
    /**
     * True between bindService and unbindService; compareAndSet turns repeated calls into no-ops.
     */
    private final AtomicBoolean mBound = new AtomicBoolean(false);
    /**
     * Decides whether executeWhenConnected runs a task now or queues it; set by
     * onServiceConnected, cleared by a disconnect or unbind.
     */
    private final AtomicBoolean mServiceConnected = new AtomicBoolean(false);
    /**
     * Prevents adding the SDK listener twice, or removing it when it was never added.
     */
    private final AtomicBoolean mRegistered = new AtomicBoolean(false);
    private final Executor mExecutor = new SerialExecutor();
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * User id captured in bindService; the broadcast receiver rebinds only for broadcasts carrying
     * this id.
     */
    private int mCurrentUserId;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SoftBusDeviceManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 绑定DMS服务
     */
    @Override
    public void bindService() {
        // Only the first call after construction or after an unbind does the work, so repeated
        // binds never register the receiver twice.
        if (mBound.compareAndSet(false, true)) {
            mCurrentUserId = UserHandleEx.getIdentifier(Process.myUserHandle());
            Logger.info(TAG, "bindService userId: " + mCurrentUserId);
            super.bindService();
            registerDmsBroadCast(mContext);
        }
    }

    /**
     * 重绑定DMS服务
     *
     * @param userId 用户ID
     */
    @Override
    public void rebindService(int userId) {
        // Called from the broadcast receiver; no flags change here, so mServiceConnected becomes
        // true again only through onServiceConnected.
        super.rebindService(userId);
    }

    /**
     * 解绑DMS服务
     */
    @Override
    public void unbindService() {
        // The flag is cleared first so later executeWhenConnected calls queue instead of running;
        // tasks already pending are discarded, not run.
        mServiceConnected.set(false);
        synchronized (mSoftBusTasks) {
            mSoftBusTasks.clear();
        }
        // The flag and queue are reset on every call, but the service and receiver are released
        // only while bound.
        if (mBound.compareAndSet(true, false)) {
            super.unbindService();
            Logger.info(TAG, "unbindService ");
            unregisterDmsBroadCast();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        mServiceConnected.set(true);

        // Caches the local device now that the SDK can answer; getCachedLocalDevice reads this
        // value.
        mLocalDevice.set(getLocalDevice().orElse(null));
        Logger.info(TAG, "onServiceConnected: localDevice " + mLocalDevice);

        // A connection arriving after unbindService does not add the SDK listener again.
        if (mBound.get()) {
            addOnDeviceListener();
        }

        // 执行服务连接前排队的任务
        synchronized (mSoftBusTasks) {
            // Each queued task goes to mExecutor in FIFO order, and the method returns once poll
            // finds the list empty. Because the flag is already true and the lock is held, a
            // concurrent executeWhenConnected waits here and is then submitted directly.
            while (true) {
                SoftBusTask task = mSoftBusTasks.poll();
                if (task == null) {
                    return;
                }
                mExecutor.execute(() -> task.run(mDeviceManager));
            }
        }
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        Logger.info(TAG, "onServiceDisconnected ");
        mServiceConnected.set(false);
        // Puts mRegistered back to false, so the next onServiceConnected registers the listener
        // again.
        removeOnDeviceListener();

        // 自行通知所有设备离线
        offlineAllDevices();
    }

    /**
     * 注册设备状态改变监听器
     *
     * @param listener 监听器
     */
    public void addOnDeviceChangeListener(OnDeviceStateChangeListener listener) {
        // A listener added twice is stored twice and receives each event twice.
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * 解除注册设备状态改变监听器
     *
     * @param listener 监听器
     */
    public void removeOnDeviceChangeListener(OnDeviceStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Removes a single occurrence if the listener was added more than once.
        mListeners.remove(listener);
    }

    private void addOnDeviceListener() {
        if (mRegistered.compareAndSet(false, true)) {
            mDeviceManager.addDeviceChangeListener(mSoftBusDeviceListener);
        }
    }

    private void removeOnDeviceListener() {
        if (mRegistered.compareAndSet(true, false)) {
            mDeviceManager.removeDeviceChangeListener(mSoftBusDeviceListener);
        }
    }

    /**
     * 通过nodeId查询本device在线远端设备的网络状态
     *
     * @param nodeId 设备nodeId
     */
    public void checkoutDeviceNetworkInfo(String nodeId) {
        // 详细逻辑见 SoftBusDeviceListener.handleNetworkChanged()
        if (mSoftBusDeviceListener != null && nodeId != null) {
            Logger.info(TAG, "checkoutDeviceNetworkInfo: " + AnonymizeUtils.anonymize(nodeId));
            // Runs the same path as an SDK NETWORK_INFO callback: the work is queued on mExecutor
            // and does nothing if nodeId is not in mDeviceMap.
            mSoftBusDeviceListener.onDeviceInfoChanged(nodeId, DeviceInfoType.NETWORK_INFO);
        }
    }

    /**
     * 获取本地手机的缓存设备信息
     * 如需实时信息，请使用 getRealtimeLocalDevice
     *
     * @return 本地手机的设备信息
     */
    public Optional<EnhancedDeviceBasicInfo> getCachedLocalDevice() {
        // Returns the last stored value without querying the SDK; it is empty before the first
        // connect, or if the SDK had no local info.
        return Optional.ofNullable(mLocalDevice.get());
    }

    /**
     * 实时获取本地手机的信息
     *
     * @return 本地手机的设备信息
     */
    public Optional<EnhancedDeviceBasicInfo> getRealtimeLocalDevice() {
        Optional<EnhancedDeviceBasicInfo> localDevice = getLocalDevice();
        // Refreshes the cache as a side effect, including clearing it when the SDK returns
        // nothing.
        mLocalDevice.set(localDevice.orElse(null));
        return localDevice;
    }

    private Optional<EnhancedDeviceBasicInfo> getLocalDevice() {
        NodeBasicInfo localBasicInfo = mDeviceManager.getLocalBasicInfo();
        // A null reply maps to empty; otherwise parseDevice runs, which makes two more SDK queries
        // for the udid and the Bluetooth address.
        return localBasicInfo == null ? Optional.empty() : Optional.of(parseDevice(localBasicInfo));
    }

    /**
     * 检索状态为已启用的远端设备
     *
     * @return 状态为已启用的远端设备列表
     */
    public List<EnhancedDeviceBasicInfo> getEnabledRemotePhones() {
        List<EnhancedDeviceBasicInfo> list = new ArrayList<>();
        // Built from the concurrent map's weakly consistent traversal, so devices going online or
        // offline during the walk may or may not appear.
        mDeviceStateMap.forEach((info, state) -> {
            if (state.isEnabled()) {
                list.add(info);
            }
        });
        return list;
    }

    /**
     * 查询已被发现的远端设备列表
     *
     * @return 远端设备列表
     */
    public List<EnhancedDeviceBasicInfo> getRemoteDevice() {
        // Returns a copy, so callers can iterate or change it without touching the live map.
        return new ArrayList<>(mDeviceMap.values());
    }

    /**
     * 获取手机的接续状态
     *
     * @param info 设备信息
     * @return 接续状态
     */
    public Optional<SuperDeviceState> getDeviceState(EnhancedDeviceBasicInfo info) {
        if (info == null) {
            return Optional.empty();
        }
        // Finds a state only for an info object matching a key stored by onDeviceOnline; empty for
        // unknown or offline devices.
        return Optional.ofNullable(mDeviceStateMap.get(info));
    }

    /**
     * 如果服务已经连接，直接执行任务；否则将任务添加到执行队列等待服务连接成功后执行
     *
     * @param task 任务
     */
    public void executeWhenConnected(SoftBusTask task) {
        if (task == null) {
            return;
        }
        // A task that finds the flag false is queued before onServiceConnected can take this lock
        // to drain, so a connect at the same moment cannot strand it.
        synchronized (mSoftBusTasks) {
            if (mServiceConnected.get()) {
                mExecutor.execute(() -> task.run(mDeviceManager));
            } else {
                mSoftBusTasks.add(task);
            }
        }
    }

    private DeviceBasicInfo.DeviceType convertType(DeviceType type) {
        if (type == null) {
            Logger.warn(TAG, "convertType: deviceType is null");
            return DeviceBasicInfo.DeviceType.UNKNOWN_TYPE;
        }

        // Compares the SDK's numeric type with each of seven DeviceBasicInfo types in turn; for
        // example, a value equal to PAD.value() returns PAD, and a value matching none falls
        // through to UNKNOWN_TYPE.
        int deviceType = type.getValue();
        DeviceBasicInfo.DeviceType phoneType = DeviceBasicInfo.DeviceType.PHONE;
        if (deviceType == phoneType.value()) {
            return phoneType;
        }

        DeviceBasicInfo.DeviceType audioType = DeviceBasicInfo.DeviceType.AUDIO;
        if (deviceType == audioType.value()) {
            return audioType;
        }

        DeviceBasicInfo.DeviceType padType = DeviceBasicInfo.DeviceType.PAD;
        if (deviceType == padType.value()) {
            return padType;
        }

        DeviceBasicInfo.DeviceType watchType = DeviceBasicInfo.DeviceType.WATCH;
        if (deviceType == watchType.value()) {
            return watchType;
        }

        DeviceBasicInfo.DeviceType carType = DeviceBasicInfo.DeviceType.CAR;
        if (deviceType == carType.value()) {
            return carType;
        }

        DeviceBasicInfo.DeviceType televisionType = DeviceBasicInfo.DeviceType.TELEVISION;
        if (deviceType == televisionType.value()) {
            return televisionType;
        }

        DeviceBasicInfo.DeviceType penType = DeviceBasicInfo.DeviceType.PEN;
        if (deviceType == penType.value()) {
            return penType;
        }
        return DeviceBasicInfo.DeviceType.UNKNOWN_TYPE;
    }

    private EnhancedDeviceBasicInfo parseDevice(NodeBasicInfo info) {
        // Builds the wrapper from one NodeBasicInfo, plus two SDK lookups keyed by the same
        // nodeId.
        DeviceBasicInfo deviceInfo = new DeviceBasicInfo(info.getNodeId(), info.getDeviceName());
        // 将DMP的设备类型转换为DeviceBasicInfo的设备类型
        deviceInfo.setDeviceType(convertType(info.getDeviceType()));

        String udid = mDeviceManager.getUdidByNodeId(info.getNodeId());
        Optional<String> optional = parseBluetoothAddress(info.getNodeId());
        // A missing Bluetooth address becomes an empty string rather than null.
        return new EnhancedDeviceBasicInfo(deviceInfo, false, udid, optional.orElse(""));
    }

    private Optional<String> parseBluetoothAddress(String nodeId) {
        String name = "BR_MAC";
        // The selector is a one-key JSON object such as {"BR_MAC":""}; the reply is parsed as JSON
        // and the same key is read back.
        String selector = "{\"" + name + "\":\"\"}";
        String nodeExtInfo = mDeviceManager.getNodeExtInfo(nodeId, selector);
        if (TextUtils.isEmpty(nodeExtInfo)) {
            Logger.warn(TAG, "parseBluetoothAddress: nodeExtInfo is empty");
            return Optional.empty();
        }

        try {
            JSONObject json = new JSONObject(nodeExtInfo);
            // optString gives an empty string when the key is absent, so such a reply still yields
            // a present Optional.
            String value = json.optString(name);
            return Optional.of(value);
        } catch (JSONException exception) {
            Logger.err(TAG, "parseBluetoothAddress: parse json failed");
        } catch (Exception exception) {
            Logger.err(TAG, "parseBluetoothAddress: error");
        }
        return Optional.empty();
    }

    private void registerDmsBroadCast(Context context) {
        if (context == null) {
            return;
        }

        // 注册DMS服务更新广播，收到本用户的广播时发起重绑定
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BRAODCAST_ACTION_DDMP_SERVICE_UPDATE);
        mBroadcastReceiver = new DeviceManagerServiceBroadcastReceiver();
        // Because a broadcast permission is given, only senders holding
        // DDMP_SERVICE_UPDATE_PERMISSION reach the receiver; the null scheduler means onReceive
        // runs on the main thread.
        context.registerReceiver(mBroadcastReceiver, intentFilter, DDMP_SERVICE_UPDATE_PERMISSION, null);
    }

    private void unregisterDmsBroadCast() {
        if (mBroadcastReceiver != null && mContext != null) {
            // Reached only from unbindService after a bound session, undoing the registration made
            // in bindService.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 服务断开连接时，通知全部设备离线
     */
    private void offlineAllDevices() {
        // Queued on mExecutor with the other device updates, rather than run on the disconnect
        // callback's thread.
        mExecutor.execute(() -> {
            Logger.info(TAG, "offlineAllDevices. device map size = " + mDeviceMap.size()
                    + " , state map Size = " + mDeviceStateMap.size()
                    + ", mListeners size = " + mListeners.size());

            // 删除所有缓存的详情和状态列表
            for (Iterator<EnhancedDeviceBasicInfo> it = mDeviceMap.values().iterator(); it.hasNext(); ) {
                EnhancedDeviceBasicInfo info = it.next();
                if (info == null) {
                    continue;
                }
                it.remove();
                mDeviceStateMap.remove(info);
                mListeners.forEach(listener -> listener.onDeviceOffline(info));
            }

            Logger.info(TAG, "offlineAllDevices. device map size = " + mDeviceMap.size()
                    + " , state map Size = " + mDeviceStateMap.size());
        });
    }

    /**
     * 设备状态改变监听器
     */
    public interface OnDeviceStateChangeListener {
        /**
         * 设备在线调用
         *
         * @param info  设备详细信息
         * @param state 设备状态
         */
        void onDeviceOnline(EnhancedDeviceBasicInfo info, SuperDeviceState state);

        /**
         * 设备离线调用
         *
         * @param info 设备详细信息
         */
        void onDeviceOffline(EnhancedDeviceBasicInfo info);

        /**
         * 设备网络状态改变
         *
         * @param info        EnhancedDeviceBasicInfo对象
         * @param wifiEnabled  wifi是否开启
         * @param btEnabled    蓝牙是否开启
         */
        default void onNetworkStateChanged(EnhancedDeviceBasicInfo info, boolean wifiEnabled, boolean btEnabled) {
            Logger.verbose("onNetworkStateChanged");
        }

        /**
         * Fired by updateDeviceNetworkInfo once a non-empty NETWORK_TYPE reply has arrived;
         * overriding is optional, since the default only logs.
         */
        default void onNetworkTypeChanged(EnhancedDeviceBasicInfo info) {
            Logger.verbose("onNetworkTypeChanged");
        }

        /**
         * Called only when the fetched name is non-empty and differs from the cached one; by then
         * info already holds newName.
         */
        default void onDeviceNameChanged(EnhancedDeviceBasicInfo info, String newName) {
            Logger.verbose("onDeviceNameChanged");
        }

        /**
         * Called for a TRUST_INFO change on a device present in mDeviceMap.
         */
        default void onDeviceThustChanged(EnhancedDeviceBasicInfo info) {
            Logger.verbose("onDeviceThustChanged");
        }
    }

    private class SoftBusDeviceListener implements DeviceManager.IDeviceListenerSdk {
        /**
         * Matches runs of decimal digits; groupIntegers uses it to pull the numbers out of reply
         * text.
         */
        private final Pattern mPattern = Pattern.compile("\\d+");

        @Override
        public void onDeviceOnline(NodeBasicInfo info) {
            if (info == null) {
                Logger.err(TAG, "onDeviceOnline: deviceInfo is null");
                return;
            }

            String nodeId = info.getNodeId();
            if (TextUtils.isEmpty(nodeId)) {
                Logger.warn(TAG, "onDeviceOnline: nodeId is null");
                return;
            }

            // The NodeBasicInfo hash tags both log lines, so the synchronous entry and the
            // executor-side entry of one event can be paired.
            final int hashcode = info.hashCode();
            Logger.info(TAG, hashcode + " onDeviceOnline: "
                    + String.format(Locale.ENGLISH, "NodeBasicInfo(%s, %s, %s, %s)",
                            AnonymizeUtils.anonymize(info.getDeviceName()),
                            info.getDeviceType(),
                            AnonymizeUtils.anonymize(info.getNodeId()),
                            info.getDeviceCategory()));

            // 在子线程更新设备列表，避免阻塞SDK的调用
            mExecutor.execute(() -> {
                EnhancedDeviceBasicInfo deviceInfo = parseDevice(info);
                // Network types are refreshed before the device is stored, so listeners get
                // onNetworkTypeChanged for it before its onDeviceOnline.
                updateDeviceNetworkInfo(deviceInfo);

                List<Integer> networkFlags = getNetworkFlag(nodeId);
                SuperDeviceState state = parseState(nodeId);
                // Example: a CONN_CAP value of 1,2 gives flags [1, 2], so both Wi-Fi and Bluetooth
                // are enabled; an empty reply gives [] and both stay false.
                state.setWifiEnabled(networkFlags.contains(NETWORK_FLAG_WIFI));
                state.setBluetoothEnabled(networkFlags.contains(NETWORK_FLAG_BR));

                Logger.info(TAG, hashcode + " onDeviceOnline: " + deviceInfo + "; " + state);
                // Both maps are filled before listeners are told, so a listener can already look
                // the device up through getDeviceState.
                mDeviceMap.put(nodeId, deviceInfo);
                mDeviceStateMap.put(deviceInfo, state);
                mListeners.forEach(listener -> listener.onDeviceOnline(deviceInfo, state));
            });
        }

        @Override
        public void onDeviceOffline(NodeBasicInfo info) {
            if (info == null) {
                Logger.err(TAG, "onDeviceOffline: deviceInfo is null");
                return;
            }

            String nodeId = info.getNodeId();
            if (TextUtils.isEmpty(nodeId)) {
                Logger.err(TAG, "onDeviceOffline: nodeId is null");
                return;
            }

            final int hashcode = info.hashCode();
            Logger.info(TAG, "%s onDeviceOffline: NodeBasicInfo(%s, %s, %s)",
                        hashcode, info.getDeviceType(), AnonymizeUtils.anonymize(info.getNodeId()),
                    info.getDeviceCategory());

            mExecutor.execute(() -> {
                // Removal uses the nodeId alone; an offline for a node never seen online, or
                // already removed by the disconnect sweep, is only logged.
                EnhancedDeviceBasicInfo remove = mDeviceMap.remove(nodeId);
                Logger.info(TAG, hashcode + " onDeviceOffline: " + remove);
                if (remove != null) {
                    mDeviceStateMap.remove(remove);
                    mListeners.forEach(listener -> listener.onDeviceOffline(remove));
                }
            });
        }

        @Override
        public void onDeviceInfoChanged(String nodeId, DeviceInfoType infoType) {
            Logger.info(TAG, "onDeviceInfoChanged: " + AnonymizeUtils.anonymize(nodeId) + "; " + infoType);
            // Each handled info type is passed to mExecutor, keeping the SDK callback short; other
            // types are only logged.
            if (TextUtils.isEmpty(nodeId) || infoType == null) {
                Logger.warn(TAG, "onDeviceInfoChanged: nodeId is empty");
                return;
            }

            if (infoType == DeviceInfoType.NETWORK_INFO) {
                mExecutor.execute(() -> handleNetworkChanged(nodeId));
            } else if (infoType == DeviceInfoType.BASIC_INFO) {
                mExecutor.execute(() -> handleBasicInfoChanged(nodeId));
            } else if (infoType == DeviceInfoType.TRUST_INFO) {
                mExecutor.execute(() -> handleThustChanged(nodeId));
            } else {
                Logger.dbg(TAG, "onDeviceInfoChanged: ignore");
            }
        }

        private void handleThustChanged(String nodeId) {
            EnhancedDeviceBasicInfo info = mDeviceMap.get(nodeId);
            if (info == null) {
                Logger.err(TAG, "handleThustChanged: deviceInfo not found");
                return;
            }
            mListeners.forEach(listener -> listener.onDeviceThustChanged(info));
        }

        private void handleBasicInfoChanged(String nodeId) {
            EnhancedDeviceBasicInfo info = mDeviceMap.get(nodeId);
            if (info == null) {
                Logger.err(TAG, "handleBasicInfoChanged: deviceInfo not found");
                return;
            }
            // An empty or missing name leaves the cached name untouched; the cached info object is
            // changed in place, so anyone holding it sees the new name.
            getDeviceName(nodeId).ifPresent(newName -> {
                if (!Objects.equals(newName, info.getDeviceName())) {
                    Logger.info(TAG, "handleBasicInfoChanged: name changed");
                    info.setDeviceName(newName);
                    mListeners.forEach(listener -> listener.onDeviceNameChanged(info, newName));
                }
            });
        }

        private void handleNetworkChanged(String nodeId) {
            EnhancedDeviceBasicInfo info = mDeviceMap.get(nodeId);
            if (info == null) {
                Logger.warn(TAG, "handleNetworkChanged: deviceInfo not found");
                return;
            }
            // The network type list is refreshed even when no state entry exists.
            updateDeviceNetworkInfo(info);
            SuperDeviceState state = mDeviceStateMap.get(info);
            if (state == null) {
                Logger.warn(TAG, "handleNetworkChanged: state not found");
                return;
            }
            // Flags are read fresh from CONN_CAP and only reported to listeners; the stored
            // SuperDeviceState is not updated here.
            List<Integer> networkFlags = getNetworkFlag(nodeId);

            boolean wifiEnabled = networkFlags.contains(NETWORK_FLAG_WIFI);
            boolean btEnabled = networkFlags.contains(NETWORK_FLAG_BR);
            Logger.info(TAG, "handleNetworkChanged: isWifiEnabled " + wifiEnabled + "; isBluetoothEnabled " + btEnabled);

            mListeners.forEach(listener -> listener.onNetworkStateChanged(info, wifiEnabled, btEnabled));
        }

        private Optional<String> getDeviceName(String nodeId) {
            String name = "DEVICE_NAME";
            String selector = "{\"" + name + "\":\"\"}";
            // Queries getNodeInfo, while the Bluetooth address and the state use getNodeExtInfo.
            String nodeInfo = mDeviceManager.getNodeInfo(nodeId, selector);
            if (TextUtils.isEmpty(nodeInfo)) {
                return Optional.empty();
            }

            String value = null;
            try {
                JSONObject json = new JSONObject(nodeInfo);
                value = json.optString(name);
            } catch (JSONException exception) {
                Logger.err(TAG, "getDeviceName: parse json failed");
            } catch (Exception exception) {
                Logger.err(TAG, "getDeviceName: error");
            }
            // Empty when parsing failed (value stays null) or when the key was missing (optString
            // gives an empty string).
            return TextUtils.isEmpty(value) ? Optional.empty() : Optional.ofNullable(value);
        }

        private List<Integer> getNetworkFlag(String nodeId) {
            String name = "CONN_CAP";
            String selector = "{\"" + name + "\":\"\"}";
            String nodeInfo = mDeviceManager.getNodeInfo(nodeId, selector);
            if (TextUtils.isEmpty(nodeInfo)) {
                Logger.warn(TAG, "getNetworkFlag: networkInfo is empty");
                return Collections.emptyList();
            }

            try {
                JSONObject json = new JSONObject(nodeInfo);
                String value = json.optString(name);
                Logger.info(TAG, "getNetworkFlag: networkState = " + value);
                // Any parse or runtime failure falls through to the empty list below, which
                // callers read as both Wi-Fi and Bluetooth off.
                return groupIntegers(value);
            } catch (JSONException exception) {
                Logger.err(TAG, "getNetworkFlag: parse json failed");
            } catch (Exception exception) {
                Logger.err(TAG, "getNetworkFlag: error");
            }
            return Collections.emptyList();
        }

        private List<Integer> groupIntegers(String text) {
            if (TextUtils.isEmpty(text)) {
                return Collections.emptyList();
            }

            Matcher matcher = mPattern.matcher(text);
            List<Integer> integers = new LinkedList<>();
            // Example: "1,2" yields [1, 2] and "a12b3" yields [12, 3]; a digit run too long for an
            // int throws NumberFormatException and is skipped, so only values that fit are kept.
            while (matcher.find()) {
                String group = matcher.group();
                try {
                    integers.add(Integer.valueOf(group));
                } catch (NumberFormatException exception) {
                    Logger.err(TAG, "groupIntegers: failed");
                }
            }
            return integers;
        }

        private SuperDeviceState parseState(String nodeId) {
            String name = "slauncher";
            // Unlike the other selectors, the requested name goes in the value of extData, and the
            // reply's slauncher field is read as an int.
            String selector = "{\"extData\":\"" + name + "\"}";

            String nodeExtInfo = mDeviceManager.getNodeExtInfo(nodeId, selector);
            if (TextUtils.isEmpty(nodeExtInfo)) {
                return new SuperDeviceState();
            }

            try {
                JSONObject json = new JSONObject(nodeExtInfo);
                // optInt returns 0 when the field is missing or not numeric, so such a reply still
                // builds SuperDeviceState(0) rather than the no-argument state.
                int state = json.optInt(name);
                return new SuperDeviceState(state);
            } catch (JSONException exception) {
                Logger.err(TAG, "parseState: parse json failed " + AnonymizeUtils.anonymize(nodeId));
            } catch (Exception exception) {
                Logger.err(TAG, "parseState: error");
            }
            return new SuperDeviceState();
        }

        private void updateDeviceNetworkInfo(EnhancedDeviceBasicInfo deviceInfo) {
            if (deviceInfo == null) {
                return;
            }

            if (mDeviceManager == null) {
                return;
            }

            String name = "NETWORK_TYPE";
            String selector = "{\"" + name + "\":\"\"}";
            String nodeInfo = mDeviceManager.getNodeInfo(deviceInfo.getDeviceId(),
                    selector);
            if (TextUtils.isEmpty(nodeInfo)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(nodeInfo);
                String value = json.optString(name);
                Logger.info(TAG, "updateDeviceNetworkInfo :" + value);
                List<Integer> integers = groupIntegers(value);
                // Replaces the list on the shared info object; after a JSON failure the previous
                // list stays.
                deviceInfo.setNetworkTypeList(getNetworkTypes(integers));
            } catch (JSONException exception) {
                Logger.err(TAG, "updateDeviceNetworkInfo parse json failed");
            }

            // Listeners are told even when parsing failed, but not when the reply was empty.
            mListeners.forEach(listener -> listener.onNetworkTypeChanged(deviceInfo));
        }

        private List<NetworkType> getNetworkTypes(List<Integer> integers) {
            List<NetworkType> networkTypeList = new ArrayList<>();

            NetworkType[] networkTypes = NetworkType.values();

            for (Integer integer : integers) {
                boolean isSupport = false;
                for (NetworkType networkType : networkTypes) {
                    // Each input number adds exactly one entry, its matching NetworkType or
                    // UNKNOWN, so the output is as long as the input.
                    if (networkType.getValue() == integer) {
                        networkTypeList.add(networkType);
                        isSupport = true;
                        break;
                    }
                }
                if (!isSupport) {
                    networkTypeList.add(NetworkType.UNKNOWN);
                }
            }
            Logger.info(TAG, "getNetworkTypes :" + networkTypeList);
            return networkTypeList;
        }
    }

    private class DeviceManagerServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.info(TAG, "The initialization status is abnormal.");
                return;
            }
            try {
                SafeIntent safeIntent = new SafeIntent(intent);

                // 获取广播里的UserId信息，判断广播是否对本用户发出
                int extra = safeIntent.getIntExtra("USER_ID", -1);
                Logger.info(TAG, "cur: " + mCurrentUserId + " tag : " + extra);
                // Rebinds only for this user's broadcasts, and only while bound but disconnected;
                // a missing USER_ID reads as -1.
                if (mCurrentUserId == extra && mBound.get() && !mServiceConnected.get()) {
                    Logger.info(TAG, "rebindService " + extra);
                    rebindService(extra);
                }
            } catch (Exception e) {
                Logger.info(TAG, "intent get int exception.");
            }
        }
    }
}
