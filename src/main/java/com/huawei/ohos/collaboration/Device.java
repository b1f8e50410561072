/*
 * Describes a peer device by id, name and type code, passes it across Binder as a Parcelable, and
 * compares it by value. equals and hashCode both use all three fields, so two Devices with equal
 * fields act as the same key in hash-based maps and sets.
 */
package com.huawei.ohos.collaboration;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

public class Device implements Parcelable {
    private static final String TAG = "Device";

    private static final int BASE_VALUE = 59;

    private static final int DEFAULT_VALUE = 43;

    private final String deviceId;

    private final String deviceName;

    private final int deviceType;

    public Device(String deviceId, String deviceName, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    /**
     * Reads id, name and type in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected Device(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeInt(this.deviceType);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Also covers null, since null is not an instance of Device, and logs an error before
        // returning false.
        if (!(obj instanceof Device)) {
            Log.e(TAG, "obj is not Device type");
            return false;
        }
        Device device = (Device) obj;
        if (!Objects.equals(this.getDeviceId(), device.getDeviceId())) {
            return false;
        }
        if (!Objects.equals(this.getDeviceName(), device.getDeviceName())) {
            return false;
        }
        return this.getDeviceType() == device.getDeviceType();
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 plus its hash, with 43 standing in for a null
        // string; for a null id, null name and type 2 this gives 1*59+43 = 102, 102*59+43 = 6061,
        // 6061*59+2 = 357601, and larger values wrap on int overflow.
        int result = 1;
        result = result * BASE_VALUE + (deviceId == null ? DEFAULT_VALUE : this.deviceId.hashCode());
        String name = this.getDeviceName();
        result = result * BASE_VALUE + (name == null ? DEFAULT_VALUE : name.hashCode());
        result = result * BASE_VALUE + (this.getDeviceType());
        return result;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
