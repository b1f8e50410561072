/*
 * Wraps a soft bus device manager it creates and owns, alongside the shared
 * LauncherDeviceManagerService, to answer device lookups and relay remote presence. After init,
 * soft bus online and offline events for car devices only are converted to DeviceBasicInfo and
 * forwarded to the service's state-change controller when one is set. Lookups by network id or
 * unique id query both sources and prefer the service's match. Local device lookups also try the
 * service before soft bus.
 */
package com.huawei.android.launcher.superlauncher.dm;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.common.manager.distribute.dm.SoftBusDeviceManager;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.Objects;
import java.util.Optional;

/**
 * SourceDeviceController 负责处理设备管理及上下线逻辑
 *
 */
public class SourceDeviceController {
    private static final String TAG = "SourceDeviceController";

    private final SoftBusDeviceManager mSoftBusDeviceManager;

    public SourceDeviceController(Context context) {
        mSoftBusDeviceManager = new SoftBusDeviceManager(context);
    }

    /**
     * 初始化
     */
    public void init() {
        // Adds the listener before binding. getDeviceStateChangeListener returns the same instance
        // on each call, so a repeated init passes that same listener again.
        mSoftBusDeviceManager.addOnDeviceChangeListener(getDeviceStateChangeListener());
        mSoftBusDeviceManager.bindService();
    }

    /**
     * Created lazily on first use and reused on every later call.
     */
    private SoftBusDeviceManager.OnDeviceStateChangeListener mDeviceStateChangeListener;
    private SoftBusDeviceManager.OnDeviceStateChangeListener getDeviceStateChangeListener() {
        if (mDeviceStateChangeListener != null) {
            return mDeviceStateChangeListener;
        } else {
            mDeviceStateChangeListener = new SoftBusDeviceManager.OnDeviceStateChangeListener() {
                @Override
                public void onDeviceOnline(EnhancedDeviceBasicInfo deviceInfo, SuperDeviceState state) {
                    Logger.info(TAG, "onDeviceOnline: " + deviceInfo);
                    if (deviceInfo == null) {
                        return;
                    }
                    // Null info and non-car devices are dropped, so the controller only ever sees
                    // car devices.
                    if (deviceInfo.getDeviceType() != DeviceBasicInfo.DeviceType.CAR) {
                        return;
                    }
                    handleRemoteDeviceOnline(getDeviceBasicInfo(deviceInfo, DeviceBasicInfo.DeviceState.ONLINE));
                }

                @Override
                public void onDeviceOffline(EnhancedDeviceBasicInfo deviceInfo) {
                    Logger.info(TAG, "onDeviceOffline: " + deviceInfo);
                    if (deviceInfo == null) {
                        return;
                    }
                    if (deviceInfo.getDeviceType() != DeviceBasicInfo.DeviceType.CAR) {
                        return;
                    }
                    handleRemoteDeviceOffline(getDeviceBasicInfo(deviceInfo, DeviceBasicInfo.DeviceState.OFFLINE));
                }
            };
            return mDeviceStateChangeListener;
        }
    }

    /**
     * Copies only id, name and type and sets the given state; the other fields of the enhanced
     * info are not carried over.
     */
    private static DeviceBasicInfo getDeviceBasicInfo(EnhancedDeviceBasicInfo deviceInfo,
            DeviceBasicInfo.DeviceState deviceState) {
        DeviceBasicInfo deviceBasicInfo = new DeviceBasicInfo(deviceInfo.getDeviceId(),
                deviceInfo.getDeviceName());
        deviceBasicInfo.setDeviceType(deviceInfo.getDeviceType());
        deviceBasicInfo.setDeviceState(deviceState);
        return deviceBasicInfo;
    }

    private void handleRemoteDeviceOnline(DeviceBasicInfo deviceInfo) {
        // When the service has no state-change controller, the event is dropped without logging.
        Optional.ofNullable(LauncherDeviceManagerService.getInstance().getDeviceStateChangeController())
                .ifPresent(handler -> handler.onDeviceOnline(deviceInfo));
    }

    private void handleRemoteDeviceOffline(DeviceBasicInfo deviceInfo) {
        Optional.ofNullable(LauncherDeviceManagerService.getInstance().getDeviceStateChangeController())
                .ifPresent(handler -> handler.onDeviceOffline(deviceInfo));
    }

