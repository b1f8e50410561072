package com.huawei.android.launcher.quickstep.util;

import android.os.SystemClock;

/**
 * Keeps a fling from counting right after a drag changed direction: a fling is blocked until the
 * finger has moved on for a short while.
 */
public class FlingBlockCheck {
    private static final long UNBLOCK_FLING_PAUSE_DURATION = 200;

    private boolean mIsBlockFling;

    private long mBlockFlingTime;

    public void blockFling() {
        mIsBlockFling = true;
        mBlockFlingTime = SystemClock.uptimeMillis();
    }

    public void unblockFling() {
        mIsBlockFling = false;
        mBlockFlingTime = 0;
    }

    /**
     * Lifts the block once the drag has gone on long enough.
     */
    public void onEvent() {
        if (mIsBlockFling && SystemClock.uptimeMillis() - mBlockFlingTime >= UNBLOCK_FLING_PAUSE_DURATION) {
            mIsBlockFling = false;
        }
    }

    public boolean isBlocked() {
        return mIsBlockFling;
    }
}
