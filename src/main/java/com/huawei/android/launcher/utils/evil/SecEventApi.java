/*
 * Reports security events through the platform's SecEvent class, reached by reflection. The
 * constructor resolves its (int, String) constructor and its report(Bundle) method once. report
 * builds a fresh SecEvent for each call and passes it the bundle. Missing handles or reflection
 * errors make report return false instead of throwing.
 */
package com.huawei.android.launcher.utils.evil;

import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecEventApi {
    private static final String CLS_NAME_SEC_EVENT =
            "com.huawei.securityguard.SecEvent";
    private final Constructor<?> mConstructor;
    private final Method mReport;

    public SecEventApi() {
        final Class<?> clazz = ReflectUtils.getClass(CLS_NAME_SEC_EVENT);
        // Both handles are final, so each branch assigns both; an unresolved class leaves both
        // null and report then always returns false.
        if (clazz == null) {
            mConstructor = null;
            mReport = null;
        } else {
            mConstructor = ReflectUtils.getConstructor(clazz, int.class,
                    String.class);
            mReport = ReflectUtils.getMethod(clazz, "report", Bundle.class);
        }
    }

    /**
     * Returns true only when the reflective report call returns without throwing; eventId and pkg
     * go to the new instance's constructor, and the bundle goes to report.
     */
    public boolean report(Bundle event, int eventId, String pkg) {
        try {
            if (mConstructor == null || mReport == null) {
                Logger.warn("SecEventApi", "SecEvent constructor is null");
                return false;
            } else {
                final Object instance = mConstructor.newInstance(eventId, pkg);
                mReport.invoke(instance, event);
                return true;
            }
        } catch (NoClassDefFoundError | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException
                | InstantiationException e) {
            Logger.warn("SecEventApi", "report: exception : " + e);
        }
        return false;
    }

}
