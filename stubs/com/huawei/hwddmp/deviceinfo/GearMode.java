/*
 * Stand-in for com.huawei.hwddmp.deviceinfo.GearMode of the soft-bus SDK, which no registry serves:
 * how often, how long and whether to wake devices when the bus looks for them.
 */
package com.huawei.hwddmp.deviceinfo;

public class GearMode {
    private final long mCycle;
    private final long mDuration;
    private final boolean mIsWakeUp;

    private GearMode(Builder builder) {
        mCycle = builder.mCycle;
        mDuration = builder.mDuration;
        mIsWakeUp = builder.mIsWakeUp;
    }

    @Override
    public String toString() {
        return "GearMode{cycle=" + mCycle + ", duration=" + mDuration + ", wakeUp=" + mIsWakeUp + '}';
    }

    public static class Builder {
        private final long mCycle;
        private final long mDuration;
        private final boolean mIsWakeUp;

        public Builder(long cycle, long duration, boolean isWakeUp) {
            mCycle = cycle;
            mDuration = duration;
            mIsWakeUp = isWakeUp;
        }

        public GearMode build() {
            return new GearMode(this);
        }
    }
}
