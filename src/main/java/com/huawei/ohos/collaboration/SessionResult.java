/*
 * Pairs a result code with the SessionInfo it refers to, and parcels both for IPC. A code of
 * exactly 0 counts as success. Results from createErrorResult carry a null SessionInfo, so callers
 * must check getSessionInfo before using it. The result code is written first and the nested
 * SessionInfo second, and the Parcel constructor reads them back in that order.
 */
package com.huawei.ohos.collaboration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 协同连接的结果信息
 */
public class SessionResult implements Parcelable {
    /**
     * 连接结果码
     */
    private final int resultCode;

    /**
     * 连接信息
     */
    private final SessionInfo sessionInfo;

    /**
     * sessionResult的构造方法
     *
     * @param resultCode 连接结果码
     * @param sessionInfo 连接信息
     */
    public SessionResult(int resultCode, SessionInfo sessionInfo) {
        this.resultCode = resultCode;
        this.sessionInfo = sessionInfo;
    }

    protected SessionResult(Parcel in) {
        resultCode = in.readInt();
        // Uses SessionInfo's class loader so the nested object written by writeParcelable can be
        // resolved when this result is unparcelled.
        sessionInfo = in.readParcelable(SessionInfo.class.getClassLoader());
    }

    /**
     * 生成错误结果
     *
     * @param resultCode 错误码
     * @return  error result
     */
    public static SessionResult createErrorResult(int resultCode) {
        // For example, createErrorResult(-1) gives isSuccessful() false and getSessionInfo() null.
        return new SessionResult(resultCode, null);
    }

    /**
     * 判断是否会话是否成功
     *
     * @return 会话是否成功
     */
    public boolean isSuccessful() {
        // Any nonzero code, positive or negative, counts as failure.
        return resultCode == 0;
    }

    /**
     * 编排SessionResult
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeParcelable(sessionInfo, flags);
    }

    /**
     * 用于返回SessionResult的描述内容
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取SessionResult的连接结果码
     *
     * @return 该SessionResult的resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 获取SessionResult的连接信息
     *
     * @return 该SessionResult的sessionInfo
     */
    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * SessionResult的toString方法
     *
     * @return  SessionResult的描述内容
     */
    @Override
    public String toString() {
        // The nested SessionInfo is rendered by its own toString, or as "null" for error results.
        return "SessionResult{" + "resultCode=" + resultCode + ", sessionInfo=" + sessionInfo + '}';
    }

    /**
     * 用于创建SessionResult的真实实例
     */
    public static final Parcelable.Creator<SessionResult> CREATOR = new Parcelable.Creator<SessionResult>() {
        @Override
        public SessionResult createFromParcel(Parcel in) {
            return new SessionResult(in);
        }

        @Override
        public SessionResult[] newArray(int size) {
            return new SessionResult[size];
        }
    };
}
