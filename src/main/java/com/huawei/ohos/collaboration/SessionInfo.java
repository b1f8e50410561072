/*
 * Records one collaboration session as an immutable value: session ID, business ID, and source and
 * sink device IDs. It is parcelled for IPC and can serve as a hash key. equals and hashCode both
 * use all four fields and accept null in the three strings, so instances built from the same
 * values are equal and hash alike. The Device-based constructor keeps only each device's ID and
 * delegates to the ID-based constructor.
 */
package com.huawei.ohos.collaboration;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

/**
 * 连接信息，包括源设备、宿设备和业务ID
 */
public class SessionInfo implements Parcelable {
    /**
     * Log tag used when equals is handed an object of another type.
     */
    private static final String TAG = "SessionInfo";

    /**
     * hashCode的计算基数
     */
    private static final int BASE_VALUE = 59;

    /**
     * 在hashCode中当值为null时设置的默认值
     */
    private static final int DEFAULT_VALUE = 43;

    /**
     * sessionId
     */
    private final int sessionId;

    /**
     * 业务ID
     */
    private final String businessId;

    /**
     * 源端设备ID
     */
    private final String sourceDeviceId;

    /**
     * 宿端设备ID
     */
    private final String sinkDeviceId;

    /**
     * 使用具体参数的构造方法
     *
     * @param sessionId 会话的ID
     * @param businessId 业务ID
     * @param sourceDevice 源端设备
     * @param sinkDevice 目标设备
     */
    public SessionInfo(int sessionId, String businessId, Device sourceDevice, Device sinkDevice) {
        // getDeviceId is called on both arguments before delegating, so passing a null Device
        // throws a NullPointerException here. No Device reference is kept afterwards.
        this(sessionId, businessId, sourceDevice.getDeviceId(), sinkDevice.getDeviceId());
    }

    /**
     * 以ID为参考的构造方法
     *
     * @param sessionId 会话ID
     * @param businessId 业务ID
     * @param sourceDeviceId 源端设备ID
     * @param sinkDeviceId 目标设备ID
     */
    public SessionInfo(int sessionId, String businessId, String sourceDeviceId, String sinkDeviceId) {
        this.sessionId = sessionId;
        this.businessId = businessId;
        this.sourceDeviceId = sourceDeviceId;
        this.sinkDeviceId = sinkDeviceId;
    }

    /**
     * Reads in the same order writeToParcel writes: int, then three strings. Changing one side
     * alone misassigns the device IDs.
     */
    protected SessionInfo(Parcel in) {
        sessionId = in.readInt();
        businessId = in.readString();
        sourceDeviceId = in.readString();
        sinkDeviceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeString(businessId);
        dest.writeString(sourceDeviceId);
        dest.writeString(sinkDeviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取sessionId
     *
     * @return 该sessionId
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * 获取businessId
     *
     * @return 该businessId
     */
    public String getBusinessId() {
        return businessId;
    }

    /**
     * 获取源设备ID
     *
     * @return 该sourceDeviceId
     */
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    /**
     * 获取目标端设备ID
     *
     * @return 该sinkDeviceId
     */
    public String getSinkDeviceId() {
        return sinkDeviceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SessionInfo)) {
            // Also reached for a null argument, because null instanceof anything is false, so
            // equals(null) logs an error and returns false.
            Log.e(TAG, "obj is not SessionInfo type");
            return false;
        } else {
            SessionInfo other = (SessionInfo) obj;
            // The int session ID is compared first as the cheapest test. Objects.equals then
            // treats two null strings as equal, matching hashCode's null handling.
            if (this.getSessionId() != other.getSessionId()) {
                return false;
            } else if (!Objects.equals(this.getBusinessId(), other.getBusinessId())) {
                return false;
            } else if (!Objects.equals(this.getSourceDeviceId(), other.getSourceDeviceId())) {
                return false;
            } else {
                return Objects.equals(this.getSinkDeviceId(), other.getSinkDeviceId());
            }
        }
    }

    @Override
    public int hashCode() {
        int PRIME = BASE_VALUE;
        int result = 1;
        // Each step multiplies by 59 and adds the next field, with 43 standing in for a null
        // string. For sessionId 1 with all strings null: 1*59+1=60, 60*59+43=3583,
        // 3583*59+43=211440, 211440*59+43=12475003. Larger values wrap silently in int arithmetic,
        // which hashing tolerates.
        result = result * PRIME + this.getSessionId();
        Object businessId = this.getBusinessId();
        result = result * PRIME + (businessId == null ? DEFAULT_VALUE : businessId.hashCode());
        Object sourceDeviceId = this.getSourceDeviceId();
        result = result * PRIME + (sourceDeviceId == null ? DEFAULT_VALUE : sourceDeviceId.hashCode());
        Object sinkDeviceId = this.getSinkDeviceId();
        result = result * PRIME + (sinkDeviceId == null ? DEFAULT_VALUE : sinkDeviceId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // string as ''.
        return "SessionInfo{" + "sessionId=" + this.sessionId + ", businessId='" + this.businessId + '\''
                + ", sourceDeviceId='" + this.sourceDeviceId + '\'' + ", sinkDeviceId='" + this.sinkDeviceId
                + '\'' + '}';
    }

    /**
     * 提供协助创建真实实例的方法
     */
    public static final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel in) {
            // Found by name through the CREATOR field and delegates to the Parcel constructor.
            return new SessionInfo(in);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
