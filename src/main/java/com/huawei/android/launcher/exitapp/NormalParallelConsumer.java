/*
 * Stores the latest offset in an AtomicInteger created on the first update. getOffsetAtomic
 * returns null until then.
 */
package com.huawei.android.launcher.exitapp;

import java.util.concurrent.atomic.AtomicInteger;

public class NormalParallelConsumer implements ParallelConsumer {
    private AtomicInteger mOffsetAtomic = null;

    @Override
    public void updateOffset(int offsetX) {
        if (mOffsetAtomic == null) {
            mOffsetAtomic = new AtomicInteger(offsetX);
        } else {
            mOffsetAtomic.set(offsetX);
        }
    }

    public AtomicInteger getOffsetAtomic() {
        return mOffsetAtomic;
    }
}
