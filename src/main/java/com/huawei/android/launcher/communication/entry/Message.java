/*
 * Wraps either a request body or a response body, tags it with a type and an id, and converts it
 * to and from JSON with one shared Gson instance. The constructor picks the type from the runtime
 * class of the body. toObject parses JSON and, for requests, then calls
 * RequestBody.serializableArgs so the arguments become their declared parameter types. A syntax
 * error is logged and yields null instead of an exception.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.GsonBuilder;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.annotations.SerializedName;

/**
 * 信息类
 *
 */
public class Message {
    /**
     * 请求消息类型
     */
    public static final int REQUEST_TYPE = 1;

    /**
     * 结果返回消息类型
     */
    public static final int RESPONSE_TYPE = 2;

    private static final String TAG = Message.class.getSimpleName();

    /**
     * Created once in the static block and shared by toJsonString and toObject. One Gson instance
     * can be reused across threads.
     */
    private static Gson sGson;

    /**
     * 信息类型
     */
    @SerializedName("mType")
    private int mType;

    /**
     * 消息ID
     */
    @SerializedName("mId")
    private long mId;

    /**
     * 消息版本
     */
    @SerializedName("mVersion")
    private int mVersion = 1;

    /**
     * 请求消息内容体
     */
    @SerializedName("mRequestBody")
    private RequestBody mRequestBody;

    /**
     * 返回消息内容体
     */
    @SerializedName("mResponseBody")
    private ResponseBody mResponseBody;

    static {
        sGson = new GsonBuilder().create();
    }

    /**
     * Message构造器
     *
     * @param id 消息ID
     * @param body 消息内容
     */
    public Message(long id, Object body) {
        // Chooses the type from the body's runtime class: a RequestBody sets REQUEST_TYPE and a
        // ResponseBody sets RESPONSE_TYPE.
        if (body instanceof RequestBody) {
            mType = REQUEST_TYPE;
            mRequestBody = (RequestBody) body;
        } else if (body instanceof ResponseBody) {
            mType = RESPONSE_TYPE;
            mResponseBody = (ResponseBody) body;
        } else {
            // For any other body, null included, the message keeps type 0, no body and id 0,
            // because returning here skips the id assignment.
            Logger.err(TAG, "message type not match");
            return;
        }
        mId = id;
    }

    /**
     * 转换为JSON格式字符串
     *
     * @return JSON格式字符串
     */
    public String toJsonString() {
        return sGson.toJson(this);
    }

    /**
     * 将JSON格式字符串转变为Message对象
     *
     * @param jsonString JSON格式字符串
     * @return 消息Message对象
     */
    public static Message toObject(String jsonString) {
        Message message = null;
        try {
            // fromJson fills the fields directly, so mType holds whatever the JSON carried, not
            // what the constructor would have picked.
            message = sGson.fromJson(jsonString, Message.class);
            // Request arguments arrive as generic JSON values, and serializableArgs converts them
            // to the types named in the body. Responses need no such step.
            if (message.mType == REQUEST_TYPE) {
                message.mRequestBody.serializableArgs();
            }
        } catch (JsonSyntaxException jeException) {
            Logger.err(TAG, "toObject: JsonSyntaxException");
        } catch (Exception exception) {
            // Other failures are logged by class name only, such as the null result Gson gives for
            // empty input. message keeps whatever was assigned before the failure.
            Logger.err(TAG, "toObject: " + exception.getClass());
        }
        return message;
    }

    @Override
    public String toString() {
        return "Message{"
                + "mType=" + mType
                + ", mId=" + mId
                + ", mVersion=" + mVersion
                + ", mRequestBody=" + mRequestBody
                + ", mResponseBody=" + mResponseBody
                + '}';
    }

    public long getId() {
        return mId;
    }

    public RequestBody getRequestBody() {
        return mRequestBody;
    }

    public ResponseBody getResponseBody() {
        return mResponseBody;
    }

    public int getType() {
        return mType;
    }

    public int getVersion() {
        return mVersion;
    }
}
