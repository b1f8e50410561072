/*
 * Pairs a ResolveInfo with the UserHandle it belongs to. The hash is computed once in the
 * constructor from both values, while equals falls back to Object identity, so two instances
 * compare equal only when they are the same object.
 */
package com.huawei.android.launcher.common.manager.pms;

import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.Arrays;

/**
 * a combination of the resolveInfo and user
 *
 */
public class ResolveInfoUserCompat {
    public ResolveInfo info;
    public UserHandle user;
    private final int mHashCode;

    public ResolveInfoUserCompat(ResolveInfo info, UserHandle user) {
        this.info = info;
        this.user = user;
        // Computed from the values given at construction; later assignments to the public fields
        // do not change it.
        this.mHashCode = Arrays.hashCode(new Object[]{info, user});
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other);
    }

    @Override
    public String toString() {
        // A null info prints as an empty string rather than as "null".
        if (this.info == null) {
            return "";
        }
        return this.info.toString();
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }
}
