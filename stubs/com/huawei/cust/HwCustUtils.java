/*
 * Stand-in for Huawei's com.huawei.cust.HwCustUtils, which no registry serves: it creates the
 * customisation object for a class, the class named as it with the suffix "Impl" when one is present,
 * else the class itself, through the first constructor that takes the given arguments.
 */
package com.huawei.cust;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HwCustUtils {
    private static final String IMPL_SUFFIX = "Impl";

    /** Returns the new object, or null when neither class can be built from args. */
    public static Object createObj(Class<?> clazz, Object... args) {
        if (clazz == null) {
            return null;
        }
        Object[] params = args == null ? new Object[0] : args;
        try {
            Class<?> impl = Class.forName(clazz.getName() + IMPL_SUFFIX, true, clazz.getClassLoader());
            if (clazz.isAssignableFrom(impl)) {
                Object obj = newInstance(impl, params);
                if (obj != null) {
                    return obj;
                }
            }
        } catch (ClassNotFoundException e) {
            // No customisation: the class itself serves.
        }
        return newInstance(clazz, params);
    }

    private static Object newInstance(Class<?> clazz, Object[] params) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (!accepts(constructor.getParameterTypes(), params)) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(params);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] != null && !box(types[i]).isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        return MethodType.methodType(type).wrap().returnType();
    }
}
