/*
 * Holder pairing a ResolveInfo with the UserHandle it was resolved for; equality is Object
 * identity, and toString shows the ResolveInfo or an empty string when it is null.
 */
package com.huawei.android.launcher;

import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.Arrays;

public class ResolveInfoUserCompat {

    public ResolveInfo mResolveInfo;
    private UserHandle mUserHandle;
    private final int mHashCode;

    public ResolveInfoUserCompat(ResolveInfo resolveInfo, UserHandle userHandle) {
        this.mResolveInfo = resolveInfo;
        this.mUserHandle = userHandle;
        // Computed once from both values, so assigning the public mResolveInfo later does not
        // change the hash.
        this.mHashCode = Arrays.hashCode(new Object[]{resolveInfo, userHandle});
    }

    @Override
    public String toString() {
        if (mResolveInfo == null) {
            return "";
        }
        return mResolveInfo.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public UserHandle getUserHandle() {
        return mUserHandle;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }
}
