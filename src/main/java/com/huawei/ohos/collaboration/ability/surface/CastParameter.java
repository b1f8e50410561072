/*
 * Carries the settings for one cast: output width and height, the target Surface, window position,
 * cast server port, session key, sub-type and network type. These are parcelled for IPC. Instances
 * come from the public five-argument constructor, from Builder.build (which fills an empty
 * instance through the setters), or from a Parcel via CREATOR. Every field stays mutable through
 * its setter after construction.
 */
package com.huawei.ohos.collaboration.ability.surface;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

public class CastParameter implements Parcelable {
    private int width;

    private int height;

    private Surface surface;

    private int castServerPort;

    private int winX;

    private int winY;

    private String sessionKey;

    private int subType;

    private int castNetworkType;

    /**
     * The window position, sub-type and network type are not parameters here and stay 0 until
     * their setters run.
     */
    public CastParameter(int width, int height, Surface surface, int castServerPort, String sessionKey) {
        this.width = width;
        this.height = height;
        this.surface = surface;
        this.castServerPort = castServerPort;
        this.sessionKey = sessionKey;
    }

    /**
     * Reached only from Builder.build, so every field starts at 0 or null before the builder
     * copies its values in.
     */
    private CastParameter() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setCastServerPort(int castServerPort) {
        this.castServerPort = castServerPort;
    }

    /**
     * 获取castServerPort
     *
     * @return castServerPort
     */
    public int getCastServerPort() {
        return castServerPort;
    }

    /**
     * getWinX
     *
     * @return getWinX
     */
    public int getWinX() {
        return winX;
    }

    /**
     * setWinX
     *
     * @param winX winX
     */
    public void setWinX(int winX) {
        this.winX = winX;
    }

    /**
     * getWinY
     *
     * @return getWinY
     */
    public int getWinY() {
        return winY;
    }

    /**
     * setWinY
     *
     * @param winY winY
     */
    public void setWinY(int winY) {
        this.winY = winY;
    }

    /**
     * 获取width
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取height
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取Surface
     *
     * @return surface
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * 获取sessionKey
     *
     * @return sessionKey
     */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * setSessionKey
     *
     * @param sessionKey sessionKey
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * getCastNetworkType
     *
     * @return castNetworkType
     */
    public int getCastNetworkType() {
        return castNetworkType;
    }

    /**
     * 设置castNetworkType
     *
     * @param castNetworkType castNetworkType
     */
    public void setCastNetworkType(int castNetworkType) {
        this.castNetworkType = castNetworkType;
    }

    /**
     * 实现Parcelable获得CastParameter
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(winX);
        dest.writeInt(winY);
        // The Surface is written as a nested Parcelable between winY and the port. The Parcel
        // constructor must read the same sequence: width, height, winX, winY, surface, port,
        // session key, sub-type, network type. Note that this differs from the constructor's
        // parameter order.
        dest.writeParcelable(surface, flags);
        dest.writeInt(castServerPort);
        dest.writeString(sessionKey);
        dest.writeInt(subType);
        dest.writeInt(castNetworkType);
    }

    /**
     * 用于返回CastParameter的描述内容
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected CastParameter(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        winX = in.readInt();
        winY = in.readInt();
        // Reads the Surface with its own class loader to match the writeParcelable call, keeping
        // the position between winY and castServerPort.
        surface = in.readParcelable(Surface.class.getClassLoader());
        castServerPort = in.readInt();
        sessionKey = in.readString();
        subType = in.readInt();
        castNetworkType = in.readInt();
    }

    /**
     * 创建一个CastParameter的Builder方法
     *
     * @return CastParameter的Builder实例
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 提供协助创建CastParameter的真实实例方法
     */
    public static final Creator<CastParameter> CREATOR = new Parcelable.Creator<CastParameter>() {
        @Override
        public CastParameter createFromParcel(Parcel in) {
            // Called by Android through the CREATOR field, and delegates to the Parcel
            // constructor.
            return new CastParameter(in);
        }

        @Override
        public CastParameter[] newArray(int size) {
            return new CastParameter[size];
        }
    };

    /**
     * 用于协助创建CastParameter实例的Builder类
     */
    public static class Builder {
        /**
         * These mirror CastParameter's fields and keep the Java defaults of 0 or null for anything
         * never set.
         */
        private int width;

        private int height;

        private Surface surface;

        private int castServerPort;

        private int winX;

        private int winY;

        private String sessionKey;

        private int subType;

        private int castNetworkType;

        /**
         * Each setter returns the builder so calls chain, as in
         * builder().setWidth(1920).setHeight(1080).build().
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setSurface(Surface surface) {
            this.surface = surface;
            return this;
        }

        public Builder setCastServerPort(int port) {
            this.castServerPort = port;
            return this;
        }

        public Builder setWinX(int winX) {
            this.winX = winX;
            return this;
        }

        public Builder setWinY(int winY) {
            this.winY = winY;
            return this;
        }

        public Builder setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        public Builder setSubType(int subType) {
            this.subType = subType;
            return this;
        }

        public Builder setCastNetworkType(int castNetworkType) {
            this.castNetworkType = castNetworkType;
            return this;
        }

        /**
         * 创建CastParameter实例
         *
         * @return CastParameter的实例
         */
        public CastParameter build() {
            // Each call makes a fresh instance, so later builder changes do not alter earlier
            // results. The Surface reference is shared between the builder and every instance it
            // produced.
            CastParameter parameter = new CastParameter();
            // Each setter writes its own field, so the order of these calls does not affect the
            // result.
            parameter.setHeight(this.height);
            parameter.setWidth(this.width);
            parameter.setSurface(this.surface);
            parameter.setCastServerPort(castServerPort);
            parameter.setWinX(winX);
            parameter.setWinY(winY);
            parameter.setSessionKey(sessionKey);
            parameter.setSubType(subType);
            parameter.setCastNetworkType(castNetworkType);
            return parameter;
        }
    }
}
