/*
 * Stand-in for Huawei's com.huawei.hwdevicemanager.DeviceManager, the client of the system service that
 * tracks the user's trusted devices. The service and the other devices are not on this host: this plain
 * device manager knows the local device and the nearby devices that the host (a test) makes appear or go
 * away with appear / disappear (id, name, type); it tells the registered callbacks as the service does.
 * The host may also stop the service (sServiceRunning), which then refuses to bind. A device that goes
 * away ends its soft-bus sessions (hwddmp.sessionservice.SessionService).
 */
package com.huawei.hwdevicemanager;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwddmp.sessionservice.SessionService;
import com.huawei.systemserver.dmaccessservice.common.AuthForm;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {
    /** Returned by every call made before the manager is initialised. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    /** This phone's device id, as the other devices see it. */
    public static final String LOCAL_DEVICE_ID = "local";

    /** Whether the device service runs; when it does not, binding is refused. */
    public static volatile boolean sServiceRunning = true;

    private static final Map<String, DeviceBasicInfo> NEARBY = new ConcurrentHashMap<>();

    private static final List<IDeviceStateCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    private static final List<String> CLIENTS = new CopyOnWriteArrayList<>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance(Context context) {
        return new DeviceManager();
    }

    /** A nearby device comes online (the host's side); the registered callbacks hear of it. */
    public static DeviceBasicInfo appear(String deviceId, String deviceName, DeviceBasicInfo.DeviceType type) {
        DeviceBasicInfo device = new DeviceBasicInfo(deviceId, deviceName);
        device.setDeviceType(type);
        device.setDeviceState(DeviceBasicInfo.DeviceState.ONLINE);
        NEARBY.put(deviceId, device);
        for (IDeviceStateCallback callback : CALLBACKS) {
            callback.onDeviceOnline(device);
        }
        return device;
    }

    /** The nearby device goes offline (the host's side). */
    public static void disappear(String deviceId) {
        DeviceBasicInfo device = NEARBY.remove(deviceId);
        if (device == null) {
            return;
        }
        device.setDeviceState(DeviceBasicInfo.DeviceState.OFFLINE);
        SessionService.onDeviceGone(deviceId);
        for (IDeviceStateCallback callback : CALLBACKS) {
            callback.onDeviceOffline(device);
        }
    }

    /** Whether the device is near and online, so that a session can reach it. */
    public static boolean isNear(String deviceId) {
        return deviceId != null && NEARBY.containsKey(deviceId);
    }

    public int initDeviceManager(String packageName, IInitCallback callback) {
        if (!sServiceRunning || packageName == null || callback == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        CLIENTS.add(packageName);
        callback.onInitDone(0);
        return 0;
    }

    public int unInitDeviceManager(String packageName, IInitCallback callback) {
        return CLIENTS.remove(packageName) ? 0 : ERROR_SERVICE_UNAVAILABLE;
    }

    public int registerDeviceStateCallback(String packageName, Bundle extras, IDeviceStateCallback callback) {
        if (!CLIENTS.contains(packageName) || callback == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        CALLBACKS.add(callback);
        return 0;
    }

    public int unregisterDeviceStateCallback(String packageName, IDeviceStateCallback callback) {
        return CALLBACKS.remove(callback) ? 0 : ERROR_SERVICE_UNAVAILABLE;
    }

    /** This phone, once the manager is initialised. */
    public DeviceBasicInfo getLocalDeviceInfo() {
        if (CLIENTS.isEmpty()) {
            return null;
        }
        DeviceBasicInfo local = new DeviceBasicInfo(LOCAL_DEVICE_ID, android.os.Build.MODEL);
        local.setDeviceType(DeviceBasicInfo.DeviceType.PHONE);
        local.setDeviceState(DeviceBasicInfo.DeviceState.ONLINE);
        return local;
    }

    public List<AuthForm> queryAuthForm(String uniqueDeviceId) {
        return Collections.emptyList();
    }

    /** The nearby devices that are online. */
    public List<DeviceBasicInfo> getTrustedDeviceList(String packageName, Bundle extras) {
        return CLIENTS.contains(packageName) ? new ArrayList<>(NEARBY.values()) : Collections.emptyList();
    }

    public void release() {
    }
}
