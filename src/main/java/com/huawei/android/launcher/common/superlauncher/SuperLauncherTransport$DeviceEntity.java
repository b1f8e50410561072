/*
 * Holds one device's id, name and unique id under the JSON keys "id", "name" and "uniqueDeviceId",
 * and can be passed between components as a Parcelable. Identity rests on the device id alone:
 * equals and hashCode ignore the name and the unique id, so two records with the same id but
 * different names compare equal.
 */
package com.huawei.android.launcher.common.superlauncher;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 带有Parcelable接口的Bean实体抽象
 */
public class SuperLauncherTransport$DeviceEntity implements Parcelable {
    /**
     * 设备ID
     */
    @SerializedName("id")
    private String mDeviceId;

    /**
     * 设备名称
     */
    @SerializedName("name")
    private String mName;

    @SerializedName("uniqueDeviceId")
    private String mUniqueDeviceId;

    public SuperLauncherTransport$DeviceEntity(String mDeviceId, String mName, String mUniqueDeviceId) {
        this.mDeviceId = mDeviceId;
        this.mName = mName;
        this.mUniqueDeviceId = mUniqueDeviceId;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: id, name, unique id.
     * Changing either order swaps the fields on the receiving side.
     */
    protected SuperLauncherTransport$DeviceEntity(Parcel in) {
        this(in.readString(), in.readString(),
                in.readString());
    }

    /**
     * Parcelable requires this factory to rebuild single entities and arrays of them from a
     * Parcel.
     */
    public static final Creator<SuperLauncherTransport$DeviceEntity> CREATOR =
            new Creator<SuperLauncherTransport$DeviceEntity>() {
        @Override
        public SuperLauncherTransport$DeviceEntity createFromParcel(Parcel in) {
            return new SuperLauncherTransport$DeviceEntity(in);
        }

        @Override
        public SuperLauncherTransport$DeviceEntity[] newArray(int size) {
            return new SuperLauncherTransport$DeviceEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDeviceId);
        parcel.writeString(mName);
        parcel.writeString(mUniqueDeviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof SuperLauncherTransport$DeviceEntity)) {
            return false;
        }
        com.huawei.android.launcher.common.superlauncher.SuperLauncherTransport$DeviceEntity
                entity = (com.huawei.android.launcher.common.superlauncher.SuperLauncherTransport$DeviceEntity) obj;
        // Only mDeviceId is compared, so two entities whose ids are both null are equal.
        return Objects.equals(mDeviceId, entity.mDeviceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so entities used in sets or as map
        // keys keep the equals and hashCode contract.
        return Objects.hash(mDeviceId);
    }

    @Override
    public String toString() {
        return "DeviceEntity{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
