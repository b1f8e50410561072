/*
 * Pairs a request flag with a local integer support value for the default car sound, each under
 * its own key. Both values come from the only constructor and can be changed later through the
 * setters.
 */
package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

public class RequestSupportDefaultCarSound {
    /**
     * Not referenced inside this class; callers can pass it as localSupportDefaultCarSound.
     */
    public static final int SUPPORT_DEFAULT_CAR_SOUND = 1;

    @SerializedName("requestSupportDefaultCarSound")
    private boolean isRequestSupportDefaultCarSound;

    @SerializedName("localSupportDefaultCarSound")
    private int localSupportDefaultCarSound;

    /**
     * There is no no-argument constructor, so every instance created in code starts with both
     * values chosen by the caller.
     */
    public RequestSupportDefaultCarSound(boolean isRequestSupportDefaultCarSound,
                                         int localSupportDefaultCarSound) {
        this.isRequestSupportDefaultCarSound = isRequestSupportDefaultCarSound;
        this.localSupportDefaultCarSound = localSupportDefaultCarSound;
    }

    @Override
    public String toString() {
        return "RequestSupportDefaultCarSound{" +
                "requestSupportDefaultCarSound=" + isRequestSupportDefaultCarSound +
                ", localSupportDefaultCarSound=" + localSupportDefaultCarSound +
                '}';
    }

    public int getLocalSupportDefaultCarSound() {
        return localSupportDefaultCarSound;
    }

    public boolean isRequestSupportDefaultCarSound() {
        return isRequestSupportDefaultCarSound;
    }

    public void setLocalSupportDefaultCarSound(int localSupportDefaultCarSound) {
        this.localSupportDefaultCarSound = localSupportDefaultCarSound;
    }

    public void setRequestSupportDefaultCarSound(boolean isRequestSupportDefaultCarSound) {
        this.isRequestSupportDefaultCarSound = isRequestSupportDefaultCarSound;
    }
}
