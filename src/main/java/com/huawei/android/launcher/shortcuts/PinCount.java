/*
 * Holds a use count and a pinned flag, and every accessor is synchronized on the instance. This
 * keeps increments and decrements from separate threads from losing updates, and toString from
 * reading a half-changed pair.
 */
package com.huawei.android.launcher.shortcuts;

/**
 * How many home-screen items use a pinned deep shortcut, and whether it has been pinned.
 */
public class PinCount {
    private int mCount;

    private boolean mIsPinCalled;

    public PinCount(int count) {
        mCount = count;
    }

    public synchronized int getCount() {
        return mCount;
    }

    /**
     * Returns the value after the change, so a count of 2 yields 3.
     */
    public synchronized int incrementAndGet() {
        return ++mCount;
    }

    public synchronized int decrementAndGet() {
        return --mCount;
    }

    public synchronized boolean isPinCalled() {
        return mIsPinCalled;
    }

    public synchronized void setPinCalled(boolean isPinCalled) {
        mIsPinCalled = isPinCalled;
    }

    @Override
    public synchronized String toString() {
        return "PinCount{count=" + mCount + ", pinCalled=" + mIsPinCalled + "}";
    }
}
