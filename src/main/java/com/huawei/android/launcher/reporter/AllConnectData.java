/*
 * Carries one result made of two strings and a success flag, each bound by SerializedName to the
 * JSON keys "occupied", "occupy" and "success"; @Keep stops code shrinking from removing or
 * renaming the class or its members.
 */
package com.huawei.android.launcher.reporter;

import androidx.annotation.Keep;

import com.huawei.gson.annotations.SerializedName;

@Keep
public class AllConnectData {
    @SerializedName("occupied")
    private String mOccupied;

    @SerializedName("occupy")
    private String mOccupy;

    @SerializedName("success")
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getOccupied() {
        return mOccupied;
    }

    public String getOccupy() {
        return mOccupy;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setOccupied(String occupied) {
        this.mOccupied = occupied;
    }

    public void setOccupy(String occupy) {
        this.mOccupy = occupy;
    }
}
