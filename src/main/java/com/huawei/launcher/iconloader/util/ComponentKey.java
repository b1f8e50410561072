/*
 * Pairs a component name with a user so the two together key hash maps. The constructor rejects
 * null for either part, so equals, hashCode and toString never meet a null field.
 */
package com.huawei.launcher.iconloader.util;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * An activity of one user: the key of icon, title and shortcut maps.
 */
public class ComponentKey {
    private final ComponentName mComponentName;
    private final UserHandle mUser;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        if (componentName == null || user == null) {
            throw new NullPointerException("componentName and user must not be null");
        }
        mComponentName = componentName;
        mUser = user;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public UserHandle getUser() {
        return mUser;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        // Keys match only when both parts match, so the same activity under another user gives a
        // different key.
        return mComponentName.equals(other.mComponentName) && mUser.equals(other.mUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mComponentName, mUser);
    }

    @Override
    public String toString() {
        // The user part here is its hashCode, not the serial number written to the database's
        // profileId column.
        return mComponentName.flattenToString() + "#" + mUser.hashCode();
    }
}
