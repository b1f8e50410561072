package com.huawei.android.launcher.superlauncher.manager;

import com.huawei.android.launcher.communication.entry.RequestParameters;

/**
 * SuperLauncherState
 *
 */
public class SuperLauncherState {
    /**
     * Fields are set only in the constructor and never changed afterwards.
     */
    private boolean isConnected;

    private RequestParameters mRequestParameters;

    /**
     * requestParameters may be null, as notifyDisconnect passes. The getters then fall back to
     * defaults.
     */
    public SuperLauncherState(boolean isConnected, RequestParameters requestParameters) {
        this.isConnected = isConnected;
        this.mRequestParameters = requestParameters;
    }

    /**
     * get the sink-Device DeviceId
     *
     * @return the sink-Device DeviceId.
     */
    public String getSinkDeviceId() {
        // With null parameters, every string getter returns "" and every int getter returns 0, so
        // isConnected is the only reliable connection flag.
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getDeviceId();
    }

    /**
     * get the sink-Device UniqueId
     *
     * @return the sink-Device UniqueId.
     */
    public String getSinkUniqueId() {
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getUniqueDeviceId();
    }

    /**
     * get the sink-Device deviceType
     *
     * @return the sink-Device deviceType.
     */
    public int getSinkDeviceType() {
        if (mRequestParameters == null) {
            return 0;
        }
        return mRequestParameters.getDeviceType();
    }

    /**
     * get the sink-Device deviceName
     *
     * @return the sink-Device deviceName.
     */
    public String getSinkDeviceName() {
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getDeviceName();
    }

    /**
     * get the sink-Device deviceModel
     *
     * @return the sink-Device deviceModel.
     */
    public String getSinkDeviceModel() {
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getDeviceModel();
    }

    /**
     * get the sink-Device deviceVersion
     *
     * @return the sink-Device deviceVersion.
     */
    public String getSinkDeviceVersion() {
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getDeviceVersion();
    }

    /**
     * get the sink-Device deviceDpi
     *
     * @return the sink-Device deviceDpi.
     */
    public int getSinkDeviceDpi() {
        if (mRequestParameters == null) {
            return 0;
        }
        return mRequestParameters.getDeviceDpi();
    }

    /**
     * get the sink-Device deviceLanguage
     *
     * @return the sink-Device deviceLanguage.
     */
    public String getSinkDeviceLanguage() {
        if (mRequestParameters == null) {
            return "";
        }
        return mRequestParameters.getDeviceLanguage();
    }

    @Override
    public String toString() {
        return "SuperLauncherState{"
                + "isConnected=" + isConnected
                + ", mRequestParameters=" + mRequestParameters
                + '}';
    }

    public boolean isConnected() {
        return isConnected;
    }
}
