/*
 * Carries the outcome of a collaboration request across Binder: a result code, a session id and a
 * list of command results. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and a code of 0 counts as success.
 */
package com.huawei.ohos.collaboration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CollaborationResult implements Parcelable {
    /**
     * Specifies the error code.
     */
    private final int resultCode;

    /**
     * Specifies the collaboration session id.
     */
    private final int sessionId;

    /**
     * Results of the executed commands.
     */
    private final List<String> commandResultList;

    public static final Creator<CollaborationResult> CREATOR = new Creator<CollaborationResult>() {
        @Override
        public CollaborationResult createFromParcel(Parcel in) {
            return new CollaborationResult(in);
        }

        @Override
        public CollaborationResult[] newArray(int size) {
            return new CollaborationResult[size];
        }
    };

    /**
     * The list is kept as the given reference, so later changes by the caller show through
     * getCommandResultList.
     */
    public CollaborationResult(int resultCode,
                               int sessionId,
                               List<String> commandResultList) {
        this.resultCode = resultCode;
        this.sessionId = sessionId;
        this.commandResultList = commandResultList;
    }

    /**
     * Reads resultCode, sessionId, then the list, the same order writeToParcel uses; a null list
     * written on the other side comes back as null.
     */
    public CollaborationResult(Parcel in) {
        this.resultCode = in.readInt();
        this.sessionId = in.readInt();
        this.commandResultList = in.createStringArrayList();
    }

    /**
     * Error results carry session id -1 and an empty list, so callers can iterate the list without
     * a null check.
     */
    public static CollaborationResult createErrorResult(int resultCode) {
        return new CollaborationResult(resultCode, -1, new ArrayList<>());
    }

    public static CollaborationResult createErrorResult(int resultCode, List<String> result) {
        return new CollaborationResult(resultCode, -1, result);
    }

    /**
     * Only code 0 is success; any other value, negative or positive, counts as failure.
     */
    public boolean isSuccessful() {
        return this.resultCode == 0;
    }

    public List<String> getCommandResultList() {
        return commandResultList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeInt(this.sessionId);
        dest.writeStringList(this.commandResultList);
    }

    public int getResultCode(){
        return this.resultCode;
    }

    public int getSessionId(){
        return this.sessionId;
    }

    @Override
    public String toString() {
        return "CollaborationResult{" +
                "resultCode=" + resultCode +
                ", sessionId=" + sessionId +
                ", result=" + (commandResultList == null ? "null" : commandResultList) +
                '}';
    }
}
