/*
 * Stand-in for Huawei's UI kit helper com.huawei.uikit.hwresources.utils.HwWidgetInstantiator (not served
 * by any registry). The kit ships widget variants per device type (phone, tablet, car ...) and picks
 * one at run time; this app holds one variant of each widget, the base class, which serves every type.
 */
package com.huawei.uikit.hwresources.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class HwWidgetInstantiator {
    private static final String TAG = "HwWidgetInstantiator";

    /** The device type the widget type is shown for; with one variant per widget, defaultType. */
    public static int getCurrentType(Context context, int widgetType, int defaultType) {
        return defaultType;
    }

    /** The class of the widget's variant for the device type: the base class, the only variant. */
    public static String getDeviceClassName(Context context, Class<?> widgetClass, int type) {
        return widgetClass.getName();
    }

    /** A new widget of the class through its Context constructor, or null when it cannot be built. */
    public static Object instantiate(Context context, String className, Class<?> expectedClass) {
        try {
            Class<?> clazz = Class.forName(className, true, expectedClass.getClassLoader());
            if (!expectedClass.isAssignableFrom(clazz)) {
                Log.w(TAG, className + " is no " + expectedClass.getName());
                return null;
            }
            return clazz.getConstructor(Context.class).newInstance(context);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "cannot instantiate " + className, e);
            return null;
        }
    }
}
