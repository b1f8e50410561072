/*
 * Pairs a ComponentName with a user id so the two can serve together as a key. The hash is
 * computed once in the constructor from both values, and equals compares the component and the id.
 * The other wrapper's component must be non-null for equals to return true. A wrapper with a null
 * component prints as an empty string.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;

import java.util.Arrays;

/**
 * a wrapper of badges component name.<br>
 */
public class BadgeComWrapper {

    private final ComponentName mComponentName;

    private final int mUserId;

    private final int mHashCode;

    public BadgeComWrapper(ComponentName componentName, int userId) {
        this.mComponentName = componentName;
        this.mUserId = userId;
        // Arrays.hashCode runs over the component and the boxed id. Both fields are final, so the
        // cached value stays valid for the object's life.
        int result = Arrays.hashCode(new Object[]{componentName, userId});
        this.mHashCode = result;
    }

    @Override
    public String toString() {
        if (mComponentName == null) {
            return "";
        }
        // Format is package/class/userId; for example, package a with class a.B for user 0 prints
        // a/a.B/0.
        return mComponentName.getPackageName() + "/"
                + mComponentName.getClassName() + "/"
                + mUserId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BadgeComWrapper)) {
            return false;
        }
        BadgeComWrapper wrapper = (BadgeComWrapper) object;
        return (wrapper.mComponentName != null) && wrapper.mComponentName.equals(this.mComponentName)
                && wrapper.mUserId == this.mUserId;
    }

    /**
     * Getter method for ComponentName.<br>
     *
     * @return ComponentName
     */
    public ComponentName getComponentName() {
        return this.mComponentName;
    }

    /**
     * Getter method for UserId.<br>
     *
     * @return int
     */
    public int getUserId() {
        return this.mUserId;
    }

    @Override
    public int hashCode() {
        return this.mHashCode;
    }
}
