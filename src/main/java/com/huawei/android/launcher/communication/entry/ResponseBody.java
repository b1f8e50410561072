/*
 * Pairs a message id with its Result for the reply side of a call; Message wraps it and marks the
 * message as RESPONSE_TYPE.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

/**
 * 返回消息体
 *
 */
public class ResponseBody {
    /**
     * 消息ID
     */
    @SerializedName("id")
    private long mId;

    /**
     * 返回消息结果
     */
    @SerializedName("mResult")
    private Result mResult;

    /**
     * 返回消息构造函数
     *
     * @param messageId 消息ID
     * @param result    返回结果
     */
    public ResponseBody(long messageId, Result result) {
        // The result is stored as given, so getResult can return null.
        mId = messageId;
        mResult = result;
    }

    public Result getResult() {
        return mResult;
    }
}
