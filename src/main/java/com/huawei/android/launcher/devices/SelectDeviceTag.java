package com.huawei.android.launcher.devices;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Used to label devices during selection and communication processes.
 *
 */
public class SelectDeviceTag {
    private final AtomicLong mSelectDeviceTag = new AtomicLong(0L);

    /**
     * Generate unique tag
     *
     * @return tag
     */
    public long generateTag() {
        // Wraps back to 0 only at Long.MAX_VALUE, so the next tag is 1 rather than overflowing to
        // a negative value.
        ensurePositive();
        return mSelectDeviceTag.incrementAndGet();
    }

    /**
     * get current tag
     * @return tag
     */
    public long getCurrentTag() {
        return mSelectDeviceTag.get();
    }

    // Ensure the value in field mSelectDeviceTag is always a positive number.
    private void ensurePositive() {
        mSelectDeviceTag.compareAndSet(Long.MAX_VALUE, 0L);
    }
}
