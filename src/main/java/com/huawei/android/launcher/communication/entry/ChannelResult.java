/*
 * Collects the details of one channel call, such as route, error code, device models and link
 * status, through setters, then renders them with String.format as one of two JSON-like strings:
 * toOpenSessionString for opening a session and toSendByteString for sending data. Each renderer
 * prints its own subset of the fields. Fields never set keep their defaults: routeType -2, caller
 * method "default", the other ints 0 and both device models empty.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * ChannelResult
 */
public class ChannelResult {
    private static final String TAG = "ChannelResult";
    /**
     * Template for toOpenSessionString; its eight specifiers must match the eight format arguments
     * in order, strings quoted and ints bare, so adding a field means editing both the template
     * and the argument list.
     */
    private static final String FORMAT_OPEN_SESSION = "{"
            + "\"callerMethod\":\"%s\","
            + "\"routeType\":%d,"
            + "\"errorCode\":%d,"
            + "\"businessType\":%d,"
            + "\"localDeviceModel\":\"%s\","
            + "\"peerDeviceModel\":\"%s\","
            + "\"wifiStatus\":%d,"
            + "\"bluetoothStatus\":%d"
            + "}";

    /**
     * Template for toSendByteString with seven specifiers; it carries data length and the isAlive
     * int, and leaves out business type and the Wi-Fi and Bluetooth status.
     */
    private static final String FORMAT_SEND_BYTES = "{"
            + "\"callerMethod\":\"%s\","
            + "\"routeType\":%d,"
            + "\"errorCode\":%d,"
            + "\"dataLength\":%d,"
            + "\"isAlive\":%d,"
            + "\"localDeviceModel\":\"%s\","
            + "\"peerDeviceModel\":\"%s\""
            + "}";


    // init as default value.
    private static final int DEFAULT_ROUTE_TYPE = -2;

    private String mCallerMethod = "default";

    /**
     * Printed as routeType -2 when setRouteType is never called.
     */
    private int mRouteType = DEFAULT_ROUTE_TYPE;

    private int mErrorCode;

    private int mBusinessType;

    private int mWifiStatus;

    private int mBluetoothStatus;

    private int mDataLength;

    private int mIsAlive;

    private String mLocalDeviceModel = "";

    private String mPeerDeviceModel = "";

    /**
     * set businessType only
     *
     * @param businessType businessType
     */
    public ChannelResult(int businessType) {
        mBusinessType = businessType;
    }

    /**
     * set businessType and caller method
     *
     * @param businessType businessType
     * @param callerMethod caller method
     */
    public ChannelResult(int businessType, String callerMethod) {
        // The single-argument constructor leaves mCallerMethod as "default".
        mBusinessType = businessType;
        mCallerMethod = callerMethod;
    }

    /**
     * transfer to json like:{"callerMethod":"openSession","routeType":-2,"errorCode":-2,
     * "businessType":-1,"localDeviceModel":"","peerDeviceModel":"","wifiStatus":-1,"bluetoothStatus":-1}
     *
     * @return json string
     */
    public String toOpenSessionString() {
        // String.format would print a null peer model as the text null, so it is replaced with an
        // empty string; the field stays changed afterwards.
        if (mPeerDeviceModel == null) {
            mPeerDeviceModel = "";
        }
        String result = "";
        try {
            // Locale.ROOT keeps the %d numbers in plain ASCII digits whatever the device locale.
            result = String.format(Locale.ROOT,
                    FORMAT_OPEN_SESSION,
                    mCallerMethod,
                    mRouteType,
                    mErrorCode,
                    mBusinessType,
                    mLocalDeviceModel,
                    mPeerDeviceModel,
                    mWifiStatus,
                    mBluetoothStatus);
        } catch (NumberFormatException numberException) {
            Logger.err(TAG, "toOpenSessionString NumberFormatException exception.");
        }
        return result;
    }

    /**
     * transfer to json like:
     * {"callerMethod":"sendBytes","routeType":-2,"errorCode":-2,"dataLength":-1,"isAlive":-1,
     * "localDeviceModel":"","peerDeviceModel":""}
     *
     * @return json string
     */
    public String toSendByteString() {
        // Same null handling for the peer model as in toOpenSessionString.
        if (mPeerDeviceModel == null) {
            mPeerDeviceModel = "";
        }
        String result = "";
        try {
            result = String.format(Locale.ROOT,
                    FORMAT_SEND_BYTES,
                    mCallerMethod,
                    mRouteType,
                    mErrorCode,
                    mDataLength,
                    mIsAlive,
                    mLocalDeviceModel,
                    mPeerDeviceModel);
        } catch (NumberFormatException numberException) {
            Logger.err(TAG, "toSendByteString NumberFormatException exception.");
        }
        return result;
    }

    /**
     * Only the error code has a getter; the other fields are only written and rendered.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    public void setBluetoothStatus(int bluetoothStatus) {
        mBluetoothStatus = bluetoothStatus;
    }

    public void setBusinessType(int businessType) {
        mBusinessType = businessType;
    }

    public void setCallerMethod(String method) {
        mCallerMethod = method;
    }

    public void setDataLength(int dataLength) {
        mDataLength = dataLength;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * isAlive is an int rather than a boolean and is printed as a bare number.
     */
    public void setIsAlive(int isAlive) {
        mIsAlive = isAlive;
    }

    public void setLocalDeviceModel(String localDeviceModel) {
        mLocalDeviceModel = localDeviceModel;
    }

    public void setPeerDeviceModel(String peerDeviceModel) {
        mPeerDeviceModel = peerDeviceModel;
    }

    public void setRouteType(int routeType) {
        mRouteType = routeType;
    }

    public void setWifiStatus(int wifiStatus) {
        mWifiStatus = wifiStatus;
    }
}
