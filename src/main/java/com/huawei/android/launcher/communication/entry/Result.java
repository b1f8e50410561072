/*
 * Holds a reply's integer status code and an optional string payload, serialized as mResultCode
 * and mExtra.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

/**
 * 返回消息结果
 *
 */
public class Result {
    /**
     * 返回结果状态码
     */
    @SerializedName("mResultCode")
    private int mResultCode;

    /**
     * 返回消息数据
     */
    @SerializedName("mExtra")
    private String mExtra;

    /**
     * 返回消息
     *
     * @param resultCode 结果状态码
     * @param extra      返回消息结果数据
     */
    public Result(int resultCode, String extra) {
        mResultCode = resultCode;
        mExtra = extra;
    }

    @Override
    public String toString() {
        // Prints the extra payload as stored, with no anonymizing, unlike RequestBody's argument
        // strings.
        return "Result{" + "mResultCode=" + mResultCode + ", mExtra='" + mExtra + '\'' + '}';
    }

    public String getExtra() {
        return mExtra;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
