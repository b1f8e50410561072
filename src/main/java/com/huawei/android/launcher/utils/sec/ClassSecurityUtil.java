/*
 * Checks that an object is an instance of a class named at runtime, returning false rather than
 * throwing when the object is null, the name is empty or the class is unknown.
 */
package com.huawei.android.launcher.utils.sec;

import android.text.TextUtils;

public class ClassSecurityUtil {
    /**
     * 判断className，className.instance()是否合法
     * 必须调用instance方式判断
     *
     * @param instance instance
     * @param className className
     * @return true or false
     */
    public static boolean isClassLegal(Object instance, String className) {
        if (instance == null) {
            return false;
        }

        if (TextUtils.isEmpty(className)) {
            return false;
        }

        try {
            // Class.forName also initializes the named class if it has not been initialized yet.
            Class<?> cls = Class.forName(className);
            if (cls != null && cls.isInstance(instance)) {
                return true;
            }
        } catch (ClassNotFoundException e) {
             // do nothing
        }
        return false;
    }
}
