/*
 * Lists cast control operations, each tied to an int code and a display name, and parcels only the
 * int code. createFromParcel maps the code back through fromValue. Any code not listed becomes
 * UNKNOWN, so unrecognised codes unparcel without an error.
 */
package com.huawei.ohos.collaboration.ability.surface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CastOperationType
 */
public enum CastOperationType implements Parcelable {
    UNKNOWN(0, "UNKNOWN"),

    PAUSE(1, "PAUSE"),

    RESUME(2, "RESUME"),

    MOTIONEVENT(3, "MOTIONEVENT"),

    KEYEVENT(4, "KEYEVENT");

    private int value;

    private String name;

    private CastOperationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 编排Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written, so the receiving side rebuilds the constant through fromValue
        // rather than by name.
        dest.writeInt(getValue());
    }

    /**
     * 用于返回CastOperationType的描述内容
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getValue
     *
     * @return getValue
     */
    public int getValue() {
        return value;
    }

    /**
     * getName
     *
     * @return getName
     */
    public String getName() {
        return name;
    }

    /**
     * fromValue
     *
     * @param value value
     * @return CastOperationType, UNKNOWN if no type matches
     */
    public static CastOperationType fromValue(int value) {
        // Linear scan over the five constants. For example, fromValue(3) returns MOTIONEVENT and
        // fromValue(9) falls through to UNKNOWN.
        for (CastOperationType et : CastOperationType.values()) {
            if (et.getValue() == value) {
                return et;
            }
        }
        return UNKNOWN;
    }

    /**
     * 提供协助CastOperationType创建真实实例的方法
     */
    public static final Parcelable.Creator<CastOperationType> CREATOR = new Parcelable.Creator<CastOperationType>() {
        @Override
        public CastOperationType createFromParcel(Parcel in) {
            return CastOperationType.fromValue(in.readInt());
        }

        @Override
        public CastOperationType[] newArray(int size) {
            // Returns a null-filled array of the requested size, as the Creator contract expects.
            return new CastOperationType[size];
        }
    };
}
