/*
 * Measures how long one invocation takes, using wall-clock timestamps for start and end.
 */
package com.huawei.android.launcher.report;

/**
 * functional probe
 */
public class FunctionProbe implements ProbeInterface {
    private long mStartTime;
    private long mEndTime;

    @Override
    public void onInvokeStart() {
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onInvokeEnd() {
         mEndTime = System.currentTimeMillis();
    }

    @Override
    public long getExecuteTime() {
        // Returns 0 when no start is recorded, when no later end is recorded, or when the end is
        // not after the start.
        if (mEndTime > mStartTime && mStartTime != 0) {
            return mEndTime - mStartTime;
        } else {
            return 0;
        }

    }

    @Override
    public long getInvokeStartTime() {
        return mStartTime;
    }

    @Override
    public void reset() {
        mStartTime = 0;
        mEndTime = 0;
    }

}
