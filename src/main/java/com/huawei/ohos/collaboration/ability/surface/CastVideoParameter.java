/*
 * Holds the video encoding and display settings for a cast and parcels them for IPC. These are
 * frame rate, GOP, codec type, display DPI, a bitrate with its maximum and minimum, color mode,
 * and a remote-control support flag. Instances come either from Builder.build, which fills an
 * object made by the private constructor, or from CREATOR reading a Parcel. The setters stay
 * public, so values can change after building. No range or bitrate-ordering checks are made
 * anywhere in the class.
 */
package com.huawei.ohos.collaboration.ability.surface;

import android.os.Parcel;
import android.os.Parcelable;

public class CastVideoParameter implements Parcelable {
    private int videoFps;

    private int videoGop;

    private int videoCodecType;

    private int displayDpi;

    private int videoBitrate;

    private int maxVideoBitrate;

    private int minVideoBitrate;

    private int colorMode;

    private boolean isSupportRemoteCtrl;

    /**
     * Private so that outside code builds instances through the Builder; fields start at 0 and
     * false before build copies values in.
     */
    private CastVideoParameter() {
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getVideoGop() {
        return videoGop;
    }

    public void setVideoGop(int videoGop) {
        this.videoGop = videoGop;
    }

    public int getVideoCodecType() {
        return videoCodecType;
    }

    public void setVideoCodecType(int videoCodecType) {
        this.videoCodecType = videoCodecType;
    }

    public int getDisplayDpi() {
        return displayDpi;
    }

    public void setDisplayDpi(int displayDpi) {
        this.displayDpi = displayDpi;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    public void setMaxVideoBitrate(int maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
    }

    public int getMinVideoBitrate() {
        return minVideoBitrate;
    }

    public void setMinVideoBitrate(int minVideoBitrate) {
        this.minVideoBitrate = minVideoBitrate;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * 获取isSupportRemoteCtrl
     *
     * @return isSupportRemoteCtrl
     */
    public boolean isSupportRemoteCtrl() {
        return isSupportRemoteCtrl;
    }

    /**
     * 设置isSupportRemoteCtrl
     *
     * @param supportRemoteCtrl supportRemoteCtrl
     */
    public void setSupportRemoteCtrl(boolean supportRemoteCtrl) {
        // Writes the same field that isSupportRemoteCtrl() returns, even though the parameter name
        // drops the "is" prefix.
        isSupportRemoteCtrl = supportRemoteCtrl;
    }

    /**
     * writeToParcel 实现Parcelable获得CastVideoParameter
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight ints and then one boolean, in declaration order. The Parcel constructor reads them
        // in the same order, and any reordering on one side alone shifts every later value.
        dest.writeInt(videoFps);
        dest.writeInt(videoGop);
        dest.writeInt(videoCodecType);
        dest.writeInt(displayDpi);
        dest.writeInt(videoBitrate);
        dest.writeInt(maxVideoBitrate);
        dest.writeInt(minVideoBitrate);
        dest.writeInt(colorMode);
        // Parcel.writeBoolean and readBoolean were added in Android API level 29, and this pair
        // must stay matched with the read in the Parcel constructor.
        dest.writeBoolean(isSupportRemoteCtrl);
    }

    /**
     * 用于返回CastVideoParameter的描述内容
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel exactly: eight readInt calls, then readBoolean for the remote-control
     * flag.
     */
    protected CastVideoParameter(Parcel in) {
        videoFps = in.readInt();
        videoGop = in.readInt();
        videoCodecType = in.readInt();
        displayDpi = in.readInt();
        videoBitrate = in.readInt();
        maxVideoBitrate = in.readInt();
        minVideoBitrate = in.readInt();
        colorMode = in.readInt();
        isSupportRemoteCtrl = in.readBoolean();
    }

    /**
     * builder
     *
     * @return CastVideoParameter的Builder实例
     */
    public static Builder builder() {
        // Each call returns a new, independent Builder with every field at 0 or false.
        return new Builder();
    }

    /**
     * 提供协助创建CastVideoParameter的真实实例方法
     */
    public static final Creator<CastVideoParameter> CREATOR = new Parcelable.Creator<CastVideoParameter>() {
        @Override
        public CastVideoParameter createFromParcel(Parcel in) {
            // Android reaches this through the CREATOR field when unparcelling, and it delegates
            // to the Parcel constructor.
            return new CastVideoParameter(in);
        }

        @Override
        public CastVideoParameter[] newArray(int size) {
            return new CastVideoParameter[size];
        }
    };

    /**
     * 用于协助创建CastVideoParameter实例的Builder类
     */
    public static class Builder {
        /**
         * These mirror CastVideoParameter's fields, and any field left unset reaches the built
         * object as 0, or false for the flag.
         */
        private int videoFps;

        private int videoGop;

        private int videoCodecType;

        private int displayDpi;

        private int videoBitrate;

        private int maxVideoBitrate;

        private int minVideoBitrate;

        private int colorMode;

        private boolean isSupportRemoteCtrl;

        /**
         * Setters return the builder so calls chain. For example,
         * builder().setVideoFps(30).setVideoBitrate(4000000).build() gives an object whose other
         * ints are 0 and whose remote-control flag is false.
         */
        public Builder setVideoFps(int videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        public Builder setVideoGop(int videoGop) {
            this.videoGop = videoGop;
            return this;
        }

        public Builder setVideoCodecType(int videoCodecType) {
            this.videoCodecType = videoCodecType;
            return this;
        }

        public Builder setDisplayDpi(int displayDpi) {
            this.displayDpi = displayDpi;
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Builder setMinVideoBitrate(int minVideoBitrate) {
            this.minVideoBitrate = minVideoBitrate;
            return this;
        }

        public Builder setColorMode(int colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        /**
         * Unlike the other builder fields, this one is a boolean, so leaving it unset means remote
         * control is reported as unsupported.
         */
        public Builder setSupportRemoteCtrl(boolean supportRemoteCtrl) {
            this.isSupportRemoteCtrl = supportRemoteCtrl;
            return this;
        }

        public CastVideoParameter build() {
            // Every call creates a new instance, so one builder can produce several independent
            // objects.
            CastVideoParameter parameter = new CastVideoParameter();
            // The copy order differs from the declaration order, but each setter writes a separate
            // field, so the order has no effect on the result.
            parameter.setVideoFps(this.videoFps);
            parameter.setVideoGop(this.videoGop);
            parameter.setVideoBitrate(this.videoBitrate);
            parameter.setMaxVideoBitrate(this.maxVideoBitrate);
            parameter.setMinVideoBitrate(this.minVideoBitrate);
            parameter.setDisplayDpi(this.displayDpi);
            parameter.setColorMode(this.colorMode);
            parameter.setVideoCodecType(this.videoCodecType);
            parameter.setSupportRemoteCtrl(this.isSupportRemoteCtrl);
            return parameter;
        }
    }
}
