/*
 * Process-wide singleton holding the devices currently known: remote devices in a concurrent map
 * keyed by device id, plus one local device guarded by its own lock. Controllers add entries when
 * devices come online and remove them by id when they go offline or their grace period runs out.
 * Readers get either a single entry as an Optional or a new list of all entries. Entries with an
 * empty id are rejected on insert, and an empty id gives an empty Optional on lookup or removal.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备节点缓存类
 *
 */
public class DevicesCache {
    private static final String TAG = "DevicesCache";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DevicesCache INSTANCE = new DevicesCache();

    private static final Object VISIT_LOCAL_DEVICE_LOCK = new Object();

    /** 远端设备集合 */
    private Map<String, EnhancedDeviceBasicInfo> mRemoteDevices = new ConcurrentHashMap<>(32);

    /** 本机设备信息 */
    private EnhancedDeviceBasicInfo mLocalDevice;

    private DevicesCache() {}

    /**
     * 为设备Map添加远端设备信息
     *
     * @param device 远端设备基本信息
     */
    public void addRemoteDevice(EnhancedDeviceBasicInfo device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            Logger.warn(TAG, "addDevice: exist invalid input device");
            return;
        }

        // put replaces any entry with the same id, so a device that comes online again overwrites
        // its older object.
        mRemoteDevices.put(device.getDeviceId(), device);
    }

    /**
     * 返回已有设备的基本信息列表
     *
     * @return 已有设备的基本信息列表
     */
    public List<EnhancedDeviceBasicInfo> getRemoteDevices() {
        List<EnhancedDeviceBasicInfo> resultDevices = new ArrayList<>(32);
        if (!mRemoteDevices.isEmpty()) {
            // The result is a new ArrayList, so callers may change it without touching the map.
            // The device objects in it are the cached instances themselves.
            resultDevices.addAll(mRemoteDevices.values());
        }
        return resultDevices;
    }

    /**
     * 获取远端设备的数量
     *
     * @return 返回远端设备的数量
     */
    public int getRemoteDeviceNum() {
        return mRemoteDevices.size();
    }

    /**
     * 更新对端设备名称
     *
     * @param devices 远程设备Map，key是设备ID，value是设备名称
     */
    void updateDeviceName(Map<String, String> devices) {
        if (devices == null || devices.isEmpty()) {
            return;
        }

        // The method reference resolves to the private two-argument overload below, called once
        // per map entry.
        devices.forEach(this::updateDeviceName);
    }

    private void updateDeviceName(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "updateDeviceName: invalid arguments");
            return;
        }

        // Ids not in the cache are skipped without a warning. The name is set on the cached
        // object, so every holder of that object sees the change.
        getRemoteDeviceById(id).ifPresent(device -> device.setDeviceName(name));
    }

    /**
     * 根据设备的ID，删除已有设备
     *
     * @param deviceId 设备的ID
     * @return 被删除的设备对象
     */
    public Optional<EnhancedDeviceBasicInfo> removeRemoteDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG, "removeDeviceById: input deviceId is null");
            return Optional.empty();
        }

        // remove returns the previous value or null, so removing the same id a second time yields
        // an empty Optional.
        return Optional.ofNullable(mRemoteDevices.remove(deviceId));
    }

    /**
     * 根据设备的ID，返回设备的基本信息对象
     *
     * @param deviceId 设备的ID
     * @return 设备的基本信息对象
     */
    public Optional<EnhancedDeviceBasicInfo> getRemoteDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG, "getDeviceById: input deviceId is null");
            return Optional.empty();
        }

        return Optional.ofNullable(mRemoteDevices.get(deviceId));
    }

    /**
     * 设置本地设备信息
     *
     * @param localDevice 本地设备信息
     */
    public void setLocalDevice(EnhancedDeviceBasicInfo localDevice) {
        // mLocalDevice is a plain field, so reads and writes both go through this lock. A null
        // argument is accepted and clears the local device.
        synchronized (VISIT_LOCAL_DEVICE_LOCK) {
            mLocalDevice = localDevice;
        }
    }

    /**
     * 获取本地设备的缓存数据
     *
     * @return 本地设备
     */
    public EnhancedDeviceBasicInfo getLocalDevice() {
        synchronized (VISIT_LOCAL_DEVICE_LOCK) {
            return mLocalDevice;
        }
    }

    /**
     * 清空缓存的远端设备
     */
    public void clear() {
        // Only remote devices are cleared; the local device stays as set.
        mRemoteDevices.clear();
    }

    /**
     * 释放资源
     *
     */
    public void releaseResources() {
        // Has the same effect as clear: the remote map is emptied and the local device is kept.
        mRemoteDevices.clear();
    }

    /**
     * 获取单例对象
     *
     * @return 设备缓存单例对象
     */
    public static DevicesCache getInstance() {
        return INSTANCE;
    }
}
