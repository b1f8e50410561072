/*
 * Carries the settings for one subscribe request (an id, four enum choices, and flags for
 * same-account and remote wake-up) and transfers them between processes as a Parcelable. Because
 * the no-arg constructor is private, instances come from Builder or from the Parcel constructor
 * via CREATOR. writeToParcel and the Parcel constructor share one fixed order: id, discover mode,
 * medium, frequency, capability, then the two flags. Enums travel as ordinals with -1 for null,
 * and booleans travel as 1 or 0. After building, the id, the frequency and both flags can still be
 * set.
 */
package com.huawei.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * @brief 订阅服务信息
 */
public class SubscribeInfo implements Parcelable, Cloneable {
    /**
     * 订阅的ID
     */
    private int subscribeId;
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
     * 是否是同账号
     */
    private boolean isSameAccount;
    /**
     * 是否是远端唤醒
     */
    private boolean isWakeRemote;
    /**
     * 能力信息
     */
    private Capability capability;

    /**
     * SubscribeInfo默认构造函数
     */
    private SubscribeInfo() {
    }

    /**
     * 从指定的Parcel中读取数据初始化SubscribeInfo对象
     *
     * @param parcel Parcel对象
     */
    protected SubscribeInfo(Parcel parcel) {

        // Read first to mirror writeToParcel, which writes subscribeId before any enum.
        this.subscribeId = parcel.readInt();

        // 读取 discover mode
        int mode = parcel.readInt();
        // An index outside the enum's range, including the -1 written for null, leaves
        // discoverMode null. The same check guards medium, freq and capability below, so an
        // unknown ordinal never throws here.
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

        // Any value other than 1 reads as false, so the 1/0 encoding from writeToParcel
        // round-trips exactly. These two ints follow the capability int, and swapping the reads
        // would swap the flags.
        this.isSameAccount = (parcel.readInt() == 1);
        this.isWakeRemote = (parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(subscribeId);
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

        // The flags are written as ints after capability, matching the read order in the Parcel
        // constructor. Example: isSameAccount true and isWakeRemote false write 1 and then 0.
        parcel.writeInt(isSameAccount ? 1 : 0);
        parcel.writeInt(isWakeRemote ? 1 : 0);
    }

    public static final Parcelable.Creator<SubscribeInfo> CREATOR = new Parcelable.Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel parcel) {
            return new SubscribeInfo(parcel);
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };

    /**
     * The primitive field is boxed to Boolean, so the result is never null.
     */
    public Boolean isSameAccount() {
        return isSameAccount;
    }

    public Boolean isWakeRemote() {
        return isWakeRemote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SubscribeInfo clone() {
        SubscribeInfo subscribeInfo = null;
        try {
            subscribeInfo = (SubscribeInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Log.d("SubscribeInfo", "Clone not support");
        }
        return subscribeInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SubscribeInfo");
        sb.append("{");

        sb.append("SubscribeId=");
        sb.append(subscribeId);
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

        sb.append("IsSameAccount=");
        sb.append(isSameAccount);
        sb.append(", ");

        sb.append("IsWakeRemote=");
        sb.append(isWakeRemote);
        sb.append(", ");

        sb.append("Capability=");
        sb.append(capability);
        sb.append("}");

        return sb.toString();
    }

    public Capability getCapability() {
        return capability;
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

    public int getSubscribeId() {
        return subscribeId;
    }

    public void setExchangeFreq(ExchangeFreq val) {
        freq = val;
    }

    public void setSameAccount(boolean val) {
        isSameAccount = val;
    }

    public void setSubscribeId(int val) {
        subscribeId = val;
    }

    public void setWakeRemote(boolean val) {
        isWakeRemote = val;
    }

    /**
     * SubscribeInfo的构造器
     */
    public static class Builder {
        SubscribeInfo subscribeInfo;

        /**
         * Creates the single instance through the private constructor. Outside of parceling, this
         * is the only way shown here to obtain a SubscribeInfo.
         */
        public Builder() {
            subscribeInfo = new SubscribeInfo();
        }

        public Builder setSubscribeId(int val) {
            subscribeInfo.subscribeId = val;
            return this;
        }

        public Builder setDiscoverMode(DiscoverMode val) {
            subscribeInfo.discoverMode = val;
            return this;
        }

        public Builder setExchangeMedium(ExchangeMedium val) {
            subscribeInfo.medium = val;
            return this;
        }

        public Builder setExchangeFreq(ExchangeFreq val) {
            subscribeInfo.freq = val;
            return this;
        }

        /**
         * Named like the getter, but it sets the flag on the instance being built and returns the
         * builder for chaining.
         */
        public Builder isSameAccount(boolean val) {
            subscribeInfo.isSameAccount = val;
            return this;
        }

        public Builder isWakeRemote(boolean  val) {
            subscribeInfo.isWakeRemote = val;
            return this;
        }


        public Builder setCapability(Capability val) {
            subscribeInfo.capability = val;
            return this;
        }

        /**
         * Hands back the live instance rather than a copy, so further calls on this builder keep
         * changing the returned object.
         */
        public SubscribeInfo build() {
            return subscribeInfo;
        }
    }
}
