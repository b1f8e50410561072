/*
 * Base class for runnables whose equality depends on an integer id rather than on the instance.
 * Any object that is not a RunnableWithId, null included, counts as id -1.
 */
package com.huawei.android.launcher.utils.thread;

import com.huawei.launcher.cust.CustUtils;

public abstract class RunnableWithId implements Runnable {
    private final int mId;

    public RunnableWithId(int id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        int id = o instanceof RunnableWithId ? ((RunnableWithId) o).mId : -1;
        if (CustUtils.isCustAppInfo()) {
            // In this mode id 3 equals only the same instance.
            return o == this || (id == mId && id != 3);
        }
        return id == mId;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so a hash collection always falls back to equals.
        return 42;
    }
}
