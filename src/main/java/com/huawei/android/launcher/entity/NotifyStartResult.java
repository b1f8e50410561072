/*
 * Holds the successful result of the notifyStart call, read from JSON.
 */
package com.huawei.android.launcher.entity;

import com.huawei.gson.annotations.SerializedName;

/**
 * "notifyStart" 接口返回成功的值
 *
 */
public class NotifyStartResult {
    /**
     * Filled from the JSON key source_model, not from the field name.
     */
    @SerializedName("source_model")
    private String mSourceModel;

    @Override
    public String toString() {
        return "NotifyStartResult{" + "mSourceModel='" + mSourceModel + '\'' + '}';
    }

    public void setSourceModel(String sourceModel) {
        this.mSourceModel = sourceModel;
    }
}
