/*
 * Maps launcher component names that point at older weather app or weather widget packages onto
 * one current package. It also classifies a component by which of three package names it belongs
 * to. The two update methods take a stored ComponentName and return either a newly built
 * replacement or the same object unchanged, so callers can assign the result back without
 * checking. The classifier and the predicates compare package names without regard to case and
 * treat null as no match.
 */
package com.huawei.android.launcher.utils.external;

import android.content.ComponentName;

import com.huawei.android.launcher.utils.Logger;

public class HwWeatherClockUtil {
    /**
     * Only one app entry class is rewritten; any other class name, including the current one,
     * returns the input object itself. Matching ignores case, so a differently cased old class
     * name is also rewritten.
     */
    public static ComponentName updateHwWeatherClockApp(ComponentName componentName) {
        if (componentName == null) {
            return componentName;
        }

        String className = componentName.getClassName();

        if (className.equalsIgnoreCase("com.huawei.android.totemweatherapp.WeatherHome")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                "com.huawei.android.totemweather.WeatherHome");
        }

        return componentName;
    }

    /**
     * Each check below tests the original class name, not a replacement built by an earlier check,
     * so at most one branch applies. Two old class names can collapse onto one current provider:
     * both the old simple-widget provider and the small-widget provider map to the current
     * simple-widget provider.
     */
    public static ComponentName updateHwWeatherClockWidget(ComponentName componentName) {
        if (componentName == null) {
            return componentName;
        }

        String className = componentName.getClassName();
        Logger.info("HwWeatherClockUtil", "updateHwWeatherClockWidget, className = " + className);

        if (className.equalsIgnoreCase("com.huawei.android.totemweatherwidget.huaweiwidget.HuaweiWidgetWeatherProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.huaweiwidget.HuaweiWidgetWeatherProvider");
        }

        if (className.equalsIgnoreCase("com.huawei.android.totemweather.widget.doublecity.DualWidgetWeatherProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.huaweiwidget.HuaweiWidgetWeatherProvider");
        }

        if (className.equalsIgnoreCase("com.huawei.android.totemweatherwidget.mulanwidget.MulanWidgetWeatherProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.mulanwidget.MulanWidgetWeatherProvider");
        }

        if (className.equalsIgnoreCase("com.huawei.android.totemweather.widget.mulan.MulanWidgetWeatherProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.mulanwidget.MulanWidgetWeatherProvider");
        }

        if (className.equalsIgnoreCase("com.huawei.android.totemweatherwidget.simplewidget.SimpleWidgetWeatherProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.simplewidget.SimpleWidgetWeatherProvider");
        }

        if (className.equalsIgnoreCase("com.huawei.android.totemweather.widget.WeatherSmallWidgetProvider")) {
            componentName = new ComponentName("com.huawei.android.totemweather",
                    "com.huawei.android.totemweather.widget.simplewidget.SimpleWidgetWeatherProvider");
        }

        return componentName;
    }

    /**
     * Returns 1, 2 or 3 for a component in the current package, the old app package or the old
     * widget package, and -1 for null or anything else. The three package names differ, so the
     * order of the checks never changes the result.
     */
    public static int getHwWeatherClockEnum(ComponentName cn) {
        if (cn == null) {
            return -1;
        }

        if (isHwWeatherClock(cn)) {
            return 1;
        } else if (isHwWeatherClockApp(cn)) {
            return 2;
        } else if (isHwWeatherClockWidget(cn)) {
            return 3;
        }

        return -1;
    }

    public static boolean isHwWeatherClock(String packageName) {
        return "com.huawei.android.totemweather".equalsIgnoreCase(packageName);
    }

    public static boolean isHwWeatherClock(ComponentName cn) {
        // A null component is never a match, so callers need no null check.
        return cn != null && isHwWeatherClock(cn.getPackageName());
    }

    private static boolean isHwWeatherClockWidget(String packageName) {
        return "com.huawei.android.totemweatherwidget".equalsIgnoreCase(packageName);
    }

    private static boolean isHwWeatherClockWidget(ComponentName cn) {
        return cn != null && isHwWeatherClockWidget(cn.getPackageName());
    }

    public static boolean isHwWeatherClockApp(String packageName) {
        return "com.huawei.android.totemweatherapp".equalsIgnoreCase(packageName);
    }

    public static boolean isHwWeatherClockApp(ComponentName cn) {
        return cn != null && isHwWeatherClockApp(cn.getPackageName());
    }
}
