/*
 * Pairs a request flag with a local integer support value for the optimized mode, each under its
 * own JSON key. It has the same shape as RequestSupportDefaultCarSound.
 */
package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

public class RequestSupportOptimized {
    /**
     * Not referenced inside this class; callers can supply it as localSupportOptimized.
     */
    public static final int SUPPORT_OPTIMISE = 17;

    @SerializedName("requestSupportOptimized")
    private boolean isRequestSupportOptimized;

    @SerializedName("localSupportOptimized")
    private int localSupportOptimized;

    /**
     * The only constructor, so both fields must be supplied.
     */
    public RequestSupportOptimized(boolean isRequestSupportOptimized, int localSupportOptimized) {
        this.isRequestSupportOptimized = isRequestSupportOptimized;
        this.localSupportOptimized = localSupportOptimized;
    }

    @Override
    public String toString() {
        return "RequestSupportOptimized{" +
                "requestSupportOptimized=" + isRequestSupportOptimized +
                ", localSupportOptimized=" + localSupportOptimized +
                '}';
    }

    public int getLocalSupportOptimized() {
        return localSupportOptimized;
    }

    public boolean isRequestSupportOptimized() {
        return isRequestSupportOptimized;
    }

    public void setLocalSupportOptimized(int localSupportOptimized) {
        this.localSupportOptimized = localSupportOptimized;
    }

    public void setRequestSupportOptimized(boolean isRequestSupportOptimized) {
        this.isRequestSupportOptimized = isRequestSupportOptimized;
    }
}
