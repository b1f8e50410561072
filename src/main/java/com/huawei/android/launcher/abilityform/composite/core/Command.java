/*
 * A queued refresh request for a parent ability form. It carries a type, the composed info it
 * concerns, an optional batch list, receive and execute timestamps, and flags for immediate
 * refresh. isExpired measures time since execution against an eight-second limit, and a command
 * whose execute time was never set never expires. clone returns a new command in which only the
 * type, data and receive time are copied.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * command for launcher refresh parent ability
 *
 */
public class Command implements Cloneable {
    /**
     * In milliseconds, measured from the execute time.
     */
    private static final long COMMAND_EXPIRED_TIMEOUT_THRESHOLD = 8000L;

    private int mType;

    private long mReceiveTime;

    private long mExecuteTime;

    /**
     * clone shares this reference, so a copy and its source point to the same composed info.
     */
    private ComposedAbilitiesInfo mData;

    private List<ComposedAbilitiesInfo> mBatchRefreshDataList;

    /**
     * No setter exists in this class, so isCmdValid returns true for every instance.
     */
    private boolean mIsValid = true;

    private boolean mIsRefreshImmediately;

    private boolean mIsRefreshSceneMainCardImmediately;

    public List<ComposedAbilitiesInfo> getBatchRefreshDataList() {
        return mBatchRefreshDataList;
    }

    public void setBatchRefreshDataList(List<ComposedAbilitiesInfo> dataList) {
        mBatchRefreshDataList = dataList;
    }

    public ComposedAbilitiesInfo getData() {
        return mData;
    }

    public void setData(ComposedAbilitiesInfo data) {
        mData = data;
    }

    public long getExecuteTime() {
        return mExecuteTime;
    }

    public void setExecuteTime(long executeTime) {
        mExecuteTime = executeTime;
    }

    public long getReceiveTime() {
        return mReceiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        mReceiveTime = receiveTime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * whether command is valid
     *
     * @return boolean
     */
    public boolean isCmdValid() {
        return mIsValid;
    }

    public boolean isRefreshImmediately() {
        return mIsRefreshImmediately;
    }

    public boolean isRefreshSceneMainCardImmediately() {
        return mIsRefreshSceneMainCardImmediately;
    }

    public void setRefreshImmediately(boolean value) {
        mIsRefreshImmediately = value;
    }

    public void setRefreshSceneMainCardImmediately(boolean value) {
        mIsRefreshSceneMainCardImmediately = value;
    }

    @Override
    public Command clone() {
        try {
            // The object from super.clone is not used; the copy returned below is a new instance
            // filled field by field.
            super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.warn("cloneNotSupportedException");
        }
        Command command = new Command();
        command.mType = mType;
        command.mData = mData;
        // Execute time, batch list and both immediate flags keep their defaults in the copy. A
        // clone is therefore never expired, and both of its immediate flags are false.
        command.mReceiveTime = mReceiveTime;

        return command;
    }

    /**
     * whether the current command expired
     *
     * @return is expired
     */
    public boolean isExpired() {
        long curTime = System.currentTimeMillis();
        // Example: with execute time 1000, at time 9500 the difference of 8500 exceeds 8000, so
        // the command is expired; at 9000 the difference is exactly 8000, which is not greater, so
        // it is not expired. An execute time of 0 never expires.
        return curTime - mExecuteTime > COMMAND_EXPIRED_TIMEOUT_THRESHOLD && mExecuteTime != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("command type:");
        sb.append(getType());
        // Without data, only the type is printed.
        if (mData != null) {
            sb.append(", recId:");
            sb.append(mData.getRecId());
            sb.append(", parentAbilityFormId:");
            sb.append(mData.getParentAbilityFormId());
            sb.append(", formStackId:");
            sb.append(mData.getFormStackId());
        }
        return sb.toString();
    }
}
