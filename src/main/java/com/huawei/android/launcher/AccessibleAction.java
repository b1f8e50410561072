package com.huawei.android.launcher;

import java.lang.reflect.AccessibleObject;
import java.security.PrivilegedAction;

/**
 * Privileged action that sets the accessible flag of a reflected field, method or constructor,
 * for use with AccessController.doPrivileged.
 */
public class AccessibleAction implements PrivilegedAction<Object> {
    private final AccessibleObject mTarget;

    private final boolean mIsAccessible;

    public AccessibleAction(AccessibleObject target, boolean isAccessible) {
        mTarget = target;
        mIsAccessible = isAccessible;
    }

    @Override
    public Object run() {
        mTarget.setAccessible(mIsAccessible);
        return null;
    }
}
