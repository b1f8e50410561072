/*
 * Stand-in for Huawei's com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo: id, name, type
 * and online state of a device known to the distributed device manager.
 */
package com.huawei.systemserver.dmaccessservice.common;

import java.util.Locale;

public class DeviceBasicInfo {
    /** Kinds of device, numbered as the soft bus numbers them. */
    public enum DeviceType {
        UNKNOWN_TYPE(0), PHONE(1), PAD(2), TELEVISION(3), CAR(4), WATCH(5), AUDIO(6), PEN(7);

        private final int mValue;

        DeviceType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    public enum DeviceState {
        ONLINE, OFFLINE
    }

    private final String mDeviceId;
    private String mDeviceName;
    private DeviceType mDeviceType = DeviceType.UNKNOWN_TYPE;
    private DeviceState mDeviceState = DeviceState.OFFLINE;

    public DeviceBasicInfo(String deviceId, String deviceName) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        mDeviceType = deviceType;
    }

    public DeviceState getDeviceState() {
        return mDeviceState;
    }

    public void setDeviceState(DeviceState deviceState) {
        mDeviceState = deviceState;
    }

    /** The category the type belongs to, in lower case, e.g. "phone". */
    public String getDeviceCategory() {
        return mDeviceType == null ? "" : mDeviceType.name().toLowerCase(Locale.ROOT);
    }
}