    /**
     * Uses the service's answer when present; if the service returns empty, it asks soft bus
     * directly.
     */
    public Optional<EnhancedDeviceBasicInfo> getRealtimeLocalDevice() {
        Optional<EnhancedDeviceBasicInfo> optional =
                LauncherDeviceManagerService.getInstance().getRealtimeLocalDevice();
        if (optional.isPresent()) {
            return optional;
        }
        return mSoftBusDeviceManager.getRealtimeLocalDevice();
    }

    /**
     * Chooses by isInitSuccess rather than by result presence. Once the service is initialized, an
     * empty cached value is returned without trying soft bus.
     */
    public Optional<EnhancedDeviceBasicInfo> getCachedLocalDevice() {
        if (LauncherDeviceManagerService.getInstance().isInitSuccess()) {
            return LauncherDeviceManagerService.getInstance().getCachedLocalDevice();
        } else {
            return mSoftBusDeviceManager.getRealtimeLocalDevice();
        }
    }

    /**
     * A null or empty id returns empty without any query. Both sources are queried on every call
     * so both results can be logged. Example: the service has no match but soft bus does, so the
     * soft bus device is returned.
     */
    public Optional<EnhancedDeviceBasicInfo> getDevice(String networkId) {
        if (TextUtils.isEmpty(networkId)) {
            Logger.warn(TAG, "getDevice: invalid args");
            return Optional.empty();
        }
        Optional<EnhancedDeviceBasicInfo> deviceFromDM = getDeviceFromDM(networkId);
        Optional<EnhancedDeviceBasicInfo> deviceFromSoftBus = getDeviceFromSoftBus(networkId);
        Logger.info(TAG, "getDevice: deviceFromDM " + deviceFromDM + "; deviceFromSoftBus " + deviceFromSoftBus);
        if (deviceFromDM.isPresent()) {
            return deviceFromDM;
        } else {
            return deviceFromSoftBus;
        }
    }

    /**
     * Same order as getDevice but matched on unique id: the service's match wins and the soft bus
     * one is the fallback.
     */
    public Optional<EnhancedDeviceBasicInfo> getDeviceByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            Logger.warn(TAG, "getDeviceByUniqueId: invalid args");
            return Optional.empty();
        }
        Optional<EnhancedDeviceBasicInfo> deviceFromDM = getDeviceByUniqueIdFromDM(uniqueId);
        Optional<EnhancedDeviceBasicInfo> deviceFromSoftBus = getDeviceByUniqueIdFromSoftBus(uniqueId);
        Logger.info(TAG, "getDeviceByUniqueId: deviceFromDM " + deviceFromDM + "; deviceFromSoftBus " + deviceFromSoftBus);
        if (deviceFromDM.isPresent()) {
            return deviceFromDM;
        } else {
            return deviceFromSoftBus;
        }
    }

    /**
     * Returns the first remote device whose device id equals the network id; Objects.equals keeps
     * a null id from throwing.
     */
    private Optional<EnhancedDeviceBasicInfo> getDeviceFromDM(String networkId) {
        return LauncherDeviceManagerService.getInstance().getAllRemoteDevices(null)
                .stream()
                .filter(device -> Objects.equals(device.getDeviceId(), networkId))
                .findFirst();
    }

    private Optional<EnhancedDeviceBasicInfo> getDeviceByUniqueIdFromDM(String uniqueId) {
        return LauncherDeviceManagerService.getInstance().getAllRemoteDevices(null)
                .stream()
                .filter(device -> Objects.equals(device.getUniqueId(), uniqueId))
                .findFirst();
    }

    /**
     * Same first-match rule applied to the soft bus remote list, with the arguments of
     * Objects.equals swapped, which gives the same result.
     */
    private Optional<EnhancedDeviceBasicInfo> getDeviceFromSoftBus(String networkId) {
        return mSoftBusDeviceManager.getRemoteDevice()
                .stream()
                .filter(device -> Objects.equals(networkId, device.getDeviceId()))
                .findFirst();
    }

    private Optional<EnhancedDeviceBasicInfo> getDeviceByUniqueIdFromSoftBus(String uniqueId) {
        return mSoftBusDeviceManager.getRemoteDevice()
                .stream()
                .filter(device -> Objects.equals(uniqueId, device.getUniqueId()))
                .findFirst();
    }
}
