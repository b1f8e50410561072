/*
 * Holds the settings for casting a surface to a peer device: the target device, the local package
 * name, the cast mode, a description of the video data and an optional Bundle of extra settings.
 * Callers assemble it through the Builder, because the no-argument constructor is private.
 * writeToParcel flattens it for passing between processes, and CREATOR rebuilds it on the other
 * side through the protected Parcel constructor. That constructor must read the fields in the same
 * order they are written.
 */
package com.huawei.ohos.collaboration.ability.surface;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ohos.collaboration.Device;

/**
 * 投射能力参数
 *
 */
public class SurfaceAbilityParameter implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel simply delegates to
     * the Parcel constructor.
     */
    public static final Creator<SurfaceAbilityParameter> CREATOR = new Creator<SurfaceAbilityParameter>() {
        @Override
        public SurfaceAbilityParameter createFromParcel(Parcel in) {
            return new SurfaceAbilityParameter(in);
        }

        @Override
        public SurfaceAbilityParameter[] newArray(int size) {
            return new SurfaceAbilityParameter[size];
        }
    };

    /**
     * 投射的目的设备信息
     */
    private Device peerDeviceInfo;

    /**
     * 本端的包名名称
     */
    private String packageName;

    /**
     * 投射方式
     */
    private CastParameter castParameter;

    /**
     * 投射视频数据描述
     */
    private CastVideoParameter videoParameter;

    /**
     * Free-form extra settings. It may be null, and a null value survives a round trip through the
     * Parcel as null.
     */
    private Bundle config;

    /**
     * Reads in the same order writeToParcel writes: device, package name, cast parameter, video
     * parameter, Bundle. If either order changes alone, later fields are read from the wrong
     * bytes. Each nested Parcelable is read with its own class's loader so its type can be found.
     */
    protected SurfaceAbilityParameter(Parcel in) {
        peerDeviceInfo = in.readParcelable(Device.class.getClassLoader());
        packageName = in.readString();
        castParameter = in.readParcelable(CastParameter.class.getClassLoader());
        videoParameter = in.readParcelable(CastVideoParameter.class.getClassLoader());
        config = in.readBundle();
    }

    /**
     * Private, so outside code creates instances only through builder() or from a Parcel.
     */
    private SurfaceAbilityParameter() {
    }

    public Device getPeerDeviceInfo() {
        return peerDeviceInfo;
    }

    public void setPeerDeviceInfo(Device peerDeviceInfo) {
        this.peerDeviceInfo = peerDeviceInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    public CastParameter getCastParameter() {
        return castParameter;
    }

    public CastVideoParameter getVideoParameter() {
        return videoParameter;
    }

    public void setVideoParameter(CastVideoParameter videoParameter) {
        this.videoParameter = videoParameter;
    }

    public void setCastParameter(CastParameter castParameter) {
        this.castParameter = castParameter;
    }

    public Bundle getConfig() {
        return config;
    }

    public void setConfig(Bundle config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        // Zero means no special contents such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to every nested Parcelable, so they are written under
        // the same flags as this object.
        dest.writeParcelable(peerDeviceInfo, flags);
        dest.writeString(packageName);
        dest.writeParcelable(castParameter, flags);
        dest.writeParcelable(videoParameter, flags);
        dest.writeBundle(config);
    }

    /**
     * 构造器模式，方便对SurfaceAbilityParameter进行创建
     *
     * @return builder
     */
    public static SurfaceAbilityParameter.Builder builder() {
        // Each call returns a fresh Builder whose fields all start as null.
        return new SurfaceAbilityParameter.Builder();
    }

    /**
     * 构造器，方便开发者创建SurfaceAbilityParameter
     */
    public static class Builder {
        /**
         * These fields mirror the outer class. Any field never set stays null in the built
         * instance.
         */
        private Device peerDeviceInfo;

        private String packageName;

        private CastParameter castParameter;

        private CastVideoParameter videoParameter;

        private Bundle config;

        /**
         * setter
         *
         * @param peerDeviceInfo peerDeviceInfo
         * @return builder
         */
        public Builder setPeerDeviceInfo(Device peerDeviceInfo) {
            this.peerDeviceInfo = peerDeviceInfo;
            return this;
        }

        /**
         * setter
         *
         * @param packageName packageName
         * @return builder
         */
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * setter
         *
         * @param castParameter castParameter
         * @return builder
         */
        public Builder setCastParameter(CastParameter castParameter) {
            this.castParameter = castParameter;
            return this;
        }

        /**
         * setter
         *
         * @param videoParameter videoParameter
         * @return builder
         */
        public Builder setVideoParameter(CastVideoParameter videoParameter) {
            this.videoParameter = videoParameter;
            return this;
        }

        /**
         * setter
         *
         * @param config config
         * @return builder
         */
        public Builder setConfig(Bundle config) {
            this.config = config;
            return this;
        }

        /**
         * build
         *
         * @return SurfaceAbilityParameter
         */
        public SurfaceAbilityParameter build() {
            // Builds without validation, assigning the Builder's current references to a new
            // instance. Calling build twice gives two instances that share the same Device,
            // parameter and Bundle objects.
            SurfaceAbilityParameter instance = new SurfaceAbilityParameter();
            instance.setPeerDeviceInfo(peerDeviceInfo);
            instance.setPackageName(packageName);
            instance.setCastParameter(castParameter);
            instance.setVideoParameter(videoParameter);
            instance.setConfig(config);
            return instance;
        }
    }
}
