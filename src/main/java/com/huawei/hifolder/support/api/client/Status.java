/*
 * Defines the status value that reports how a call ended: an integer code, an optional message and
 * an optional PendingIntent that can resolve the problem. Four shared constants cover success (0),
 * failure (100), message not found (404) and core exception (500). Two statuses are equal only
 * when all three parts match, and the hash code is built from the same three parts so it stays
 * consistent with equals. A caller checks isSuccess, then, if hasResolution is true, passes an
 * Activity to startResolutionForResult to launch the fix.
 */
package com.huawei.hifolder.support.api.client;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import java.util.Arrays;

/**
 * Status
 */
public final class Status {
    /**
     * 消息成功状态描述
     */
    public static final Status SUCCESS = new Status(0);

    /**
     * 未找到当前消息属于的错误状态码
     */
    public static final Status MESSAGE_NOT_FOUND = new Status(404);

    /**
     * 内部核心异常
     */
    public static final Status CORE_EXCEPTION = new Status(500);

    /**
     * 失败状态
     */
    public static final Status STATUS_FAIL = new Status(100);

    /**
     * Stored as given; the constructors accept any int, including negative ones.
     */
    private int statusCode;

    private String statusMessage;

    private PendingIntent pendingIntent;

    /**
     * Status构造器
     *
     * @param statusCode 状态码Id
     */
    public Status(int statusCode) {
        // Each shorter constructor delegates to the next one, filling the missing parts with null,
        // so new Status(404) has no message and no resolution.
        this(statusCode, null);
    }

    /**
     * Status构造器
     *
     * @param statusCode    状态码Id
     * @param statusMessage 状态描述
     */
    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    /**
     * Status构造器
     *
     * @param statusCode    状态id
     * @param statusMessage 状态描述
     * @param intent        PendingIntent的解决方案，帮助用户进行异常处理
     */
    public Status(int statusCode, String statusMessage, PendingIntent intent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        pendingIntent = intent;
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null against a non-null value is not equal.
     */
    public static boolean equal(Object obj1, Object obj2) {
        return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
    }

    @Override
    public boolean equals(Object object) {
        // Any non-Status object, including null, falls through to false.
        if (object instanceof Status) {
            Status other = (Status) object;
            return statusCode == other.statusCode
                    && equal(statusMessage, other.statusMessage)
                    && equal(pendingIntent, other.pendingIntent);
        }
        return false;
    }

    /**
     * 获取pendingIntent当前异常的解决方案
     *
     * @return 返回PendingIntent
     */
    public PendingIntent getResolution() {
        return pendingIntent;
    }

    /**
     * 获取当前消息错误码Id
     *
     * @return 返回错误码Id
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 获取当前消息的描述
     *
     * @return 获取当前消息结果描述
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * 判断消息是否具备结果处理PendingIntent
     *
     * @return 是否具备PendingIntent
     */
    public boolean hasResolution() {
        return pendingIntent != null;
    }

    @Override
    public int hashCode() {
        // Uses the same three parts as equals, so equal statuses always produce the same hash.
        return Arrays.hashCode(new Object[]{statusCode, statusMessage, pendingIntent});
    }

    /**
     * 消息结果是否处理成功
     *
     * @return 是否相应成功
     */
    public boolean isSuccess() {
        // Any code at or below 0 counts as success: SUCCESS (0) and -1 pass, while STATUS_FAIL
        // (100) and CORE_EXCEPTION (500) fail.
        return statusCode <= SUCCESS.statusCode;
    }

    /**
     * 解决消息错误
     *
     * @param activity    表示上下文的activity
     * @param requestCode 请求码
     * @throws SendIntentException
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Without a PendingIntent the call returns silently and starts nothing.
        if (!hasResolution()) {
            return;
        }
        // Sends no fill-in intent and zero flag values; the result comes back to the activity
        // under requestCode.
        activity.startIntentSenderForResult(
                pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override
    public String toString() {
        return Status.class.getName()
                + " {"
                + "statusCode: "
                + statusCode
                + ", statusMessage: "
                + statusMessage
                + ", mPendingIntent: "
                + pendingIntent
                + "}";
    }
}
