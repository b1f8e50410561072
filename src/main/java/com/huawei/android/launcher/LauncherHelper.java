package com.huawei.android.launcher;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.huawei.android.launcher.utils.Logger;

/**
 * Reads framework resources and static fields that the SDK does not expose, by reflection.
 */
public final class LauncherHelper {
    private static final String TAG = "LauncherHelper";

    private LauncherHelper() {
    }

    /**
     * Returns the value of the static or instance field fieldName of the class className, or null
     * when the class or field cannot be read.
     */
    public static Object getFieldValue(String className, String fieldName, Object instance) {
        if (className == null || fieldName == null) {
            return null;
        }
        try {
            return Class.forName(className).getField(fieldName).get(instance);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Logger.warn(TAG, "getFieldValue failed: " + className + "." + fieldName);
            return null;
        }
    }

    /**
     * Returns the string whose id the framework's R class (e.g. com.android.internal.R$string) holds
     * under name, or null when there is none.
     */
    public static String getSystemString(Context context, String className, String name) {
        int id = getResourceId(className, name);
        if (context == null || id == 0) {
            return null;
        }
        try {
            return context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "getSystemString not found: " + name);
            return null;
        }
    }

    /**
     * Returns the dimension, in pixels, whose id the framework's R class (e.g.
     * com.android.internal.R$dimen) holds under name, or 0 when there is none.
     */
    public static int getSystemDimens(Context context, String className, String name) {
        int id = getResourceId(className, name);
        if (context == null || id == 0) {
            return 0;
        }
        try {
            return context.getResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "getSystemDimens not found: " + name);
            return 0;
        }
    }

    private static int getResourceId(String className, String name) {
        Object id = getFieldValue(className, name, null);
        return id instanceof Integer ? (Integer) id : 0;
    }

    /**
     * Whether the system carries the vendor's controls theme, the "androidhwext" resource package.
     */
    public static boolean getHasHWControlsTheme() {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo("androidhwext", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
