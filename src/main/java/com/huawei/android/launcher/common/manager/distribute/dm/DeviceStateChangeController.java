/*
 * Receives device online and offline callbacks, keeps the shared DevicesCache singleton in step,
 * and passes each event on to the registered listeners. An online event looks up a profile, wraps
 * the raw info in an EnhancedDeviceBasicInfo, stores it in the cache under its device id and then
 * notifies listeners with that object. An offline event removes the entry by id and notifies
 * listeners only if an entry was removed. onDestroy reports every cached device as offline to the
 * current listeners before dropping them, so it has to run while they are still registered.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备状态变化控制器
 * 实现 IDeviceStateCallback，负责设备上下线消息的组装和对外发送
 *
 */
public class DeviceStateChangeController implements IDeviceStateCallback {
    private static final String TAG = "DeviceStateChangeController";

    /**
     * Copy-on-write list: the notify loops iterate over a snapshot. Duplicates are kept out by the
     * contains check in addListener, not by the list itself.
     */
    protected List<IDeviceStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * 添加设备状态变化监听器
     *
     * @param listener 设备变化监听器
     */
    public void addListener(IDeviceStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        // contains compares with equals, so registering the same listener twice still gives one
        // notification per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 添加设备状态变化监听器列表
     *
     * @param listeners 设备变化监听器列表
     */
    public void addListeners(List<IDeviceStateChangeListener> listeners) {
        if (CollectionUtil.isListEmpty(listeners)) {
            return;
        }

        // Each element goes through addListener, so null entries and repeats inside the given list
        // are dropped.
        listeners.forEach(this::addListener);
    }

    /**
     * 删除侦听器
     *
     * @param listener 设备变化监听器
     */
    public void removeListener(IDeviceStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * 设备上线回调
     *
     * @param deviceBasicInfo 上线的设备的基本信息
     */
    @Override
    public void onDeviceOnline(DeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            Logger.err(TAG, "onDeviceOnline: deviceBasicInfo == null");
            return;
        }

        Optional<EnhancedDeviceBasicInfo> existingDevice = DevicesCache.getInstance()
            .getRemoteDeviceById(deviceBasicInfo.getDeviceId());
        String onlineDeviceMsg = "onDeviceOnline: " + AnonymizeUtils.anonymize(deviceBasicInfo.getDeviceId());
        Logger.info(TAG, onlineDeviceMsg);
        // An already cached device is only logged. The steps below still build a new object and
        // overwrite the cached entry that has the same id.
        if (existingDevice.isPresent()) {
            Logger.info(TAG, onlineDeviceMsg + " already exist");
        }

        EnhancedDeviceBasicInfo.ProfileResult profileResult = EnhancedDeviceBasicInfo.getDeviceProfile(deviceBasicInfo);

        EnhancedDeviceBasicInfo enhancedDeviceBasicInfo =
            new EnhancedDeviceBasicInfo(deviceBasicInfo, false, profileResult);
        // The device is cached before listeners are called, so a listener that queries
        // DevicesCache inside onDeviceOnline already finds it.
        DevicesCache.getInstance().addRemoteDevice(enhancedDeviceBasicInfo);

        if (!mListeners.isEmpty()) {
            mListeners.forEach(listener -> listener.onDeviceOnline(enhancedDeviceBasicInfo));
        }
    }

    /**
     * 设备离线回调
     *
     * @param deviceBasicInfo 离线的设备基本信息
     */
    @Override
    public void onDeviceOffline(DeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            return;
        }

        Logger.info(TAG, "onDeviceOffline: " + AnonymizeUtils.anonymize(deviceBasicInfo.getDeviceId()));
        Optional<EnhancedDeviceBasicInfo> offlineDevice =
            DevicesCache.getInstance().removeRemoteDeviceById(deviceBasicInfo.getDeviceId());

        // An id that was never cached, or was already removed (for example by the validity timer),
        // produces no listener call.
        if (!offlineDevice.isPresent()) {
            Logger.warn(TAG, "onDeviceOffline: DevicesCache can't contain device with id: "
                + AnonymizeUtils.anonymize(deviceBasicInfo.getDeviceId()));
            return;
        }

        if (!mListeners.isEmpty()) {
            for (IDeviceStateChangeListener listener : mListeners) {
                // Listeners get the cached enhanced object that was just removed, not the raw
                // DeviceBasicInfo.
                listener.onDeviceOffline(offlineDevice.get());
            }
        } else {
            Logger.info(TAG, "mListeners is empty");
        }
    }

    /**
     * 销毁方法
     */
    public void onDestroy() {
        // 发送所有设备离线的通知
        sendAllDevicesOfflineNotification();

        // This clear comes after the offline broadcast; in the reverse order nobody would receive
        // it.
        mListeners.clear();
    }

    private void sendAllDevicesOfflineNotification() {
        Logger.info(TAG, "sendAllDevicesOfflineNotification: notify all devices offline");
        // Iterates over a list copy of the cache values and does not remove anything from the
        // cache. For example, two devices and three listeners give six onDeviceOffline calls,
        // grouped by device.
        List<EnhancedDeviceBasicInfo> devices = DevicesCache.getInstance().getRemoteDevices();
        if (CollectionUtil.isListEmpty(devices)) {
            return;
        }

        for (EnhancedDeviceBasicInfo device : devices) {
            for (IDeviceStateChangeListener listener : mListeners) {
                listener.onDeviceOffline(device);
            }
        }
    }
}
