/*
 * Carries the settings for one publish request (an id, four enum choices and an optional byte
 * payload) and moves them across process boundaries as a Parcelable. Callers fill an instance
 * through Builder, and the receiving side rebuilds one through CREATOR and the Parcel constructor.
 * writeToParcel must write the fields in exactly the order that constructor reads them. Each enum
 * travels as its ordinal, with -1 standing for null. clone gives a shallow copy, and after
 * building only the id and the frequency can still be changed.
 */
package com.huawei.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * @brief 发布服务信息
 *
 */
public class PublishInfo implements Parcelable, Cloneable {
    /**
     * 发布的ID
     */
    private int publishId;
    /**
     * DeviceDiscover的模式
     */
    private DiscoverMode discoverMode;
    /**
     * ExchangeMedium模式
     */
    private ExchangeMedium medium;
    /**
     * ExchangeFreq模式
     */
    private ExchangeFreq freq;
    /**
     * 能力信息
     */
    private Capability capability;
    /**
     * 用户自定义数据
     */
    private byte[] custData;

    /**
     * PublishInfo默认构造函数
     */
    protected PublishInfo() {
    }

    /**
     * 从指定的Parcel中读取数据初始化PublishInfo对象
     * @param parcel Parcel对象
     */
    protected PublishInfo(Parcel parcel) {
        // 读取 publishId
        this.publishId = parcel.readInt();

        // 读取mode
        int mode = parcel.readInt();
        // Only an index inside the enum's range is mapped. The -1 written for a null field, or any
        // unknown index, leaves discoverMode null. Ordinals are positional, so both processes must
        // declare the enum constants in the same order.
        if (mode >= 0 && mode < DiscoverMode.values().length) {
            this.discoverMode = DiscoverMode.values()[mode];
        }

        // 读取 exchange medium
        int medium = parcel.readInt();
        if (medium >= 0 && medium < ExchangeMedium.values().length) {
            this.medium = ExchangeMedium.values()[medium];
        }

        // 读取 exchange freq
        int freq = parcel.readInt();
        if (freq >= 0 && freq < ExchangeFreq.values().length) {
            this.freq = ExchangeFreq.values()[freq];
        }

        // 读取能力值
        int capability = parcel.readInt();
        if (capability >= 0 && capability < Capability.values().length) {
            this.capability = Capability.values()[capability];
        }

        // Read last to match writeToParcel, which writes custData last. The read order must mirror
        // the write order field for field, or every later value is misread.
        this.custData = parcel.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(publishId);
        // -1 marks null because no ordinal is negative, and the reader's range check turns it back
        // into null. Example: a null discoverMode writes -1, the check 0 <= -1 fails on read, and
        // the field stays null.
        if (discoverMode == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(discoverMode.ordinal());
        }

        if (medium == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(medium.ordinal());
        }

        if (freq == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(freq.ordinal());
        }

        if (capability == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(capability.ordinal());
        }

        parcel.writeByteArray(custData);
    }

    /**
     * Used to unparcel PublishInfo values. createFromParcel delegates to the protected Parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<PublishInfo> CREATOR = new Creator<PublishInfo>() {
        @Override
        public PublishInfo createFromParcel(Parcel parcel) {
            return new PublishInfo(parcel);
        }

        @Override
        public PublishInfo[] newArray(int size) {
            return new PublishInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PublishInfo clone() {
        PublishInfo publishInfo = null;
        try {
            publishInfo = (PublishInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.d("PublishInfo", "Clone not support");
        }
        return publishInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PublishInfo");
        sb.append("{");

        sb.append("PublishId=");
        sb.append(publishId);
        sb.append(", ");

        sb.append("DiscoverMode=");
        sb.append(discoverMode);
        sb.append(", ");

        sb.append("Medium=");
        sb.append(medium);
        sb.append(", ");

        sb.append("Freq=");
        sb.append(freq);
        sb.append(", ");

        sb.append("Capability=");
        sb.append(capability);
        sb.append(", ");

        sb.append("CustData=");
        sb.append(custData);
        sb.append("}");

        return sb.toString();
    }


    public Capability getCapability() {
        return capability;
    }

    public byte[] getCustData() {
        return custData;
    }

    public DiscoverMode getDiscoverMode() {
        return discoverMode;
    }

    public ExchangeFreq getExchangeFreq() {
        return freq;
    }

    public ExchangeMedium getExchangeMedium() {
        return medium;
    }

    public int getPublishId() {
        return publishId;
    }

    public void setExchangeFreq(ExchangeFreq val) {
        freq = val;
    }

    public void setPublishId(int val) {
        publishId = val;
    }

    /**
     * PublishInfo的构造器
     */
    public static class Builder {
        /**
         * The builder holds one instance, and each setter writes straight into its fields.
         */
        PublishInfo publishInfo;

        public Builder() {
            publishInfo = new PublishInfo();
        }

        public Builder setPublishId(int val) {
            publishInfo.publishId = val;
            return this;
        }

        public Builder setDiscoverMode(DiscoverMode val) {
            publishInfo.discoverMode = val;
            return this;
        }

        public Builder setExchangeMedium(ExchangeMedium val) {
            publishInfo.medium = val;
            return this;
        }

        public Builder setExchangeFreq(ExchangeFreq val) {
            publishInfo.freq = val;
            return this;
        }

        public Builder setCapability(Capability val) {
            publishInfo.capability = val;
            return this;
        }

        public Builder setCustData(byte[] val) {
            publishInfo.custData = val;
            return this;
        }

        /**
         * Returns the same instance the builder has been filling, not a copy. A later setter call
         * on this builder also changes the object already returned.
         */
        public PublishInfo build() {
            return publishInfo;
        }
    }
}
